// Stand-in for Fabric API's PayloadTypeRegistry, host code: each direction's codecs, and the wire
// between the one server and the one client in this JVM.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();

    private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("payload type " + type.id() + " is already registered");
        }
    }

    /** The codec of a registered type; an unregistered one throws, as Fabric does. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> class_9139<class_9129, T> codec(class_8710.class_9154<?> type) {
        class_9139<class_9129, T> codec = (class_9139<class_9129, T>) codecs.get(type);
        if (codec == null) {
            throw new IllegalArgumentException("payload type " + type.id() + " is not registered for this direction");
        }
        return codec;
    }

    /** Sends a payload over the wire: encoded with its codec, and decoded as the other side reads it. */
    <T extends class_8710> T transfer(T payload) {
        class_9139<class_9129, T> codec = codec(payload.method_56479());
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T received = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("payload " + payload.method_56479().id() + " left bytes unread");
        }
        return received;
    }
}
