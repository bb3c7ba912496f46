package jp.obdelor.webqroom.sdk;

/**
 * Add new constants after RESERVED0 so existing ordinals stay unchanged.
 */
public enum Environment2
{
  PRODUCTION, SANDBOX, STAGING, RESERVED0;
}
