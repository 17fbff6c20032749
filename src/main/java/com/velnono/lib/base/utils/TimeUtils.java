/*
 * Static helpers that turn millisecond, second and epoch timestamps into display strings, plus one
 * shared countdown timer. The formatting methods are independent and build a fresh
 * SimpleDateFormat on every call, so they use the default locale and time zone and share no
 * formatter between threads. The timer part keeps a single static MyTimer: getTaskTimer replaces
 * it, pauseTimer cancels it only once it has ticked, and MyTimer forwards its ticks and its finish
 * to an ITimerTask callback. The two instance methods share the current field, which holds the
 * clock reading taken by the last call.
 */
package com.velnono.lib.base.utils;

import android.os.CountDownTimer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private long current;
    private static TimeUtils timeUtils;

    /**
     * Each construction overwrites the static instance, so the object built last is the one
     * getInstance returns.
     */
    public TimeUtils() {
        this.timeUtils = this;
    }

    /**
     * When no instance exists, the new object stores itself through the constructor, so later
     * calls return that same object.
     */
    public static TimeUtils getInstance() {
        if (null == timeUtils) {
            return new TimeUtils();
        }
        return timeUtils;
    }

    /**
     * Minutes are not wrapped into hours, e.g. 125000 ms gives 125 s, m=2, s=5, "02:05", and
     * 3600000 ms gives "60:00".
     */
    public static String millisecondToMinute(long millisecond) {
        long second = millisecond / 1000;
        long s = second % 60;
        long m = second / 60;
        String min = m < 10 ? ("0" + m) : m + "";
        String sec = s < 10 ? ("0" + s) : s + "";
        return min + ":" + sec;
    }

    /**
     * 根据时间戳判断是否为今天
     *
     * @param time
     * @return boolean true今天 false不是
     */
    public static boolean isToday(Long time) {
        // Compares calendar year and day-of-year in the default time zone, so a timestamp from the
        // same date one year earlier gives false.
        Calendar pre = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        //先判断是否同一年
        int yearDiffer = calendar.get(Calendar.YEAR) - pre.get(Calendar.YEAR);
        if (yearDiffer == 0) {
            int dayDiffer = pre.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
            if (dayDiffer == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pattern "yyyy-MM-dd HH:mm" in the default time zone; time is epoch milliseconds.
     */
    public static String getFormTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String format = simpleDateFormat.format(new Date(time));
        return format;
    }

    /**
     * The pattern string goes straight to SimpleDateFormat, which throws IllegalArgumentException
     * for an invalid pattern.
     */
    public static String getFormTime(long time, String formY_M_D_H_m_s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formY_M_D_H_m_s);
        String format = simpleDateFormat.format(new Date(time));
        return format;
    }

    public static String getForYMD(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String format = simpleDateFormat.format(new Date(time));
        return format;
    }

    /**
     * 秒转时分秒
     *
     * @param second
     * @return
     */
    public static String getForHMS(long second) {
        // Trace: 3725 gives hour_out=125, hour=1, minute=2, seconds=5, "1h2m5s"; 59 gives
        // "0h0m59s"; hours are not capped at 24.
        long hour = 0;
        long minute = 0;
        long seconds;
        long hour_out = second % 3600;//取余小时
        if (second >= 3600) {
            hour = second / 3600;
            if (hour_out != 0) {
                if (hour_out >= 60) {
                    minute = hour_out / 60;
                    seconds = hour_out % 60;
                    if (seconds == 0) {
                        seconds = 0;
                    }
                } else {
                    seconds = hour_out;
                }
            } else {
                seconds = 0;
            }
        } else {
            minute = second / 60;
            seconds = second % 60;
            if (seconds == 0) {
                seconds = 0;
            }
        }
        return hour + "h" + minute + "m" + seconds + "s";
    }

    /**
     * 获取聊天列表时间 时间 戳
     *
     * @param
     * @return
     */
    public String getTime(long times) {
        if (0 == times)
            return "";
        times = times * 1000;
        current = System.currentTimeMillis();
        if (times + (1000 * 60) >= current) {
            return "刚刚";
        }
        // This is a rolling 24-hour window, not the calendar day, so a time from yesterday evening
        // still shows only as HH:mm:ss.
        if (times + (1000 * 60 * 60 * 24) >= current) {
            Date date = new Date(times);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            return format.format(date);
        } else {
            Date date = new Date(times);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.format(date);
        }
    }

    /**
     * 获取聊天列表时间 时间 戳
     *
     * @param
     * @return
     */
    public String getSystemTime(long times) {
        if (0 == times)
            return "";
        current = System.currentTimeMillis();
        if (times + (1000 * 60) >= current) {
            return "刚刚";
        }
        if (times + (1000 * 60 * 60 * 24) >= current) {
            Date date = new Date(times);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            return format.format(date);
        } else {
            Date date = new Date(times);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.format(date);
        }
    }

    /**
     * 获取推送系统消息 当前时间
     *
     * @param
     * @return
     */
    public static String getPushTime(long times) {
        Date date = new Date(times);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(date);
    }

    /**
     * 获取时间点
     *
     * @param time
     * @return xx:xx:xx
     */
    public static String getTime(int time) {
        // Splits a count of seconds, e.g. 3725 gives second=5, min=2, hour=1, "01:02:05"; with
        // zero hours the hour part is dropped, so 125 gives "02:05".
        int second = time % 60;
        time /= 60;
        int min = time % 60;
        time /= 60;
        int hour = time;
        return (hour == 0 ? "" : (hour < 10 ? ("0" + hour) : hour + "") + ":")
                + (min < 10 ? ("0" + min) : min + "") + ":"
                + (second < 10 ? ("0" + second) : second + "");
    }

    /**
     * The single timer shared by all callers of the static timer methods below.
     */
    private static MyTimer mTimer;

    /*设置全局定时器*/
    public static void setTimer(MyTimer taskTimer) {
        mTimer = taskTimer;
    }

    /*取消定时器*/
    public static void pauseTimer() {
        // isRunning turns true only on the first tick, so a timer that has not yet ticked is
        // neither cancelled nor cleared here.
        if (mTimer != null && mTimer.isRunning()) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /*获取当前定时器*/
    public static MyTimer getTaskTimer(long total, long next, final ITimerTask iTimerTask) {

        // Cancels the previous timer before replacing it; the new timer is returned unstarted, so
        // the caller must call start().
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new MyTimer(total, next, iTimerTask);
        return mTimer;
    }

    /**
     * 计时器
     */
    public static class MyTimer extends CountDownTimer {

        private ITimerTask iTimerTask;
        private boolean isRunning;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public MyTimer(long millisInFuture, long countDownInterval, ITimerTask iTimerTask) {
            super(millisInFuture, countDownInterval);
            this.iTimerTask = iTimerTask;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, and cleared only in onFinish, so it stays true after a cancel.
            isRunning = true;
            if (iTimerTask != null) {
                iTimerTask.onTask(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            if (iTimerTask != null) {
                iTimerTask.onFished();
            }
            isRunning = false;
        }

        public boolean isRunning() {
            return isRunning;
        }
    }

    /**
     * Callbacks from MyTimer: onTask on each tick with the milliseconds left, and onFished once
     * the countdown ends.
     */
    public interface ITimerTask {
        void onTask(long millisUntilFinished);

        void onFished();
    }

}
