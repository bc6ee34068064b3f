package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talsanex.user.activity.GuideDetailActivity;
import com.talsanex.user.activity.PlayDetailtActivity;
import com.talsanex.user.activity.PlaySelectedNumActivity;
import com.talsanex.user.activity.ShowBigPicActivity;
import com.talsanex.user.bean.PlayQuan;
import com.talsanex.user.util.Util;
import com.talsanex.user.webview.MyWebActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The live tab's list, a live zone's detail and buying from it. */
public class LiveTest extends JobTest {
    /**
     * The main screen liveTab started; next(main) pops the screens that taps on its rows start.
     */
    private MainActivity main;
    private View tab; // the live tab's root: the other tabs hold views of the same ids

    /** Opens the live tab of the main screen as the user and waits for its list. */
    private ListView liveTab(String userId) {
        signIn(userId);
        main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.play).performClick();
        // The continent buttons are added to s_state only once the continents arrive, so an empty
        // s_state means the tab has not loaded yet.
        waitFor(() -> main.findViewById(R.id.s_state) != null && ((ViewGroup) main.findViewById(R.id.s_state)).getChildCount() > 0);
        settle(); // the 全球 button, checked when the continents come, has loaded the list again
        // Climbs from the count text until a ListView parent is met; that list's grandparent is
        // taken as the tab's root.
        ViewParent p = main.findViewById(R.id.zbs).getParent();
        while (!(p instanceof ListView)) {
            p = p.getParent();
        }
        tab = (View) p.getParent().getParent();
        // Consumes the intro picture screen started on the tab's first visit, so later next(main)
        // calls see only what the rows start.
        assertEquals("3", next(main).getStringExtra("tag")); // the tab's intro picture, first visit only
        return (ListView) p;
    }

    private <T extends View> T v(int id) {
        return tab.findViewById(id);
    }

    /** Scrolls the list to its row i (after the two headers) and answers the row's view. */
    private static View row(ListView l, int i) {
        // Positions 0 and 1 are the headers, so zone row i sits at i + 2. ListView keeps children
        // only for visible rows, so the first visible position is subtracted. For example, i = 5
        // selects position 7, and with 7 at the top getChildAt(0) is that row.
        l.setSelection(i + 2);
        shadowOf(Looper.getMainLooper()).idle();
        return l.getChildAt(i + 2 - l.getFirstVisiblePosition());
    }

    /** Shares through the share board's WeChat button and answers the page link sent. */
    private String shareToWeChat(Activity a) {
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechat).performClick();
        // The link is read from the last request passed through WXAPIFactory, so it reflects only
        // the most recent share.
        return ((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.lastRequest).message.mediaObject).webpageUrl;
    }

    private JSONObject zone(int id) {
        return server.store.find("liveZones", "id", id);
    }

    @Test
    public void liveTabListsZonesThatCountDownAndOpenTheirActions() {
        // Zone 5 gets no pictures; the end of the first test rebinds a row with it to check img1
        // is hidden.
        zone(5).put("imgUrls", ""); // a zone without pictures
        ListView list = liveTab("1");
        assertEquals("有6场直播正在进行", text(tab, R.id.zbs));
        assertEquals("全球|亚洲|欧洲|北美洲|南美洲|非洲|大洋洲|", texts(v(R.id.s_state)));
        assertEquals(2, ((ViewGroup) v(R.id.point_group)).getChildCount()); // the two live banners
        View r = row(list, 0); // the newest zone, 6
        assertEquals("日本·佐藤", text(r, R.id.g_name));
        // Splitting on non-digit runs gives hours, minutes and seconds. For example, 5, 59 and 30
        // give 5*3600 + 59*60 + 30 = 21570 s, so after one simulated second the text must equal
        // Util.dateDiff(21569).
        String[] hms = text(r, R.id.time).split("\\D+"); // 6 hours at most: h, m, s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long left = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        assertEquals(Util.dateDiff(left - 1), text(r, R.id.time));
        // Scrolling to row 5 and back rebinds row 0; the countdown must continue from the same
        // value, not restart.
        row(list, 5); // scrolled away and back: the countdown goes on
        r = row(list, 0);
        assertEquals(Util.dateDiff(left - 1), text(r, R.id.time));

        tap(r.findViewById(R.id.ll_share));
        assertTrue(shareToWeChat(main).endsWith("/toShareDetail.do?id=6&type=3&log="));
        tap(r.findViewById(R.id.tobuy));
        Intent buy = next(main);
        assertEquals(PlaySelectedNumActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("6", ((PlayQuan) buy.getSerializableExtra("bibiquan")).id);
        tap(r.findViewById(R.id.toguide));
        Intent guide = next(main);
        assertEquals(GuideDetailActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("6", guide.getStringExtra("guideId"));
        // Position 1 is the filter bar: the click must start nothing, so the next(main) after the
        // following click is the zone's own screen.
        list.performItemClick(null, 1, 0); // the filter bar: no zone opens
        list.performItemClick(r, list.getPositionForView(r), 0);
        Intent open = next(main);
        assertEquals(PlayDetailtActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("6", open.getStringExtra("lid"));
        // Adapter position 3 is the second zone, zone 5, bound into the recycled view r, so the
        // view's picture state must follow the new zone.
        list.getAdapter().getView(2 + 1, r, list); // zone 5 bound into zone 6's used row
        assertEquals(View.GONE, r.findViewById(R.id.img1).getVisibility());
    }

    @Test
    public void liveRowsTakeLikesAndCommentsOnTheTappedRow() {
        ListView list = liveTab("1");
        tap(row(list, 0).findViewById(R.id.ll_dz));
        // Re-reads row 0 on each try, since the answer may rebind the row's view.
        waitFor(() -> "1".equals(text(row(list, 0), R.id.love)));
        // praisers holds user ids; user 1 is the only one on zone 6.
        assertEquals("[\"1\"]", zone(6).getJSONArray("praisers").toJSONString());

        tap(row(list, 1).findViewById(R.id.ll_pinglun)); // zone 5, after a tap on nothing else
        assertEquals(View.VISIBLE, v(R.id.ll_huifu).getVisibility());
        tap(v(R.id.submit));
        // An empty submit only shows a toast; the store must get no comment.
        waitForToast("请输入内容");
        assertEquals(0, zone(5).getJSONArray("comments").size());
        ((TextView) v(R.id.ll_huifu).findViewById(R.id.content)).setText("几号发货");
        tap(v(R.id.submit));
        waitForToast("评论成功");
        assertEquals("几号发货", zone(5).getJSONArray("comments").getJSONObject(0).getString("comment"));
        assertEquals("旅行者小明:|几号发货|现在|", texts(row(list, 1).findViewById(R.id.lv_pinglun)));
        // The comment list shows under zone 5 only; zone 6's comment area stays hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_comment).getVisibility());
    }

    @Test
    public void replyToACommentOnALiveRow() {
        ListView list = liveTab("1");
        // Row 5 is zone 1; child 1 of its comment list is a comment by user 2, so the tap opens a
        // reply to that user.
        ViewGroup comments = row(list, 5).findViewById(R.id.lv_pinglun); // zone 1
        tap(comments.getChildAt(1));
        TextView input = v(R.id.ll_huifu).findViewById(R.id.content);
        assertEquals("回复爱购物的小红", input.getHint().toString());
        input.setText("有的");
        tap(v(R.id.submit));
        waitForToast("评论成功");
        JSONObject c = zone(1).getJSONArray("comments").getJSONObject(0);
        // replierId stores the id of the user replied to, 2 here; a plain comment stores "0".
        assertEquals("有的 2", c.getString("comment") + " " + c.getString("replierId"));
        assertEquals("旅行者小明|回复爱购物的小红：有的|现在|", texts(((ViewGroup) row(list, 5).findViewById(R.id.lv_pinglun)).getChildAt(0)));
        // The first tap only closes the bar the reply left open; the second opens it again for a
        // plain comment with no replier.
        tap(row(list, 5).findViewById(R.id.ll_pinglun)); // closes the sent reply's bar
        tap(row(list, 5).findViewById(R.id.ll_pinglun)); // then a plain comment on the same zone
        input.setText("明天发");
        tap(v(R.id.submit));
        waitFor(() -> "明天发".equals(zone(1).getJSONArray("comments").getJSONObject(0).getString("comment")));
        assertEquals("0", zone(1).getJSONArray("comments").getJSONObject(0).getString("replierId"));
    }

    @Test
    public void liveTabFiltersByContinentAndFollowedGuidesAndPages() {
        // With 4 per page the six zones come as 4 then 2, so list counts show which page was
        // loaded.
        server.store.pageSize = 4;
        ListView list = liveTab("1");
        ((ViewGroup) v(R.id.s_state)).getChildAt(2).performClick(); // 欧洲
        settle();
        assertEquals("有1场直播正在进行", text(tab, R.id.zbs));
        assertEquals("法国·皮埃尔", text(row(list, 0), R.id.g_name));
        ((ViewGroup) v(R.id.s_state)).getChildAt(0).performClick(); // 全球

        JSONObject me = server.store.find("users", "id", "1");
        // Without follows, the followed filter gets nothing: the toast shows and the box stays
        // unchecked.
        Object follows = me.remove("follows");
        tap(v(R.id.tv_isagree));
        settle();
        assertEquals("您还没有关注导游", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) v(R.id.isagree)).isChecked());
        me.put("follows", follows); // guides 1 and 2
        tap(v(R.id.tv_isagree)); // the answer checks the box, which asks again
        settle();
        assertEquals("有2场直播正在进行", text(tab, R.id.zbs));
        assertEquals("韩国·小金", text(row(list, 0), R.id.g_name));
        assertEquals("日本·田中", text(row(list, 1), R.id.g_name));
        // Unchecking returns to all zones at their first page: 2 headers plus 4 rows.
        tap(v(R.id.tv_isagree)); // unchecking loads the list twice
        settle();
        assertEquals("有6场直播正在进行", text(tab, R.id.zbs));
        assertEquals(2 + 4, list.getCount());
        offline();
        // The failed pull must not advance the page, so the next pull still brings the last 2
        // zones.
        pullUp(list); // fails on the network: the next pull asks for page 2 again
        waitForToast("请求失败");
        online();
        pullUp(list);
        waitFor(() -> list.getCount() == 2 + 6);
        assertEquals("日本·田中", text(row(list, 5), R.id.g_name));
        pullUp(list);
        // A third pull finds nothing more and leaves the count at 2 + 6.
        waitForToast("没有更多数据了");
        assertEquals(2 + 6, list.getCount());
        ((ViewGroup) v(R.id.s_state)).getChildAt(2).performClick(); // 欧洲 again, from page 2: its first page
        settle();
        assertEquals("有1场直播正在进行", text(tab, R.id.zbs));
        assertEquals(2 + 1, list.getCount());

        ((ViewGroup) v(R.id.s_state)).getChildAt(0).performClick(); // 全球
        settle();
        pullUp(list);
        waitFor(() -> list.getCount() == 2 + 6);
        // With 1 per page the two followed zones take two pulls, so 2 + 1 and then 2 + 2 show the
        // page restart.
        server.store.pageSize = 1;
        tap(v(R.id.tv_isagree)); // 只看关注 from page 2: the followed guides' first page
        settle();
        assertEquals("有2场直播正在进行", text(tab, R.id.zbs));
        assertEquals(2 + 1, list.getCount());
        pullUp(list);
        waitFor(() -> list.getCount() == 2 + 2);
        tap(v(R.id.tv_isagree)); // unchecking from page 2: every zone's first page
        settle();
        // Unchecking from page 2 also restarts at page 1, now one zone per page.
        assertEquals(2 + 1, list.getCount());
    }

    @Test
    public void liveDetailShowsZoneMoreCommentsAndActs() {
        server.store.pageSize = 1;
        signIn("1");
        // Offline, the detail never arrives, so share and buy have nothing to act on and start no
        // screen.
        offline(); // before the detail has come, share and buy do nothing
        PlayDetailtActivity early = start(PlayDetailtActivity.class, new Intent().putExtra("lid", "1"));
        tap(early.findViewById(R.id.ll_share));
        tap(early.findViewById(R.id.tobuy));
        assertNull(next(early));
        online();
        PlayDetailtActivity d = start(PlayDetailtActivity.class, new Intent().putExtra("lid", "1"));
        ListView comments = d.findViewById(R.id.comment);
        // Waits for the guide name, the countdown text and the comment list's count of 2 after the
        // first page.
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.g_name).length() > 0 && comments.getCount() == 2
                && text(d.getWindow().getDecorView(), R.id.time).length() > 0);
        assertEquals("商品库存：20件", text(d.getWindow().getDecorView(), R.id.stock));
        assertTrue(text(d.getWindow().getDecorView(), R.id.time).startsWith("1天23小时"));
        offline(); // the next page fails on the network: the next scroll asks for it again
        // Dragging up the comment list reaches its end and asks for the next page; offline, this
        // fails and shows the toast.
        drag(comments, 300, 100);
        waitForToast("连接服务器失败");
        online();
        drag(comments, 300, 100); // to the end: the next page of comments
        waitFor(() -> comments.getCount() == 3);

        tap(d.findViewById(R.id.ll_dz));
        waitFor(() -> "2".equals(text(d.getWindow().getDecorView(), R.id.love)));
        // The new praiser's id goes before the one already there.
        assertEquals("[\"2\",\"1\"]", zone(1).getJSONArray("praisers").toJSONString());

        comments.performItemClick(null, 2, 0); // the comment of user 2
        EditText input = d.findViewById(R.id.ll_huifu).findViewById(R.id.content);
        assertEquals("回复爱购物的小红", input.getHint().toString());
        // While the reply input is open, tapping another comment only closes the keyboard; the
        // reply stays aimed at user 2.
        comments.performItemClick(null, 1, 0); // while the input is open: only the keyboard closes
        input.setText("有货");
        tap(d.findViewById(R.id.submit));
        waitFor(() -> comments.getCount() == 4);
        JSONObject c = zone(1).getJSONArray("comments").getJSONObject(0);
        assertEquals("有货 2", c.getString("comment") + " " + c.getString("replierId"));
        layout(comments);
        assertTrue(texts(comments).contains("回复爱购物的小红：有货"));
        tap(d.findViewById(R.id.topinglun)); // then a plain comment
        input.setText("好的");
        tap(d.findViewById(R.id.submit));
        waitFor(() -> comments.getCount() == 5);
        assertEquals("0", zone(1).getJSONArray("comments").getJSONObject(0).getString("replierId"));

        GridView pictures = d.findViewById(R.id.gv);
        // Picture index 1 of three is shown as "2/3" on the big picture screen.
        pictures.performItemClick(pictures.getChildAt(1), 1, 0);
        ShowBigPicActivity big = start(ShowBigPicActivity.class, next(d));
        assertEquals("2/3", text(big.getWindow().getDecorView(), R.id.show_position));
        tap(d.findViewById(R.id.ll_share));
        assertTrue(shareToWeChat(d).endsWith("/toShareDetail.do?id=1&type=3&log="));
        tap(d.findViewById(R.id.tobuy));
        assertEquals("1", ((PlayQuan) next(d).getSerializableExtra("bibiquan")).id);
        tap(d.findViewById(R.id.toguide));
        assertEquals("1", next(d).getStringExtra("guideId"));
    }

    @Test
    public void liveDetailShowsTheFirstCommentOnAZoneWithNone() {
        server.store.pageSize = 1;
        signIn("1");
        PlayDetailtActivity d = start(PlayDetailtActivity.class, new Intent().putExtra("lid", "2"));
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.g_name).length() > 0);
        // Comments by others added after the detail loaded shift the comment pages; the user's own
        // new comment must still show.
        JSONObject other = JSONObject.parseObject("{id:90,userId:2,comment:'有',replierId:'0',time:'2025-06-03'}");
        zone(2).getJSONArray("comments").addAll(java.util.Arrays.asList(other, other)); // others comment meanwhile
        ListView comments = d.findViewById(R.id.comment);
        drag(comments, 300, 100); // to the end: page 2 of the comments
        waitFor(() -> comments.getCount() == 2);
        tap(d.findViewById(R.id.topinglun));
        ((EditText) d.findViewById(R.id.ll_huifu).findViewById(R.id.content)).setText("还有货吗");
        tap(d.findViewById(R.id.submit));
        waitFor(() -> comments.getCount() == 3);
        layout(comments);
        assertTrue(texts(comments).contains("还有货吗"));
    }

    @Test
    public void liveDetailEndsAtZeroAndStopsBuying() {
        loginAs("1");
        // The zone ends 5 s from now. After one simulated second buying is still allowed; six
        // seconds later the countdown reads 已结束 and buy is no longer clickable.
        zone(1).put("endTime", System.currentTimeMillis() + 5000);
        PlayDetailtActivity d = start(PlayDetailtActivity.class, new Intent().putExtra("lid", "1"));
        TextView time = d.findViewById(R.id.time);
        // Waits until the countdown text ends in seconds, meaning the detail and its end time have
        // arrived.
        waitFor(() -> time.getText().toString().endsWith("秒"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(d.findViewById(R.id.tobuy).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("已结束", time.getText().toString());
        assertFalse(d.findViewById(R.id.tobuy).isClickable());
    }

    @Test
    public void buyingKeepsTheQuantityInStockAndOpensTheOrder() {
        zone(6).put("stock", "2");
        ListView list = liveTab("1");
        tap(row(list, 0).findViewById(R.id.tobuy));
        PlaySelectedNumActivity buy = start(PlaySelectedNumActivity.class, next(main));
        assertEquals("库存：2件", text(buy.getWindow().getDecorView(), R.id.kc));
        // With stock 2, minus at 1 keeps 1 and three taps on plus stop at 2.
        click(buy, R.id.jian);
        assertEquals("1", text(buy.getWindow().getDecorView(), R.id.num));
        for (int i = 0; i < 3; i++) {
            click(buy, R.id.jia);
        }
        assertEquals("2", text(buy.getWindow().getDecorView(), R.id.num));
        click(buy, R.id.buy);
        waitForToast("下单成功");
        JSONObject o = server.store.find("orders", "liveZoneId", 6);
        // The order records type 3, the quantity 2 and the total the test expects, and the zone's
        // stock drops to 0.
        assertEquals("3 2 316.00 0", o.get("orderType") + " " + o.get("num") + " " + o.get("totalAmount") + " " + zone(6).get("stock"));
        Intent web = next(buy);
        // The quantity screen opens MyWebActivity with tag "30", which loads the order detail page
        // for the new order and the session.
        assertEquals("30", web.getStringExtra("tag"));
        MyWebActivity page = start(MyWebActivity.class, web);
        assertTrue(loaded(page).endsWith("/toOrderDetail.do?orderMainNo=" + o.get("orderMainNo") + "&sessionId=test-session-1"));

        // A second buy on the emptied stock only toasts 库存不足 and starts no screen.
        click(buy, R.id.buy); // the stock is gone now
        waitForToast("库存不足");
        assertNull(next(buy));
    }
}
