/*
 * Holds an attachment as a MIME type plus either raw bytes or text. Lombok generates the
 * accessors, but the hand-written getContent replaces the generated one, so any text set takes
 * precedence over the bytes.
 */
package net.alromex.protocols.json.messaging;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Attachment
{
  private String mimetype;
  private byte[] content;
  private String textContent;


  public Attachment(String mimetype, byte[] content)
  {
    this.mimetype = mimetype;
    this.content = content;
  }

  public Attachment(String mimetype, String textContent)
  {
    this.mimetype = mimetype;
    this.textContent = textContent;
  }

  public byte[] getContent()
  {
    // With text present, no bytes are reported even if both fields were set.
    if(textContent != null) return null;
    return content;
  }

  public byte[] binaryContent()
  {
    // The text is encoded with the platform default charset.
    if(getTextContent() != null)
      return getTextContent().getBytes();
    else return getContent();
  }
}
