/*
 * Starts visual wing-flap pulses on the client from two sources: a press edge of the key read in
 * tickLocalInput, and entity ids the server pushes to onFlapEffect. Both paths end in
 * WingPhysics.triggerFlap on that entity's State. Both are gated by the shared volatile
 * flapEnabled switch, which the server's state payload sets and resetForNewConnection restores to
 * true.
 */
package dev.torrara.waveyelytra.client;

import dev.torrara.waveyelytra.WaveyElytraMod;
import dev.torrara.waveyelytra.net.ModPayloads;
import dev.torrara.waveyelytra.physics.WingPhysics;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;

/**
 * 拍翼触发：玩家滑翔中按下跳跃键时，本客户端起一次扑翼。
 * <p>服务端装了本模组时同时发送扑翼请求；服务端可通过同步包关闭扑翼。
 * 收到服务端的扑翼特效包时，在对应实体上播放扑翼。</p>
 */
public final class FlapController {

    private FlapController() {}

    /**
     * Never reset, not even on reconnect, so at most three triggers are logged per client run.
     */
    private static int loggedTriggers = 0;

    /** 服务端是否允许扑翼（收到同步包前默认 true）。 */
    private static volatile boolean flapEnabled = true;

    /** 收到服务端总开关同步包时调用，同步本地开关。 */
    public static void setServerFlapEnabled(boolean enabled) {
        flapEnabled = enabled;
    }

    /** 进入（重新）连接服务器时重置，等待接下来的开关同步包。 */
    public static void resetForNewConnection() {
        flapEnabled = true;
    }

    /**
     * 对本地玩家调用：检测"跳跃键刚按下"且滑翔中，则起一次扑翼。
     * 只动视觉脉冲，不修改任何速度。服务端装了本模组就同时发送扑翼请求。
     * 服务端关闭扑翼（同步包 enabled=false）时什么都不做。
     */
    public static void tickLocalInput(class_1309 entity, WingPhysics.State st) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || entity != mc.field_1724) return;

        // 跳跃键每次轮询检测"刚按下"的边沿
        boolean down = mc.field_1690.field_1903.method_1434();
        boolean edge = down && !st.jumpPrev;
        // Stored before the early return, so a press made while the later checks fail is used up
        // and will not fire once they pass; holding the key down yields only one edge.
        st.jumpPrev = down;
        if (!edge || !entity.method_6128() || !flapEnabled) return;

        // 本地起一次扑翼（纯视觉）
        WingPhysics.triggerFlap(st);
        // 服务端能接收扑翼请求时才发送
        boolean serverHasMod = ClientPlayNetworking.canSend(ModPayloads.FlapRequest.TYPE);
        // canSend is false when the server has not registered the FlapRequest channel, which
        // leaves the flap purely local.
        if (serverHasMod) {
            ClientPlayNetworking.send(new ModPayloads.FlapRequest());
        }
        // 启动期诊断：前几次拍翼在日志留痕，方便确认"跳跃键→本地拍翼→serverHasMod"全链路。
        if (loggedTriggers < 3) {
            loggedTriggers++;
            WaveyElytraMod.LOGGER.info(
                    "Wavey Elytra v{} flap triggered by jump key (serverHasMod={})",
                    WaveyElytraMod.version(), serverHasMod);
        }
    }

    /**
     * 收到服务端的扑翼特效包：在对应实体上触发一次拍翼脉冲（仅视觉）。
     * 本机按键的扑翼由 {@link #tickLocalInput} 直接起。
     */
    public static void onFlapEffect(int entityId) {
        if (!flapEnabled) return;
        class_310 mc = class_310.method_1551();
        // Returns before the id lookup when field_1687 is null; ids that resolve to nothing or to
        // an entity that is not a class_1309 are ignored.
        if (mc.field_1687 == null) return;
        class_1297 e = mc.field_1687.method_8469(entityId);
        if (e instanceof class_1309 le) {
            WingPhysics.triggerFlap(WingStateStore.get(le));
        }
    }
}
