// Stands in for the app's API server (http://203.0.113.10: salt/RSA, login, register, passwords, upload,
// version, city list) for the tests and the start command.
package com.evvalio.jiagallery.stubserver;

import com.evvalio.jiagallery.stubserver.StubServer.Req;
import com.evvalio.jiagallery.stubserver.StubServer.User;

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
import java.util.regex.Pattern;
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

    /** mobile -> {password, pwd_type} of the last initial password sent and not yet used. */
    static final Map<String, String[]> sent = new HashMap<String, String[]>();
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
        sent.clear();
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
            r.json(StubServer.obj("response_code", "000",
                    "public_key", Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()), "salt_key", SALT));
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
            r.json(StubServer.obj("response_code", "200", "msg_plaintext", StubServer.obj("status", 200, "result", list)));
        } else {
            return false;
        }
        return true;
    }

    private static Map<String, Object> encrypted(Req r, String action) {
        Map<String, Object> in = decrypt(r.param("msg_encrypted"));
        if (in == null) {
            return StubServer.obj("response_code", "001", "msg_encrypted", StubServer.obj("statusCode", "400", "msg", "请求无法解密"));
        }
        String mobile = StubServer.str(in, "mobile");
        User user = null;
        String error = null;
        String code = "400";
        if ("getPwdByMobile".equals(action)) {
            String type = StubServer.str(in, "pwd_type");
            User existing = StubServer.userByMobile(mobile);
            if ("1".equals(type) && existing != null) {
                error = "该手机号已注册";
                code = "409";
            } else if ("2".equals(type) && existing == null) {
                error = "该手机号未注册";
                code = "404";
            } else {
                String password = String.format("%06d", RANDOM.nextInt(1000000));
                sent.put(mobile, new String[] {password, type});
                System.out.println("[stub sms] to " + mobile + ": 您的初始密码是 " + password);
            }
        } else if ("mobileRegistV2".equals(action) || "initPassword".equals(action)) {
            String type = "mobileRegistV2".equals(action) ? "1" : "2";
            String[] initial = sent.get(mobile);
            String pwd = StubServer.str(in, "pwd");
            if (initial == null || !initial[1].equals(type) || !initial[0].equals(pwd)) {
                error = "初始密码错误";
                code = "401";
            } else {
                sent.remove(mobile);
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
            if (u == null) {
                error = "用户不存在";
                code = "404";
            } else if (!u.password.equals(StubServer.str(in, "password"))) {
                error = "原密码错误";
                code = "401";
            } else {
                u.password = StubServer.str(in, "newPassword");
                user = u;
            }
        }
        Map<String, Object> msg;
        if (error != null) {
            msg = StubServer.obj("statusCode", code, "msg", error);
        } else {
            msg = StubServer.obj("statusCode", "200", "msg", "success");
            if (user != null) {
                msg.put("result", StubServer.obj("id", user.id, "mobile", user.mobile,
                        "login_name", StubServer.empty(user.nickname) ? user.mobile : user.nickname,
                        "absolute_face_image_url", user.photoUrl));
            }
        }
        return StubServer.obj("response_code", "000",
                "auth_info", StubServer.obj("sessionid", user == null ? "" : UUID.randomUUID().toString()), "msg_encrypted", msg);
    }

    /** Base64 of 128-byte RSA/ECB/PKCS1Padding blocks -> the JSON object they carry, or null. */
    private static Map<String, Object> decrypt(String msg) {
        try {
            byte[] data = Base64.getDecoder().decode(msg);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 128) {
                plain.write(cipher.doFinal(data, i, 128));
            }
            Object parsed = StubServer.parseJson(new String(plain.toByteArray(), StandardCharsets.UTF_8));
            return parsed instanceof Map ? StubServer.object(parsed) : null;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            System.out.println("[stub api] cannot decrypt msg_encrypted: " + e);
            return null;
        }
    }

    /** multipart/form-data: keeps every file part and answers its url. */
    private static void upload(Req r) throws IOException {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        List<Object> result = new ArrayList<Object>();
        // ISO-8859-1 keeps each byte as one char, so the file bytes come back unchanged
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.lastIndexOf("filename=\"", end);
            if (name < 0) {
                continue; // a text field, or what comes before the first part and after the last
            }
            String filename = part.substring(name + "filename=\"".length(), part.indexOf('"', name + "filename=\"".length()));
            String path = "/files/upload-" + (uploaded.size() + 1) + "-" + filename;
            StubServer.files.put(path, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            String url = "http://" + StubServer.SERVICE + path;
            uploaded.add(url);
            result.add(StubServer.obj("fileUrl", url, "statusCode", "200", "msg", "success", "originName", filename));
        }
        r.json(StubServer.obj("response_code", "000", "result", result));
    }
}
