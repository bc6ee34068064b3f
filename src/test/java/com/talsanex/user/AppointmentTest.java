package com.talsanex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.activity.GuideDetailActivity;
import com.talsanex.user.activity.GuideListActivity;
import com.talsanex.user.activity.my.FullImgActivity;
import com.talsanex.user.bean.Guide;
import com.talsanex.user.util.MyDbUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Issue 8: the guide list, the guide detail and the order form. */
public class AppointmentTest extends JobTest {

    @Test
    public void quickCountryOpensItsGuideListWithFiltersAndPaging() throws Exception {
        loginAs("1");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.yyb).performClick(); // the appointment tab
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.rb);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Intent toList = next(main);
        assertEquals(GuideListActivity.class.getName(), toList.getComponent().getClassName());
        GuideListActivity list = start(GuideListActivity.class, toList);
        ListView lv = (ListView) list.findViewById(R.id.list);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("亚洲", text(list, R.id.tv_state));
        assertEquals("日本", text(list, R.id.tv_country));
        assertEquals(2, MyDbUtils.getDbUtil(list).findAll(Guide.class).size());

        click(list, R.id.attention); // user 1 follows guides 1 and 2; only 1 guides in Japan
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("日本·田中", rowText(lv, 0, R.id.g_name));
        click(list, R.id.all_guide);
        waitFor(() -> lv.getAdapter().getCount() == 2);

        server.store.pageSize = 5;
        click(list, R.id.state); // continents: 全球 shows every guide, 5 to a page
        ListView continents = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.fenlei_list);
        shadowOf(continents).clickFirstItemContainingText("全球");
        waitFor(() -> lv.getAdapter().getCount() == 5);
        pullUp(lv);
        waitFor(() -> lv.getAdapter().getCount() == 8);
        assertEquals("全球", text(list, R.id.tv_state));

        click(list, R.id.state); // Europe, then France: guides 3 and 7
        shadowOf(continents).clickFirstItemContainingText("欧洲");
        waitFor(() -> "欧洲".equals(text(list, R.id.tv_state)));
        click(list, R.id.country);
        ListView countries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.fenlei_list);
        waitFor(() -> countries.getAdapter().getCount() == 3);
        shadowOf(countries).clickFirstItemContainingText("法国");
        waitFor(() -> lv.getAdapter().getCount() == 2 && "法国·皮埃尔".equals(rowText(lv, 0, R.id.g_name)));

        row(lv, 0).findViewById(R.id.checkta).performClick();
        Intent form = next(list);
        assertEquals(AppointmentHelpActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("3", form.getStringExtra("guideid"));
        assertEquals("39", form.getStringExtra("countryInfoId"));
        assertEquals("法国", form.getStringExtra("country"));
        assertEquals("/img/flag/39.png", form.getStringExtra("flag"));
    }

    @Test
    public void guideRowOpensDetailWithTripsLiveZonesAndFollow() {
        loginAs("1");
        server.store.pageSize = 1;
        for (int i = 0; i < 4; i++) { // an itinerary longer than the screen
            server.store.t("trips").add(JSON.parseObject("{guideId:1,startCity:'上海',countryId:'32',start_time:'2025-10-0" + i + "'}"));
        }
        GuideListActivity list = start(GuideListActivity.class, new Intent()
                .putExtra("countryid", "32").putExtra("continentId", "1"));
        ListView guides = (ListView) list.findViewById(R.id.list);
        waitFor(() -> guides.getAdapter() != null && guides.getAdapter().getCount() == 1);
        row(guides, 0).findViewById(R.id.root).performClick();
        Intent toDetail = next(list);
        assertEquals("1", toDetail.getStringExtra("guideId"));

        GuideDetailActivity detail = start(GuideDetailActivity.class, toDetail);
        Intent hint = next(detail);
        assertEquals(FullImgActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals("2", hint.getStringExtra("tag"));
        waitFor(() -> "日本·田中".equals(text(detail, R.id.g_name)));
        assertEquals("4.8", text(detail, R.id.tv_rate)); // the score, as the other screens show it
        assertEquals("已完成126单", text(detail, R.id.finish_order));
        assertEquals("ID:G1001", text(detail, R.id.g_id));

        ListView trips = (ListView) detail.findViewById(R.id.xc_list);
        waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getCount() == 6);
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
        pullUp(zones);
        waitFor(() -> zones.getAdapter().getCount() == 2);

        click(detail, R.id.iv_gz); // user 1 follows guide 1: unfollow, then follow again
        waitFor(() -> icon(detail, R.id.iv_gz) == R.mipmap.guide_ugz);
        assertEquals("[2]", server.store.find("users", "id", "1").getString("follows"));
        click(detail, R.id.iv_gz);
        waitFor(() -> icon(detail, R.id.iv_gz) == R.mipmap.guide_gz);
        assertEquals("[2,1]", server.store.find("users", "id", "1").getString("follows"));

        assertNull(next(start(GuideDetailActivity.class, toDetail))); // the hint shows once
    }

    private static int icon(android.app.Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView lv, int i) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        return lv.getChildAt(i);
    }

    private static String rowText(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end and pulls it up further, as a finger would; lets the delayed load start. */
    private static void pullUp(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = (View) lv.getParent();
        long t = SystemClock.uptimeMillis();
        int[] ys = {600, 100, 100};
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        for (int y : ys) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
