package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.Resource;

/**
 * Stand-in for Minecraft's text component (the host can't be had here): literal text, or a translation
 * key shown in English from the loaded {@code lang/en_us.json} files (the key itself when none has it).
 */
public class Component implements FormattedText {

    private static Map<String, String> english;

    private final Supplier<String> text;

    private Component(Supplier<String> text) { this.text = text; }

    public static Component m_237115_(String key) { return new Component(() -> english().getOrDefault(key, key)); }
    public static Component m_237113_(String text) { return new Component(() -> text); }
    public static Component m_237119_() { return m_237113_(""); }

    @Override
    public String getString() { return text.get(); }

    private static synchronized Map<String, String> english() {
        // The table is read once and kept, so language files changed later are not seen, while
        // Minecraft reloads its language on each resource reload.
        if (english == null) {
            english = new HashMap<>();
            for (Resource lang : Minecraft.m_91087_().m_91098_()
                    .m_214159_("lang", location -> location.m_135815_().equals("lang/en_us.json")).values()) {
                try (Reader in = new InputStreamReader(lang.m_215507_(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(in).getAsJsonObject().entrySet()
                            .forEach(e -> english.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return english;
    }
}
