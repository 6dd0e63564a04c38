// Stand-in for Minecraft 1.21's Entity (intermediary class_1297), host code: the members the mod
// calls, plus plain state that the stand-in game sets from its commands.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private class_243 velocity = new class_243(0, 0, 0);
    public double x, y, z;
    public float yaw, pitch;
    public boolean sneaking;

    public class_1297(String name) {
        this.name = name;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return () -> name;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public float method_36454() {
        return yaw;
    }

    public boolean method_18276() {
        return sneaking;
    }

    /** Unit look vector: yaw 0 faces +z, yaw 90 faces -x, pitch 90 faces straight down. */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch), w = Math.toRadians(yaw);
        return new class_243(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
