/*
 * Keeps one WingPhysics.State per class_1309 in a synchronized weak-keyed map and builds a
 * FlightSample from an entity's velocity, yaw and flags. sample also moves the State's yaw memory
 * forward, so two calls in a row give a yaw rate of zero the second time.
 */
package dev.torrara.waveyelytra.client;

import dev.torrara.waveyelytra.physics.FlightSample;
import dev.torrara.waveyelytra.physics.WingPhysics;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_243;

/** 为每个 LivingEntity 维护独立的翼姿态状态（弱引用缓存） */
public final class WingStateStore {

    private WingStateStore() {}

    private static final Map<class_1309, WingPhysics.State> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static WingPhysics.State get(class_1309 entity) {
        return STATES.computeIfAbsent(entity, e -> new WingPhysics.State());
    }

    /** 清空所有实体的状态 */
    public static void clear() {
        STATES.clear();
    }

    /**
     * 一次性把本帧所需的飞行样本读齐（滑翔状态、速度、偏航、动画量、潜行）。
     */
    public static FlightSample sample(class_1309 entity, WingPhysics.State st,
                                      float ageInTicks, float limbSwing, float limbSwingAmount) {
        // 速度 → 水平速率与竖直分量
        class_243 v = entity.method_18798();
        float speed = (float) Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        // 偏航转向率：Δyaw（带环绕折返）
        float yaw = entity.method_36454();
        // The first sample seeds yawPrev with the current yaw, so the first rate is 0 rather than
        // a jump measured from 0.
        if (!st.yawInit) {
            st.yawPrev = yaw;
            st.yawInit = true;
        }
        float yawRate = wrapDegrees(yaw - st.yawPrev);
        st.yawPrev = yaw;

        return new FlightSample(entity.method_6128(), speed, (float) v.field_1351,
                yawRate, ageInTicks, limbSwing, limbSwingAmount,
                entity.method_18276());
    }

    private static float wrapDegrees(float deg) {
        float d = deg % 360.0F;
        // Maps into [-180, 180): a step from 350 to 10 gives -340, which becomes 20.
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
}
