// Stand-in for Minecraft 1.21's ClientPlayNetworkHandler (intermediary class_634), host code: only
// handed to connection listeners.
package net.minecraft;

public class class_634 {
}
