// Stand-in for the app's backend (cannot be had): its JSON endpoints.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

// The JSON endpoints of the backend stand-in. Every answer is computed from the Store and the
// request; the envelope is {"status": "0" | other, "msg": ..., "data": ...}, "14" = session unknown.
// Order payStatus: "2" appointment order placed, "3" waiting for payment, "7" paid or rated (已完成), "4" received (待收货).
class Api {
    static final String EXPIRED = "登录已失效，请重新登录";
    private final Store st;
    private final Map<String, String> p;
    private final Map<String, byte[]> files;
    private final String base;
    private JSONObject me;

    Api(Store st, Map<String, String> p, Map<String, byte[]> files, String base) {
        this.st = st;
        this.p = p;
        this.files = files;
        this.base = base;
    }

    JSONObject handle(String path) {
        me = st.userBySession(p.get("sessionId"));
        JSONObject r = open(path);
        if (r != null) {
            return r;
        }
        if (me == null) {
            return env("14", EXPIRED, "/getUnreadMessageNum.do".equals(path) ? "0" : "");
        }
        r = mine(path);
        return r != null ? r : fail("接口不存在");
    }

    // ---- endpoints that need no session
    private JSONObject open(String path) {
        switch (path) {
            case "/send_sms_for_register.do": return sendSms();
            case "/user_login.do": return login();
            case "/userLoginByOpenid.do": return openidLogin();
            // Here the code alone decides the answer; WeChat's access_token endpoint also checks
            // appid, secret and grant_type=authorization_code.
            case "/sns/oauth2/access_token": return weChat(p("code"), false);
            case "/sns/userinfo": return weChat(p("access_token"), true);
            case "/add_new_user.do": return register();
            case "/setPasswd.do": return setPasswd();
            case "/getAllContinents.do": return ok(sort(st.rows("continents"), "sort_num"));
            case "/getAllCountriesByContinent.do": return ok(st.all("countries", "continentId", p("continentId")));
            case "/getLiveZoneByIdForLeft_time.do": {
                JSONObject z = st.find("liveZones", "id", p("lzid"));
                return z == null ? fail("直播不存在") : ok("" + left(z));
            }
            case "/getInviteGiveCoupon.do": {
                JSONObject c = st.find("coupons", "purpose", "invite");
                return c == null ? fail("暂无邀请活动") : ok("邀你一起体验，注册即得" + c.getString("amount") + "元优惠券");
            }
            case "/rechargeCompletion.do": return recharge();
            case "/uploadProductPicture.do": return upload();
            default: return null;
        }
    }

    // ---- endpoints of a logged-in user
    private JSONObject mine(String path) {
        switch (path) {
            case "/getUnreadMessageNum.do": {
                int n = 0;
                for (JSONObject m : st.all("messages", "userId", me.get("id"))) {
                    n += "0".equals(m.getString("readstatus")) ? 1 : 0;
                }
                return ok("" + n);
            }
            case "/getDefaultAddressByUser.do": {
                JSONObject a = defaultAddress();
                return a == null ? fail("暂无收货地址") : ok(address(a));
            }
            case "/getMainOrderByPaystatus.do": {
                for (JSONObject o : sort(st.all("orders", "userId", me.get("id")), "-time")) {
                    if (Store.eq(o.get("payStatus"), p("payStatus"))) {
                        return env("40", "您有未支付的订单", order(o));
                    }
                }
                return ok("", "暂无未支付的订单");
            }
            case "/getAppointmentHelpIndexPicture.do": {
                List<JSONObject> b = banners("1");
                return b.isEmpty() ? fail("暂无图片") : ok(b.get(0).getString("ad_picture_url"));
            }
            case "/getAdByAdType.do": return ok(banners(p("adType")));
            case "/getLiveZoneForFlowerList.do": return flowers();
            case "/getGuideByCountry.do": return guides();
            case "/getGuideDetail.do": {
                JSONObject g = st.find("guides", "id", p("guideId"));
                if (g == null) {
                    return fail("导游不存在");
                }
                JSONObject d = new JSONObject();
                d.put("guide", guide(g));
                d.put("list", map(st.all("trips", "guideId", g.get("id")), this::trip));
                return ok(d);
            }
            case "/getGuideLiveZonePageFinder.do":
                return paged(sort(st.all("liveZones", "guideId", p("guideId")), "-id"), z -> zone(z, 3), true);
            case "/userPayAttentionToGuide.do": return follow();
            case "/getSKUList.do": return ok(map(st.all("commodities", "countryId", p("countryInfoId")), this::commodity));
            case "/getCommodityByCommodityId.do": {
                JSONObject c = st.find("commodities", "id", p("commodityId"));
                return c == null ? fail("商品不存在") : ok(commodity(c));
            }
            case "/generate_order.do": return "3".equals(p("orderType")) ? buy() : appoint();
            case "/userLiveZoneIndexInfo.do": {
                JSONObject d = new JSONObject();
                d.put("bannerList", banners("3"));
                d.put("continentList", sort(st.rows("continents"), "sort_num"));
                return ok(d);
            }
            case "/userGetAllLiveZoneList.do": return liveZones();
            case "/userGetFriendGuide.do": {
                return arr(me, "follows").isEmpty() ? fail("您还没有关注导游") : ok("");
            }
            case "/praiseLiveZone.do": return praise(st.find("liveZones", "id", p("id")));
            case "/addLiveZoneComment.do": return comment(st.find("liveZones", "id", p("liveZone_id")));
            case "/userGetLiveZoneDetail.do": {
                JSONObject z = st.find("liveZones", "id", p("id"));
                if (z == null) {
                    return fail("直播不存在");
                }
                JSONObject o = zone(z, st.pageSize);
                if (arr(z, "comments").isEmpty()) {
                    o.remove("comments"); // none yet: the list is left out
                }
                return ok(o);
            }
            case "/getCommentsPageFinder.do": return comments(st.find("liveZones", "id", p("liveZoneId")));
            case "/biBiQuanBannerAndTagList.do": {
                JSONObject d = new JSONObject();
                d.put("bannerList", banners("2"));
                d.put("tagList", sort(st.rows("tags"), "sort_num"));
                return ok(d);
            }
            case "/biBiQuanList.do": return paged(postsTagged(p("circle_tag")), this::post, false);
            case "/praiseShareCircle.do": return praise(st.find("posts", "id", p("share_cricles_id")));
            case "/commentShareCircle.do": return comment(st.find("posts", "id", p("share_cricles_id")));
            case "/getBiBiQuanDetailById.do": {
                JSONObject q = st.find("posts", "id", p("id"));
                return q == null ? fail("分享不存在") : ok(postDetail(q));
            }
            case "/getNextPageComments.do": return comments(st.find("posts", "id", p("shareCircleId")));
            case "/getBiBiQuanListByType.do": return ranking();
            case "/biBangDailyList.do": return paged(sort(st.all("posts", "type", "2"), "-time"), this::log, true);
            case "/userbiBiQuanList.do": return myPosts();
            case "/deleteShare_circlesById.do": {
                JSONObject q = st.find("posts", "id", p("scid"));
                if (q == null || !Store.eq(q.get("userId"), me.get("id"))) {
                    return fail("只能删除自己的分享");
                }
                st.rows("posts").remove(q);
                st.rows("collections").removeIf(c -> "4".equals(c.getString("type")) && Store.eq(c.get("itemId"), q.get("id")));
                return ok("", "删除成功");
            }
            case "/getCollectionsPageFinder.do":
                return paged(sort(st.all("collections", "userId", me.get("id")), "-time"), this::love, true);
            case "/deleteLoveCollectionById.do": {
                JSONObject c = st.find("collections", "id", p("lcid"));
                if (c == null || !Store.eq(c.get("userId"), me.get("id"))) {
                    return fail("收藏不存在");
                }
                st.rows("collections").remove(c);
                return ok("", "删除成功");
            }
            case "/redbagrecord_list.do":
                return paged(sort(st.all("records", "userId", me.get("id")), "-time"), this::coupon, true);
            case "/addCoupon.do": return addCoupon();
            case "/activityInfo_list.do": return paged(sort(st.rows("activities"), "sort_num"), this::activity, true);
            case "/getBestNewMassage.do": return news();
            case "/getUserPreferance.do": return ok(map(ids(me.get("prefs")), id -> byId("countries", id)));
            case "/userSetPreference.do": {
                List<String> ids = ids(p("countryIds"));
                for (String id : ids) {
                    if (st.find("countries", "id", id) == null) {
                        return fail("国家不存在");
                    }
                }
                if (ids.isEmpty()) {
                    return fail("请选择国家");
                }
                me.put("prefs", String.join(",", ids));
                return ok("", "设置成功");
            }
            case "/savePersonInfo.do": return savePersonInfo();
            case "/tochangePasswd.do": return changePasswd();
            case "/userByOpenidIdentification.do": return bindPhone();
            case "/getPayOrderNo.do": return payOrderNo();
            case "/payOrderGetRedBag.do": return redBag();
            case "/carryOrderform.do": return rate();
            default: return null;
        }
    }

    // ---- envelope and helpers
    static JSONObject env(String status, String msg, Object data) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    private static JSONObject ok(Object data, String msg) {
        return env("0", msg, data);
    }

    private static JSONObject ok(Object data) {
        return env("0", "请求成功", data);
    }

    private static JSONObject fail(String msg) {
        return env("1", msg, "");
    }

    private String p(String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private int num(String k, int dflt) {
        try {
            return Integer.parseInt(p(k));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    // sorts a copy by a field ("-field" = descending), numbers as numbers
    static List<JSONObject> sort(List<JSONObject> l, String field) {
        boolean desc = field.startsWith("-");
        String f = desc ? field.substring(1) : field;
        List<JSONObject> r = new ArrayList<>(l);
        Comparator<JSONObject> c = (a, b) -> {
            String x = a.getString(f) == null ? "" : a.getString(f);
            String y = b.getString(f) == null ? "" : b.getString(f);
            return x.matches("-?\\d+") && y.matches("-?\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
        };
        r.sort(desc ? c.reversed() : c);
        return r;
    }

    private static <T> List<Object> map(List<T> l, Function<T, Object> f) {
        List<Object> r = new ArrayList<>();
        for (T o : l) {
            r.add(f.apply(o));
        }
        return r;
    }

    // one page of a list by pageNumber; wrap = {dataList, rowCount}, else the bare array
    private JSONObject paged(List<JSONObject> all, Function<JSONObject, Object> f, boolean wrap) {
        int page = Math.max(1, num("pageNumber", 1));
        int from = (page - 1) * st.pageSize;
        if (from >= all.size()) {
            return fail(page == 1 ? "暂无数据" : "没有更多数据了");
        }
        List<Object> l = map(all.subList(from, Math.min(all.size(), from + st.pageSize)), f);
        if (!wrap) {
            return ok(l);
        }
        JSONObject d = new JSONObject();
        d.put("dataList", l);
        d.put("rowCount", all.size());
        return ok(d);
    }

    // the record of a table with this id, or an empty one
    private JSONObject byId(String table, Object id) {
        JSONObject o = st.find(table, "id", id);
        return o != null ? o : new JSONObject();
    }

    private static List<String> ids(Object csv) {
        List<String> r = new ArrayList<>();
        for (String s : String.valueOf(csv == null ? "" : csv).split(",")) {
            if (!s.trim().isEmpty()) {
                r.add(s.trim());
            }
        }
        return r;
    }

    private static String first(Object csv) {
        List<String> l = ids(csv);
        return l.isEmpty() ? "" : l.get(0);
    }

    private static JSONArray arr(JSONObject o, String k) {
        JSONArray a = o.getJSONArray(k);
        if (a == null) {
            a = new JSONArray();
            o.put(k, a);
        }
        return a;
    }

    private static boolean has(JSONArray a, Object v) {
        for (Object o : a) {
            if (Store.eq(o, v)) {
                return true;
            }
        }
        return false;
    }

    private void message(Object userId, String type, String title) {
        JSONObject m = new JSONObject();
        m.put("id", st.nextId("messages"));
        m.put("userId", userId);
        m.put("type", type);
        m.put("title", title);
        m.put("time", now());
        m.put("readstatus", "0");
        st.rows("messages").add(m);
    }

    private List<JSONObject> banners(String type) {
        return sort(st.all("banners", "adtype", type), "sort_num").stream().map(b -> {
            JSONObject o = (JSONObject) b.clone();
            o.put("ad_http_url", abs(b.getString("ad_http_url")));
            return o;
        }).collect(java.util.stream.Collectors.toList());
    }

    // page paths of the stand-in are kept relative and answered with this server's address
    private String abs(String url) {
        return url != null && url.startsWith("/") ? base + url : url;
    }

    private long left(JSONObject z) {
        return Math.max(0, (z.getLongValue("endTime") - System.currentTimeMillis()) / 1000);
    }

    // ---- accounts
    private String checkCode(String phone) {
        String c = st.sms.get(phone);
        if (c == null) {
            return "请先获取验证码";
        }
        return c.equals(p("phone_code")) ? null : "验证码错误";
    }

    private JSONObject userJson(JSONObject u, String sessionId) {
        JSONObject o = (JSONObject) u.clone();
        for (String k : new String[] {"password", "openid", "prefs", "follows", "inviterId"}) {
            o.remove(k);
        }
        o.put("sessionId", sessionId);
        return o;
    }

    private JSONObject newUser(String name) {
        JSONObject u = new JSONObject();
        int id = st.nextId("users");
        u.put("id", "" + id);
        u.put("username", name);
        u.put("sex", "");
        u.put("head_photo", "/img/head/default.png");
        u.put("invite_code", "YQ" + (10000 + id));
        st.rows("users").add(u);
        return u;
    }

    private JSONObject sendSms() {
        String phone = p("phone");
        if (phone.isEmpty()) {
            return fail("手机号不能为空");
        }
        if ("1".equals(p("flag")) && st.find("users", "uphone", phone) == null) {
            return fail("该手机号尚未注册");
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        st.sms.put(phone, code);
        System.out.println("[SMS stand-in] to " + phone + ": 验证码 " + code);
        return ok("", "验证码已发送");
    }

    private JSONObject login() {
        JSONObject u = st.find("users", "uphone", p("phone"));
        if (u == null || p("phone").isEmpty()) {
            return fail("该手机号尚未注册");
        }
        if (!p("password").equals(u.getString("password"))) {
            return fail("密码错误");
        }
        return ok(userJson(u, st.newSession(u)), "登录成功");
    }

    private JSONObject openidLogin() {
        if (p("openid").isEmpty()) {
            return fail("登录失败");
        }
        JSONObject u = st.find("users", "openid", p("openid"));
        if (u == null) {
            u = newUser(p("openAccountName").isEmpty() ? "QQ用户" : p("openAccountName"));
            u.put("openid", p("openid"));
            if (!p("openAccountHead").isEmpty()) {
                u.put("head_photo", p("openAccountHead"));
            }
        }
        return ok(userJson(u, st.newSession(u)), "登录成功");
    }

    // WeChat's OAuth and user-info service (a sign-in service, answered here in WeChat's own form, not the envelope).
    // A code the WeChat SDK stand-in issued is its account "openid,nickname,headUrl" in URL-safe Base64; the access
    // token given for it is the same text. Anything else gets WeChat's error answer.
    private JSONObject weChat(String code, boolean info) {
        String[] a;
        try {
            a = new String(Base64.getUrlDecoder().decode(code), StandardCharsets.UTF_8).split(",", 3);
        } catch (IllegalArgumentException e) {
            a = new String[0];
        }
        JSONObject o = new JSONObject(true);
        if (a.length < 3 || info && !a[0].equals(p("openid"))) {
            o.put("errcode", info ? 40001 : 40029);
            o.put("errmsg", info ? "invalid credential" : "invalid code");
        } else if (info) {
            // Only three fields are sent here; WeChat's userinfo answer also carries sex,
            // province, city, country and privilege.
            o.put("openid", a[0]);
            o.put("nickname", a[1]);
            o.put("headimgurl", a[2]);
        } else {
            // The token is the code itself, and no refresh_token is given, whereas WeChat answers
            // with a token of its own and a refresh_token.
            o.put("access_token", code);
            o.put("expires_in", 7200);
            o.put("openid", a[0]);
            o.put("scope", "snsapi_userinfo");
        }
        return o;
    }

    private JSONObject register() {
        String phone = p("phone");
        if (phone.isEmpty()) {
            return fail("手机号不能为空");
        }
        if (st.find("users", "uphone", phone) != null) {
            return fail("该手机号已注册");
        }
        String err = checkCode(phone);
        if (err != null) {
            return fail(err);
        }
        if (p("password").isEmpty()) {
            return fail("密码不能为空");
        }
        st.sms.remove(phone);
        JSONObject u = newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.put("uphone", phone);
        u.put("password", p("password"));
        return ok(userJson(u, st.newSession(u)), "注册成功");
    }

    private JSONObject setPasswd() {
        JSONObject u = st.find("users", "uphone", p("phone"));
        if (u == null) {
            return fail("该手机号尚未注册");
        }
        String err = checkCode(p("phone"));
        if (err != null) {
            return fail(err);
        }
        if (p("password").isEmpty()) {
            return fail("密码不能为空");
        }
        st.sms.remove(p("phone"));
        u.put("password", p("password"));
        return ok("", "密码设置成功");
    }

    private JSONObject bindPhone() {
        String phone = p("phone");
        JSONObject other = st.find("users", "uphone", phone);
        if (phone.isEmpty()) {
            return fail("手机号不能为空");
        }
        if (other != null && other != me) {
            return fail("该手机号已被其他帐号绑定");
        }
        String err = checkCode(phone);
        if (err != null) {
            return fail(err);
        }
        JSONObject inviter = null;
        if (!p("inviteCode").isEmpty()) {
            inviter = st.find("users", "invite_code", p("inviteCode"));
            if (inviter == null || inviter == me) {
                return fail("邀请码无效");
            }
        }
        st.sms.remove(phone);
        me.put("uphone", phone);
        if (!p("password").isEmpty()) {
            me.put("password", p("password"));
        }
        JSONObject c = st.find("coupons", "purpose", "invite");
        if (inviter != null && me.get("inviterId") == null && c != null) {
            me.put("inviterId", inviter.get("id"));
            giveCoupon(me, c);
            giveCoupon(inviter, c);
        }
        return ok(userJson(me, p("sessionId")), "绑定成功");
    }

    private JSONObject savePersonInfo() {
        String f = p("functionName");
        String v = p("value");
        if (v.isEmpty()) {
            return fail("内容不能为空");
        }
        if ("sex".equals(f) && !"男".equals(v) && !"女".equals(v)) {
            return fail("性别只能是男或女");
        }
        String field = "alipayAccount".equals(f) ? "alipay_account" : "headPhoto".equals(f) ? "head_photo"
                : "username".equals(f) || "sex".equals(f) || "backgroundImg".equals(f) ? f : null;
        if (field == null) {
            return fail("不支持的设置项");
        }
        me.put(field, v);
        return ok(v, "保存成功");
    }

    private JSONObject changePasswd() {
        if (!p("pass").equals(me.getString("password"))) {
            return fail("旧密码错误");
        }
        if (!p("oldpass").equals(p("pass"))) {
            return fail("两次输入的旧密码不一致");
        }
        if (p("newpass").isEmpty()) {
            return fail("请输入新密码");
        }
        if (!p("newpass").equals(p("renewpass"))) {
            return fail("两次密码不一致");
        }
        me.put("password", p("newpass"));
        return ok("", "密码修改成功");
    }

    private JSONObject upload() {
        byte[] b = files.get("imgName");
        if (b == null) {
            return fail("请选择图片");
        }
        String fn = p("functionName");
        if (!fn.isEmpty() && me == null) {
            return env("14", EXPIRED, "");
        }
        String ext = p.getOrDefault("imgName", "x.png");
        ext = ext.contains(".") ? ext.substring(ext.lastIndexOf('.')) : ".png";
        String name = "/upload/" + (p("fileName").isEmpty() ? "file" : p("fileName")) + st.seq() + ext;
        st.uploads.put(name, b);
        if ("headPhoto".equals(fn)) {
            me.put("head_photo", name);
        } else if ("backgroundImg".equals(fn)) {
            me.put("backgroundImg", name);
        }
        return ok(name, "上传成功");
    }

    // ---- guides and commodities
    private static boolean follows(JSONObject u, Object guideId) {
        return has(arr(u, "follows"), guideId);
    }

    private int fans(Object guideId) {
        int n = 0;
        for (JSONObject u : st.rows("users")) {
            n += follows(u, guideId) ? 1 : 0;
        }
        return n;
    }

    private JSONObject guide(JSONObject g) {
        JSONObject o = (JSONObject) g.clone();
        o.remove("countries");
        o.put("guideId", g.getIntValue("id"));
        o.put("is_friend", follows(me, g.get("id")) ? 1 : 0);
        for (JSONObject t : sort(st.all("trips", "guideId", g.get("id")), "start_time")) {
            if (!"3".equals(t.getString("status"))) {
                o.put("start_city", t.get("startCity"));
                o.put("end_country", byId("countries", t.get("countryId")).get("chinese_name"));
                o.put("start_time", t.get("start_time"));
                o.put("end_time", t.get("end_time"));
                break;
            }
        }
        return o;
    }

    private Object trip(JSONObject t) {
        JSONObject o = (JSONObject) t.clone();
        JSONObject c = byId("countries", t.get("countryId"));
        o.put("destinationCountry", c.get("chinese_name"));
        o.put("countryFlag", c.get("imgurl"));
        return o;
    }

    private JSONObject guides() {
        String cid = p("countryInfoId");
        String uid = p("userId");
        JSONObject fan = uid.isEmpty() ? null : st.find("users", "id", uid);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : sort(sort(st.rows("guides"), "-evaluate_score"), "-is_recommended")) {
            boolean inCountry = cid.isEmpty() || "0".equals(cid) || ids(g.get("countries")).contains(cid);
            if (inCountry && (uid.isEmpty() || fan != null && follows(fan, g.get("id")))) {
                l.add(g);
            }
        }
        return paged(l, this::guide, true);
    }

    private JSONObject follow() {
        JSONObject g = st.find("guides", "id", p("guideId"));
        if (g == null) {
            return fail("导游不存在");
        }
        JSONArray f = arr(me, "follows");
        if (follows(me, g.get("id"))) {
            f.removeIf(x -> Store.eq(x, g.get("id")));
            return ok("0", "已取消关注");
        }
        f.add(g.getIntValue("id"));
        return ok("1", "关注成功");
    }

    private JSONObject commodity(JSONObject c) {
        JSONObject o = (JSONObject) c.clone();
        JSONObject k = byId("countries", c.get("countryId"));
        o.put("country_name", k.get("chinese_name"));
        o.put("national_flag", k.get("imgurl"));
        return o;
    }

    // ---- orders
    private JSONObject defaultAddress() {
        List<JSONObject> l = sort(st.all("addresses", "userId", me.get("id")), "-isDefault");
        return l.isEmpty() ? null : l.get(0);
    }

    static JSONObject address(JSONObject a) {
        JSONObject o = (JSONObject) a.clone();
        o.remove("userId");
        return o;
    }

    private JSONObject order(JSONObject o) {
        JSONObject r = new JSONObject();
        for (String k : new String[] {"orderMainNo", "name", "orderMessage", "totalAmount", "unit"}) {
            r.put(k, o.get(k));
        }
        r.put("img", first(o.get("imgs")));
        r.put("prodTotalNum", o.getString("num"));
        JSONObject a = st.find("addresses", "id", o.get("addressId"));
        if (a != null) {
            r.put("province", a.get("province"));
            r.put("city", a.get("city"));
            r.put("area", a.get("area"));
            r.put("s_address", a.get("address"));
            r.put("s_name", a.get("consignee"));
            r.put("s_phone", a.get("phone"));
        }
        return r;
    }

    private JSONObject newOrder(String type, Object guideId, int n, double price, String payStatus) {
        JSONObject o = new JSONObject();
        o.put("orderMainNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + st.seq());
        o.put("userId", me.get("id"));
        o.put("orderType", type);
        o.put("guideId", guideId);
        o.put("num", n);
        o.put("totalAmount", money(price * n));
        o.put("payStatus", payStatus);
        o.put("time", now());
        o.put("rated", "0");
        st.rows("orders").add(o);
        message(me.get("id"), "3", "您的订单" + o.getString("orderMainNo") + "已提交");
        return o;
    }

    // order form (orderType 2): a guide buys a commodity of a country for the user
    private JSONObject appoint() {
        JSONObject g = st.find("guides", "id", p("guideId"));
        JSONObject k = st.find("countries", "id", p("countryinfoId"));
        JSONObject a = st.find("addresses", "id", p("addressid"));
        int n = num("num", 1);
        if (g == null) {
            return fail("请选择导游");
        }
        if (k == null) {
            return fail("请选择国家");
        }
        if (p("commodityName").isEmpty()) {
            return fail("请填写需求标题");
        }
        if (a == null || !Store.eq(a.get("userId"), me.get("id"))) {
            return fail("请选择收货地址");
        }
        if (n < 1) {
            return fail("请选择数量");
        }
        JSONObject c = st.find("commodities", "id", p("commodityId"));
        if (c != null && c.getIntValue("maxPurchaseNumber") > 0 && n > c.getIntValue("maxPurchaseNumber")) { // 0 = no cap
            return fail("超过最大购买数量");
        }
        JSONObject o = newOrder("2", g.get("id"), n, c == null ? 0 : c.getDoubleValue("price"), "2");
        o.put("commodityId", c == null ? "0" : c.get("id"));
        o.put("countryId", k.get("id"));
        o.put("addressId", a.get("id"));
        o.put("name", p("commodityName"));
        o.put("unit", p("unit"));
        o.put("imgs", p("commodityImgs"));
        for (String key : new String[] {"orderMessage", "expressType", "reserveTime"}) {
            o.put(key, p(key));
        }
        return ok(o.getString("orderMainNo"), "下单成功");
    }

    // buying from a live zone (orderType 3): priced from the zone, waits for payment
    private JSONObject buy() {
        JSONObject z = st.find("liveZones", "id", p("liveZoneId"));
        int n = num("num", 1);
        if (z == null) {
            return fail("直播不存在");
        }
        if (left(z) <= 0) {
            return fail("直播已结束");
        }
        if (n < 1 || n > z.getIntValue("stock")) {
            return fail("库存不足");
        }
        z.put("stock", z.getIntValue("stock") - n);
        JSONObject o = newOrder("3", z.get("guideId"), n, z.getDoubleValue("afterDiscountPrice"), "3");
        JSONObject c = st.find("commodities", "id", z.get("commodityId"));
        JSONObject a = defaultAddress();
        o.put("liveZoneId", z.get("id"));
        o.put("commodityId", z.get("commodityId"));
        o.put("countryId", z.get("countryId"));
        o.put("addressId", a == null ? null : a.get("id"));
        o.put("name", c != null ? c.getString("commodity_name") : z.getString("describe"));
        o.put("unit", c != null ? c.getString("unit") : "件");
        o.put("imgs", z.get("imgUrls"));
        return ok(o.getString("orderMainNo"), "下单成功");
    }

    private JSONObject myOrder(String no) {
        JSONObject o = st.find("orders", "orderMainNo", no);
        return o != null && Store.eq(o.get("userId"), me.get("id")) ? o : null;
    }

    private JSONObject payOrderNo() {
        JSONObject o = myOrder(p("orderMainNo"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (!"3".equals(o.getString("payStatus"))) {
            return fail("该订单无需支付");
        }
        JSONObject d = new JSONObject();
        d.put("subject", o.get("name"));
        d.put("body", o.get("name") + " x" + o.get("num"));
        d.put("price", o.get("totalAmount"));
        d.put("orderno", o.get("orderMainNo"));
        d.put("notifyurl", base + "/rechargeCompletion.do");
        return ok(d);
    }

    private JSONObject recharge() {
        JSONObject o = st.find("orders", "orderMainNo", p("out_trade_no"));
        if (o == null) {
            return fail("订单不存在");
        }
        boolean paid = "9000".equals(p("resultStatus")) && "3".equals(o.getString("payStatus"))
                && Math.abs(o.getDoubleValue("totalAmount") - Double.parseDouble("0" + p("price").replaceAll("[^0-9.]", ""))) < 0.005;
        if (paid) {
            o.put("payStatus", "7");
            message(o.get("userId"), "4", "订单" + o.getString("orderMainNo") + "支付成功，金额￥" + o.getString("totalAmount"));
        }
        return ok(o.getString("orderMainNo"), paid ? "支付成功" : "支付未完成");
    }

    static boolean paid(JSONObject o) {
        return "7".equals(o.getString("payStatus")) || "4".equals(o.getString("payStatus"));
    }

    private JSONObject redBag() {
        JSONObject o = myOrder(p("orderMainNo"));
        if (o == null || !paid(o)) {
            return fail("订单尚未支付");
        }
        JSONObject b = st.find("redBags", "orderMainNo", o.get("orderMainNo"));
        if (b == null) {
            JSONObject c = st.find("coupons", "purpose", "redbag");
            b = new JSONObject();
            b.put("id", st.nextId("redBags"));
            b.put("timeStamp", "" + System.currentTimeMillis() + st.seq());
            b.put("orderMainNo", o.get("orderMainNo"));
            b.put("userId", me.get("id"));
            b.put("couponId", c == null ? null : c.get("id"));
            st.rows("redBags").add(b);
        }
        return ok(b.getString("timeStamp"), "红包已生成");
    }

    private JSONObject rate() {
        JSONObject o = myOrder(p("orderMainNo"));
        float score;
        try {
            score = Float.parseFloat(p("evaluate_score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (o == null || !paid(o)) {
            return fail("订单尚未完成");
        }
        if ("1".equals(o.getString("rated"))) {
            return fail("该订单已评价");
        }
        if (score <= 0 || score > 5) {
            return fail("请对导游进行打分");
        }
        JSONObject g = byId("guides", o.get("guideId"));
        int n = g.getIntValue("scoreCount");
        g.put("evaluate_score", Math.round((g.getFloatValue("evaluate_score") * n + score) / (n + 1) * 10) / 10f);
        g.put("scoreCount", n + 1);
        o.put("rated", "1");
        o.put("payStatus", "7"); // listed by 已完成
        if ("1".equals(p("savedInShareCircle"))) {
            JSONObject q = newPost(st, me.get("id"), p("commentcontent").isEmpty() ? "晒单：" + o.getString("name") : p("commentcontent"));
            q.put("imgs", o.get("imgs"));
            q.put("countryId", o.get("countryId"));
            q.put("guideId", o.get("guideId"));
            q.put("commodityId", o.get("commodityId"));
            q.put("price", o.get("totalAmount"));
            q.put("location_country", byId("countries", o.get("countryId")).get("chinese_name"));
        }
        return ok("", "评价成功");
    }

    // the rating data an order page hands to the app (bean Pingjia)
    JSONObject pingjia(JSONObject o) {
        JSONObject g = byId("guides", o.get("guideId"));
        JSONObject r = new JSONObject();
        r.put("head_photo", g.get("head_photo"));
        r.put("evaluate_score", "" + g.getFloatValue("evaluate_score"));
        r.put("scoreCount", "" + g.getIntValue("scoreCount"));
        r.put("totalAmount", o.get("totalAmount"));
        r.put("orderMainNo", o.get("orderMainNo"));
        r.put("real_name", g.get("xingDaoYou"));
        return r;
    }

    // ---- coupons
    private void giveCoupon(JSONObject u, JSONObject c) {
        JSONObject r = new JSONObject();
        r.put("id", st.nextId("records"));
        r.put("userId", u.get("id"));
        r.put("couponId", c.get("id"));
        r.put("time", now());
        st.rows("records").add(r);
    }

    private JSONObject addCoupon() {
        String code = p("coupon_code");
        if (code.isEmpty()) {
            return fail("请输入优惠码");
        }
        JSONObject c = null;
        for (JSONObject x : st.rows("coupons")) {
            c = code.equalsIgnoreCase(x.getString("code")) ? x : c;
        }
        if (c == null) {
            return fail("优惠码无效");
        }
        for (JSONObject r : st.all("records", "userId", me.get("id"))) {
            if (Store.eq(r.get("couponId"), c.get("id"))) {
                return fail("您已领取过该优惠券");
            }
        }
        giveCoupon(me, c);
        return ok("", "领取成功");
    }

    private Object coupon(JSONObject r) {
        JSONObject c = st.find("coupons", "id", r.get("couponId"));
        JSONObject o = c == null ? new JSONObject() : (JSONObject) c.clone();
        o.remove("code");
        return o;
    }

    private Object activity(JSONObject a) {
        JSONObject o = (JSONObject) a.clone();
        o.put("ad_http_url", base + "/activity_detail.do?id=" + a.get("id"));
        return o;
    }

    private JSONObject news() {
        JSONObject d = new JSONObject();
        String[] kinds = {"", "", "comment", "order", "transaction"};
        List<JSONObject> mine = sort(st.all("messages", "userId", me.get("id")), "-time");
        for (int t = 2; t <= 4; t++) {
            JSONObject m = null;
            for (JSONObject x : mine) {
                m = m == null && Store.eq(x.get("type"), t) ? x : m;
            }
            d.put(kinds[t] + "_title", m == null ? "" : m.get("title"));
            d.put(kinds[t] + "_time", m == null ? "" : m.get("time"));
            d.put(kinds[t] + "_readstatus", m == null ? "1" : m.get("readstatus"));
        }
        List<JSONObject> acts = sort(st.rows("activities"), "-time");
        d.put("activity_title", acts.isEmpty() ? "" : acts.get(0).get("title"));
        d.put("activity_time", acts.isEmpty() ? "" : acts.get(0).get("time"));
        List<Object> talk = new ArrayList<>();
        for (JSONObject x : mine) {
            if ("5".equals(x.getString("type"))) {
                JSONObject o = new JSONObject();
                o.put("user_headPohto", x.get("photo"));
                o.put("name", x.get("name"));
                o.put("commentcontent", x.get("title"));
                o.put("create_time", x.get("time"));
                o.put("orderMainNo", x.get("orderMainNo"));
                o.put("readstatus", x.get("readstatus"));
                talk.add(o);
            }
        }
        d.put("orderCommunication", talk);
        return ok(d);
    }

    // ---- likes and comments (live zones and posts alike)
    private boolean liked(JSONObject item) {
        return has(arr(item, "praisers"), me.get("id"));
    }

    private JSONObject praise(JSONObject item) {
        if (item == null) {
            return fail("内容不存在");
        }
        JSONArray a = arr(item, "praisers");
        boolean liked = liked(item);
        if (liked) {
            a.removeIf(x -> Store.eq(x, me.get("id")));
        } else {
            a.add(me.get("id"));
        }
        JSONObject d = new JSONObject();
        d.put("praise_num", "" + a.size());
        d.put("praise_status", liked ? "-1" : "1");
        return ok(d, liked ? "已取消点赞" : "点赞成功");
    }

    private JSONObject comment(JSONObject item) {
        if (item == null) {
            return fail("内容不存在");
        }
        String text = p("comment");
        if (text.isEmpty()) {
            return fail("请输入内容");
        }
        JSONObject c = new JSONObject();
        c.put("id", st.seq());
        c.put("userId", me.get("id"));
        c.put("comment", text);
        String reply = p("replyId");
        c.put("replierId", reply.isEmpty() || st.find("users", "id", reply) == null ? "0" : reply);
        c.put("time", now());
        arr(item, "comments").add(0, c);
        Object author = item.get("userId");
        if (author != null && !Store.eq(author, me.get("id"))) {
            message(author, "2", me.getString("username") + "评论了你的分享：" + text);
        }
        return ok(commentJson(c), "评论成功");
    }

    private JSONObject commentJson(Object x) {
        JSONObject c = (JSONObject) x;
        JSONObject u = byId("users", c.get("userId"));
        JSONObject r = byId("users", c.get("replierId"));
        JSONObject o = new JSONObject();
        o.put("id", "" + c.get("id"));
        o.put("comment", c.get("comment"));
        o.put("userId", "" + c.get("userId"));
        o.put("username", u.get("username"));
        o.put("user_headPohto", u.get("head_photo"));
        o.put("replierId", "" + c.get("replierId"));
        o.put("replier_name", r.get("username") == null ? "" : r.get("username"));
        o.put("replier_headPhoto", r.get("head_photo") == null ? "" : r.get("head_photo"));
        o.put("create_time", c.get("time"));
        return o;
    }

    private List<Object> commentsOf(JSONObject item, int n) {
        JSONArray a = arr(item, "comments");
        return map(a.subList(0, Math.min(n, a.size())), this::commentJson);
    }

    private JSONObject comments(JSONObject item) {
        if (item == null) {
            return fail("内容不存在");
        }
        List<JSONObject> l = new ArrayList<>();
        for (Object c : arr(item, "comments")) {
            l.add((JSONObject) c);
        }
        JSONObject r = paged(l, this::commentJson, true);
        return "0".equals(r.getString("status")) ? r : fail("没有更多评论了");
    }

    private String photos(JSONArray ids) {
        StringBuilder sb = new StringBuilder();
        for (Object id : ids) {
            sb.append(sb.length() > 0 ? "," : "").append(byId("users", id).getString("head_photo"));
        }
        return sb.toString();
    }

    // ---- live zones
    private JSONObject zone(JSONObject z, int comments) {
        JSONObject o = (JSONObject) z.clone();
        for (String k : new String[] {"praisers", "comments", "endTime", "hours", "countryId"}) {
            o.remove(k);
        }
        JSONObject g = byId("guides", z.get("guideId"));
        JSONObject k = byId("countries", z.get("countryId"));
        JSONArray pr = arr(z, "praisers");
        o.put("id", "" + z.get("id"));
        o.put("guideId", "" + z.get("guideId"));
        o.put("left_time", "" + left(z));
        o.put("national_flag", k.get("imgurl"));
        o.put("country_name", k.get("chinese_name"));
        JSONObject ct = st.find("continents", "id", k.get("continentId"));
        o.put("continent_name", ct == null ? "" : ct.get("chinese_name"));
        o.put("praiseCount", "" + pr.size());
        o.put("commentCount", "" + arr(z, "comments").size());
        o.put("has_praised", liked(z) ? "1" : "0");
        o.put("praiserHeadPhotos", photos(pr));
        o.put("guide_headPhoto", g.get("head_photo"));
        o.put("xingDaoYou", g.get("xingDaoYou"));
        o.put("guide_score", "" + g.getFloatValue("evaluate_score"));
        o.put("fans_number", "" + fans(z.get("guideId")));
        o.put("order_number", "" + g.getIntValue("scoreCount"));
        o.put("comments", commentsOf(z, comments));
        return o;
    }

    private List<JSONObject> liveNow() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject z : sort(st.rows("liveZones"), "-id")) {
            if (left(z) > 0) {
                l.add(z);
            }
        }
        return l;
    }

    private JSONObject liveZones() {
        String cont = p("continentId");
        boolean friends = "1".equals(p("focusOnFriendGuide"));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject z : liveNow()) {
            boolean inCont = cont.isEmpty() || "0".equals(cont) || Store.eq(byId("countries", z.get("countryId")).get("continentId"), cont);
            if (inCont && (!friends || follows(me, z.get("guideId")))) {
                l.add(z);
            }
        }
        return paged(l, z -> zone(z, 3), true);
    }

    private JSONObject flowers() {
        List<Object> l = new ArrayList<>();
        for (JSONObject z : liveNow()) {
            JSONObject g = byId("guides", z.get("guideId"));
            JSONObject o = new JSONObject();
            String d = z.getString("describe").replaceAll("<[^>]*>", "");
            o.put("liveZoneId", "" + z.get("id"));
            o.put("liveZoneImg", first(z.get("imgUrls")));
            o.put("iconUrl", g.get("head_photo"));
            o.put("title", g.get("xingDaoYou"));
            o.put("intro", d.length() > 20 ? d.substring(0, 20) : d);
            l.add(o);
        }
        return ok(l);
    }

    // ---- share circle posts (type "1") and logs (type "2")
    static JSONObject newPost(Store st, Object userId, String content) {
        JSONObject q = new JSONObject();
        q.put("id", st.nextId("posts"));
        q.put("type", "1");
        q.put("userId", userId);
        q.put("content", content);
        q.put("time", now());
        st.rows("posts").add(q);
        return q;
    }

    private List<JSONObject> postsTagged(String tag) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject q : sort(st.all("posts", "type", "1"), "-time")) {
            if (tag.isEmpty() || ids(q.get("circle_tag")).contains(tag)) {
                l.add(q);
            }
        }
        return l;
    }

    private JSONObject post(JSONObject q) {
        JSONObject u = byId("users", q.get("userId"));
        JSONObject k = byId("countries", q.get("countryId"));
        JSONObject c = st.find("commodities", "id", q.get("commodityId"));
        List<String> imgs = ids(q.get("imgs"));
        JSONObject o = new JSONObject();
        o.put("id", "" + q.get("id"));
        o.put("content", q.get("content"));
        o.put("circle_tag", q.getString("circle_tag") == null ? "" : q.get("circle_tag"));
        o.put("create_time", q.get("time"));
        o.put("coverImg", imgs.isEmpty() ? "" : imgs.get(0));
        o.put("secondImg", imgs.size() > 1 ? imgs.get(1) : "");
        o.put("price", q.get("price"));
        o.put("user_name", u.get("username"));
        o.put("user_headPhoto", u.get("head_photo"));
        o.put("comments", commentsOf(q, 3));
        o.put("commodityName", c == null ? "" : c.get("commodity_name"));
        o.put("commodityImg", c == null ? "" : c.get("small_picture"));
        o.put("commodityId", c == null ? "" : "" + c.get("id"));
        o.put("praisecount", "" + arr(q, "praisers").size());
        o.put("commentcount", "" + arr(q, "comments").size());
        o.put("has_praised", liked(q) ? "1" : "0");
        o.put("location_country", q.get("location_country"));
        o.put("activity_tag", q.get("activity_tag"));
        o.put("countryinfoId", "" + k.getIntValue("id"));
        o.put("country_flag", k.get("imgurl"));
        o.put("country_name", k.get("chinese_name"));
        o.put("guide_id", q.get("guideId") == null ? "" : "" + q.get("guideId"));
        return o;
    }

    private JSONObject postDetail(JSONObject q) {
        JSONObject o = post(q);
        JSONObject g = byId("guides", q.get("guideId"));
        JSONObject u = byId("users", q.get("userId"));
        o.put("circle_tags", o.remove("circle_tag"));
        o.put("comments_num", o.remove("commentcount"));
        o.put("praise_num", o.remove("praisecount"));
        o.put("user_userName", u.get("username"));
        o.put("xingDaoYou", g.get("xingDaoYou"));
        o.put("guide_headPhoto", g.get("head_photo"));
        o.put("guide_score", "" + g.getFloatValue("evaluate_score"));
        o.put("guide_orderCount", "" + g.getIntValue("scoreCount"));
        o.put("praies_user_headPhotoUrls", photos(arr(q, "praisers")));
        o.put("imgList", map(ids(q.get("imgs")), img -> Collections.singletonMap("img_url", img)));
        JSONObject cl = new JSONObject();
        if (!arr(q, "comments").isEmpty()) {
            cl.put("dataList", commentsOf(q, st.pageSize));
        }
        o.put("comments_list", cl);
        o.remove("comments");
        return o;
    }

    private Object log(JSONObject q) {
        JSONObject u = byId("users", q.get("userId"));
        JSONObject g = byId("guides", q.get("guideId"));
        JSONObject k = byId("countries", q.get("countryId"));
        JSONObject o = new JSONObject();
        o.put("id", q.getIntValue("id"));
        o.put("content", q.get("content"));
        o.put("praisecount", arr(q, "praisers").size());
        o.put("has_praised", liked(q) ? "1" : "0");
        o.put("user_headPhoto", u.get("head_photo"));
        o.put("user_name", u.get("username"));
        o.put("purchase_country", k.get("chinese_name"));
        o.put("create_time", q.get("time"));
        o.put("commodityImgs", q.get("imgs"));
        o.put("guideId", g.getIntValue("id"));
        o.put("guideName", g.get("xingDaoYou"));
        o.put("guideScore", g.getFloatValue("evaluate_score"));
        o.put("orderCount", g.getIntValue("scoreCount"));
        JSONObject gj = guide(g);
        o.put("journey_start_city", gj.get("start_city"));
        o.put("journey_end_country", gj.get("end_country"));
        o.put("journey_start_date", gj.get("start_time"));
        o.put("journey_end_date", gj.get("end_time"));
        o.put("countryInfoId", k.getIntValue("id"));
        o.put("country_flag", k.get("imgurl"));
        o.put("country_name", k.get("chinese_name"));
        return o;
    }

    // rankings: newest (rankType 1) or most liked (2), optionally of one country by name
    private JSONObject ranking() {
        String cn = p("demand_apply_country");
        JSONObject k = cn.isEmpty() ? null : st.find("countries", "chinese_name", cn);
        if (!cn.isEmpty() && k == null) {
            return fail("国家不存在");
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject q : postsTagged("")) {
            if (k == null || Store.eq(q.get("countryId"), k.get("id"))) {
                l.add(q);
            }
        }
        if ("2".equals(p("rankType"))) {
            l.sort((a, b) -> arr(b, "praisers").size() - arr(a, "praisers").size());
        }
        JSONObject r = paged(l, q -> {
            JSONObject o = new JSONObject();
            o.put("id", "" + q.get("id"));
            o.put("user_headPhoto", byId("users", q.get("userId")).get("head_photo"));
            o.put("content", q.get("content"));
            o.put("commentcount", "" + arr(q, "comments").size());
            o.put("praisecount", "" + arr(q, "praisers").size());
            o.put("coverImg", first(q.get("imgs")));
            o.put("demandSupplyCountry", byId("countries", q.get("countryId")).get("chinese_name"));
            return o;
        }, true);
        JSONObject d = r.getJSONObject("data");
        if (d != null) {
            d.put("share_circles_list", d.remove("dataList"));
            d.put("instruction", k == null ? "" : k.get("intro"));
            d.put("hotBrands", k == null ? "" : k.get("brands"));
            List<String> ph = new ArrayList<>();
            for (JSONObject q : l) {
                String h = byId("users", q.get("userId")).getString("head_photo");
                if (!ph.contains(h)) {
                    ph.add(h);
                }
            }
            d.put("contributeUserPhotos", String.join(",", ph));
        }
        return r;
    }

    // my posts, one page of them grouped by day
    private JSONObject myPosts() {
        List<JSONObject> l = sort(st.all("posts", "userId", me.get("id")), "-time");
        l.removeIf(q -> !"1".equals(q.getString("type")));
        JSONObject r = paged(l, this::post, false);
        if ("0".equals(r.getString("status"))) {
            Map<String, List<Object>> days = new LinkedHashMap<>();
            for (Object o : (List<?>) r.get("data")) {
                String day = ((JSONObject) o).getString("create_time").substring(0, 10);
                days.computeIfAbsent(day, x -> new ArrayList<>()).add(o);
            }
            List<Object> groups = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : days.entrySet()) {
                JSONObject gr = new JSONObject();
                gr.put("time", e.getKey());
                gr.put("list", e.getValue());
                groups.add(gr);
            }
            r.put("data", groups);
        }
        return r;
    }

    // a collection: live zone (type 3) or post / log (type 4, biBang "1" for a log)
    private Object love(JSONObject c) {
        JSONObject o = new JSONObject();
        o.put("id", "" + c.get("id"));
        o.put("collectionId", "" + c.get("itemId"));
        o.put("collection_type", c.get("type"));
        o.put("collect_date", c.get("time"));
        if ("3".equals(c.getString("type"))) {
            JSONObject z = st.find("liveZones", "id", c.get("itemId"));
            JSONObject g = byId("guides", z == null ? null : z.get("guideId"));
            o.put("biBang", "");
            o.put("content", z == null ? "" : z.get("describe"));
            o.put("article_img", z == null ? "" : first(z.get("imgUrls")));
            o.put("author_userName", g.get("xingDaoYou"));
            o.put("author_headPhoto", g.get("head_photo"));
        } else {
            JSONObject q = st.find("posts", "id", c.get("itemId"));
            JSONObject u = byId("users", q == null ? null : q.get("userId"));
            o.put("biBang", q != null && "2".equals(q.getString("type")) ? "1" : "");
            o.put("content", q == null ? "" : q.get("content"));
            o.put("article_img", q == null ? "" : first(q.get("imgs")));
            o.put("article_tags", q == null ? "" : q.get("circle_tag"));
            o.put("author_userName", u.get("username"));
            o.put("author_headPhoto", u.get("head_photo"));
        }
        return o;
    }
}
