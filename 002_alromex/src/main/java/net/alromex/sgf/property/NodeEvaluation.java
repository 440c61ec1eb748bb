package net.alromex.sgf.property;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.util.NoObfuscation;

/*
 * AI engine evaluation of a node, together with the position hash and komi it was made for.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class NodeEvaluation implements NoObfuscation {
    private long hash;
    private float komi;
    /**
     * Null after the no-args constructor until it is set.
     */
    private MoveEvaluation evaluation;
}
