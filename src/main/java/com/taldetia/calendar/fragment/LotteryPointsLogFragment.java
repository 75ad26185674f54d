/*
 * Shows the current profile's lottery point history in a vertical RecyclerView. onCreateView finds
 * and styles the views, then, when the device is online, starts AsyncPointLog, which switches
 * between the loading, no-data, warning and list panels and on success replaces the shared logs
 * list with the parsed entries. Because a new list object arrives, initView runs again to attach a
 * fresh recyclerAdapter over it. Each row shows the signed gain or loss, the entry time as a
 * Persian date and an icon chosen by matching the entry type against PointTypes and
 * PointTypesIcon.
 */
package com.taldetia.calendar.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.PointObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.calendar.libs.ServiceTools;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class LotteryPointsLogFragment extends Fragment {

    private View view;
    private TextView tvPageTitle;
    private RecyclerView list;
    private LinearLayout loading;
    private TextView tvLoading;
    private LinearLayout noData;
    private TextView tvNoData;
    private LinearLayout warning;
    private TextView tvMessage;
    private TextView tvInviteFriend;
    private TextView tvDailyGame;
    private TextView  tvShareContent;
    private TextView tvDailyCheck;
    private Utils utils;

    /**
     * Starts empty, so the first adapter built in onCreateView has zero rows; AsyncPointLog later
     * assigns a different list object rather than filling this one.
     */
    private ArrayList<PointObj> logs = new ArrayList<>();

    /**
     * The arguments Bundle is empty; nothing in this class reads it.
     */
    public static final LotteryPointsLogFragment newInstance() {
        LotteryPointsLogFragment fragment = new LotteryPointsLogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lottery_points_log, container, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // init must run before initData: the offline branch, and AsyncTask.execute, which calls
        // onPreExecute on this thread before returning, both change the visibility of views that
        // init looks up.
        init();
        // Every row's date text is formatted through utils, so it has to be set before any row
        // binds.
        utils = Utils.getInstance(getContext());
        initData();
        initView();
        return view;
    }

    private void init() {
        tvPageTitle = (TextView) view.findViewById(R.id.tvPageTitle);
        tvPageTitle.setTypeface(BaseActivity.DEFAULT_FONT);

        list = (RecyclerView) view.findViewById(R.id.list);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        // The loading, no-data and warning panels all start hidden until the online check or the
        // request decides which one to show.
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
        tvInviteFriend = (TextView) view.findViewById(R.id.tvInviteFriend);
        tvInviteFriend.setTypeface(BaseActivity.DEFAULT_FONT);
        tvDailyGame = (TextView) view.findViewById(R.id.tvDailyGame);
        tvDailyGame.setTypeface(BaseActivity.DEFAULT_FONT);
        tvDailyCheck = (TextView) view.findViewById(R.id.tvDailyCheck);
        tvDailyCheck.setTypeface(BaseActivity.DEFAULT_FONT);
        tvShareContent = (TextView) view.findViewById(R.id.tvShareContent);
        tvShareContent.setTypeface(BaseActivity.DEFAULT_FONT);
    }

    public void initData() {
        // Offline: no request is sent, the warning replaces the list and the loading panel stays
        // hidden.
        boolean isOnline = ServiceTools.isOnline(getContext());
        if (isOnline) {
            AsyncPointLog asyncPointLog = new AsyncPointLog();
            asyncPointLog.execute();
        } else {
            warning.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

    }

    /**
     * Called once with the initially empty list and again after a successful fetch; the second
     * call is what shows the data, because the older adapter still holds the previous list object.
     */
    public void initView() {
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        list.setAdapter(new recyclerAdapter(getContext(), logs));




    }


    /**
     * Fetches the point log, sending the profile key as authorization. The loading panel shows
     * while it runs. Afterwards the list, the no-data panel or, on a failure, the warning is shown.
     */
    public class AsyncPointLog extends AsyncTask<String, String, Boolean> {

        ProgressDialog progress;
        String Url;
        String phone;
        /**
         * Holds the response between doInBackground and onPostExecute; it keeps its empty default
         * when the request throws, which is why onPostExecute checks result first.
         */
        HttpResponse httpResponse = new HttpResponse();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // During the request only the loading panel is visible.
            loading.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            warning.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            // status becomes true only when getDataFromUrl returns without throwing; an HTTP error
            // status still counts as true and is judged later.
            Boolean status = false;
            ContentValues values = new ContentValues();
            values.put(ProjectInfo.key_authorization, BaseActivity.getProfile().getKey());
            Url = ProjectInfo.url_lottery_point_log;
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
            // The loading panel hides whatever the outcome.
            loading.setVisibility(View.GONE);
            // After a failed request, a non-200 status or a parse error, the warning is shown.
            if (result == true) {
                try {
                    if (httpResponse.getStatus() == 200) {
                        // The body is a JSON object whose "results" member is read as a string and
                        // handed to ServiceTools.getPointLogs; a missing member throws and ends in
                        // the warning.
                        JSONObject jObj = new JSONObject(httpResponse.getResult());

                        logs =ServiceTools.getPointLogs(jObj.getString("results"));
                        if (logs.size() > 0) {
                            noData.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            initView();
                        } else {
                            noData.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
                        // Returning here keeps the warning hidden for both the filled and the
                        // empty case.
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
         * Replaced by the constructor with the list passed in, so the adapter reads the caller's
         * list directly.
         */
        ArrayList<PointObj> logs=new ArrayList<>();


        Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvTitle;
            TextView tvDescription;
            ImageView img;

            public ViewHolder(View viewItem) {
                super(viewItem);
                tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                tvDescription = (TextView) viewItem.findViewById(R.id.tvDescription);
                tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);
                img = (ImageView) viewItem.findViewById(R.id.img);
            }
        }

        public recyclerAdapter(Context mContext, ArrayList<PointObj> logs) {
            this.mContext = mContext;
            this.logs = logs;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_point_log, parent, false);
            // Return a new holder instance
            recyclerAdapter.ViewHolder viewHolder = new recyclerAdapter.ViewHolder(itemView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
           bind(holder);
        }

        @Override
        public int getItemCount() {
            return logs.size();
        }

        private void bind(final ViewHolder holder) {
            // Reads the holder's current adapter position rather than the index passed to
            // onBindViewHolder.
            final int position = holder.getAdapterPosition();
            // Zero and positive values use the gathered label; negative values use the minus label
            // with the sign removed, e.g. -15 shows the minus label followed by " 15", while 20
            // shows the gathered label followed by " 20".
            if(logs.get(position).getPoints()>=0){
                holder.tvTitle.setText(getString(R.string.gathered_point)+" "+logs.get(position).getPoints());
            }else{
                holder.tvTitle.setText(getString(R.string.minus_point)+" "+(logs.get(position).getPoints()*-1));
            }

            // getTime is treated as epoch milliseconds, set on a Calendar in the default time
            // zone, converted to a PersianDate and formatted by the fragment's utils.
            Calendar cal=Calendar.getInstance();
            cal.setTimeInMillis(logs.get(position).getTime());
            PersianDate pDate=new PersianDate(cal);
            holder.tvDescription.setText(utils.dateToString(pDate));
            // The type strings are distinct, so at most one branch applies; a type matching none
            // of them leaves the ImageView with whatever image it already had.
            if(logs.get(position).getType().equals(PointTypes.watch_video)){
                holder.img.setImageResource(PointTypesIcon.watch_video);
            }else if(logs.get(position).getType().equals(PointTypes.share_app)){
                holder.img.setImageResource(PointTypesIcon.share_app);
            }
            if(logs.get(position).getType().equals(PointTypes.share_video)){
                holder.img.setImageResource(PointTypesIcon.share_video);
            }
            if(logs.get(position).getType().equals(PointTypes.daily_game)){
                holder.img.setImageResource(PointTypesIcon.daily_game);
            }
            if(logs.get(position).getType().equals(PointTypes.daily_visit_app)){
                holder.img.setImageResource(PointTypesIcon.daily_visit_app);
            }
            if(logs.get(position).getType().equals(PointTypes.buy_ticket)){
                holder.img.setImageResource(PointTypesIcon.buy_ticket);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }


    }

    /**
     * Type strings as they arrive in the log entries; daily game entries arrive as "puzzle".
     */
    public class PointTypes{
        public static final String  watch_video="watch_video",
                                    share_app="share_app",
                                    share_video="share_video",
                                    daily_game="puzzle",
                                    buy_ticket="buy_ticket",
                                    daily_visit_app="daily_visit_app";
    }
    /**
     * Drawable for each type in PointTypes, paired by field name.
     */
    public class PointTypesIcon{
        public static final int watch_video=R.drawable.ic_watch_video,
                                share_app=R.drawable.ic_invite_friend,
                                share_video=R.drawable.ic_share_content,
                                daily_game=R.drawable.ic_game,
                                buy_ticket=R.drawable.ic_buy_ticket,
                                daily_visit_app=R.drawable.ic_daily_check;
    }
}
