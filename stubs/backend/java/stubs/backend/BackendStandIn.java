/*
 * Backend stand-in: a small local HTTP server that stands in for the app's own server, which
 * cannot be had. It speaks the app's transport (JSON body in, {"errno","errmsg","data"} out),
 * keeps what is posted in memory and computes every answer from the request and that state.
 * Its config comes from /backend/api_config.json on the classpath. JDK only (com.sun.net.httpserver).
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.*;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

public final class BackendStandIn {

    /** One request as received: method, path as sent, parsed body (JSON or form fields) and query. */
    public static final class Received {
        public final String method, path;
        public final Map<String, Object> body;
        public final Map<String, String> query;

        Received(String method, String path, Map<String, Object> body, Map<String, String> query) {
            this.method = method; this.path = path;
            this.body = Collections.unmodifiableMap(new LinkedHashMap<>(body));
            this.query = Collections.unmodifiableMap(new LinkedHashMap<>(query));
        }

        @Override
        public String toString() { return method + " " + path + " query=" + query + " body=" + Json.write(body); }
    }

    /** One endpoint: returns the reply's data, or throws ApiError to refuse. Runs under the server lock. */
    interface Handler { Object handle(Call c); }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int errno;

        ApiError(int errno, String errmsg) { super(errmsg); this.errno = errno; }
    }

    private static final class Account {
        final String mobile;
        String passwd;
        final Map<String, Object> info = new LinkedHashMap<>();

        Account(String mobile, String passwd) { this.mobile = mobile; this.passwd = passwd; }
    }

    /** The request as an endpoint sees it. */
    final class Call {
        final Map<String, Object> body = new LinkedHashMap<>();
        final Map<String, String> query;
        final String cookie;
        final Map<String, byte[]> files = new LinkedHashMap<>(); // multipart parts with a filename
        String setCookie;

        Call(Map<String, String> query, String cookie) { this.query = query; this.cookie = cookie; }

        /** A parameter as text: body first (key matched case-insensitively), then query; "" if absent. */
        String str(String key) {
            Object v = body.get(key);
            for (Map.Entry<String, Object> e : body.entrySet()) {
                if (v == null && e.getKey().equalsIgnoreCase(key)) v = e.getValue();
            }
            if (v == null) v = query.get(key);
            return v == null ? "" : v instanceof String ? (String) v : Json.write(v);
        }

        boolean has(String key) { return !str(key).isEmpty(); }

        /** Body token, else the PHPSESSID cookie. */
        String token() {
            Matcher m = Pattern.compile("PHPSESSID=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
            return has("token") || !m.find() ? str("token") : m.group(1);
        }

        /** The signed-in user; errno -18 when the token is empty or unknown. */
        Account me() {
            Account a = tokens.get(token());
            if (a == null) throw new ApiError(-18, "登录已失效，请重新登录");
            return a;
        }
    }

    private static final byte[] GIF_1X1 = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
    private static final List<String> PROFILE = Arrays.asList("avatar", "gender", "nick", "weight", "init_weight", "height", "birthday");
    private static final int RUN_PAGE_SIZE = 10;

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, ApiError> refusals = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    // State, guarded by "this".
    private Map<String, Object> splash;
    private List<Object> banners;
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by mobile
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>(); // mobile -> last code sent
    private final Map<Long, Map<String, Object>> runs = new LinkedHashMap<>();
    // records: each user's weights and body-fat rates, oldest first ({weight|BFR, time})
    private final Map<String, Map<Account, List<Map<String, Object>>>> bodyData = new HashMap<>();
    private final Map<Long, byte[]> uploads = new HashMap<>();
    private long nextUid = 10001, nextRunId = 1, nextUpload = 1;
    // mine: feedback, the newest app version, wallets (balance history) and bound accounts
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private String latestVersion = "", latestApk = "";
    private List<Object> openingCredits;
    private final Map<Account, List<Map<String, Object>>> wallets = new HashMap<>();
    private final Map<Account, String[]> boundAccounts = new HashMap<>(); // {account, real name}
    private List<Map<String, Object>> foods; // the food catalogue, /backend/diet_foods.json
    private final Map<Object, Map<LocalDate, Map<String, List<Map<String, Object>>>>> diaries = new HashMap<>(); // uid -> day -> meal -> foods
    private long nextCustomFood = 50001; // the app takes ids above 50000 for custom foods
    // feed
    private static final int FEED_PAGE_SIZE = 20;
    private final Map<Long, Map<String, Object>> feeds = new LinkedHashMap<>(); // by feed_id, oldest first
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private Map<String, Object> feedSeed;
    private long nextFeedId = 1, nextCommentId = 1;
    // exp: the articles, /backend/exp_articles.json
    private static final int ARTICLE_PAGE_SIZE = 20;
    private List<Map<String, Object>> articles;

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true); // never keeps a test JVM alive
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        routes();
        loadSeed();
    }

    /** Starts a stand-in on 127.0.0.1; port 0 picks a free port. */
    public static BackendStandIn start(int port) {
        try {
            BackendStandIn s = new BackendStandIn(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("backend stand-in cannot bind port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return base; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public List<Received> received() { synchronized (received) { return new ArrayList<>(received); } }

    /** The requests received for one path (matched case-insensitively). */
    public List<Received> received(String path) {
        List<Received> out = new ArrayList<>();
        for (Received r : received()) if (key(r.path).equals(key(path))) out.add(r);
        return out;
    }

    /** The last code "sent" to this mobile (the stand-in's SMS log), or null. */
    public synchronized String lastSmsCode(String mobile) { return sms.get(mobile); }

    /** Sets the splash promo of /Misc/ApiConfig; a null argument becomes "" (all null clears it). */
    public synchronized void setSplash(String name, String url, String img) {
        splash = new LinkedHashMap<>();
        splash.put("name", name == null ? "" : name);
        splash.put("url", url == null ? "" : url);
        splash.put("img", img == null ? "" : img);
    }

    /** Makes every following request to path answer errno/errmsg, until clearRefusals(). */
    public void refuse(String path, int errno, String errmsg) { refusals.put(key(path), new ApiError(errno, errmsg)); }

    public void clearRefusals() { refusals.clear(); }

    /** A copy of a stored profile (uid, avatar, gender, nick, weight, init_weight, height, birthday, level, mobile, passwd), or null. */
    public synchronized Map<String, Object> user(String mobile) {
        Account a = accounts.get(mobile);
        if (a == null) return null;
        Map<String, Object> m = new LinkedHashMap<>(a.info);
        m.put("mobile", a.mobile); m.put("passwd", a.passwd);
        return m;
    }

    /** Adds (or replaces) an account; passwdHash is what the app sends as passwd; profile may be null. Returns the uid. */
    public synchronized long addUser(String mobile, String passwdHash, Map<String, Object> profile) {
        Account a = new Account(mobile, passwdHash);
        long uid = nextUid++;
        a.info.put("uid", uid);
        for (String f : PROFILE) a.info.put(f, profileValue(f, profile == null ? null : profile.get(f)));
        a.info.put("level", 2L); // a new account's level
        accounts.put(mobile, a);
        return uid;
    }

    /** The feedback kept so far: uid, content, time. */
    public synchronized List<Map<String, Object>> feedback() { return new ArrayList<>(feedback); }

    /** Makes /Download/checkApkVersion offer apkUrl to any app older than version. */
    public synchronized void setLatestVersion(String version, String apkUrl) { latestVersion = version; latestApk = apkUrl; }

    // ------------------------------------------------------------- routes: add endpoints here

    private void routes() {
        handlers.put(key("/Misc/ApiConfig"), this::apiConfig);
        handlers.put(key("/runInfo/addRunInfo"), this::addRunInfo);
        handlers.put(key("/runInfo/getRunInfo"), this::getRunInfo);
        handlers.put(key("/runInfo/getRunInfoByUid"), this::getRunInfoByUid);
        handlers.put(key("/userInfo/login"), this::login);
        handlers.put(key("/Sms/SendCode"), this::sendCode);
        handlers.put(key("/userInfo/register"), this::register);
        handlers.put(key("/userInfo/resetPasswd"), this::resetPasswd);
        handlers.put(key("/userInfo/updateUserInfoByUid"), this::updateUserInfo);
        handlers.put(key("/userInfo/logout"), this::logout);
        handlers.put(key("/Upload/UploadFile"), this::uploadFile);
        // mine
        handlers.put(key("/Misc/FeedBack"), this::feedBack);
        handlers.put(key("/Misc/wechatGroupQrcode"), c -> base + "/static/wechat_group_qrcode.png");
        handlers.put(key("/Download/checkApkVersion"), this::checkApkVersion);
        handlers.put(key("/Balance/GetBalanceInfo"), this::balanceInfo);
        handlers.put(key("/Balance/BalanceDetailList"), this::balanceDetailList);
        handlers.put(key("/Balance/BalanceWithdraw"), this::balanceWithdraw);
        handlers.put(key("/UserBind/UserBindInfo"), this::userBindInfo);
        handlers.put(key("/UserBind/AddUserBind"), c -> bindAccount(c, false));
        handlers.put(key("/UserBind/SaveUserBind"), c -> bindAccount(c, true));
        // diet
        handlers.put(key("/Meal/todayMeal"), this::todayMeal);
        handlers.put(key("/Meal/historyMeal"), this::historyMeal);
        handlers.put(key("/Meal/saveMeal"), this::saveMeal);
        handlers.put(key("/Food/search"), this::searchFood);
        // plan
        handlers.put(key("/Series/requestSeries"), this::requestSeries);
        handlers.put(key("/Series/requestSeriesDays"), this::requestSeriesDays);
        handlers.put(key("/Series/requestSeriesDay"), this::resetSeries);
        handlers.put(key("/Series/checkItem"), this::checkSeriesItem);
        handlers.put(key("/Series/modifySeriesFood"), this::modifySeriesFood);
        // msg
        handlers.put(key("/UserInfo/GetUserInfoByUids"), this::getUserInfoByUids);
        // run
        handlers.put(key("/runner/getPartner"), this::getPartner);
        // feed
        handlers.put(key("/Feed/newFeedList"), this::newFeedList);
        handlers.put(key("/Feed/GetFeedByUid"), this::feedByUid);
        handlers.put(key("/Feed/GetFeedInfo"), this::feedInfo);
        handlers.put(key("/Feed/feedHead"), this::feedHead);
        handlers.put(key("/Feed/hotTopic"), c -> Json.parse(Json.write(feedSeed.get("hot_topic")).replace("{base}", base)));
        handlers.put(key("/Feed/sysTopic"), c -> feedSeed.get("sys_topic"));
        handlers.put(key("/Feed/PushFeed"), this::pushFeed);
        handlers.put(key("/Feed/ShareFeed"), this::pushFeed);
        handlers.put(key("/Feed/LikeFeed"), this::likeFeed);
        handlers.put(key("/Feed/RemoveFeed"), this::removeFeed);
        handlers.put(key("/Feed/CommentFeed"), this::commentFeed);
        handlers.put(key("/Feed/RemoveComment"), this::removeComment);
        handlers.put(key("/Misc/ReportData"), this::reportData);
        // course
        handlers.put(key("/Course/getCourseByType"), this::coursesByType);
        handlers.put(key("/Course/getCourseInfo"), this::courseInfo);
        handlers.put(key("/Course/partCourse"), this::partCourse);
        handlers.put(key("/Course/removeCourse"), this::removeCourse);
        handlers.put(key("/Course/saveCourse"), this::saveCourse);
        handlers.put(key("/Course/getUserCourseInfo"), this::userCourseInfo);
        handlers.put(key("/Course/MotionDesc"), this::motionDesc);
        // circuit
        handlers.put(key("/WroldRunInfo/wroldHomeInfo"), this::worldHomeInfo);
        handlers.put(key("/WroldRunInfo/getTodayRanking"), this::todayRanking);
        // records
        handlers.put(key("/runInfo/updateDsitanceById"), this::updateDistance);
        handlers.put(key("/UserInfo/getWeightInfo"), c -> bodyInfo(c, "weight"));
        handlers.put(key("/UserInfo/setWeight"), c -> setBody(c, "weight"));
        handlers.put(key("/UserInfo/getBFRInfo"), c -> bodyInfo(c, "BFR"));
        handlers.put(key("/UserInfo/setBFR"), c -> setBody(c, "BFR"));
        handlers.put(key("/Bonus/bonusShare"), this::bonusShare);
        handlers.put(key("/Share/MyAchieve"), this::myAchieve);
        // friends
        handlers.put(key("/userInfo/getFriendProfile"), this::friendProfile);
        handlers.put(key("/UserInfo/GetUserInfoByUidV2"), this::getUserInfoByUids);
        handlers.put(key("/Message/getMsgList"), this::msgList);
        handlers.put(key("/Misc/messageMe"), this::messageMe);
        handlers.put(key("/ChatGroup/ChatGroupInfo"), this::chatGroupInfo);
        handlers.put(key("/ChatGroup/MemberList"), this::chatGroupMembers);
        // home
        handlers.put(key("/Runner/notifyPtnLeave"), this::notifyPartnerLeave);
        handlers.put(key("/Misc/homeInfoV3"), this::homeInfo);
        // slim
        handlers.put(key("/SlimSM/TodaySMInfo"), this::todaySmInfo);
        handlers.put(key("/SlimSM/MealScore"), this::mealScore);
        handlers.put(key("/SlimSM/ResetSlimSM"), this::resetSlimSm);
        handlers.put(key("/SlimSM/GoToChatGroup"), this::goToChatGroup);
        handlers.put(key("/SlimSM/GetCommentInfo"), this::commentInfo);
        handlers.put(key("/SlimSM/AddComment"), this::addSlimComment);
        // slim2: ACSlimActivity's older facade (common.api.ApiRequest) on the same plan state
        handlers.put(key("/SlimSM/execute"), this::todaySmInfo);
        handlers.put(key("/SlimSM/request"), this::todaySmInfo);
        handlers.put(key("/SlimSM/submit"), c -> setBody(c, "weight"));
        // flashfit
        handlers.put(key("/FlashFit/fetchFlashInfo"), this::fetchFlashInfo);
        handlers.put(key("/FlashFit/fetchHeroDetail"), c -> flashHero());
        handlers.put(key("/FlashFit/loadFlashFit"), c -> flashDay(flashPlan(c.me(), ""), c.str("from_index")));
        handlers.put(key("/FlashFit/loadHistoryFlashFit"), c -> flashDay(flashPlan(c.me(), c.str("history_id")), c.str("from_index")));
        handlers.put(key("/FlashFit/saveSport"), this::saveSport);
        // exp
        handlers.put(key("/Article/nativeAritcleList"), this::articleList);
        // search
        handlers.put(key("/Search/index"), this::searchIndex);
        handlers.put(key("/Search/Types"), this::searchTypes);
    }

    /** Route key: leading slash, single slashes, no trailing slash, lower case. */
    private static String key(String path) {
        String p = ("/" + path).replaceAll("/+", "/");
        return (p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p).toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------- misc

    private Object apiConfig(Call c) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("splash", splash); d.put("banner", banners);
        return Json.parse(Json.write(d).replace("{base}", base)); // a deep copy with {base} filled in
    }

    // ------------------------------------------------------------- runs

    private Object addRunInfo(Call c) {
        Account a = c.me();
        Map<String, Object> run = new LinkedHashMap<>();
        long id = nextRunId++;
        run.put("id", id);
        run.put("uid", a.info.get("uid"));
        run.put("starttime", seconds(c.str("startTime")));
        run.put("endtime", seconds(c.str("endTime")));
        run.put("status", 1L);
        run.put("mapid", c.str("mapId")); // str() matches mapId and mapid alike
        for (String f : Arrays.asList("mapType", "second", "metre", "cal", "per", "lap", "step",
                "averpace", "fastpace", "slowpace", "cityid")) {
            run.put(f.toLowerCase(Locale.ROOT), number(c.str(f)));
        }
        if (Long.valueOf(3).equals(run.get("maptype")) && Long.valueOf(0).equals(run.get("cityid"))) {
            // An outdoor world run names no city: it counts for the city ahead of the runner on the circuit.
            List<Object> legs = circuitLegs();
            double[] at = circuitPosition(legs, circuitTotals(0, null).getOrDefault(String.valueOf(a.info.get("uid")), 0.0));
            run.put("cityid", (long) Math.min(at[0] + 1, legs.size()));
        }
        run.put("rule", c.str("rule"));
        run.put("points", list(c.body.get("points")));
        run.put("kmpoints", list(c.body.get("kmpoints")));
        runs.put(id, run);
        return Collections.singletonMap("id", id);
    }

    /** One run; starttime goes out in milliseconds (the app's RunRecord unit), endtime in seconds. */
    private Object getRunInfo(Call c) {
        Map<String, Object> run = runs.get(number(c.str("id")));
        if (run == null) throw new ApiError(7, "记录不存在");
        Map<String, Object> d = new LinkedHashMap<>(run);
        d.put("starttime", (Long) run.get("starttime") * 1000);
        return d;
    }

    /** data.data = one page (10, newest first) of a user's runs, without points; endtime "yyyy-MM-dd HH:mm:ss". */
    private Object getRunInfoByUid(Call c) {
        String uid = c.has("uid") ? c.str("uid") : String.valueOf(c.me().info.get("uid"));
        long page = Math.max(1, ((Number) numberOr(c.str("pageno"), 1L)).longValue());
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> r : runs.values()) if (String.valueOf(r.get("uid")).equals(uid)) mine.add(r);
        mine.sort(Comparator.comparing((Map<String, Object> r) -> (Long) r.get("starttime"))
                .thenComparing(r -> (Long) r.get("id")).reversed());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<Object> out = new ArrayList<>();
        for (long k = (page - 1) * RUN_PAGE_SIZE; k < mine.size() && out.size() < RUN_PAGE_SIZE; k++) {
            Map<String, Object> r = new LinkedHashMap<>(mine.get((int) k));
            r.remove("points"); r.remove("kmpoints");
            r.put("starttime", (Long) r.get("starttime") * 1000);
            r.put("endtime", fmt.format(new Date((Long) r.get("endtime") * 1000)));
            r.put("tag", r.get("maptype")); // the record screens mark a run by its map type
            out.add(r);
        }
        return Collections.singletonMap("data", out);
    }

    // ---- run

    /** How long an ask for a partner waits for another user's. */
    static final long PARTNER_WINDOW_MS = 60_000;

    /** A user waiting for a partner: its gender ("1" or "2"), the gender it wants and when it asked. */
    private static final class PartnerAsk {
        final Account who;
        final String gender, wants;
        final long at;

        PartnerAsk(Account who, String gender, String wants, long at) { this.who = who; this.gender = gender; this.wants = wants; this.at = at; }
    }

    private final List<PartnerAsk> partnerAsks = new ArrayList<>();

    /**
     * Pairs the caller with a user who asked within PARTNER_WINDOW_MS, is of the gender the caller
     * wants (to_gender) and wants the caller's; data = that user (uid, nick, avatar, gender "1"/"2").
     * With none, the caller waits for the next ask and gets errno 8.
     */
    private Object getPartner(Call c) {
        Account me = c.me();
        long now = System.currentTimeMillis();
        String gender = String.valueOf(me.info.get("gender")), wants = c.str("to_gender");
        partnerAsks.removeIf(a -> now - a.at > PARTNER_WINDOW_MS || a.who == me);
        for (PartnerAsk a : partnerAsks) {
            if (a.gender.equals(wants) && a.wants.equals(gender)) {
                partnerAsks.remove(a);
                Map<String, Object> d = new LinkedHashMap<>();
                for (String f : Arrays.asList("uid", "nick", "avatar")) d.put(f, a.who.info.get(f));
                d.put("gender", a.gender);
                return d;
            }
        }
        partnerAsks.add(new PartnerAsk(me, gender, wants, now));
        throw new ApiError(8, "附近暂时没有跑友");
    }

    // ------------------------------------------------------------- account

    private Object login(Call c) {
        Account a = accounts.get(c.str("mobile"));
        if (a == null) throw new ApiError(1, "用户不存在");
        if (!a.passwd.equalsIgnoreCase(c.str("passwd"))) throw new ApiError(2, "密码错误");
        return signIn(c, a);
    }

    /** A new token (also set as the PHPSESSID cookie) and the profile. */
    private Object signIn(Call c, Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        c.setCookie = "PHPSESSID=" + token + "; path=/";
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", token); d.put("user_info", new LinkedHashMap<>(a.info));
        return d;
    }

    /** action 1 = register, 2 = reset password; the code goes into the SMS log (lastSmsCode). */
    private Object sendCode(Call c) {
        String mobile = c.str("mobile");
        if (mobile.isEmpty()) throw new ApiError(5, "请输入手机号");
        if (c.str("action").equals("2") && !accounts.containsKey(mobile)) throw new ApiError(1, "用户不存在");
        if (c.str("action").equals("1") && accounts.containsKey(mobile)) throw new ApiError(3, "手机号已注册");
        sms.put(mobile, String.format(Locale.US, "%06d", random.nextInt(1_000_000)));
        return null;
    }

    private void checkCode(Call c) {
        String code = sms.get(c.str("mobile"));
        if (code == null || !code.equals(c.str("vcode"))) throw new ApiError(4, "验证码错误");
        if (c.str("passwd").isEmpty()) throw new ApiError(6, "密码不能为空");
        sms.remove(c.str("mobile")); // a code is good once
    }

    private Object register(Call c) {
        String mobile = c.str("mobile");
        if (accounts.containsKey(mobile)) throw new ApiError(3, "手机号已注册");
        checkCode(c);
        addUser(mobile, c.str("passwd"), null);
        return signIn(c, accounts.get(mobile));
    }

    private Object resetPasswd(Call c) {
        Account a = accounts.get(c.str("mobile"));
        checkCode(c);
        if (a == null) throw new ApiError(1, "用户不存在");
        a.passwd = c.str("passwd");
        return null;
    }

    /** Any of nick, gender, height, weight, avatar, birthday, init_weight; data 1. */
    private Object updateUserInfo(Call c) {
        Account a = c.me();
        for (String f : PROFILE) if (c.body.containsKey(f)) a.info.put(f, profileValue(f, c.body.get(f)));
        return 1L;
    }

    private Object logout(Call c) { tokens.remove(c.token()); return null; }

    /** Keeps each file part; data = its URL (several files: URLs joined by "|"). */
    private Object uploadFile(Call c) {
        if (c.files.isEmpty()) throw new ApiError(10, "没有上传文件");
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : c.files.entrySet()) {
            long n = nextUpload++;
            uploads.put(n, f.getValue());
            urls.add(base + "/upload/" + n + ".jpg");
            c.body.put(f.getKey(), urls.get(urls.size() - 1));
        }
        return String.join("|", urls);
    }

    /** Profile values in the types login answers: gender/height int, weights numbers, birthday "YYYY-MM-DD hh:mm:ss" or "". */
    private static Object profileValue(String field, Object v) {
        String s = v == null ? "" : v instanceof String ? ((String) v).trim() : Json.write(v);
        switch (field) {
            case "gender": return s.equals("男") ? 1L : s.equals("女") ? 2L : Math.round(((Number) numberOr(s, 0L)).doubleValue());
            case "height": return Math.round(((Number) numberOr(s, 0L)).doubleValue());
            case "weight": case "init_weight": return numberOr(s, 0L);
            case "birthday": return s.matches("\\d{4}-\\d{2}-\\d{2}") ? s + " 00:00:00" : s;
            default: return s;
        }
    }

    // ---- mine

    private Object feedBack(Call c) {
        Account a = c.me();
        if (c.str("content").trim().isEmpty()) throw new ApiError(1, "反馈内容不能为空");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("uid", a.info.get("uid")); f.put("content", c.str("content")); f.put("time", System.currentTimeMillis() / 1000);
        feedback.add(f);
        return null;
    }

    /** data = the APK address when check_v is older than the newest version, else "". */
    private Object checkApkVersion(Call c) {
        String[] have = c.str("check_v").split("\\."), latest = latestVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, latest.length); i++) {
            long h = i < have.length ? ((Number) numberOr(have[i], 0L)).longValue() : 0;
            long l = i < latest.length ? ((Number) numberOr(latest[i], 0L)).longValue() : 0;
            if (h != l) return l > h ? latestApk.replace("{base}", base) : "";
        }
        return "";
    }

    /** A user's balance history, oldest first; a new wallet holds the opening credits of the seed. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> wallet(Account a) {
        return wallets.computeIfAbsent(a, k -> {
            List<Map<String, Object>> w = new ArrayList<>();
            for (Object o : openingCredits) {
                Map<String, Object> credit = (Map<String, Object>) o;
                walletLine(w, (String) credit.get("action"), new java.math.BigDecimal((String) credit.get("amt")));
            }
            return w;
        });
    }

    private static void walletLine(List<Map<String, Object>> w, String action, java.math.BigDecimal amt) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("balance_detail_action", action);
        line.put("balance_detail_add_timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        line.put("balance_detail_amt", (amt.signum() > 0 ? "+" : "") + amt.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        w.add(line);
    }

    private java.math.BigDecimal balance(Account a) {
        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
        for (Map<String, Object> line : wallet(a)) sum = sum.add(new java.math.BigDecimal((String) line.get("balance_detail_amt")));
        return sum.setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** is_bind "1" or "0", balance and withdraw (all of it may be withdrawn), bonus_cnt = the credits received. */
    private Object balanceInfo(Call c) {
        Account a = c.me();
        long credits = wallet(a).stream().filter(l -> !((String) l.get("balance_detail_amt")).startsWith("-")).count();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("is_bind", boundAccounts.containsKey(a) ? "1" : "0");
        d.put("balance", balance(a).toPlainString());
        d.put("withdraw", balance(a).toPlainString());
        d.put("bonus_cnt", String.valueOf(credits));
        return d;
    }

    /** data.list = page p (10 lines, newest first) of the history. */
    private Object balanceDetailList(Call c) {
        List<Map<String, Object>> w = new ArrayList<>(wallet(c.me()));
        Collections.reverse(w);
        int page = (int) Math.max(1, ((Number) numberOr(c.str("p"), 1L)).longValue());
        List<Object> out = new ArrayList<>();
        for (int k = (page - 1) * 10; k < w.size() && out.size() < 10; k++) out.add(new LinkedHashMap<>(w.get(k)));
        return Collections.singletonMap("list", out);
    }

    private Object balanceWithdraw(Call c) {
        Account a = c.me();
        if (!boundAccounts.containsKey(a)) throw new ApiError(21, "请先绑定支付宝账号");
        java.math.BigDecimal amt;
        try { amt = new java.math.BigDecimal(c.str("withdraw_amt").trim()); } catch (NumberFormatException e) { amt = java.math.BigDecimal.ZERO; }
        if (amt.signum() <= 0) throw new ApiError(22, "提现金额不正确");
        if (amt.compareTo(balance(a)) > 0) throw new ApiError(23, "余额不足，最多可提现" + balance(a).toPlainString() + "元");
        walletLine(wallet(a), "提现到支付宝 " + boundAccounts.get(a)[0], amt.negate());
        return true;
    }

    private Object userBindInfo(Call c) {
        String[] bound = boundAccounts.getOrDefault(c.me(), new String[] {"", ""});
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user_acc", bound[0]); d.put("user_name", bound[1]);
        return d;
    }

    /** Add binds a first account; save changes the bound one. data "true". */
    private Object bindAccount(Call c, boolean change) {
        Account a = c.me();
        if (c.str("bind_acc").trim().isEmpty() || c.str("bind_name").trim().isEmpty()) throw new ApiError(24, "账号和姓名不能为空");
        if (change && !boundAccounts.containsKey(a)) throw new ApiError(25, "还没有绑定账号");
        boundAccounts.put(a, new String[] {c.str("bind_acc").trim(), c.str("bind_name").trim()});
        return "true";
    }

    // ---- diet

    private static final List<String> MEALS = Arrays.asList("breakfast", "lunch", "dinner", "snack");

    private Object todayMeal(Call c) { return daySummary(c.me(), LocalDate.now()); }

    /** The summaries of count days ending at date, newest first, keyed "yyyy-MM-dd". */
    private Object historyMeal(Call c) {
        Account a = c.me();
        LocalDate end = day(c.str("date"));
        long count = ((Number) numberOr(c.str("count"), 1L)).longValue();
        if (count < 1) throw new ApiError(21, "天数不对");
        Map<String, Object> d = new LinkedHashMap<>();
        for (long i = 0; i < count; i++) d.put(end.minusDays(i).toString(), daySummary(a, end.minusDays(i)));
        return d;
    }

    /**
     * action "add" stores the food in the day's meal: a catalogue food (known id) replaces its
     * earlier entry there and carries its catalogue fields; any other food gets a new custom id.
     * action "remove" removes the entry with that id and name.
     */
    private Object saveMeal(Call c) {
        Account a = c.me();
        String meal = c.str("meal");
        if (!MEALS.contains(meal)) throw new ApiError(22, "请选择餐次");
        List<Map<String, Object>> items = diary(a, day(c.str("date"))).get(meal);
        if (c.str("action").equals("remove")) {
            if (!items.removeIf(f -> String.valueOf(f.get("id")).equals(c.str("id")) && f.get("name").equals(c.str("name")))) {
                throw new ApiError(23, "没有这种食物");
            }
            return null;
        }
        if (!c.str("action").equals("add")) throw new ApiError(24, "未知操作");
        if (c.str("name").isEmpty()) throw new ApiError(25, "食物名称不能为空");
        if (!(numberOr(c.str("food_cal"), null) instanceof Number)) throw new ApiError(26, "热量不对");
        Map<String, Object> food = new LinkedHashMap<>();
        for (Map<String, Object> f : foods) if (String.valueOf(f.get("id")).equals(c.str("id"))) food.putAll(f);
        Object id = food.isEmpty() ? nextCustomFood++ : food.get("id");
        food.put("id", id);
        food.putIfAbsent("name", c.str("name"));
        food.putIfAbsent("pic", "");
        food.put("cnt", number(c.str("cnt")));
        food.put("food_measure", c.str("food_measure"));
        food.put("food_cal", number(c.str("food_cal")));
        items.removeIf(f -> f.get("id").equals(id));
        items.add(food);
        return null;
    }

    private Object searchFood(Call c) {
        String key = c.str("key").trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) throw new ApiError(27, "请输入食物名称");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : foods) if (((String) f.get("name")).toLowerCase(Locale.ROOT).contains(key)) out.add(new LinkedHashMap<>(f));
        return out;
    }

    private Map<String, List<Map<String, Object>>> diary(Account a, LocalDate day) {
        return diaries.computeIfAbsent(a.info.get("uid"), u -> new HashMap<>()).computeIfAbsent(day, d -> {
            Map<String, List<Map<String, Object>>> m = new LinkedHashMap<>();
            for (String meal : MEALS) m.put(meal, new ArrayList<>());
            return m;
        });
    }

    /** A day's meals and totals: intake from its foods, consumption from the user's runs that day. */
    private Map<String, Object> daySummary(Account a, LocalDate day) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("date", String.format(Locale.US, "%d年%02d月%02d日", day.getYear(), day.getMonthValue(), day.getDayOfMonth()));
        double intake = 0, consume = 0;
        for (Map.Entry<String, List<Map<String, Object>>> meal : diary(a, day).entrySet()) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> f : meal.getValue()) {
                items.add(new LinkedHashMap<>(f));
                intake += ((Number) f.get("food_cal")).doubleValue();
            }
            d.put(meal.getKey(), items);
        }
        for (Map<String, Object> r : runs.values()) {
            LocalDate ran = Instant.ofEpochSecond((Long) r.get("starttime")).atZone(ZoneId.systemDefault()).toLocalDate();
            if (r.get("uid").equals(a.info.get("uid")) && ran.equals(day) && r.get("cal") instanceof Number) consume += ((Number) r.get("cal")).doubleValue();
        }
        long budget = budget(a);
        d.put("budget_cal", budget);
        d.put("consume_cal", Math.round(consume));
        d.put("intake_cal", Math.round(intake));
        d.put("left_cal", budget - Math.round(intake) + Math.round(consume));
        return d;
    }

    /** 1.2 × the resting need (Mifflin-St Jeor) from the profile; 1800 while weight or height is unknown. */
    private static long budget(Account a) {
        double w = ((Number) a.info.get("weight")).doubleValue(), h = ((Number) a.info.get("height")).doubleValue();
        if (w <= 0 || h <= 0) return 1800;
        String birthday = String.valueOf(a.info.get("birthday"));
        int age = birthday.matches("\\d{4}-.*") ? LocalDate.now().getYear() - Integer.parseInt(birthday.substring(0, 4)) : 30;
        return Math.round(1.2 * (10 * w + 6.25 * h - 5 * age + (Long.valueOf(2).equals(a.info.get("gender")) ? -161 : 5)));
    }

    private static LocalDate day(String s) {
        try { return LocalDate.parse(s); } catch (DateTimeParseException e) { throw new ApiError(20, "日期不对"); }
    }

    // ---- feed

    /** Adds a post (with the given picture URLs) as if the user with this mobile had published it; returns its feed_id. */
    public synchronized long addFeed(String mobile, String content, String topic, String... thumbs) {
        return storeFeed(accounts.get(mobile), content, new ArrayList<>(Arrays.asList(thumbs)), topic, null);
    }

    /** A copy of a stored post (its like_user and comments as kept), or null. */
    public synchronized Map<String, Object> feed(long feedId) {
        Map<String, Object> f = feeds.get(feedId);
        return f == null ? null : new LinkedHashMap<>(f);
    }

    /** The reports received, each {m_id, m_uid, m_type, by}. */
    public synchronized List<Map<String, Object>> reports() { return new ArrayList<>(reports); }

    private long storeFeed(Account a, String content, List<Object> thumbs, String topic, Map<String, Object> ext) {
        Map<String, Object> f = new LinkedHashMap<>();
        long id = nextFeedId++;
        f.put("feed_id", id);
        f.put("uid", String.valueOf(a.info.get("uid")));
        f.put("feed_content", content);
        f.put("topic_name", topic);
        f.put("feed_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        f.put("feed_thumb", thumbs);
        f.put("likes", new LinkedHashMap<String, Object>()); // uid -> avatar
        f.put("comments", new ArrayList<Map<String, Object>>());
        f.put("auth", ext == null ? 0L : 3L);
        if (ext != null) f.put("feed_ext", ext);
        feeds.put(id, f);
        return id;
    }

    /** The signed-in user, or null when the request has no known token. */
    private Account viewer(Call c) { return tokens.get(c.token()); }

    private Account owner(Map<String, Object> f) {
        for (Account a : accounts.values()) if (String.valueOf(a.info.get("uid")).equals(f.get("uid"))) return a;
        return null;
    }

    /** A post as the app reads it, seen by viewer (like = 1 when the viewer likes it). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> feedOut(Map<String, Object> f, Account viewer) {
        Map<String, Object> out = new LinkedHashMap<>(f);
        Map<String, Object> likes = (Map<String, Object>) out.remove("likes");
        List<Map<String, Object>> comments = (List<Map<String, Object>>) out.remove("comments");
        Account a = owner(f);
        out.put("nick", a == null ? "" : a.info.get("nick"));
        out.put("avatar", a == null ? "" : a.info.get("avatar"));
        out.put("feed_hot", 0L);
        out.put("like", viewer != null && likes.containsKey(String.valueOf(viewer.info.get("uid"))) ? 1L : 0L);
        out.put("like_cnt", (long) likes.size());
        out.put("comment_cnt", (long) comments.size());
        List<Object> likeUser = new ArrayList<>();
        for (Map.Entry<String, Object> e : likes.entrySet()) {
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("uid", e.getKey()); u.put("avatar", e.getValue());
            likeUser.add(u);
        }
        out.put("like_user", likeUser);
        out.put("share_url", base + "/static/feed_" + f.get("feed_id") + ".html");
        return out;
    }

    /** One page (20, newest first) of the posts that pass, below the last_feed_id cursor. */
    private List<Object> feedPage(Call c, java.util.function.Predicate<Map<String, Object>> pass) {
        long below = ((Number) numberOr(c.str("last_feed_id"), Long.MAX_VALUE)).longValue();
        List<Long> ids = new ArrayList<>(feeds.keySet());
        Collections.reverse(ids);
        List<Object> page = new ArrayList<>();
        for (long id : ids) {
            Map<String, Object> f = feeds.get(id);
            if (id < below && pass.test(f) && page.size() < FEED_PAGE_SIZE) page.add(feedOut(f, viewer(c)));
        }
        return page;
    }

    private Object newFeedList(Call c) {
        String topic = c.str("topic_name");
        return feedPage(c, f -> topic.isEmpty() || topic.equals(f.get("topic_name")));
    }

    /** data{userinfo, feed:[one page of that user's posts]}. */
    private Object feedByUid(Call c) {
        String uid = c.str("s_uid");
        Account a = null;
        for (Account x : accounts.values()) if (String.valueOf(x.info.get("uid")).equals(uid)) a = x;
        if (a == null) throw new ApiError(21, "用户不存在");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", uid);
        user.put("nick", a.info.get("nick"));
        user.put("avatar", a.info.get("avatar"));
        user.put("imid", uid);
        user.put("gender", Long.valueOf(2L).equals(a.info.get("gender")) ? "女" : "男");
        String birthday = String.valueOf(a.info.get("birthday"));
        user.put("age", birthday.length() >= 4 ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4))) : "");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userinfo", user);
        d.put("feed", feedPage(c, f -> uid.equals(f.get("uid"))));
        return d;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> feedOr404(Call c) {
        Map<String, Object> f = feeds.get(number(c.str("feed_id")));
        if (f == null) throw new ApiError(22, "动态不存在");
        return f;
    }

    /** data{feed, comment:[the comments after last_comment_id, oldest first]}. */
    @SuppressWarnings("unchecked")
    private Object feedInfo(Call c) {
        Map<String, Object> f = feedOr404(c);
        long after = ((Number) numberOr(c.str("last_comment_id"), 0L)).longValue();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> cm : (List<Map<String, Object>>) f.get("comments")) {
            if ((Long) cm.get("id") > after && out.size() < FEED_PAGE_SIZE) {
                Map<String, Object> o = new LinkedHashMap<>(cm);
                Account a = owner(cm);
                o.put("nick", a == null ? "" : a.info.get("nick"));
                o.put("avatar", a == null ? "" : a.info.get("avatar"));
                out.add(o);
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("feed", feedOut(f, viewer(c)));
        d.put("comment", out);
        return d;
    }

    /** The banners of the seed file; hot = the two most liked posts with pictures, master = the two most commented. */
    @SuppressWarnings("unchecked")
    private Object feedHead(Call c) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("banner", Json.parse(Json.write(feedSeed.get("banner")).replace("{base}", base)));
        for (String k : Arrays.asList("hot", "master")) {
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> f : feeds.values()) if (!((List<Object>) f.get("feed_thumb")).isEmpty()) posts.add(feedOut(f, viewer(c)));
            posts.sort(Comparator.comparing((Map<String, Object> f) -> (Long) f.get(k.equals("hot") ? "like_cnt" : "comment_cnt")).reversed());
            List<Object> cells = new ArrayList<>();
            for (Map<String, Object> f : posts.subList(0, Math.min(2, posts.size()))) {
                f.put("feed_thumb", ((List<Object>) f.get("feed_thumb")).get(0)); // a string here
                cells.add(f);
            }
            d.put(k, cells);
        }
        return d;
    }

    /** PushFeed {content, thumb:"url|url", topic}; ShareFeed adds {ext_thumb, share_id, type}. An empty post is refused, a share needs a record held here. */
    private Object pushFeed(Call c) {
        Account a = c.me();
        List<Object> thumbs = new ArrayList<>();
        for (String t : c.str("thumb").split("\\|")) if (!t.isBlank()) thumbs.add(t);
        Map<String, Object> ext = null;
        if (c.has("share_id")) {
            // The card shows the shared record: a stored run's distance and time, a saved training's
            // title, motions, calories and time, an article's title, description and picture.
            String type = c.str("type"), id = c.str("share_id");
            Map<String, Object> run = type.equals("run") ? runs.get(number(id)) : null;
            Map<String, Object> training = type.equals("course") ? trainings.get(number(id)) : null;
            Map<String, Object> article = null;
            for (Map<String, Object> x : articles) if (type.equals("article") && String.valueOf(x.get("id")).equals(id.trim())) article = x;
            if (run == null && training == null && article == null) throw new ApiError(7, "记录不存在");
            ext = new LinkedHashMap<>();
            ext.put("type", type); ext.put("id", id); ext.put("thumb", c.str("ext_thumb"));
            if (run != null) {
                ext.put("distance", String.valueOf(run.get("metre")));
                ext.put("runtime", String.valueOf(Math.round(((Number) run.get("second")).doubleValue())));
            }
            if (training != null) for (String f : Arrays.asList("title", "motion_cnt", "calorie", "second")) ext.put(f, String.valueOf(training.get(f)));
            if (article != null) {
                ext.put("title", article.get("title")); ext.put("desc", article.get("desc")); ext.put("article_id", article.get("id"));
                ext.put("thumb", list(article.get("list_thumb")).isEmpty() ? article.get("list_thumb") : list(article.get("list_thumb")).get(0));
            }
        } else if (c.str("content").isBlank() && thumbs.isEmpty()) {
            throw new ApiError(23, "发布内容不能为空");
        }
        return Collections.singletonMap("feed_id", storeFeed(a, c.str("content"), thumbs, c.str("topic"), ext));
    }

    /** like "on" adds the user's like, "un" takes it back. */
    @SuppressWarnings("unchecked")
    private Object likeFeed(Call c) {
        Account a = c.me();
        Map<String, Object> f = feedOr404(c), likes = (Map<String, Object>) f.get("likes");
        String uid = String.valueOf(a.info.get("uid"));
        if (c.str("like").equals("un")) likes.remove(uid);
        else if (likes.put(uid, a.info.get("avatar")) == null) noticeTimes.put("like_" + f.get("feed_id") + "_" + uid, ++msgTick);
        return (long) likes.size();
    }

    private Object removeFeed(Call c) {
        Account a = c.me();
        Map<String, Object> f = feedOr404(c);
        if (!String.valueOf(a.info.get("uid")).equals(f.get("uid"))) throw new ApiError(24, "只能删除自己的动态");
        feeds.remove(f.get("feed_id"));
        return null;
    }

    @SuppressWarnings("unchecked")
    private Object commentFeed(Call c) {
        Account a = c.me();
        List<Map<String, Object>> comments = (List<Map<String, Object>>) feedOr404(c).get("comments");
        if (c.str("comment").isBlank()) throw new ApiError(25, "评论不能为空");
        Map<String, Object> cm = new LinkedHashMap<>();
        cm.put("id", nextCommentId++);
        cm.put("uid", String.valueOf(a.info.get("uid")));
        cm.put("comment_content", c.str("comment"));
        cm.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        for (Map<String, Object> r : comments) {
            if (String.valueOf(r.get("id")).equals(c.str("reply_cmt_id"))) {
                Account ra = owner(r);
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("nick", ra == null ? "" : ra.info.get("nick"));
                reply.put("comment_content", r.get("comment_content"));
                cm.put("reply_comment", reply);
            }
        }
        comments.add(cm);
        noticeTimes.put(String.valueOf(cm.get("id")), ++msgTick);
        return cm.get("id");
    }

    /** c_type 1: a post's comment; only its writer may remove it. */
    @SuppressWarnings("unchecked")
    private Object removeComment(Call c) {
        Account a = c.me();
        if (c.str("c_type").equals("2")) return removeSlimComment(c, a);
        for (Map<String, Object> f : feeds.values()) {
            for (Iterator<Map<String, Object>> it = ((List<Map<String, Object>>) f.get("comments")).iterator(); it.hasNext(); ) {
                Map<String, Object> cm = it.next();
                if (!String.valueOf(cm.get("id")).equals(c.str("c_id"))) continue;
                if (!String.valueOf(a.info.get("uid")).equals(cm.get("uid"))) throw new ApiError(24, "只能删除自己的评论");
                it.remove();
                return null;
            }
        }
        throw new ApiError(22, "评论不存在");
    }

    /** m_type 1 a post, 2 a post's comment; one's own post cannot be reported, nor one post twice by one user. */
    private Object reportData(Call c) {
        Account a = c.me();
        String by = String.valueOf(a.info.get("uid"));
        if (by.equals(c.str("m_uid"))) throw new ApiError(26, "不能举报自己");
        for (Map<String, Object> r : reports) {
            if (r.get("by").equals(by) && r.get("m_id").equals(c.str("m_id")) && r.get("m_type").equals(c.str("m_type"))) throw new ApiError(27, "已经举报过了");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("m_id", c.str("m_id")); r.put("m_uid", c.str("m_uid")); r.put("m_type", c.str("m_type")); r.put("by", by);
        reports.add(r);
        return null;
    }

    // ---- records

    /** A run of the signed-in user, by id; errno 7 when it is unknown or another user's. */
    private Map<String, Object> ownRun(Call c, String idKey) {
        Map<String, Object> run = runs.get(number(c.str(idKey)));
        if (run == null || !run.get("uid").equals(c.me().info.get("uid"))) throw new ApiError(7, "记录不存在");
        return run;
    }

    /** Corrects a run's distance (metres, above 0). */
    private Object updateDistance(Call c) {
        Map<String, Object> run = ownRun(c, "run_id");
        Object metre = number(c.str("metre"));
        if (!(metre instanceof Number) || ((Number) metre).doubleValue() <= 0) throw new ApiError(8, "距离不对");
        run.put("metre", metre);
        return null;
    }

    /** field (weight or BFR): the latest value (the profile's weight before any is set), its change from the one before, and the history. */
    private Object bodyInfo(Call c, String field) {
        Account a = c.me();
        List<Map<String, Object>> history = bodyData.computeIfAbsent(field, f -> new HashMap<>()).computeIfAbsent(a, x -> new ArrayList<>());
        Map<String, Object> d = new LinkedHashMap<>();
        int n = history.size();
        double last = n > 0 ? ((Number) history.get(n - 1).get(field)).doubleValue()
                : field.equals("weight") ? ((Number) a.info.get("weight")).doubleValue() : 0;
        d.put(field, last);
        d.put("incr_" + field, n > 1 ? last - ((Number) history.get(n - 2).get(field)).doubleValue() : 0);
        d.put("history", new ArrayList<>(history));
        return d;
    }

    /** Keeps a weight (20 to 201 kg, also the profile's) or a body-fat rate (0 to 50 %); answers the new entry and its change. */
    private Object setBody(Call c, String field) {
        Account a = c.me();
        Object v = number(c.str(field));
        double min = field.equals("weight") ? 20 : 0, max = field.equals("weight") ? 201 : 50;
        if (!(v instanceof Number) || ((Number) v).doubleValue() < min || ((Number) v).doubleValue() > max) throw new ApiError(9, "数值不对");
        Map<String, Object> e = new LinkedHashMap<>();
        e.put(field, ((Number) v).doubleValue());
        e.put("time", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        bodyData.computeIfAbsent(field, f -> new HashMap<>()).computeIfAbsent(a, x -> new ArrayList<>()).add(e);
        if (field.equals("weight")) a.info.put("weight", v);
        Map<String, Object> d = new LinkedHashMap<>(e);
        d.put("incr_" + field, ((Map<?, ?>) bodyInfo(c, field)).get("incr_" + field));
        return d;
    }

    /** The share card of one of the user's runs: its distance and time. */
    private Object bonusShare(Call c) {
        Map<String, Object> run = ownRun(c, "run_id");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("title", String.format(Locale.US, "我跑了%.2f公里", ((Number) number(String.valueOf(run.get("metre")))).doubleValue() / 1000));
        d.put("content", "用时" + run.get("second") + "秒");
        d.put("icon", base + "/static/run_share.png");
        d.put("url", base + "/static/run_" + run.get("id") + ".html");
        return d;
    }

    /** The user's achievements card: how many runs and how far in all. */
    private Object myAchieve(Call c) {
        Object uid = c.me().info.get("uid");
        int count = 0;
        double metres = 0;
        for (Map<String, Object> r : runs.values()) {
            if (!r.get("uid").equals(uid)) continue;
            count++;
            Object m = number(String.valueOf(r.get("metre")));
            if (m instanceof Number) metres += ((Number) m).doubleValue();
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("title", "我的成就");
        d.put("content", String.format(Locale.US, "跑步%d次，共%.2f公里", count, metres / 1000));
        d.put("icon", base + "/static/achieve.png");
        d.put("url", base + "/static/achieve_" + uid + ".html");
        return d;
    }

    // ---- friends

    private static final int MSG_PAGE_SIZE = 20, GROUP_PAGE_SIZE = 20;
    private final Map<String, Long> noticeTimes = new HashMap<>(); // a notification's commentId -> when it arrived (msgTick)
    private final Map<String, Long> msgListed = new HashMap<>(); // uid -> when they last listed their notifications
    private long msgTick;

    private Account byUid(Object uid) {
        for (Account a : accounts.values()) if (String.valueOf(a.info.get("uid")).equals(String.valueOf(uid))) return a;
        return null;
    }

    /**
     * A user found by yoyo_num (their uid or their nick) or by imid (their uid), with their runs:
     * time = seconds since the last run ended, metre = its distance, total_distance, total_cnt.
     */
    private Object friendProfile(Call c) {
        c.me();
        Account found = c.has("imid") ? byUid(c.str("imid")) : null;
        for (Account a : accounts.values()) {
            if (found == null && c.has("yoyo_num") && (String.valueOf(a.info.get("uid")).equals(c.str("yoyo_num")) || c.str("yoyo_num").equals(a.info.get("nick")))) found = a;
        }
        if (found == null) throw new ApiError(21, "用户不存在");
        Map<String, Object> u = new LinkedHashMap<>();
        String uid = String.valueOf(found.info.get("uid"));
        u.put("uid", uid); u.put("clientId", uid); u.put("nick", found.info.get("nick")); u.put("avatar", found.info.get("avatar"));
        u.put("gender", String.valueOf(found.info.get("gender")));
        String birthday = String.valueOf(found.info.get("birthday"));
        u.put("age", birthday.matches("\\d{4}-.*") ? LocalDate.now().getYear() - Integer.parseInt(birthday.substring(0, 4)) : 0);
        double total = 0; long count = 0, lastEnd = 0; Object lastMetre = 0L;
        for (Map<String, Object> r : runs.values()) {
            if (!uid.equals(String.valueOf(r.get("uid")))) continue;
            total += ((Number) r.get("metre")).doubleValue(); count++;
            if ((Long) r.get("endtime") >= lastEnd) { lastEnd = (Long) r.get("endtime"); lastMetre = r.get("metre"); }
        }
        u.put("time", count == 0 ? 0 : Math.max(1, System.currentTimeMillis() / 1000 - lastEnd));
        u.put("metre", lastMetre); u.put("total_distance", total); u.put("total_cnt", count);
        return u;
    }

    /** The signed-in user's notifications, a page from offset = the commentId of the last row already shown. */
    private Object msgList(Call c) {
        String me = String.valueOf(c.me().info.get("uid"));
        List<Map<String, Object>> rows = notices(me);
        msgListed.put(me, msgTick);
        int from = 0;
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).get("commentId").equals(c.str("offset"))) from = i + 1;
        int size = (int) Math.max(1, ((Number) numberOr(c.str("size"), (long) MSG_PAGE_SIZE)).longValue());
        return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** How many of the signed-in user's notifications arrived since they last listed them. */
    private Object messageMe(Call c) {
        String me = String.valueOf(c.me().info.get("uid"));
        long count = 0;
        for (Map<String, Object> row : notices(me)) if (noticeTimes.getOrDefault(row.get("commentId"), 0L) > msgListed.getOrDefault(me, 0L)) count++;
        return count;
    }

    /** A user's notifications: others' comments (commentType 1) and likes (2) on their posts, newest post first. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> notices(String me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Long> ids = new ArrayList<>(feeds.keySet());
        Collections.reverse(ids);
        for (long id : ids) {
            Map<String, Object> f = feeds.get(id);
            if (!me.equals(f.get("uid"))) continue;
            List<Map<String, Object>> comments = new ArrayList<>((List<Map<String, Object>>) f.get("comments"));
            Collections.reverse(comments);
            for (Map<String, Object> cm : comments) {
                if (me.equals(cm.get("uid"))) continue;
                Map<String, Object> row = notice(f, cm.get("uid"), 1L, String.valueOf(cm.get("id")));
                row.put("commContent", cm.get("comment_content"));
                row.put("createtime", cm.get("createtime"));
                if (cm.containsKey("reply_comment")) row.put("reply_comment", cm.get("reply_comment"));
                rows.add(row);
            }
            for (String liker : ((Map<String, Object>) f.get("likes")).keySet()) {
                if (!me.equals(liker)) rows.add(notice(f, liker, 2L, "like_" + id + "_" + liker));
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> notice(Map<String, Object> f, Object uid, long type, String commentId) {
        Account a = byUid(uid);
        List<Object> thumbs = (List<Object>) f.get("feed_thumb");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uInfo", String.valueOf(uid));
        row.put("nick", a == null ? "" : a.info.get("nick"));
        row.put("avatar", a == null ? "" : a.info.get("avatar"));
        row.put("createtime", f.get("feed_time"));
        row.put("commentType", type);
        row.put("commContent", "");
        row.put("feedId", String.valueOf(f.get("feed_id")));
        row.put("commentId", commentId);
        row.put("feedContent", f.get("feed_content"));
        row.put("feedThumb", thumbs.isEmpty() ? "" : thumbs.get(0));
        row.put("feedExt", f.containsKey("feed_ext") ? Json.write(f.get("feed_ext")) : "");
        return row;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> groupOr404(Call c) {
        for (Object g : (List<Object>) Json.parse(resource("/backend/msg_groups.json"))) {
            if (c.str("group_id").equals(((Map<String, Object>) g).get("group_id"))) return (Map<String, Object>) g;
        }
        throw new ApiError(28, "群不存在");
    }

    private Object chatGroupInfo(Call c) {
        Map<String, Object> g = groupOr404(c);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("group_name", g.get("group_name"));
        d.put("group_desc", g.get("group_desc"));
        d.put("member_cnt", (long) ((List<?>) g.get("members")).size());
        return d;
    }

    private Map<String, Object> member(Object uid) {
        Account a = byUid(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", String.valueOf(uid));
        for (String f : Arrays.asList("nick", "avatar", "gender")) m.put(f, a == null ? "" : a.info.get(f));
        return m;
    }

    /** Page p (20 each) of the members other than the owner; the owner comes with the first page. */
    private Object chatGroupMembers(Call c) {
        Map<String, Object> g = groupOr404(c);
        long page = Math.max(1, ((Number) numberOr(c.str("p"), 1L)).longValue());
        List<Object> others = new ArrayList<>();
        for (Object uid : (List<?>) g.get("members")) if (!String.valueOf(uid).equals(String.valueOf(g.get("owner")))) others.add(member(uid));
        Map<String, Object> d = new LinkedHashMap<>();
        if (page == 1) d.put("owner", member(g.get("owner")));
        int from = (int) Math.min(others.size(), (page - 1) * GROUP_PAGE_SIZE);
        d.put("member", new ArrayList<>(others.subList(from, Math.min(others.size(), from + GROUP_PAGE_SIZE))));
        return d;
    }

    // ---- flashfit

    // the program (/backend/flashfit_program.json) and each user's plans, oldest first:
    // {start (LocalDate), records: day index -> sport or meal id -> record}
    private Map<String, Object> flashProgram;
    private final Map<Account, List<Map<String, Object>>> flashPlans = new HashMap<>();

    private Map<String, Object> flashHero() {
        Map<String, Object> hero = new LinkedHashMap<>(flashProgram);
        hero.remove("days");
        hero.put("slim_cnt", ((List<?>) flashProgram.get("days")).size());
        return hero;
    }

    /** history_id "" is the running plan, started on the first call; else the plan of that id (1 the oldest). */
    private Map<String, Object> flashPlan(Account a, String historyId) {
        List<Map<String, Object>> plans = flashPlans.computeIfAbsent(a, k -> new ArrayList<>());
        if (historyId.isEmpty() || historyId.equals("0")) {
            if (plans.isEmpty()) {
                Map<String, Object> plan = new LinkedHashMap<>();
                plan.put("start", LocalDate.now());
                plan.put("records", new HashMap<Integer, Map<String, String>>());
                plans.add(plan);
            }
            return plans.get(plans.size() - 1);
        }
        int id = ((Number) numberOr(historyId, 0L)).intValue();
        if (id < 1 || id > plans.size()) throw new ApiError(31, "没有这个历史计划");
        return plans.get(id - 1);
    }

    /** Today's day of a plan, 1-based. */
    private static int flashToday(Map<String, Object> plan) {
        return (int) java.time.temporal.ChronoUnit.DAYS.between((LocalDate) plan.get("start"), LocalDate.now()) + 1;
    }

    /** The program info with the running plan's day count and today (slim_index). */
    private Object fetchFlashInfo(Call c) {
        Map<String, Object> info = flashHero();
        info.put("slim_index", flashToday(flashPlan(c.me(), c.str("history").equals("1") ? c.str("history_id") : "")));
        return info;
    }

    /**
     * A day of a plan: its meals and sports with what was recorded (a sport's status, a meal's
     * meal_score) and slim_score, one per perfect meal and per finished sport (status 2).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> flashDay(Map<String, Object> plan, String index) {
        List<Object> days = (List<Object>) flashProgram.get("days");
        int i = ((Number) numberOr(index, 0L)).intValue();
        if (i < 1 || i > days.size()) throw new ApiError(32, "没有这一天");
        Map<String, Object> day = (Map<String, Object>) Json.parse(Json.write(days.get(i - 1)));
        Map<String, String> records = ((Map<Integer, Map<String, String>>) plan.get("records")).getOrDefault(i, new HashMap<>());
        int score = 0;
        Map<String, Object> mealScore = new LinkedHashMap<>();
        for (Object meal : (List<Object>) day.get("slim_meal")) {
            if (meal.equals("sports")) continue;
            String r = records.getOrDefault(meal, "");
            mealScore.put((String) meal, r);
            if (r.equals("perfect")) score++;
        }
        for (Object sport : (List<Object>) day.get("sports")) {
            Map<String, Object> sp = (Map<String, Object>) sport;
            long status = ((Number) numberOr(records.getOrDefault(sp.get("id"), "0"), 0L)).longValue();
            sp.put("status", status);
            if (status == 2) score++;
        }
        day.put("meal_score", mealScore);
        day.put("slim_score", score);
        day.put("incr_weight", 0);
        return day;
    }

    /** Records today's sport (its status) or meal (its follow score) in the running plan; other days are refused. */
    @SuppressWarnings("unchecked")
    private Object saveSport(Call c) {
        Map<String, Object> plan = flashPlan(c.me(), "");
        int index = ((Number) numberOr(c.str("slim_index"), 0L)).intValue();
        if (index != flashToday(plan)) throw new ApiError(33, "只能记录今天");
        Map<String, Object> day = flashDay(plan, c.str("slim_index"));
        String id = c.str("sport_id");
        boolean known = ((Map<String, Object>) day.get("meal_score")).containsKey(id);
        for (Object sport : (List<Object>) day.get("sports")) known |= id.equals(((Map<String, Object>) sport).get("id"));
        if (!known) throw new ApiError(34, "没有这项");
        ((Map<Integer, Map<String, String>>) plan.get("records")).computeIfAbsent(index, k -> new HashMap<>()).put(id, c.str("sport_record"));
        return flashDay(plan, c.str("slim_index"));
    }

    // ---- home

    private final List<Map<String, Object>> partnerLeaves = new ArrayList<>();
    private final Map<Account, Set<LocalDate>> homeDays = new HashMap<>(); // the days a user opened home
    private Map<String, Object> homeCards; // /backend/home_cards.json: each card's picture

    /**
     * The home tab: the signed-in user's head (days seen, weight and its change since the first
     * weight), the cards with their player counts, the user's course, the three most joined
     * courses and today's articles. A guest gets an empty head and no course of their own.
     */
    private synchronized Object homeInfo(Call c) {
        Account a = tokens.get(c.token());
        Map<String, Object> head = new LinkedHashMap<>(), d = new LinkedHashMap<>();
        List<Object> mine = new ArrayList<>(), hot = new ArrayList<>(), articlesOut = new ArrayList<>();
        if (a != null) {
            Set<LocalDate> days = homeDays.computeIfAbsent(a, x -> new HashSet<>());
            days.add(LocalDate.now());
            double weight = ((Number) number(String.valueOf(a.info.get("weight")))).doubleValue();
            Object first = number(String.valueOf(a.info.get("init_weight")));
            head.put("login_day", String.valueOf(days.size()));
            head.put("weight", String.valueOf(weight));
            head.put("incr_weight", String.valueOf(first instanceof Number ? weight - ((Number) first).doubleValue() : 0));
            Object held = courseMembers.get(a.info.get("uid"));
            if (held != null) mine.add(homeCourse(course(String.valueOf(held))));
        }
        List<Map<String, Object>> byPlayers = new ArrayList<>();
        for (Map<String, Object> course : courses) if ("course".equals(course.get("type"))) byPlayers.add(course);
        byPlayers.sort((x, y) -> Collections.frequency(courseMembers.values(), y.get("id")) - Collections.frequency(courseMembers.values(), x.get("id")));
        for (Map<String, Object> course : byPlayers.subList(0, Math.min(3, byPlayers.size()))) hot.add(homeCourse(course));
        for (Map<String, Object> article : articles) {
            if (!Boolean.TRUE.equals(article.get("today"))) continue;
            List<Object> thumbs = list(article.get("list_thumb"));
            articlesOut.add(row("article_id", article.get("id"), "article_title", article.get("title"), "article_thumb", thumbs.isEmpty() ? article.get("list_thumb") : thumbs.get(0)));
        }
        Set<Object> runners = new HashSet<>();
        for (Map<String, Object> r : runs.values()) runners.add(r.get("uid"));
        d.put("head", head);
        d.put("meal", homeCard("meal", diaries.size()));
        d.put("out_room", homeCard("out_room", runners.size()));
        d.put("in_room", homeCard("in_room", null));
        d.put("warming", homeCard("warming", null));
        d.put("my_course", mine);
        d.put("hot_course", hot);
        d.put("hot_article", articlesOut);
        return d;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> homeCard(String name, Object players) {
        Map<String, Object> card = new LinkedHashMap<>((Map<String, Object>) homeCards.get(name));
        if (players != null) card.put("player_cnt", players);
        return card;
    }

    private Map<String, Object> homeCourse(Map<String, Object> course) {
        return row("id", course.get("id"), "title", course.get("title"), "list_thumb", base + "/static/course_" + course.get("id") + ".png",
                "player_cnt", String.valueOf(Collections.frequency(courseMembers.values(), course.get("id"))));
    }

    /** A runner whose app stopped tells its running partner ("to") that it left; the notice is kept. */
    private synchronized Object notifyPartnerLeave(Call c) {
        Account a = c.me();
        if (c.str("to").isEmpty()) throw new ApiError(1, "没有跑友");
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("from", a.info.get("uid")); n.put("to", c.str("to"));
        partnerLeaves.add(n);
        return n;
    }

    /** The partner-left notices kept so far: from (uid), to. */
    public synchronized List<Map<String, Object>> partnerLeaves() { return new ArrayList<>(partnerLeaves); }

    // ---- exp

    /** A page of the articles, as the list reads them, and today's articles for the banner. */
    private Object articleList(Call c) {
        int p = Math.max(1, ((Number) numberOr(c.str("p"), 1L)).intValue());
        List<Object> page = new ArrayList<>(), today = new ArrayList<>();
        for (int i = (p - 1) * ARTICLE_PAGE_SIZE; i < Math.min(articles.size(), p * ARTICLE_PAGE_SIZE); i++) page.add(articleOut(articles.get(i)));
        for (Map<String, Object> a : articles) if (Boolean.TRUE.equals(a.get("today"))) today.add(articleOut(a));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("article_list", page);
        out.put("today_article", today);
        return out;
    }

    private static Map<String, Object> articleOut(Map<String, Object> a) {
        Map<String, Object> out = new LinkedHashMap<>(a);
        out.remove("content"); out.remove("today");
        return out;
    }

    /** An article's page, which hands its share info to the app's bridge; null for an unknown id. */
    private synchronized String articlePage(String id) {
        for (Map<String, Object> a : articles) {
            if (!String.valueOf(a.get("id")).equals(id.trim())) continue;
            Map<String, Object> share = new LinkedHashMap<>();
            share.put("title", a.get("title")); share.put("content", a.get("desc"));
            share.put("icon", list(a.get("list_thumb")).isEmpty() ? a.get("list_thumb") : list(a.get("list_thumb")).get(0));
            share.put("url", base + "/Article/new_ArticleDetail?article_id=" + id.trim());
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><h1>"
                    + a.get("title") + "</h1><p>" + a.get("content") + "</p><script>window.YoyoNative && YoyoNative.send('setShareInfo', "
                    + Json.write(Json.write(share)) + ", '');</script></body></html>";
        }
        return null;
    }

    // ---- search
    private static final List<String> SEARCH_TYPES = Arrays.asList("course", "feed", "user", "topic", "food", "article");
    private static final int SEARCH_PAGE_SIZE = 15, SEARCH_INDEX_SIZE = 3;

    /** The first few hits of each type. */
    private Object searchIndex(Call c) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String type : SEARCH_TYPES) {
            List<Object> hits = found(type, searchWord(c));
            out.put(type, hits.subList(0, Math.min(SEARCH_INDEX_SIZE, hits.size())));
        }
        return out;
    }

    /** Page p (from 1) of one type's hits. */
    private Object searchTypes(Call c) {
        if (!SEARCH_TYPES.contains(c.str("type"))) throw new ApiError(27, "未知的搜索类型");
        List<Object> hits = found(c.str("type"), searchWord(c));
        int p = Math.max(1, ((Number) numberOr(c.str("p"), 1L)).intValue());
        return new ArrayList<>(hits.subList(Math.min(hits.size(), (p - 1) * SEARCH_PAGE_SIZE), Math.min(hits.size(), p * SEARCH_PAGE_SIZE)));
    }

    private static String searchWord(Call c) {
        String value = c.str("value").trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) throw new ApiError(27, "请输入搜索内容");
        return value;
    }

    private static boolean hit(Object text, String word) {
        return text != null && String.valueOf(text).toLowerCase(Locale.ROOT).contains(word);
    }

    /** Everything of one type the stand-in holds that matches word, each with the fields its result row reads. */
    @SuppressWarnings("unchecked")
    private List<Object> found(String type, String word) {
        List<Object> out = new ArrayList<>();
        switch (type) {
            case "course":
                for (Map<String, Object> course : courseCatalogue()) {
                    if (hit(course.get("title"), word)) out.add(row("id", course.get("id"), "title", course.get("title"), "list_thumb",
                            course.get("list_thumb"), "site", course.get("site"), "level", course.get("level"), "action", course.get("action")));
                }
                break;
            case "feed":
                List<Map<String, Object>> posts = new ArrayList<>(feeds.values());
                Collections.reverse(posts); // newest first
                for (Map<String, Object> f : posts) {
                    if (!hit(f.get("feed_content"), word)) continue;
                    List<Object> thumbs = list(f.get("feed_thumb"));
                    out.add(row("feed_id", f.get("feed_id"), "feed_content", f.get("feed_content"), "feed_thumb", thumbs.isEmpty() ? "" : thumbs.get(0)));
                }
                break;
            case "user":
                for (Account a : accounts.values()) if (hit(a.info.get("nick"), word)) out.add(row("uid", String.valueOf(a.info.get("uid")), "nick", a.info.get("nick"), "avatar", a.info.get("avatar")));
                break;
            case "topic":
                Set<Object> topics = new LinkedHashSet<>((List<Object>) feedSeed.get("sys_topic"));
                for (Object t : (List<Object>) feedSeed.get("hot_topic")) topics.add(((Map<String, Object>) t).get("topic_name"));
                for (Map<String, Object> f : feeds.values()) if (f.get("topic_name") != null && !"".equals(f.get("topic_name"))) topics.add(f.get("topic_name"));
                for (Object t : topics) if (hit(t, word)) out.add(row("topic_name", t));
                break;
            case "food":
                for (Map<String, Object> f : foods) if (hit(f.get("name"), word)) out.add(row("id", f.get("id"), "name", f.get("name"), "instr", f.get("cal") + "大卡/100克", "pic", f.get("pic")));
                break;
            case "article":
                for (Map<String, Object> a : articles) {
                    if (!hit(a.get("title"), word) && !hit(a.get("desc"), word)) continue;
                    List<Object> thumbs = list(a.get("list_thumb"));
                    out.add(row("id", a.get("id"), "title", a.get("title"), "desc", a.get("desc"), "list_thumb", thumbs.isEmpty() ? a.get("list_thumb") : thumbs.get(0)));
                }
                break;
            default:
                break;
        }
        return out;
    }

    /** The course catalogue (course_courses.json), when the stand-in holds one; else none. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> courseCatalogue() {
        return BackendStandIn.class.getResource("/backend/course_courses.json") == null ? Collections.emptyList()
                : (List<Map<String, Object>>) Json.parse(resource("/backend/course_courses.json"));
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    // ------------------------------------------------------------- value helpers

    /** A Long or Double from text; 0 when empty; the text itself when it is not a number. */
    private static Object number(String s) { return numberOr(s, s.isEmpty() ? 0L : s); }

    private static Object numberOr(String s, Object fallback) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException notLong) { /* try a double */ }
        try { double d = Double.parseDouble(s.trim()); return Double.isFinite(d) ? d : fallback; } catch (NumberFormatException e) { return fallback; }
    }

    /** Unix seconds from seconds or milliseconds; now when absent. */
    private static long seconds(String s) {
        long v = ((Number) numberOr(s, 0L)).longValue();
        return v <= 0 ? System.currentTimeMillis() / 1000 : v > 100_000_000_000L ? v / 1000 : v;
    }

    /** A list from a JSON-array string (or an array already parsed); [] when absent or unreadable. */
    private static List<Object> list(Object v) {
        try { if (v instanceof String && !((String) v).isBlank()) v = Json.parse((String) v); } catch (IllegalArgumentException e) { v = null; }
        return v instanceof List ? new ArrayList<>((List<?>) v) : new ArrayList<>();
    }

    // ---- msg

    /** Chat partners' profiles: data = [{uid, nick, avatar, gender}] for each known uid of "a,b". */
    private Object getUserInfoByUids(Call c) {
        c.me();
        List<Object> out = new ArrayList<>();
        for (String uid : c.str("uids").split(",")) {
            for (Account a : accounts.values()) {
                if (String.valueOf(a.info.get("uid")).equals(uid.trim())) {
                    Map<String, Object> u = new LinkedHashMap<>();
                    for (String f : Arrays.asList("uid", "nick", "avatar", "gender")) u.put(f, a.info.get(f));
                    out.add(u);
                }
            }
        }
        return out;
    }

    /** The chat groups of the seed data (msg_groups.json): group id to its members' uids. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, List<String>> chatGroups() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Object g : (List<Object>) Json.parse(resource("/backend/msg_groups.json"))) {
            Map<String, Object> group = (Map<String, Object>) g;
            List<String> members = new ArrayList<>();
            for (Object m : (List<Object>) group.get("members")) members.add(String.valueOf(m));
            out.put(String.valueOf(group.get("group_id")), members);
        }
        return out;
    }

    // ---- plan

    private Map<String, Map<String, Object>> seriesSeed; // /backend/plan_series.json, by series id
    private final Map<String, Map<String, Object>> seriesPlans = new HashMap<>(); // uid:series -> the user's plan

    /** The user's copy of a plan: its start day, the days' items (with "checked") and the resets. */
    private Map<String, Object> seriesPlan(Call c) {
        Account a = c.me();
        String id = c.str("series_id");
        Map<String, Object> seed = seriesSeed.get(id);
        if (seed == null) throw new ApiError(41, "没有这个计划");
        return seriesPlans.computeIfAbsent(a.info.get("uid") + ":" + id, k -> {
            Map<String, Object> plan = new HashMap<>();
            plan.put("start", LocalDate.now());
            plan.put("resets", 0);
            plan.put("days", Json.parse(Json.write(seed.get("days"))));
            return plan;
        });
    }

    private static List<Map<String, Object>> seriesDays(Map<String, Object> plan) {
        return (List<Map<String, Object>>) plan.get("days");
    }

    /** Today's day index, 1 on the start day, at most the plan's length. */
    private static int seriesToday(Map<String, Object> plan) {
        long since = java.time.temporal.ChronoUnit.DAYS.between((LocalDate) plan.get("start"), LocalDate.now());
        return (int) Math.min(seriesDays(plan).size(), since + 1);
    }

    /** offer: a query's answer, which may offer the finished plan's result. */
    private Map<String, Object> seriesDay(Call c, Map<String, Object> plan, int index, boolean offer) {
        List<Map<String, Object>> days = seriesDays(plan);
        if (index < 1 || index > days.size()) throw new ApiError(42, "没有第" + index + "天的计划");
        Map<String, Object> seed = seriesSeed.get(c.str("series_id"));
        Map<String, Object> day = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : days.get(index - 1).entrySet()) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> item : (List<Map<String, Object>>) e.getValue()) {
                Map<String, Object> shown = new LinkedHashMap<>(item);
                for (Map<String, Object> f : foods) {
                    if (String.valueOf(f.get("id")).equals(String.valueOf(item.get("id")))) f.forEach(shown::putIfAbsent);
                }
                items.add(shown);
            }
            day.put(e.getKey(), items);
        }
        long intake = 0;
        boolean done = true;
        for (Map.Entry<String, Object> e : day.entrySet()) {
            for (Map<String, Object> item : (List<Map<String, Object>>) e.getValue()) {
                boolean checked = Boolean.TRUE.equals(item.get("checked"));
                done &= checked;
                if (checked && item.get("food_cal") instanceof Number) intake += ((Number) item.get("food_cal")).longValue();
            }
        }
        day.put("series_id", c.str("series_id"));
        day.put("series_index", index);
        day.put("series_date", ((LocalDate) plan.get("start")).plusDays(index - 1).toString());
        day.put("series_title", seed.get("series_title"));
        day.put("ext_thumb", seed.get("ext_thumb"));
        day.put("series_cnt", days.size());
        day.put("budget_cal", seed.get("budget_cal"));
        day.put("intake_cal", intake);
        day.put("incr_weight", 0);
        day.put("series_reset", plan.get("resets"));
        // the finished plan's result is offered once, on the first answer after its last day is done
        boolean share = offer && done && index == days.size() && index == seriesToday(plan) && plan.putIfAbsent("shared", true) == null;
        day.put("series_share", share ? 1 : 0);
        return day;
    }

    private Object seriesRange(Call c, Map<String, Object> plan, int from, int to) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = from; i <= to; i++) out.put(String.valueOf(i), seriesDay(c, plan, i, true));
        return out;
    }

    /** The days from 1 to today. */
    private synchronized Object requestSeries(Call c) {
        Map<String, Object> plan = seriesPlan(c);
        return seriesRange(c, plan, 1, seriesToday(plan));
    }

    private synchronized Object requestSeriesDays(Call c) {
        Map<String, Object> plan = seriesPlan(c);
        return seriesRange(c, plan, ((Number) number(c.str("start_index"))).intValue(), ((Number) number(c.str("end_index"))).intValue());
    }

    /** Starts the plan over: the given day becomes today, every item unchecked, the seed's foods back. */
    private synchronized Object resetSeries(Call c) {
        Map<String, Object> plan = seriesPlan(c);
        int index = ((Number) number(c.str("series_index"))).intValue();
        if (index < 1 || index > seriesDays(plan).size()) throw new ApiError(42, "没有第" + index + "天的计划");
        plan.put("start", LocalDate.now().minusDays(index - 1));
        plan.put("days", Json.parse(Json.write(seriesSeed.get(c.str("series_id")).get("days"))));
        plan.put("resets", (Integer) plan.get("resets") + 1);
        plan.remove("shared");
        return seriesRange(c, plan, 1, index);
    }

    /** Toggles the item of a type (meal or "sports") at a position of a day; answers its state and the day. */
    private synchronized Object checkSeriesItem(Call c) {
        Map<String, Object> plan = seriesPlan(c);
        int index = ((Number) number(c.str("series_index"))).intValue();
        seriesDay(c, plan, index, false);
        List<Map<String, Object>> items = (List<Map<String, Object>>) seriesDays(plan).get(index - 1).get(c.str("type"));
        int position = ((Number) number(c.str("position"))).intValue();
        if (index > seriesToday(plan)) throw new ApiError(43, "还没到这一天");
        if (items == null || position < 0 || position >= items.size()
                || !String.valueOf(items.get(position).get("id")).equals(c.str("id"))) throw new ApiError(44, "没有这一项");
        Map<String, Object> item = items.get(position);
        item.put("checked", !Boolean.TRUE.equals(item.get("checked")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("checked", item.get("checked"));
        out.put("day", seriesDay(c, plan, index, false));
        return out;
    }

    /** action "add" puts a food into a meal of a day (a new id above 50000 unless a catalogue id), "edit" replaces the food of that id, "delete" removes it. */
    private synchronized Object modifySeriesFood(Call c) {
        Map<String, Object> plan = seriesPlan(c);
        int index = ((Number) number(c.str("series_index"))).intValue();
        seriesDay(c, plan, index, false);
        List<Map<String, Object>> items = (List<Map<String, Object>>) seriesDays(plan).get(index - 1).get(c.str("meal"));
        if (items == null || c.str("meal").equals("sports")) throw new ApiError(22, "请选择餐次");
        String id = c.str("id");
        Map<String, Object> old = null;
        for (Map<String, Object> f : items) if (String.valueOf(f.get("id")).equals(id)) old = f;
        String action = c.str("action");
        if (!action.equals("add") && old == null) throw new ApiError(23, "没有这种食物");
        if (action.equals("delete")) {
            items.remove(old);
            return null;
        }
        if (!action.equals("add") && !action.equals("edit")) throw new ApiError(24, "未知操作");
        if (c.str("name").isEmpty()) throw new ApiError(25, "食物名称不能为空");
        Map<String, Object> food = new LinkedHashMap<>();
        boolean known = false;
        for (Map<String, Object> f : foods) if (String.valueOf(f.get("id")).equals(id)) known = true;
        food.put("id", action.equals("edit") || known ? number(id) : (Object) nextCustomFood++);
        food.put("name", c.str("name"));
        food.put("food_cal", number(c.str("food_cal")));
        food.put("food_measure", c.str("food_measure"));
        food.put("cnt", number(c.str("cnt")));
        food.put("pic", c.str("pic"));
        if (old != null && action.equals("edit")) items.set(items.indexOf(old), food);
        else items.add(food);
        return food;
    }

    // ---- course

    private List<Map<String, Object>> courses; // the course catalogue, /backend/course_courses.json
    private final Map<Object, Object> courseMembers = new HashMap<>(); // uid -> the course id joined
    private final Map<Long, Map<String, Object>> trainings = new LinkedHashMap<>(); // saved trainings by id
    private long nextTraining = 1;

    private Map<String, Object> course(String id) {
        for (Map<String, Object> c : courses) if (String.valueOf(c.get("id")).equals(id.trim())) return c;
        throw new ApiError(41, "课程不存在");
    }

    /** A course as the lists and the detail show it: the catalogue fields, the user's join and training count, its pack. */
    private Map<String, Object> courseView(Map<String, Object> course, Account a) {
        Map<String, Object> d = new LinkedHashMap<>(course);
        Object id = course.get("id"), uid = a.info.get("uid");
        d.remove("motions");
        d.put("join", id.equals(courseMembers.get(uid)) ? 1 : 0);
        d.put("players_cnt", Collections.frequency(courseMembers.values(), id));
        long done = 0;
        for (Map<String, Object> t : trainings.values()) if (t.get("uid").equals(uid) && id.equals(t.get("course_id"))) done++;
        d.put("course_cnt", done);
        d.put("list_thumb", base + "/static/course_" + id + ".png");
        if (course.containsKey("motions")) {
            d.put("zip_url", base + "/coursepack/" + id + ".zip");
            d.put("zip_size", String.valueOf(coursePack(course).length));
        }
        return d;
    }

    private Object coursesByType(Call c) {
        Account a = c.me();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> course : courses) if (course.get("type").equals(c.str("type"))) out.add(courseView(course, a));
        return out;
    }

    /** A motion of the catalogue's courses, by its m_id. */
    @SuppressWarnings("unchecked")
    private Object motionDesc(Call c) {
        for (Map<String, Object> course : courses)
            for (Object m : (List<Object>) course.getOrDefault("motions", Collections.emptyList()))
                if (((Map<String, Object>) m).get("m_id").equals(c.str("m_id"))) return m;
        throw new ApiError(41, "动作不存在");
    }

    private Object courseInfo(Call c) { return courseView(course(c.str("course_id")), c.me()); }

    /** Joins a course; one course at a time: joining another asks first (-21) unless is_confirm is 1. */
    private Object partCourse(Call c) {
        Account a = c.me();
        Map<String, Object> course = course(c.str("course_id"));
        Object held = courseMembers.get(a.info.get("uid"));
        if (held != null && !held.equals(course.get("id")) && !c.str("is_confirm").equals("1")) {
            throw new ApiError(-21, "你正在参加" + course(String.valueOf(held)).get("title") + "，确定改为参加" + course.get("title") + "吗？");
        }
        courseMembers.put(a.info.get("uid"), course.get("id"));
        return courseView(course, a);
    }

    private Object removeCourse(Call c) {
        Account a = c.me();
        Map<String, Object> course = course(c.str("course_id"));
        if (!course.get("id").equals(courseMembers.get(a.info.get("uid")))) throw new ApiError(42, "你没有参加这个课程");
        courseMembers.remove(a.info.get("uid"));
        return courseView(course, a);
    }

    /** A finished training: data {id, course_cnt}. */
    private Object saveCourse(Call c) {
        Account a = c.me();
        Map<String, Object> t = new LinkedHashMap<>();
        long id = nextTraining++;
        t.put("id", id);
        t.put("uid", a.info.get("uid"));
        t.put("course_id", c.has("course_id") ? course(c.str("course_id")).get("id") : null);
        t.put("title", t.get("course_id") == null ? "自由训练" : course(c.str("course_id")).get("title"));
        for (String f : Arrays.asList("calorie", "second", "motion_cnt")) t.put(f, number(c.str(f)));
        t.put("time", System.currentTimeMillis() / 1000);
        trainings.put(id, t);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        d.put("course_cnt", t.get("course_id") == null ? 0 : courseView(course(c.str("course_id")), a).get("course_cnt"));
        return d;
    }

    private Object userCourseInfo(Call c) {
        c.me();
        Map<String, Object> t = trainings.get(number(c.str("id")));
        if (t == null) throw new ApiError(43, "记录不存在");
        return t;
    }

    /**
     * A course's pack: "<id>/info.json" (the course and its motions) and, for each motion, its
     * sound (a short silent clip) and its video (course_clip.mp4: one second of plain colour).
     */
    private byte[] coursePack(Map<String, Object> course) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String dir = course.get("id") + "/";
            Map<String, Object> info = new LinkedHashMap<>(course);
            long total = 0;
            for (Object m : list(course.get("motions"))) total += ((Number) ((Map<?, ?>) m).get("t_elapsed")).longValue();
            info.put("motions_elapsed", total);
            zip.putNextEntry(new ZipEntry(dir + "info.json"));
            zip.write(Json.write(info).getBytes(StandardCharsets.UTF_8));
            for (Object m : list(course.get("motions"))) {
                zip.putNextEntry(new ZipEntry(dir + ((Map<?, ?>) m).get("audio_file")));
                zip.write(silentWav());
                zip.putNextEntry(new ZipEntry(dir + ((Map<?, ?>) m).get("video_file")));
                zip.write(resourceBytes("/backend/course_clip.mp4"));
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return bytes.toByteArray();
    }

    /** A tenth of a second of silence: 8 kHz, 8-bit mono PCM. */
    private static byte[] silentWav() {
        int n = 800;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) 0x80);
        return b.array();
    }

    // ---- slim

    private Map<String, Object> slimSeed; // the heroes' plans, /backend/slim_heroes.json
    private final Map<Object, Map<String, Object>> slimPlans = new HashMap<>(); // uid -> {course_id, start (epoch day), last (epoch day), score, start_weight}
    private final Map<String, Map<Object, String>> slimScores = new HashMap<>(); // comment_id -> uid -> perfect|more
    private final Map<String, List<Map<String, Object>>> slimComments = new HashMap<>(); // comment_id -> comments
    private final Map<String, Set<String>> slimGroupMembers = new HashMap<>(); // hero group id -> uids who joined it
    private static final int SLIM_DIAMONDS = 5, SLIM_IDLE_DAYS = 3;

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> slimHeroes() { return (List<Map<String, Object>>) slimSeed.get("heroes"); }

    private Map<String, Object> slimHero(String key, String value) {
        for (Map<String, Object> h : slimHeroes()) if (String.valueOf(h.get(key)).equals(value)) return h;
        return null;
    }

    /** The user's plan, started (again) when they have joined another hero's course since; null when they follow none. */
    private Map<String, Object> slimPlan(Account a) {
        Object uid = a.info.get("uid"), course = courseMembers.get(uid);
        Map<String, Object> plan = slimPlans.get(uid);
        if (course == null || slimHero("course_id", String.valueOf(course)) == null) return null;
        if (plan == null || !plan.get("course_id").equals(String.valueOf(course))) {
            plan = new LinkedHashMap<>();
            plan.put("course_id", String.valueOf(course));
            slimPlans.put(uid, plan);
            restartSlim(a, plan);
        }
        return plan;
    }

    private void restartSlim(Account a, Map<String, Object> plan) {
        long today = LocalDate.now().toEpochDay();
        plan.put("start", today);
        plan.put("last", today);
        plan.put("score", 0);
        plan.put("start_weight", a.info.get("weight"));
    }

    /** Moves the start of a user's plan (and their last meal score) the given days back, as if those days had passed. */
    public synchronized void passSlimDays(String mobile, int days) {
        Map<String, Object> plan = slimPlan(accounts.get(mobile));
        plan.put("start", (Long) plan.get("start") - days);
        plan.put("last", (Long) plan.get("last") - days);
    }

    /** A day's item as the tab shows it, with its comment id ("hero_day_item"), followers and the user's score. */
    private Map<String, Object> slimItem(Map<String, Object> hero, long day, String item, Account a) {
        String id = hero.get("hero_id") + "_" + day + "_" + item;
        Map<Object, String> scores = slimScores.getOrDefault(id, Collections.emptyMap());
        List<Map<String, Object>> comments = slimComments.getOrDefault(id, Collections.emptyList());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("comment_id", id);
        d.put("thumb", base + "/static/slim_" + item + ".png");
        d.put("score", scores.getOrDefault(a.info.get("uid"), ""));
        d.put("player_cnt", scores.size());
        d.put("comment_cnt", comments.size());
        d.put("comment", new ArrayList<>(comments.subList(Math.max(0, comments.size() - 3), comments.size())));
        return d;
    }

    @SuppressWarnings("unchecked")
    private Object todaySmInfo(Call c) {
        Account a = c.me();
        Map<String, Object> plan = slimPlan(a), d = new LinkedHashMap<>();
        if (plan == null) {
            d.put("join", 0);
            return d;
        }
        Map<String, Object> hero = slimHero("course_id", (String) plan.get("course_id")), day = (Map<String, Object>) slimSeed.get("day");
        long today = LocalDate.now().toEpochDay(), index = today - (Long) plan.get("start") + 1;
        int days = ((Number) hero.get("slim_cnt")).intValue();
        d.put("join", 1);
        d.put("reset", index > days ? 1 : today - (Long) plan.get("last") >= SLIM_IDLE_DAYS ? 2 : 0);
        d.put("hero_id", hero.get("hero_id"));
        d.put("slim_cnt", days);
        d.put("slim_index", Math.min(index, days));
        d.put("slim_score", plan.get("score"));
        d.put("title", hero.get("title"));
        d.put("incr_weight", ((Number) a.info.get("weight")).doubleValue() - ((Number) plan.get("start_weight")).doubleValue());
        d.put("hero_info", hero.get("hero_info"));
        if (index > days) {
            Map<String, Object> end = new LinkedHashMap<>();
            end.put("thumb", base + "/static/slim_end.png");
            end.put("desc", hero.get("title") + "：" + days + "天计划完成，共得钻石" + plan.get("score"));
            d.put("finish_info", end);
            d.put("slim_summary", 1); // the end cell reads these two beside finish_info
            d.put("run_id", hero.get("hero_id") + "_" + plan.get("start"));
            return d;
        }
        Map<String, Object> video = slimItem(hero, index, "video", a);
        video.putAll((Map<String, Object>) day.get("video"));
        video.put("url", base + "/static/slim_video.mp4");
        d.put("video", video);
        Map<String, Object> sports = slimItem(hero, index, "sports", a);
        List<Object> system = new ArrayList<>();
        for (Object s : list(day.get("sports"))) {
            Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) s);
            item.put("thumb", base + "/static/slim_sports.png");
            item.put("status", 0);
            system.add(item);
        }
        sports.put("system", system);
        sports.put("user", new ArrayList<>());
        d.put("sports", sports);
        for (String meal : Arrays.asList("breakfast", "lunch", "dinner")) {
            Map<String, Object> m = slimItem(hero, index, meal, a);
            m.put("desc", day.get(meal));
            d.put(meal, m);
        }
        return d;
    }

    /** Scores one of today's meals, once; a "perfect" meal earns diamonds. data {score: the new total}. */
    private Object mealScore(Call c) {
        Account a = c.me();
        Map<String, Object> plan = slimPlan(a);
        if (plan == null) throw new ApiError(51, "还没有加入瘦身计划");
        Map<String, Object> hero = slimHero("course_id", (String) plan.get("course_id"));
        long today = LocalDate.now().toEpochDay(), index = today - (Long) plan.get("start") + 1;
        String meal = c.str("slim_meal"), score = c.str("meal_score");
        if (!Arrays.asList("breakfast", "lunch", "dinner").contains(meal) || !Arrays.asList("perfect", "more").contains(score)) throw new ApiError(52, "参数错误");
        if (!c.str("slim_index").equals(String.valueOf(index)) || !c.str("comment_id").equals(hero.get("hero_id") + "_" + index + "_" + meal)) throw new ApiError(53, "只能给今天的餐打分");
        Map<Object, String> scores = slimScores.computeIfAbsent(c.str("comment_id"), k -> new LinkedHashMap<>());
        if (scores.containsKey(a.info.get("uid"))) throw new ApiError(54, "这一餐已经打过分了");
        scores.put(a.info.get("uid"), score);
        plan.put("last", today);
        if (score.equals("perfect")) plan.put("score", (Integer) plan.get("score") + SLIM_DIAMONDS);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("score", plan.get("score"));
        return d;
    }

    private Object resetSlimSm(Call c) {
        Account a = c.me();
        Map<String, Object> plan = slimPlan(a);
        if (plan == null) throw new ApiError(51, "还没有加入瘦身计划");
        restartSlim(a, plan);
        return 1;
    }

    /** The hero's chat group: the caller joins it; data = its group id. */
    private Object goToChatGroup(Call c) {
        Account a = c.me();
        Map<String, Object> hero = slimHero("hero_id", c.str("hero_id"));
        if (hero == null) throw new ApiError(55, "没有这个瘦身侠");
        String group = (String) hero.get("group_id");
        slimGroupMembers.computeIfAbsent(group, g -> new LinkedHashSet<>()).add(String.valueOf(a.info.get("uid")));
        return group;
    }

    /** The heroes' chat groups with the users who joined them: group id to uids, the hero first. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, List<String>> slimGroups() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map<String, Object> h : slimHeroes()) {
            List<String> members = new ArrayList<>();
            members.add(String.valueOf(((Map<String, Object>) h.get("hero_info")).get("uid")));
            members.addAll(slimGroupMembers.getOrDefault(h.get("group_id"), Collections.emptySet()));
            out.put((String) h.get("group_id"), members);
        }
        return out;
    }

    /** A day's item ("hero_day_item") with its comments after last_comment_id, ten at a time. */
    @SuppressWarnings("unchecked")
    private Object commentInfo(Call c) {
        Account a = c.me();
        String[] id = c.str("comment_id").split("_");
        Map<String, Object> hero = id.length == 3 ? slimHero("hero_id", id[0]) : null;
        if (hero == null || !Arrays.asList("video", "sports", "breakfast", "lunch", "dinner").contains(id[2])) throw new ApiError(56, "内容不存在");
        Map<String, Object> info = slimItem(hero, Long.parseLong(id[1]), id[2], a), day = (Map<String, Object>) slimSeed.get("day");
        info.put("id", c.str("comment_id"));
        info.put("uid", ((Map<String, Object>) hero.get("hero_info")).get("uid"));
        info.put("meal_type", id[2]);
        info.put("title", hero.get("title"));
        info.put("desc", day.get(id[2]) instanceof String ? day.get(id[2]) : "");
        info.put("status", info.get("score").equals("") ? 0 : 1);
        Map<String, Object> heroInfo = new LinkedHashMap<>((Map<String, Object>) hero.get("hero_info"));
        heroInfo.put("feed_time", "第" + id[1] + "天");
        info.put("hero_info", heroInfo);
        info.remove("comment");
        List<Object> page = new ArrayList<>();
        long after = ((Number) numberOr(c.str("last_comment_id"), 0L)).longValue();
        for (Map<String, Object> cm : slimComments.getOrDefault(c.str("comment_id"), Collections.emptyList())) {
            if (((Number) cm.get("id")).longValue() > after && page.size() < 10) page.add(cm);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("comment_info", info);
        d.put("list", page);
        return d;
    }

    private Object addSlimComment(Call c) {
        Account a = c.me();
        commentInfo(c);
        if (c.str("content").isBlank()) throw new ApiError(25, "评论不能为空");
        List<Map<String, Object>> comments = slimComments.computeIfAbsent(c.str("comment_id"), k -> new ArrayList<>());
        Map<String, Object> cm = new LinkedHashMap<>();
        cm.put("id", nextCommentId++);
        for (String f : Arrays.asList("uid", "nick", "avatar")) cm.put(f, a.info.get(f));
        cm.put("comment_content", c.str("content"));
        cm.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        for (Map<String, Object> r : comments) {
            if (String.valueOf(r.get("id")).equals(c.str("reply_cmt_id"))) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("nick", r.get("nick"));
                reply.put("comment_content", r.get("comment_content"));
                cm.put("reply_comment", reply);
            }
        }
        comments.add(cm);
        return cm.get("id");
    }

    /** c_type 2: a comment on a slim item; only its writer may remove it. */
    private Object removeSlimComment(Call c, Account a) {
        for (List<Map<String, Object>> comments : slimComments.values()) {
            for (Iterator<Map<String, Object>> it = comments.iterator(); it.hasNext(); ) {
                Map<String, Object> cm = it.next();
                if (!String.valueOf(cm.get("id")).equals(c.str("c_id"))) continue;
                if (!a.info.get("uid").equals(cm.get("uid"))) throw new ApiError(24, "只能删除自己的评论");
                it.remove();
                return null;
            }
        }
        throw new ApiError(22, "评论不存在");
    }

    // ---- circuit

    /** Metres from each city of the circuit to the next, in city order (circuit_cities.json). */
    private List<Object> circuitLegs() {
        return list(Json.parse(resource("/backend/circuit_cities.json")));
    }

    /** Circuit metres per uid: the metres of the uploaded runs that name a city (cityid). */
    private Map<String, Double> circuitTotals(long cityId, LocalDate onlyDay) {
        Map<String, Double> totals = new HashMap<>();
        for (Map<String, Object> r : runs.values()) {
            long city = r.get("cityid") instanceof Number ? ((Number) r.get("cityid")).longValue() : 0;
            LocalDate day = Instant.ofEpochSecond((Long) r.get("starttime")).atZone(ZoneId.systemDefault()).toLocalDate();
            if (city <= 0 || (cityId > 0 && city != cityId) || (onlyDay != null && !day.equals(onlyDay))) continue;
            double metre = r.get("metre") instanceof Number ? ((Number) r.get("metre")).doubleValue() : 0;
            totals.merge(String.valueOf(r.get("uid")), metre, Double::sum);
        }
        return totals;
    }

    /** {city reached (1-based), metres run since} for a total: each leg run in full reaches the next city. */
    private static double[] circuitPosition(List<Object> legs, double total) {
        int city = 1;
        while (city < legs.size() && total >= ((Number) legs.get(city - 1)).doubleValue()) {
            total -= ((Number) legs.get(city - 1)).doubleValue();
            city++;
        }
        return new double[] {city, total};
    }

    /** 1 + the users ahead of mine; 0 when I have run nothing. */
    private static int rank(Map<String, Double> totals, String uid) {
        double mine = totals.getOrDefault(uid, 0.0);
        if (mine <= 0) return 0;
        int rank = 1;
        for (double t : totals.values()) if (t > mine) rank++;
        return rank;
    }

    /** The map: the city the user has reached, the metres into its leg, rank, days run, and how many reached each city. */
    private Object worldHomeInfo(Call c) {
        String uid = String.valueOf(c.me().info.get("uid"));
        List<Object> legs = circuitLegs();
        Map<String, Double> totals = circuitTotals(0, null);
        double[] pos = circuitPosition(legs, totals.getOrDefault(uid, 0.0));
        Set<LocalDate> days = new HashSet<>();
        for (Map<String, Object> r : runs.values()) {
            if (String.valueOf(r.get("uid")).equals(uid) && r.get("cityid") instanceof Number && ((Number) r.get("cityid")).longValue() > 0) {
                days.add(Instant.ofEpochSecond((Long) r.get("starttime")).atZone(ZoneId.systemDefault()).toLocalDate());
            }
        }
        List<Object> cities = new ArrayList<>();
        for (int code = 1; code <= legs.size(); code++) {
            int reached = 0;
            for (double t : totals.values()) if (circuitPosition(legs, t)[0] >= code) reached++;
            cities.add(Collections.singletonMap("run_cnt", reached));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("location_city", (int) pos[0]);
        d.put("my_metre", pos[1]);
        d.put("my_ranking", rank(totals, uid));
        d.put("run_day_cnt", days.size());
        d.put("wrold_city", cities);
        return d;
    }

    /** Today's ranking of one city: the users' metres run today for it, most first, and mine. */
    private Object todayRanking(Call c) {
        Account a = c.me();
        String uid = String.valueOf(a.info.get("uid"));
        long city = ((Number) numberOr(c.str("cityid"), 0L)).longValue();
        if (city < 1 || city > circuitLegs().size()) throw new ApiError(31, "城市不存在");
        Map<String, Double> totals = circuitTotals(city, LocalDate.now());
        List<Map.Entry<String, Double>> order = new ArrayList<>(totals.entrySet());
        order.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Double> e : order) {
            Map<String, Object> u = new LinkedHashMap<>();
            for (Account other : accounts.values()) {
                if (String.valueOf(other.info.get("uid")).equals(e.getKey())) {
                    for (String f : Arrays.asList("uid", "nick", "avatar")) u.put(f, other.info.get(f));
                }
            }
            u.put("metre", e.getValue());
            u.put("rank", list.size() + 1);
            u.put("", list.size() + 1); // the key the app's ranking rows read the place from
            list.add(u);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("my_ranking", rank(totals, uid));
        d.put("my_metre", totals.getOrDefault(uid, 0.0));
        d.put("ranking_list", list);
        return d;
    }

    // ------------------------------------------------------------- seed

    @SuppressWarnings("unchecked")
    private void loadSeed() {
        Map<String, Object> cfg = (Map<String, Object>) Json.parse(resource("/backend/api_config.json"));
        Map<String, Object> sp = (Map<String, Object>) cfg.get("splash");
        setSplash((String) sp.get("name"), (String) sp.get("url"), (String) sp.get("img"));
        banners = (List<Object>) cfg.get("banner");
        Map<String, Object> mine = (Map<String, Object>) Json.parse(resource("/backend/mine_app.json"));
        Map<String, Object> latest = (Map<String, Object>) mine.get("latest");
        setLatestVersion((String) latest.get("version"), (String) latest.get("apk"));
        openingCredits = (List<Object>) mine.get("opening_credits");
        courses = (List<Map<String, Object>>) Json.parse(resource("/backend/course_courses.json"));
        foods = (List<Map<String, Object>>) Json.parse(resource("/backend/diet_foods.json").replace("{base}", base));
        feedSeed = (Map<String, Object>) Json.parse(resource("/backend/feed_seed.json"));
        slimSeed = (Map<String, Object>) Json.parse(resource("/backend/slim_heroes.json"));
        for (Map<String, Object> h : slimHeroes()) { // each hero's plan is a course the picker joins
            Map<String, Object> course = new LinkedHashMap<>();
            course.put("id", Long.parseLong((String) h.get("course_id")));
            course.put("type", "slim_sm");
            course.put("action", "slim_sm");
            course.put("title", h.get("title"));
            courses.add(course);
        }
        flashProgram = (Map<String, Object>) Json.parse(resource("/backend/flashfit_program.json").replace("{base}", base));
        articles = (List<Map<String, Object>>) Json.parse(resource("/backend/exp_articles.json").replace("{base}", base));
        homeCards = (Map<String, Object>) Json.parse(resource("/backend/home_cards.json").replace("{base}", base));
        seriesSeed = (Map<String, Map<String, Object>>) Json.parse(resource("/backend/plan_series.json"));
    }

    private static byte[] resourceBytes(String name) {
        try (InputStream in = Objects.requireNonNull(BackendStandIn.class.getResourceAsStream(name), name)) {
            return in.readAllBytes();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static String resource(String name) {
        try (InputStream in = Objects.requireNonNull(BackendStandIn.class.getResourceAsStream(name), name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    // ------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), k = key(path);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("@.*$", "");
            if (k.equals("/a.gif")) {
                received.add(new Received(ex.getRequestMethod(), path, Collections.emptyMap(), query));
                send(ex, 200, "image/gif", GIF_1X1);
            } else if (k.startsWith("/static/") && name.toLowerCase(Locale.ROOT).endsWith(".html")) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>" + name + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (k.equals(key("/Article/new_ArticleDetail"))) {
                received.add(new Received(ex.getRequestMethod(), path, Collections.emptyMap(), query));
                String html = articlePage(query.getOrDefault("article_id", ""));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "no such article" : html).getBytes(StandardCharsets.UTF_8));
            } else if (k.startsWith("/static/")) {
                send(ex, 200, "image/png", png(32, 32, name.hashCode() & 0xFFFFFF | 0x404040));
            } else if (k.startsWith("/coursepack/")) {
                byte[] pack;
                synchronized (this) {
                    Map<String, Object> course = null;
                    for (Map<String, Object> c : courses) if ((c.get("id") + ".zip").equals(name) && c.containsKey("motions")) course = c;
                    pack = course == null ? null : coursePack(course);
                }
                if (pack == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/zip", pack);
            } else if (k.startsWith("/upload/") && !handlers.containsKey(k)) {
                byte[] file;
                synchronized (this) { file = uploads.get(numberOr(name.replaceAll("\\..*$", ""), -1L)); }
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, Objects.requireNonNullElse(
                        URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file)), "application/octet-stream"), file);
            } else {
                answerJson(ex, path, k, query, raw);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try { sendJson(ex, 500, "{\"errno\":500,\"errmsg\":" + Json.write(String.valueOf(t)) + "}"); } catch (IOException clientGone) { /* done */ }
        } finally {
            ex.close();
        }
    }

    /** Runs the endpoint for k and answers the JSON envelope; records the request whatever the outcome. */
    private void answerJson(HttpExchange ex, String path, String k, Map<String, String> query, byte[] raw) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Call c = new Call(query, ex.getRequestHeaders().getFirst("Cookie"));
        if ((type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) || (raw.length > 2 && raw[0] == '-' && raw[1] == '-')) {
            multipart(type, raw, c);
        } else {
            c.body.putAll(body(raw));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        Handler h = handlers.get(k);
        String reply;
        synchronized (this) {
            try {
                if (h == null) throw new ApiError(404, "未知接口 " + path);
                if (refusals.containsKey(k)) throw refusals.get(k);
                Object data = h.handle(c);
                out.put("errno", 0); out.put("errmsg", ""); out.put("data", data);
            } catch (ApiError e) {
                out.put("errno", e.errno); out.put("errmsg", e.getMessage());
            } finally {
                received.add(new Received(ex.getRequestMethod(), path, c.body, query));
            }
            reply = Json.write(out);
        }
        if (c.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", c.setCookie);
        sendJson(ex, h == null ? 404 : 200, reply);
    }

    /** Gzips the JSON when the client accepts it, as the app's server does. */
    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) { gz.write(body); }
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            body = zipped.toByteArray();
        }
        send(ex, status, "application/json; charset=utf-8", body);
    }

    /** The body as a JSON object; a form-encoded body is read as fields; anything else ("null", arrays) is {}. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(byte[] raw) {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        try {
            Object v = s.isEmpty() ? null : Json.parse(s);
            return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
        } catch (IllegalArgumentException notJson) {
            return new LinkedHashMap<>(form(s));
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] nv = pair.split("=", 2);
            try {
                m.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                m.put(nv[0], nv.length > 1 ? nv[1] : "");
            }
        }
        return m;
    }

    /** Splits a multipart body: parts with a filename go to c.files, the other fields to c.body. */
    private static void multipart(String type, byte[] raw, Call c) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        String text = new String(raw, StandardCharsets.ISO_8859_1); // byte-for-byte
        String boundary = bm.find() ? bm.group(1) : text.substring(2, Math.max(2, text.indexOf("\r\n")));
        Pattern nameP = Pattern.compile("[;\\s]name=\"([^\"]*)\""), fileP = Pattern.compile("filename=\"");
        if (boundary.isEmpty()) return;
        String delim = "--" + boundary;
        for (int pos = text.indexOf(delim); pos >= 0 && !text.startsWith("--", pos + delim.length()); ) {
            int start = pos + delim.length() + 2, next = text.indexOf(delim, start), headEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher nm = nameP.matcher(head);
            String name = nm.find() ? nm.group(1) : "file";
            if (fileP.matcher(head).find()) c.files.put(name, data);
            else c.body.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** A solid-colour w x h RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int p = 0; p < rows.length; p += 3) { // each row: filter byte 0, then w RGB triples
            if (p % (1 + 3 * w) == 0) rows[p++] = 0;
            rows[p] = (byte) (rgb >> 16); rows[p + 1] = (byte) (rgb >> 8); rows[p + 2] = (byte) rgb;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) { dz.write(rows); } catch (IOException e) { throw new UncheckedIOException(e); }
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        for (int shift = 24; shift >= 0; shift -= 8) out.write(v >>> shift);
    }

    /** Runs the stand-in on args[0] (default 8080) until killed. */
    public static void main(String[] args) throws InterruptedException {
        BackendStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }
}
