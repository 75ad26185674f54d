/*
 * Robolectric tests of sign-in and the logout warning against the stub ApiServer started by
 * TestSupport.startHost. The sign-in test walks AuthenticationActivity through its steps: phone
 * entry, then ValidateCodeFragment, then AgreementFragment, each submitted with the shared btnOk.
 * Server replies arrive asynchronously, so each step waits with TestSupport.until for a toast text
 * or for a fragment and its views to appear. A random phone number gives each run a fresh account
 * on the stub server.
 */
package com.taldetia.calendar;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.fragment.AgreementFragment;
import com.taldetia.calendar.fragment.ValidateCodeFragment;
import com.taldetia.calendar.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    /**
     * Set by the test before any helper runs; all the helpers read it.
     */
    private AuthenticationActivity auth;

    /**
     * Fragments are looked up with their class name as tag, so null means that step is not
     * showing.
     */
    private Fragment shown(Class<?> type) {
        return auth.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /**
     * Every step submits with the same btnOk, so filling a field and tapping it is a single
     * helper.
     */
    private void enter(int field, String text) {
        ((EditText) auth.findViewById(field)).setText(text);
        auth.findViewById(R.id.btnOk).performClick();
    }

    /**
     * The check compares text only, so an earlier toast with the same message also satisfies it.
     */
    private void untilToast(final int message) {
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return auth.getString(message).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void signingInWithTheSmsCodeStoresTheProfileAndTheAgreementMakesItPremium() {
        TestSupport.startHost();
        // The seven random digits range from 1000000 to 9999999, so the number always has eleven
        // digits, e.g. 09121234567.
        final String phone = "0912" + (1000000 + new Random().nextInt(9000000));
        auth = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(TestSupport.app(), AuthenticationActivity.class).putExtra(ProjectInfo.key_type, 3)).setup().get();
        assertEquals(auth.getString(R.string.PremiumMessageTypeRegister),
                ((TextView) auth.findViewById(R.id.tvDescription)).getText().toString());

        enter(R.id.txtPhone, "");
        assertEquals(auth.getString(R.string.msg_error_required_fields), ShadowToast.getTextOfLatestToast());
        // A single space is not empty, so it passes the local required-field check; the request
        // then fails and shows the send-failure toast.
        enter(R.id.txtPhone, " ");
        untilToast(R.string.msg_error_in_send_pass_code);
        enter(R.id.txtPhone, phone);
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return shown(ValidateCodeFragment.class) != null && auth.findViewById(R.id.txtCode) != null;
            }
        });
        // The stub server records the code it sent, so the test can use it and also build a wrong
        // one from it.
        String code = ApiServer.lastCodeFor(phone);
        assertEquals(phone, ((TextView) auth.findViewById(R.id.btnPhone)).getText().toString());

        // Wrong length: its own message, and no request (a request would end in the failure message).
        enter(R.id.txtCode, "123");
        TestSupport.settle(1000);
        assertEquals(auth.getString(R.string.msg_error_in_pass_code), ShadowToast.getTextOfLatestToast());

        // Only the first digit changes, so the length stays right but the code is wrong: a leading
        // 9 becomes 0, and any other digit becomes 9.
        enter(R.id.txtCode, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        untilToast(R.string.msg_error_in_pass_code_validation);
        assertFalse(BaseActivity.isLogin());

        enter(R.id.txtCode, code);
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return shown(AgreementFragment.class) != null && auth.findViewById(R.id.btnCancel) != null;
            }
        });
        assertTrue(BaseActivity.isLogin());
        assertFalse(BaseActivity.getProfile().isPremium());
        // The agreement fragment receives the signed-in data as a string argument that includes
        // the phone.
        assertTrue(shown(AgreementFragment.class).getArguments().getString(ProjectInfo.key_data).contains(phone));

        auth.findViewById(R.id.btnOk).performClick();
        TestSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return auth.isFinishing();
            }
        });
        assertTrue(BaseActivity.getProfile().isPremium());
        assertEquals(phone, BaseActivity.getProfile().getPhoneNumber());
    }

    @Test
    public void thePremiumDrawersLogoutRowShowsTheWarning() {
        TestSupport.startHost();
        TestSupport.signIn("0935" + (1000000 + new Random().nextInt(9000000)), true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.settle(1000);
        RecyclerView navigation = (RecyclerView) home.findViewById(R.id.navigation_view);
        // Measuring and laying out the drawer list by hand creates its view holders, so position 7
        // can be found and clicked.
        navigation.measure(0, 0);
        navigation.layout(0, 0, 1080, 4000);
        navigation.findViewHolderForAdapterPosition(7).itemView.performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.logout_warning), message.getText().toString());
    }
}
