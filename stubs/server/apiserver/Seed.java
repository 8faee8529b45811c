package apiserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records the server holds, and the data it starts with: stubs/server/seed.json (the path in
 * the system property gameshow.seed, else that file under the working dir). Field names are the
 * seed file's keys. File values (head_image, image, file...) are names in the server's file store,
 * served under /files/.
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
        try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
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
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
