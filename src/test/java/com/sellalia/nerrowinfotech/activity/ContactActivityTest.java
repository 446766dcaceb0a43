/*
 * Checks the contact screen against the stub server. It covers phones and emails listed from the
 * contacts table, feedback sent and recorded by the server, empty and blank text, and a retry
 * after the server has gone. Each test gets a fresh server from StubServerRule. The table is
 * created here because only the first test runs refresh(), which fills it; the other tests see it
 * empty.
 */
package com.sellalia.nerrowinfotech.activity;

import static com.sellalia.nerrowinfotech.StubServerRule.click;
import static com.sellalia.nerrowinfotech.StubServerRule.db;
import static com.sellalia.nerrowinfotech.StubServerRule.refresh;
import static com.sellalia.nerrowinfotech.StubServerRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.StubServerRule;
import com.sellalia.nerrowinfotech.other.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void contactsTable() {
        // SplashActivity makes it at launch.
        db().execSQL("CREATE TABLE IF NOT EXISTS contacts(cid INTEGER,cname TEXT,ctype INTEGER)");
    }

    /**
     * Clears earlier toasts first, so the wait ends on the answer to this send and not an older
     * one. Returns that toast's text.
     */
    static String send(ContactActivity contact, String text) throws Exception {
        ShadowToast.reset();
        ((EditText) contact.findViewById(R.id.feedtext)).setText(text);
        click(contact.findViewById(R.id.feedbtn));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsPhonesAndEmailsAndSendsFeedback() throws Exception {
        refresh();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        LinearLayout phones = contact.findViewById(R.id.phonell);
        assertEquals(2, phones.getChildCount());
        assertEquals("+1 555 0101", ((TextView) phones.getChildAt(1)).getText().toString());
        assertEquals("help@example.com", ((TextView) ((LinearLayout) contact.findViewById(R.id.emailll)).getChildAt(0)).getText().toString());

        assertEquals("Feedback Given Successfully", send(contact, "Great videos"));
        // A successful send empties the field; the failed send below leaves the text in place.
        assertEquals("", ((EditText) contact.findViewById(R.id.feedtext)).getText().toString());
        // The server records each text it accepts, in order.
        assertEquals(Arrays.asList("Great videos"), stub.server.feedbacks);
    }

    @Test
    public void emptyContactListsAreHidden() throws Exception {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // With the contacts table empty, both sections are hidden instead of shown with nothing in
        // them.
        assertEquals(View.GONE, contact.findViewById(R.id.phll).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.emll).getVisibility());
    }

    @Test
    public void emptyTextIsMarkedAndAFailedAnswerIsSaid() throws Exception {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        EditText text = contact.findViewById(R.id.feedtext);
        click(contact.findViewById(R.id.feedbtn));
        // The error is set on the field itself and no toast appears, so nothing was sent.
        assertEquals("Plz Enter Something", text.getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Only empty text is held back: blank text is sent, and the server refuses it.
        assertEquals("Feedback Given Failed", send(contact, "   "));
        assertEquals("   ", text.getText().toString());
        assertEquals(0, stub.server.feedbacks.size());
    }

    @Test
    public void networkErrorOffersRetryWithTheSameText() throws Exception {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Stopping the server makes the send fail at the network level. The screen answers that
        // with a snackbar and a retry action, not a toast.
        stub.server.stop();
        ((EditText) contact.findViewById(R.id.feedtext)).setText("Hello");
        click(contact.findViewById(R.id.feedbtn));
        until(() -> contact.findViewById(R.id.snackbar_action) != null && contact.findViewById(R.id.snackbar_action).isShown());
        // A new server on the same base answers the retry. Assigning it to stub.server lets the
        // rule's after() stop it.
        stub.server = new StubServer(Constant.base, "stubs/data.json");
        click(contact.findViewById(R.id.snackbar_action));
        until(() -> !stub.server.feedbacks.isEmpty());
        // The retry sends the text typed before the failure.
        assertEquals("Hello", stub.server.feedbacks.get(0));
    }
}
