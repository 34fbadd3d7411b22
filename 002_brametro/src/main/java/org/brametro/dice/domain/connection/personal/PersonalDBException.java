/*
 * Unchecked failure of personal DB operations. getMessageWithCause appends the cause's class name
 * and at most five lines of its wrapped message.
 */
package org.brametro.dice.domain.connection.personal;

import org.brametro.tools.TextWrapper;

public class PersonalDBException extends RuntimeException {

  public static final long serialVersionUID = 4920538032656433989L;

  private static final int MAX_CAUSE_MESSAGE_LINES = 5;

  public PersonalDBException(String message) {
    super(message);
  }

  public PersonalDBException(String message, Throwable cause) {
    super(message, cause);
  }

  public String getMessageWithCause() {
    StringBuilder sb = new StringBuilder();
    sb.append(getMessage());
    Throwable cause = getCause();
    if (cause != null) {
      sb.append('\n').append(cause.getClass().getName());
      if (cause.getMessage() != null) {
        // Wrapped at width 120. For example, a cause message wrapping to eight lines shows lines
        // one to five, followed by a "..." line.
        final String lines[] = TextWrapper.wrapString(cause.getMessage(), 120);
        for (int i = 0; i < Math.min(MAX_CAUSE_MESSAGE_LINES, lines.length); i++) {
          sb.append('\n').append(lines[i]);
        }
        if (lines.length > MAX_CAUSE_MESSAGE_LINES) {
          sb.append("\n...");
        }
      }
    }
    return (sb.toString());
  }

}
