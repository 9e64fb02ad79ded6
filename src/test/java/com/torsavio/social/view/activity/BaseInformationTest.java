/*
 * Checks the profile editing screen reached from the main screen's settings icon. The avatar is
 * replaced by choosing the album in the dialog and picking a photo, the text fields are edited,
 * and the save button must close the screen. The saved values are then compared with what was
 * typed, with the backend's user record and with the locally stored current account. The avatar is
 * also downloaded again and compared byte for byte with the picked file. The second test starts
 * from a stored account whose profile was never fetched and expects the empty fields to show their
 * hints.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.model.entity.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;

import okio.Okio;

/** BaseInformationActivity from MyFragment's settings icon: avatar -> stm/upLoadFile, edits -> user/updateUserInfo. */
public class BaseInformationTest extends AccountTestCase {

    private static void type(BaseInformationActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void editedProfileAndNewAvatarAreStoredLocallyAndOnTheServer() throws Exception {
        logIn("100002");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.relative_setting).performClick();
        Intent next = nextStarted(main);
        BaseInformationActivity screen = launch(BaseInformationActivity.class, next);

        screen.findViewById(R.id.rela_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ld_btn_no).performClick(); // "相册"
        byte[] picked = pickPhoto(screen);
        // The avatar upload is observed only through the activity's success log line, read from
        // Robolectric's captured logs under its tag.
        waitUntil("the avatar upload", () -> ShadowLog.getLogsForTag("BaseInformationActivity").stream()
                .anyMatch(log -> log.msg.startsWith("上传文件成功")));

        type(screen, R.id.base_information_name, "新名字");
        type(screen, R.id.base_information_age, "30");
        type(screen, R.id.base_information_phone, "13911112222");
        type(screen, R.id.base_information_wechat, "wx_new");
        type(screen, R.id.et_printf_make_friends, "周末爬山");
        screen.findViewById(R.id.relativelayout_right).performClick();
        waitUntil("the saved profile", screen::isFinishing);

        JsonObject user = Backend.user("100002");
        Account stored = current();
        // Each row holds the server field name, the expected value and the value in the stored
        // account. For iconUrl the expected value is the server's own, since the upload chooses
        // that URL.
        String[][] saved = {{"name", "新名字", stored.getName()}, {"age", "30", stored.getAge()},
                {"phone", "13911112222", stored.getPhone()}, {"weChat", "wx_new", stored.getWeChat()},
                {"makeFriend", "周末爬山", stored.getMakeFriend()}, {"iconUrl", user.get("iconUrl").getAsString(), stored.getIconUrl()}};
        for (String[] field : saved) {
            assertEquals(field[0], field[1], user.get(field[0]).getAsString());
            assertEquals(field[0], field[1], field[2]);
        }
        assertTrue(stored.getIconUrl().startsWith("http://app.example:9901/mfd/files/"));
        // Reading the URL back must return exactly the picked PNG bytes, so the file was stored
        // unchanged.
        assertArrayEquals(picked, Okio.buffer(Okio.source(new URL(stored.getIconUrl()).openStream())).readByteArray());
    }

    @Test
    public void accountWhoseProfileWasNeverFetchedOpensWithTheFieldNames() {
        storeAccount("100002", "123456"); // as a start whose stm/getUserInfo failed leaves it
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.relative_setting).performClick();
        BaseInformationActivity screen = launch(BaseInformationActivity.class, nextStarted(main));
        assertEquals("年龄", ((EditText) screen.findViewById(R.id.base_information_age)).getHint().toString());
        assertEquals("交友说明", ((EditText) screen.findViewById(R.id.et_printf_make_friends)).getHint().toString());
    }
}
