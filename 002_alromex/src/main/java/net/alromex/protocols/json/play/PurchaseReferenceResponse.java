/*
 * Reply listing missing products and tokens; equality and hashing include the inherited
 * HactarResponse fields.
 */
package net.alromex.protocols.json.play;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import net.alromex.protocols.json.session.HactarResponse;

@Data
@EqualsAndHashCode(callSuper = true)
public class PurchaseReferenceResponse extends HactarResponse
{
  private List<String> missingProducts;
  private List<String> missingTokens;
}
