package dev.torrara.waveyelytra.physics;

import dev.torrara.waveyelytra.config.WaveyElytraConfig;

import java.util.Random;

/**
 * Elytra wing posing. Two states: flying (dihedral, breathe, speed-driven flutter,
 * tip lag, tightening, flap, aileron and stall nose-up, scaled by a smoothed
 * {@code flight} blend) and idle (grounded: breathe + twitch + walk-bob, blended in as
 * {@code flight} decays). Crouching tucks the idle wings down via {@code crouchTuckDeg},
 * blended on a smooth 0→1 {@code crouch} factor, and scales the idle motion by
 * {@code crouchIdleScale}. The whole output is scaled by
 * {@link WaveyElytraConfig#masterGain}.
 */
public final class WingPhysics {
    // Smoothing time constants (seconds).
    private static final float TAU_FAST = 0.060f;  // turn / aileron blend
    private static final float TAU_SLOW = 0.280f;  // slow blend (stall, slow turn/dive)
    private static final float TAU_LAG = 0.550f;  // slowest blend = the lagging tip load
    private static final float TAU_MODE = 0.180f;  // flight/idle blend
    private static final float TAU_CROUCH = 0.250f;  // crouch tuck in/out

    /**
     * |yawRate| treated as a full turn.
     */
    private static final float TURN_REF = 12.0f;

    /**
     * Descent speed that saturates the dive term.
     */
    private static final float DIVE_REF = 1.2f;

    /** Speed at/below which the speed-driven terms are zero; they ramp in linearly above
     * this as {@link FlightSample#speed} rises. */
    private static final float SPEED_DEADZONE = 0.20f;

    /** Lifetime (seconds) of one idle twitch. */
    private static final float TWITCH_DURATION = 0.15f;

    /** Number of oscillation cycles within one twitch. */
    private static final float TWITCH_CYCLES = 2.5f;

    private WingPhysics() {
    }

    /**
     * Mutable smoothed state, one per wearer, persisted across frames in
     * {@code WingStateStore}.
     */
    public static final class State {
        /**
         * NaN marks "never stepped", so the first step uses the nominal 1/60 s.
         */
        public float agePrev = Float.NaN;
        public float yawPrev;
        public boolean yawInit;
        public float flight;  // 0 = grounded/idle, 1 = flying
        public float crouch;  // 0 = standing, 1 = crouching (eases the wings to a tuck)
        public float fastTurn;
        public float slowTurn;
        public float lagTurn;
        public float fastDive;
        public float slowDive;
        public float stall;   // 0 = no stall, 1 = saturated low-speed stall
        public float phase;   // flutter phase (rad)

        /** Idle twitch schedule (s). {@code twitchCountdown} counts down to the next twitch;
         *  while active, {@code twitchT} is the envelope time in [0, TWITCH_DURATION], else −1.
         *  {@code countdown < 0} = not yet scheduled (a random gap is picked next step). */
        public float twitchCountdown = -1f;
        public float twitchT = -1f;
        public float flapT = -1f;  // flap envelope time (s); -1 = idle

        // Previous jump input state, for edge detection of the local flap input.
        public boolean jumpPrev;
    }

    /** Output pose in degrees, ready to add onto the model parts. */
    public static final class Pose {
        public float leftXRot;
        public float leftYRot;
        public float leftZRot;
        public float rightXRot;
        public float rightYRot;
        public float rightZRot;
    }

    private static final Random RNG = new Random();

    /**
     * Advance the smoothed state by one frame.
     */
    public static void step(State st, FlightSample s, WaveyElytraConfig cfg) {
        // dt from the age timeline, clamped so a stall can't cause a runaway jump;
        // first frame / no advance assumes a nominal 1/60 s.
        float dtSec = 1f / 60f;
        if (!Float.isNaN(st.agePrev)) {
            float dtTicks = s.ageInTicks() - st.agePrev;
            if (dtTicks > 0f) {
                // Example: an age advance of 0.5 ticks gives 0.025 s, and a 10-tick gap gives 0.5
                // s, clamped to 0.25 s. A zero or negative advance, such as a repeated age, still
                // steps 1/60 s.
                dtSec = Math.min(dtTicks / 20f, 0.25f);
            }
        }
        st.agePrev = s.ageInTicks();

        // Flight/idle blend.
        st.flight = lerpTo(st.flight, s.fallFlying() ? 1f : 0f, k(dtSec, TAU_MODE));
        // Smoothed crouch so the tuck ramps in/out instead of snapping on sneak/unsneak.
        st.crouch = lerpTo(st.crouch, s.crouching() ? 1f : 0f, k(dtSec, TAU_CROUCH));

        // Normalized turn and dive demand, only while flying.
        float turn = clamp(s.yawRate() / TURN_REF, -1f, 1f);
        // Sign is flipped so descent is positive. Example: verticalSpeed −0.6 gives a dive of 0.5.
        // Climbing gives a negative dive, down to −1.
        float dive = clamp(-s.verticalSpeed() / DIVE_REF, -1f, 1f);
        if (!s.fallFlying()) {
            // Zero targets while grounded let each smoothed term decay to 0 at its own rate
            // instead of snapping.
            turn = 0f;
            dive = 0f;
        }

        // Three time constants: FAST (60 ms), SLOW (280 ms) and LAG (550 ms); the
        // difference between fast and lagging turn drives the tip lag.
        st.fastTurn = lerpTo(st.fastTurn, turn, k(dtSec, TAU_FAST));
        st.slowTurn = lerpTo(st.slowTurn, turn, k(dtSec, TAU_SLOW));
        st.lagTurn = lerpTo(st.lagTurn, turn, k(dtSec, TAU_LAG));
        st.fastDive = lerpTo(st.fastDive, dive, k(dtSec, TAU_FAST));
        st.slowDive = lerpTo(st.slowDive, dive, k(dtSec, TAU_SLOW));

        // Low-speed stall: ramps up below a speed threshold, zero above.
        float speedNorm = speedNorm(s, cfg);
        // Example: speedNorm 0.175 gives a target of 0.5. Any speedNorm of 0.35 or more, or being
        // grounded, gives 0.
        float stallTarget = s.fallFlying() && speedNorm < 0.35f ? 1f - (speedNorm / 0.35f) : 0f;
        st.stall = lerpTo(st.stall, stallTarget, k(dtSec, TAU_SLOW));

        // Advance the flutter phase at flutterHz, wrapping after 1024 cycles.
        st.phase += (float) (2.0 * Math.PI) * cfg.flutterHz * dtSec;
        // Subtracting whole cycles leaves sin(phase) unchanged and keeps the float from growing
        // until its precision coarsens the flutter.
        if (st.phase > 1024f * (float) (2.0 * Math.PI)) {
            st.phase -= 1024f * (float) (2.0 * Math.PI);
        }

        // Idle twitch schedule: advance or tick down; on completion → fresh random gap.
        if (s.fallFlying()) {
            // Drop any active/scheduled twitch while flying.
            st.twitchT = -1f;
            st.twitchCountdown = -1f;
        } else if (st.twitchT >= 0f) {
            // A running twitch always plays to the end before a new gap is drawn.
            st.twitchT += dtSec;
            if (st.twitchT >= TWITCH_DURATION) {
                st.twitchT = -1f;
                st.twitchCountdown = randomInterval(cfg);
            }
        } else {
            if (st.twitchCountdown < 0f) {
                st.twitchCountdown = randomInterval(cfg);
            }
            st.twitchCountdown -= dtSec;
            // The countdown is left at or below 0 while the twitch runs. It is redrawn only when
            // the twitch finishes.
            if (st.twitchCountdown <= 0f) {
                st.twitchT = 0f;
            }
        }

        // This advances in both flight and idle. If flapDurationSec ≤ 0, a flap ends on the first
        // step after it starts.
        if (st.flapT >= 0f) {
            st.flapT += dtSec;
            if (st.flapT >= cfg.flapDurationSec) {
                st.flapT = -1f;
            }
        }
    }

    /**
     * Starts a flap envelope if none is in progress.
     */
    public static void triggerFlap(State st) {
        // A request during a running flap is ignored; it does not restart or extend the flap.
        if (st.flapT < 0f) {
            st.flapT = 0f;
        }
    }

    /**
     * Compose the final pose from the flight and idle contributions, each scaled by its
     * blend weight.
     */
    public static void pose(State st, FlightSample s, WaveyElytraConfig cfg, Pose out) {
        out.leftXRot = 0f;
        out.leftYRot = 0f;
        out.leftZRot = 0f;
        out.rightXRot = 0f;
        out.rightYRot = 0f;
        out.rightZRot = 0f;

        // Blend by the smoothed flight factor, scaled by masterGain.
        float flight = st.flight * cfg.masterGain;
        // st.flight stays in [0, 1], so the two weights always sum to masterGain.
        float idle = (1f - st.flight) * cfg.masterGain;
        // The pose is already zeroed, so an early return adds nothing to the model.
        if (flight <= 1e-3f && idle <= 1e-3f) {
            return;
        }

        // Seconds at 20 ticks per second.
        float t = s.ageInTicks() / 20f;
        float spread = spreadFactor(s);

        // Mirrored, so a positive symZ moves the two wings in opposite zRot directions.
        float symZ = 0f;   // symmetric term, mirrored onto leftZRot/rightZRot
        float asymZ = 0f;  // asymmetric roll term, added to both wings' zRot
        float pitchX = 0f; // shared term, applied to both wings' xRot

        if (flight > 1e-3f) {
            float speedNorm = speedNorm(s, cfg);

            // Dihedral, scaled ×3.
            float dihedral = cfg.dihedral * 3f;

            // Breathe + speed-driven fast flutter + slow flutter.
            float breathe = (float) Math.sin(2.0 * Math.PI * cfg.breatheHz * t) * cfg.breatheDeg;
            float flutterFast = (float) Math.sin(st.phase) * cfg.flutterAmpDeg * speedNorm;
            float flutterSlow =
                    (float) Math.sin(2.0 * Math.PI * cfg.flutterSlowHz * t) * cfg.flutterSlowAmpDeg * speedNorm;

            // Tip lag (×5): positive when the fast turn is ahead of the lagging one.
            float lag = cfg.tipLag * 5f * (st.fastTurn - st.lagTurn);

            // Aileron bank (×11).
            float aileron = cfg.aileronGain * 11f * st.fastTurn;
            // Stall nose-up (×9).
            float noseUp = cfg.stallNoseUp * 9f * st.stall;
            // High-speed wing tightening.
            float tighten = -cfg.sweepMaxDeg * speedNorm;

            float flapEnv = flapEnvelope(st.flapT, cfg);

            // Flight Z: dihedral plus breathe/flutter (on the spread factor), lag and tighten.
            symZ += (dihedral + (breathe + flutterFast + flutterSlow) * spread + lag + tighten) * flight;

            // Flap moves the wings along -Z on the spread factor.
            symZ += -flapEnv * cfg.flapDeg * spread * flight;
            // Flap pitch, as the shared xRot term.
            pitchX += flapEnv * cfg.flapPitchDeg * spread * flight;

            // Aileron adds asymmetric roll, and the stall nose-up adds a shared xRot.
            // Both blend into the flight weight.
            asymZ += aileron * flight;
            pitchX += noseUp * flight;
        }

        if (idle > 1e-3f) {
            // Idle motion shrinks with the crouch blend via crouchIdleScale:
            // 1 = unchanged, 0 = fully frozen while crouched.
            float idleScale = 1f - st.crouch * (1f - cfg.crouchIdleScale);
            // Breathe: slow symmetric swell.
            float breathePhase = (float) Math.sin(2.0 * Math.PI * cfg.idleBreatheHz * t);
            symZ += breathePhase * cfg.idleBreatheDeg * idle * idleScale;

            // Twitch: a short symmetric envelope bump on both wings.
            float twitch = twitchEnvelope(st.twitchT);
            if (twitch != 0f) {
                symZ += twitch * cfg.idleTwitchDeg * idle * idleScale;
            }

            // Walk: wings bob with the legs (gait clock = limbSwing), amplitude tracks
            // limbSwingAmount.
            float bob =
                    (float) Math.sin(s.limbSwing() * 0.6662f)
                            * cfg.walkBobDeg
                            * s.limbSwingAmount();
            pitchX += bob * idle * idleScale;

            // Crouch tuck, bled in as the wings fold down (tuckDeg down on crouch; 0 opts out).
            symZ += -cfg.crouchTuckDeg * st.crouch * idle;
        }

        // Composite: leftZRot = -symZ + asym, rightZRot = +symZ + asym.
        out.leftZRot = -symZ + asymZ;
        out.rightZRot = symZ + asymZ;
        out.leftXRot = pitchX;
        out.rightXRot = pitchX;
        out.leftYRot = 0f;
        out.rightYRot = 0f;
    }

    // ---- helpers -------------------------------------------------------------------

    /** Spread factor: 1 when level or climbing, falling toward 0 as the dive steepens,
     * as {@code 1 - (-ny)^1.5} of the normalized vertical velocity. */
    private static float spreadFactor(FlightSample s) {
        float total = (float) Math.sqrt(s.speed() * s.speed() + s.verticalSpeed() * s.verticalSpeed());
        // Example: speed 0.6 and verticalSpeed −0.8 give total 1 and ny −0.8. That makes 1 −
        // 0.8^1.5 ≈ 0.28. A straight drop (speed 0) gives 0.
        if (total < 1e-4f || s.verticalSpeed() >= 0f) {
            return 1f;
        }
        float ny = s.verticalSpeed() / total; // negative when descending
        return 1f - (float) Math.pow(-ny, 1.5);
    }

    /** A sine of {@link #TWITCH_CYCLES} cycles over {@link #TWITCH_DURATION}, decaying
     * linearly to zero. */
    private static float twitchEnvelope(float twitchT) {
        if (twitchT < 0f || twitchT >= TWITCH_DURATION) {
            return 0f;
        }
        float p = twitchT / TWITCH_DURATION;
        // Example: p = 0.5 gives sin(2.5π) × 0.5 = 0.5.
        return (float) Math.sin(2.0 * Math.PI * TWITCH_CYCLES * p) * (1f - p);
    }

    /** Flap envelope: a damped sine {@code e^(−d·t)·sin(w·t)} normalized by its first
     * peak (at t* = atan(w/d)/w), so it peaks at 1 and is later scaled by {@code flapDeg}.
     * Zero outside [0, {@link WaveyElytraConfig#flapDurationSec}) or for a non-positive
     * {@code flapHz} or {@code flapDecay}.
     */
    private static float flapEnvelope(float t, WaveyElytraConfig cfg) {
        if (t < 0f || t >= cfg.flapDurationSec || cfg.flapHz <= 0f || cfg.flapDecay <= 0f) {
            return 0f;
        }
        double w = 2.0 * Math.PI * cfg.flapHz;
        double d = cfg.flapDecay;
        double raw = Math.exp(-d * t) * Math.sin(w * t);
        // Setting the derivative to zero gives tan(w·t) = w/d. Because atan is in (0, π/2), tPeak
        // falls in the first quarter cycle, where the sine is positive.
        double tPeak = Math.atan(w / d) / w;
        double peak = Math.exp(-d * tPeak) * Math.sin(w * tPeak);
        // This guards the division for extreme Hz/decay pairs where the peak underflows.
        if (peak <= 1e-6) {
            return 0f;
        }
        return (float) (raw / peak);
    }

    /** A random gap between twitches, in seconds: uniform in [min, max], with {@code min}
     *  floored at 0.1 s and {@code max} floored at {@code min}. */
    private static float randomInterval(WaveyElytraConfig cfg) {
        float lo = Math.max(cfg.idleTwitchMinSec, 0.1f);
        // Example: a min of 0.05 and a max of 0.02 become lo = hi = 0.1, so every gap is exactly
        // 0.1 s.
        float hi = Math.max(cfg.idleTwitchMaxSec, lo);
        return lo + RNG.nextFloat() * (hi - lo);
    }

    /**
     * Speed as a factor in [0, 1] that ramps linearly from {@link #SPEED_DEADZONE} (0) to
     * {@code flutterSpeedRef} (1). The {@code max()} guards a reference ≤ the deadzone.
     */
    private static float speedNorm(FlightSample s, WaveyElytraConfig cfg) {
        // Example: flutterSpeedRef 1.2 gives ref 1.0, so speed 0.7 maps to 0.5.
        float ref = Math.max(cfg.flutterSpeedRef - SPEED_DEADZONE, 0.01f);
        return clamp((s.speed() - SPEED_DEADZONE) / ref, 0f, 1f);
    }

    /** Framerate-independent 1-pole coefficient for a given time constant. */
    private static float k(float dtSec, float tau) {
        // Example: dt 1/60 s with tau 0.06 gives k ≈ 0.243. Two steps of dt move the value exactly
        // as far as one step of 2·dt.
        return (float) (1.0 - Math.exp(-dtSec / tau));
    }

    private static float lerpTo(float from, float to, float k) {
        return from + (to - from) * k;
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
