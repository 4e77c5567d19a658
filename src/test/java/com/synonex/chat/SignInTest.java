package com.synonex.chat;

import android.content.Intent;
import android.widget.EditText;

import com.synonex.chat.smackconnection.RoosterConnectionChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sign-in jobs, run as a user runs them. */
@RunWith(AppRunner.class)
public class SignInTest {
    @After
    public void tearDown() {
        Host.shutdown();
    }

    /** Opens LoginChat and logs in with a user name and password, as a user types them. */
    static LoginChat logIn(String user, String password) throws Exception {
        LoginChat login = (LoginChat) Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginChat.class));
        ((EditText) login.findViewById(R.id.loginUserNameTextBox)).setText(user);
        ((EditText) login.findViewById(R.id.loginPasswordTestBox)).setText(password);
        login.findViewById(R.id.loginGoButton).performClick();
        return login;
    }

    @Test
    public void splashWithoutSavedLoginOpensLogin() throws Exception {
        Host.launch();
        assertNotNull(Host.runUntilOpen(LoginChat.class, 10));
    }

    @Test
    public void seedUserLogsInAndConnectsXmpp() throws Exception {
        logIn("anna", "anna123");
        assertNotNull(Host.runUntilOpen(RecentChatActivity.class, 20));
        assertTrue(Host.runUntil(() -> RoosterConnectionChat.mConnection != null
                && RoosterConnectionChat.mConnection.isAuthenticated(), 20));
    }
}
