/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package com.ralnevan.global.android.social.util;

public class InvalidConfigurationException extends Exception {
  private static final long serialVersionUID = 1L;

  public InvalidConfigurationException(String message) {
    super(message);
  }
}
