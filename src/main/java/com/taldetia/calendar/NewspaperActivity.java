/*
 * Turns a post passed as JSON into a scrolling list of its newspaper pages. onCreate sets up the
 * toolbar and parses the key_data string with Gson into post. Then init finds the views, and
 * initView titles the toolbar with the post's weekday and attaches recyclerAdapter. The adapter
 * reads post.getNewspapers() on every count and bind, so post is the one state it shares with the
 * activity. Tapping a row passes that page's image URL to PhotoViewActivity under key_url.
 */
package com.taldetia.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.NewspaperObj;
import com.taldetia.calendar.common.PostObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.jalali.PersianDate;

import java.util.Calendar;

/**
 * Lists the newspapers of a post handed over as Gson JSON under key_data, each title above its
 * page image. A tapped page opens full screen in PhotoViewActivity.
 */
public class NewspaperActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    private RecyclerView list;
    private Context mContext;
    private PostObj post = new PostObj();
    /**
     * Stays empty when the intent has no extras, and is then what Gson is given to parse.
     */
    String json = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newspaper);

        mContext = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            json = extras.getString(ProjectInfo.key_data);
        }
        // Replaces the empty default PostObj; everything shown afterwards comes from this parsed
        // object.
        post = new Gson().fromJson(json, PostObj.class);

        init();
        // init must run first, because initView writes to tvToolbarTitle and list.
        initView();
    }

    private void init() {
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setTypeface(DEFAULT_FONT);

        list = (RecyclerView) findViewById(R.id.list);
    }

    private void initView() {
        Calendar postDate = Calendar.getInstance();
        // post.getDate() is read as epoch milliseconds; the toolbar then shows the newspapers
        // label followed by the Persian weekday of that instant.
        postDate.setTimeInMillis(post.getDate());
        tvToolbarTitle.setText(getString(R.string.newspapers) + " "
                + Utils.getInstance(this).getWeekDayName(new PersianDate(postDate)));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        // The adapter gets the activity as its context and reads post through the enclosing
        // instance.
        list.setAdapter(new recyclerAdapter(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.ViewHolder> {

        Context mContext;

        public recyclerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_newspaper_page, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the click listener below can capture it; each bind makes a new listener for
            // the holder's current row.
            final NewspaperObj newspaper = post.getNewspapers().get(position);

            holder.tvTitle.setText(newspaper.getTitle());
            Glide.with(mContext).load(newspaper.getImageUrl()).into(holder.img);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PhotoViewActivity.class);
                    // Only the URL is passed on, and PhotoViewActivity loads the image again
                    // itself.
                    intent.putExtra(ProjectInfo.key_url, newspaper.getImageUrl());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the post's newspaper list directly, with no copy kept.
            return post.getNewspapers().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            ImageView img;

            public ViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                // The font is set once, when a holder is made, not on each bind.
                tvTitle.setTypeface(DEFAULT_FONT);
                img = (ImageView) itemView.findViewById(R.id.img);
            }
        }
    }
}
