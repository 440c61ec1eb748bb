/*
 * Pairs the evaluation of an analysed node with move evaluations keyed by board position, and
 * Lombok derives accessors, equality and toString from both fields.
 */
package net.alromex.protocols.json.analysis;

import java.util.LinkedHashMap;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;
import net.alromex.util.NoObfuscation;

/**
 * <p>Node analysis result body.</p>
 *
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class AnalysisResult implements NoObfuscation
{
    private NodeEvaluation root;

    /**
     * LinkedHashMap keeps the order in which entries were put, so anyone iterating moves sees that
     * insertion order.
     */
    private LinkedHashMap<BoardPosition, MoveEvaluation> moves;

    public AnalysisResult( final NodeEvaluation root, final LinkedHashMap<BoardPosition, MoveEvaluation> moves )
    {
        this.root = root;
        this.moves = moves;
    }
}
