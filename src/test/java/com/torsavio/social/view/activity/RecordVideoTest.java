package com.torsavio.social.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.view.fragment.MyFragment;
import com.torsavio.social.view.fragment.VideoTabFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** E5: a video recorded with the camera stand-in, confirmed and uploaded for a chat, the profile or approval. */
public class RecordVideoTest extends VideoTestCase {

    /** Records a clip on the RecordActivity the given screen started and confirms it; returns the confirm screen. */
    private static ConfirmVideoActivity recordAndConfirm(Activity from, String recordType) {
        Intent record = nextStarted(from);
        assertEquals(recordType, record.getStringExtra("record_type"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RecordActivity recorder = launch(RecordActivity.class, record);
        recorder.findViewById(R.id.record_button).performClick();
        recorder.findViewById(R.id.record_button).performClick();
        ConfirmVideoActivity confirm = launch(ConfirmVideoActivity.class, nextStarted(recorder));
        confirm.findViewById(R.id.image_confirm).performClick();
        return confirm;
    }

    /** Whether a chat video message (IM type 3) with this URL went through the relay. */
    private static boolean sentOverIm(String url) {
        for (JsonElement m : Backend.imMessages()) {
            JsonObject sent = new JsonParser().parse(m.getAsJsonObject().get("content").getAsString()).getAsJsonObject();
            if (sent.get("type").getAsInt() == 3 && url.equals(sent.get("content").getAsString()))
                return true;
        }
        return false;
    }

    @Test
    public void chatVideoIsUploadedAndSentInTheChat() throws Exception {
        logIn("100002"); // a VIP in the seed: only members send videos
        MessageActivity messages = launch(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra(MessageActivity.USER_ACCOUNT, "100001").putExtra(MessageActivity.USER_NAME, "100001")
                .putExtra(MessageActivity.USER_ICON, ""));
        messages.findViewById(R.id.emotion_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        messages.findViewById(R.id.chat_function_video).performClick();
        ConfirmVideoActivity confirm = recordAndConfirm(messages, "chat_video");
        waitUntil("the video message", () -> chat("100002", "100001").size() == 1);
        assertTrue(confirm.isFinishing());
        String url = chat("100002", "100001").get(0);
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String recorded = confirm.getIntent().getStringExtra("path");
            assertArrayEquals(Files.readAllBytes(Paths.get(recorded)), served.body().bytes());
        }
        waitUntil("the message sent over IM", () -> sentOverIm(url));
    }

    @Test
    public void personalVideoIsStoredAsAVideoAndTheVideoTabShowsIt() {
        logIn("100007");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.main_tab_my).performClick();
        MyFragment my = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MyFragment)
                my = (MyFragment) f;
        ViewGroup menu = (ViewGroup) my.getView().findViewById(R.id.id_menu);
        menu.getChildAt(0).performClick();
        menu.getChildAt(3).performClick();
        ConfirmVideoActivity confirm = recordAndConfirm(main, "personal_video");
        waitUntil("the encrypt question", () -> "是否对文件进行加密".equals(dialogText(R.id.ld_message)));
        clickInDialog(R.id.ld_btn_no);
        waitUntil("the confirm screen to close", confirm::isFinishing);

        JsonArray videos = Backend.user("100007").getAsJsonArray("video");
        assertEquals(1, videos.size());
        JsonObject video = videos.get(0).getAsJsonObject();
        assertEquals(1, video.get("isVisible").getAsInt());
        String url = video.get("url").getAsString();
        JsonArray stored = new JsonParser().parse(current().getVideo()).getAsJsonArray();
        assertEquals(url, stored.get(0).getAsJsonObject().get("url").getAsString());
        assertEquals("[]", current().getAlaum());

        VideoTabFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof VideoTabFragment)
                tab = (VideoTabFragment) f;
        RecyclerView.Adapter<?> shown = ((RecyclerView) tab.getView().findViewById(R.id.fragment_list_rv)).getAdapter();
        assertEquals(1, shown.getItemCount());
        assertEquals(2, shown.getItemViewType(0));
    }

    @Test
    public void approvalVideoApprovesTheAccount() {
        logIn("100003");
        ApproveActivty approve = launch(ApproveActivty.class);
        ImageView state = (ImageView) approve.findViewById(R.id.imge_approve);
        approve.findViewById(R.id.statebutton_commit).performClick();
        ConfirmVideoActivity confirm = recordAndConfirm(approve, "approve_video");
        waitUntil("the confirm screen to close", confirm::isFinishing);
        assertEquals(1, Backend.user("100003").get("attest").getAsInt());
        waitUntil("the approved state", () -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.icon_cgl);
    }
}
