// Stand-in for Minecraft 1.21's KeyBinding (intermediary class_304), host code.
package net.minecraft;

public class class_304 {
    public boolean pressed;

    public boolean method_1434() {
        return pressed;
    }
}
