// Stand-in for the app's backend (cannot be had): its in-memory data.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.UUID;

// In-memory data of the backend stand-in: tables of JSON records seeded from data.json,
// plus sessions, the SMS codes sent and the uploaded files. Tests may read and change it.
public class Store {
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    public final Map<String, String> sessions = new HashMap<>(); // sessionId -> user id
    public final Map<String, String> sms = new HashMap<>();      // phone -> last code sent
    public final Map<String, byte[]> uploads = new HashMap<>();  // "/upload/<name>" -> bytes
    public int pageSize = 10;
    private int seq = 1000;

    Store(String json) {
        JSONObject d = JSON.parseObject(json);
        for (String k : d.keySet()) {
            tables.put(k, new ArrayList<>(d.getJSONArray(k).toJavaList(JSONObject.class)));
        }
        // live zones end "hours" after the start of the server
        long now = System.currentTimeMillis();
        for (JSONObject z : rows("liveZones")) {
            z.put("endTime", now + (long) (z.getDoubleValue("hours") * 3600000));
        }
    }

    public List<JSONObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    static boolean eq(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    public JSONObject find(String table, String field, Object value) {
        for (JSONObject o : rows(table)) {
            if (eq(o.get(field), value)) {
                return o;
            }
        }
        return null;
    }

    public List<JSONObject> all(String table, String field, Object value) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : rows(table)) {
            if (eq(o.get(field), value)) {
                r.add(o);
            }
        }
        return r;
    }

    int nextId(String table) {
        int max = 0;
        for (JSONObject o : rows(table)) {
            max = Math.max(max, o.getIntValue("id"));
        }
        return max + 1;
    }

    int seq() {
        return ++seq;
    }

    public JSONObject userBySession(String sessionId) {
        return sessionId == null ? null : find("users", "id", sessions.get(sessionId));
    }

    // One session per user: a new login ends the older ones.
    String newSession(JSONObject user) {
        Iterator<Map.Entry<String, String>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (eq(it.next().getValue(), user.get("id"))) {
                it.remove();
            }
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user.getString("id"));
        return sid;
    }
}
