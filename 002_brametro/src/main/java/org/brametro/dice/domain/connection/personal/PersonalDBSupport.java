package org.brametro.dice.domain.connection.personal;

/**
 * Level of personal DB support a connection reports; the mux connection reports NOT_SUPPORTED.
 */
public enum PersonalDBSupport {

  /** Not supported. */
  NOT_SUPPORTED,
  /** Supported but not writable. */
  NOT_WRITABLE,
  /** Supported and writable. */
  SUPPORTED

}
