package com.torsavio.customizeview.Dialog.LovelyDialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ru.ec.tm.R;

/**
 * Base of the lovely dialogs: an AlertDialog whose own view has a coloured top bar with an icon,
 * then a message. The setters return the concrete dialog type so calls can be chained.
 */
@SuppressWarnings("unchecked")
public abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {

    protected final Context context;
    protected final View dialogView;
    protected final AlertDialog dialog;
    private final View topView;
    private final ImageView iconView;
    private final TextView messageView;

    public AbsLovelyDialog(Context context) {
        this.context = context;
        dialogView = LayoutInflater.from(context).inflate(getLayout(), null);
        dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        topView = dialogView.findViewById(R.id.ld_color_area);
        iconView = dialogView.findViewById(R.id.ld_icon);
        messageView = dialogView.findViewById(R.id.ld_message);
    }

    /** The layout of the dialog's view; it holds ld_color_area, ld_icon and ld_message. */
    protected abstract int getLayout();

    public T setTopColorRes(int colorRes) {
        return setTopColor(ContextCompat.getColor(context, colorRes));
    }

    public T setTopColor(int color) {
        topView.setBackgroundColor(color);
        return (T) this;
    }

    public T setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
