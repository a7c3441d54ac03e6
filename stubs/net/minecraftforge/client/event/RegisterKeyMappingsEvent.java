package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;

/** Stand-in for Forge's key mapping registration event (Forge can't be had here). */
public class RegisterKeyMappingsEvent {

    private final List<KeyMapping> keyMappings;

    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) { this.keyMappings = keyMappings; }

    public void register(KeyMapping mapping) { keyMappings.add(mapping); }
}
