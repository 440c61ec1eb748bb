/*
 * Darkf preset: rules are passed as "jp" for Japanese and "cn" for any other rule, and the preset
 * always reports one core, so setMoveComputationlimit gives the whole time plus 0.2 s.
 */
package net.alromex.gtp.presets;

import net.alromex.engine.EngineAdaptation;
import net.alromex.sgf.property.GameRule;

public  class EngineDarkf extends EngineGtp {
    public EngineDarkf(EngineAdaptation.EngineType t, String n,  String [] clnArgs,  String [] gtpSetup, String []  stateCmd ) {
        super(t,n,clnArgs,gtpSetup,stateCmd);
    }


    @Override
    public  String formatRules(GameRule rr) {
        if (rr.isRule("Japanese")) return "jp";
        else  return "cn";
    }

    @Override
    public int getUsedCores(float coreTime, float targetMixTime) {
        return 1 ; // now unparallelised version only
    }


}
