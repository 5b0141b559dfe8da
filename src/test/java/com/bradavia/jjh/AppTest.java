package com.bradavia.jjh;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.bradavia.jjh.activity.LoginActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.WelcomeActivity;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.Data;

/**
 * Base of the app's tests: the app runs under Robolectric as a phone would start it, pointed at the
 * stand-in backend (stubs/server) through its own server-address setting (prefs "user", key "url").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Data data;

    @Before
    public void startServer() throws Exception {
        newProcess();
        if (System.getenv("APPLOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        server = BackendServer.standard().start(0);
        server.log = System.getenv("APPLOG") != null;
        data = server.data();
        app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("url", server.address()).commit();
    }

    @After
    public void stopServer() throws Exception {
        waitForIdleApp(); // the replies and pool tasks that this test started end here, not in the next test
        server.stop();
    }

    /** Runs the main looper until the app's requests, pool tasks and the messages they post are done (at most 5 s). */
    protected static void waitForIdleApp() {
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field(ThreadPoolManager.getInstance(), "pool");
            ThreadPoolExecutor http = (ThreadPoolExecutor) ((AsyncHttpClient) field(null, "client")).getThreadPool();
            long end = System.currentTimeMillis() + 5000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end && (pool.getActiveCount() + http.getActiveCount() > 0
                    || !pool.getQueue().isEmpty() || !http.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = (owner == null ? Asynce_NetWork.class : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The app keeps its login, addresses, cart, specials and printer in statics, which a new process starts without. */
    protected static void newProcess() {
        Constant.admin = null;
        Constant.branch = null;
        Constant.yhBranch = null;
        Constant.systemSeting = null;
        Constant.appBaseUrl = null;
        Constant.baseUrl = null;
        Constant.device = null;
        Constant.buyGoodss.clear();
        Constant.firstSpecialGoodses.clear();
        Constant.gss.clear();
        MainActivity.refreshTime = 0;
    }

    /** Leaves in the server's list under key only the rows whose field is one of values: a test that counts
     *  rows sets up exactly its own, whatever other areas seed. */
    protected void keepOnly(String key, String field, String... values) {
        java.util.List<String> keep = java.util.Arrays.asList(values);
        synchronized (data) {
            for (java.util.Iterator<com.google.gson.JsonElement> i = data.list(key).iterator(); i.hasNext(); )
                if (!keep.contains(Data.s(i.next().getAsJsonObject(), field))) i.remove();
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, advancing its clock by steps, until the condition holds (real replies take real time). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that `from` asked for most recently (waiting for it), as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && !expected.getName().equals(i.getComponent().getClassName())) {
                i = shadowOf(from).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(expected, found[0]).setup().get();
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The rows of a list or grid as its adapter makes them (a header or footer left out). */
    protected static List<View> rows(AbsListView lv) {
        Adapter a = lv.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) rows.add(a.getView(i, null, lv));
        return rows;
    }

    /** The text of the view id in each row. */
    protected static List<String> rows(AbsListView lv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(lv)) texts.add(text(row, id));
        return texts;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a showing dialog with this message. */
    protected static Dialog dialog(String message) {
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View m = d.findViewById(R.id.tv_messageUp);
                if (d.isShowing() && m instanceof TextView && message.equals(text(m))) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** The start a person makes on a fresh install: splash, log-in screen, log in, main screen. */
    protected MainActivity logIn() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LoginActivity login = next(welcome, LoginActivity.class);
        type(login, R.id.et_tel, "13800000000");
        type(login, R.id.et_passWord, "jjh2468");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
        click(login, R.id.bt_login);
        return next(login, MainActivity.class);
    }
}
