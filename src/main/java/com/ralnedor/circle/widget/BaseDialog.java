/*
 * A dialog fragment that inflates a frame layout, places optional content in its container, and
 * fills its button area with labelled action buttons whose clicks reach a listener as an index,
 * with -1 for cancel or close. Chained setters configure the dialog before it is shown.
 * onCreateView inflates the frame and calls populate. populate reuses Button children already in
 * the buttons area, and builds extra buttons from attributes read out of include tags in the
 * frame's own layout XML. The frame layout id is kept across recreation in the saved state bundle,
 * and showSafely shows the dialog on the current activity when its fragment manager can accept it.
 */
package com.ralnedor.circle.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.app.BaseToolbarActivity;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The lint suppression covers the non-default constructor; of its arguments, only the layout id is
 * written to and read back from the saved bundle.
 */
@SuppressLint("ValidFragment") public class BaseDialog
extends DialogFragment
implements View.OnClickListener
{
	/**
	 * which is the clicked button's position in buttons, or -1 for a cancel, a close button or the
	 * cancel button.
	 */
	public interface OnButtonClickListener
	{
		public abstract void onButtonClick(BaseDialog dialog, int which);
	} // interface

	// button labels
	private List<String> labels;
	/**
	 * String resource ids for the labels; each label setter clears the other list, so at most one
	 * of the two is set by them.
	 */
	private List<Integer> labelResIds;
	// explicitly assigned button resource ids, if any
	private List<Integer> buttonIds;
	// if false, close button is hidden
	private boolean closeButtonEnabled;
	// set after inflated to prevent duplicates
	private boolean contentInflated;
	// content layout
	protected int contentLayoutRes;
	/**
	 * Added as is to the container when contentLayoutRes is 0; it is protected, so subclasses can
	 * assign it.
	 */
	protected View contentView;
	// listener for button clicks
	protected OnButtonClickListener buttonClickListener;
	// references to the action buttons
	protected List<Button> buttons;
	// layout declared in xml
	private int layoutResId;

	/**
	 * Zeros select the default frame layout and the default dialog theme in init.
	 */
	public BaseDialog()
	{
		this(0, 0);
	}

	public BaseDialog(int layoutResId, int styleResId)
	{
		init(layoutResId, styleResId);
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// avoid reinflate layout
		if(savedInstanceState != null)
		{
			// A zero saved id is ignored, so the id chosen in the constructor stays.
			int layoutResId = savedInstanceState.getInt("LAYOUT_RES_ID");
			if(layoutResId != 0)
			{
				this.layoutResId = layoutResId;
			}
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState)
	{
		// The key must match the one read back in onCreate.
		outState.putInt("LAYOUT_RES_ID", layoutResId);
		super.onSaveInstanceState(outState);
	}

	protected void init(int layoutResId, int styleResId)
	{
		if(layoutResId != 0)
		{
			this.layoutResId = layoutResId;
		}
		else
		{
			this.layoutResId = R.layout.dialog_base_default;
		}
		// Dialogs start cancelable; enableCancel can change this afterwards.
		setCancelable(true);
		if(styleResId == 0)
		{
            setStyle(STYLE_NORMAL, R.style.themeDefaultDialog);
		}
		else
		{
			setStyle(STYLE_NORMAL, styleResId);
		}
	}

	public BaseDialog enableCancel(boolean enabled)
	{
		setCancelable(enabled);
		return this;
	}

	public BaseDialog setCloseButtonEnabled(boolean enabled)
	{
		this.closeButtonEnabled = enabled;
		return this;
	}

	public BaseDialog setLabels(String ...labels)
	{
		if(labels != null)
		{
			// A null array leaves both lists unchanged; Arrays.asList gives a fixed-size list
			// backed by the passed array.
			this.labels = Arrays.asList(labels);
			this.labelResIds = null;
		}
		return this;
	}

	public BaseDialog setLabelResIds(Integer ...resIds)
	{
		if(resIds != null)
		{
			this.labels = null;
			this.labelResIds = Arrays.asList(resIds);
		}
		return this;
	}

	public BaseDialog setContentLayout(int contentLayoutRes)
	{
		// Both branches clear contentView, so a content layout, or 0 for none, always replaces a
		// previously set view.
		if(contentLayoutRes != 0)
		{
			this.contentLayoutRes = contentLayoutRes;
			// make sure contentView is overridden
			this.contentView = null;
		}
		else
		{
			this.contentLayoutRes = 0;
			this.contentView = null;
		}
		return this;
	}

	public BaseDialog setOnButtonClickListener(OnButtonClickListener buttonClickListener)
	{
		this.buttonClickListener = buttonClickListener;
		return this;
	}

	/**
	 * Ids are applied by position, so labels beyond the id count keep whatever id their button
	 * already has.
	 */
	protected BaseDialog setButtonIds(Integer ...ids)
	{
		if(ids != null)
		{
			buttonIds = Arrays.asList(ids);
		}
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState)
	{
		// remove previously inflated content, if any
		if(container != null)
		{
			// Drops a root left in the container by an earlier inflation, so repeated calls do not
			// stack frames.
			View oldRoot = container.findViewById(R.id.base_dialog_root);
			if(oldRoot != null)
			{
				container.removeView(oldRoot);
			}
		}
		// inflate new content
		View contentRoot = inflater.inflate(layoutResId, container, false);
		// populate the content of the newly inflated view
		contentInflated = false;
		// The frame layout must contain a view with id base_dialog_root; contentInflated was reset
		// just above so that populate fills this new view.
		populate((ViewGroup)contentRoot.findViewById(R.id.base_dialog_root));
		return contentRoot;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Back-press or outside-touch cancellation is reported as -1, the same value as the close
		// and cancel buttons.
		if(buttonClickListener != null)
		{
			// -1 signals cancellation
			buttonClickListener.onButtonClick(this, -1);
		}
	}

	@Override
	public void onStart()
	{
		// set place to the center
		Dialog dialog = getDialog();
		if(dialog != null)
		{
			// Sizes the window to wrap its content and centres it before the base class shows it.
			Window window = dialog.getWindow();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			WindowManager.LayoutParams wmlp = window.getAttributes();
			wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wmlp.gravity = Gravity.CENTER;
			window.setAttributes(wmlp);
			// dialog animation
			window.setWindowAnimations(R.style.defaultDialogAnimation);
		}
		super.onStart();
	}

	/**
	 * Convenient method to display a default global dialog.
	 * @return whether the dialog was shown
	 */
	public boolean showDefault()
	{
		// Uses an empty fragment tag.
		return showSafely("");
	}

	/**
	 * Shows the dialog on the current activity, unless its state is already saved.
	 * @param tag fragment tag
	 * @return whether the dialog was shown
	 */
	public boolean showSafely(String tag)
	{
		Activity activity = ActivityManager.getInstance().getCurrentActivity();
		boolean shown = false;
		// A BaseToolbarActivity is checked for saved state up front; any other FragmentActivity is
		// tried and an exception counts as not shown; anything else, including null, returns
		// false.
		if(activity instanceof BaseToolbarActivity)
		{
			FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
			boolean availableNow = !((BaseToolbarActivity)activity).isSavedState();
			if(availableNow)
			{
				show(fragmentManager, tag);
				shown = true;
			}
		}
		else if(activity instanceof FragmentActivity)
		{
			FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
			try
			{
				show(fragmentManager, tag);
				shown = true;
			}
			catch(Exception ex)
			{
				shown = false;
			}
		}
		return shown;
	}

	/**
	 * Dismisses the dialog allowing state loss, only while it is still attached.
	 */
	public void dismissSafely()
	{
		// Skips dismissal once the fragment is detached, being removed or has no fragment manager.
		if(!isDetached() && !isRemoving() && getFragmentManager() != null)
		{
			dismissAllowingStateLoss();
		}
	}

	protected void populate(ViewGroup dialogView)
	{
		// Guards against filling the same view twice.
		if(contentInflated)
		{
			return;
		}
		contentInflated = true;
		Context context = dialogView.getContext();
		// set content
		if(contentLayoutRes != 0)
		{
			// View.inflate attaches the inflated content directly to the container.
			View.inflate(context, contentLayoutRes, (ViewGroup)dialogView.findViewById(R.id.base_dialog_container));
		}
		else if(contentView != null)
		{
			ViewGroup container = (ViewGroup)dialogView.findViewById(R.id.base_dialog_container);
			container.addView(contentView);
		}
		// optional area, could be null
		ViewGroup buttonsArea = (ViewGroup)dialogView.findViewById(R.id.base_dialog_buttons);
		// Without a buttons area, both the close button and the action buttons are left untouched.
		if(buttonsArea == null)
		{
			return;
		}

		// close button
		View closeButton = dialogView.findViewById(R.id.base_dialog_button_close);
		if(closeButton != null)
		{
			if(closeButtonEnabled)
			{
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(this);
			}
			else
			{
				closeButton.setVisibility(View.GONE);
			}
		}

		// action buttons
		int buttonsAreaChildCount;
		// The label count sets the button count; with neither list set it is 0 and the whole
		// buttons area is emptied.
		int buttonCount = 0;
		if(this.labels != null)
		{
			buttonCount = this.labels.size();
		}
		else if(this.labelResIds != null)
		{
			buttonCount = this.labelResIds.size();
		}
		if(buttonCount == 0)
		{
			// remove the whole area
			buttonsArea.removeAllViews();
			return;
		}
		else
		{
			// collect child Button instance(s)
			List<Button> empties = new LinkedList<Button>();
			// Only direct Button children are collected, in child order; other children are left
			// in place.
			buttonsAreaChildCount = buttonsArea.getChildCount();
			for(int buttonIndex = 0; buttonIndex < buttonsAreaChildCount; buttonIndex++)
			{
				View child = buttonsArea.getChildAt(buttonIndex);
				if(child instanceof Button)
				{
					empties.add(((Button)child));
				}
			}
			int emptyCount = empties.size();
			if(emptyCount == 0)
			{
				// remove the whole area
				buttonsArea.removeAllViews();
				return;
			}
			// parse layout
			XmlResourceParser parser = getResources().getLayout(layoutResId);
			// fall back layout attr(s) and action layout attr(s)
			AttributeSet commonAttrs = null, recommendAttrs = null;
			if(emptyCount > 0)
			{
				try
				{
					// targetIndex is the child position of the last existing Button. For example,
					// an area holding two Buttons gives 1, so the second include counted supplies
					// commonAttrs unless a sample-id include comes first.
					int targetIndex = buttonsArea.indexOfChild(empties.get(emptyCount - 1));
					int includeIndex = 0;
					while(true)
					{
						int eventType = parser.next();
						if(eventType == XmlPullParser.END_DOCUMENT)
						{
							break;
						}
						if(eventType == XmlPullParser.START_TAG)
						{
							// get this ViewGroup's id attribute
							int viewGroupId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
							if(viewGroupId == R.id.base_dialog_buttons)
							{
								// This loop runs to the end of the document, so includes after the
								// buttons area's start tag are examined too, not just its
								// children.
								while(true)
								{
									eventType = parser.next();
									if(eventType == XmlPullParser.END_DOCUMENT)
									{
										break;
									}
									else if(eventType == XmlPullParser.START_TAG)
									{
										// an <include> inside the buttons area
										if(parser.getName().equals("include"))
										{
											int id = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
											// The layout attribute has no namespace; its value is
											// the included layout's resource id.
											int include = parser.getAttributeResourceValue(null, "layout", 0);
											if(commonAttrs == null)
											{
												// if this include sits at the last button's index
												if(includeIndex++ == targetIndex ||
												// or this is the layout that needs retrieve attributes
												id == R.id.base_dialog_button_sample)
												{
													commonAttrs = getLayoutAttributes(include);
												}
											}

											if(recommendAttrs == null && id == R.id.base_dialog_button_recommend)
											{
												recommendAttrs = getLayoutAttributes(include);
											}
										}
									}
								}
								break;
							}
						}
					}
				}
				catch(Exception ex)
				{
				}
			}
			// action button ids
			int idsCount = 0;
			if(buttonIds != null)
			{
				idsCount = buttonIds.size();
			}
			// Rebuilt on each populate; the indexes reported in onClick come from this list.
			buttons = new LinkedList<Button>();
			for(int buttonIndex = 0; buttonIndex < buttonCount && emptyCount > 0; buttonIndex++)
			{
				// With exactly one label and a recommend include, every child of the area is
				// replaced by a single new button; the loop runs once.
				if(buttonCount == 1 && recommendAttrs != null)
				{   // if one action button, then use recommend buttons
					Button button = new Button(context, recommendAttrs);
					button.setOnClickListener(this);
					if(labels != null)
					{
						button.setText(labels.get(buttonIndex));
					}
					else if(labelResIds != null)
					{
						button.setText(labelResIds.get(buttonIndex));
					}
					if(buttonIndex < idsCount)
					{
						button.setId(buttonIds.get(buttonIndex));
					}
					buttonsArea.removeAllViews();
					buttons.add(button);
					buttonsArea.addView(button, buttonsArea.generateLayoutParams(recommendAttrs));
				}
				else if(buttonIndex < emptyCount)
				{
					// Existing buttons are reused by position and relabelled.
					Button button = empties.get(buttonIndex);
					button.setOnClickListener(this);
					if(labels != null)
					{
						button.setText(labels.get(buttonIndex));
					}
					else if(labelResIds != null)
					{
						button.setText(labelResIds.get(buttonIndex));
					}
					if(buttonIndex < idsCount)
					{
						button.setId(buttonIds.get(buttonIndex));
					}
					buttons.add(button);
				}
				else if(commonAttrs != null)
				{
					// Labels beyond the existing buttons get new buttons styled by commonAttrs; if
					// it is null, those labels get no button. Example: 3 labels and 2 existing
					// buttons reuse two and append one.
					Button button = new Button(context, commonAttrs);
					button.setOnClickListener(this);
					if(labels != null)
					{
						button.setText(labels.get(buttonIndex));
					}
					else if(labelResIds != null)
					{
						button.setText(labelResIds.get(buttonIndex));
					}
					if(buttonIndex < idsCount)
					{
						button.setId(buttonIds.get(buttonIndex));
					}
					buttons.add(button);
					buttonsArea.addView(button, buttonsArea.generateLayoutParams(commonAttrs));
				}
			}
			// Surplus existing buttons are removed. Example: 1 label and 3 existing buttons, with
			// no recommend include, removes the buttons at positions 1 and 2.
			for(int buttonIndex = buttonCount; buttonIndex < emptyCount; buttonIndex++)
			{
				buttonsArea.removeView(empties.get(buttonIndex));
			}
			parser.close();
		}
	}

	/**
	 * Advances the parser to the first start tag, so the returned set, which reads from the
	 * parser, holds the root element's attributes.
	 */
	private AttributeSet getLayoutAttributes(int layoutRes)
	{
		XmlResourceParser parser = getResources().getLayout(layoutRes);
		AttributeSet attributeSet = Xml.asAttributeSet(parser);
		try
		{
			while(true)
			{
				int eventType = parser.next();
				if(eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.END_DOCUMENT)
				{
					break;
				}
			}
		}
		catch(Exception ex)
		{
		}
		return attributeSet;
	}


	@Override
	public void onClick(View view)
	{
		// Rapid repeat clicks are ignored.
		if(BaseToolbarActivity.isFastMultiClick(view))
		{
			return;
		}
		switch(view.getId())
		{
		// The view is dismissed before the listener is told, and -1 is reported.
		case R.id.base_dialog_button_cancel:
		case R.id.base_dialog_button_close:
			dismissAllowingStateLoss();
			if(buttonClickListener != null)
			{
				buttonClickListener.onButtonClick(this, -1);
			}
			break;
		default:
			dismissAllowingStateLoss();
			if(buttonClickListener != null)
			{
				// indexOf returns -1 for a view that is not in buttons.
				buttonClickListener.onButtonClick(this, this.buttons.indexOf(view));
			}
			break;
		}
	}

}
