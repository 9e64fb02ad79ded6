/*
 * Full-screen start screen that restores or creates an account, logs it in and fetches owner data;
 * every branch ends in MainActivity, and timers limit how long it waits. onCreate reads the stored
 * current account, schedules loginCheckTask after INTENT_TIME and registers the LogInManager
 * callback. loginCheckTask polls until the IM client is initialised. It then logs in the stored
 * account or, if none is stored, registers one through getPwdAndAccount. Each login attempt also
 * posts ownerDataTask as a fallback, which login success cancels; onDestroy removes both tasks.
 */
package com.torsavio.social.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.utils.AESUtils;
import com.example.utils.helper.PackerNg;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.helper.GetOwnerDataHttpHelpter;
import com.torsavio.social.controller.manager.LogInManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.net.im.IMClientManager;
import com.ru.ec.tm.R;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页，登录并获取用户数据后进入首页，指定时间内没有请求到相应的数据同样进入首页。
 */
public class SplashActivity extends BaseActivity {
    private final static String TAG = SplashActivity.class.getSimpleName();
    // 跳转的时间
    private long INTENT_TIME = 2 * 1000;
    /**
     * Delay between sending a login request and running ownerDataTask, which acts as the fallback
     * if no login success has arrived by then.
     */
    private static final long RESPONSE_TIME = 8 * 1000;
    // 检测最大的时间次数
    private int Max_Count = 2 * 2;
    /**
     * handler drives the polling loginCheckTask, and handlerIntent holds the delayed ownerDataTask
     * fallback.
     */
    private Handler handler;
    private Handler handlerIntent = new Handler();
    /**
     * Counts loginCheckTask runs. With INTENT_TIME 2000 ms and Max_Count 4, the runs fall at about
     * 2, 4, 6 and 8 s after onCreate, so if the IM client is never ready, the fourth run opens
     * MainActivity about 8 s in.
     */
    private int count = 0;
    private LogInManager logInManager;
    private AccountDao accountDao;
    /**
     * Shared by the tasks and callbacks: read from the database at start, replaced after automatic
     * registration, and read again when login fails with code 100 or 101.
     */
    private Account currentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // requesting a window feature after content has been added throws.
        fullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The stored account is loaded before the first task is posted, so loginCheckTask already
        // sees it.
        initOwnerData();
        handler = new Handler();
        handler.postDelayed(loginCheckTask, INTENT_TIME);
        logInManager = LogInManager.getInstance(this);
        // 同时去发送登录请求，在登录之前需要进行初始化
        logInManager.initForLogin(new LogInManager.LogInCallback() {
            @Override
            public void onSuccess(String account) {
                // Login succeeded, so the pending fallback is cancelled and owner data is fetched
                // here instead; MainActivity opens whether the fetch succeeds or fails.
                handlerIntent.removeCallbacks(ownerDataTask);
                GetOwnerDataHttpHelpter.getOwnerData(account, currentAccount.getPassword(), SplashActivity.this, new GetOwnerDataHttpHelpter.GetOwnerDataCallback() {
                    @Override
                    public void getDataSuccess() {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void getDataError() {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                // Code 100 (shown as wrong password) and code 101 (shown as unknown user) both
                // save the stored current account with its current flag off; any other code goes
                // straight to MainActivity.
                if (errorCode == 100) {
                    Toast.makeText(SplashActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                    if (accountDao == null) {
                        accountDao = new AccountDao(SplashActivity.this);
                    }
                    currentAccount = accountDao.getCurrentAccount();
                    if (currentAccount != null) {
                        currentAccount.setCurrent(false);
                        accountDao.updateAccount(currentAccount);
                    }
                } else if (errorCode == 101) {
                    Toast.makeText(SplashActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
                    if (accountDao == null) {
                        accountDao = new AccountDao(SplashActivity.this);
                    }
                    currentAccount = accountDao.getCurrentAccount();
                    if (currentAccount != null) {
                        currentAccount.setCurrent(false);
                        accountDao.updateAccount(currentAccount);
                    }
                }
                // Every failure code, handled or not, ends in MainActivity.
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initOwnerData() {
        // The dao is created lazily and then reused by onFailed, which makes the same null check.
        if (accountDao == null) {
            accountDao = new AccountDao(this);
        }
        currentAccount = accountDao.getCurrentAccount();
    }

    private void fullScreen(Activity context) {
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both pending runnables are removed, so neither one opens MainActivity after this
        // activity is destroyed.
        finish();
        handler.removeCallbacks(loginCheckTask);
        handlerIntent.removeCallbacks(ownerDataTask);
    }

    Runnable loginCheckTask = new Runnable() {
        @Override
        public void run() {
            count++;
            // The limit is checked before the IM state, so the fourth run opens MainActivity even
            // if the client has just become ready.
            if (count == Max_Count) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                // A login is attempted only once the IM client reports it is initialised; until
                // then the task reposts itself every INTENT_TIME.
                if (IMClientManager.getInstance(SplashActivity.this).isInit()) {
                    if (currentAccount == null) {
                        LogUtils.i(TAG, "之前没有登录的用户");
                        // 调用注册接口获取账号密码
                        getPwdAndAccount(SplashActivity.this);
                    } else {
                        LogUtils.i(TAG, "之前有登录的用户，正在登录，登录用户为：" + currentAccount.getAccount());
                        logInManager.doLogin(currentAccount.getAccount(), currentAccount.getPassword());
                        // After a login is sent, the task does not repost, so count stops growing
                        // and ownerDataTask becomes the only time limit.
                        handlerIntent.postDelayed(ownerDataTask, RESPONSE_TIME);
                    }
                } else {
                    handler.postDelayed(this, INTENT_TIME);
                }
            }
        }
    };

    Runnable ownerDataTask = new Runnable() {
        @Override
        public void run() {
            // Runs RESPONSE_TIME after a login request unless login success removed it. With an
            // account it still tries to fetch owner data; with none it opens MainActivity
            // directly.
            if (currentAccount != null) {
                GetOwnerDataHttpHelpter.getOwnerData(currentAccount.getAccount(), currentAccount.getPassword(), SplashActivity.this, new GetOwnerDataHttpHelpter.GetOwnerDataCallback() {
                    @Override
                    public void getDataSuccess() {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void getDataError() {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    private void getPwdAndAccount(final Context context) {
        // The request body carries only the ukey value from PackerNg.getMarket; if put throws, the
        // body is sent without it.
        JSONObject jsonObject = new JSONObject();
        try {
            String ukey = PackerNg.getMarket(context);
            jsonObject.put("ukey", ukey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is AES-encoded before sending, and the reply is AES-decoded before it is
        // parsed.
        OkGo.post(HttpURL.HTTP_REGIST_AUTO) // 请求方式和请求url
                .tag(context)
                .upJson(AESUtils.encode(jsonObject.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            String decodeJson = AESUtils.decode(s);
                            LogUtils.i(TAG, "获取用户账号密码");
                            JSONObject jsonObject = new JSONObject(decodeJson);
                            // A state of 1 means an account and password were issued. Any other
                            // state, or any decoding, parsing or cast error caught below, opens
                            // MainActivity.
                            int status = (int) jsonObject.get("state");
                            if (status == 1) {
                                // 成功请求到数据
                                String account = String.valueOf(jsonObject.get("account"));
                                String pwd = String.valueOf(jsonObject.get("password"));
                                // 保存数据到本地数据库中
                                AccountDao accountDao = new AccountDao(context);
                                // The new account is saved as current before logging in, so
                                // ownerDataTask, which reads currentAccount, and later lookups of
                                // the current account both see it.
                                currentAccount = new Account();
                                currentAccount.setCurrent(true);
                                currentAccount.setAccount(account);
                                currentAccount.setPassword(pwd);
                                accountDao.addAccount(currentAccount);
                                logInManager.doLogin(account, pwd);
                                // From here the flow matches a stored account: the login result
                                // goes to the LogInManager callback, and ownerDataTask is posted
                                // as the fallback.
                                handlerIntent.postDelayed(ownerDataTask, RESPONSE_TIME);
                            } else {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A network or HTTP failure skips registration and opens MainActivity with
                        // no account.
                        super.onError(call, response, e);
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
