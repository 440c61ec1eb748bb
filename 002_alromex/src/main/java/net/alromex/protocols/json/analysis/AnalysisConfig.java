/*
 * Holds four iteration counts for the analysis settings body, with Lombok supplying getters,
 * setters, equality and toString over all four fields.
 */
package net.alromex.protocols.json.analysis;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.alromex.util.NoObfuscation;

/**
 * <p>Configuration body data for analysis settings.</p>
 *
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class AnalysisConfig implements NoObfuscation
{
    private int moveAnalysisIterations;
    private int extraAnalysisIterations;

    private int gameAnalysisIterations;

    private int scoreAnalysisIterations;

    /**
     * Arguments follow field order and are stored with no range check, while the no-argument
     * constructor leaves all four counts at zero.
     */
    public AnalysisConfig( final int moveAnalysisIterations, final int extraAnalysisIterations,
            final int gameAnalysisIterations, final int scoreAnalysisIterations )
    {
        this.moveAnalysisIterations = moveAnalysisIterations;
        this.extraAnalysisIterations = extraAnalysisIterations;
        this.gameAnalysisIterations = gameAnalysisIterations;
        this.scoreAnalysisIterations = scoreAnalysisIterations;
    }
}
