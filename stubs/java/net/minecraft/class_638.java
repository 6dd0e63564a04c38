// Stand-in for Minecraft 1.21's ClientWorld (intermediary class_638), host code: it sees the
// entities of the one world in this JVM.
package net.minecraft;

import java.util.List;

public class class_638 {
    private final List<? extends class_1297> entities;

    public class_638(List<? extends class_1297> entities) {
        this.entities = entities;
    }

    public class_1297 method_8469(int id) {
        return entities.stream().filter(e -> e.method_5628() == id).findFirst().orElse(null);
    }
}
