package com.lorsaren.aitranslator.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsaren.aitranslator.TranslatorMod;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A read-only glossary built from the currently-loaded resources: every string that appears
 * in both the English {@code lang/en_us.json} and the corresponding target-language
 * file of the same namespace is recorded as a known translation pair.
 *
 * <p>Built lazily once per target language (on a background thread, so the first call never
 * blocks the caller) and cached; subsequent calls for the same language return the cached future.
 */
public final class TranslationGlossary {

    /** Shortest English string considered as a glossary key. */
    private static final int MIN_MATCH_LENGTH = 4;

    /** Cap on how many matches {@link #findMatches(String)} returns. */
    private static final int MAX_MATCHES = 12;

    private static final TranslationGlossary EMPTY = new TranslationGlossary(List.of());

    /**
     * Maps the human-readable target language name to the Minecraft lang-file locale code.
     * Languages missing from this map get an empty glossary.
     */
    private static final Map<String, String> DISPLAY_NAME_TO_LOCALE = Map.ofEntries(
            Map.entry("English", "en_us"),
            Map.entry("French", "fr_fr"),
            Map.entry("Spanish", "es_es"),
            Map.entry("German", "de_de"),
            Map.entry("Italian", "it_it"),
            Map.entry("Portuguese", "pt_br"),
            Map.entry("Dutch", "nl_nl"),
            Map.entry("Russian", "ru_ru"),
            Map.entry("Chinese", "zh_cn"),
            Map.entry("Japanese", "ja_jp"),
            Map.entry("Korean", "ko_kr"),
            Map.entry("Arabic", "ar_sa"),
            Map.entry("Hindi", "hi_in"),
            Map.entry("Turkish", "tr_tr"),
            Map.entry("Polish", "pl_pl"),
            Map.entry("Swedish", "sv_se"),
            Map.entry("Norwegian", "nb_no"),
            Map.entry("Danish", "da_dk"),
            Map.entry("Finnish", "fi_fi"),
            Map.entry("Czech", "cs_cz"),
            Map.entry("Romanian", "ro_ro"),
            Map.entry("Ukrainian", "uk_ua"),
            Map.entry("Vietnamese", "vi_vn"),
            Map.entry("Thai", "th_th"),
            Map.entry("Indonesian", "id_id"),
            Map.entry("Malay", "ms_my"),
            Map.entry("Greek", "el_gr"),
            Map.entry("Hebrew", "he_il"),
            Map.entry("Hungarian", "hu_hu")
    );

    /**
     * englishLower is precomputed so lookups do not lowercase every key again.
     */
    private record Entry(String english, String englishLower, String target) {}

    /**
     * cached and cachedForLanguage are read and written only inside the synchronized forLanguage.
     */
    private static CompletableFuture<TranslationGlossary> cached;
    private static String cachedForLanguage;

    private final List<Entry> entries;

    private TranslationGlossary(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * Returns the (possibly still-loading) glossary for {@code targetLangDisplayName}, kicking off
     * the build on a background thread the first time this language is seen (and again whenever
     * the target language changes).
     */
    public static synchronized CompletableFuture<TranslationGlossary> forLanguage(String targetLangDisplayName) {
        // Only one language is cached. Switching A to B and back to A rebuilds A. Futures already
        // handed out for the old language are left to finish.
        if (cached == null || !targetLangDisplayName.equals(cachedForLanguage)) {
            cachedForLanguage = targetLangDisplayName;
            // build never throws, so callers can join this future without handling a failed build.
            cached = CompletableFuture.supplyAsync(() -> build(targetLangDisplayName));
        }
        return cached;
    }

    /**
     * Returns up to {@value #MAX_MATCHES} {@code [englishKey, translation]} pairs whose
     * English key appears (whole-word, case-insensitive) in {@code parsedText}.
     */
    public List<String[]> findMatches(String parsedText) {
        if (parsedText == null || parsedText.isBlank() || entries.isEmpty()) return List.of();
        // Entries were lowercased with Locale.ROOT at build time, so lowercasing the text the same
        // way makes matching case-insensitive.
        String haystack = parsedText.toLowerCase(Locale.ROOT);
        List<String[]> result = new ArrayList<>();
        for (Entry e : entries) {
            if (containsWholeWord(haystack, e.englishLower())) {
                result.add(new String[]{e.english(), e.target()});
                // Entries are in HashMap iteration order, so which pairs survive the cap is not
                // otherwise ordered.
                if (result.size() >= MAX_MATCHES) break;
            }
        }
        return result;
    }

    /** True if {@code needle} appears in {@code haystack} with no letter/digit characters on either side. */
    private static boolean containsWholeWord(String haystack, String needle) {
        int idx = haystack.indexOf(needle);
        while (idx != -1) {
            // For example, needle "iron" occurs inside "environment", but the preceding 'v' is a
            // letter, so that occurrence is rejected.
            boolean leftOk = idx == 0 || !Character.isLetterOrDigit(haystack.charAt(idx - 1));
            int end = idx + needle.length();
            boolean rightOk = end == haystack.length() || !Character.isLetterOrDigit(haystack.charAt(end));
            if (leftOk && rightOk) return true;
            // Advancing by one, not by the needle length, also tries overlapping occurrences.
            idx = haystack.indexOf(needle, idx + 1);
        }
        return false;
    }

    private static TranslationGlossary build(String targetLangDisplayName) {
        try {
            String targetLocale = DISPLAY_NAME_TO_LOCALE.get(targetLangDisplayName);
            // Unknown names and English itself return the shared empty glossary without scanning
            // any resources.
            if (targetLocale == null || targetLocale.equals("en_us")) return EMPTY;

            ResourceManager rm = Minecraft.m_91087_().m_91098_();
            Map<ResourceLocation, Resource> langFiles = rm.m_214159_(
                    "lang", loc -> loc.m_135815_().endsWith(".json"));

            String enPath = "lang/en_us.json";
            String targetPath = "lang/" + targetLocale + ".json";

            // Both maps are keyed by namespace. English and target files pair up only when they
            // share a namespace.
            Map<String, Resource> englishByMod = new HashMap<>();
            Map<String, Resource> targetByMod = new HashMap<>();
            for (Map.Entry<ResourceLocation, Resource> e : langFiles.entrySet()) {
                String path = e.getKey().m_135815_();
                if (path.equals(enPath)) {
                    englishByMod.put(e.getKey().m_135827_(), e.getValue());
                } else if (path.equals(targetPath)) {
                    targetByMod.put(e.getKey().m_135827_(), e.getValue());
                }
            }

            List<Entry> entries = new ArrayList<>();
            int modsWithTranslations = 0;
            for (Map.Entry<String, Resource> e : englishByMod.entrySet()) {
                Resource targetResource = targetByMod.get(e.getKey());
                if (targetResource == null) continue;

                Map<String, String> english = readLangJson(e.getValue());
                Map<String, String> target = readLangJson(targetResource);
                // An unreadable or malformed file skips only that namespace's pairs.
                if (english == null || target == null) continue;

                int before = entries.size();
                for (Map.Entry<String, String> entry : english.entrySet()) {
                    String original = entry.getValue();
                    String translated = target.get(entry.getKey());
                    // Skip missing or untranslated (identical to English) entries, and strings
                    // shorter than MIN_MATCH_LENGTH.
                    if (translated == null || translated.equals(original)) continue;
                    // Length is counted in chars, so "Iron" (4) is kept and "Axe" (3) is dropped.
                    if (original.length() < MIN_MATCH_LENGTH) continue;
                    // Duplicates are not merged. The same English text under two keys or
                    // namespaces gives two entries.
                    entries.add(new Entry(original, original.toLowerCase(Locale.ROOT), translated));
                }
                // Counts only namespaces that contributed at least one entry, for the log line.
                if (entries.size() > before) modsWithTranslations++;
            }

            TranslatorMod.LOGGER.info("Translation glossary built for {} ({}): {} entries from {} mod(s)",
                    targetLangDisplayName, targetLocale, entries.size(), modsWithTranslations);
            return new TranslationGlossary(entries);
        } catch (Exception e) {
            TranslatorMod.LOGGER.error("Failed to build translation glossary", e);
            return EMPTY;
        }
    }

    /** Reads a lang resource's JSON object into a flat key→value map, or null on failure. */
    private static Map<String, String> readLangJson(Resource resource) {
        try (InputStreamReader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            // A top-level value that is not an object throws here, so the method returns null.
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, String> map = new HashMap<>(obj.size());
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                JsonElement value = e.getValue();
                // Objects, arrays and JSON null are dropped. Numbers and booleans are kept as
                // their string form.
                if (value.isJsonPrimitive()) {
                    map.put(e.getKey(), value.getAsString());
                }
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
