/*
 * Wires the audience panel's views into an AudienceManager. bind looks up seven views by resource
 * id from the source, stores them in the target's fields and attaches the container click handler;
 * unbind clears the same seven fields. bind must run before anything reads these fields, and after
 * unbind they are null, so later tasks null-check them.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class AudienceManager$$ViewBinder<T extends AudienceManager> implements ButterKnife.ViewBinder<T> {
    public AudienceManager$$ViewBinder() {
    }

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field description when the id is not in the
        // layout, so a renamed id breaks binding here rather than at first use.
        target.audienceContainer = finder.castView((View) finder.findRequiredView(source, R.id.audienceContainer, "field 'audienceContainer'"), R.id.audienceContainer, "field 'audienceContainer'");
        target.rvRequest = finder.castView((View) finder.findRequiredView(source, R.id.rv_request, "field 'rvRequest'"), R.id.rv_request, "field 'rvRequest'");
        // The container stays a plain View with no cast, because only its click is used.
        View view = (View) finder.findRequiredView(source, R.id.quanziContainer, "field 'quanziContainer' and method 'onQuanziContainerClick'");
        target.quanziContainer = view;
        view.setOnClickListener(new AudienceManagerViewBinderQuanziClickListener(this, target));
        target.ivQuanzi = finder.castView((View) finder.findRequiredView(source, R.id.ivQuanziName, "field 'ivQuanzi'"), R.id.ivQuanziName, "field 'ivQuanzi'");
        target.tvQuanziName = finder.castView((View) finder.findRequiredView(source, R.id.tvQuanziName, "field 'tvQuanziName'"), R.id.tvQuanziName, "field 'tvQuanziName'");
        target.tvQuanziCount = finder.castView((View) finder.findRequiredView(source, R.id.tvQuanziCount, "field 'tvQuanziCount'"), R.id.tvQuanziCount, "field 'tvQuanziCount'");
        target.tvTips = finder.castView((View) finder.findRequiredView(source, R.id.tvTips, "field 'tvTips'"), R.id.tvTips, "field 'tvTips'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field lets the manager outlive the layout without holding its views.
        target.audienceContainer = null;
        target.rvRequest = null;
        target.quanziContainer = null;
        target.ivQuanzi = null;
        target.tvQuanziName = null;
        target.tvQuanziCount = null;
        target.tvTips = null;
    }
}
