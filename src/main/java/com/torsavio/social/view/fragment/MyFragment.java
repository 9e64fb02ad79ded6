/*
 * Shows the current account's profile header, a row of shortcut buttons, an arc menu and a two-tab
 * pager of the account's album and videos, and uploads photos the user picks or takes.
 * onCreateView registers a local broadcast receiver, binds views, then reads the current Account
 * from AccountDao and parses its album and video JSON strings into lists that become the tab
 * fragments' arguments. A photo result goes to takeSuccess, which uploads the files as multipart,
 * then a yes/no dialog sets isDecode and commitFile posts that JSON. commitFile writes the reply
 * into the stored Account, rebuilds the list and sends it out by local broadcast. The receiver and
 * onActivityResult re-read the account to refresh the header.
 */
package com.torsavio.social.view.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.utils.AESUtils;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.ArcMenu.ArcMenu;
import com.torsavio.customizeview.CircleImageView.CircleImageView;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyProgressDialog;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.ViewPagerAdapter;
import com.torsavio.social.controller.helper.TakePhotoHelper;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.AlbumData;
import com.torsavio.social.model.entity.VideoData;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.ApproveActivty;
import com.torsavio.social.view.activity.BaseInformationActivity;
import com.torsavio.social.view.activity.GiftActivity;
import com.torsavio.social.view.activity.MoneyActivity;
import com.torsavio.social.view.activity.RecordActivity;
import com.torsavio.social.view.activity.SettingActivity;
import com.torsavio.social.view.activity.VipActivity;
import com.ru.ec.tm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本fragment 主要包含
 * 1.用户信息
 * 2.功能按钮
 * 3.相册
 * 4.视频
 */
public class MyFragment extends TakePhotoFragment implements View.OnClickListener,
                        ArcMenu.OnMenuItemClickListener{
    private static final String TAG = MyFragment.class.getSimpleName();

    /**view**/
    private Toolbar mToolbar;
    private RelativeLayout mRelSetInfo;
    private LinearLayout mLinearLayoutApprove;
    private LinearLayout mLinearLayoutGift;
    private LinearLayout mLinearLayoutVip;
    private LinearLayout mLinearLayoutMoney;
    private LinearLayout mLinearLayoutSetting;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private TextView mToolbarTitle;
    private CircleImageView mIconView;
    private TextView mTextLevel;
    private TextView mTextAge;
    private TextView mTextName;
    private TextView mTextAddress;
    private ImageView mImageSex;
    private ImageView mImageVIP;
    private LinearLayout mLinearAgeLv;
    /**基本变量**/
    private View rootview;
    private Intent intent;
    /**
     * Request code for the BaseInformationActivity launch in onClick(View); onActivityResult
     * matches it to refresh name, icon and age.
     */
    public static final int START_INTENT_VALUE = 11;
    /**
     * Reloaded from accountDao in initOwnerData, commitFile and onActivityResult; the header is
     * only filled while it is not null.
     */
    private Account currentAccount;
    /**视图分页**/
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    /**相册查询数据库**/
    private AlbumData albumData;
    private VideoData videoData;
    private AccountDao accountDao;
   /**disptach事件类**/
    private ArcMenu mArcMenu;
    /**
     * These values are the pos numbers handled in onClick(View, int): 1 picks from the album, 2
     * uses the camera, 3 opens recording.
     */
    private final int ARCMENU_ALBUM = 1;
    private final int ARCMENU_TAKE_PHOTO = 2;
    private final int ARCMENU_RECODER = 3;
    /**传递数据**/
    public static final String ALBUMTABFRAGMENT_LIST = "albumtabfragment_list";
    public static final String VIDEOTABFRAGMENT_LIST = "videotabfragment_list";
    public static final String ALBUM_UPDATE_VIEW_DATA = "album_update_view_data";
    public static final String ALBUM_UPDATE_VIEW = "album_update_view";
    public static final String VIDEO_UPDATE_VIEW_DATA = "video_update_view_data";
    public static final String VIDEO_UPDATE_VIEW = "video_update_view";
    /**dialog**/
    private Dialog dialog;
    /**
     * Order matters: initView binds every widget before initData, because initOwnerData writes
     * into those views and setupViewPager needs listAlbum and listVideo already parsed. The
     * receiver registered here is removed in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_my,null,false);
        registerBrocastreceiver();
        initView();
        initData();
        return rootview;
    }
    /**注册广播接受器**/
    private void registerBrocastreceiver(){
        IntentFilter mFilter  = new IntentFilter();
        // This action must match the case in mReceiver.onReceive; a local broadcast with it
        // re-runs initOwnerData.
        mFilter.addAction("update_date_view");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,mFilter);
    }

    /**初始化控件**/
    private void initView(){
        initToolbar();// 初始化topbar
        initTopView();//视图的顶部
        initMidView();//初始化中间按钮
        initArcMenu(); //初始化环星菜单
    }
    /**初始化数据包括viewpager**/
    private void initData(){
        initOwnerData();//初始化基本的个人数据
        initAlbumData(); //传进来做原始数据
        initVideoData(); //传进来做初始化数据
        setupViewPager(); // 初始化viewpapaer
    }
    /**初始化个人数据信息**/
    private void initOwnerData(){
        // Created once and kept; commitFile and onActivityResult call accountDao directly, so they
        // depend on this having run during onCreateView.
        if (accountDao == null){
            accountDao = new AccountDao(getActivity());
        }
        currentAccount = accountDao.getCurrentAccount();
        if (currentAccount != null){
            Glide.with(getActivity()).load(currentAccount.getIconUrl())
                    .placeholder(R.mipmap.icon_fail).dontAnimate().into(mIconView);
            // Sex 1 gets the boy icon and background; any other value, 0 included, gets the girl
            // ones.
            if (currentAccount.getSex() == 1){
                mImageSex.setImageResource(R.mipmap.icon_boy);
                mLinearAgeLv.setBackgroundResource(R.drawable.fragment_round_rectangle_age_boy);
            }else{
                mImageSex.setImageResource(R.mipmap.icon_girl);
                mLinearAgeLv.setBackgroundResource(R.drawable.fragment_round_rectangle_age_girl);
            }
            /**设置等级**/
            mTextLevel.setText(currentAccount.getLevel());
            /**年龄**/
            if (currentAccount.getAge() != null && !currentAccount.getAge().equals("")){
                // A null or empty age hides the view; an age of "25" shows as "25岁".
                mTextAge.setText(currentAccount.getAge()+"岁");
            }else{
                mTextAge.setVisibility(View.GONE);
            }
            /**地址**/
            if (currentAccount.getAddress() != null && !currentAccount.getAddress().equals("")){
                mTextAddress.setText("现居于"+currentAccount.getAddress());
            }else{
                mTextAddress.setVisibility(View.GONE);
            }
            /**是否为vip**/
            if (currentAccount.getIsVip() == 1){
                // Only 1 and 0 are handled; any other value leaves the VIP icon's visibility as
                // the layout set it.
                mImageVIP.setVisibility(View.VISIBLE);
            }else if (currentAccount.getIsVip() == 0){
                mImageVIP.setVisibility(View.GONE);
            }
            /**姓名**/
            mTextName.setText(currentAccount.getName());
        }
    }
    /**初始化按钮点击事件**/
    private void initMidView(){
        // All five shortcuts share this fragment as listener; onClick(View) tells them apart by
        // view id.
        mLinearLayoutApprove = rootview.findViewById(R.id.linearlayout_approve);
        mLinearLayoutGift = rootview.findViewById(R.id.linearlayout_gift);
        mLinearLayoutVip = rootview.findViewById(R.id.linearlayout_vip);
        mLinearLayoutMoney = rootview.findViewById(R.id.linearlayout_money);
        mLinearLayoutSetting = rootview.findViewById(R.id.ll_setting);
        mLinearLayoutApprove.setOnClickListener(this);
        mLinearLayoutGift.setOnClickListener(this);
        mLinearLayoutVip.setOnClickListener(this);
        mLinearLayoutMoney.setOnClickListener(this);
        mLinearLayoutSetting.setOnClickListener(this);
    }
    /**初始化环绕菜单**/
    private void initArcMenu(){
        mArcMenu = rootview.findViewById(R.id.id_menu);
        mArcMenu.setOnMenuItemClickListener(this);
    }
    /**初始化toolbar**/
    private void initToolbar(){
        mToolbarTitle = rootview.findViewById(R.id.toolbar_title_my_fragment);
        mToolbar = rootview.findViewById(R.id.toolbar);
        mRelSetInfo = rootview.findViewById(R.id.relative_setting);
        mToolbarTitle.setVisibility(View.GONE);
        mRelSetInfo.setOnClickListener(this);
    }
    /**初始化视图顶部**/
    private void initTopView(){
        mIconView = rootview.findViewById(R.id.civ_user_icon);
        mImageSex = rootview.findViewById(R.id.image_sex);
        mImageVIP = rootview.findViewById(R.id.vip);

        mTextLevel = rootview.findViewById(R.id.textView_level);
        mTextAge = rootview.findViewById(R.id.text_age);
        mTextName = rootview.findViewById(R.id.text_name);
        mTextAddress = rootview.findViewById(R.id.text_address);
        appBarLayout = rootview.findViewById(R.id.appBarLayout);
        mLinearAgeLv = rootview.findViewById(R.id.ll_fragment_round_age_lv);
        mCollapsingToolbarLayout = rootview.findViewById(R.id.collapse_toolbar);
        // Shows the toolbar title only when the app bar is fully collapsed. Example: with a scroll
        // range of 400, verticalOffset runs from 0 to -400; at -400 the sum is 0, so the title is
        // shown with the account name. At any other offset after that, the title is hidden and
        // collapsed is reset.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            int totalScrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read on the first callback and cached in the listener for later
                // ones.
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                if (totalScrollRange + verticalOffset == 0) {
                    // The name is written only on the GONE-to-VISIBLE switch, not on every
                    // callback while collapsed.
                    if (mToolbarTitle.getVisibility() == View.GONE){
                        mToolbarTitle.setVisibility(View.VISIBLE);
                        if (currentAccount != null){
                            mCollapsingToolbarLayout.setTitle(currentAccount.getName());
                            mToolbarTitle.setText(currentAccount.getName());
                        }
                    }
                    collapsed = true;
                } else if (collapsed) {
                    mToolbarTitle.setVisibility(View.GONE);
                    collapsed = false;
                }
            }
        });
    }
    /**viewpager的初始化**/
    private void setupViewPager() {
        viewPager = rootview.findViewById(R.id.viewpager);
        // Uses the activity's fragment manager, so the tab fragments belong to the activity, not
        // to this fragment.
        viewPagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
        /**album tab**/
        AlbumTabFragment albumTabFragment = new AlbumTabFragment();
        Bundle albumTabBound = new Bundle();
        // listAlbum is null here when there is no account or the album string is empty; listVideo
        // is then an empty list if an account exists, or null if none does.
        albumTabBound.putParcelableArrayList(ALBUMTABFRAGMENT_LIST,listAlbum);
        albumTabBound.putString("intent_type","intent_type_owner");
        albumTabFragment.setArguments(albumTabBound);
        /**video tab**/
        VideoTabFragment videoTabFragment = new VideoTabFragment();
        Bundle videoBound = new Bundle();
        videoBound.putParcelableArrayList(VIDEOTABFRAGMENT_LIST,listVideo);
        // The type values are literal strings stored as-is; a fragment reading these keys must
        // compare against the same spelling.
        videoBound.putString("intent_video_type","intent_vieod_type_owner");
        videoTabFragment.setArguments(videoBound);
        viewPagerAdapter.addFrag(albumTabFragment,"相册");
        viewPagerAdapter.addFrag(videoTabFragment,"视频");
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 2 covers both pages, so neither tab is destroyed when swiping.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = rootview.findViewById(R.id.tabs_home_fragment);
        tabLayout.setupWithViewPager(viewPager);
    }
    /**当前账号的相册和视频**/
    private  ArrayList<AlbumData>  listAlbum;
    private  ArrayList<VideoData>  listVideo;
    /**
     * Expects a JSON array of objects with an int isVisible and a string url. isVisible 1 gives
     * AlbumData(2), anything else AlbumData(1); for example
     * [{"isVisible":1,"url":"a"},{"isVisible":0,"url":"b"}] yields two entries typed 2 and 1. A
     * JSONException stops the loop and keeps the entries added so far, while a failed cast is not
     * caught here.
     */
    private void initAlbumData(){
        try {
            if (currentAccount!=null) {
                String albumJsonData = currentAccount.getAlaum()==null?"":currentAccount.getAlaum();
                if (!albumJsonData.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(albumJsonData);
                    // The list is rebuilt only when the album string is non-empty; otherwise the
                    // previous list, or null, stays in place.
                    listAlbum = new ArrayList<>();
                    if (jsonArray != null) {
                        LogUtils.i(TAG, "相册的长度：" + jsonArray.length());
                        for (int i = 0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            int isVisible = (int)jsonObject.get("isVisible");
                            if (isVisible==1){
                                albumData = new AlbumData(2);
                            }else{
                                albumData = new AlbumData(1);
                            }
                            albumData.setPhotoUrl((String) jsonObject.get("url"));
                            listAlbum.add(albumData);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**初始化视频**/
    private void initVideoData(){
        try {
            if (currentAccount!=null) {
                // Unlike the album parse, the list is reset whenever an account exists, so an
                // empty video string yields an empty list; each entry also needs an iconUrl
                // string.
                listVideo = new ArrayList<>();
                String videoJsonData = currentAccount.getVideo()==null?"":currentAccount.getVideo();
                if (!videoJsonData.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(videoJsonData);
                    if (jsonArray != null) {
                        for (int i = 0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            int isVisible = (int)jsonObject.get("isVisible");
                            if (isVisible==1){
                                videoData = new VideoData(2);
                            }else{
                                videoData = new VideoData(1);
                            }

                            videoData.setVideoUrl((String) jsonObject.get("url"));
                            videoData.setIconUrl((String)jsonObject.get("iconUrl"));
                            listVideo.add(videoData);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    /**点击菜单，进入相应的事件**/
    @Override
    public void onClick(View view, int pos) {
        LogUtils.i(TAG,"卫星菜单点击事件：pos---->"+pos);
        switch (pos){
            case ARCMENU_ALBUM:
                TakePhotoHelper.PickBySelect(getTakePhoto(),6,false,false,false);
                break;
            case ARCMENU_TAKE_PHOTO:
                TakePhotoHelper.PickByTake(getTakePhoto(),false,false);
                break;
            case ARCMENU_RECODER:
                intent = new Intent(getActivity(), RecordActivity.class);
                intent.putExtra("record_type","personal_video");
                startActivity(intent);
                break;

        }
    }
    @Override
    public void onClick(View view) {
        // Only the settings header uses startActivityForResult, so only its return refreshes the
        // header in onActivityResult; the intent field is overwritten on each click.
        switch (view.getId()){
            case R.id.relative_setting:
                intent = new Intent(getActivity(), BaseInformationActivity.class);
                startActivityForResult(intent,START_INTENT_VALUE);
                break;
            case R.id.linearlayout_approve:
                intent = new Intent(getActivity(), ApproveActivty.class);
                startActivity(intent);
                break;
            case R.id.linearlayout_gift:
                intent = new Intent(getActivity(), GiftActivity.class);
                startActivity(intent);
                break;

            case R.id.linearlayout_vip:
                intent = new Intent(getActivity(),VipActivity.class);
                startActivity(intent);
                break;

            case R.id.linearlayout_money:
                intent = new Intent(getActivity(),MoneyActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**photo取消**/
    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**photo回调失败**/
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }
    /**photo回调成功**/
    @Override
    public void takeSuccess(TResult result) {
        // Turns each image's original path into a File and posts them all in one multipart request
        // with type 2 under the key file; tag(this) groups the request under this fragment in
        // OkGo.
        super.takeSuccess(result);
        ArrayList<TImage> images = result.getImages();
        for (TImage image:images){
            LogUtils.i(TAG,"获取图片的位置："+image.getOriginalPath());
        }
        List<File> list = new ArrayList<>();
        for (int i=0;i<images.size();i++){
            list.add(new File(images.get(i).getOriginalPath()));
        }
        // Not cancelable. The state 1 branch, the failure branches and onError dismiss it.
        showProgressDialog(getActivity());
        OkGo.post(HttpURL.HTTP_PUT_FILE)
                .tag(this)
                .isMultipart(true)
                .params("type",2)
                .addFileParams("file", list)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, okhttp3.Response response) {
                        try {
                            s = AESUtils.decode(s);
                            LogUtils.i(TAG,"上传文件成功，返回地址："+s);
                            JSONObject jsonObject = new JSONObject(s);
                            int state = Integer.valueOf((String)jsonObject.get("state"));
                            if (state ==1){
                                dimssDialog();
                                // The url object from the reply is passed on unchanged and later
                                // serialized into the url field of commitFile's request.
                                JSONObject urlObj = (JSONObject)jsonObject.get("url"); //获取上传图片的返回值；
                                showDecodeDialog(getActivity(),urlObj);
                            }else{
                                dimssDialog();
                                Toast.makeText(getActivity(),"上传失败",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dimssDialog();
                            Toast.makeText(getActivity(),"上传失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        dimssDialog();
                        Toast.makeText(getActivity(),"上传失败",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                });
    }
    /**提交图片**/
    private void commitFile(JSONObject urlObj){
        // Sends AESUtils.encode of the JSON text as the body. If the decoded reply has an alumn
        // array, it is stored as the album; otherwise, if it has a video array, that becomes the
        // video list. A reply with neither key, a failure, or an error is only logged, with no
        // message to the user.
        LogUtils.i(TAG,"上传文件信息："+urlObj.toString());
        OkGo.post(HttpURL.HTTP_UPDATE_USER_RES)
                .tag(this)
                .upJson(AESUtils.encode(urlObj.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, okhttp3.Response response) {
                        try {
                            s = AESUtils.decode(s);
                            LogUtils.i(TAG,"上传文件信息："+s);
                            JSONObject jsonObject = new JSONObject(s);
                            /**返回文件是图片**/
                            if (jsonObject.has("alumn")){
                                JSONArray jsonObjectAlbum = (JSONArray)jsonObject.get("alumn");
                                // The account is re-read just before saving, so the new array is
                                // written onto the latest stored row rather than an older
                                // in-memory copy.
                                currentAccount = accountDao.getCurrentAccount();
                                if (currentAccount != null){
                                    currentAccount.setAlaum(jsonObjectAlbum.toString());
                                    accountDao.updateAccount(currentAccount);
                                }
                                /**更新当前listAlbum**/
                                initAlbumData();
                                /**更新对应的fragment**/
                                Intent intent = new Intent();
                                // The list sent is the one initAlbumData just rebuilt; an empty
                                // album string leaves the previous list, so that one is sent.
                                intent.setAction(ALBUM_UPDATE_VIEW);
                                intent.putParcelableArrayListExtra(ALBUM_UPDATE_VIEW_DATA,listAlbum);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                LogUtils.i(TAG,"发送广播成功");
                                return;
                            /**返回文件是视频**/
                            }else if (jsonObject.has("video")){
                                JSONArray jsonObjectVideo = (JSONArray)jsonObject.get("video");
                                currentAccount = accountDao.getCurrentAccount();
                                if (currentAccount != null){
                                    currentAccount.setVideo(jsonObjectVideo.toString());
                                    accountDao.updateAccount(currentAccount);
                                }
                                /**更新当前listVideo**/
                                initVideoData();
                                /**更新对应的fragment**/
                                Intent intent = new Intent();
                                intent.setAction(VIDEO_UPDATE_VIEW);
                                intent.putParcelableArrayListExtra(VIDEO_UPDATE_VIEW_DATA,listVideo);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    /**lovelyDialog展示上传中的dialog**/
    private void showProgressDialog(Context context){
        // Not cancelable, so only dimssDialog closes it; the field holds the most recent dialog,
        // and dimssDialog dismisses only that one.
        dialog = new LovelyProgressDialog(context)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setTopColorRes(R.color.color_dialog_top)
                .setMessage("正在上传文件")
                .setCancelable(false)
                .show();
    }
    /**取消dialog**/
    private void dimssDialog(){
        // The null check makes a dismiss before any dialog was shown do nothing.
        if (dialog!=null){
            dialog.dismiss();
        }
    }
    /**对文件是否加密进行选择**/
    private void showDecodeDialog(Context context,JSONObject urlObj){
        // Both buttons build the same request and differ only in isDecode, 1 for OK and 0 for No,
        // e.g. {"id":..., "type":2, "url":"{...}", "isDecode":1}; url holds the upload reply as a
        // string, not a nested object. Not cancelable, so the user must choose one.
        new LovelyStandardDialog(context)
        .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("是否对文件进行加密")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id",currentAccount.getAccount());
                            jsonObject.put("type",2);
                            jsonObject.put("url",urlObj.toString());
                            jsonObject.put("isDecode",1);
                            commitFile(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }))
                .setNegativeButton(android.R.string.no, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id",currentAccount.getAccount());
                            jsonObject.put("type",2);
                            jsonObject.put("url",urlObj.toString());
                            jsonObject.put("isDecode",0);
                            commitFile(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so the header refreshes even when the settings screen is left
        // without saving. Sex, level, address and VIP are not refreshed here; mReceiver's
        // initOwnerData covers all of them.
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case START_INTENT_VALUE:
                currentAccount = accountDao.getCurrentAccount();
                if (currentAccount != null){
                    mTextName.setText(currentAccount.getName());
                    Glide.with(getActivity()).load(currentAccount.getIconUrl())
                            .placeholder(R.mipmap.icon_fail).dontAnimate().into(mIconView);
                    if (currentAccount.getAge() != null && !currentAccount.getAge().isEmpty()){
                        mTextAge.setText(currentAccount.getAge()+"岁");
                    }else{
                        mTextAge.setVisibility(View.GONE);
                    }
                }
                break;
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView through the same LocalBroadcastManager
        // instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }
    /**收到更新广播后刷新个人数据**/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Any update_date_view broadcast re-reads the account and redraws the whole header.
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "update_date_view":
                    initOwnerData();
                    break;
            }
        }
    };
}
