/*
 * An empty class with no fields or methods, holding no state.
 */
package com.gensee.pdu;

public class PduDoc {
}
