package net.alromex.engine.board;

/**
 * Adds a handicap value on top of the PlayConf configuration.
 */
public interface PlayhcConf extends PlayConf {
    
    public int getHandicap();
    
}
