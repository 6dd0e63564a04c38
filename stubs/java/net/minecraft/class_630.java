// Stand-in for Minecraft 1.21's ModelPart (intermediary class_630), host code: its rotations in radians.
package net.minecraft;

public class class_630 {
    public float field_3654; // pitch
    public float field_3675; // yaw
    public float field_3674; // roll
}
