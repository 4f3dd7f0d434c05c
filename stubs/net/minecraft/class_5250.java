// Stand-in for Minecraft's MutableText (class_5250).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5250 implements class_2561 {
    // en_us.json contents per namespace, loaded once on first use.
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();

    private final String content;
    private final boolean translatable;
    private final List<class_2561> siblings = new ArrayList<>();
    private int color = -1;

    class_5250(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_54663(int rgb) {
        color = rgb;
        return this;
    }

    /**
     * The game keeps color inside a style, not in this field, which is -1 when unset.
     */
    public int getColor() {
        return color;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(translatable ? translate(content) : content);
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    // Keys carry their namespace in one of their segments ("item.cobblemon_snap.camera"), so try each.
    private static String translate(String key) {
        // Unlike the game, which uses the active language, this reads only en_us.json files found
        // on the classpath. For "item.cobblemon_snap.camera" it loads item, cobblemon_snap and
        // camera in turn, and the first file holding the key wins.
        for (String segment : key.split("\\.")) {
            String value = LANG.computeIfAbsent(segment, class_5250::load).get(key);
            if (value != null) {
                return value;
            }
        }
        return key;
    }

    private static Map<String, String> load(String namespace) {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Enumeration<URL> files = (loader != null ? loader : class_5250.class.getClassLoader())
                    .getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            // A missing or broken language file just leaves keys untranslated.
        }
        return map;
    }
}
