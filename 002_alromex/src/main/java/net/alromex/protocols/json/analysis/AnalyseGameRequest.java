/*
 * Carries the list of boards sent as the body of a game analysis request, with Lombok generating
 * accessors, equality and toString from this one field.
 */
package net.alromex.protocols.json.analysis;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.alromex.engine.board.GroupBoard;
import net.alromex.util.NoObfuscation;

/**
 * <p>Game analysis request body.</p>
 *
 */
@Data
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class AnalyseGameRequest implements NoObfuscation
{

    private List<GroupBoard> boards;

    public AnalyseGameRequest( final List<GroupBoard> boards )
    {
        // Keeps the caller's list reference itself, without a copy or null check.
        this.boards = boards;
    }
}
