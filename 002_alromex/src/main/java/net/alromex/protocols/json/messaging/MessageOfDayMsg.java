/*
 * Data for a message of the day: the text, a display limit and an optional action with string
 * extras. Lombok supplies the accessors and both the no-argument and all-field constructors.
 */
package net.alromex.protocols.json.messaging;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MessageOfDayMsg
{

  /**
   * The action field is a plain string, so these constants are only conventional values and
   * nothing here checks them.
   */
  public static final String ACTION_PURCHASES = "purchases";
  public static final String ACTION_TSUMEGOS = "tsumegos";
  public static final String ACTION_TSUMEGO_DOWNLOAD = "tsumego_download";
  public static final String ACTION_HACTAR_UPDATE = "hactar_update";
  public static final String ACTION_OPEN_URL = "open_url";
  public static final String ACTION_FEEDBACK_RESPONSE = "feedback_response";

  private String msg;
  private long showTimeMax;

  private String action;
  private Map<String, String> actionExtra;

  /**
   * Leaves actionExtra null.
   */
  public MessageOfDayMsg(String action, String msg, long showTimeMax)
  {
    this.action = action;
    this.msg = msg;
    this.showTimeMax = showTimeMax;
  }
}
