// Stands in for the app's gallery service (http://gallery-service.example: users, designers, feedback,
// inspiration pictures, favourites, houses) for the tests and the start command.
package com.evvalio.jiagallery.stubserver;

import com.evvalio.jiagallery.stubserver.StubServer.Req;
import com.evvalio.jiagallery.stubserver.StubServer.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Service {

    static final int PICTURES = 30;

    /** Designers by user id. */
    static final Map<String, Map<String, String>> designers = new LinkedHashMap<String, Map<String, String>>();
    /** The picture ids each owner holds as favourites, in the order added. */
    static final Map<String, List<Integer>> favourites = new LinkedHashMap<String, List<Integer>>();
    static final List<Map<String, String>> houses = new ArrayList<Map<String, String>>();
    static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

    private Service() {
    }

    static void reset() {
        designers.clear();
        favourites.clear();
        houses.clear();
        feedback.clear();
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
        String[] segments = p.substring(1).split("/");
        if (p.startsWith("/yonghu/user/login/") && segments.length == 4) {
            User u = StubServer.users.get(segments[3]);
            if (u == null) {
                fail(r, "用户不存在");
                return true;
            }
            if (StubServer.empty(u.nickname) && !StubServer.empty(r.param("nickname"))) {
                u.nickname = r.param("nickname");
            }
            r.json(StubServer.obj("status", "success", "identity", u.identity));
        } else if ("/yonghu/user/updateinfo".equals(p)) {
            Map<String, Object> in = r.json();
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
            Map<String, Object> info = StubServer.object(r.json().get("user_info"));
            User u = StubServer.users.get(StubServer.str(info, "user_id"));
            if (u == null) {
                fail(r, "用户不存在");
                return true;
            }
            u.identity = StubServer.str(info, "identity");
            ok(r);
        } else if ("/yonghu/feedback/add".equals(p)) {
            feedback.add(StubServer.putAll(new LinkedHashMap<String, String>(), r.json()));
            ok(r);
        } else if (p.startsWith("/yonghu/user/") && segments.length == 3) {
            User u = StubServer.users.get(segments[2]);
            if (u == null) {
                fail(r, "用户不存在");
                return true;
            }
            r.json(StubServer.obj("status", "success", "user_info", StubServer.obj("nickname", u.nickname,
                    "photo_url", u.photoUrl, "mail", u.mail, "identity", u.identity)));
        } else if (p.startsWith("/shejishi/designer/") && segments.length == 3) {
            designer(r, segments[2]);
        } else if ("/anli/anli/inspiration/search".equals(p)) {
            Map<String, Object> in = r.json();
            List<Integer> all = new ArrayList<Integer>();
            for (int id = 1; id <= PICTURES; id++) {
                if (inList(styleOf(id), StubServer.str(in, "style_id")) && inList(houseOf(id), StubServer.str(in, "house_id"))) {
                    all.add(id);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (int id : page(all, StubServer.str(in, "page_index"), StubServer.str(in, "page_size"))) {
                list.add(StubServer.obj("id", id, "image_url", pictureUrl(id),
                        "mPictureDetail", StubServer.obj("total_count", String.valueOf(countOf(id)))));
            }
            r.json(StubServer.obj("status", "success", "inspiration_picture_list", list));
        } else if ("/anli/favorites/add".equals(p)) {
            Map<String, Object> in = r.json();
            String owner = StubServer.str(in, "owner_id");
            int picture = StubServer.intOf(StubServer.str(in, "picture_id"), 0);
            if (StubServer.users.get(owner) == null) {
                fail(r, "用户不存在");
                return true;
            }
            List<Integer> own = favourites.get(owner);
            if (own == null) {
                own = new ArrayList<Integer>();
                favourites.put(owner, own);
            }
            if (!own.contains(picture)) {
                own.add(picture);
            }
            r.json(StubServer.obj("status", "success", "count", countOf(picture)));
        } else if (p.startsWith("/anli/favorites/delete/") && segments.length == 4) {
            List<Integer> own = favourites.get(segments[3]);
            if (own == null || !own.remove(Integer.valueOf(StubServer.intOf(r.param("pictureId"), 0)))) {
                fail(r, "未收藏该图片");
            } else {
                ok(r);
            }
        } else if (p.startsWith("/anli/favorites/") && segments.length == 3) {
            if (StubServer.users.get(segments[2]) == null) {
                fail(r, "用户不存在");
                return true;
            }
            List<Integer> own = favouritesOf(segments[2]);
            List<Object> list = new ArrayList<Object>();
            for (int picture : page(own, r.param("pageIndex"), r.param("pageSize"))) {
                // a favourite whose picture is no longer in the catalogue comes without its Picture
                list.add(picture > PICTURES ? StubServer.obj() : StubServer.obj("Picture", StubServer.obj("id", picture,
                        "image_url", pictureUrl(picture), "hasAdd", true, "collectionCount", String.valueOf(countOf(picture)))));
            }
            r.json(StubServer.obj("status", "success", "total_records", own.size(), "favorite", list));
        } else if ("/anli/house/upload-simple".equals(p)) {
            Map<String, String> h = new LinkedHashMap<String, String>();
            h.put("id", String.valueOf(houses.size() + 1));
            houses.add(StubServer.putAll(h, r.json()));
            r.json(StubServer.obj("status", "success", "house_detail", StubServer.obj("id", h.get("id"))));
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
        } else if ("identity".equals(name)) {
            u.identity = value;
        } else {
            return false;
        }
        return true;
    }

    private static void designer(Req r, String action) throws IOException {
        if ("create".equals(action) || "update".equals(action)) {
            Map<String, Object> in = StubServer.object(r.json().get("designer"));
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
                StubServer.putAll(d, in);
                ok(r);
            }
        } else if (designers.containsKey(action)) {
            r.json(StubServer.obj("status", "success", "designer", designers.get(action)));
        } else {
            fail(r, "设计师不存在");
        }
    }

    /** A catalogue picture's style (1 .. 5). */
    private static int styleOf(int picture) {
        return (picture - 1) % 5 + 1;
    }

    /** A catalogue picture's house type (1 .. 3). */
    private static int houseOf(int picture) {
        return (picture - 1) / 5 % 3 + 1;
    }

    /** Whether the id is in the comma-separated list; an empty list holds every id. */
    private static boolean inList(int id, String list) {
        return StubServer.empty(list) || Arrays.asList(list.split(",")).contains(String.valueOf(id));
    }

    /** The page of the list (page index from 0; 10 a page when no size is given). */
    private static List<Integer> page(List<Integer> all, String index, String size) {
        int n = StubServer.intOf(size, 0);
        n = n <= 0 ? 10 : n;
        int from = Math.min(all.size(), StubServer.intOf(index, 0) * n);
        return all.subList(from, Math.min(all.size(), from + n));
    }

    static int countOf(int picture) {
        int n = 0;
        for (List<Integer> own : favourites.values()) {
            if (own.contains(picture)) {
                n++;
            }
        }
        return n;
    }

    static List<Integer> favouritesOf(String owner) {
        List<Integer> own = favourites.get(owner);
        return own == null ? new ArrayList<Integer>() : new ArrayList<Integer>(own);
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
