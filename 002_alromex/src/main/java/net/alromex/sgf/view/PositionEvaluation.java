/*
 * Pairs a point loss with an engine evaluation for one color and turns them into a summary value
 * and display strings.
 */
package net.alromex.sgf.view;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.property.MoveEvaluation;

/*
 * Evaluation of a position for one color: point loss and the engine move evaluation.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class PositionEvaluation {
    public float getSummary() {
        // A point loss of 0 gives 1, and a loss of -4 gives 1 - 2 = -1.
        return (float)(1 - Math.sqrt(- this.pointLoss));
    }

    public float getPlayerWinRate() {
        // The stored win rate is read as the other color's, so white gets its complement: 0.3
        // becomes 0.7.
        if (getForColor() == GameConf.WHITE) {
            return 1 - moveEval.getWinRate();
        } else {
            return moveEval.getWinRate();
        }
    }

    public String[] getText() {
        // The cast truncates, so 0.687 shows as "68%". Point losses of magnitude 9.94 or more are
        // rounded to whole numbers, and zero visits give null.
        int wr = (int)(100 * getPlayerWinRate());
        return new String[] {
                String.format("%d%%", wr),
                Math.abs(getPointLoss()) < 9.94 ? String.format("%.1f", getPointLoss()) : String.format("%d", Math.round(getPointLoss())),
                getMoveEval().getVisits() > 0 ? String.format("%d", getMoveEval().getVisits()) : null,
        };
    }

    private int forColor;
    private float pointLoss;
    private MoveEvaluation moveEval;

}
