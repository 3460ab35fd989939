/*
 * Picks the text color for each CalendarView day and draws days that have a conference in a bright
 * color. The colors are fixed at construction from a phone or a tablet palette. The set of
 * conference days can be swapped through setConferenceDays.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.Calendar;
import java.util.Set;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.view.CalendarView;

public class CalendarStyleAdapter implements CalendarView.DateStyleAdapter {
    private final int mDimColor;
    private final int mSelectedDayColor;
    private final int mRegularColor;
    private final int mBrightColor;

    private Set<Calendar> mConferenceDays;

    public CalendarStyleAdapter(@NonNull Context context, Set<Calendar> eventStart) {
        // The isPhone resource chooses the palette; only the bright conference color is the same
        // for both.
        if (context.getResources().getBoolean(R.bool.isPhone)) {
            mDimColor = ContextCompat.getColor(context, R.color.ivcsColoredDimBg);
            mRegularColor = ContextCompat.getColor(context, R.color.ivcsColoredDimFg);
            mSelectedDayColor = ContextCompat.getColor(context, R.color.ivcsLightFg);
        } else {
            mDimColor = ContextCompat.getColor(context, R.color.ivcsDimFg);
            mRegularColor = ContextCompat.getColor(context, R.color.ivcsFormFg);
            mSelectedDayColor = ContextCompat.getColor(context, R.color.ivcsFormBg);
        }
        mBrightColor = ContextCompat.getColor(context, R.color.ivcsBrightFg);

        // The set is kept by reference, not copied, so later changes to it show up in later color
        // lookups.
        mConferenceDays = eventStart;
    }

    @Override
    @ColorInt
    public int getColorForDay(@NonNull Calendar day, boolean isCurrentMonth, boolean isSelected) {
        // The checks run in priority order: selected, then outside the current month, then
        // conference day, then regular. A selected conference day therefore gets the selected
        // color.
        if (isSelected) {
            return mSelectedDayColor;
        }

        if (!isCurrentMonth) {
            return mDimColor;
        }

        // Days match on year and day of year only, so the hour of a conference's start doesn't
        // matter; every day lookup scans the whole set.
        for (Calendar cal : mConferenceDays) {
            if (cal.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                    cal.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                return mBrightColor;
            }
        }
        return mRegularColor;
    }

    @Override
    public void setConferenceDays(Set<Calendar> eventStart) {
        // It is a Set, so it has no duplicates by design
        mConferenceDays = eventStart;
    }

    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public int getTextSize() {
        return -1;
    }
}
