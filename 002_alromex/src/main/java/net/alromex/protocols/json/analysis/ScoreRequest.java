/*
 * Wraps the single board to be scored as a request body, with Lombok-generated accessors, equality
 * and toString.
 */
package net.alromex.protocols.json.analysis;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.alromex.engine.board.GroupBoard;
import net.alromex.util.NoObfuscation;

@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ScoreRequest implements NoObfuscation
{
    private GroupBoard game;

    public ScoreRequest( final GroupBoard game )
    {
        this.game = game;
    }
}
