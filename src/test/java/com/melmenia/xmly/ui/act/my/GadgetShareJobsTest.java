/*
 * Robolectric tests for the travel gadgets reached from the my tab and for share buttons when no
 * share service is installed. Each test starts the stub server and tearDown stops it and clears
 * the OkGo server property; the app and the my-tab opening come from ScoreJobsTest. The gadget
 * test walks translate, weather, currency exchange and essentials in turn from one gadget
 * activity. The share test signs in itself and checks the failure toasts on a line and on an
 * activity, then that the Weibo share activity is registered.
 */
package com.melmenia.xmly.ui.act.my;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.type;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static com.melmenia.xmly.ui.act.my.ScoreJobsTest.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.share.WBShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The travel gadgets from the my tab, and share buttons answered by a share service that is not installed. */
@RunWith(RobolectricTestRunner.class)
public class GadgetShareJobsTest {
    /**
     * Stub server for the gadget and share requests; started fresh for each test.
     */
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

    @Test
    public void translateWeatherCurrencyAndEssentials() {
        // The gadget screen stays open; each gadget below is started from it in turn.
        Activity gadget = ScoreJobsTest.fromMyTab(R.id.my_gadget);
        click(gadget, R.id.gadget_translate);
        Activity translate = follow();
        // Translating with no input only toasts; after typing, the default target gives the
        // English answer.
        click(translate, R.id.translate_go);
        waitForToast(app().getString(R.string.input_content));
        type(translate, R.id.translate_input, "你好");
        click(translate, R.id.translate_go);
        waitFor(() -> shows(translate, "Hello"));
        click(translate, R.id.translate_choice);
        Activity languages = follow();
        ListView list = languages.findViewById(R.id.languagechoice_ListView);
        // Picking the ninth language finishes the chooser; its result is handed to the translate
        // screen by hand with the intent it started, and translating again gives Japanese.
        list.performItemClick(null, 8, 8);
        ShadowActivity.IntentForResult asked = shadowOf(translate).getNextStartedActivityForResult();
        shadowOf(translate).receiveResult(asked.intent, shadowOf(languages).getResultCode(),
                shadowOf(languages).getResultIntent());
        click(translate, R.id.translate_go);
        waitFor(() -> shows(translate, "こんにちは") && shows(translate, "日本(japan)"));

        click(gadget, R.id.gadget_weather);
        Activity weather = follow();
        // Weather shows the city, the sky and a low-high range.
        waitFor(() -> shows(weather, "成都市") && shows(weather, "多云") && shows(weather, "8~14℃"));

        click(gadget, R.id.gadget_currency_exchange);
        Activity currency = follow();
        // Exchange with no amount only toasts; 100 CNY then gives 13.89 USD by default and 2083.33
        // JPY after the ninth currency is picked as target.
        click(currency, R.id.currency_go);
        waitForToast(app().getString(R.string.currency_enter_amount));
        type(currency, R.id.currency_amount, "100");
        click(currency, R.id.currency_go);
        waitFor(() -> shows(currency, "100 CNY = 13.89 USD"));
        click(currency, R.id.currency_to);
        ((ListView) currency.findViewById(R.id.currency_list)).performItemClick(null, 8, 8);
        click(currency, R.id.currency_go);
        waitFor(() -> shows(currency, "100 CNY = 2083.33 JPY"));

        click(gadget, R.id.gadget_travel_essential);
        Activity essentials = follow();
        // Essentials lists articles; opening one passes its title in the intent.
        waitFor(() -> shows(essentials, "出行必带清单") && shows(essentials, "高原旅行注意事项"));
        Harness.clickText(essentials.getWindow().getDecorView(), "高原旅行注意事项");
        Activity article = follow();
        assertEquals("高原旅行注意事项", article.getIntent().getStringExtra("title"));
    }

    @Test
    public void shareButtonsShowThatSharingFailed() throws Exception {
        // Signs in here, since setUp only starts the server.
        Activity main = Harness.signedIn("13800000001", "123456");
        click(main, R.id.min_line);
        waitFor(() -> shows(main, "成都三日文化之旅"));
        Harness.clickText(main.getWindow().getDecorView(), "成都三日文化之旅");
        Activity line = follow();
        click(line, R.id.line_detail_share);
        waitForToast(" 分享失败啦");
        click(main, R.id.min_find);
        click(follow(), R.id.add_active);
        Activity actives = follow();
        waitFor(() -> shows(actives, "熊猫基地志愿者活动"));
        // The row holding the activity's title is clicked, not the text view alone.
        Harness.row(Harness.find(actives.getWindow().getDecorView(), "熊猫基地志愿者活动")).performClick();
        Activity active = follow();
        click(active, R.id.active_detail_share);
        // The activity share names the platform in its failure toast, unlike the line's share.
        waitForToast("WEIXIN 分享失败啦");
        // getActivityInfo throws NameNotFoundException when WBShareActivity is not declared, which
        // fails the test.
        app().getPackageManager().getActivityInfo(new ComponentName(app(), WBShareActivity.class), 0);
    }
}
