package dev.torrara.waveyelytra.server;

import dev.torrara.waveyelytra.WaveyElytraMod;
import dev.torrara.waveyelytra.config.WaveyElytraConfig;
import dev.torrara.waveyelytra.net.ModPayloads;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1928;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class WaveyElytraServer implements ModInitializer {

    // Boolean gamerule, default true; every change is pushed to the connected clients.
    public static final class_1928.class_4313<class_1928.class_4310> RULE_FLAP_BOOST = GameRuleRegistry.register(
            "waveyElytraFlapBoost",
            class_1928.class_5198.field_24100,
            class_1928.class_4310.method_20760(true,
                    (s, value) -> broadcastBoostState(s)));

    private static final long MIN_COOLDOWN_MS = 1000;
    private static final Map<UUID, Long> LAST_FLAP = new HashMap<>();

    // Loads the config, registers the payload types and the serverbound flap receiver,
    // and tells a joining player the current gamerule value so they can mirror it client-side.
    @Override
    public void onInitialize() {
        WaveyElytraConfig.load();

        // Payload types must be registered before the receiver below and before any send, or
        // Fabric rejects them.
        PayloadTypeRegistry.playC2S().register(ModPayloads.FlapRequest.TYPE, ModPayloads.FlapRequest.CODEC);
        PayloadTypeRegistry.playS2C().register(ModPayloads.FlapEffect.TYPE, ModPayloads.FlapEffect.CODEC);
        PayloadTypeRegistry.playS2C().register(ModPayloads.FlapBoostState.TYPE, ModPayloads.FlapBoostState.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ModPayloads.FlapRequest.TYPE,
                (payload, context) -> handleFlapRequest(context.player()));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            // Clients without this channel are skipped, not sent a payload they cannot decode.
            if (ServerPlayNetworking.canSend(player, ModPayloads.FlapBoostState.TYPE)) {
                ServerPlayNetworking.send(player, new ModPayloads.FlapBoostState(
                        server.method_3767().method_8355(RULE_FLAP_BOOST)));
            }
        });

        WaveyElytraMod.LOGGER.info("Wavey Elytra v{} server side ready (gamerule waveyElytraFlapBoost default=true, boost={}, lift={})",
                WaveyElytraMod.version(), WaveyElytraConfig.INSTANCE.boostStrength, WaveyElytraConfig.INSTANCE.boostLift);
    }


    // A client flap intent: validate, rate-limit, apply the boost, then fan a FlapEffect out to nearby players.
    private static void handleFlapRequest(class_3222 player) {
        // The state and gamerule checks run before the cooldown stamp, so rejected requests never
        // use up the player's cooldown.
        if (player == null || !player.method_6128()) return;
        // The rule is read on every request, so a toggle applies from the next flap.
        if (!player.method_51469().method_8450().method_8355(RULE_FLAP_BOOST)) return;
        long now = System.currentTimeMillis();
        Long last = LAST_FLAP.get(player.method_5667());
        // Only accepted flaps stamp the time, so requests inside the 1000 ms window are dropped
        // without extending it. The clock is wall time: if it steps backwards, flaps stay blocked
        // until it catches up.
        if (last != null && now - last < MIN_COOLDOWN_MS) return;
        LAST_FLAP.put(player.method_5667(), now);
        applyBoost(player);
        broadcastFlap(player);
    }

    private static void applyBoost(class_3222 player) {
        class_243 forward = player.method_5720();

        double boostStrength = WaveyElytraConfig.INSTANCE.boostStrength;
        double liftStrength = WaveyElytraConfig.INSTANCE.boostLift;

        // Two components added to the current velocity:
        //   - a forward kick along the look vector, scaled by the configured boost strength;
        //   - a small upward assist added straight to the Up axis, independent of pitch.
        class_243 boost = player.method_18798().method_1019(forward.method_1021(boostStrength)).method_1031(0.0, liftStrength, 0.0);

        // For example, velocity (0.5, 0, 0), look (1, 0, 0), strength 0.8 and lift 0.1 give (1.3,
        // 0.1, 0).
        player.method_18799(boost);

        // Sync the new velocity to the flapping player's client.
        player.field_13987.method_14364(new class_2743(player));
    }

    // Flap wobble for every player within 64 blocks, including the flapper.
    private static void broadcastFlap(class_3222 player) {
        ModPayloads.FlapEffect payload = new ModPayloads.FlapEffect(player.method_5628());
        for (class_3222 watcher : player.method_51469().method_18456()) {
            // Squared distance is compared with 64 * 64 = 4096 to avoid a square root. The flapper
            // is at distance 0, so they get the effect too if their client can receive it.
            if (watcher.method_5858(player) < 64 * 64
                    && ServerPlayNetworking.canSend(watcher, ModPayloads.FlapEffect.TYPE)) {
                ServerPlayNetworking.send(watcher, payload);
            }
        }
    }

    // Fan the current gamerule state out to every connected client.
    private static void broadcastBoostState(MinecraftServer server) {
        if (server == null) return;
        ModPayloads.FlapBoostState payload = new ModPayloads.FlapBoostState(
                server.method_3767().method_8355(RULE_FLAP_BOOST));
        for (class_3222 sp : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(sp, ModPayloads.FlapBoostState.TYPE)) {
                ServerPlayNetworking.send(sp, payload);
            }
        }
        WaveyElytraMod.LOGGER.info("Wavey Elytra flap boost -> {} (broadcast to clients)", payload.enabled());
    }

}
