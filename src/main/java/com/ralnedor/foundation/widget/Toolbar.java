/*
 * Extends the support-library toolbar with its own header views, inflated into itself, for the
 * title, subtitle, navigation text and a title drop-down menu. Text, appearance and colour are
 * kept in fields. The matching text views are looked up by id the first time they are needed, and
 * any stored appearance and colour are applied at that point. A non-empty list of menu strings
 * turns the title container into a tap target that opens a popup list anchored to the title.
 * Picking a row makes it the title and passes the pick to the registered item listener. Each draw
 * rebuilds the title background: a corner marker while menu items exist, and none otherwise.
 */
package com.ralnedor.foundation.widget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnedor.foundation.R;
import com.ralnedor.foundation.utils.Dimension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Toolbar extends android.support.v7.widget.Toolbar {
    /**
     * Guards inflateHeader so the header layouts are added to this toolbar only once, whichever
     * constructor or subclass calls it.
     */
    protected boolean headerInflated;
    /**
     * Index of the shown menu row. It is -1 when no menu is set; otherwise updateNavigationMenu
     * clamps it into the item list's range.
     */
    int selectedNavigationMenuItem = -1;
    /**
     * Menu strings as passed by the caller. The item click handler reads the chosen row's text
     * from this list, while the adapter keeps its own copy.
     */
    List<CharSequence> navigationMenuItems;
    /**
     * Receives row picks after the toolbar has updated its own title. It is cleared when the menu
     * is emptied.
     */
    AdapterView.OnItemClickListener menuItemClickListener;
    TextView titleView;
    private TextView subtitleView;
    private TextView navigationTitleView;
    private ViewGroup titleContainer;
    /**
     * Horizontal placement read from the menu-item layout. It is -1 until read and stays -1 if
     * reading fails.
     */
    private int menuGravity;
    private ListPopupWindow menuPopup;
    /**
     * The appearance and colour fields hold values set before the matching view was looked up, so
     * they can be applied on lookup; 0 means nothing stored.
     */
    private int titleAppearance;
    private int titleColor;
    private int subtitleAppearance;
    private int subtitleColor;
    private int navigationTitleAppearance;
    private int navigationTitleColor;
    /**
     * The getters return these text fields even when no view exists to show them.
     */
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence navigationTitle;
    private MenuAdapter menuAdapter;

    public Toolbar(Context context) {
        super(context);
        inflateHeader(context);
    }

    /**
     * 创建一个新的Toolbar
     * 
     * @param attrs
     *            the attributes of the XML tag that is inflating the view
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateHeader(context);
    }

    /**
     * 创建一个新的Toolbar
     * 
     * @param attrs
     *            the attributes of the XML tag that is inflating the view
     * @param defStyleAttr an attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults
     */
    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateHeader(context);
    }

    /**
     * 获取标题
     */
    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(CharSequence title) {
        // Looks up the view on first use. The text is stored in the field even when no view is
        // found, so getTitle still returns it.
        ensureTitleView();
        if (titleView != null) {
            // Empty or null text hides the view entirely rather than leaving a blank line in the
            // header.
            if (TextUtils.isEmpty(title)) {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }
        this.title = title;
    }

    /**
     * 设置标题样式
     */
    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        titleAppearance = resId;
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }

    /**
     * 设置标题颜色
     */
    @Override
    public void setTitleTextColor(int color) {
        titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * 获取副标题
     */
    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    /**
     * 设置副标题
     */
    @Override
    public void setSubtitle(int resId) {
        setSubtitle(getContext().getText(resId));
    }

    /**
     * 设置副标题
     */
    @Override
    public void setSubtitle(CharSequence subtitle) {
        // Follows the same flow as setTitle: empty text hides the subtitle view, and the text is
        // always kept for getSubtitle.
        ensureSubtitleView();
        if (subtitleView != null) {
            if (TextUtils.isEmpty(subtitle)) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            }
        }
        this.subtitle = subtitle;
    }

    /**
     * 设置副标题样式
     */
    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        subtitleAppearance = resId;
        if (subtitleView != null) {
            subtitleView.setTextAppearance(context, resId);
        }
    }

    /**
     * 设置副标题颜色
     */
    @Override
    public void setSubtitleTextColor(int color) {
        subtitleColor = color;
        if (subtitleView != null) {
            subtitleView.setTextColor(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the normal draw so the title marker tracks the title view's current size.
        updateTitleBackground();
    }

    /**
     * 获取导航标题
     */
    public CharSequence getNavigationTitle() {
        return navigationTitle;
    }

    /**
     * 设置导航栏文字
     */
    public void setNavigationTitle(int resId) {
        setNavigationTitle(getContext().getText(resId));
    }

    /**
     * 设置导航栏文字
     */
    public void setNavigationTitle(CharSequence navigationTitle) {
        ensureNavigationTitleView();
        if (navigationTitleView != null) {
            if (TextUtils.isEmpty(navigationTitle)) {
                navigationTitleView.setText("");
                navigationTitleView.setVisibility(View.GONE);
            } else {
                navigationTitleView.setText(navigationTitle);

                // The navigation icon wins over the text: with an icon set, the text is kept but
                // its view stays hidden.
                if (getNavigationIcon() != null) {
                    navigationTitleView.setVisibility(View.GONE);
                } else {
                    navigationTitleView.setVisibility(View.VISIBLE);
                }
            }
        }
        this.navigationTitle = navigationTitle;
    }

    /**
     * 设置导航图标
     */
    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(icon);

        // Recomputes text visibility for the new icon. For example, passing null while
        // navigationTitle is non-empty shows the text again, and any non-null icon hides it.
        boolean hideTitle = icon != null;
        // If the text view has not been looked up yet, setNavigationTitle decides its visibility
        // later using getNavigationIcon.
        if (navigationTitleView != null) {
            navigationTitleView.setVisibility(TextUtils.isEmpty(navigationTitle) || hideTitle ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 设置导航按钮
     */
    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        // The view must be looked up first because the listener is attached to it directly. The
        // icon button and the text get the same listener, so tapping either triggers it.
        ensureNavigationTitleView();
        super.setNavigationOnClickListener(listener);
        navigationTitleView.setOnClickListener(listener);
    }

    /**
     * 设置导航颜色
     */
    public void setNavigationTitleTextColor(int color) {
        navigationTitleColor = color;
        if (navigationTitleView != null) {
            navigationTitleView.setTextColor(color);
        }
    }

    /**
     * 设置导航菜单
     */
    public void setNavigationMenu(List<CharSequence> items) {
        // Defaults the selection to the first row.
        setNavigationMenuWithSelection(items, 0);
    }

    public void setNavigationMenuWithSelection(List<CharSequence> items, int selectedItem) {
        // Resolves the container that the menu turns into a tap target; updateNavigationMenu
        // relies on it being set.
        ensureTitleContainer();
        navigationMenuItems = items;
        updateNavigationMenu(navigationMenuItems, selectedItem);
    }

    /**
     * 获取选择导航菜单
     */
    public int getSelectedNavigationMenuItem() {
        return selectedNavigationMenuItem;
    }

    /**
     * Opens the popup and is called from the title container's click handler. It does nothing
     * until a menu has created the popup.
     */
    public void configureMenuPopup() {
        if (menuPopup != null) {
            // The popup width is 60% of the toolbar's current width; for example, 1080 px gives
            // 648 px.
            menuPopup.setContentWidth((int) (getWidth() * 0.6));
            menuPopup.setVerticalOffset(Dimension.dpToPx(5.0F));
            // Gravity uses the popup width just set, so this call must follow setContentWidth.
            applyMenuGravity();
            // The list view is styled only after show, because ListPopupWindow exposes its list
            // only while it is showing.
            menuPopup.show();

            ListView listView = menuPopup.getListView();

            // Uses an opaque grey divider, 3 px thick.
            listView.setDivider(new ColorDrawable(0xff606060));
            listView.setDividerHeight(3);
            listView.setSoundEffectsEnabled(true);
            listView.setVerticalScrollBarEnabled(false);
            listView.setHorizontalScrollBarEnabled(false);

            // The list gets a new drawable from the toolbar background's constant state rather
            // than the same drawable object, so the two views do not share one drawable's bounds
            // and callback.
            if (getBackground() != null) {
                Drawable.ConstantState cs = getBackground().getConstantState();
                listView.setBackgroundDrawable(cs.newDrawable());
            } else {
                listView.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Skips a popup that was never created, and catches and ignores any exception thrown by
     * dismiss.
     */
    public void dismissMenuPopup() {
        if (menuPopup != null) {
            try {
                menuPopup.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置导航栏点击事件
     */
    public void setNavigationMenuItemClickListener(AdapterView.OnItemClickListener listener) {
        // Only stored here. The popup's item handler calls it after the title has changed, and it
        // is cleared when the menu is emptied.
        menuItemClickListener = listener;
    }

    /**
     * 判断导航栏是否正在显示
     */
    public boolean isMenuShowing() {
        return menuPopup != null && menuPopup.isShowing();
    }

    /**
     * Adds the back-button and title layouts as children of this toolbar. Every constructor calls
     * it, and the flag turns later calls into no-ops.
     */
    protected void inflateHeader(Context context) {
        if (!headerInflated) {
            inflate(context, R.layout.widget_toolbar_backbtn, this);
            inflate(context, R.layout.widget_toolbar_title, this);
            headerInflated = true;
        }
    }

    /**
     * Used for menu selections. Unlike setTitle it does not update the title field, so clearing
     * the menu brings back the last title set through setTitle.
     */
    private void showTitleText(CharSequence item) {
        titleView.setText(item);
        titleView.setVisibility(View.VISIBLE);
    }

    private void applyMenuGravity() {
        // Only the horizontal bits are compared. The -1 default masks to 7, which matches none of
        // the cases, so the popup keeps its current placement.
        switch (menuGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                menuPopup.setDropDownGravity(Gravity.LEFT);
                menuPopup.setHorizontalOffset(0);
                break;
            case Gravity.RIGHT:
                menuPopup.setDropDownGravity(Gravity.RIGHT);
                menuPopup.setHorizontalOffset(0);
                break;
            case Gravity.CENTER_HORIZONTAL:
                menuPopup.setDropDownGravity(Gravity.LEFT);
                // Shifts the left-aligned popup left by half the width difference so it centres
                // under the title: a 648 px popup over a 200 px title gives 224, so the offset is
                // -224.
                int centerOffset = menuPopup.getWidth() / 2 - titleView.getWidth() / 2;
                menuPopup.setHorizontalOffset(-centerOffset);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the stored appearance and colour once, on lookup. A stored colour of 0 counts as
     * unset, so a fully transparent colour is not reapplied here.
     */
    private void ensureTitleView() {
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.tool_bar_title);

            if (titleAppearance != 0) {
                titleView.setTextAppearance(getContext(), titleAppearance);
            }

            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            }
        }
    }

    /**
     * Mirrors ensureTitleView for the subtitle view.
     */
    private void ensureSubtitleView() {
        if (subtitleView == null) {
            subtitleView = (TextView) findViewById(R.id.tool_bar_subtitle);
            if (subtitleAppearance != 0) {
                subtitleView.setTextAppearance(getContext(), subtitleAppearance);
            }

            if (subtitleColor != 0) {
                subtitleView.setTextColor(subtitleColor);
            }
        }
    }

    /**
     * Besides caching the container, reapplies any existing menu with the current selection;
     * setNavigationMenuWithSelection then applies the new list right after.
     */
    private void ensureTitleContainer() {
        if (titleContainer == null) {
            titleContainer = (ViewGroup) findViewById(R.id.tool_bar_title_container);
        }

        if (navigationMenuItems != null) {
            updateNavigationMenu(navigationMenuItems, selectedNavigationMenuItem);
        }
    }

    /**
     * Mirrors ensureTitleView for the navigation text view.
     */
    private void ensureNavigationTitleView() {
        if (navigationTitleView == null) {
            navigationTitleView = (TextView) findViewById(R.id.tool_bar_nav_button_text);

            if (navigationTitleAppearance != 0) {
                navigationTitleView.setTextAppearance(getContext(), navigationTitleAppearance);
            }

            if (navigationTitleColor != 0) {
                navigationTitleView.setTextColor(navigationTitleColor);
            }
        }
    }

    /**
     * Requires titleContainer and titleView to be resolved. A null or empty list tears the menu
     * down; otherwise the container becomes a tap target, the popup is built on first use, and the
     * clamped selection is shown as the title.
     */
    private void updateNavigationMenu(List<CharSequence> items, int selectedItem) {
        if (items == null || items.size() == 0) {
            titleContainer.setClickable(false);
            titleContainer.setSoundEffectsEnabled(false);
            titleContainer.setOnClickListener(null);
            // Restores the plain title from the title field, replacing any menu row shown in its
            // place.
            setTitle(title);
            dismissMenuPopup();
            selectedNavigationMenuItem = -1;
            titleView.setBackgroundDrawable(null);
            menuItemClickListener = null;
        } else {
            titleContainer.setClickable(true);
            titleContainer.setSoundEffectsEnabled(true);
            titleContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    configureMenuPopup();
                }

            });

            // The popup, its handlers and its adapter are built once and reused for later lists.
            if (menuPopup == null) {
                menuPopup = new ListPopupWindow(getContext());
                // Anchored to the title view, so the offsets in applyMenuGravity are relative to
                // the title.
                menuPopup.setAnchorView(titleView);
                menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes navigationMenuItems directly, so that list and the
                        // adapter's copy must hold the same rows.
                        selectedNavigationMenuItem = position;
                        showTitleText(navigationMenuItems.get(position));
                        titleView.setBackgroundDrawable(null);
                        dismissMenuPopup();

                        if (menuItemClickListener != null) {
                            menuItemClickListener.onItemClick(parent, view, position, id);
                        }
                    }

                });
                menuAdapter = new MenuAdapter();
                menuPopup.setAdapter(menuAdapter);
                // Reset before reading so that a failed read leaves -1, which applyMenuGravity
                // ignores.
                menuGravity = -1;

                try {
                    // Parse errors are swallowed, and the popup still opens with its default
                    // placement.
                    getMenuGravity();
                } catch (Exception e) {
                }
            }

            // Refreshes the rows on every call, including when the popup already exists.
            menuAdapter.setItems(navigationMenuItems);
            // Out-of-range selections fall back to the first row: with three items, both 5 and -1
            // become 0.
            if (selectedItem < 0 || selectedItem >= items.size()) {
                selectedNavigationMenuItem = 0;
            } else {
                selectedNavigationMenuItem = selectedItem;
            }

            showTitleText(items.get(selectedNavigationMenuItem));
            // Draws the marker at once rather than waiting for the next onDraw. If the title has
            // not been laid out yet, it only clears the background.
            updateTitleBackground();
        }
    }

    /**
     * Reads layout_gravity from the root tag of the menu-item layout by building LinearLayout
     * params from that tag's attributes.
     */
    private void getMenuGravity() throws IOException, XmlPullParserException {
        XmlResourceParser parser = getResources().getLayout(R.layout.widget_toolbar_menuitem);

        int type;
        // Skips ahead to the first start tag, which is the layout's root element.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }

        if (!parser.getName().equals("LinearLayout")) {
            menuGravity = -1;
        }

        AttributeSet attributeSet = Xml.asAttributeSet(parser);
        menuGravity = new LinearLayout.LayoutParams(getContext(), attributeSet).gravity;

        parser.close();
    }

    // Draws a small triangle in the title's bottom-right corner to mark the drop-down menu.
    private void updateTitleBackground() {
        int width = titleView.getWidth();
        int height = titleView.getHeight();
        // The marker's legs are 40% of the title text size; for example, 40 px text gives 16 px.
        int marker = (int) (titleView.getTextSize() * 0.4f);
        // An unlaid-out view has zero size, and Bitmap.createBitmap rejects zero dimensions. That
        // case, and the no-menu case, just clear the background.
        if (width < 1 || height < 1 || navigationMenuItems == null || navigationMenuItems.size() == 0) {
            titleView.setBackgroundDrawable(null);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Path path = new Path();
            // Traces a right triangle whose right angle sits in the bottom-right corner, inset 1
            // px from the edges. The last point closes the path back to the start.
            path.moveTo(width - 1, height - marker - 1);
            path.lineTo(width - 1, height - 1);
            path.lineTo(width - marker - 1, height - 1);
            path.lineTo(width - 1, height - marker - 1);

            Paint paint = new Paint();
            // Uses the title's default text colour so the marker matches the text.
            paint.setColor(titleView.getTextColors().getDefaultColor());
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            titleView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * A minimal adapter over a private copy of the menu strings. Observers are ignored, so the
     * list is not told about changes. Item ids are positions, and every row uses one view type.
     */
    private static class MenuAdapter implements ListAdapter {
        private List<CharSequence> items = null;

        public void setItems(List<CharSequence> items) {
            // Copies the list, so the popup is unaffected by later edits to the caller's list.
            this.items = new ArrayList<>(items);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; otherwise inflates the item layout without
            // a parent.
            if (convertView == null) {
                convertView = inflate(parent.getContext(), R.layout.widget_toolbar_menuitem, null);
            }

            TextView itemTitle = (TextView) convertView.findViewById(R.id.tool_bar_nav_menu_item_text);
            itemTitle.setText(items.get(position));

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return items == null || items.size() == 0;
        }

    }

}
