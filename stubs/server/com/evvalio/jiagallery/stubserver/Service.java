// Stands in for the app's gallery service (http://gallery-service.example: users, designers, feedback,
// inspiration pictures, favourites, houses) for the tests and the start command.
package com.evvalio.jiagallery.stubserver;

import com.evvalio.jiagallery.stubserver.StubServer.Req;
import com.evvalio.jiagallery.stubserver.StubServer.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Service {

    static final int PICTURES = 30;
    private static final String[] DESIGNER_FIELDS = {"user_id", "user_name", "phone", "email", "photo", "description",
            "account_name", "design_concept", "city", "status", "identification_url1", "identification_url2",
            "identification_url3"};

    /** Designers by user id. */
    static final Map<String, Map<String, String>> designers = new LinkedHashMap<String, Map<String, String>>();
    /** Favourites in the order added: {favorites_id, owner_id, picture_id}. */
    static final List<String[]> favourites = new ArrayList<String[]>();
    static final List<Map<String, String>> houses = new ArrayList<Map<String, String>>();
    static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    private static int nextFavourite;

    private Service() {
    }

    static void reset() {
        designers.clear();
        favourites.clear();
        houses.clear();
        feedback.clear();
        nextFavourite = 1;
        for (int id = 1; id <= PICTURES; id++) {
            int rgb = (id * 53 % 256) << 16 | (id * 97 % 256) << 8 | (id * 151 % 256);
            StubServer.files.put(picturePath(id), StubServer.png(120, 90, rgb));
        }
    }

    private static String picturePath(int id) {
        return "/files/inspiration-" + id + ".png";
    }

    static String pictureUrl(int id) {
        return "http://" + StubServer.SERVICE + picturePath(id);
    }

    static boolean handle(Req r) throws IOException {
        String p = r.path;
        String[] s = p.substring(1).split("/");
        if (p.startsWith("/yonghu/user/login/") && s.length == 4) {
            User u = StubServer.users.get(s[3]);
            if (u == null) {
                fail(r, "用户不存在");
                return true;
            }
            if (StubServer.empty(u.nickname) && !StubServer.empty(r.param("nickname"))) {
                u.nickname = r.param("nickname");
            }
            r.json(StubServer.obj("status", "success", "identity", u.identity));
        } else if ("/yonghu/user/updateinfo".equals(p)) {
            JsonObject in = r.json();
            User u = StubServer.users.get(StubServer.str(in, "user_id"));
            String name = StubServer.str(in, "param_name");
            if (u == null) {
                fail(r, "用户不存在");
            } else if (!set(u, name, StubServer.str(in, "param_value"))) {
                fail(r, "不能修改 " + name);
            } else {
                ok(r);
            }
        } else if ("/yonghu/user/update".equals(p)) {
            JsonElement e = r.json().get("user_info");
            JsonObject info = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
            User u = StubServer.users.get(StubServer.str(info, "user_id"));
            if (u == null) {
                fail(r, "用户不存在");
                return true;
            }
            for (String name : info.keySet()) {
                if (!"user_id".equals(name) && StubServer.str(info, name) != null) {
                    set(u, name, StubServer.str(info, name));
                }
            }
            ok(r);
        } else if ("/yonghu/feedback/add".equals(p)) {
            JsonObject in = r.json();
            if (StubServer.empty(StubServer.str(in, "content"))) {
                fail(r, "反馈内容不能为空");
                return true;
            }
            Map<String, String> f = new LinkedHashMap<String, String>();
            for (String name : new String[] {"user_id", "user_name", "contact_info", "content", "app_id"}) {
                f.put(name, StubServer.str(in, name));
            }
            feedback.add(f);
            ok(r);
        } else if (p.startsWith("/yonghu/user/") && s.length == 3) {
            User u = StubServer.users.get(s[2]);
            if (u == null) {
                fail(r, "用户不存在");
                return true;
            }
            r.json(StubServer.obj("status", "success", "user_info", StubServer.obj("user_id", u.id,
                    "nickname", u.nickname, "photo_url", u.photoUrl, "mobile", u.mobile, "mail", u.mail,
                    "identity", u.identity, "city", u.city)));
        } else if (p.startsWith("/shejishi/designer/")) {
            designer(r, s);
        } else if ("/anli/anli/inspiration/search".equals(p)) {
            search(r);
        } else if ("/anli/anli/inspiration/favorites-count".equals(p)) {
            favouritesCount(r);
        } else if (p.startsWith("/anli/favorites/")) {
            favourites(r, s);
        } else if ("/anli/house/upload-simple".equals(p)) {
            JsonObject in = r.json();
            Map<String, String> h = new LinkedHashMap<String, String>();
            h.put("id", String.valueOf(houses.size() + 1));
            for (String name : in.keySet()) {
                h.put(name, StubServer.str(in, name));
            }
            houses.add(h);
            int count = 0;
            for (Map<String, String> each : houses) {
                if (String.valueOf(h.get("user_id")).equals(each.get("user_id"))) {
                    count++;
                }
            }
            r.json(StubServer.obj("status", "success", "house_detail", StubServer.obj("id", h.get("id"), "count", count)));
        } else {
            return false;
        }
        return true;
    }

    private static boolean set(User u, String name, String value) {
        if ("nickname".equals(name)) {
            u.nickname = value;
        } else if ("mail".equals(name)) {
            u.mail = value;
        } else if ("photo_url".equals(name)) {
            u.photoUrl = value;
        } else if ("city".equals(name)) {
            u.city = value;
        } else if ("identity".equals(name)) {
            u.identity = value;
        } else {
            return false;
        }
        return true;
    }

    private static void designer(Req r, String[] s) throws IOException {
        String action = s.length == 3 ? s[2] : "";
        if ("create".equals(action) || "update".equals(action)) {
            JsonElement e = r.json().get("designer");
            JsonObject in = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
            String userId = StubServer.str(in, "user_id");
            Map<String, String> d = designers.get(userId);
            if (StubServer.users.get(userId) == null) {
                fail(r, "用户不存在");
            } else if ("create".equals(action) && d != null) {
                fail(r, "设计师已存在");
            } else if ("update".equals(action) && d == null) {
                fail(r, "设计师不存在");
            } else {
                if (d == null) {
                    d = new LinkedHashMap<String, String>();
                    designers.put(userId, d);
                }
                for (String name : DESIGNER_FIELDS) {
                    if (StubServer.str(in, name) != null) {
                        d.put(name, StubServer.str(in, name));
                    }
                }
                ok(r);
            }
        } else if ("searchbyuserids".equals(action)) {
            List<Object> list = new ArrayList<Object>();
            String ids = r.param("userIds");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                Map<String, String> d = designers.get(id.trim());
                if (d != null) {
                    list.add(StubServer.obj("user_id", StubServer.intOf(d.get("user_id"), 0), "photo", d.get("photo"),
                            "user_name", d.get("user_name"), "design_concept", d.get("design_concept"),
                            "account_name", d.get("account_name")));
                }
            }
            r.json(StubServer.obj("status", "success", "designer_list", list));
        } else if (designers.containsKey(action)) {
            r.json(StubServer.obj("status", "success", "designer", designers.get(action)));
        } else {
            fail(r, "设计师不存在");
        }
    }

    private static void search(Req r) throws IOException {
        JsonObject in = r.json();
        int size = StubServer.intOf(StubServer.str(in, "page_size"), 0);
        size = size <= 0 ? 10 : size;
        int index = Math.max(0, StubServer.intOf(StubServer.str(in, "page_index"), 0));
        List<Object> list = new ArrayList<Object>();
        for (int id = index * size + 1; id <= Math.min(PICTURES, (index + 1) * size); id++) {
            list.add(StubServer.obj("id", id, "image_url", pictureUrl(id), "mPictureDetail", detail(id, null)));
        }
        r.json(StubServer.obj("status", "success", "total_records", PICTURES, "page_index", index,
                "page_size", size, "inspiration_picture_list", list));
    }

    /** The favourite statistics of the pictures asked for (picture_ids or picture_id, all when none), has_added for owner_id. */
    private static void favouritesCount(Req r) throws IOException {
        JsonObject in = r.json();
        String owner = StubServer.str(in, "owner_id");
        List<Integer> ids = new ArrayList<Integer>();
        JsonElement asked = in.has("picture_ids") ? in.get("picture_ids") : in.get("picture_id");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                ids.add(StubServer.intOf(e.getAsString(), 0));
            }
        } else if (asked != null && !asked.isJsonNull()) {
            for (String id : asked.getAsString().split(",")) {
                ids.add(StubServer.intOf(id, 0));
            }
        } else {
            for (int id = 1; id <= PICTURES; id++) {
                ids.add(id);
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (int id : ids) {
            if (id >= 1 && id <= PICTURES) {
                list.add(detail(id, owner));
            }
        }
        r.json(StubServer.obj("status", "success", "favorites_statistics_list", list));
    }

    private static Map<String, Object> detail(int picture, String owner) {
        return StubServer.obj("design_case_id", picture, "favorite_type", "2",
                "total_count", String.valueOf(countOf(picture)), "has_added", owner != null && holds(owner, picture));
    }

    private static void favourites(Req r, String[] s) throws IOException {
        if (s.length == 3 && "add".equals(s[2]) && "POST".equals(r.method)) {
            JsonObject in = r.json();
            String owner = StubServer.str(in, "owner_id");
            int picture = StubServer.intOf(String.valueOf(StubServer.str(in, "picture_id")), 0);
            if (StubServer.users.get(owner) == null) {
                fail(r, "用户不存在");
            } else if (picture < 1 || picture > PICTURES) {
                fail(r, "图片不存在");
            } else {
                if (!holds(owner, picture)) {
                    favourites.add(new String[] {String.valueOf(nextFavourite++), owner, String.valueOf(picture)});
                }
                r.json(StubServer.obj("status", "success", "count", countOf(picture)));
            }
        } else if (s.length == 4 && "delete".equals(s[2]) && "DELETE".equals(r.method)) {
            int picture = StubServer.intOf(String.valueOf(r.param("pictureId")), 0);
            String[] f = find(s[3], picture);
            if (f == null) {
                fail(r, "未收藏该图片");
            } else {
                favourites.remove(f);
                ok(r);
            }
        } else if (s.length == 3 && "GET".equals(r.method)) {
            String owner = s[2];
            if (StubServer.users.get(owner) == null) {
                fail(r, "用户不存在");
                return;
            }
            List<String[]> own = new ArrayList<String[]>();
            String type = r.param("favoritesType");
            for (String[] f : favourites) {
                if (f[1].equals(owner) && (type == null || "2".equals(type))) {
                    own.add(f);
                }
            }
            int size = StubServer.intOf(String.valueOf(r.param("pageSize")), 0);
            size = size <= 0 ? 10 : size;
            int index = Math.max(0, StubServer.intOf(String.valueOf(r.param("pageIndex")), 0));
            List<Object> list = new ArrayList<Object>();
            for (int i = index * size; i < Math.min(own.size(), (index + 1) * size); i++) {
                int picture = Integer.parseInt(own.get(i)[2]);
                list.add(StubServer.obj("favorites_id", Integer.parseInt(own.get(i)[0]),
                        "Picture", StubServer.obj("id", picture, "image_url", pictureUrl(picture), "picture_type", 2,
                                "hasAdd", true, "collectionCount", String.valueOf(countOf(picture)))));
            }
            r.json(StubServer.obj("status", "success", "total_records", own.size(), "favorite", list));
        } else {
            fail(r, "不支持的请求");
        }
    }

    private static String[] find(String owner, int picture) {
        for (String[] f : favourites) {
            if (f[1].equals(owner) && f[2].equals(String.valueOf(picture))) {
                return f;
            }
        }
        return null;
    }

    private static boolean holds(String owner, int picture) {
        return find(owner, picture) != null;
    }

    static int countOf(int picture) {
        int n = 0;
        for (String[] f : favourites) {
            if (f[2].equals(String.valueOf(picture))) {
                n++;
            }
        }
        return n;
    }

    static List<Integer> favouritesOf(String owner) {
        List<Integer> list = new ArrayList<Integer>();
        for (String[] f : favourites) {
            if (f[1].equals(owner)) {
                list.add(Integer.valueOf(f[2]));
            }
        }
        return list;
    }

    static Map<String, String> designerMap(String userId) {
        Map<String, String> d = designers.get(userId);
        return d == null ? null : new LinkedHashMap<String, String>(d);
    }

    private static void ok(Req r) throws IOException {
        r.json(StubServer.obj("status", "success", "message", "success"));
    }

    private static void fail(Req r, String message) throws IOException {
        r.json(StubServer.obj("status", "fail", "message", message));
    }
}
