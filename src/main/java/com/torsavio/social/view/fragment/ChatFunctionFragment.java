package com.torsavio.social.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.SPUtils;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyCustomDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.helper.TakePhotoHelper;
import com.torsavio.social.controller.listener.MyLocationListener;
import com.torsavio.social.controller.manager.LocationServiceManager;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.view.activity.MessageActivity;
import com.torsavio.social.view.activity.RecordActivity;
import com.torsavio.social.view.activity.VideoChatConnectActivity;
import com.torsavio.social.view.activity.VipActivity;
import com.ru.ec.tm.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Panel of chat actions: photo, camera, location, recorded video and video call. Every action
 * except the first video call requires getIsVip() == 1 and otherwise shows the VIP dialog. Picked
 * images and the resolved address are sent out as broadcasts, not returned to a caller.
 */
public class ChatFunctionFragment extends TakePhotoFragment implements View.OnClickListener {
    private AlertDialog vipDialog;
    private static final int REQUEST_CODE_PICK_IMAGE = 3;
    private static final String TAG = ChatFunctionFragment.class.getSimpleName();
    private TextView mChatPhoto;
    private TextView mChatPhotoGraph;
    private TextView mChatAdress;
    private TextView mChatVideo;
    private TextView mChatVideoChat;
    private Uri imageUri;
    private static final int CROP_PHOTO = 2;
    private Account currentAccount;
    public static final String BROADCAST_ACTION = "broadcast_action";
    public static final String SEND_PHOTO_ADDRESS = "send_photo_address";
    public static final String SEND_ADDRESS = "send_address";
    public static final String SEND_ADDRESS_VALUE = "send_address_value";
    public LocationServiceManager locationServiceManager;
    private static final int REQUEST_STORAGE_FOR_TAKE_PHOTO = 6;
    private static final int REQUEST_STORAGE_FOR_PICK_PHOTO = 7;

    private View rootView;
    private File output;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so listeners and the location
        // listener are set up only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat_function, container, false);
            initView();
        }
        return rootView;
    }

    private void initView() {
        mChatPhoto = rootView.findViewById(R.id.chat_function_photo);
        mChatPhotoGraph = rootView.findViewById(R.id.chat_function_photograph);
        mChatVideoChat = rootView.findViewById(R.id.chat_video_chat);
        mChatAdress = rootView.findViewById(R.id.chat_function_address);
        mChatVideo = rootView.findViewById(R.id.chat_function_video);
        mChatPhoto.setOnClickListener(this);
        mChatAdress.setOnClickListener(this);
        mChatVideo.setOnClickListener(this);
        mChatPhotoGraph.setOnClickListener(this);
        mChatVideoChat.setOnClickListener(this);
        initLocation();
    }

    @Override
    public void onClick(View view) {
        // The account is re-read on every click, so a VIP upgrade takes effect without recreating
        // the fragment. With no current account, the photo, camera, address and video actions do
        // nothing.
        currentAccount = new AccountDao(getActivity()).getCurrentAccount();
        switch (view.getId()) {
            case R.id.chat_function_photo:
                if (currentAccount != null) {
                    if (currentAccount.getIsVip() == 1) {
                        // Request code 7 (REQUEST_STORAGE_FOR_PICK_PHOTO) is what
                        // onRequestPermissionsResult maps to gallery selection.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_FOR_PICK_PHOTO);
                        } else {
                            // The same arguments (6, false, false, false) are repeated in
                            // onRequestPermissionsResult; keep both calls in step.
                            TakePhotoHelper.PickBySelect(getTakePhoto(), 6, false, false, false);
                        }
                    } else {
                        vipDialog = new VipDialogManager().initVipDialog(getActivity(), "只有会员才能发送信息，是否充值会员？", false, true);
                        VipDialogManager.showVipDialog(getActivity(), vipDialog);
                    }
                }
                break;
            case R.id.chat_function_photograph:
                if (currentAccount != null) {
                    if (currentAccount.getIsVip() == 1) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_FOR_TAKE_PHOTO);
                        } else {
                            TakePhotoHelper.PickByTake(getTakePhoto(), false, false);
                        }
                    } else {
                        vipDialog = new VipDialogManager().initVipDialog(getActivity(), "只有会员才能发送信息，是否充值会员？", false, true);
                        VipDialogManager.showVipDialog(getActivity(), vipDialog);
                    }
                }
                break;
            case R.id.chat_function_address:
                if (currentAccount != null) {
                    if (currentAccount.getIsVip() == 1) {
                        // Location starts only if every permission is already granted; nothing is
                        // requested here.
                        requestPermission();
                    } else {
                        vipDialog = new VipDialogManager().initVipDialog(getActivity(), "只有会员才能发送信息，是否充值会员？", false, true);
                        VipDialogManager.showVipDialog(getActivity(), vipDialog);
                    }
                }
                break;
            case R.id.chat_function_video:
                if (currentAccount != null) {
                    if (currentAccount.getIsVip() == 1) {
                        Intent intent = new Intent(getActivity(), RecordActivity.class);
                        intent.putExtra("record_type", "chat_video");
                        startActivity(intent);
                    } else {
                        vipDialog = new VipDialogManager().initVipDialog(getActivity(), "只有会员才能发送信息，是否充值会员？", false, true);
                        VipDialogManager.showVipDialog(getActivity(), vipDialog);
                    }
                }
                break;
            // The first video chat is allowed without VIP, as reported by SPUtils.isFirstChat. The
            // peer's name, icon and account come from MessageActivity's static getters.
            case R.id.chat_video_chat:
                if (SPUtils.isFirstChat(getActivity())) {
                    Intent intent1 = new Intent(getActivity(), VideoChatConnectActivity.class);
                    intent1.putExtra("video_chat_name", MessageActivity.getUserName());
                    intent1.putExtra("video_chat_icon_url", MessageActivity.getUserIcon());
                    intent1.putExtra("video_chat_account", MessageActivity.getUserAccount());
                    startActivity(intent1);
                } else {
                    if (currentAccount != null && currentAccount.getIsVip() == 1) {
                        Intent intent1 = new Intent(getActivity(), VideoChatConnectActivity.class);
                        intent1.putExtra("video_chat_name", MessageActivity.getUserName());
                        intent1.putExtra("video_chat_icon_url", MessageActivity.getUserIcon());
                        intent1.putExtra("video_chat_account", MessageActivity.getUserAccount());
                        startActivity(intent1);
                    } else {
                        vipDialog = new VipDialogManager().initVipDialog(getActivity(), "只能体验一次视频聊天，继续体验需要会员权限，是否马上开通会员？", false, true);
                        VipDialogManager.showVipDialog(getActivity(), vipDialog);
                    }
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationServiceManager.stop();
    }

    /**
     * VIP prompt whose button opens VipActivity.
     */
    private void showStandardDialog() {
        LovelyCustomDialog lovelyCustomDialog = new LovelyCustomDialog(getActivity());
        lovelyCustomDialog
                .setView(R.layout.item_vip_dialog)
                .setTopColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setMessage("只能体验一次视频聊天，继续体验需要会员权限，是否马上开通会员？")
                .setListener(R.id.statebutton_vip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), VipActivity.class);
                        startActivity(intent);
                    }
                })
                .show();

    }

    /**
     * Code 6 leads to camera capture and code 7 to gallery selection. Each request asks for one
     * permission, so only grantResults[0] is checked. An empty result array counts as denied.
     * super is called last so TakePhotoFragment also receives the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_FOR_TAKE_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TakePhotoHelper.PickByTake(getTakePhoto(), false, false);
            } else {
                Toast.makeText(getContext(), "请同意系统权限后继续", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_STORAGE_FOR_PICK_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TakePhotoHelper.PickBySelect(getTakePhoto(), 6, false, false, false);
            } else {
                Toast.makeText(getContext(), "请同意系统权限后继续", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * Receivers must listen for action SEND_PHOTO_ADDRESS and read the image list from the extra
     * keyed BROADCAST_ACTION. It is an ArrayList of TImage, so it travels as a Serializable or
     * Parcelable list.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        ArrayList<TImage> images = result.getImages();
        Intent intent = new Intent();
        intent.setAction(SEND_PHOTO_ADDRESS);
        intent.putExtra(BROADCAST_ACTION, images);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * The service is stopped after the first fix or the first failure, so each start() yields at
     * most one SEND_ADDRESS broadcast. The address is put under SEND_ADDRESS_VALUE.
     */
    private void initLocation() {
        locationServiceManager = new LocationServiceManager(getActivity());
        locationServiceManager.registerListener(new MyLocationListener() {
            @Override
            public void onSuccessLocation(double latitued, double lontitude, String address, String city) {
                LogUtils.i(TAG, "定位成功latitued:" + latitued + "lontitude" + lontitude + "address：" + address + "city:" + city);
                Intent intent = new Intent();
                intent.setAction(SEND_ADDRESS);
                intent.putExtra(SEND_ADDRESS_VALUE, address);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                locationServiceManager.stop();
            }

            @Override
            public void onfaileLocation() {
                LogUtils.i(TAG, "定位失败");
                locationServiceManager.stop();
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
    }

    /**
     * checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). The sum is
     * therefore 0 only when all five are granted; for example, one denied gives -1 and two give
     * -2. A new permission added here must be added to this sum.
     */
    private void requestPermission() {
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                + ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                + ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                + ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) == 0) {
            locationServiceManager.start();
        } else {
            Toast.makeText(getActivity(), "请授予定位权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The given context is used both for the dialog and for the VipActivity intent, so a caller
     * can supply its own context.
     */
    private void showLoginStandardDialog(final Context context, String mes) {
        LovelyCustomDialog lovelyCustomDialog = new LovelyCustomDialog(context);
        lovelyCustomDialog
                .setView(R.layout.item_vip_dialog)
                .setTopColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setMessage(mes)
                .setListener(R.id.statebutton_vip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VipActivity.class);
                        startActivity(intent);
                    }
                })
                .show();

    }


}
