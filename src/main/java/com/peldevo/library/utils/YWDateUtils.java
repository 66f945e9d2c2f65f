/*
 * Converts between dates, yyyy-MM-dd and timestamp strings, and whole-day offsets, and extracts
 * calendar parts for display. The instance owns its formatters and a reference instant captured at
 * construction, and the marker methods read integer offsets as days before or after that instant.
 * Day arithmetic either adds multiples of the fixed day length to a start-of-day value or uses
 * Calendar fields. Most parsing methods print the failure and return null or 0 instead of
 * throwing.
 */
package com.peldevo.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * General Date utility methods.
 */
public class YWDateUtils {

    /**
     * All but dfUTCDate read and write in the JVM default time zone. They are instance fields
     * reused by every call on this object, so they carry no per-call state.
     */
    private SimpleDateFormat dfTSDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private SimpleDateFormat dfHHMMDate = new SimpleDateFormat("HH:mm", Locale.US);
    private SimpleDateFormat dfHHMMSSDate = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private SimpleDateFormat dfFullDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Uses the same pattern as dfFullDate, but the constructor switches it to UTC. Parsing a date
     * string with it therefore yields UTC midnight instead of local midnight.
     */
    private SimpleDateFormat dfUTCDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private SimpleDateFormat dfMonthDay = new SimpleDateFormat("MMMM dd", Locale.US);
    private SimpleDateFormat dfDay = new SimpleDateFormat("dd", Locale.US);
    private SimpleDateFormat dfAbrMonth = new SimpleDateFormat("MMM", Locale.US);
    private SimpleDateFormat dfLongMonth = new SimpleDateFormat("MMMM", Locale.US);
    private SimpleDateFormat dfAbrYear = new SimpleDateFormat("yy", Locale.US);


    /**
     * The fixed reference point for marker values. It is set once when the object is built, so
     * markers keep meaning the same day however long the object lives.
     */
    private Date initDate = new Date();

    /**
     * The product 86,400,000 fits in an int before it is widened, and one day is always taken as
     * exactly 24 hours.
     */
    static final private long msInADay = 86400 * 1000;
    /**
     * An optional per-marker override: getValueAsStr prints a stored date instead of the computed
     * one when its marker is present.
     */
    protected HashMap<Integer, Date> dateHash;


    public YWDateUtils() {
        this.dateHash = new HashMap<>();
        this.dfUTCDate.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    /**
     * The result is initDate plus markerVal1 whole days, formatted as a local yyyy-MM-dd string.
     * For example, -2 gives the day two days before construction, and a dateHash entry for
     * markerVal1 takes priority.
     */
    public String getValueAsStr(int markerVal1, int markerVal2, boolean needsFmt) {
        String _valStr;
        if (this.dateHash.containsKey(new Integer(markerVal1))) {
            _valStr = "" + this.dfFullDate.format(this.dateHash.get(new Integer(markerVal1)));
        } else {
            long secsNow = initDate.getTime();
            long secsByMarkerVal = secsNow + msInADay * markerVal1;
            _valStr = "" + this.dfFullDate.format(new Date(secsByMarkerVal));
        }
        return _valStr;
    }

    /**
     * Using a marker value as a relative date relative to the initdate generate a concrete
     * calendar date.
     * @param markerVal number of days relative to the init date
     * @return Date for the marker.
     */
    public Date getValueAsDate(int markerVal) {
        long secsNow = initDate.getTime();
        long secsByMarkerVal = secsNow + msInADay * markerVal;

        return new Date(secsByMarkerVal);
    }

    /**
     * Re-renders a yyyy-MM-dd string as the full month name and a two-digit day, and returns null
     * when the input does not parse.
     */
    public String getMonthNameDay(String _dateStr) {
        Date _date = null;
        try {
            _date = this.dfFullDate.parse(_dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return _date==null?null:this.dfMonthDay.format(_date);
    }

    public String getDateStr(Date _date) {
        return this.dfFullDate.format(_date);
    }

    public String getTSStr(Date _date) {
        return this.dfTSDate.format(_date);
    }

    public String getAbrMonthNameStr(Date _date) {
        return this.dfAbrMonth.format(_date);
    }

    public String getLongMonthNameStr(Date _date) {
        return this.dfLongMonth.format(_date);
    }

    public String getDayStr(Date _date) {
        return this.dfDay.format(_date);
    }

    /**
     * Returns the day of the month of the instant as seen in the default zone.
     */
    public int getDay(Date _date) {
        Calendar _calDate = Calendar.getInstance();
        _calDate.setTime(_date);
        return _calDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The start is the UTC midnight of _fromDate, not the local midnight. The shifted instant is
     * then read in the default zone, so the day returned depends on that zone's offset from UTC.
     */
    public int getNthDateDay(Date _fromDate, long dayNum) {
        long _msOnDay = this.getDateUTCMiliSecsSinceEpoch(_fromDate)
                + msInADay * dayNum;
        Date _dateDay = new Date(_msOnDay);
        return getDay(_dateDay);
    }

    public Date getNthDayDateFromToday(long dayNum) {
        long _msOnDay = this.getDateUTCMiliSecsSinceEpoch(new Date())
                + msInADay * dayNum;
        return new Date(_msOnDay);
    }

    public String getNthDayDateFromTodayAsStr(long dayNum) {
        long _msOnDay = this.getDateUTCMiliSecsSinceEpoch(new Date())
                + msInADay * dayNum;
        return this.dfFullDate.format(new Date(_msOnDay));
    }

    public String getNthDateMonthName(Date _fromDate, long dayNum) {
        long _msOnDay = this.getDateUTCMiliSecsSinceEpoch(_fromDate)
                + msInADay * dayNum;
        Date _date = new Date(_msOnDay);
        return this.getAbrMonthNameStr(_date);
    }

    public String getNthDateMonthNameFull(Date _fromDate, long dayNum) {
        long _msOnDay = this.getDateUTCMiliSecsSinceEpoch(_fromDate)
                + msInADay * dayNum;
        Date _date = new Date(_msOnDay);
        return this.getLongMonthNameStr(_date);
    }

    /**
     * getActualMaximum gives the length of the month containing the shifted day, from 28 to 31.
     */
    public int getNthDateDaysInMonth(Date _fromDate, long dayNum) {
        long _msOnDay = this.getDateUTCMiliSecsSinceEpoch(_fromDate)
                + msInADay * dayNum;
        Date _date = new Date(_msOnDay);
        Calendar _calDate = Calendar.getInstance();
        _calDate.setTime(_date);
        return _calDate.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * HOUR is the 12-hour field, so AM_PM must also be set to AM for the result to land on local
     * midnight rather than noon.
     */
    public long getMsFromDate(Date _date) {
        Calendar _calDate = Calendar.getInstance();
        _calDate.setTime(_date);
        _calDate.set(Calendar.HOUR, 0);
        _calDate.set(Calendar.AM_PM, 0);
        _calDate.set(Calendar.MINUTE, 0);
        _calDate.set(Calendar.SECOND, 0);
        _calDate.set(Calendar.MILLISECOND, 0);
        return _calDate.getTimeInMillis();
    }

    /**
     * Returns how many days the given yyyy-MM-dd date lies from the initDate's local day, negative
     * when earlier. It is the counterpart to getValueAsDate. The division truncates toward zero,
     * so a gap that is not a whole multiple of 24 hours loses its fraction. A parse failure
     * returns 0, the same value as the initDate's own day.
     */
    public int getMarkerFromDate(String date) {
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(this.initDate);
        calNow.set(Calendar.HOUR, 0);
        calNow.set(Calendar.AM_PM, 0);
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        calNow.set(Calendar.MILLISECOND, 0);

        long _marker = 0;
        try {
            Calendar calThen = Calendar.getInstance();
            calThen.setTime(this.dfFullDate.parse(date));
            calThen.set(Calendar.HOUR, 0);
            calThen.set(Calendar.AM_PM, 0);
            calThen.set(Calendar.MINUTE, 0);
            calThen.set(Calendar.SECOND, 0);
            calThen.set(Calendar.MILLISECOND, 0);
            _marker = (calThen.getTimeInMillis()
                    - calNow.getTimeInMillis()) / msInADay;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int)_marker;
    }

    public long getDiffInDaysAbs(Date higherDate, Date lowerDate) {
        return Math.abs(this.getDiffInDays(higherDate, lowerDate));
    }

    /**
     * Parsed strings are already at local midnight, so no truncation is needed. Any exception,
     * including a null argument, returns 0, which cannot be told apart from the same day.
     */
    public long getDiffInDaysAbs(String higherDateStr, String lowerDateStr) {
        Date higherDate, lowerDate;
        try {
            higherDate = this.dfFullDate.parse(higherDateStr);
            lowerDate = this.dfFullDate.parse(lowerDateStr);
        } catch (Exception e) {
            YWLog.e(this.toString(), "Date parsing error.");
            return 0;
        }

        return Math.abs((higherDate.getTime()-lowerDate.getTime())/msInADay);
    }

    /**
     * Both dates are first moved to local midnight, so the time of day is ignored. The result is
     * date1 minus date2 in days, positive when date1 is later.
     */
    public int getDiffInDays(Date date1, Date date2) {

        Calendar calNow = Calendar.getInstance();
        calNow.setTime(date1);
        calNow.set(Calendar.HOUR, 0);
        calNow.set(Calendar.AM_PM, 0);
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        calNow.set(Calendar.MILLISECOND, 0);


        Calendar calThen = Calendar.getInstance();
        calThen.setTime(date2);
        calThen.set(Calendar.HOUR, 0);
        calThen.set(Calendar.AM_PM, 0);
        calThen.set(Calendar.MINUTE, 0);
        calThen.set(Calendar.SECOND, 0);
        calThen.set(Calendar.MILLISECOND, 0);

        return (int) ((calNow.getTimeInMillis()
                - calThen.getTimeInMillis()) / msInADay);

    }

    /**
     * Calendar.add rolls across month and year ends, so the first day of a month yields the last
     * day of the previous one. A parse failure returns null.
     */
    public String getDayBeforeStr(String date) {
        String _dayBefore = null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(this.dfFullDate.parse(date));
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.AM_PM, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            cal.add(Calendar.DAY_OF_MONTH, -1);
            long _msDayBefore = cal.getTimeInMillis();
            _dayBefore = this.dfFullDate.format(new Date(_msDayBefore));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return _dayBefore;
    }

    /**
     * Mirrors getDayBeforeStr with +1 day, so the last day of a month yields the first of the
     * next.
     */
    public String getDayAfterStr(String date) {
        String _dayBefore = null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(this.dfFullDate.parse(date));
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.AM_PM, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            cal.add(Calendar.DAY_OF_MONTH, 1);
            long _msDayBefore = cal.getTimeInMillis();
            _dayBefore = this.dfFullDate.format(new Date(_msDayBefore));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return _dayBefore;
    }

    /**
     * Each parse method returns null on failure. parseDate yields local midnight, parseUTCDate
     * yields UTC midnight for the same text, and parseTS also keeps the time of day.
     */
    public Date parseDate(String _date) {
        Date _d = null;
        try {
            _d = this.dfFullDate.parse(_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return _d;
    }

    public Date parseUTCDate(String _date) {
        Date _d = null;
        try {
            _d = this.dfUTCDate.parse(_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return _d;
    }

    public Date parseTS(String _date) {
        Date _d = null;
        try {
            _d = this.dfTSDate.parse(_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return _d;
    }

    /**
     * Truncates to the start of the UTC day before converting to seconds. The int cast holds the
     * value only while the seconds stay within int range.
     */
    public int getDateUTCSecsSinceEpoch(Date _date) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC")); // creates calendar
        cal.setTime(_date);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.AM_PM, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        int _s = (int)(cal.getTimeInMillis() / 1000);

        return _s;
    }

    /**
     * Used by the getNth* methods as their day-aligned starting point. Unlike getMsFromDate, it
     * aligns to UTC, not local, midnight.
     */
    public long getDateUTCMiliSecsSinceEpoch(Date _date) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC")); // creates calendar
        cal.setTime(_date);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.AM_PM, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * The UTC calendar leaves the instant unchanged, so this is the plain epoch time in whole
     * seconds, truncated. For example, 1,500 ms gives 1.
     */
    public int getTSUTCSecsSinceEpoch(Date _date) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC")); // creates calendar
        cal.setTime(_date);
        int _s = (int)(cal.getTimeInMillis() / 1000);

        return _s;
    }

    public String getDateNowStr() {
        return this.dfFullDate.format(new Date());
    }

    public String getTSNowStr() {
        return this.dfTSDate.format(new Date());
    }

    public String getTime(Date _date) {
        return this.dfHHMMSSDate.format(_date);
    }

    public String getTimeAbbrStr(Date _date) {
        return this.dfHHMMDate.format(_date);
    }

    /**
     * When the dates are equal, date2 is returned.
     */
    public Date getLaterDate(Date date1, Date date2) {
        if (date1.after(date2))
            return date1;
        return date2;
    }

    /**
     * When the dates are equal, date1 is returned.
     */
    public Date getEarlierDate(Date date1, Date date2) {
        if (date1.after(date2))
            return date2;
        return date1;
    }

    /**
     * Returns Calendar's DAY_OF_WEEK in the default zone, from 1 for Sunday to 7 for Saturday.
     */
    public int getCalendarDayFromDate(Date _date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(_date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }


}
