package com.synonex.chat;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app as the launcher does and prints each screen that opens with its texts; with
 * -Dlogin=name:password it types them on LoginChat and presses Login, as a user does.
 */
@RunWith(AppRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host.launch();
        int shown = 0;
        String login = System.getProperty("login");
        long end = System.currentTimeMillis() + Long.getLong("seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            Host.runUntil(() -> false, 1);
            for (; shown < Host.opened.size(); shown++) {
                Activity screen = Host.opened.get(shown);
                System.out.println("== " + screen.getClass().getSimpleName() + ": " + Host.texts(screen));
                if (screen instanceof LoginChat && login != null) {
                    ((TextView) screen.findViewById(R.id.loginUserNameTextBox)).setText(login.split(":")[0]);
                    ((TextView) screen.findViewById(R.id.loginPasswordTestBox)).setText(login.split(":")[1]);
                    screen.findViewById(R.id.loginGoButton).performClick();
                    login = null;
                }
            }
        }
    }
}
