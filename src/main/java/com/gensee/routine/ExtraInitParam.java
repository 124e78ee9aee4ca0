package com.gensee.routine;

/**
 * Extra parameters handed to the routine before join (IRoutine.setExtraInitParam).
 */
public class ExtraInitParam {
}
