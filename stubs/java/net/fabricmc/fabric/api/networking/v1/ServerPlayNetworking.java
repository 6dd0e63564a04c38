// Stand-in for Fabric API's ServerPlayNetworking, host code: the server's receivers, and sends to the
// one client in this JVM. Players of other clients have no receivers here, so nothing reaches them.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                        PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.playC2S().codec(type); // an unregistered type throws, as in Fabric
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player == class_310.method_1551().field_1724 && ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().transfer(payload);
        if (player == class_310.method_1551().field_1724) {
            System.out.println("payload " + payload.method_56479().id() + " -> " + player.method_5477().getString()
                    + ": " + received);
            ClientPlayNetworking.receive(received);
        }
    }

    public static boolean hasReceiver(class_8710.class_9154<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** A payload that the given player's client sends: over the wire, then to the server's receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(class_3222 from, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playC2S().transfer(payload);
        System.out.println("payload " + payload.method_56479().id() + " <- " + from.method_5477().getString()
                + ": " + received);
        PlayPayloadHandler handler = RECEIVERS.get(received.method_56479());
        if (handler != null) {
            handler.receive(received, () -> from);
        }
    }
}
