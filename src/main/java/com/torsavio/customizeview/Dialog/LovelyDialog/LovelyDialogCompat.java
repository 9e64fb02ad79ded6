package com.torsavio.customizeview.Dialog.LovelyDialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * Lets a DialogInterface.OnClickListener be given as a lovely dialog button listener.
 */
public class LovelyDialogCompat {

    public static View.OnClickListener wrap(DialogInterface.OnClickListener listener) {
        return new DialogOnClickListenerAdapter(listener);
    }

    /**
     * The dialog's button recognises this adapter and calls onClick(DialogInterface, int) with
     * itself and the button constant (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE).
     */
    static class DialogOnClickListenerAdapter implements View.OnClickListener {

        private final DialogInterface.OnClickListener listener;

        DialogOnClickListenerAdapter(DialogInterface.OnClickListener listener) {
            this.listener = listener;
        }

        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        }

        @Override
        public void onClick(View v) {
            // Not reached from a lovely dialog button: those call onClick(DialogInterface, int).
        }
    }
}
