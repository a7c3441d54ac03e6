package net.minecraftforge.common;

/** Stand-in for Forge's config spec (Forge can't be had here): values kept in memory from their defaults. */
public class ForgeConfigSpec {

    public static class Builder {
        public Builder comment(String... comment) { return this; }
        /**
         * Paths are not grouped here; Forge's builder nests the following definitions under each
         * pushed name until pop.
         */
        public Builder push(String path) { return this; }
        public Builder pop() { return this; }

        public <T> ConfigValue<T> define(String path, T defaultValue) { return new ConfigValue<>(defaultValue); }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(defaultValue, min, max);
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(); }
    }

    public static class ConfigValue<T> {
        private T value;

        ConfigValue(T defaultValue) { value = defaultValue; }

        public T get() { return value; }
        public void set(T value) { this.value = value; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        public final int min, max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }
    }
}
