package com.gensee.routine;

/**
 * An on-demand (LOD) resource reported through IRTEvent.ILodEvent.
 */
public class LiveodItem {
}
