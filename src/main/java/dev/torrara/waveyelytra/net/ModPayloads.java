/*
 * Declares three payload records, each with a static TYPE built from a "waveyelytra"-namespaced id
 * and a static CODEC, and returns that TYPE from method_56479. FlapRequest's codec is built around
 * one prebuilt instance because the record has no fields. The other two codecs each pair a single
 * field codec with the record's accessor and constructor.
 */
package dev.torrara.waveyelytra.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The three elytra-related packets: {@link FlapRequest}, {@link FlapEffect} and
 * {@link FlapBoostState}.
 */
public final class ModPayloads {
    private ModPayloads() {
    }

    /**
     * Each id pairs the fixed "waveyelytra" namespace with path, so only the path string tells the
     * three payload types apart.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655("waveyelytra", path);
    }

    /**
     * Empty payload — carries no fields.
     */
    public record FlapRequest() implements class_8710 {
        public static final class_8710.class_9154<FlapRequest> TYPE = new class_8710.class_9154<>(id("flap_request"));
        /**
         * There are no fields to read or write, so the codec is built from one shared instance.
         */
        public static final class_9139<class_9129, FlapRequest> CODEC = class_9139.method_56431(new FlapRequest());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * A flap for the entity with the given id.
     */
    public record FlapEffect(int entityId) implements class_8710 {
        public static final class_8710.class_9154<FlapEffect> TYPE = new class_8710.class_9154<>(id("flap_effect"));
        /**
         * The accessor supplies entityId when writing and the constructor rebuilds the record when
         * reading; entityId is the only field carried.
         */
        public static final class_9139<class_9129, FlapEffect> CODEC = class_9139.method_56434(
                class_9135.field_48550, FlapEffect::entityId,
                FlapEffect::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Whether the flap boost is enabled; carries no entity.
     */
    public record FlapBoostState(boolean enabled) implements class_8710 {
        public static final class_8710.class_9154<FlapBoostState> TYPE = new class_8710.class_9154<>(id("flap_boost_state"));
        public static final class_9139<class_9129, FlapBoostState> CODEC = class_9139.method_56434(
                class_9135.field_48547, FlapBoostState::enabled,
                FlapBoostState::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
