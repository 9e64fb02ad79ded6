/*
 * Turns clicks on emotion-panel grid cells into edits of one shared EditText. A single instance
 * holds the application context and the target field set by attachToEditText. Each listener from
 * getOnItemClickListener reads that field only at click time, so calling attachToEditText again
 * redirects every existing listener. A click looks up the adapter item, then either inserts the
 * emotion at the selection or deletes what lies before the cursor.
 */
package com.torsavio.social.controller.manager;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.torsavio.social.view.utils.EmotionUtils;

/**
 * 表情面板的点击处理：点击的表情编码插入到输入框的光标处，点击删除格删除光标前的一个字符或一个表情。
 * 表情页的网格适配器getItem返回表情编码（String），删除格返回EmotionUtils.DELETE。
 */
public class GlobalOnItemClickManagerUtils {

    private static GlobalOnItemClickManagerUtils instance;
    private Context mContext;
    private EditText mEditText;

    /**
     * Creates the instance on the first call. Every call then replaces the stored context with the
     * application context of the one passed in.
     */
    public static synchronized GlobalOnItemClickManagerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalOnItemClickManagerUtils();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /**
     * 表情点击的目标输入框。
     */
    public void attachToEditText(EditText editText) {
        mEditText = editText;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive before any attachToEditText do nothing.
                if (mEditText == null) {
                    return;
                }
                Object item = parent.getAdapter().getItem(position);
                if (EmotionUtils.DELETE.equals(item)) {
                    deleteBeforeCursor();
                } else if (item instanceof String && EmotionUtils.getImageRes((String) item) != 0) {
                    insertAtCursor((String) item);
                }
            }
        };
    }

    /**
     * 在光标处插入表情（替换选中的文字），输入框里显示为表情图片，文字仍是表情编码。
     */
    private void insertAtCursor(String code) {
        Editable editable = mEditText.getText();
        // Selection bounds are -1 when the field has no selection, so they are clamped to 0.
        // Taking the min and max also handles a backwards selection: start 5 and end 2 replace the
        // range 2..5.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end),
                EmotionUtils.getEmotionText(mContext, code, (int) mEditText.getTextSize()));
    }

    /**
     * 删除光标前的内容：光标前是完整的表情编码时删除整个编码，否则删除一个字符。
     */
    private void deleteBeforeCursor() {
        Editable editable = mEditText.getText();
        int cursor = mEditText.getSelectionStart();
        if (cursor <= 0) {
            return;
        }
        String before = editable.subSequence(0, cursor).toString();
        int start = cursor - 1;
        // Example: with text "ab[x]" and the cursor at 5, the text ends in ']' and the last '[' is
        // at 2. If EmotionUtils recognizes "[x]", the range 2..5 is removed; otherwise only the
        // ']' at 4 goes.
        if (before.endsWith("]")) {
            int open = before.lastIndexOf('[');
            if (open >= 0 && EmotionUtils.getImageRes(before.substring(open)) != 0) {
                start = open;
            }
        }
        editable.delete(start, cursor);
    }
}
