/*
 * Each test drives the mod through Host.run, which deletes the config file and its README, writes
 * the given config if there is one, starts the game and feeds it one command a line, then returns
 * everything printed. The assertions search that log for lines showing that one feature did its
 * job. The tests expect entity ids to follow join order, so alice is 1 and bob is 2. The last two
 * tests skip the host and call the payload codecs and WingStateStore directly.
 */
package dev.torrara.waveyelytra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.torrara.waveyelytra.client.WingStateStore;
import dev.torrara.waveyelytra.net.ModPayloads;
import dev.torrara.waveyelytra.physics.FlightSample;
import dev.torrara.waveyelytra.physics.WingPhysics;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;

/** One test a job, each through the mod as the stand-in host joins it. */
class JobsTest {

    @Test
    void commonStartRegistersPayloadsGameruleAndJoinHandler() throws Exception {
        String out = Host.run(null, """
                gamerule waveyElytraFlapBoost false
                join alice
                """);
        assertTrue(out.contains("server side ready (gamerule waveyElytraFlapBoost default=true"));
        assertTrue(out.contains("gamerule waveyElytraFlapBoost = false"));
        // The rule is switched off before alice joins, so the state payload the join handler sends
        // her must already say enabled=false, not the default true.
        assertTrue(out.contains("payload waveyelytra:flap_boost_state -> alice: FlapBoostState[enabled=false]"));
    }

    @Test
    void clientStartLogsTheVersionFromFabricModJsonAndTheConfigPath() throws Exception {
        String version;
        // Reads the version from the same fabric.mod.json that the loader finds on the class path,
        // so the expected log line never hard-codes it.
        try (var in = getClass().getClassLoader().getResourceAsStream("fabric.mod.json")) {
            version = JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject().get("version").getAsString();
        }
        String out = Host.run(null, "");
        assertTrue(out.contains("Wavey Elytra v" + version + " loaded. enabled=true"));
        assertTrue(out.contains("Wavey Elytra config: " + Host.CONFIG.toAbsolutePath()));
    }

    @Test
    void configIsWrittenOnFirstStartAndEditedValuesAreUsedNextStart() throws Exception {
        // Host.run with null deletes any config first, so this start finds none and writes the
        // defaults at version 12, plus the README beside them.
        Host.run(null, "");
        JsonObject written = JsonParser.parseString(Files.readString(Host.CONFIG)).getAsJsonObject();
        assertEquals(12, written.get("configVersion").getAsInt());
        assertTrue(Files.exists(Path.of("config", "waveyelytra-README.txt")));

        // A config already at version 12 is read as it is, so the edited flutterHz of 3.5 replaces
        // the default 10.0.
        String out = Host.run("{\"configVersion\": 12, \"flutterHz\": 3.5}", "");
        assertTrue(out.contains("flutter=3.5Hz"));
    }

    @Test
    void wingsAnimateIdleCrouchingAndGliding() throws Exception {
        String out = Host.run(null, """
                join alice
                frames 3
                sneak alice on
                frames 40
                sneak alice off
                fly alice on
                velocity alice 0.5 0 0.5
                frames 30
                """);
        assertTrue(out.contains("IDLE active on alice"));
        assertTrue(out.contains("CROUCH active on alice"));
        assertTrue(out.contains("FLIGHT active on alice"));
        assertEquals(3, Host.count(out, "alice wings"));
        // The stand-in model's own poses, standing and sneaking, are never left as they are.
        assertEquals(0, Host.count(out, "left 15.0/0.0/-15.0,") + Host.count(out, "left 40.0/0.0/-45.0,"));
    }

    @Test
    void jumpKeyWhileGlidingFlapsAndSendsARequest() throws Exception {
        String out = Host.run(null, """
                join alice
                fly alice on
                press
                frames 1
                """);
        // serverHasMod=true because the server registered a flap_request receiver, which is what
        // ClientPlayNetworking.canSend checks.
        assertTrue(out.contains("flap triggered by jump key (serverHasMod=true)"));
        assertTrue(out.contains("payload waveyelytra:flap_request <- alice"));
    }

    @Test
    void serverBoostsAlongTheLookWithLiftAndSendsTheEffect() throws Exception {
        String out = Host.run(null, """
                join alice
                velocity alice 0.5 0 0
                look alice -90 0
                fly alice on
                flap alice
                """);
        // Yaw -90 gives the look vector (1, 0, 0), so the boost adds 0.28 along x to the 0.5
        // already there, giving 0.78, plus 0.06 of upward lift.
        assertTrue(out.contains("server -> alice: velocity packet for entity 1 (0.780, 0.060, 0.000)"));
        assertTrue(out.contains("payload waveyelytra:flap_effect -> alice: FlapEffect[entityId=1]"));
    }

    @Test
    void flapEffectOfAnotherPlayerFlapsThatPlayersWings() throws Exception {
        String out = Host.run(null, """
                join alice
                join bob
                join carol
                fly bob on
                fly carol on
                flap bob
                frames 3
                """);
        // Bob is entity 2, and alice is the only client that receives payloads, so the effect of
        // bob's flap is seen arriving at her.
        assertTrue(out.contains("-> alice: FlapEffect[entityId=2]"));
        String bob = out.lines().filter(l -> l.startsWith("bob wings")).findFirst().orElseThrow();
        String carol = out.lines().filter(l -> l.startsWith("carol wings")).findFirst().orElseThrow();
        // substring drops the names bob and carol and leaves the poses; both players glide, so the
        // poses differ only because bob's wings took the flap.
        assertNotEquals(bob.substring(3), carol.substring(5));
    }

    @Test
    void gameruleSwitchReachesTheClientWhichStopsFlapping() throws Exception {
        String out = Host.run(null, """
                join alice
                fly alice on
                gamerule waveyElytraFlapBoost false
                press
                frames 1
                gamerule waveyElytraFlapBoost true
                release
                frames 1
                press
                frames 1
                """);
        // Finds the enabled=true state sent after the false one; the single flap must come after
        // it, so the press made while the rule was off did nothing, and the release lets the last
        // press count as fresh.
        int on = out.indexOf("-> alice: FlapBoostState[enabled=true]", out.indexOf("FlapBoostState[enabled=false]"));
        assertTrue(on > 0);
        assertEquals(1, Host.count(out, "flap triggered"));
        assertTrue(out.indexOf("flap triggered") > on);
    }

    @Test
    void payloadCodecsCarryTheirFields() {
        // All three payloads share one buffer and are decoded in the order they were encoded, so
        // each decode must read exactly its own bytes; zero leftover bytes confirms this.
        class_9129 buf = new class_9129();
        ModPayloads.FlapEffect.CODEC.encode(buf, new ModPayloads.FlapEffect(42));
        ModPayloads.FlapBoostState.CODEC.encode(buf, new ModPayloads.FlapBoostState(false));
        ModPayloads.FlapRequest.CODEC.encode(buf, new ModPayloads.FlapRequest());
        assertEquals(42, ModPayloads.FlapEffect.CODEC.decode(buf).entityId());
        assertEquals(false, ModPayloads.FlapBoostState.CODEC.decode(buf).enabled());
        assertEquals(new ModPayloads.FlapRequest(), ModPayloads.FlapRequest.CODEC.decode(buf));
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void wingStateStoreKeepsOneStatePerEntityWithSpeedAndWrappedYawRate() {
        class_1309 entity = new class_1309("e");
        // Velocity (0.3, -2, 0.4) gives a speed of 0.5, the horizontal length sqrt(0.09 + 0.16);
        // the -2 of falling is left out.
        entity.method_18799(new class_243(0.3, -2, 0.4));
        entity.yaw = 170f;
        WingPhysics.State st = WingStateStore.get(entity);
        assertSame(st, WingStateStore.get(entity));
        FlightSample first = WingStateStore.sample(entity, st, 0f, 0f, 0f);
        assertEquals(0.5f, first.speed(), 1e-6f);
        assertEquals(0f, first.yawRate());
        // Going from 170 to -170 is a 20-degree turn through 180, so the yaw rate wraps to 20
        // rather than -340.
        entity.yaw = -170f;
        assertEquals(20f, WingStateStore.sample(entity, st, 1f, 0f, 0f).yawRate(), 1e-4f);
        // clear drops the stored states, so the next get makes a new one.
        WingStateStore.clear();
        assertNotSame(st, WingStateStore.get(entity));
    }
}
