package com.synonex.chat;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Starts the app as the launcher does and prints each screen that opens with its texts. */
@RunWith(AppRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host.launch();
        int shown = 0;
        long end = System.currentTimeMillis() + Long.getLong("seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            Host.runUntil(() -> false, 1);
            for (; shown < Host.opened.size(); shown++) {
                Activity screen = Host.opened.get(shown);
                System.out.println("== " + screen.getClass().getSimpleName() + ": " + Host.texts(screen));
            }
        }
    }
}
