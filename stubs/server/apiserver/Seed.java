package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The records the server holds, and the data it starts with: stubs/server/seed.json (the path in
 * the system property gameshow.seed, else that file under the working dir, else "seed.json" on the
 * class path). Field names are the seed file's keys. File values (head_image, image, file...) are
 * names in the server's file store, served under /files/.
 */
final class Seed {

    static final class User {
        int uid, sex, nature, province, city, area, anchor_id;
        String username, mobile, password, openid, type, nick, signature, head_image, need_update_info;
        long birthday;
        boolean banned;
    }

    static final class Game {
        int id, is_hot_ico, download_count;
        String cat_name, icon, banner, description, download;
    }

    static final class Video {
        int vid, uid, cid, is_live, nature, click_num, sr_count;
        String title, sub_title, content, image, file, duration, md5key;
        long add_time;
        double age_hours;
        boolean deleted;
        List<Integer> tags = new ArrayList<>();
    }

    /** A repost: type 2 reposts video top_id, type 3 reposts repost top_id; original_id is the root video. */
    static final class Repost {
        int id, uid, original_id, top_id, type;
        String content;
        long add_time;
    }

    /** A comment on (type, target): 2 video, 5 repost, 4 game (1 and 3 come from replies in "my news"). */
    static final class Comment {
        int id, type, target, uid, pid;
        String content;
        long add_time;
    }

    static final class Follow {
        int from, to;
        long time;
        boolean seen;
    }

    static final class Message {
        int id, to, msg_type, msg_id, act_uid, act_type, act_id, original_type, original_id;
        String act_msg, act_content;
        long time;
        boolean read;
    }

    static final class Tag {
        int id;
        String name, image;
    }

    static final class HotKey {
        String keyword;
        int type, hits;
    }

    static final class Level {
        int id;
        String name;
    }

    static final class Welcome {
        int download_switch;
        String image;
    }

    static final class Version {
        int version_code, min_version_code;
        String update_info, file;
    }

    static final class RootTool {
        String tool_name, download, image;
    }

    static final class Activity {
        String title, image, page;
        int cid;
    }

    static final class ShareText {
        String title, content;
    }

    // the seed file's top-level keys
    Map<String, String> files = new LinkedHashMap<>();
    List<Level> levels = new ArrayList<>();
    List<Game> games = new ArrayList<>();
    List<Tag> tags = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Video> videos = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<int[]> follows = new ArrayList<>();
    List<int[]> game_follows = new ArrayList<>();
    List<int[]> praises = new ArrayList<>();
    List<HotKey> hot_keys = new ArrayList<>();
    List<Map<String, Integer>> switches = new ArrayList<>();
    List<RootTool> root_tools = new ArrayList<>();
    Welcome welcome;
    Version version;
    Activity activity;
    ShareText share_text;
    String qiniu_switch = "0";

    static Seed load() throws IOException {
        String prop = System.getProperty("gameshow.seed");
        Path path = Paths.get(prop != null ? prop : "stubs/server/seed.json");
        if (prop != null || Files.exists(path)) {
            try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                return ApiServer.GSON.fromJson(in, Seed.class);
            }
        }
        InputStream res = Seed.class.getClassLoader().getResourceAsStream("seed.json");
        if (res == null) throw new IOException("seed file not found: " + path.toAbsolutePath());
        try (Reader in = new InputStreamReader(res, StandardCharsets.UTF_8)) {
            return ApiServer.GSON.fromJson(in, Seed.class);
        }
    }

    /**
     * The bytes of a seeded file: "#rrggbb" makes a 64x64 PNG of that colour ("#rrggbb WxH" one
     * of that size, for wide banners); any other text is the content of a placeholder file.
     */
    static byte[] make(String spec) {
        if (spec.matches("#[0-9a-fA-F]{6}")) return png(Integer.parseInt(spec.substring(1), 16), 64, 64);
        if (spec.matches("#[0-9a-fA-F]{6} \\d+x\\d+")) {
            String[] wh = spec.substring(8).split("x");
            return png(Integer.parseInt(spec.substring(1, 7), 16), Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        }
        return spec.getBytes(StandardCharsets.UTF_8);
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int rgb, int w, int h) {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        put32(ihdr, 0, w);
        put32(ihdr, 4, h);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        put32(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        put32(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void put32(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
