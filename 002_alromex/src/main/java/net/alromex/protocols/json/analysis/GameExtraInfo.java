/*
 * Lombok-generated bean with builder for optional extra details about a game and a player in
 * analysis messages. Fields use boxed Integer so an unset value stays null.
 */
package net.alromex.protocols.json.analysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.util.NoObfuscation;

@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class GameExtraInfo implements NoObfuscation {

    /**
     * Static and not final, so it is shared by every instance and can be changed at run time.
     */
    public static int MODEL_ID_PLAYERS = 100;

    private Integer gameContext;
    private Integer playerModelId;
    private float[] playerParams;
    private Integer playerParameterCount; //the number of playerParams elements with valid values
    private Integer playerRank;
    private Integer opponentRank;
    private Integer playerGames;
    private Integer gameTime;
    private Integer year;

}
