/*
 * An abstract base that implements OnTaskRet without adding members, so subclasses still supply
 * onTaskRet.
 */
package com.gensee.taskret;

public abstract class AbsTaskRet implements OnTaskRet {
}
