package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

/** Stand-in for Minecraft's render target (the host can't be had here): the frame the window shows. */
public class RenderTarget {

    public final BufferedImage frame;

    public RenderTarget(BufferedImage frame) { this.frame = frame; }
}
