/*
 * Exercises the change-password flow opened from the settings screen. A verification code is
 * requested for the phone stored on the current account and then checked. The activity then swaps
 * its fl container to ChangePasswordFragment, where the new password is typed twice. SMSSDK
 * exposes the last code sent to a number, which the tests use both as the right code and to tell
 * whether anything was sent. Success is checked on the server record, on the stored account and by
 * logging in again with the new password; failure cases stop the backend or store a malformed
 * phone.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.view.fragment.ChangePasswordFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** ChangePassActivity: SMS code to the stored phone, then the new password twice -> user/updateUserPassword. */
public class ChangePasswordTest extends AccountTestCase {

    private static ChangePassActivity openChangePassword() {
        SettingActivity setting = launch(SettingActivity.class);
        setting.findViewById(R.id.relative_password).performClick(); // a row the code hides
        return launch(ChangePassActivity.class, nextStarted(setting));
    }

    private static void type(ChangePassActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeToTheStoredPhoneLetsTheUserSetANewPassword() {
        logIn("100001");
        ChangePassActivity screen = openChangePassword();
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.textview_phone)).getText().toString());
        screen.findViewById(R.id.btn_code).performClick();
        assertEquals("已成功发送验证码短信", ShadowToast.getTextOfLatestToast());
        String code = SMSSDK.getLastCode("13800000001");

        // Picking between 0000 and 1111 guarantees a code that differs from the real one, whatever
        // code was sent.
        type(screen, R.id.et_verification_code, code.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.btn_next).performClick();
        waitUntil("the wrong-code message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.et_verification_code, code);
        screen.findViewById(R.id.btn_next).performClick();
        // The fragment is swapped in asynchronously, and its view must exist before the password
        // fields can be found through the activity.
        waitUntil("the new-password step", () -> {
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fl);
            return shown instanceof ChangePasswordFragment && shown.getView() != null;
        });
        type(screen, R.id.et_password, "newpass1");
        type(screen, R.id.et_password_again, "newpass1");
        screen.findViewById(R.id.btn_next).performClick();
        waitUntil("the screen closed after the change", screen::isFinishing);

        waitUntil("the new password on the server", () -> "newpass1".equals(Backend.user("100001").get("password").getAsString()));
        waitUntil("the new password stored", () -> "newpass1".equals(current().getPassword()));
        // Logging in again with the new password must reach the main screen and store the same
        // account.
        assertEquals("100001", logIn("100001", "newpass1").getAccount());
    }

    @Test
    public void badStoredPhoneNumberGivesItsToastAndSendsNothing() {
        Account account = logIn("100002");
        // The phone is changed only in the local store, which is where the screen takes the number
        // it shows and sends to.
        account.setPhone("12345");
        new AccountDao(RuntimeEnvironment.getApplication()).updateAccount(account);

        ChangePassActivity screen = openChangePassword();
        screen.findViewById(R.id.btn_code).performClick();
        assertEquals("输入电话号码有误", ShadowToast.getTextOfLatestToast());
        assertNull(SMSSDK.getLastCode("12345"));
    }

    @Test
    public void failedPasswordChangeKeepsTheScreenAndSaysSo() {
        logIn("100001");
        ChangePassActivity screen = openChangePassword();
        screen.findViewById(R.id.btn_code).performClick();
        type(screen, R.id.et_verification_code, SMSSDK.getLastCode("13800000001"));
        screen.findViewById(R.id.btn_next).performClick();
        waitUntil("the new-password step", () -> screen.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof ChangePasswordFragment);

        Backend.stop();
        type(screen, R.id.et_password, "newpass1");
        type(screen, R.id.et_password_again, "newpass1");
        screen.findViewById(R.id.btn_next).performClick();
        waitUntil("the failure message", () -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // When the server call fails, the locally stored password stays the seed one.
        assertEquals("123456", current().getPassword());
    }

    @Test
    public void phonesWithTodaysMobilePrefixesGetACode() {
        Account account = logIn("100002");
        // Numbers with these mobile prefixes must pass the screen's phone check and each get a
        // code.
        for (String phone : new String[]{"14712345678", "16612345678", "17712345678", "19912345678"}) {
            account.setPhone(phone);
            new AccountDao(RuntimeEnvironment.getApplication()).updateAccount(account);
            openChangePassword().findViewById(R.id.btn_code).performClick();
            assertEquals(phone, "已成功发送验证码短信", ShadowToast.getTextOfLatestToast());
            assertNotNull(phone, SMSSDK.getLastCode(phone));
        }
    }
}
