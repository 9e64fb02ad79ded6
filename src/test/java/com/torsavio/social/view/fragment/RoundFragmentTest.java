/*
 * Tests the feed tab of MainActivity against the backend. It covers paging by scrolling, activity
 * cards among user rows, pull to refresh, the first-start sex dialog, following and unfollowing,
 * and an answer that arrives after the screen is gone. Rows are read by scrolling the RecyclerView
 * to each position and idling the main looper so that row is laid out. The public static helpers
 * at the top are reused elsewhere. signIn writes a seed user as the current account, post calls
 * the backend as another client, and dialogText and clickDialog read and answer the latest dialog.
 */
package com.torsavio.social.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.utils.AESUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.MainActivity;
import com.torsavio.social.view.activity.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The feed tab (RoundFragment), its first-start sex dialog, follow / unfollow. */
public class RoundFragmentTest extends AppTestCase {

    // ---- helpers shared with UserInfoTest and InsertTest ----

    /** Stores a seed user as the app's current account, as its login would (VIP from the server). */
    public static Account signIn(String id) {
        JsonObject u = Backend.user(id);
        Account a = new Account(id, u.get("password").getAsString(), u.get("name").getAsString(), u.get("sex").getAsInt());
        a.setAddress(u.get("address").getAsString());
        a.setAge(u.get("age").getAsString());
        a.setIconUrl(u.get("iconUrl").getAsString());
        // Any positive vip value on the server is stored as 1 and 0 stays 0, so a seed vip of 3
        // gives a VIP account.
        a.setIsVip(u.get("vip").getAsInt() > 0 ? 1 : 0);
        // The account is marked current before addAccount, so the stored row is the one
        // getCurrentAccount returns.
        a.setCurrent(true);
        accounts().addAccount(a);
        return a;
    }

    public static AccountDao accounts() {
        return new AccountDao(RuntimeEnvironment.getApplication());
    }

    /** The showing dialog's message (lovely dialogs and the VIP dialog), or null. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing())
            return null;
        // Lovely dialogs carry ld_message and the VIP dialog carries text_content, so one helper
        // reads both. It gives null when neither view exists.
        TextView t = d.findViewById(R.id.ld_message);
        if (t == null)
            t = d.findViewById(R.id.text_content);
        return t == null ? null : t.getText().toString();
    }

    /** Clicks a button (ld_btn_yes / ld_btn_no) of the showing dialog. */
    public static void clickDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        // Idling the main looper runs the work the click posted, so the caller sees its effect on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static void touch(ViewGroup target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event has a meta state of 0. It is recycled after dispatch because obtain takes it
        // from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A call to the backend as another client would make it. */
    public static JSONObject post(String route, String json) throws Exception {
        Request request = new Request.Builder().url(HttpURL.BASE_HTTP + route)
                .post(RequestBody.create(MediaType.parse("application/json"), AESUtils.encode(json))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is AES-decoded before parsing. try-with-resources closes the response even
            // if decoding throws.
            return new JSONObject(AESUtils.decode(response.body().string()));
        }
    }

    // ---- feed ----

    private MainActivity main;
    private RecyclerView feed;

    /** Opens the main screen and answers the first-start sex dialog (ld_btn_yes 男, ld_btn_no 女). */
    private void openFeed(int sexButton) {
        main = launch(MainActivity.class);
        feed = main.findViewById(R.id.rv_round);
        // The first page must load before the sex dialog is checked; the wait needs more than one
        // row.
        waitUntil("the first feed page", () -> count() > 1);
        assertEquals("请选择性别", dialogText());
        clickDialog(sexButton);
    }

    /** The names (users) and titles (activity cards) the feed's rows show, from top to bottom. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Every adapter position is scrolled into view and read. User rows give a name, activity
        // cards a title, and a row with neither reads as an empty string.
        int count = feed.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View v = row(i);
            TextView text = v == null ? null : v.findViewById(R.id.tv_fragment_round_name);
            if (text == null && v != null)
                text = v.findViewById(R.id.tv_title);
            rows.add(text == null ? "" : text.getText().toString());
        }
        return rows;
    }

    private int count() {
        return feed.getAdapter().getItemCount();
    }

    private View row(int position) {
        // Only laid-out rows have views, so the list is scrolled and the looper idled before the
        // lookup. findViewByPosition can still return null.
        feed.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return feed.getLayoutManager().findViewByPosition(position);
    }

    private void pullToRefresh() {
        ViewGroup layout = main.findViewById(R.id.refresh_layout);
        // The gesture goes down at y 20 and drags to y 400, a 380 pixel pull that the tests below
        // see start a refresh.
        touch(layout, MotionEvent.ACTION_DOWN, 100, 20);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 80);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 400);
        touch(layout, MotionEvent.ACTION_UP, 100, 400);
    }

    @Test
    public void feedPagesInsertsActivityCardsRefreshesAndOpensAProfile() {
        openFeed(R.id.ld_btn_yes);
        // Page 1 has six rows: four users, with activity cards at positions 2 and 5.
        List<String> page1 = List.of("林小雨", "陈思思", "今晚约会报名", "王悦", "赵婷", "周末相亲会");
        assertEquals(page1, rows());

        // rows() above scrolled to the last row, which loads the second page. It adds four users
        // and no card.
        waitUntil("the second page, loaded by scrolling down", () -> count() == 10);
        assertEquals(List.of("刘佳", "张伟", "李强", "周杰"), rows().subList(6, 10));
        // Scrolling to row 9 and waiting a second loads nothing more, so the second page was the
        // last.
        row(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the last page was loaded", 10, count());

        row(0);
        // The refresh, started from the top, replaces the ten rows with the first page's six.
        pullToRefresh();
        waitUntil("the refreshed first page", () -> count() == 6);
        assertEquals(page1, rows());

        // Row 1 is the second user, so the profile opens for 100002.
        tap(feed, row(1));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("100002", profile.getStringExtra(RoundFragment.USER_ACCOUNT));
    }

    @Test
    public void anAnswerThatComesAfterTheFeedIsClosedIsDropped() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        feed = main.findViewById(R.id.rv_round);
        Dispatcher requests = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Waits until the initial requests have ended, so the card's request is the only one in
        // flight later.
        waitUntil("the first requests answered", () -> count() > 1 && requests.runningCallsCount() == 0);
        Backend.stop();
        // a server that takes the card's request and has not answered when the screen closes
        try (ServerSocket slow = new ServerSocket()) {
            // Reuse address lets the socket bind the backend's port right after Backend.stop
            // released it.
            slow.setReuseAddress(true);
            slow.bind(new InetSocketAddress(Backend.HTTP_PORT));
            // The socket is bound but never accepts, so the card's request connects and waits
            // unanswered while the screen is destroyed.
            tap(feed, row(2));
            screen.pause().stop().destroy();
        }
        // Closing the socket ends the request with an error after the screen is gone. Idling then
        // delivers whatever the request posted, and the test passes if that throws nothing.
        waitUntil("the request ended", () -> requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartSexChoiceIsStoredSentAndReloadsTheFeed() {
        signIn("100007");
        // ld_btn_no is the 女 answer, stored as sex 2 both locally and on the server. The feed then
        // reloads with two users and two cards.
        openFeed(R.id.ld_btn_no);
        assertEquals(2, accounts().getCurrentAccount().getSex());
        waitUntil("the server keeps the sex", () -> Backend.user("100007").get("sex").getAsInt() == 2);
        waitUntil("a feed of men", () -> rows().equals(List.of("张伟", "周杰", "今晚约会报名", "周末相亲会")));
    }

    @Test
    public void followAndUnfollowFromTheFeedAndFromAProfileAreKeptByTheServer() {
        signIn("100007");
        openFeed(R.id.ld_btn_yes);
        // The sex answer reloads the feed, so the wait holds until row 1 shows 100001's name.
        waitUntil("the reloaded feed", () -> rows().size() > 1 && "林小雨".equals(rows().get(1)));
        TextView follow = row(1).findViewById(R.id.button_attention);
        assertEquals("关注", follow.getText().toString());
        tap(feed, follow);
        // The label flips as soon as the button is tapped, before the server has kept the follow.
        assertEquals("已关注", ((TextView) row(1).findViewById(R.id.button_attention)).getText().toString());
        waitUntil("the server keeps the follow", () -> Backend.follows("100007").contains("100001"));

        tap(feed, row(1));
        UserInfoActivity profile = launch(UserInfoActivity.class, shadowOf(main).getNextStartedActivity());
        TextView attention = profile.findViewById(R.id.textview_attention);
        waitUntil("the profile", () -> "林小雨".equals(((TextView) profile.findViewById(R.id.username)).getText().toString()));
        assertEquals("已关注", attention.getText().toString());
        profile.findViewById(R.id.ll_attention).performClick();
        // Unfollowing on the profile also flips its label at once; the server change is awaited
        // next.
        assertEquals("关注", attention.getText().toString());
        waitUntil("the server drops the follow", () -> !Backend.follows("100007").contains("100001"));

        row(0);
        // The refreshed feed reads the follow state from the server again, so row 1 must show the
        // unfollowed label.
        pullToRefresh();
        waitUntil("the refreshed feed", () -> count() > 1
                && "关注".equals(((TextView) row(1).findViewById(R.id.button_attention)).getText().toString()));
        assertFalse(Backend.follows("100007").contains("100001"));
    }
}
