/*
 * Builds a VIP purchase dialog where the user picks one of two plans, and starts an order flow
 * when a payment row is tapped. The instance fields hold the current dialog, its two plan rows and
 * the plan choice, and the click listeners read them when they fire. getPlayIDData posts an
 * AES-encoded {user_id, price} JSON to HTTP_ADD_ORDER and decodes the reply. When the reply has
 * state 1 and a non-empty order_id, it passes that id to MsEcp.appForPy, and a result of 100 marks
 * the current account as VIP in the database and sends a local broadcast. initVipDialog only
 * builds the dialog, so its result must be passed to showVipDialog to display it.
 */
package com.torsavio.social.controller.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.appjava.bi;
import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;
import com.umeng.analytics.MobclickAgent;

import app.keyinit.MsEcp;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VipDialogManager {

    private static final String TAG = VipDialogManager.class.getSimpleName();

    /**
     * Replaced on every initVipDialog call. The close and payment listeners read this field when
     * tapped, so if one manager builds several dialogs they act on the one built last.
     */
    public AlertDialog alertDialog;
    /**
     * Plan choice shared by all four row listeners: false sends price "4900" and true sends
     * "19900". It starts false, which matches the month row being painted as chosen.
     */
    public Boolean isChooseSuperVip = false;
    public LinearLayout chooseMonthVip;
    public LinearLayout chooseSuperVip;

    /**
     * Inflates dialog_vip, wires its rows and returns the dialog without showing it. isCancel goes
     * to setCancelable, so false blocks cancelling by the back key or an outside touch. isFinish
     * makes the close row and both payment outcomes also finish the activity.
     */
    public AlertDialog initVipDialog(final Activity activity, String strMsg, final Boolean isFinish, final Boolean isCancel) {
        alertDialog = new AlertDialog.Builder(activity).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_vip, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(isCancel);
        RelativeLayout rll_wechat = view.findViewById(R.id.wechat_pay);
        RelativeLayout rll_accpay = view.findViewById(R.id.alipay_pay);
        chooseMonthVip = view.findViewById(R.id.relativelayout_month_vip);
        chooseSuperVip = view.findViewById(R.id.relativelayout_super_vip);
        RelativeLayout rll_ismiss = view.findViewById(R.id.ismiss);
        final TextView tv_msg = view.findViewById(R.id.text_content);
        TextView tv_month_old = view.findViewById(R.id.textView1);
        TextView tv_super_old = view.findViewById(R.id.textView2);
        tv_month_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //中划线
        tv_super_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //中划线
        tv_msg.setText(strMsg);
        chooseMonthVip.setBackgroundResource(R.drawable.rectangle_vip_choosed);
        // Each plan row sets the flag and swaps the two backgrounds, so exactly one row shows the
        // chosen drawable. For example, tapping the super row paints it chosen and the month row
        // unchosen.
        chooseMonthVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChooseSuperVip = false;
                chooseMonthVip.setBackgroundResource(R.drawable.rectangle_vip_choosed);
                chooseSuperVip.setBackgroundResource(R.drawable.rectangle_vip_choose);
            }
        });
        chooseSuperVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChooseSuperVip = true;
                chooseMonthVip.setBackgroundResource(R.drawable.rectangle_vip_choose);
                chooseSuperVip.setBackgroundResource(R.drawable.rectangle_vip_choosed);
            }
        });
        rll_ismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the dialog is showing, so finish() only runs together
                // with a real dismiss.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    if (isFinish) {
                        activity.finish();
                    }
                }
            }
        });
        rll_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(activity, "sj10012");  // 友盟统计

                // The wechat_pay row sends payType 1 and the alipay_pay row below sends 2. The
                // price follows the current plan, so with the super row chosen this call is
                // (activity, 1, "19900", ...).
                if (isChooseSuperVip) {
                    getPlayIDData(activity, 1, "19900", alertDialog, isFinish);
                }else if(!isChooseSuperVip){
                    getPlayIDData(activity, 1, "4900", alertDialog, isFinish);
                }
            }
        });
        rll_accpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(activity, "sj10013");  // 友盟统计

                if (isChooseSuperVip) {
                    getPlayIDData(activity, 2, "19900", alertDialog, isFinish);
                }else if(!isChooseSuperVip){
                    getPlayIDData(activity, 2, "4900", alertDialog, isFinish);
                }
            }
        });
        return alertDialog;
    }

    /**
     * Shows the dialog only when the activity is not finishing and the dialog is non-null and not
     * already visible, so repeated calls display it once.
     */
    public static void showVipDialog(Activity activity, AlertDialog dialog) {
        if (!activity.isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public static void dismissVipDialog(AlertDialog dialog){
        if (dialog == null) {return;}
        if (dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Reads the current account on each call, and with no current account it sends no request and
     * shows nothing. The outer catch only covers a JSONException from building the body; errors
     * while handling the reply are caught inside onSuccess.
     */
    public static void getPlayIDData(final Activity activity, final int payType, final String price, final AlertDialog dialog, final Boolean isFinish){
        try {
            final AccountDao dao = new AccountDao(activity);
            final Account account = dao.getCurrentAccount();
            if (account != null){
                final JSONObject object = new JSONObject();
                object.put("user_id", account.getAccount());
                object.put("price", price);
                LogUtils.i(TAG, "请求获取支付ID：" + object.toString());

                // The request is tagged with the activity so it can be cancelled by that tag. The
                // body is the AES-encoded JSON text, not the plain object.
                PostRequest request = OkGo.post(HttpURL.HTTP_ADD_ORDER).tag(activity).upJson(AESUtils.encode(object.toString()));
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The reply is AES-encoded too and must be decoded before parsing. A
                            // decode or parse failure lands in the catch below, which only prints
                            // a stack trace.
                            String order_id_json = AESUtils.decode(s);
                            LogUtils.i(TAG, "获取支付信息：" + order_id_json);

                            JSONObject json = new JSONObject(order_id_json);
                            // The casts require state to be a JSON number and order_id a JSON
                            // string. A quoted "1" throws ClassCastException, which is caught
                            // below with no message to the user.
                            int state = (Integer) json.get("state");

                            if (state == 1) {
                                final String order_id = (String) json.get("order_id");
                                if (!order_id.isEmpty()) {
                                    LogUtils.i(TAG, "order_id:" + order_id);
                                    // Inside the listener, state 100 counts as paid and any other
                                    // value takes the failure branch.
                                    MsEcp.appForPy(activity, payType, price, "Vip会员", HttpURL.HTTP_STM_ORDER, order_id, new bi.ResultLister() {
                                        @Override
                                        public void onResult(int state) {
                                            LogUtils.i(TAG, "===============" + state);
                                            if (state == 100){//支付成功
                                                // Only isVip changes on the account that was read
                                                // before the request, but updateAccount rewrites
                                                // every column of its row with this object's values.
                                                account.setIsVip(1);
                                                dao.updateAccount(account);
                                                sendVIPBroadcast(activity, 1);
                                                if (isFinish){
                                                    dismissVipDialog(dialog);
                                                    activity.finish();
                                                }
                                            }else {//支付失败
                                                // runOnUiThread makes the toast on the main thread,
                                                // whichever thread calls onResult.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(activity, "获取订单失败，请重试", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                // With isFinish set, a failure also closes the
                                                // dialog and the activity, so the user leaves the
                                                // screen after either outcome.
                                                if (isFinish){
                                                    dismissVipDialog(dialog);
                                                    activity.finish();
                                                }
                                            }
                                        }
                                    });
                                } else {//订单号为空
                                    Toast.makeText(activity, "获取订单失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {//请求失败
                                // Any state other than 1 shows this network message, whatever the
                                // server meant by it.
                                Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action "update_date_view" with the int extra VIP_DATA_LV through
     * LocalBroadcastManager, so only receivers registered there in this process receive it. The
     * payment flow passes 1 after a paid result.
     */
    private static void sendVIPBroadcast(Activity activity, int user_Vip) {
        Intent intent = new Intent();
        intent.setAction("update_date_view");
        intent.putExtra("VIP_DATA_LV", user_Vip);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

}
