// Stand-in for the film and match sites the app scrapes: www.tuktukcima.com and web.animerco.org
// (listings, search, title/season/episode pages, watch page, player page and its HLS playlists),
// shahiid4u.net (search, listings, title pages, watch and iframe pages, the .mp4), shahidd4u.net
// (download pages and files) and can2025.aflam4you.net (matches, channels, their player pages).
// Pages have the shape the app's selectors read and are computed from stubs/data (titles.json,
// anime.json: more anime the film sites carry, football.json).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class HtmlSites {
    static final String CIMA = "https://www.tuktukcima.com", ANIMERCO = "https://web.animerco.org",
            SHAHID = "https://shahiid4u.net", DL = "https://shahidd4u.net", AFLAM = "https://can2025.aflam4you.net",
            IMG = "https://image.tmdb.org/t/p/w500";
    static final int PER_PAGE = 2, CHANNELS_PER_PAGE = 6;
    static final String[] QUALITIES = {"1080p", "720p", "480p"};
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    /**
     * Every .mp4 answer here is these few bytes, a file-type box followed by an empty media-data
     * box, so it holds no playable track, unlike a real video download.
     */
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm',
            'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
    static final Map<Integer, String> GENRES = Map.ofEntries(Map.entry(28, "أكشن"), Map.entry(12, "مغامرة"),
            Map.entry(16, "رسوم متحركة"), Map.entry(35, "كوميديا"), Map.entry(80, "جريمة"), Map.entry(18, "دراما"),
            Map.entry(10751, "عائلي"), Map.entry(14, "فانتازيا"), Map.entry(10402, "موسيقى"), Map.entry(9648, "غموض"),
            Map.entry(10749, "رومانسي"), Map.entry(878, "خيال علمي"), Map.entry(53, "إثارة"),
            Map.entry(10759, "أكشن ومغامرة"), Map.entry(10764, "واقع"), Map.entry(10767, "حواري"));

    private HtmlSites() {
    }

    static void register(Map<String, StubServer.Site> sites) {
        sites.put("tuktukcima.com", HtmlSites::cima);
        sites.put("web.animerco.org", HtmlSites::animerco);
        sites.put("shahiid4u.net", HtmlSites::shahid);
        sites.put("shahidd4u.net", HtmlSites::downloads);
        sites.put("can2025.aflam4you.net", HtmlSites::aflam);
    }

    // ---- data ----

    static List<JsonObject> catalog() {
        List<JsonObject> all = Data.titles();
        for (JsonElement e : Data.array("anime")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    static String s(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    static boolean tv(JsonObject t) {
        return s(t, "media_type").equals("tv");
    }

    static boolean genre(JsonObject t, int g) {
        for (JsonElement e : t.getAsJsonArray("genre_ids")) {
            if (e.getAsInt() == g) return true;
        }
        return false;
    }

    static boolean anime(JsonObject t) {
        return genre(t, 16) && s(t, "original_language").equals("ja");
    }

    static String word(JsonObject t) {
        return !tv(t) ? "فيلم" : anime(t) ? "انمي" : genre(t, 10764) || genre(t, 10767) ? "برنامج" : "مسلسل";
    }

    static boolean shared(JsonObject a, JsonObject b) {
        for (JsonElement g : a.getAsJsonArray("genre_ids")) {
            if (genre(b, g.getAsInt())) return true;
        }
        return false;
    }

    static String year(JsonObject t) {
        return s(t, "date").substring(0, 4);
    }

    static String slug(JsonObject t) {
        return s(t, "title").toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    static JsonObject find(JsonArray a, String key, int n) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get(key).getAsInt() == n) return e.getAsJsonObject();
        }
        return null;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static List<JsonObject> where(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : catalog()) {
            if (p.test(t)) out.add(t);
        }
        return out;
    }

    /** A title, or one of its seasons (season > 0) or episodes (episode > 0); rest = path after it. */
    static final class Ref {
        final JsonObject t;
        final int season, episode;
        final String rest;

        Ref(JsonObject t, int season, int episode, String rest) {
            this.t = t;
            this.season = season;
            this.episode = episode;
            this.rest = rest;
        }

        /** "/movie/slug" or "/series/slug[/season-N[/episode-M]]" */
        String path() {
            return (tv(t) ? "/series/" : "/movie/") + slug(t) + (season > 0 ? "/season-" + season : "")
                    + (episode > 0 ? "/episode-" + episode : "");
        }

        String caption() {
            if (!tv(t)) return "فيلم " + (anime(t) ? "انمي " : "") + s(t, "title") + " " + year(t) + " مترجم";
            return word(t) + " " + s(t, "title") + (season > 0 ? " الموسم " + season : "")
                    + (episode > 0 ? " الحلقة " + episode : "") + " مترجم";
        }

        boolean playable() {
            return !tv(t) || episode > 0;
        }

        List<JsonObject> seasons() {
            return tv(t) ? list(t.getAsJsonArray("seasons")) : new ArrayList<>();
        }

        List<JsonObject> episodes() {
            return list(find(t.getAsJsonArray("seasons"), "season_number", season).getAsJsonArray("episodes"));
        }
    }

    static Ref ref(String path) {
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        if (seg.length < 2 || !seg[0].matches("movie|series")) return null;
        for (JsonObject t : catalog()) {
            if (tv(t) != seg[0].equals("series") || !slug(t).equals(seg[1])) continue;
            int i = 2, sn = 0, en = 0;
            if (tv(t) && i < seg.length && seg[i].matches("season-\\d+")) {
                sn = Integer.parseInt(seg[i++].substring(7));
                JsonObject se = find(t.getAsJsonArray("seasons"), "season_number", sn);
                if (se == null) return null;
                if (i < seg.length && seg[i].matches("episode-\\d+")) {
                    en = Integer.parseInt(seg[i++].substring(8));
                    if (find(se.getAsJsonArray("episodes"), "episode_number", en) == null) return null;
                }
            }
            return new Ref(t, sn, en, String.join("/", Arrays.copyOfRange(seg, i, seg.length)));
        }
        return null;
    }

    static Ref playable(String path) {
        Ref f = ref(path);
        return f != null && f.rest.isEmpty() && f.playable() ? f : null;
    }

    /** One listing entry: caption, link, poster, and the text a search looks in. */
    static final class Card {
        final String caption, href, img, hay;

        Card(Ref f, String href) {
            this.caption = f.caption();
            this.href = href;
            this.img = IMG + s(f.t, "poster_path");
            this.hay = (caption + " " + s(f.t, "title_ar")).toLowerCase();
        }
    }

    static List<Card> cards(List<JsonObject> titles, String base, String end) {
        List<Card> out = new ArrayList<>();
        for (JsonObject t : titles) {
            Ref f = new Ref(t, 0, 0, "");
            out.add(new Card(f, base + f.path() + end));
        }
        return out;
    }

    /** Every query word found in the entry counts; words with Latin letters or digits must all be found
     * (only Arabic words in the query: all must be found). Best matches first. */
    static List<Card> search(List<Card> cards, String query) {
        String[] words = (query == null ? "" : query).toLowerCase().trim().split("\\s+");
        boolean latin = Arrays.stream(words).anyMatch(w -> w.matches(".*[a-z0-9].*"));
        List<Card> out = new ArrayList<>();
        List<Integer> score = new ArrayList<>();
        for (Card c : cards) {
            int n = 0;
            boolean ok = words.length > 0 && !words[0].isEmpty();
            for (String w : words) {
                if (c.hay.contains(w)) n++;
                else if (!latin || w.matches(".*[a-z0-9].*")) ok = false;
            }
            if (ok) {
                int at = 0;
                while (at < score.size() && score.get(at) >= n) at++;
                out.add(at, c);
                score.add(at, n);
            }
        }
        return out;
    }

    static <T> List<T> slice(List<T> all, int page, int per) {
        int from = Math.max(0, (page - 1) * per);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + per));
    }

    static int pages(int n, int per) {
        return Math.max(1, (n + per - 1) / per);
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html><html lang=\"ar\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body>");
    }

    static Reply page(StringBuilder sb) {
        return Reply.html(sb.append("</body></html>").toString());
    }

    static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    static Reply hls(String file) {
        String type = "application/vnd.apple.mpegurl";
        if (file.equals("master.m3u8")) {
            return Reply.text(type, "#EXTM3U\n#EXT-X-VERSION:3\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n360p.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720\n720p.m3u8\n");
        }
        if (file.matches("(360|720)p\\.m3u8")) {
            return Reply.text(type, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:2.0,\n" + file.replace(".m3u8", "-0.ts") + "\n#EXT-X-ENDLIST\n");
        }
        if (file.matches("(360|720)p-0\\.ts")) {
            // Each segment is two MPEG-TS null packets with no audio or video, so players get a
            // well-formed but empty stream, unlike a real broadcast or episode.
            byte[] ts = new byte[188 * 2];
            Arrays.fill(ts, (byte) 0xFF);
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47;
                ts[i + 1] = 0x1F;
                ts[i + 3] = 0x10;
            }
            return bytes("video/mp2t", ts);
        }
        return Reply.notFound();
    }

    /** A player page whose video loads the stream (and asks for it at once, as hls.js would). */
    static Reply player(String title, String src) {
        return page(head(title).append("<div id=\"player\"><video id=\"video\" controls autoplay playsinline src=\"")
                .append(src).append("\"></video></div><script>fetch(\"").append(src)
                .append("\").catch(function(e){});</script>"));
    }

    static Matcher pagePath(String path) {
        Matcher m = Pattern.compile("^(.*?)(?:/page/(\\d+))?/*$").matcher(path);
        m.matches();
        return m;
    }

    // ---- www.tuktukcima.com (and the same page shapes on web.animerco.org) ----

    /** A poster block; with a label (season blocks) the label goes in an h3 instead of the h2.title. */
    static String block(Card c, String label) {
        return "<li><div class=\"Block--Item\"><a href=\"" + esc(c.href) + "\" title=\"" + esc(c.caption)
                + "\"><div class=\"Poster--Block\"><img data-src=\"" + esc(c.img) + "\" alt=\"\"></div>"
                + "<div class=\"Block--Info\">" + (label != null ? "<h3>" + label + "</h3>"
                : "<h2 class=\"title\">" + esc(c.caption) + "</h2>") + "</div></a></div></li>";
    }

    static String blocks(List<Card> cards) {
        StringBuilder sb = new StringBuilder("<ul class=\"Blocks--List\">");
        cards.forEach(c -> sb.append(block(c, null)));
        return sb.append("</ul>").toString();
    }

    /** A listing page; past the last page it has no Blocks--List. */
    static Reply cimaListing(String title, List<Card> all, int page, String link) {
        StringBuilder sb = head(title).append("<h1 class=\"PageTitle\">").append(esc(title)).append("</h1>");
        List<Card> part = slice(all, page, PER_PAGE);
        if (!part.isEmpty()) sb.append(blocks(part));
        int n = pages(all.size(), PER_PAGE);
        if (n > 1) {
            sb.append("<div class=\"pagination\">");
            for (int i = 1; i <= n; i++) {
                sb.append("<a class=\"page-numbers").append(i == page ? " current" : "").append("\" href=\"")
                        .append(esc(link)).append(i).append("\">").append(i).append("</a>");
            }
            sb.append("</div>");
        }
        return page(sb);
    }

    static Reply cima(Req r) {
        Matcher m = pagePath(r.path);
        String p = m.group(1);
        int page = m.group(2) != null ? Integer.parseInt(m.group(2)) : r.intQ("page", 1);
        if (p.isEmpty() && r.q("s") != null) {
            List<Card> all = new ArrayList<>();
            for (JsonObject t : catalog()) {
                Ref f = new Ref(t, 0, 0, "");
                all.add(new Card(f, CIMA + f.path() + "/"));
                for (JsonObject se : f.seasons()) {
                    Ref sf = new Ref(t, se.get("season_number").getAsInt(), 0, "");
                    all.add(new Card(sf, CIMA + sf.path() + "/"));
                }
            }
            return cimaListing("نتائج البحث عن " + r.q("s"), search(all, r.q("s")), page, CIMA + "/?s=" + r.q("s") + "&page=");
        }
        if (p.isEmpty()) {
            List<JsonObject> all = catalog();
            all.sort(Comparator.comparing((JsonObject t) -> s(t, "date")).reversed());
            return cimaListing("توك توك سينما", cards(all, CIMA, "/"), page, CIMA + "/?page=");
        }
        if (p.equals("/category/anime-6/افلام-انمي")) {
            return cimaListing("افلام انمي", cards(where(t -> anime(t) && !tv(t)), CIMA, "/"), page, CIMA + p + "/?page=");
        }
        if (p.equals("/sercat/قائمة-الانمي")) {
            return cimaListing("قائمة الانمي", cards(where(t -> anime(t) && tv(t)), CIMA, "/"), page, CIMA + p + "/?page=");
        }
        if (p.matches("/(netflix|disney)")) {
            String c = p.substring(1);
            return cimaListing(c.equals("netflix") ? "نتفليكس" : "ديزني", cards(where(t -> t.has("collections")
                    && t.getAsJsonArray("collections").toString().contains("\"" + c + "\"")), CIMA, "/"), page, CIMA + p + "/?page=");
        }
        return filmSite(r, CIMA);
    }

    /** Title, season, episode, watch and player pages and the player's HLS files under base. */
    static Reply filmSite(Req r, String base) {
        String p = r.path;
        if (p.startsWith("/embed/")) {
            Ref f = playable(p.substring(6));
            return f == null ? Reply.notFound() : player(f.caption(), base + "/hls" + f.path() + "/master.m3u8");
        }
        if (p.startsWith("/hls/")) {
            int k = p.lastIndexOf('/');
            return playable(p.substring(4, k)) == null ? Reply.notFound() : hls(p.substring(k + 1));
        }
        Ref f = ref(p);
        if (f == null || !f.rest.matches("|watch")) return Reply.notFound();
        String url = base + f.path() + "/";
        StringBuilder sb = head(f.caption() + " - توك توك سينما");
        if (f.rest.equals("watch")) {
            if (!f.playable()) return Reply.notFound();
            return page(sb.append("<h1 class=\"post-title\"><a href=\"").append(url).append("\">").append(esc(f.caption()))
                    .append("</a></h1><div class=\"player--iframe\"><iframe src=\"").append(base).append("/embed")
                    .append(f.path()).append("/\" frameborder=\"0\" allowfullscreen></iframe></div>"));
        }
        JsonObject t = f.t;
        sb.append("<div class=\"MainSingle\"><div class=\"left\"><div class=\"image\"><img src=\"").append(IMG)
                .append(s(t, "poster_path")).append("\" alt=\"\"></div></div><div class=\"right\"><h1 class=\"post-title\"><a href=\"")
                .append(url).append("\">").append(esc(f.caption())).append("</a></h1><div class=\"story\"><p>")
                .append(esc(s(t, "overview_ar"))).append("</p></div><ul class=\"RightTaxContent\"><li><span>موعد الصدور :</span><a href=\"")
                .append(base).append("/release-year/").append(year(t)).append("/\">").append(year(t))
                .append("</a></li></ul><ul class=\"catssection\"><li><span>الانواع :</span>");
        for (JsonElement g : t.getAsJsonArray("genre_ids")) {
            String name = GENRES.getOrDefault(g.getAsInt(), "منوعات");
            sb.append("<a href=\"").append(base).append("/genre/").append(g.getAsInt()).append("/\">").append(name).append("</a>");
        }
        sb.append("</li></ul>");
        if (f.playable()) {
            sb.append("<a class=\"watchBTn\" href=\"").append(url).append("watch/\">مشاهدة</a>")
                    .append("<a class=\"btn btn-main m-3 px-4 py-2 fw-bold\" href=\"").append(DL).append("/download")
                    .append(f.path()).append("/\">تحميل</a>");
        }
        sb.append("</div></div>");
        if (tv(t) && f.episode == 0) {
            sb.append("<section class=\"allseasonss\"><ul class=\"Blocks--List\">");
            for (JsonObject se : f.seasons()) {
                int n = se.get("season_number").getAsInt();
                Ref sf = new Ref(t, n, 0, "");
                sb.append(block(new Card(sf, base + sf.path() + "/"), "الموسم " + n));
            }
            sb.append("</ul></section>");
        }
        if (f.season > 0 && f.episode == 0) {
            sb.append("<section class=\"allepcont\"><div class=\"row\">");
            List<JsonObject> eps = f.episodes();
            for (int i = eps.size() - 1; i >= 0; i--) {
                int n = eps.get(i).get("episode_number").getAsInt();
                sb.append("<a href=\"").append(url).append("episode-").append(n).append("/\"><div class=\"image\"><img data-src=\"")
                        .append(IMG).append(s(t, "poster_path")).append("\" alt=\"\"></div><div class=\"ep-info\"><h3>الحلقة ")
                        .append(n).append(" - ").append(esc(s(eps.get(i), "name"))).append("</h3></div><div class=\"epnum\"><span>الحلقة</span>")
                        .append(n).append("</div></a>");
            }
            sb.append("</div></section>");
        }
        if (f.episode == 0) {
            List<JsonObject> rel = where(o -> !s(o, "id").equals(s(t, "id")) && shared(o, t));
            sb.append("<section class=\"otherser\">").append(blocks(cards(rel.subList(0, Math.min(6, rel.size())), base, "/")))
                    .append("</section>");
        }
        return page(sb);
    }

    // ---- web.animerco.org ----

    static Reply animerco(Req r) {
        Matcher m = pagePath(r.path);
        String p = m.group(1);
        int page = m.group(2) != null ? Integer.parseInt(m.group(2)) : r.intQ("page", 1);
        List<JsonObject> all;
        if (p.equals("/movies")) {
            all = where(t -> anime(t) && !tv(t));
            all.sort(Comparator.comparing((JsonObject t) -> -t.get("popularity").getAsDouble()));
        } else if (p.equals("/animes")) {
            all = where(t -> anime(t) && tv(t));
            if ("first_air_date".equals(r.q("meta_key"))) {
                all.sort(Comparator.comparing((JsonObject t) -> s(t, "date")));
                if ("desc".equals(r.q("order"))) java.util.Collections.reverse(all);
            }
        } else if (p.equals("/ratings")) {
            all = where(t -> anime(t) && (!"tv".equals(r.q("get")) || tv(t)));
            all.sort(Comparator.comparing((JsonObject t) -> -t.get("vote_average").getAsDouble()));
        } else {
            return filmSite(r, ANIMERCO);
        }
        if (page > pages(all.size(), PER_PAGE)) {
            return Reply.notFound();
        }
        // The pinned card above every listing: the most popular anime.
        List<JsonObject> top = where(HtmlSites::anime);
        top.sort(Comparator.comparing((JsonObject t) -> -t.get("popularity").getAsDouble()));
        StringBuilder sb = head("انمي ركو").append("<div class=\"pinned\">").append(animeCard(top.get(0)))
                .append("</div><div class=\"page-content\"><div class=\"row\">");
        slice(all, page, PER_PAGE).forEach(t -> sb.append(animeCard(t)));
        sb.append("</div></div><ul class=\"pagination\">");
        for (int i = 1; i <= pages(all.size(), PER_PAGE); i++) {
            sb.append("<li><a href=\"").append(ANIMERCO).append(p).append("/page/").append(i).append("/\">").append(i).append("</a></li>");
        }
        return page(sb.append("</ul>"));
    }

    static String animeCard(JsonObject t) {
        Ref f = new Ref(t, 0, 0, "");
        return "<div class=\"anime-card\"><a href=\"" + ANIMERCO + f.path() + "/\" data-src=\"" + IMG + s(t, "poster_path")
                + "\" title=\"" + esc(s(t, "title")) + "\"></a><div class=\"info\"><span class=\"anime-type\">"
                + (tv(t) ? "TV" : "Movie") + "</span><span class=\"anime-aired\">" + year(t) + "</span><h3>"
                + esc(s(t, "title")) + "</h3></div></div>";
    }

    // ---- shahiid4u.net ----

    static Reply shahid(Req r) {
        String p = r.path.replaceAll("/+$", "");
        int page = r.intQ("page", 1);
        if (p.isEmpty()) {
            List<JsonObject> all = catalog();
            all.sort(Comparator.comparing((JsonObject t) -> s(t, "date")).reversed());
            return shahidListing("شاهد فور يو", cards(all, SHAHID, ""), page);
        }
        if (p.equals("/search")) {
            return shahidListing("نتائج البحث", search(cards(catalog(), SHAHID, ""), r.q("s")), page);
        }
        if (p.equals("/category/افلام-عربي") || p.equals("/category/مسلسلات-عربي")) {
            boolean series = p.contains("مسلسلات");
            return shahidListing(p.substring(10).replace('-', ' '),
                    cards(where(t -> tv(t) == series && s(t, "original_language").equals("ar")), SHAHID, ""), page);
        }
        if (p.startsWith("/watch/")) {
            Ref f = playable(p.substring(6));
            return f == null ? Reply.notFound() : page(head(f.caption() + " - شاهد فور يو - Shahid4u")
                    .append("<h1 class=\"title\">").append(esc(f.caption())).append("</h1><div id=\"player\" class=\"player\"><iframe src=\"")
                    .append(SHAHID).append("/embed").append(f.path()).append("\" allowfullscreen></iframe></div>"));
        }
        if (p.startsWith("/embed/")) {
            Ref f = playable(p.substring(6));
            return f == null ? Reply.notFound() : player(f.caption(), SHAHID + "/videos" + f.path() + ".mp4");
        }
        if (p.startsWith("/videos/") && p.endsWith(".mp4")) {
            return playable(p.substring(7, p.length() - 4)) == null ? Reply.notFound() : bytes("video/mp4", MP4);
        }
        Ref f = ref(p);
        if (f == null || !f.rest.isEmpty()) return Reply.notFound();
        JsonObject t = f.t;
        StringBuilder sb = head(f.caption() + " - شاهد فور يو - Shahid4u").append("<div class=\"container\">")
                .append("<div class=\"w-100 bg-main rounded my-4 p-3\"><div class=\"poster\" style=\"background-image: url(")
                .append(IMG).append(s(t, "poster_path")).append(");\"></div><h1 class=\"title\">").append(esc(f.caption()))
                .append("</h1><p class=\"description\">").append(esc(s(t, "overview_ar"))).append("</p></div>");
        if (tv(t) && f.season == 0) {
            sb.append("<div class=\"w-100 bg-main rounded my-4 p-3\"><h2>المواسم</h2>");
            List<JsonObject> seasons = f.seasons();
            for (int i = seasons.size() - 1; i >= 0; i--) {
                int n = seasons.get(i).get("season_number").getAsInt();
                sb.append("<a class=\"season\" href=\"").append(SHAHID).append(f.path()).append("/season-").append(n)
                        .append("\">الموسم ").append(n).append("</a>");
            }
            sb.append("</div>");
        } else if (f.season > 0 && f.episode == 0) {
            sb.append("<div class=\"w-100 bg-main rounded my-4 p-3\"><h2>الحلقات</h2>");
            List<JsonObject> eps = f.episodes();
            for (int i = eps.size() - 1; i >= 0; i--) {
                int n = eps.get(i).get("episode_number").getAsInt();
                sb.append("<a class=\"episode\" href=\"").append(SHAHID).append(f.path()).append("/episode-").append(n)
                        .append("\">الحلقة ").append(n).append("</a>");
            }
            sb.append("</div>");
        }
        if (f.playable()) {
            sb.append("<div class=\"row\"><div class=\"actions col-12 col-lg-3\"><a class=\"btn btn-main\" href=\"").append(SHAHID)
                    .append("/watch").append(f.path()).append("\">مشاهدة</a><a class=\"btn btn-main m-3 px-4 py-2 fw-bold\" href=\"")
                    .append(DL).append("/download").append(f.path()).append("/\">تحميل</a></div></div>");
        }
        return page(sb.append("</div>"));
    }

    static Reply shahidListing(String title, List<Card> all, int page) {
        List<Card> part = slice(all, page, PER_PAGE);
        StringBuilder sb = head(title + " - شاهد فور يو - Shahid4u").append("<h1 class=\"page-title\">").append(esc(title)).append("</h1>");
        if (!part.isEmpty()) {
            sb.append("<div class=\"row shows-container\">");
            for (Card c : part) {
                sb.append("<div class=\"col-6 col-md-4 col-lg-20ps mb-3\"><a href=\"").append(esc(c.href))
                        .append("\" class=\"show-card\" style=\"background-image: url(").append(c.img)
                        .append(");\"><p class=\"title\">").append(esc(c.caption)).append("</p></a></div>");
            }
            sb.append("</div>");
        }
        return page(sb);
    }

    // ---- shahidd4u.net ----

    static Reply downloads(Req r) {
        String p = r.path.replaceAll("/+$", "");
        Matcher file = Pattern.compile("/(files|mirror)(/.*)/(\\d+p)\\.mp4").matcher(p);
        if (file.matches()) {
            return playable(file.group(2)) != null && Arrays.asList(QUALITIES).contains(file.group(3))
                    ? bytes("video/mp4", MP4) : Reply.notFound();
        }
        Ref f = p.startsWith("/download/") ? playable(p.substring(9)) : null;
        if (f == null) return Reply.notFound();
        StringBuilder sb = head(f.caption() + " - شاهد فور يو - Shahid4u").append("<div class=\"poster\" style=\"background-image: url(")
                .append(IMG).append(s(f.t, "poster_path")).append(");\"></div><h1 class=\"main-title\">").append(esc(f.caption()))
                .append("</h1><div class=\"down-container\">");
        for (String q : QUALITIES) {
            sb.append("<div class=\"qual\"><h1>تحميل بجودة ").append(q).append("</h1></div><div class=\"row justify-content-center m-0\">");
            String[][] servers = {{"files", "سيرفر مباشر"}, {"mirror", "سيرفر بديل"}};
            for (String[] sv : servers) {
                sb.append("<a class=\"btn-down\" href=\"").append(DL).append('/').append(sv[0]).append(f.path()).append('/')
                        .append(q).append(".mp4\"><div class=\"info\"><span>").append(sv[1]).append("</span><small>").append(q)
                        .append("</small></div></a>");
            }
            sb.append("</div>");
        }
        return page(sb.append("</div>"));
    }

    // ---- can2025.aflam4you.net ----

    static JsonObject football() {
        return Data.load("football").getAsJsonObject();
    }

    static Reply aflam(Req r) {
        String p = r.path.replaceAll("/+$", "");
        List<JsonObject> matches = list(football().getAsJsonArray("matches"));
        List<JsonObject> channels = list(football().getAsJsonArray("channels"));
        if (p.isEmpty()) {
            StringBuilder sb = head("مباريات اليوم - افلام فور يو").append("<div class=\"alba_sports_events\">");
            for (JsonObject m : matches) {
                String st = s(m, "status");
                sb.append("<div class=\"alba_sports_events-event_item\"><a class=\"alba_sports_events_link\" href=\"").append(AFLAM)
                        .append("/match/").append(s(m, "id")).append("\" title=\"").append(esc(s(m, "team1") + " vs " + s(m, "team2")))
                        .append("\"></a>").append(team(m, "team1", "team-first")).append("<div class=\"match-center\"><div class=\"matchTime\">")
                        .append(s(m, "time")).append("</div><div class=\"date stay ")
                        .append(st.equals("live") ? "live\">مباشـر" : st.equals("finished") ? "end\">انتهت" : "not-started\">لم تبدأ بعد")
                        .append("</div></div>").append(team(m, "team2", "team-second")).append("</div>");
            }
            return page(sb.append("</div>"));
        }
        if (p.equals("/topvideos.html")) {
            int page = r.intQ("page", 1), n = pages(channels.size(), CHANNELS_PER_PAGE);
            StringBuilder sb = head("القنوات - افلام فور يو").append("<ul id=\"pm-grid\" class=\"pm-ul-browse-videos\">");
            for (JsonObject c : slice(channels, page, CHANNELS_PER_PAGE)) {
                String href = "/watch.php?vid=" + s(c, "vid"), name = esc(s(c, "name"));
                sb.append("<li><div class=\"pm-li-video\"><div class=\"pm-video-thumb\"><a href=\"").append(href).append("\" title=\"")
                        .append(name).append("\"><img src=\"").append(AFLAM).append("/uploads/thumbs/").append(s(c, "vid"))
                        .append(".png\" alt=\"").append(name).append("\"></a></div><div class=\"caption\"><h3><a href=\"").append(href)
                        .append("\">").append(name).append("</a></h3></div></div></li>");
            }
            sb.append("</ul><ul class=\"pagination\">");
            for (int i = 1; i <= n; i++) {
                sb.append("<li").append(i == page ? " class=\"active\"" : "").append("><a href=\"topvideos.html?&page=").append(i)
                        .append("\">").append(i).append("</a></li>");
            }
            if (page < n) sb.append("<li><a href=\"topvideos.html?&page=").append(page + 1).append("\">&raquo;</a></li>");
            return page(sb.append("</ul>"));
        }
        if (p.startsWith("/match/")) {
            JsonObject m = find(football().getAsJsonArray("matches"), "id", p.substring(7).matches("\\d+") ? Integer.parseInt(p.substring(7)) : -1);
            if (m == null) return Reply.notFound();
            String title = s(m, "team1") + " vs " + s(m, "team2");
            if (s(m, "status").equals("live")) return player(title, AFLAM + "/hls/match-" + s(m, "id") + "/master.m3u8");
            return page(head(title).append("<h1>").append(esc(title)).append("</h1><p class=\"match-status\">")
                    .append(s(m, "status").equals("finished") ? "انتهت المباراة" : "المباراة لم تبدأ بعد، موعدها " + s(m, "time")).append("</p>"));
        }
        if (p.equals("/watch.php")) {
            JsonObject c = channel(channels, r.q("vid"));
            return c == null ? Reply.notFound() : player(s(c, "name"), AFLAM + "/hls/ch-" + s(c, "vid") + "/master.m3u8");
        }
        Matcher h = Pattern.compile("/hls/(match|ch)-([^/]+)/([^/]+)").matcher(p);
        if (h.matches()) {
            boolean ok = h.group(1).equals("ch") ? channel(channels, h.group(2)) != null
                    : h.group(2).matches("\\d+") && find(football().getAsJsonArray("matches"), "id", Integer.parseInt(h.group(2))) != null;
            return ok ? hls(h.group(3)) : Reply.notFound();
        }
        if (p.matches("/logos/[a-z-]+\\.png") || p.matches("/uploads/thumbs/[a-z0-9-]+\\.png")) {
            // Every logo and thumbnail path matching these patterns gets the same fixed PNG here,
            // whatever team or channel it names.
            return bytes("image/png", PNG);
        }
        return Reply.notFound();
    }

    static JsonObject channel(List<JsonObject> channels, String vid) {
        for (JsonObject c : channels) {
            if (s(c, "vid").equals(vid)) return c;
        }
        return null;
    }

    static String team(JsonObject m, String k, String cls) {
        return "<div class=\"team-aria " + cls + "\"><div class=\"alba-team_logo\"><img src=\"/logos/" + s(m, k + "_logo")
                + ".png\" alt=\"\"></div><h2 class=\"alba_sports_events-team_title\">" + esc(s(m, k)) + "</h2></div>";
    }
}
