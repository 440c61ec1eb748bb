package net.alromex.protocols.json.engine;

import lombok.Data;
import net.alromex.protocols.json.search.GameReadResponse;

/**
 * Engine response carrying a game read result.
 *
 */
@Data
public class GameReadEngineResponse extends EngineResponse {
  /**
   * Null when the response carries no game read result.
   */
  private GameReadResponse readResult;
}
