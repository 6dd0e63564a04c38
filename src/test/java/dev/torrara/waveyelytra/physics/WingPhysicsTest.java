/*
 * Steps two wing states frame by frame with the same gliding samples and default config, triggers
 * a flap on only one of them, and compares their poses during and after the flap. A second test
 * checks that a masterGain of zero silences every rotation, even mid-flap.
 */
package dev.torrara.waveyelytra.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrara.waveyelytra.config.WaveyElytraConfig;

import org.junit.jupiter.api.Test;

class WingPhysicsTest {

    private static FlightSample glide(float ageInTicks) {
        // A steady glide at speed 0.6 in which only the age advances.
        return new FlightSample(true, 0.6f, 0f, 0f, ageInTicks, 0f, 0f, false);
    }

    @Test
    void flapMovesTheWingsOppositeWaysAndEndsAfterItsDuration() {
        WaveyElytraConfig cfg = new WaveyElytraConfig();
        WingPhysics.State flapping = new WingPhysics.State();
        WingPhysics.State still = new WingPhysics.State();
        WingPhysics.Pose withFlap = new WingPhysics.Pose();
        WingPhysics.Pose without = new WingPhysics.Pose();
        WingPhysics.triggerFlap(flapping);
        float age = 0f;
        // 24 frames of 1/3 tick each reach an age of 8 ticks, which is 0.4 s at 20 ticks a second
        // and past the 0.28 s flap.
        for (int frame = 1; frame <= 24; frame++) {  // 60 frames a second; the flap lasts 0.28 s
            age += 1f / 3f;
            WingPhysics.step(flapping, glide(age), cfg);
            WingPhysics.step(still, glide(age), cfg);
            WingPhysics.pose(flapping, glide(age), cfg, withFlap);
            WingPhysics.pose(still, glide(age), cfg, without);
            // Frame 4 is at an age of 4/3 ticks, about 0.07 s, inside the flap.
            if (frame == 4) {
                assertTrue(withFlap.leftZRot > without.leftZRot + 1f, "left wing folds");
                assertTrue(withFlap.rightZRot < without.rightZRot - 1f, "right wing folds the mirrored way");
            }
        }
        // flapT returns to -1 once the flap ends, and the two poses match again.
        assertEquals(-1f, flapping.flapT);
        assertEquals(without.leftZRot, withFlap.leftZRot);
        assertEquals(without.rightZRot, withFlap.rightZRot);
    }

    @Test
    void zeroMasterGainGivesAZeroPose() {
        WaveyElytraConfig cfg = new WaveyElytraConfig();
        cfg.masterGain = 0f;
        WingPhysics.State st = new WingPhysics.State();
        WingPhysics.Pose pose = new WingPhysics.Pose();
        WingPhysics.triggerFlap(st);
        WingPhysics.step(st, glide(1f), cfg);
        WingPhysics.pose(st, glide(1f), cfg, pose);
        assertEquals(0f, Math.abs(pose.leftXRot) + Math.abs(pose.leftZRot) + Math.abs(pose.rightXRot)
                + Math.abs(pose.rightZRot));
    }
}
