/*
 * Describes one subscription entry: its identifier, display text, state flags and several string
 * sets relating it to other entries, with Lombok accessors.
 */
package net.alromex.protocols.json.play;

import java.util.HashSet;

import lombok.Getter;
import lombok.Setter;
import net.alromex.util.NoObfuscation;

@Getter
@Setter
public class GameSubsInfoMsg implements NoObfuscation
{

  /**
   * Neither constant is read by any field or method in this class.
   */
  public static final int STATE_PRODUCTION = 1;
  public static final int STATE_TEST = 2;

  private String prod;
  private String title;
  private String desc;
  private boolean enabled;
  private boolean noNewOrders;
  private HashSet<String> combineWith;
  private HashSet<String> oldAlias;
  private HashSet<String> alternativeTo;
  private HashSet<String> upgradeFor;
  private HashSet<String> preventedBy;


  /**
   * Prints only prod, title and desc, leaving out the flags and the sets.
   */
  @Override
  public String toString()
  {
    return "SubscriptionInfo[prod=" + prod + ",title=" + title + ",desc=" + desc + "]";
  }
}
