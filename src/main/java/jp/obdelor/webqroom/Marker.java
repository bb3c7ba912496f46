/*
 * Empty marker interface with no members; it carries no behavior.
 */
package jp.obdelor.webqroom;

public interface Marker { }
