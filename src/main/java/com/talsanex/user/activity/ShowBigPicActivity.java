/*
 * Shows the pictures named in the extras as a swipeable, full-size pager with an "n/total"
 * counter. onCreate splits the comma-separated paths into urls. Both the adapter and showPosition
 * read that array, so it must be set before the adapter is attached or the counter is drawn. Each
 * page is an ImageView loaded from the server host plus its path. A tap on it reaches onClick,
 * which closes the screen.
 */
package com.talsanex.user.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.util.BitmapHelp;

/**
 * The pictures of extra "imgUrls" (comma-separated paths) full size, one per page, starting at
 * extra "position". A tap closes the screen.
 */
public class ShowBigPicActivity extends BaseActivity {
    private String[] urls;
    private TextView tv_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_showbigpic);
        String imgUrls = getIntent().getStringExtra("imgUrls");
        // A missing extra gives an empty array, so getCount returns 0 and no page is built.
        // "a.jpg,b.jpg" gives two pages.
        urls = imgUrls == null ? new String[0] : imgUrls.split(",");
        tv_position = (TextView) findViewById(R.id.show_position);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The activity itself is the click listener, so a tap on any picture reaches
                // onClick and finishes the screen.
                iv.setOnClickListener(ShowBigPicActivity.this);
                BitmapHelp.getBitmapUtils(ShowBigPicActivity.this).display(iv, "http://www.shop.example" + urls[position]);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are created fresh in instantiateItem rather than recycled, so each one the
                // pager drops is removed from the container here.
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // The counter is filled here once for the start page; after that, onPageSelected refreshes
        // it on each swipe.
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        showPosition(position);
    }

    private void showPosition(int position) {
        // The counter is 1-based: position 2 of 5 pictures shows "3/5".
        tv_position.setText((position + 1) + "/" + urls.length);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }
}
