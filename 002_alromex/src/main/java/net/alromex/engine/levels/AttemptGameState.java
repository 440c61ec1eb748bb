package net.alromex.engine.levels;

import java.util.SortedMap;
import java.util.UUID;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueTextBase;

/**
 * Reads the state an attempt game carries in its SGF, in AlroMex extension properties (GWR
 * prefix, like GWRVER and GWRIPC): the game's id as GWRGUID in the game info, and the engine state
 * saved with an engine move as GWRES on that move's node, in the "key=value;" form of
 * EngineMoveResponseInfo.getStateString.
 */
public class AttemptGameState {

    private static final String PROP_GAME_GUID = "GWRGUID";
    private static final String PROP_ENGINE_STATE = "GWRES";

    private AttemptGameState() {
    }

    /**
     * Looks in the first game info and then in the root node's unknown properties. Null when the
     * game has no id or the text is not a UUID.
     */
    public static UUID getGameGuid(Game game) {
        String txt = null;
        ValueInfo info = game.getFirstGameinfo();
        if (info != null) {
            txt = getText(info, PROP_GAME_GUID);
        }
        if (txt == null && game.getRootNode() != null) {
            txt = getText(game.getRootNode().getValueUnknown(), PROP_GAME_GUID);
        }
        if (txt == null) {
            return null;
        }
        try {
            return UUID.fromString(txt.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The engine state of the last node of the main line that has one (the human may have moved
     * after the engine), or null when no node has a state.
     */
    public static String getLastEngineState(Game game) {
        Variation root = game.getRoot();
        if (root == null) {
            return null;
        }
        for (int ct = root.getChildCount() - 1; ct >= 0; ct--) {
            Node n = root.getNodeAt(ct);
            String state = getText(n.getValueUnknown(), PROP_ENGINE_STATE);
            if (state != null) {
                return state;
            }
        }
        return null;
    }

    private static String getText(ValueTextBase value, String key) {
        if (value == null) {
            return null;
        }
        SortedMap<String, String> values = value.getTextValues();
        if (values == null) {
            return null;
        }
        String raw = values.get(key);
        return raw != null ? ValueTextBase.combineSGFString(raw) : null;
    }
}
