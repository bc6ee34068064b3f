package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.webview.MyWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/** Base of the job tests: the backend stand-in on a free port, and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        online();
    }

    @After
    public void stopServer() {
        settle(); // no answer outlives its test
        server.stop();
        System.clearProperty("talsanex.server");
    }

    /** Points the app at a port where nothing listens, so that its requests fail on the network. */
    protected static void offline() {
        System.setProperty("talsanex.server", "http://localhost:1");
    }

    /** Points the app at the backend stand-in again. */
    protected void online() {
        System.setProperty("talsanex.server", "http://localhost:" + server.port());
    }

    /** Runs the main looper until the condition holds (answers arrive from worker threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until no request is under way and every answer has been handled. */
    protected void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ReflectionHelpers.getStaticField(HttpUtils.class, "POOL");
        BooleanSupplier quiet = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        waitFor(() -> quiet.getAsBoolean() && pause() && quiet.getAsBoolean() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A moment for a request just handed to a worker to show as under way or answered. */
    private static boolean pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /** Logs the seeded user in on the server and stores the session as the app does. */
    protected String loginAs(String userId) {
        String sessionId = "test-session-" + userId;
        server.store.sessions.put(sessionId, userId);
        Util.putSharedPref(RuntimeEnvironment.getApplication(), "sessionId", sessionId);
        Util.putSharedPref(RuntimeEnvironment.getApplication(), "id", userId);
        return sessionId;
    }

    /** Logs the seeded user in and stores the user as the login screen does. */
    protected User signIn(String userId) {
        loginAs(userId);
        User u = server.store.find("users", "id", userId).toJavaObject(User.class);
        Util.saveUser(RuntimeEnvironment.getApplication(), u);
        return u;
    }

    protected static String pref(String key) {
        return Util.getSharedPref(RuntimeEnvironment.getApplication(), key);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The next screen the activity started, which must be of the given type. */
    protected static Intent next(Activity a, Class<?> type) {
        Intent i = next(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Waits for the next screen the activity starts, which must be of the given type. */
    protected Intent awaitNext(Activity a, Class<?> type) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, type);
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until a list the screen keeps has arrived (the screen shows no sign of it; a drop-down shows it). */
    protected void waitForList(Object screen, String field) {
        waitFor(() -> {
            try {
                Field f = screen.getClass().getDeclaredField(field);
                f.setAccessible(true);
                return !((List<?>) f.get(screen)).isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    protected static void tap(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** The list of the drop-down last shown. */
    protected static ListView dropDown() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.fenlei_list);
    }

    /** Picks entry pos of the drop-down list last shown. */
    protected static void pick(int pos) {
        dropDown().performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view showing this text. */
    protected static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the row or button with this text in the dialog on top. */
    protected static void tapInDialog(String text) {
        tap(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** A finger moving from fromY to toY over the view; then the second a pull waits before it loads. */
    protected static void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Lays the whole window out, tall enough that every row of a list is on screen. */
    protected static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
    }

    /** Pulls a list's pull-to-refresh frame up past its end: the next page. */
    protected static void pullUp(View list) {
        layout(list);
        drag((View) list.getParent(), 600, 100);
    }

    /** A pull-up that fails on the network and ends, then one that reaches the stand-in again. */
    protected void pullUpAfterAFailedPull(View list) {
        settle(); // the answers before it are in
        offline();
        pullUp(list);
        waitFor(() -> ((View) list.getParent()).getScrollY() == 0);
        online();
        pullUp(list);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts shown in a view, "|" after each. */
    protected static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** The JavaScript interface MyWebActivity offers its page. */
    protected static MyWebActivity.InJavaScriptLocalObj page(Activity web) {
        return (MyWebActivity.InJavaScriptLocalObj) shadowOf((WebView) web.findViewById(R.id.web_view))
                .getJavascriptInterface("androidphone");
    }

    /** The page the web view loaded, fetched from the stand-in; with form fields ("k=v&..."), its form posted. */
    protected String fetch(Activity a, String form) throws IOException {
        URLConnection c = new URL(loaded(a).replace("http://www.shop.example", "http://localhost:" + server.port())).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Taps entry i of the page the web view loaded (fetched from the stand-in) as the page does:
     *  androidphone.&lt;call&gt;(JSON.stringify(D[i]),''); answers D[i]. */
    protected JSONObject tapEntry(Activity a, int i) throws Exception {
        String html = fetch(a, null);
        Matcher call = Pattern.compile("androidphone\\.(\\w+)\\(JSON\\.stringify\\(D\\[" + i + "\\]\\),''\\)").matcher(html);
        Matcher data = Pattern.compile("var D=(.*?);</script>").matcher(html);
        assertTrue(call.find() && data.find());
        JSONObject entry = JSON.parseArray(data.group(1)).getJSONObject(i);
        Object js = shadowOf((WebView) a.findViewById(R.id.web_view)).getJavascriptInterface("androidphone");
        Method m = js.getClass().getMethod(call.group(1), String.class, String.class);
        assertNotNull(m.getAnnotation(JavascriptInterface.class));
        m.invoke(js, entry.toJSONString(), "");
        return entry;
    }
}
