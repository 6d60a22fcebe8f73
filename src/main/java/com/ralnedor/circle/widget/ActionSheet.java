package com.ralnedor.circle.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.foundation.app.ActivityManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Dialog fragment that shows a list of selectable items at the bottom of the screen.
 */
@SuppressLint("ValidFragment") public class ActionSheet extends DialogFragment
        implements View.OnClickListener {

    /**
     * Callback interface used to receive a notification when a menu item has been clicked.
     */
    public interface OnActionSelectedListener {
    	
        /**
         * Called when a menu item has been clicked or the sheet was cancelled.
         * 
         * @param source The sender of the callback.
         * @param itemIndex The index of the item clicked, or -1 if cancelled.
         * @param itemTag The item's tag item
         */
        void onItemSelected(ActionSheet source, int itemIndex, Object itemTag);
        
    }
    
    private OnActionSelectedListener listener;
    
    private int layoutRes;
    private CharSequence title;
    private CharSequence cancelText;
    private List<String> items;
    private List<Object> itemTags;
    /**
     * Makes sure the views are filled only once per view. onDestroyView resets it so a recreated
     * view is filled again.
     */
    private boolean initialized;
    
    /**
     * Creates an ActionSheet.
     */
    public ActionSheet() {
    	// 0 for both means the default layout and the default sheet theme.
    	this(0, 0);
    }
    
    /**
     * Creates an ActionSheet with a custom layout and theme.
     * 
     * @param layoutRes The resource ID of the layout to use; or 0 for default.
     * @param themeRes The resource ID of any custom theme to use; or 0 for
     *            default.
     */
    public ActionSheet(int layoutRes, int themeRes) {
        configure(layoutRes, themeRes);
    }
    
    /**
     * A value of 0 picks the default for each argument. The sheet always starts cancelable.
     */
    protected void configure(int layoutRes, int themeRes) {
        if (layoutRes != 0) {
            this.layoutRes = layoutRes;
        } else {
            this.layoutRes = R.layout.action_sheet_default;
        }
        setCancelable(true);
        if (themeRes == 0) {
            setStyle(DialogFragment.STYLE_NORMAL,
                    R.style.themeDefaultActionSheet);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, themeRes);
        }
    }
    
    /**
     * Sets the title text for the ActionSheet's dialog.
     * 
     * @param title The new text to display as the title.
     * @return Returns this ActionSheet to allow method chaining.
     */
    public ActionSheet setTitle(CharSequence title) {
        this.title = title;
        return this;
    }
    
    /**
     * Sets the title text for the ActionSheet's dialog.
     * 
     * @param title The resource ID of the new title text.
     * @return Returns this ActionSheet to allow method chaining.
     */
    public ActionSheet setTitleRes(int title) {
        // An id of 0 clears the title, and populateViews then hides the title row.
        if (title != 0) {
            this.title = Application.getInstance().getText(title);
        } else {
            this.title = null;
        }
        return this;
    }

    /**
     * Sets the items to display, replacing any previous items and tags.
     * 
     * @param items the item texts
     * @return Returns this ActionSheet to allow method chaining.
     */
    public ActionSheet setItems(String... items) {
        // A null array leaves the items as they are. Tags are dropped, so each click then reports
        // a null tag.
        if (items != null) {
            this.items = new LinkedList<String>(Arrays.<String>asList(items));
            this.itemTags = null;
        }
        return this;
    }
    
    /**
     * Adds the specified item to the ActionSheet's items list.
     * 
     * @param item The resource ID of the item text to add.
     * @return Returns this ActionSheet to allow method chaining.
     */
    public ActionSheet addItem(int item) {
        addItem(item, null);
        return this;
    }
    
    /**
     * Adds the specified item with a tag to the ActionSheet's items list.
     * 
     * @param item The resource ID of the item text to add.
     * @param tag An object to assign to the item's tag field.
     * @return Returns this ActionSheet to allow method chaining.
     */
    public ActionSheet addItem(int item, Object tag) {
        // An item id of 0 is ignored.
        if (item != 0) {
            if (items == null) {
                items = new LinkedList<String>();
            }
            if (itemTags == null) {
                // The tag list is padded with nulls to the current item count so tag indexes match
                // item indexes. For example, setItems("a","b") followed by addItem(x, t) gives
                // tags [null, null, t].
                itemTags = new LinkedList<Object>(Arrays.asList(new Object[items.size()]));
            }
            items.add(Application.getInstance().getString(item));
            itemTags.add(tag);
        }
        return this;
    }
    
    /**
     * Sets the callback to call when an item has been selected by the user.
     * 
     * @param listener The callback to call.
     * @return Returns this ActionSheet to allow method chaining.
     */
    public ActionSheet setOnActionSelectedListener(
            OnActionSelectedListener listener) {
        this.listener = listener;
        return this;
    }
    
    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // 移除 container 中的容器
        if (container != null) {
            // A leftover sheet container is removed from the parent before a new one is inflated.
            View contain = container.findViewById(R.id.action_sheet_container);
            if (contain != null) {
                container.removeView(contain);
            }
        }
        View view = inflater.inflate(layoutRes, container, false);
        populateViews((ViewGroup) view);
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        initialized = false;
    }

    /**
     * Cancelling by back press or an outside touch reports index -1 and a null tag, the same as
     * the cancel row.
     */
    @Override public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onItemSelected(this, -1, null);
        }
    }
    
    /**
     * Sets the window to full width, wrap-content height and bottom gravity before super.onStart()
     * shows it.
     */
    @Override public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = getActivity();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.defaultActionSheetAnimation);
        }
        super.onStart();
    }
    
    public void showOnCurrentActivity() {
        showWithTag("");
    }
    
    /**
     * Does nothing unless the current activity is a FragmentActivity.
     */
    public void showWithTag(String tag) {
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity instanceof FragmentActivity) {
            show(((FragmentActivity)activity).getSupportFragmentManager(), tag);
        }
    }
    
    private void populateViews(ViewGroup dialogView) {
        if (initialized) return;
        initialized = true;
        // 设置取消选项
        if (this.isCancelable()) {
            TextView cancelView =
                    (TextView) dialogView.findViewById(R.id.action_sheet_item_cancel);
            cancelView.setOnClickListener(this);
            cancelView.setClickable(true);
            // 设置自定义的文本
            if (!TextUtils.isEmpty(cancelText)) {
                cancelView.setText(cancelText);
            }
        } else {
            this.getDialog().setCancelable(false);
            dialogView.findViewById(R.id.action_sheet_item_cancel)
                    .setVisibility(View.GONE);
        }
        // 设置标题
        if (!TextUtils.isEmpty(title)) {
            ((TextView) dialogView.findViewById(R.id.action_sheet_item_title)).setText(title);
        } else {
            dialogView.findViewById(R.id.action_sheet_item_title)
                    .setVisibility(View.GONE);
        }
        
        TextView firstView =
                (TextView) dialogView.findViewById(R.id.action_sheet_item_first);
        TextView detailView =
                (TextView) dialogView.findViewById(R.id.action_sheet_item_detail);
        TextView lastView =
                (TextView) dialogView.findViewById(R.id.action_sheet_item_last);
        TextView oneView =
                (TextView) dialogView.findViewById(R.id.action_sheet_item_one);
        
        // Every item slot is hidden first. Only the slots that get used are made visible again.
        if (firstView != null)
            firstView.setVisibility(View.GONE);
        if (detailView != null)
            detailView.setVisibility(View.GONE);
        if (lastView != null)
            lastView.setVisibility(View.GONE);
        if (oneView != null)
            oneView.setVisibility(View.GONE);
        
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        // 确认需要显示信息的数目
        if (count != 0) {
            // A single item goes in the "one" view, or in the detail view if the layout has no
            // "one" view.
            if (count == 1) {
                // 如果一个信息，则使用单一TextView来显示
                if (oneView == null) {
                    oneView = detailView;
                }
                if (oneView == null) {
                    Log.e("ActionSheet", "没有找到 ID 等于 action_sheet_item_detail 的 TextView");
                } else {
                    oneView.setText(items.get(0));
                    oneView.setTag(Integer.valueOf(0));
                    oneView.setOnClickListener(this);
                    oneView.setClickable(true);
                    oneView.setVisibility(View.VISIBLE);
                }
            } else {
                // 通过xml文件，检查是否包含 action_sheet_item_detail 的 TextView
                XmlResourceParser parser = this.getResources().getLayout(layoutRes);
                boolean hasDetails = false;
                try {
                    while (true) {
                        if (parser.next() == XmlPullParser.END_DOCUMENT) {
                            break;
                        } else if (parser.getEventType() == XmlPullParser.START_TAG
                                    && parser.getName().equals("TextView")) {
                            // Reads android:id as a resource reference, with 0 when the attribute
                            // is missing.
                            int id = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "id",
                                    0);
                            if (id == R.id.action_sheet_item_detail) {
                                hasDetails = true;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // If the layout cannot be parsed, no rows are shown for two or more items.
                    hasDetails = false;
                }
                
                if (hasDetails) {
                    // The parser is still positioned on the detail TextView's start tag, so attrs
                    // holds that element's attributes. They are only valid until parser.close().
                    AttributeSet attrs = Xml.asAttributeSet(parser);
                    // Added rows go in at the detail view's position plus i, which keeps them in
                    // item order. The detail view itself stays hidden.
                    int index = dialogView.indexOfChild(detailView);
                    for (int i = 0; i < count; i++) {
                        TextView targetView = null;
                        if (i == 0 && firstView != null) {
                            // 第一个使用已经定义好的TextView
                            targetView = firstView;
                        } else if (i == count - 1 && lastView != null) {
                            // 最后一个使用已经定义了的TextView
                            targetView = lastView;
                        } else {
                            // 其它的使用依据xml中属性动态的已经自定义了的TextView
                            targetView = new TextView(getContext(), attrs);
                            dialogView.addView(
                                    targetView, 
                                    index + i, 
                                    new LinearLayout.LayoutParams(getContext(), attrs));
                        }
                        // Clearing the id stops added rows from sharing the detail id. onClick
                        // then handles them through its default branch using the Integer tag.
                        targetView.setId(View.NO_ID);
                        targetView.setText(items.get(i));
                        targetView.setTag(Integer.valueOf(i));
                        targetView.setOnClickListener(this);
                        targetView.setClickable(true);
                        targetView.setVisibility(View.VISIBLE);
                    }
                }
                parser.close();
            }
        }
    }
    
    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_sheet_item_cancel:
            // The sheet is dismissed before the listener runs, for both cancel and item clicks.
            this.dismissAllowingStateLoss();
            if (listener != null) {
                listener.onItemSelected(this, -1, null);
            }
            break;
        default:
            final Object tag = v.getTag();
            // Only views tagged with a Number count as items. Other clicks are ignored.
            if (tag != null && tag instanceof Number) {
                this.dismissAllowingStateLoss();
                final int index = ((Number) tag).intValue();
                final Object data =
                        (itemTags != null) ? itemTags.get(index) : null;
                if (listener != null) {
                    listener.onItemSelected(this, index, data);
                }
            }
            break;
        }
    }
    
}
