/*
 * Covers MyFragment inside MainActivity for seed user 100001. openMeTab logs in, opens the tab and
 * keeps the activity and the fragment's root view in fields that every helper reads, so each test
 * calls it first. The album and video pages are reached through the ViewPager's adapter and
 * checked by item count and lock icon. Uploads start from the fragment's menu and pass through a
 * picker result or the recorder, then a lock question. They are then checked on the backend user,
 * on the stored account and in the refreshed tab.
 */
package com.torsavio.social.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.view.activity.ApproveActivty;
import com.torsavio.social.view.activity.BaseInformationActivity;
import com.torsavio.social.view.activity.GiftActivity;
import com.torsavio.social.view.activity.MainActivity;
import com.torsavio.social.view.activity.MeTabCase;
import com.torsavio.social.view.activity.MoneyActivity;
import com.torsavio.social.view.activity.SettingActivity;
import com.torsavio.social.view.activity.VipActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The me tab (MyFragment): header, album and video tabs, adding photos and a video, its buttons. */
public class MyFragmentTest extends MeTabCase {

    private MainActivity main;
    private View me;

    /** Logs 100001 in (2 photos, one locked; 1 video) and opens the me tab. */
    private void openMeTab() {
        logIn("100001");
        main = launch(MainActivity.class);
        main.findViewById(R.id.main_tab_my).performClick();
        // The tab's fragment is found among the activity's fragments, and its root view becomes
        // me. If no MyFragment is attached, me stays null.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MyFragment)
                me = f.getView();
    }

    private String text(int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }

    /** The rows of the album (0) or video (1) tab. */
    private RecyclerView.Adapter<?> tab(int page) {
        ViewPager pager = me.findViewById(R.id.viewpager);
        // The page's fragment comes from the pager's adapter, and the adapter of its list supplies
        // the item count.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return ((RecyclerView) tab.getView().findViewById(R.id.fragment_list_rv)).getAdapter();
    }

    /** Whether the album tab shows the photo at position as locked. */
    private boolean lockShown(int position) {
        ViewPager pager = me.findViewById(R.id.viewpager);
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView list = tab.getView().findViewById(R.id.fragment_list_rv);
        // The row must be laid out, because findViewByPosition returns null for a position with no
        // view and the chained call would then throw.
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.imageview_album_lock)
                .getVisibility() == View.VISIBLE;
    }

    private void menuItem(int position) {
        ViewGroup menu = me.findViewById(R.id.id_menu);
        // Child 0 opens the menu, and the other children are its entries. The tests use 1 to pick
        // photos and 3 to record a video.
        menu.getChildAt(0).performClick();
        menu.getChildAt(position).performClick();
    }

    /** Answers the upload's lock question: yes locks the new files. */
    private static void answerLockQuestion(boolean lock) {
        // The question comes asynchronously, so the wait requires a showing dialog with the yes
        // button before its message is checked.
        waitUntil("the lock question", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ld_btn_yes) != null);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("是否对文件进行加密", ((TextView) question.findViewById(R.id.ld_message)).getText().toString());
        question.findViewById(lock ? R.id.ld_btn_yes : R.id.ld_btn_no).performClick();
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The resource is read from the test classpath under /backend-files/. REPLACE_EXISTING
        // overwrites a copy left in the cache dir instead of failing.
        try (InputStream in = MyFragmentTest.class.getResourceAsStream("/backend-files/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Test
    public void headerTabsAndButtons() {
        openMeTab();
        assertEquals("林小雨", text(R.id.text_name));
        assertEquals("23岁", text(R.id.text_age));
        assertEquals("现居于北京", text(R.id.text_address));
        assertEquals("3", text(R.id.textView_level));
        // The seed user starts non-VIP, so the VIP mark stays hidden until the stored account
        // changes.
        assertEquals(View.GONE, me.findViewById(R.id.vip).getVisibility());
        waitUntil("the album and video tabs", () -> tab(0).getItemCount() == 2 && tab(1).getItemCount() == 1);
        assertEquals(false, lockShown(0));
        assertEquals(true, lockShown(1));

        // Only the local account row changes here. The broadcast then makes the tab re-read it,
        // and that is what shows the mark.
        AccountDao dao = new AccountDao(main);
        Account account = dao.getCurrentAccount();
        account.setIsVip(1);
        dao.updateAccount(account);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("update_date_view"));
        waitUntil("the VIP mark", () -> me.findViewById(R.id.vip).getVisibility() == View.VISIBLE);

        int[] buttons = {R.id.relative_setting, R.id.linearlayout_approve, R.id.linearlayout_gift,
                R.id.linearlayout_vip, R.id.linearlayout_money, R.id.ll_setting};
        Class<?>[] screens = {BaseInformationActivity.class, ApproveActivty.class, GiftActivity.class,
                VipActivity.class, MoneyActivity.class, SettingActivity.class};
        // buttons[i] must open screens[i], so the two arrays have to stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            me.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void pickedPhotosAreUploadedLockedAndTheAlbumTabRefreshes() throws Exception {
        openMeTab();
        waitUntil("the album tab", () -> tab(0).getItemCount() == 2);
        menuItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Two files go into one ClipData, the way a multi-select picker returns them.
        // receiveResult delivers them to the activity as the pick's result.
        ClipData photos = ClipData.newRawUri("photos", Uri.fromFile(picture("p3.png")));
        photos.addItem(new ClipData.Item(Uri.fromFile(picture("p4.png"))));
        Intent picked = new Intent();
        picked.setClipData(photos);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        // Answering yes locks both uploads, so rows 2 and 3 show the lock and the backend stores
        // isVisible 0 for the last one.
        answerLockQuestion(true);
        waitUntil("the refreshed album tab", () -> tab(0).getItemCount() == 4);
        waitUntil("the new photos shown locked", () -> lockShown(2) && lockShown(3));
        JsonArray album = Backend.user("100001").getAsJsonArray("alumn");
        assertEquals(4, album.size());
        assertEquals(0, album.get(3).getAsJsonObject().get("isVisible").getAsInt());
        // The URL the server stored for the fourth photo must match the one in the locally stored
        // album JSON. This shows the account copy was updated from the upload.
        assertEquals(album.get(3).getAsJsonObject().get("url").getAsString(),
                new JSONArray(new AccountDao(main).getCurrentAccount().getAlaum())
                        .getJSONObject(3).getString("url"));
    }

    /** Hands the picked files to the me tab as the picker would. */
    private void pick(File... files) {
        menuItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The first file creates the ClipData and each further file is added as an item, so one
        // call hands over one or several files.
        ClipData photos = ClipData.newRawUri("photos", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++)
            photos.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent picked = new Intent();
        picked.setClipData(photos);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void aFailedUploadClosesItsProgressDialogAndSaysSo() throws Exception {
        openMeTab();
        waitUntil("the album tab", () -> tab(0).getItemCount() == 2);
        // An empty file still reaches the server, which refuses it; this is the first failure
        // path.
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.png");
        empty.createNewFile();
        pick(empty); // the server refuses an empty file: state 0
        waitUntil("the refusal", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());

        // Clears the first toast, so the next wait can only match the toast of the second failure.
        ShadowToast.reset();
        // With the backend stopped, the second upload fails on the network instead. It too must
        // close its progress dialog and leave the album at 2.
        Backend.stop();
        pick(picture("p3.png"));
        waitUntil("the network failure", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, tab(0).getItemCount());
    }

    @Test
    public void aRecordedVideoIsUploadedAndTheVideoTabRefreshes() throws Exception {
        openMeTab();
        waitUntil("the video tab", () -> tab(1).getItemCount() == 1);
        // Entry 3 starts the recorder rather than a picker, with record_type personal_video;
        // recordAndConfirm then completes the recording.
        menuItem(3);
        Intent record = nextStarted(main);
        assertEquals("personal_video", record.getStringExtra("record_type"));
        recordAndConfirm(record);

        // Answering no leaves the new video unlocked.
        answerLockQuestion(false);
        waitUntil("the refreshed video tab", () -> tab(1).getItemCount() == 2);
        assertEquals(2, Backend.user("100001").getAsJsonArray("video").size());
        assertEquals(2, tab(1).getItemViewType(1));
        // the new list reaches the tab inside the app only: no broadcast other apps could send or read
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Account stored = new AccountDao(main).getCurrentAccount();
        assertEquals(2, new JSONArray(stored.getVideo()).length());
        // The album still holds the two seed photos, so the video upload left the stored album
        // unchanged.
        assertEquals(2, new JSONArray(stored.getAlaum()).length());
    }
}
