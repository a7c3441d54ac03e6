package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for Minecraft's dynamic texture (the host can't be had here): a texture holding an image. */
public class DynamicTexture {

    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }
}
