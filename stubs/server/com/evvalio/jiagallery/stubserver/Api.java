// Stands in for the app's API server (http://203.0.113.10: salt/RSA, login, register, passwords, upload,
// version, city list) for the tests and the start command.
package com.evvalio.jiagallery.stubserver;

import com.evvalio.jiagallery.stubserver.StubServer.Req;
import com.evvalio.jiagallery.stubserver.StubServer.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

final class Api {

    private static final KeyPair KEYS;
    private static final String SALT;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[][] CITIES = {
            {"A", "鞍山市/Anshan", "21231"},
            {"B", "北京市/Beijing", "11000"},
            {"C", "成都市/Chengdu", "51010"},
            {"C", "重庆市/Chongqing", "50000"},
            {"D", "大连市/Dalian", "21020"},
            {"G", "广州市/Guangzhou", "44010"},
            {"H", "杭州市/Hangzhou", "33010"},
            {"N", "南京市/Nanjing", "32010"},
            {"S", "上海市/Shanghai", "31000"},
            {"S", "深圳市/Shenzhen", "44030"},
            {"T", "天津市/Tianjin", "12000"},
            {"W", "武汉市/Wuhan", "42010"},
            {"X", "西安市/Xi'an", "61010"},
    };

    /** mobile -> {password, pwd_type} of the initial password not yet used. */
    static final Map<String, String[]> pending = new HashMap<String, String[]>();
    /** mobile -> last initial password sent. */
    static final Map<String, String> lastSms = new HashMap<String, String>();
    static final List<String> uploaded = new ArrayList<String>();
    static int versionCode;
    static String versionDescription;

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            KEYS = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        SALT = UUID.randomUUID().toString().replace("-", "");
    }

    private Api() {
    }

    static void reset() {
        pending.clear();
        lastSms.clear();
        uploaded.clear();
        setVersion(1, "当前版本");
    }

    static String apkPath() {
        return "/files/jiagallery-" + versionCode + ".apk";
    }

    static void setVersion(int code, String description) {
        versionCode = code;
        versionDescription = description;
        StubServer.files.put(apkPath(), apk(code));
    }

    /** A small zip standing for the APK of the version. */
    private static byte[] apk(int code) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionCode=" + code + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean handle(Req r) throws IOException {
        String p = r.path;
        if ("/api/sys/salt_rsa".equals(p)) {
            Map<String, Object> a = base(r, "000", "success", "");
            a.put("public_key", Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()));
            a.put("salt_key", SALT);
            r.json(a);
        } else if ("/api/user/login".equals(p) || "/api/user/getPwdByMobile".equals(p)
                || "/api/user/mobileRegistV2".equals(p) || "/api/user/initPassword".equals(p)
                || "/api/user/resetPassword".equals(p)) {
            r.json(encrypted(r, p.substring("/api/user/".length())));
        } else if ("/api/sys/upload".equals(p) && "POST".equals(r.method)) {
            upload(r);
        } else if ("/api/sys/version".equals(p)) {
            r.json(StubServer.obj("versionCode", versionCode,
                    "url", "http://" + StubServer.SERVICE + apkPath(),
                    "description", versionDescription));
        } else if ("/api/sys/city_list".equals(p)) {
            List<Object> list = new ArrayList<Object>();
            for (String[] c : CITIES) {
                list.add(StubServer.obj("tag", c[0], "areaname", c[1], "area_id", c[2]));
            }
            Map<String, Object> a = base(r, "200", "success", "");
            a.put("msg_plaintext", StubServer.obj("status", 200, "result", list));
            r.json(a);
        } else {
            return false;
        }
        return true;
    }

    /** response_code, response_desc and auth_info (the caller's deviceid and appkey with a session id). */
    private static Map<String, Object> base(Req r, String code, String desc, String session) {
        JsonObject auth = new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(r.param("auth_info") == null ? "{}" : r.param("auth_info"));
            if (e.isJsonObject()) {
                auth = e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // no auth_info of the caller to echo
        }
        return StubServer.obj("response_code", code, "response_desc", desc,
                "auth_info", StubServer.obj("deviceid", StubServer.str(auth, "deviceid"),
                        "appkey", StubServer.str(auth, "appkey"), "sessionid", session));
    }

    private static Map<String, Object> encrypted(Req r, String action) {
        JsonObject in = decrypt(r.param("msg_encrypted"));
        if (in == null) {
            Map<String, Object> a = base(r, "001", "msg_encrypted cannot be decrypted", "");
            a.put("msg_encrypted", StubServer.obj("statusCode", "400", "msg", "请求无法解密"));
            return a;
        }
        String mobile = StubServer.str(in, "mobile");
        User user = null;
        String error = null;
        String code = "400";
        if ("getPwdByMobile".equals(action)) {
            String type = StubServer.str(in, "pwd_type");
            User existing = StubServer.userByMobile(mobile);
            if (StubServer.empty(mobile)) {
                error = "手机号不能为空";
            } else if ("1".equals(type) && existing != null) {
                error = "该手机号已注册";
                code = "409";
            } else if ("2".equals(type) && existing == null) {
                error = "该手机号未注册";
                code = "404";
            } else if (!"1".equals(type) && !"2".equals(type)) {
                error = "pwd_type 无效";
            } else {
                String password = String.format("%06d", RANDOM.nextInt(1000000));
                pending.put(mobile, new String[] {password, type});
                lastSms.put(mobile, password);
                System.out.println("[stub sms] to " + mobile + ": 您的初始密码是 " + password);
            }
        } else if ("mobileRegistV2".equals(action) || "initPassword".equals(action)) {
            String type = "mobileRegistV2".equals(action) ? "1" : "2";
            String[] sent = mobile == null ? null : pending.get(mobile);
            String pwd = StubServer.str(in, "pwd");
            if (sent == null || !sent[1].equals(type) || !sent[0].equals(pwd)) {
                error = "初始密码错误";
                code = "401";
            } else if ("1".equals(type) && StubServer.userByMobile(mobile) != null) {
                error = "该手机号已注册";
                code = "409";
            } else if ("2".equals(type) && StubServer.userByMobile(mobile) == null) {
                error = "该手机号未注册";
                code = "404";
            } else {
                pending.remove(mobile);
                user = "1".equals(type) ? StubServer.newUser(mobile, pwd) : StubServer.userByMobile(mobile);
                user.password = pwd;
            }
        } else if ("login".equals(action)) {
            User u = StubServer.userByMobile(StubServer.str(in, "login_name"));
            if (u == null || !u.password.equals(StubServer.str(in, "password"))) {
                error = "用户名或密码错误";
                code = "401";
            } else {
                user = u;
            }
        } else {
            User u = StubServer.users.get(StubServer.str(in, "id"));
            String newPassword = StubServer.str(in, "newPassword");
            if (u == null) {
                error = "用户不存在";
                code = "404";
            } else if (!u.password.equals(StubServer.str(in, "password"))) {
                error = "原密码错误";
                code = "401";
            } else if (StubServer.empty(newPassword)) {
                error = "新密码不能为空";
            } else {
                u.password = newPassword;
                user = u;
            }
        }
        Map<String, Object> a = base(r, "000", "success", user == null ? "" : UUID.randomUUID().toString());
        a.put("encrypt_method", "RSA");
        a.put("timestamp", r.param("timestamp"));
        Map<String, Object> msg;
        if (error != null) {
            msg = StubServer.obj("statusCode", code, "msg", error);
        } else {
            msg = StubServer.obj("statusCode", "200", "msg", "success");
            if (user != null) {
                msg.put("result", StubServer.obj("id", user.id, "app_id", StubServer.str(in, "app_id"),
                        "mobile", user.mobile, "login_name", StubServer.empty(user.nickname) ? user.mobile : user.nickname,
                        "face_image_url", user.photoUrl, "absolute_face_image_url", user.photoUrl));
            }
        }
        a.put("msg_encrypted", msg);
        return a;
    }

    /** Base64 of 128-byte RSA/ECB/PKCS1Padding blocks -> the JSON object they carry, or null. */
    private static JsonObject decrypt(String msg) {
        if (msg == null) {
            return null;
        }
        try {
            // a '+' that arrived unencoded was decoded to a space
            byte[] data = Base64.getMimeDecoder().decode(msg.replace(' ', '+'));
            if (data.length == 0 || data.length % 128 != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 128) {
                plain.write(cipher.doFinal(data, i, 128));
            }
            JsonElement e = JsonParser.parseString(new String(plain.toByteArray(), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            System.out.println("[stub api] cannot decrypt msg_encrypted: " + e);
            return null;
        }
    }

    /** multipart/form-data: keeps every file part and answers its url. */
    private static void upload(Req r) throws IOException {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        List<Object> result = new ArrayList<Object>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = type.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
            for (byte[] part : split(r.body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
                int end = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
                if (end < 0) {
                    continue;
                }
                String headers = new String(part, 0, end, StandardCharsets.UTF_8);
                String filename = attribute(headers, "filename");
                String partType = header(headers, "content-type");
                boolean isFile = filename != null || (partType != null && !partType.toLowerCase().startsWith("text/plain"));
                if (!isFile) {
                    continue;
                }
                int from = end + 4;
                int to = part.length;
                if (to - 2 >= from && part[to - 2] == '\r' && part[to - 1] == '\n') {
                    to -= 2;
                }
                byte[] content = new byte[to - from];
                System.arraycopy(part, from, content, 0, content.length);
                String origin = filename != null ? filename : attribute(headers, "name");
                String ext = origin != null && origin.lastIndexOf('.') >= 0 ? origin.substring(origin.lastIndexOf('.')).toLowerCase() : ".png";
                if (!ext.matches("\\.[a-z0-9]{1,5}")) {
                    ext = ".bin";
                }
                String path = "/files/upload-" + (uploaded.size() + 1) + ext;
                StubServer.files.put(path, content);
                String url = "http://" + StubServer.SERVICE + path;
                uploaded.add(url);
                result.add(StubServer.obj("fileUrl", url, "statusCode", "200", "msg", "success", "originName", origin));
            }
        }
        r.json(StubServer.obj("response_code", "000", "response_desc", "success", "result", result));
    }

    private static List<byte[]> split(byte[] body, byte[] delimiter) {
        List<byte[]> parts = new ArrayList<byte[]>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
                break;
            }
            if (from + 1 < body.length && body[from] == '\r' && body[from + 1] == '\n') {
                from += 2;
            }
            int next = indexOf(body, delimiter, from);
            int to = next < 0 ? body.length : next;
            byte[] part = new byte[to - from];
            System.arraycopy(body, from, part, 0, part.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String header(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static String attribute(String headers, String name) {
        String disposition = header(headers, "content-disposition");
        if (disposition == null) {
            return null;
        }
        for (String item : disposition.split(";")) {
            String t = item.trim();
            if (t.startsWith(name + "=")) {
                return t.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }
}
