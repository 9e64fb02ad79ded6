/*
 * Lets the user view and edit the current account's profile and replace its avatar. The stored
 * Account is loaded first and its values are shown as hints, so an empty field means "keep the
 * current value". Picking a photo uploads it immediately and stores the returned URL on the
 * in-memory account. The toolbar's right button copies the non-empty fields into that same object,
 * posts the whole profile to the server, and only on a success reply writes the account to the
 * local database and closes the screen. The class extends TakePhotoActivity instead of
 * BaseActivity, so the notice dialog and analytics hooks of BaseActivity do not apply here.
 */
package com.torsavio.social.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.utils.AESUtils;
import com.jaeger.library.StatusBarUtil;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.CircleImageView.CircleImageView;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.helper.TakePhotoHelper;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类：基础资料界面
 */
public class BaseInformationActivity extends TakePhotoActivity implements View.OnClickListener {
    private static final String TAG = BaseInformationActivity.class.getSimpleName();

    private TextView toolbarTitle;
    private RelativeLayout relativeLayoutBack,relativeLayoutRight;
    private TextView mTextId,mTextAddress;
    private EditText mEtName,mEtAge,mEtPhone,mEtFriends,mEtWechat;
    private RelativeLayout mIcon;
    private CircleImageView mCircleIcon;
    private AccountDao accountDao;
    private Account currentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_information);
        // Must run before initView, because initContentView reads currentAccount to fill the
        // views.
        initOwerData();
        initView();
    }

    /**
     * 初始化个人数据
     */
    private void initOwerData() {
        accountDao = new AccountDao(this);
        currentAccount = accountDao.getCurrentAccount();
    }

    /**
     * 初始化view
     */
    private void initView() {
        initToolbar();
        initContentView();
    }

    /**
     * 初始化内容
     */
    private void initContentView() {
        mIcon = findViewById(R.id.rela_icon);
        mCircleIcon = findViewById(R.id.civ_user_icon);
        mTextId = findViewById(R.id.base_information_id);
        mEtName = findViewById(R.id.base_information_name);
        mEtAge = findViewById(R.id.base_information_age);
        mEtPhone = findViewById(R.id.base_information_phone);
        mEtFriends = findViewById(R.id.et_printf_make_friends);
        mEtWechat = findViewById(R.id.base_information_wechat);
        mTextAddress = findViewById(R.id.textview_address);
        mIcon.setOnClickListener(this);
        // With no stored account every field stays at its layout defaults, and saving later does
        // nothing.
        if (currentAccount!=null){
            Glide.with(this).load(currentAccount.getIconUrl())
                    .placeholder(R.mipmap.icon_fail)
                    .dontAnimate()
                    .into(mCircleIcon);
            mTextId.setText(currentAccount.getAccount());
            mTextAddress.setText(currentAccount.getAddress());
           // Current values go into hints, not text, so an untouched field reads as empty when
           // saving and its old value is kept; for example an empty age uses the hint "年龄" instead
           // of a number.
           mEtName.setHint(currentAccount.getName());
            if (TextUtils.isEmpty(currentAccount.getAge())){
                mEtAge.setHint("年龄");
            }else {
                mEtAge.setHint(""+currentAccount.getAge());
            }
            if (TextUtils.isEmpty(currentAccount.getWeChat())){
                mEtWechat.setHint("微信号");
            }else {
                mEtWechat.setHint(""+currentAccount.getWeChat());
            }
            if (TextUtils.isEmpty(currentAccount.getPhone())){
                mEtPhone.setHint("手机号码");
            }else {
                mEtPhone.setHint(""+currentAccount.getPhone());
            }
            if (TextUtils.isEmpty(currentAccount.getMakeFriend())){
                mEtFriends.setHint("交友说明");
            }else {
                mEtFriends.setHint(""+currentAccount.getMakeFriend());
            }
        }


    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        // 初始化沉浸式状态栏
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));

        toolbarTitle = findViewById(R.id.toolbar_title);
        relativeLayoutBack = findViewById(R.id.relativelayout_back);
        relativeLayoutRight = findViewById(R.id.relativelayout_right);

        toolbarTitle.setText("基础资料");
        // The right toolbar button is hidden by default in the shared toolbar layout and acts as
        // the save action on this screen.
        relativeLayoutRight.setVisibility(View.VISIBLE);

        relativeLayoutBack.setOnClickListener(this);
        relativeLayoutRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            case R.id.rela_icon:
                showIconDialog(this);
                break;

            case R.id.relativelayout_right:
                // Only non-empty inputs overwrite the account; for example typing a new name and
                // leaving age blank sends the new name together with the old age. The object is
                // changed before the server replies, so the edits stay in memory even if the save
                // fails.
                if (currentAccount!=null){
                    if (!mEtName.getText().toString().isEmpty()){
                        currentAccount.setName(mEtName.getText().toString());
                    }
                    if (!mEtAge.getText().toString().isEmpty()){
                        currentAccount.setAge(mEtAge.getText().toString());
                    }
                    if (!mEtWechat.getText().toString().isEmpty()){
                        currentAccount.setWeChat(mEtWechat.getText().toString());
                    }
                    if (!mEtPhone.getText().toString().isEmpty()){
                        currentAccount.setPhone(mEtPhone.getText().toString());
                    }
                    if (!mEtFriends.getText().toString().isEmpty()){
                        currentAccount.setMakeFriend(mEtFriends.getText().toString());
                    }
                 // The icon URL sent here is the one set by a successful upload in takeSuccess, or
                 // the stored one if no upload happened.
                 updateUserInfo(currentAccount.getAccount(),currentAccount.getPhone(),currentAccount.getName(),currentAccount.getAge(),currentAccount.getWeChat(),currentAccount.getMakeFriend(),currentAccount.getIconUrl());
                }
                break;
            default: break;

        }
    }

    /**
     * 显示头像选择对话框
     */
    private void showIconDialog(Context context) {
        // The positive button "拍照" takes a new photo and the negative button "相册" picks one image
        // from the gallery; both report back through takeSuccess, takeFail or takeCancel.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("上传头像")
                .setPositiveButton("拍照", LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        TakePhotoHelper.PickByTake(getTakePhoto(), false, false);
                    }
                }))
                .setNegativeButton("相册", LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        TakePhotoHelper.PickBySelect(getTakePhoto(),1,false,false,false);
                    }
                }))
                .show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Uses the uncropped file path; the upload is a multipart form with "type" set to 2 and
        // the image under the field name "1".
        String originalPath = result.getImage().getOriginalPath();
        OkGo.post(HttpURL.HTTP_PUT_FILE).tag(this)
                .isMultipart(true)
                .params("type",2)
                .params("1",new File(originalPath))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            s = AESUtils.decode(s);
                            LogUtils.i(TAG,"上传文件成功，返回地址："+s);
                            JSONObject jsonObject = new JSONObject(s);
                           // Here the state arrives as a string and is parsed, so a non-numeric or
                           // non-string value throws and is reported with the same failure toast.
                           Integer state = Integer.valueOf((String) jsonObject.get("state"));
                            if (state == 1){
                                // The "url" object maps each uploaded field name to its address,
                                // so key "1" holds the URL of the image sent above.
                                JSONObject json = (JSONObject) jsonObject.get("url");
                                Glide.with(BaseInformationActivity.this).load(json.get("1"))
                                        .placeholder(R.mipmap.icon_fail)
                                        .dontAnimate()
                                        .into(mCircleIcon);
                                if (currentAccount!=null){
                                    // The new URL is kept only in memory until the save button
                                    // sends it with updateUserInfo and the database is updated.
                                    currentAccount.setIconUrl((String) json.get("1"));
                                }
                            }else {
                                Toast.makeText(BaseInformationActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BaseInformationActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                });


    }

    /**
     * 请求修改个人信息
     */
    private void  updateUserInfo(String account,String phone,String name,String age,String wechat,String friend,String icon){
        try {
            JSONObject requestJsonObject = new JSONObject();
            // Callers only invoke this when currentAccount is non-null; otherwise an empty JSON
            // object would be sent.
            if (currentAccount!=null){
                requestJsonObject.put("id",account);
                requestJsonObject.put("phone",phone);
                requestJsonObject.put("name",name);
                requestJsonObject.put("age",age);
                requestJsonObject.put("weChat",wechat);
                requestJsonObject.put("makeFriend",friend);
                requestJsonObject.put("iconUrl",icon);
            }
            LogUtils.i(TAG,"请求修改个人信息："+requestJsonObject.toString());
            // The profile JSON is passed through AESUtils.encode as the body, and the reply
            // through AESUtils.decode before its integer "state" is read.
            OkGo.post(HttpURL.HTTP_UPDATE_USER_INFO).tag(this)
                    .upJson(AESUtils.encode(requestJsonObject.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                s = AESUtils.decode(s);
                                LogUtils.i(TAG,s);
                                JSONObject jsonObject = new JSONObject(s);

                                int resultState = (int) jsonObject.get("state");
                                if (resultState == 1){
                                    // The database is written only after the server accepts the
                                    // change, using the same object edited in onClick.
                                    new AccountDao(BaseInformationActivity.this).updateAccount(currentAccount);
                                    finish();
                                }else {
                                    Toast.makeText(BaseInformationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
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
