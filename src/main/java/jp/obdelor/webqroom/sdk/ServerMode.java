/*
 * Enumerates four server modes as plain constants.
 */
package jp.obdelor.webqroom.sdk;

public enum ServerMode
{
  PRODUCTION, SANDBOX, STAGING, RESERVED0;
}
