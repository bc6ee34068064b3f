/*
 * Robolectric tests that drive the account screens against the test server in server.store and
 * check the intents they start, the preferences they write and the records the server holds.
 * newQqClient runs before and after every test: it clears LoginActivity's static QQ client through
 * reflection, the "wuxjay" preferences and the properties that redirect the QQ and WeChat answers,
 * so each test starts like a new install. Logins by phone, QQ and WeChat are followed to phone
 * binding or the main screen. Registration, forgotten password and phone binding are followed
 * through verification codes and passwords to the screen opened at the end.
 */
package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.talsanex.user.activity.LoginActivity;
import com.talsanex.user.activity.PreferenceActivity;
import com.talsanex.user.activity.RegisterActivity;
import com.talsanex.user.activity.SetPasswordActivity;
import com.talsanex.user.activity.SetPasswordActivity2;
import com.talsanex.user.activity.VerifyActivity;
import com.talsanex.user.activity.VerifyActivity2;
import com.talsanex.user.activity.my.CouponrActivity;
import com.talsanex.user.activity.my.SecurityActivity;
import com.talsanex.user.util.Util;
import com.talsanex.user.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Login (phone, QQ, WeChat), registration, forgotten password, binding a phone. */
public class AccountTest extends JobTest {
    /**
     * Robolectric's application, whose "wuxjay" preferences are the same file the screens read and
     * write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // LoginActivity keeps the QQ client in a static field and its token in preferences: each test
    // starts as a new install would
    @Before
    @After
    public void newQqClient() throws Exception {
        // The field is static, so the receiver given to set is null.
        qqClient().set(null, null);
        // commit writes synchronously, so the next screen started already sees the empty
        // preferences.
        app.getSharedPreferences("wuxjay", Context.MODE_PRIVATE).edit().clear().commit();
        System.clearProperty("talsanex.qq");
        System.clearProperty("talsanex.wechat");
        // WXEntryActivity.apiUrl reads this property on every request; clearing it sends a later
        // test's requests to WeChat's own host.
        System.clearProperty("talsanex.wechat.api");
    }

    @Test
    public void phoneLoginOpensMainAndStoresTheSession() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.phone, "13800000001");
        type(login, R.id.password, "123456");
        click(login, R.id.btn_login);
        awaitNext(login, MainActivity.class);
        // server.store.sessions maps a session id to a user id, so the stored sessionId must be
        // one the server issued for user 1.
        assertEquals("1", server.store.sessions.get(pref("sessionId")));
        assertEquals("1", pref("id"));
        assertEquals("13800000001", pref("phone"));
        assertEquals("旅行者小明", Util.getUser(app, "1").username);
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksThePassword() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.phone, "13800000001");
        // Six characters counting the trailing space, yet refused with the length toast before any
        // request is sent.
        type(login, R.id.password, "12345 ");
        click(login, R.id.btn_login);
        assertEquals("密码最少6位", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password, "1234567");
        click(login, R.id.btn_login);
        // Seven characters pass the local check, so the server answers and refuses the password.
        waitForToast("密码错误");
        // the short password sent nothing: one toast each
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(next(login));
        assertNull(pref("sessionId"));
    }

    @Test
    public void qqLoginBindsAPhoneFirstOrOpensMain() throws Exception {
        // The first QQ login lands on user 3, who goes to phone binding with tag "1"; the second
        // one, for qq-openid-0005, lands on user 5 and the main screen.
        System.setProperty("talsanex.qq", "qq-openid-0003,token3,7776000,QQ阿强,http://localhost/a.png");
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.qq);
        Intent bind = awaitNext(login, VerifyActivity2.class);
        assertEquals("1", bind.getStringExtra("tag"));
        assertEquals("3", server.store.sessions.get(pref("sessionId")));
        // The QQ openid is kept in the same preferences file that storeQqToken writes.
        assertEquals("qq-openid-0003", app.getSharedPreferences("wuxjay", Context.MODE_PRIVATE).getString("openid", null));

        // Called directly to reset the static client between the two logins in one test.
        newQqClient();
        System.setProperty("talsanex.qq", "qq-openid-0005,token5,7776000,QQ小美,http://localhost/b.png");
        login = start(LoginActivity.class, new Intent());
        click(login, R.id.qq);
        awaitNext(login, MainActivity.class);
        assertEquals("5", pref("id"));
    }

    @Test
    public void qqTokenIsRestoredUntilItExpires() throws Exception {
        // The expiry is stored in milliseconds: an hour ahead restores a valid QQ session when the
        // login screen starts.
        storeQqToken(System.currentTimeMillis() + 3600000L);
        start(LoginActivity.class, new Intent());
        assertTrue(((Tencent) qqClient().get(null)).isSessionValid());

        newQqClient();
        // A minute in the past: the restored client reports no valid session.
        storeQqToken(System.currentTimeMillis() - 60000L);
        start(LoginActivity.class, new Intent());
        assertFalse(((Tencent) qqClient().get(null)).isSessionValid());
    }

    /** Taps 微信 on a new login screen and opens the answer WeChat sends back. */
    private WXEntryActivity weChatAnswer(LoginActivity login) {
        click(login, R.id.weixin);
        // The intent the login screen started after the tap is started as WXEntryActivity, whose
        // onCreate hands it to handleIntent.
        return start(WXEntryActivity.class, next(login, WXEntryActivity.class));
    }

    @Test
    public void weChatLoginBindsAPhoneFirstOrOpensMain() {
        // Both OAuth requests of WXEntryActivity go to the test server through apiUrl.
        System.setProperty("talsanex.wechat.api", "http://localhost:" + server.port());
        // The account this openid logs into has no phone, so the flow ends on binding with tag "1"
        // and stores the WeChat nickname as the username.
        System.setProperty("talsanex.wechat", "wx-openid-0009,微信小王,http://localhost/w.png");
        LoginActivity login = start(LoginActivity.class, new Intent());
        WXEntryActivity wx = weChatAnswer(login);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastRequest).scope);
        assertEquals("1", awaitNext(wx, VerifyActivity2.class).getStringExtra("tag"));
        assertEquals("微信小王", Util.getUser(app, pref("id")).username);
        assertEquals(pref("id"), server.store.sessions.get(pref("sessionId")));
        // MyApplication.exit() finishes the login screen as well as the WeChat screen.
        assertTrue(login.isFinishing() && wx.isFinishing());

        // With user 1 holding this openid, the next WeChat login lands on that phone-bound user
        // and opens the main screen.
        server.store.find("users", "id", "1").put("openid", "wx-openid-0001");
        System.setProperty("talsanex.wechat", "wx-openid-0001,小明,http://localhost/m.png");
        awaitNext(weChatAnswer(start(LoginActivity.class, new Intent())), MainActivity.class);
        assertEquals("1", pref("id"));

        System.setProperty("talsanex.wechat", "wx-openid-0010"); // a code WeChat's service does not know
        login = start(LoginActivity.class, new Intent());
        WXEntryActivity refused = weChatAnswer(login);
        // The errcode answer finishes the screen from a network callback, so the test waits for
        // it.
        waitFor(refused::isFinishing);
        System.clearProperty("talsanex.wechat"); // cancelled
        // With no property the answer is not OK, so onResp finishes at once and the check below
        // needs no wait.
        WXEntryActivity cancelled = weChatAnswer(login);
        assertTrue(cancelled.isFinishing());
        // Neither failure touches the login screen, starts another screen or replaces the stored
        // user 1.
        assertFalse(login.isFinishing());
        assertNull(next(refused));
        assertEquals("1", pref("id"));
    }

    @Test
    public void registrationSetsPasswordAndCountriesThenOpensMain() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.btn_regiest);
        RegisterActivity reg = start(RegisterActivity.class, awaitNext(login, RegisterActivity.class));
        type(reg, R.id.phone, "13900000009");
        click(reg, R.id.btn_verification);
        // The code is sent from a network callback, so the test waits until the server holds it.
        waitFor(() -> server.smsCode("13900000009") != null);
        type(reg, R.id.code, server.smsCode("13900000009"));
        // The agreement box is ticked; registration needs it along with the phone and code.
        reg.findViewById(R.id.isagree).performClick();
        click(reg, R.id.btn_login);
        SetPasswordActivity pass = start(SetPasswordActivity.class, awaitNext(reg, SetPasswordActivity.class));
        type(pass, R.id.password, "abcdef");
        type(pass, R.id.sure_password, "abcdef");
        click(pass, R.id.btn_sure);
        Intent toPrefs = awaitNext(pass, PreferenceActivity.class);
        PreferenceActivity prefs;
        synchronized (server.store) { // a slow answer: the continents come after their drop-down has opened
            prefs = start(PreferenceActivity.class, toPrefs);
            click(prefs, R.id.state);
        }
        JSONObject user = server.store.find("users", "uphone", "13900000009");
        assertEquals("abcdef", user.getString("password"));
        // The session stored after the password was set belongs to the new user.
        assertEquals(user.getString("id"), server.store.sessions.get(pref("sessionId")));

        waitForList(prefs, "stateList");
        click(prefs, R.id.state); // opened again, it shows them
        // Six continents, now that the delayed answer has arrived.
        assertEquals(6, dropDown().getAdapter().getCount());
        pick(5); // 大洋洲
        waitForList(prefs, "countryList");
        click(prefs, R.id.country);
        click(prefs, R.id.state);
        pick(1); // 欧洲
        waitForList(prefs, "countryList");
        click(prefs, R.id.country);
        assertEquals(3, dropDown().getAdapter().getCount());
        // Europe's first country becomes the stored preference "39", the id the guide tests use
        // for France.
        pick(0);
        click(prefs, R.id.btn_sure);
        awaitNext(prefs, MainActivity.class);
        assertEquals("39", user.getString("prefs"));
    }

    @Test
    public void registrationChecksPhonePasswordsAndCountry() {
        RegisterActivity reg = start(RegisterActivity.class, new Intent());
        click(reg, R.id.btn_verification);
        // An empty phone is refused on the screen, with no request sent.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        // The server's code for this phone is 654321, so the 123456 entered below fails only on
        // the server, once the passwords match.
        server.store.sms.put("13900000009", "654321");
        Intent info = registerInfo(reg, "13900000009", "123456");
        SetPasswordActivity pass = start(SetPasswordActivity.class, info);
        type(pass, R.id.password, "abcdef");
        type(pass, R.id.sure_password, "abcdeg");
        click(pass, R.id.btn_sure);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(pass, R.id.sure_password, "abcdef");
        click(pass, R.id.btn_sure);
        waitForToast("验证码错误");
        assertNull(next(pass));

        // User 1's preference screen: submitting with no country picked is refused and leaves the
        // stored "32,31" untouched.
        loginAs("1");
        PreferenceActivity prefs = start(PreferenceActivity.class, new Intent());
        click(prefs, R.id.btn_sure);
        assertEquals("请选择国家", ShadowToast.getTextOfLatestToast());
        assertNull(next(prefs));
        // The failed code check created no user for the new phone.
        assertNull(server.store.find("users", "uphone", "13900000009"));
        assertEquals("32,31", server.store.find("users", "id", "1").getString("prefs"));
    }

    @Test
    public void forgottenPasswordIsResetAndThenLogsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.btn_forget_pwd);
        VerifyActivity verify = start(VerifyActivity.class, awaitNext(login, VerifyActivity.class));
        type(verify, R.id.phone, "13800000002");
        click(verify, R.id.btn_verification);
        waitFor(() -> server.smsCode("13800000002") != null);
        type(verify, R.id.code, server.smsCode("13800000002"));
        click(verify, R.id.btn_login);
        SetPasswordActivity2 reset = start(SetPasswordActivity2.class, awaitNext(verify, SetPasswordActivity2.class));
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.sure_password, "newpass1");
        click(reset, R.id.btn_sure);
        waitForToast("密码设置成功");

        login = start(LoginActivity.class, awaitNext(reset, LoginActivity.class)); // the reset ends on the login screen
        type(login, R.id.phone, "13800000002");
        type(login, R.id.password, "newpass1");
        click(login, R.id.btn_login);
        awaitNext(login, MainActivity.class);
        assertEquals("2", pref("id"));
    }

    @Test
    public void bindingAPhoneWithInviteCodeOpensMain() {
        loginAs("3");
        // The invite code YQ10001 records user 1 as the inviter, and tag "1" ends on the main
        // screen.
        Intent after = bind("1", "13900000003", "YQ10001");
        assertEquals(MainActivity.class.getName(), after.getComponent().getClassName());
        JSONObject me = server.store.find("users", "id", "3");
        assertEquals("13900000003", me.getString("uphone"));
        // The password set in bind() replaces user 3's old one.
        assertEquals("secret3", me.getString("password"));
        assertEquals("1", me.getString("inviterId"));
        assertEquals("13900000003", Util.getUser(app, "3").uphone);
    }

    @Test
    public void bindingFromSecurityOrCouponsGoesBackThere() {
        loginAs("3");
        // Tag "2" returns to the security screen and tag "3" to the coupon screen.
        assertEquals(SecurityActivity.class.getName(), bind("2", "13900000013", "").getComponent().getClassName());
        assertEquals(CouponrActivity.class.getName(), bind("3", "13900000023", "").getComponent().getClassName());
    }

    // VerifyActivity2 (code, invite code) then SetPasswordActivity2: the screen opened at the end
    private Intent bind(String tag, String phone, String invite) {
        VerifyActivity2 verify = start(VerifyActivity2.class, new Intent().putExtra("tag", tag));
        type(verify, R.id.phone, phone);
        click(verify, R.id.btn_verification);
        waitFor(() -> server.smsCode(phone) != null);
        type(verify, R.id.code, server.smsCode(phone));
        type(verify, R.id.yaoqingma, invite);
        click(verify, R.id.btn_login);
        SetPasswordActivity2 pass = start(SetPasswordActivity2.class, awaitNext(verify, SetPasswordActivity2.class));
        type(pass, R.id.password, "secret3");
        type(pass, R.id.sure_password, "secret3");
        click(pass, R.id.btn_sure);
        // The password is saved over the network, so the next screen starts only after the server
        // answers.
        waitFor(() -> shadowOf(pass).peekNextStartedActivity() != null);
        return next(pass);
    }

    private Intent registerInfo(RegisterActivity reg, String phone, String code) {
        type(reg, R.id.phone, phone);
        type(reg, R.id.code, code);
        click(reg, R.id.btn_login);
        // No wait is needed: the register screen opens the password screen at once with the phone
        // and code, and the code is checked only when the password is submitted.
        return next(reg);
    }

    private void storeQqToken(long expiresAt) {
        // The expiry is stored as a string of epoch milliseconds, next to a token and a QQ openid.
        app.getSharedPreferences("wuxjay", Context.MODE_PRIVATE).edit().putString("token", "t")
                .putString("expires", "" + expiresAt).putString("openid", "qq-openid-0005").commit();
    }

    private static Field qqClient() throws Exception {
        // The static field is private, so reflection reads and resets it.
        Field f = LoginActivity.class.getDeclaredField("mTencent");
        f.setAccessible(true);
        return f;
    }
}
