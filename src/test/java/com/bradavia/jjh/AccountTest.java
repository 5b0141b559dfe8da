/*
 * Drives the account screens the way a person would, using AppTest's helpers, and then checks the
 * backend's `data` rows to see what the app sent or changed. Each test starts from the splash
 * screen or from the logged-in account page. It taps views and waits for dialogs, toasts or
 * started activities. The nested geocoder shadow answers every reverse-geocoding call with the
 * Address a test stores in its static field, so the register screen's location service gets a
 * fixed place. Rows that the server's threads also touch are read or edited inside
 * synchronized(data).
 */
package com.bradavia.jjh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradavia.jjh.activity.ChangePassWordActivity;
import com.bradavia.jjh.activity.FastLoginActivity;
import com.bradavia.jjh.activity.FindPasswordActivity;
import com.bradavia.jjh.activity.ForgetPasswordActivity;
import com.bradavia.jjh.activity.LoginActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.RegisterActivity;
import com.bradavia.jjh.activity.UserAgreementActivity;
import com.bradavia.jjh.activity.WelcomeActivity;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.service.LocationService;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.view.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.Data;

/** Account jobs: register, reset / change the password, agreement, fast login, update check, log out. */
@Config(shadows = AccountTest.DeviceGeocoder.class)
public class AccountTest extends AppTest {

    /** The device's geocoder: answers the place a test sets. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so the shadow instance that Robolectric creates and the test body see the same
         * value. When it is null, the geocoder returns an empty list.
         */
        static Address place;

        /**
         * Ignores the coordinates and the max count: the answer is always this one address, or
         * none.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Collections.singletonList gives exactly one match, so the app's first result is the
            // place the test set.
            return place == null ? Collections.emptyList() : Collections.singletonList(place);
        }
    }

    /**
     * Sets the server's adPic flag to false before the splash screen is built. CartTest.start
     * describes the same step as logging in without the splash ad. next then waits for the splash
     * to start LoginActivity and builds it.
     */
    private LoginActivity loginScreen() {
        data.obj("server").addProperty("adPic", false);
        return next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
    }

    /**
     * idleFor(0) runs the main-looper messages that are already due, so whatever the click posts
     * (closing the dialog, starting a screen) happens before the caller's next assertion.
     */
    private static void press(Dialog d, int id) {
        d.findViewById(id).performClick();
        idleFor(0);
    }

    /** Lets a reply that the server has already answered reach the screen. */
    private static void settle() {
        // This wait uses wall-clock time rather than a condition. waitUntil keeps idling the
        // looper in 100 ms steps for about one real second, which gives a reply from the HTTP
        // thread time to be posted and handled. Callers use it before checking that something did
        // not change, where there is no condition to wait for.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private void logInAs(LoginActivity login, String user, String password) {
        // Fills both fields and ticks the read-the-agreement box before tapping login, the same
        // steps logIn takes, but with any user and password.
        type(login, R.id.et_tel, user);
        type(login, R.id.et_passWord, password);
        ((CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
        click(login, R.id.bt_login);
    }

    private String password(String user) {
        // The server's threads read and write these rows, so the lookup holds the data lock.
        synchronized (data) {
            return Data.s(data.find("users", "username", user), "password");
        }
    }

    private MainActivity accountPage() {
        // Logs in as the seeded user, then opens the account tab. The exit-login row exists only
        // once that page has been inflated, which makes it the signal to wait for.
        MainActivity main = logIn();
        click(main, R.id.ll_main);
        waitUntil(() -> main.findViewById(R.id.ll_exitLogin) != null);
        return main;
    }

    @Test
    public void registerNewShopThenLogIn() {
        // The location permissions and an enabled GPS provider with a last-known fix let the
        // location service read a position without a real device.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.5174);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Reverse geocoding returns this address. The test expects the detail-address field to
        // become thoroughfare plus sub-thoroughfare, and the submitted address to be admin area,
        // locality and sub-locality.
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("上海市");
        place.setLocality("上海市");
        place.setSubLocality("浦东新区");
        place.setThoroughfare("张杨路");
        place.setSubThoroughfare("200号");
        DeviceGeocoder.place = place;

        LoginActivity login = loginScreen();
        click(login, R.id.tv_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // Robolectric does not run started services on its own. The test builds LocationService
        // from the intent the register screen started and calls onStartCommand, which delivers the
        // fix and address to the screen.
        Robolectric.buildService(LocationService.class, shadowOf(reg).getNextStartedService()).create().startCommand(0, 1);
        waitUntil(() -> text(reg, R.id.et_detailAdress).equals("张杨路200号"));
        // The branch-type label fills in once the area list has been loaded, so the wheel opened
        // next has its rows.
        waitUntil(() -> text(reg, R.id.tv_branchType).equals("订货商")); // the areas have arrived

        click(reg, R.id.tv_branchClsno);
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) wheelDialog.findViewById(R.id.wheel_view_wv);
        // The wheel's first child holds one TextView per area row. The checks read rows 1 and 3 as
        // the screen laid them out.
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        assertEquals("浦东新区", ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals("徐汇区", ((TextView) rows.getChildAt(3)).getText().toString());
        idleFor(0);
        // Scrolling to 0 and sending ACTION_UP lets the wheel settle on its first area.
        // idleFor(200) gives that settling time to finish before sure is pressed.
        wheel.scrollTo(0, 0); // the person scrolls up to the first area and lets go
        wheel.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(200);
        press(wheelDialog, R.id.txt_sure);
        assertEquals("浦东新区", text(reg, R.id.tv_branchClsno));

        type(reg, R.id.et_branchName, "好邻居超市");
        type(reg, R.id.et_name, "李四");
        type(reg, R.id.et_tel, "13900000002");
        ((CheckBox) reg.findViewById(R.id.cb_isRead)).setChecked(true);
        click(reg, R.id.bt_register);
        // The confirmation dialog's right button closes the register screen, which is checked by
        // isFinishing.
        press(dialog("提交成功，请耐心等待审核"), R.id.tv_right);
        assertTrue(reg.isFinishing());
        // The submitted row is found by phone. x carries the fix's longitude as text, 121.5174.
        // The address joins the three area fields without the street, because the street is sent
        // separately as the detail address.
        JsonObject sent = data.find("registrations", "phone", "13900000002");
        assertEquals("0101", Data.s(sent, "branchClsno"));
        assertEquals("上海市上海市浦东新区", Data.s(sent, "address"));
        assertEquals("121.5174", Data.s(sent, "x"));
        assertEquals("9", Data.s(sent, "property"));

        // the new shop logs in with the initial password; the app asks to change it, the person declines
        logInAs(login, "13900000002", "123456");
        // The new shop has the initial password, so the app asks for a change. The left button
        // declines, and login continues to the main screen.
        press(dialog("请修改密码"), R.id.tv_left);
        next(login, MainActivity.class);
        assertEquals("好邻居超市", Constant.getBranch().getBranchName());
        // The branch kept after login has the detail address appended to the area address.
        assertEquals("上海市上海市浦东新区张杨路200号", Constant.getBranch().getAddress());
    }

    @Test
    public void registerRefusesMissingFields() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        waitUntil(() -> text(reg, R.id.tv_branchType).equals("订货商"));
        // Counted up front so the end can prove that no refused submit added a row.
        int before = data.list("registrations").size();
        // The toasts are listed in the order the screen checks the fields. Each pass clicks
        // register, expects that toast, then fixes only that field, so the next click reaches the
        // next check. Case 5 types a seven-digit phone, so the last pass expects the phone-format
        // toast.
        String[] toasts = {"请先阅读《用户协议》", "店铺名称不能为空", "详细地址不能为空", "店铺区域不能为空",
                "店主姓名不能为空", "手机号码不能为空", "手机号码不正确"};
        for (int i = 0; i < toasts.length; i++) {
            click(reg, R.id.bt_register);
            assertEquals(toasts[i], toast());
            switch (i) {
                case 0: ((CheckBox) reg.findViewById(R.id.cb_isRead)).setChecked(true); break;
                case 1: type(reg, R.id.et_branchName, "好邻居超市"); break;
                case 2: type(reg, R.id.et_detailAdress, "张杨路200号"); break;
                // Pressing sure without scrolling takes the wheel's default pick, which is checked
                // after the loop.
                case 3: click(reg, R.id.tv_branchClsno); press(ShadowDialog.getLatestDialog(), R.id.txt_sure); break;
                case 4: type(reg, R.id.et_name, "李四"); break;
                case 5: type(reg, R.id.et_tel, "1390000"); break;
                default: break;
            }
        }
        assertEquals("闵行区", text(reg, R.id.tv_branchClsno)); // the wheel's default pick
        // settle gives any request that might have gone out time to arrive before the count is
        // compared.
        settle();
        assertEquals(before, data.list("registrations").size());
        // a phone that already has an account: the server's message
        type(reg, R.id.et_tel, "13800000000");
        click(reg, R.id.bt_register);
        dialog("该手机号已注册");
        assertEquals(before, data.list("registrations").size());
    }

    /** Forgot-password screen from the login screen: code sent, read from the "SMS", new password set. */
    private FindPasswordActivity askCode(LoginActivity login, String phone) {
        // The phone typed on the login screen is carried to the find-password screen, as the
        // assertion below checks.
        type(login, R.id.et_tel, phone);
        click(login, R.id.tv_forget);
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        assertEquals(phone, text(find, R.id.et_tel));
        click(find, R.id.tv_sendCode);
        return find;
    }

    private String smsCode(String phone) {
        // The server records a code per phone when it is asked to send one. settle lets that reply
        // reach the screen too, so the countdown has started before the test types the code back.
        waitUntil(() -> data.obj("verifyCodes").has(phone));
        settle();
        return Data.s(data.obj("verifyCodes"), phone);
    }

    @Test
    public void resetForgottenPassword() {
        LoginActivity login = loginScreen();
        FindPasswordActivity find = askCode(login, "13800000000");
        String code = smsCode("13800000000");
        type(find, R.id.et_code, code);
        type(find, R.id.et_passWord1, "new777");
        type(find, R.id.et_passWord2, "new777");
        click(find, R.id.bt_sure);
        press(dialog("修改成功"), R.id.tv_right); // 去登录
        assertTrue(find.isFinishing());
        assertEquals("new777", password("13800000000"));
        // Robolectric does not hand a finished activity's result back on its own. The test passes
        // the find screen's result code and intent to the login screen, which fills in the new
        // password from it.
        shadowOf(login).receiveResult(find.getIntent(), shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        assertEquals("new777", text(login, R.id.et_passWord));
        ((CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
        click(login, R.id.bt_login);
        next(login, MainActivity.class);
    }

    @Test
    public void resetPasswordRefusals() {
        LoginActivity login = loginScreen();
        // This number has no account, so the send-code request fails with a toast. The button
        // keeps its original label, meaning no countdown started.
        FindPasswordActivity find = askCode(login, "13900000009"); // no account
        waitUntil(() -> "该手机号未注册".equals(toast()));
        assertEquals("发送验证码", text(find, R.id.tv_sendCode));
        // A seven-digit phone is rejected by the local format check with a dialog.
        type(find, R.id.et_tel, "1380000");
        click(find, R.id.tv_sendCode);
        dialog("手机号输入错误");

        type(find, R.id.et_tel, "13800000000");
        click(find, R.id.tv_sendCode);
        String code = smsCode("13800000000");
        type(find, R.id.et_code, code);
        type(find, R.id.et_passWord1, "new777");
        type(find, R.id.et_passWord2, "new778");
        click(find, R.id.bt_sure);
        dialog("两次密码输入不一致");
        type(find, R.id.et_passWord2, "new777");
        // Picks a code that surely differs from the real one: 111111 if the server sent 000000,
        // else 000000.
        type(find, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(find, R.id.bt_sure);
        dialog("验证码输入错误");
        settle();
        // After both refusals, the stored password is still the seeded one that logIn uses.
        assertEquals("jjh2468", password("13800000000"));
    }

    @Test
    public void changePasswordFromAccountPage() {
        MainActivity main = accountPage();
        click(main, R.id.ll_changePassword);
        ChangePassWordActivity change = next(main, ChangePassWordActivity.class);
        // The sure button stays unclickable until both password fields have text, and becomes
        // clickable after the two entries.
        assertFalse(change.findViewById(R.id.bt_sure).isClickable()); // nothing typed yet
        type(change, R.id.et_passWord1, "abc999");
        type(change, R.id.et_passWord2, "abc999");
        assertTrue(change.findViewById(R.id.bt_sure).isClickable());
        click(change, R.id.bt_sure);
        press(dialog("修改成功"), R.id.tv_right);
        assertEquals("abc999", password("13800000000"));
        // A successful change finishes the main screen and starts login from the change screen,
        // with the new password already filled in.
        assertTrue(main.isFinishing());
        LoginActivity login = next(change, LoginActivity.class);
        assertEquals("abc999", text(login, R.id.et_passWord));
        ((CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
        click(login, R.id.bt_login);
        next(login, MainActivity.class);
    }

    @Test
    public void changeWeakPasswordWhenAsked() {
        synchronized (data) {
            // Setting the seeded user's password to the initial one makes login ask for a change.
            data.find("users", "username", "13800000000").addProperty("password", "123456");
        }
        LoginActivity login = loginScreen();
        logInAs(login, "13800000000", "123456");
        // The right button accepts the request and opens the change screen.
        press(dialog("请修改密码"), R.id.tv_right);
        ChangePassWordActivity change = next(login, ChangePassWordActivity.class);
        type(change, R.id.et_passWord1, "abc999");
        type(change, R.id.et_passWord2, "abc990");
        click(change, R.id.bt_sure);
        dialog("两次密码输入不一致");
        // A mismatch shows the dialog and empties the first password field.
        assertEquals("", text(change, R.id.et_passWord1));
    }

    @Test
    public void readUserAgreement() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_userAgreement);
        UserAgreementActivity agreement = next(login, UserAgreementActivity.class);
        // The agreement text is whatever the server's settings hold, so the screen must have
        // loaded it from there.
        String expected = Data.s(data.obj("server"), "agreement");
        waitUntil(() -> text(agreement, R.id.tv_agreementContent).equals(expected));
    }

    @Test
    public void forgetPasswordAndFastLogin() {
        // Built directly with a tel extra, as if it had been opened from elsewhere with that
        // phone.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, new Intent().putExtra("tel", "13800000000")).setup().get();
        click(forget, R.id.rl_fastLogin);
        FastLoginActivity fast = next(forget, FastLoginActivity.class);
        assertEquals("13800000000", text(fast, R.id.et_tel));
        type(fast, R.id.et_tel, "1380000");
        click(fast, R.id.bt_sendCode);
        dialog("手机号输入错误");
        type(fast, R.id.et_tel, "13800000000");
        click(fast, R.id.bt_sendCode);
        // The button's label switches to a countdown once sending has started.
        waitUntil(() -> text(fast, R.id.bt_sendCode).endsWith("秒后重试"));
        type(fast, R.id.et_code, "123456");
        click(fast, R.id.bt_sure);
        // Sure opens another fast-login screen with the same phone. The empty verifyCodes object
        // shows that no send-code request reached the server.
        assertEquals("13800000000", text(next(fast, FastLoginActivity.class), R.id.et_tel));
        assertEquals(0, data.obj("verifyCodes").size()); // nothing was asked of the server

        click(forget, R.id.rl_changePassword);
        next(forget, FindPasswordActivity.class);
    }

    @Test
    public void updateCheckFromLoginScreen() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_upData);
        // The server's default version counts as current, so the up-to-date dialog appears.
        press(dialog("已经是最新版本"), R.id.tv_right);

        // A higher versionName makes the server report an update. The storage permission and a
        // mounted external state let the download go ahead.
        data.obj("server").addProperty("versionName", "1.1");
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(login, R.id.tv_upData);
        Dialog offer = dialog("发现新版本，是否更新？");
        assertEquals(Data.s(data.obj("server"), "versionMessage"), ((TextView) offer.findViewById(R.id.tv_messageDown)).getText().toString());
        press(offer, R.id.tv_right);
        dialog("为了不影响您的正常使用，请安装最新版本");
        // After the download, the app starts a package-install view intent. Its data is a file
        // path, and the file's bytes must be the server's file content.
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        assertEquals("stand-in app file: not an Android package", new String(apk, "UTF-8"));
    }

    @Test
    public void mainScreenChecksForUpdateOnce() {
        data.obj("server").addProperty("versionName", "1.1");
        logIn();
        dialog("发现新版本，是否更新？");
        // The main screen's own check stores isUpdate as false after offering the update, so the
        // offer is not repeated.
        assertFalse(app().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isUpdate", true));
    }

    @Test
    public void logOutKeepsData() {
        MainActivity main = accountPage();
        click(main, R.id.ll_exitLogin);
        press(dialog("确定要退出登录吗？"), R.id.tv_right);
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logging out keeps the local goods table and fills in the last phone on the login screen.
        assertFalse(DataSupport.findAll(Goods.class).isEmpty());
        assertEquals("13800000000", text(login, R.id.et_tel));
    }

    @Test
    public void clearCacheWipesLocalData() throws Exception {
        MainActivity main = accountPage();
        waitForIdleApp(); // the main screen's goods refresh, which saves goods from a pool thread, is over
        click(main, R.id.ll_deleteCache);
        press(dialog("确认要清除缓存吗"), R.id.tv_right);
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Clearing the cache empties the goods table and the static cart, and resets the
        // goods-category download flag, so the next login downloads again.
        assertTrue(DataSupport.findAll(Goods.class).isEmpty());
        assertTrue(Constant.buyGoodss.isEmpty());
        assertFalse(app().getSharedPreferences("downloadGoodsCls", Context.MODE_PRIVATE).getBoolean("isDownlaod", true));
        ((CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
        click(login, R.id.bt_login);
        next(login, MainActivity.class);
        // A second login on a cleared cache triggers the goods sync, which refills the table.
        waitUntil(() -> !DataSupport.findAll(Goods.class).isEmpty()); // synced again
    }
}
