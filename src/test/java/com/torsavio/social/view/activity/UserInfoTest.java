/*
 * Opens another user's profile, UserInfoActivity, the way the feed does, and checks its header,
 * album and video tabs, and paid actions for a normal user, a VIP user and a logged-out user. open
 * builds the activity through a kept ActivityController and waits for the header. tab finds a
 * tab's list by fragment type, item takes a laid-out row, and started reads the next intent the
 * profile launched. The dialog helpers and signIn come from RoundFragmentTest.
 */
package com.torsavio.social.view.activity;

import static com.torsavio.social.view.fragment.RoundFragmentTest.clickDialog;
import static com.torsavio.social.view.fragment.RoundFragmentTest.dialogText;
import static com.torsavio.social.view.fragment.RoundFragmentTest.post;
import static com.torsavio.social.view.fragment.RoundFragmentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.view.fragment.AlbumTabFragment;
import com.torsavio.social.view.fragment.VideoTabFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile (UserInfoActivity), its tabs and its actions. */
public class UserInfoTest extends AppTestCase {

    private static final String VIP_ONLY = "此功能是会员功能，是否马上开通会员？";
    private static final String LOG_IN_FIRST = "尚未登录，是否立即登录？";

    /**
     * Kept so the logged-out test can take the same screen through pause, stop, restart and resume
     * after signing in.
     */
    private ActivityController<UserInfoActivity> screen;
    private UserInfoActivity profile;

    /** Opens a profile as the feed does, and waits for its header. */
    private void open(String account, String name) {
        // Only user_account is passed; the header, tabs and contact fields are loaded from the
        // backend.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
        intent.putExtra("user_account", account);
        screen = Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
        profile = screen.get();
        // The header is filled asynchronously, so the username text is waited on before any other
        // view is read.
        waitUntil("the profile", () -> name.equals(text(R.id.username)));
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private RecyclerView tab(Class<? extends Fragment> type) {
        // Searches every added fragment for the requested type. A tab whose view is not yet
        // created would fail here with a null view, and a missing tab fails with an
        // AssertionError.
        for (Fragment f : profile.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView().findViewById(R.id.fragment_list_rv);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View item(RecyclerView rv, int position) {
        // findViewByPosition gives only rows that are laid out and returns null for the rest, so
        // callers use positions already on screen.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private Intent started() {
        // Returns null when nothing was started, which the tests use to prove that a tap was
        // blocked.
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void headerTabsBigPictureAndVideoAndTheVisitIsRecorded() throws Exception {
        signIn("100007");
        open("100001", "林小雨");
        assertEquals("23岁", text(R.id.tv_age));
        assertEquals("现居于北京", text(R.id.tv_address));
        assertEquals("100001", text(R.id.textview_id));
        assertEquals("想找个聊得来的人", text(R.id.textview_make_friend));

        RecyclerView album = tab(AlbumTabFragment.class);
        // User 100001 has two photos; the second carries the lock icon for a non-VIP viewer.
        assertEquals(2, album.getAdapter().getItemCount());
        assertEquals(View.GONE, item(album, 0).findViewById(R.id.imageview_album_lock).getVisibility());
        assertEquals(View.VISIBLE, item(album, 1).findViewById(R.id.imageview_album_lock).getVisibility());
        tap(album, item(album, 1));
        assertEquals("a locked photo needs VIP", VIP_ONLY, dialogText());
        assertNull(started());

        tap(album, item(album, 0));
        BigPictureActivity big = launch(BigPictureActivity.class, started());
        ViewPager pager = big.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Paging to the locked photo is bounced back to index 0 and shows the VIP dialog.
        pager.setCurrentItem(1);
        assertEquals("paging to the locked photo goes back", 0, pager.getCurrentItem());
        assertEquals(VIP_ONLY, dialogText());

        RecyclerView videos = tab(VideoTabFragment.class);
        tap(videos, item(videos, 0));
        Intent play = started();
        assertEquals("http://app.example:9901/mfd/files/v1.mp4", play.getStringExtra("path"));
        PlayVideoActivity player = launch(PlayVideoActivity.class, play);
        VideoView view = player.findViewById(R.id.play_video_view);
        assertEquals(play.getStringExtra("path"), shadowOf(view).getVideoPath());

        // Opening the profile must have recorded the signed-in user as its most recent visitor.
        JSONObject visitors = post("user/v2/getRecentVisitor", "{\"account\":\"100001\"}");
        assertEquals("100007", visitors.getJSONArray("data").getJSONObject(0).getString("account"));
    }

    @Test
    public void vipSeesLockedPhotosThePhoneAndTheWeChat() {
        // VIP is set on the backend before signing in, so the signed-in account is a member from
        // the start.
        Backend.setVip("100007", 1);
        signIn("100007");
        open("100001", "林小雨");
        RecyclerView album = tab(AlbumTabFragment.class);
        assertEquals(View.GONE, item(album, 1).findViewById(R.id.imageview_album_lock).getVisibility());
        tap(album, item(album, 1));
        // Tapping the second photo opens the big picture at index 1, passed in the
        // ALBUMTABFRAGMENT_COUNT extra; -1 would mean the extra is missing.
        assertEquals(1, started().getIntExtra(AlbumTabFragment.ALBUMTABFRAGMENT_COUNT, -1));

        profile.findViewById(R.id.textview_get_phone).performClick();
        // The phone is shown at once after the tap, while the WeChat ID is fetched and has to be
        // waited on.
        assertEquals("13800000001", text(R.id.textview_phone));
        profile.findViewById(R.id.textview_get_wechat).performClick();
        waitUntil("the WeChat", () -> "lxy_0101".equals(text(R.id.textview_wechat)));

        profile.findViewById(R.id.ll_video_chat).performClick();
        assertEquals(VideoChatConnectActivity.class.getName(), started().getComponent().getClassName());
        // A VIP can start a video call again, unlike the single free try checked in the next test.
        profile.findViewById(R.id.ll_video_chat).performClick();
        assertEquals(VideoChatConnectActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void chatVideoCallTipWeChatAndPhoneWithoutVip() {
        signIn("100007");
        open("100001", "林小雨");
        profile.findViewById(R.id.ll_chat).performClick();
        Intent chat = started();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("林小雨", chat.getStringExtra("account_name"));
        assertEquals("100001", chat.getStringExtra("user_account"));
        assertEquals("http://app.example:9901/mfd/files/p1.png", chat.getStringExtra("user_icon"));

        profile.findViewById(R.id.ll_video_chat).performClick();
        Intent call = started();
        assertEquals(VideoChatConnectActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("100001", call.getStringExtra("video_chat_account"));
        profile.findViewById(R.id.ll_video_chat).performClick();
        // The second tap starts nothing and shows the membership dialog instead.
        assertNull("only one free try", started());
        assertEquals("只能体验一次视频聊天，继续体验需要会员权限，是否马上开通会员？", dialogText());

        profile.findViewById(R.id.ll_Play).performClick();
        assertEquals("打赏金额：9.99 元", dialogText());
        clickDialog(R.id.ld_btn_yes);
        Intent tip = started();
        assertEquals(ChoosePlayActivity.STYTLE_PLAY, tip.getStringExtra(ChoosePlayActivity.PLAY_STYTLE));
        ChoosePlayActivity pay = launch(ChoosePlayActivity.class, tip);
        assertEquals("9.99", ((TextView) pay.findViewById(R.id.momey)).getText().toString());
        pay.findViewById(R.id.statebutton_commit).performClick();
        // The payment order is refused, yet the backend keeps one order whose price is in
        // hundredths: 9.99 yuan is sent as "999".
        waitUntil("the unpaid message", () -> "获取订单失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray orders = Backend.orders();
        assertEquals(1, orders.size());
        assertEquals("100007", orders.get(0).getAsJsonObject().get("userId").getAsString());
        assertEquals("999", orders.get(0).getAsJsonObject().get("price").getAsString());

        profile.findViewById(R.id.textview_get_wechat).performClick();
        waitUntil("the VIP dialog", () -> VIP_ONLY.equals(dialogText()));
        // Without VIP the WeChat ID stays masked behind the dialog.
        assertEquals("**********", text(R.id.textview_wechat));
        clickDialog(R.id.ismiss);
        profile.findViewById(R.id.textview_get_phone).performClick();
        assertEquals(VIP_ONLY, dialogText());
        assertEquals("**********", text(R.id.textview_phone));
    }

    @Test
    public void loggedOutGetsTheLoginDialog() {
        // No signIn here, so each action asks the user to log in.
        open("100002", "陈思思");
        profile.findViewById(R.id.ll_attention).performClick();
        assertEquals(LOG_IN_FIRST, dialogText());
        clickDialog(R.id.ld_btn_no);

        RecyclerView videos = tab(VideoTabFragment.class);
        tap(videos, item(videos, 0));
        assertEquals("a locked video asks to log in", LOG_IN_FIRST, dialogText());
        clickDialog(R.id.ld_btn_yes);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        // back from logging in, the same screen follows
        signIn("100007");
        // Coming back to the foreground makes the screen see the new sign-in, so the follow tap
        // succeeds without reopening it.
        screen.pause().stop().restart().resume();
        profile.findViewById(R.id.ll_attention).performClick();
        assertEquals("已关注", text(R.id.textview_attention));
        // The follow is sent to the server asynchronously, so it is waited on after the label has
        // already changed.
        waitUntil("the server keeps the follow", () -> Backend.follows("100007").contains("100002"));
    }
}
