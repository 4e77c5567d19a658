package com.synonex.chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/** Sign-in jobs, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void splashWithoutSavedLoginOpensLogin() throws Exception {
        Host.launch();
        assertNotNull(Host.runUntilOpen(LoginChat.class, 10));
    }
}
