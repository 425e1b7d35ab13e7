package com.obterix.move;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the app under Robolectric, its host, with the backend stand-in
 * running. Prints each screen it reaches and the texts it shows. With -Dmove.user=NAME the stand-in
 * holds that account and its session is stored on the device first, so the app logs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("move.user", "");
        if (user.length() > 0) {
            AppRun.storeSession(AppRun.server().getStore(), user, "secret");
        } else {
            AppRun.server();
        }
        AppRun.trace = true;
        Activity top = AppRun.launch();
        System.out.println("== The app rests on " + top.getClass().getName() + ", showing:");
        for (String text : AppRun.texts(top)) {
            System.out.println("   " + text);
        }
    }
}
