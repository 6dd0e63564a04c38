// Stand-in for Minecraft 1.21's ServerPlayerEntity (intermediary class_3222), host code.
package net.minecraft;

public class class_3222 extends class_1309 {
    public final class_3244 field_13987 = new class_3244(this);
    private final class_3218 world;

    public class_3222(class_3218 world, String name) {
        super(name);
        this.world = world;
    }

    public class_3218 method_51469() {
        return world;
    }
}
