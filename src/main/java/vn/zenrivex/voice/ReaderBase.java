/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package vn.zenrivex.voice;

public abstract class ReaderBase { }
