/*
 * Serves the game-show client's HTTP API from seeded in-memory data. handle picks a route by path
 * and builds the JSON envelope through ok/err, while files, wap pages and Qiniu-style uploads get
 * raw replies. Uploaded chunks or Qiniu blocks become new Video records through publish, and every
 * state change lives only in this object's collections.
 */
package apiserver;

import apiserver.ApiServer.Part;
import apiserver.ApiServer.Raw;
import apiserver.ApiServer.Req;
import apiserver.Seed.Comment;
import apiserver.Seed.Follow;
import apiserver.Seed.Game;
import apiserver.Seed.HotKey;
import apiserver.Seed.Message;
import apiserver.Seed.Repost;
import apiserver.Seed.Tag;
import apiserver.Seed.User;
import apiserver.Seed.Video;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

/**
 * The API's data and the work of every path. Envelope {"result_code","result_mag","result_data"},
 * success 1; paged lists are {"count": total, "result": page} with "limit" a zero-based page index
 * of 10 items (3 sections for the home index). The viewer is the "oid" (or "uid") field, 0 for a
 * guest. Requests are served one at a time.
 */
final class Api {

    // result codes (1029, 1055..., 1062, 1081, 1102 are the ones the client tests)
    static final int OK = 1, BAD_PARAM = 1001, NO_USER = 1029, NOT_FOUND = 1030, TAKEN = 1031, BAD_PASSWORD = 1032,
            SELF = 1033, NOT_OWNER = 1034, WRONG_OLD_MOBILE = 1035, NICK_TAKEN = 1036, SMS_EXPIRED = 10551,
            SMS_WRONG = 1055, PRAISED = 1062, UPLOAD_BAD = 1070, VIDEO_GONE = 1081, BANNED = 1102;
    static final int PAGE = 10, INDEX_PAGE = 3, HOT_COMMENTS = 5;
    static final long SMS_LIFE = 10 * 60, RESET_LIFE = 30 * 60, WEEK = 7 * 24 * 3600;
    static final int CHUNK = 32768;

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    int port;
    private final Seed seed;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<User> users;
    private final List<Game> games;
    private final List<Tag> tags;
    private final List<Video> videos;
    private final List<Comment> comments;
    private final List<HotKey> hotKeys;
    private final List<Repost> reposts = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final Set<String> gameFollows = new HashSet<>();
    private final Set<String> praises = new HashSet<>();
    private final Map<String, Integer> praiseCount = new HashMap<>();
    private final List<long[]> favs = new ArrayList<>(); // {id, uid, vid, time}
    private final List<Message> messages = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>(), shares = new ArrayList<>(),
            downloads = new ArrayList<>(), errorLogs = new ArrayList<>();
    private final Map<String, String[]> sms = new ConcurrentHashMap<>(); // phone -> {code, time, is_reg, password}
    private final Map<String, Long> resetVerified = new HashMap<>();
    private final Map<Integer, Map<String, Object>> houses = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<String, String> qiniuFiles = new HashMap<>(); // key -> stored file
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    /** A video being uploaded in chunks (or through Qiniu), keyed by the file's MD5. */
    static final class Upload {
        String md5, name, title, desc, duration;
        int uid, cid, chunks = -1, vid;
        long size;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
    }

    /** A Qiniu block under construction. */
    static final class Block {
        final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        int size;
    }

    Api(Seed seed) {
        this.seed = seed;
        users = seed.users;
        games = seed.games;
        tags = seed.tags;
        videos = seed.videos;
        comments = seed.comments;
        hotKeys = seed.hot_keys;
        long now = now();
        seed.files.forEach((name, spec) -> files.put(name, Seed.make(spec)));
        for (User u : users) nextId = Math.max(nextId, u.uid + 1);
        for (Video v : videos) {
            if (v.add_time == 0) v.add_time = now - (long) (v.age_hours * 3600);
            nextId = Math.max(nextId, v.vid + 1);
        }
        for (Comment c : comments) {
            if (c.add_time == 0) c.add_time = now - 60;
            if (c.id == 0) c.id = nextId++;
        }
        for (int[] f : seed.follows) follows.add(follow(f[0], f[1], now - 3600, true));
        for (int[] f : seed.game_follows) gameFollows.add(f[0] + ":" + f[1]);
        for (int[] p : seed.praises) addPraise(p[0], p[1], p[2]);
        routes();
    }

    String smsCode(String mobile) {
        String[] s = sms.get(mobile);
        return s == null ? null : s[0];
    }

    synchronized Object handle(Req r) throws Exception {
        String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        if (path.startsWith("/files/")) return file(path.substring(7));
        if (path.equals("/wap") || path.startsWith("/wap/")) return wap(path, r);
        if (path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/")) return qiniu(path, r);
        if (path.equals("/") && r.p.containsKey("s")) return new Raw(200, "text/plain", new byte[0]); // engine white-list
        Handler h = routes.get(path);
        if (h == null) return new Raw(404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        return h.handle(r);
    }

    private void routes() {
        // accounts, SMS, profile
        routes.put("/user/login", this::login);
        routes.put("/user/check_mob_register", this::checkMobileRegister);
        routes.put("/send_sms/send", this::sendSms);
        routes.put("/v2_send_sms/send", this::sendSms);
        routes.put("/send_sms/check_code", this::checkCode);
        routes.put("/v2_send_sms/check_binding_code", this::checkBindingCode);
        routes.put("/user/change_pwd", this::changePwd);
        routes.put("/v2_user/get_user_info_by_uid", r -> {
            User u = user(r.num("uid", 0));
            return u == null ? err(NO_USER) : ok(user(u, r.num("oid", 0), r.base));
        });
        routes.put("/user/get_user_default_info", r -> {
            User u = user(r.num("uid", 0));
            return u == null ? err(NO_USER) : ok(m("user_info", user(u, u.uid, r.base), "level_group", seed.levels));
        });
        routes.put("/v2_user/save_user_info", this::saveUserInfo);
        routes.put("/user/get_user_for_nick", r -> {
            String nick = r.str("nick");
            User u = nick == null ? null : first(users, x -> nick.equals(x.nick));
            return u == null ? err(NO_USER) : ok(user(u, 0, r.base));
        });
        routes.put("/user/get_user_message_total", r -> {
            int uid = r.num("uid", 0);
            return ok(m("count", count(messages, x -> x.to == uid && !x.read),
                    "focus_count", count(follows, f -> f.to == uid && !f.seen)));
        });
        routes.put("/user/get_user_message", this::userMessages);
        routes.put("/v2_user/save_user_error_file_log", this::errorLog);
        // the recording SDK's account calls
        routes.put("/user/create_user", r -> {
            User u = newUser(null, null);
            u.username = "guest" + u.uid;
            u.nick = u.username;
            return ok(user(u, u.uid, r.base));
        });
        routes.put("/user/edit_user_info", this::editUserInfo);

        // people
        routes.put("/common/with_focus", r -> focus(r, true));
        routes.put("/common/cancel_focus", r -> focus(r, false));
        routes.put("/v2_user/get_user_list", this::userList);
        routes.put("/user/playmate", r -> {
            int uid = r.num("uid", 0), oid = r.num("oid", 0);
            Set<Integer> who = follows.stream().filter(f -> f.from == uid).map(f -> f.to).collect(Collectors.toSet());
            who.add(uid);
            return ok(page(items(x -> who.contains(itemUid(x)), byTime()), r, PAGE, x -> item(x, oid, r.base)));
        });
        routes.put("/user/daren_list", r -> ok(page(ranked(), r, PAGE, u -> user(u, r.num("oid", 0), r.base))));
        routes.put("/user/find_girls", r -> {
            int oid = r.num("oid", 0);
            List<User> girls = users.stream().filter(u -> u.sex == 0 && u.uid != oid && !u.banned).collect(Collectors.toList());
            return girls.isEmpty() ? err(NOT_FOUND) : ok(user(girls.get(random.nextInt(girls.size())), oid, r.base));
        });
        routes.put("/v2_recommended/get_commentary_user_recomm", r -> {
            ToIntFunction<User> said = u -> count(comments, c -> c.uid == u.uid);
            return ok(users.stream().filter(u -> !u.banned && (said.applyAsInt(u) > 0 || videoCount(u.uid) > 0))
                    .sorted(Comparator.comparingInt(said).reversed().thenComparing(Comparator.comparingInt((User u) -> videoCount(u.uid)).reversed()))
                    .limit(PAGE)
                    .map(u -> m("uid", String.valueOf(u.uid), "nick", u.nick, "head_image_url", url(r.base, u.head_image), "v_count", videoCount(u.uid)))
                    .collect(Collectors.toList()));
        });

        // videos
        routes.put("/v2_video/detail", this::videoDetail);
        routes.put("/v2_video/del_video", r -> {
            Video v = video(r.num("vid", 0));
            if (v == null) return err(VIDEO_GONE);
            if (v.uid != r.num("oid", 0)) return err(NOT_OWNER);
            v.deleted = true;
            return ok(null);
        });
        routes.put("/video/get_game_video", r -> videoPage(r, v -> v.cid == r.num("cid", 0), byTime()));
        routes.put("/video/get_user_video", r -> videoPage(r, v -> v.uid == r.num("uid", 0), byTime()));
        routes.put("/video/get_hot_video", r -> videoPage(r, v -> true, byHot()));
        routes.put("/video/get_plaza_video", r -> videoPage(r, v -> true, byTime()));
        routes.put("/video/get_week_hot_video", r -> videoPage(r, v -> v.add_time >= now() - WEEK, byHot()));
        routes.put("/video/random_videos", r -> {
            List<Video> all = alive(v -> true, byTime());
            return all.isEmpty() ? err(NOT_FOUND) : ok(video(all.get(random.nextInt(all.size())), r.num("oid", 0), r.base));
        });
        routes.put("/v2_video/recommend_list", r -> {
            List<Object> banner = alive(v -> true, byHot()).stream().limit(5).map(v -> video(v, 0, r.base)).collect(Collectors.toList());
            if (seed.activity != null) {
                banner.add(m("type", 3, "title", seed.activity.title, "image_url", url(r.base, seed.activity.image),
                        "activity_url", r.base + "/wap/activity", "cid", seed.activity.cid));
            }
            return ok(banner);
        });
        routes.put("/v2_video/index_recommended", r -> ok(page(sections(), r, INDEX_PAGE, s -> section(s, r.base))));
        routes.put("/up/add", this::praise);
        routes.put("/v2_collect/add", r -> collect(r, true));
        routes.put("/v2_collect/remove", r -> collect(r, false));
        routes.put("/v2_collect", r -> {
            int oid = r.num("oid", 0);
            List<long[]> mine = favs.stream().filter(f -> f[1] == oid && video((int) f[2]) != null)
                    .sorted(Comparator.comparingLong((long[] f) -> f[3]).thenComparingLong(f -> f[0]).reversed()).collect(Collectors.toList());
            return ok(page(mine, r, PAGE, f -> {
                Video v = video((int) f[2]);
                User a = author(v.uid);
                return m("id", f[0], "top_id", v.vid, "nick", a.nick, "sex", a.sex, "image_url", url(r.base, v.image),
                        "add_time", f[3], "title", v.title, "duration", v.duration);
            }));
        });
        routes.put("/user/add_share_msg", r -> {
            String md5 = r.str("md5key");
            Video v = md5 != null ? first(videos, x -> md5.equals(x.md5key) && !x.deleted) : video(r.num("top_id", 0));
            if (v == null) return err(VIDEO_GONE);
            v.sr_count++;
            shares.add(m("from_uid", r.num("from_uid", 0), "vid", v.vid, "type", r.num("type", 2), "share_type", r.num("share_type", 0), "time", now()));
            return ok(String.valueOf(v.sr_count));
        });
        routes.put("/v2_activity/get_share_num", r -> {
            if (seed.share_text == null) return err(NOT_FOUND);
            return ok(m("title", seed.share_text.title, "content", seed.share_text.content.replace("{shares}", String.valueOf(shares.size()))));
        });
        routes.put("/report/add_report", r -> {
            int type = r.num("type", -1), reason = r.num("report_type", -1);
            if (type < 0 || type > 5 || reason < 0 || reason > 6 || r.num("report_id", 0) <= 0) return err(BAD_PARAM);
            reports.add(m("uid", r.num("uid", 0), "type", type, "report_id", r.num("report_id", 0), "report_type", reason,
                    "content", r.p.getOrDefault("content", ""), "time", now()));
            return ok(String.valueOf(reports.size()));
        });

        // comments and reposts
        routes.put("/comment/add_comment", this::comment);
        routes.put("/video/get_video_comment", r -> commentPage(r, 2, r.num("id", 0)));
        routes.put("/video/get_video_hot_comment", r -> hotComments(r, 2, r.num("id", 0)));
        routes.put("/reprint/add", this::reprint);
        routes.put("/reprint/detail", this::reprintDetail);
        routes.put("/reprint/get_reprint_comment", r -> commentPage(r, 5, r.num("id", 0)));
        routes.put("/reprint/get_reprint_hot_comment", r -> hotComments(r, 5, r.num("id", 0)));

        // games, tags, search
        routes.put("/v2_game/get_game_info", r -> {
            Game g = game(r.num("cid", 0));
            return g == null ? err(NOT_FOUND) : ok(game(g, r.num("oid", 0), r.base));
        });
        routes.put("/v2_game/get_game_list", this::gameList);
        routes.put("/v2_game/hot_games", r -> ok(page(hotGames(), r, PAGE, g -> game(g, r.num("oid", 0), r.base))));
        routes.put("/v2_game/recommend_list", r -> ok(hotGames().stream()
                .sorted(Comparator.comparingInt((Game g) -> g.is_hot_ico > 0 ? 0 : 1))
                .limit(8).map(g -> game(g, 0, r.base)).collect(Collectors.toList())));
        routes.put("/user/user_download", r -> {
            Game g = game(r.num("cid", 0));
            if (g == null) return err(NOT_FOUND);
            g.download_count++;
            downloads.add(m("cid", g.id, "uid", r.num("uid", 0), "type", r.num("type", 1), "time", now()));
            return ok(m("cid", g.id, "download_url", url(r.base, g.download), "download_count", g.download_count));
        });
        routes.put("/v2_tag/get_tag_detail", r -> {
            Tag t = first(tags, x -> x.id == r.num("tag_id", 0));
            return t == null ? err(NOT_FOUND) : ok(m("id", t.id, "name", t.name, "image_url", url(r.base, t.image)));
        });
        routes.put("/v2_tag_relation/get_tag_relation_video", r -> {
            int tag = r.num("tag_id", 0), order = r.num("order_type", 1);
            Comparator<Video> sort = order == 2 ? byTime() : order == 3
                    ? Comparator.comparingInt((Video v) -> commentCount(2, v.vid)).reversed().thenComparing(byTime()) : byHot();
            List<Video> list = alive(v -> v.tags.contains(tag), sort);
            return ok(page(list, r, PAGE, v -> video(v, r.num("uid", 0), r.base)));
        });
        routes.put("/hot_search/get_hot_search", r -> {
            int type = r.num("type", 2);
            return ok(hotKeys.stream().filter(k -> k.type == type).sorted(Comparator.comparingInt((HotKey k) -> k.hits).reversed())
                    .limit(9).map(k -> m("keyword", k.keyword, "type", k.type)).collect(Collectors.toList()));
        });
        routes.put("/v2_search/index", this::search);

        // start-up, settings, misc
        routes.put("/index/get_run_image", r -> seed.welcome == null ? err(NOT_FOUND)
                : ok(m("download_switch", seed.welcome.download_switch, "run_img", url(r.base, seed.welcome.image))));
        routes.put("/v2_switchs/get_all_switch", r -> ok(seed.switches));
        routes.put("/version", r -> {
            if (seed.version == null) return err(NOT_FOUND);
            int have = r.num("version_code", 0);
            return ok(m("upgrade", have < seed.version.version_code ? 1 : 0,
                    "mandatory_upgrade", have < seed.version.min_version_code ? 1 : 0,
                    "update_info", seed.version.update_info, "update_url", url(r.base, seed.version.file)));
        });
        routes.put("/root_tool", r -> ok(seed.root_tools.stream()
                .map(t -> m("tool_name", t.tool_name, "download_url", url(r.base, t.download), "root_img", url(r.base, t.image)))
                .collect(Collectors.toList())));
        routes.put("/v2_activity/get_recommend_activity_info", r -> seed.activity == null ? err(NOT_FOUND)
                : ok(m("url", r.base + "/wap/activity", "cat_name", seed.activity.title, "cid", seed.activity.cid,
                "image_url", url(r.base, seed.activity.image))));

        // live room
        routes.put("/anchor/get_anchor_house", r -> {
            Map<String, Object> h = house(r.num("anchor_id", 0));
            if (h == null) return err(NOT_FOUND);
            Game g = game((Integer) h.get("cid"));
            Map<String, Object> out = new LinkedHashMap<>(h);
            out.remove("push_token");
            out.put("cat_name", g == null ? null : g.cat_name);
            return ok(out);
        });
        routes.put("/anchor/update_anchor_house", r -> {
            Map<String, Object> h = house(r.num("anchor_id", 0));
            if (h == null) return err(NOT_FOUND);
            int cid = r.num("cid", 0);
            if (cid > 0 && game(cid) == null) return err(NOT_FOUND);
            h.put("cid", cid);
            h.put("vid", r.num("vid", 0));
            if (r.str("name") != null) h.put("name", r.str("name"));
            if (r.str("description") != null) h.put("description", r.str("description"));
            h.put("orientation", r.num("orientation", 80));
            return ok(null);
        });
        routes.put("/anchor/get_push_token", r -> {
            Map<String, Object> h = house(r.num("anchor_id", 0));
            if (h == null) return err(NOT_FOUND);
            String host = r.base.substring(7).replaceFirst(":\\d+$", "");
            String token = "rtmp://" + host + ":1935/live/" + h.get("anchor_id") + "?token=" + hex(16);
            h.put("push_token", token);
            return ok(m("push_token", token));
        });

        // upload of recordings
        routes.put("/video/upload_info", this::prepareUpload); // ShareManager.PREPARE_PATH
        routes.put("/video/upload_to_location", this::uploadChunk);
        routes.put("/video/save_qiniu_data", this::saveQiniuData);
        routes.put("/version/whitelist", r -> new Raw(200, "text/plain", new byte[0]));
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Req r) {
        String type = r.str("type"), openid = r.str("openid");
        if ("qq".equals(type) && openid != null) {
            User u = first(users, x -> openid.equals(x.openid));
            if (u == null) {
                u = newUser(null, null);
                u.openid = openid;
                u.type = "qq";
                u.nick = r.str("nickname") != null ? uniqueNick(r.str("nickname")) : "QQ" + u.uid;
                u.sex = r.num("sex", 1);
                u.head_image = r.str("user_avatars");
                u.need_update_info = "1";
            }
            return u.banned ? err(BANNED) : ok(user(u, u.uid, r.base));
        }
        String mobile = r.str("mobile"), name = r.str("username"), pwd = r.str("userpwd");
        User u = mobile != null ? byMobile(mobile)
                : name == null ? null : first(users, x -> name.equals(x.username) || name.equals(x.mobile));
        if (u == null || u.password == null || !u.password.equals(pwd)) return err(NO_USER);
        if (u.banned) return err(BANNED);
        return ok(user(u, u.uid, r.base));
    }

    private Object checkMobileRegister(Req r) {
        String mobile = r.str("mobile");
        if (!isMobile(mobile)) return err(BAD_PARAM);
        if (byMobile(mobile) != null) return err(TAKEN);
        return goodPassword(r.str("userpwd")) ? ok(null) : err(BAD_PASSWORD);
    }

    /**
     * Makes and "sends" a 4-digit code (printed, since no SMS can go out). is_reg: 1 register,
     * 0 reset password, 2 bind a phone, 3 bind a phone and set the password, 4 change the phone.
     */
    private Object sendSms(Req r) {
        String phone = r.str("send_no");
        int isReg = r.num("is_reg", 0);
        if (!isMobile(phone)) return err(BAD_PARAM);
        User owner = byMobile(phone);
        String password = null;
        if (isReg == 1 && owner != null) return err(TAKEN);
        if (isReg >= 2 && isReg <= 4) {
            User u = user(r.num("oid", 0));
            if (u == null) return err(NO_USER);
            if (owner != null && owner != u) return err(TAKEN);
            if (isReg == 4 && (u.mobile == null || !u.mobile.equals(r.str("old_mobile")))) return err(WRONG_OLD_MOBILE);
            if (isReg == 3) {
                password = r.str("password");
                if (!goodPassword(password)) return err(BAD_PASSWORD);
            }
        }
        String code = String.format("%04d", random.nextInt(10000));
        sms.put(phone, new String[]{code, String.valueOf(now()), String.valueOf(isReg), password});
        System.out.println("[apiserver] SMS to " + phone + " (is_reg=" + isReg + "): code " + code);
        return ok(null);
    }

    /** Null when the code is the live one for this phone, else the error reply. */
    private Object verify(String phone, String code) {
        String[] s = phone == null ? null : sms.get(phone);
        if (s == null || now() - Long.parseLong(s[1]) > SMS_LIFE) return err(SMS_EXPIRED);
        if (!s[0].equals(code)) return err(SMS_WRONG);
        return null;
    }

    private Object checkCode(Req r) {
        String phone = r.str("send_no");
        Object bad = verify(phone, r.str("code"));
        if (bad != null) return bad;
        // a code is good only for what it was sent for: registering (1) or a password reset (0)
        if (!sms.get(phone)[2].equals(String.valueOf(r.num("is_reg", 0)))) return err(SMS_WRONG);
        if (r.num("is_reg", 0) == 1) {
            String pwd = r.str("userpwd");
            if (byMobile(phone) != null) return err(TAKEN);
            if (!goodPassword(pwd)) return err(BAD_PASSWORD);
            sms.remove(phone);
            User u = newUser(phone, pwd);
            u.nick = uniqueNick("玩家" + phone.substring(phone.length() - 4));
            u.need_update_info = "1";
            return ok(String.valueOf(u.uid));
        }
        sms.remove(phone);
        resetVerified.put(phone, now());
        return ok(null);
    }

    private Object checkBindingCode(Req r) {
        String phone = r.str("send_no");
        User u = user(r.num("oid", 0));
        if (u == null) return err(NO_USER);
        Object bad = verify(phone, r.str("code"));
        if (bad != null) return bad;
        User owner = byMobile(phone);
        if (owner != null && owner != u) return err(TAKEN);
        String[] s = sms.remove(phone);
        if (r.num("type", 0) == 3 && s[3] != null) u.password = s[3];
        u.mobile = phone;
        return ok(null);
    }

    private Object changePwd(Req r) {
        String mobile = r.str("mobile"), pwd = r.str("userpwd");
        if (pwd == null || !pwd.equals(r.str("con_userpwd")) || !goodPassword(pwd)) return err(BAD_PASSWORD);
        User u = byMobile(mobile);
        if (u == null) return err(NO_USER);
        Long at = resetVerified.get(mobile);
        if (at == null || now() - at > RESET_LIFE) return err(SMS_EXPIRED);
        resetVerified.remove(mobile);
        u.password = pwd;
        return ok(null);
    }

    private Object saveUserInfo(Req r) {
        User u = user(r.num("uid", 0));
        if (u == null) return err(NO_USER);
        String nick = r.str("nick");
        if (nick != null && first(users, x -> x != u && nick.equals(x.nick)) != null) return err(NICK_TAKEN);
        if (nick != null) u.nick = nick;
        u.nature = r.num("nature", u.nature);
        u.sex = r.num("sex", u.sex);
        if (r.str("birthday") != null) u.birthday = Long.parseLong(r.str("birthday"));
        if (r.p.containsKey("signature") && !"null".equals(r.p.get("signature"))) u.signature = r.p.get("signature");
        u.province = r.num("province", u.province);
        u.city = r.num("city", u.city);
        u.area = r.num("area", u.area);
        Part file = r.files.get("file");
        if (file != null && file.data.length > 0) {
            String name = "avatars/u" + u.uid + "_" + (nextId++) + ext(file.filename, ".png");
            files.put(name, file.data);
            u.head_image = name;
        }
        u.need_update_info = "0";
        return ok(null);
    }

    private Object editUserInfo(Req r) {
        User u = user(r.num("uid", 0));
        if (u == null) return err(NO_USER);
        String pwd = r.str("password");
        if (pwd != null && !pwd.equals(u.password)) {
            if (u.password != null && !u.password.equals(r.str("old_password"))) return err(NO_USER);
            u.password = pwd;
        }
        if (r.str("nick") != null) u.nick = r.str("nick");
        if (r.str("username") != null && u.username == null) u.username = r.str("username");
        return ok(user(u, u.uid, r.base));
    }

    private Object userMessages(Req r) {
        int uid = r.num("uid", 0);
        List<Message> mine = messages.stream().filter(x -> x.to == uid)
                .sorted(Comparator.comparingInt((Message x) -> x.id).reversed()).collect(Collectors.toList());
        Object out = ok(page(mine, r, PAGE, x -> info(x, r.base)));
        if (r.num("limit", 0) == 0) mine.forEach(x -> x.read = true);
        return out;
    }

    private Object errorLog(Req r) {
        Part file = r.files.get("file");
        if (file == null || file.data.length == 0) return err(BAD_PARAM);
        String name = "logs/" + r.num("uid", 0) + "_" + (nextId++) + "_" + safe(file.filename);
        files.put(name, file.data);
        errorLogs.add(m("uid", r.num("uid", 0), "file", name, "time", now()));
        return ok(null);
    }

    synchronized List<byte[]> errorLogs(int uid) {
        return errorLogs.stream().filter(x -> ((Number) x.get("uid")).intValue() == uid)
                .map(x -> files.get((String) x.get("file"))).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- people

    private Object focus(Req r, boolean on) {
        int from = r.num("from_uid", 0);
        User fan = user(from);
        if (fan == null) return err(NO_USER);
        if (r.num("type", 0) == 1) {
            Game g = game(r.num("cid", 0));
            if (g == null) return err(NOT_FOUND);
            if (on) gameFollows.add(from + ":" + g.id);
            else gameFollows.remove(from + ":" + g.id);
            return ok(null);
        }
        if (r.num("type", 0) != 2) return err(BAD_PARAM);
        User to = user(r.num("to_uid", 0));
        if (to == null) return err(NO_USER);
        if (to == fan) return err(SELF);
        Follow f = first(follows, x -> x.from == from && x.to == to.uid);
        if (on && f == null) {
            follows.add(follow(from, to.uid, now(), false));
            message(to.uid, 2, 0, from, "关注了你", null, 6, from, 6, to.uid);
        } else if (!on && f != null) {
            follows.remove(f);
        }
        return ok(null);
    }

    private Object userList(Req r) {
        int uid = r.num("uid", 0), oid = r.num("oid", 0), type = r.num("type", 0), sort = r.num("sort", 1);
        switch (type) {
            case 1: {
                Comparator<Object> order = sort == 2 ? Comparator.comparingInt((Object x) -> itemVideo(x).click_num).reversed().thenComparing(byTime())
                        : sort == 3 ? Comparator.comparingInt((Object x) -> hot(itemVideo(x))).reversed().thenComparing(byTime())
                        : byTime();
                return ok(page(items(x -> itemUid(x) == uid, order), r, PAGE, x -> item(x, oid, r.base)));
            }
            case 3: {
                List<Follow> list = follows.stream().filter(f -> f.from == uid).sorted(Comparator.comparingLong((Follow f) -> f.time).reversed())
                        .collect(Collectors.toList());
                return ok(page(list, r, PAGE, f -> user(user(f.to), oid, r.base)));
            }
            case 4: {
                List<Game> list = games.stream().filter(g -> gameFollows.contains(uid + ":" + g.id)).collect(Collectors.toList());
                return ok(page(list, r, PAGE, g -> game(g, oid, r.base)));
            }
            case 6: {
                List<Follow> list = follows.stream().filter(f -> f.to == uid).sorted(Comparator.comparingLong((Follow f) -> f.time).reversed())
                        .collect(Collectors.toList());
                Object out = ok(page(list, r, PAGE, f -> {
                    Map<String, Object> u = user(user(f.from), oid, r.base);
                    u.put("new_focus", uid == oid && !f.seen ? 1 : 0);
                    return u;
                }));
                if (uid == oid) list.forEach(f -> f.seen = true);
                return out;
            }
            default:
                return err(BAD_PARAM);
        }
    }

    // ---------------------------------------------------------------- videos

    private Object videoDetail(Req r) {
        String md5 = r.str("md5key");
        Video v = md5 != null ? first(videos, x -> md5.equals(x.md5key) && !x.deleted) : video(r.num("id", 0));
        if (v == null) return err(VIDEO_GONE);
        int oid = r.num("oid", 0);
        v.click_num++;
        User a = author(v.uid);
        Game g = game(v.cid);
        return ok(m("is_live", v.is_live, "vid", v.vid, "cid", v.cid, "title", v.title, "sub_title", v.sub_title,
                "nick", a.nick, "signature", a.signature, "cat_name", g == null ? null : g.cat_name,
                "head_image_url", url(r.base, a.head_image), "sex", a.sex, "uid", v.uid, "image_url", url(r.base, v.image),
                "video_url", url(r.base, v.file), "add_time", v.add_time, "android_download_url", g == null ? null : url(r.base, g.download),
                "r_count", repostCount(v), "f_count", fanCount(v.uid), "sr_count", v.sr_count, "up_count", ups(2, v.vid),
                "video_count", videoCount(v.uid), "praised", praised(oid, 2, v.vid), "click_num", v.click_num,
                "hot_index", hot(v), "nature", v.nature, "comment_count", commentCount(2, v.vid),
                "focus_user_state", focusState(oid, v.uid), "share_url", r.base + "/wap/share/video/" + v.vid,
                "collected", oid > 0 && first(favs, f -> f[1] == oid && f[2] == v.vid) != null ? 1 : 0));
    }

    private Object praise(Req r) {
        int uid = r.num("from_uid", 0), type = r.num("type", 0), id = r.num("id", 0);
        if (user(uid) == null) return err(NO_USER);
        int owner;
        String what;
        int[] ref; // the item: {info type, id}
        if (type == 2) {
            Video v = video(id);
            if (v == null) return err(VIDEO_GONE);
            owner = v.uid;
            what = "赞了你的视频";
            ref = new int[]{2, v.vid};
        } else if (type == 8) {
            Repost p = repost(id);
            if (p == null) return err(NOT_FOUND);
            owner = p.uid;
            what = "赞了你的转发";
            ref = new int[]{3, p.id};
        } else if (type == 4 || type == 5 || type == 6) {
            Comment c = first(comments, x -> x.id == id && praiseType(x.type) == type);
            if (c == null) return err(NOT_FOUND);
            owner = c.uid;
            what = "赞了你的评论";
            ref = new int[]{infoType(c.type), c.target};
        } else {
            return err(BAD_PARAM);
        }
        if (!addPraise(uid, type, id)) return err(PRAISED);
        if (owner != uid) message(owner, 2, id, uid, what, null, ref[0], ref[1], ref[0], ref[1]);
        return ok(String.valueOf(ups(type, id)));
    }

    private Object collect(Req r, boolean on) {
        int oid = r.num("oid", 0), vid = r.num("top_id", 0);
        if (user(oid) == null) return err(NO_USER);
        long[] f = first(favs, x -> x[1] == oid && x[2] == vid);
        if (on) {
            if (video(vid) == null) return err(VIDEO_GONE);
            if (f == null) favs.add(new long[]{nextId++, oid, vid, now()});
        } else if (f != null) {
            favs.remove(f);
        }
        return ok(null);
    }

    private Object videoPage(Req r, Predicate<Video> which, Comparator<Video> order) {
        return ok(page(alive(which, order), r, PAGE, v -> video(v, r.num("oid", 0), r.base)));
    }

    // ---------------------------------------------------------------- comments, reposts

    private Object comment(Req r) {
        int uid = r.num("uid", 0), type = r.num("type", 0), id = r.num("id", 0), pid = r.num("pid", 0);
        String content = r.str("content");
        if (user(uid) == null) return err(NO_USER);
        if (content == null) return err(BAD_PARAM);
        int owner = 0;
        String what;
        if (type == 2) {
            Video v = video(id);
            if (v == null) return err(VIDEO_GONE);
            owner = v.uid;
            what = "评论了你的视频";
        } else if (type == 5) {
            Repost p = repost(id);
            if (p == null) return err(NOT_FOUND);
            owner = p.uid;
            what = "评论了你的转发";
        } else if (type == 4) {
            if (game(id) == null) return err(NOT_FOUND);
            what = "评论了游戏";
        } else if (type == 1 || type == 3) {
            what = "评论了";
        } else {
            return err(BAD_PARAM);
        }
        Comment parent = pid > 0 ? first(comments, x -> x.id == pid) : null;
        if (pid > 0 && parent == null) return err(NOT_FOUND);
        Comment c = new Comment();
        c.id = nextId++;
        c.type = type;
        c.target = id;
        c.uid = uid;
        c.pid = pid;
        c.content = content;
        c.add_time = now();
        comments.add(c);
        int it = infoType(type);
        if (owner > 0 && owner != uid) message(owner, 1, c.id, uid, what, content, it, id, it, id);
        if (parent != null && parent.uid != uid && parent.uid != owner) {
            message(parent.uid, 1, c.id, uid, "回复了你的评论", content, it, id, it, id);
        }
        return ok(String.valueOf(c.id));
    }

    private Object commentPage(Req r, int type, int target) {
        List<Comment> list = comments.stream().filter(c -> c.type == type && c.target == target)
                .sorted(Comparator.comparingLong((Comment c) -> c.add_time).thenComparingInt(c -> c.id).reversed()).collect(Collectors.toList());
        return ok(page(list, r, PAGE, c -> comment(c, r.num("oid", 0), r.base)));
    }

    private Object hotComments(Req r, int type, int target) {
        List<Comment> list = comments.stream().filter(c -> c.type == type && c.target == target && ups(praiseType(type), c.id) > 0)
                .sorted(Comparator.comparingInt((Comment c) -> ups(praiseType(type), c.id)).reversed()).limit(HOT_COMMENTS)
                .collect(Collectors.toList());
        return ok(m("count", list.size(), "result", list.stream().map(c -> comment(c, r.num("oid", 0), r.base)).collect(Collectors.toList())));
    }

    private Object reprint(Req r) {
        int uid = r.num("uid", 0), type = r.num("type", 0), top = r.num("top_id", 0);
        if (user(uid) == null) return err(NO_USER);
        int original, owner;
        if (type == 2) {
            Video v = video(top);
            if (v == null) return err(VIDEO_GONE);
            original = v.vid;
            owner = v.uid;
        } else if (type == 3) {
            Repost p = repost(top);
            if (p == null) return err(NOT_FOUND);
            if (video(p.original_id) == null) return err(VIDEO_GONE);
            original = p.original_id;
            owner = p.uid;
        } else {
            return err(BAD_PARAM);
        }
        Repost p = new Repost();
        p.id = nextId++;
        p.uid = uid;
        p.type = type;
        p.top_id = top;
        p.original_id = original;
        p.content = r.p.getOrDefault("content", "");
        p.add_time = now();
        reposts.add(p);
        if (owner != uid) {
            message(owner, 2, p.id, uid, type == 2 ? "转发了你的视频" : "转发了你的转发", p.content, 3, p.id, type == 2 ? 2 : 3, top);
        }
        return ok(String.valueOf(p.id));
    }

    private Object reprintDetail(Req r) {
        Repost p = repost(r.num("id", 0));
        if (p == null) return err(NOT_FOUND);
        int oid = r.num("oid", 0);
        User a = author(p.uid);
        Video o = video(p.original_id);
        return ok(m("id", p.id, "add_time", p.add_time, "content", p.content, "original_id", p.original_id, "top_id", p.top_id,
                "type", p.type, "uid", p.uid, "nick", a.nick, "head_image_url", url(r.base, a.head_image), "sex", a.sex, "is_live", 0,
                "r_count", count(reposts, x -> x.type == 3 && x.top_id == p.id), "up_count", ups(8, p.id),
                "comment_count", commentCount(5, p.id), "praised", praised(oid, 8, p.id), "focus_user_state", focusState(oid, p.uid),
                "original", o == null ? null : m("vid", o.vid, "title", o.title, "image_url", url(r.base, o.image),
                        "nick", author(o.uid).nick, "duration", o.duration, "click_num", o.click_num)));
    }

    // ---------------------------------------------------------------- games, search

    private Object gameList(Req r) {
        int type = r.num("type", 0), cid = r.num("cid", 0), oid = r.num("oid", 0), order = r.num("order", 1);
        switch (type) {
            case 1:
                return videoPage(r, v -> v.cid == cid, order == 2 ? Comparator.comparingInt((Video v) -> v.click_num).reversed().thenComparing(byTime())
                        : order == 3 ? byHot() : byTime());
            case 2: {
                ToIntFunction<User> n = u -> count(videos, v -> !v.deleted && v.cid == cid && v.uid == u.uid);
                List<User> players = users.stream().filter(u -> n.applyAsInt(u) > 0)
                        .sorted(Comparator.comparingInt(n).reversed()).collect(Collectors.toList());
                return ok(page(players, r, PAGE, u -> user(u, oid, r.base)));
            }
            case 3:
                return commentPage(r, 4, cid);
            case 4:
                return hotComments(r, 4, cid);
            default:
                return err(BAD_PARAM);
        }
    }

    private Object search(Req r) {
        int type = r.num("type", 0), oid = r.num("oid", 0), sort = r.num("sort", 1);
        String text = r.str("text");
        String q = text == null ? "" : text.trim().toLowerCase();
        if (!q.isEmpty()) {
            int kt = type == 5 ? 3 : type;
            HotKey k = first(hotKeys, x -> x.type == kt && x.keyword.equalsIgnoreCase(text.trim()));
            if (k == null) {
                k = new HotKey();
                k.keyword = text.trim();
                k.type = kt;
                hotKeys.add(k);
            }
            k.hits++;
        }
        switch (type) {
            case 2: {
                Comparator<Video> order = sort == 2 ? Comparator.comparingInt((Video v) -> v.click_num).reversed().thenComparing(byTime())
                        : sort == 3 ? byHot() : byTime();
                return videoPage(r, v -> has(v.title, q) || has(decode(v.content), q) || has(v.sub_title, q), order);
            }
            case 4: {
                List<User> list = users.stream().filter(u -> !u.banned && has(u.nick, q)).collect(Collectors.toList());
                return ok(page(list, r, PAGE, u -> user(u, oid, r.base)));
            }
            case 3:
            case 5: {
                List<Game> list = games.stream().filter(g -> has(g.cat_name, q)).collect(Collectors.toList());
                return ok(page(list, r, PAGE, g -> game(g, oid, r.base)));
            }
            default:
                return err(BAD_PARAM);
        }
    }

    // ---------------------------------------------------------------- upload of recordings

    /**
     * ShareManager's prepare call before an upload (md5key, name, size, title, description, cid,
     * uid): registers the video's title, description, game and owner under its MD5 and answers
     * the upload info (chunks already here, qiniu_switch, qiniu_token, share_url).
     */
    private Object prepareUpload(Req r) {
        String md5 = r.str("md5key");
        if (md5 == null) return err(BAD_PARAM);
        Upload u = upload(md5, r);
        if (r.str("title") != null) u.title = r.str("title");
        String desc = r.str("desc") != null ? r.str("desc") : r.str("description");
        if (desc != null) u.desc = desc;
        u.cid = r.num("cid", r.num("game_id", u.cid));
        u.uid = r.num("uid", u.uid);
        if (r.str("duration") != null) u.duration = r.str("duration");
        return ok(uploadInfo(u, r.base));
    }

    private Upload upload(String md5, Req r) {
        Upload u = uploads.computeIfAbsent(md5, k -> {
            Upload n = new Upload();
            n.md5 = k;
            return n;
        });
        if (r.str("name") != null) u.name = r.str("name");
        if (r.str("size") != null) u.size = Long.parseLong(r.str("size"));
        return u;
    }

    private Map<String, Object> uploadInfo(Upload u, String base) {
        String token = "qiniu-" + u.md5;
        return m("chunks", u.parts.keySet().stream().map(String::valueOf).collect(Collectors.toList()),
                "qiniu_switch", seed.qiniu_switch, "qiniu_token", token, "md5key", u.md5,
                "share_url", base + "/wap/share?md5key=" + u.md5, "vid", u.vid);
    }

    /** One chunk of 32768 bytes (the last one shorter); without a chunk field it answers the upload info. */
    private Object uploadChunk(Req r) throws Exception {
        String md5 = r.str("md5key");
        if (md5 == null) return err(BAD_PARAM);
        Upload u = upload(md5, r);
        if (r.str("chunk") == null) return ok(uploadInfo(u, r.base));
        int chunk = r.num("chunk", -1), chunks = r.num("chunks", -1);
        Part file = r.files.get("file");
        if (chunk < 0 || chunks <= 0 || chunk >= chunks || file == null || u.size <= 0) return err(BAD_PARAM);
        long expect = chunk == chunks - 1 ? u.size - (long) CHUNK * (chunks - 1) : CHUNK;
        if (file.data.length != expect || (u.size + CHUNK - 1) / CHUNK != chunks) return err(UPLOAD_BAD);
        u.chunks = chunks;
        u.uid = r.num("uid", u.uid);
        u.parts.put(chunk, file.data);
        if (u.parts.size() == chunks && u.vid == 0) {
            byte[] all = ApiServer.concat(u.parts.values());
            if (!hex(MessageDigest.getInstance("MD5").digest(all)).equalsIgnoreCase(md5)) {
                u.parts.clear();
                return err(UPLOAD_BAD);
            }
            String name = "videos/" + md5 + ext(u.name, ".mp4");
            files.put(name, all);
            publish(u, name, null, r.str("duration"));
        }
        return ok(u.vid > 0 ? String.valueOf(u.vid) : null);
    }

    /** After a Qiniu upload: the file mkfile assembled under key becomes the video, with the cover sent. */
    private Object saveQiniuData(Req r) {
        String md5 = r.str("md5key"), key = r.str("key") != null ? r.str("key") : md5;
        String stored = key == null ? null : qiniuFiles.get(key);
        if (md5 == null || stored == null) return err(NOT_FOUND);
        Upload u = upload(md5, r);
        if (u.vid == 0) {
            Part cover = r.files.get("cover");
            String coverName = null;
            if (cover != null && cover.data.length > 0) {
                coverName = "covers/" + md5 + ext(cover.filename, ".jpg");
                files.put(coverName, cover.data);
            }
            publish(u, stored, coverName, r.str("duration"));
        }
        return ok(String.valueOf(u.vid));
    }

    private void publish(Upload u, String file, String cover, String duration) {
        Video v = new Video();
        v.vid = nextId++;
        v.uid = u.uid;
        v.cid = u.cid;
        v.title = u.title != null ? u.title : u.name;
        v.sub_title = "";
        v.content = u.desc == null ? "" : URLEncoder.encode(u.desc, StandardCharsets.UTF_8).replace("+", "%20");
        v.md5key = u.md5;
        v.file = file;
        if (cover == null) {
            cover = "covers/" + u.md5 + ".png";
            files.put(cover, Seed.png(Integer.parseInt(u.md5.substring(0, 6), 16), 64, 64));
        }
        v.image = cover;
        v.duration = duration != null ? duration : u.duration != null ? u.duration : "00:00";
        v.add_time = now();
        videos.add(v);
        u.vid = v.vid;
    }

    /**
     * The Qiniu replacement's upload: POST /mkblk/{blockSize} (first chunk), /bput/{ctx}/{offset}
     * (next chunk), /mkfile/{fileSize}/key/{urlsafe-base64 key} (body: the blocks' last ctx values
     * joined by commas). Bare JSON replies, HTTP 401 without an UpToken, 400 on a bad request.
     */
    private Object qiniu(String path, Req r) throws Exception {
        // Qiniu's upload service verifies an UpToken's signature and expiry. This stub accepts any
        // Authorization header that starts with "UpToken " and has at least one more character.
        if (r.auth == null || !r.auth.startsWith("UpToken ") || r.auth.length() <= 8) return Raw.json(401, m("error", "bad token"));
        String[] seg = path.substring(1).split("/");
        if (seg[0].equals("mkblk") || seg[0].equals("bput")) {
            Block b;
            if (seg[0].equals("mkblk")) {
                if (seg.length < 2) return Raw.json(400, m("error", "no block size"));
                b = new Block();
                b.size = Integer.parseInt(seg[1]);
            } else {
                b = seg.length < 3 ? null : blocks.get(seg[1]);
                if (b == null) return Raw.json(400, m("error", "unknown ctx"));
                if (Integer.parseInt(seg[2]) != b.data.size()) return Raw.json(400, m("error", "bad offset"));
            }
            // Qiniu caps a block at 4 MB. Here the block size from the mkblk path is taken as
            // given, and the only check is that writes do not pass it.
            if (b.data.size() + r.body.length > b.size) return Raw.json(400, m("error", "block overflow"));
            b.data.write(r.body);
            String ctx = hex(12);
            blocks.put(ctx, b);
            CRC32 crc = new CRC32();
            crc.update(r.body);
            return Raw.json(200, m("ctx", ctx, "checksum", Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(r.body)),
                    "crc32", crc.getValue(), "offset", b.data.size(), "host", r.base));
        }
        if (seg.length < 2) return Raw.json(400, m("error", "no file size"));
        long size = Long.parseLong(seg[1]);
        String key = null;
        for (int i = 2; i + 1 < seg.length; i += 2) {
            if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
        }
        List<byte[]> parts = new ArrayList<>();
        for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
            Block b = blocks.get(ctx.trim());
            if (b == null || b.data.size() != b.size) return Raw.json(400, m("error", "bad ctx " + ctx));
            parts.add(b.data.toByteArray());
        }
        byte[] all = ApiServer.concat(parts);
        if (all.length != size) return Raw.json(400, m("error", "size mismatch"));
        // Qiniu answers with its own etag, a URL-safe Base64 form. This stub returns the plain hex
        // SHA-1 of the whole file, and also uses it as the key when none is given.
        String hash = hex(MessageDigest.getInstance("SHA-1").digest(all));
        if (key == null) key = hash;
        String name = "qiniu/" + safe(key);
        files.put(name, all);
        qiniuFiles.put(key, name);
        return Raw.json(200, m("hash", hash, "key", key, "persistentId", "p-" + hash.substring(0, 12)));
    }

    // ---------------------------------------------------------------- files and pages

    private Raw file(String name) {
        byte[] data = files.get(URLDecoder.decode(name, StandardCharsets.UTF_8));
        if (data == null) return new Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".zip") ? "application/zip"
                : "application/octet-stream";
        return new Raw(200, type, data);
    }

    private Raw wap(String path, Req r) {
        String[] seg = path.split("/");
        if (path.startsWith("/wap/share/video/") && seg.length > 4) {
            Video v = video(Integer.parseInt(seg[4].replaceAll("\\D", "0")));
            if (v == null) return Raw.html("视频不存在", "");
            return Raw.html(esc(v.title), "<p>" + esc(author(v.uid).nick) + "</p><img src=\"" + url(r.base, v.image)
                    + "\"><p><a href=\"" + url(r.base, v.file) + "\">播放</a></p>");
        }
        if (path.equals("/wap/share") && r.str("md5key") != null) { // ShareManager.getShareUrl
            Video v = first(videos, x -> r.str("md5key").equals(x.md5key) && !x.deleted);
            return v == null ? Raw.html("视频上传中", "") : wap("/wap/share/video/" + v.vid, r);
        }
        if (path.startsWith("/wap/share/user/") && seg.length > 4) {
            User u = user(Integer.parseInt(seg[4].replaceAll("\\D", "0")));
            return u == null ? Raw.html("用户不存在", "") : Raw.html(esc(u.nick), "<p>" + esc(u.signature) + "</p><p>视频 " + videoCount(u.uid) + " · 粉丝 " + fanCount(u.uid) + "</p>");
        }
        if (path.startsWith("/wap/game/") && seg.length > 3) { // a game's description page (Game.description is its URL)
            Game g = game(Integer.parseInt(seg[3].replaceAll("\\D", "0")));
            return g == null ? Raw.html("游戏不存在", "") : Raw.html(esc(g.cat_name), "<p>" + esc(g.description) + "</p>");
        }
        if (path.equals("/wap/user/reg_agreement")) return Raw.html("用户注册协议", "<p>使用本服务即表示同意遵守社区规范。</p>");
        if (path.equals("/wap/faq")) return Raw.html("录制常见问题", "<p>录制需要设备支持屏幕录制。</p>");
        if (path.equals("/wap/activity") && seed.activity != null) return Raw.html(esc(seed.activity.title), "<p>" + esc(seed.activity.page) + "</p>");
        if (path.startsWith("/wap/share")) return Raw.html("邀请好友", "<p>" + users.size() + " 位玩家 · " + count(videos, v -> !v.deleted) + " 个视频</p>");
        if (path.equals("/wap")) return Raw.html("关于我们", "<p>游戏视频社区</p>");
        return new Raw(404, "text/plain", new byte[0]);
    }

    // ---------------------------------------------------------------- views (JSON field names = the app's model fields)

    private Map<String, Object> user(User u, int viewer, String base) {
        String head = url(base, u.head_image);
        return m("uid", u.uid, "username", u.username, "mobile", u.mobile, "openid", u.openid, "type", u.type, "nick", u.nick,
                "sex", u.sex, "birthday", u.birthday, "signature", u.signature, "head_image_url", head, "nature", u.nature,
                "province", u.province, "city", u.city, "area", u.area, "anchor_id", u.anchor_id,
                "need_update_info", u.need_update_info == null ? "0" : u.need_update_info,
                "f_count", fanCount(u.uid), "v_count", videoCount(u.uid), "share_url", base + "/wap/share/user/" + u.uid,
                "focus_user_state", focusState(viewer, u.uid),
                // the recording SDK's Authorizer.User names
                "openId", u.openid, "avatars", head, "desc", u.signature);
    }

    private Map<String, Object> video(Video v, int viewer, String base) {
        User a = author(v.uid);
        int reposted = repostCount(v);
        return m("type", 2, "vid", v.vid, "rid", 0, "cid", v.cid, "is_live", v.is_live, "title", v.title, "duration", v.duration,
                "content", v.content, "praised", praised(viewer, 2, v.vid), "uid", v.uid, "nick", a.nick, "signature", a.signature,
                "head_image_url", url(base, a.head_image), "sex", a.sex, "video_uid", v.uid, "video_nick", a.nick,
                "image_url", url(base, v.image), "video_url", url(base, v.file), "add_time", v.add_time, "r_count", reposted,
                "reprint_count", reposted, "up_count", ups(2, v.vid), "comment_count", commentCount(2, v.vid), "click_num", v.click_num,
                "focus_user_state", focusState(viewer, v.uid));
    }

    /** A repost as a list item: the original's video fields, the reposter as author, the repost's counters. */
    private Map<String, Object> repostItem(Repost p, int viewer, String base) {
        Video o = video(p.original_id);
        User a = author(p.uid), oa = author(o.uid);
        int reposted = count(reposts, x -> x.type == 3 && x.top_id == p.id);
        return m("type", 2, "vid", o.vid, "rid", p.id, "cid", o.cid, "is_live", o.is_live, "title", o.title, "duration", o.duration,
                "content", p.content, "praised", praised(viewer, 8, p.id), "uid", p.uid, "nick", a.nick, "signature", a.signature,
                "head_image_url", url(base, a.head_image), "sex", a.sex, "video_uid", o.uid, "video_nick", oa.nick,
                "image_url", url(base, o.image), "video_url", url(base, o.file), "add_time", p.add_time, "r_count", reposted,
                "reprint_count", reposted, "up_count", ups(8, p.id), "comment_count", commentCount(5, p.id), "click_num", o.click_num,
                "focus_user_state", focusState(viewer, p.uid));
    }

    private Map<String, Object> item(Object x, int viewer, String base) {
        return x instanceof Video ? video((Video) x, viewer, base) : repostItem((Repost) x, viewer, base);
    }

    private Map<String, Object> comment(Comment c, int viewer, String base) {
        User a = author(c.uid);
        Comment parent = c.pid > 0 ? first(comments, x -> x.id == c.pid) : null;
        int pt = praiseType(c.type);
        return m("id", c.id, "pid", c.pid, "uid", c.uid, "nick", a.nick, "sex", a.sex, "head_image_url", url(base, a.head_image),
                "to_nick", parent == null ? null : author(parent.uid).nick, "content", c.content, "add_time", c.add_time,
                "up_count", ups(pt, c.id), "praised", praised(viewer, pt, c.id), "vid", c.target);
    }

    private Map<String, Object> game(Game g, int viewer, String base) {
        int fans = count(gameFollows, k -> k.endsWith(":" + g.id));
        int vc = count(videos, v -> !v.deleted && v.cid == g.id);
        return m("id", g.id, "cat_name", g.cat_name, "cat_small_image", url(base, g.icon), "publicity_image", url(base, g.banner),
                "description", base + "/wap/game/" + g.id, "f_count", fans, "focus_game_count", fans, "download_count", g.download_count,
                "v_count", vc, "count", vc, "is_hot_ico", g.is_hot_ico, "android_download_url", url(base, g.download),
                "focus_game_state", viewer > 0 && gameFollows.contains(viewer + ":" + g.id) ? 1 : 3);
    }

    private Map<String, Object> info(Message x, String base) {
        User a = author(x.act_uid);
        String onick = null, ocontent = null, oimage = null;
        long otime = x.time;
        if (x.original_type == 2 && video(x.original_id) != null) {
            Video v = video(x.original_id);
            onick = author(v.uid).nick;
            ocontent = encode(v.title);
            oimage = url(base, v.image);
            otime = v.add_time;
        } else if (x.original_type == 3 && repost(x.original_id) != null) {
            Repost p = repost(x.original_id);
            onick = author(p.uid).nick;
            ocontent = p.content;
            Video v = video(p.original_id);
            oimage = v == null ? null : url(base, v.image);
            otime = p.add_time;
        } else if (x.original_type == 5 && game(x.original_id) != null) {
            Game g = game(x.original_id);
            onick = g.cat_name;
            ocontent = encode(g.description);
            oimage = url(base, g.icon);
        } else if (x.original_type == 6 && user(x.original_id) != null) {
            User u = user(x.original_id);
            onick = u.nick;
            ocontent = encode(u.signature);
            oimage = url(base, u.head_image);
        }
        return m("id", x.id, "msg_type", x.msg_type, "msg_id", x.msg_id, "act_msg", x.act_msg, "act_nick", a.nick, "act_uid", x.act_uid,
                "act_image_url", url(base, a.head_image), "act_sex", a.sex, "act_content", x.act_content, "act_add_time", x.time,
                "act_type", x.act_type, "act_id", x.act_id, "original_type", x.original_type, "original_id", x.original_id,
                "original_nick", onick, "original_content", ocontent, "original_add_time", otime, "original_image_url", oimage,
                "status", x.read ? 1 : 0);
    }

    /** Home sections: each game and each tag that has videos, with its 4 hottest. */
    private List<Object[]> sections() {
        List<Object[]> out = new ArrayList<>();
        for (Game g : games) {
            List<Video> list = alive(v -> v.cid == g.id, byHot());
            if (!list.isEmpty()) out.add(new Object[]{g.id, g.cat_name, 1, list});
        }
        for (Tag t : tags) {
            List<Video> list = alive(v -> v.tags.contains(t.id), byHot());
            if (!list.isEmpty()) out.add(new Object[]{t.id, t.name, 2, list});
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(Object[] s, String base) {
        return m("id", s[0], "name", s[1], "recommend_type", s[2],
                "video_list", ((List<Video>) s[3]).stream().limit(4).map(v -> video(v, 0, base)).collect(Collectors.toList()));
    }

    // ---------------------------------------------------------------- lookups and counts

    private User user(int uid) {
        return first(users, u -> u.uid == uid);
    }

    /** The author of an item; a stand-in record when the account is gone (e.g. an upload without owner). */
    private User author(int uid) {
        User u = user(uid);
        if (u != null) return u;
        u = new User();
        u.uid = uid;
        u.nick = "";
        return u;
    }

    private User byMobile(String mobile) {
        return mobile == null ? null : first(users, u -> mobile.equals(u.mobile));
    }

    private Video video(int vid) {
        return first(videos, v -> v.vid == vid && !v.deleted);
    }

    private Repost repost(int id) {
        return first(reposts, p -> p.id == id);
    }

    private Game game(int id) {
        return first(games, g -> g.id == id);
    }

    private User newUser(String mobile, String password) {
        User u = new User();
        u.uid = nextId++;
        u.username = mobile;
        u.mobile = mobile;
        u.password = password;
        u.sex = 1;
        u.need_update_info = "0";
        users.add(u);
        return u;
    }

    private String uniqueNick(String nick) {
        String n = nick;
        for (int i = 2; nickTaken(n); i++) n = nick + i;
        return n;
    }

    private boolean nickTaken(String nick) {
        return first(users, u -> nick.equals(u.nick)) != null;
    }

    private Map<String, Object> house(int anchorId) {
        if (anchorId <= 0) return null;
        User u = first(users, x -> x.anchor_id == anchorId);
        if (u == null) return null;
        return houses.computeIfAbsent(anchorId, k -> m("anchor_id", k, "cid", 0, "vid", 0, "name", u.nick + "的直播间",
                "description", "", "orientation", 80));
    }

    private Follow follow(int from, int to, long time, boolean seen) {
        Follow f = new Follow();
        f.from = from;
        f.to = to;
        f.time = time;
        f.seen = seen;
        return f;
    }

    private void message(int to, int msgType, int msgId, int actUid, String actMsg, String actContent,
                         int actType, int actId, int origType, int origId) {
        Message x = new Message();
        x.id = nextId++;
        x.to = to;
        x.msg_type = msgType;
        x.msg_id = msgId;
        x.act_uid = actUid;
        x.act_msg = actMsg;
        x.act_content = actContent;
        x.act_type = actType;
        x.act_id = actId;
        x.original_type = origType;
        x.original_id = origId;
        x.time = now();
        messages.add(x);
    }

    private boolean addPraise(int uid, int type, int id) {
        if (!praises.add(uid + ":" + type + ":" + id)) return false;
        praiseCount.merge(type + ":" + id, 1, Integer::sum);
        return true;
    }

    private int ups(int type, int id) {
        return praiseCount.getOrDefault(type + ":" + id, 0);
    }

    private int praised(int viewer, int type, int id) {
        return viewer > 0 && praises.contains(viewer + ":" + type + ":" + id) ? 1 : 0;
    }

    /** The praise type of a comment on a target of this comment type: 6 video, 5 repost, 4 game. */
    private static int praiseType(int commentType) {
        return commentType == 5 ? 5 : commentType == 4 ? 4 : 6;
    }

    /** The "my news" item type of a comment target: 2 video, 3 repost, 5 game (reply maps them back). */
    private static int infoType(int commentType) {
        return commentType == 5 ? 3 : commentType == 4 ? 5 : commentType == 3 ? 4 : commentType == 1 ? 1 : 2;
    }

    private int focusState(int viewer, int target) {
        if (viewer <= 0) return 3;
        if (viewer == target) return 5;
        boolean mine = first(follows, f -> f.from == viewer && f.to == target) != null;
        boolean theirs = first(follows, f -> f.from == target && f.to == viewer) != null;
        return mine && theirs ? 1 : mine ? 4 : theirs ? 2 : 3;
    }

    private int fanCount(int uid) {
        return count(follows, f -> f.to == uid);
    }

    private int videoCount(int uid) {
        return count(videos, v -> v.uid == uid && !v.deleted);
    }

    private int commentCount(int type, int target) {
        return count(comments, c -> c.type == type && c.target == target);
    }

    private int repostCount(Video v) {
        return count(reposts, p -> p.original_id == v.vid);
    }

    private int hot(Video v) {
        return v.click_num + 3 * ups(2, v.vid) + 5 * commentCount(2, v.vid) + 5 * repostCount(v) + 2 * v.sr_count;
    }

    private List<User> ranked() {
        return users.stream().filter(u -> !u.banned)
                .sorted(Comparator.comparingInt((User u) -> fanCount(u.uid)).reversed()
                        .thenComparing(Comparator.comparingInt((User u) -> videoCount(u.uid)).reversed())
                        .thenComparingInt(u -> u.uid))
                .collect(Collectors.toList());
    }

    private List<Game> hotGames() {
        return games.stream().sorted(Comparator.comparingInt((Game g) -> count(gameFollows, k -> k.endsWith(":" + g.id))
                + g.download_count + count(videos, v -> !v.deleted && v.cid == g.id)).reversed().thenComparingInt(g -> g.id))
                .collect(Collectors.toList());
    }

    private List<Video> alive(Predicate<Video> which, Comparator<Video> order) {
        return videos.stream().filter(v -> !v.deleted && which.test(v)).sorted(order).collect(Collectors.toList());
    }

    /** Uploads and reposts (whose root video is still there) that pass the filter. */
    private List<Object> items(Predicate<Object> which, Comparator<Object> order) {
        List<Object> all = new ArrayList<>();
        videos.stream().filter(v -> !v.deleted).forEach(all::add);
        reposts.stream().filter(p -> video(p.original_id) != null).forEach(all::add);
        return all.stream().filter(which).sorted(order).collect(Collectors.toList());
    }

    private static int itemUid(Object x) {
        return x instanceof Video ? ((Video) x).uid : ((Repost) x).uid;
    }

    private Video itemVideo(Object x) {
        return x instanceof Video ? (Video) x : video(((Repost) x).original_id);
    }

    private static <T> Comparator<T> byTime() {
        return Comparator.comparingLong((T x) -> x instanceof Video ? ((Video) x).add_time : ((Repost) x).add_time)
                .thenComparingInt(x -> x instanceof Video ? ((Video) x).vid : ((Repost) x).id).reversed();
    }

    private Comparator<Video> byHot() {
        return Comparator.comparingInt(this::hot).reversed().thenComparing(byTime());
    }

    private static <T> Map<String, Object> page(List<T> all, Req r, int size, java.util.function.Function<T, Object> view) {
        int from = Math.max(0, r.num("limit", 0)) * size;
        List<Object> result = all.stream().skip(from).limit(size).map(view).collect(Collectors.toList());
        return m("count", all.size(), "result", result);
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> ok(Object data) {
        return m("result_code", OK, "result_mag", "ok", "result_data", data);
    }

    static Map<String, Object> err(int code) {
        return m("result_code", code, "result_mag", "error " + code, "result_data", null);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static <T> T first(Iterable<T> list, Predicate<T> p) {
        for (T x : list) if (p.test(x)) return x;
        return null;
    }

    private static <T> int count(java.util.Collection<T> list, Predicate<T> p) {
        return (int) list.stream().filter(p).count();
    }

    /** A stored file name as a URL on this server; absolute URLs (e.g. a QQ avatar) stay as they are. */
    private static String url(String base, String name) {
        if (name == null || name.isEmpty()) return "";
        return name.startsWith("http://") || name.startsWith("https://") ? name : base + "/files/" + name;
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean goodPassword(String s) {
        return s != null && s.length() >= 6 && s.length() <= 30;
    }

    private static boolean has(String s, String q) {
        return q.isEmpty() || s != null && s.toLowerCase().contains(q);
    }

    private static String encode(String s) {
        return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String safe(String name) {
        return name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String ext(String filename, String def) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? def : safe(filename.substring(dot));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
