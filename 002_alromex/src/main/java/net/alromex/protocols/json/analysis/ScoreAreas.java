/*
 * Holds two sets of board positions for scoring, one counted as black area and one as white.
 */
package net.alromex.protocols.json.analysis;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.alromex.sgf.BoardPosition;
import net.alromex.util.NoObfuscation;

/**
 * <p>Areas on the Go board by scoring status.</p>
 *
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ScoreAreas implements NoObfuscation
{
    private Set<BoardPosition> blackArea;

    private Set<BoardPosition> whiteArea;

    /**
     * Both sets are stored by reference with no check, so nothing here stops a position from
     * appearing in both areas.
     */
    public ScoreAreas( final Set<BoardPosition> blackArea, final Set<BoardPosition> whiteArea )
    {
        this.blackArea = blackArea;
        this.whiteArea = whiteArea;
    }
}
