/*
 * Server frame carrying lists of product ids and purchase tokens; equality includes inherited
 * ServerFrame state.
 */
package net.alromex.protocols.json.play;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import net.alromex.protocols.json.engine.ServerFrame;

@Data
@EqualsAndHashCode(callSuper =  true)
public class PurchaseReferencesFrame extends ServerFrame
{
  private List<String> productIds;
  private List<String> purchaseTokens;
}
