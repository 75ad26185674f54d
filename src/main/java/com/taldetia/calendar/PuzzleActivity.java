/*
 * Loads one puzzle's questions from the server and steps the user through them, one question at a
 * time. AsyncGetPuzzle fetches the question set for the id in the launching intent, fills the
 * shared questions list, and starts at the first unanswered question. Tapping an option in
 * recyclerAdapter colors it, locks further taps through isViewActive, and sends the choice through
 * AsyncValidateAnswer. A validated reply updates the score, the progress bar and the help panel,
 * and unlocks the next button. That button moves currentItem forward, or closes the screen after
 * the last question. currentItem, showAnswer and isViewActive are read and written by the
 * activity, the adapter and both tasks, and only their doInBackground parts run off the UI thread.
 */
package com.taldetia.calendar;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sdsmdg.tastytoast.TastyToast;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.common.PuzzleQuestionObj;
import com.taldetia.calendar.libs.ServiceTools;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

public class PuzzleActivity extends BaseActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;

    private ImageView img;
    private TextView tvQuestion;
    private RecyclerView list;
    private Button btnNext;
    private ProgressBar progress;
    private ExpandableLayout expandablePanel;
    private TextView tvHelp;
    private TextView tvTitle;
    private TextView tvSubTitle;

    private Context mContext;

    /**
     * Index into questions of the question on screen. The adapter's answer check, the validation
     * request and the next button all read it, and only setQuestion changes it.
     */
    private int currentItem = 0;
    private ArrayList<PuzzleQuestionObj> questions = new ArrayList<>();
    /**
     * Gate for option taps. The first tap sets it false. Moving to the next question or a failed
     * validation sets it back to true, so each question sends one answer at a time.
     */
    private Boolean isViewActive = true;
    /**
     * When true, bind highlights the correct option on every row. A tap sets it, and setQuestion
     * clears it.
     */
    private Boolean showAnswer = false;

    /**
     * Puzzle id read from the intent extras. It stays 0 when the intent has no extras, and it is
     * passed into AsyncGetPuzzle to build the request URL.
     */
    private long id = 0;

    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);

        mContext = this;

        utils = Utils.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getLong(ProjectInfo.key_id);
        }

        // Order matters here: init looks up the views that initView and initData use, and initData
        // starts the fetch that later fills questions.
        init();
        initView();
        initData();
    }

    private void init() {

        img = (ImageView) findViewById(R.id.img);

        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        tvQuestion.setTypeface(DEFAULT_FONT);

        tvHelp = (TextView) findViewById(R.id.tvHelp);
        tvHelp.setTypeface(DEFAULT_FONT);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(DEFAULT_FONT);

        tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        tvSubTitle.setTypeface(DEFAULT_FONT);

        list = (RecyclerView) findViewById(R.id.list);

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setTypeface(DEFAULT_FONT);

        progress = (ProgressBar) findViewById(R.id.progress);
        // Tints the determinate question-progress bar red. This is a different bar from the
        // toolbar spinner.
        progress.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        expandablePanel = (ExpandableLayout) findViewById(R.id.expandablePanel);
        // The help panel starts hidden. It opens only after a validated answer whose help text is
        // not empty.
        expandablePanel.collapse();
    }

    private void initView() {

        // The score shown at start is the total kept in BaseActivity. A correct answer that
        // carries total_score replaces it.
        setScores(BaseActivity.getTotalScore());

        if (currentItem == questions.size() - 1) {
            btnNext.setText(getString(R.string.end_of_puzzle));
        }

        // Next stays disabled until AsyncValidateAnswer gets an accepted reply, so the user cannot
        // skip an unanswered question.
        btnNext.setEnabled(false);
        btnNext.setBackgroundResource(R.drawable.form_button_default_selector);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last question, for example index 4 of 5, the button closes the screen
                // instead of advancing.
                if (currentItem == questions.size() - 1) {
                    btnNext.setEnabled(false);
                    btnNext.setBackgroundResource(R.drawable.form_button_default_selector);
                    isViewActive = true;
                    finish();
                } else {
                    // setQuestion resets showAnswer and builds a fresh option list. Disabling Next
                    // again and reopening isViewActive then lets the new question take exactly one
                    // tap.
                    setQuestion(currentItem + 1);

                    btnNext.setEnabled(false);
                    btnNext.setBackgroundResource(R.drawable.form_button_default_selector);
                    isViewActive = true;
                }

            }
        });
    }

    /**
     * index is already one-based when it arrives here. Both numbers go through Utils.formatNumber
     * before being joined with the localized words.
     */
    private void setProgressTitle(int index, int total) {
        tvSubTitle.setText(getString(R.string.question) + " " + utils.formatNumber(String.valueOf(index)) + " " + getString(R.string.from) + " " + utils.formatNumber(String.valueOf(total)));
    }

    private void setScores(int point) {
        tvTitle.setText(getString(R.string.my_points) + " " + utils.formatNumber(String.valueOf(point)));
    }

    private void initData() {
        // The request runs off the UI thread. questions stays empty until onPostExecute fills it
        // and calls initPuzzle.
        AsyncGetPuzzle asyncGetPuzzle = new AsyncGetPuzzle(id);
        asyncGetPuzzle.execute();
    }

    // Resumes the puzzle at the first question the user has not answered yet
    private void initPuzzle() {

        // The bar counts questions. With 5 questions of which 0 and 1 are answered, the loop stops
        // at index 2 and the bar shows 2 of 5. If every question is answered, no question is set.
        progress.setMax(questions.size());

        for (int index = 0; index < questions.size(); index++) {
            if (!questions.get(index).userHasAnswered()) {

                setQuestion(index);
                progress.setProgress(index);

                break;
            }
        }

    }

    private void setQuestion(int index) {

        // showAnswer must be false before the new adapter binds, so the rows of the new question
        // come up without a highlight.
        currentItem = index;
        showAnswer = false;

        expandablePanel.collapse();

        // currentItem is zero-based, so index 0 is shown as question 1.
        setProgressTitle(currentItem + 1, questions.size());

        tvQuestion.setText(questions.get(index).getQuestionText());

        Glide.with(mContext)
                .load(questions.get(index).getImage())
                .into(img);

        tvHelp.setText(questions.get(index).getHelpText());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);

        // Each question gets a new adapter over its own option strings. Row positions are the
        // zero-based option indexes that getAnswer and the validation request use.
        recyclerAdapter adapter = new recyclerAdapter(this, questions.get(index).getOptions());
        list.setAdapter(adapter);

        // Once the last question is shown, the button carries the end label, and its click handler
        // then finishes the activity.
        if (currentItem == questions.size() - 1) {
            btnNext.setText(getString(R.string.end_of_puzzle));
        }

        // The listener captures index, so the full-screen image view opens the image of the
        // question that set it.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                intent.putExtra(ProjectInfo.key_url, questions.get(index).getImage());
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the current question as done by setting the bar to currentItem + 1. The update is
     * posted through runOnUiThread.
     */
    private void setProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setProgress(currentItem + 1);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.ViewHolder> {

        /**
         * Option texts of the current question. The position of a row in this list is compared
         * with getAnswer().
         */
        ArrayList<String> answers = new ArrayList<>();
        Context mContext;

        public recyclerAdapter(Context context, ArrayList<String> list) {
            mContext = context;
            answers = list;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_puzzle_answer, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bind(holder);
        }

        @Override
        public int getItemCount() {
            return answers.size();
        }

        private void bind(final ViewHolder holder) {
            // The position is captured as final for the click listener, so a tap reports the
            // option it was bound to.
            final int position = holder.getAdapterPosition();

            holder.tvTitle.setText(answers.get(position));

            // After a tap, notifyDataSetChanged rebinds every row with showAnswer true. The
            // correct option then turns colorAccent7 even when the user picked a wrong one, which
            // the tap colored colorAccent8.
            if (showAnswer) {

                if (position == questions.get(currentItem).getAnswer()) {
                    LinearLayout item = (LinearLayout) holder.item.findViewById(R.id.item);
                    item.setBackgroundColor(getResources().getColor(R.color.colorAccent7));

                    TextView tvTitle = (TextView) holder.item.findViewById(R.id.tvTitle);
                    tvTitle.setTextColor(Color.WHITE);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isViewActive) {
                        showAnswer = true;

                        if (position == questions.get(currentItem).getAnswer()) {
                            LinearLayout item = (LinearLayout) v.findViewById(R.id.item);
                            item.setBackgroundColor(getResources().getColor(R.color.colorAccent7));

                            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                            tvTitle.setTextColor(Color.WHITE);

                        } else {
                            LinearLayout item = (LinearLayout) v.findViewById(R.id.item);
                            item.setBackgroundColor(getResources().getColor(R.color.colorAccent8));

                            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                            tvTitle.setTextColor(Color.WHITE);
                        }

                        // Taps are locked before the request starts, so a second tap while
                        // validation is in progress does nothing.
                        isViewActive = false;

                        notifyDataSetChanged();

                        // Sends the question's id and the zero-based position of the chosen
                        // option.
                        AsyncValidateAnswer asyncValidateAnswer = new AsyncValidateAnswer(questions.get(currentItem).getId(), position);
                        asyncValidateAnswer.execute();
                    }
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout item;
            public TextView tvTitle;

            public ViewHolder(final View viewItem) {
                super(viewItem);

                tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                tvTitle.setTypeface(DEFAULT_FONT);

                item = (LinearLayout) viewItem.findViewById(R.id.item);
            }
        }

    }

    public class AsyncGetPuzzle extends AsyncTask<String, String, Boolean> {

        /**
         * This dialog, not the activity's progress bar, is what onPostExecute dismisses.
         */
        ProgressDialog progress;
        String Url;
        HttpResponse httpResponse = new HttpResponse();
        long id = 0;

        public AsyncGetPuzzle(long Id) {
            id = Id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(PuzzleActivity.this, "", getString(R.string.please_wait), true);
        }

        @Override
        protected Boolean doInBackground(String... value) {

            Boolean status = false;
            ContentValues values = new ContentValues();
            // Every request carries the authorization key of the stored profile.
            values.put(ProjectInfo.key_authorization, BaseActivity.getProfile().getKey());

            // The puzzle id is formatted into the URL template from ProjectInfo.
            Url = String.format(ProjectInfo.url_puzzle, id);
            try {
                httpResponse = ServiceTools.getDataFromUrl(Url, values);
                // true only means the call returned without an exception. The HTTP status and the
                // body are checked in onPostExecute.
                status = true;
            } catch (Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (progress != null) {
                progress.dismiss();
            }

            if (result == true) {
                try {

                    if (httpResponse.getStatus() == 200) {
                        // The list is cleared before it is filled, so loading again does not
                        // duplicate questions.
                        questions.clear();

                        JSONObject jObj = new JSONObject(httpResponse.getResult());

                        // A puzzle the user has already completed is not shown. A warning toast
                        // appears and the screen closes.
                        boolean userHasCompleted = jObj.getBoolean("user_has_completed");

                        if (!userHasCompleted) {

                            questions.addAll(ServiceTools.getPuzzleQuestions(jObj.getJSONArray("question_set").toString()));

                            initPuzzle();
                        } else {
                            TastyToast.makeText(PuzzleActivity.this, getString(R.string.you_passed_this_puzzle), TastyToast.LENGTH_LONG, TastyToast.WARNING);
                            finish();
                        }
                        // This return skips the failure toast below. A non-200 status, or any
                        // exception while parsing, falls through to that toast.
                        return;
                    }
                } catch (Exception e) {
                    Log.e(ProjectInfo.log_tag, e.getMessage());
                }
            }

            // No puzzle to show: the failure is told and the screen closes, so it can be opened again.
            TastyToast.makeText(getApplicationContext(), getString(R.string.msg_puzzle_server_failed), TastyToast.LENGTH_LONG, TastyToast.ERROR);
            finish();
        }
    }

    public class AsyncValidateAnswer extends AsyncTask<String, String, Boolean> {

        ProgressDialog progress;
        String Url;
        HttpResponse httpResponse = new HttpResponse();
        long questionId = 0;
        /**
         * Zero-based index of the chosen option in the question's option list.
         */
        int answer = 0;

        public AsyncValidateAnswer(long id, int value) {
            questionId = id;
            answer = value;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(PuzzleActivity.this, "", getString(R.string.please_wait), true);
        }

        @Override
        protected Boolean doInBackground(String... value) {

            Boolean status = false;
            ContentValues values = new ContentValues();
            values.put(ProjectInfo.key_authorization, BaseActivity.getProfile().getKey());
            // The question id and the answer go as form values next to the authorization key.
            values.put("question_id", questionId);
            values.put("answer", answer);

            Url = ProjectInfo.url_puzzle_try_question;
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

            if (progress != null) {
                progress.dismiss();
            }

            if (result == true) {
                try {

                    if (httpResponse.getStatus() == 200) {

                        JSONObject jObj = new JSONObject(httpResponse.getResult());

                        // Only status "ok" counts as accepted. Any other value falls through to
                        // the failure path, which reopens the question.
                        if (jObj.getString("status").equals("ok")) {

                            // A correct answer shows question_score. total_score is optional, and
                            // when present it is stored in BaseActivity and shown in the title.
                            if (jObj.getBoolean("is_correct") == true) {
                                TastyToast.makeText(getApplicationContext(), String.format(getString(R.string.number_points), utils.formatNumber(jObj.getString("question_score"))), TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                                if (jObj.has("total_score")) {
                                    setTotalScore(jObj.getInt("total_score"));
                                    setScores(jObj.getInt("total_score"));
                                }
                            } else
                                TastyToast.makeText(getApplicationContext(), getString(R.string.wrong_answer), TastyToast.LENGTH_LONG, TastyToast.ERROR);

                            // The bar moves forward after right and wrong answers alike.
                            setProgress();

                            if (tvHelp.getText().length() > 0)
                                expandablePanel.expand();

                            // Only Next is unlocked. isViewActive stays false, so the answered
                            // question cannot be tapped again.
                            btnNext.setEnabled(true);
                            btnNext.setBackgroundResource(R.drawable.form_button_selector);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(ProjectInfo.log_tag, e.getMessage());
                }
            }

            // The answer was not taken: the question is shown again with its options open, to answer anew.
            TastyToast.makeText(getApplicationContext(), getString(R.string.msg_puzzle_server_failed), TastyToast.LENGTH_LONG, TastyToast.ERROR);
            isViewActive = true;
            setQuestion(currentItem);
        }
    }

}
