/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package com.ralnevan.global.android.social.util;

public class InvalidParameterException extends Exception {
  private static final long serialVersionUID = 1L;

  public InvalidParameterException(String message) {
    super(message);
  }
}
