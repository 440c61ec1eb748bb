/*
 * Reply that adds an unread message count to the fields inherited from HactarResponse.
 */
package net.alromex.protocols.json.messaging;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.protocols.json.session.HactarResponse;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UnreadMessageCountResponse extends HactarResponse
{
  private int unreadCount;
}
