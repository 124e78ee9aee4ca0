/*
 * Three gesture callbacks from an IGSDocView; onEndHDirection also carries a direction and a
 * value.
 */
package com.gensee.doc;

import com.gensee.pdu.IGSDocView;

/**
 * 文档视图的手势事件，返回 true 表示已处理
 */
public interface OnDocViewEventListener {

    boolean onDoubleClicked(IGSDocView docView);

    boolean onEndHDirection(IGSDocView docView, int direction, int value);

    boolean onSingleClicked(IGSDocView docView);
}
