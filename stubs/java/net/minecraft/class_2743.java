// Stand-in for Minecraft 1.21's EntityVelocityUpdateS2CPacket (intermediary class_2743), host code.
package net.minecraft;

public class class_2743 {
    private final int entityId;
    private final class_243 velocity;

    public class_2743(class_1297 entity) {
        entityId = entity.method_5628();
        velocity = entity.method_18798();
    }

    @Override
    public String toString() {
        return "velocity packet for entity " + entityId + " " + velocity;
    }
}
