/*
 * Robolectric tests for MyActivity and each screen reached from it: profile, country preferences,
 * followed guides, collections, posts, coupons, activity and message centres, invitations,
 * settings and security. Each test logs a seeded user in with me, starts screens either directly
 * or from intents captured with next, and drives them with clicks, typing, dialog taps and
 * fed-back activity results. Between steps the tests change the server's store, its page size or
 * the network state. They then check view texts, toasts, shared preferences, stored rows and
 * uploaded bytes. row and count read list contents through the adapter, laterPageAfterFailures
 * checks that paging recovers after network failures, and pickPicture plays the gallery-then-crop
 * sequence for the upload tests.
 */
package com.talsanex.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.activity.BiBiuanDetailtActivity;
import com.talsanex.user.activity.LoginActivity;
import com.talsanex.user.activity.PlayDetailtActivity;
import com.talsanex.user.activity.VerifyActivity2;
import com.talsanex.user.activity.my.*;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.webview.MyWebActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The user's own centre (MyActivity and the screens it opens). */
public class MyCentreTest extends JobTest {
    /**
     * The application context used for shared preferences, the cache directory and the popup
     * windows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---- helpers

    /** Logs the seeded user in and stores user and phone as the login screen does. */
    private void me(String id) {
        // signIn returns the seeded user. When the user has no phone number, the stored phone is
        // an empty string instead of null.
        User u = signIn(id);
        Util.putSharedPref(app, "phone", u.uphone == null ? "" : u.uphone);
    }

    /** What row pos of a list shows. */
    /** Page 1 and a pull for page 2 fail on the network; the next pull shows page 2, one row a page. */
    private void laterPageAfterFailures(Class<? extends Activity> type, int listId, int rows, String last) {
        // One row per page, and offline from the start, so both the first load and the first pull
        // fail. The page size stays at 1 after this call. rows is the count expected after
        // recovery, and last is text expected in the final row.
        server.store.pageSize = 1;
        offline();
        ListView l = (ListView) start(type, new Intent()).findViewById(listId);
        pullUpAfterAFailedPull(l);
        waitFor(() -> count(l) == rows);
        assertTrue(row(l, rows - 1).contains(last));
    }

    private static String row(AdapterView<?> list, int pos) {
        // Builds the row fresh through getView with no recycled view, so rows that are not laid
        // out can still be read. The preference test shows the row texts each followed by a bar.
        return texts(list.getAdapter().getView(pos, null, list));
    }

    private static int count(AdapterView<?> list) {
        // Answers 0 before any adapter is set, so waitFor can poll a list that has not loaded yet.
        Adapter ad = list.getAdapter();
        return ad == null ? 0 : ad.getCount();
    }

    /** Picks a picture: the gallery and the crop app are a device, so the test writes the cropped file where they would. */
    private byte[] pickPicture(Activity a) throws IOException {
        // Answers the gallery intent with a media content URI, then the crop intent with no data.
        // The screen is expected to read the crop result from the file named in the crop intent's
        // EXTRA_OUTPUT.
        tapInDialog("从相册选择");
        Intent gallery = next(a);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = next(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        List<File> made = new ArrayList<>();
        // Records each missing parent directory, innermost first, so only the directories this
        // call creates are removed afterwards.
        for (File d = out.getParentFile(); !d.exists(); d = d.getParentFile()) {
            made.add(d);
        }
        out.getParentFile().mkdirs();
        // nanoTime makes the bytes differ on each call, so the upload check cannot match an
        // earlier upload. ISO-8859-1 turns the leading character into the single byte 0x89 that
        // opens a PNG signature.
        byte[] png = ("\u0089PNG cropped " + System.nanoTime()).getBytes("ISO-8859-1");
        try (FileOutputStream o = new FileOutputStream(out)) {
            o.write(png);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        waitForToast("上传成功");
        // The file is deleted first, then the directories from innermost to outermost, so each
        // directory is empty by the time it is deleted.
        out.delete();
        made.forEach(File::delete);
        return png;
    }

    // ---- 1. the hub

    @Test
    public void hubShowsTheUserAndOpensEachEntry() {
        me("1");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.head_icon1);
        MyActivity my = start(MyActivity.class, next(main, MyActivity.class));
        assertEquals("旅行者小明", text(my, R.id.name));
        // The two arrays pair up by index: each entry opens MyWebActivity with the tag at the same
        // position, for example all_order with 6 and sh with sh.
        int[] web = {R.id.l_address, R.id.all_order, R.id.order_yfb, R.id.order_dbj, R.id.order_dsh, R.id.order_ywc, R.id.sh};
        String[] tags = {"3", "6", "7", "8", "9", "10", "sh"};
        for (int i = 0; i < web.length; i++) {
            click(my, web[i]);
            assertEquals(tags[i], next(my, MyWebActivity.class).getStringExtra("tag"));
        }
        // Each pair holds a clicked view id and the screen it must start. The head and the name
        // both open the profile.
        Object[][] screens = {{R.id.head, MyInfoActivity.class}, {R.id.name, MyInfoActivity.class},
                {R.id.ll_coupon, CouponrActivity.class}, {R.id.gzguide, MyAttentionGuideActivity.class},
                {R.id.my_share, MyShareActivity.class}, {R.id.my_love, MyLoveActivity.class},
                {R.id.my_yq, InvitationActivity.class}, {R.id.ll_action, ActionCenterActivity.class},
                {R.id.ll_setting, SettingActivity.class}};
        for (Object[] s : screens) {
            click(my, (Integer) s[0]);
            next(my, (Class<?>) s[1]);
        }
    }

    @Test
    public void hubUploadsTheBackgroundPicture() throws IOException {
        me("1");
        MyActivity my = start(MyActivity.class, new Intent());
        assertTrue(byText(my.getWindow().getDecorView(), "更换背景").performClick());
        byte[] png = pickPicture(my);
        // The user row keeps the upload's path. The bytes stored under that path must equal the
        // picked file, and the user cached on the device must show the same path.
        String path = server.store.find("users", "id", "1").getString("backgroundImg");
        assertArrayEquals(png, server.store.uploads.get(path));
        assertEquals(path, Util.getUser(app, "1").backgroundImg);
    }

    @Test
    public void hubOpensLoginWhenTheSessionIsUnknown() {
        me("1");
        server.store.sessions.clear();
        MyActivity my = start(MyActivity.class, new Intent());
        // A one-slot array lets the lambda hand the intent it found back to the test.
        Intent[] n = new Intent[1];
        waitFor(() -> (n[0] = next(my)) != null);
        assertEquals(LoginActivity.class.getName(), n[0].getComponent().getClassName());

        me("1");
        MyActivity back = start(MyActivity.class, new Intent());
        // Text in toshare shows that the first load succeeded before the session is removed.
        waitFor(() -> !text(back, R.id.toshare).isEmpty());
        server.store.sessions.clear();
        // A restart makes the screen check the session again, and the unknown session sends it to
        // login.
        ShadowInstrumentation.getInstrumentation().callActivityOnRestart(back); // the session ended meanwhile
        awaitNext(back, LoginActivity.class);
    }

    @Test
    public void aUserWithoutPhoneIsSentToBindOneForCouponsAndAccounts() {
        // User 3 has no phone number. Coupons open VerifyActivity2 with tag 3, the security screen
        // hides the bangding row, and account binding opens VerifyActivity2 with tag 2.
        me("3");
        MyActivity my = start(MyActivity.class, new Intent());
        click(my, R.id.ll_coupon);
        assertEquals("3", next(my, VerifyActivity2.class).getStringExtra("tag"));
        SecurityActivity sec = start(SecurityActivity.class, new Intent());
        assertEquals(View.GONE, sec.findViewById(R.id.bangding).getVisibility());
        click(sec, R.id.bangding_zhanghao);
        assertEquals("2", next(sec, VerifyActivity2.class).getStringExtra("tag"));

        // With no stored user id, coupons still send the user to bind a phone first.
        Util.putSharedPref(app, "id", ""); // no stored user
        my = start(MyActivity.class, new Intent());
        click(my, R.id.ll_coupon);
        assertEquals("3", next(my, VerifyActivity2.class).getStringExtra("tag"));
        ShadowInstrumentation.getInstrumentation().callActivityOnRestart(my);
    }

    // ---- 2. profile and country preferences

    @Test
    public void profileSavesPictureNameAndSex() throws IOException {
        me("1");
        MyInfoActivity info = start(MyInfoActivity.class, new Intent());
        assertEquals("旅行者小明", text(info, R.id.name));
        assertEquals("男", text(info, R.id.sex));
        click(info, R.id.l_head);
        byte[] png = pickPicture(info);
        String path = server.store.find("users", "id", "1").getString("head_photo");
        assertArrayEquals(png, server.store.uploads.get(path));

        click(info, R.id.changename);
        Intent toName = next(info, ChangeNickName.class);
        ChangeNickName cn = start(ChangeNickName.class, toName);
        assertEquals("旅行者小明", text(cn, R.id.edt_name));
        type(cn, R.id.edt_name, "小明二号");
        click(cn, R.id.save);
        waitFor(cn::isFinishing);
        // Hands the finished editor's result back to the profile, which then shows the new name.
        shadowOf(info).receiveResult(toName, Activity.RESULT_OK, shadowOf(cn).getResultIntent());
        assertEquals("小明二号", text(info, R.id.name));

        click(info, R.id.l_sex);
        tapInDialog("女");
        waitForToast("保存成功");
        assertEquals("女", text(info, R.id.sex));
        User u = Util.getUser(app, "1");
        // Name, sex and picture path are joined so that a single assertion checks the whole cached
        // user.
        assertEquals("小明二号 女 " + path, u.username + " " + u.sex + " " + u.head_photo);
        assertEquals("小明二号", server.store.find("users", "id", "1").getString("username"));
    }

    @Test
    public void preferencesAddDeleteAndSaveCountries() {
        me("1");
        MyInfoActivity info = start(MyInfoActivity.class, new Intent());
        click(info, R.id.l_country);
        MyPreferenceActivity pref;
        synchronized (server.store) { // the continents arrive after a first tap on the drop-down
            pref = start(MyPreferenceActivity.class, next(info, MyPreferenceActivity.class));
            click(pref, R.id.state);
        }
        AdapterView<?> grid = (AdapterView<?>) pref.findViewById(R.id.grid_country);
        // The user's two saved countries fill the grid first.
        waitFor(() -> count(grid) == 2);
        assertEquals("日本|韩国|", row(grid, 0) + row(grid, 1));
        // Waits until the screen's stateList field is loaded, so the drop-down has rows to pick
        // from.
        waitForList(pref, "stateList");
        click(pref, R.id.state);
        assertTrue(row(dropDown(), 1).contains("欧洲"));
        pick(1);
        assertEquals("欧洲", text(pref, R.id.tv_state));
        waitForList(pref, "countryList");
        click(pref, R.id.country);
        pick(0);
        assertEquals("日本|韩国|法国|", row(grid, 0) + row(grid, 1) + row(grid, 2));
        // Each delete tap removes one country, so three taps empty the grid. The fourth tap on the
        // empty grid only shows a toast.
        for (int i = 0; i < 3; i++) {
            click(pref, R.id.delete);
        }
        assertEquals(0, count(grid));
        click(pref, R.id.delete);
        waitForToast("您还没有选择国家");
        // Confirming with no country chosen is refused with a toast. After one country is added,
        // saving succeeds, closes the screen and stores the value 39 in the user's prefs.
        click(pref, R.id.btn_sure);
        waitForToast("请选择国家");
        click(pref, R.id.country);
        pick(0);
        click(pref, R.id.btn_sure);
        waitForToast("设置成功");
        assertTrue(pref.isFinishing());
        assertEquals("39", server.store.find("users", "id", "1").getString("prefs"));
    }

    // ---- 3. followed guides

    @Test
    public void followedGuidesPageFilterByCountryAndOpenTheOrderForm() {
        me("1");
        // One guide per page. The second pull finds nothing more, so a toast shows and the list
        // keeps its two rows.
        server.store.pageSize = 1;
        MyAttentionGuideActivity a = start(MyAttentionGuideActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.list);
        waitFor(() -> count(list) == 1);
        assertTrue(row(list, 0).contains("日本·田中"));
        pullUp(list);
        waitFor(() -> count(list) == 2);
        assertTrue(row(list, 1).contains("韩国·小金"));
        pullUp(list);
        waitForToast("没有更多数据了");
        assertEquals(2, count(list));

        // Larger pages for the filtered loads, so the single matching guide arrives in one page.
        server.store.pageSize = 10;
        waitForList(a, "stateList");
        click(a, R.id.state);
        pick(1); // 亚洲, after 全球
        waitForList(a, "countryList");
        click(a, R.id.country);
        // A country is picked while offline, and the list is still emptied straight away.
        offline();
        pick(0); // 日本, while the network fails
        assertEquals(0, list.getCount()); // the guides are cleared for it
        online();
        click(a, R.id.country);
        pick(0);
        assertEquals("日本", text(a, R.id.tv_country));
        waitFor(() -> count(list) == 1);
        assertTrue(row(list, 0).contains("日本·田中"));

        // The button inside the row opens the order form with that guide's id and country id.
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkta).performClick();
        Intent form = next(a, AppointmentHelpActivity.class);
        assertEquals("1 32", form.getStringExtra("guideid") + " " + form.getStringExtra("countryInfoId"));

        laterPageAfterFailures(MyAttentionGuideActivity.class, R.id.list, 1, "韩国·小金");
    }

    // ---- 4. collections

    @Test
    public void collectionsOpenByTypeAndDeleteOnLongPress() {
        me("1");
        MyLoveActivity a = start(MyLoveActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.list);
        waitFor(() -> count(list) == 3);
        // The three rows are of different kinds, and each opens its own screen: a detail screen by
        // id, a play detail by lid, and a web page with tag 20 and a bid.
        list.performItemClick(null, 0, 0);
        assertEquals("2", next(a, BiBiuanDetailtActivity.class).getStringExtra("id"));
        list.performItemClick(null, 1, 1);
        assertEquals("2", next(a, PlayDetailtActivity.class).getStringExtra("lid"));
        list.performItemClick(null, 2, 2);
        Intent log = next(a, MyWebActivity.class);
        assertEquals("20 11", log.getStringExtra("tag") + " " + log.getStringExtra("bid"));

        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0)); // handled: the lift opens nothing
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        // Tapping this popup item deletes the long-pressed collection. The list drops to two rows,
        // and row 2 disappears from the store.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        waitFor(() -> count(list) == 2);
        assertEquals(null, server.store.find("collections", "id", 2));
        assertEquals(2, server.store.all("collections", "userId", "1").size());

        laterPageAfterFailures(MyLoveActivity.class, R.id.list, 1, "皮埃尔的巴黎美食之旅");
    }

    // ---- 5. my posts

    @Test
    public void myPostsAreGroupedByDateAndDeleteOnLongPress() {
        me("1");
        MyShareActivity a = start(MyShareActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.share_list);
        // Rows are a date header for each day followed by that day's posts. Here that is header,
        // post, post, header, post.
        waitFor(() -> count(list) == 5); // 2 days, 3 posts
        assertTrue(row(list, 0).contains("2025-06-03"));
        assertTrue(row(list, 1).contains("泰国乳胶枕到货"));
        assertTrue(row(list, 3).contains("2025-05-28"));
        assertTrue(row(list, 4).contains("波尔多红酒"));
        // Long-pressing the second day's only post and confirming removes it together with its
        // date header, so five rows become three.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(4, null, list), 4, 4);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        waitFor(() -> count(list) == 3);
        assertEquals(null, server.store.find("posts", "id", 7));

        laterPageAfterFailures(MyShareActivity.class, R.id.share_list, 2, "东京买到的红腰子");
    }

    // ---- 6. coupons

    @Test
    public void couponsListAndAddOneByCode() {
        me("1");
        // One coupon per page. Row 0 of the list is the code field, so one page shows as two rows.
        server.store.pageSize = 1;
        CouponrActivity a = start(CouponrActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.coupon_list);
        waitFor(() -> count(list) == 2); // the code field and 1 coupon
        assertTrue(row(list, 1).contains("暑期券"));
        pullUp(list);
        waitFor(() -> count(list) == 3);
        View head = list.getAdapter().getView(0, null, list);
        ((TextView) head.findViewById(R.id.coupon)).setText("WELCOME20");
        assertTrue(head.findViewById(R.id.save).performClick()); // from page 2: the first page again
        // Adding the code reloads page 1. It holds the new coupon, and the user's records grow to
        // three.
        waitFor(() -> count(list) == 2 && row(list, 1).contains("新人券"));
        assertEquals(3, server.store.all("records", "userId", "1").size());

        laterPageAfterFailures(CouponrActivity.class, R.id.coupon_list, 2, "暑期券");
    }

    // ---- 7. activity centre

    @Test
    public void activityCentreOpensTheActivityAddress() {
        me("1");
        ActionCenterActivity a = start(ActionCenterActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.action_list);
        waitFor(() -> count(list) == 3);
        assertTrue(row(list, 0).contains("暑期海淘节"));
        list.performItemClick(null, 1, 1);
        Intent web = next(a, MyWebActivity.class);
        // Activities open in MyWebActivity with tag banner and the activity's detail address.
        assertEquals("banner", web.getStringExtra("tag"));
        assertEquals("http://localhost:" + server.port() + "/activity_detail.do?id=2", web.getStringExtra("address"));

        laterPageAfterFailures(ActionCenterActivity.class, R.id.action_list, 1, "邀请有礼");
    }

    // ---- 8. message centre

    @Test
    public void messageCentreShowsSummariesAndOpensEachList() throws IOException {
        me("1");
        InforCenterActivity a = start(InforCenterActivity.class, new Intent());
        waitFor(() -> !text(a, R.id.comment_title).isEmpty());
        assertEquals("爱购物的小红评论了你的分享：看起来不错", text(a, R.id.comment_title));
        assertEquals("您的订单202506020002已提交", text(a, R.id.order_title));
        assertEquals("订单202506010001支付成功，金额￥580.00", text(a, R.id.transaction_title));
        assertEquals("暑期海淘节", text(a, R.id.activity_title));
        // The unread dots show for comments and transactions but stay hidden for orders.
        assertEquals(View.VISIBLE, a.findViewById(R.id.have_pinglununread).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.have_orderunread).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.have_jyunread).getVisibility());

        ListView list = (ListView) a.findViewById(R.id.list);
        assertTrue(row(list, 0).contains("您要的精华已买到"));
        list.performItemClick(null, 0, 0);
        Intent talk = next(a, MyWebActivity.class);
        assertEquals("19 202506010001", talk.getStringExtra("tag") + " " + talk.getStringExtra("orderMainId"));
        // fetch loads the opened web screen, and its page must contain the conversation text.
        assertTrue(fetch(start(MyWebActivity.class, talk), null).contains("日本·田中：您要的精华已买到"));
        int[] entries = {R.id.ll_pinglun, R.id.ddzs, R.id.jyxx};
        for (int i = 0; i < 3; i++) {
            click(a, entries[i]);
            Intent n = next(a, MyWebActivity.class);
            // The three entries open tag 16 with tag1 values 2, 3 and 4. Only the first, the
            // comments, is loaded, which marks them read.
            assertEquals("16 " + (i + 2), n.getStringExtra("tag") + " " + n.getStringExtra("tag1"));
            assertTrue(i > 0 || fetch(start(MyWebActivity.class, n), null).contains("看起来不错")); // the comments, now read
        }
        // A new message centre no longer shows the comment dot, because the comments were read
        // above.
        InforCenterActivity seen = start(InforCenterActivity.class, new Intent());
        waitFor(() -> !text(seen, R.id.comment_title).isEmpty());
        assertEquals(View.GONE, seen.findViewById(R.id.have_pinglununread).getVisibility());
        server.store.rows("messages").clear();
        ShadowInstrumentation.getInstrumentation().callActivityOnRestart(a); // back on the screen: no messages now
        waitFor(() -> text(a, R.id.comment_title).equals("暂无"));
        assertEquals(0, list.getCount());
        click(a, R.id.huodong);
        next(a, ActionCenterActivity.class);
        // Back from the message centre starts MainActivity and finishes this screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void messageCentreShowsNoneWhenThereAreNoMessages() {
        me("4");
        server.store.rows("messages").clear();
        InforCenterActivity a = start(InforCenterActivity.class, new Intent());
        waitFor(() -> !text(a, R.id.comment_title).isEmpty());
        // With no messages, each summary shows the empty-state text.
        assertEquals("暂无 暂无 暂无", text(a, R.id.comment_title) + " " + text(a, R.id.order_title) + " "
                + text(a, R.id.transaction_title));
    }

    // ---- 9. invitations

    @Test
    public void invitationsShowTheCodeAndShareThroughWeChat() {
        me("1");
        InvitationActivity a = start(InvitationActivity.class, new Intent());
        assertEquals("YQ10001", text(a, R.id.invite));
        // Cleared so the polling below can tell when a new share request has been sent.
        WXAPIFactory.lastRequest = null;
        // The click is repeated on each poll because a tap made before the invitation offer has
        // loaded sends nothing.
        waitFor(() -> { // tapped until the offer has arrived
            click(a, R.id.yq_user);
            return WXAPIFactory.lastRequest != null;
        });
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("HI ，旅行者小明邀你一起体验，注册即得10元优惠券", req.message.title);
        // The user invitation link ends with appType 0 and the guide invitation with appType 1.
        // Both carry the user's invite code.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("invite_code=YQ10001&appType=0"));
        // Sharing to the circle targets the timeline scene rather than a chat session.
        click(a, R.id.share_circle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);
        click(a, R.id.yq_guide);
        req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("invite_code=YQ10001&appType=1"));
        click(a, R.id.tohdgz);
        InvitationActivity2 rules = start(InvitationActivity2.class, next(a, InvitationActivity2.class));
        assertEquals("邀请", text(rules, R.id.title));
    }

    // ---- 10. settings

    @Test
    public void settingsClearTheCacheOpenHelpAndAboutAndLogOut() throws IOException {
        me("1");
        // A 3 MiB file in the cache directory, which the settings screen shows as 3M.
        try (FileOutputStream o = new FileOutputStream(new File(app.getCacheDir(), "page.bin"))) {
            o.write(new byte[3 * 1024 * 1024]);
        }
        MyActivity my = start(MyActivity.class, new Intent());
        SettingActivity a = start(SettingActivity.class, new Intent());
        assertEquals("3M", text(a, R.id.cache));
        click(a, R.id.l_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0M", text(a, R.id.cache));
        assertEquals(0, app.getCacheDir().list().length);
        click(a, R.id.l_help);
        next(a, FeedBackActivity.class);
        click(a, R.id.l_about);
        next(a, AboutActivity.class);

        click(a, R.id.exit);
        // The logout confirmation is read from the screen's dialog field before its confirm button
        // is tapped.
        assertTrue(byText(a.dialog.getWindow().getDecorView(), "您确定要注销吗？") != null);
        tapInDialog("确定");
        assertEquals("您已经成功注销", ShadowToast.getTextOfLatestToast());
        next(a, LoginActivity.class);
        assertTrue(my.isFinishing() && a.isFinishing());
        // Logout leaves session, user id and phone as empty strings, and both MyActivity and
        // SettingActivity finish.
        for (String key : new String[] {"sessionId", "id", "phone"}) {
            assertEquals("", Util.getSharedPref(app, key));
        }
    }

    // ---- 11. security

    @Test
    public void securityShowsThePhoneAndBindsTheAlipayAccount() {
        me("1");
        SecurityActivity sec = start(SecurityActivity.class, new Intent());
        assertEquals("138****0001", text(sec, R.id.phone));
        Util.putSharedPref(app, "phone", "85291234");
        // The middle digits are replaced with four stars, keeping the first three and the last
        // four. So 13800000001 shows as 138****0001, and the 8-digit 85291234 shows as
        // 852****1234.
        assertEquals("852****1234", text(start(SecurityActivity.class, new Intent()), R.id.phone));
        click(sec, R.id.bangding_zhanghao);
        ZhBaDingActivity zh = start(ZhBaDingActivity.class, next(sec, ZhBaDingActivity.class));
        click(zh, R.id.ll_bdzfb);
        Intent toBind = next(zh, BangDingActivity.class);
        BangDingActivity bd = start(BangDingActivity.class, toBind);
        assertEquals("设置支付宝", text(bd, R.id.title));
        // Saving an empty account is refused. A filled one is stored on the user row and closes
        // the screen with a result code.
        click(bd, R.id.save);
        waitForToast("支付宝帐号不能为空");
        type(bd, R.id.edt_name, "xiaoming@example.com");
        click(bd, R.id.save);
        waitForToast("保存成功");
        assertTrue(bd.isFinishing());
        assertEquals("xiaoming@example.com", server.store.find("users", "id", "1").getString("alipay_account"));
        // Passing that result code back makes the binding screen show the account as bound. A
        // newly started binding screen shows the same.
        shadowOf(zh).receiveResult(toBind, shadowOf(bd).getResultCode(), null);
        assertEquals("已绑定", text(zh, R.id.is_zfb));
        assertEquals("已绑定", text(start(ZhBaDingActivity.class, new Intent()), R.id.is_zfb));
    }

    @Test
    public void changedPasswordIsCheckedThenLogsIn() {
        me("1");
        SecurityActivity sec = start(SecurityActivity.class, new Intent());
        click(sec, R.id.changepassword);
        ChangePwdActivity a = start(ChangePwdActivity.class, next(sec, ChangePwdActivity.class));
        // The fields and steps pair up by index. Each save checks the field that is still missing
        // or wrong: the old password first, then the new one, then the repeat, and finally a
        // repeat that does not match.
        int[] fields = {R.id.old_pwd, R.id.old_pwd, R.id.new_pwd, R.id.sure_new_pwd};
        String[][] steps = {{"", "请输入旧密码"}, {"123456", "请输入新密码"}, {"abcdef", "请再次输入新密码"}, {"abcdeg", "两次密码不一致"}};
        for (int i = 0; i < fields.length; i++) {
            type(a, fields[i], steps[i][0]);
            click(a, R.id.save);
            assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
        }
        // Fills sure_old_pwd and corrects the repeat, after which the change is accepted and the
        // screen closes.
        type(a, R.id.sure_old_pwd, "123456");
        type(a, R.id.sure_new_pwd, "abcdef");
        click(a, R.id.save);
        waitForToast("密码修改成功");
        assertTrue(a.isFinishing());

        // Logging in with the new password succeeds, and the login screen starts MainActivity.
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.phone, "13800000001");
        type(login, R.id.password, "abcdef");
        click(login, R.id.btn_login);
        Intent[] n = new Intent[1];
        waitFor(() -> (n[0] = next(login)) != null);
        assertEquals(MainActivity.class.getName(), n[0].getComponent().getClassName());
    }
}
