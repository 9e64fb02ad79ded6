/*
 * Tests tonight's sign-up screen reached from the activity card in the main feed, using
 * RoundFragmentTest's helpers to sign in, post raw requests, and read or click the latest dialog.
 * tapActivityCard opens the main screen, answers the first-start sex dialog, finds the card in the
 * feed, taps it and returns the started intent. Which screen that intent names depends on whether
 * the user has already signed up. The sign-up screen's user grids and dynamics list sit in
 * fragments that list finds by type.
 */
package com.torsavio.social.view.activity;

import static com.torsavio.social.view.fragment.RoundFragmentTest.clickDialog;
import static com.torsavio.social.view.fragment.RoundFragmentTest.dialogText;
import static com.torsavio.social.view.fragment.RoundFragmentTest.post;
import static com.torsavio.social.view.fragment.RoundFragmentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.view.fragment.InsertUserFragment;
import com.torsavio.social.view.fragment.UserDynamicsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The tonight sign-up from the feed's activity card. */
public class InsertTest extends AppTestCase {

    private static final String VIP_ONLY = "此功能是会员功能，是否马上开通会员？";
    private static final String LOG_IN_FIRST = "尚未登录，是否立即登录？";

    /** Answers the first-start sex dialog (ld_btn_yes 男, ld_btn_no 女), taps the feed's first activity card, returns what it opens. */
    private static Intent tapActivityCard(int sexButton) {
        MainActivity main = launch(MainActivity.class);
        // The sex dialog appears only on a first start, so it is answered only when its text is
        // showing.
        if ("请选择性别".equals(dialogText()))
            clickDialog(sexButton);
        RecyclerView feed = main.findViewById(R.id.rv_round);
        waitUntil("the feed", () -> feed.getAdapter().getItemCount() > 2);
        // Rows are visited one at a time, scrolling and idling the main looper so each position is
        // laid out before it is looked up. The card is the first row that has a tv_title view.
        for (int i = 0; ; i++) {
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = feed.getLayoutManager().findViewByPosition(i);
            if (row.findViewById(R.id.tv_title) != null) {
                tap(feed, row);
                return nextStarted(main);
            }
        }
    }

    /**
     * Returns the list inside the first attached fragment of the given type, and fails the test if
     * no such fragment is attached.
     */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView().findViewById(id);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Waits until the boys grid has at least one user, so callers can tap its first cell.
     */
    private static RecyclerView boys(InsertActivty insert) {
        RecyclerView boys = list(insert, InsertUserFragment.class, R.id.recyclerview_boy);
        waitUntil("the signed-up users", () -> boys.getAdapter().getItemCount() > 0);
        return boys;
    }

    private static void tapFirst(RecyclerView grid) {
        tap(grid, grid.getLayoutManager().findViewByPosition(0));
    }

    /**
     * Returns the class name of the next activity started from the screen, taking that intent off
     * Robolectric's queue.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void activityCardOpensTheSignUpWhereApplyingJoinsTheList() {
        signIn("100007");
        Intent next = tapActivityCard(R.id.ld_btn_yes);
        assertEquals(InsertActivty.class.getName(), next.getComponent().getClassName());
        InsertActivty insert = launch(InsertActivty.class, next);
        RecyclerView boys = boys(insert);
        RecyclerView girls = list(insert, InsertUserFragment.class, R.id.recyclerview_girl);
        // Seed data has two users of each sex signed up before 100007 applies.
        assertEquals(2, boys.getAdapter().getItemCount());
        assertEquals(2, girls.getAdapter().getItemCount());
        tapFirst(girls);
        // For a non-VIP user, a grid cell opens the VIP dialog instead of a profile, and the
        // ismiss view closes it.
        assertEquals("a profile from the grid needs VIP", VIP_ONLY, dialogText());
        clickDialog(R.id.ismiss);

        RecyclerView dynamics = list(insert, UserDynamicsFragment.class, R.id.recyclerview);
        waitUntil("the dynamics", () -> dynamics.getAdapter().getItemCount() == 3);
        View first = dynamics.getLayoutManager().findViewByPosition(0);
        assertEquals("昨晚的活动认识了新朋友，很开心", ((TextView) first.findViewById(R.id.textview_content)).getText().toString());
        assertEquals("约成功", ((TextView) first.findViewById(R.id.textview_is_success)).getText().toString());
        // A row reused from one without photos shows its photos again.
        RecyclerView.Adapter adapter = dynamics.getAdapter();
        // Rows are bound by hand into one holder so the same view is reused. Row 1 has no photos
        // and hides the photo strip, and binding row 2 into that holder must show it again.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(dynamics, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.linearlayout).getVisibility());
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.linearlayout).getVisibility());

        TextView start = insert.findViewById(R.id.button_start);
        start.performClick();
        waitUntil("the sign-up", () -> "申请报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已成功报名", start.getText().toString());
        // After applying, the boys grid reloads with the new user, making three.
        waitUntil("the grid with the new sign-up", () -> boys.getAdapter().getItemCount() == 3);

        // Once signed up, the same card opens the success screen instead of the sign-up screen.
        assertEquals(InsertSuccessActivty.class.getName(), tapActivityCard(R.id.ld_btn_yes).getComponent().getClassName());
    }

    @Test
    public void signedUpUserSeesTheMatchedContactAndChats() {
        signIn("100001");
        Intent next = tapActivityCard(R.id.ld_btn_no);
        // 100001 is already signed up, so the card goes straight to the success screen.
        assertEquals(InsertSuccessActivty.class.getName(), next.getComponent().getClassName());
        InsertSuccessActivty success = launch(InsertSuccessActivty.class, next);
        TextView name = success.findViewById(R.id.textview_name);
        waitUntil("the matched contact", () -> "张伟".equals(name.getText().toString()));
        assertEquals("健身爱好者", ((TextView) success.findViewById(R.id.textview_friend)).getText().toString());

        // The contact button opens a chat, passing the matched user's name, account and icon as
        // extras.
        success.findViewById(R.id.textview_contact).performClick();
        Intent chat = shadowOf(success).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("张伟", chat.getStringExtra("account_name"));
        assertEquals("100006", chat.getStringExtra("user_account"));
        assertEquals("http://app.example:9901/mfd/files/p3.png", chat.getStringExtra("user_icon"));
    }

    @Test
    public void fullSignUpOffersVip() throws Exception {
        // Signing two more users up through the server fills tonight's list. 100007's application
        // is then answered with the full dialog, whose yes button opens the VIP screen.
        assertEquals(1, post("stm/applyTryUser", "{\"id\":\"100002\"}").getInt("state"));
        assertEquals(1, post("stm/applyTryUser", "{\"id\":\"100004\"}").getInt("state"));
        signIn("100007");
        InsertActivty insert = launch(InsertActivty.class);
        insert.findViewById(R.id.button_start).performClick();
        waitUntil("the full message", () -> "今夜开房报名已经满人，明天清早开通，会员可进行插队，把非会员踢出".equals(dialogText()));
        clickDialog(R.id.ld_btn_yes);
        assertEquals(VipActivity.class.getName(), started(insert));
    }

    @Test
    public void gridOpensProfilesForVipAndAsksToLogInWhenLoggedOut() {
        // Built without signing in, the screen's own application on start fails, as the first
        // toast shows.
        ActivityController<InsertActivty> screen = Robolectric.buildActivity(InsertActivty.class).setup();
        InsertActivty loggedOut = screen.get();
        assertEquals("申请报名失败", ShadowToast.getTextOfLatestToast());
        loggedOut.findViewById(R.id.button_start).performClick();
        assertEquals(LOG_IN_FIRST, dialogText());
        clickDialog(R.id.ld_btn_no);
        tapFirst(boys(loggedOut));
        assertEquals(LOG_IN_FIRST, dialogText());
        clickDialog(R.id.ld_btn_yes);
        assertEquals(LoginActivity.class.getName(), started(loggedOut));

        Backend.setVip("100007", 1);
        signIn("100007");
        // back from logging in, the same grid opens profiles and the same button signs up
        screen.pause().stop().restart().resume();
        tapFirst(boys(loggedOut));
        assertEquals(UserInfoActivity.class.getName(), started(loggedOut));
        loggedOut.findViewById(R.id.button_start).performClick();
        waitUntil("the sign-up", () -> "申请报名成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh screen for the now-VIP user opens the first boy's profile, account 100006.
        InsertActivty vip = launch(InsertActivty.class);
        tapFirst(boys(vip));
        Intent profile = shadowOf(vip).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("100006", profile.getStringExtra("user_account"));
    }
}
