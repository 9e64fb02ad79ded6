package com.torsavio.social.view.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ru.ec.tm.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one table of chat emoji: each code (the text sent in a message, e.g. "[e01]") and its
 * image. Used by the emoji panel (ChatEmotionFragment), the input box (through
 * GlobalOnItemClickManagerUtils) and the message bubbles (GifTextView).
 */
public class EmotionUtils {

    /**
     * The item of the panel's last cell, which deletes the character or emoji before the cursor.
     */
    public static final String DELETE = "delete";

    private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static final Map<String, Integer> EMOTIONS = new LinkedHashMap<>();

    static {
        EMOTIONS.put("[e01]", R.drawable.emotion_e01);
        EMOTIONS.put("[e02]", R.drawable.emotion_e02);
        EMOTIONS.put("[e03]", R.drawable.emotion_e03);
        EMOTIONS.put("[e04]", R.drawable.emotion_e04);
        EMOTIONS.put("[e05]", R.drawable.emotion_e05);
        EMOTIONS.put("[e06]", R.drawable.emotion_e06);
        EMOTIONS.put("[e07]", R.drawable.emotion_e07);
        EMOTIONS.put("[e08]", R.drawable.emotion_e08);
        EMOTIONS.put("[e09]", R.drawable.emotion_e09);
        EMOTIONS.put("[e10]", R.drawable.emotion_e10);
        EMOTIONS.put("[e11]", R.drawable.emotion_e11);
        EMOTIONS.put("[e12]", R.drawable.emotion_e12);
    }

    /**
     * All emoji codes, in panel order.
     */
    public static List<String> getCodes() {
        return new ArrayList<>(EMOTIONS.keySet());
    }

    /**
     * The drawable resource of an emoji code, or 0 if the text is not a known code.
     */
    public static int getImageRes(String code) {
        Integer res = EMOTIONS.get(code);
        return res == null ? 0 : res;
    }

    /**
     * The text with every known emoji code shown as its image (an ImageSpan over the code, so the
     * text itself still holds the code), the image being size pixels square.
     */
    public static SpannableString getEmotionText(Context context, CharSequence text, int size) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = CODE_PATTERN.matcher(text);
        while (matcher.find()) {
            int res = getImageRes(matcher.group());
            if (res != 0) {
                Drawable drawable = context.getResources().getDrawable(res);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
