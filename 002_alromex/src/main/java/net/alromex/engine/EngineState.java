package net.alromex.engine;

import java.util.LinkedHashMap;

/**
 * Engine specific state values by name, in insertion order, e.g. "Dynkomi" for Pachi. It is saved
 * with a move as the text "key=value;..." (EngineMoveResponseInfo.getStateString) and handed back
 * to the engine when a game is resumed.
 */
public class EngineState extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public EngineState() {
    }
}
