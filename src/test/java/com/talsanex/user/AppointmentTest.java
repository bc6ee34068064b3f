/*
 * Robolectric tests for the guide list, the guide detail and the order form, driven against the
 * test server in server.store. They change the server's page size, add rows and switch the network
 * off and on to check filtering by continent and country, paging by pull-up, following guides and
 * the order records the forms send. Intents started by a screen are read and started by hand to
 * follow a flow from screen to screen. The private helpers lay out list rows so their views can be
 * read and clicked, read icon resources, fetch the last server row and walk the address page.
 */
package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.activity.GuideDetailActivity;
import com.talsanex.user.activity.GuideListActivity;
import com.talsanex.user.activity.my.FullImgActivity;
import com.talsanex.user.bean.Guide;
import com.talsanex.user.util.MyDbUtils;
import com.talsanex.user.webview.MyWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The guide list, the guide detail and the order form. */
public class AppointmentTest extends JobTest {

    @Test
    public void quickCountryOpensItsGuideListWithFiltersAndPaging() throws Exception {
        loginAs("1");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.yyb).performClick(); // the appointment tab
        // Runs the main-thread work queued by switching tabs before the quick country is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.rb);
        // Lets main-thread work due within the next 900 ms run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Intent toList = next(main);
        assertEquals(GuideListActivity.class.getName(), toList.getComponent().getClassName());
        click(main, R.id.more); // "more countries": no country, no continent
        Intent more = next(main);
        assertEquals("", more.getStringExtra("countryid"));
        assertEquals("quanqiu", more.getStringExtra("tag"));
        GuideListActivity list = start(GuideListActivity.class, toList);
        ListView lv = (ListView) list.findViewById(R.id.list);
        // Japan's first page holds two guides.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("亚洲", text(list, R.id.tv_state));
        assertEquals("日本", text(list, R.id.tv_country));
        // The guides loaded are also written to the local database.
        assertEquals(2, MyDbUtils.getDbUtil(list).findAll(Guide.class).size());

        click(list, R.id.attention); // user 1 follows guides 1 and 2; only 1 guides in Japan
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("日本·田中", rowText(lv, 0, R.id.g_name));
        click(list, R.id.all_guide);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View gz = row(lv, 1).findViewById(R.id.gz); // 日本·佐藤, not followed yet: follow from the list
        assertEquals(View.VISIBLE, gz.getVisibility());
        tap(gz);
        waitForToast("关注成功");
        // Following 佐藤 appends guide 6 to user 1's follows.
        assertEquals("[1,2,6]", server.store.find("users", "id", "1").getString("follows"));
        click(list, R.id.country); // Korea: guides 1 and 2
        ListView countries = dropDown();
        shadowOf(countries).clickFirstItemContainingText("韩国");
        waitFor(() -> lv.getAdapter().getCount() == 2 && "韩国·小金".equals(rowText(lv, 1, R.id.g_name)));

        // Only later requests use the new page size.
        server.store.pageSize = 5;
        click(list, R.id.state); // continents: 全球 shows every guide, 5 to a page
        ListView continents = dropDown();
        shadowOf(continents).clickFirstItemContainingText("全球");
        waitFor(() -> lv.getAdapter().getCount() == 5);
        pullUpAfterAFailedPull(lv); // a pull that fails on the network ends; the next asks for the same page
        // Five from the first page plus three on the second gives all eight guides.
        waitFor(() -> lv.getAdapter().getCount() == 8);
        assertEquals("全球", text(list, R.id.tv_state));
        pullUp(lv);
        // A third pull gets no rows, shows the toast and leaves the eight rows in place.
        waitForToast("没有更多数据了");
        assertEquals(8, lv.getAdapter().getCount());
        click(list, R.id.state); // 全球 again, from page 2: its first page
        shadowOf(continents).clickFirstItemContainingText("全球");
        waitFor(() -> lv.getAdapter().getCount() == 5);

        click(list, R.id.state); // Europe: its countries fill the country list; France: guides 3 and 7
        shadowOf(continents).clickFirstItemContainingText("欧洲");
        // Picking a continent loads its three countries into the country drop-down.
        waitFor(() -> countries.getAdapter().getCount() == 3);
        click(list, R.id.country);
        shadowOf(countries).clickFirstItemContainingText("法国");
        waitFor(() -> lv.getAdapter().getCount() == 2 && "法国·皮埃尔".equals(rowText(lv, 0, R.id.g_name)));

        // Ordering from a row passes the guide and the selected country's id, name and flag to the
        // order form.
        row(lv, 0).findViewById(R.id.checkta).performClick();
        Intent form = next(list);
        assertEquals(AppointmentHelpActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("3", form.getStringExtra("guideid"));
        assertEquals("39", form.getStringExtra("countryInfoId"));
        assertEquals("法国", form.getStringExtra("country"));
        assertEquals("/img/flag/39.png", form.getStringExtra("flag"));

        server.store.pageSize = 1;
        // At a page size of 1, page 2 is France's second guide, appended to the two rows shown:
        // three.
        pullUp(lv);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        click(list, R.id.state); // 欧洲 again, from page 2: France's first page
        shadowOf(continents).clickFirstItemContainingText("欧洲");
        // From page 2, picking the continent again reloads France's first page, one row at this
        // page size.
        waitFor(() -> lv.getAdapter().getCount() == 1);

        offline(); // the continents never came, so no first page: a pull lists the next one
        // Started offline, so the continents and first page never load.
        ListView none = (ListView) start(GuideListActivity.class, toList).findViewById(R.id.list);
        online();
        pullUp(none);
        waitFor(() -> none.getAdapter() != null && none.getAdapter().getCount() == 1);
    }

    @Test
    public void guideRowOpensDetailWithTripsLiveZonesAndFollow() {
        loginAs("1");
        server.store.pageSize = 1;
        for (int i = 0; i < 4; i++) { // an itinerary longer than the screen
            // Four more trips for guide 1 in Japan make the itinerary longer than the screen.
            server.store.rows("trips").add(JSON.parseObject("{guideId:1,startCity:'上海',countryId:'32',start_time:'2025-10-0" + i + "'}"));
        }
        ActivityController<GuideListActivity> c = Robolectric.buildActivity(GuideListActivity.class, new Intent()
                .putExtra("countryid", "32").putExtra("continentId", "1")).setup();
        waitFor(() -> ((ListView) c.get().findViewById(R.id.list)).getAdapter() != null);
        GuideListActivity list = c.recreate().get(); // as after a rotation
        // After recreation the container holds one fragment, not two.
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.fragment_container)).getChildCount());
        ListView guides = (ListView) list.findViewById(R.id.list);
        waitFor(() -> guides.getAdapter() != null && guides.getAdapter().getCount() == 1);
        row(guides, 0).findViewById(R.id.root).performClick();
        Intent toDetail = next(list);
        assertEquals("1", toDetail.getStringExtra("guideId"));

        GuideDetailActivity detail = start(GuideDetailActivity.class, toDetail);
        // A first visit to the detail opens the full-screen hint with tag "2".
        Intent hint = next(detail);
        assertEquals(FullImgActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals("2", hint.getStringExtra("tag"));
        waitFor(() -> "日本·田中".equals(text(detail, R.id.g_name)));
        assertEquals("4.8", text(detail, R.id.tv_rate)); // the score, as the other screens show it
        assertEquals("已完成126单", text(detail, R.id.finish_order));
        assertEquals("ID:G1001", text(detail, R.id.g_id));

        ListView trips = (ListView) detail.findViewById(R.id.xc_list);
        // Six trips, four of them added above.
        waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getCount() == 6);
        // Row 1 is a Korean trip, so the form gets Korea's id 31 instead of Japan's.
        shadowOf(trips).performItemClick(1);
        Intent form = next(detail);
        assertEquals(AppointmentHelpActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1", form.getStringExtra("guideid"));
        assertEquals("31", form.getStringExtra("countryInfoId"));
        assertEquals("韩国", form.getStringExtra("country"));

        detail.findViewById(R.id.rg_zb).performClick(); // live zones, one to a page
        ListView zones = (ListView) detail.findViewById(R.id.zb_list);
        assertEquals(View.VISIBLE, zones.getVisibility());
        waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() == 1);
        pullUpAfterAFailedPull(zones); // a pull that fails on the network ends, and the next one asks for the same page
        waitFor(() -> zones.getAdapter().getCount() == 2);
        View zone1 = row(zones, 1); // page 2 counts down, though page 1's zone 7 had ended
        String time = text(zone1, R.id.time);
        // One second later the countdown text has changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(time, text(zone1, R.id.time));
        zones.getAdapter().getView(0, zone1, zones); // zone 7's one picture in zone 1's used row
        assertEquals(View.GONE, zone1.findViewById(R.id.img2).getVisibility());

        click(detail, R.id.iv_gz); // user 1 follows guide 1: unfollow, then follow again
        waitFor(() -> icon(detail, R.id.iv_gz) == R.mipmap.guide_ugz);
        // Unfollowing removes 1 from [1,2]; following again appends it, giving [2,1].
        assertEquals("[2]", server.store.find("users", "id", "1").getString("follows"));
        click(detail, R.id.iv_gz);
        waitFor(() -> icon(detail, R.id.iv_gz) == R.mipmap.guide_gz);
        assertEquals("[2,1]", server.store.find("users", "id", "1").getString("follows"));

        offline(); // the live list's first page fails on the network; a footer pull shows the next
        GuideDetailActivity again = start(GuideDetailActivity.class, toDetail);
        assertNull(next(again)); // the hint shows once
        online();
        ListView z = (ListView) again.findViewById(R.id.zb_list);
        pullUp(z);
        waitFor(() -> z.getAdapter() != null && z.getAdapter().getCount() == 1);
    }

    @Test
    public void orderFormTakesACommodityAndPlacesTheOrder() throws Exception {
        loginAs("1");
        server.store.find("commodities", "id", 2).put("maxPurchaseNumber", "0"); // no cap
        AppointmentHelpActivity form = start(AppointmentHelpActivity.class, new Intent().putExtra("guideid", "1")
                .putExtra("countryInfoId", "32").putExtra("continentId", "1").putExtra("country", "日本")
                .putExtra("flag", "/img/flag/32.png"));
        assertEquals("1", next(form).getStringExtra("tag")); // the first visit's hint
        ViewPager pager = (ViewPager) form.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.point_group)).getChildCount()); // 3 commodities: 1 page
        GridView grid = (GridView) pager.findViewById(R.id.grid_img);
        assertEquals(3, grid.getAdapter().getCount());
        // Picks the second commodity; its dialog's OK copies name, unit and price into the form.
        shadowOf(grid).performItemClick(1);
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("日本限定零食礼盒", text(form, R.id.commodityName));
        assertEquals("盒", text(form, R.id.unit));
        assertEquals("158(RMB)", text(form, R.id.price));

        click(form, R.id.selected_country); // the country came with the guide: no picker
        assertNull(next(form));
        // From 1, two increments and one decrement leave 2, the quantity the order records.
        click(form, R.id.jia);
        click(form, R.id.jia);
        click(form, R.id.jian);
        click(form, R.id.reserveTime);
        // The time picker is confirmed as it opens; the text it leaves is compared with the order
        // below.
        tapInDialog("确定");
        String reserve = text(form, R.id.reserveTime);
        click(form, R.id.tv_line);
        type(form, R.id.orderMessage, "要礼品袋");
        // Entry 1 of the address page is the server's address 2, with nothing added.
        pickAddress(form, 1, null);
        assertEquals("北京市北京市朝阳区建国路88号", text(form, R.id.address));

        click(form, R.id.toorder);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("4", next(form).getStringExtra("tag"));
        JSONObject o = last("orders");
        assertEquals("2", o.getString("orderType"));
        assertEquals("1", o.getString("guideId"));
        assertEquals("2", o.getString("commodityId"));
        assertEquals("2", o.getString("num"));
        // 2 × 158 = 316.00.
        assertEquals("316.00", o.getString("totalAmount"));
        assertEquals("2", o.getString("addressId"));
        assertEquals("0", o.getString("expressType"));
        assertEquals(reserve, o.getString("reserveTime"));
        assertEquals("要礼品袋", o.getString("orderMessage"));
        assertEquals("/img/sku/2a.png,/img/sku/2b.png,/img/sku/2c.png", o.getString("imgs"));

        org.robolectric.android.controller.ActivityController<AppointmentHelpActivity> turned =
                org.robolectric.Robolectric.buildActivity(AppointmentHelpActivity.class, form.getIntent()).setup();
        // The pager's grid is filled from the network, so the test waits before recreating.
        waitFor(() -> turned.get().findViewById(R.id.grid_img) != null);
        turned.recreate(); // the phone turned: the page the system restores keeps its commodities
        assertEquals(3, ((GridView) turned.get().findViewById(R.id.grid_img)).getAdapter().getCount());
    }

    @Test
    public void orderFormChecksPhotoCountryTitleAndAddressInOrder() throws Exception {
        loginAs("1");
        AppointmentHelpActivity form = start(AppointmentHelpActivity.class, new Intent().putExtra("guideid", "3")
                .putExtra("countryInfoId", "").putExtra("continentId", "").putExtra("country", "").putExtra("flag", ""));
        // With no country the commodity pager stays hidden.
        assertEquals(View.GONE, form.findViewById(R.id.rl_viewpager).getVisibility());
        click(form, R.id.toorder);
        waitForToast("请上传产品图片");

        String uploaded = null;
        for (int i = 0; i < 2; i++) { // after a failed check, a second picture in the slot replaces the first
            server.store.uploads.clear();
            click(form, R.id.img1); // camera, then crop: the device writes the cropped picture
            tapInDialog("拍照");
            Intent camera = next(form);
            // An OK from the camera makes the form start the crop intent.
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
            Intent crop = next(form);
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            // The crop writes to the EXTRA_OUTPUT file, so the test writes the picture there
            // itself.
            File photo = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            // mkdirs is true only if it made the folder, and only then is the folder removed
            // afterwards.
            boolean made = photo.getParentFile().mkdirs();
            try {
                Files.write(photo.toPath(), new byte[] {1, 2, 3});
                shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
                waitForToast("上传成功");
            } finally {
                photo.delete();
                if (made) {
                    photo.getParentFile().delete();
                }
            }
            // Uploads were cleared first, so the one key is this round's picture.
            uploaded = server.store.uploads.keySet().iterator().next();
            assertEquals(3, server.store.uploads.get(uploaded).length);

            click(form, R.id.toorder);
            // The photo check now passes and the next check, the country, fails.
            waitForToast("请选择国家");
        }
        click(form, R.id.selected_country);
        Intent toCountries = next(form);
        MyWebActivity web = start(MyWebActivity.class, toCountries);
        assertEquals("http://www.shop.example/goToSelectCountry.do", loaded(web));
        // Calls the page's country bridge with the chosen country as JSON; the web screen sets its
        // result for the form.
        page(web).selectCountry("{\"id\":\"31\",\"name\":\"韩国\",\"imgurl\":\"/img/flag/31.png\"}", "");
        shadowOf(form).receiveResult(toCountries, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("韩国", text(form, R.id.country_name));

        click(form, R.id.toorder);
        // The title is checked after the country, then the address.
        waitForToast("请填写需求标题");
        type(form, R.id.commodityName, "面膜");
        click(form, R.id.toorder);
        waitForToast("请收货地址");
        int orders = server.store.rows("orders").size();
        // The address is added on the page first, then picked as entry 2.
        pickAddress(form, 2, "consignee=赵六&phone=13900000006&province=江苏省&city=南京市&area=鼓楼区&address=中山路1号");
        click(form, R.id.toorder);
        // A complete order finishes the form.
        waitFor(form::isFinishing);
        assertEquals(orders + 1, server.store.rows("orders").size());
        JSONObject o = last("orders");
        assertEquals("5", o.getString("addressId")); // added on the address page
        assertEquals("31", o.getString("countryId"));
        assertEquals("面膜", o.getString("name"));
        // The order holds the second upload, which replaced the first in the same slot.
        assertEquals(uploaded, o.getString("imgs"));
    }

    @Test
    public void postCommodityFillsTheForm() {
        loginAs("1");
        AppointmentHelpActivity form = start(AppointmentHelpActivity.class, new Intent().putExtra("guideid", "3")
                .putExtra("countryInfoId", "39").putExtra("country", "法国").putExtra("flag", "/img/flag/39.png")
                .putExtra("from", "bbq").putExtra("commodityId", "6"));
        // Opened with a commodity id, the form shows that commodity's dialog by itself once its
        // data arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("兰蔻小黑瓶", ((TextView) d.findViewById(R.id.commodityName)).getText().toString());
        shadowOf(d).clickOn(R.id.ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("兰蔻小黑瓶", text(form, R.id.commodityName));
        assertEquals("780(RMB)", text(form, R.id.price));
        for (int i = 0; i < 4; i++) {
            click(form, R.id.jia);
        }
        assertEquals("3", text(form, R.id.num)); // at most maxPurchaseNumber
        click(form, R.id.num); // the picker's 10 is capped too, and - steps from it
        View ok = byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((NumberPicker) ((ViewGroup) ok.getParent().getParent()).getChildAt(1)).setValue(9);
        tap(ok);
        assertEquals("3", text(form, R.id.num));
        click(form, R.id.jian);
        assertEquals("2", text(form, R.id.num));
        assertEquals("法国", text(form, R.id.country_name));
    }

    /** The address page (tag 14): the user adds the address given ("k=v&...", or none) there, then picks entry i; the answer
     *  goes back to the form. */
    private void pickAddress(AppointmentHelpActivity form, int i, String add) throws Exception {
        click(form, R.id.add_address);
        Intent toAddresses = next(form);
        MyWebActivity web = start(MyWebActivity.class, toAddresses);
        // The address page is loaded with the logged-in user's session id.
        assertEquals("http://www.shop.example/address_detail.do?from=select&sessionId=test-session-1", loaded(web));
        if (add != null) {
            // Adds the address given as form fields on the page before an entry is picked.
            fetch(web, add);
        }
        tapEntry(web, i);
        // Hands the web screen's result code and intent back to the form, as the system would.
        shadowOf(form).receiveResult(toAddresses, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    private JSONObject last(String table) {
        java.util.List<JSONObject> t = server.store.rows(table);
        // The row added last, for a table that is not empty.
        return t.get(t.size() - 1);
    }

    private static int icon(Activity a, int id) {
        // The resource the view's drawable was made from, so tests can tell the follow icons
        // apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView lv, int i) {
        // The list gets an exact 480×4000 size and is laid out, so its rows exist as children;
        // getChildAt counts from the first row shown, which fits these short lists.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        return lv.getChildAt(i);
    }

    private static String rowText(ListView lv, int i, int id) {
        return text(row(lv, i), id);
    }
}
