/*
 * Drives the navigation drawer list. The title array is chosen once in the constructor from the
 * profile's premium flag, so a change of premium state needs a new adapter. Position 0 inflates
 * the header layout and every other position the plain item layout, and both take their title from
 * the same array. Every tap, the header's included, goes to HomeActivity.selectDrawerItem with the
 * position read at tap time.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.HomeActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.common.UserProfile;

/**
 * The drawer's rows: R.array.drawerTitles, or drawerTitlesPremium for a premium profile. Row 0 is
 * the header with the app name and, when logged in, the user's phone number. A tap hands
 * the row and its title to HomeActivity.selectDrawerItem.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private HomeActivity activity;
    private UserProfile profile;
    private String[] titles;

    public DrawerAdapter(HomeActivity activity, UserProfile profile) {
        this.activity = activity;
        this.profile = profile;
        titles = activity.getResources().getStringArray(profile.isPremium() ? R.array.drawerTitlesPremium : R.array.drawerTitles);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header, and its text is titles[0] like any other row.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_drawer_header : R.layout.item_drawer;
        View itemView = LayoutInflater.from(activity).inflate(layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvTitle.setText(titles[position]);

        if (position == 0) {
            // Logged in means the profile has a key, as in BaseActivity.isLogin.
            if (!profile.getKey().equals("")) {
                holder.tvSubTitle.setText(profile.getPhoneNumber());
                holder.tvSubTitle.setVisibility(View.VISIBLE);
            } else {
                // The subtitle is hidden entirely when the key is empty, so no blank line is left
                // under the app name.
                holder.tvSubTitle.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // A tap on the header is passed on as well, as position 0.
                activity.selectDrawerItem(position, titles[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per title, so the header counts as a row.
        return titles.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle, tvSubTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
            // Only the header row has a subtitle.
            tvSubTitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
            // Null for item rows, whose layout has no subtitle view; bind touches it only at
            // position 0.
            if (tvSubTitle != null) {
                tvSubTitle.setTypeface(BaseActivity.DEFAULT_FONT);
            }
        }
    }
}
