/*
 * Connects ChatManager's annotated fields and handlers to the views of an inflated layout. bind
 * looks up each required view by id in source through the Finder, stores the list, input container
 * and edit text on the target, and forwards editor actions and clicks on the emotion toggle and
 * post button to the target's methods. unbind only nulls the three view fields; the listeners stay
 * on the views.
 */
package com.ralnedor.circle.room.manager;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;

public class ChatManager$$ViewBinder<T extends ChatManager> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.listView = finder.castView((View) finder.findRequiredView(source, R.id.lvChatMessage, "field 'listView'"), R.id.lvChatMessage, "field 'listView'");
        target.inputContainer = finder.castView((View) finder.findRequiredView(source, R.id.inputContainer, "field 'inputContainer'"), R.id
                .inputContainer, "field 'inputContainer'");
        // One lookup serves both the etChat field and its editor-action listener, so the view is
        // fetched once and reused.
        view = (View) finder.findRequiredView(source, R.id.etChat, "field 'etChat' and method 'onEditorAction'");
        target.etChat = finder.castView(view, R.id.etChat, "field 'etChat'");
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The target's result is passed straight back; ChatManager.onEditorAction returns
                // true for every action, so each editor action is consumed.
                return target.onEditorAction(textView, actionId, keyEvent);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btnEmotionToggle, "method 'onEmotionToggleClick'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onEmotionToggleClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btnPostMessage, "method 'onPostMessageBtnClick'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onPostMessageBtnClick(clicked);
            }
        });
    }

    @Override public void unbind(T target) {
        target.listView = null;
        target.inputContainer = null;
        target.etChat = null;
    }
}
