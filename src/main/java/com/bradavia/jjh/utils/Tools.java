/*
 * Static helpers shared across screens: toasts from any thread, two-decimal rounding of amounts,
 * date text conversions, list sizing, goods filtering and totals, network and package queries, and
 * parsing of brace-marked server messages. No state is kept besides constants. Date text uses the
 * "yyyy-MM-dd HH:mm:ss" pattern in the China locale, with a new formatter on each call, so the
 * methods can run on any thread.
 */
package com.bradavia.jjh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavia.jjh.entity.Goods;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Tools {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Orders whose modifyDate is older than this many days are not kept locally (getDate()).
     */
    private static final int KEEP_DAYS = 30;

    /**
     * 显示提示，可在任何线程调用
     */
    public static void showNewToast(final Context context, final String msg) {
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main looper, because a Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 保留两位小数（四舍五入）
     */
    public static Double getDouble2(double d) {
        // Rounding starts from Double.toString's shortest decimal text rather than the exact
        // binary value: 2.675 is stored a little below 2.675, but "2.675" rounds HALF_UP to 2.68.
        return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 金额保留两位小数（四舍五入）
     */
    public static double getDouble(double d) {
        return getDouble2(d);
    }

    /**
     * 金额文字，两位小数
     */
    public static String doubleNumber(BigDecimal b) {
        // The scale is always 2, so 3 gives "3.00" and 1.005 gives "1.01".
        return b.setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转时间戳；空或格式错误返回 0
     */
    public static long getTimestamp(String date) {
        // Null and unparseable text both give 0.
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 时间戳转 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDate(long time) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(time);
    }

    /**
     * 订单保留的截止时间：当前时间前 KEEP_DAYS 天，"yyyy-MM-dd HH:mm:ss"
     */
    public static String getDate() {
        // 24L makes the product long, because 30 days is 2,592,000,000 ms, which is more than int
        // can hold.
        return getDate(System.currentTimeMillis() - KEEP_DAYS * 24L * 60 * 60 * 1000);
    }

    /**
     * 小票上的时间 "yyyy-MM-dd HH:mm"
     */
    public static String getDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time);
    }

    public static void setOpenActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * ScrollView 中的 ListView 高度设为所有行高之和
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for every
            // measurement.
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) measures each row with no width or height limit.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 40 px with a 1 px divider give 122; an
        // empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 过滤下架商品：只保留上架（pubStatus "0"）且非内仓（deliveryType 不为 "1"）的商品，
     * the same rule the goods sync uses to store goods.
     */
    public static List<Goods> filteGoods(List<Goods> goodses) {
        List<Goods> list = new ArrayList<Goods>();
        for (Goods goods : goodses) {
            // A null pubStatus drops the goods, while a null deliveryType counts as not "1" and
            // keeps them.
            if ("0".equals(goods.getPubStatus()) && !"1".equals(goods.getDeliveryType())) {
                list.add(goods);
            }
        }
        return list;
    }

    /**
     * 底部栏：总金额（ShoppingCarTools 的价格规则）和总件数。lable is the caller's screen
     * label; both screens show the same totals.
     */
    public static void countPrice(List<Goods> goodses, TextView tv_money, TextView tv_num, int lable) {
        int num = 0;
        for (Goods goods : goodses) {
            // The count adds up buy counts rather than rows: two goods bought 2 and 3 times show
            // 5.
            num += goods.getBuyCount();
        }
        tv_money.setText("¥" + ShoppingCarTools.countGoodsesPrice(goodses));
        tv_num.setText(num + "");
    }

    public static String getAppVerson(Context context) {
        try {
            // Returns "" when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 服务器提示文字：去掉 {} 括号（保留其中的货号），null 为 ""
     */
    public static String getString(String message) {
        if (message == null) {
            return "";
        }
        // Only the braces are removed and their contents stay: "赠品{I1}库存不足" becomes "赠品I1库存不足".
        return message.replace("{", "").replace("}", "");
    }

    /**
     * 只保留数字，如单号 "XS2023-0001" 得 "20230001"
     */
    public static String getStringNum(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    public static boolean isNumeric(String s) {
        // Null and "" give false; only ASCII digits pass, so "-1" and "1.5" are false.
        return s != null && s.matches("[0-9]+");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 提取 {} 中的内容，如 "赠品{I1}{I2}库存不足" 得 [I1, I2]
     */
    public static List<String> getPatternList(String s) {
        if (s == null) {
            // Null input gives null, while text without braces gives an empty list.
            return null;
        }
        List<String> list = new ArrayList<String>();
        // Braces cannot nest inside a match: "{a{b}}" yields [b], and "{ I1 }" yields "I1" after
        // trim.
        Matcher m = Pattern.compile("\\{([^{}]*)\\}").matcher(s);
        while (m.find()) {
            list.add(m.group(1).trim());
        }
        return list;
    }

    /**
     * 屏幕宽高（像素）
     */
    public static Point getPoint(Activity activity) {
        Point p = new Point();
        // Fills p with the display area available to the app, which may leave out system bars.
        activity.getWindowManager().getDefaultDisplay().getSize(p);
        return p;
    }

    /**
     * s 中 sub 出现的次数
     */
    public static int hit(String s, String sub) {
        int count = 0;
        int index = s.indexOf(sub);
        while (index != -1) {
            count++;
            // Each search resumes after the previous match, so overlapping matches count once:
            // hit("aaaa", "aa") is 2.
            index = s.indexOf(sub, index + sub.length());
        }
        return count;
    }
}
