package com.melmenia.xmly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.melmenia.xmly.ui.Act_StartPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The host's part of starting the app (run by the README's start command, not by the test suite):
 * starts the launcher screen against the stub server (its own, unless xmly.server names one),
 * follows each screen the app starts, prints it and writes a PNG of its window to target/screens/.
 * -Dxmly.login=PHONE:PASSWORD stands for a login saved on the device before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer server = System.getProperty(OkGo.SERVER_PROPERTY) == null ? Harness.startServer() : null;
        String login = System.getProperty("xmly.login");
        if (login != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("LoginStatus", Context.MODE_PRIVATE).edit()
                    .putBoolean("isLogin", true).putString("phone", login.split(":")[0])
                    .putString("password", login.split(":")[1]).commit();
        }
        new File("target/screens").mkdirs();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), Act_StartPager.class);
        for (int i = 1; next != null && i <= 10; i++) {
            Activity shown = Harness.show(next);
            // Lets its requests come back before the picture is taken.
            Harness.waitFor(() -> false, 2000);
            String name = String.format("target/screens/%02d-%s.png", i, shown.getClass().getSimpleName());
            System.out.println("shown: " + shown.getClass().getName() + " -> " + name);
            save(shown.getWindow().getDecorView(), name);
            next = Harness.nextStarted(5000);
        }
        if (server != null) {
            server.stop();
        }
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
