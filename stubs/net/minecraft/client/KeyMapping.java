package net.minecraft.client;

/** Stand-in for Minecraft's key mapping (the host can't be had here): a named key, not rebindable. */
public class KeyMapping {

    private final String name;
    private final int key;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    /**
     * Ignores scanCode, unlike Minecraft's.
     */
    public boolean m_90832_(int key, int scanCode) { return key == this.key; }

    @Override
    public String toString() { return name + " = " + key; }
}
