/*
 * Base JSON response from an engine, holding an optional Register block with a spec list, a load
 * figure and a ping flag.
 */
package net.alromex.protocols.json.engine;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import net.alromex.protocols.json.jsonFrame;

/**
 * Base engine response object, carrying engine register information
 *
 */
@Data
public class EngineResponse implements jsonFrame {
  private Register register;

  @Getter
  @EqualsAndHashCode
  @ToString
  @RequiredArgsConstructor
  public static class Register{
    private final List<String> spec;
    private final float load;
    private final boolean ping;

    /**
     * Private no-argument form sets ping to true with no spec and zero load.
     */
    private Register() {
      spec = null;
      load = 0.0F;
      ping = true;
    }
  }
}
