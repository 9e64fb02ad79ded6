/*
 * Shows the membership page, where each of three plans can be tapped through both a layout and its
 * text view; a tap logs an analytics event and opens ChoosePlayActivity with a style extra. Two
 * sources set the header image: the countdown reply from getData and the local broadcast
 * "update_date_view", so whichever arrives last decides what shows. initVipData fills the marquee
 * with recent recharge lines. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.torsavio.social.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.MarqueeView.MarqueeView;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = VipActivity.class.getSimpleName();
    private TextView mToolbarTitle, mVipMonth, mVipThreeMonth, mVipSuper;
    private RelativeLayout mBack;
    private LinearLayout monthVip, threeMonthVip, superVip;
    private ImageView mImageviewTop;
    private MarqueeView mMarqueeView;
    /**
     * Palette for the highlighted name in each marquee line; each line picks one color at random,
     * so colors can repeat.
     */
    private int[] colors = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};

    /**
     * Maps VIP_DATA_LV values 1, 2 and 3 to their header icons. A missing extra defaults to 9999
     * and shows icon_1, and any other value leaves the image unchanged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "update_date_view":
                    int dateLv = intent.getIntExtra("VIP_DATA_LV", 9999);
                    switch (dateLv) {
                        case 1:
                            mImageviewTop.setBackgroundResource(R.mipmap.icon_vip30);
                            break;
                        case 2:
                            mImageviewTop.setBackgroundResource(R.mipmap.icon_vip90);
                            break;
                        case 3:
                            mImageviewTop.setBackgroundResource(R.mipmap.icon_vipsuper);
                            break;
                        case 9999:
                            mImageviewTop.setBackgroundResource(R.mipmap.icon_1);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initView();
        registerBrocastreceiver();
        getData();
        initVipData();
    }

    /**
     * Posts an encrypted request to the VIP user endpoint and, on state 1, turns each item of data
     * into one marquee line. An exception on any item, such as a missing key or a VIPLv that is
     * not an Integer, drops the whole list, because the catch sits outside the loop.
     */
    private void initVipData() {
        OkGo.post(HttpURL.HTTP_VIP_USER)
                .tag(this)
                .upJson(AESUtils.encode(""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            String decode = AESUtils.decode(s);
                            LogUtils.i(TAG, "获取vip界面显示会员充值信息:" + decode);
                            JSONObject jsonObject = new JSONObject(decode);
                            int state = (int) jsonObject.get("state");
                            if (state == 1) {
                                //最新的用户充值信息
                                JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                                List lsit = new ArrayList();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    int vipLv = (int) jsonObject1.get("VIPLv");
                                    String nicke = (String) jsonObject1.get("name");
                                    // Example: time "12:00" and name "abc" with VIPLv 1 give
                                    // "12:00\t 恭喜abc成为会员". Levels other than 1 and 2 add no
                                    // suffix.
                                    String timer = jsonObject1.get("time") + "\t 恭喜" + nicke;
                                    switch (vipLv) {
                                        case 1:
                                            timer += "成为会员";
                                            break;
                                        case 2:
                                            timer += "成为超级会员";
                                            break;
                                    }
                                    SpannableString spannableString = new SpannableString(timer);
                                    ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
                                    spannableString.setSpan(span, 0, timer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // The name span starts one character past the first 喜, which
                                    // comes just before the name as long as the time text contains
                                    // no 喜. It covers nicke.length() characters, which is the
                                    // three characters of abc in the example, drawn over the black
                                    // base span.
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(colors[new Random().nextInt(colors.length)]);
                                    int position = timer.indexOf("喜");
                                    spannableString.setSpan(span2, position + 1, position + nicke.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    lsit.add(spannableString);
                                }
                                LogUtils.i(TAG, "lsit的长度：" + lsit.size());
                                // Runs only for a state-1 reply; an empty data array passes an
                                // empty list.
                                mMarqueeView.startWithList(lsit);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Listens for the action "update_date_view" through LocalBroadcastManager, so only broadcasts
     * sent inside the app reach the receiver. onDestroy removes it.
     */
    private void registerBrocastreceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_date_view");
        //注册广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Finds every clickable view and sets this activity as its listener. This runs before the
     * network calls in onCreate, so their callbacks find mImageviewTop and mMarqueeView already
     * assigned.
     */
    private void initView() {
        initToolbar();
        initContentView();
    }

    private void initContentView() {
        mVipMonth = findViewById(R.id.textview_vip_month);
        monthVip = findViewById(R.id.linearlayout_month_vip);
        threeMonthVip = findViewById(R.id.linearlayout_three_month_vip);
        superVip = findViewById(R.id.linearlayout_super_vip);
        mImageviewTop = findViewById(R.id.imageview_top);
        mMarqueeView = findViewById(R.id.marqueeView);
        mVipMonth.setOnClickListener(this);
        mVipThreeMonth = findViewById(R.id.textview_vip_three_month);
        mVipThreeMonth.setOnClickListener(this);
        mVipSuper = findViewById(R.id.textview_vip_super);
        mVipSuper.setOnClickListener(this);

        monthVip.setOnClickListener(this);
        threeMonthVip.setOnClickListener(this);
        superVip.setOnClickListener(this);
        //划线
        TextView textView1 = findViewById(R.id.textView1);
        TextView textView2 = findViewById(R.id.textView2);
        // The strike-through flag is added to the paint's flags, so anti-aliasing stays.
        textView1.getPaint().setFlags(textView1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        textView2.getPaint().setFlags(textView2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("会员");
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            case R.id.linearlayout_month_vip:
                // The layout and the text view of each plan send the same style, so tapping either
                // one opens the same ChoosePlayActivity screen.
                intentVipActivity("stytle_vip_month");
                break;
            case R.id.textview_vip_month:
                intentVipActivity("stytle_vip_month");
                break;
            case R.id.linearlayout_three_month_vip:
                intentVipActivity("stytle_vip_three_month");
                break;
            case R.id.textview_vip_three_month:
                intentVipActivity("stytle_vip_three_month");
                break;
            case R.id.linearlayout_super_vip:
                intentVipActivity("stytle_vip_super");
                break;
            case R.id.textview_vip_super:
                intentVipActivity("stytle_vip_super");
                break;
        }
    }

    /**
     * Logs the analytics event before launching. This activity stays open under
     * ChoosePlayActivity, so the user comes back to it.
     */
    private void intentVipActivity(String style) {
        MobclickAgent.onEvent(this, "sj10010");
        Intent intent = new Intent(this, ChoosePlayActivity.class);
        intent.putExtra("play_stytle", style);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Posts an encrypted empty JSON object to the countdown endpoint. On state 1 the content value
     * is turned into text, so numbers and strings both match, and it picks icon_1, icon_2 or
     * icon_3. Any other value keeps the current image.
     */
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        OkGo.post(HttpURL.HTTP_COUNTDOWN)
                .tag(this)
                .upJson(AESUtils.encode(jsonObject.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            String decode = AESUtils.decode(s);
                            LogUtils.i(TAG, "获取天数:" + decode);
                            JSONObject jsonObject = new JSONObject(decode);
                            int state = (int) jsonObject.get("state");
                            if (state == 1) {
                                if (mImageviewTop != null) {
                                    String data = String.valueOf(jsonObject.get("content"));
                                    if (data.equals("1")) {
                                        mImageviewTop.setBackgroundResource(R.mipmap.icon_1);
                                    } else if (data.equals("2")) {
                                        mImageviewTop.setBackgroundResource(R.mipmap.icon_2);
                                    } else if (data.equals("3")) {
                                        mImageviewTop.setBackgroundResource(R.mipmap.icon_3);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
