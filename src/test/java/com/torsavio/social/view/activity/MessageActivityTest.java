/*
 * Drives the chat screen (MessageActivity) under Robolectric through each way of sending: text
 * with an emoji code, a gallery photo, a held voice note, a recorded video and the current
 * address. Most tests sign in with startSignedIn and open the chat with PEER through chatIntent,
 * act on views, and then check two results: the rows the app stored through MessageDao (stored,
 * waitForMessage) and the IM messages the Backend relay passed on (sentIm, relayed). Clicks post
 * work to the main looper, so idle() runs it before checks, while network answers are polled with
 * waitUntil. The nested Microphone and AddressService shadows apply only to tests that name them
 * in @Config.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageDao;
import com.torsavio.social.model.datatype.MessageState;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.Message;
import com.torsavio.social.model.viewtype.MessageTypeEntity;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** The chat screen sends text, emoji, photos, a voice note, a recorded video and the location. */
public class MessageActivityTest extends AppTestCase {

    /**
     * Account whose sends go through in these tests; the NOT_VIP account gets the member dialog
     * for the same actions instead.
     */
    static final String VIP = "100002";
    static final String NOT_VIP = "100001";
    static final String PEER = "100003";
    /**
     * Prefix every uploaded file's URL must start with; the photo, voice and video tests also
     * check the extension after it, and the unreadable-video test builds its URL from it.
     */
    public static final String FILES = "http://app.example:9901/mfd/files/";

    @Test
    public void textWithEmojiIsSentStoredAndShown() {
        MessageActivity chat = openChat(VIP);
        chat.findViewById(R.id.emotion_button).performClick();
        idle();
        GridView emoji = chat.findViewById(R.id.chat_emotion_grid);
        // Clicking grid item 0 puts the code "[e01]" into the text box, as the next assertion
        // shows; that code, not a picture, is what gets stored and relayed.
        emoji.performItemClick(emoji.getChildAt(0), 0, 0);
        EditText text = chat.findViewById(R.id.edit_text);
        text.append("你好");
        assertEquals("[e01]你好", text.getText().toString());
        chat.findViewById(R.id.emotion_send).performClick();

        // Row 1 is the only row this chat can have, so its content and state are this send's.
        Message sent = waitForMessage(VIP, 1);
        assertEquals("[e01]你好", sent.getContent());
        assertEquals(MessageState.SENT_SUCCESSFULLY, sent.getState());
        // A successful send empties the text box.
        assertEquals("", text.getText().toString());
        // relayed parses the JSON text inside the first relayed IM message from VIP; type 0 is
        // text here, while photos, voice notes and videos use 1, 2 and 3 in the tests below.
        JsonObject im = relayed(VIP);
        assertEquals(0, im.get("type").getAsInt());
        assertEquals("[e01]你好", im.get("content").getAsString());

        RecyclerView list = chat.findViewById(R.id.chat_list);
        waitUntil("the bubble", () -> list.getChildCount() == 1);
        TextView bubble = list.getChildAt(0).findViewById(R.id.item_message_sender_tv_content);
        assertEquals("[e01]你好", bubble.getText().toString());
        // Characters 0 to 5 are exactly "[e01]", so one ImageSpan there means the code is drawn as
        // a single emoji picture while the text itself keeps the code.
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, 5, ImageSpan.class).length);
    }

    @Test
    public void emptyTextSendsNothingAndANonVipGetsTheVipDialog() {
        MessageActivity chat = openChat(NOT_VIP);
        EditText text = chat.findViewById(R.id.edit_text);
        // A text of spaces counts as empty: no dialog appears, so the blank check runs before the
        // member check.
        text.setText("   ");
        chat.findViewById(R.id.emotion_send).performClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        text.setText("你好");
        chat.findViewById(R.id.emotion_send).performClick();
        idle();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        assertEquals("只有会员才能发送信息，是否充值会员？",
                ((TextView) vip.findViewById(R.id.text_content)).getText().toString());
        // The refused non-member leaves nothing in the database and nothing at the relay.
        assertTrue(stored(NOT_VIP).isEmpty());
        assertTrue(sentIm(NOT_VIP).isEmpty());

        // Releasing the IM client takes the chat connection down; a non-member's send must still
        // store nothing rather than a failed row.
        ClientCoreSDK.getInstance().release();
        text.setText("你好");
        chat.findViewById(R.id.emotion_send).performClick();
        idle();
        assertTrue("nothing stored for a non-member while the chat is down", stored(NOT_VIP).isEmpty());
    }

    @Test
    public void aTextSentWhileTheChatIsDownIsStoredAsFailed() {
        MessageActivity chat = openChat(VIP);
        // With the IM client released, a member's text is still stored, but marked SEND_FAILED,
        // and nothing reaches the relay.
        ClientCoreSDK.getInstance().release();
        ((EditText) chat.findViewById(R.id.edit_text)).setText("你好");
        chat.findViewById(R.id.emotion_send).performClick();
        idle();
        assertEquals(MessageState.SEND_FAILED, stored(VIP).get(0).getState());
        assertTrue(sentIm(VIP).isEmpty());
    }

    @Test
    public void withNoAccountTheChatOpensAndAVideoCallAfterTheFreeOneAsksForVip() {
        // No account is signed in here; the chat must still open and take a send without failing.
        MessageActivity chat = launch(MessageActivity.class, chatIntent());
        ((EditText) chat.findViewById(R.id.edit_text)).setText("你好");
        chat.findViewById(R.id.emotion_send).performClick();
        // The add button opens the function panel; idle lets it lay out before its video-call
        // button is clicked.
        chat.findViewById(R.id.emotion_add).performClick();
        idle();
        chat.findViewById(R.id.chat_video_chat).performClick();
        // The first video call starts VideoChatConnectActivity; the second click gets the member
        // dialog instead.
        assertEquals(VideoChatConnectActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
        chat.findViewById(R.id.chat_video_chat).performClick();
        assertEquals("只能体验一次视频聊天，继续体验需要会员权限，是否马上开通会员？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_content)).getText().toString());
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndSent() throws IOException {
        MessageActivity chat = openChat(VIP);
        chat.findViewById(R.id.emotion_add).performClick();
        idle();
        chat.findViewById(R.id.chat_function_photograph).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        // The support library can pack a fragment index above the low 16 bits of a request code,
        // so masking with 0xffff leaves the activity's own code, 6 for the camera.
        assertEquals("the camera's own request code", 6, asked.requestCode & 0xffff);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting on the application first makes permission checks agree with the granted result
        // passed here, as if the user had allowed the request.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("the camera opens once allowed", MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(chat).getNextStartedActivityForResult().intent.getAction());

        chat.findViewById(R.id.chat_function_photo).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The file has content; the refused-upload test below differs only in giving an empty
        // file.
        File picture = write(new File(chat.getCacheDir(), "p.png"), "gallery picture");
        // receiveResult hands the file's URI back to the chat as the gallery would.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Message photo = waitForMessage(VIP, 1);
        assertEquals(MessageTypeEntity.MESSAGE_IMAGE_TYPE_RIGHT, photo.getType());
        assertEquals(MessageState.SENT_SUCCESSFULLY, photo.getState());
        // The stored content is the uploaded file's URL, not the local path.
        assertTrue(photo.getContent().startsWith(FILES) && photo.getContent().endsWith(".png"));
        JsonObject im = relayed(VIP);
        assertEquals(1, im.get("type").getAsInt());
        assertEquals(photo.getContent(), im.get("content").getAsString());
    }

    @Test
    public void aRefusedUploadSendsNothing() throws IOException {
        MessageActivity chat = openChat(VIP);
        chat.findViewById(R.id.emotion_add).performClick();
        idle();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.chat_function_photo).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        File empty = new File(chat.getCacheDir(), "empty.png");
        write(empty, "");
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        // Waiting until OkGo has no running calls means the upload has been answered, and idle
        // then runs the callbacks it posted; without both, the empty checks below would pass
        // before the upload finished.
        waitUntil("the upload answered", () -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
        assertTrue(stored(VIP).isEmpty());
        assertTrue(sentIm(VIP).isEmpty());
    }

    /** The device's microphone: what a recording writes into its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Runs the shadow's own start, then writes a small AMR header and text to the output path
         * so the voice upload has a non-empty .amr file.
         */
        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                write(new File(getOutputPath()), "#!AMR\nvoice");
            } catch (IOException e) {
                // The override declares no checked exception, so a write failure is rethrown
                // unchecked and fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aVoiceNoteHeldAndReleasedIsUploadedAndSentWithItsSeconds() {
        MessageActivity chat = openChat(VIP);
        grant(Manifest.permission.RECORD_AUDIO);
        // Switching to voice mode shows the hold-to-talk view that the touches below go to.
        chat.findViewById(R.id.emotion_voice).performClick();
        View hold = chat.findViewById(R.id.voice_text);
        assertEquals(View.VISIBLE, hold.getVisibility());
        touch(hold, MotionEvent.ACTION_DOWN);
        // Robolectric moves SystemClock with the main looper, so holding for three seconds of
        // looper time is what gives the stored length of 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(hold, MotionEvent.ACTION_UP);

        Message voice = waitForMessage(VIP, 1);
        assertEquals(MessageTypeEntity.MESSAGE_AUDIO_TYPE_RIGHT, voice.getType());
        // The length is stored in the row's second field and relayed as "second" in the IM
        // content.
        assertEquals(3, voice.getSecond());
        assertTrue(voice.getContent().startsWith(FILES) && voice.getContent().endsWith(".amr"));
        JsonObject im = relayed(VIP);
        assertEquals(2, im.get("type").getAsInt());
        assertEquals(3, im.get("second").getAsInt());
        assertEquals(voice.getContent(), im.get("content").getAsString());
    }

    @Test
    public void aRecordedVideoIsUploadedSentAndPlaysWhenTapped() {
        MessageActivity chat = openChat(VIP);
        chat.findViewById(R.id.emotion_add).performClick();
        idle();
        chat.findViewById(R.id.chat_function_video).performClick();
        Intent toRecord = nextStarted(chat);
        // The recorder is started with record_type set to chat_video.
        assertEquals("chat_video", toRecord.getStringExtra("record_type"));
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RecordActivity record = launch(RecordActivity.class, toRecord);
        // The first click starts recording and the second stops it; the recorder then starts the
        // confirm screen, whose intent nextStarted returns.
        record.findViewById(R.id.record_button).performClick();
        record.findViewById(R.id.record_button).performClick();
        ConfirmVideoActivity confirm = launch(ConfirmVideoActivity.class, nextStarted(record));
        confirm.findViewById(R.id.image_confirm).performClick();

        Message video = waitForMessage(VIP, 1);
        assertEquals(MessageTypeEntity.MESSAGE_VIDIO_TYPE_RIGHT, video.getType());
        assertTrue(video.getContent().startsWith(FILES) && video.getContent().endsWith(".mp4"));
        // For a video the stored content and videoUrl are the same uploaded URL, and both are
        // relayed.
        assertEquals(video.getContent(), video.getVideoUrl());
        // Confirming closes the confirm screen.
        assertTrue(confirm.isFinishing());
        JsonObject im = relayed(VIP);
        assertEquals(3, im.get("type").getAsInt());
        assertEquals(video.getContent(), im.get("content").getAsString());
        assertEquals(video.getContent(), im.get("videoUrl").getAsString());

        RecyclerView list = chat.findViewById(R.id.chat_list);
        waitUntil("the video bubble", () -> list.getChildCount() == 1);
        tap(list, list.getChildAt(0).findViewById(R.id.chat_video));
        Intent play = nextStarted(chat);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The tapped bubble starts PlayVideoActivity with the uploaded URL as its path extra.
        assertEquals(video.getContent(), play.getStringExtra("path"));
    }

    @Test
    public void aSentVideoThatCannotBeOpenedGetsNoFrame() {
        String url = FILES + "gone.mp4";
        // Makes MediaMetadataRetriever throw for this URL with an empty header map, so any attempt
        // to read a frame from the video fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<String, String>()),
                new IllegalArgumentException("cannot open"));
        startSignedIn(VIP);
        Message video = new Message();
        video.setType(MessageTypeEntity.MESSAGE_VIDIO_TYPE_RIGHT);
        video.setOwner(VIP);
        video.setAccount(PEER);
        video.setContent(url);
        // The row is inserted before the chat opens, with owner VIP and account PEER, so the chat
        // loads it from the database as an already-sent video.
        new MessageDao(RuntimeEnvironment.getApplication()).addMessage(video);

        RecyclerView list = (RecyclerView) launch(MessageActivity.class, chatIntent()).findViewById(R.id.chat_list);
        // The failed frame read must still leave the row bound with its
        // item_message_sender_pb_success view visible instead of breaking the list.
        waitUntil("the frame step done", () -> list.getChildCount() == 1 && list.getChildAt(0)
                .findViewById(R.id.item_message_sender_pb_success).getVisibility() == View.VISIBLE);
    }

    /** The device's address service: the street of any place. */
    @Implements(Geocoder.class)
    public static class AddressService {
        /**
         * Reports a geocoder as present so the app goes on to ask it for an address.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "北京市朝阳区建国路");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = AddressService.class)
    public void theLocationIsPutIntoTheTextBox() {
        aFixIsAtHand();
        MessageActivity chat = openChat(VIP);
        chat.findViewById(R.id.emotion_add).performClick();
        idle();
        chat.findViewById(R.id.chat_function_address).performClick();
        idle();
        // The address line goes into the text box to be sent as text.
        assertEquals("北京市朝阳区建国路", ((EditText) chat.findViewById(R.id.edit_text)).getText().toString());
        // the address stays inside the app: no broadcast that other apps could receive
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    @Config(shadows = AddressService.class)
    public void leavingTheChatBeforeTheFixStopsTheLocation() {
        aFixIsAtHand();
        startSignedIn(VIP);
        // Built with a controller so the same chat can be paused, stopped and destroyed later.
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class, chatIntent()).setup();
        chat.get().findViewById(R.id.emotion_add).performClick();
        idle();
        List<Intent> addresses = new ArrayList<>();
        // Collects any local "send_address" broadcast, the channel the address would arrive on.
        LocalBroadcastManager.getInstance(chat.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                addresses.add(intent);
            }
        }, new IntentFilter("send_address"));
        chat.get().findViewById(R.id.chat_function_address).performClick();
        // The chat is destroyed right after the click, before idle runs any posted work; the empty
        // list after idle means destroying it stopped the address from arriving.
        chat.pause().stop().destroy();
        idle();
        assertTrue(addresses.isEmpty());
    }

    private static void aFixIsAtHand() {
        // Grants the phone-state, location and storage permissions the address button needs.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets a last known GPS fix so a location is at hand; AddressService ignores the
        // coordinates, so any valid fix would do.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(116.46);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    // ---- shared with the other message tests ----

    /** Signs in and opens the chat with PEER as a profile's chat button does. */
    private static MessageActivity openChat(String me) {
        startSignedIn(me);
        return launch(MessageActivity.class, chatIntent());
    }

    /** The intent a profile's chat button opens the chat with PEER with. */
    private static Intent chatIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
        intent.putExtra("account_name", "王悦");
        intent.putExtra("user_account", PEER);
        // The icon URL comes from the backend's own record for PEER.
        intent.putExtra("user_icon", Backend.user(PEER).get("iconUrl").getAsString());
        return intent;
    }

    /** The messages stored for the chat of me with PEER, oldest first. */
    static List<Message> stored(String me) {
        // Fixed to the chat with PEER, the only peer these tests talk to.
        return stored(me, PEER);
    }

    public static List<Message> stored(String me, String other) {
        List<Message> messages = new ArrayList<>();
        // Only type, content, state, second and video_url are copied into each Message; every
        // other field keeps its default. try-with-resources closes the cursor even if reading
        // fails.
        try (Cursor c = new MessageDao(RuntimeEnvironment.getApplication()).queryMessage(me, other)) {
            while (c.moveToNext()) {
                Message m = new Message();
                m.setType(c.getInt(c.getColumnIndex("type")));
                m.setContent(c.getString(c.getColumnIndex("content")));
                m.setState(c.getInt(c.getColumnIndex("state")));
                m.setSecond(c.getInt(c.getColumnIndex("second")));
                m.setVideoUrl(c.getString(c.getColumnIndex("video_url")));
                messages.add(m);
            }
        }
        return messages;
    }

    private static Message waitForMessage(String me, int count) {
        // stored queries the database again on each poll and each call, so this sees rows written
        // by background work.
        waitUntil("message " + count + " stored", () -> stored(me).size() >= count);
        // count is 1-based: count 1 returns the row at index 0.
        return stored(me).get(count - 1);
    }

    /** The contents of the IM messages the relay passed on from a user, in order. */
    private static List<JsonObject> sentIm(String from) {
        List<JsonObject> contents = new ArrayList<>();
        for (JsonElement e : Backend.imMessages()) {
            JsonObject m = e.getAsJsonObject();
            // Filtering by sender keeps the NOT_VIP tests from seeing other accounts' messages;
            // each kept content string is itself JSON and is parsed into an object.
            if (m.get("from").getAsString().equals(from))
                contents.add(new JsonParser().parse(m.get("content").getAsString()).getAsJsonObject());
        }
        return contents;
    }

    /** Waits for the relay to pass on the first IM message from a user; returns its content. */
    private static JsonObject relayed(String from) {
        waitUntil("the message relayed", () -> !sentIm(from).isEmpty());
        return sentIm(from).get(0);
    }

    private static void grant(String... permissions) {
        // Grants on the application, so permission checks in every activity of the test see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, unlike idleFor
        // in the voice test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File write(File file, String content) throws IOException {
        // Creates any missing parent folders first; empty content gives a zero-length file, as the
        // refused-upload test needs.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Both times are now and the point (5, 5) lies inside the view, so a DOWN then an UP make
        // a press and a release.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

}
