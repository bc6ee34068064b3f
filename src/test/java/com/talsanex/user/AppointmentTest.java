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
import android.widget.ListView;
import android.widget.TextView;

import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.activity.GuideListActivity;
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
