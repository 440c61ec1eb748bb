/*
 * Preset for Pachi with standard and KGS time control that names the New Zealand ruleset in
 * Pachi's own form and keeps one piece of engine state, dynamic komi. parseState reads it from a
 * GTP response, and restoreEngineState later writes it back through the write-state command.
 */
package net.alromex.gtp.presets;

import net.alromex.engine.EngineInstance;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.gtp.GtpChannel;
import net.alromex.sgf.property.GameRule;

public class EnginePachi extends EngineGtp {

    public EnginePachi(EngineInstance.EngineType type, String name, String[] cmdLn, String[] cfg, String[] gtpc){
        super(type, name, cmdLn, cfg, gtpc, GTP_TIME_STANDARD | GTP_TIME_KGS);
    }

    @Override
    public String formatRules(GameRule rule){
        // Only NZ is renamed; every other rule keeps its own string form.
        if (rule.isRule("NZ")){
            return "new_zealand";
        }
        return rule.toString();
    }

    @Override
    public  EngineState parseState(GtpChannel.Response res){
        EngineState state = new EngineState();
        // Takes the first parameter of the first data item in the response as the komi value.
        state.put("Dynkomi", res.getDataParam(0, 0));
        return state;
    }

    @Override
    public void restoreEngineState(EngineSessionListener listener, GtpChannel channel, EngineState state){
        String dkomi = state.get("Dynkomi");
        // An absent or empty value sends nothing, so the write command never goes out with a blank
        // argument.
        if (dkomi != null && dkomi.length() > 0){
            channel.sendAsynchronous(false, listener, gtpCmd[EngineInstance.ENGINE_CMD_WRITE_STATE], dkomi);
        }
    }
}
