/*
 * Robolectric tests that drive the pay screen through the Alipay result to the web page and its
 * success or error dialog, then the rating screen for a finished order, and the web activities
 * that pick a country or an address or show an agreement. Each test logs a user in and starts an
 * activity with an Intent. It then starts the Intent that activity opened and checks both the
 * screen and the rows of the fake server's store. payUnpaidOrder is the shared first half of both
 * payment tests, and order() reads an order row back after each step. Only the paid-order test
 * installs PaidPayTask, so the other tests see whatever result the unshadowed pay call yields.
 */
package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.talsanex.user.activity.NewAndHotActivity2;
import com.talsanex.user.activity.PayActivity;
import com.talsanex.user.activity.PingjiaActivity;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PayError;
import com.talsanex.user.view.PaySuccess;
import com.talsanex.user.webview.MyWebActivity;
import com.talsanex.user.webview.MyWebActivity2;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying an order, rating the guide, and the web pages. */
public class PayTest extends JobTest {
    private static final String UNPAID = "202506030003"; // user 4's order, ￥780.00

    /** The Alipay service answering paid: only these tests make it so. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Stands in for PayTask.pay. The reply puts status 9000 first and wraps the given order
         * info in the result field, so pay("a=1", true) returns
         * resultStatus={9000};memo={};result={a=1}. showLoading has no effect.
         */
        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
    }

    /**
     * Without the shadow the pay call reports status 6001 and the order's payStatus moves to 3.
     * The result page must then show PayError, and its retry button must reopen PayActivity with
     * the same extras payUnpaidOrder started it with.
     */
    @Test
    public void unpaidOrderShowsPayErrorWhoseRetryOpensPayAgain() {
        Intent back = payUnpaidOrder();
        assertEquals("6001", back.getStringExtra("resultStatus"));
        assertEquals("3", order(UNPAID).getString("payStatus"));
        MyWebActivity web = start(MyWebActivity.class, back);
        // The session id in the URL matches user 4, whom payUnpaidOrder logged in, so the page is
        // loaded for the order's owner.
        assertEquals("http://www.shop.example/saidtimes.do?orderMainNo=" + UNPAID + "&sessionId=test-session-4", loaded(web));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof PayError && error.isShowing());
        // performClick returns true only when a click listener is set, so this assertion also
        // proves the retry button is wired before the next Intent is awaited.
        assertTrue(error.findViewById(R.id.topay).performClick());
        Intent again = awaitNext(web, PayActivity.class);
        assertEquals("1", again.getStringExtra("tag"));
        assertEquals(UNPAID, again.getStringExtra("orderMainNo"));
    }

    /**
     * The shadow replaces PayTask only because instrumentedPackages lets Robolectric instrument
     * the com.alipay classes. Without that entry the unshadowed pay path would run and the test
     * would see the unpaid result instead.
     */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
    public void paidOrderShowsPaySuccessWhichSharesTheRedBag() {
        // A saved user with a username is needed because the share title checked at the end must
        // begin with that name.
        User u = new User();
        u.id = "4";
        u.username = "背包客老王";
        Util.saveUser(RuntimeEnvironment.getApplication(), u);
        Intent back = payUnpaidOrder();
        assertEquals("9000", back.getStringExtra("resultStatus"));
        assertEquals("7", order(UNPAID).getString("payStatus"));
        start(MyWebActivity.class, back);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof PaySuccess && success.isShowing());
        View share = success.findViewById(R.id.share);
        assertTrue(success.findViewById(R.id.yaoqianbao).performClick());
        // The share row appears some time after the red-bag button is tapped, so the test polls
        // before tapping the WeChat target inside it.
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        assertTrue(success.findViewById(R.id.wechat).performClick());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // Paying creates a redBags row for this order, and its timeStamp must be the last query
        // value of the shared link.
        String timeStamp = server.store.find("redBags", "orderMainNo", UNPAID).getString("timeStamp");
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/toGetRedBag.do?timeStamp=" + timeStamp));
        assertTrue(req.message.title.startsWith("背包客老王"));
    }

    /**
     * Order 202506010001 belongs to user 1 and needs no payment. PayActivity toasts a refusal and
     * leaves the amount as the bare currency sign. Tapping the Alipay button then starts nothing,
     * so next() returns null.
     */
    @Test
    public void orderThatNeedsNoPaymentIsRefusedAndPaysNothing() {
        loginAs("1");
        PayActivity pay = start(PayActivity.class, new Intent().putExtra("tag", "1").putExtra("orderMainNo", "202506010001"));
        waitForToast("该订单无需支付");
        assertEquals("￥", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        click(pay, R.id.zhifubao);
        assertNull(next(pay));
    }

    /**
     * Tag 10 lists the finished orders. The first entry hands the guide's name, the amount, the
     * score and the order count to PingjiaActivity. After a score, text, agreement and submit, the
     * rating screen opens the order detail with tag 30.
     */
    @Test
    public void orderPageHandsOverTheRatingAndSubmitOpensTheOrder() throws Exception {
        loginAs("1");
        MyWebActivity orders = start(MyWebActivity.class, new Intent().putExtra("tag", "10"));
        tapEntry(orders, 0);
        PingjiaActivity rate = start(PingjiaActivity.class, next(orders));
        assertEquals("日本·田中", text(rate, R.id.g_name));
        assertEquals("￥580.00", text(rate, R.id.paymoney));
        assertEquals("4.8", text(rate, R.id.tv_rate));
        assertEquals("已完成  126单", text(rate, R.id.finish_order));
        ((RatingBar) rate.findViewById(R.id.pingjia)).setRating(4);
        type(rate, R.id.comtent, "买到了，很快");
        click(rate, R.id.tv_isagree);
        click(rate, R.id.submit);
        Intent detail = awaitNext(rate, MyWebActivity.class);
        assertEquals("30", detail.getStringExtra("tag"));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.shop.example/toOrderDetail.do?orderMainNo=202506010001&sessionId=test-session-1",
                loaded(start(MyWebActivity.class, detail)));
        // The server marks the order rated, raises the guide's scoreCount to 127, and stores the
        // comment as the newest posts row, read from index size - 1.
        assertEquals("1", order("202506010001").getString("rated"));
        assertEquals("7", order("202506010001").getString("payStatus")); // listed by 已完成 (tag 10)
        assertEquals(127, server.store.find("guides", "id", 1).getIntValue("scoreCount"));
        JSONObject post = server.store.rows("posts").get(server.store.rows("posts").size() - 1);
        assertEquals("买到了，很快", post.getString("content"));
    }

    /**
     * Submitting with no score toasts a prompt, starts nothing and leaves rated at 0. The contact
     * and complaint buttons still open their pages, and each next(rate) reads the Intent the
     * latest tap started.
     */
    @Test
    public void ratingWithoutScoreIsRefusedAndContactAndComplaintOpenTheirPages() throws Exception {
        loginAs("1");
        MyWebActivity orders = start(MyWebActivity.class, new Intent().putExtra("tag", "10"));
        tapEntry(orders, 0);
        PingjiaActivity rate = start(PingjiaActivity.class, next(orders));
        click(rate, R.id.submit);
        assertEquals("请对导游进行打分", ShadowToast.getTextOfLatestToast());
        assertNull(next(rate));
        assertEquals("0", order("202506010001").getString("rated"));
        click(rate, R.id.lxkf);
        assertEquals("http://www.shop.example/customerService.do?sessionId=test-session-1",
                loaded(start(MyWebActivity.class, next(rate))));
        click(rate, R.id.ts);
        assertEquals("http://www.shop.example/toComplaint.do?orderMainNo=202506010001&sessionId=test-session-1",
                loaded(start(MyWebActivity.class, next(rate))));
    }

    @Test
    public void countryPickReturnsTheCountryOrOpensTheNewPostsOfIt() throws Exception {
        MyWebActivity pick = start(MyWebActivity.class, new Intent().putExtra("tag", "2"));
        assertEquals("http://www.shop.example/goToSelectCountry.do", loaded(pick));
        WebView web = pick.findViewById(R.id.web_view);
        // The test calls the page-start and page-finish callbacks on the WebViewClient itself, so
        // the title text must then match the WebView's title.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, loaded(pick), null);
        client.onPageFinished(web, loaded(pick));
        assertEquals(web.getTitle(), text(pick, R.id.title));
        // Tapping the first country finishes the picker with RESULT_OK and copies its id, name and
        // imgurl into the result extras, checked field by field against the tapped entry.
        JSONObject country = tapEntry(pick, 0);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(country.getString("id"), result.getStringExtra("id"));
        assertEquals(country.getString("name"), result.getStringExtra("name"));
        assertEquals(country.getString("imgurl"), result.getStringExtra("imgurl"));

        // With from=new the same pick does not return a result; it opens NewAndHotActivity2 and
        // passes the country name as demand_apply_country.
        MyWebActivity fromNew = start(MyWebActivity.class, new Intent().putExtra("tag", "2").putExtra("from", "new"));
        tapEntry(fromNew, 0);
        Intent posts = next(fromNew);
        assertEquals(NewAndHotActivity2.class.getName(), posts.getComponent().getClassName());
        assertEquals(country.getString("name"), posts.getStringExtra("demand_apply_country"));
    }

    @Test
    public void addressPickReturnsTheAddressFields() throws Exception {
        loginAs("1");
        MyWebActivity pick = start(MyWebActivity.class, new Intent().putExtra("tag", "14"));
        assertEquals("http://www.shop.example/address_detail.do?from=select&sessionId=test-session-1", loaded(pick));
        // The second entry is address id 2. The result splits it into province, area and address,
        // which must join to the full text, and gives city as its own extra.
        tapEntry(pick, 1);
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("2", result.getStringExtra("id"));
        assertEquals("张小明", result.getStringExtra("consignee"));
        assertEquals("13800000001", result.getStringExtra("phone"));
        assertEquals("北京市朝阳区建国路88号", result.getStringExtra("province") + result.getStringExtra("area")
                + result.getStringExtra("address"));
        assertEquals("北京市", result.getStringExtra("city"));
    }

    @Test
    public void backGoesBackInThePageHistoryThenCloses() {
        MyWebActivity2 agreement = start(MyWebActivity2.class, new Intent().putExtra("tag", "1"));
        WebView web = agreement.findViewById(R.id.web_view);
        assertEquals("http://www.shop.example/about_user.do?type=2", loaded(agreement));
        // Two history entries are pushed so the WebView can go back once. The first back therefore
        // calls goBack and keeps the activity open, and the second back finishes it.
        shadowOf(web).pushEntryToHistory(loaded(agreement));
        shadowOf(web).pushEntryToHistory("http://www.shop.example/about_user.do?type=1");
        click(agreement, R.id.back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(agreement.isFinishing());
        click(agreement, R.id.back);
        assertTrue(agreement.isFinishing());
    }

    /** PayActivity as CustomAlertDialog4 opens it for user 4's unpaid order, then 支付宝: the Intent it opens. */
    private Intent payUnpaidOrder() {
        loginAs("4");
        PayActivity pay = start(PayActivity.class, new Intent().putExtra("tag", "1").putExtra("orderMainNo", UNPAID));
        // The order amount arrives from the server after the screen starts, so polling for it also
        // ensures the order loaded before Alipay is tapped.
        waitFor(() -> "￥780.00".equals(text(pay, R.id.money)));
        click(pay, R.id.zhifubao);
        // After the pay call, PayActivity hands over to MyWebActivity with tag 5 and the order
        // number. Both payment tests start this returned Intent to reach their dialog.
        Intent back = awaitNext(pay, MyWebActivity.class);
        assertEquals("5", back.getStringExtra("tag"));
        assertEquals(UNPAID, back.getStringExtra("orderMainNo"));
        return back;
    }

    private JSONObject order(String no) {
        // Reads the order row straight from the fake server store, so callers see the server-side
        // effect of each step, such as payStatus or rated.
        return server.store.find("orders", "orderMainNo", no);
    }
}
