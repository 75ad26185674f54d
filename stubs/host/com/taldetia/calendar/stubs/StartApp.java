package com.taldetia.calendar.stubs;

import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetia.calendar.HomeActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Start runner: starts the app as its launcher would, with Robolectric as its host, the stand-in
 * API server (ApiServer) and the stand-in calendar provider (CalendarProviderStub, holding one
 * local calendar with one event today), the calendar permission granted (TestSupport.startHost),
 * and prints what the home screen shows. Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestSupport.startHost();
        // The device's own calendar, as a phone has one, with an event at noon today.
        long calendarId = TestSupport.addCalendar("تقویم من", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        TestSupport.addEvent(calendarId, "جلسه", noon.getTimeInMillis(), noon.getTimeInMillis() + 3600000);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.settle(3000);

        System.out.println("== Home screen ==");
        print("Toolbar", home.findViewById(R.id.toolbar));
        print("Selected day", home.findViewById(R.id.tvDay));
        print("Persian date", home.findViewById(R.id.tvDateTitle));
        print("Civil | Islamic", home.findViewById(R.id.tvDateSubTitle));
        print("Tabs", home.findViewById(R.id.tabBar));
        print("Events tab", home.findViewById(R.id.listEvents));
        print("Media tab", home.findViewById(R.id.listVideos));
    }

    private static void print(String label, View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        System.out.println(label + ": " + sb.toString().trim());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(0, 0);
            // Laying the list out on a 1080 by 4000 box makes it bind its rows, so their text can
            // be collected.
            list.layout(0, 0, 1080, 4000);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
