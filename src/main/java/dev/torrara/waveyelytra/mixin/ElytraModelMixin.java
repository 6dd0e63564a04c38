package dev.torrara.waveyelytra.mixin;

import dev.torrara.waveyelytra.WaveyElytraMod;
import dev.torrara.waveyelytra.client.FlapController;
import dev.torrara.waveyelytra.client.WingStateStore;
import dev.torrara.waveyelytra.config.WaveyElytraConfig;
import dev.torrara.waveyelytra.physics.FlightSample;
import dev.torrara.waveyelytra.physics.WingPhysics;

import net.minecraft.class_1309;
import net.minecraft.class_563;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the wing animation onto vanilla's two elytra wings. Vanilla's
 * {@code method_17079} runs first, then this mod's rotation deltas (in degrees,
 * converted to radians) are added on top of the values it set.
 *
 * <p>The mutable {@link WingPhysics.State} is looked up per entity, so it is simulated
 * on every render call of that entity's wings.</p>
 */
@Mixin(class_563.class)
public abstract class ElytraModelMixin {

    @Shadow
    @Final
    private class_630 field_3365; // leftWing

    @Shadow
    @Final
    private class_630 field_27412; // rightWing

    /**
     * Shared by every entity and every call. pose() overwrites all six fields, so the values are
     * only meaningful within the call that just filled them.
     */
    private static final WingPhysics.Pose SCRATCH = new WingPhysics.Pose();

    // Log-once flags: each fires a single line the first time that state is seen.
    private static boolean waveyelytra$loggedIdle = false;
    private static boolean waveyelytra$loggedFlight = false;
    private static boolean waveyelytra$loggedCrouch = false;

    @Inject(method = "method_17079", at = @At("TAIL"))
    private void waveyelytra$applyWingPhysics(class_1309 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        WaveyElytraConfig cfg = WaveyElytraConfig.INSTANCE;
        // Returning here leaves vanilla's rotations untouched and does not advance the state. The
        // next enabled step sees a large age gap, which step() clamps to 0.25 s.
        if (!cfg.enabled || cfg.masterGain <= 0f || entity == null) {
            return;
        }

        // Order matters: step() advances the state, then the flap input runs on the advanced
        // state, then pose() reads it. Any change the input makes shows in this same frame.
        WingPhysics.State st = WingStateStore.get(entity);
        FlightSample sample = WingStateStore.sample(entity, st, ageInTicks, limbSwing, limbSwingAmount);
        WingPhysics.step(st, sample, cfg);
        // Local flap input for this entity's wing state.
        FlapController.tickLocalInput(entity, st);
        WingPhysics.pose(st, sample, cfg, SCRATCH);

        // Version-stamped confirmations that show which build is running and that each
        // state animates.
        if (!waveyelytra$loggedIdle && !sample.fallFlying()) {
            // These flags are static, so each message logs once per class load across all
            // entities, not once per entity.
            waveyelytra$loggedIdle = true;
            WaveyElytraMod.LOGGER.info(
                    "Wavey Elytra v{} IDLE active on {} (breathe +/-{}deg @ {}Hz, twitch +/-{}deg every {}~{}s)" +
                            " -> zRot L/R = {} / {} deg",
                    WaveyElytraMod.version(), entity.method_5477().getString(),
                    cfg.idleBreatheDeg, cfg.idleBreatheHz,
                    cfg.idleTwitchDeg, cfg.idleTwitchMinSec, cfg.idleTwitchMaxSec,
                    String.format("%.1f", SCRATCH.leftZRot), String.format("%.1f", SCRATCH.rightZRot));
        }
        if (!waveyelytra$loggedFlight && sample.fallFlying()) {
            waveyelytra$loggedFlight = true;
            WaveyElytraMod.LOGGER.info(
                    "Wavey Elytra v{} FLIGHT active on {} (speed={}, flightW={}, tightenMax={}deg, flap={}deg/{}s)" +
                            " -> zRot L/R = {} / {} deg, xRot = {} deg",
                    WaveyElytraMod.version(), entity.method_5477().getString(),
                    String.format("%.3f", sample.speed()), String.format("%.2f", st.flight),
                    cfg.sweepMaxDeg, cfg.flapDeg, cfg.flapDurationSec,
                    String.format("%.1f", SCRATCH.leftZRot), String.format("%.1f", SCRATCH.rightZRot),
                    String.format("%.1f", SCRATCH.leftXRot));
        }
        // This tests the smoothed crouch. With a 0.25 s time constant it passes 0.9 after about
        // 0.58 s of sneaking (0.25 × ln 10), not on the first sneaking frame.
        if (!waveyelytra$loggedCrouch && st.crouch > 0.9f) {
            waveyelytra$loggedCrouch = true;
            WaveyElytraMod.LOGGER.info(
                    "Wavey Elytra v{} CROUCH active on {} (tuck={}deg, idleScale={})" +
                            " -> zRot L/R = {} / {} deg (vanilla crouch zRot = -45deg)",
                    WaveyElytraMod.version(), entity.method_5477().getString(),
                    cfg.crouchTuckDeg, cfg.crouchIdleScale,
                    String.format("%.1f", SCRATCH.leftZRot), String.format("%.1f", SCRATCH.rightZRot));
        }

        // The rotations are added in radians on top of vanilla's values. pose() always writes 0 to
        // the Y terms, so the Y lines currently add nothing.
        field_3365.field_3654 += (float) Math.toRadians(SCRATCH.leftXRot);
        field_3365.field_3675 += (float) Math.toRadians(SCRATCH.leftYRot);
        field_3365.field_3674 += (float) Math.toRadians(SCRATCH.leftZRot);
        field_27412.field_3654 += (float) Math.toRadians(SCRATCH.rightXRot);
        field_27412.field_3675 += (float) Math.toRadians(SCRATCH.rightYRot);
        field_27412.field_3674 += (float) Math.toRadians(SCRATCH.rightZRot);
    }
}
