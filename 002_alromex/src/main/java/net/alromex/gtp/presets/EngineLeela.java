/*
 * Preset for Leela that supports standard and KGS time control (mask 3) and keeps no engine state:
 * parsing gives an empty EngineState and restoring sends nothing.
 */
package net.alromex.gtp.presets;

import net.alromex.engine.EngineInstance;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.gtp.GtpChannel;

public class EngineLeela extends EngineGtp {

    public EngineLeela(EngineInstance.EngineType type, String name, String[] cmdLn, String[] cfg, String[] gtpc){
        super(type, name, cmdLn, cfg, gtpc, GTP_TIME_STANDARD | GTP_TIME_KGS);
    }

    @Override
    public EngineState parseState(GtpChannel.Response res){
        return new EngineState();
    }

    @Override
    public void restoreEngineState(EngineSessionListener listener, GtpChannel cc, EngineState state){
    }

}
