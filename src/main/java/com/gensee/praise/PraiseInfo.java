/*
 * Declares an empty public class with no fields or methods.
 */
package com.gensee.praise;

public class PraiseInfo {
}
