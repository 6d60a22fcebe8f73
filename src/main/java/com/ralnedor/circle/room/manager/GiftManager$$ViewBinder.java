/*
 * Wires a GiftManager's views after its layout is inflated. bind looks up the pager and the dot
 * container by id and stores them on the target, and it forwards page selections to the target's
 * onPageSelected through a listener. unbind clears both fields so the target stops holding the
 * views.
 */
package com.ralnedor.circle.room.manager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class GiftManager$$ViewBinder<T extends GiftManager> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View localView = (View)finder.findRequiredView(source, R.id.giftPager, "field 'pager' and method 'onPageSelected'");
		target.pager = ((ViewPager)finder.castView(localView, R.id.giftPager, "field 'pager'"));
		((ViewPager)localView).setOnPageChangeListener(new GiftManagerViewBinderPageListener(this, target));
		target.dotContainer = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.dotsContainer, "field 'dotContainer'"), R.id.dotsContainer, "field 'dotContainer'"));
	}
    @Override
    public void unbind(final T target) {
        target.pager = null;
        target.dotContainer = null;
    }
}
