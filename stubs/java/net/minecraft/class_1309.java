// Stand-in for Minecraft 1.21's LivingEntity (intermediary class_1309), host code.
package net.minecraft;

public class class_1309 extends class_1297 {
    public boolean fallFlying;
    /** Walk gait clock, advanced by the stand-in game as the entity moves on the ground. */
    public float limbSwing;

    public class_1309(String name) {
        super(name);
    }

    public boolean method_6128() {
        return fallFlying;
    }
}
