/*
 * Holds a game result string with optional lists of dead and seki stones; the one-argument
 * constructors leave both lists null.
 */
package net.alromex.engine;

import java.util.List;

import lombok.Data;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

@Data
public class EngineResultInfo {

    public final String res;
    public final List<BoardPosition> dead;
    public final List<BoardPosition> seki;

    public EngineResultInfo(String res, List<BoardPosition> dead, List<BoardPosition> seki) {
        super();
        this.res = res;
        this.dead = dead;
        this.seki = seki;
    }

    public EngineResultInfo(String res) {
        this(res, null, null);
    }

    /**
     * GameConf.BLACK maps to "b+r", and any other value maps to "w+r".
     */
    public EngineResultInfo(int color) {
        this(color == GameConf.BLACK ? "b+r" : "w+r");
    }
}
