// Stand-in for Minecraft 1.21's ServerPlayNetworkHandler (intermediary class_3244), host code: it
// prints each packet the server sends to its player.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() {
        return player;
    }

    public void method_14364(class_2743 packet) {
        System.out.println("server -> " + player.method_5477().getString() + ": " + packet);
    }
}
