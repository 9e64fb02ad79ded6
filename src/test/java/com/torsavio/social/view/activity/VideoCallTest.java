/*
 * Runs outgoing, incoming and simulated video calls, then checks the screens they open, the
 * dialogs they raise and the entries they leave in the chat with CALLER. Outgoing calls go from a
 * profile or the chat panel to VideoChatConnectActivity and then VideoChatOtherActivity. Incoming
 * calls arrive as an IM message to MainActivity, which opens VideoChatAnswerActivity. Simulated
 * calls go from ConnectVideoChatActivity to VideoAnswerActivity. Main-looper time is moved with
 * idle to reach timeouts, and each call writes its chat entry only once its screen is destroyed.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.config.TextConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Outgoing and incoming video calls. */
public class VideoCallTest extends VideoTestCase {

    /**
     * A backend seed user with a name, an icon and at least one video, which the helpers below
     * read.
     */
    private static final String CALLER = "100001";

    private static String name(String id) {
        return Backend.user(id).get("name").getAsString();
    }

    private static String videoOf(String id) {
        // Takes the URL of the first entry in the user's video array on the backend, which is the
        // video that plays as the caller's camera.
        return Backend.user(id).getAsJsonArray("video").get(0).getAsJsonObject().get("url").getAsString();
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward and runs every delayed task that falls due, so a
        // 10 s or 30 s timer fires at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void outgoingCallFromAProfileStoresItsLengthInTheChat() {
        logIn("100007");
        UserInfoActivity profile = launch(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("user_account", CALLER));
        waitUntil("the profile", () -> name(CALLER).equals(((TextView) profile.findViewById(R.id.username)).getText().toString()));
        profile.findViewById(R.id.ll_video_chat).performClick();
        Intent connect = nextStarted(profile);
        assertEquals(VideoChatConnectActivity.class.getName(), connect.getComponent().getClassName());

        VideoChatConnectActivity waiting = launch(VideoChatConnectActivity.class, connect);
        assertEquals(name(CALLER), ((TextView) waiting.findViewById(R.id.textview_name)).getText().toString());
        // The connecting screen moves on to the in-call screen by itself, without any tap.
        Intent inCall = nextStarted(waiting);
        assertEquals(VideoChatOtherActivity.class.getName(), inCall.getComponent().getClassName());

        ActivityController<VideoChatOtherActivity> call = Robolectric.buildActivity(VideoChatOtherActivity.class, inCall).setup();
        ShadowVideoView video = shadowOf((VideoView) call.get().findViewById(R.id.video_view));
        waitUntil("the other's video", () -> video.getVideoPath() != null);
        assertTrue(video.getVideoPath().startsWith("http://app.example:9901/mfd/files/"));
        // The player never prepares under Robolectric, so its prepared callback is fired by hand
        // to start the call timer.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Ten seconds into a non-VIP call the membership dialog appears.
        idle(10);
        assertEquals("继续通话，需要会员权限，是否马上开通会员？", dialogText(R.id.text_content));

        call.get().findViewById(R.id.iamgeview_hang).performClick();
        // The call length is saved to the chat when the screen is destroyed, so the chat is read
        // only after destroy.
        call.pause().stop().destroy();
        List<String> chat = chat("100007", CALLER);
        assertEquals(1, chat.size());
        // The length is taken from the wall clock, which the looper's idling does not move.
        assertTrue(chat.get(0), chat.get(0).matches("通话时长 0:\\d\\d"));
    }

    @Test
    public void aVipCallerFromTheChatPanelGetsTheChatError() {
        Backend.setVip("100007", 1);
        logIn("100007");
        MessageActivity messages = launch(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra(MessageActivity.USER_ACCOUNT, CALLER).putExtra(MessageActivity.USER_NAME, name(CALLER))
                .putExtra(MessageActivity.USER_ICON, Backend.user(CALLER).get("iconUrl").getAsString()));
        messages.findViewById(R.id.emotion_add).performClick();
        // The extras panel is laid out on the main looper, so it is idled before the video-chat
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        messages.findViewById(R.id.chat_video_chat).performClick();
        Intent connect = nextStarted(messages);
        assertEquals(CALLER, connect.getStringExtra("video_chat_account"));

        VideoChatConnectActivity waiting = launch(VideoChatConnectActivity.class, connect);
        waitUntil("the chat error", () -> dialogText(R.id.ld_message) != null);
        // The connecting screen shows one of the TextConfig.strChatError messages; which one is
        // not fixed, so membership in the array is checked.
        assertTrue(Arrays.asList(TextConfig.strChatError).contains(dialogText(R.id.ld_message)));
        clickInDialog(R.id.ld_btn_yes);
        assertTrue(waiting.isFinishing());
        // Dismissing the error finishes the screen and stores the call as cancelled.
        assertEquals(Collections.singletonList("已取消"), chat("100007", CALLER));
    }

    private static Intent ring(MainActivity main) {
        return ring(main, 1);
    }

    /** The caller's IM video-call message reaches MainActivity, which opens the answer screen. */
    private static Intent ring(MainActivity main, int isDecode) {
        JsonObject call = new JsonObject();
        // Type 4 makes this IM message a video call. isDecode is passed through (1 by default, 2
        // for the streamed case), and the caller's own video is the stream to play.
        call.addProperty("type", 4);
        call.addProperty("content", "");
        call.addProperty("isDecode", isDecode);
        call.addProperty("videoUrl", videoOf(CALLER));
        call.addProperty("second", 0);
        Backend.sendIm(Integer.parseInt(CALLER), 100007, call.toString());
        // MainActivity opens the answer screen when the message arrives, so the message is sent
        // after main is launched.
        Intent answer = nextStarted(main);
        assertEquals(VideoChatAnswerActivity.class.getName(), answer.getComponent().getClassName());
        return answer;
    }

    @Test
    public void answeredCallPlaysTheCallersVideoAndAPlayerErrorEndsIt() {
        logIn("100007");
        MainActivity main = launch(MainActivity.class);
        VideoChatAnswerActivity ringing = launch(VideoChatAnswerActivity.class, ring(main));
        assertEquals(name(CALLER), ((TextView) ringing.findViewById(R.id.textview_name)).getText().toString());
        ringing.findViewById(R.id.iamgeview_answer).performClick();
        Intent inCall = shadowOf(ringing).getNextStartedActivity();
        // A missing extra would read as 0, so this also proves the extra was set.
        assertEquals(VideoChatOtherActivity.VIDEO_CHAT_ANSWER, inCall.getIntExtra(VideoChatOtherActivity.VIDEO_CHAT_TYPE, 0));

        ActivityController<VideoChatOtherActivity> call = Robolectric.buildActivity(VideoChatOtherActivity.class, inCall).setup();
        ShadowVideoView video = shadowOf((VideoView) call.get().findViewById(R.id.video_view));
        assertEquals(videoOf(CALLER), video.getVideoPath());
        // The player error is raised by hand; it must end the call with the failure dialog.
        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("视频通话连接失败", dialogText(R.id.ld_message));
        clickInDialog(R.id.statebutton_vip);
        assertTrue(call.get().isFinishing());
        call.pause().stop().destroy();
        // A call that failed after answering still stores its length in the chat.
        assertTrue(chat("100007", CALLER).get(0).matches("通话时长 0:\\d\\d"));
    }

    @Test
    public void rejectedAndUnansweredCallsAreStoredInTheChat() {
        logIn("100007");
        MainActivity main = launch(MainActivity.class);
        Intent answer = ring(main);

        // The same answer intent builds two separate screens, one rejected and one left to time
        // out.
        ActivityController<VideoChatAnswerActivity> rejected = Robolectric.buildActivity(VideoChatAnswerActivity.class, answer).setup();
        rejected.get().findViewById(R.id.iamgeview_hang).performClick();
        assertEquals("已拒绝，通话结束", ShadowToast.getTextOfLatestToast());
        rejected.pause().stop().destroy();
        assertEquals(Collections.singletonList("已拒绝"), chat("100007", CALLER));

        ActivityController<VideoChatAnswerActivity> unanswered = Robolectric.buildActivity(VideoChatAnswerActivity.class, answer).setup();
        // Thirty seconds with no answer finishes the screen and stores "对方已取消" after the earlier
        // "已拒绝".
        idle(30);
        assertTrue(unanswered.get().isFinishing());
        assertEquals("对方已挂断，通话结束", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("已拒绝", "对方已取消"), chat("100007", CALLER));
    }

    @Test
    public void aStreamedCallStopsItsPlayerWhenHungUp() {
        logIn("100007");
        ActivityController<VideoChatAnswerActivity> ringing =
                Robolectric.buildActivity(VideoChatAnswerActivity.class, ring(launch(MainActivity.class), 2)).setup();
        ShadowVideoView video = shadowOf((VideoView) ringing.get().findViewById(R.id.video_view));
        assertEquals(videoOf(CALLER), video.getVideoPath());
        ringing.get().findViewById(R.id.iamgeview_hang).performClick();
        ringing.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    @Test
    public void aSimulatedCallTurnedWhileConnectingRingsOnce() {
        ActivityController<ConnectVideoChatActivity> connect = Robolectric.buildActivity(ConnectVideoChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConnectVideoChatActivity.class)
                        .putExtra(ConnectVideoChatActivity.VIDEO_CHAT_ACCOUNT, CALLER)).setup();
        // Recreating the activity while connecting, then idling past the ring delay, must still
        // ring exactly once.
        connect.recreate();
        idle(10);
        int rings = 0;
        // Pops every intent started through the application until none remain, counting only
        // VideoAnswerActivity, so a duplicate ring from the destroyed instance would be counted.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (VideoAnswerActivity.class.getName().equals(i.getComponent().getClassName()))
                rings++;
        assertEquals(1, rings);
    }

    @Test
    public void simulatedCallRingsAndAnsweringOffersMembership() {
        String icon = Backend.user(CALLER).get("iconUrl").getAsString();
        // No account is logged in, and the caller's icon is passed along so the simulated ring can
        // show it.
        ConnectVideoChatActivity connect = launch(ConnectVideoChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConnectVideoChatActivity.class)
                        .putExtra(ConnectVideoChatActivity.VIDEO_CHAT_ACCOUNT, CALLER)
                        .putExtra(ConnectVideoChatActivity.VIDEO_CHAT_ICONURL, icon));
        Intent ring = nextStarted(connect);
        assertEquals(VideoAnswerActivity.class.getName(), ring.getComponent().getClassName());

        VideoAnswerActivity answer = launch(VideoAnswerActivity.class, ring);
        answer.findViewById(R.id.button_answer).performClick();
        // Answering a simulated call without membership offers VIP instead of connecting.
        assertEquals("你目前还不是会员哦，是否马上开通会员？会员可以享用无限一对一视频特权哦！", dialogText(R.id.ld_message));
        clickInDialog(R.id.ld_btn_yes);
        assertEquals(VipActivity.class.getName(), shadowOf(answer).getNextStartedActivity().getComponent().getClassName());

        // Hanging up after that dialog shows the refusal toast and finishes the answer screen.
        answer.findViewById(R.id.button_hang_up).performClick();
        assertEquals("你已拒绝接听视频聊天", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
    }
}
