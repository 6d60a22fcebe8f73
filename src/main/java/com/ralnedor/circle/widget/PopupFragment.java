/*
 * Provides a base popup dialog whose layout has a back button, a title, an action button and a
 * panel holding whatever view a subclass returns from createContentView. Title and button text are
 * kept in fields and pushed to the views whenever those exist, then applied again after view and
 * activity creation, so the setters may be called before the popup is shown. The static current
 * field points at the popup while it is resumed. onStart chains an optional external dismiss
 * listener after the fragment's own dismiss handling.
 */
package com.ralnedor.circle.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public abstract class PopupFragment extends DialogFragment {

    /**
     * Set in onResume and set to null in onPause, whatever it holds at that moment; read through
     * getCurrent.
     */
    private static PopupFragment current;

    private String title;
    /**
     * Package-private so PopupFragmentActionClickListener can check it; null or empty means the
     * action button is hidden and its clicks are ignored.
     */
    String buttonText;
    ImageView goBackButton;
    TextView titleView;
    TextView actionButton;
    FrameLayout contentPanel;

    /**
     * Read only in onStart, so a listener set after the dialog has started takes effect at the
     * next onStart.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The options-menu callbacks are final and only delegate, so subclasses cannot change menu
     * handling.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected int getWindowAnimations() {
        return R.style.defaultPopupDialogAnimation;
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String title) {
        this.title = title;
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Example: setButtonText("") stores the empty string and, once the view exists, sets the
     * button to GONE; any non-empty text makes it VISIBLE.
     */
    public void setButtonText(String text) {
        this.buttonText = text;
        if(actionButton != null) {
            actionButton.setText(this.buttonText);
            actionButton.setVisibility(TextUtils.isEmpty(this.buttonText) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(getWindowAnimations());
            if (dismissListener != null) {
                // A listener set on the dialog replaces the one DialogFragment registers, so the
                // wrapper first calls the fragment's own onDismiss to keep that handling, then the
                // external listener.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        PopupFragment.this.onDismiss(d);
                        if (dismissListener != null) {
                            dismissListener.onDismiss(d);
                        }
                    }
                });
            }
        }

        super.onStart();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain btnGoBack and btnAction, because their listeners are set without
        // null checks.
        final View view = inflater.inflate(R.layout.popfragment_layout, container, false);
        goBackButton = (ImageView) view.findViewById(R.id.btnGoBack);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        actionButton = (TextView) view.findViewById(R.id.btnAction);
        contentPanel = (FrameLayout) view.findViewById(R.id.contentPanel);

        // bind event
        goBackButton.setOnClickListener(new PopupFragmentGoBackClickListener(this));
        actionButton.setOnClickListener(new PopupFragmentActionClickListener(this));

        // content view supplied by the subclass
        View content = createContentView(view.getContext());
        if (content != null) {
            contentPanel.addView(content);
        }

        return view;
    }

    protected abstract View createContentView(Context context);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds any @Bind fields a subclass declares against the inflated view.
        ButterKnife.bind(this, view);

        setTitle(title);
        setButtonText(buttonText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(title);
        setButtonText(this.buttonText);
    }

    public void onGoBackClick(View view) {
        // Uses the state-loss variant so the back button does not throw after the host has saved
        // its state.
        dismissAllowingStateLoss();
    }

    /**
     * Does nothing by default; subclasses override it, and the click listener forwards here only
     * when buttonText is non-empty.
     */
    public void onActionClick(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        current = this;
    }

    @Override
    public void onPause() {
        super.onPause();

        current = null;
    }

    public void showSnackbar(CharSequence message) {
        if (getView() != null) {
            Snackbar.make(this.getView(), message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void showSnackbar(int localizedMsg) {
        showSnackbar(getString(localizedMsg));
    }

    public static PopupFragment getCurrent() {
        return current;
    }

    public void dismissSafely() {
        // Dismisses only while attached, not already being removed and still holding a fragment
        // manager; otherwise does nothing.
        if (!isDetached() && !isRemoving() && getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
