/*
 * Checks SettingActivity's update path and its logout. openUpdate goes from the settings row to
 * UpdateActivity and taps the check. With the backend's newer version, the positive button of the
 * AlertDialog downloads the APK and hands it to the installer through an ACTION_VIEW intent. Once
 * the installed versionCode matches the newest, a toast says the app is up to date. Logout must
 * leave the IM server, clear the current account and open MainActivity.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** SettingActivity's update check (UpdateActivity -> UpdateChecker -> app/version) and logout. */
public class SettingsTest extends AccountTestCase {

    private static UpdateActivity openUpdate() {
        SettingActivity setting = launch(SettingActivity.class);
        setting.findViewById(R.id.relative_update).performClick();
        // UpdateActivity is launched from the intent SettingActivity started, and the check is
        // tapped on it; its result arrives asynchronously, so callers wait for it.
        UpdateActivity update = launch(UpdateActivity.class, nextStarted(setting));
        update.findViewById(R.id.tv_check_updata).performClick();
        return update;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        UpdateActivity update = openUpdate();
        // Only a showing AlertDialog counts, so an earlier dialog of another kind is not mistaken
        // for the update offer.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is stored under the app's external Downloads directory, named after version
        // 1.1, and must match the APK the backend serves byte for byte.
        File apk = new File(update.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_1.1.apk");
        File served = new File(Backend.class.getResource("/backend-files/app-1.1.apk").toURI());
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void newestVersionInstalledSaysUpToDate() {
        // The installed app is the version the backend knows as the newest.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ru.ec.tm").versionCode = 2;
        openUpdate();
        waitUntil("the up-to-date message", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutLeavesTheImServerAndTheAccountAndOpensMain() {
        logIn("100002");
        waitUntil("the IM login", () -> Backend.online(100002));
        SettingActivity setting = launch(SettingActivity.class);
        // The logout row is GONE in this state, but performClick still runs its listener.
        assertEquals(View.GONE, setting.findViewById(R.id.relative_logout).getVisibility());
        setting.findViewById(R.id.relative_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ld_btn_yes).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        // The local current account is cleared at once, while the IM logout is asynchronous and so
        // is waited on.
        assertNull(current());
        waitUntil("the IM logout", () -> !Backend.online(100002));
    }
}
