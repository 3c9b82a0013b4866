package stubs.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Year;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's data: loaded from the seed file {@value #SEED} on the class path, kept in memory and
 * changed by the calls that change things. Tests read and set it directly (all fields are public);
 * {@link #reset()} puts the seed back. The server locks on this object while it handles a request.
 */
public final class Store {
    public static final String SEED = "/itlms-stub-seed.json";

    /** Every text field of a user record ("" when empty, never null). */
    public static final String[] USER_FIELDS = {"userName", "realName", "sex", "bornDate", "paperworkNo",
            "paperworkType", "mobilePhone", "email", "politicsRole", "avatar", "nation", "nationality",
            "hometownProvince", "hometownCity"};
    /** Every text field of a teacher record ("" when empty, never null). */
    public static final String[] TEACHER_FIELDS = {"teacherNo", "title", "adminDuty", "position", "postType",
            "orgWork", "salary", "techDuty", "engageDt", "workDt", "teachSubject", "teacherCollege", "highDiploma",
            "highCollege", "highDegree", "highDegreeCollege", "highSubject", "insurance", "receiveTrain",
            "jobCategory", "jobLevel", "certNo", "certType", "certPeriod", "certUnit", "certDt", "teacherSpecial",
            "teachStage", "chineseLevel", "contractType", "studentFree"};
    /** hoursType codes: major (专业课), public (公需课), elective (选修课). */
    public static final String MAJOR = "01", PUBLIC = "02", ELECTIVE = "03";

    public static class Dict { public String dictName, dictValue; }
    public static class Code { public String code, value; }
    public static class Dept { public String id, deptName, deptLevel, deptType, parentDeptId, province, city, counties; }
    public static class Version { public String versionName, downloadAddress, content; }
    public static class Enrollment { public String termId; public List<String> recommendTopic; }
    public static class Registration { public String courseId, termId, courseType; }
    /** One training a user took (a major, public or elective course) in a plan year. */
    public static class Study {
        public String courseId, courseName, courseImg, deptName, hoursType, planYear;
        public double studyHours;
        public int yearOffset;
        public boolean completed;
    }
    public static class Account {
        public String id, passwordPlain, password, deptId, roleCode, userRole;
        public Map<String, String> user = new LinkedHashMap<>(), userTeacher = new LinkedHashMap<>();
        /** The training term the user is enrolled in; null when not enrolled. */
        public Enrollment term;
        public List<Study> courses = new ArrayList<>();
        public List<Registration> registrations = new ArrayList<>();
        public String get(String field) { return user.getOrDefault(field, ""); }
    }
    public static class Term {
        public String termId, termName;
        public List<Code> courseType, isAllTopic, teachStage, teachSubject;
        public List<String> topic;
    }
    /** A course of the project-course catalogue (hostCp). */
    public static class Course {
        public String id, termId, courseName, courseType, trainOrg, author, authorDesc, courseSummary, courseImage;
        public double hours;
        public int registerCount;
        public List<String> topic, trainSubject, teachStage;
    }
    public static class Plan {
        public String id, planYear, projName, trainName, courseName, deptName, projType, studyHours;
        public String province, city, counties, deptId;
        public int yearOffset;
    }
    public static class Notice { public String id, noticeTitle, noticeContent, startTime; }

    // ---- the data (seeded) ----
    public Version version;
    public String currentTermId;
    public Map<String, List<Dict>> dicts;
    public List<Dept> depts;
    public List<Account> users;
    public List<Term> terms;
    public List<Course> courses;
    public List<Plan> plans;
    public List<Notice> notices;
    // ---- state made by calls ----
    /** browserId → userId of the browsers signed in through qrLoginIn.do. */
    public final Map<String, String> qrLogins = new ConcurrentHashMap<>();
    /** hostCp session id (JSESSIONID cookie) → userId, opened by mlogin.do. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Served files (avatars, course images): path → bytes; an empty value is drawn on first request. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** The year all yearOffset values are counted from (the clock's year at load). */
    public int currentYear;

    /** The shape of the seed file. */
    private static class Seed {
        Version version;
        String currentTermId;
        Map<String, List<Dict>> dicts;
        List<Dept> depts;
        List<Account> users;
        List<Term> terms;
        List<Course> courses;
        List<Plan> plans;
        List<Notice> notices;
    }

    public Store() { reset(); }

    /** Throws away every change and loads the seed again. */
    public synchronized void reset() {
        Seed seed;
        try (InputStream in = Store.class.getResourceAsStream(SEED)) {
            if (in == null) throw new IllegalStateException("seed " + SEED + " is not on the class path");
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            seed = new Gson().fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        currentYear = Year.now().getValue();
        version = seed.version;
        currentTermId = seed.currentTermId;
        dicts = seed.dicts;
        depts = seed.depts;
        users = seed.users;
        terms = seed.terms;
        courses = seed.courses;
        plans = seed.plans;
        notices = seed.notices;
        qrLogins.clear();
        sessions.clear();
        images.clear();
        for (Account a : users) {
            for (String f : USER_FIELDS) a.user.putIfAbsent(f, "");
            for (String f : TEACHER_FIELDS) a.userTeacher.putIfAbsent(f, "");
            a.user.replaceAll((k, v) -> v == null ? "" : v);
            a.userTeacher.replaceAll((k, v) -> v == null ? "" : v);
            a.password = hash(a.passwordPlain);
            for (Study s : a.courses) {
                // Plan years are not seeded as years. Each is the clock's year at load plus the
                // record's yearOffset (with Y as that year, offset 0 gives Y and -1 gives Y-1),
                // and plans below get the same treatment. So the seeded data moves with the clock,
                // where the platform's records keep fixed years.
                s.planYear = String.valueOf(currentYear + s.yearOffset);
                images.put(s.courseImg, new byte[0]);
            }
            if (!a.get("avatar").isEmpty()) images.put(a.get("avatar"), new byte[0]);
        }
        for (Plan p : plans) p.planYear = String.valueOf(currentYear + p.yearOffset);
        for (Course c : courses) images.put(c.courseImage, new byte[0]);
    }

    /** The stored (hashed) form of a password: hex MD5 of its UTF-8 bytes. */
    public static String hash(String plain) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- lookups and test helpers ----
    public synchronized Account user(String idOrUserName) {
        for (Account a : users) if (a.id.equals(idOrUserName) || a.get("userName").equals(idOrUserName)) return a;
        return null;
    }

    public synchronized Account userById(String id) {
        for (Account a : users) if (a.id.equals(id)) return a;
        return null;
    }

    /** The account whose user name or paperwork number is {@code name}. */
    public synchronized Account userByLoginName(String name) {
        for (Account a : users) if (!name.isEmpty() && (a.get("userName").equals(name) || a.get("paperworkNo").equals(name))) return a;
        return null;
    }

    public synchronized Dept dept(String id) {
        for (Dept d : depts) if (d.id.equals(id)) return d;
        return null;
    }

    public synchronized Term term(String termId) {
        for (Term t : terms) if (t.termId.equals(termId)) return t;
        return null;
    }

    public synchronized Course course(String id) {
        for (Course c : courses) if (c.id.equals(id)) return c;
        return null;
    }

    /** Times the course was registered: its seeded count plus every user's registration of it. */
    public synchronized int registerCount(Course c) {
        int n = c.registerCount;
        for (Account a : users) for (Registration r : a.registrations) if (r.courseId.equals(c.id)) n++;
        return n;
    }

    /** Completed hours of one hoursType in one plan year. */
    public synchronized double hours(Account a, String planYear, String hoursType) {
        double sum = 0;
        for (Study s : a.courses) if (s.completed && s.planYear.equals(planYear) && s.hoursType.equals(hoursType)) sum += s.studyHours;
        return sum;
    }

    public synchronized void setVersionName(String versionName) { version.versionName = versionName; }

    public synchronized String versionName() { return version.versionName; }
}
