/*
 * Starts the game once through Launcher with a blank 1280×720 frame. It then checks two things:
 * that loading the mod registered a single client config with the expected defaults and timeout
 * range, and how the glossary matches terms from the language files under sample/game.
 */
package com.lorsaren.aitranslator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorsaren.aitranslator.config.TranslatorConfig;
import com.lorsaren.aitranslator.network.TranslationGlossary;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

class TranslatorModTest {

    @BeforeAll
    static void loadTheMod() throws Exception {
        // Set before the launcher starts, so assets, including the glossary's language files, come
        // from sample/game.
        System.setProperty("minecraft.assets", "sample/game");
        new Launcher(new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB), 2);
    }

    @Test
    void loadingRegistersTheClientConfigWithItsDefaults() {
        // Exactly one config, of CLIENT type, under this file name.
        assertEquals(List.of(new ModConfig(ModConfig.Type.CLIENT, TranslatorConfig.SPEC, "aitranslator-client.toml")),
                ModLoadingContext.get().configs);
        assertEquals("http://localhost:11434/v1/chat/completions", TranslatorConfig.API_ENDPOINT.get());
        assertEquals("minicpm-v", TranslatorConfig.MODEL.get());
        assertEquals("aya-expanse:8b", TranslatorConfig.TRANSLATION_MODEL.get());
        // Default 120 lies inside the 10 to 300 range; ScreensTest shows saved values being
        // clamped to these bounds.
        assertEquals(List.of(120, 10, 300), List.of(TranslatorConfig.REQUEST_TIMEOUT_SECONDS.get(),
                TranslatorConfig.REQUEST_TIMEOUT_SECONDS.min, TranslatorConfig.REQUEST_TIMEOUT_SECONDS.max));
        assertEquals("French", TranslatorConfig.DEFAULT_TARGET_LANG.get());
    }

    @Test
    void glossaryMatchesWholeTranslatedTermsOnly() {
        // sample/game has Stone, Stone Pickaxe, Bow (shorter than 4) and Trident (the same in French)
        TranslationGlossary french = TranslationGlossary.forLanguage("French").join();
        Map<String, String> matches = french.findMatches("Craft a STONE pickaxe, a bow and a trident").stream()
                .collect(Collectors.toMap(pair -> pair[0], pair -> pair[1]));
        // Matching ignores case, so "STONE pickaxe" yields both "Stone Pickaxe" and "Stone". "bow"
        // is left out as too short, and "trident" because its French is unchanged.
        assertEquals(Map.of("Stone Pickaxe", "Pioche en pierre", "Stone", "Pierre"), matches);
        // Only whole terms match, so "stones" and "pickaxes" give nothing.
        assertEquals(List.of(), french.findMatches("stones and pickaxes"));

        // English gives no pairs, and an unknown language gives an empty glossary rather than
        // failing.
        assertEquals(List.of(), TranslationGlossary.forLanguage("English").join().findMatches("Stone"));
        assertEquals(List.of(), TranslationGlossary.forLanguage("Klingon").join().findMatches("Stone"));
    }
}
