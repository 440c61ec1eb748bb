package net.alromex.protocols.json.engine;

import lombok.Data;
import net.alromex.protocols.json.jsonFrame;

/**
 * A base class for frames sent from server. This class defines common 
 * request state flags and implements the jsonFrame interface
 *
 */
@Data
public class ServerFrame implements jsonFrame{
  private Boolean statusCheck;
  private Boolean reRegister;

  /**
   * A missing flag reads as false, so callers never unbox a null Boolean.
   */
  public boolean isStatusCheck() {
    return statusCheck != null && statusCheck;
  }

  public boolean isReRegister() {
    return reRegister != null && reRegister;
  }
}
