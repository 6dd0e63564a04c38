// Stand-in for Minecraft 1.21's GameRules (intermediary class_1928) with its Key (class_4313), Type
// (class_4314), BooleanRule (class_4310) and Category (class_5198), host code. Only boolean rules.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_1928 {
    private static final Map<class_4313<?>, class_4314<?>> TYPES = new LinkedHashMap<>();

    private final Map<class_4313<?>, Object> rules = new HashMap<>();

    /** A server's rules: one of each type registered so far, at its default. */
    public class_1928() {
        TYPES.forEach((key, type) -> rules.put(key, type.factory.get()));
    }

    public static <T> class_4313<T> register(String name, class_5198 category, class_4314<T> type) {
        class_4313<T> key = new class_4313<>(name, category);
        TYPES.put(key, type);
        return key;
    }

    public boolean method_8355(class_4313<class_4310> key) {
        return ((class_4310) rules.get(key)).value;
    }

    /** The rule the /gamerule command names, or null. */
    public class_4310 booleanRule(String name) {
        return rules.entrySet().stream().filter(e -> e.getKey().name().equals(name))
                .map(e -> (class_4310) e.getValue()).findFirst().orElse(null);
    }

    public record class_4313<T>(String name, class_5198 category) {
    }

    public enum class_5198 {
        field_24100
    }

    public static final class class_4314<T> {
        private final Supplier<T> factory;

        private class_4314(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public static final class class_4310 {
        private boolean value;
        private final BiConsumer<MinecraftServer, class_4310> changed;

        private class_4310(boolean value, BiConsumer<MinecraftServer, class_4310> changed) {
            this.value = value;
            this.changed = changed;
        }

        public static class_4314<class_4310> method_20760(boolean initial,
                                                          BiConsumer<MinecraftServer, class_4310> changed) {
            return new class_4314<>(() -> new class_4310(initial, changed));
        }

        /** What /gamerule does: sets the value, then calls the rule's change callback. */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
            changed.accept(server, this);
        }
    }
}
