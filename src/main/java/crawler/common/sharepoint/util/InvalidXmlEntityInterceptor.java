/*
 * Runs in the PRE_STREAM phase in both directions and edits the raw bytes of a message. Outbound,
 * it swaps the message's OutputStream for a buffer, and when the buffer is closed it writes the
 * filtered bytes to the original stream. Inbound, it reads the whole InputStream into memory and
 * puts a filtered copy back. Both paths use replace, which drops each numeric character reference
 * outside the XML 1.0 Char ranges and keeps the rest.
 */
package crawler.common.sharepoint.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.StaxOutInterceptor;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageUtils;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Removes the character references that XML 1.0 forbids (such as &amp;#1; or &amp;#x1F;) from the message stream,
 * so that a message holding them parses. Works in both the in and the out chain.
 */
public class InvalidXmlEntityInterceptor extends AbstractPhaseInterceptor<Message> {
  /**
   * Hex allows up to 8 digits and decimal up to 10, so either fits a long. For example, &#x1F;
   * gives 31 and is dropped, while &#9; gives 9 and stays.
   */
  private static final Pattern CHARACTER_REFERENCE = Pattern.compile("&#(?:[xX]([0-9a-fA-F]{1,8})|([0-9]{1,10}));");

  public InvalidXmlEntityInterceptor() {
    super(Phase.PRE_STREAM);
    // The buffer has to be in place before StaxOutInterceptor builds its writer on the
    // OutputStream.
    addBefore(StaxOutInterceptor.class.getName());
  }

  @Override
  public void handleMessage(Message message) throws Fault {
    if (MessageUtils.isOutbound(message)) {
      OutputStream original = message.getContent(OutputStream.class);
      if (original == null) return;
      // Nothing reaches the original stream until close; the write override passes whole arrays
      // instead of FilterOutputStream's byte-by-byte default.
      message.setContent(OutputStream.class, new FilterOutputStream(new ByteArrayOutputStream()) {
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
          out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
          try (OutputStream target = original) {
            target.write(replace(((ByteArrayOutputStream) out).toByteArray()));
          }
        }
      });
    } else {
      InputStream in = message.getContent(InputStream.class);
      if (in == null) return;
      try {
        message.setContent(InputStream.class, new ByteArrayInputStream(replace(IOUtils.toByteArray(in))));
      } catch (IOException e) {
        throw new Fault(e);
      }
    }
  }

  /**
   * Entities are ASCII, and no byte of a multi-byte UTF-8 sequence is, so the bytes are read one char each.
   */
  static byte[] replace(byte[] xml) {
    Matcher matcher = CHARACTER_REFERENCE.matcher(new String(xml, StandardCharsets.ISO_8859_1));
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      long c = matcher.group(1) != null ? Long.parseLong(matcher.group(1), 16) : Long.parseLong(matcher.group(2));
      boolean allowed = c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
          || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF);
      // In appendReplacement, $0 puts the matched text back unchanged, and the empty string
      // removes it.
      matcher.appendReplacement(result, allowed ? "$0" : "");
    }
    matcher.appendTail(result);
    // ISO-8859-1 maps each byte to one char and back, so all bytes outside the dropped references
    // return unchanged.
    return result.toString().getBytes(StandardCharsets.ISO_8859_1);
  }
}
