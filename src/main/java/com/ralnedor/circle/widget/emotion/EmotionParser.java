/*
 * Maps indexes 1 to COUNT to codes and to drawables. parse wraps each valid code found in a text
 * in a VerticalImageSpan of such a drawable and leaves the characters themselves unchanged.
 */
package com.ralnedor.circle.widget.emotion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.ralnedor.circle.widget.VerticalImageSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoticon codes of chat text, "[e01]" to "[e20]", into image spans of iconSize pixels.
 * The images are blank placeholders (round badges): the app ships no emoticon artwork.
 */
public class EmotionParser {
    /**
     * 20 dp in pixels, rounded: a density of 3.0 gives 60.5, cut to 60.
     */
    public static int iconSize = (int) (20 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    static final int COUNT = 20;
    private static final Pattern CODE = Pattern.compile("\\[e(\\d\\d)\\]");
    private static final EmotionParser instance = new EmotionParser();

    public static EmotionParser getInstance() {
        return instance;
    }

    static String getCode(int index) {
        // Two digits, zero-padded: 7 gives "[e07]", the form the CODE pattern matches.
        return String.format(Locale.US, "[e%02d]", index);
    }

    Drawable getDrawable(int index) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFFD54F);
        drawable.setSize(iconSize, iconSize);
        drawable.setBounds(0, 0, iconSize, iconSize);
        return drawable;
    }

    public CharSequence parse(Context context, String text) {
        if (text == null) {
            // Null gives an empty plain string, not a spannable.
            return "";
        }
        SpannableString result = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            // The pattern accepts any two digits, so "[e00]" and "[e21]" are skipped here and stay
            // plain text.
            if (index >= 1 && index <= COUNT) {
                result.setSpan(new VerticalImageSpan(getDrawable(index)), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
