// Stand-in for Minecraft 1.21's ServerWorld (intermediary class_3218), host code: the one world.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        this.server = server;
    }

    public class_1928 method_8450() {
        return server.method_3767();
    }

    public List<class_3222> method_18456() {
        return server.method_3760().method_14571();
    }
}
