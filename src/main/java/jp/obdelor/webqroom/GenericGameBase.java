/*
 * An abstract game base that inherits GameBase's defaults through EnterButtonGameBase unchanged.
 */
package jp.obdelor.webqroom;

public abstract class GenericGameBase extends EnterButtonGameBase {
}
