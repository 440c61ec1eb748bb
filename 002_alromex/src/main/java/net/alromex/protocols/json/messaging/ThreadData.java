/*
 * Summary of one message thread: its id, a start value and the first message.
 */
package net.alromex.protocols.json.messaging;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ThreadData
{
  private String threadId;
  private long started;
  private String firstMessage;
}
