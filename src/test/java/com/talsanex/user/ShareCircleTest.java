/*
 * Robolectric tests for the share circle: the feed and the log inside the main screen's share tab,
 * the rankings screen, a country's post screen and the post detail. Each test starts the main
 * screen through shareTab, or an activity directly. It drives lists with column, row and tapItem,
 * which lay out an AdapterView before reading or clicking its shown rows. It then checks the
 * outcome both on screen and in the store's posts rows. Page size is set on the store before a
 * screen loads, so paging assertions depend on it, and offline() before a pull makes that one
 * request fail. Shares are checked through the WeChat request that shareTo returns.
 */
package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.activity.BiBiuanDetailtActivity;
import com.talsanex.user.activity.GuideDetailActivity;
import com.talsanex.user.activity.NewAndHotActivity;
import com.talsanex.user.activity.NewAndHotActivity2;
import com.talsanex.user.activity.ShowBigPicActivity;
import com.talsanex.user.webview.MyWebActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share circle's feed, log, rankings and post detail. */
public class ShareCircleTest extends JobTest {

    /** Starts the app's main screen and picks its share tab; answers the share tab's fragment view. */
    private ViewGroup shareTab() {
        // The fragment's view is attached only after the share radio is checked and the main
        // thread runs, so the test waits for it. Its child 0 is the feed and child 1 the log, as
        // the tests use it.
        MainActivity main = start(MainActivity.class, new Intent());
        ((RadioButton) main.findViewById(R.id.share)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.fragment_share) != null);
        return (ViewGroup) main.findViewById(R.id.fragment_share);
    }

    /** The text of view id in each shown row of a list or grid (rows without it are skipped). */
    private static List<String> column(AdapterView<?> list, int id) {
        // Lays the list out first, or it would have no children to read. Only rows that are shown
        // count, so rows scrolled out of view are missing from the result. Header rows without
        // this id add nothing, so a feed with three leading rows and two posts gives two times.
        layout(list);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView) {
                r.add(((TextView) t).getText().toString());
            }
        }
        return r;
    }

    /** The shown row of adapter position p. */
    private static View row(AdapterView<?> list, int p) {
        layout(list);
        // Children are indexed from the first visible position: with position 3 first visible, p =
        // 5 gives child 2. A p that is not shown gives null.
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    private static void tapItem(AdapterView<?> list, int p) {
        // Clicks with the shown row view and id 0, then runs the main looper so work the click
        // posted is done before the caller asserts.
        list.performItemClick(row(list, p), p, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a target on the share board that is showing; answers the request sent to WeChat. */
    private static SendMessageToWX.Req shareTo(int target) {
        // The share board is the latest popup window, and it must already be showing. The request
        // is read back after the tap, so it is the one that this target sent.
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        tap(board.getContentView().findViewById(target));
        return (SendMessageToWX.Req) WXAPIFactory.lastRequest;
    }

    private static String url(SendMessageToWX.Req req) {
        return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
    }

    private JSONObject post(int id) {
        return server.store.find("posts", "id", id);
    }

    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Starts the activity from the Intent that from opened for type, so a test can continue on
        // the screen a tap led to.
        return start(type, next(from, type));
    }

    // ---- 1. circle feed

    @Test
    public void feedFiltersByTagPagesAndOpensAPost() {
        // Two posts per page, set before the feed loads, so the first page shows exactly two rows
        // and paging can be counted.
        server.store.pageSize = 2;
        signIn("1");
        ViewGroup feed = (ViewGroup) shareTab().getChildAt(0);
        ListView list = (ListView) feed.findViewById(R.id.list);
        waitFor(() -> column(list, R.id.time).size() == 2);
        assertEquals(Arrays.asList("2025-06-03 20:10", "2025-06-03 09:30"), column(list, R.id.time));

        AdapterView<?> tags = (AdapterView<?>) feed.findViewById(R.id.grid_bq);
        waitFor(() -> !column(tags, R.id.name).isEmpty()); // the tags answer apart from the posts
        assertEquals(Arrays.asList("美妆", "美食", "攻略", "家居", "鞋服", "日本", "韩国"), column(tags, R.id.name));
        tapItem(tags, 0);
        // Tag 0 filters the feed; the filtered result has three posts, so page 2 adds a single
        // row.
        waitFor(() -> column(list, R.id.location_country).equals(Arrays.asList("日本", "法国")));
        StateListDrawable chosen = (StateListDrawable) row(tags, 0).getBackground();
        assertSame(chosen.getStateDrawable(0), chosen.getCurrent()); // the chosen tag is drawn "on"
        tapItem(tags, 0); // the chosen tag again: no filter
        waitFor(() -> column(list, R.id.location_country).equals(Arrays.asList("泰国", "日本")));
        tapItem(tags, 0);
        waitFor(() -> column(list, R.id.location_country).equals(Arrays.asList("日本", "法国")));
        offline();
        pullUp(list); // fails on the network: the next pull asks for page 2 again
        waitForToast("请求失败");
        online();
        pullUp(list);
        waitFor(() -> column(list, R.id.location_country).size() == 3);
        assertEquals("韩国", column(list, R.id.location_country).get(2));
        pullUp(list);
        // A pull past the last page makes no change and toasts that there is no more data.
        waitForToast("没有更多数据了");

        tapItem(list, 2); // the tag grid's row: no post opens
        // The three rows before the posts make position 3 + 2 the third post, the one page 2
        // added, which is post 8.
        tapItem(list, 3 + 2);
        assertEquals("8", next((Activity) list.getContext(), BiBiuanDetailtActivity.class).getStringExtra("id"));
        tapItem(tags, 0); // cleared from page 2: the first page of all posts
        waitFor(() -> column(list, R.id.location_country).equals(Arrays.asList("泰国", "日本")));
    }

    @Test
    public void feedPostIsLikedCommentedAndShared() {
        signIn("1");
        ViewGroup feed = (ViewGroup) shareTab().getChildAt(0);
        ListView list = (ListView) feed.findViewById(R.id.list);
        // More than three rows means at least the first post is shown, at position 3.
        waitFor(() -> list.getCount() > 3);
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.img2).getVisibility()); // post 4's second picture
        tap(row(list, 3).findViewById(R.id.ll_dz));
        // The like raises the count shown on post 4 to 2 and adds user 1 to its praisers on the
        // server.
        waitFor(() -> "2".equals(text(row(list, 3), R.id.love)));
        assertTrue(post(4).getJSONArray("praisers").contains("1"));

        tap(row(list, 3).findViewById(R.id.ll_pinglun));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.ll_huifu).getVisibility());
        // An empty submit only toasts a prompt and keeps the reply bar open.
        tap(feed.findViewById(R.id.submit));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feed.findViewById(R.id.content)).setText("在哪家店买的？");
        tap(feed.findViewById(R.id.submit));
        waitForToast("评论成功");
        JSONObject c = post(4).getJSONArray("comments").getJSONObject(0);
        assertEquals("在哪家店买的？", c.getString("comment"));
        assertEquals("1", c.getString("userId"));
        // The comment shows under the post at once and the reply bar closes.
        assertEquals("在哪家店买的？", text(row(list, 3).findViewById(R.id.lv_pinglun), R.id.content));
        assertEquals(View.GONE, feed.findViewById(R.id.ll_huifu).getVisibility());
        server.store.sessions.clear(); // the session has run out: a comment it refuses is not shown
        tap(row(list, 3).findViewById(R.id.ll_pinglun)); // closes the sent comment's bar
        tap(row(list, 3).findViewById(R.id.ll_pinglun));
        ((EditText) feed.findViewById(R.id.content)).setText("还有货吗？");
        tap(feed.findViewById(R.id.submit));
        waitForToast("登录已失效，请重新登录");
        // The refused comment is not added, so the post still shows one comment.
        assertEquals(1, ((ViewGroup) row(list, 3).findViewById(R.id.lv_pinglun)).getChildCount());
        // A session is restored before sharing, since the store's sessions were cleared above.
        loginAs("1");

        tap(row(list, 3).findViewById(R.id.ll_share));
        SendMessageToWX.Req req = shareTo(R.id.wechat);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The feed shares with an empty log value, and its title text differs in punctuation from
        // the detail screen's title checked in the detail tests.
        assertTrue(url(req).endsWith("/toShareDetail.do?id=4&type=4&log="));
        assertEquals("帮忙是一种快乐!@旅行者小明的BiBi圈为你推荐全球好货！", req.message.title);
    }

    @Test
    public void feedCommentIsAnsweredWithAReply() {
        signIn("1");
        ViewGroup feed = (ViewGroup) shareTab().getChildAt(0);
        ListView list = (ListView) feed.findViewById(R.id.list);
        waitFor(() -> list.getCount() > 4);
        // Row 4 is post 1, the second post. Tapping its second comment puts the input into reply
        // mode, and the hint names that comment's author.
        ViewGroup comments = (ViewGroup) row(list, 4).findViewById(R.id.lv_pinglun);
        assertEquals("看起来不错", text(comments.getChildAt(1), R.id.content));
        tap(comments.getChildAt(1));
        EditText input = (EditText) feed.findViewById(R.id.content);
        assertEquals("回复爱购物的小红", input.getHint().toString());
        input.setText("明洞买的");
        tap(feed.findViewById(R.id.submit));
        waitForToast("评论成功");
        // The server puts the new entry first, so post 1 grows from three comments to four and
        // entry 0 holds the reply with replierId 2.
        JSONArray sent = post(1).getJSONArray("comments");
        assertEquals(4, sent.size());
        assertEquals("明洞买的 2", sent.getJSONObject(0).getString("comment") + " " + sent.getJSONObject(0).getString("replierId"));
        tap(row(list, 4).findViewById(R.id.ll_pinglun)); // closes the sent reply's bar
        tap(row(list, 4).findViewById(R.id.ll_pinglun)); // then a plain comment on the same post
        input.setText("首尔也有");
        tap(feed.findViewById(R.id.submit));
        // This polls the array fetched above, so it relies on the store adding to that same array
        // rather than replacing it.
        waitFor(() -> sent.size() == 5);
        // A plain comment is stored with replierId 0, unlike the reply above.
        assertEquals("0", sent.getJSONObject(0).getString("replierId"));
    }

    @Test
    public void feedShortcutsOpenRankingsCountryPickAndNewPost() {
        signIn("1");
        ViewGroup feed = (ViewGroup) shareTab().getChildAt(0);
        Activity main = (Activity) feed.getContext();
        tap(feed.findViewById(R.id.news));
        // The rankings button opens NewAndHotActivity with tag 1.
        assertEquals("1", next(main, NewAndHotActivity.class).getStringExtra("tag"));
        tap(feed.findViewById(R.id.addbb));
        MyWebActivity newPost = startNext(main, MyWebActivity.class);
        assertEquals("http://www.shop.example/toAddBiBiQuan.do?sessionId=test-session-1", loaded(newPost));

        tap(feed.findViewById(R.id.country));
        MyWebActivity pick = startNext(main, MyWebActivity.class);
        assertEquals("http://www.shop.example/goToSelectCountry.do", loaded(pick));
        // Calls selectCountry with a country's JSON, as the page would. NewAndHotActivity2
        // follows, titled with that country's name.
        page(pick).selectCountry("{\"id\":\"39\",\"name\":\"法国\",\"imgurl\":\"/img/flag/39.png\"}", "");
        // One post per page, set before the country screen loads its first page.
        server.store.pageSize = 1;
        NewAndHotActivity2 country = startNext(pick, NewAndHotActivity2.class);
        AdapterView<?> grid = (AdapterView<?>) country.findViewById(R.id.grid_view);
        waitFor(() -> column(grid, R.id.content).size() == 1);
        pullUpAfterAFailedPull(grid);
        waitFor(() -> column(grid, R.id.content).size() == 2);
        assertEquals("法国", text(country.getWindow().getDecorView(), R.id.title));
        assertEquals(Arrays.asList("巴黎春天的香水", "波尔多红酒，导游推荐"), column(grid, R.id.content));
        layout(grid);
        assertEquals("香水、红酒与奢侈品", text(grid, R.id.instruction));
        // Each tag on the country header is followed by four spaces.
        assertEquals("兰蔻    娇韵诗    波尔多    ", text(grid, R.id.tv_bq));
        assertEquals(2, ((ViewGroup) grid.findViewById(R.id.ll_users)).getChildCount());
        grid.findViewById(R.id.hot).performClick(); // from page 2: the first page of the hottest
        waitFor(() -> column(grid, R.id.content).equals(Arrays.asList("波尔多红酒，导游推荐")));
        // Position 0 is the header; position 2 is a post, and it opens post 7.
        tapItem(grid, 0); // the header opens nothing
        tapItem(grid, 2);
        assertEquals("7", next(country, BiBiuanDetailtActivity.class).getStringExtra("id"));
    }

    // ---- 3. rankings

    @Test
    public void rankingsOpenedOnHottestSwitchToNewestPageAndOpenAPost() {
        // Three posts per page, so each tab's first page has three rows and one more page makes
        // six.
        server.store.pageSize = 3;
        signIn("1");
        ViewGroup feed = (ViewGroup) shareTab().getChildAt(0);
        tap(feed.findViewById(R.id.hot));
        NewAndHotActivity ranks = startNext((Activity) feed.getContext(), NewAndHotActivity.class);
        ViewGroup tabs = (ViewGroup) ranks.findViewById(R.id.fragment_share);
        waitFor(() -> tabs.getChildCount() == 2);
        // The screen holds two lists: newest at child 0 and hottest at child 1. Opened from the
        // hot button, it shows hottest and hides newest.
        AdapterView<?> newest = (AdapterView<?>) tabs.getChildAt(0).findViewById(R.id.grid_view);
        AdapterView<?> hottest = (AdapterView<?>) tabs.getChildAt(1).findViewById(R.id.grid_view);
        waitFor(() -> column(hottest, R.id.love).size() == 3);
        // The hottest tab sorts by like count, highest first.
        assertEquals(Arrays.asList("2", "2", "1"), column(hottest, R.id.love));
        assertEquals("东京买到的红腰子，价格很美丽", column(hottest, R.id.content).get(0));
        assertEquals(View.GONE, tabs.getChildAt(0).getVisibility());
        pullUpAfterAFailedPull(hottest);
        waitFor(() -> column(hottest, R.id.love).size() == 6);

        ((RadioButton) ranks.findViewById(R.id.news)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabs.getChildAt(0).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(1).getVisibility());
        waitFor(() -> column(newest, R.id.content).size() == 3);
        assertEquals("泰国乳胶枕到货，睡得很香", column(newest, R.id.content).get(0));
        pullUpAfterAFailedPull(newest);
        waitFor(() -> column(newest, R.id.content).size() == 6);
        // The sixth row, the last of page 2, opens post 6.
        tapItem(newest, 5);
        assertEquals("6", next(ranks, BiBiuanDetailtActivity.class).getStringExtra("id"));

        offline(); // the first pages fail on the network: the next page still shows
        NewAndHotActivity again = start(NewAndHotActivity.class, new Intent().putExtra("tag", "1"));
        ViewGroup tabs2 = (ViewGroup) again.findViewById(R.id.fragment_share);
        waitFor(() -> tabs2.getChildCount() == 2);
        online();
        // Each tab's first load failed offline, yet a pull after going online still fills it with
        // three rows.
        AdapterView<?> newest2 = (AdapterView<?>) tabs2.getChildAt(0).findViewById(R.id.grid_view);
        pullUp(newest2);
        waitFor(() -> column(newest2, R.id.content).size() == 3);
        ((RadioButton) again.findViewById(R.id.hot)).setChecked(true);
        AdapterView<?> hottest2 = (AdapterView<?>) tabs2.getChildAt(1).findViewById(R.id.grid_view);
        pullUp(hottest2);
        waitFor(() -> column(hottest2, R.id.content).size() == 3);
    }

    // ---- 2. log

    @Test
    public void logPagesSharesAndOpensTheGuideAndAHelpOrder() {
        // Two entries per page; checking the rz radio shows the log, child 1 of the share tab.
        server.store.pageSize = 2;
        signIn("1");
        ViewGroup share = shareTab();
        Activity main = (Activity) share.getContext();
        ((RadioButton) main.findViewById(R.id.rz)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup log = (ViewGroup) share.getChildAt(1);
        assertEquals(View.VISIBLE, log.getVisibility());
        ListView list = (ListView) log.findViewById(R.id.list);
        waitFor(() -> column(list, R.id.time).size() == 2);
        assertEquals(Arrays.asList("旅行者小明", "爱购物的小红"), column(list, R.id.c_name));
        offline();
        pullUp(list); // fails on the network: the next pull asks for page 2 again
        waitForToast("请求失败");
        online();
        pullUp(list);
        waitFor(() -> column(list, R.id.time).size() == 4);
        assertEquals(Arrays.asList("日本", "韩国", "法国", "澳大利亚"), column(list, R.id.location_country));
        View first = row(list, 0);
        assertEquals("日本·田中", text(first, R.id.g_name));
        assertEquals("已完成126单>", text(first, R.id.finishh_order));

        tap(first.findViewById(R.id.ll_share));
        // The log shares to the WeChat timeline with log=1, where the feed shares with an empty
        // log value.
        SendMessageToWX.Req req = shareTo(R.id.wechat_circle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(url(req).endsWith("/toShareDetail.do?id=9&type=4&log=1"));

        // The guide link opens GuideDetailActivity for guide 1. The book button opens
        // AppointmentHelpActivity with the guide id, the country info id and the country name from
        // the same log entry.
        tap(row(list, 0).findViewById(R.id.toguide));
        assertEquals("1", next(main, GuideDetailActivity.class).getStringExtra("guideId"));
        tap(row(list, 0).findViewById(R.id.yuyueta));
        Intent help = next(main, AppointmentHelpActivity.class);
        assertEquals("1", help.getStringExtra("guideid"));
        assertEquals("32", help.getStringExtra("countryInfoId"));
        assertEquals("日本", help.getStringExtra("country"));

        // Reads, by reflection, the controller that the shadow keeps for the main activity, so the
        // activity can be recreated in place.
        ActivityController<?> c = ReflectionHelpers.getField(shadowOf(main), "controller");
        c.recreate(); // a rotation, say: the share tab comes back with one feed and one log
        // After recreation the share fragment still holds exactly two children, so the feed and
        // the log are not added twice.
        assertEquals(2, ((ViewGroup) ((Activity) c.get()).findViewById(R.id.fragment_share)).getChildCount());
        ViewGroup tabs = (ViewGroup) ((Activity) c.get()).findViewById(R.id.fragment_container);
        int shownTabs = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            shownTabs += tab.getVisibility() == View.VISIBLE ? 1 : 0;
            // Any tab that is visible must be the one containing the share fragment, and the count
            // after the loop requires exactly one visible tab.
            assertTrue(tab.getVisibility() != View.VISIBLE || tab.findViewById(R.id.fragment_share) != null);
        }
        assertEquals("only the share tab shows", 1, shownTabs);
    }

    // ---- 4. post detail

    /** Opens from the feed the post shown at list position p. */
    private BiBiuanDetailtActivity openPost(int p) {
        ViewGroup feed = (ViewGroup) shareTab().getChildAt(0);
        ListView feedList = (ListView) feed.findViewById(R.id.list);
        // Waits until position p exists; position 4 is the second post, which is post 1.
        waitFor(() -> feedList.getCount() > p);
        tapItem(feedList, p);
        return startNext((Activity) feed.getContext(), BiBiuanDetailtActivity.class);
    }

    private static List<String> labels(View group) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            // Every child must be a TextView, or the cast throws.
            r.add(((TextView) ((ViewGroup) group).getChildAt(i)).getText().toString());
        }
        return r;
    }

    @Test
    public void detailShowsThePostAndOpensPicturesAndTheCommodityOrder() {
        signIn("1");
        BiBiuanDetailtActivity detail = openPost(4);
        ListView list = (ListView) detail.findViewById(R.id.comment);
        // Four rows: the post header plus its three comments.
        waitFor(() -> list.getCount() == 4);
        View head = row(list, 0);
        assertEquals("旅行者小明", text(head, R.id.c_name));
        assertEquals(Arrays.asList("美妆", "日本"), labels(head.findViewById(R.id.ll_bq)));
        assertEquals("￥580", text(head, R.id.price));
        assertEquals("日本·田中", text(head, R.id.g_name));
        assertEquals("已完成126单", text(head, R.id.finishh_order));
        assertEquals("共3人评论", text(head, R.id.pinglun));
        assertEquals("共2已喜欢", text(head, R.id.love_num));
        assertEquals(2, ((ViewGroup) head.findViewById(R.id.ll_users)).getChildCount());
        assertEquals(Arrays.asList("回复爱购物的小红：谢谢！", "看起来不错", "求导游联系方式"), column(list, R.id.content).subList(0, 3));

        ViewGroup pictures = (ViewGroup) head.findViewById(R.id.LL_imgs);
        assertEquals(3, pictures.getChildCount());
        tap(pictures.getChildAt(1));
        // Tapping any picture passes every picture URL, joined by commas, not just the tapped one.
        assertEquals("/img/post/1a.png,/img/post/1b.png,/img/post/1c.png",
                next(detail, ShowBigPicActivity.class).getStringExtra("imgUrls"));

        tap(head.findViewById(R.id.rl_commodi));
        AppointmentHelpActivity order = startNext(detail, AppointmentHelpActivity.class);
        assertEquals("1", order.getIntent().getStringExtra("guideid"));
        assertEquals("32", order.getIntent().getStringExtra("countryInfoId"));
        // The order screen shows a dialog with the commodity name only after its data arrives, so
        // the test waits for the dialog and that view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.commodityName) != null);
        assertEquals("资生堂红腰子精华50ml", text(ShadowDialog.getLatestDialog().findViewById(R.id.commodityName).getRootView(), R.id.commodityName));
    }

    @Test
    public void detailLoadsMoreCommentsLikesCommentsAndShares() {
        server.store.pageSize = 2;
        signIn("1");
        // Share is tapped on a detail whose post never arrived; the test only requires that this
        // does not throw.
        offline(); // share on a post that did not arrive
        tap(start(BiBiuanDetailtActivity.class, new Intent().putExtra("id", "1")).findViewById(R.id.ll_share));
        online();
        BiBiuanDetailtActivity detail = openPost(4);
        ListView list = (ListView) detail.findViewById(R.id.comment);
        // Two per page: the header and two comments make three rows.
        waitFor(() -> list.getCount() == 3);
        layout(list);
        offline();
        // A failed drag offline toasts a connection error, while a drag online loads the third
        // comment.
        drag(list, 300, 100);
        waitForToast("连接服务器失败");
        online();
        layout(list);
        drag(list, 300, 100);
        waitFor(() -> list.getCount() == 4);
        assertEquals("求导游联系方式", column(list, R.id.content).get(2));

        tap(detail.findViewById(R.id.ll_dz));
        waitFor(() -> "3".equals(text(detail.getWindow().getDecorView(), R.id.tv_love)));
        // The like updates both the bottom bar count and the header's like text.
        assertEquals("共3已喜欢", text(row(list, 0), R.id.love_num));
        assertTrue(post(1).getJSONArray("praisers").contains("1"));

        tap(detail.findViewById(R.id.to_pinglun));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_huifu).getVisibility());
        tap(detail.findViewById(R.id.submit));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The empty submit sent nothing, so the store still has three comments.
        assertEquals(3, post(1).getJSONArray("comments").size());
        ((EditText) detail.findViewById(R.id.content)).setText("真不错");
        tap(detail.findViewById(R.id.submit));
        waitFor(() -> "4".equals(text(detail.getWindow().getDecorView(), R.id.tv_pinglun)));
        assertEquals("真不错", post(1).getJSONArray("comments").getJSONObject(0).getString("comment"));
        // The new comment is first both in the store and in the list. The header row has no
        // content view, so column skips it.
        assertEquals("真不错", column(list, R.id.content).get(0));

        tap(detail.findViewById(R.id.ll_share));
        SendMessageToWX.Req req = shareTo(R.id.wechat);
        // The detail's share link also has an empty log value.
        assertTrue(url(req).endsWith("/toShareDetail.do?id=1&type=4&log="));
        assertEquals("帮忙是一种快乐@旅行者小明的BIBi圈为你推荐全球好货！", req.message.title);
    }

    @Test
    public void detailShowsTheFirstCommentOnAPostWithNone() {
        signIn("1");
        // One comment per page, for post 3, which starts with no comments.
        server.store.pageSize = 1;
        BiBiuanDetailtActivity detail = start(BiBiuanDetailtActivity.class, new Intent().putExtra("id", "3"));
        ListView list = (ListView) detail.findViewById(R.id.comment);
        waitFor(() -> { layout(list); return list.getChildAt(0).getHeight() > 600; }); // the post and its pictures handled
        waitFor(() -> "0".equals(text(detail.getWindow().getDecorView(), R.id.tv_pinglun)));
        post(3).put("comments", post(1).get("comments")); // others comment meanwhile
        // Having loaded an empty first page, the drag asks for page 2 of the three copied
        // comments, so the single row that arrives is the second one.
        drag(list, 300, 100);
        waitFor(() -> list.getCount() == 2);
        tap(detail.findViewById(R.id.to_pinglun));
        ((EditText) detail.findViewById(R.id.content)).setText("香水是哪一款？");
        tap(detail.findViewById(R.id.submit));
        waitFor(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.tv_pinglun)));
        // The new comment goes above the row that was already loaded.
        assertEquals(Arrays.asList("香水是哪一款？", "看起来不错"), column(list, R.id.content));
    }

    @Test
    public void detailCommentIsAnsweredWithAReply() {
        signIn("1");
        BiBiuanDetailtActivity detail = openPost(4);
        ListView list = (ListView) detail.findViewById(R.id.comment);
        waitFor(() -> list.getCount() == 4);
        // Position 2 is the second comment. Tapping it sets reply mode with a hint that ends in a
        // colon, unlike the feed's hint.
        tapItem(list, 2);
        EditText input = (EditText) detail.findViewById(R.id.content);
        assertEquals("回复爱购物的小红:", input.getHint().toString());
        input.setText("明洞买的");
        tap(detail.findViewById(R.id.submit));
        waitFor(() -> post(1).getJSONArray("comments").size() == 4);
        JSONObject c = post(1).getJSONArray("comments").getJSONObject(0);
        assertEquals("明洞买的", c.getString("comment"));
        assertEquals("2", c.getString("replierId"));
        // The reply appears at the top, shown with the reply prefix and the author's name before
        // its text.
        waitFor(() -> column(list, R.id.content).get(0).equals("回复爱购物的小红：明洞买的"));
        tap(detail.findViewById(R.id.to_pinglun)); // closes the bar the reply left marked open
        tap(detail.findViewById(R.id.to_pinglun));
        input.setText("好的");
        tap(detail.findViewById(R.id.submit));
        waitFor(() -> post(1).getJSONArray("comments").size() == 5);
        // The following plain comment is stored with replierId 0.
        assertEquals("0", post(1).getJSONArray("comments").getJSONObject(0).getString("replierId"));
    }
}
