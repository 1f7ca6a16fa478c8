package com.melnevan.javafaces;

/**
 * Mailbox classes throw this in case of public mailbox failures.
 * Catch at top level (Mailbox.run())
 **/

class FaceMailboxException extends Exception {
  /**
   * The given text becomes the exception message.
   */
  FaceMailboxException(String s) {
    super(s);
  }
}
