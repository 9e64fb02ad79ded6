/*
 * Shows the integrity-verification screen, whose only content is a status icon and a button that
 * starts video recording. On creation the screen builds its views and then asks the server for the
 * current account's video verification state, choosing the icon from the reply. A local broadcast
 * with action "upatae_approve" repeats the same request so the icon can refresh while the screen
 * stays open. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.torsavio.social.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类：诚信认证主界面
 */
public class ApproveActivty extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ApproveActivty.class.getSimpleName();
    private TextView mToolbarTitle;
    private RelativeLayout mRelativeLayoutBack;
    private StateButton mStateButton;
    private AccountDao accountDao;
    private Account currentAccount;
    private ImageView imageApprove;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve);
        //注册监听器
        IntentFilter intentFilter= new IntentFilter("upatae_approve");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        //初始化数据和view
        initView();
        // Runs after initView because the response callback writes to imageApprove, which
        // initContentView assigns.
        initData();
    }
    /**
     * 初始化数据
     */
    private void initData() {
        accountDao = new AccountDao(this);
        currentAccount = accountDao.getCurrentAccount();
        // With no stored current account no request is made, and the icon keeps whatever the
        // layout sets.
        if (currentAccount!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id",currentAccount.getAccount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request body is the JSON {"id": account} passed through AESUtils.encode, and the
            // reply is passed through AESUtils.decode before it is parsed; the request is tagged
            // with this activity.
            OkGo.post(HttpURL.HTTP_IS_VIDEO_ATTEST).tag(this)
                    .upJson(AESUtils.encode(jsonObject.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                s = AESUtils.decode(s);
                                LogUtils.i(TAG,"获取视频认证状态："+s);
                                JSONObject resultJsonObject = new JSONObject(s);
                                // The cast requires the value to be an Integer; any other type, a
                                // missing key or bad JSON throws, is caught below and only
                                // printed, leaving the icon unchanged.
                                int resultState = (int) resultJsonObject.get("state");
                                // Only outer state 1 together with legalizeVideoState 1 selects
                                // icon_cgl; for example state 1 with legalizeVideoState 2, or
                                // outer state 0, both end with icon_sfz.
                                if (resultState==1){
                                    int state = (int) resultJsonObject.get("legalizeVideoState");
                                    if (state==0){
                                        imageApprove.setImageResource(R.mipmap.icon_sfz);
                                    }else if (state==1){
                                        imageApprove.setImageResource(R.mipmap.icon_cgl);
                                    }else if (state==2){
                                        imageApprove.setImageResource(R.mipmap.icon_sfz);
                                    }else {
                                        imageApprove.setImageResource(R.mipmap.icon_sfz);
                                    }

                                }else {
                                    imageApprove.setImageResource(R.mipmap.icon_sfz);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                        }
                    });
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        initToolBar();
        initContentView();
    }

    /**
     * 初始化view内容
     */
    private void initContentView() {
        mStateButton = findViewById(R.id.statebutton_commit);
        imageApprove= findViewById(R.id.imge_approve);
        mStateButton.setOnClickListener(this);
    }

    /**
     * 初始化ToolBar
     */
    private void initToolBar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mRelativeLayoutBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("诚信认证");
        mRelativeLayoutBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_back:
                    onBackPressed();
                break;
            case R.id.statebutton_commit:
                // The "record_type" extra tells RecordActivity which kind of recording this screen
                // wants.
                Intent intent = new Intent(this,RecordActivity.class);
                intent.putExtra("record_type","approve_video");
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; BaseActivity's own receiver is released separately
        // by super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * 广播接收器
     */

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Calls initData again, which reloads the account from AccountDao and sends a fresh
           // status request.
           initData();
        }
    };


  }
