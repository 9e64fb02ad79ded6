package com.torsavio.customizeview.Dialog.LovelyDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ru.ec.tm.R;

/**
 * A lovely dialog that shows a layout of the caller's below the message (in
 * ld_custom_view_container). setListener binds a click to a view of that layout; it does not
 * close the dialog.
 */
public class LovelyCustomDialog extends AbsLovelyDialog<LovelyCustomDialog> {

    private final ViewGroup container;

    public LovelyCustomDialog(Context context) {
        super(context);
        container = dialogView.findViewById(R.id.ld_custom_view_container);
    }

    @Override
    protected int getLayout() {
        return R.layout.lovely_custom_dialog;
    }

    public LovelyCustomDialog setView(int layoutRes) {
        container.removeAllViews();
        LayoutInflater.from(context).inflate(layoutRes, container, true);
        return this;
    }

    public LovelyCustomDialog setListener(int viewId, View.OnClickListener listener) {
        container.findViewById(viewId).setOnClickListener(listener);
        return this;
    }
}
