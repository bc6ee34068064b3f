/*
 * Robolectric tests for MainActivity that log a seeded user in, start the screen and read back
 * started intents, dialogs, toasts and shared preferences. Between steps the tests edit rows in
 * the server's store, clear its sessions or go offline, and then check how the screen reacts. The
 * behaviours covered are tab switching, the double back-press exit, the startup fetches of badge,
 * address and order dialog, push messages, and the home tab with its pull-to-refresh. homeTab sets
 * the talsanex.location system property, and clearLocation removes it after every test so no other
 * test sees it.
 */
package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talsanex.user.activity.LoginActivity;
import com.talsanex.user.activity.PlayDetailtActivity;
import com.talsanex.user.activity.my.FullImgActivity;
import com.talsanex.user.activity.my.InforCenterActivity;
import com.talsanex.user.activity.my.MyActivity;
import com.talsanex.user.fragment.AppointmentFragment2;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomAlertDialog2;
import com.talsanex.user.webview.MyWebActivity2;

import cn.jpush.android.api.JPushInterface;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, its fetches, push messages and the home tab. */
public class MainTest extends JobTest {

    /**
     * Runs after each test, so a location set by one test cannot leak into the next.
     */
    @After
    public void clearLocation() {
        System.clearProperty("talsanex.location");
    }

    private MainActivity main(String userId) {
        // Logs in first so the screen's startup requests carry a session the server knows.
        loginAs(userId);
        return start(MainActivity.class, new Intent());
    }

    /** Checks the next started screen and answers its extra. */
    private static String opened(Activity a, Class<?> type, String extra) {
        return next(a, type).getStringExtra(extra);
    }

    private static Fragment shown(MainActivity a) {
        // Takes the first fragment in the manager's order that is added and not hidden, skipping
        // null entries, so it names the tab currently on screen. It answers null if none
        // qualifies.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    // a tab: a radio button reports no click listener of its own
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the tasks the click posted to the main looper, such as fragment transactions, so
        // the tab change is visible before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean back(Activity a) {
        // Sends a whole press, down then up. The result is false when the press only warned and
        // true once it closed the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return a.isFinishing();
    }

    @Test
    public void tabsSwitchAndKeepTheirState() {
        MainActivity a = main("1");
        // Kept to check later that going back to the first tab shows this same view instance
        // rather than a rebuilt one.
        View home = shown(a).getView();
        tap(a, R.id.yyb);
        assertTrue(shown(a) instanceof AppointmentFragment2);
        // The play and share tabs open FullImgActivity on their first taps with tags 3 and 4. The
        // second taps below start nothing, which the null from next confirms.
        tap(a, R.id.play);
        assertEquals("3", opened(a, FullImgActivity.class, "tag"));
        tap(a, R.id.share);
        assertEquals("4", opened(a, FullImgActivity.class, "tag"));
        tap(a, R.id.play);
        tap(a, R.id.share);
        assertNull("the hints show once", next(a));
        click(a, R.id.logo);
        assertTrue(((RadioButton) a.findViewById(R.id.jsb)).isChecked());
        assertEquals(home, shown(a).getView());
        click(a, R.id.head_icon1);
        opened(a, MyActivity.class, "tag");
        // The message icon is reached by position, as the third child of the bar that holds the
        // logo.
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.logo).getParent();
        assertTrue(bar.getChildAt(2).performClick()); // the message icon (toCenter)
        opened(a, InforCenterActivity.class, "tag");
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws InterruptedException {
        MainActivity a = main("1");
        // The first press only warns with the exit toast.
        assertFalse(back(a));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Waiting past the two-second window makes the next press count as a first press again, so
        // it warns rather than closes.
        Thread.sleep(2200);
        ShadowToast.reset();
        assertFalse("2 s later it asks again", back(a));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // This third press comes within two seconds of the second, so the screen finishes.
        assertTrue(back(a));
        synchronized (server.store) { // the stand-in answers once the screen has closed
            // Inside the lock a second main screen is started, then taken through pause, stop and
            // destroy by its Robolectric controller, which is read by reflection from the shadow's
            // controller field.
            ActivityController<?> c = ReflectionHelpers.getField(shadowOf(main("1")), "controller");
            c.pause().stop().destroy();
        }
        settle(); // the late answers change nothing
    }

    @Test
    public void mainFetchesBadgeAddressAndPicture() {
        MainActivity a = main("1");
        TextView badge = (TextView) a.findViewById(R.id.toshare);
        // Polls until all three startup results are in: an unread badge of 3, the address row
        // saved to preferences and a dialog shown.
        waitFor(() -> "3".equals(badge.getText().toString()) && "1".equals(pref("addressid"))
                && ShadowDialog.getLatestDialog() != null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("世纪大道100号", pref("address"));
        assertEquals("张小明", pref("consignee"));
        assertEquals("浦东新区", pref("area"));
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // no unpaid order
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog2);
    }

    private static Dialog orderDialog(String name) {
        // Scans every dialog shown so far and returns the first whose name view holds the given
        // text. Dialogs without that view are skipped, and the method answers null when nothing
        // matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = (TextView) d.findViewById(R.id.name);
            if (t != null && name.equals(t.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void unpaidOrderDialogAndNoUnreadBadge() {
        // User 4 has an unpaid order and nothing unread. Its order dialog cannot be cancelled, and
        // the badge ends up hidden.
        MainActivity a = main("4");
        waitFor(() -> orderDialog("兰蔻小黑瓶") != null);
        assertFalse(shadowOf(orderDialog("兰蔻小黑瓶")).isCancelable());
        waitFor(() -> a.findViewById(R.id.toshare).getVisibility() == View.GONE);
    }

    @Test
    public void unknownSessionLogsOut() {
        // A session id the server does not know, stored without logging in, so the startup
        // requests are refused.
        Util.putSharedPref(RuntimeEnvironment.getApplication(), "sessionId", "ended");
        MainActivity a = start(MainActivity.class, new Intent());
        waitFor(a::isFinishing);
        opened(a, LoginActivity.class, "tag");
        waitFor(() -> "".equals(pref("sessionId"))); // Main's own answer may come after another closed it
        assertEquals("", pref("sessionId"));
    }

    // a custom message from the push service, with its extras
    private void push(String tag, String sessionId) {
        // Builds the extras JSON that a custom push message carries and hands it to
        // JPushInterface.deliver. Idling the main looper afterwards lets the app's handling run
        // before the caller asserts.
        JSONObject extras = new JSONObject();
        extras.put("tag", tag);
        extras.put("sessionId", sessionId);
        JPushInterface.deliver(RuntimeEnvironment.getApplication(), extras.toJSONString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushMessages() {
        String sid = loginAs("1");
        MainActivity a = start(MainActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        // A tag-83 push naming some other session adds no dialog, so the count stays at one.
        push("83", "another-session");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Changes the stored order's payStatus before a tag-40 push, and the test then expects the
        // unpaid-order dialog for it to appear.
        server.store.find("orders", "orderMainNo", "202506020002").put("payStatus", "3");
        push("40", null);
        waitFor(() -> orderDialog("兰蔻小黑瓶") != null);
        // The same tag with this device's own session id shows the alert instead. The screen stays
        // open until its positive button is pressed, which finishes it, opens login and empties
        // the stored session.
        push("83", sid);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的帐号在另外一个手机上登录", shadowOf(d).getMessage().toString());
        assertFalse(a.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        opened(a, LoginActivity.class, "tag");
        assertEquals("", pref("sessionId"));
    }

    @Test
    public void homeTab() {
        // Given as country and city separated by a comma. The test expects the part before the
        // comma saved as location_country and the part after as location_city.
        System.setProperty("talsanex.location", "日本,东京");
        MainActivity a = main("1");
        ViewGroup cards = (ViewGroup) a.findViewById(R.id.ll_fh);
        GridView grid = (GridView) a.findViewById(R.id.mygrid);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        waitFor(() -> cards.getChildCount() == 3 && pager.getAdapter() != null && pref("location_city") != null);
        assertEquals("日本", pref("location_country"));
        assertEquals("东京", pref("location_city"));
        // One indicator dot for each of the three banners.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.point_group)).getChildCount());
        // Drops earlier queued starts so opened sees only the intent from this banner tap.
        shadowOf(a).clearNextStartedActivities();
        pager.getChildAt(0).performClick();
        assertEquals("http://localhost:" + server.port() + "/activity_detail.do?id=1", opened(a, MyWebActivity2.class, "address"));
        // live zones newest first: 6, 5, 4 as cards, 3, 2, 1 in the grid
        cards.getChildAt(0).performClick();
        assertEquals("6", opened(a, PlayDetailtActivity.class, "lid"));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // Makes the grid lay out its item views so that child 0 exists to be clicked.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("3", opened(a, PlayDetailtActivity.class, "lid"));
    }

    @Test
    public void pullingDownReloadsHomeAndLogsOutWhenTheSessionEnded() {
        MainActivity a = main("1");
        ViewGroup cards = (ViewGroup) a.findViewById(R.id.ll_fh);
        View one = a.findViewById(R.id.viewpager_img);
        GridView grid = (GridView) a.findViewById(R.id.mygrid);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        View frame = a.findViewById(R.id.rotate_header_grid_view_frame);
        waitFor(() -> cards.getChildCount() == 3 && grid.getVisibility() == View.VISIBLE && pager.getAdapter() != null);
        // Moves to the third banner so the test can check that a reload resets the pager's
        // position.
        pager.setCurrentItem(pager.getCurrentItem() + 2, false); // the third banner
        // Leaves two banners on the server. After the pull the indicator shows two dots and the
        // first page links to id 2.
        server.store.rows("banners").remove(0);
        drag(frame, 20, 620); // two banners: the pager starts at the first of them
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.point_group)).getChildCount() == 2);
        shadowOf(a).clearNextStartedActivities();
        pager.getChildAt(0).performClick();
        assertEquals("http://localhost:" + server.port() + "/activity_detail.do?id=2", opened(a, MyWebActivity2.class, "address"));
        offline(); // a reload that fails on the network: the pager still turns
        drag(frame, 20, 620);
        // Turning the pager after a failed reload shows it still works. Waiting for the header's
        // pull prompt marks the refresh as finished.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        waitFor(() -> byText(frame, "下拉刷新") != null);
        online();
        // One banner is left after this removal, and ending zones 6, 5 and 4 leaves only 3, 2 and
        // 1. Those fit in the three cards, so the grid is hidden, and the single-image view
        // replaces the pager.
        server.store.rows("banners").remove(0);
        for (String id : new String[] {"6", "5", "4"}) {
            server.store.find("liveZones", "id", id).put("endTime", 0);
        }
        drag(frame, 20, 620);
        waitFor(() -> one.getVisibility() == View.VISIBLE && grid.getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.viewpager).getVisibility());
        assertEquals("法国·皮埃尔", ((TextView) cards.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(3, cards.getChildCount());
        shadowOf(a).clearNextStartedActivities();
        one.performClick();
        // The only banner left links to id 3.
        assertEquals("http://localhost:" + server.port() + "/activity_detail.do?id=3", opened(a, MyWebActivity2.class, "address"));
        offline(); // during a reload the banner's tap does nothing
        drag(frame, 20, 620);
        one.performClick();
        assertNull(next(a));
        waitFor(() -> byText(frame, "下拉刷新") != null);
        online();
        // With no sessions on the server, the next pull is refused and the screen logs out to the
        // login screen.
        server.store.sessions.clear();
        drag(frame, 20, 620);
        waitFor(a::isFinishing);
        opened(a, LoginActivity.class, "tag");
    }
}
