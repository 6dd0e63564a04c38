// Stand-in for Minecraft 1.21's MinecraftServer, host code: one world, its players and game rules.
package net.minecraft.server;

import net.minecraft.class_1928;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_1928 gameRules = new class_1928();
    private final class_3324 playerManager = new class_3324();
    public final class_3218 world = new class_3218(this);

    public class_1928 method_3767() {
        return gameRules;
    }

    public class_3324 method_3760() {
        return playerManager;
    }
}
