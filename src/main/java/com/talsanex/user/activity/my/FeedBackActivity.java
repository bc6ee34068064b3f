package com.talsanex.user.activity.my;

import android.os.Bundle;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;

/**
 * 帮助: a help text page (the text is in the layout).
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }
}
