package com.torsavio.social.controller.helper;

import android.content.Context;

import com.example.utils.AESUtils;
import com.example.utils.DeviceUtil;
import com.example.utils.NetworkUtils;
import com.example.utils.helper.PackerNg;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDeviceInfoManager {

    private static final String TAG = SendDeviceInfoManager.class.getSimpleName();

    /**
     * Collects device, network and account details into one JSON object, AES-encodes it and posts
     * it; the call returns at once and the reply arrives on the callback.
     */
    public static void sendDeviceInfo(final Context context) {
        String imsi = DeviceUtil.getImsi(context);
        String imei = DeviceUtil.getImei(context);
        String mcc = DeviceUtil.getMcc(context);
        String mnc = DeviceUtil.getMnc(context);
        int sysVerCode = DeviceUtil.getSysVerCode();
        String apn = DeviceUtil.getApn(context);
        String netWorkTypeName = NetworkUtils.getNetWorkTypeName(context);
        String pkg = context.getPackageName();
        String phoneModel = DeviceUtil.getPhoneModel();
        boolean weChatExists = DeviceUtil.isPackageExists(context, "com.tencent.mm");
        // Sent as 1 or 0 rather than a boolean.
        int hasWeChat = weChatExists ? 1 : 0;
        boolean aliExists = DeviceUtil.isPackageExists(context, "com.eg.android.AlipayGphone");
        int hasAli = aliExists ? 1 : 0;
        int appVersionCode = DeviceUtil.getAppVersionCode(context);
        String androidId = DeviceUtil.getAndroidId(context);
        Account account = new AccountDao(context).getCurrentAccount();
        // With no current account the field is still sent, as an empty string.
        String accountId = account != null ? account.getAccount() : "";

        JSONObject object = new JSONObject();
        try {
            object.put("p1", imsi);
            object.put("p2", imei);
            object.put("p3", mcc);
            object.put("p4", mnc);
            object.put("p5", PackerNg.getMarket(context));
            object.put("p6", sysVerCode);
            object.put("p7", apn);
            object.put("p8", netWorkTypeName);
            object.put("p10", pkg);
            object.put("p11", phoneModel);
            object.put("p12", hasWeChat);
            object.put("p13", hasAli);
            object.put("p14", appVersionCode);
            object.put("p15", androidId);
            object.put("p16", accountId);
            LogUtils.i(TAG, "上传统计信息：" + object.toString());
            // Tagging the request with the context lets OkGo cancel it together with other
            // requests under the same tag.
            OkGo.post(HttpURL.HTTP_DEVICE_ADD).tag(context)
                    .upJson(AESUtils.encode(object.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                // An empty or null reply is skipped, and a failed decode is only
                                // printed, so the reply is logged and nothing else.
                                if (s != null && s.length() > 0) {
                                    String result = AESUtils.decode(s);
                                    LogUtils.i(TAG, "上传统计信息返回结果：" + result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
