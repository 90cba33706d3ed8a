// Stand-ins for the JSON/API sites the app calls: the film database API (api.themoviedb.org) and its
// images (image.tmdb.org), the subtitle search (subs.wyzie.ru), the embed player and its HLS streams
// (Config.VIDSRC_BASE_DOMAIN) and the app's remote configuration (config.app-site.example).
// Everything is computed from stubs/data (titles.json, subtitles.json, config.json).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public final class ApiSites {
    /** Results per page of every paged TMDB list, small so that paging shows with the small data set. */
    public static final int PAGE = 3;
    static final String VIDSRC = "https://vidsrc.app-site.example";
    private static final String[] GENRES = {"28|Action|أكشن", "12|Adventure|مغامرة", "16|Animation|رسوم متحركة",
            "35|Comedy|كوميديا", "80|Crime|جريمة", "99|Documentary|وثائقي", "18|Drama|دراما", "10751|Family|عائلي",
            "14|Fantasy|فانتازيا", "36|History|تاريخ", "27|Horror|رعب", "10402|Music|موسيقى", "9648|Mystery|غموض",
            "10749|Romance|رومانسية", "878|Science Fiction|خيال علمي", "53|Thriller|إثارة",
            "10759|Action & Adventure|حركة و مغامرة", "10764|Reality|واقعي"};
    private static final int[] HEIGHTS = {360, 720};

    private ApiSites() {
    }

    static void register(Map<String, StubServer.Site> sites) {
        sites.put("api.themoviedb.org", ApiSites::tmdb);
        // Any path under /t/p/ gets a generated 60 by 90 solid-colour PNG here, whatever size
        // segment or file name it carries, unlike image.tmdb.org, which serves the stored poster
        // or backdrop at the size asked for.
        sites.put("image.tmdb.org", r -> r.path.startsWith("/t/p/") ? png(r.path) : Reply.notFound());
        sites.put("subs.wyzie.ru", ApiSites::subs);
        sites.put("vidsrc.app-site.example", ApiSites::vidsrc);
        sites.put("config.app-site.example", r -> r.path.equals("/config.json")
                ? Reply.json(config().toString()) : Reply.notFound());
    }

    /** A fresh copy of stubs/data/config.json (tests may change it and serve the copy). */
    public static JsonObject config() {
        return Data.load("config").getAsJsonObject().deepCopy();
    }

    // ---- api.themoviedb.org

    static Reply tmdb(Req r) {
        // Only a language value starting with "ar" changes the text here, and any other value
        // gives the English fields, unlike the TMDB API, which localises titles and overviews into
        // many languages.
        boolean ar = String.valueOf(r.q("language")).startsWith("ar");
        Matcher m;
        if ((m = match("/3/discover/(movie|tv)", r.path)) != null) {
            return page(discover(m.group(1), r), r, ar, false);
        }
        if ((m = match("/3/search/(multi|movie|tv)", r.path)) != null) {
            String q = String.valueOf(r.q("query")).toLowerCase().trim();
            String type = m.group(1);
            // Multi search here returns films and series only, while the TMDB API's multi search
            // also returns people.
            List<JsonObject> found = Data.titles().stream()
                    .filter(t -> type.equals("multi") || type.equals(str(t, "media_type")))
                    .filter(t -> !q.isEmpty() && (str(t, "title").toLowerCase().contains(q) || str(t, "title_ar").contains(q)))
                    .sorted(order("popularity.desc")).collect(Collectors.toList());
            return page(found, r, ar, type.equals("multi"));
        }
        if ((m = match("/3/(movie|tv)/popular", r.path)) != null) {
            return page(ofType(m.group(1)).sorted(order("popularity.desc")).collect(Collectors.toList()), r, ar, false);
        }
        if ((m = match("/3/(movie|tv)/(\\d+)/recommendations", r.path)) != null) {
            JsonObject t = find(m.group(1), m.group(2));
            if (t == null) {
                return missing();
            }
            Set<Integer> genres = ints(t.getAsJsonArray("genre_ids"));
            // Recommendations here are only other titles of the same type that share a genre,
            // sorted by popularity, or every other title of that type when none shares one; the
            // TMDB API computes its own recommendation list.
            List<JsonObject> others = ofType(m.group(1)).filter(o -> !o.get("id").equals(t.get("id")))
                    .sorted(order("popularity.desc")).collect(Collectors.toList());
            List<JsonObject> related = others.stream()
                    .filter(o -> ints(o.getAsJsonArray("genre_ids")).stream().anyMatch(genres::contains))
                    .collect(Collectors.toList());
            return page(related.isEmpty() ? others : related, r, ar, true);
        }
        if ((m = match("/3/(movie|tv)/(\\d+)", r.path)) != null) {
            JsonObject t = find(m.group(1), m.group(2));
            return t == null ? missing() : Reply.json(details(t, ar, String.valueOf(r.q("append_to_response"))).toString());
        }
        if ((m = match("/3/tv/(\\d+)/season/(\\d+)", r.path)) != null) {
            JsonObject s = season(find("tv", m.group(1)), Integer.parseInt(m.group(2)));
            if (s == null) {
                return missing();
            }
            // The season object gets its season number as its id here, whereas the TMDB API gives
            // each season its own separate numeric id.
            JsonObject o = seasonInfo(s, ar);
            JsonArray eps = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("episodes")) {
                JsonObject ep = e.getAsJsonObject().deepCopy();
                ep.add("season_number", s.get("season_number"));
                eps.add(ep);
            }
            o.add("episodes", eps);
            return Reply.json(o.toString());
        }
        return missing();
    }

    static List<JsonObject> discover(String type, Req r) {
        boolean movie = type.equals("movie");
        Predicate<JsonObject> p = t -> true;
        String lang = r.q("with_original_language");
        if (lang != null && !lang.isEmpty()) {
            List<String> langs = Arrays.asList(lang.split("\\|"));
            p = p.and(t -> langs.contains(str(t, "original_language")));
        }
        String genres = r.q("with_genres");
        if (genres != null && !genres.isEmpty()) {
            // "a,b": every genre; "a|b": any of them
            boolean any = genres.contains("|");
            Set<Integer> want = ints(genres.split("[,|]"));
            p = p.and(t -> {
                Set<Integer> has = ints(t.getAsJsonArray("genre_ids"));
                return any ? want.stream().anyMatch(has::contains) : has.containsAll(want);
            });
        }
        double minVotes = num(r.q("vote_count.gte")), minAverage = num(r.q("vote_average.gte"));
        p = p.and(t -> t.get("vote_count").getAsDouble() >= minVotes && t.get("vote_average").getAsDouble() >= minAverage);
        // Both date keys filter on the title's one date field here, whereas the TMDB API treats
        // primary_release_date and release_date (and first_air_date and air_date) as different
        // filters.
        for (String key : movie ? new String[]{"primary_release_date", "release_date"} : new String[]{"first_air_date", "air_date"}) {
            String lte = r.q(key + ".lte"), gte = r.q(key + ".gte");
            p = p.and(t -> (lte == null || str(t, "date").compareTo(lte) <= 0) && (gte == null || str(t, "date").compareTo(gte) >= 0));
        }
        String sort = r.q("sort_by");
        return ofType(type).filter(p).sorted(order(sort == null ? "popularity.desc" : sort)).collect(Collectors.toList());
    }

    static Comparator<JsonObject> order(String sortBy) {
        String key = sortBy.replaceFirst("\\.(asc|desc)$", "");
        Comparator<JsonObject> c;
        if (key.endsWith("date")) {
            c = Comparator.comparing(t -> str(t, "date"));
        } else if (key.matches("title|name|original_title|original_name")) {
            c = Comparator.comparing(t -> str(t, "title"));
        } else {
            String k = key.matches("vote_average|vote_count") ? key : "popularity";
            c = Comparator.comparingDouble(t -> t.get(k).getAsDouble());
        }
        return sortBy.endsWith(".asc") ? c : c.reversed();
    }

    static Reply page(List<JsonObject> all, Req r, boolean ar, boolean withType) {
        // A page below 1 is quietly raised to 1 here, while the TMDB API rejects such a page with
        // an invalid-page error.
        int page = Math.max(1, r.intQ("page", 1));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            results.add(item(all.get(i), ar, withType));
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.add("results", results);
        o.addProperty("total_pages", (all.size() + PAGE - 1) / PAGE);
        o.addProperty("total_results", all.size());
        return Reply.json(o.toString());
    }

    /** One entry of a TMDB result list. */
    static JsonObject item(JsonObject t, boolean ar, boolean withType) {
        boolean movie = str(t, "media_type").equals("movie");
        JsonObject o = new JsonObject();
        // Every entry is marked non-adult here whatever the data holds, while the TMDB API reports
        // each title's own adult flag.
        o.addProperty("adult", false);
        o.add("backdrop_path", t.get("backdrop_path"));
        o.add("genre_ids", t.get("genre_ids"));
        o.add("id", t.get("id"));
        if (withType) {
            o.add("media_type", t.get("media_type"));
        }
        o.add("original_language", t.get("original_language"));
        o.add(movie ? "original_title" : "original_name", t.get("title"));
        o.addProperty("overview", str(t, ar ? "overview_ar" : "overview"));
        o.add("popularity", t.get("popularity"));
        o.add("poster_path", t.get("poster_path"));
        o.add(movie ? "release_date" : "first_air_date", t.get("date"));
        o.add(movie ? "title" : "name", t.get("title"));
        o.add("vote_average", t.get("vote_average"));
        o.add("vote_count", t.get("vote_count"));
        return o;
    }

    /** /3/movie/{id} or /3/tv/{id}, with translations when appended. */
    static JsonObject details(JsonObject t, boolean ar, String append) {
        boolean movie = str(t, "media_type").equals("movie");
        String nameKey = movie ? "title" : "name";
        // Details here hold only the list-entry fields plus genres and, for a series, seasons and
        // counts; the TMDB API's details also carry fields such as runtime, status and production
        // companies.
        JsonObject o = item(t, ar, false);
        o.remove("genre_ids");
        JsonArray genres = new JsonArray();
        for (int g : ints(t.getAsJsonArray("genre_ids"))) {
            for (String row : GENRES) {
                String[] f = row.split("\\|");
                if (Integer.parseInt(f[0]) == g) {
                    JsonObject genre = new JsonObject();
                    genre.addProperty("id", g);
                    genre.addProperty("name", f[ar ? 2 : 1]);
                    genres.add(genre);
                }
            }
        }
        o.add("genres", genres);
        if (!movie) {
            JsonArray seasons = new JsonArray();
            int episodes = 0;
            for (JsonElement s : t.getAsJsonArray("seasons")) {
                seasons.add(seasonInfo(s.getAsJsonObject(), ar));
                episodes += s.getAsJsonObject().getAsJsonArray("episodes").size();
            }
            o.add("seasons", seasons);
            o.addProperty("number_of_seasons", seasons.size());
            o.addProperty("number_of_episodes", episodes);
        }
        // Only English and Arabic translations are built here, while the TMDB API lists every
        // translation it holds for the title.
        if (append.contains("translations")) {
            JsonArray list = new JsonArray();
            list.add(translation("US", "en", "English", "English", nameKey, str(t, "title"), str(t, "overview")));
            list.add(translation("SA", "ar", "العربية", "Arabic", nameKey, str(t, "title_ar"), str(t, "overview_ar")));
            JsonObject tr = new JsonObject();
            tr.add("translations", list);
            o.add("translations", tr);
        }
        return o;
    }

    static JsonObject translation(String country, String lang, String name, String englishName, String nameKey,
                                  String title, String overview) {
        JsonObject data = new JsonObject();
        data.addProperty(nameKey, title);
        data.addProperty("overview", overview);
        JsonObject o = new JsonObject();
        o.addProperty("iso_3166_1", country);
        o.addProperty("iso_639_1", lang);
        o.addProperty("name", name);
        o.addProperty("english_name", englishName);
        o.add("data", data);
        return o;
    }

    static JsonObject seasonInfo(JsonObject s, boolean ar) {
        int n = s.get("season_number").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", n);
        o.addProperty("season_number", n);
        o.addProperty("name", ar ? "الموسم " + n : str(s, "name"));
        o.addProperty("episode_count", s.getAsJsonArray("episodes").size());
        return o;
    }

    static Reply missing() {
        return new Reply(404, "application/json; charset=utf-8",
                "{\"success\":false,\"status_code\":34,\"status_message\":\"The resource you requested could not be found.\"}"
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    // ---- image.tmdb.org: a solid PNG whose colour follows the path

    static Reply png(String path) throws Exception {
        BufferedImage img = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 60, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- subs.wyzie.ru: /search?id=&language=[&season=&episode=] and the files it lists (/c/{id}.{format})

    static Reply subs(Req r) {
        if (r.path.equals("/search")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : Data.array("subtitles")) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "tmdb").equals(r.q("id")) && (r.q("language") == null || str(s, "language").equals(r.q("language")))
                        && str(s, "season").equals(r.query.getOrDefault("season", ""))
                        && str(s, "episode").equals(r.query.getOrDefault("episode", ""))) {
                    JsonObject o = new JsonObject();
                    o.add("id", s.get("id"));
                    o.addProperty("url", "https://subs.wyzie.ru/c/" + str(s, "id") + "." + str(s, "format"));
                    o.add("format", s.get("format"));
                    o.add("display", s.get("display"));
                    o.add("language", s.get("language"));
                    o.addProperty("media", str(Data.title(s.get("tmdb").getAsInt()), "title"));
                    o.addProperty("isHearingImpaired", false);
                    out.add(o);
                }
            }
            return Reply.json(out.toString());
        }
        Matcher m = match("/c/([^/.]+)\\.(srt|vtt)", r.path);
        for (JsonElement e : m == null ? new JsonArray() : Data.array("subtitles")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "id").equals(m.group(1)) && str(s, "format").equals(m.group(2))) {
                return Reply.text(m.group(2).equals("vtt") ? "text/vtt; charset=utf-8" : "application/x-subrip; charset=utf-8",
                        subtitleFile(s, m.group(2).equals("vtt")));
            }
        }
        return Reply.notFound();
    }

    /** A few cues from the title's data: its Arabic name (and episode), its Arabic story. */
    static String subtitleFile(JsonObject s, boolean vtt) {
        JsonObject t = Data.title(s.get("tmdb").getAsInt());
        List<String> lines = new ArrayList<>();
        lines.add(str(t, "title_ar") + (s.has("episode") ? " - الموسم " + str(s, "season") + " الحلقة " + str(s, "episode") : ""));
        lines.addAll(Arrays.asList(str(t, "overview_ar").split("(?<=[.،]) ")));
        lines.add("ترجمة عربية");
        StringBuilder b = new StringBuilder(vtt ? "WEBVTT\n\n" : "");
        for (int i = 0; i < lines.size(); i++) {
            String from = String.format("00:00:%02d%s000", 1 + i * 4, vtt ? "." : ","), to = String.format("00:00:%02d%s500", 4 + i * 4, vtt ? "." : ",");
            b.append(vtt ? "" : (i + 1) + "\n").append(from).append(" --> ").append(to).append('\n').append(lines.get(i)).append("\n\n");
        }
        return b.toString();
    }

    // ---- Config.VIDSRC_BASE_DOMAIN: /embed/movie/{id}, /embed/tv?tmdb=&season=&episode=, /hls/.../master.m3u8

    static Reply vidsrc(Req r) {
        Matcher m;
        String base = null;
        JsonObject t = null;
        if ((m = match("/embed/movie/([^/]+)", r.path)) != null) {
            t = media("movie", m.group(1), 0, 0);
            base = "/hls/movie/" + m.group(1);
        } else if (r.path.equals("/embed/tv")) {
            t = media("tv", r.q("tmdb"), r.intQ("season", -1), r.intQ("episode", -1));
            base = "/hls/tv/" + r.q("tmdb") + "/" + r.q("season") + "/" + r.q("episode");
        }
        if (base != null) {
            if (t == null) {
                return Reply.html("<!DOCTYPE html><html><head><title>Unavailable</title></head><body>"
                        + "<h3>This media is unavailable at the moment.</h3></body></html>");
            }
            String src = VIDSRC + base + "/master.m3u8";
            return Reply.html("<!DOCTYPE html><html><head><title>" + str(t, "title") + "</title></head><body style=\"margin:0;background:#000\">"
                    + "<video id=\"player\" controls autoplay playsinline style=\"width:100%;height:100vh\" poster=\"https://image.tmdb.org/t/p/w780"
                    + str(t, "backdrop_path") + "\"><source src=\"" + src + "\" type=\"application/x-mpegURL\"></video>"
                    + "<script>fetch(document.querySelector('source').src).catch(function(){});</script></body></html>");
        }
        if ((m = match("/hls/(movie/([^/]+)|tv/([^/]+)/(\\d+)/(\\d+))/(master|(\\d+)p/(index|seg(\\d+)))\\.(m3u8|ts)", r.path)) != null) {
            t = m.group(2) != null ? media("movie", m.group(2), 0, 0)
                    : media("tv", m.group(3), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
            if (t == null) {
                return Reply.notFound();
            }
            String mpegurl = "application/vnd.apple.mpegurl";
            StringBuilder b = new StringBuilder("#EXTM3U\n");
            if (m.group(6).equals("master") && m.group(10).equals("m3u8")) {
                for (int h : HEIGHTS) {
                    b.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(h * 4000).append(",RESOLUTION=").append(h * 16 / 9)
                            .append('x').append(h).append(",CODECS=\"avc1.64001f,mp4a.40.2\"\n").append(h).append("p/index.m3u8\n");
                }
                return Reply.text(mpegurl, b.toString());
            }
            String height = m.group(7);
            if (height == null || Arrays.stream(HEIGHTS).noneMatch(h -> String.valueOf(h).equals(height))) {
                return Reply.notFound();
            }
            int segments = 3;
            if (m.group(8).equals("index") && m.group(10).equals("m3u8")) {
                b.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
                for (int i = 0; i < segments; i++) {
                    b.append("#EXTINF:4.0,\nseg").append(i).append(".ts\n");
                }
                return Reply.text(mpegurl, b.append("#EXT-X-ENDLIST\n").toString());
            }
            if (m.group(9) != null && m.group(10).equals("ts") && Integer.parseInt(m.group(9)) < segments) {
                // MPEG-TS null packets: well formed, no content
                byte[] ts = new byte[188 * 4];
                for (int i = 0; i < ts.length; i += 188) {
                    ts[i] = 0x47;
                    ts[i + 1] = 0x1F;
                    ts[i + 2] = (byte) 0xFF;
                    ts[i + 3] = 0x10;
                }
                return new Reply(200, "video/mp2t", ts);
            }
        }
        return Reply.notFound();
    }

    /** The title of that type with that id (and, for a series, that season and episode), or null. */
    static JsonObject media(String type, String id, int season, int episode) {
        JsonObject t = find(type, id);
        if (t == null || type.equals("movie")) {
            return t;
        }
        JsonObject s = season(t, season);
        for (JsonElement e : s == null ? new JsonArray() : s.getAsJsonArray("episodes")) {
            if (e.getAsJsonObject().get("episode_number").getAsInt() == episode) {
                return t;
            }
        }
        return null;
    }

    // ---- small helpers

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static java.util.stream.Stream<JsonObject> ofType(String type) {
        return Data.titles().stream().filter(t -> str(t, "media_type").equals(type));
    }

    static JsonObject find(String type, String id) {
        return ofType(type).filter(t -> str(t, "id").equals(id)).findFirst().orElse(null);
    }

    static JsonObject season(JsonObject t, int n) {
        if (t == null || !t.has("seasons")) {
            return null;
        }
        for (JsonElement s : t.getAsJsonArray("seasons")) {
            if (s.getAsJsonObject().get("season_number").getAsInt() == n) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    static Set<Integer> ints(JsonArray a) {
        Set<Integer> out = new LinkedHashSet<>();
        a.forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    static Set<Integer> ints(String[] a) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String s : a) {
            if (!s.trim().isEmpty()) {
                out.add(Integer.parseInt(s.trim()));
            }
        }
        return out;
    }
}
