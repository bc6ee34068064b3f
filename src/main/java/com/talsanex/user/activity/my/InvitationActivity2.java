/*
 * Static screen that explains the invitation rules. It sets the title and puts two fixed texts,
 * parsed as HTML, into two FlowTextViews in opaque blue. Taps go straight to BaseActivity.
 */
package com.talsanex.user.activity.my;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.view.flowtextview.FlowTextView;

public class InvitationActivity2 extends BaseActivity {

    private FlowTextView tv_one,tv_two;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation3);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView(){

        ((TextView)findViewById(R.id.title)).setText("邀请");

        tv_one= (FlowTextView) findViewById(R.id.one);
        tv_two= (FlowTextView) findViewById(R.id.two);

        Spanned one=Html.fromHtml("邀请好友一起体验哔帮APP，只要你的好友注册时，输入你的邀请码，你的好友可马上获得哔帮优惠券。 ");
        Spanned two=Html.fromHtml("邀请导游，向TA推荐国际导游定制专属APP，只要TA注册时输入了你的邀请码，你可获哔帮优惠券。 ");
        tv_one.setText(one);
        // ARGB value: alpha ff (fully opaque) with RGB 3399ff.
        tv_one.setTextColor(0xff3399ff);
        tv_two.setText(two);
        tv_two.setTextColor(0xff3399ff);


    }

    @Override
    public void onClick(View v) {
        // The switch has only a default branch, so all click handling comes from BaseActivity.
        super.onClick(v);
        switch (v.getId()){
            default:
                break;
        }
    }
}
