/*
 * Holds every tunable as a public field on the single INSTANCE, which is read from
 * config/waveyelytra.json at startup through Gson and written back with pretty printing. load acts
 * at most once. A missing file gets the defaults and a README written out. A file whose
 * configVersion differs from CURRENT_VERSION keeps only enabled and masterGain and is rewritten
 * with current defaults, while a matching file is copied field by field into INSTANCE. Read or
 * parse failures are logged and leave the defaults in place; the README is created only when
 * absent.
 */
package dev.torrara.waveyelytra.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.torrara.waveyelytra.WaveyElytraMod;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Wavey Elytra 配置（只需改 JSON；每个字段在 waveyelytra-README.txt 有白话说明）。
 * 配置文件：config/waveyelytra.json
 * 说明文件：config/waveyelytra-README.txt（缺失时自动生成）
 * <p><b>改完存盘后，请完全重启游戏</b>才生效（均在初始化时读取）。</p>
 *
 * <p><b>全部字段均为 JSON 文件字段。</b>角度单位是"度"（越大越夸张）；想让摆动整体减半？
 * 把 {@code masterGain} 改成 0.5 即可，其它都别动。</p>
 */
public class WaveyElytraConfig {

    /** 配置版本号——仅供内部识别新旧配置，请勿手动修改。 */
    public static final int CURRENT_VERSION = 12;

    /**
     * load changes this object in place rather than replacing it, so any reference to INSTANCE
     * taken before load still sees the loaded values.
     */
    public static final WaveyElytraConfig INSTANCE = new WaveyElytraConfig();

    /** 配置版本号（内部用，勿改）。不匹配会被当成旧版重建。 */
    public int configVersion = CURRENT_VERSION;

    /** 总开关。 */
    public boolean enabled = true;
    /** 总增益：一次性缩放全部效果。 */
    public float masterGain = 1.0f;

    /** 上反角增益。基准 3 度。 */
    public float dihedral = 1.0f;
    /** 转向差动增益。基准 11 度。 */
    public float aileronGain = 1.0f;
    /** 失速抬头增益。基准 9 度。 */
    public float stallNoseUp = 1.0f;
    /** 高速时往回收拢的角度（度）。 */
    public float sweepMaxDeg = 12.0f;

    // ===== 滑翔中：呼吸式开合 =====
    /** 滑翔时呼吸式开合的频率（Hz）。 */
    public float breatheHz = 0.9f;
    /** 滑翔时呼吸式开合的幅度（度）。 */
    public float breatheDeg = 1.5f;

    // ===== 滑翔中：快速颤振 + 慢速颤振 =====
    /** 快速颤振频率（Hz）。 */
    public float flutterHz = 10.0f;
    /** 快速颤振幅度（度）：最"脆"的那层。 */
    public float flutterAmpDeg = 2.0f;
    /** 慢速颤振频率（Hz）。 */
    public float flutterSlowHz = 2.2f;
    /** 慢速颤振幅度（度）：看得清的那层。 */
    public float flutterSlowAmpDeg = 2.4f;
    /** 达到满幅颤振所需的水平速度，越小越容易抖满。 */
    public float flutterSpeedRef = 0.6f;
    /** 翼尖滞后强度。 */
    public float tipLag = 1.0f;

    // ===== 扑翼脉冲（跳跃键）=====
    /**
     * 扑翼幅度（度）：跳跃键触发扑翼时，收翅再弹开的行程。
     */
    public float flapDeg = 45.0f;
    /** 单次扑翼时长（秒，越短越干脆）。 */
    public float flapDurationSec = 0.28f;
    /** 扑翼阻尼（越大余振越少）。 */
    public float flapDecay = 7.0f;
    /** 振铃频率（Hz）。 */
    public float flapHz = 3.5f;
    /** 扑翼时附加的抬头角（度）。 */
    public float flapPitchDeg = 5.0f;
    /**
     * 扑翼推力强度（blocks/tick）：每次扑翼沿视线方向的推力。
     * <b>此值只在服务端生效</b>（读 config/waveyelytra.json）。要关闭扑翼加速，
     * 用 gamerule {@code waveyElytraFlapBoost}（默认开，仅服务端设）。客户端改此字段无效。
     */
    public float boostStrength = 0.28f;
    /**
     * 扑翼推力的垂直分量（blocks/tick）。
     */
    public float boostLift = 0.06f;

    // ===== 站着 / 走路 =====
    /** 站立时的缓慢呼吸频率（Hz）。 */
    public float idleBreatheHz = 0.29f;
    /** 站立呼吸式开合的角度（度）。 */
    public float idleBreatheDeg = 2.0f;
    /** 站立时随机抖翅的最小间隔（秒）。 */
    public float idleTwitchMinSec = 2.0f;
    /** 站立时随机抖翅的最大间隔（秒）。 */
    public float idleTwitchMaxSec = 6.0f;
    /** 站立随机抖翅的幅度（度）。 */
    public float idleTwitchDeg = 3.0f;
    /** 走路时随步伐的起伏幅度（度）。 */
    public float walkBobDeg = 1.5f;

    // ===== 潜行 =====
    /** 潜行时待机效果的缩放（0=完全静止，1=不衰减；默认 0）。 */
    public float crouchIdleScale = 0.0f;
    /** 潜行时的固定收拢角（度）。 */
    public float crouchTuckDeg = 25.0f;

    /**
     * A relative path, so it resolves against the process working directory; path() reports the
     * absolute form for the log.
     */
    private static final File FILE =
            new File("config", "waveyelytra.json");
    private static final File README =
            new File("config", "waveyelytra-README.txt");
    /**
     * Pretty printing puts one field per line in the written file, which keeps it editable by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** 配置文件绝对路径（列在启动日志里，方便直接打开改） */
    public static String path() {
        return FILE.getAbsolutePath();
    }

    /** 只读盘一次。 */
    private static boolean loadedOnce = false;

    /** 读盘：不存在则把默认值写出去，方便拿着文件改。 */
    public static void load() {
        // The flag is set before any I/O, so a failed read is not retried by later calls.
        if (loadedOnce) return;
        loadedOnce = true;
        // save writes INSTANCE as it stands, so a first run produces a file of defaults stamped
        // with CURRENT_VERSION for the user to edit.
        if (!FILE.exists()) {
            save();
            writeReadmeIfMissing();
            return;
        }
        try {
            String json = new String(Files.readAllBytes(FILE.toPath()), StandardCharsets.UTF_8);
            // 先读出版本号，判定是不是旧版
            JsonObject obj =
                    JsonParser.parseString(json).getAsJsonObject();
            // A missing configVersion counts as 0 and so always takes the old-version branch. A
            // value Gson cannot read as an int, or a top-level value that is not an object, throws
            // into the catch below.
            int fileVersion = obj.has("configVersion") ? obj.get("configVersion").getAsInt() : 0;

            // Gson fills a new instance made through the no-argument constructor, so fields absent
            // from the JSON keep this class's initializer values.
            WaveyElytraConfig loaded = GSON.fromJson(obj, WaveyElytraConfig.class);
            if (loaded == null) {
                // 读不出内容，写默认
                save();
                writeReadmeIfMissing();
                return;
            }
            // Example: a file with configVersion 11 keeps its enabled and masterGain, every other
            // field reverts to its default, and the rewritten file carries 12.
            if (fileVersion != CURRENT_VERSION) {
                // 旧版配置：只迁移"总开关/总增益"，其它字段全用新默认
                INSTANCE.enabled = loaded.enabled;
                INSTANCE.masterGain = loaded.masterGain;
                save();  // 写回新版（带新默认值 + 新版本号）
                WaveyElytraMod.LOGGER.info(
                        "waveyelytra.json version {} -> {} : regenerated with new defaults"
                                + " (kept enabled={}, masterGain={}).",
                        fileVersion, CURRENT_VERSION, INSTANCE.enabled, INSTANCE.masterGain);
            } else {
                copyInto(loaded, INSTANCE);
            }
            // Runs after both branches, so a deleted README is recreated on the next start even
            // when the JSON is kept unchanged.
            writeReadmeIfMissing();
        } catch (Exception ex) {
            // No save happens here, so a file that fails to parse stays on disk as the user wrote
            // it while INSTANCE keeps its defaults.
            WaveyElytraMod.LOGGER.error("Failed to read waveyelytra.json, using defaults.", ex);
        }
    }

    /**
     * Serializes every field of INSTANCE, configVersion included, and creates the config directory
     * when needed. Write errors are only logged, so callers cannot tell whether the file was
     * written.
     */
    public static void save() {
        try {
            File parent = FILE.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            Files.write(FILE.toPath(), GSON.toJson(INSTANCE).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            WaveyElytraMod.LOGGER.error("Failed to write waveyelytra.json.", ex);
        }
    }

    /** 写一份中文说明，讲清楚每个字段是啥、往哪改；已存在则不覆写。 */
    private static void writeReadmeIfMissing() {
        // Existence is the only check, so a README written by an earlier run stays unchanged even
        // after the JSON is regenerated.
        if (README.exists()) return;
        String txt =
                "Wavey Elytra —— 配置说明\n"
                        + "========================================\n"
                        + "改完存盘后**重启游戏**生效。所有角度单位是\"度\"，越大越夸张。\n\n"
                        + "想整体减半？把 masterGain 改成 0.5 即可，其他都别动。\n\n"
                        + "[ 滑翔中 ]\n"
                        + "  flutterAmpDeg      快速颤振幅度（10Hz，最\"脆\"的那层）\n"
                        + "  flutterSlowAmpDeg  慢速颤振幅度（2.2Hz，看得清的那层）\n"
                        + "  flutterHz          快速颤振频率\n"
                        + "  flutterSlowHz      慢速颤振频率\n"
                        + "  flutterSpeedRef    达到满幅所需水平速度，越小越容易抖满\n"
                        + "  breatheHz/breatheDeg   滑翔时的呼吸式开合（频率 / 幅度）\n"
                        + "  sweepMaxDeg        高速时往回收拢的角度\n"
                        + "  dihedral           上反角增益（基准 3 度）\n"
                        + "  aileronGain        转向差动增益（基准 11 度）\n"
                        + "  stallNoseUp        失速抬头增益（基准 9 度）\n"
                        + "  tipLag             翼尖滞后强度\n\n"
                        + "[ 扑翼脉冲 —— 招牌效果 ]\n"
                        + "  **按跳跃键**（滑翔中）触发一次扑翼；服务端装了本模组时会同时获得推力。\n"
                        + "  flapDeg          扑翼幅度（收翅再弹开的行程，基准 30 度）\n"
                        + "  flapDurationSec  单次扑翼时长（秒，越短越干脆）\n"
                        + "  flapDecay        阻尼（越大余振越少）\n"
                        + "  flapHz           振铃频率\n"
                        + "  flapPitchDeg     扑翼时的附加抬头角\n\n"
                        + "[ 服务端加速 ]\n"
                        + "  由 gamerule `waveyElytraFlapBoost` 总开关控制（**默认开启**）。\n"
                        + "  服务端用 `/gamerule waveyElytraFlapBoost false` 可关闭加速，扑翼动画保留。\n"
                        + "  下面的值只在**服务端**生效（专用服务器的 config 目录）：\n"
                        + "  boostStrength    每次扑翼的推力（blocks/tick，沿视线方向）\n"
                        + "  boostLift        推力的垂直分量\n\n"
                        + "[ 站着 / 走路 ]\n"
                        + "  idleBreatheHz/idleBreatheDeg  缓慢呼吸（频率 / 幅度）\n"
                        + "  idleTwitchMinSec/idleTwitchMaxSec  随机抖翅的间隔范围（秒）\n"
                        + "  idleTwitchDeg      抖翅幅度\n"
                        + "  walkBobDeg         走路时随步伐的起伏幅度\n\n"
                        + "[ 潜行 ]\n"
                        + "  crouchIdleScale    潜行时待机效果的缩放（1=不衰减，0=完全静止；默认 0）\n"
                        + "  crouchTuckDeg      潜行时的固定收拢角（度，默认 25——基本用满可用行程）\n\n"
                        + "[ 其它 ]\n"
                        + "  enabled    总开关\n"
                        + "  masterGain 总增益（一次性缩放全部效果）\n"
                        + "  configVersion  内部版本号，**不要手动改**——改了会被当成旧配置重建\n\n"
                        + "注意：俯冲时原版会自己把翅膀收回，本模组此时不产生抖动，这是刻意设计。\n";
        try {
            File parent = README.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            Files.write(README.toPath(), txt.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            WaveyElytraMod.LOGGER.error("Failed to write waveyelytra-README.txt.", ex);
        }
    }

    /**
     * Copies each field by hand, so any field added to this class must also be listed here, or a
     * matching-version file will quietly leave that field at its default.
     */
    private static void copyInto(WaveyElytraConfig from, WaveyElytraConfig to) {
        to.configVersion = CURRENT_VERSION;  // 走到这里说明版本匹配，落盘也用当前版本
        to.enabled = from.enabled;
        to.masterGain = from.masterGain;
        to.dihedral = from.dihedral;
        to.aileronGain = from.aileronGain;
        to.stallNoseUp = from.stallNoseUp;
        to.sweepMaxDeg = from.sweepMaxDeg;
        to.breatheHz = from.breatheHz;
        to.breatheDeg = from.breatheDeg;
        to.flutterHz = from.flutterHz;
        to.flutterAmpDeg = from.flutterAmpDeg;
        to.flutterSlowHz = from.flutterSlowHz;
        to.flutterSlowAmpDeg = from.flutterSlowAmpDeg;
        to.flutterSpeedRef = from.flutterSpeedRef;
        to.tipLag = from.tipLag;
        to.flapDeg = from.flapDeg;
        to.flapDurationSec = from.flapDurationSec;
        to.flapDecay = from.flapDecay;
        to.flapHz = from.flapHz;
        to.flapPitchDeg = from.flapPitchDeg;
        to.boostStrength = from.boostStrength;
        to.boostLift = from.boostLift;
        to.idleBreatheHz = from.idleBreatheHz;
        to.idleBreatheDeg = from.idleBreatheDeg;
        to.idleTwitchMinSec = from.idleTwitchMinSec;
        to.idleTwitchMaxSec = from.idleTwitchMaxSec;
        to.idleTwitchDeg = from.idleTwitchDeg;
        to.walkBobDeg = from.walkBobDeg;
        to.crouchIdleScale = from.crouchIdleScale;
        to.crouchTuckDeg = from.crouchTuckDeg;
    }
}
