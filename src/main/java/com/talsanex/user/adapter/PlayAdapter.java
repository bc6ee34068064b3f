/*
 * Binds a list of PlayQuan items into item_play rows and runs a per-item countdown beside them.
 * countdownbean grows in step with the list inside getView. A one-second Handler tick decrements
 * every bean and repaints the time and buy views of rows that still show that bean. getView starts
 * the tick when it is idle, and the tick stops itself once no bean has time left. Row taps open
 * the picture, guide detail or purchase screens, or post messages 7, 8 and 9 to
 * PlayFragment.handler. dz and toBuy send requests through Util.postRequest, and dz writes the
 * praise result back into the item before refreshing the list.
 */
package com.talsanex.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.GuideDetailActivity;
import com.talsanex.user.activity.PlaySelectedNumActivity;
import com.talsanex.user.activity.ShowBigPicActivity;
import com.talsanex.user.bean.Commodity;
import com.talsanex.user.bean.CountdownBean;
import com.talsanex.user.bean.PlayQuan;
import com.talsanex.user.bean.Share_cricles_comment;
import com.talsanex.user.fragment.PlayFragment;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomAlertDialog3;
import com.talsanex.user.view.flowtextview.FlowTextView;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAdapter extends BaseAdapter {
    /**
     * Held by reference, so getCount follows any change the caller makes to this list. Bean i in
     * countdownbean belongs to item i by index alone.
     */
    private List<PlayQuan> list;
    private BitmapUtils bitmapUtils;
    Commodity commodity;
    CustomAlertDialog3 customAlertDialog3;
    /**
     * Runs parallel to list. getView only appends to it, and handler reads every entry on each
     * tick.
     */
    List<CountdownBean> countdownbean = new ArrayList<CountdownBean>();
    /**
     * Makes sure the one-second tick is started only once at a time. The tick sets it back to true
     * when it stops, so a later getView (a later page's rows) starts it again.
     */
    private boolean tickStopped =true;

    public PlayAdapter(List<PlayQuan> list) {
        this.list = list;
        // Shared image loader from the application instance, used for the avatar, up to three
        // pictures and the flag.
        bitmapUtils = MyApplication.getInstance().bitmapUtils;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A row bound while the tick is not running schedules it. The handler then reschedules
        // itself while any tracked countdown still has time left.
        if (tickStopped){
            tickStopped = false;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        final ViewHolder holder;
        // A fresh row looks up all its views once and keeps them in a ViewHolder tag. A recycled
        // row reuses that holder, so every view below must be set again on each bind, whatever the
        // previous item left in it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_play, null);
            holder.c_name = (TextView) convertView.findViewById(R.id.g_name);
            holder.head_icon = (ImageView) convertView.findViewById(R.id.g_head);
            holder.hxb = (ImageView) convertView.findViewById(R.id.hxb);
            holder.zan = (ImageView) convertView.findViewById(R.id.zan);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.fensi = (TextView) convertView.findViewById(R.id.fensi);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            holder.finishh_order = (TextView) convertView.findViewById(R.id.finishh_order);
            holder.ftv = (FlowTextView) convertView.findViewById(R.id.ftv);
            holder.listView = (LinearLayout) convertView.findViewById(R.id.lv_pinglun);
            holder.national_flag = (ImageView) convertView.findViewById(R.id.national_flag);
            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
            holder.stock = (TextView) convertView.findViewById(R.id.stock);
            holder.beforeDiscountPrice = (TextView) convertView.findViewById(R.id.beforeDiscountPrice);
            holder.afterDiscountPrice = (TextView) convertView.findViewById(R.id.afterDiscountPrice);
            holder.commentcount = (TextView) convertView.findViewById(R.id.pinglun);
            holder.praisecount = (TextView) convertView.findViewById(R.id.love);
            holder.iv_love = (ImageView) convertView.findViewById(R.id.iv_love);
            holder.tobuy = (TextView) convertView.findViewById(R.id.tobuy);
            holder.more = (TextView)convertView.findViewById(R.id.more);
            holder.by = (TextView)convertView.findViewById(R.id.by);
            holder.hs = (TextView)convertView.findViewById(R.id.hs);

            holder.ll_comment = (LinearLayout)convertView.findViewById(R.id.ll_comment);
            holder.ll_dz = (LinearLayout)convertView.findViewById(R.id.ll_dz);
            holder.ll_pinglun = (LinearLayout) convertView.findViewById(R.id.ll_pinglun);
            holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);

            holder.toguide = (RelativeLayout)convertView.findViewById(R.id.toguide);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // One bean per item, at the item's position, made as soon as the item is in the list. Each
        // bean holds the item's remaining seconds and the handler decrements them whether a row
        // shows the item or not, so a row bound to the item again goes on from them. The row's
        // time view is tagged with the bean it shows; the ended text counts as zero seconds.
        while (countdownbean.size() < list.size()) {
            // The next index without a bean is countdownbean.size(). Example: 5 items and 3 beans
            // make beans for items 3 and 4, in that order. Text that is neither the ended marker
            // nor a whole number makes Long.parseLong throw NumberFormatException.
            String left_time = list.get(countdownbean.size()).left_time;
            CountdownBean bean = new CountdownBean();
            bean.setMiao("已结束".equals(left_time) ? 0 : Long.parseLong(left_time));
            countdownbean.add(bean);
        }
        CountdownBean bean = countdownbean.get(position);
        // The bean now drives this row's time and buy views. A bean bound to this recycled row
        // earlier still points at the same views, but from now on it fails the tag check in
        // handler, so it stops painting them.
        bean.setTimeTv(holder.time);
        bean.setTobuy(holder.tobuy);
        holder.time.setTag(bean);

        final PlayQuan biBiQuan = list.get(position);
        // The item's left_time follows its bean, so setTime below shows where the countdown is.
        biBiQuan.left_time = "" + bean.getMiao();

        // Every plain space character is removed before the description is parsed as HTML.
        String mix = biBiQuan.describe.replaceAll(" ", "");
        Spanned span = Html.fromHtml(mix);
        holder.ftv.setText(span);
        holder.ftv.setTextColor(0xFF343434);


        // guide_headPhoto is a path appended to the fixed host; the item pictures and the flag use
        // the same prefix.
        bitmapUtils.display(holder.head_icon, "http://www.shop-host.example"
                + biBiQuan.guide_headPhoto);
        holder.c_name.setText(biBiQuan.xingDaoYou);

        // Runs after left_time has been synced with the bean, so a rebound row shows the current
        // remaining time at once instead of waiting for the next tick.
        setTime(holder, biBiQuan);

        // Any value other than "1", including null, shows the unpraised icon.
        if ("1".equals(biBiQuan.has_praised)){
            holder.iv_love.setImageResource(R.mipmap.love);
        }else {
            holder.iv_love.setImageResource(R.mipmap.zan);
        }



        final String imgUrlsStr = biBiQuan.imgUrls;
        // imgUrls is a comma-separated list of paths, and at most the first three are shown, one
        // per slot. Example: "a.jpg,b.jpg" shows img1 and img2 and hides img3, while null or empty
        // hides all three. Each tap passes the whole string plus the tapped index to
        // ShowBigPicActivity.
        if (imgUrlsStr!=null && imgUrlsStr.length()>0) {
            String[] imgurl = imgUrlsStr.split(",");
            holder.img1.setVisibility(View.VISIBLE);
            bitmapUtils.display(holder.img1, "http://www.shop-host.example"
                    + imgurl[0]);
            holder.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parent.getContext(), ShowBigPicActivity.class);
                    intent.putExtra("imgUrls", imgUrlsStr);
                    intent.putExtra("position", 0);
                    parent.getContext().startActivity(intent);
                }
            });
            if (imgurl.length > 1){
                bitmapUtils.display(holder.img2, "http://www.shop-host.example"
                        + imgurl[1]);
                holder.img2.setVisibility(View.VISIBLE);
                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(parent.getContext(), ShowBigPicActivity.class);
                        intent.putExtra("imgUrls", imgUrlsStr);
                        intent.putExtra("position", 1);
                        parent.getContext().startActivity(intent);
                    }
                });
            }else {
                holder.img2.setVisibility(View.GONE);
            }
            if (imgurl.length > 2){
                holder.img3.setVisibility(View.VISIBLE);
                bitmapUtils.display(holder.img3, "http://www.shop-host.example"
                        + imgurl[2]);
                holder.img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(parent.getContext(), ShowBigPicActivity.class);
                        intent.putExtra("imgUrls", imgUrlsStr);
                        intent.putExtra("position", 2);
                        parent.getContext().startActivity(intent);
                    }
                });
            }else {
                holder.img3.setVisibility(View.GONE);
            }
        }else {
            holder.img1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.GONE);
            holder.img3.setVisibility(View.GONE);
        }



        // Praise toggle: dz sends the request and refreshes the list when the reply comes back.
        holder.ll_dz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dz(parent.getContext(),biBiQuan);
            }
        });
        // Comment and share taps are handed to PlayFragment.handler as what 7 and what 8. Each
        // carries the item id in obj and the row position in arg1.
        holder.ll_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.obj = biBiQuan.id;
                message.arg1 = position;
                message.what = 7;
                PlayFragment.handler.sendMessage(message);
            }
        });
        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.obj = biBiQuan.id;
                message.arg1 = position;
                message.what = 8;
                PlayFragment.handler.sendMessage(message);
            }
        });


        holder.toguide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // guideId is turned into a string with +"" before it is put as the extra.
                parent.getContext().startActivity(new Intent(parent.getContext(),GuideDetailActivity.class).putExtra("guideId", biBiQuan.guideId+""));
            }
        });
        holder.commentcount.setText(biBiQuan.commentCount);
        holder.praisecount.setText(biBiQuan.praiseCount);
        holder.location.setText("当前位置：" + biBiQuan.continent_name
                + "," + biBiQuan.country_name);

        // Comment rows are rebuilt on every bind. removeAllViews drops the rows a recycled view
        // held for its previous item.
        if (biBiQuan.comments != null && biBiQuan.comments.size()>0) {
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_comment.setVisibility(View.VISIBLE);
                holder.listView.removeAllViews();
                for (int i = 0; i < biBiQuan.comments.size(); i++) {
                    final  Share_cricles_comment scomment = biBiQuan.comments.get(i);
                    View comment = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_comment_zb, null);
                    TextView tv_content = (TextView) comment.findViewById(R.id.content);
                    TextView tv_name = (TextView) comment.findViewById(R.id.name);
                    TextView tv_time = (TextView) comment.findViewById(R.id.time);
                    tv_time.setText(scomment.create_time);

                    comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message message = Message.obtain();
                            message.obj = scomment.username;
                            message.arg1 =  position;
                            // A tap on a comment posts what 9 with the commenter's name in obj,
                            // the row position in arg1 and the commenter's id in arg2. userId must
                            // be a decimal int, or Integer.parseInt throws NumberFormatException.
                            message.arg2 = Integer.parseInt(scomment.userId);
                            message.what = 9;
                            PlayFragment.handler.sendMessage(message);
                        }
                    });
                    // replierId "0" marks a plain comment, shown as "name:" followed by the text.
                    // Otherwise the text starts with 回复, then the replier name and a full-width
                    // colon, and the name is coloured from index 2, just after the two-character
                    // prefix. Example: replier_name "Li" colours characters 2 and 3, since the
                    // span end of 4 is exclusive.
                    if ("0".equals(scomment.replierId)){
                        tv_name.setText(scomment.username+":");
                        tv_content.setText(scomment.comment);
                    }else {
                        tv_name.setText(scomment.username);
                        String s = "回复"+scomment.replier_name+"："+scomment.comment;
                        SpannableString ss = new SpannableString(s);
                        ss.setSpan(new ForegroundColorSpan(0xFF009FE8),2,2+scomment.replier_name.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_content.setText(ss);
                    }

                    holder.listView.addView(comment);
                }

        }else {
            holder.ll_comment.setVisibility(View.GONE);
            holder.listView.setVisibility(View.GONE);
        }
        // guide_score must parse as a float for the rating bar. Only the exact text "0" hides the
        // numeric score, so "0.0" still shows it.
        holder.ratingbar.setRating(Float.parseFloat(biBiQuan.guide_score));

        if (biBiQuan.guide_score.equals("0")){
            holder.tv_rate.setVisibility(View.GONE);
        }else {
            holder.tv_rate.setVisibility(View.VISIBLE);
            holder.tv_rate.setText(biBiQuan.guide_score);

        }

        holder.fensi.setText("粉丝：" + biBiQuan.fans_number);
        holder.finishh_order.setText("已完成" + biBiQuan.order_number + "单>");

        // Each badge shows only for the value "1". Any other value hides it, which also resets a
        // recycled row.
        if ("1".equals(biBiQuan.isFreeHelp)) {
            holder.hxb.setVisibility(View.VISIBLE);
        } else {
            holder.hxb.setVisibility(View.GONE);
        }
        if ("1".equals(biBiQuan.isExpressFeeIncluded)) {
            holder.by.setVisibility(View.VISIBLE);
        } else {
            holder.by.setVisibility(View.GONE);
        }
        if ("1".equals(biBiQuan.isTaxIncluded)) {
            holder.hs.setVisibility(View.VISIBLE);
        } else {
            holder.hs.setVisibility(View.GONE);
        }

        holder.stock.setText("商品库存：" + biBiQuan.stock + "件");
        holder.beforeDiscountPrice.setText("￥" + biBiQuan.beforeDiscountPrice);
        // setPaintFlags replaces the text paint flags with strike-through alone, which marks the
        // pre-discount price.
        holder.beforeDiscountPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.afterDiscountPrice.setText("￥" + biBiQuan.afterDiscountPrice);
        holder.tobuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole PlayQuan goes to the purchase screen as an extra, so it must be
                // Serializable or Parcelable for putExtra to accept it.
                parent.getContext().startActivity(new Intent(parent.getContext(),PlaySelectedNumActivity.class).putExtra("bibiquan",biBiQuan));
            }
        });
        bitmapUtils.display(holder.national_flag, "http://www.shop-host.example"
                + biBiQuan.national_flag);
        return convertView;
    }

    /**
     * Sets the initial countdown state of a row. "已结束" or a value of 0 or less gives the ended
     * look and a non-clickable buy button. A positive value shows Util.dateDiff text and a
     * clickable button. Here left_time is parsed as an int, while getView parses it as a long.
     */
    public void setTime(ViewHolder holder,PlayQuan biBiQuan){
        if (!"已结束".equals(biBiQuan.left_time)){
            int left_time  = Integer.parseInt(biBiQuan.left_time);
            if (left_time<=0) {
                holder.time.setText("已结束");
                holder.time.setTextColor(0xFFACACAC);
                holder.tobuy.setBackgroundColor(0xFFE9E9E9);
                holder.tobuy.setClickable(false);
            }else {
                holder.time.setText(Util.dateDiff(left_time));
                holder.time.setTextColor(0xFFFF0000);
                holder.tobuy.setBackgroundColor(0xFF1A9BFC);
                holder.tobuy.setClickable(true);
            }
        }else {
            holder.time.setText("已结束");
            holder.time.setTextColor(0xFFACACAC);
            holder.tobuy.setBackgroundColor(0xFFE9E9E9);
            holder.tobuy.setClickable(false);
        }
    }

    /**
     * Per-row view lookups, created once per inflated row and kept as that row's tag.
     */
    public class ViewHolder {
        TextView c_name; //向导名称
        ImageView head_icon; //头像
        ImageView hxb;
        ImageView zan;       //点赞
        TextView time;       //倒计时
        TextView tv_rate;    //评分
        TextView fensi;      //粉丝
        TextView location;   //位置
        RatingBar ratingbar; //星级
        TextView finishh_order;//已完成订单数量
        FlowTextView ftv;     //描述
        LinearLayout listView; //评论列表
        ImageView national_flag;//国旗
        ImageView img1;//图片
        ImageView img2;//图片
        ImageView img3;//图片
        TextView stock;
        TextView beforeDiscountPrice;
        TextView afterDiscountPrice;
        TextView commentcount,praisecount,love;
        ImageView iv_love;
        TextView tobuy,more,by,hs;

        LinearLayout ll_comment,ll_dz,ll_pinglun,ll_share;

        RelativeLayout toguide;
    }


    /**
     * Sends the session id from shared preferences and the item id to /praiseLiveZone.do. On
     * status "0", data.praise_status decides the new state: a negative value means unpraised, zero
     * or more means praised, and data.praise_num replaces the count. Example: praise_status "-1"
     * with praise_num "4" sets has_praised to "0" and praiseCount to "4".
     */
    public void dz(final Context context,final PlayQuan playQuan){
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", Util.getSharedPref(context,"sessionId"));
        params.addBodyParameter("id", playQuan.id);

        Util.postRequest(params, "/praiseLiveZone.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    Integer.parseInt(playQuan.praiseCount);
                    if ("0".equals(jsonObject.optString("status"))){
                        JSONObject object = jsonObject.optJSONObject("data");
                        if (Integer.parseInt(object.optString("praise_status"))<0){
                            playQuan.has_praised = "0";
                            playQuan.praiseCount = object.optString("praise_num");
                        }else {
                            playQuan.praiseCount = object.optString("praise_num");
                            playQuan.has_praised = "1";
                        }
                    }
                    // Runs for every reply that parses as JSON, whatever its status, so all rows
                    // are rebound from the item fields.
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    /**
     * Asks /generate_order.do for an order of type "3" on the given item id, using the stored
     * session id. On status "0" the reply's data is the order number, and MyWebActivity opens with
     * tag "5" and that number. The reply's msg is toasted for every reply that parses.
     */
    public void toBuy(final Context context,String zbid){
        final String sessionId = Util.getSharedPref(context,"sessionId");
        RequestParams params = new RequestParams();
        params.addBodyParameter("liveZoneId", zbid);
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("orderType", "3");
        Util.postRequest(params, "/generate_order.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("0".equals(object.optString("status"))){
                        String orderMainNo = object.optString("data");
                        context.startActivity(new Intent(context,MyWebActivity.class).putExtra("tag","5").putExtra("orderMainNo",orderMainNo));
                    }
                    Util.getToast(context,object.optString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }


    /**
     * Runs once a second. Beans with time left are decremented and, where a row shows them, shown
     * in the active colours. Shown beans at 0 or below get the same ended look as setTime. The next
     * tick is scheduled only if some bean still had time at the start of this one. So a bean going from 1 to 0 shows
     * dateDiff(0) first and switches to the ended look on the following tick.
     */
    final Handler handler = new Handler() {
        // Built with the no-argument constructor, so it runs on the looper of the thread that
        // creates the adapter. It reads the same countdownbean and tickStopped that getView
        // writes.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean isContinue = false;
                    // Example: two shown beans holding 3 and 0. The first drops to 2 and shows
                    // dateDiff(2), the second gets the ended look, and the next tick is scheduled
                    // because of the first.
                    for (int i = 0; i < countdownbean.size(); i++) {
                        CountdownBean bean = countdownbean.get(i);
                        long miao = bean.getMiao();
                        // A bean whose item no row shows (not bound yet, or its row now shows
                        // another item's bean) counts down without showing.
                        if (bean.getTimeTv() == null || bean.getTimeTv().getTag() != bean) {
                            if (miao > 0) {
                                isContinue = true;
                                bean.setMiao(miao - 1);
                            }
                            continue;
                        }
                        // A shown bean already at 0 or less only gets repainted as ended; it does
                        // not keep the tick alive.
                        if (miao <= 0) {
                            bean.getTobuy().setBackgroundColor(0xFFE9E9E9);
                            bean.getTobuy().setClickable(false);
                            bean.getTimeTv().setText("已结束");
                            bean.getTimeTv().setTextColor(0xFFACACAC);
                        }else {
                            isContinue = true;
                            miao -= 1;
                            bean.setMiao(miao);
                            bean.getTimeTv().setText(Util.dateDiff(miao));
                            bean.getTimeTv().setTextColor(0xFFFF0000);
                            bean.getTobuy().setBackgroundColor(0xFF1A9BFC);
                            bean.getTobuy().setClickable(true);
                            // Puts back the same object that was read, so the list keeps its size
                            // and order.
                            countdownbean.set(i, bean);
                        }

                    }
                    if (isContinue){
                        handler.sendEmptyMessageDelayed(1,1000);
                    }else {
                        tickStopped = true;
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Removes pending tick messages. Because tickStopped stays false, later getView calls will not start
     * a new tick.
     */
    public void removeMessages(){
        handler.removeMessages(1);
    }
}
