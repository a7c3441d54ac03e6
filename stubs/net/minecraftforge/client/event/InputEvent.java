package net.minecraftforge.client.event;

/** Stand-in for Forge's input events (Forge can't be had here). */
public class InputEvent {

    /** A keyboard key, after the game (and the open screen) handled it. */
    public static class Key extends InputEvent {
        private final int key, scanCode, action;

        public Key(int key, int scanCode, int action) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
        }

        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
    }
}
