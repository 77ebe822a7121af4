// Stand-in for the lesson app's backend (the API server, image and download hosts), for tests and the app start.
package stubs.api;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the lesson app's backend, for tests and the app-start runner only: the REST API at
 * NetWorkConfig's host (api.lessonapp.example), the image servers (the /img/100x100/ host and the
 * img-srv host), the APK download host and the teacher page host (api.lesson-host.example).
 * A JDK HttpServer on 127.0.0.1 with a free port, in process; its state (ApiState) lives in memory,
 * seeded from stubs/api/seed.json. The routes are listed in routes() below.
 * <p>
 * Call {@link #shared()} before the app's classes load: it starts the server once and points the
 * lessonapp.* system properties, which the app reads where it builds its URLs, at it.
 */
public final class ApiServer {

    private static ApiServer shared;

    public final ApiState state;
    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** One request: merged query and form params, the last path segment for "/*" routes, the caller and uploads. */
    static final class Req {
        Map<String, String> params = new HashMap<>();
        Map<String, ApiState.StoredFile> uploads = new HashMap<>();
        String id;
        ApiState.Account user;
    }

    /** A reply that is not JSON. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Starts the server once per JVM (class loader) and points the app's URL settings at it. */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            ApiServer s = new ApiServer();
            System.setProperty("lessonapp.api.protocol", "http://");
            System.setProperty("lessonapp.api.host", "127.0.0.1:" + s.port());
            System.setProperty("lessonapp.download.url", s.baseUrl + "/download/");
            System.setProperty("lessonapp.img.url", s.baseUrl);
            System.setProperty("lessonapp.imgsrv.url", s.baseUrl + "/imgsrv/");
            System.setProperty("lessonapp.teacherpage.url", s.baseUrl);
            shared = s;
        }
        return shared;
    }

    public ApiServer() {
        try {
            state = new ApiState(ApiServer.class.getResourceAsStream("/stubs/api/seed.json"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in failed to start", e);
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        state.baseUrl = baseUrl;
        routes();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String methods, String path, boolean needsToken, Route handler) {
        for (String m : methods.split("\\|")) {
            routes.put(m + " " + path, handler);
            if (!needsToken) open.add(m + " " + path);
        }
    }

    private void routes() {
        ApiState s = state;
        route("POST", "/oauth2/token", false, r -> s.token(r.params));
        route("POST", "/v1/sms/send", false, r -> s.sendCode(r.params, false));
        route("POST", "/v1/email/send", false, r -> s.sendCode(r.params, true));
        route("POST", "/v1/sms/check", false, r -> s.checkCode(r.params));
        route("POST", "/v1/email/check", false, r -> s.checkCode(r.params));
        route("POST", "/v1/account/create", false, r -> s.register(r.params, false));
        route("POST", "/v1/account/createbyinvite", false, r -> s.register(r.params, true));
        route("POST", "/v1/rsa/decode", false, r -> s.decodeRsa(r.params));
        route("POST", "/v1/account/checkpassword", false, r -> s.checkPassword(r.params));
        route("POST", "/v1/account/resetpassword", false, r -> s.resetPassword(r.params));
        route("GET", "/v1/account", true, r -> s.getAccount(r.user, r.params));
        route("PUT|POST", "/v1/account", true, r -> s.updateAccount(r.user, r.params));

        route("GET", "/v1/student/counts", true, r -> s.counts(r.user));
        route("GET", "/v1/student/findhead", true, r -> s.findHead(r.user, r.params));
        route("POST", "/v1/student/uploadhead", true, r -> s.setHead(r.user, r.params));
        route("GET", "/v1/student/*", true, r -> s.getStudent(r.user, r.id));
        route("PUT|POST", "/v1/student/*", true, r -> s.updateStudent(r.user, r.id, r.params));

        route("GET", "/v1/teacherfilter/view", true, r -> s.filterTypes());
        route("GET", "/v1/teacherfilter/search", true, r -> s.searchTeachers(r.params));
        route("GET", "/v1/lecturetime", true, r -> s.lectureTimes(r.params));
        route("GET", "/v1/teacherprize", true, r -> s.prizes(r.params));
        route("GET", "/assets/tech/tech_info.html", true,
                r -> new Raw(200, "text/html; charset=utf-8", s.teacherPage(r.params).getBytes(StandardCharsets.UTF_8)));
        route("GET", "/v1/comment/*", true, r -> s.commentDetail(r.id));
        route("POST", "/v1/comment/create", true, r -> s.comment(r.user, r.params));

        route("GET", "/v1/follow", true, r -> s.followList(r.user));
        route("GET", "/v1/follow/count", true, r -> s.followCount(r.user));
        route("POST", "/v1/follow/create", true, r -> s.follow(r.user, r.params));
        route("DELETE", "/v1/follow/*", true, r -> s.unfollow(r.user, r.id));

        route("POST", "/v1/course/create", true, r -> s.buy(r.user, r.params));
        route("GET", "/v1/course", true, r -> s.courseList(r.user, r.params));
        route("DELETE", "/v1/course/*", true, r -> s.cancelCourse(r.user, r.id));

        route("GET", "/v1/message", true, r -> s.messageList(r.user));
        route("GET", "/v1/message/count", true, r -> s.unreadCount(r.user));
        route("POST", "/v1/message/deleteall", true, r -> s.deleteMessages(r.user));
        route("PUT|POST", "/v1/message/*", true, r -> s.markRead(r.user, r.id, r.params));
        route("GET", "/v1/accountflow", true, r -> s.accountFlow(r.user, r.params));

        route("POST", "/v1/devicebind/create", true, r -> s.bindDevice(r.user, r.params));
        route("GET", "/v1/devicebind", true, r -> s.deviceList(r.user));
        route("GET", "/v1/devicebind/count", true, r -> s.deviceCount(r.user));
        route("PUT|POST", "/v1/devicebind/*", true, r -> s.updateDevice(r.user, r.id, r.params));
        route("GET", "/v1/devicebindnew/show", true, r -> s.currentDevice(r.user));
        route("GET", "/v1/devicebindnew/search", true, r -> s.deviceByTask(r.user, r.params));
        route("GET", "/v1/device/qrcode", false,
                r -> new Raw(200, "image/png", ApiState.qrPng(ApiState.need(r.params, "content"), 300)));

        route("POST", "/v1/upload/", false, r -> s.upload(upload(r, "file")));
        route("POST", "/v1/uploadgen/upload", true, r -> s.upload(upload(r, "UploadForm[file]")));
        route("GET", "/img/100x100/*", false, r -> {
            ApiState.StoredFile f = s.files.get(r.id);
            if (f == null) return notFound();
            byte[] png = ApiState.scaled(f.data, 100, 100);
            return png == null ? new Raw(200, f.mime, f.data) : new Raw(200, "image/png", png);
        });
        route("GET", "/imgsrv/*", false, r -> {
            Matcher icon = Pattern.compile("Icon-(\\d+)\\.jpg").matcher(r.id);
            ApiState.Account a = icon.matches() ? s.accounts.get(Integer.parseInt(icon.group(1))) : null;
            ApiState.StoredFile f = icon.matches() ? (a == null || a.headFid == null ? null : s.files.get(a.headFid))
                    : s.fileByName(r.id);
            return f == null ? notFound() : new Raw(200, f.mime, f.data);
        });
        route("GET", "/download/*", false, r -> {
            if (!r.id.equals(s.version.getString("apk"))) return notFound();
            // Text padded with zero bytes to 128 KiB, not a package Android can install, unlike
            // the file the real download host serves.
            byte[] apk = Arrays.copyOf("stand-in APK for the version check".getBytes(StandardCharsets.UTF_8), 128 * 1024);
            return new Raw(200, "application/vnd.android.package-archive", apk);
        });
        route("GET", "/ver_check.php", false, r -> s.version(r.params));

        route("POST", "/v1/alipay/sign", true, r -> s.alipaySign(r.user, r.params));
        route("POST", "/v1/wxpay/create", true, r -> s.wxpayCreate(r.user, r.params));
        route("POST", "/v1/feedback/create", true, r -> s.feedback(r.user, r.params));
    }

    private ApiState.StoredFile upload(Req r, String field) {
        ApiState.StoredFile f = r.uploads.get(field);
        if (f == null) throw new ApiState.Fail("10001", "缺少文件" + field);
        return state.store(f);
    }

    private static Raw notFound() {
        return new Raw(404, "application/json; charset=utf-8",
                "{\"error\":\"not_found\"}".getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Raw reply;
        try {
            Req r = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String key = method + " " + path;
            Route route = routes.get(key);
            if (route == null) {
                int slash = path.lastIndexOf('/');
                key = method + " " + path.substring(0, slash + 1) + "*";
                r.id = URLDecoder.decode(path.substring(slash + 1), "UTF-8");
                route = routes.get(key);
            }
            if (route == null) {
                reply = notFound();
            } else {
                synchronized (state) {
                    if (!open.contains(key)) r.user = state.user(r.params.get("access_token"));
                    reply = toRaw(route.handle(r));
                }
            }
        } catch (ApiState.Fail f) {
            reply = json(200, ApiState.obj("error", f.getMessage(), "error_code", f.code));
        } catch (ApiState.HttpFail f) {
            reply = json(f.status, ApiState.obj("error", f.error, "error_description", f.getMessage()));
        } catch (Exception e) {
            reply = json(500, ApiState.obj("error", "server_error", "error_description", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Raw toRaw(Object result) {
        return result instanceof Raw ? (Raw) result : json(200, result);
    }

    private static Raw json(int status, Object value) {
        return new Raw(status, "application/json; charset=utf-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Text parts become params; file parts become uploads keyed by field name, with a new file id. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
            int headerStart = pos + delimiter.length + 2;
            int headerEnd = indexOf(body, blank, headerStart);
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = group(headers, "[;\\s]name=\"([^\"]*)\""), fileName = group(headers, "filename=\"([^\"]*)\"");
            if (fileName == null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                String mime = group(headers, "(?i)content-type:\\s*([^\\s;]+)");
                r.uploads.put(name, new ApiState.StoredFile(java.util.UUID.randomUUID().toString().replace("-", ""),
                        fileName, mime == null ? "application/octet-stream" : mime, data));
            }
            pos = next;
        }
    }

    private static String group(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
