/*
 * An abstract step between GameBase and GenericGameBase that adds no members.
 */
package jp.obdelor.webqroom;

public abstract class EnterButtonGameBase extends GameBase {
}
