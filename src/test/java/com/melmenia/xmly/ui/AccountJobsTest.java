/*
 * Drives the account screens end to end against a stub HTTP server that each test starts and
 * stops. They cover the start pager leading to login or, with a saved login, to the main window;
 * login checks; registration with the SMS code read back from the stub's store; and a password
 * reset. The stub's address lives in the OkGo.SERVER_PROPERTY system property, which tearDown
 * clears so no address carries into the next test. logIn fills the form and returns the intent
 * started within five seconds, or null while the app stays on the login screen.
 */
package com.melmenia.xmly.ui;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.nextStarted;
import static com.melmenia.xmly.Harness.show;
import static com.melmenia.xmly.Harness.type;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lzy.okgo.OkGo;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Start, log in, register and reset a password, from the screens a user reaches them by. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    private Activity start() {
        show(new Intent(app, Act_StartPager.class));
        return follow();
    }

    private Intent logIn(Activity login, String phone, String password) {
        type(login, R.id.login_userName, phone);
        type(login, R.id.login_userPassword, password);
        click(login, R.id.btn_login);
        // Null means no screen was started within 5000 ms, which the tests read as a refused
        // login.
        return nextStarted(5000);
    }

    @Test
    public void startShowsTheLoginScreenOrWithASavedLoginTheHomeTab() {
        // With no saved login, the start flow ends on Act_Login.
        assertTrue(start() instanceof Act_Login);

        Activity main = Harness.signedIn("13800000001", "123456");
        assertTrue(main instanceof MainActivity);
        // After a saved login the home tab is the selected one.
        assertTrue(main.findViewById(R.id.min_insichuan).isSelected());
        // the home tab's grid: the hot spots of the located city
        waitFor(() -> Harness.shows(main, "武侯祠") && Harness.shows(main, "宽窄巷子"));
        // Logging in caches the user's id in ACache, and phone 13800000001 belongs to user 1.
        assertEquals("1", ACache.get(app).getAsString("userId"));
    }

    @Test
    public void logInNeedsAPhoneAndTheRightPassword() {
        Activity login = start();
        // An empty phone is refused with the enter-phone toast, and a wrong password gets the
        // user_toa toast; neither starts a screen.
        assertNull(logIn(login, "", "123456"));
        waitForToast(app.getString(R.string.enter_phone));
        assertNull(logIn(login, "13800000001", "wrong1"));
        waitForToast(app.getString(R.string.user_toa));

        Intent main = logIn(login, "13800000001", "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A successful login finishes the login screen and caches the profile name.
        assertTrue(login.isFinishing());
        assertEquals("小游", ACache.get(app).getAsString("name"));
    }

    @Test
    public void registerWithTheSentCodeThenLogIn() {
        Activity login = start();
        click(login, R.id.btn_register);
        Activity register = follow();
        type(register, R.id.register_userName, "13900000009");
        click(register, R.id.register_getCode);
        Harness.settle();
        type(register, R.id.register_userPassword, "secret1");
        String code = server.store.sentCode("13900000009");
        // Types a code that surely differs from the sent one: 000000 unless the sent code is
        // 000000 itself, in which case 111111.
        type(register, R.id.register_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.btn_register);
        waitForToast(app.getString(R.string.enter_error_code));

        // The real code from the stub's store now completes the registration and closes the
        // screen.
        type(register, R.id.register_code, code);
        click(register, R.id.btn_register);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        // The new account logs in at once with the password it was registered with.
        assertTrue(logIn(login, "13900000009", "secret1") != null);
    }

    @Test
    public void resetThePasswordThenOnlyTheNewOneLogsIn() {
        Activity login = start();
        click(login, R.id.login_forgetPassword);
        Activity forget = follow();
        type(forget, R.id.forget_userName, "13800000002");
        click(forget, R.id.forget_getCode);
        Harness.settle();
        type(forget, R.id.forget_code, server.store.sentCode("13800000002"));
        type(forget, R.id.forget_userPassword, "brandnew1");
        click(forget, R.id.btn_forget);
        waitForToast("修改成功");

        // After the reset, the old password 654321 of phone 13800000002 is refused.
        assertNull(logIn(login, "13800000002", "654321"));
        waitForToast(app.getString(R.string.user_toa));
        assertTrue(logIn(login, "13800000002", "brandnew1") != null);
    }
}
