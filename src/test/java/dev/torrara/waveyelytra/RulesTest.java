/*
 * Checks the conditions the features depend on, each by running the host and reading its log: when
 * the server grants a boost and how long it then waits, how far a flap effect reaches, when the
 * jump key counts as a fresh press, how old or unreadable configs are handled, and what a disabled
 * mod leaves alone.
 */
package dev.torrara.waveyelytra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, through the stand-in host. */
class RulesTest {

    @Test
    void boostNeedsGlidingAndTheRuleAndThenWaitsOutTheCooldown() throws Exception {
        String out = Host.run(null, """
                join alice
                flap alice
                fly alice on
                gamerule waveyElytraFlapBoost false
                flap alice
                gamerule waveyElytraFlapBoost true
                flap alice
                flap alice
                wait 1000
                flap alice
                """);
        // Rejected requests do not start the cooldown: the first one accepted is the third.
        assertEquals(2, Host.count(out, "velocity packet"));
        // Only the third flap is accepted: the first comes before gliding and the second while the
        // rule is off, so both are rejected, and the fourth falls inside the cooldown. After the
        // wait, the fifth adds to the first one's (0, 0.06, 0.28), since yaw 0 looks along +z.
        assertTrue(out.contains("velocity packet for entity 1 (0.000, 0.060, 0.280)"));
        assertTrue(out.contains("velocity packet for entity 1 (0.000, 0.120, 0.560)"));
        assertTrue(out.indexOf("velocity packet") > out.indexOf("gamerule waveyElytraFlapBoost = true"));
    }

    @Test
    void flapEffectReachesPlayersWithin64Blocks() throws Exception {
        String out = Host.run(null, """
                join alice
                join bob
                join carol
                pos bob 63.9 0 0
                pos carol 0 0 64
                fly bob on
                fly carol on
                flap bob
                flap carol
                """);
        // These are squared distances from alice at the origin: bob's 63.9² = 4083.21 is under 64²
        // = 4096, so his effect reaches her, while carol at exactly 64 gives 4096 and is left out.
        assertTrue(out.contains("FlapEffect[entityId=2]"));
        assertFalse(out.contains("FlapEffect[entityId=3]"));
    }

    @Test
    void jumpKeyFlapsOncePerFreshPressWhileGliding() throws Exception {
        String out = Host.run(null, """
                join alice
                press
                frames 1
                fly alice on
                frames 3
                release
                frames 1
                press
                frames 3
                """);
        // Pressed before gliding: no flap until released and pressed again; held: one flap.
        assertEquals(1, Host.count(out, "flap triggered"));
        // The first press, made before gliding, is still held when gliding starts and does not
        // flap; holding the second press for 3 frames sends one request, not three.
        assertEquals(1, Host.count(out, "flap_request"));
    }

    @Test
    void oldConfigKeepsOnlyEnabledAndMasterGainAndAnUnreadableOneIsLeftAlone() throws Exception {
        String out = Host.run("{\"configVersion\": 3, \"enabled\": false, \"masterGain\": 0.5, \"flutterHz\": 99}", "");
        // Version 3 is migrated: enabled and masterGain are kept, flutterHz 99 falls back to the
        // default 10.0, and the file is rewritten at version 12.
        assertTrue(out.contains("loaded. enabled=false, flutter=10.0Hz"));
        JsonObject migrated = JsonParser.parseString(Files.readString(Host.CONFIG)).getAsJsonObject();
        assertEquals(12, migrated.get("configVersion").getAsInt());
        assertFalse(migrated.get("enabled").getAsBoolean());
        assertEquals(0.5f, migrated.get("masterGain").getAsFloat());
        assertEquals(10f, migrated.get("flutterHz").getAsFloat());

        out = Host.run("{\"configVersion\": 12, \"flutterHz\": oops", "");
        assertTrue(out.contains("Failed to read waveyelytra.json, using defaults."));
        assertTrue(out.contains("loaded. enabled=true, flutter=10.0Hz"));
        // An unparsable file is left byte for byte as it was written while the defaults run.
        assertEquals("{\"configVersion\": 12, \"flutterHz\": oops", Files.readString(Host.CONFIG));
    }

    @Test
    void disabledModLeavesTheModelsOwnRotations() throws Exception {
        String out = Host.run("{\"configVersion\": 12, \"enabled\": false}", """
                join alice
                frames 3
                fly alice on
                velocity alice 0.5 0 0.5
                frames 3
                """);
        // Both wing lines keep the model's standing pose of 15/0/∓15, even after gliding starts,
        // because the disabled mod sets no rotations.
        assertEquals(2, Host.count(out, "alice wings pitch/yaw/roll: left 15.0/0.0/-15.0, right 15.0/0.0/15.0"));
        assertFalse(out.contains("IDLE"));
    }
}
