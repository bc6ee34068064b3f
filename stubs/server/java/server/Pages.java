// Stand-in for the app's backend (cannot be had): its web pages.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The web pages the app shows in its WebView, as small HTML pages computed from the Store.
// A tap on an entry hands its data to the app's "androidphone" JavaScript interface.
class Pages {
    static String esc(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static String render(Store st, String path, Map<String, String> p, String base) {
        JSONObject me = st.userBySession(p.get("sessionId"));
        Object uid = me == null ? null : me.get("id");
        Api api = new Api(st, p, null, base);
        StringBuilder b = new StringBuilder();
        List<Object> data = new ArrayList<>();
        String title;
        String call = null;
        switch (path) {
            case "/about_user.do":
                title = "1".equals(p.get("type")) ? "隐私政策" : "用户协议";
                b.append("<p>").append(title).append("：使用本应用即表示您同意本").append(title).append("。</p>");
                break;
            case "/goToSelectCountry.do":
                title = "选择国家";
                call = "selectCountry";
                for (JSONObject c : st.rows("continents")) {
                    b.append("<h3>").append(esc(c.get("chinese_name"))).append("</h3>");
                    for (JSONObject k : st.all("countries", "continentId", c.get("id"))) {
                        JSONObject o = new JSONObject();
                        o.put("id", "" + k.get("id"));
                        o.put("name", k.get("chinese_name"));
                        o.put("imgurl", k.get("imgurl"));
                        item(b, data, o, call, k.get("chinese_name"));
                    }
                }
                break;
            case "/address_detail.do": {
                // the user's addresses, and a form that adds one: it posts back here (the session stays in the query)
                title = "收货地址";
                call = "selectAddress";
                String[] f = {"consignee", "收货人", "phone", "手机号", "province", "省", "city", "市", "area", "区", "address", "详细地址"};
                JSONObject n = new JSONObject();
                for (int i = 0; i < f.length; i += 2) {
                    n.put(f[i], p.getOrDefault(f[i], "").trim());
                }
                if (me != null && n.containsValue("") && !n.values().stream().allMatch(""::equals)) {
                    b.append("<p>请填写完整的收货地址</p>");
                } else if (me != null && !n.containsValue("")) {
                    n.put("id", "" + st.nextId("addresses"));
                    n.put("isDefault", st.all("addresses", "userId", uid).isEmpty() ? "1" : "0");
                    n.put("userId", uid);
                    st.rows("addresses").add(n);
                }
                for (JSONObject a : st.all("addresses", "userId", uid)) {
                    item(b, data, Api.address(a), call, a.get("consignee") + " " + a.get("phone") + " " + a.get("province") + a.get("city")
                            + a.get("area") + a.get("address"));
                }
                if (me != null) {
                    b.append("<form method=\"post\">");
                    for (int i = 0; i < f.length; i += 2) {
                        b.append("<input name=\"").append(f[i]).append("\" placeholder=\"").append(f[i + 1]).append("\">");
                    }
                    b.append("<button>添加地址</button></form>");
                }
                break;
            }
            case "/toUserMyOrder.do":
            case "/saidtimes.do":
            case "/toComplaint.do": // tag 21: the order complained about
            case "/toAfterSale.do": // "sh": the paid orders
                title = path.equals("/saidtimes.do") ? "订单详情" : path.equals("/toComplaint.do") ? "投诉" : path.equals("/toAfterSale.do")
                        ? "售后服务" : "我的订单";
                call = "pingjia";
                String ps = p.getOrDefault("orderPayStatus", "1");
                String ot = p.getOrDefault("orderType", "");
                String[] state = {"", "", "已下单", "待付款", "已完成", "", "", "已付款"};
                for (JSONObject o : st.all("orders", "userId", uid)) {
                    boolean shown = p.containsKey("orderMainNo") ? Store.eq(o.get("orderMainNo"), p.get("orderMainNo"))
                            : path.equals("/toAfterSale.do") ? Api.paid(o)
                            : ("1".equals(ps) || Store.eq(o.get("payStatus"), ps)) && (ot.isEmpty() || Store.eq(o.get("orderType"), ot));
                    if (shown) {
                        boolean rated = "1".equals(o.getString("rated"));
                        String s = o.getString("orderMainNo") + " " + o.get("name") + " ￥" + o.get("totalAmount") + " "
                                + state[o.getIntValue("payStatus") % 8] + (rated ? " 已评价" : "");
                        if ("7".equals(o.getString("payStatus")) && !rated) {
                            item(b, data, api.pingjia(o), call, s + " 评价");
                        } else {
                            b.append("<li>").append(esc(s)).append("</li>");
                        }
                    }
                }
                break;
            case "/toAddBiBiQuan.do": {
                // a new circle post: the form posts back here (the session stays in the query)
                title = "发布BiBi圈";
                String text = p.getOrDefault("content", "").trim();
                if (me != null && !text.isEmpty()) {
                    Api.newPost(st, me.get("id"), text).put("circle_tag", p.getOrDefault("circle_tag", ""));
                    b.append("<p>发布成功</p>");
                } else if (me != null) {
                    b.append("<form method=\"post\"><textarea name=\"content\"></textarea><select name=\"circle_tag\"><option value=\"\">无标签</option>");
                    for (JSONObject t : st.rows("tags")) {
                        b.append("<option>").append(esc(t.get("tagname"))).append("</option>");
                    }
                    b.append("</select><button>发布</button></form>");
                }
                break;
            }
            case "/activity_detail.do": {
                JSONObject a = st.find("activities", "id", p.get("id"));
                title = a == null ? "活动不存在" : a.getString("title");
                b.append("<p>").append(esc(a == null ? "" : a.get("content"))).append("</p>");
                break;
            }
            case "/toGetRedBag.do": {
                JSONObject r = st.find("redBags", "timeStamp", p.get("timeStamp"));
                JSONObject c = r == null ? null : st.find("coupons", "id", r.get("couponId"));
                title = "领取红包";
                b.append("<p>").append(c == null ? "红包不存在" : esc(c.get("title") + " ￥" + c.get("amount"))).append("</p>");
                break;
            }
            case "/inviteUser.do": {
                JSONObject u = st.find("users", "invite_code", p.get("invite_code"));
                JSONObject c = st.find("coupons", "purpose", "invite");
                title = "邀请注册";
                b.append("<p>").append(u == null ? "邀请码无效" : esc(u.get("username") + "邀请你注册，邀请码 " + u.get("invite_code")
                        + (c == null ? "" : "，注册即得￥" + c.get("amount") + "优惠券"))).append("</p>");
                break;
            }
            case "/toOrderDetail.do": // the order page after rating (tag 30)
                return render(st, "/saidtimes.do", p, base);
            case "/toMessageList.do": // tag 16: the messages of a type
            case "/orderCommunication.do": { // tag 19: the order's talk (messages of type 5); a listed message is read
                String type = path.equals("/toMessageList.do") ? p.getOrDefault("type", "") : "5";
                String[] names = {"评论", "订单助手", "交易信息", "订单沟通"};
                title = type.matches("[2-5]") ? names[Integer.parseInt(type) - 2] : "消息";
                for (JSONObject m : Api.sort(st.all("messages", "userId", uid), "-time")) {
                    if (Store.eq(m.get("type"), type) && (!"5".equals(type) || Store.eq(m.get("orderMainNo"), p.get("orderMainNo")))) {
                        b.append("<li>").append(esc((m.get("name") == null ? "" : m.get("name") + "：") + m.get("title") + " " + m.get("time")))
                                .append("</li>");
                        m.put("readstatus", "1");
                    }
                }
                break;
            }
            case "/customerService.do": // tag 17
                title = "联系客服";
                if (me != null) {
                    b.append("<p>").append(esc(me.get("username") + "，您好！您有" + st.all("orders", "userId", uid).size()
                            + "个订单，请告诉客服订单号和您的问题。")).append("</p>");
                }
                break;
            case "/dailyDetail.do": { // tag 20: a log
                JSONObject q = st.find("posts", "id", p.get("id"));
                title = q == null ? "日志不存在" : "日志详情";
                if (q != null) {
                    JSONObject u = st.find("users", "id", q.get("userId"));
                    b.append("<p>").append(esc((u == null ? "" : u.get("username")) + " " + q.get("time"))).append("</p><p>")
                            .append(esc(q.get("content"))).append("</p>");
                }
                break;
            }
            default:
                return null;
        }
        if (me == null && p.containsKey("sessionId")) {
            b.append("<p>" + Api.EXPIRED + "</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title><script>var D="
                + JSON.toJSONString(data).replace("</", "<\\/") + ";</script></head><body><h2>" + esc(title) + "</h2>" + b
                + "</body></html>";
    }

    private static void item(StringBuilder b, List<Object> data, JSONObject o, String call, Object text) {
        b.append("<li onclick=\"androidphone.").append(call).append("(JSON.stringify(D[").append(data.size())
                .append("]),'')\">").append(esc(text)).append("</li>");
        data.add(o);
    }
}
