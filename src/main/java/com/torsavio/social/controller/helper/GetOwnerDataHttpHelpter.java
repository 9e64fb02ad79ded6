/*
 * Fetches the logged-in user's own profile from the server and saves it in the local account
 * store. getOwnerData sends an AES-encoded JSON body with ownerId set to the account and an empty
 * otherId. On a reply it decodes the body, copies the profile fields into the stored Account for
 * that account (or a new one), marks it current with the given password, then updates or inserts
 * it. The caller's callback hears getDataSuccess after the save, or getDataError if the request
 * fails or any parsing or storing step throws.
 */
package com.torsavio.social.controller.helper;

import android.app.Activity;

import com.example.utils.AESUtils;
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

/**
 * 登录后获取用户信息，只获取自己的信息
 */
public class GetOwnerDataHttpHelpter {
    private static final String TAG = GetOwnerDataHttpHelpter.class.getSimpleName();
    /**
     * 获取信息结果的回调接口
     */
    public interface GetOwnerDataCallback{
        void getDataSuccess();

        void getDataError();
    }

    /**
     * 获取信息
     * @param account
     * @param activity
     */
    public static void getOwnerData(final String account, final String password,
                                    final Activity activity,
                                    final GetOwnerDataCallback callback){
        // Only the JSON building can throw the caught JSONException; in that case the trace is
        // printed and neither callback method is called.
        try {
            JSONObject obj = new JSONObject();
            obj.put("ownerId",account);
            obj.put("otherId","");

            LogUtils.i(TAG,"请求获取登录用户信息："+obj.toString());
            OkGo.post(HttpURL.HTTP_GET_USER_DATA)
                    .tag(activity)
                    .upJson(AESUtils.encode(obj.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                String content = AESUtils.decode(s);
                                LogUtils.i(TAG,"获取登录用户信息："+content);
                                JSONObject ret = new JSONObject(content);
                                AccountDao dao = new AccountDao(activity);
                                Account account1 = new Account();
                                // Starting from the stored row keeps any columns that are not
                                // overwritten below.
                                Account getAccount = dao.getByAccount(account);
                                if (getAccount!=null){
                                    account1 = getAccount;
                                }
                                // ret.get throws if a key is missing, and the casts need the JSON
                                // types shown: sex as a numeric string, isVip as an integer, the
                                // others as strings. Any mismatch throws and ends in getDataError.
                                // level, alumn, account and video are turned into strings, so they
                                // accept any type.
                                account1.setSex(Integer.valueOf((String)ret.get("sex")));
                                account1.setPhone((String) ret.get("phone"));
                                account1.setIsVip((Integer)ret.get("isVip"));
                                account1.setIconUrl((String)ret.get("iconUrl"));
                                account1.setLevel(""+ret.get("level"));  //用户等级
                                account1.setAddress((String)ret.get("address"));   //地址
                                account1.setAlaum(ret.get("alumn").toString());  //相册
                                account1.setName((String)ret.get("name"));
                                account1.setAge((String)ret.get("age"));
                                account1.setAccount(ret.get("account").toString());
                                account1.setWeChat((String)ret.get("weChat"));
                                account1.setMakeFriend((String)ret.get("makeFriend"));
                                account1.setVideo(ret.get("video").toString());
                                account1.setCurrent(true);
                                // The password comes from the caller, not from the response.
                                account1.setPassword(password);
                                // Whether to update or insert depends on whether the row existed
                                // before the request, not on the account value returned by the
                                // server.
                                if (getAccount!=null){
                                    dao.updateAccount(account1);
                                    LogUtils.i(TAG,"更新用户信息成功");
                                }else {
                                    dao.addAccount(account1);
                                    LogUtils.i(TAG,"添加用户信息成功");
                                }
                                callback.getDataSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.getDataError();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Network and HTTP failures go through this path and are reported with
                            // getDataError.
                            super.onError(call, response, e);
                            callback.getDataError();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
