/*
 * Tests the login screen. Login with ID and password stores the account as current and starts the
 * main screen. Empty fields are caught locally, while a wrong password and an unknown user are
 * answered by the server with toasts and leave no account stored. WeChat and QQ sign-in are driven
 * through SocialApi test results: with no result set, nothing is started; otherwise the screen
 * logs in with a server account created for that platform. With the backend stopped, both social
 * sign-ins show the server error toast and close their progress dialog.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.config.TextConfig;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.twowater.socialsharesdk.PlatformType;
import com.twowater.socialsharesdk.SocialApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** LoginActivity with ID and password, with WeChat / QQ, and its agreement link. */
public class LoginTest extends AppTestCase {

    /**
     * Reads the account the login stored as current; it is null when no login has succeeded.
     */
    private static Account current() {
        return new AccountDao(RuntimeEnvironment.getApplication()).getCurrentAccount();
    }

    /**
     * Only fills and submits the form; callers wait for the outcome, since the server's answer
     * arrives later.
     */
    private static void logIn(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.et_printf_account)).setText(id);
        ((EditText) login.findViewById(R.id.et_printf_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void idAndPasswordLogInAndOpenMainActivity() {
        LoginActivity login = launch(LoginActivity.class);
        logIn(login, "100002", "123456");

        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100002", current().getAccount());
        assertEquals("123456", current().getPassword());
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnknownUserGiveTheirMessages() {
        LoginActivity login = launch(LoginActivity.class);
        // Empty fields are checked before any request is made, so their toasts can be asserted at
        // once without waiting.
        logIn(login, "", "123456");
        assertEquals("请输入ID号", ShadowToast.getTextOfLatestToast());
        logIn(login, "100002", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        logIn(login, "100002", "bad");
        waitUntil("the wrong-password message", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "999999", "123456");
        waitUntil("the unknown-user message", () -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(current());
    }

    @Test
    public void weChatAndQqSignInLogInTheirOwnServerAccount() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.imageview_login_wechat).performClick();
        // Idling the main looper lets the social callback run; with no test result set, the screen
        // must start nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("a cancelled sign-in goes nowhere", shadowOf(login).getNextStartedActivity());

        SocialApi.setTestResult(PlatformType.WEIXIN, Collections.singletonMap("code", "wx-code-1"));
        login.findViewById(R.id.imageview_login_wechat).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        String weChatUser = current().getAccount();
        // The stored password of the WeChat account is the one the server holds for the new user,
        // not anything typed.
        assertEquals(Backend.user(weChatUser).get("password").getAsString(), current().getPassword());

        LoginActivity again = launch(LoginActivity.class);
        java.util.Map<String, String> qq = new java.util.HashMap<>();
        qq.put("access_token", "token");
        qq.put("openid", "qq-open-1");
        SocialApi.setTestResult(PlatformType.QQ, qq);
        again.findViewById(R.id.imageview_login_qq).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // The QQ account is expected to be created right after the WeChat one, so its id is the
        // next number, and it must be online on the server.
        int qqUser = Integer.parseInt(weChatUser) + 1;
        assertEquals(true, Backend.online(qqUser));
    }

    @Test
    public void failedWeChatOrQqLoginRequestClosesTheDialogAndSaysSo() {
        Backend.stop();
        LoginActivity login = launch(LoginActivity.class);
        SocialApi.setTestResult(PlatformType.WEIXIN, Collections.singletonMap("code", "wx-code-2"));
        login.findViewById(R.id.imageview_login_wechat).performClick();
        waitUntil("the WeChat failure message", () -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clearing the toasts keeps the WeChat failure message from satisfying the QQ wait.
        ShadowToast.reset();
        java.util.Map<String, String> qq = new java.util.HashMap<>();
        qq.put("access_token", "token");
        qq.put("openid", "qq-open-2");
        SocialApi.setTestResult(PlatformType.QQ, qq);
        login.findViewById(R.id.imageview_login_qq).performClick();
        waitUntil("the QQ failure message", () -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void agreementLinkShowsTheAgreement() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_showagreement).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ShowAgreementActivity.class.getName(), next.getComponent().getClassName());

        ShowAgreementActivity agreement = launch(ShowAgreementActivity.class, next);
        // The agreement screen must show exactly the text held in TextConfig.showAgreement.
        assertEquals(TextConfig.showAgreement,
                ((TextView) agreement.findViewById(R.id.tv_showagreement_scrow)).getText().toString());
    }
}
