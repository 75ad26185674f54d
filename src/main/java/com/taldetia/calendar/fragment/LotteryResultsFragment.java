/*
 * Lists finished lotteries and, on demand, their winners. onCreateView finds the views, then
 * initData starts AsyncLotteryList when the device is online; on success the lotteries field is
 * replaced and initView attaches a new recyclerAdapter over it. Each row shows the name, end date,
 * image and a button whose background reflects whether the user won. Tapping the button opens a
 * dialog and starts AsyncWinnersList for that lottery's id, which fills the dialog's own
 * RecyclerView through recyclerAdapterWinner once the response arrives. The fragment's utils
 * formats the dates for both the rows and the dialog.
 */
package com.taldetia.calendar.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.LotteryObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.common.WinnerObj;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.calendar.libs.ServiceTools;

import java.util.ArrayList;
import java.util.Calendar;

public class LotteryResultsFragment extends Fragment {

    private View view;
    private RecyclerView list;
    private LinearLayout loading;
    private TextView tvLoading;
    private LinearLayout noData;
    private TextView tvNoData;
    private LinearLayout warning;
    private TextView tvMessage;
    private Utils utils;

    /**
     * Empty until AsyncLotteryList succeeds and assigns a new list; the adapter created in
     * onCreateView keeps the empty one.
     */
    private ArrayList<LotteryObj> lotteries =new ArrayList<>();

    public static final LotteryResultsFragment newInstance() {
        LotteryResultsFragment fragment = new LotteryResultsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lottery_info, container, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // init must come before initData because AsyncTask.execute runs onPreExecute on this
        // thread before returning, and both it and the offline branch use the views init finds.
        init();
        initData();
        initView();
        return view;
    }

    private void init(){
        list = (RecyclerView) view.findViewById(R.id.list);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        tvLoading = (TextView) view.findViewById(R.id.tvLoading);
        tvLoading.setTypeface(BaseActivity.DEFAULT_FONT);
        noData = (LinearLayout) view.findViewById(R.id.noData);
        noData.setVisibility(View.GONE);
        tvNoData = (TextView) view.findViewById(R.id.tvNoData);
        tvNoData.setTypeface(BaseActivity.DEFAULT_FONT);
        warning = (LinearLayout) view.findViewById(R.id.warning);
        warning.setVisibility(View.GONE);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setTypeface(BaseActivity.DEFAULT_FONT);
    }
    public void initData() {
        // Set here, before any row is bound, since the dates in the rows and in the winners dialog
        // both go through utils.
        this.utils = Utils.getInstance(getContext());
        // Offline: no request is sent, the warning replaces the list and loading stays hidden.
        boolean isOnline = ServiceTools.isOnline(getContext());
        if (isOnline) {
            AsyncLotteryList asyncLotteryList = new AsyncLotteryList();
            asyncLotteryList.execute();
        } else {
            warning.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

    }
    /**
     * Runs once with the empty list and again after a successful fetch, because the earlier
     * adapter still points at the replaced list.
     */
    public void initView(){
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        list.setAdapter(new recyclerAdapter(getContext(), lotteries));

    }


    /**
     * Fetches finished lotteries, sending the profile key as authorization. The loading panel
     * shows while it runs. Afterwards the list, the no-data panel or, on a failure, the warning
     * is shown.
     */
    public class AsyncLotteryList extends AsyncTask<String, String, Boolean> {

        ProgressDialog progress;
        String Url;
        /**
         * Keeps its empty default when the request throws; onPostExecute checks result before
         * reading it.
         */
        HttpResponse httpResponse = new HttpResponse();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            warning.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            // true only when getDataFromUrl returns without throwing; the HTTP status is judged in
            // onPostExecute.
            Boolean status = false;
            ContentValues values = new ContentValues();
            values.put(ProjectInfo.key_authorization, BaseActivity.getProfile().getKey());
            Url = ProjectInfo.url_lottery_list_done;
            try {
                httpResponse = ServiceTools.getDataFromUrl(Url, values);
                status = true;
            } catch (Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }

            return status;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            loading.setVisibility(View.GONE);
            // After a failed request or a non-200 status, the warning is shown.
            if (result == true) {
                try {
                    if (httpResponse.getStatus() == 200 ) {

                        // Unlike the point log, the raw response body goes straight to
                        // ServiceTools.getLotteries; any exception it raises falls through to the
                        // warning as well.
                        lotteries=ServiceTools.getLotteries(httpResponse.getResult());
                        if(lotteries.size()>0){
                            noData.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            initView();
                        }else{
                            noData.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
                        // Returning skips the warning for both the filled and the empty case.
                        return;
                    }
                } catch (Exception ex) {
                    Log.e(ProjectInfo.log_tag, ex.getMessage());
                }
            }
            warning.setVisibility(View.VISIBLE);
        }
    }

    public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.ViewHolder> {
        /**
         * Replaced by the constructor with the caller's list.
         */
        ArrayList<LotteryObj> lotteries=new ArrayList<>();


        Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvTitle;
            TextView tvDescription;
            ImageView img;
            Button btnList;

            public ViewHolder(View viewItem) {
                super(viewItem);
                tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                tvDescription = (TextView) viewItem.findViewById(R.id.tvDescription);
                tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);
                img = (ImageView) viewItem.findViewById(R.id.img);
                btnList = (Button) viewItem.findViewById(R.id.btnList);
                btnList.setTypeface(BaseActivity.DEFAULT_FONT);
            }
        }

        public recyclerAdapter(Context mContext, ArrayList<LotteryObj> lotteries) {
            this.mContext = mContext;
            this.lotteries = lotteries;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_lottery_done, parent, false);
            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(itemView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            bind(holder);
        }

        @Override
        public int getItemCount() {
            return lotteries.size();
        }

        private void bind(final ViewHolder holder) {
            // Position is captured here and reused later by the button's click listener.
            final int position = holder.getAdapterPosition();
            holder.tvTitle.setText(lotteries.get(position).getName());
            Calendar cal=Calendar.getInstance();
            // getEndTimestamp is read as epoch milliseconds on a Calendar in the default time zone
            // and shown as a Persian date.
            cal.setTimeInMillis(lotteries.get(position).getEndTimestamp());
            PersianDate pDate=new PersianDate(cal);
            holder.tvDescription.setText(utils.dateToString(pDate));
            // Glide loads the lottery image asynchronously into the row's ImageView, using the
            // adapter's context.
            Glide.with(mContext)
                    .load(lotteries.get(position).getImage())
                    .into(holder.img);


            // Won lotteries get the form_button_selector background, others the default selector;
            // mutate gives this button its own drawable state, so state changes do not spread to
            // other drawables loaded from the same resource.
            if (lotteries.get(position).hasWon()) {
                Drawable buttonDrawable = getContext().getResources().getDrawable(R.drawable.form_button_selector);
                buttonDrawable.mutate();
                holder.btnList.setBackgroundDrawable(buttonDrawable);

            } else {
                Drawable buttonDrawable = getContext().getResources().getDrawable(R.drawable.form_button_default_selector);
                buttonDrawable.mutate();
                holder.btnList.setBackgroundDrawable(buttonDrawable);
            }

            holder.btnList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the winners dialog around dialog_winners_list, fills its title and
                    // end date from the same lottery, hands its RecyclerView to AsyncWinnersList,
                    // then shows the dialog; winner rows appear only when that task finishes,
                    // which may be after the dialog is visible.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_winners_list, null);
                    dialogBuilder.setView(dialogView);
                    TextView tvTitle=(TextView) dialogView.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                    tvTitle.setText(lotteries.get(position).getName());
                    TextView tvDate=(TextView) dialogView.findViewById(R.id.tvDate);
                    tvDate.setTypeface(BaseActivity.DEFAULT_FONT);

                    Calendar cal=Calendar.getInstance();
                    cal.setTimeInMillis(lotteries.get(position).getEndTimestamp());
                    PersianDate pDate=new PersianDate(cal);
                    tvDate.setText(utils.dateToString(pDate));

                    RecyclerView list=(RecyclerView) dialogView.findViewById(R.id.list);

                    // A new task starts on every tap, each bound to the RecyclerView of its own
                    // dialog.
                    AsyncWinnersList asyncWinnersList=new AsyncWinnersList(lotteries.get(position).getId(),list);
                    asyncWinnersList.execute();
                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

    }

    /**
     * Fetches the winners of one lottery into a RecyclerView supplied by the caller, here the list
     * inside the winners dialog, and leaves that list empty on any failure.
     */
    public class AsyncWinnersList extends AsyncTask<String, String, Boolean> {

        ProgressDialog progress;
        RecyclerView list;
        String Url;
        /**
         * Id of the lottery whose winners are fetched, set by the constructor.
         */
        long id=0;
        HttpResponse httpResponse = new HttpResponse();
        ArrayList<WinnerObj> winners=new ArrayList<>();

        public AsyncWinnersList(long id, RecyclerView list){
            this.id=id;
            this.list=list;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            Boolean status = false;
            // Sent empty: unlike the other two requests, no authorization key goes with this one.
            ContentValues values = new ContentValues();
            // The id is written as decimal text into the url_lottery_winners_list template through
            // String.format, e.g. id 42 becomes "42" in the URL.
            Url = String.format(ProjectInfo.url_lottery_winners_list,String.valueOf(this.id));
            try {
                httpResponse = ServiceTools.getDataFromUrl(Url, values);
                status = true;
            } catch (Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }

            return status;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Hides the fragment's loading panel, not anything inside the dialog.
            loading.setVisibility(View.GONE);
            // On a failed request, a non-200 status or a parse error nothing is shown and the
            // dialog's list stays empty; only a log entry is written.
            if (result == true) {
                try {
                    if (httpResponse.getStatus() == 200 ) {
                        winners=ServiceTools.getWinners(httpResponse.getResult());
                        // Layout manager and adapter are both set here, so the dialog's list shows
                        // no rows until this point.
                        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                        list.setAdapter(new recyclerAdapterWinner(getContext(), winners));


                    }
                } catch (Exception ex) {
                    Log.e(ProjectInfo.log_tag, ex.getMessage());
                }
            }
        }
    }

    /**
     * Adapter for the winners dialog; each row shows the winner's number, the gift name and the
     * gift image.
     */
    public class recyclerAdapterWinner extends RecyclerView.Adapter<recyclerAdapterWinner.ViewHolder> {
        /**
         * Replaced by the constructor with the list parsed in AsyncWinnersList.
         */
        ArrayList<WinnerObj> winners=new ArrayList<>();


        Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvTitle;
            TextView tvSubTitle;
            ImageView img;

            public ViewHolder(View viewItem) {
                super(viewItem);
                tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                tvSubTitle = (TextView) viewItem.findViewById(R.id.tvSubTitle);
                tvSubTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                img = (ImageView) viewItem.findViewById(R.id.img);
            }
        }

        public recyclerAdapterWinner(Context mContext, ArrayList<WinnerObj> winners) {
            this.mContext = mContext;
            this.winners = winners;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_winner, parent, false);
            // Return a new holder instance
            recyclerAdapterWinner.ViewHolder viewHolder = new recyclerAdapterWinner.ViewHolder(itemView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            bind(holder);
        }

        @Override
        public int getItemCount() {
            return winners.size();
        }

        private void bind(final ViewHolder holder) {
            final int position = holder.getAdapterPosition();
            // Winner number as title and gift name as subtitle; the gift image is loaded by Glide
            // with the adapter's context.
            holder.tvTitle.setText(winners.get(position).getNumber());
            holder.tvSubTitle.setText(winners.get(position).getGiftName());
            Glide.with(mContext)
                    .load(winners.get(position).getGiftImage())
                    .into(holder.img);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

    }
}
