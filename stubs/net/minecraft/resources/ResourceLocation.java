package net.minecraft.resources;

/** Stand-in for Minecraft's resource location (the host can't be had here): namespace and path. */
public class ResourceLocation {

    private final String namespace, path;

    /**
     * No character check here; Minecraft's throws on invalid ones.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation && o.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
