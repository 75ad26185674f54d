/*
 * Tests the contact screen under Robolectric. Each test starts the stub host and builds a new
 * activity. The feedback tests fill the name and message fields, tap send, and wait for the toast
 * that names the outcome. They then check the form and the texts the stub server recorded. The
 * last test taps the dial, mail and messenger buttons in turn and reads each started intent from
 * the activity's shadow.
 */
package com.taldetia.calendar;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.taldetia.calendar.stubs.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    private ContactActivity contact;

    @Before
    public void open() {
        // The stub host is started before the activity is built, so any request made during setup
        // has a server to reach.
        TestSupport.startHost();
        contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) contact.findViewById(id);
    }

    /**
     * The expected message is a string resource id resolved through the activity, so it is
     * compared with the toast in the same locale. The wait lasts until the latest toast matches
     * that text, not for a fixed time.
     */
    private void send(String name, String text, final int message) {
        field(R.id.txtFeedbacker).setText(name);
        field(R.id.txtMessage).setText(text);
        contact.findViewById(R.id.btnSend).performClick();
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return contact.getString(message).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void sentFeedbackReachesTheServerAndClearsTheForm() {
        // The nanoTime suffix makes the text unique, so finding it in the server's list proves
        // that this send reached the server, not an earlier test's.
        String text = "پیام آزمایشی " + System.nanoTime();
        send("مریم", text, R.string.msg_send_feedback_successful);
        assertEquals("", field(R.id.txtFeedbacker).getText().toString());
        assertEquals("", field(R.id.txtMessage).getText().toString());
        assertTrue(ApiServer.feedbackTexts().contains(text));
    }

    @Test
    public void feedbackTheServerRefusesKeepsTheForm() {
        // The count is taken before sending. An unchanged count afterwards proves that nothing was
        // stored for the refused message.
        int before = ApiServer.feedbackTexts().size();
        // A message of spaces only is what gets refused here, and it must end with the failure
        // toast.
        send("مریم", "   ", R.string.msg_send_feedback_failed);
        // After a refused send the name is kept, unlike the success case where both fields are
        // emptied.
        assertEquals("مریم", field(R.id.txtFeedbacker).getText().toString());
        assertEquals(before, ApiServer.feedbackTexts().size());
    }

    @Test
    public void dialMailAndTelegramButtonsStartTheirApps() {
        contact.findViewById(R.id.btnContactPhone).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + contact.getString(R.string.support_number), dial.getDataString());

        contact.findViewById(R.id.btnContactEmail).performClick();
        // The mail button's started intent carries the SENDTO intent in its EXTRA_INTENT extra, so
        // the mail intent is read from there.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(contact.getString(R.string.support_email_address), mail.getData().getSchemeSpecificPart());

        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        // The messenger package is installed in the shadow package manager before the tap, so the
        // view intent can be checked to name that package.
        shadowOf(contact.getPackageManager()).installPackage(telegram);
        contact.findViewById(R.id.btnContactTelegram).performClick();
        Intent view = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("org.telegram.messenger", view.getPackage());
        assertTrue(view.getDataString().startsWith("http://telegram.me/"));
    }
}
