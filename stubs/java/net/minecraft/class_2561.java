// Stand-in for Minecraft 1.21's Text (intermediary class_2561), host code.
package net.minecraft;

public interface class_2561 {
    String getString();
}
