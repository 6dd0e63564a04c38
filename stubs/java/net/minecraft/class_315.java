// Stand-in for Minecraft 1.21's GameOptions (intermediary class_315), host code: the jump key.
package net.minecraft;

public class class_315 {
    public final class_304 field_1903 = new class_304();
}
