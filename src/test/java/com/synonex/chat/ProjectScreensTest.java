/*
 * Each test sets the static appBean fields first, opens InviteUser or DocDetails straight from an
 * intent with Host.open, and then calls Host.runUntil until the rows the screen loads show up. It
 * then checks those rows, dialogs or toasts. The before-method fills in the signed-in user and the
 * after-method ends any XMPP session, so no test inherits another test's statics.
 */
package com.synonex.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synonex.chat.Delegate.App_url;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Project members (InviteUser) and document trail (DocDetails), started with the appBean fields the larger program sets. */
@RunWith(AppRunner.class)
public class ProjectScreensTest {
    /**
     * Runs before every test, so each one starts from the same user and company whatever an
     * earlier test left in appBean.
     */
    @Before
    public void signedIn() {
        // As the main screen's tabs leave it once loaded: Retrofit's base, without /AppAuth.
        appBean.appURL = App_url.App_url_chat("https://www.chatapp.example/AppAuth");
        appBean.userId = "101";
        appBean.userCompanyId = "1";
        appBean.topicSubType = "";
    }

    @After
    public void tearDown() {
        // Disconnects the static connection and clears it, so the next test cannot find a session
        // left over from this one.
        Host.shutdown();
    }

    /**
     * Returns as soon as the screen is set up, before any backend data has arrived, so callers
     * must run the app before reading rows; "project" asks for a project's member lists and "" for
     * a shared item's users.
     */
    static InviteUser open(String shareclass, String projectId) throws Exception {
        appBean.shareclass = shareclass;
        appBean.feedProjectId = projectId;
        appBean.contactDetail = "101";
        appBean.topicType = "project";
        appBean.selectedIdeaId = "0";
        return (InviteUser) Host.open(new Intent(RuntimeEnvironment.getApplication(), InviteUser.class));
    }

    static InviteUser members(String shareclass, String projectId) throws Exception {
        InviteUser screen = open(shareclass, projectId);
        LinearLayout admins = (LinearLayout) screen.findViewById(R.id.linearadminstrator);
        // Fails the test after 10 seconds with no administrator row, so callers can read row 0
        // without meeting an empty list.
        assertTrue(Host.runUntil(() -> admins.getChildCount() > 0, 10));
        return screen;
    }

    static String name(LinearLayout rows, int i) {
        // Reads the userItemName label inside row i; this throws if the row is missing.
        return ((TextView) rows.getChildAt(i).findViewById(R.id.userItemName)).getText().toString();
    }

    static AlertDialog confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Compares the whole message exactly, so a trailing space in the expected text is part of
        // the check.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void projectMembersListedAndTeamMemberRemoved() throws Exception {
        InviteUser screen = members("project", "503");
        LinearLayout team = (LinearLayout) screen.findViewById(R.id.linearteammember);
        assertEquals("Anna Smith", name((LinearLayout) screen.findViewById(R.id.linearadminstrator), 0));
        assertEquals("Dave Brown", name((LinearLayout) screen.findViewById(R.id.linearobserver), 0));
        // Taken before the click because the list is rebuilt only after the server answers.
        int before = team.getChildCount();
        String removed = name(team, 0);
        team.getChildAt(0).performClick();
        confirm("Are you sure you want to remove user?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count alone could pass on a stale rebuild, so the first name must change as well;
        // then no visible text on the screen may still show the removed user.
        assertTrue(Host.runUntil(() -> team.getChildCount() == before - 1 && !name(team, 0).equals(removed), 10));
        assertFalse(Host.texts(screen).contains(removed));
    }

    @Test
    public void lastAdministratorCannotBeRemoved() throws Exception {
        InviteUser screen = members("project", "503");
        LinearLayout admins = (LinearLayout) screen.findViewById(R.id.linearadminstrator);
        admins.getChildAt(0).performClick();
        // Only the one button is pressed, and the administrator row is expected to stay as it was.
        confirm("Cannot delete user ").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Anna Smith", name(admins, 0));
    }

    @Test
    public void sharedUsersGroupedByRoleAndAccessFlips() throws Exception {
        InviteUser screen = members("", "501");
        LinearLayout admins = (LinearLayout) screen.findViewById(R.id.linearadminstrator);
        assertEquals("Anna Smith", name(admins, 0));
        assertEquals("Bob Jones", name((LinearLayout) screen.findViewById(R.id.linearteammember), 0));
        assertEquals("Carol White", name((LinearLayout) screen.findViewById(R.id.linearobserver), 0));
        // The row's access icon starts visible as write_new; each click swaps it between write_new
        // and read_new, checked through the resource each drawable was created from, so two clicks
        // bring it back.
        ImageView access = (ImageView) admins.getChildAt(0).findViewById(101);
        assertEquals(View.VISIBLE, access.getVisibility());
        assertEquals(R.drawable.write_new, shadowOf(access.getDrawable()).getCreatedFromResId());
        access.performClick();
        assertEquals(R.drawable.read_new, shadowOf(access.getDrawable()).getCreatedFromResId());
        access.performClick();
        assertEquals(R.drawable.write_new, shadowOf(access.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sharedUsersFromAServerThatDoesNotAnswerLeaveEmptyLists() throws Exception {
        // An address that does not answer makes the members call fail; both lists must then stay
        // empty rather than the screen breaking.
        appBean.appURL = "https://localhost:1/AppAuth";
        InviteUser screen = open("", "501");
        // Waits for the latest dialog, the loading one, to close; that means the failed call has
        // been handled.
        assertTrue(Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10));
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.linearadminstrator)).getChildCount());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.linearteammember)).getChildCount());
    }

    static DocDetails trail(String fileId) throws Exception {
        appBean.selectedFileId = fileId;
        DocDetails screen = (DocDetails) Host.open(new Intent(RuntimeEnvironment.getApplication(), DocDetails.class));
        // Waits until the ListView has an adapter; the extra idle of the main looper then lets the
        // rows lay out, so Host.texts can read them.
        assertTrue(Host.runUntil(() -> ((android.widget.ListView) screen.findViewById(R.id.datatolist)).getAdapter() != null, 10));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void documentTrailShown() throws Exception {
        DocDetails screen = trail("601");
        assertTrue(Host.texts(screen).contains("Anna Smith"));
        assertTrue(Host.texts(screen).contains("Bob Jones"));
        assertTrue(Host.texts(screen).stream().anyMatch(t -> t.endsWith("View/Download:Viewed")));
    }

    @Test
    public void documentWithoutTrailShowsNoDetails() throws Exception {
        trail("999999");
        // A file id with no trail ends in the "No Details" toast rather than an empty list.
        assertEquals("No Details", ShadowToast.getTextOfLatestToast());
    }
}
