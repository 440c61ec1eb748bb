/*
 * Keeps a static table of engine presets keyed by name, filled once by the static initializer, and
 * wraps one preset together with a location string, a per-move time and a core count. Callers pick
 * a preset by name or pass an EngineConfig directly, then optionally set the location and limits.
 * createEngineInterface then either starts a GTP session that receives this object or builds an
 * in-process engine from the class named by the location. getEngineSettings reports the current
 * limits as strings.
 */
package net.alromex.engine;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.alromex.gtp.EngineConfig;
import net.alromex.gtp.GtpGameSession;
import net.alromex.gtp.presets.EngineDarkf;
import net.alromex.gtp.presets.EngineGtp;
import net.alromex.gtp.presets.EnginePachi;
import net.alromex.sgf.property.GameRule;

/**
 *  Stores engine presets by name (command line, GTP setup, state commands, engine dependent rules formatter)
 *  and holds the location and computation limits used to start an engine interface.
 *
 */
public class EngineAdaptation {

    /**
     * Selects the branch in createEngineInterface: both GTP kinds start a GtpGameSession, and
     * IN_PROCESS loads a class by name.
     */
    public enum EngineType { GTP_PROCESS, GTP_SOCKET, IN_PROCESS}



    // engine instances
    public static final String ENGINE_NAME_PACHI= "pachi";
    public static final String ENGINE_NAME_PACHI_ORIG = "pachiOrig";
    public static final String ENGINE_NAME_PACHI_NOKOMI = "pachiNokomi";
    public static final String ENGINE_NAME_PACHI_SOCKET = "pachiSocket";
    public static final String ENGINE_NAME_FUEGO = "fuego";
    public static final String ENGINE_NAME_GNUGO = "gnugo";
    public static final String ENGINE_NAME_HACTAR = "hactar";
    public static final String ENGINE_NAME_DARKF = "darkf";

    // indices into the state command array of a preset
    public static final int ENGINE_CMD_READ_STATE = 0;
    /**
     * Positions in each preset's state command array; a preset puts an empty string at a position
     * when it has no such command.
     */
    public static final int ENGINE_CMD_WRITE_STATE = 1;
    public static final int ENGINE_CMD_READ_TREE = 2;


    private final String engineName;
    // gtp connection settings
    protected EngineConfig econf;

    // following loc is relevant for external engine
    private String engineLocation;  // socket or path to binaries

    // genmove SETUP:
    protected float time = 1;
    /**
     * Both stay at 1 until one of the limit setters runs.
     */
    protected int cores = 1;

    // GAME RULE
    protected GameRule rule= GameRule.RULE_DEFAULT ;

    /**
     * Shared by all instances and keyed by EngineConfig.name, so a second preset with the same
     * name would replace the first.
     */
    static final HashMap<String,EngineConfig> stdConf= new HashMap<>();

    static{
        // Command-line and setup strings use positional format specifiers: %1$f takes a float,
        // %2$d an int, and %3$s and %4$s strings.
        add(new EnginePachi(
                EngineType.GTP_PROCESS,
                ENGINE_NAME_PACHI,
                new String[]{
                        "-t", "%1$f",
                        "dynkomi=human,threads=%2$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 "
                },
                new String[]{
                        "kgs-rules %3$s\n"
                },
                new String[]{"hactar_readstate","hactar_setstate","hactar_treedata"}));

        add(new EnginePachi(EngineType.GTP_PROCESS,ENGINE_NAME_PACHI_ORIG,
                new String[]{
                        "-t", "%1$f",
                        "threads=%2$d,max_tree_size=6144,pondering=0"
                },
                new String[]{"kgs-rules %3$s\n"},
                new String[]{"", "", ""}));

        add(new EnginePachi(EngineType.GTP_PROCESS,ENGINE_NAME_PACHI_NOKOMI,
                new String[]{
                        "-t", "%1$f",
                        "threads=%2$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 "
                },
                new String[]{"kgs-rules %3$s\n"},
                new String[]{"hactar_readstate","hactar_setstate","hactar_treedata"}));

        // Same options as the pachi preset, with "-L" and a fourth string argument placed in front
        // of them.
        add(new EnginePachi(EngineType.GTP_SOCKET, ENGINE_NAME_PACHI_SOCKET,
                new String[]{
                        "-L", "%4$s",
                        "-t", "%1$f",
                        "dynkomi=human,threads=%2$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 "
                },
                new String[]{"kgs-rules %3$s\n"},
                new String[]{"hactar_readstate","hactar_setstate","hactar_treedata"}));


        add(new EngineGtp(EngineType.GTP_PROCESS, ENGINE_NAME_FUEGO,
                new String []{
                        "--nobook"
                },
                new String []{
                    "go_param timelimit %1$f\n"
                },
                new String[]{"uct_read_state", "uct_engine_state" , ""}));

        add(new EngineGtp(EngineType.GTP_PROCESS, ENGINE_NAME_GNUGO,
                new String []{
                        "--mode","gtp"
                },
                new String []{
                    ""
                },
                new String[]{ "", "", ""}));



        // The in-process preset is a plain EngineConfig with no command line, setup or state
        // commands; the class to instantiate is supplied later through setEngineLocation.
        EngineConfig c = new EngineConfig(EngineType.IN_PROCESS, ENGINE_NAME_HACTAR);
        add(c);

        add(new EngineDarkf(EngineType.GTP_PROCESS, ENGINE_NAME_DARKF,
                new String []{
                        "--time_limit", "%1$f",
                        "--rule", "%3$s"

                },
                new String []{
                        ""
                },
                new String[]{"", "", ""}));

    }

    /**
     *
     * @param c  engine configuration (preset)
     */
    private static void add(EngineConfig c ) {
        stdConf.put(c.name,c);
    }

    /**
     *
     * @return engine preset names
     */
    public static Set<String > engineNames(){
        // Returns the map's key set view, which follows the static map rather than being a copy.
        return stdConf.keySet();
    }

    public EngineAdaptation(String n){
        engineName=n;
        // stdConf.get yields null for a name the static block did not register, and getType,
        // getName and setMoveComputationlimit all dereference econf.
        econf = stdConf.get(n);

    }

    public EngineAdaptation(String n, String p){
        this(n);
        setEngineLocation(p);
    }

    /**
     *
     * @param n   engine name ( indexed string)
     * @param p   path to executable, socket or in-process class name
     * @param time total wall clock time for a move
     * @param cor  engine core (threads) limit
     *
     */
    public EngineAdaptation(String n, String p, float time, int cor){
            this(n,p);
            setMoveComputationlimits(time, cor);
    }

    /**
             * @param c  engine configuration
             */
            public EngineAdaptation(EngineConfig c){
                // Uses the given configuration without looking it up in stdConf or adding it
                // there; engineLocation stays unset until setEngineLocation is called.
                engineName=c.name;
                econf = c;
            }

        public int getCores() {
            return cores;
        }


        public GameRule getRule() {
            return rule;
        }


        public float getTime() {
                return time;
        }



    protected void   setMoveComputationlimit(float tlimit){
        // The preset chooses the core count for the total time, with 5 as the second argument;
        // EngineDarkf, for example, always answers 1.
        cores= econf.getUsedCores(tlimit,5);
        // The time is split across the cores plus 0.2 s: 4 s on 2 cores gives 2.2, and on 1 core
        // gives 4.2.
        time= tlimit/cores + 0.2f ;
    }
    /**
     *
     * @param tlimit  wall clock runtime in seconds
     * @param coreCount used cores in parallel
     *
     */
    public void setMoveComputationlimits(float  tlimit , int coreCount){
        cores=coreCount;
        // Same formula as setMoveComputationlimit, so 6 s over 3 cores gives 2.2. A coreCount of 0
        // makes the float division yield Infinity or NaN instead of throwing.
        time = tlimit/cores + 0.2f ;
    }


    public EngineType getType() {
        return econf.type;
    }
    public String getName() { return econf.name; }

    public EngineConfig getConfig(){ return econf;}

    public String getEnginePath(String instanceId) {
        return engineLocation;
    }
    public String getEngineSocket() { return engineLocation; }

    public void  setEngineLocation(String loc){
        engineLocation=loc;
    }

    public EngineInterface createEngineInterface(OutputStream err)throws IOException {
        switch (getType()) {
                case  GTP_SOCKET:
                case  GTP_PROCESS:
                    GtpGameSession session = new  GtpGameSession();
                    // The session is started with this adaptation and err before it is returned to
                    // the caller.
                    session.startSession(this, err, false);
                    return session;
                case IN_PROCESS:
                    try{
                            // in-process engines are located by class name
                            Class<?> clazz = Class.forName(engineLocation);
                            // The named class needs a public no-argument constructor. A missing
                            // class or constructor, or a failing constructor, is rethrown as an
                            // IOException; a class that does not implement EngineInterface fails
                            // the cast with an unwrapped ClassCastException.
                            Constructor<?> ctor = clazz.getConstructor();
                            return (EngineInterface) ctor.newInstance();
                    } catch( ReflectiveOperationException |  SecurityException | IllegalArgumentException ex){
                            throw new IOException(ex);
                    }
            }
        // Each current EngineType value either returns or throws inside the switch, so no current
        // value reaches this return.
        return null;
    }

    public Map<String, String> getEngineSettings() {
        // Builds a new map on every call; for example, cores 2 and time 2.2 give moveCoresMax "2"
        // and moveWallTimeMax "2.2".
        Map<String, String> settings = new HashMap<>();
        settings.put ("moveCoresMax", Integer.toString(cores));
        settings.put ("moveWallTimeMax", Float.toString(time)); // notice wall time in sec

        return settings;
    }


}
