/*
 * Gets the phone number through the arguments bundle, shows it on btnPhone, and on OK sends it
 * with a six-character code to the members login URL through AsyncLogin. btnPhone returns to view
 * 0 and passes the number back under key_phone, the key RegisterPhoneFragment reads to prefill its
 * field. The static phoneNumber carries the number from onCreateView to the click handlers and the
 * task.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldetia.calendar.AuthenticationActivity;
import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.common.UserProfile;
import com.taldetia.calendar.libs.ServiceTools;

/**
 * Screen that checks the code sent by SMS. On HTTP 200 it stores the profile response and closes
 * the authentication flow, or opens the agreement view when the profile is not premium.
 */
public class ValidateCodeFragment extends Fragment{

    /**
     * Set only when the arguments contain key_phone; otherwise it keeps the value from an earlier
     * instance, or "".
     */
    public static String phoneNumber = "";
    private Button btnOk, btnPhone;
    private TextView tvHelpMessage;
    private EditText txtCode;
    private View view;

    public ValidateCodeFragment() {
    }

    /**
     * onCreateView reads getArguments() without a null check, so this factory's empty bundle must
     * be present.
     */
    public static final ValidateCodeFragment newInstance() {
        ValidateCodeFragment fragment = new ValidateCodeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_validate_code, container, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Views must be bound before btnPhone gets the number below.
        init();
        Bundle bundle = getArguments();
        if(bundle.containsKey(ProjectInfo.key_phone))
        {
            phoneNumber = bundle.getString(ProjectInfo.key_phone);
            btnPhone.setText(phoneNumber);
        }

        initView();
        return view;
    }
    private void init(){
        txtCode = view.findViewById(R.id.txtCode);
        txtCode.setTypeface(BaseActivity.DEFAULT_FONT);

        btnOk = view.findViewById(R.id.btnOk);
        btnOk.setTypeface(BaseActivity.DEFAULT_FONT);

        btnPhone = view.findViewById(R.id.btnPhone);
        btnPhone.setTypeface(BaseActivity.DEFAULT_FONT);

        tvHelpMessage= view.findViewById(R.id.tvHelpMessage);
        tvHelpMessage.setTypeface(BaseActivity.DEFAULT_FONT);
    }
    public void initView(){

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length is checked before connectivity, so a wrong length shows
                // msg_error_in_pass_code even offline; for example "12345" gives that toast, while
                // "123456" goes on to the request.
                if(txtCode.getText().length() == 6) {
                    if (ServiceTools.isOnline(getContext())) {
                        AsyncLogin asyncLogin = new AsyncLogin(ValidateCodeFragment.phoneNumber, txtCode.getText().toString());
                        asyncLogin.execute();

                    } else {
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(getContext(), getString(R.string.msg_error_in_pass_code), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Lets the user go back and edit the number, since the registration screen reads key_phone
        // into its input.
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(ProjectInfo.key_phone, ValidateCodeFragment.phoneNumber);
                // 0: back to the phone registration view
                ((AuthenticationActivity)getActivity()).setView(0,bundle);
            }
        });

    }
    /**
     * Same pattern as the SMS request task: the Boolean only reports whether the call threw, and
     * the HTTP status and profile are handled on the UI thread.
     */
    public class AsyncLogin extends AsyncTask<String, String, Boolean> {
        ProgressDialog progress;
        String Url;
        HttpResponse httpResponse = new HttpResponse();
        String phone, code;

        public AsyncLogin(String phone, String code){
            this.phone = phone;
            this.code = code;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(getContext(),"",
                    getString(R.string.please_wait), true);
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            // True once getDataFromUrl returns without throwing, whatever status the server sends.
            Boolean status = false;
            ContentValues values = new ContentValues();
            values.put("phone_number", phone);
            // Code taken from txtCode at click time, already checked to be six characters long.
            values.put("pass_code", code);
            Url = ProjectInfo.url_members_login;
            try {
                httpResponse = ServiceTools.getDataFromUrl(Url, values);
                status = true;
            } catch (Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }
            return status;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (progress != null)
            {
                progress.dismiss();
            }
            if (result)
            {
                try {
                    // On 200 the raw response text is saved under pref_key_profile before the
                    // premium check, so both branches leave the profile stored.
                    if (httpResponse.getStatus() == 200) {
                        // Parsed from the same response string that is saved and, for non-premium
                        // users, forwarded.
                        UserProfile profile = ServiceTools.getUserProfile(httpResponse.getResult());
                        BaseActivity.setPrefData(ProjectInfo.pref_key_profile, httpResponse.getResult());
                        Toast.makeText(getContext(), getString(R.string.msg_activation_is_ok), Toast.LENGTH_LONG).show();
                        // A premium profile ends the authentication flow; otherwise view 2 gets
                        // the raw response under key_data.
                        if (profile.isPremium()) {
                            ((AuthenticationActivity)getActivity()).closeAuthentication();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString(ProjectInfo.key_data, httpResponse.getResult());
                            // 2: the agreement view
                            ((AuthenticationActivity)getActivity()).setView(2, bundle);
                        }
                    }
                    else {
                        // Shown only for a non-200 status; a request that threw shows nothing,
                        // because result is false.
                        Toast.makeText(getContext(), getString(R.string.msg_error_in_pass_code_validation), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // A failure while parsing the profile or switching views is only logged; the
                    // dialog has already been dismissed.
                    Log.e(ProjectInfo.log_tag, e.getMessage());
                }
            }
        }

    }

}
