/*
 * Adds two buttons to the lovely dialog. Each button setter routes through initButton, which sets
 * the text, shows the button and installs a click handler. That handler calls either a plain View
 * listener or a LovelyDialogCompat adapter, the adapter getting this dialog and the button
 * constant, and then dismisses.
 */
package com.torsavio.customizeview.Dialog.LovelyDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.ru.ec.tm.R;

/**
 * A lovely dialog with a message and up to two buttons (ld_btn_yes, ld_btn_no). A button runs its
 * listener, if any, and then closes the dialog.
 */
public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {

    private final Button positiveButton;
    private final Button negativeButton;

    public LovelyStandardDialog(Context context) {
        super(context);
        positiveButton = dialogView.findViewById(R.id.ld_btn_yes);
        negativeButton = dialogView.findViewById(R.id.ld_btn_no);
    }

    @Override
    protected int getLayout() {
        return R.layout.lovely_standard_dialog;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        initButton(positiveButton, text, DialogInterface.BUTTON_POSITIVE, listener);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        initButton(negativeButton, text, DialogInterface.BUTTON_NEGATIVE, listener);
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        // Colours both buttons whether or not their setters have been called.
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
        return this;
    }

    private void initButton(Button button, String text, final int which, final View.OnClickListener listener) {
        button.setText(text);
        // The button is shown only here, so one whose setter is never called keeps the visibility
        // the layout gives it; calling a setter again replaces both the text and the handler.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is checked first because its onClick(View) does nothing; the adapter
                // path passes the AlertDialog and the button constant instead.
                if (listener instanceof LovelyDialogCompat.DialogOnClickListenerAdapter) {
                    ((LovelyDialogCompat.DialogOnClickListenerAdapter) listener).onClick(dialog, which);
                } else if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, even when the listener is null, so every tap on either
                // button closes the dialog.
                dialog.dismiss();
            }
        });
    }
}
