package com.torsavio.customizeview.Dialog.LovelyDialog;

import android.content.Context;

import com.ru.ec.tm.R;

/**
 * A lovely dialog with a spinning progress indicator (ld_progress) under the message.
 */
public class LovelyProgressDialog extends AbsLovelyDialog<LovelyProgressDialog> {

    public LovelyProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.lovely_progress_dialog;
    }
}
