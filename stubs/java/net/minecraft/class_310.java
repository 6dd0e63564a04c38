// Stand-in for Minecraft 1.21's MinecraftClient (intermediary class_310), host code: the one local
// client, run on the stand-in game's single thread.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    /** The local player, once joined (a LivingEntity here; the game's own type is a subclass). */
    public class_1309 field_1724;
    public final class_315 field_1690 = new class_315();
    public class_638 field_1687;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
