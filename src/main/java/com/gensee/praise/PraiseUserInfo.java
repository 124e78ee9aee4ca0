/*
 * Declares an empty public class, likewise with no fields or methods.
 */
package com.gensee.praise;

public class PraiseUserInfo {
}
