/*
 * Phone-number entry step of the authentication flow. onCreateView inflates the layout and binds
 * the views in init, then fills the phone field and description from the arguments and wires the
 * OK button in initView. When the device is online and the field is non-empty, OK stores the
 * number in the static phoneNumber and starts AsyncSmsRequest, which posts it to the registration
 * URL off the main thread. On HTTP 200 the host activity switches to view 1 with the number in a
 * bundle; any other status shows a toast.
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
import com.taldetia.calendar.libs.ServiceTools;

public class RegisterPhoneFragment extends Fragment{

    /**
     * Static, so the value outlives this instance and is shared by every RegisterPhoneFragment and
     * its tasks.
     */
    public static String phoneNumber = "";
    private Button btnOk;
    private TextView tvDescription, tvInformation;
    private EditText txtPhone;
    private View view;

    public RegisterPhoneFragment() {
    }

    /**
     * onCreateView calls containsKey on getArguments() without a null check, so the fragment must
     * be created with an arguments bundle, as this factory ensures.
     */
    public static final RegisterPhoneFragment newInstance() {
        RegisterPhoneFragment fragment = new RegisterPhoneFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Must run before the argument checks below, which write into txtPhone, tvDescription and
        // tvInformation.
        init();
        Bundle bundle = getArguments();
        if (bundle.containsKey(ProjectInfo.key_phone)) {
            phoneNumber = bundle.getString(ProjectInfo.key_phone);
            txtPhone.setText(phoneNumber);
        }
        // Type values 0, 1, 3 and 4 each pick a description string; any other value, such as 2,
        // leaves the layout's own text.
        if (bundle.containsKey(ProjectInfo.key_type)) {
            int type = bundle.getInt(ProjectInfo.key_type);
            if(type == 0) {
                setDescription(R.string.PremiumMessageTypePuzzle);
            }
            if(type == 1) {
                setDescription(R.string.PremiumMessageTypeVideo);
            }
            if(type == 3) {
                setDescription(R.string.PremiumMessageTypeRegister);
                tvInformation.setVisibility(View.GONE);
            }
            if(type == 4) {
                setDescription(R.string.PremiumMessageTypeGiftRoom);
            }

        }

        // Runs after the type checks, so tvInformation ends hidden for every type.
        tvInformation.setVisibility(View.GONE);
        initView();
        return view;
    }
    private void setDescription(int res) {
        tvDescription.setText(getString(res));
    }
    private void init(){
        txtPhone = view.findViewById(R.id.txtPhone);
        txtPhone.setTypeface(BaseActivity.DEFAULT_FONT);

        btnOk = view.findViewById(R.id.btnOk);
        btnOk.setTypeface(BaseActivity.DEFAULT_FONT);

        tvDescription = view.findViewById(R.id.tvDescription);
        tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);

        tvInformation = view.findViewById(R.id.tvInformation);
        tvInformation.setTypeface(BaseActivity.DEFAULT_FONT);
    }
    public void initView(){

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ServiceTools.isOnline(getContext())) {
                    // Only an empty field shows the required-fields toast; the text is sent as
                    // typed, with no trimming or format check.
                    if(!txtPhone.getText().toString().equals("")) {
                        RegisterPhoneFragment.phoneNumber = txtPhone.getText().toString();
                        AsyncSmsRequest asyncSmsRequest = new AsyncSmsRequest(RegisterPhoneFragment.phoneNumber);
                        asyncSmsRequest.execute();
                    }
                    else{
                        Toast.makeText(getContext(), getString(R.string.msg_error_required_fields), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
    /**
     * Inner, non-static task, so it uses the fragment's getContext, getString and getActivity. The
     * Boolean result only reports whether the request threw; the HTTP status is checked on the UI
     * thread in onPostExecute.
     */
    public class AsyncSmsRequest extends AsyncTask<String, String, Boolean> {
        ProgressDialog progress;
        String Url;
        /**
         * Starts as an empty response so the field is never null before the request replaces it.
         */
        HttpResponse httpResponse = new HttpResponse();
        String phone;

        public AsyncSmsRequest(String phone){
            this.phone = phone;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate dialog shown on the UI thread before the background work starts;
            // onPostExecute dismisses it.
            progress = ProgressDialog.show(getContext(),"",
                    getString(R.string.please_wait), true);
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            // Becomes true once getDataFromUrl returns without throwing, even if the server
            // answers with an error status.
            Boolean status = false;
            ContentValues values = new ContentValues();
            values.put("phone_number", phone);
            Url = ProjectInfo.url_register_phone_number;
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
            // On false, meaning the request threw, the dialog closes and nothing else is shown;
            // the error is only logged.
            if (result)
            {
                try {
                    if (httpResponse.getStatus() == 200) {
                        Bundle bundle = new Bundle();
                        // Passes the number so the code screen can show it; the click handler set
                        // this static to the same text sent in the request.
                        bundle.putString(ProjectInfo.key_phone, RegisterPhoneFragment.phoneNumber);
                        Log.d("SML", httpResponse.getResult());
                        // 1: the code validation view
                        ((AuthenticationActivity) getActivity()).setView(1, bundle);
                    }
                    else {
                        Toast.makeText(getContext(), getString(R.string.msg_error_in_send_pass_code), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Any failure while reading the response or switching views is only logged.
                    Log.e(ProjectInfo.log_tag, e.getMessage());
                }
            }
        }

    }

}
