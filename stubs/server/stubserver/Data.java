// The stand-in servers' data set (stubs/data/*.json), read once per class loader.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Data {
    private static final Map<String, JsonElement> CACHE = new ConcurrentHashMap<>();

    private Data() {
    }

    /** stubs/data/NAME.json */
    public static JsonElement load(String name) {
        return CACHE.computeIfAbsent(name, n -> {
            try {
                String dir = System.getProperty("stub.data", "stubs/data");
                return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, n + ".json")),
                        StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Every film and series (titles.json). */
    public static List<JsonObject> titles() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : load("titles").getAsJsonArray()) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    public static JsonObject title(int id) {
        for (JsonObject t : titles()) {
            if (t.get("id").getAsInt() == id) {
                return t;
            }
        }
        return null;
    }

    public static JsonArray array(String name) {
        return load(name).getAsJsonArray();
    }
}
