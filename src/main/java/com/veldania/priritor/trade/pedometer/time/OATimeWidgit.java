/*
 * Shows a popup where the user picks a date and time on wheel views, or one string from a list,
 * and passes the choice to a PopCallBack as a string. An init method must run first. init with an
 * array shows only the day wheel, filled with those strings. initYearMonthDay, initMonthDay and
 * both initTime forms set the mCur fields and call the private init, which builds an adapter for
 * each wheel and selects the stored items. Every wheel change runs updateDays, which resizes the
 * day wheel to the chosen month and rebuilds the age string. Submit passes age to the callback,
 * and any click dismisses the window.
 */
package com.veldania.priritor.trade.pedometer.time;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldania.jlqnzs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OATimeWidgit extends PopupWindow implements OnClickListener {

    /**
     * Used to build the adapters in updateDays and passed to init by initTime.
     */
    private Activity mContext;
    private View mMenuView;
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView hour;
    private WheelView minute;
    private Button btn_submit, btn_cancel;
    /**
     * Called directly on submit with the current age value.
     */
    private PopCallBack callBack;
    /**
     * After initialization this holds the year minus 1915. It serves as the year wheel's index (the
     * wheel starts at 1915) and as how far the wheel runs past the current year.
     */
    private int mCurYear = 80; // 年减去1915的结果
    /**
     * Month and day are stored as zero-based wheel indexes. Hour and minute are stored as the
     * values themselves, which equal their indexes because those wheels start at 0. These defaults
     * stay in effect for whatever an init path does not set, such as hour and minute in
     * initYearMonthDay.
     */
    private int mCurMonth = 5;
    private int mCurDay = 14;
    private int mCurHour = 11;
    private int mCurMin = 29;
    private DateNumericAdapter yearAdapter;
    private DateNumericAdapter monthAdapter;
    private DateNumericAdapter dayAdapter;
    private DateNumericAdapter hourAdapter;
    private DateNumericAdapter minuteaAdapter;
    /**
     * Value handed to the callback: either the picked array entry or date text of the form
     * year-MM-dd HH:mm, with :00 added when seconds are on. updateDays rebuilds it.
     */
    private String age;
    // 秒是否需要显示
    private boolean isNeedSecond = true;
    // 是否显示中文类型文字
    boolean needTextType;

    public OATimeWidgit(Activity context, PopCallBack callBack) {
        super(context);
        mContext = context;
        this.callBack = callBack;
        mMenuView = LinearLayout.inflate(context, R.layout.oa_approval_birthday, null);
        year = (WheelView) mMenuView.findViewById(R.id.year);
        month = (WheelView) mMenuView.findViewById(R.id.month);
        day = (WheelView) mMenuView.findViewById(R.id.day);
        hour = (WheelView) mMenuView.findViewById(R.id.hour);
        minute = (WheelView) mMenuView.findViewById(R.id.miniute);
        btn_submit = (Button) mMenuView.findViewById(R.id.submit);
        btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.update();
    }


    public interface PopCallBack {
        public void callBack(Object obj);
    }

    /**
     * List mode hides every wheel except the day wheel and fills it with data, so age is always an
     * element of data; data must not be empty, because item 0 is read at once.
     */
    public void init(Context context, final String[] data) {
        year.setVisibility(View.GONE);
        month.setVisibility(View.GONE);
        hour.setVisibility(View.GONE);
        minute.setVisibility(View.GONE);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, data);
        day.setViewAdapter(adapter);
        day.setCurrentItem(0);
        age = data[day.getCurrentItem()];
        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Keeps age in step with the selected entry.
                age = data[day.getCurrentItem()];
            }
        });
    }

    /**
     * 按传入时间初始化，精确到day
     *
     * @param timeStamp 时间戳
     */
    public void initYearMonthDay(Context context, long timeStamp) {
        // The hour and minute wheels are hidden, but updateDays still reads them into age, using
        // mCurHour and mCurMin.
        hour.setVisibility(View.GONE);
        minute.setVisibility(View.GONE);
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(date);

        if (time != null && time.contains("-")) {
            String[] str = time.split("-");
            // Turns the year into a wheel index counted from 1915, and month and day into
            // zero-based indexes; for example, a day of 14 becomes index 13.
            mCurYear = Integer.parseInt(str[0]) - 1915;
            // 用户注册年份
            mCurMonth = Integer.parseInt(str[1]) - 1;
            // 用户注册的月份
            mCurDay = Integer.parseInt(str[2]) - 1;
            // 用户注册的天数
        }
        init(context);

    }

    /**
     * 按传入时间初始化，精确到day，不显示年
     *
     * @param timeStamp 时间戳
     */
    public void initMonthDay(Context context, long timeStamp) {
        hour.setVisibility(View.GONE);
        minute.setVisibility(View.GONE);
        // Works like initYearMonthDay, but the year wheel is hidden as well; its selection still
        // sets the day count, so February follows the leap years of the given year.
        year.setVisibility(View.GONE);
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(date);
        if (time != null && time.contains("-")) {
            String[] str = time.split("-");
            mCurYear = Integer.parseInt(str[0]) - 1915;
            // 用户注册年份
            mCurMonth = Integer.parseInt(str[1]) - 1;
            // 用户注册的月份
            mCurDay = Integer.parseInt(str[2]) - 1;
            // 用户注册的天数
        }
        init(context);

    }

    /**
     * 显示中文文字
     */
    public void showTextType() {
        // Takes effect only for adapters built afterwards, so call it before an init method.
        needTextType = true;
    }

    /**
     * 初始当前时间--到day
     */
    private void init(Context context) {
        Calendar calendar = Calendar.getInstance();
        // One listener shared by all five wheels: any change rebuilds the day wheel and age.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day, hour, minute);
            }
        };

        int curYear = calendar.get(Calendar.YEAR);
        // changing the year so the day goes properly
        yearAdapter = new DateNumericAdapter(context, 1915, curYear + mCurYear, mCurYear - 20);
        if (needTextType) {
            yearAdapter.setTextType("年");
        }
        year.setViewAdapter(yearAdapter);
        year.setCurrentItem(mCurYear);
        year.addChangingListener(listener);

        // month
        monthAdapter = new DateNumericAdapter(context, 1, 12, 5);
        if (needTextType) {
            monthAdapter.setTextType("月");
        }
        month.setViewAdapter(monthAdapter);
        month.setCurrentItem(mCurMonth);
        month.addChangingListener(listener);

        // hour
        hourAdapter = new DateNumericAdapter(context, 0, 23, 14);
        if (needTextType) {
            hourAdapter.setTextType("时");
        }
        hour.setViewAdapter(hourAdapter);
        hour.setCurrentItem(mCurHour);
        hour.addChangingListener(listener);

        // miniute
        minuteaAdapter = new DateNumericAdapter(context, 0, 59, 11);
        if (needTextType) {
            minuteaAdapter.setTextType("分");
        }
        minute.setViewAdapter(minuteaAdapter);
        minute.setCurrentItem(mCurMin);
        minute.addChangingListener(listener);

        // day
        updateDays(year, month, day, hour, minute);
        // The first updateDays sizes the day wheel for the selected month before mCurDay is
        // applied; the second clamps that day to the month length and rebuilds age with it.
        day.setCurrentItem(mCurDay);
        updateDays(year, month, day, hour, minute);

        // The day listener is attached last, after the day wheel has been set up.
        day.addChangingListener(listener);
    }

    /**
     * 初始化当时间显示 ，年份相对1915年计算
     *
     * @param timeStamp 时间戳（毫秒）
     */
    public void initTime(long timeStamp) {
        // Fills year, month and day from the timestamp, then hour and minute from the same Date in
        // the device time zone; no wheel is hidden on this path.
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(date);
        if (time != null && time.contains("-")) {
            String[] str = time.split("-");
            mCurYear = Integer.parseInt(str[0]) - 1915;
            // 用户注册年份
            mCurMonth = Integer.parseInt(str[1]) - 1;
            // 用户注册的月份
            mCurDay = Integer.parseInt(str[2]) - 1;
            // 用户注册的天数
        }
        initTime(date.getHours(), date.getMinutes());
    }

    /**
     * 初始化当时间显示
     *
     * @param hour 、min 时分
     */
    public void initTime(int hour, int min) {
        // Only hour and minute change here; year, month and day keep whatever an earlier call or
        // the defaults set.
        mCurHour = hour;
        mCurMin = min;
        init(mContext);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 设置是否显示秒
     */
    public void isNeedSecond(boolean isNeedSecond) {
        // Read only by updateDays, so it affects age only after a wheel change or an init that
        // runs after this call.
        this.isNeedSecond = isNeedSecond;
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays(WheelView year, WheelView month, WheelView day, WheelView hour, WheelView min) {
        Calendar calendar = Calendar.getInstance();
        // The year shown by the wheel: its first item is 1915.
        int selYear = 1915 + year.getCurrentItem();
        // Day 1 is set before year and month so that a current day such as the 31st cannot roll
        // the lenient Calendar into the next month when a shorter month is chosen, which would
        // give the wrong maximum.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, selYear);
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Day count of the chosen month, for example 29 for February of a leap year and 28
        // otherwise.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_MONTH - 1 is always 0 here because day 1 was set, and it only fills the adapter's
        // stored value.
        dayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        if (needTextType) {
            dayAdapter.setTextType("日");
        }
        day.setViewAdapter(dayAdapter);
        // Keeps the day index in range: index 30 (the 31st) moved to a 30-day month gives min(30,
        // 31) = 30, which selects index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        int years = calendar.get(Calendar.YEAR);
        // getFormatNum adds 1 to the month and day indexes. Hour and minute are lowered by 1 first
        // because those wheels start at 0, so hour item 9 gives getFormatNum(8) = "09".
        age = years + "-" + getFormatNum(month.getCurrentItem()) + "-"
                + getFormatNum(day.getCurrentItem()) + " "
                + getFormatNum(hour.getCurrentItem() - 1) + ":" + getFormatNum(min.getCurrentItem() - 1);
        if (isNeedSecond) {
            age += ":00";
        }
    }

    /**
     * 数值加1后格式化，个位数前边加0
     */
    private String getFormatNum(int num) {
        // For example, 0 gives "01" and 11 gives "12".
        int temp = num + 1;
        if (temp < 10) {
            return "0" + temp;
        }
        return "" + temp;
    }

    /**
     * Adapter for numeric wheels.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Value given as current at construction
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            // Every wheel gets item text of size 22 in a dark grey color.
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(22);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Records the index requested last before returning the base text.
            this.currentItem = index;
            return super.getItemText(index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                callBack.callBack(age);
                break;
            default:
                break;
        }
        // Runs for cancel too, so every click closes the popup, while only submit calls back.
        OATimeWidgit.this.dismiss();
    }


}
