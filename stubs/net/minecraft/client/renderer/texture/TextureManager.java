package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's texture manager (the host can't be had here): the textures registered. */
public class TextureManager {

    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private int registered;

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + ++registered);
        textures.put(location, texture);
        return location;
    }

    public void m_118513_(ResourceLocation location) { textures.remove(location); }
}
