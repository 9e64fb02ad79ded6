/*
 * Each test signs in the seed user 100001 through startSignedIn, has the in-process backend push
 * an IM from a sender id, and then runs the main looper until the effect shows up. The effects
 * checked are a stored message, a refreshed list, a notification, a downloaded file or a started
 * screen. The IM payload is JSON with content, type and second. The tests pair type 0 with text, 2
 * with a voice note, 3 with a video (which also carries videoUrl) and 4 with a video call.
 */
package com.torsavio.social.net.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.utils.AESUtils;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.model.entity.Message;
import com.torsavio.social.model.viewtype.MessageTypeEntity;
import com.torsavio.social.view.activity.MainActivity;
import com.torsavio.social.view.activity.MessageActivity;
import com.torsavio.social.view.activity.MessageActivityTest;
import com.torsavio.social.view.activity.PlayVideoActivity;
import com.torsavio.social.view.activity.VideoChatAnswerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** What another user sends through the IM relay reaches the app. */
public class ReceiveMessageTest extends AppTestCase {

    /**
     * These are seed account ids. PEER has user info in the seed data, so its name appears in
     * lists and notifications.
     */
    private static final String ME = "100001";
    private static final String PEER = "100002";

    @Test
    public void aTextIsStoredShownInTheOpenChatAndTheListAndNotified() {
        MainActivity main = launch(MainActivity.class, startSignedIn(ME));
        // Opening the message tab builds the conversation list that the test checks later.
        main.findViewById(R.id.main_tab_message).performClick();
        Intent open = new Intent(main, MessageActivity.class);
        open.putExtra("account_name", "陈思思");
        open.putExtra("user_account", PEER);
        // The chat with PEER is open, so the incoming message must also reach its bubble list.
        MessageActivity chat = launch(MessageActivity.class, open);

        // The numeric ids are the same users as PEER and ME.
        Backend.sendIm(100002, 100001, "{\"content\":\"晚上好\",\"type\":0,\"second\":0}");
        waitUntil("the message stored", () -> MessageActivityTest.stored(ME, PEER).size() == 1);
        assertEquals("晚上好", MessageActivityTest.stored(ME, PEER).get(0).getContent());
        RecyclerView bubbles = chat.findViewById(R.id.chat_list);
        waitUntil("the open chat refreshed", () -> bubbles.getChildCount() == 1);
        assertEquals("晚上好", text(bubbles, 0, R.id.item_message_receiver_tv_content));
        RecyclerView rows = main.findViewById(R.id.rv_conversation);
        // The test expects four rows after the message arrives, with the sender's conversation at
        // index 3 and one unread.
        waitUntil("the list refreshed", () -> rows.getChildCount() == 4);
        assertEquals("陈思思", text(rows, 3, R.id.textview_conversation_name));
        assertEquals("1", text(rows, 3, R.id.textview_conversation_unread));

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the sender's account number.
        Notification shown = shadowOf(manager).getNotification(100002);
        assertEquals("您收到了来自陈思思的新消息", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The relay's record of the message is marked delivered once the app reports receipt.
        waitUntil("delivery reported to the relay", () ->
                Backend.imMessages().get(0).getAsJsonObject().get("delivered").getAsBoolean());
    }

    @Test
    public void aTextFromASenderWithNoUserInfoIsStillStoredAndNotified() {
        MainActivity main = launch(MainActivity.class, startSignedIn(ME));
        // Sender 100099 has no user info, so the notification text falls back to the bare account
        // id.
        Backend.sendIm(100099, 100001, "{\"content\":\"你好\",\"type\":0,\"second\":0}");
        waitUntil("the message stored", () -> MessageActivityTest.stored(ME, "100099").size() == 1);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> shadowOf(manager).getNotification(100099) != null);
        assertEquals("您收到了来自100099的新消息",
                shadowOf(manager).getNotification(100099).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aVoiceNoteIsDownloaded() throws Exception {
        startSignedIn(ME);
        String url = MessageActivityTest.FILES + "a1.amr";
        Backend.sendIm(100002, 100001, "{\"content\":\"" + url + "\",\"type\":2,\"second\":4}");

        // The expected local path is built the same way for the app and the test: the record
        // folder plus AESUtils.encode of the URL plus ".amr".
        File local = new File(Environment.getExternalStorageDirectory() + "/Social/record/" + AESUtils.encode(url) + ".amr");
        byte[] recorded;
        try (InputStream in = getClass().getResourceAsStream("/backend-files/a1.amr")) {
            recorded = new byte[in.available()];
            // This assertion checks that a single read returned the whole file.
            assertEquals(recorded.length, in.read(recorded));
        }
        // The download and the database write are separate steps, so the test waits for both.
        waitUntil("the voice note downloaded and stored", () -> local.length() == recorded.length
                && !MessageActivityTest.stored(ME, PEER).isEmpty());
        assertArrayEquals(recorded, Files.readAllBytes(local.toPath()));
        Message voice = MessageActivityTest.stored(ME, PEER).get(0);
        assertEquals(MessageTypeEntity.MESSAGE_AUDIO_TYPE_LEFT, voice.getType());
        assertEquals(4, voice.getSecond());
        // For a voice note, the stored content is the local file path and not the URL.
        assertEquals(local.getPath(), voice.getContent());
    }

    @Test
    public void aVideoIsStoredWithItsUrlAndPlaysWhenTapped() {
        startSignedIn(ME);
        // No account_name extra is given; only the peer's account identifies the chat.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
        open.putExtra("user_account", PEER);
        MessageActivity chat = launch(MessageActivity.class, open);
        String url = MessageActivityTest.FILES + "v1.mp4";
        Backend.sendIm(100002, 100001, "{\"content\":\"" + url + "\",\"type\":3,\"second\":0,\"videoUrl\":\"" + url + "\"}");

        waitUntil("the video stored", () -> MessageActivityTest.stored(ME, PEER).size() == 1);
        Message video = MessageActivityTest.stored(ME, PEER).get(0);
        assertEquals(MessageTypeEntity.MESSAGE_VIDIO_TYPE_LEFT, video.getType());
        assertEquals(url, video.getVideoUrl());
        RecyclerView bubbles = chat.findViewById(R.id.chat_list);
        waitUntil("the video bubble", () -> bubbles.getChildCount() == 1);
        // The bubble reacts through the list's item-touch listener, so a real down/up pair is sent
        // rather than performClick.
        tap(bubbles, bubbles.getChildAt(0).findViewById(R.id.chat_video));
        Intent play = nextStarted(chat);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("path"));
    }

    @Test
    public void aVideoCallOpensTheAnswerScreen() {
        MainActivity main = launch(MainActivity.class, startSignedIn(ME));
        // Activities started while MainActivity was being set up are discarded, so nextStarted
        // sees only what the call starts.
        shadowOf(main).clearNextStartedActivities();
        Backend.sendIm(100002, 100001, "{\"content\":\"视频聊天\",\"type\":4,\"second\":0}");

        Intent answer = nextStarted(main);
        assertEquals(VideoChatAnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(PEER, answer.getStringExtra("video_chat_account"));
        assertEquals("陈思思", answer.getStringExtra("video_chat_name"));
        // The answer screen receives the call message under
        // ChatTransDataEventImpl.VIDEO_CHAT_MESSAGE_DATA.
        assertTrue(answer.hasExtra(ChatTransDataEventImpl.VIDEO_CHAT_MESSAGE_DATA));
    }

    /**
     * This reads the text of a view with the given id inside the row at the given position of the
     * list.
     */
    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
