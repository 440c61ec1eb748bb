package net.alromex.engine.board;

import net.alromex.sgf.GameConf;

/**
 * Config for game rules and conditions.
 */
public interface PlayConf extends GameConf {
    
    /**
     * Implementations also supply the board size through GameConf.
     */
    public RuleSet getRuleSet();
    
    public int getKomi2();
    
}
