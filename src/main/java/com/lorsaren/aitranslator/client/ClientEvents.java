/*
 * Registers two hotkeys on the mod bus and reacts to raw key presses on Forge's bus. The translate
 * key grabs the current frame and opens the selection overlay on top of whatever screen is open,
 * passing that screen along. The config key opens the config panel, but only when no screen is
 * open. captureFrame turns the game's ABGR pixels into an RGB image for the overlay.
 */
package com.lorsaren.aitranslator.client;

import com.lorsaren.aitranslator.TranslatorMod;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.EditBox;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client start: the two hotkeys, registered on the mod bus and handled on Forge's bus.
 */
@Mod.EventBusSubscriber(modid = TranslatorMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {

    // 71 = G, 75 = K: keys vanilla leaves unbound
    private static final KeyMapping TRANSLATE_KEY =
            new KeyMapping("key.aitranslator.translate", 71, "key.categories.aitranslator");
    private static final KeyMapping CONFIG_KEY =
            new KeyMapping("key.aitranslator.config", 75, "key.categories.aitranslator");

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // 1 = GLFW_PRESS
        if (event.getAction() != 1) return;
        Minecraft mc = Minecraft.m_91087_();
        // not while a text field takes the typing, nor again over the overlay
        if (TRANSLATE_KEY.m_90832_(event.getKey(), event.getScanCode()) && !(mc.f_91080_ instanceof SelectionScreen)
                && !(mc.f_91080_ != null && mc.f_91080_.m_7222_() instanceof EditBox)) {
            // The frame is captured before the overlay is set, so the shot shows the screen
            // underneath. The capture can be null on failure. Passing the current screen is what
            // lets Escape go back to it, as ScreensTest checks with the config panel.
            mc.m_91152_(new SelectionScreen(captureFrame(mc), mc.f_91080_));
        } else if (CONFIG_KEY.m_90832_(event.getKey(), event.getScanCode()) && mc.f_91080_ == null) {
            // Requiring no open screen means K does nothing inside any menu, including the config
            // panel itself.
            mc.m_91152_(new ConfigScreen());
        }
    }

    /** The current frame as an RGB image, or null when it can't be read. */
    private static BufferedImage captureFrame(Minecraft mc) {
        // Try-with-resources closes the native image once its pixels have been copied, even if the
        // copy throws.
        try (NativeImage frame = Screenshot.m_92279_(mc.m_91385_())) {
            BufferedImage image = new BufferedImage(frame.m_84982_(), frame.m_85084_(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < frame.m_85084_(); y++) {
                for (int x = 0; x < frame.m_84982_(); x++) {
                    int abgr = frame.m_84985_(x, y);
                    // Swaps the red and blue bytes and drops alpha, since TYPE_INT_RGB has none.
                    // For example, abgr 0xFF332211 becomes 0x110000 | 0x2200 | 0x33 = 0x112233.
                    image.setRGB(x, y, (abgr & 0xFF) << 16 | abgr & 0xFF00 | (abgr >> 16) & 0xFF);
                }
            }
            return image;
        } catch (Exception e) {
            // Any failure is logged and turned into null instead of escaping from the key handler.
            TranslatorMod.LOGGER.error("Screen capture failed", e);
            return null;
        }
    }

    /**
     * RegisterKeyMappingsEvent is fired on the mod bus, so registration needs this separate
     * subscriber, while the outer class listens on Forge's bus.
     */
    @Mod.EventBusSubscriber(modid = TranslatorMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBusEvents {

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(TRANSLATE_KEY);
            event.register(CONFIG_KEY);
        }
    }
}
