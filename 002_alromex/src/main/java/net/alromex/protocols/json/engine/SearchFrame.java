/*
 * Server frame sent to the engine that carries an optional search start request and an optional
 * game read request.
 */
package net.alromex.protocols.json.engine;

import lombok.Data;
import lombok.EqualsAndHashCode;
import net.alromex.protocols.json.search.GameReadRequest;
import net.alromex.protocols.json.search.SearchStartRequest;

@Data
@EqualsAndHashCode(callSuper = true)
public class SearchFrame extends ServerFrame {
  public static final int MSG_SEARCH_RESULT = 2;

  private SearchStartRequest search;
  private GameReadRequest gameReadInfo;

}
