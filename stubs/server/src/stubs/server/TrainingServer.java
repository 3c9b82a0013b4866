/*
 * A stand-in for the training platform's two servers, written for this app's tests and start:
 * the management platform (ApiUrls.hostGlpt, http://manage.training.example, /mobileapp/teacher/*.do)
 * and the course platform (ApiUrls.hostCp, http://courses.training.example, /mobile/*.do).
 *
 * It binds 127.0.0.1 only and is reached as an HTTP proxy: point Java's http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port> at it, and the app's absolute-URI requests ("POST http://manage.training.example/...")
 * arrive here unchanged; the Host header tells the two hosts apart (a direct request to 127.0.0.1 is routed by
 * its path: /mobileapp/... is hostGlpt, /mobile/... is hostCp). It works on its own data (Store, seeded from
 * itlms-stub-seed.json and changed by the calls that change things).
 *
 * Protocol, as the app parses it: every hostGlpt reply is Base64 of UTF-8 JSON {responseCode, responseMsg,
 * responseData}; every hostCp reply is plain JSON of the same envelope whose responseData is a string (holding
 * JSON, or a plain value). "00" is success; a failure has another code and a Chinese responseMsg. hostCp calls
 * other than getSystemTime.do and mlogin.do need the JSESSIONID cookie that mlogin.do sets.
 *
 * Run: java -cp <classes>:<seed dir>:<gson, openpdf> stubs.server.TrainingServer <port>
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.server.Store.Account;
import stubs.server.Store.Course;
import stubs.server.Store.Dept;
import stubs.server.Store.Notice;
import stubs.server.Store.Plan;
import stubs.server.Store.Registration;
import stubs.server.Store.Study;
import stubs.server.Store.Term;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class TrainingServer {
    public static final String GLPT_HOST = "manage.training.example", CP_HOST = "courses.training.example";
    public static final String GLPT = "http://" + GLPT_HOST, CP = "http://" + CP_HOST;
    /** The key string the app encrypts mlogin.do's token with (HomeActivity.encrypt). */
    public static final String CIPHER_KEY = "YOUR_CIPHER_KEY";
    public static final String SESSION_COOKIE = "JSESSIONID";
    /** How far a token's currentTime may be from this server's clock. */
    public static final long TOKEN_WINDOW_MS = 5 * 60 * 1000L;
    static final int PAGE_SIZE = 10;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> DATE_KEYS = Set.of("bornDate", "workDt", "engageDt", "certDt", "certPeriod");
    private static final Set<String> BARE_TEACHER_KEYS = Set.of("workDt", "engageDt", "certDt", "certPeriod");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private TrainingServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts a server with the seed data on 127.0.0.1:{@code port} (0 picks a free port). */
    public static TrainingServer start(int port) throws IOException {
        Store store = new Store();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "training-stand-in");
            t.setDaemon(true);
            return t;
        });
        TrainingServer server = new TrainingServer(http, pool, store);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        // HttpServer's dispatcher thread takes the daemon flag of the thread that starts it: start it from a
        // daemon thread so that a test JVM can end while the server runs (main() keeps its JVM alive itself).
        Thread starter = new Thread(http::start, "training-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Serves on 127.0.0.1:{@code args[0]} (default 8080) until the process is ended. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        TrainingServer server = start(port);
        System.out.println("Training-platform stand-in on 127.0.0.1:" + server.port()
                + " (use it as the HTTP proxy for " + GLPT_HOST + " and " + CP_HOST + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One reply: status, content type, body and extra headers. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath() == null ? "" : ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            String site = site(ex, path);
            synchronized (store) {
                reply = "glpt".equals(site) ? glpt(ex, path, params)
                        : "cp".equals(site) ? cp(ex, path, params) : null;
            }
            if (reply == null) reply = Reply.text(404, "Not found: " + ex.getRequestURI());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.text(500, "stand-in error: " + e);
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head) ex.getResponseBody().write(reply.body);
        }
    }

    /** "glpt", "cp" or null, from the Host header (or, for a direct loopback request, the path). */
    private static String site(HttpExchange ex, String path) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = ex.getRequestURI().getHost();
        host = host == null ? "" : host.toLowerCase().replaceFirst(":\\d+$", "");
        if (host.equals(GLPT_HOST)) return "glpt";
        if (host.equals(CP_HOST)) return "cp";
        if (host.isEmpty() || host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]")) {
            if (path.startsWith("/mobileapp/")) return "glpt";
            if (path.startsWith("/mobile/")) return "cp";
        }
        return null;
    }

    /** Query-string and form-body parameters (UTF-8; the body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), map);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String p(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    private static int page(String value) {
        try {
            return Math.max(1, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** Base64 as the app may send it (standard or URL-safe, with line breaks, '+' turned to ' '). */
    static byte[] lenientBase64(String s) {
        return Base64.getMimeDecoder().decode(s.replace(' ', '+').replace('-', '+').replace('_', '/'));
    }

    /** A number as the app shows it: "24" for 24.0, "1.5" for 1.5. */
    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    // ------------------------------------------------------------------ envelopes

    private static Map<String, Object> envelope(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("responseCode", code);
        m.put("responseMsg", msg);
        if (data != null) m.put("responseData", data);
        return m;
    }

    /** A hostGlpt reply: Base64 of the UTF-8 JSON envelope. */
    static Reply glptReply(String code, String msg, Object data) {
        String json = GSON.toJson(envelope(code, msg, data));
        String b64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return new Reply(200, "text/plain;charset=UTF-8", b64.getBytes(StandardCharsets.US_ASCII));
    }

    private static Reply ok(String msg, Object data) { return glptReply("00", msg, data); }

    private static Reply fail(String msg) { return glptReply("01", msg, null); }

    /** A hostCp reply: plain JSON whose responseData is a string (objects are turned into JSON text). */
    static Reply cpReply(String code, String msg, Object data) {
        Object text = data == null || data instanceof String ? data : GSON.toJson(data);
        return new Reply(200, "application/json;charset=UTF-8",
                GSON.toJson(envelope(code, msg, text)).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply cpOk(String msg, Object data) { return cpReply("00", msg, data); }

    private static Reply cpFail(String msg) { return cpReply("01", msg, null); }

    // ------------------------------------------------------------------ hostGlpt

    private Reply glpt(HttpExchange ex, String path, Map<String, String> p) {
        switch (path) {
            case "/mobileapp/teacher/loginIn.do": return login(p);
            case "/mobileapp/teacher/qrLoginIn.do": return qrLogin(p);
            case "/mobileapp/teacher/teacherInfo.do": return teacherInfo(p);
            case "/mobileapp/teacher/editTeacherInfo.do": return editTeacherInfo(p);
            case "/mobileapp/teacher/editPassword.do": return editPassword(p);
            case "/mobileapp/teacher/dictTypeList.do": return dictTypeList(p);
            case "/mobileapp/teacher/dictTypeMap.do": return dictTypeMap(p);
            case "/mobileapp/teacher/remoteTrains.do": return remoteTrains(p);
            case "/mobileapp/teacher/listStudyHoursByUser.do": return studyHoursByUser(p);
            case "/mobileapp/teacher/listTrainPlan.do": return trainPlans(p);
            case "/mobileapp/teacher/noticeList.do": return notices(p);
            case "/mobileapp/teacher/studyHoursDownload.do": return studyHoursPdf(p);
            case "/mobileapp/teacher/androidInfo.do": return ok("获取成功", store.version);
            default:
                if (store.version.downloadAddress != null && path.equals(URI.create(store.version.downloadAddress).getPath())) {
                    return new Reply(200, "application/vnd.android.package-archive", Media.updatePackage(store.version));
                }
                return image(path);
        }
    }

    private Account checkLogin(Map<String, String> p) {
        String name = p(p, "loginUser.userName"), password = p(p, "loginUser.password");
        Account a = store.userByLoginName(name);
        return a != null && a.passwordPlain.equals(password) ? a : null;
    }

    private Reply login(Map<String, String> p) {
        if (p(p, "loginUser.userName").isEmpty() || p(p, "loginUser.password").isEmpty()) return fail("用户名和密码不能为空");
        Account a = checkLogin(p);
        if (a == null) return fail("用户名或密码错误");
        Dept d = dept(a);
        String year = String.valueOf(store.currentYear);
        Map<String, Double> hoursMap = new LinkedHashMap<>();
        hoursMap.put(Store.MAJOR, store.hours(a, year, Store.MAJOR));
        hoursMap.put(Store.ELECTIVE, store.hours(a, year, Store.ELECTIVE));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", a.id);
        info.put("userName", a.get("userName"));
        info.put("realName", a.get("realName"));
        info.put("paperworkNo", a.get("paperworkNo"));
        info.put("avatar", a.get("avatar"));
        info.put("password", a.password);
        info.put("passwordPlain", a.passwordPlain);
        info.put("roleCode", nz(a.roleCode));
        info.put("userRole", nz(a.userRole));
        info.put("deptId", nz(d.id));
        info.put("deptName", nz(d.deptName));
        info.put("deptLevel", nz(d.deptLevel));
        info.put("deptType", nz(d.deptType));
        info.put("parentDeptId", nz(d.parentDeptId));
        info.put("province", nz(d.province));
        info.put("city", nz(d.city));
        info.put("counties", nz(d.counties));
        info.put("hoursMap", hoursMap);
        return ok("登录成功", info);
    }

    private Reply qrLogin(Map<String, String> p) {
        String browserId = p(p, "browserId");
        if (browserId.isEmpty()) return fail("二维码无效，请刷新后重新扫描");
        Account a = checkLogin(p);
        if (a == null) return fail("用户名或密码错误");
        store.qrLogins.put(browserId, a.id);
        return ok("登录成功", null);
    }

    private Dept dept(Account a) {
        Dept d = store.dept(nz(a.deptId));
        return d != null ? d : new Dept();
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private Reply teacherInfo(Map<String, String> p) {
        Account a = store.userById(p(p, "userId"));
        if (a == null) return fail("用户不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", a.user);
        data.put("department", Map.of("deptName", nz(dept(a).deptName)));
        data.put("userTeacher", a.userTeacher);
        return ok("获取成功", data);
    }

    private Reply editTeacherInfo(Map<String, String> p) {
        String id = p(p, "user.id").isEmpty() ? p(p, "userTeacher.userId") : p(p, "user.id");
        Account a = store.userById(id);
        if (a == null) return fail("用户不存在");
        if (!a.get("paperworkNo").equals(p(p, "user.paperworkNo"))) return fail("证件号码与用户不符，不能修改");
        Map<String, String> userChanges = new LinkedHashMap<>(), teacherChanges = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String key = e.getKey(), value = e.getValue();
            if (key.startsWith("user.")) userChanges.put(key.substring(5), value);
            else if (key.startsWith("userTeacher.")) teacherChanges.put(key.substring(12), value);
            else if (BARE_TEACHER_KEYS.contains(key)) teacherChanges.put(key, value);
        }
        userChanges.keySet().removeAll(Set.of("id", "paperworkNo", "password", "passwordPlain"));
        teacherChanges.remove("userId");
        for (Map<String, String> changes : List.of(userChanges, teacherChanges)) {
            for (Map.Entry<String, String> e : changes.entrySet()) {
                if (DATE_KEYS.contains(e.getKey()) && !e.getValue().isEmpty() && !e.getValue().matches("\\d{4}-\\d{2}-\\d{2}")) {
                    return fail("日期格式不正确");
                }
            }
        }
        if (userChanges.containsKey("userName")) {
            String name = userChanges.get("userName").trim();
            if (name.isEmpty()) return fail("用户名不能为空");
            Account other = store.userByLoginName(name);
            if (other != null && other != a) return fail("用户名已被使用");
            userChanges.put("userName", name);
        }
        String file = p.get("file");
        if (file != null && !file.isBlank()) {
            byte[] image;
            try {
                image = lenientBase64(file);
            } catch (IllegalArgumentException e) {
                return fail("头像数据无法解析");
            }
            if (image.length == 0) return fail("头像数据无法解析");
            String name = p(p, "fileName").replaceAll("[^A-Za-z0-9._-]", "");
            if (name.isEmpty() || name.startsWith(".")) name = "avatar.jpg";
            String avatar = "/mobileapp/upload/avatar/" + a.id + "/" + name;
            store.images.put(avatar, image);
            userChanges.put("avatar", avatar);
        }
        a.user.putAll(userChanges);
        a.userTeacher.putAll(teacherChanges);
        return ok("修改成功", a.get("avatar"));
    }

    private Reply editPassword(Map<String, String> p) {
        Account a = store.userById(p(p, "userId"));
        if (a == null) return fail("用户不存在");
        String userPassword = p(p, "userPassword"), newPassword = p.getOrDefault("newPassword", "");
        if (!a.passwordPlain.equals(p.getOrDefault("oldPassword", ""))) return fail("原密码错误");
        if (!userPassword.isEmpty() && !userPassword.equals(a.password)) return fail("密码已在别处修改，请重新登录");
        if (newPassword.length() < 6) return fail("新密码最少6位");
        a.passwordPlain = newPassword;
        a.password = Store.hash(newPassword);
        return ok("修改成功", a.password);
    }

    private Reply dictTypeList(Map<String, String> p) {
        List<Store.Dict> list = store.dicts.get(p(p, "type"));
        return list == null ? fail("数据字典类型不存在：" + p(p, "type")) : ok("获取成功", list);
    }

    private Reply dictTypeMap(Map<String, String> p) {
        Map<String, List<Store.Dict>> result = new LinkedHashMap<>();
        for (String type : p(p, "type").split(",")) {
            type = type.trim();
            if (type.isEmpty()) continue;
            List<Store.Dict> list = store.dicts.get(type);
            if (list == null) return fail("数据字典类型不存在：" + type);
            result.put(type, list);
        }
        return result.isEmpty() ? fail("请指定数据字典类型") : ok("获取成功", result);
    }

    private Reply remoteTrains(Map<String, String> p) {
        Account a = store.userById(p(p, "loginUser.id"));
        if (a == null && !p(p, "loginUser.paperworkNo").isEmpty()) {
            a = store.userByLoginName(p(p, "loginUser.paperworkNo"));
            if (a != null && !a.get("paperworkNo").equals(p(p, "loginUser.paperworkNo"))) a = null;
        }
        if (a == null) return fail("用户不存在");
        List<Map<String, Object>> items = a.courses.stream()
                .filter(s -> Store.MAJOR.equals(s.hoursType))
                .sorted(Comparator.comparing((Study s) -> s.planYear).reversed())
                .map(s -> {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("courseId", s.courseId);
                    row.put("courseName", s.courseName);
                    row.put("courseImg", s.courseImg);
                    row.put("deptName", s.deptName);
                    row.put("hoursType", s.hoursType);
                    row.put("studyHours", num(s.studyHours));
                    row.put("planYear", s.planYear);
                    return row;
                }).collect(Collectors.toList());
        return ok("获取成功", Map.of("items", items));
    }

    private Reply studyHoursByUser(Map<String, String> p) {
        Account a = store.userById(p(p, "userId"));
        if (a == null) return fail("用户不存在");
        TreeMap<String, Boolean> years = new TreeMap<>(Comparator.reverseOrder());
        for (Study s : a.courses) if (s.completed) years.put(s.planYear, true);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String year : years.keySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("planYear", year);
            row.put("xuanxiu", Math.round(store.hours(a, year, Store.ELECTIVE)));
            row.put("gongxu", Math.round(store.hours(a, year, Store.PUBLIC)));
            row.put("zhuanye", Math.round(store.hours(a, year, Store.MAJOR)));
            items.add(row);
        }
        return ok("获取成功", Map.of("items", items));
    }

    private static boolean inScope(String scope, String value) {
        return scope == null || scope.isEmpty() || scope.equals(value);
    }

    private Reply trainPlans(Map<String, String> p) {
        if (store.plans == null) return fail("计划获取失败");
        String year = p(p, "year").isEmpty() ? p(p, "requestParam.year") : p(p, "year");
        if (year.isEmpty()) year = String.valueOf(store.currentYear);
        final String y = year;
        List<Plan> all = store.plans.stream()
                .filter(pl -> y.equals(pl.planYear)
                        && inScope(pl.province, p(p, "loginUser.province")) && inScope(pl.city, p(p, "loginUser.city"))
                        && inScope(pl.counties, p(p, "loginUser.counties")) && inScope(pl.deptId, p(p, "loginUser.deptId")))
                .sorted(Comparator.comparing(pl -> pl.id))
                .collect(Collectors.toList());
        int page = page(p(p, "requestParam.pagination.currentPage"));
        List<Map<String, Object>> items = slice(all, page).stream().map(pl -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", pl.id);
            row.put("planYear", pl.planYear);
            row.put("projName", pl.projName);
            row.put("trainName", pl.trainName);
            row.put("courseName", pl.courseName);
            row.put("deptName", pl.deptName);
            row.put("projType", pl.projType);
            row.put("studyHours", pl.studyHours);
            return row;
        }).collect(Collectors.toList());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        data.put("currentPage", page);
        data.put("totalCount", all.size());
        return ok("获取成功", data);
    }

    private Reply notices(Map<String, String> p) {
        if (store.notices == null) return fail("公告获取失败");
        List<Notice> all = new ArrayList<>(store.notices);
        all.sort(Comparator.comparing((Notice n) -> n.startTime).reversed());
        int page = page(p(p, "requestParam.pagination.currentPage"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", slice(all, page));
        data.put("currentPage", page);
        data.put("totalCount", all.size());
        return ok("获取成功", data);
    }

    private Reply studyHoursPdf(Map<String, String> p) {
        Account a = store.userById(p(p, "userId"));
        if (a == null) return Reply.text(404, "用户不存在");
        String year = p(p, "planYear").isEmpty() ? String.valueOf(store.currentYear) : p(p, "planYear");
        Reply r = new Reply(200, "application/pdf", Media.studyHoursPdf(store, a, dept(a), year));
        r.headers.put("Content-Disposition", "attachment; filename=\"studyHours-" + a.id + "-" + year.replaceAll("\\W", "") + ".pdf\"");
        return r;
    }

    /** A served image (avatar or course picture) of this site, drawn on first request; else null (404). */
    private Reply image(String path) {
        byte[] bytes = store.images.get(path);
        if (bytes == null) return null;
        // Unlike the platform, which serves its stored files, this serves made-up pictures. An
        // empty entry is filled with Media.jpeg's picture on its first request and kept until
        // reset(), so later requests get the same bytes. Uploaded avatars go out as sent, always
        // labelled image/jpeg.
        if (bytes.length == 0) {
            bytes = Media.jpeg(path);
            store.images.put(path, bytes);
        }
        return new Reply(200, "image/jpeg", bytes);
    }

    // ------------------------------------------------------------------ hostCp

    private Reply cp(HttpExchange ex, String path, Map<String, String> p) {
        switch (path) {
            case "/mobile/getSystemTime.do": return cpOk("获取成功", String.valueOf(now()));
            case "/mobile/mlogin.do": return mlogin(p);
            case "/mobile/getFilterFiledValues.do":
            case "/mobile/getFilterCourses.do":
            case "/mobile/getCourseDetail.do":
            case "/mobile/registerCourse.do":
            case "/mobile/getUserCourse.do":
                Account a = sessionUser(ex);
                if (a == null) return cpReply("99", "登录已失效，请重新进入", null);
                switch (path) {
                    case "/mobile/getFilterFiledValues.do": return filterFieldValues(a);
                    case "/mobile/getFilterCourses.do": return filterCourses(a, p);
                    case "/mobile/getCourseDetail.do": return courseDetail(a, p);
                    case "/mobile/registerCourse.do": return registerCourse(a, p);
                    default: return userCourses(a, p);
                }
            default:
                return path.startsWith("/mobile/") ? image(path) : null;
        }
    }

    /**
     * The server's clock (getSystemTime.do and mlogin.do's check). It is System.currentTimeMillis(), so under
     * Robolectric, which rewrites that call in the classes it loads, it is the same fake clock the app and the
     * tests see there; tests that make tokens should take their time from here.
     */
    public static long now() { return System.currentTimeMillis(); }

    /** A token for mlogin.do, as the app makes it: {"currentTime": time, "userId": userId}, encrypted. */
    public static String token(String userId, long currentTime) {
        JsonObject json = new JsonObject();
        json.addProperty("currentTime", currentTime);
        json.addProperty("userId", userId);
        return encryptToken(GSON.toJson(json));
    }

    /** The token mlogin.do takes: DES/ECB/PKCS5Padding of UTF-8 JSON, key from {@link #CIPHER_KEY}, Base64 text. */
    public static String encryptToken(String json) {
        try {
            return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptToken(String token) throws GeneralSecurityException {
        return new String(des(Cipher.DECRYPT_MODE).doFinal(lenientBase64(token)), StandardCharsets.UTF_8);
    }

    private static Cipher des(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(CIPHER_KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    private Reply mlogin(Map<String, String> p) {
        long time;
        String userId;
        try {
            JsonObject token = GSON.fromJson(decryptToken(p(p, "token")), JsonObject.class);
            time = token.get("currentTime").getAsLong();
            userId = token.get("userId").getAsString();
        } catch (GeneralSecurityException | RuntimeException e) {
            return cpFail("登录令牌无效");
        }
        Account a = store.userById(userId);
        if (a == null) return cpFail("用户不存在");
        if (Math.abs(now() - time) > TOKEN_WINDOW_MS) return cpFail("登录令牌已过期，请重新进入");
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        store.sessions.put(session, a.id);
        Reply r = cpOk("登录成功", a.id);
        r.headers.put("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        return r;
    }

    private Account sessionUser(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String part : header.split(";")) {
                part = part.trim();
                if (part.startsWith(SESSION_COOKIE + "=")) {
                    String userId = store.sessions.get(part.substring(SESSION_COOKIE.length() + 1));
                    Account a = userId == null ? null : store.userById(userId);
                    if (a != null) return a;
                }
            }
        }
        return null;
    }

    private String termOf(Account a, Map<String, String> p) {
        String termId = p(p, "termId");
        if (!termId.isEmpty()) return termId;
        return a.term != null && a.term.termId != null ? a.term.termId : nz(store.currentTermId);
    }

    private Reply filterFieldValues(Account a) {
        Term t = a.term != null && a.term.termId != null ? store.term(a.term.termId) : null;
        if (t == null) t = store.term(nz(store.currentTermId));
        if (t == null) return cpFail("当前没有培训期");
        Map<String, Object> dic = new LinkedHashMap<>();
        dic.put("courseType", t.courseType);
        dic.put("isAllTopic", t.isAllTopic);
        dic.put("teachStage", t.teachStage);
        dic.put("teachSubject", t.teachSubject);
        dic.put("topic", t.topic);
        if (a.term != null) {
            if (a.term.recommendTopic != null) dic.put("recommendTopic", a.term.recommendTopic);
            dic.put("termId", a.term.termId);
        }
        return cpOk("获取成功", dic);
    }

    private static Predicate<List<String>> has(String value) {
        return list -> value.isEmpty() || (list != null && list.contains(value));
    }

    private Reply filterCourses(Account a, Map<String, String> p) {
        String termId = termOf(a, p), type = p(p, "courseType");
        List<String> recommended = a.term != null && a.term.recommendTopic != null ? a.term.recommendTopic : List.of();
        boolean onlyRecommended = "Y".equalsIgnoreCase(p(p, "isAllTopic"));
        List<Course> all = store.courses.stream()
                .filter(c -> c.termId.equals(termId) && (type.isEmpty() || type.equals(c.courseType))
                        && has(p(p, "teachSubject")).test(c.trainSubject) && has(p(p, "teachStage")).test(c.teachStage)
                        && has(p(p, "topic")).test(c.topic)
                        && (!onlyRecommended || (c.topic != null && c.topic.stream().anyMatch(recommended::contains))))
                .sorted(Comparator.comparing(c -> c.id))
                .collect(Collectors.toList());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Course c : slice(all, page(p(p, "currentPage")))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", c.id);
            row.put("courseName", c.courseName);
            row.put("courseImage", CP + c.courseImage);
            row.put("hours", num(c.hours));
            row.put("registerCount", String.valueOf(store.registerCount(c)));
            row.put("topic", GSON.toJson(c.topic == null ? List.of() : c.topic));
            rows.add(row);
        }
        return cpOk("获取成功", rows);
    }

    private boolean registered(Account a, Course c) {
        return a.registrations.stream().anyMatch(r -> r.courseId.equals(c.id) && c.termId.equals(r.termId));
    }

    private Reply courseDetail(Account a, Map<String, String> p) {
        Course c = store.course(p(p, "courseId"));
        if (c == null) return cpFail("课程不存在");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", c.id);
        d.put("termId", c.termId);
        d.put("courseName", c.courseName);
        d.put("courseType", c.courseType);
        d.put("hours", num(c.hours));
        d.put("topic", c.topic == null ? "" : String.join(" / ", c.topic));
        d.put("trainOrg", nz(c.trainOrg));
        d.put("courseSummary", nz(c.courseSummary));
        d.put("author", c.author);
        d.put("authorDesc", c.authorDesc);
        d.put("trainSubject", GSON.toJson(c.trainSubject == null ? List.of() : c.trainSubject));
        d.put("courseImage", CP + c.courseImage);
        d.put("registerCount", String.valueOf(store.registerCount(c)));
        d.put("isRegister", registered(a, c) ? "Y" : "N");
        return cpOk("获取成功", d);
    }

    private Reply registerCourse(Account a, Map<String, String> p) {
        Course c = store.course(p(p, "courseId"));
        if (c == null) return cpFail("课程不存在");
        if (a.term == null || a.term.termId == null) return cpFail("您尚未报名本期培训，不能选课");
        String termId = p(p, "termId").isEmpty() ? a.term.termId : p(p, "termId");
        if (!termId.equals(a.term.termId)) return cpFail("您未报名该培训期");
        if (!termId.equals(c.termId)) return cpFail("该课程不属于本期培训");
        if (registered(a, c)) return cpFail("您已报名该课程，请勿重复报名");
        Registration r = new Registration();
        r.courseId = c.id;
        r.termId = termId;
        r.courseType = p(p, "courseType").isEmpty() ? c.courseType : p(p, "courseType");
        a.registrations.add(r);
        return cpOk("报名成功", String.valueOf(store.registerCount(c)));
    }

    private Reply userCourses(Account a, Map<String, String> p) {
        String termId = p(p, "termId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Registration r : a.registrations) {
            Course c = store.course(r.courseId);
            if (c == null || (!termId.isEmpty() && !termId.equals(r.termId))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("courseId", c.id);
            row.put("courseName", c.courseName);
            row.put("courseImage", CP + c.courseImage);
            row.put("courseType", r.courseType == null || r.courseType.isEmpty() ? c.courseType : r.courseType);
            row.put("hours", num(c.hours));
            row.put("topic", GSON.toJson(c.topic == null ? List.of() : c.topic));
            rows.add(row);
        }
        return cpOk("获取成功", rows);
    }
}
