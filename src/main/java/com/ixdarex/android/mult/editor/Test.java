/*
 * Declares an empty public class Test with no members.
 */
package com.ixdarex.android.mult.editor;

public class Test {
}
