/*
 * Pages through the days that have servicedays for the current users or for users they stand in
 * for, one DayListFragment per day. onResume reloads that day list and builds a fresh
 * DayPagerAdapter. It then opens the page whose day lies nearest selectedDate, which survives
 * recreation through the saved instance state. Whenever a page is selected, each child page
 * reapplies the highlight of the last clicked place.
 */
package com.ge.s24;

import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mc.framework.McApplication;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DayOverviewFragment extends Fragment {

    DayPagerAdapter dayPagerAdapter;
    /**
     * Starts at today with the time cut off.
     */
    Date selectedDate = new DateTime().truncateTime().getDate();
    private ViewPager mViewPager;
    int defaultItemIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.day_overview_fragment, container, false);

        mViewPager = (ViewPager) v.findViewById(R.id.pager);

        // Keeps one page on each side alive, so neighbouring pages exist when onPageSelected
        // resets their checked rows.
        mViewPager.setOffscreenPageLimit(1);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                try {
                    if (getChildFragmentManager() == null || getChildFragmentManager().getFragments() == null) {
                        return;
                    }
                    // Every child fragment is cast to DayListFragment; a fragment of any other
                    // type throws, and the catch below only logs it.
                    for (Fragment f : getChildFragmentManager().getFragments()) {
                        DayListFragment c = (DayListFragment) f;
                        if (c != null && c.isAdded()) {
                            c.resetCheckedItem();
                        }
                    }
                } catch (Exception e) {
                    Log.e("WTF_3574", e.getMessage());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedDate")) {
            selectedDate = (Date) savedInstanceState.getSerializable("selectedDate");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedDate", selectedDate);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The real date is used when set, else the plan date. Rows are limited to plan dates
        // within one month of today and to users active on the plan date. Those users must either
        // be in Application.getUsersIds() or be the absent user of a non-deleted substitute entry
        // covering that day.
        String sql = "SELECT DISTINCT ifnull(sd.real_date,sd.plan_date) " +
                " FROM serviceday sd JOIN users u " +
                "   ON sd.person_id = u.person_id " +
                "  AND u.deleted = 0 " +
                "  AND sd.plan_date BETWEEN u.active_from AND u.active_to " +
                "  AND ( " +
                "  	u.id IN (" + Application.getUsersIds() + ") " +
                "		OR EXISTS( " +
                "			SELECT id " +
                "			FROM users_substitute us " +
                "			WHERE us.absent_users_id = u.id " +
                "			  AND ifnull(sd.real_date, sd.plan_date) BETWEEN us.active_from " +
                "			  AND us.active_to " +
                "			  AND us.deleted = 0 " +
                "		) " +
                " ) " +
                " WHERE sd.deleted = 0  " +
                "  AND sd.plan_date BETWEEN date('now','-1 month') AND date('now','+1 month') " +
                " GROUP BY ifnull(sd.real_date,sd.plan_date) " +
                " ORDER BY ifnull(sd.real_date,sd.plan_date)";

        SQLiteCursor c = Database.rawQuery(sql);

        dayPagerAdapter = new DayPagerAdapter(getChildFragmentManager());
        // Each date value must be in yyyy-MM-dd HH:mm:ss form; any other form throws
        // ParseException, which is rethrown unchecked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
        Date d;
        long now = selectedDate.getTime();
        long min = Long.MAX_VALUE;
        int i = 0;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            try {
                d = sdf.parse(c.getString(0));
                long diff = Math.abs(now - d.getTime());
                // Using <= makes ties go to the later day: with selectedDate on the 10th and days
                // on the 9th and 11th, both one day away, the 11th wins.
                if (diff <= min) {
                    min = diff;
                    defaultItemIndex = i;
                }
                i++;
                dayPagerAdapter.add(d);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
        // The adapter is rebuilt on each resume, so days added since the last visit appear.
        mViewPager.setAdapter(dayPagerAdapter);
        mViewPager.setSaveEnabled(true);
        mViewPager.setCurrentItem(defaultItemIndex);
    }


    /**
     * Holds the days, one DayListFragment page per day, titled with the app's date_format.
     */
    public static class DayPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Date> dates;
        SimpleDateFormat sdf;

        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
            dates = new ArrayList<>();
            sdf = new SimpleDateFormat(McApplication.getAppContext().getString(R.string.date_format), Locale.GERMANY);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast fails at once if the manager returns a page of another type.
            DayListFragment fragment = (DayListFragment) super.instantiateItem(container, position);
            return fragment;
        }

        public void add(Date date) {
            // Repeated dates are ignored, so each day gets one page.
            if (dates.contains(date)) {
                return;
            }
            dates.add(date);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment page = new DayListFragment();

            Bundle b = new Bundle();
            b.putSerializable("date", dates.get(position));
            page.setArguments(b);

            return page;
        }

        /**
         * FragmentPagerAdapter builds its fragment tags from this id. Using the day's millis lets
         * a rebuilt adapter find the existing page for the same day instead of matching by
         * position. getItem is only called when no fragment with that tag exists.
         */
        @Override
        public long getItemId(int position) {
            return dates.get(position).getTime();
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sdf.format(dates.get(position));
        }
    }
}
