/*
 * Holds a date-time broken into separate long fields (year, month, date, day, hours, minutes,
 * seconds, nanos, time, timezoneOffset), with one plain getter and setter each. The fields are
 * independent: setting time does not recompute year or hours, or the reverse, so whoever fills the
 * object must keep them consistent. Unlike the other entities it is not Serializable, and every
 * field starts at 0.
 */
package com.bradavia.jjh.entity;

public class CreateDate {

    /**
     * Field names follow the bean properties of java.sql.Timestamp, so a mapper that matches on
     * names can copy such a value across field by field.
     */
    private long date;

    private long day;

    private long hours;

    private long minutes;

    private long month;

    private long nanos;

    private long seconds;

    private long time;

    private long timezoneOffset;

    private long year;

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public long getDay() {
        return day;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }

    public long getHours() {
        return hours;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public long getMinutes() {
        return minutes;
    }

    public void setMonth(long month) {
        this.month = month;
    }

    public long getMonth() {
        return month;
    }

    public void setNanos(long nanos) {
        this.nanos = nanos;
    }

    public long getNanos() {
        return nanos;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTimezoneOffset(long timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public long getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setYear(long year) {
        this.year = year;
    }

    public long getYear() {
        return year;
    }
}
