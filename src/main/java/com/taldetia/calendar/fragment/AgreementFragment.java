/*
 * Shows an agreement screen whose OK button, when the device is online, parses a user key out of
 * the profile string passed in through the fragment arguments and sends it to the make-premium
 * endpoint on a background task. On a 200 reply the response body is saved as the profile
 * preference, a toast confirms activation and the host activity, cast to AuthenticationActivity,
 * is told to close authentication. Cancel closes authentication directly. onCreateView runs init
 * before initView so the buttons exist before listeners are attached, and the profile argument is
 * copied into a static field that the click handler reads later.
 */
package com.taldetia.calendar.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldetia.calendar.AuthenticationActivity;
import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.common.UserProfile;
import com.taldetia.calendar.libs.ServiceTools;

public class AgreementFragment extends Fragment {

    private View view;
    private Button btnOk, btnCancel;
    private TextView tvHelpMessage;
    /**
     * Static, so it is shared by every instance; it starts empty and keeps the last stored value
     * across instances.
     */
    public static String profile = "";

    /**
     * Attaches an empty Bundle so getArguments in onCreateView is never null; callers add the
     * profile under ProjectInfo.key_data themselves.
     */
    public static final AgreementFragment newInstance() {
        AgreementFragment fragment = new AgreementFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_agreement, container, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        init();

        Bundle bundle = getArguments();
        // When the key is absent, profile keeps whatever an earlier instance stored, or the empty
        // string if none did.
        if (bundle.containsKey(ProjectInfo.key_data)) {
            profile = bundle.getString(ProjectInfo.key_data);
        }

        initView();

        return view;
    }

    private void init() {

        btnOk = (Button) view.findViewById(R.id.btnOk);
        btnOk.setTypeface(BaseActivity.DEFAULT_FONT);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setTypeface(BaseActivity.DEFAULT_FONT);

        tvHelpMessage = (TextView) view.findViewById(R.id.tvHelpMessage);
        tvHelpMessage.setTypeface(BaseActivity.DEFAULT_FONT);

    }

    public void initView() {

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline taps only show a toast and send no request.
                if (ServiceTools.isOnline(getContext())) {

                    UserProfile userProfile = ServiceTools.getUserProfile(profile);
                    AsyncMakePremium asyncMakePremium = new AsyncMakePremium(userProfile.getKey());
                    asyncMakePremium.execute();

                } else
                    Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AuthenticationActivity) getActivity()).closeAuthentication();
            }
        });


    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the progress
     * dialog is shown before the request and closed after it.
     */
    public class AsyncMakePremium extends AsyncTask<String, String, Boolean> {

        HttpResponse httpResponse = new HttpResponse();
        String Url, token;
        ProgressDialog progress;


        public AsyncMakePremium(String token) {
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(getContext(), "", getString(R.string.please_wait), true);
        }

        /**
         * A true status only means the request returned without throwing; the HTTP status is
         * checked later in onPostExecute.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            Boolean status = false;

            ContentValues values = new ContentValues();

            // The user key travels as the authorization value of the request.
            values.put(ProjectInfo.key_authorization, token);

            Url = ProjectInfo.url_make_premium;

            try {

                httpResponse = ServiceTools.getDataFromUrl(Url, values);
                status = true;

            } catch (Exception ex) {
                Log.e(ProjectInfo.log_tag, ex.toString());
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The dialog is dismissed before the result is checked, so it also closes when the
            // request failed.
            if (progress != null)
                progress.dismiss();
            try {

                // A false result, from an exception in the request, shows nothing to the user; a
                // reply other than 200 shows the validation error toast and leaves the screen
                // open.
                if (result) {
                    if (httpResponse.getStatus() == 200) {

                        BaseActivity.setPrefData(ProjectInfo.pref_key_profile, httpResponse.getResult());

                        Toast.makeText(getContext(), getString(R.string.msg_activation_is_ok), Toast.LENGTH_LONG).show();
                        ((AuthenticationActivity) getActivity()).closeAuthentication();

                    } else
                        Toast.makeText(getContext(), getString(R.string.msg_error_in_pass_code_validation), Toast.LENGTH_LONG).show();

                }

            } catch (Exception ex) {

                // Exceptions raised while handling the reply are only logged.
                Log.e(ProjectInfo.log_tag, ex.getMessage());

            }

        }
    }


}
