/*
 * Builds the screenshot from the frame held in memory, with alpha set to opaque, where Minecraft's
 * own reads the framebuffer.
 */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

/** Stand-in for Minecraft's screenshot helper (the host can't be had here): copies the frame shown. */
public class Screenshot {

    public static NativeImage m_92279_(RenderTarget target) {
        BufferedImage frame = target.frame;
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, frame.getWidth(), frame.getHeight(), false);
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int rgb = frame.getRGB(x, y);
                image.m_84988_(x, y, 0xFF000000 | (rgb & 0xFF) << 16 | rgb & 0xFF00 | (rgb >> 16) & 0xFF);
            }
        }
        return image;
    }
}
