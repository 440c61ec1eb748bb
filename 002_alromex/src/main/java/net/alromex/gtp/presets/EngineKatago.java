/*
 * Preset for KataGo that supports only standard GTP time control and keeps no engine state:
 * parsing yields an empty EngineState and restoring sends nothing.
 */
package net.alromex.gtp.presets;

import net.alromex.engine.EngineInstance;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.gtp.GtpChannel;

public class EngineKatago extends EngineGtp {

    public EngineKatago(EngineInstance.EngineType type, String name, String[] cmdLn, String[] cfg, String[] gtpc){
        super(type, name, cmdLn, cfg, gtpc, GTP_TIME_STANDARD);
    }

    @Override
    public EngineState parseState(GtpChannel.Response res){
        // An empty state instead of the base null, so callers get an object they can use.
        return new EngineState();
    }

    @Override
    public void restoreEngineState(EngineSessionListener listener, GtpChannel cc, EngineState state){
    }

}
