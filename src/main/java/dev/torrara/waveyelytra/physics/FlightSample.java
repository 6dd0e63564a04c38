package dev.torrara.waveyelytra.physics;

/**
 * Raw, per-frame observations of a wearer, fed to {@link WingPhysics}. Uses no Minecraft
 * types. {@code fallFlying} selects between the flight and the grounded idle animation.
 */
public record FlightSample(
        boolean fallFlying,
        float speed,
        float verticalSpeed,     // negative = descending (diving drives the dive terms)
        float yawRate,           // signed; normalized against TURN_REF
        float ageInTicks,        // time source (shared across frames)
        float limbSwing,         // walk gait clock (drives the walk bob)
        float limbSwingAmount,   // walk gait amplitude
        boolean crouching        // wearer is sneaking
) {
}
