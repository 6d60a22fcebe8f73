/*
 * Keeps a length filter appended behind whatever input filters are set. It also builds, on first
 * use, a grid of emoticon icons that a hosting BaseToolbarActivity shows in place of the system
 * keyboard. Tapping an icon replaces the current selection with that emoticon's code, already
 * turned into an image span by EmotionParser.
 */
package com.ralnedor.circle.widget.emotion;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.ralnedor.foundation.app.BaseToolbarActivity;
import com.ralnedor.foundation.utils.Dimension;

import java.util.Arrays;

/**
 * The chat input: an EditText whose emoticon panel shows in the activity's custom keyboard area;
 * a tap on an emoticon inserts its code at the cursor, shown as its image.
 * setMaxLength(n) stays in force whatever filters are set later (0 stops typing).
 */
public class EmotionEditText extends EditText {
    private InputFilter[] filters;
    private InputFilter lengthFilter;
    private GridLayout panel;

    public EmotionEditText(Context context) {
        super(context);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLength(int maxLength) {
        lengthFilter = new InputFilter.LengthFilter(maxLength);
        // Re-runs setFilters with the filters last set, or an empty array if none were, so the new
        // length filter replaces the old one instead of stacking on it.
        setFilters(filters == null ? new InputFilter[0] : filters);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        this.filters = filters;
        if (lengthFilter != null) {
            // Copies the caller's array instead of changing it; the unchanged array is what
            // this.filters keeps for the next setMaxLength.
            filters = Arrays.copyOf(filters, filters.length + 1);
            filters[filters.length - 1] = lengthFilter;
        }
        super.setFilters(filters);
    }

    private boolean isPanelShown() {
        // The panel counts as shown while some parent holds it, that is while the activity's
        // custom keyboard area contains it.
        return panel != null && panel.getParent() != null;
    }

    public void toggleEmotionPanel() {
        if (isPanelShown()) {
            hideEmotionPanel();
        } else if (getContext() instanceof BaseToolbarActivity) {
            BaseToolbarActivity activity = (BaseToolbarActivity) getContext();
            // The system keyboard is hidden first so it and the 200 dp panel do not show together.
            activity.hiddenSystemSoftKeyboard();
            activity.showCustomSoftKeyboard(getPanel(), Dimension.dpToPx(200, getContext()));
        }
    }

    public void hideEmotionPanel() {
        if (isPanelShown()) {
            ((BaseToolbarActivity) getContext()).hideCustomSoftKeyboard();
        }
    }

    private GridLayout getPanel() {
        if (panel == null) {
            panel = new GridLayout(getContext());
            panel.setColumnCount(7);
            int size = Dimension.dpToPx(44, getContext());
            // Indexes run from 1 to COUNT to match the codes; 20 icons in 7 columns fill rows of
            // 7, 7 and 6.
            for (int i = 1; i <= EmotionParser.COUNT; i++) {
                final String code = EmotionParser.getCode(i);
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER);
                icon.setImageDrawable(EmotionParser.getInstance().getDrawable(i));
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        insert(code);
                    }
                });
                panel.addView(icon, size, size);
            }
        }
        return panel;
    }

    private void insert(String code) {
        // Start and end may come in either order, and as -1 when there is no selection. A
        // selection from 5 back to 2 replaces 2 to 5, and -1 clamps to 0.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        getText().replace(start, end, EmotionParser.getInstance().parse(getContext(), code));
    }
}
