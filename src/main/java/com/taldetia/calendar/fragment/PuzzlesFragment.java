/*
 * Shows a scrolling list of posts, fetched page by page from the puzzle list endpoint and grouped
 * under sticky headers, one per local day. onCreateView runs init (find views), initData (utils
 * and today), initView (listeners) and then getData, which starts an AsyncLoadData task. The task
 * fetches either the first page or the stored nextUrl, appends the parsed posts to the shared
 * posts list, and rebuilds the adapter while keeping the scroll position. EndlessScrollListener
 * asks for the next page as the user nears the end, and refreshView clears this state to start
 * over. Tapping a row opens a screen chosen by post type, with premium checks for puzzles and for
 * premium videos.
 */
package com.taldetia.calendar.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lid.lib.LabelTextView;
import com.sdsmdg.tastytoast.TastyToast;
import com.taldetia.calendar.AuthenticationActivity;
import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.ContentActivity;
import com.taldetia.calendar.HomeActivity;
import com.taldetia.calendar.NewspaperActivity;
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
import java.util.TimeZone;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PuzzlesFragment extends Fragment {

    private View view;
    private StickyListHeadersListView list;
    /**
     * The one list that every page is appended to. The adapter keeps this same list object, so
     * clearing or appending here changes what it shows once it is notified or rebuilt.
     */
    private ArrayList<PostObj> posts = new ArrayList<>();
    private LinearLayout warning,loading,noData,loadingOlder,btnToday;
    private TextView tvMessage, tvLoading,tvNoData,tvLoadingOlder,tvDate;
    StickyListHeadersAdapter listAdapter;
    /**
     * Empty means the next request fetches the first page from url_puzzle_list. After each
     * response it holds the server's "next" link, or empty when there is none, and an empty value
     * also stops the scroll listener from asking for more.
     */
    private String nextUrl = "";
    private Utils utils;
    private PersianDate selectedDate = HomeActivity.selectedDate;
    /**
     * Set in initData and used by getData when no date has been selected.
     */
    private PersianDate pToday;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The order below matters: getData and its task touch the list, warning and loader views
        // that init finds, and getData reads pToday, which initData sets.
        view = inflater.inflate(R.layout.fragment_timeline, container, false);
        // Lets vector drawables referenced from resources load through the support library on
        // older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        init();
        initData();
        initView();
        getData();
        return view;
    }

    public void init() {

        list = (StickyListHeadersListView) view.findViewById(R.id.list);

        warning = (LinearLayout) view.findViewById(R.id.warning);

        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setTypeface(BaseActivity.DEFAULT_FONT);

        loading = (LinearLayout) view.findViewById(R.id.loading);
        // Both loaders start hidden until a request begins. loadingOlder keeps its layout state
        // here, and each finished request hides it.
        loading.setVisibility(View.GONE);
        tvLoading = (TextView) view.findViewById(R.id.tvLoading);
        tvLoading.setTypeface(BaseActivity.DEFAULT_FONT);

        noData = (LinearLayout) view.findViewById(R.id.noData);
        noData.setVisibility(View.GONE);
        tvNoData = (TextView) view.findViewById(R.id.tvNoData);
        tvNoData.setTypeface(BaseActivity.DEFAULT_FONT);

        loadingOlder = (LinearLayout) view.findViewById(R.id.loadingOlder);
        tvLoadingOlder = (TextView) view.findViewById(R.id.tvLoadingOlder);
        tvLoadingOlder.setTypeface(BaseActivity.DEFAULT_FONT);

    }

    public void refreshData() {

        // Saves the first visible position and the pixel offset of its top. For example, item 12
        // scrolled 40 px above the padding gives index 12 and offset -40. This lets a rebuilt
        // adapter reopen at the same spot instead of jumping to the top after a page is appended.
        int index = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        int offset = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());
        // A new adapter over the same posts list makes the list redraw every row and header from
        // the current data.
        listAdapter = new listAdapter(getContext(), posts);
        list.setAdapter(listAdapter);
        list.setSelectionFromTop(index, offset);

    }

    public void refreshView() {

        // Clearing nextUrl before getData makes the request fetch the first page. Clearing posts
        // makes onPreExecute show the full-screen loader; the adapter showing posts is told, and
        // a fresh scroll listener counts the pages from the first again.
        nextUrl = "";
        posts.clear();
        if (listAdapter != null)
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
        // A fresh listener starts with previousTotal 0 and loading true, so its counts match the
        // emptied list.
        list.setOnScrollListener(new EndlessScrollListener());
        list.setSelectionFromTop(0, 0);
        getData();

    }

    public void initView() {

        list.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

                // Reverses getHeaderId: the day number times 86,400,000 ms, read as a UTC time,
                // gives that local day. headerId is a long, so the product does not overflow int.
                Calendar mDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                mDate.setTimeInMillis(headerId * 1000 * 60 * 60 * 24);
                PersianDate pDate = new PersianDate(mDate);
                // Assumes the host activity is ContentActivity; any other host throws
                // ClassCastException here.
                ContentActivity ca = (ContentActivity) getActivity();
                // The title is the weekday name and the subtitle the full date string of the
                // header's day, both passed through utils.shape.
                ca.setToolbar(utils.shape(utils.getWeekDayName(pDate)), utils.shape(utils.dateToString(pDate)));
            }
        });

        list.setOnScrollListener(new EndlessScrollListener());

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Opens a screen chosen by the post's type string; tapping a post of any other
                // type does nothing.
                if (posts.get(position).getType().equals(ProjectInfo.type_video)) {

                    // Stays true for a video that is not marked premium, so it plays without any
                    // profile check.
                    Boolean ok = true;
                    if(posts.get(position).isPremium()) {
                        if(BaseActivity.getProfile().isPremium()) {
                            ok = true;
                        } else {
                            ok = false;
                            Intent login = new Intent(getContext(), AuthenticationActivity.class);
                            // key_type 1 marks the video gate; the puzzle gate below passes 0.
                            login.putExtra(ProjectInfo.key_type,1);
                            startActivity(login);
                        }
                    }

                    if(ok) {
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        Gson gson = new Gson();
                        // The whole post travels as Gson JSON in key_data, so the player must read
                        // it back into the same PostObj shape.
                        String myJson = gson.toJson(posts.get(position));
                        intent.putExtra(ProjectInfo.key_data, myJson);
                        startActivity(intent);
                    }

                } else if (posts.get(position).getType().equals(ProjectInfo.type_text_story)) {

                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // url_text_story is a format string that receives the post id.
                    intent.putExtra(ProjectInfo.key_url, String.format(ProjectInfo.url_text_story, posts.get(position).getId()));
                    startActivity(intent);

                } else if (posts.get(position).getType().equals(ProjectInfo.type_newspaper)) {

                    Intent intent = new Intent(getActivity(), NewspaperActivity.class);
                    Gson gson = new Gson();
                    String myJson = gson.toJson(posts.get(position));
                    intent.putExtra(ProjectInfo.key_data, myJson);
                    startActivity(intent);

                } else if (posts.get(position).getType().equals(ProjectInfo.type_puzzle)) {

                    // Every puzzle needs a premium profile, whatever the post's own premium flag
                    // says; other profiles are sent to the authentication screen.
                    Boolean canGo = false;
                    if (BaseActivity.getProfile().isPremium()) {
                        canGo = true;
                    } else {
                        Intent login = new Intent(getContext(), AuthenticationActivity.class);
                        login.putExtra(ProjectInfo.key_type,0);
                        startActivity(login);
                    }

                    if(canGo) {
                        // A completed puzzle is not reopened; the user gets a warning toast
                        // instead.
                        if(!posts.get(position).isComplete()) {
                            Intent intent = new Intent(getActivity(), PuzzleActivity.class);
                            intent.putExtra(ProjectInfo.key_id, posts.get(position).getId());
                            startActivityForResult(intent, ProjectInfo.request_id_puzzle_activity);
                        } else {
                            TastyToast.makeText(getContext(), getString(R.string.you_passed_this_puzzle), TastyToast.LENGTH_LONG, TastyToast.WARNING);
                        }
                    }

                }
            }
        });

    }

    public void scrollToToday() {

        // Smooth-scrolls to adapter position 0, the first post loaded, which is also where
        // refreshView puts the list.
        list.smoothScrollToPosition(0);

    }

    public void initData() {

        // Must run before getData, which falls back to pToday.
        utils = Utils.getInstance(getContext());
        pToday = utils.getToday();

    }

    public void getData() {

        if (ServiceTools.isOnline(getContext())) {
            warning.setVisibility(View.GONE);

            // Re-reads the shared static date on each load, because the field initializer captured
            // it only once when the fragment was constructed. A process restored on this screen has
            // no home screen to have set it, so today stands in.
            selectedDate = HomeActivity.selectedDate != null ? HomeActivity.selectedDate : pToday;

            PersianDate pStartDate = selectedDate.clone();
            PersianDate pEndDate = pStartDate.clone();
            pEndDate.changeDay(10);

            // The task takes its URL from nextUrl when it runs. refreshView empties nextUrl before
            // calling here, so the list restarts from the first page.
            AsyncLoadData asyncLoadData = new AsyncLoadData(pStartDate,pEndDate);
            asyncLoadData.execute();
        } else {
            // Offline, the warning replaces the list and nothing here retries; a later getData or
            // refreshView call has to.
            warning.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

    }

    /**
     * Renders each post with a layout chosen by its type and gives StickyListHeadersListView one
     * header per local day. It holds the fragment's posts list by reference, not a copy.
     */
    public class listAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private ArrayList<PostObj> posts = new ArrayList<>();
        private LayoutInflater inflater;

        public listAdapter(Context context, ArrayList<PostObj> posts) {
            inflater = LayoutInflater.from(context);
            this.posts = posts;
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes whenever rows are inserted above it.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // getView ignores the recycled view and inflates a new layout on each call. This blank
            // View is what gets returned for a type that matches no branch, because neither chain
            // below touches the holder then.
            view = new View(getContext());
            holder = new ViewHolder();

            // The first chain picks a layout and finds its views; the second chain from the date
            // format onward fills them. Each fill branch may only use the holder fields that its
            // matching branch here set, or it would hit null fields.
            if (posts.get(position).getType().equals(ProjectInfo.type_fixture)) {
                view = inflater.inflate(R.layout.item_list_livescore_card, parent, false);
                holder.tvTeam1 = (TextView) view.findViewById(R.id.tvTeam1);
                holder.tvTeam1.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvTeam1.setSelected(true);
                holder.tvTeam2 = (TextView) view.findViewById(R.id.tvTeam2);
                holder.tvTeam2.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvTeam2.setSelected(true);
                holder.imgTeam1 = (ImageView) view.findViewById(R.id.imgTeam1);
                holder.imgTeam2 = (ImageView) view.findViewById(R.id.imgTeam2);
                holder.tvResult = (TextView) view.findViewById(R.id.tvResult);
                holder.tvResult.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                holder.tvDate.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                holder.tvTime.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
                holder.tvStatus.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.datePadding = view.findViewById(R.id.datePadding);

            } else if (posts.get(position).getType().equals(ProjectInfo.type_video)) {
                view = inflater.inflate(R.layout.item_list_post, parent, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvDuration = (TextView) view.findViewById(R.id.tvDuration);
                holder.tvDuration.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
                holder.tvComment.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvLike = (TextView) view.findViewById(R.id.tvLike);
                holder.tvLike.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvVisit = (TextView) view.findViewById(R.id.tvVisit);
                holder.tvVisit.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
                holder.music = (RelativeLayout) view.findViewById(R.id.music);
                holder.video = (RelativeLayout) view.findViewById(R.id.video);
                holder.thumb = (RelativeLayout) view.findViewById(R.id.thumb);
                holder.text = (RelativeLayout) view.findViewById(R.id.text);
                holder.datePadding = view.findViewById(R.id.datePadding);

                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                holder.tvTime.setTypeface(BaseActivity.DEFAULT_FONT);

                holder.lblVipBadge = (LabelTextView) view.findViewById(R.id.lblVipBadge);
                holder.bgTypeBadge = view.findViewById(R.id.bgTypeBadge);
                holder.imgType = view.findViewById(R.id.imgType);

                holder.tintPanel = view.findViewById(R.id.tintPanel);

            } else if (posts.get(position).getType().equals(ProjectInfo.type_text_story)) {
                view = inflater.inflate(R.layout.item_list_post_news, parent, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);
                holder.tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
                holder.datePadding = view.findViewById(R.id.datePadding);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                holder.tvTime.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.bgTypeBadge = view.findViewById(R.id.bgTypeBadge);

            } else if (posts.get(position).getType().equals(ProjectInfo.type_tag_line)) {
                view = inflater.inflate(R.layout.item_list_tag_line_card, parent, false);
                holder.datePadding = view.findViewById(R.id.datePadding);
                holder.tvTitle = view.findViewById(R.id.tvTitle);
                holder.tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvDescription = view.findViewById(R.id.tvDescription);
                holder.tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                holder.tvTime.setTypeface(BaseActivity.DEFAULT_FONT);
            } else if (posts.get(position).getType().equals(ProjectInfo.type_newspaper)) {
                view = inflater.inflate(R.layout.item_list_post_newspaper, parent, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
                holder.datePadding = view.findViewById(R.id.datePadding);
            } else if (posts.get(position).getType().equals(ProjectInfo.type_puzzle)) {
                view = inflater.inflate(R.layout.item_list_puzzle, parent, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);
                holder.tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);
                holder.imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
                holder.datePadding = view.findViewById(R.id.datePadding);
            }
            view.setTag(holder);

            // 24-hour time in the device zone: a post at 2:05 pm shows as 14:05 before
            // utils.formatNumber is applied.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            if (posts.get(position).getType().equals(ProjectInfo.type_video)) {
                holder.datePadding.setVisibility(View.VISIBLE);
                // Every title gets the rtlMark string resource placed in front of it.
                holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());
                holder.tvDuration.setText(getContext().getString(R.string.duration) + " " + posts.get(position).getDuration());
                holder.tvComment.setText(utils.formatNumber(posts.get(position).getComment()));
                holder.tvLike.setText(utils.formatNumber(posts.get(position).getLike()));
                holder.tvVisit.setText(utils.formatNumber(posts.get(position).getVisit()));
                holder.tvTime.setText(utils.formatNumber(df.format(posts.get(position).getDate())));
                Glide.with(getContext()).load(posts.get(position).getImageUrl()).into(holder.imgThumb);
                holder.video.setVisibility(View.VISIBLE);
                holder.music.setVisibility(View.GONE);
                holder.text.setVisibility(View.GONE);

                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without it
                // line up.
                if(posts.get(position).getVip()) {
                    holder.lblVipBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.lblVipBadge.setVisibility(View.INVISIBLE);
                }

                if(posts.get(position).getExclusive()) {
                    // Assumes the badge background is a GradientDrawable. Its fill color and icon
                    // switch between the special/exclusive pair and the video/normal pair.
                    GradientDrawable dr = (GradientDrawable) holder.bgTypeBadge.getBackground();
                    dr.setColor(getResources().getColor(R.color.item_type_special));
                    holder.imgType.setImageResource(R.drawable.ic_exclusive_video);
                } else {
                    GradientDrawable dr = (GradientDrawable) holder.bgTypeBadge.getBackground();
                    dr.setColor(getResources().getColor(R.color.item_type_video));
                    holder.imgType.setImageResource(R.drawable.ic_normal_video);
                }
            } else if (posts.get(position).getType().equals(ProjectInfo.type_text_story)) {
                holder.datePadding.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());
                holder.tvDescription.setText(getString(R.string.rtlMark) + posts.get(position).getDescription());
                Glide.with(getContext()).load(posts.get(position).getImageUrl()).into(holder.imgThumb);
                holder.tvTime.setText(utils.formatNumber(df.format(posts.get(position).getDate())));

                GradientDrawable dr = (GradientDrawable) holder.bgTypeBadge.getBackground();
                dr.setColor(getResources().getColor(R.color.item_type_news));

            } else if (posts.get(position).getType().equals(ProjectInfo.type_tag_line)) {
                holder.datePadding.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());
                // An empty description is hidden with GONE so it takes no space; getDescription
                // must not return null here.
                if (!posts.get(position).getDescription().equals("")) {
                    holder.tvDescription.setVisibility(View.VISIBLE);
                    holder.tvDescription.setText(posts.get(position).getDescription());
                } else {
                    holder.tvDescription.setVisibility(View.GONE);
                }
                holder.tvTime.setText(utils.formatNumber(df.format(posts.get(position).getDate())));
            } else if (posts.get(position).getType().equals(ProjectInfo.type_newspaper)) {
                holder.datePadding.setVisibility(View.VISIBLE);
                // The thumbnail comes from the first newspaper in the post, so each newspaper post
                // needs at least one entry.
                Glide.with(getContext()).load(posts.get(position).getNewspapers().get(0).getImageUrl()).into(holder.imgThumb);

                // Uses the device zone. The title reads as the newspapers label, weekday name, day
                // of month and month name, joined by spaces.
                Calendar mDate = Calendar.getInstance();
                mDate.setTimeInMillis(posts.get(position).getDate());
                PersianDate pDate = new PersianDate(mDate);
                holder.tvTitle.setText(getString(R.string.newspapers) + " " + utils.getWeekDayName(pDate) + " " + pDate.getDayOfMonth() + " " + pDate.getMonthName());
            } else if (posts.get(position).getType().equals(ProjectInfo.type_puzzle)) {
                holder.datePadding.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(posts.get(position).getImageUrl()).into(holder.imgThumb);
                holder.tvTitle.setText(getString(R.string.rtlMark) + posts.get(position).getTitle());
                // Unlike the title, the puzzle description gets no rtlMark prefix.
                holder.tvDescription.setText(posts.get(position).getDescription());
            }

            return view;
        }

        @Override
        public View getHeaderView(int position, View view, ViewGroup parent) {
            HeaderViewHolder holder;
            // Headers reuse the recycled view and its tagged holder, unlike the rows, which are
            // inflated fresh each time.
            if (view == null) {
                holder = new HeaderViewHolder();
                view = inflater.inflate(R.layout.item_list_agenda_header, parent, false);

                holder.tvDay = (TextView) view.findViewById(R.id.tvDay);
                holder.tvDay.setTypeface(BaseActivity.DEFAULT_FONT);

                holder.tvDayName = (TextView) view.findViewById(R.id.tvDayName);
                holder.tvDayName.setTypeface(BaseActivity.DEFAULT_FONT);

                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) view.getTag();
            }

            // Calendar.MONTH counts from zero, hence the +1. A post dated local 21 March gives 2 +
            // 1 = 3 before conversion to a Persian date. Like getHeaderId, this uses the device
            // zone, so a header's day matches its grouping.
            Calendar mDate = Calendar.getInstance();
            mDate.setTimeInMillis(posts.get(position).getDate());
            CivilDate cDate = new CivilDate();
            cDate.setYear(mDate.get(Calendar.YEAR));
            cDate.setMonth(mDate.get(Calendar.MONTH) + 1);
            cDate.setDayOfMonth(mDate.get(Calendar.DAY_OF_MONTH));
            PersianDate pDate = DateConverter.civilToPersian(cDate);

            holder.tvDay.setText(utils.formatNumber(String.valueOf(pDate.getDayOfMonth())));
            holder.tvDayName.setText(utils.getWeekDayName(pDate));

            return view;
        }

        /**
         * Worked case: in a +03:30 zone the offset is 12,600,000 ms. A post at 79,200,000 ms
         * (22:00 UTC on day 0) becomes 91,800,000, which divided by 86,400,000 gives 1. So it
         * falls under local day 1, with the other posts of that local day.
         */
        @Override
        public long getHeaderId(int position) {
            // Groups posts by day: the millisecond timestamp moved by the local zone's offset and
            // divided by 86,400,000 gives a local day number counted from the epoch, so every post
            // on that local day shares one sticky header.
            return ((posts.get(position).getDate() + TimeZone.getDefault().getOffset(posts.get(position).getDate())) / (1000 * 60 * 60 * 24));
        }

        /**
         * Holds every field any row layout uses; each type's branch fills only its own subset and
         * leaves the rest null.
         */
        class ViewHolder {
            TextView tvTitle, tvDuration, tvComment, tvLike, tvVisit, tvDescription, tvTeam1, tvTeam2, tvResult, tvDate, tvTime, tvStatus;
            View datePadding;
            ImageView imgThumb, imgTeam1, imgTeam2, imgType;
            RelativeLayout music, video, thumb, text;
            LabelTextView lblVipBadge;
            LinearLayout tintPanel;
            LinearLayout bgTypeBadge;
        }

        class HeaderViewHolder {
            TextView tvDay, tvDayName;
        }

    }

    /**
     * One page request. onPreExecute and onPostExecute run on the main thread around a background
     * fetch. Both constructors load the same way, because doInBackground picks the URL from
     * nextUrl.
     */
    public class AsyncLoadData extends AsyncTask<String, String, Boolean> {

        /**
         * json starts as "null", so a fetch that throws leaves the same marker as a "null" reply
         * and the result stays false.
         */
        String Url, json = "null", sDate, eDate;

        public AsyncLoadData() {
        }

        /**
         * Turns both Persian dates into civil year-month-day strings without zero padding, such as
         * 2020-3-5.
         */
        public AsyncLoadData(PersianDate pStartDate, PersianDate pEndDate) {

            CivilDate cStartDate = DateConverter.persianToCivil(pStartDate);
            sDate = cStartDate.getYear() + "-" + cStartDate.getMonth() + "-" + cStartDate.getDayOfMonth();

            CivilDate cEndDate = DateConverter.persianToCivil(pEndDate);
            eDate = cEndDate.getYear() + "-" + cEndDate.getMonth() + "-" + cEndDate.getDayOfMonth();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The full-screen loader appears only while the list is still empty. Later pages rely
            // on the loadingOlder footer that the scroll listener shows.
            if (posts.size() == 0) {
                loading.setVisibility(View.VISIBLE);
                list.setVisibility(View.INVISIBLE);
            }
            noData.setVisibility(View.GONE);

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean status = false;
            ContentValues values = new ContentValues();
            // Uses the first-page address unless the previous response left a next link.
            Url = ProjectInfo.url_puzzle_list;

            if (!nextUrl.equals(""))
                Url = nextUrl;

            try {
                json = ServiceTools.getDataFromUrl(Url, values).getResult();
                if (!json.equals("null"))
                    status = true;
            } catch (Exception e) {
                Log.e(ProjectInfo.log_tag, e.toString());
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Every completion hides both loaders and shows the list, whether the request
            // succeeded or not.
            loading.setVisibility(View.GONE);
            loadingOlder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            if (result) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    // A null "next" empties nextUrl, which ends paging: the scroll listener starts
                    // no request while it is empty.
                    if (!jObj.isNull("next"))
                        nextUrl = jObj.getString("next");
                    else
                        nextUrl = "";

                    // The "results" array is turned back into a string for
                    // ServiceTools.getPuzzles, and the parsed posts are appended after those
                    // already loaded.
                    String results = jObj.getJSONArray("results").toString();
                    posts.addAll(ServiceTools.getPuzzles(results));

                    // refreshData rebuilds the adapter at the current scroll spot; the no-data
                    // view appears only when nothing at all has been loaded.
                    if (posts.size() > 0)
                        refreshData();
                    else
                        noData.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    // A parse failure or a failed fetch shows the no-data view whether or not
                    // earlier pages are already listed.
                    Log.e(ProjectInfo.log_tag, e.getMessage());
                    noData.setVisibility(View.VISIBLE);
                }
            } else {
                noData.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Starts the next page request when the user scrolls near the end. A request counts as
     * finished once the list has grown past the size last recorded.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * How close to the end, in items past the visible window, the user may get before the next
         * page is requested.
         */
        private int visibleThreshold = 5;
        private int currentPage = 0;
        private int previousTotal = 0;
        /**
         * Starts true so nothing is requested until the first page adds items. If a page adds no
         * rows, the total never grows and this listener stops requesting until refreshView
         * installs a new one.
         */
        private boolean loading = true;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The pending request counts as done once the item count grows: the new total is
            // recorded and the footer loader hidden.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                    loadingOlder.setVisibility(View.GONE);
                }
            }
            // The count of items below the visible window is compared with the threshold. For
            // example, total 20, visible 6 and first 10 give 14 <= 15, so a request starts.
            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Only when the server supplied a next link; an empty nextUrl means no more pages.
                if (!nextUrl.equals("")) {
                    loadingOlder.setVisibility(View.VISIBLE);
                    loading = true;
                    // The no-argument task fetches nextUrl, and setting loading first keeps
                    // further scroll events from starting a second request.
                    AsyncLoadData asyncLoadData = new AsyncLoadData();
                    asyncLoadData.execute();

                }

            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

    }

    /**
     * Like the sticky-header listener, this casts the host to ContentActivity and throws
     * ClassCastException under any other host.
     */
    private void setToolbar(String title, String subTitle){
        ContentActivity ca = (ContentActivity) getActivity();
        ca.setToolbar(title, subTitle);
    }

}
