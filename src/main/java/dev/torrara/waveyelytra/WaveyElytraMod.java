/*
 * Client entry point that loads the JSON config, logs the version and main tuning values, then
 * wires two server payload receivers and a join hook into FlapController. Each receiver queues its
 * work on the client thread through execute before calling FlapController. The join hook turns the
 * server flap switch back on for every connection until the server's state payload says otherwise.
 */
package dev.torrara.waveyelytra;

import dev.torrara.waveyelytra.client.FlapController;
import dev.torrara.waveyelytra.config.WaveyElytraConfig;
import dev.torrara.waveyelytra.net.ModPayloads;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaveyElytraMod implements ClientModInitializer {

    public static final String MOD_ID = "waveyelytra";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        // Must run first: the log calls below read INSTANCE fields, which hold only built-in
        // defaults until load copies the file's values in.
        WaveyElytraConfig.load();

        LOGGER.info("Wavey Elytra v{} loaded. enabled={}, flutter={}Hz/{}deg + {}Hz/{}deg, sweepMax={}deg",
                version(),
                WaveyElytraConfig.INSTANCE.enabled,
                WaveyElytraConfig.INSTANCE.flutterHz, WaveyElytraConfig.INSTANCE.flutterAmpDeg,
                WaveyElytraConfig.INSTANCE.flutterSlowHz, WaveyElytraConfig.INSTANCE.flutterSlowAmpDeg,
                WaveyElytraConfig.INSTANCE.sweepMaxDeg);
        LOGGER.info("Wavey Elytra config: {} (字段说明见同目录 waveyelytra-README.txt)",
                WaveyElytraConfig.path());

        // 服务端下发的扑翼特效：在此客户端定位该实体并触发扑翼脉冲。
        // （本机按跳跃键的扑翼由 FlapController 直接处理。）
        ClientPlayNetworking.registerGlobalReceiver(ModPayloads.FlapEffect.TYPE, (payload, context) ->
                context.client().execute(() -> FlapController.onFlapEffect(payload.entityId())));

        // 服务端总开关（gamerule waveyElytraFlapBoost）的状态同步
        ClientPlayNetworking.registerGlobalReceiver(ModPayloads.FlapBoostState.TYPE, (payload, context) ->
                context.client().execute(() -> FlapController.setServerFlapEnabled(payload.enabled())));

        // 每次（重新）进入服务器时重置为开启，等服务端的同步包刷新
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> FlapController.resetForNewConnection());
    }

    /**
     * Looks up this mod's container by MOD_ID and falls back to the literal unknown when the
     * loader has none, so log lines always get a string.
     */
    public static String version() {
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }
}
