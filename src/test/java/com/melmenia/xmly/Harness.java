package com.melmenia.xmly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.melmenia.xmly.ui.Act_StartPager;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What the tests share: the stub server on a free port, and waiting on the main looper. */
public final class Harness {
    private Harness() {
    }

    /** Starts a fresh stub server and points every request of the app at it. */
    public static StubServer startServer() throws IOException {
        dropEarlierReplies();
        StubServer server = StubServer.start(0);
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * Requests that an earlier test left in flight are cancelled, and what they still post to the
     * main looper (replies to that test's screens, their layout passes) runs now, its errors
     * dropped, so that none of it lands in this test.
     */
    private static void dropEarlierReplies() {
        okhttp3.Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        dispatcher.cancelAll();
        long end = System.currentTimeMillis() + 3000;
        while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        for (int i = 0; i < 20; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            } catch (Throwable earlier) {
                // a reply meant for an earlier test's screen
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        if (!waitFor(condition, 10000)) {
            throw new AssertionError("timed out");
        }
    }

    /** Runs the main looper until the condition holds or the time is up; tells which. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // a frame's time, so that layout passes and the screens' own delays run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Creates, starts, resumes and shows the activity, as the system does for a started intent. */
    public static Activity show(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) classOf(intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen of the app started (within the time), or null; the system's own are passed over. */
    public static Intent nextStarted(long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        }, millis);
        return next[0] != null && next[0].getComponent() != null ? next[0] : null;
    }

    /** Waits until no request is on its way and every reply has been handed to the app. */
    public static void settle() {
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the screen's field. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the screen's view. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Whether the screen shows this text on a view that is laid out and visible. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown() || view.getWidth() == 0) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for the toast with this text. */
    public static void waitForToast(String text) {
        if (!waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000)) {
            throw new AssertionError("toast " + text + ", was " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Waits for the app to start its next activity and shows it; fails when none comes. */
    public static Activity follow() {
        Intent next = nextStarted(10000);
        if (next == null) {
            throw new AssertionError("no activity started");
        }
        return show(next);
    }

    /** Starts the app with this login saved on the device; returns the main window it opens. */
    public static Activity signedIn(String phone, String password) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("LoginStatus", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true)
                .putString("phone", phone).putString("password", password).commit();
        show(new Intent(app, Act_StartPager.class));
        return follow();
    }

    /** The first view under the root (the root included) that passes the test, or null. */
    public static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first text view under the root with this text, shown or not, or null. */
    public static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Clicks the nearest view with a click listener that holds this text. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The list row (the RecyclerView's child) holding the view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the view of the latest dialog. */
    public static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
