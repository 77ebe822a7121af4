// Stand-in for the lesson app's backend: its in-memory state and rules (see ApiServer).
package stubs.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * The in-memory state of the API stand-in (see ApiServer) and its rules: accounts, tokens, codes,
 * teachers and their lecture times, courses, follows, messages, the account flow, files, devices,
 * comments and orders. Seeded from seed.json; every method is called under this object's lock.
 * Business errors are thrown as Fail (HTTP 200 with error/error_code), HTTP errors as HttpFail.
 */
public class ApiState {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PAGE_SIZE = 10;
    /** A course can be cancelled until this many minutes before it starts. */
    static final int CANCEL_BEFORE_MINUTES = 30;

    /** A business error: answered with HTTP 200 and {error, error_code}. */
    public static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An HTTP error: answered with the status and {error, error_description}. */
    public static class HttpFail extends RuntimeException {
        final int status;
        final String error;

        HttpFail(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    public static class Account {
        public int uid;
        public int role; // 0 student, 1 teacher
        public String mobile, email, username, password, payPassword;
        public String gender, headFid;
        // student
        public String realname = "", birthday;
        public BigDecimal money = BigDecimal.ZERO;
        public int credit, redPackets;
        // teacher
        public String name, subject, subjectName, schoolName, major, education, video;
        public int ages, schoolAge;
        public BigDecimal price;
        public List<String> prizes = new ArrayList<>();
    }

    public static class Lecture {
        public int id, tuid;
        public LocalDateTime start, end;
        public boolean taken;
    }

    public static class Course {
        public int cid, suid, tuid, lectureId;
        public String name, roomId;
        public LocalDateTime start, end;
        public BigDecimal price;
    }

    public static class Code {
        public int id;
        public String target, code, type;
        LocalDateTime expires;
        boolean verified, used;
    }

    public static class Device {
        int id, uid, status;
        String taskId, serial, dToken, name;
        LocalDateTime loginTime;
    }

    public static class StoredFile {
        public final String fid, name, mime;
        public final byte[] data;

        StoredFile(String fid, String name, String mime, byte[] data) {
            this.fid = fid;
            this.name = name;
            this.mime = mime;
            this.data = data;
        }
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Lecture> lectures = new LinkedHashMap<>();
    public final Map<Integer, Course> courses = new LinkedHashMap<>();
    public final Map<String, StoredFile> files = new HashMap<>();
    public final List<JSONObject> messages = new ArrayList<>();
    public final List<JSONObject> flows = new ArrayList<>();
    public final List<JSONObject> follows = new ArrayList<>();
    public final List<JSONObject> comments = new ArrayList<>();
    public final List<JSONObject> orders = new ArrayList<>();
    public final List<JSONObject> feedbacks = new ArrayList<>();
    public final Map<Integer, Code> codes = new HashMap<>();
    final List<Device> devices = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, LocalDateTime> tokenExpiry = new HashMap<>();
    final Map<String, Integer> resetTokens = new HashMap<>();
    final Map<String, Integer> inviteCodes = new LinkedHashMap<>();
    final JSONObject seed;
    /** The app version the version check answers; tests may change it. */
    public final JSONObject version;
    /** This server's own base URL, "http://127.0.0.1:port". */
    String baseUrl;

    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    public ApiState(InputStream seedJson) throws Exception {
        seed = JSON.parseObject(new String(seedJson.readAllBytes(), StandardCharsets.UTF_8));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsa = generator.generateKeyPair();
        version = seed.getJSONObject("version");
        for (Object o : seed.getJSONArray("invite_codes")) {
            JSONObject c = (JSONObject) o;
            inviteCodes.put(c.getString("code"), c.getIntValue("uses"));
        }
        for (Object o : seed.getJSONArray("students")) {
            JSONObject s = (JSONObject) o;
            Account a = account(s, 0);
            a.email = s.getString("email");
            a.realname = s.getString("realname");
            a.birthday = s.getString("birthday");
            a.money = new BigDecimal(s.getString("money"));
            a.credit = s.getIntValue("credit");
            a.redPackets = s.getIntValue("red_packets");
            flow(a.uid, "账户充值", a.money, 1, LocalDateTime.now().minusDays(3));
            message(a.uid, "欢迎", "欢迎使用音乐客！");
        }
        LocalDate today = LocalDate.now();
        for (Object o : seed.getJSONArray("teachers")) {
            JSONObject t = (JSONObject) o;
            Account a = account(t, 1);
            a.name = t.getString("name");
            a.subject = t.getString("subject");
            a.subjectName = t.getString("subject_name");
            a.price = t.getBigDecimal("course_price");
            a.schoolName = t.getString("school_name");
            a.major = t.getString("major");
            a.education = t.getString("education");
            a.schoolAge = t.getIntValue("school_age");
            a.ages = t.getIntValue("ages");
            a.video = t.getString("video");
            Color color = Color.decode(t.getString("color"));
            a.headFid = "t" + a.uid;
            store(new StoredFile(a.headFid, "head-" + a.uid + ".png", "image/png", png(solid(200, 200, color))));
            for (Object l : t.getJSONArray("lectures")) {
                JSONObject lj = (JSONObject) l;
                int week = lj.getIntValue("week");
                LocalDate day = today.plusDays((week - today.getDayOfWeek().getValue() + 7) % 7);
                Lecture lecture = new Lecture();
                lecture.id = nextId++;
                lecture.tuid = a.uid;
                lecture.start = LocalDateTime.of(day, LocalTime.parse(lj.getString("start")));
                lecture.end = LocalDateTime.of(day, LocalTime.parse(lj.getString("end")));
                lectures.put(lecture.id, lecture);
            }
            JSONArray prizes = t.getJSONArray("prizes");
            for (int i = 0; i < prizes.size(); i++) {
                String img = "prize-" + a.uid + "-" + (i + 1) + ".png";
                a.prizes.add(prizes.getString(i));
                store(new StoredFile(newFid(), img, "image/png", png(solid(400, 300, color.darker()))));
            }
        }
        for (Object o : seed.getJSONArray("courses")) {
            JSONObject c = (JSONObject) o;
            LocalDate day = today.minusDays(c.getIntValue("days_ago"));
            Account teacher = accounts.get(c.getIntValue("tuid"));
            course(c.getIntValue("suid"), teacher, 0, c.getString("name"),
                    LocalDateTime.of(day, LocalTime.parse(c.getString("start"))),
                    LocalDateTime.of(day, LocalTime.parse(c.getString("end"))));
        }
    }

    private Account account(JSONObject j, int role) {
        Account a = new Account();
        a.uid = j.getIntValue("uid");
        a.role = role;
        a.mobile = j.getString("mobile");
        a.username = a.mobile;
        a.password = j.getString("password");
        a.gender = j.getString("gender");
        accounts.put(a.uid, a);
        nextId = Math.max(nextId, a.uid + 1);
        return a;
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    static String need(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) throw new Fail("10001", "缺少参数" + name);
        return v;
    }

    static boolean has(Map<String, String> p, String name) {
        return p.get(name) != null && !p.get(name).isEmpty();
    }

    static int number(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("10001", "参数不是数字：" + v);
        }
    }

    static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private String newFid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String randomToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (mobile.equals(a.mobile)) return a;
        return null;
    }

    private Account teacher(String tuid) {
        Account t = accounts.get(number(tuid));
        if (t == null || t.role != 1 || t.name == null) throw new Fail("10002", "老师不存在");
        return t;
    }

    private void student(Account me) {
        if (me.role != 0) throw new Fail("10006", "只有学生账户可以操作");
    }

    private void self(Account me, String uid) {
        if (uid != null && !uid.isEmpty() && number(uid) != me.uid) throw new Fail("10006", "无权访问该用户的数据");
    }

    void message(int uid, String subject, String text) {
        messages.add(obj("id", nextId++, "uid", uid, "subject", subject, "message", text, "status", "0",
                "created_at", LocalDateTime.now().format(TIME)));
    }

    private void flow(int uid, String name, BigDecimal amount, int type, LocalDateTime time) {
        flows.add(obj("id", nextId++, "uid", uid, "name", name, "money", money(amount), "change_type", type,
                "change_time", time.format(TIME)));
    }

    StoredFile store(StoredFile f) {
        files.put(f.fid, f);
        return f;
    }

    StoredFile fileByName(String name) {
        for (StoredFile f : files.values()) if (name.equals(f.name)) return f;
        return null;
    }

    static BufferedImage solid(int w, int h, Color color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** The image scaled to w x h as PNG, or null when the bytes are not an image. */
    static byte[] scaled(byte[] data, int w, int h) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
        if (src == null) return null;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return png(out);
    }

    static byte[] qrPng(String content, int size) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        return png(img);
    }

    // ---------------------------------------------------------------- tokens

    /** The account for a valid access token, or an HTTP 401. */
    Account user(String token) {
        Integer uid = token == null ? null : tokens.get(token);
        if (uid == null || tokenExpiry.get(token).isBefore(LocalDateTime.now())) {
            throw new HttpFail(401, "invalid_token", "The access token provided is invalid");
        }
        return accounts.get(uid);
    }

    private JSONObject issueToken(Account a) {
        String token = randomToken();
        tokens.put(token, a.uid);
        tokenExpiry.put(token, LocalDateTime.now().plusDays(7));
        return obj("access_token", token, "token_type", "Bearer", "expires_in", 7 * 24 * 3600,
                "uid", String.valueOf(a.uid), "role", a.role);
    }

    /** POST /oauth2/token: grant_type password (username, password) or user_sms (mobile, code). */
    Object token(Map<String, String> p) {
        JSONObject client = seed.getJSONObject("client");
        if (!client.getString("client_id").equals(p.get("client_id"))
                || !client.getString("client_secret").equals(p.get("client_secret"))) {
            throw new HttpFail(401, "invalid_client", "Client credentials are invalid");
        }
        String grant = String.valueOf(p.get("grant_type"));
        if (grant.equals("password")) {
            Account a = p.get("username") == null ? null : byMobile(p.get("username"));
            if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                throw new HttpFail(400, "invalid_grant", "Invalid username and password combination");
            }
            return issueToken(a);
        }
        if (grant.equals("user_sms")) {
            String mobile = String.valueOf(p.get("mobile"));
            Account a = byMobile(mobile);
            Code c = null;
            for (Code each : codes.values()) {
                if (mobile.equals(each.target) && each.type.equals("quick_login") && each.code.equals(p.get("code")) && !each.used
                        && each.expires.isAfter(LocalDateTime.now())) {
                    c = each;
                }
            }
            if (a == null || c == null) {
                throw new HttpFail(400, "invalid_grant", "Invalid mobile and code combination");
            }
            c.used = true;
            return issueToken(a);
        }
        throw new HttpFail(400, "unsupported_grant_type", "Grant type " + grant + " is not supported");
    }

    // ---------------------------------------------------------------- codes

    /** POST /v1/sms/send and /v1/email/send. The code goes to the phone or mailbox only; the reply names it by id. */
    Object sendCode(Map<String, String> p, boolean email) {
        String target = need(p, email ? "email" : "mobile");
        String type = need(p, "type");
        if (email ? !target.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") : !target.matches("1\\d{10}")) {
            throw new Fail("10001", email ? "邮箱格式错误" : "手机号格式错误");
        }
        Account owner = null;
        for (Account a : accounts.values()) if (target.equals(email ? a.email : a.mobile)) owner = a;
        if ((type.equals("register") || type.equals("bind")) && owner != null) throw new Fail("10007", "用户已存在");
        if ((type.equals("quick_login") || type.equals("resetpassword")) && owner == null) {
            throw new Fail("10008", "用户不存在");
        }
        // No SMS or mail goes out, unlike the real send. The code lives only in codes, under the
        // id the reply gives.
        Code c = new Code();
        c.id = nextId++;
        c.target = target;
        c.type = type;
        c.code = randomDigits(6);
        int hours = has(p, "expire") ? number(p.get("expire")) : 1;
        c.expires = LocalDateTime.now().plusHours(hours);
        codes.put(c.id, c);
        return email ? obj("status", "success", "id", c.id)
                : obj("status", "success", "unique_id", String.valueOf(c.id));
    }

    /** POST /v1/sms/check and /v1/email/check: any code by its id (unique_id or id). */
    Object checkCode(Map<String, String> p) {
        String id = has(p, "unique_id") ? p.get("unique_id") : need(p, "id");
        Code c = codes.get(number(id));
        if (c == null || c.used || !c.code.equals(p.get("code")) || c.expires.isBefore(LocalDateTime.now())
                || (has(p, "type") && !p.get("type").equals(c.type))) {
            throw new Fail("10004", "验证码错误");
        }
        c.verified = true;
        JSONObject reply = obj("status", "success", "unique_id", String.valueOf(c.id));
        if (c.type.equals("resetpassword")) {
            Account a = byMobile(c.target);
            if (a != null) {
                c.used = true;
                String reset = randomToken();
                resetTokens.put(reset, a.uid);
                reply.put("reset_password_token", reset);
            }
        }
        return reply;
    }

    // ---------------------------------------------------------------- accounts

    /** POST /v1/account/create and /v1/account/createbyinvite. */
    Object register(Map<String, String> p, boolean byInvite) throws Exception {
        String mobile = need(p, "mobile");
        String role = has(p, "role") ? p.get("role") : "0";
        if (!role.equals("0") && !role.equals("1")) throw new Fail("10001", "角色错误");
        if (byMobile(mobile) != null) throw new Fail("10007", "用户已存在");
        Code verified = null;
        for (Code c : codes.values()) {
            if (mobile.equals(c.target) && c.type.equals("register") && c.verified && !c.used) verified = c;
        }
        if (verified == null) throw new Fail("10004", "手机号未通过验证");
        if (byInvite) {
            Integer uses = inviteCodes.get(need(p, "invite_code"));
            if (uses == null) throw new Fail("10010", "邀请码不存在");
            if (uses <= 0) throw new Fail("10011", "邀请码已失效");
            inviteCodes.put(p.get("invite_code"), uses - 1);
        }
        verified.used = true;
        Account a = new Account();
        a.uid = nextId++;
        a.role = Integer.parseInt(role);
        a.mobile = mobile;
        a.username = mobile;
        StringBuilder pw = new StringBuilder();
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 8; i++) pw.append(chars.charAt(random.nextInt(chars.length())));
        a.password = pw.toString();
        accounts.put(a.uid, a);
        message(a.uid, "欢迎", "欢迎注册音乐客！");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(a.password.getBytes(StandardCharsets.UTF_8)));
        return obj("uid", a.uid, "username", a.username, "password", encrypted, "role", a.role);
    }

    /** POST /v1/rsa/decode. */
    Object decodeRsa(Map<String, String> p) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(need(p, "content")));
            return obj("result", new String(plain, StandardCharsets.UTF_8));
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail("10001", "解密失败");
        }
    }

    /** POST /v1/account/checkpassword: the right password earns a reset token. */
    Object checkPassword(Map<String, String> p) {
        Account a = accounts.get(number(need(p, "uid")));
        if (a == null) throw new Fail("10008", "用户不存在");
        if (a.password == null || !a.password.equals(p.get("password"))) throw new Fail("10003", "密码错误");
        String reset = randomToken();
        resetTokens.put(reset, a.uid);
        return obj("status", "success", "reset_password_token", reset);
    }

    /** POST /v1/account/resetpassword. */
    Object resetPassword(Map<String, String> p) {
        Integer uid = resetTokens.get(need(p, "reset_password_token"));
        if (uid == null) throw new Fail("10005", "重置密码令牌无效");
        String pw = need(p, "password");
        if (pw.length() < 6) throw new Fail("10001", "密码长度不能小于6");
        resetTokens.remove(p.get("reset_password_token"));
        accounts.get(uid).password = pw;
        return obj("status", "success");
    }

    JSONObject accountJson(Account a) {
        return obj("uid", a.uid, "username", a.username, "mobile", a.mobile, "email", a.email, "role", a.role);
    }

    /** GET /v1/account. */
    Object getAccount(Account me, Map<String, String> p) {
        self(me, p.get("uid"));
        return accountJson(me);
    }

    /** PUT /v1/account: non-empty m_username, m_email, m_mobile, m_pay_password are applied. */
    Object updateAccount(Account me, Map<String, String> p) {
        self(me, p.get("uid"));
        for (Account other : accounts.values()) {
            if (other != me && ((has(p, "m_mobile") && p.get("m_mobile").equals(other.mobile))
                    || (has(p, "m_email") && p.get("m_email").equals(other.email)))) {
                throw new Fail("10007", "该手机号或邮箱已被使用");
            }
        }
        if (has(p, "m_mobile")) me.mobile = p.get("m_mobile");
        if (has(p, "m_email")) me.email = p.get("m_email");
        if (has(p, "m_username")) me.username = p.get("m_username");
        if (has(p, "m_pay_password")) me.payPassword = p.get("m_pay_password");
        return accountJson(me);
    }

    // ---------------------------------------------------------------- students

    JSONObject studentJson(Account a) {
        JSONObject o = obj("uid", a.uid, "realname", a.realname, "gender", a.gender);
        if (a.birthday != null) {
            String[] ymd = a.birthday.split("-");
            o.put("birthyear", ymd[0]);
            o.put("birthmonth", ymd[1]);
            o.put("birthday", ymd[2]);
        }
        int done = 0;
        for (Course c : courses.values()) if (c.suid == a.uid && c.end.isBefore(LocalDateTime.now())) done++;
        o.put("money", money(a.money));
        o.put("credit", a.credit);
        o.put("cumclass", done);
        return o;
    }

    /** GET /v1/student/{uid}. */
    Object getStudent(Account me, String uid) {
        self(me, uid);
        student(me);
        return studentJson(me);
    }

    /** PUT /v1/student/{uid}: non-empty realname, gender (1/2), birthday (yyyy-MM-dd) are applied. */
    Object updateStudent(Account me, String uid, Map<String, String> p) {
        self(me, uid);
        student(me);
        if (has(p, "gender") && !p.get("gender").matches("[12]")) throw new Fail("10001", "性别错误");
        if (has(p, "birthday")) {
            try {
                me.birthday = LocalDate.parse(p.get("birthday"), DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
            } catch (Exception e) {
                throw new Fail("10001", "生日格式错误");
            }
        }
        if (has(p, "realname")) me.realname = p.get("realname");
        if (has(p, "gender")) me.gender = p.get("gender");
        return studentJson(me);
    }

    /** POST /v1/student/uploadhead: an uploaded file becomes the student's head. */
    Object setHead(Account me, Map<String, String> p) {
        self(me, p.get("suid"));
        if (!files.containsKey(need(p, "fid"))) throw new Fail("10002", "文件不存在");
        me.headFid = p.get("fid");
        return obj("status", "success", "suid", me.uid, "fid", me.headFid);
    }

    /** GET /v1/student/findhead. */
    Object findHead(Account me, Map<String, String> p) {
        Account a = has(p, "suid") ? accounts.get(number(p.get("suid"))) : me;
        if (a == null) throw new Fail("10008", "用户不存在");
        return obj("suid", a.uid, "fid", a.headFid);
    }

    /** GET /v1/student/counts. */
    Object counts(Account me) {
        int followCount = 0, unread = 0;
        for (JSONObject f : follows) if (f.getIntValue("uid") == me.uid) followCount++;
        for (JSONObject m : messages) {
            if (m.getIntValue("uid") == me.uid && "0".equals(m.getString("status"))) unread++;
        }
        return obj("red_packet_count", me.redPackets, "follow_count", followCount,
                "device_bind_count", activeDevices(me).size(), "message_count", unread);
    }

    // ---------------------------------------------------------------- teachers

    JSONObject teacherJson(Account t) {
        return obj("uid", t.uid, "name", t.name, "gender", t.gender, "ages", t.ages, "head", t.headFid,
                "subject_name", t.subjectName, "course_price", t.price, "school_age", t.schoolAge,
                "school_name", t.schoolName, "major", t.major, "education", t.education, "video", t.video);
    }

    /** GET /v1/teacherfilter/view: the filter types, items as JSON text. */
    Object filterTypes() {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("filters")) {
            JSONObject f = (JSONObject) o;
            JSONArray items = new JSONArray();
            for (Object i : f.getJSONArray("items")) {
                items.add(obj("item_id", ((JSONObject) i).getString("item_id"), "content", ((JSONObject) i).getString("content")));
            }
            out.add(obj("type_id", f.getString("type_id"), "type", f.getString("type"), "items", items.toJSONString()));
        }
        return out;
    }

    private JSONObject filterItem(String typeId, String itemId) {
        for (Object o : seed.getJSONArray("filters")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("type_id").equals(typeId)) {
                for (Object i : f.getJSONArray("items")) {
                    if (((JSONObject) i).getString("item_id").equals(itemId)) return (JSONObject) i;
                }
            }
        }
        throw new Fail("10001", "筛选条件不存在：" + typeId + "=" + itemId);
    }

    /** GET /v1/teacherfilter/search: subject, age, sex, class_price, class_time item ids ("0" any), page. */
    Object searchTeachers(Map<String, String> p) {
        List<JSONObject> found = new ArrayList<>();
        for (Account t : accounts.values()) {
            if (t.role != 1 || t.name == null) continue;
            boolean ok = true;
            for (String type : new String[]{"subject", "age", "sex", "class_price", "class_time"}) {
                String id = p.get(type);
                if (id == null || id.isEmpty() || id.equals("0")) continue;
                JSONObject item = filterItem(type, id);
                switch (type) {
                    case "subject":
                        ok &= id.equals(t.subject);
                        break;
                    case "sex":
                        ok &= id.equals(t.gender);
                        break;
                    case "age":
                        ok &= t.ages >= item.getIntValue("start") && t.ages <= item.getIntValue("end");
                        break;
                    case "class_price":
                        ok &= t.price.compareTo(item.getBigDecimal("min")) >= 0 && t.price.compareTo(item.getBigDecimal("max")) < 0;
                        break;
                    default:
                        boolean free = false;
                        for (Lecture l : lectures.values()) {
                            String hm = l.start.toLocalTime().toString();
                            free |= l.tuid == t.uid && !l.taken && l.start.isAfter(LocalDateTime.now())
                                    && hm.compareTo(item.getString("from")) >= 0 && hm.compareTo(item.getString("to")) < 0;
                        }
                        ok &= free;
                }
            }
            if (ok) found.add(teacherJson(t));
        }
        int page = has(p, "page") ? Math.max(1, number(p.get("page"))) : 1;
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
        return new JSONArray(new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))));
    }

    JSONObject lectureJson(Lecture l) {
        return obj("id", l.id, "tuid", l.tuid, "week", l.start.getDayOfWeek().getValue(),
                "start_time", l.start.format(TIME), "end_time", l.end.format(TIME),
                "status", l.taken ? 1 : 0, "expire", l.start.isBefore(LocalDateTime.now()) ? 1 : 0);
    }

    /** GET /v1/lecturetime: a teacher's lecture times, optionally of one date. */
    Object lectureTimes(Map<String, String> p) {
        Account t = teacher(need(p, "tuid"));
        JSONArray out = new JSONArray();
        for (Lecture l : lectures.values()) {
            if (l.tuid == t.uid && (!has(p, "date") || l.start.toLocalDate().toString().equals(p.get("date")))) {
                out.add(lectureJson(l));
            }
        }
        return out;
    }

    /** GET /v1/teacherprize. */
    Object prizes(Map<String, String> p) {
        Account t = teacher(need(p, "uid"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < t.prizes.size(); i++) {
            out.add(obj("id", i + 1, "uid", t.uid, "name", t.prizes.get(i), "img", "prize-" + t.uid + "-" + (i + 1) + ".png"));
        }
        return out;
    }

    /** GET /assets/tech/tech_info.html: the teacher's page. */
    String teacherPage(Map<String, String> p) {
        Account t = teacher(need(p, "teacherId"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t.name + "</title></head><body>"
                + "<h2>" + t.name + "</h2><p>" + t.subjectName + " · ￥" + money(t.price) + "/课时</p>"
                + "<p>" + t.schoolName + " " + t.major + " " + t.education + " · " + t.schoolAge + "年教龄</p>"
                + "<ul>" + String.join("", t.prizes.stream().map(s -> "<li>" + s + "</li>").toArray(String[]::new)) + "</ul>"
                + "<button onclick=\"Native.webCourseSelection('" + t.uid + "')\">预约上课</button>"
                + "<button onclick=\"Native.webShareClick()\">分享</button>"
                + "<button onclick=\"Native.webContactService()\">联系客服</button>"
                + "<button onclick=\"Native.webBackClick()\">返回</button></body></html>";
    }

    // ---------------------------------------------------------------- follows

    /** GET /v1/follow. */
    Object followList(Account me) {
        JSONArray out = new JSONArray();
        for (JSONObject f : follows) {
            if (f.getIntValue("uid") == me.uid) {
                JSONObject t = teacherJson(accounts.get(f.getIntValue("follow_uid")));
                t.put("id", f.get("id"));
                out.add(t);
            }
        }
        return out;
    }

    /** POST /v1/follow/create: follow_uid. Following twice answers the existing follow. */
    Object follow(Account me, Map<String, String> p) {
        student(me);
        Account t = teacher(need(p, "follow_uid"));
        for (JSONObject f : follows) {
            if (f.getIntValue("uid") == me.uid && f.getIntValue("follow_uid") == t.uid) return f;
        }
        JSONObject f = obj("id", nextId++, "uid", me.uid, "follow_uid", String.valueOf(t.uid));
        follows.add(f);
        return f;
    }

    /** DELETE /v1/follow/{id}. */
    Object unfollow(Account me, String id) {
        for (JSONObject f : follows) {
            if (String.valueOf(f.get("id")).equals(id) && f.getIntValue("uid") == me.uid) {
                follows.remove(f);
                return obj("status", "success", "id", f.get("id"));
            }
        }
        throw new Fail("10002", "关注不存在");
    }

    Object followCount(Account me) {
        return obj("result", String.valueOf(((JSONArray) followList(me)).size()));
    }

    // ---------------------------------------------------------------- courses

    private Course course(int suid, Account t, int lectureId, String name, LocalDateTime start, LocalDateTime end) {
        Course c = new Course();
        c.cid = nextId++;
        c.suid = suid;
        c.tuid = t.uid;
        c.lectureId = lectureId;
        c.name = name;
        c.start = start;
        c.end = end;
        c.price = t.price;
        c.roomId = "room" + c.cid + randomDigits(4);
        courses.put(c.cid, c);
        return c;
    }

    JSONObject courseJson(Course c) {
        Account t = accounts.get(c.tuid), s = accounts.get(c.suid);
        return obj("cid", c.cid, "name", c.name, "t_uid", c.tuid, "t_name", t.name, "s_uid", c.suid,
                "s_name", s.realname, "head", t.headFid, "start_time", c.start.format(TIME), "end_time", c.end.format(TIME),
                "week", c.start.getDayOfWeek().getValue(), "room_id", c.roomId, "price", money(c.price));
    }

    /**
     * POST /v1/course/create: tuid, name, ids "lectureId/weeks,...". Each lecture time is booked for
     * that many weeks in a row; the student's money pays price x weeks.
     */
    Object buy(Account me, Map<String, String> p) {
        student(me);
        Account t = teacher(need(p, "tuid"));
        String name = has(p, "name") ? p.get("name") : t.subjectName;
        Map<Lecture, Integer> wanted = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (String part : need(p, "ids").split(",")) {
            String[] idWeeks = part.trim().split("/");
            Lecture l = lectures.get(number(idWeeks[0]));
            int weeks = idWeeks.length > 1 ? number(idWeeks[1]) : 1;
            if (l == null || l.tuid != t.uid || weeks < 1) throw new Fail("10001", "课时不存在：" + part);
            if (l.taken || wanted.containsKey(l)) throw new Fail("20001", "课时已被购买");
            if (l.start.isBefore(LocalDateTime.now())) throw new Fail("20003", "课时已过期");
            wanted.put(l, weeks);
            total = total.add(t.price.multiply(BigDecimal.valueOf(weeks)));
        }
        if (me.money.compareTo(total) < 0) throw new Fail("20002", "余额不足");
        JSONArray out = new JSONArray();
        for (Map.Entry<Lecture, Integer> e : wanted.entrySet()) {
            Lecture l = e.getKey();
            l.taken = true;
            for (int k = 0; k < e.getValue(); k++) {
                out.add(courseJson(course(me.uid, t, l.id, name, l.start.plusWeeks(k), l.end.plusWeeks(k))));
            }
        }
        me.money = me.money.subtract(total);
        flow(me.uid, "购买课程：" + t.name + "(" + name + ")", total, 2, LocalDateTime.now());
        message(me.uid, "购课成功", "您已成功购买" + t.name + "老师的" + out.size() + "节" + name + "课程，共支付" + money(total) + "元");
        return out;
    }

    /** GET /v1/course: type having (not ended, soonest first) or history (ended, latest first). */
    Object courseList(Account me, Map<String, String> p) {
        boolean history = has(p, "type") ? p.get("type").equals("history") : "1".equals(p.get("flag"));
        LocalDateTime now = LocalDateTime.now();
        List<Course> list = new ArrayList<>();
        for (Course c : courses.values()) {
            if ((me.role == 1 ? c.tuid : c.suid) == me.uid && history == c.end.isBefore(now)) list.add(c);
        }
        Comparator<Course> byStart = Comparator.comparing(c -> c.start);
        list.sort(history ? byStart.reversed() : byStart);
        JSONArray out = new JSONArray();
        for (Course c : list) out.add(courseJson(c));
        return out;
    }

    /** DELETE /v1/course/{cid}: refunded; the lecture time is free again once none of its courses is left. */
    Object cancelCourse(Account me, String cid) {
        Course c = cid.matches("\\d+") ? courses.get(Integer.parseInt(cid)) : null;
        if (c == null || c.suid != me.uid) throw new Fail("20011", "课程不存在");
        if (Duration.between(LocalDateTime.now(), c.start).toMinutes() < CANCEL_BEFORE_MINUTES) {
            throw new Fail("20012", "课程即将开始，不能取消");
        }
        courses.remove(c.cid);
        boolean left = false;
        for (Course other : courses.values()) left |= other.lectureId == c.lectureId;
        if (!left && lectures.containsKey(c.lectureId)) lectures.get(c.lectureId).taken = false;
        Account t = accounts.get(c.tuid);
        me.money = me.money.add(c.price);
        flow(me.uid, "取消课程退款：" + t.name + "(" + c.name + ")", c.price, 3, LocalDateTime.now());
        message(me.uid, "取消课程", "您已取消" + c.start.format(TIME) + "的" + c.name + "课程，退款" + money(c.price) + "元");
        return obj("status", "success", "cid", c.cid);
    }

    // ---------------------------------------------------------------- comments

    /** POST /v1/comment/create: tuid, cid (the student's course with that teacher), arg1..arg4 (0-10). */
    Object comment(Account me, Map<String, String> p) {
        Account t = teacher(need(p, "tuid"));
        Course c = courses.get(number(need(p, "cid")));
        if (c == null || c.suid != me.uid || c.tuid != t.uid) throw new Fail("10002", "课程不存在");
        for (JSONObject old : comments) if (old.getIntValue("cid") == c.cid) throw new Fail("10012", "该课程已评价");
        JSONObject o = obj("id", nextId++, "suid", me.uid, "tuid", t.uid, "cid", c.cid);
        for (String arg : new String[]{"arg1", "arg2", "arg3", "arg4"}) {
            if (has(p, arg)) {
                float v;
                try {
                    v = Float.parseFloat(p.get(arg));
                } catch (NumberFormatException e) {
                    throw new Fail("10001", "评分错误");
                }
                if (v < 0 || v > 10) throw new Fail("10001", "评分错误");
                o.put(arg, v);
            }
        }
        o.put("remarks", p.get("remarks"));
        o.put("created_at", System.currentTimeMillis() / 1000);
        comments.add(o);
        return o;
    }

    private float comprehensive(int tuid, JSONObject fill) {
        float sum = 0;
        int n = 0;
        for (String arg : new String[]{"arg1", "arg2", "arg3", "arg4"}) {
            float s = 0;
            int k = 0;
            for (JSONObject c : comments) {
                if (c.getIntValue("tuid") == tuid && c.get(arg) != null) {
                    s += c.getFloatValue(arg);
                    k++;
                }
            }
            if (k > 0) {
                float avg = Math.round(s / k * 10) / 10f;
                if (fill != null) fill.put(arg, avg);
                sum += avg;
                n++;
            }
        }
        return n == 0 ? -1f : Math.round(sum / n * 10) / 10f;
    }

    /** GET /v1/comment/{tuid}: averages; comprehensive -1 without comments; ranking = share of teachers rated lower. */
    Object commentDetail(String tuid) {
        Account t = teacher(tuid);
        JSONObject o = obj("tuid", t.uid);
        float mine = comprehensive(t.uid, o);
        int lower = 0, all = 0;
        for (Account other : accounts.values()) {
            if (other.role == 1 && other.name != null && other != t) {
                all++;
                if (comprehensive(other.uid, null) < mine) lower++;
            }
        }
        o.put("comprehensive", mine);
        o.put("ranking", (all == 0 ? 0 : lower * 100 / all) + "%");
        return o;
    }

    // ---------------------------------------------------------------- messages and flow

    private List<JSONObject> myMessages(Account me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : messages) if (m.getIntValue("uid") == me.uid) out.add(m);
        return out;
    }

    Object messageList(Account me) {
        List<JSONObject> list = myMessages(me);
        Collections.reverse(list);
        return new JSONArray(new ArrayList<>(list));
    }

    Object markRead(Account me, String id, Map<String, String> p) {
        for (JSONObject m : myMessages(me)) {
            if (String.valueOf(m.get("id")).equals(id)) {
                m.put("status", has(p, "status") ? p.get("status") : "1");
                return m;
            }
        }
        throw new Fail("10002", "消息不存在");
    }

    Object deleteMessages(Account me) {
        List<JSONObject> mine = myMessages(me);
        messages.removeAll(mine);
        return obj("status", "success", "count", mine.size());
    }

    Object unreadCount(Account me) {
        int n = 0;
        for (JSONObject m : myMessages(me)) if ("0".equals(m.getString("status"))) n++;
        return obj("result", String.valueOf(n));
    }

    /** GET /v1/accountflow: newest first, PAGE_SIZE a page. */
    Object accountFlow(Account me, Map<String, String> p) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : flows) if (f.getIntValue("uid") == me.uid) mine.add(f);
        mine.sort(Comparator.comparing((JSONObject f) -> f.getString("change_time")).reversed());
        int page = has(p, "page") ? Math.max(1, number(p.get("page"))) : 1;
        int from = Math.min(mine.size(), (page - 1) * PAGE_SIZE);
        return new JSONArray(new ArrayList<>(mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE))));
    }

    // ---------------------------------------------------------------- devices

    private List<Device> activeDevices(Account me) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices) if (d.uid == me.uid && d.status == 1) out.add(d);
        return out;
    }

    JSONObject deviceJson(Device d) {
        return obj("id", d.id, "uid", d.uid, "task_id", d.taskId, "serial_number", d.serial, "d_token", d.dToken,
                "name", d.name, "status", d.status, "login_status", d.status, "login_time", d.loginTime.format(TIME));
    }

    /** POST /v1/devicebind/create: the device's side, with the user's token, task_id, serial_number, d_token. */
    Object bindDevice(Account me, Map<String, String> p) {
        String serial = need(p, "serial_number");
        for (Device d : devices) if (serial.equals(d.serial) && d.status == 1) d.status = 0;
        Device d = new Device();
        d.id = nextId++;
        d.uid = me.uid;
        d.taskId = need(p, "task_id");
        d.serial = serial;
        d.dToken = need(p, "d_token");
        d.name = has(p, "name") ? p.get("name") : "音乐客设备" + serial.substring(Math.max(0, serial.length() - 4));
        d.status = 1;
        d.loginTime = LocalDateTime.now();
        devices.add(d);
        message(me.uid, "设备绑定", "设备" + d.name + "已绑定");
        return deviceJson(d);
    }

    Object deviceList(Account me) {
        JSONArray out = new JSONArray();
        for (Device d : activeDevices(me)) out.add(deviceJson(d));
        return out;
    }

    /** GET /v1/devicebindnew/show: the latest bound device, {} when none. */
    Object currentDevice(Account me) {
        List<Device> mine = activeDevices(me);
        return mine.isEmpty() ? obj() : deviceJson(mine.get(mine.size() - 1));
    }

    /** GET /v1/devicebindnew/search: the device bound by task_id; only {task_id} until the device has called. */
    Object deviceByTask(Account me, Map<String, String> p) {
        String task = need(p, "task_id");
        for (Device d : devices) if (task.equals(d.taskId) && d.uid == me.uid) return deviceJson(d);
        return obj("task_id", task);
    }

    /** PUT /v1/devicebind/{id}: status (0 unbinds), name. */
    Object updateDevice(Account me, String id, Map<String, String> p) {
        for (Device d : devices) {
            if (String.valueOf(d.id).equals(id) && d.uid == me.uid) {
                if (has(p, "status")) d.status = number(p.get("status")) == 0 ? 0 : 1;
                if (has(p, "name")) d.name = p.get("name");
                if (d.status == 0) message(me.uid, "设备解绑", "设备" + d.name + "已解除绑定");
                return deviceJson(d);
            }
        }
        throw new Fail("10002", "设备不存在");
    }

    Object deviceCount(Account me) {
        return obj("result", String.valueOf(activeDevices(me).size()));
    }

    // ---------------------------------------------------------------- uploads, version, payments

    Object upload(StoredFile f) {
        return obj("status", "success", "fid", f.fid, "name", f.name);
    }

    /** GET /ver_check.php: the latest version of appName. */
    Object version(Map<String, String> p) {
        if (has(p, "appName") && !p.get("appName").equals(version.getString("appName"))) return obj();
        return obj("appName", version.getString("appName"), "codeVer", version.getIntValue("codeVer"),
                "verName", version.getString("verName"), "downloadUrl", baseUrl + "/download/" + version.getString("apk"),
                "force", version.getIntValue("force"), "updateDescription", version.getString("updateDescription"));
    }

    private BigDecimal positive(String amount) {
        try {
            BigDecimal v = new BigDecimal(amount);
            if (v.signum() > 0) return v;
        } catch (NumberFormatException e) {
            // fall through
        }
        throw new Fail("10001", "金额错误");
    }

    /** POST /v1/alipay/sign: subject, total_fee (yuan), type → the signed order string in result. The order stays unpaid. */
    Object alipaySign(Account me, Map<String, String> p) throws Exception {
        BigDecimal fee = positive(need(p, "total_fee"));
        String tradeNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + randomDigits(6);
        String info = "partner=\"" + seed.getString("alipay_partner") + "\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"" + need(p, "subject") + "\"&body=\"" + p.get("subject") + "\"&total_fee=\"" + money(fee)
                + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        // Signed with the key pair made when this state starts, not the merchant key registered
        // with Alipay, so Alipay does not accept the order string.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(rsa.getPrivate());
        signer.update(info.getBytes(StandardCharsets.UTF_8));
        String sign = java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(signer.sign()), "UTF-8");
        orders.add(obj("out_trade_no", tradeNo, "uid", me.uid, "channel", "alipay", "total_fee", money(fee),
                "type", p.get("type"), "status", "unpaid"));
        return obj("result", info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"", "out_trade_no", tradeNo);
    }

    /** POST /v1/wxpay/create: name, total_price (fen), describe → the prepay order. The order stays unpaid. */
    Object wxpayCreate(Account me, Map<String, String> p) throws Exception {
        BigDecimal fen = positive(need(p, "total_price"));
        JSONObject o = obj("partner_id", seed.getString("wechat_partner_id"), "prepay_id", "wx" + randomToken().substring(0, 28),
                "extend_field", "Sign=WXPay", "nonce_str", randomToken().substring(0, 32),
                "timestamp", System.currentTimeMillis() / 1000);
        // The sign leaves out both appid and the merchant key, which WeChat Pay's app signature
        // includes. prepay_id is random, not issued by WeChat Pay, so the WeChat client refuses
        // the order.
        String toSign = "noncestr=" + o.get("nonce_str") + "&package=Sign=WXPay&partnerid=" + o.get("partner_id")
                + "&prepayid=" + o.get("prepay_id") + "&timestamp=" + o.get("timestamp");
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(toSign.getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        o.put("sign", sign.toString());
        orders.add(obj("out_trade_no", o.get("prepay_id"), "uid", me.uid, "channel", "wxpay", "total_fee",
                money(fen.movePointLeft(2)), "name", need(p, "name"), "describe", p.get("describe"), "status", "unpaid"));
        return o;
    }

    /** POST /v1/feedback/create: content. */
    Object feedback(Account me, Map<String, String> p) {
        JSONObject f = obj("id", nextId++, "uid", me.uid, "content", need(p, "content"),
                "created_at", LocalDateTime.now().format(TIME));
        feedbacks.add(f);
        return obj("status", "success", "id", f.get("id"));
    }
}
