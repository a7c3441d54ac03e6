package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's cycle button (the host can't be had here): a click moves to the next value. */
public class CycleButton<T> extends AbstractWidget {

    public interface OnValueChange<T> { void onValueChange(CycleButton<T> button, T value); }

    private final Builder<T> builder;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(Builder<T> builder, int x, int y, int width, int height, Component message,
                        OnValueChange<T> onValueChange) {
        super(x, y, width, height, message);
        this.builder = builder;
        this.onValueChange = onValueChange;
        this.value = builder.initial;
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> valueText) { return new Builder<>(valueText); }

    public T m_168883_() { return value; }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // Always moves forward; Minecraft's cycle button steps back instead while Shift is held.
        value = builder.values.get((builder.values.indexOf(value) + 1) % builder.values.size());
        onValueChange.onValueChange(this, value);
    }

    @Override
    protected String label() {
        String shown = builder.valueText.apply(value).getString();
        return builder.onlyValue ? shown : message.getString() + ": " + shown;
    }

    public static class Builder<T> {
        private final Function<T, Component> valueText;
        private final List<T> values = new ArrayList<>();
        private T initial;
        private boolean onlyValue;

        private Builder(Function<T, Component> valueText) { this.valueText = valueText; }

        public Builder<T> m_232502_(Collection<T> values) {
            // Appends to any values given before, where Minecraft's builder replaces its value
            // list.
            this.values.addAll(values);
            return this;
        }

        public Builder<T> m_168948_(T value) {
            initial = value;
            return this;
        }

        public Builder<T> m_168929_() {
            onlyValue = true;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component message,
                                        OnValueChange<T> onValueChange) {
            return new CycleButton<>(this, x, y, width, height, message, onValueChange);
        }
    }
}
