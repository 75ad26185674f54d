/*
 * Binds a list of PersianDate cells, built by a DaysFragment, to day views in a grid. Each bind
 * colours the number and picks the background from whether the cell is today and whether it is
 * selected. It also wires a tap that first moves the selection and then calls the abstract
 * onDayClick. The selection is one position shared by all cells; setSelected changes it and
 * rebinds everything.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.jalali.PersianDate;

import java.util.ArrayList;

/**
 * The day cells of a month grid or a week row. A null day is an empty cell before the first day
 * of a month. Fridays and holidays take the holiday colour, today gets a ring and the selected
 * cell a fill.
 */
abstract class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<PersianDate> days;
    private Utils utils;
    /**
     * Fixed at construction, so the today ring does not move if the date changes while this
     * adapter lives.
     */
    private PersianDate today;
    private int holidayColor;
    private int textColor;
    private int selected = -1;

    DaysAdapter(Context mContext, ArrayList<PersianDate> days) {
        this.mContext = mContext;
        this.days = days;
        utils = Utils.getInstance(mContext);
        today = utils.getToday();
        TypedValue colorHoliday = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.colorTextHoliday, colorHoliday, true);
        // The theme attribute must resolve to a colour resource, since only its resourceId is
        // used.
        holidayColor = ContextCompat.getColor(mContext, colorHoliday.resourceId);
        textColor = ContextCompat.getColor(mContext, R.color.home_day_text);
    }

    abstract void onDayClick(PersianDate day);

    /**
     * Marks the cell at this position as selected; -1 clears the mark.
     */
    void setSelected(int position) {
        selected = position;
        // A full rebind is what clears the mark from the previously selected cell.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_calendar_day, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PersianDate day = days.get(position);
        // Holders are recycled, so an empty cell must wipe the text, background and click handling
        // left from an earlier day.
        if (day == null) {
            holder.tvDayNumber.setText("");
            holder.tvDayNumber.setBackgroundResource(0);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }

        holder.tvDayNumber.setText(utils.formatNumber(day.getDayOfMonth()));
        // Friday is day 7 of the week.
        if (day.getDayOfWeek() == 7 || !TextUtils.isEmpty(utils.getEventsTitle(day, true))) {
            // The holiday colour also applies when utils reports a non-empty events title for the
            // day.
            holder.tvDayNumber.setTextColor(holidayColor);
        } else {
            holder.tvDayNumber.setTextColor(textColor);
        }

        boolean isToday = day.equals(today);
        // Four cases: selected and today, selected only, today only, or no background at all.
        if (position == selected) {
            holder.tvDayNumber.setBackgroundResource(isToday ? R.drawable.home_day_today_selected : R.drawable.home_day_selected);
        } else {
            holder.tvDayNumber.setBackgroundResource(isToday ? R.drawable.home_day_today : 0);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time, because the position bound earlier may no longer be current.
                int position = holder.getAdapterPosition();
                // The selection moves before onDayClick runs, so the mark shows whatever the
                // handler does.
                setSelected(position);
                onDayClick(days.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvDayNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDayNumber = (TextView) itemView.findViewById(R.id.tvDayNumber);
            tvDayNumber.setTypeface(BaseActivity.DEFAULT_FONT);
        }
    }
}
