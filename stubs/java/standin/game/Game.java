// Stand-in for the game itself, host code: Minecraft with Fabric Loader calling the mod's "main" then
// "client" entrypoints, then one server and the one local client in this JVM. Typed commands stand in
// for players, keys, frames and /gamerule; rendering a frame poses each player's elytra model.
package standin.game;

import dev.torrara.waveyelytra.net.ModPayloads;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1928;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_563;
import net.minecraft.class_630;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.server.MinecraftServer;

public final class Game implements Consumer<String> {
    private static final String USAGE = "commands: join NAME | fly NAME on|off | sneak NAME on|off"
            + " | velocity NAME X Y Z | look NAME YAW PITCH | pos NAME X Y Z | press | release | frames N"
            + " | flap NAME | gamerule RULE true|false | wait MS | quit";

    /** A mistyped command. */
    private static final class Usage extends RuntimeException {
    }

    private final MinecraftServer server;
    private final class_310 client = new class_310();
    private final class_563 elytraModel = new class_563();
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    /** Ticks since start: a frame is a third of a tick. */
    private float age;

    public Game() {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        // Created after the entrypoints, so its rules include the ones they registered.
        server = new MinecraftServer();
        client.field_1687 = new class_638(server.method_3760().method_14571());
    }

    @Override
    public void accept(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "join" -> join(a[1]);
                case "fly" -> player(a[1]).fallFlying = on(a[2], "on", "off");
                case "sneak" -> player(a[1]).sneaking = on(a[2], "on", "off");
                case "velocity" -> player(a[1]).method_18799(new class_243(
                        Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])));
                case "look" -> {
                    class_3222 p = player(a[1]);
                    p.yaw = Float.parseFloat(a[2]);
                    p.pitch = Float.parseFloat(a[3]);
                }
                case "pos" -> {
                    class_3222 p = player(a[1]);
                    p.x = Double.parseDouble(a[2]);
                    p.y = Double.parseDouble(a[3]);
                    p.z = Double.parseDouble(a[4]);
                }
                case "press", "release" -> client.field_1690.field_1903.pressed = a[0].equals("press");
                case "frames" -> frames(Integer.parseInt(a[1]));
                // That player's client, which has the mod too, sends its flap request.
                case "flap" -> ServerPlayNetworking.receive(player(a[1]), new ModPayloads.FlapRequest());
                case "gamerule" -> gamerule(a[1], on(a[2], "true", "false"));
                case "wait" -> Thread.sleep(Long.parseLong(a[1]));
                default -> throw new Usage();
            }
        } catch (Usage | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            System.out.println(USAGE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void join(String name) {
        if (players.containsKey(name)) {
            throw new Usage();
        }
        class_3222 player = new class_3222(server.world, name);
        server.method_3760().method_14571().add(player);
        players.put(name, player);
        boolean local = client.field_1724 == null;
        System.out.println(name + " joined as entity " + player.method_5628()
                + (local ? " on the local client" : " on another client"));
        if (local) {
            client.field_1724 = player;
            // The client has joined before the server's first payloads reach it.
            ClientPlayConnectionEvents.JOIN.fire(l -> l.onPlayReady(new class_634(), null, client));
        }
        ServerPlayConnectionEvents.JOIN.fire(l -> l.onPlayReady(player.field_13987, null, server));
    }

    private void frames(int count) {
        for (int frame = 1; frame <= count; frame++) {
            age += 1f / 3f;
            for (class_3222 p : players.values()) {
                // Gait: the clock runs four units a block walked, at full swing from a quarter block a tick.
                class_243 v = p.method_18798();
                float walked = p.method_6128() ? 0f : (float) Math.hypot(v.field_1352, v.field_1350);
                p.limbSwing += walked * 4f / 3f;
                elytraModel.method_17079(p, p.limbSwing, Math.min(1f, walked * 4f), age, 0f, 0f);
                if (frame == count) {
                    System.out.println(p.method_5477().getString() + " wings pitch/yaw/roll: left "
                            + degrees(elytraModel.leftWing()) + ", right " + degrees(elytraModel.rightWing()));
                }
            }
        }
    }

    private void gamerule(String name, boolean value) {
        class_1928.class_4310 rule = server.method_3767().booleanRule(name);
        if (rule == null) {
            throw new Usage();
        }
        System.out.println("gamerule " + name + " = " + value);
        rule.set(value, server);
    }

    private class_3222 player(String name) {
        class_3222 player = players.get(name);
        if (player == null) {
            throw new Usage();
        }
        return player;
    }

    private static boolean on(String word, String yes, String no) {
        if (!word.equals(yes) && !word.equals(no)) {
            throw new Usage();
        }
        return word.equals(yes);
    }

    private static String degrees(class_630 part) {
        return String.format("%.1f/%.1f/%.1f", Math.toDegrees(part.field_3654), Math.toDegrees(part.field_3675),
                Math.toDegrees(part.field_3674));
    }
}
