/*
 * Reports whether the device has an active network that is available, and shows an information
 * dialog saying the network is unavailable whenever the answer is false.
 */
package com.torsavio.social.controller.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.ru.ec.tm.R;

public class CheckNetManager {
    /**
     * 检测网络是否可用
     * @return  网络可用为true，不可用为false
     */
    public static boolean CheckNetworkState(Context context){
        boolean flag;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means there is no default network, so the result is false
        // without checking further.
        if (manager.getActiveNetworkInfo()!=null){
            flag = manager.getActiveNetworkInfo().isAvailable();
        }else {
            flag = false;
        }
        // The dialog is shown only when the result is false; the method returns the result
        // straight away and does not wait for the user.
        if (!flag){
            new LovelyStandardDialog(context)
                    .setTopColorRes(R.color.color_dialog_top)
                    .setButtonsColorRes(R.color.color_dialog_top)
                    .setIcon(R.mipmap.ic_info_outline_white_36dp)
                    .setMessage("当前网络不可用")
                    .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }))
                    .show();
        }
        return flag;
    }
}
