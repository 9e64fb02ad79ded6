/*
 * Drives the video tab of MainActivity and the match screens in Robolectric, using the
 * VideoTestCase helpers to log in, launch activities, read dialogs and poll with waitUntil. Each
 * test sets its account and VIP state through Backend before launching, since the screens read
 * both as they start. Tests click views, feed touch events, call the VideoView listeners by hand
 * and pause Choreographer frames, then check the progress button, the images bound through Glide,
 * the started intents, the dialogs and the clip and volume states.
 */
package com.torsavio.social.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.customizeview.ProgressButton.CircularProgressButton;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.view.activity.LoginActivity;
import com.torsavio.social.view.activity.MainActivity;
import com.torsavio.social.view.activity.VideoChatActivity;
import com.torsavio.social.view.activity.VideoConnectActivity;
import com.torsavio.social.view.activity.VideoTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The video tab of MainActivity (VideoFragment) and the match screen (VideoConnectActivity). */
public class VideoFragmentTest extends VideoTestCase {

    /**
     * The exact text the membership dialog must show once the free match has been used; it is
     * compared against the dialog's text_content view.
     */
    private static final String VIP_PROMPT = "只有会员才能发送信息，是否充值会员？";

    /**
     * Clicking the tab first makes MainActivity add the fragment, and only then is it searched
     * for. Throwing AssertionError makes a test fail here rather than on a null view later.
     */
    private static View videoTab(MainActivity main) {
        main.findViewById(R.id.main_tab_video).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof VideoFragment)
                return f.getView();
        throw new AssertionError("no video tab");
    }

    /**
     * Down time and event time are both now. The y of 20 lies inside the 100-pixel-high drag view,
     * so only x moves the thumb.
     */
    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 20, 0);
    }

    @Test
    public void filteredMatchShowsTheMatchingUserThenOpensTheMatchScreenOnceWithoutVip() throws Exception {
        Account me = logIn("100007");
        MainActivity main = launch(MainActivity.class);
        View tab = videoTab(main);
        // parseInt throws on non-numeric text, so a missing count fails the test as well as one
        // outside the range.
        int online = Integer.parseInt(((TextView) tab.findViewById(R.id.people_number)).getText().toString());
        assertTrue(online >= 2000 && online < 7000);
        assertEquals(me.getIconUrl(), glideModel(tab.findViewById(R.id.civ_user_icon)));

        // Women, not verified, aged from "26" (the left thumb dragged to the third label) to "40+".
        tab.findViewById(R.id.ll_filter).performClick();
        // The filter opens as a dialog, so it is taken as the latest one ShadowDialog saw rather
        // than from the tab's views.
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.rb_choose_woman).performClick();
        filter.findViewById(R.id.rb_choose_not_attestation).performClick();
        View drag = filter.findViewById(R.id.at_dragView);
        // The dialog's drag view gets no real size in this test, so it is given a 600 by 100
        // layout for the touch x values to land on.
        drag.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        drag.layout(0, 0, 600, 100);
        // A down near the left edge and an up at 207, with no move events between, is the whole
        // drag the test relies on.
        drag.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        drag.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 207));
        // The positive button applies the choices; the match below is expected to use them.
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        tab.findViewById(R.id.button_start_match).performClick();
        Intent next = nextStarted(main);
        assertEquals(VideoConnectActivity.class.getName(), next.getComponent().getClassName());
        // Only 100004 (woman, 27, not verified, with a video) is on the ring.
        assertEquals(Backend.user("100004").get("iconUrl").getAsString(), glideModel(tab.findViewById(R.id.civ_user_icon1)));
        // A null tag on the second ring icon shows that no second user passed the filter.
        assertNull(tab.findViewById(R.id.civ_user_icon2).getTag());

        // The one free match is used: without VIP the next tap offers membership.
        tab.findViewById(R.id.button_start_match).performClick();
        // The second tap gets no match and reaches the membership dialog instead.
        assertEquals(VIP_PROMPT, dialogText(R.id.text_content));
    }

    @Test
    public void aTapWhileTheLastRoundStillPlaysStartsARunThatEnds() {
        // With VIP set, repeated taps are not stopped by the membership dialog, so a second run
        // can begin.
        Backend.setVip("100007", 1);
        logIn("100007");
        MainActivity main = launch(MainActivity.class);
        CircularProgressButton start = videoTab(main).findViewById(R.id.button_start_match);
        // Frames held: the last round's ring still plays when the second tap's reply comes.
        ShadowChoreographer.setPaused(true);
        start.performClick();
        // Progress reaching 100 and then 0 marks one full run; the second tap comes only after
        // that.
        waitUntil("a run", () -> start.getProgress() == 100);
        waitUntil("its last round", () -> start.getProgress() == 0);
        start.performClick();
        waitUntil("the next run", () -> start.getProgress() == 100);
        // Releasing the frames lets the held ring finish, and the second run must still end and
        // open the match screen.
        ShadowChoreographer.setPaused(false);
        waitUntil("the next run's end", () -> start.getProgress() == 0);
        assertEquals(VideoConnectActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void withoutAnAccountTheMatchOpensLogin() {
        // No logIn here, so there is no account and the tap is expected to go to LoginActivity.
        MainActivity main = launch(MainActivity.class);
        videoTab(main).findViewById(R.id.button_start_match).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void matchScreenPlaysTwoMutedClipsAndATapOpensTheChat() {
        logIn("100007");
        ActivityController<VideoConnectActivity> screen = Robolectric.buildActivity(VideoConnectActivity.class).setup();
        VideoConnectActivity connect = screen.get();
        ShadowVideoView slot1 = shadowOf((VideoView) connect.findViewById(R.id.video_view1));
        ShadowVideoView slot2 = shadowOf((VideoView) connect.findViewById(R.id.video_view2));
        // The clip paths are set later than setup returns, so the test polls until both are
        // present.
        waitUntil("both clips", () -> slot1.getVideoPath() != null && slot2.getVideoPath() != null);
        assertNotEquals(slot1.getVideoPath(), slot2.getVideoPath());

        // The player only carries what the prepared listener does to it; a left volume of 0 shows
        // that the clip was muted.
        MediaPlayer player = new MediaPlayer();
        slot1.getOnPreparedListener().onPrepared(player);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(View.INVISIBLE, connect.findViewById(R.id.progressBar1).getVisibility());

        // The first clip that ends is replaced by another (auto mode, once); the next end offers VIP.
        String first = slot1.getVideoPath();
        // The first completion is expected to load a different path into the same slot, which is
        // why the old path is kept.
        slot1.getOnCompletionListener().onCompletion(player);
        waitUntil("another clip", () -> !first.equals(slot1.getVideoPath()));
        slot2.getOnCompletionListener().onCompletion(player);
        assertEquals("体验已结束，继续使用，需要会员权限，是否充值会员？", dialogText(R.id.text_content));

        connect.findViewById(R.id.framelayout1).performClick();
        Intent chat = shadowOf(connect).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(slot1.getVideoPath(), chat.getStringExtra("path"));
        assertTrue(connect.isFinishing());
        // Tearing the screen down through its lifecycle must stop both videos, and not only the
        // one that opened the chat.
        screen.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, slot1.getCurrentVideoState());
        assertEquals(ShadowVideoView.STOP, slot2.getCurrentVideoState());

        // The chat: the first tap on mute mutes; leaving gives the sound back and stops the video.
        ActivityController<VideoChatActivity> call = Robolectric.buildActivity(VideoChatActivity.class, chat);
        // The activity is built but not yet created, so the stream volume can be set before its
        // setup runs.
        AudioManager audio = (AudioManager) call.get().getSystemService(Context.AUDIO_SERVICE);
        // A known volume of 5 makes it possible to see the mute drop it to 0 and the teardown
        // restore it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        call.setup().get().findViewById(R.id.iamgeview_mute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        call.get().findViewById(R.id.iamgeview_hang).performClick();
        call.pause().stop().destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After destroy, the chat's own video must be stopped too.
        assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) call.get().findViewById(R.id.video_view)).getCurrentVideoState());
    }

    @Test
    public void aVipStartOnTheMatchScreenFetchesBothClips() {
        Backend.setVip("100007", 1);
        logIn("100007");
        VideoConnectActivity connect = launch(VideoConnectActivity.class);
        connect.findViewById(R.id.button_start_match).performClick();
        // Both slots must get a path after the VIP start, not just the first one.
        waitUntil("both clips", () -> shadowOf((VideoView) connect.findViewById(R.id.video_view1)).getVideoPath() != null
                && shadowOf((VideoView) connect.findViewById(R.id.video_view2)).getVideoPath() != null);
    }
}
