/*
 * Checks the main window after a saved login. Each bottom tab shows an item from the stub server's
 * lists, the centre button opens Act_Add whose three buttons each open a find list, and back must
 * be pressed twice to close the window. The stub is started inside the test and stopped in
 * tearDown, which also clears the server address property.
 */
package com.melmenia.xmly.ui;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.signedIn;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.fgt.Act_Add;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The main window: its four tabs show the server's lists, the centre button opens the find screens. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    private static void tab(Activity main, int tab, String shown) {
        click(main, tab);
        // tab() clicks a tab and waits for a text that only that tab's list shows.
        waitFor(() -> shows(main, shown));
    }

    @Test
    public void tabsShowTheirListsAndTheCentreButtonOpensFind() throws Exception {
        server = Harness.startServer();
        Activity main = signedIn("13800000001", "123456");
        waitFor(() -> shows(main, "武侯祠"));
        tab(main, R.id.min_line, "成都三日文化之旅");
        tab(main, R.id.min_book, "九寨沟自驾拼车");
        tab(main, R.id.min_my, "小游");
        // On my page the route tab's item is no longer shown.
        assertFalse(shows(main, "成都三日文化之旅"));

        click(main, R.id.min_find);
        Activity add = follow();
        assertTrue(add instanceof Act_Add);
        click(add, R.id.add_travel);
        Activity circle = follow();
        waitFor(() -> shows(circle, "宽窄巷子的三大炮好吃。"));
        // Act_Add stays open beneath each list, so its buttons are clicked again for the next
        // part.
        click(add, R.id.add_encounter);
        Activity encounters = follow();
        waitFor(() -> shows(encounters, "邂逅九寨沟的秋"));
        click(add, R.id.add_active);
        Activity activities = follow();
        waitFor(() -> shows(activities, "熊猫基地志愿者活动"));

        // The first back press only shows the exit toast and keeps the window; the second one
        // finishes it.
        main.onBackPressed();
        waitForToast(app.getString(R.string.exit));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
