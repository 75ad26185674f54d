/*
 * Fetches the posts for the day chosen in the calendar and shows them in a vertical list, where
 * each post's type string decides its layout, its content and what a tap opens. onCreateView
 * inflates the layout and runs init to find the loading, no-data and list views. It then runs
 * initData, which builds a date range from the shared selected date and, when online, starts
 * AsyncLoadData. That task shows the loading panel, requests the timed-posts URL in the
 * background, and on the main thread refills the shared posts list from the response's "results"
 * array before initView attaches a new recyclerAdapter. onCreateViewHolder, ViewHolder and bind
 * each branch on the same type constants, and a type matching none of them gets a blank row with
 * no click action.
 */
package com.taldetia.calendar.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lid.lib.LabelTextView;
import com.sdsmdg.tastytoast.TastyToast;
import com.taldetia.calendar.AudioPlayerActivity;
import com.taldetia.calendar.AuthenticationActivity;
import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.NewspaperActivity;
import com.taldetia.calendar.PhotoViewActivity;
import com.taldetia.calendar.PlayerActivity;
import com.taldetia.calendar.PuzzleActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.WebViewActivity;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.jalali.CivilDate;
import com.taldetia.calendar.jalali.DateConverter;
import com.taldetia.calendar.jalali.PersianDate;
import com.taldetia.calendar.libs.ServiceTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class VideosFragment extends Fragment {
    static {
        // Runs once when the class loads, before any instance inflates a layout, so AppCompat can
        // load vector drawables referenced from resources in the inflated layouts.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Root of the inflated layout; init looks up every child view from it.
     */
    private View view;
    private RecyclerView listVideos;
    private LinearLayout loading, noData;
    /**
     * Set in onAttach, which comes before onCreateView; initData does nothing while this is null.
     */
    private Context mContext;
    /**
     * One list instance shared by the task and the adapter: the adapter is given this same
     * reference, and onPostExecute clears and refills it in place.
     */
    private ArrayList<PostObj> posts = new ArrayList<>();
    private TextView tvLoading, tvNoData;
    private String serviceData = "";
    private ProgressBar progress_loading;
    /**
     * Replaced with a clone in initData, so later changes to the calendar's shared date object do
     * not reach this copy; bind reads it for the newspaper row title.
     */
    private PersianDate selectedDate = CalendarViewFragment.selectedDate;
    /**
     * Assigned in initData; bind calls formatNumber and getWeekDayName on it, so rows rely on
     * initData having run with a context.
     */
    private Utils utils;

    public VideosFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_videos, container, false);

        // init must come before initData, because execute runs onPreExecute at once on this thread
        // and that touches loading, noData and listVideos.
        init();
        initData();
        return view;
    }

    private void init() {
        listVideos = (RecyclerView) view.findViewById(R.id.listVideos);

        loading = (LinearLayout) view.findViewById(R.id.loadingVideos);
        // Both panels start hidden; the task later reveals the loading panel and then at most one
        // of noData or the list.
        loading.setVisibility(View.GONE);
        tvLoading = (TextView) view.findViewById(R.id.tvLoadingVideos);
        tvLoading.setTypeface(BaseActivity.DEFAULT_FONT);
        tvLoading.setTextColor(getResources().getColor(R.color.white));

        noData = (LinearLayout) view.findViewById(R.id.noData);
        noData.setVisibility(View.GONE);
        tvNoData = (TextView) view.findViewById(R.id.tvNoData);
        tvNoData.setTypeface(BaseActivity.DEFAULT_FONT);
        tvNoData.setTextColor(getResources().getColor(R.color.white));

        progress_loading = (ProgressBar) view.findViewById(R.id.progress_spinner);
    }

    /**
     * Builds a two-day range ending on the selected date: the start is the selected day and the
     * end is the day before. For example, 2020-03-01 yields a start of 2020-3-1 and an end of
     * 2020-2-29, because Calendar.add rolls across month ends. When offline, nothing is requested
     * and the views keep their current state.
     */
    public void initData() {
        if (mContext != null) {
            selectedDate = CalendarViewFragment.selectedDate.clone();
            utils = Utils.getInstance(mContext);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(selectedDate.getTimeInMillis());
            // The start date is taken from cal before the one-day shift below, and the end date
            // after it.
            PersianDate pStartDate = new PersianDate(cal);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            PersianDate pEndDate = new PersianDate(cal);

            if (ServiceTools.isOnline(mContext)) {
                AsyncLoadData asyncLoadData = new AsyncLoadData(pStartDate, pEndDate);
                asyncLoadData.execute();
            }
        }
    }

    /**
     * Called only after posts holds at least one item; each call builds a new layout manager and a
     * new adapter over the shared list.
     */
    public void initView() {
        listVideos.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerAdapter adapter = new recyclerAdapter(mContext, posts);
        listVideos.setAdapter(adapter);
    }

    /**
     * Takes no execute arguments; the date strings come from the constructor and the result is
     * kept in json for onPostExecute.
     */
    public class AsyncLoadData extends AsyncTask<String, String, Boolean> {
        String Url, sDate, eDate;
        /**
         * Starts as the text "null", so if the request throws before assignment, json still reads
         * as a failed response.
         */
        String json = "null";
        String date;

        public AsyncLoadData(PersianDate pStartDate, PersianDate pEndDate) {
            CivilDate cStartDate = DateConverter.persianToCivil(pStartDate);
            // Civil year, month and day joined with hyphens without zero padding, so a fifth day
            // appears as 5, not 05.
            sDate = cStartDate.getYear() + "-" + cStartDate.getMonth() + "-" + cStartDate.getDayOfMonth();
            CivilDate cEndDate = DateConverter.persianToCivil(pEndDate);
            eDate = cEndDate.getYear() + "-" + cEndDate.getMonth() + "-" + cEndDate.getDayOfMonth();
        }

        /**
         * Runs on the UI thread before the background work: shows only the loading panel, hiding
         * any previous list during the refresh.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            listVideos.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... aurl) {
            // Becomes true only when a response other than the text "null" arrives.
            Boolean status = false;
            ContentValues values = new ContentValues();
            // The profile key is added to the request values under key_authorization only for
            // premium profiles; other users send empty values.
            if(BaseActivity.getProfile().isPremium()){
                values.put(ProjectInfo.key_authorization, BaseActivity.getProfile().getKey());
            }
            // url_timed_posts takes two format arguments, filled with the start date and then the
            // end date.
            Url = String.format(ProjectInfo.url_timed_posts, sDate, eDate);

            try{
                json = ServiceTools.getDataFromUrl(Url, values).getResult();
                // If getResult returns null, equals throws, the catch below logs it, and status
                // stays false.
                if(!json.equals("null")) status = true;
            } catch ( Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }
            // Any exception is only logged, and the call reports false.
            return status;
        }

        /**
         * Runs on the UI thread. On a false result only the loading panel is hidden, so neither
         * the list nor the no-data panel is shown.
         */
        protected void onPostExecute(Boolean result) {
            loading.setVisibility(View.GONE);
            if(result) {
                try {
                    JSONObject jObj = new JSONObject(json);

                    // Expects a top-level JSON object with a "results" array; a missing key throws
                    // before posts is cleared, and the catch leaves every panel hidden.
                    String results = jObj.getJSONArray("results").toString();

                    // Cleared and refilled in place rather than replaced, because the adapter
                    // built in initView holds this same list.
                    posts.clear();
                    posts.addAll(ServiceTools.getPosts(results));

                    // An empty results array shows the no-data panel; any items show the list and
                    // attach a fresh adapter.
                    if (posts.size() > 0) {
                        noData.setVisibility(View.GONE);
                        listVideos.setVisibility(View.VISIBLE);
                        initView();
                    } else{
                        listVideos.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e(ProjectInfo.log_tag, e.getMessage());
                }
            }
        }
    }

    /**
     * Renders the shared posts list. Layout, view lookups, content and click action are all chosen
     * from each post's getType value.
     */
    public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.ViewHolder> {

        Context mContext;
        ArrayList<PostObj> posts = new ArrayList<>();

        public recyclerAdapter(Context mContext, ArrayList<PostObj> posts) {
            this.mContext = mContext;
            this.posts = posts;
        }

        // Each position is its own view type, so onCreateViewHolder can pick the layout by position.
        @Override
        public int getItemViewType(int position) {
            // Because no two positions share a type, RecyclerView's pool reuses a holder only for
            // the position it was created for.
            return position;
        }

        @Override
        public recyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // Placeholder kept when the type matches no branch; such a row shows nothing, and bind
            // and ViewHolder leave it untouched.
            View itemView = new View(mContext);
            if (posts.get(position).getType().equals(ProjectInfo.type_video)) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_post_large_thumb, parent, false);
            } else if (posts.get(position).getType().equals(ProjectInfo.type_text_story)) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_post_news, parent, false);
            } else if (posts.get(position).getType().equals(ProjectInfo.type_postal_card)) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_post_postal_card, parent, false);
            } else if (posts.get(position).getType().equals(ProjectInfo.type_tag_line)) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_tag_line_card, parent, false);
            } else if (posts.get(position).getType().equals(ProjectInfo.type_puzzle)) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_puzzle, parent, false);
            } else if (posts.get(position).getType().equals(ProjectInfo.type_presage)) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_post_presage, parent, false);
            } else if (posts.get(position).getType().equals(ProjectInfo.type_audio_story)) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_post_audio_story, parent, false);
            } else if (posts.get(position).getType().equals(ProjectInfo.type_newspaper)) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_list_post_newspaper, parent, false);
            }

            // The position goes to ViewHolder so it looks up only the child views that this type's
            // layout contains.
            return new ViewHolder(itemView, position);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            bind(holder);
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        private void bind(final ViewHolder holder) {
            if (holder != null) {
                // Read once here and captured as final by the click listener below, so a tap acts
                // on the post bound at this moment.
                final int position = holder.getAdapterPosition();

                // 24-hour hours and minutes of the post date; the result is passed through
                // utils.formatNumber before display.
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                if (posts.get(position).getType().equals(ProjectInfo.type_video)) {
                    // Titles and most descriptions are prefixed with the rtlMark string resource.
                    holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());
                    holder.tvDescription.setText(getString(R.string.rtlMark) + posts.get(position).getDescription());

                    Glide.with(mContext).load(posts.get(position).getImageUrl()).into(holder.imgThumb);
                    if(posts.get(position).getExclusive()){
                    }
                } else if (posts.get(position).getType().equals(ProjectInfo.type_text_story)) {
                    holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());
                    holder.tvDescription.setText(getString(R.string.rtlMark) + posts.get(position).getDescription());

                    Glide.with(mContext).load(posts.get(position).getImageUrl()).into(holder.imgThumb);
                    holder.tvTime.setText(utils.formatNumber(df.format(posts.get(position).getDate())));
                } else if (posts.get(position).getType().equals(ProjectInfo.type_postal_card)) {
                    holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());

                    Glide.with(mContext).load(posts.get(position).getImageUrl()).into(holder.imgThumb);
                } else if (posts.get(position).getType().equals(ProjectInfo.type_tag_line)) {
                    holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());

                    // Tag lines hide the description view when the text is empty rather than
                    // showing a blank line.
                    if (!posts.get(position).getDescription().equals("")) {
                        holder.tvDescription.setVisibility(View.VISIBLE);
                        holder.tvDescription.setText(posts.get(position).getDescription());
                    } else {
                        holder.tvDescription.setVisibility(View.GONE);
                    }
                    holder.tvTime.setText(utils.formatNumber(df.format(posts.get(position).getDate())));
                } else if (posts.get(position).getType().equals(ProjectInfo.type_puzzle)) {
                    Glide.with(mContext).load(posts.get(position).getImageUrl()).into(holder.imgThumb);

                    holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());
                    holder.tvDescription.setText(posts.get(position).getDescription());
                } else if (posts.get(position).getType().equals(ProjectInfo.type_presage)) {
                    holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());
                    // Presage rows show getThumbnail in the list, while a tap opens getImageUrl
                    // full size.
                    Glide.with(mContext).load(posts.get(position).getThumbnail()).into(holder.imgThumb);
                } else if (posts.get(position).getType().equals(ProjectInfo.type_audio_story)) {
                    holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());
                    Glide.with(mContext).load(posts.get(position).getImageUrl()).into(holder.imgThumb);
                } else if (posts.get(position).getType().equals(ProjectInfo.type_newspaper)) {
                    // Newspaper rows ignore the post title and show the newspapers label plus the
                    // weekday of selectedDate. The thumbnail comes from the first newspaper, so
                    // the post's newspaper list must be non-empty.
                    holder.tvTitle.setText(getString(R.string.newspapers) + " " + utils.getWeekDayName(selectedDate));
                    Glide.with(mContext).load(posts.get(position).getNewspapers().get(0).getImageUrl()).into(holder.imgThumb);
                }

                // A new listener is attached on every bind; each branch mirrors the type checks
                // above.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (posts.get(position).getType().equals(ProjectInfo.type_video)) {
                            Boolean hasAccess = true;
                            // Only video posts flagged premium are gated. A non-premium profile is
                            // sent to AuthenticationActivity with key_type 1 and hasAccess stays
                            // false, so the player does not open.
                            if(posts.get(position).isPremium()){
                                if(BaseActivity.getProfile().isPremium()){
                                    hasAccess = true;
                                }
                                else{
                                    hasAccess = false;
                                    Intent intent = new Intent(mContext, AuthenticationActivity.class);
                                    intent.putExtra(ProjectInfo.key_type, 1);
                                    startActivity(intent);
                                }
                            }
                            if (hasAccess) {
                                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                                // The whole post is serialized with Gson and passed as JSON under
                                // key_data. The audio and newspaper branches hand off their post
                                // the same way.
                                String json = new Gson().toJson(posts.get(position));
                                intent.putExtra(ProjectInfo.key_data, json);
                                startActivity(intent);
                            }
                        } else if (posts.get(position).getType().equals(ProjectInfo.type_text_story)) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            // Text stories and postal cards open a web view at a URL formatted
                            // from the post id.
                            intent.putExtra(ProjectInfo.key_url, String.format(ProjectInfo.url_text_story, posts.get(position).getId()));
                            startActivity(intent);
                        } else if (posts.get(position).getType().equals(ProjectInfo.type_postal_card)) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra(ProjectInfo.key_url, String.format(ProjectInfo.url_postal_card, posts.get(position).getId()));
                            startActivity(intent);
                        } else if (posts.get(position).getType().equals(ProjectInfo.type_puzzle)) {
                            Boolean hasAccess = true;
                            // Unlike videos, every puzzle requires a premium profile regardless of
                            // the post's own flag; non-premium users go to AuthenticationActivity
                            // with key_type 0.
                            if(BaseActivity.getProfile().isPremium()){
                                hasAccess = true;
                            }
                            else{
                                hasAccess = false;
                                Intent intent = new Intent(mContext, AuthenticationActivity.class);
                                intent.putExtra(ProjectInfo.key_type, 0);
                                startActivity(intent);
                            }
                            if (hasAccess) {
                                // A completed puzzle only shows a warning toast and is not
                                // reopened.
                                if (posts.get(position).isComplete()) {
                                    TastyToast.makeText(mContext, getString(R.string.you_passed_this_puzzle), TastyToast.LENGTH_LONG, TastyToast.WARNING);
                                } else {
                                    Intent intent = new Intent(getActivity(), PuzzleActivity.class);
                                    intent.putExtra(ProjectInfo.key_id, posts.get(position).getId());
                                    // Started for a result, so the answer comes back to this
                                    // fragment tagged with request_id_puzzle_activity.
                                    startActivityForResult(intent, ProjectInfo.request_id_puzzle_activity);
                                }
                            }
                        } else if (posts.get(position).getType().equals(ProjectInfo.type_presage)) {
                            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                            intent.putExtra(ProjectInfo.key_url, posts.get(position).getImageUrl());
                            startActivity(intent);
                        } else if (posts.get(position).getType().equals(ProjectInfo.type_audio_story)) {
                            Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                            String json = new Gson().toJson(posts.get(position));
                            intent.putExtra(ProjectInfo.key_data, json);
                            startActivity(intent);
                        } else if (posts.get(position).getType().equals(ProjectInfo.type_newspaper)) {
                            Intent intent = new Intent(getActivity(), NewspaperActivity.class);
                            intent.putExtra(ProjectInfo.key_data, new Gson().toJson(posts.get(position)));
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Holds views for one row. Only the children used by that post type's layout are looked up
         * and the rest stay null, and bind's matching branch reads only the fields set here.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvDescription, tvDate, tvTeam1, tvTeam2, tvResult, tvStatus, tvDuration, tvTime;
            ImageView imgThumb, imgTeam1, imgTeam2, imgType;
            LinearLayout tintPanel, bgTypeBadge;
            RelativeLayout thumb, music, video, text;
            LabelTextView lblVipBadge;
            View datePadding;

            /**
             * position is the creation position; since view types equal positions, this holder is
             * only ever bound to that same post.
             */
            public ViewHolder(View viewItem, int position) {
                super(viewItem);

                // Each branch also applies BaseActivity.DEFAULT_FONT to its text views, so a
                // type's fonts are set once when the holder is created, not on every bind.
                if (posts.get(position).getType().equals(ProjectInfo.type_video)) {
                    tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);

                    tvDescription = (TextView) viewItem.findViewById(R.id.tvDescription);
                    tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);

                    imgThumb = (ImageView) viewItem.findViewById(R.id.imgThumb);
                    datePadding = viewItem.findViewById(R.id.datePadding);
                } else if (posts.get(position).getType().equals(ProjectInfo.type_text_story)) {
                    tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);

                    tvDescription = (TextView) viewItem.findViewById(R.id.tvDescription);
                    tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);

                    imgThumb = (ImageView) viewItem.findViewById(R.id.imgThumb);
                    datePadding = viewItem.findViewById(R.id.datePadding);

                    tvTime = (TextView) viewItem.findViewById(R.id.tvTime);
                    tvTime.setTypeface(BaseActivity.DEFAULT_FONT);
                    bgTypeBadge =(LinearLayout) viewItem.findViewById(R.id.bgTypeBadge);
                } else if (posts.get(position).getType().equals(ProjectInfo.type_postal_card)) {
                    tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);

                    imgThumb = (ImageView) viewItem.findViewById(R.id.imgThumb);
                    datePadding = viewItem.findViewById(R.id.datePadding);
                    bgTypeBadge =(LinearLayout) viewItem.findViewById(R.id.bgTypeBadge);
                } else if (posts.get(position).getType().equals(ProjectInfo.type_tag_line)) {
                    datePadding = viewItem.findViewById(R.id.datePadding);
                    tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);

                    tvDescription = (TextView) viewItem.findViewById(R.id.tvDescription);
                    tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);
                    tvTime = (TextView) viewItem.findViewById(R.id.tvTime);
                    tvTime.setTypeface(BaseActivity.DEFAULT_FONT);
                } else if (posts.get(position).getType().equals(ProjectInfo.type_newspaper)) {
                    tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);

                    imgThumb = (ImageView) viewItem.findViewById(R.id.imgThumb);
                    datePadding = viewItem.findViewById(R.id.datePadding);
                } else if(posts.get(position).getType().equals(ProjectInfo.type_puzzle)){
                    tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);

                    tvDescription = (TextView) viewItem.findViewById(R.id.tvDescription);
                    tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);

                    imgThumb = (ImageView) viewItem.findViewById(R.id.imgThumb);
                    datePadding = viewItem.findViewById(R.id.datePadding);
                } else if(posts.get(position).getType().equals(ProjectInfo.type_presage)){
                    tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);

                    tvDescription = (TextView) viewItem.findViewById(R.id.tvDescription);
                    tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);

                    imgThumb = (ImageView) viewItem.findViewById(R.id.imgThumb);
                    datePadding = viewItem.findViewById(R.id.datePadding);

                    tvTime = (TextView) viewItem.findViewById(R.id.tvTime);
                    tvTime.setTypeface(BaseActivity.DEFAULT_FONT);
                    bgTypeBadge =(LinearLayout) viewItem.findViewById(R.id.bgTypeBadge);
                } else if(posts.get(position).getType().equals(ProjectInfo.type_audio_story)){
                    tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);

                    imgThumb = (ImageView) viewItem.findViewById(R.id.imgThumb);
                    datePadding = viewItem.findViewById(R.id.datePadding);

                    tvTime = (TextView) viewItem.findViewById(R.id.tvTime);
                    tvTime.setTypeface(BaseActivity.DEFAULT_FONT);
                    bgTypeBadge =(LinearLayout) viewItem.findViewById(R.id.bgTypeBadge);
                }
            }
        }
    }
}
