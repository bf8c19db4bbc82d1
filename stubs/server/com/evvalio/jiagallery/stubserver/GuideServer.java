// Stands in for the app's guide server (http://guide-api.example/api/: welcome pages and their images) and
// share-stats server (http://stats.example/index.php) for the tests and the start command.
package com.evvalio.jiagallery.stubserver;

import com.evvalio.jiagallery.stubserver.StubServer.Req;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GuideServer {

    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    static final class Page {
        String name;
        String big;
        String small;
        long start;
        long end;
        long sync;
        String status;
    }

    /** The page list of each app; an app without one gets 402 and may upload its page names. */
    static final Map<String, List<Page>> pages = new HashMap<String, List<Page>>();
    static final Map<String, List<String>> uploaded = new HashMap<String, List<String>>();
    static final List<String> shared = new ArrayList<String>();
    private static long lastSync;
    private static int images;

    private GuideServer() {
    }

    static void reset() {
        pages.clear();
        uploaded.clear();
        shared.clear();
        images = 0;
    }

    static boolean handle(Req r) throws IOException {
        if (StubServer.STATS.equals(r.host)) {
            if (!"/index.php".equals(r.path)) {
                return false;
            }
            shared.add(StubServer.parseForm(new String(r.body, StandardCharsets.UTF_8)).get("url"));
            r.json(StubServer.obj("status", "success"));
            return true;
        }
        if (!"/api/".equals(r.path)) {
            return false;
        }
        String app = r.param("app");
        List<Page> list = pages.get(app);
        if (r.param("page") != null) {
            String signed = String.format("app=%s&page=%s&sync=%s&version=%s", app, r.param("page"), r.param("sync"),
                    r.param("version"));
            if (!md5(signed + SIGN_SALT).equalsIgnoreCase(String.valueOf(r.param("sign")))) {
                text(r, 403, "bad sign");
                return true;
            }
            List<String> names = Arrays.asList(r.param("page").split(","));
            for (String name : names) {
                page(app, name);
            }
            uploaded.put(app, names);
            text(r, 200, "ok");
        } else if (list == null) {
            text(r, 402, "no page list for " + app);
        } else {
            long sync = Long.parseLong(r.param("sync"));
            List<Page> newer = new ArrayList<Page>();
            for (Page p : list) {
                if (p.sync > sync) {
                    newer.add(p);
                }
            }
            if (newer.isEmpty()) {
                StubServer.send(r.ex, 304, null, null);
                return true;
            }
            // ascending, so the sync the client keeps last is the newest
            Collections.sort(newer, new Comparator<Page>() {
                @Override
                public int compare(Page a, Page b) {
                    return Long.compare(a.sync, b.sync);
                }
            });
            List<Object> json = new ArrayList<Object>();
            for (Page p : newer) {
                json.add(StubServer.obj("name", p.name, "start", p.start, "end", p.end, "big", p.big,
                        "small", p.small, "sync", p.sync, "status", p.status));
            }
            r.json(json);
        }
        return true;
    }

    static void setPage(String app, String name, long start, long end, String status) {
        Page p = page(app, name);
        int n = ++images;
        p.big = image("/files/guide-" + n + "-big.png", 72, 128, 0x3366cc);
        p.small = image("/files/guide-" + n + "-small.png", 36, 64, 0xcc6633);
        p.start = start;
        p.end = end;
        p.status = status;
        lastSync = Math.max(lastSync + 1, System.currentTimeMillis() / 1000);
        p.sync = lastSync;
    }

    static List<String> uploadedPages(String app) {
        List<String> names = uploaded.get(app);
        return names == null ? new ArrayList<String>() : new ArrayList<String>(names);
    }

    private static String image(String path, int w, int h, int rgb) {
        StubServer.files.put(path, StubServer.png(w, h, rgb));
        return "http://" + StubServer.GUIDE + path;
    }

    /** The app's page of that name; a new one (sync 0, so never served) when the app has none. */
    private static Page page(String app, String name) {
        List<Page> list = pages.get(app);
        if (list == null) {
            list = new ArrayList<Page>();
            pages.put(app, list);
        }
        for (Page p : list) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        Page p = new Page();
        p.name = name;
        list.add(p);
        return p;
    }

    private static void text(Req r, int code, String text) throws IOException {
        StubServer.send(r.ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
