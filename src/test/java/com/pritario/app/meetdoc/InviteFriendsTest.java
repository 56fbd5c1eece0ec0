/*
 * Tests the invite screen: addresses typed into the token field are invited, an empty field is
 * refused, and the terms view covers the form until back is pressed. open resets the statics,
 * signs in user 101 and sets the refer URL before the activity is built. The share test expects
 * that URL as the shared text.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pritario.app.Utils.GetSet;
import com.pritario.app.external.ContactsCompletionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {
    private InviteFriends invite;

    @Before
    public void open() {
        GetSet.reset();
        // sendmail is static and outlives each activity, so it is cleared to start every test from
        // an empty list.
        InviteFriends.sendmail.clear();
        TestAccounts.session("101", "user");
        // Set before the activity is built, because the share intent below must carry this URL.
        GetSet.setReferUrl("https://api.example/invite/101");
        invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
    }

    private ContactsCompletionView field() {
        return invite.findViewById(R.id.searchView);
    }

    /** Types key by key: a space ends an address and makes it a token. */
    private void type(String text) {
        field().requestFocus();
        for (char c : text.toCharArray()) {
            // Appends one character at a time so the field reacts to each space as it is typed.
            field().append(String.valueOf(c));
        }
    }

    @Test
    public void typedAddressesAreInvited() {
        // The trailing space makes the second address a token as well, giving two.
        type("amy@example.com bob@example.com ");
        Screens.run(200);
        assertEquals(2, field().getObjects().size());
        invite.findViewById(R.id.invit).performClick();
        assertTrue(Screens.await(() -> TestAccounts.dialogText().contains("Invitation sent to 2 friends")));
        // After sending, the static list is empty again and the invite button stays enabled.
        assertTrue(InviteFriends.sendmail.isEmpty());
        assertTrue(invite.findViewById(R.id.invit).isEnabled());
    }

    @Test
    public void anEmptyFieldAsksForAnAddress() {
        // Nothing is typed, so the dialog asks for an email and the button stays usable.
        invite.findViewById(R.id.invit).performClick();
        assertTrue(TestAccounts.dialogText().contains(invite.getString(R.string.enteremail)));
        assertTrue(invite.findViewById(R.id.invit).isEnabled());
    }

    @Test
    public void termsOpenOverTheFormAndBackReturns() {
        invite.findViewById(R.id.terms).performClick();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.termsLay).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.inviteLay).getVisibility());
        // Back while the terms are shown returns to the form rather than finishing the activity.
        invite.onBackPressed();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.inviteLay).getVisibility());
        assertFalse(invite.isFinishing());
        invite.findViewById(R.id.shareTxt).performClick();
        // The share is wrapped in a chooser, and the real intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.example/invite/101", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
