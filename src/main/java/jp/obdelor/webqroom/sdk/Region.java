/*
 * Enumerates four region codes; the constants carry no data.
 */
package jp.obdelor.webqroom.sdk;

public enum Region
{
  JP, US, KR, CN;
}
