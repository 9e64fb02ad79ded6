/*
 * Runs a video-chat matching screen: the user's own avatar sits in the middle, surrounded by
 * pulsing rings and a row of stranger avatars. The start button checks login, network and VIP or
 * video permission, then posts the chosen sex, age range and verification filters to the server.
 * On a good reply it loads the stranger avatars and draws how many animation cycles to play. It
 * then drives those cycles through a Handler runnable and an animation listener, and after the
 * last cycle it opens the video connect screen. The button's progress value (0 idle, 100 running)
 * and the count/randomCount pair are the shared state that keep the timer, the lifecycle callbacks
 * and the animation listener in step.
 */
package com.torsavio.social.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.utils.AESUtils;
import com.example.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.CircleImageView.CircleImageView;
import com.torsavio.customizeview.ProgressButton.CircularProgressButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.helper.CheckNetManager;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.LoginActivity;
import com.torsavio.social.view.activity.VideoConnectActivity;
import com.torsavio.social.view.widget.ATDragView.ATDragView;
import com.ru.ec.tm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener, handling both the start button and the filter row in
 * onClick.
 */
public class VideoFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = VideoFragment.class.getSimpleName();

    private View rootview;

    private CircularProgressButton mStateButton;
    private TextView mNumber;
    private LinearLayout mFilter;
    private View mSearchView;

    /**
     * Ten stranger avatar slots around mMidIcon, which shows the current user's avatar; a slot's
     * position in the array of reply data decides which slot it fills.
     */
    private CircleImageView mMidIcon, mItemicon1, mItemicon2, mItemicon3, mItemicon4, mItemicon5, mItemicon6, mItemicon7
            , mItemicon8, mItemicon9, mItemicon10;
    private ImageView mRound1, mRound2, mRound3, mRound4;

    private AccountDao accountDao;
    private Account currentAccount;

    //动画用
    Animation midIconAnim, round1Anim, round2Anim, round3Anim, round4Anim;

    private Handler handler;
    /**
     * Number of animation cycles to play before jumping, from 1 to 4; 0 means no target is set,
     * and the next good reply draws a new one.
     */
    private int randomCount = 0;
    /**
     * Cycles played so far in the current run, raised by matchRunnable and compared with
     * randomCount by matchRunnable and by round1Anim's end listener.
     */
    private int count = 0;
    /**
     * Created lazily and shared by the cycle draw in getData and by RandomShowView.
     */
    private Random random;
    /**
     * Last "data" array from the server; it is kept here and passed to addDataToRandomView.
     */
    private JSONArray jsonData;

    //设置请求数据filter用
    private int chosenSex = 0;//0未设置，1男2女
    private String chosenAttestation = "";//是否认证，1是，0否
    public int leftPostion = 18;//左边拖动条默认位置
    public int rightPosition = 40;//右边拖动条位置


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent because the fragment manager attaches the returned view itself.
        rootview = inflater.inflate(R.layout.fragment_video, null, false);

        // Views must be bound before initData, since initData writes to mNumber and loads the
        // avatar into mMidIcon.
        initView();

        initData();

        // Created after the views exist, so a non-null handler also means that mStateButton and
        // the animated views are bound; the lifecycle callbacks rely on that.
        handler = new Handler();

        return rootview;
    }

    /**
     * Binds the button, the counter text, the filter row and the search layout, and routes both
     * clicks to onClick.
     */
    private void initView() {
        initAnimView();

        mStateButton = rootview.findViewById(R.id.button_start_match);
        mNumber = rootview.findViewById(R.id.people_number);
        mFilter = rootview.findViewById(R.id.ll_filter);
        mSearchView = rootview.findViewById(R.id.layout_search);

        // Indeterminate mode makes progress act as a state switch: 0 shows the idle button, and
        // 100 marks a run in progress, which getData and onResume check.
        mStateButton.setIndeterminateProgressMode(true);
        mStateButton.setProgress(0);

        mStateButton.setOnClickListener(this);
        mFilter.setOnClickListener(this);
    }

    /**
     * Binds the centre avatar, the ten stranger slots and the four ring images; the slots start
     * hidden and are only shown by RandomShowView between cycles.
     */
    private void initAnimView() {
        mMidIcon = rootview.findViewById(R.id.civ_user_icon);
        mItemicon1 = rootview.findViewById(R.id.civ_user_icon1);
        mItemicon2 = rootview.findViewById(R.id.civ_user_icon2);
        mItemicon3 = rootview.findViewById(R.id.civ_user_icon3);
        mItemicon4 = rootview.findViewById(R.id.civ_user_icon4);
        mItemicon5 = rootview.findViewById(R.id.civ_user_icon5);
        mItemicon6 = rootview.findViewById(R.id.civ_user_icon6);
        mItemicon7 = rootview.findViewById(R.id.civ_user_icon7);
        mItemicon8 = rootview.findViewById(R.id.civ_user_icon8);
        mItemicon9 = rootview.findViewById(R.id.civ_user_icon9);
        mItemicon10 = rootview.findViewById(R.id.civ_user_icon10);
        mRound1 = rootview.findViewById(R.id.img_round1);
        mRound2 = rootview.findViewById(R.id.img_round2);
        mRound3 = rootview.findViewById(R.id.img_round3);
        mRound4 = rootview.findViewById(R.id.img_round4);

        //初始设置为消失不可见
        setItemViewVisible(View.GONE);
    }

    /**
     * Loads the owner's avatar, prepares the animations and shows a first random online count.
     */
    private void initData() {
        initOwnerData();
        initAnim();
        radomNumber();
    }

    /**
     * 匹配人数随机数
     */
    private void radomNumber() {
        // nextInt(5000) gives 0 to 4999, so the displayed count falls between 2000 and 6999, for
        // example 0 + 2000 = 2000 at the bottom.
        int number = new Random().nextInt(5000) + 2000;
        mNumber.setText(number + "");
    }

    /**
     * Reuses the DAO if one exists; with no logged-in account the centre avatar keeps whatever the
     * layout gives it.
     */
    private void initOwnerData() {
        if (accountDao == null) {
            accountDao = new AccountDao(getContext());
        }
        currentAccount = accountDao.getCurrentAccount();
        if (currentAccount != null) {
            Glide.with(getActivity())
                    .load(currentAccount.getIconUrl())
                    .placeholder(R.mipmap.icon_fail)
                    .dontAnimate()
                    .into(mMidIcon);
        }
    }

    /**
     * 获取陌生人
     */
    private void getData() {
        // The account is read again on each request so that a login or logout since the last tap
        // is picked up.
        if (accountDao == null) {
            accountDao = new AccountDao(getContext());
        }
        currentAccount = accountDao.getCurrentAccount();
        if (currentAccount != null) {
            try {
                JSONObject userInfo = new JSONObject();
                userInfo.put("id", currentAccount.getAccount());
                userInfo.put("sex", chosenSex);
                // Age range sent as the two drag positions joined by a hyphen; with the defaults
                // this gives "18-40".
                userInfo.put("age", leftPostion + "-" + rightPosition);
                userInfo.put("isAttest", chosenAttestation);
                // A null address is sent as an empty string, and a non-null one is sent as it is.
                if (currentAccount.getAddress() != null) {
                    String address = currentAccount.getAddress().isEmpty() ? "" : currentAccount.getAddress();
                    userInfo.put("address", address);
                } else {
                    userInfo.put("address", "");
                }
                LogUtils.i(TAG, "请求视频聊天人：" + userInfo.toString());
                // The JSON body is AES-encoded before upload and tagged with this fragment; the
                // reply is decoded the same way before parsing.
                OkGo.post(HttpURL.HTTP_GET_VIDEO_USER)
                        .tag(this)
                        .upJson(AESUtils.encode(userInfo.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    String result = AESUtils.decode(s);
                                    LogUtils.i(TAG, "视频聊天人" + result);
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Only state 1 is handled; any other state leaves the avatars,
                                    // the target and the button untouched, and a reply that fails
                                    // to decode, parse or cast drops into the catch below.
                                    if ((int) jsonObject.get("state") == 1) {
                                        jsonData = (JSONArray) jsonObject.get("data");
                                        // Fills the avatar slots before the run starts, so the
                                        // first revealed avatars already show this reply's images.
                                        addDataToRandomView(jsonData);
                                        // A new target is drawn when no cycle count is pending
                                        // (at first use or after a jump has cleared it) or when the
                                        // last run has been reached and only its jump is still to
                                        // come. A response that arrives in the middle of an
                                        // interrupted run keeps the current target.
                                        if (randomCount == 0 || count == randomCount) {
                                            if (random == null) {
                                                random = new Random();
                                            }
                                            //随机数
                                            randomCount = random.nextInt(4) + 1;
                                            // Restarting count with a fresh target means
                                            // matchRunnable will play exactly randomCount cycles;
                                            // for example, a draw of nextInt(4) = 1 gives 2
                                            // cycles.
                                            count = 0;
                                        }
                                        //等待到获取数据完毕后再播放
                                        if (mStateButton.getProgress() == 0) {
                                            //播放
                                            mStateButton.setProgress(100);
                                            // Only an idle button (progress 0) starts a run; a tap
                                            // during a run only reloads the avatars, because the
                                            // button stays at 100 and no second runnable is
                                            // posted.
                                            if (handler != null) {
                                                //等待播放完才跳
                                                handler.postDelayed(matchRunnable, 1500);
                                            }
                                        }

                                    }

                                } catch (Exception e) {
                                    // Failures are only printed, so the button stays idle and the
                                    // user can tap again.
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the two views registered in initView.
        switch (v.getId()) {
            case R.id.button_start_match:
                if (accountDao == null) {
                    accountDao = new AccountDao(getContext());
                }
                currentAccount = accountDao.getCurrentAccount();
                if (currentAccount != null) {
                    //显示匹配人数随机数
                    radomNumber();

                    // The online count is refreshed before the network check, so it changes even
                    // when the request is never sent.
                    if (CheckNetManager.CheckNetworkState(getContext())) {
                        // VIP accounts (isVip == 1) always request; other accounts request only
                        // when SPUtils.isVideoConnect allows it, and otherwise see the top-up
                        // dialog.
                        if (currentAccount.getIsVip() == 1) {
                            getData();
                        } else {
                            if (SPUtils.isVideoConnect(getActivity())) {
                                getData();
                            } else {
                                showStandardDialog();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no current account the user is sent to log in instead of matching.
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

                break;
            case R.id.ll_filter:
                // Opens the filter dialog, which writes chosenSex, chosenAttestation and the age
                // positions read by the next getData call.
                chooseInfoDialog();
                break;
        }
    }

    /**
     * 匹配成功跳转界面
     */
    Runnable matchRunnable = new Runnable() {
        // Each run plays one animation cycle and counts it; for example, with randomCount 3 it
        // runs at 1.5 s, 4.5 s and 7.5 s after the reply, then stops and sets the button idle. The
        // jump itself happens later, in round1Anim's end listener, once the last cycle's ring
        // animation finishes.
        @Override
        public void run() {
            startAnim();
            count++;
            if (count == randomCount) {
                // Clears any other pending copy of this runnable, so nothing fires after the last
                // cycle.
                handler.removeCallbacks(matchRunnable);
                mStateButton.setProgress(0);
            } else {
                // The 3000 ms gap sets the pace between cycles; the first cycle instead waits 1500
                // ms, from getData or onResume.
                handler.postDelayed(this, 3000);
            }
        }
    };


    /**
     * When the page is swiped away, the run is cancelled and the screen is reset to idle.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // The handler check also makes sure the views are bound, since this hint can arrive
            // before onCreateView. count and randomCount are kept, so a later reply can resume the
            // interrupted run as the comment in getData describes.
            if (handler != null && matchRunnable != null) {
                handler.removeCallbacks(matchRunnable);
                setItemViewVisible(View.GONE);
                mStateButton.setProgress(0);
                stopAnim();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A scheduled run is held while the screen is away and posted again on resume.
        if (handler != null) {
            handler.removeCallbacks(matchRunnable);
        }
    }

    /**
     * Re-posting with the 1500 ms first delay resumes an interrupted run, and count keeps the
     * cycles already played.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Progress 100 means a run was scheduled when the screen paused.
        if (handler != null && mStateButton.getProgress() == 100) {
            handler.postDelayed(matchRunnable, 1500);
        }
    }

    /**
     * Plays one cycle on the centre avatar and all four rings; round1Anim's end marks the end of
     * the cycle.
     */
    public void startAnim() {
        mMidIcon.startAnimation(midIconAnim);
        mRound1.startAnimation(round1Anim);
        mRound2.startAnimation(round2Anim);
        mRound3.startAnimation(round3Anim);
        mRound4.startAnimation(round4Anim);
    }

    /**
     * Stops the centre and ring animations right away, so round1Anim's end listener may run while
     * count still differs from randomCount.
     */
    public void stopAnim() {
        mMidIcon.clearAnimation();
        mMidIcon.clearAnimation();
        mRound1.clearAnimation();
        mRound2.clearAnimation();
        mRound3.clearAnimation();
        mRound4.clearAnimation();
    }

    /**
     * Loads the animation resource id and starts it on the given view, creating a new Animation
     * object each call.
     */
    public void startItemAnim(View view, int id) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), id);
        view.startAnimation(animation);
    }

    /**
     * Each ring gets its own Animation instance from the same resource, and only round1Anim gets a
     * listener, so each cycle is judged once.
     */
    public void initAnim() {
        //获取到要使用的动画
        midIconAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.midiconanimstart);
        round1Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.roundanim);
        round2Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.roundanim);
        round3Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.roundanim);
        round4Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.roundanim);

        //动画监听循环完毕后跳转
        round1Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Runs after each ring cycle and decides between revealing new avatars and ending the
            // match.
            @Override
            public void onAnimationEnd(Animation animation) {
                //动画循环结束执行
                try {
                    // Equal values mean matchRunnable has just played the last cycle, so the match
                    // is finished.
                    if (count == randomCount) {
                        setItemViewVisible(View.GONE);
                        // Clearing randomCount makes the next good reply draw a fresh target, as
                        // checked in getData.
                        randomCount = 0;
                        // The search layout is hidden while the video connect activity is started,
                        // then shown again so that it is in place when the user returns.
                        mSearchView.setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity(), VideoConnectActivity.class);
                        startActivity(intent);
                        mSearchView.setVisibility(View.VISIBLE);
                    } else {
                        // Between cycles the old avatars are hidden and a new random set is shown.
                        setItemViewVisible(View.GONE);
                        RandomShowView(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Applies one visibility value to all ten stranger slots.
     */
    private void setItemViewVisible(int state) {
        mItemicon1.setVisibility(state);
        mItemicon2.setVisibility(state);
        mItemicon3.setVisibility(state);
        mItemicon4.setVisibility(state);
        mItemicon5.setVisibility(state);
        mItemicon6.setVisibility(state);
        mItemicon7.setVisibility(state);
        mItemicon8.setVisibility(state);
        mItemicon9.setVisibility(state);
        mItemicon10.setVisibility(state);
    }

    /**
     * 随机控件显示
     */
    private void RandomShowView(int state) {
        // Shares the same Random as the cycle draw in getData.
        if (random == null) {
            random = new Random();
        }
        // Six draws from 0 to 9 may repeat, so between one and six distinct slots are changed; for
        // example, draws 2, 2, 5, 7, 5, 0 show slots 3, 6, 8 and 1.
        for (int i = 0; i < 6; i++) {
            int index = random.nextInt(10);
            switch (index) {
                case 0:
                    mItemicon1.setVisibility(state);
                    break;
                case 1:
                    mItemicon2.setVisibility(state);
                    break;
                case 2:
                    mItemicon3.setVisibility(state);
                    break;
                case 3:
                    mItemicon4.setVisibility(state);
                    break;
                case 4:
                    mItemicon5.setVisibility(state);
                    break;
                case 5:
                    mItemicon6.setVisibility(state);
                    break;
                case 6:
                    mItemicon7.setVisibility(state);
                    break;
                case 7:
                    mItemicon8.setVisibility(state);
                    break;
                case 8:
                    mItemicon9.setVisibility(state);
                    break;
                case 9:
                    mItemicon10.setVisibility(state);
                    break;
            }
        }
    }

    /**
     * 添加item数据
     */
    private void addDataToRandomView(JSONArray json) throws JSONException {
        // The entry index picks the slot, so entries past the tenth are skipped, and with fewer
        // than ten entries the later slots keep their previous images.
        for (int i = 0; i < json.length(); i++) {
            // A non-object entry or a missing "iconUrl" throws here and ends the loop; getData's
            // catch absorbs it.
            JSONObject user = (JSONObject) json.get(i);
            switch (i) {
                case 0:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon1);
                    break;
                case 1:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon2);
                    break;
                case 2:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon3);
                    break;
                case 3:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon4);
                    break;
                case 4:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon5);
                    break;
                case 5:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon6);
                    break;
                case 6:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon7);
                    break;
                case 7:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon8);
                    break;
                case 8:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon9);
                    break;
                case 9:
                    Glide.with(getActivity())
                            .load(user.get("iconUrl"))
                            .placeholder(R.mipmap.icon_fail)
                            .dontAnimate()
                            .into(mItemicon10);
                    break;
            }
        }
    }

    //筛选条件对话框
    private void chooseInfoDialog() {
        // Builds the filter dialog. Each choice is written to the fields as soon as it is made,
        // and neither button reverts a change, so cancelling keeps what was picked.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_info, null);
        //性别选择
        RadioGroup sexGroup = view.findViewById(R.id.radiogroup_sex);
        final RadioButton notsettingButton = view.findViewById(R.id.rb_choose_sex_notsetting);
        RadioButton manButton = view.findViewById(R.id.rb_choose_man);
        RadioButton womanButton = view.findViewById(R.id.rb_choose_woman);

        //默认选择设置
        if (chosenSex == 1) {
            manButton.setChecked(true);
        } else if (chosenSex == 2) {
            womanButton.setChecked(true);
        } else {
            // The saved choice is checked before the listener is attached, so setting the default
            // does not go through the listener.
            notsettingButton.setChecked(true);
        }
        // Maps the checked button to chosenSex: 0 not set, 1 male, 2 female.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == notsettingButton.getId()) {
                    chosenSex = 0;
                } else if (checkedId == manButton.getId()) {
                    chosenSex = 1;
                } else if (checkedId == womanButton.getId()) {
                    chosenSex = 2;
                }
            }
        });

        //认证
        RadioGroup attestationGroup = view.findViewById(R.id.radiogroup_attestation);
        final RadioButton attestationNotsettingButton = view.findViewById(R.id.rb_choose_attestation_notsetting);
        RadioButton attestationButton = view.findViewById(R.id.rb_choose_attestation);
        RadioButton notattestationButton = view.findViewById(R.id.rb_choose_not_attestation);

        //默认选择设置
        if (chosenAttestation.equals("")) {
            attestationNotsettingButton.setChecked(true);
        } else if (chosenAttestation.equals("1")) {
            attestationButton.setChecked(true);
        } else {
            notattestationButton.setChecked(true);
        }
        // Maps the checked button to chosenAttestation: "" not set, "1" verified, "0" unverified.
        attestationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == attestationNotsettingButton.getId()) {
                    chosenAttestation = "";
                } else if (checkedId == attestationButton.getId()) {
                    chosenAttestation = "1";
                } else if (checkedId == notattestationButton.getId()) {
                    chosenAttestation = "0";
                }
            }
        });
        //年龄设置
        List<String> ageDataList = new ArrayList<>();
        // Age labels given to the drag view; its callback returns the two chosen positions, which
        // getData sends as the age range.
        ageDataList.add("18");
        ageDataList.add("22");
        ageDataList.add("26");
        ageDataList.add("30");
        ageDataList.add("34");
        ageDataList.add("38");
        ageDataList.add("40+");

        ATDragView dragView = view.findViewById(R.id.at_dragView);
        dragView.setData(ageDataList, new ATDragView.OnDragFinishedListener() {
            @Override
            public void dragFinished(int leftPostion, int rightPosition) {
                LogUtils.i(TAG, "回调数据Left-->" + leftPostion + "--Right-->" + rightPosition);

                // The qualified names are needed because the callback parameters shadow the fields
                // of the same names.
                VideoFragment.this.leftPostion = leftPostion;
                VideoFragment.this.rightPosition = rightPosition;
            }
        });

        builder.create();
        builder.setView(view);
        // Both buttons only close the dialog, since the choices are already stored by the
        // listeners.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * 显示请充值对话框
     */
    private void showStandardDialog() {

        VipDialogManager vipDialogManager = new VipDialogManager();
        // Builds the top-up dialog through VipDialogManager; it is shown to accounts that are
        // neither VIP nor allowed by SPUtils.isVideoConnect.
        AlertDialog alertDialog = vipDialogManager.initVipDialog(getActivity(), "只有会员才能发送信息，是否充值会员？", false, true);
        VipDialogManager.showVipDialog(getActivity(), alertDialog);

    }
}
