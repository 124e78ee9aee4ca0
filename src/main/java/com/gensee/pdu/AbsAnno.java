/*
 * An empty abstract base, extended by the free-pen and pointer annotation classes.
 */
package com.gensee.pdu;

public abstract class AbsAnno {
}
