/*
 * Each test starts a fresh game through Launcher with a blank frame, resets three config values,
 * and drives the game with text commands: key, type, click and render. Clicking works by finding a
 * rendered line of the form "(x, y) text" in the render output and clicking just inside that
 * point. The tests check which screen is current after each step and which config values end up
 * saved.
 */
package com.lorsaren.aitranslator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsaren.aitranslator.config.TranslatorConfig;

import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The hotkeys, the config panel and its help popup, used as a player uses them. */
class ScreensTest {

    private Launcher game;

    @BeforeEach
    void startGame() throws Exception {
        System.setProperty("minecraft.assets", "sample/game");
        game = new Launcher(new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB), 2);
        // Resets these values so each test starts from the same state, whatever an earlier test
        // saved.
        TranslatorConfig.MODEL.set("minicpm-v");
        TranslatorConfig.REQUEST_TIMEOUT_SECONDS.set(120);
        TranslatorConfig.DEFAULT_TARGET_LANG.set("French");
    }

    private static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    /** Clicks the first text on screen that reads exactly {@code text}. */
    private void click(String text) throws Exception {
        // The pattern needs the line's whole text to be exactly the given text, so "Save" does not
        // match a longer label. Only the first match is used.
        Matcher at = Pattern.compile("\\((\\d+), (\\d+)\\) " + Pattern.quote(text) + "\n").matcher(game.run("render"));
        assertTrue(at.find(), text + " is not on screen");
        // Offsets the click into the text. For example, text drawn at (100, 50) is clicked at
        // (102, 54).
        game.run("click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 4));
    }

    private void retype(String oldValue, String newValue) throws Exception {
        click(oldValue);
        // One Backspace per old character, meant to empty the focused field before the new value
        // is typed.
        for (int i = 0; i < oldValue.length(); i++) game.run("key 259"); // 259 = Backspace
        game.run("type " + newValue);
    }

    @Test
    void hotkeysOpenTheOverlayOverTheOpenScreenAndTheConfigPanelInGame() throws Exception {
        // Exactly the two hotkeys are registered.
        assertEquals(2, game.keyMappings.size());
        game.run("key 75");
        Screen config = screen();
        assertInstanceOf(ConfigScreen.class, config);
        // G works over the open config panel and opens the overlay above it.
        game.run("key 71");
        Screen overlay = screen();
        assertInstanceOf(SelectionScreen.class, overlay);
        // A second G while the overlay is open leaves that same overlay in place.
        game.run("key 71");
        assertSame(overlay, screen());
        // Escape (256) returns to the config panel instance the overlay was opened over.
        game.run("key 256");
        assertSame(config, screen());
        // K is ignored while any screen is open.
        game.run("key 75");
        assertSame(config, screen());
        click("minicpm-v");
        // With a text field focused, key 71 is typing, so no overlay opens.
        game.run("key 71"); // typing a "g" into the field
        assertSame(config, screen());
    }

    @Test
    void saveStoresTheTypedValuesWithTheTimeoutKeptInRange() throws Exception {
        game.run("key 75");
        retype("minicpm-v", "llava");
        // 5 is below the minimum, so 10 is what gets saved.
        retype("120", "5");
        // Clicking the language button advances it one step, from French to Spanish.
        click("French");
        click("Save");
        assertNull(screen());
        assertEquals("llava", TranslatorConfig.MODEL.get());
        assertEquals(10, TranslatorConfig.REQUEST_TIMEOUT_SECONDS.get());
        assertEquals("Spanish", TranslatorConfig.DEFAULT_TARGET_LANG.get());

        game.run("key 75");
        // The field now shows the saved 10; 999 is above the maximum and is saved as 300.
        retype("10", "999");
        click("Save");
        assertEquals(300, TranslatorConfig.REQUEST_TIMEOUT_SECONDS.get());
    }

    @Test
    void cancelAndEscapeLeaveTheConfigUnchanged() throws Exception {
        game.run("key 75");
        retype("minicpm-v", "llava");
        // Cancel and, further on, Escape both close the panel with no screen left and discard the
        // typed model.
        click("Cancel");
        assertNull(screen());
        game.run("key 75");
        retype("minicpm-v", "llava");
        game.run("key 256");
        assertNull(screen());
        assertEquals("minicpm-v", TranslatorConfig.MODEL.get());
    }

    @Test
    void helpOpensFromTheConfigPanelAndReturnsToItWithTheEditsKept() throws Exception {
        game.run("key 75");
        Screen config = screen();
        retype("minicpm-v", "llava");
        // The help popup opens over the panel. Close and Escape both return to the same panel
        // instance, and its unsaved edit is still there to save.
        click("?");
        assertInstanceOf(ModelHelpScreen.class, screen());
        click("Close");
        assertSame(config, screen());
        click("?");
        game.run("key 256");
        assertSame(config, screen());
        click("Save");
        assertEquals("llava", TranslatorConfig.MODEL.get());
    }
}
