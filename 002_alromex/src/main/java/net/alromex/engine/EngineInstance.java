/*
 * Describes one engine to run and builds what is needed to start it. A name selects a preset
 * EngineConfig from a static registry, and the instance adds a location, core count, game rule and
 * optional extra arguments. Argument and config templates are expanded with String.format, using
 * those values and a debug output path. createEngineInterface then starts a GTP session for
 * process and socket types, or loads a class by name for in-process engines.
 */
package net.alromex.engine;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.gtp.EngineConfig;
import net.alromex.gtp.GtpGameSession;
import net.alromex.gtp.presets.EngineGtp;
import net.alromex.gtp.presets.EngineKatago;
import net.alromex.gtp.presets.EngineLeela;
import net.alromex.gtp.presets.EnginePachi;
import net.alromex.sgf.property.GameRule;

public class EngineInstance {

    public static final String ENGINE_NAME_GTP = "gtpgeneric";
    public static final String ENGINE_NAME_PACHI = "pachi";
    public static final String ENGINE_NAME_PACHI_ORIG = "pachiOrig";
    public static final String ENGINE_NAME_PACHI_NOKOMI = "pachiNokomi";
    public static final String ENGINE_NAME_PACHI_SOCKET = "pachiSocket";
    public static final String ENGINE_NAME_FUEGO = "fuego";
    public static final String ENGINE_NAME_GNUGO = "gnugo";
    public static final String ENGINE_NAME_HACTAR = "hactar";
    public static final String ENGINE_NAME_LEELA = "leela";
    public static final String ENGINE_NAME_LEELA_SOCKET = "leelaSocket";
    public static final String ENGINE_NAME_KATAGO = "katago";
    public static final String ENGINE_NAME_KATAGO_SOCKET = "katagoSocket";

    public static final int ENGINE_CMD_READ_STATE = 0;
    public static final int ENGINE_CMD_WRITE_STATE = 1;
    public static final int ENGINE_CMD_READ_TREE = 2;

    private final String engineName;
    private EngineConfig econf;

    /**
     * Appended after the preset's command arguments and expanded with the same placeholders.
     */
    private List<String> extraCmdLine;

    /**
     * Used as the executable path, the socket, or, for IN_PROCESS, the fully qualified class name
     * to load.
     */
    private String engineLocation;

    /**
     * Fills the %1$d placeholder in templates and is reported as the maximum core count in
     * getEngineSettings.
     */
    private int cores = 1;
    private GameRule rule = GameRule.RULE_DEFAULT;

    /**
     * Preset configurations keyed by their name; built once when the class loads.
     */
    static final HashMap<String, EngineConfig> stdConf;

    static {
        stdConf = new HashMap<>();
        add(new EngineGtp(EngineType.GTP_PROCESS, ENGINE_NAME_GTP, new String[]{}, new String[]{},
                new String[]{"", "", ""}, 2));
        // In templates, %1$d takes the core count and %2$s takes econf.formatRules(rule).
        add(new EnginePachi(EngineType.GTP_PROCESS, ENGINE_NAME_PACHI,
                new String[]{"dynkomi=human,threads=%1$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 "},
                new String[]{"kgs-rules %2$s\n"},
                new String[]{"hactar_readstate", "hactar_setstate", "hactar_treedata"}));
        add(new EnginePachi(EngineType.GTP_PROCESS, ENGINE_NAME_PACHI_ORIG,
                new String[]{"threads=%1$d,max_tree_size=6144,pondering=0"},
                new String[]{"kgs-rules %2$s\n"},
                new String[]{"", "", ""}));

        add(new EnginePachi(EngineType.GTP_PROCESS, ENGINE_NAME_PACHI_NOKOMI,
                new String[]{"threads=%1$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 "},
                new String[]{"kgs-rules %2$s\n"},
                new String[]{"hactar_readstate", "hactar_setstate", "hactar_treedata"}));
        // %3$s takes the debug output argument, or "-" when none is given.
        add(new EnginePachi(EngineType.GTP_SOCKET, ENGINE_NAME_PACHI_SOCKET,
                new String[]{"-L", "%3$s",
                        "dynkomi=human,threads=%1$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 "},
                new String[]{"kgs-rules %2$s\n"},
                new String[]{"hactar_readstate", "hactar_setstate", "hactar_treedata"}));
        add(new EngineGtp(EngineType.GTP_PROCESS, ENGINE_NAME_GNUGO,
                new String[]{"--mode", "gtp"},
                new String[]{""},
                new String[]{"", "", ""}, 1));
        add(new EngineConfig(EngineType.IN_PROCESS, ENGINE_NAME_HACTAR));
        add(new EngineLeela(EngineType.GTP_PROCESS, ENGINE_NAME_LEELA,
                new String[]{"--gtp", "--noponder"}, new String[]{""},
                new String[]{"", "", ""}));
        add(new EngineLeela(EngineType.GTP_SOCKET, ENGINE_NAME_LEELA_SOCKET,
                new String[]{"--gtp", "--noponder"}, new String[]{""},
                new String[]{"", "", ""}));
        add(new EngineKatago(EngineType.GTP_PROCESS, ENGINE_NAME_KATAGO,
                new String[]{"gtp"}, new String[]{""},
                new String[]{"", "", ""}));

        add(new EngineKatago(EngineType.GTP_SOCKET, ENGINE_NAME_KATAGO_SOCKET,
                new String[]{"gtp"}, new String[]{""},
                new String[]{"", "", ""}));
    }

    /**
     * A later preset with the same name replaces the earlier one.
     */
    private static void add(EngineConfig config) {
        stdConf.put(config.name, config);
    }

    /**
     * Returns the key set view of the shared registry rather than a copy, so removing a name here
     * removes the preset.
     */
    public static Set<String> engineNames() {
        return stdConf.keySet();
    }

    /**
     * The name should be a registry key; otherwise econf stays null and calls that read it, such
     * as getType, throw NullPointerException.
     */
    public EngineInstance(String name) {
        engineName = name;
        econf = stdConf.get(name);
    }

    public EngineInstance(String name, String location) {
        this(name);
        this.engineLocation = location;
    }

    public EngineInstance(String name, String location, int coreCount) {
        this(name, location);
        cores = coreCount;
    }

    public EngineInstance(String name, String location, List<String> cmdLine) {
        this(name, location);
        this.extraCmdLine = cmdLine;
    }

    /**
     * Uses the given config directly without adding it to the shared registry.
     */
    public EngineInstance(EngineConfig config) {
        engineName = config.name;
        econf = config;
    }

    /**
     * Arguments are positional, so a template may use any subset of them, and unused ones are
     * ignored. For example, with 4 cores "threads=%1$d" becomes "threads=4".
     */
    public String formatParameters(String conf, String debugOutput) {
        Object[] args = new Object[]{getCores(), econf.formatRules(getRule()), debugOutput != null ? debugOutput : "-"};
        return String.format(conf, args);
    }

    /**
     * Preset arguments come first, followed by any extra command-line arguments, each expanded by
     * formatParameters.
     */
    public Collection<String> getStartParameters(String debugOutput) {
        List<String> res = new ArrayList<>();
        for (String arg : econf.getCommandArgs()) {
            res.add(formatParameters(arg, debugOutput));
        }
        if (extraCmdLine != null) {
            for (String arg : extraCmdLine) {
                res.add(formatParameters(arg, debugOutput));
            }
        }
        return res;
    }

    /**
     * Expands the preset's config lines, such as "kgs-rules %2$s\n", which contain the formatted
     * rule.
     */
    public List<String> getConfig(String debugOutput) {
        List<String> res = new ArrayList<>();
        for (String arg : econf.getConfigArgs()) {
            res.add(formatParameters(arg, debugOutput));
        }
        return res;
    }

    public int getCores() {
        return cores;
    }

    public GameRule getRule() {
        return rule;
    }

    /**
     * Only the core count is changed here.
     */
    public void setMoveComputationlimits(int coreCount) {
        cores = coreCount;
    }

    public EngineType getType() {
        return econf.type;
    }

    public String getName() {
        return econf.name;
    }

    public EngineConfig getConfig() {
        return econf;
    }

    /**
     * Returns the configured location; getEngineSocket returns the same value.
     */
    public String getEnginePath(String instanceId) {
        return engineLocation;
    }

    public String getEngineSocket() {
        return engineLocation;
    }

    /**
     * Process and socket engines both get a GtpGameSession started from this instance. An
     * in-process engine needs a public no-argument constructor, and reflection failures are
     * rethrown as IOException.
     */
    public EngineInterface createEngineInterface(Writer err) throws IOException {
        switch (getType()) {
            case GTP_SOCKET:
            case GTP_PROCESS: {
                GtpGameSession session = new GtpGameSession();
                session.startSession(this, err);
                return session;
            }
            case IN_PROCESS:
                try {
                    Class<?> clazz = Class.forName(engineLocation);
                    Constructor<?> ctor = clazz.getConstructor();
                    return (EngineInterface) ctor.newInstance();
                } catch (ReflectiveOperationException | SecurityException | IllegalArgumentException ex) {
                    throw new IOException(ex);
                }
        }
        return null;
    }

    /**
     * Builds a new map on each call, holding the core count as a decimal string.
     */
    public Map<String, String> getEngineSettings() {
        Map<String, String> settings = new HashMap<>();
        settings.put(EngineInterface.ENGINE_MOVE_CORES_MAX, Integer.toString(cores));
        return settings;
    }

    public List<String> getExtraCmdLine() {
        return extraCmdLine;
    }

    public void setExtraCmdLine(List<String> extraCmdLine) {
        this.extraCmdLine = extraCmdLine;
    }

    public void setRule(GameRule rule) {
        this.rule = rule;
    }

    /**
     * Selects how createEngineInterface reaches the engine.
     */
    public enum EngineType {
        GTP_PROCESS, GTP_SOCKET, IN_PROCESS
    }
}
