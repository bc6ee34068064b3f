/*
 * Binds PlayQuan items to rows showing a description, up to three images, location, badges, stock,
 * prices and a live countdown, and sends praise and order requests for an item. getView keeps
 * countdownbean parallel to list, one bean per position, and tags each row's time view with the
 * bean it shows. The Handler tick lowers every bean and repaints only those whose view still
 * carries them in its tag, so beans outlive the rows that once showed them. dz and toBuy post
 * through Util.postRequest and act only when the JSON reply has a status of "0".
 */
package com.talsanex.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.ShowBigPicActivity;
import com.talsanex.user.bean.Commodity;
import com.talsanex.user.bean.CountdownBean;
import com.talsanex.user.bean.PlayQuan;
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

/**
 * Lists PlayQuan items with one shared countdown: a single Handler ticks every tracked item's
 * remaining seconds once per second. Image paths are appended to a fixed host prefix.
 */
public class GuidePlayAdapter extends BaseAdapter {


    /**
     * Held by reference, not copied, and getView writes each item's left_time back into it.
     */
    private List<PlayQuan> list;
    /**
     * The application-wide instance from MyApplication, used for the images and the flag.
     */
    private BitmapUtils bitmapUtils;
    CustomAlertDialog3 customAlertDialog3;
    Commodity commodity;
    /**
     * Entry i pairs with list item i. Entries are appended in list order by getView and never
     * removed in this class.
     */
    List<CountdownBean> countdownbean = new ArrayList<CountdownBean>();

    public GuidePlayAdapter(List<PlayQuan> list) {
        super();
        this.list = list;
        bitmapUtils = MyApplication.getInstance().bitmapUtils;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Starts true so that the first getView posts the first tick. Only the tick sets it back to
     * true, and it does so once no bean has time left.
     */
    private boolean tickStopped = true;
    /**
     * Message 1 is one tick. Every tracked bean drops by one second, and the tick re-posts itself
     * only while at least one bean still had time left. Once all reach zero the loop stops and
     * tickStopped is set again, so the next getView starts it for the beans that come with a later page.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Set by any bean that still had time before this tick. One such bean is
                    // enough to queue another tick a second later.
                    boolean isContinue = false;
                    CountdownBean bean;
                    for (int i = 0; i < countdownbean.size(); i++) {
                        bean = countdownbean.get(i);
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
                        // A bound bean that is already at zero is painted grey with the ended
                        // text. It is not lowered further and does not keep the loop alive.
                        if (miao <= 0) {
                            bean.getTimeTv().setText("已结束");
                            bean.getTimeTv().setTextColor(0xffacacac);
                            continue;
                        } else {
                            isContinue = true;
                            // For example, a bean at 90 drops to 89, and its row shows
                            // Util.dateDiff(89) in red.
                            miao = miao - 1;
                            bean.setMiao(miao);
                        }
                        bean.getTimeTv().setText(Util.dateDiff(miao));
                        bean.getTimeTv().setTextColor(0xffff0000);
                        countdownbean.set(i, bean);
                    }
                    if (isContinue) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        tickStopped = true;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View getView(final int i, View view, final ViewGroup parent) {
        ViewHolder holder = null;
        // getView starts the tick only when it is not running. Posting on every call would queue
        // parallel ticks and make the countdown run faster than one second per second.
        if (tickStopped) {
            tickStopped = false;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        // A recycled row brings its ViewHolder in its tag. Only new rows inflate the layout and
        // look up their views.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_guideplay, null);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.location = (TextView) view.findViewById(R.id.location);
            holder.ftv = (FlowTextView) view.findViewById(R.id.ftv);
            holder.national_flag = (ImageView) view.findViewById(R.id.national_flag);
            holder.img1 = (ImageView) view.findViewById(R.id.img1);
            holder.img2 = (ImageView) view.findViewById(R.id.img2);
            holder.img3 = (ImageView) view.findViewById(R.id.img3);
            holder.stock = (TextView) view.findViewById(R.id.stock);
            holder.beforeDiscountPrice = (TextView) view
                    .findViewById(R.id.beforeDiscountPrice);
            holder.afterDiscountPrice = (TextView) view
                    .findViewById(R.id.afterDiscountPrice);
            holder.by = (TextView) view
                    .findViewById(R.id.by);
            holder.hs = (TextView) view
                    .findViewById(R.id.hs);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // One bean per item, at the item's position, made as soon as the item is in the list: it
        // counts down whether a row shows the item or not, and a row bound to the item goes on from
        // it. The row's time view is tagged with the bean it shows; the ended text counts as zero.
        while (countdownbean.size() < list.size()) {
            // Any left_time other than the ended text must be a whole number of seconds, or
            // Long.parseLong throws.
            String left_time = list.get(countdownbean.size()).left_time;
            CountdownBean bean = new CountdownBean();
            bean.setMiao("已结束".equals(left_time) ? 0 : Long.parseLong(left_time));
            countdownbean.add(bean);
        }
        CountdownBean bean = countdownbean.get(i);
        // On a recycled row, the bean shown before still points at this view but no longer matches
        // its tag, so from now on the tick lowers it without painting.
        bean.setTimeTv(holder.time);
        holder.time.setTag(bean);
        // 商品内容
        final PlayQuan biBiQuan = list.get(i);
        // The item's left_time follows its bean, so setTime below shows where the countdown is.
        biBiQuan.left_time = "" + bean.getMiao();

        // Every plain space is stripped before Html.fromHtml parses the text. A null describe
        // throws here.
        String describe = biBiQuan.describe;
        String replace = describe.replaceAll(" ", "");
        Spanned fromHtml = Html.fromHtml(replace);
        holder.ftv.setText(fromHtml);
        holder.ftv.setTextColor(0xff343434);
        // 自定义的时间转换类
        setTime(holder, biBiQuan);
        final String imgUrls = biBiQuan.imgUrls;// 图片
        // imgUrls is a comma-separated list of relative paths, and only the first three are shown.
        // With "a,b,c,d", slots show a, b and c, and tapping img2 opens ShowBigPicActivity with
        // the whole string and position 1.
        if (imgUrls != null && imgUrls.length() > 0) {
            final String[] imgurl = imgUrls.split(",");

            holder.img1.setVisibility(View.VISIBLE);
            // Each path is appended to the fixed host prefix before loading.
            bitmapUtils.display(holder.img1, "http://www.shop.example" + imgurl[0]);
            holder.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    parent
                            .getContext()
                            .startActivity(
                                    new Intent(parent.getContext(),
                                            ShowBigPicActivity.class).putExtra(
                                            "imgUrls", imgUrls).putExtra(
                                            "position", 0));

                }
            });
            if (imgurl.length > 1) {
                holder.img2.setVisibility(View.VISIBLE);
                bitmapUtils.display(holder.img2, "http://www.shop.example" + imgurl[1]);
                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        parent.getContext().startActivity(
                                new Intent(parent.getContext(),
                                        ShowBigPicActivity.class).putExtra(
                                        "imgUrls", imgUrls).putExtra("position",
                                        1));
                    }
                });
            } else {
                // Hiding slots with no path also clears images a recycled row kept from its
                // previous item.
                holder.img2.setVisibility(View.GONE);
            }
            if (imgurl.length > 2) {
                holder.img3.setVisibility(View.VISIBLE);
                bitmapUtils.display(holder.img3, "http://www.shop.example" + imgurl[2]);
                holder.img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        parent.getContext().startActivity(
                                new Intent(parent.getContext(),
                                        ShowBigPicActivity.class).putExtra(
                                        "imgUrls", imgUrls).putExtra("position",
                                        2));
                    }
                });
            } else {
                holder.img3.setVisibility(View.GONE);
            }
        } else {
            holder.img1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.GONE);
            holder.img3.setVisibility(View.GONE);
        }
        holder.location.setText("当前位置：" + biBiQuan.continent_name + "," + biBiQuan.country_name);
        //判断是否包邮、含税
        boolean by = "1".equals(biBiQuan.isExpressFeeIncluded);
        if (by) {
            holder.by.setVisibility(View.VISIBLE);
        } else {
            holder.by.setVisibility(View.GONE);
        }
        boolean hs = "1".equals(biBiQuan.isTaxIncluded);
        if (hs) {
            holder.hs.setVisibility(View.VISIBLE);
        } else {
            holder.hs.setVisibility(View.GONE);
        }
        holder.stock.setText("商品库存：" + biBiQuan.stock + "件");
        holder.beforeDiscountPrice.setText("￥" + biBiQuan.beforeDiscountPrice);
        // Sets the paint flags to strike-through alone, so the original price appears crossed out.
        holder.beforeDiscountPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.afterDiscountPrice.setText("￥" + biBiQuan.afterDiscountPrice);
        bitmapUtils.display(holder.national_flag, "http://www.shop.example" + biBiQuan.national_flag);
        return view;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        FlowTextView ftv;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        TextView location;
        TextView time;
        ImageView national_flag;
        TextView stock;
        TextView beforeDiscountPrice;
        TextView afterDiscountPrice;
        TextView by;
        TextView hs;
    }

    /**
     * Reads left_time as an int. The ended text, or a value of zero or less, shows grey ended
     * text. A positive count shows Util.dateDiff in red. Any other non-numeric text, or a count
     * beyond int range, throws NumberFormatException.
     */
    public void setTime(ViewHolder holder, final PlayQuan biBiQuan) {//自定义的时间转换类
        if (!"已结束".equals(biBiQuan.left_time)) {
            int left_time = Integer.parseInt(biBiQuan.left_time);
            if (left_time <= 0) {//已结束
                holder.time.setText("已结束");
                holder.time.setTextColor(0xffacacac);
            } else {//未开始或者进行中
                holder.time.setText(Util.dateDiff(left_time));
                holder.time.setTextColor(0xffff0000);
            }

        } else {//已结束
            holder.time.setText("已结束");
            holder.time.setTextColor(0xffacacac);
        }
    }

    //赞
    public void dz(final Context context, final PlayQuan playQuan) {
        // Sends the stored sessionId and the item id to praiseLiveZone.do. On status "0",
        // praise_num becomes the new count, and praise_status decides has_praised: a negative
        // value means "0", any other value means "1".
        RequestParams params = new RequestParams();
        String sessionId = Util.getSharedPref(context, "sessionId");
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("id", playQuan.id);
        Util.postRequest(params, "/praiseLiveZone.do", new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int praiseCount = Integer.parseInt(playQuan.praiseCount);
                    if ("0".equals(jsonObject.optString("status"))) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        int praise_status = Integer.parseInt(data.optString("praise_status"));
                        if (praise_status < 0) {
                            playQuan.has_praised = "0";
                            playQuan.praiseCount = data.optString("praise_num");
                        } else {
                            playQuan.praiseCount = data.optString("praise_num");
                            playQuan.has_praised = "1";
                        }
                    }
                    // Repaints the list even when the status was not "0".
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing and shows nothing.
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });

    }

    /**
     * Asks generate_order.do for an order of type 3 for live zone zbid. On status "0", the reply's
     * data is taken as the order number and passed to MyWebActivity with tag "5".
     */
    public void toBuy(final Context context, String zbid) {//创建购买商品订单
        String sessionId = Util.getSharedPref(context, "sessionId");
        RequestParams params = new RequestParams();
        params.addBodyParameter("liveZoneId", zbid);
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("orderType", "3");
        Util.postRequest(params, "/generate_order.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("0".equals(object.optString("status"))) {
                        String orderMainNo = object.optString("data");
                        context.startActivity(new Intent(context,
                                MyWebActivity.class).putExtra("tag", "5")
                                .putExtra("orderMainNo", orderMainNo));
                    }
                    // The server's msg is toasted whether or not an order was made.
                    Util.getToast(context, object.optString("msg"));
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
     * Cancels the pending tick so the handler stops re-posting after the host is gone. getView
     * will not restart it afterwards, since tickStopped stays false.
     */
    public void removeMessages() {
        handler.removeMessages(1);
    }
}
