/*
 * Describes a GTP engine preset: extra command-line arguments, extra config arguments, a table of
 * GTP command strings indexed by EngineInstance constants, and a bit mask of the time-control
 * styles the engine supports. getCommandArgs and getConfigArgs put the preset's arrays after
 * whatever the base EngineConfig supplies. Subclasses override parseState and restoreEngineState
 * to capture and replay engine-specific state; here they return null and do nothing.
 */
package net.alromex.gtp.presets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alromex.engine.EngineInstance;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.gtp.EngineConfig;
import net.alromex.gtp.GtpChannel;

public class EngineGtp extends EngineConfig {

    public static final int GTP_TIME_STANDARD = 1;
    /**
     * Flags are separate bits so they combine with |; standard plus KGS gives 3.
     */
    public static final int GTP_TIME_KGS = 1 << 1;

    protected final String[] commandLine;
    protected final String[] config;
    protected final String[] gtpCmd;
    /**
     * Bit mask of GTP_TIME_ flags; test a style with a bitwise and.
     */
    protected final int timingSupport;

    public EngineGtp(EngineInstance.EngineType type, String name, String[] cmdLn, String[] cfg, String[] gtpc, int ts){
        super(type, name);
        commandLine = cmdLn;
        config = cfg;
        gtpCmd = gtpc;
        timingSupport = ts;
    }

    public EngineState parseState(GtpChannel.Response res){
        return null;
    }

    public boolean isSaveEngineState(){
        // An empty string in the command table marks a command the engine lacks; the table must
        // reach this index and hold no null here.
        return gtpCmd[EngineInstance.ENGINE_CMD_READ_STATE].length() > 0;
    }

    public boolean isReadTree(){
        return gtpCmd[EngineInstance.ENGINE_CMD_READ_TREE].length() > 0;
    }

    public void restoreEngineState(EngineSessionListener listener,
                                   GtpChannel cc,
                                   EngineState state){
        //do nothing
    }

    @Override
    public List<String> getCommandArgs(){
        // Appends straight onto the list super returns, so that list must accept additions;
        // getConfigArgs copies first instead.
        List<String> line = super.getCommandArgs();
        line.addAll(Arrays.asList(commandLine));
        return line;
    }

    @Override
    public List<String> getConfigArgs(){
        List<String> conf = new ArrayList<>(super.getConfigArgs());
        conf.addAll(Arrays.asList(config));
        return conf;
    }

    /**
     * The getters return the arrays themselves, so changes made by a caller change this preset.
     */
    public String[] getCommandLine() {
        return commandLine;
    }

    public String[] getConfig() {
        return config;
    }

    public String[] getGtpCmd() {
        return gtpCmd;
    }

    public int getTimingSupport() {
        return timingSupport;
    }
}
