package com.gensee.pdu;

/**
 * Document view controls; isDragScale reports when the fitted size was left.
 */
public interface IGSDocView {

    /** True while the page is dragged or scaled away from its fitted size. */
    boolean isDragScale();

    void showAdaptViewWidthAlignTop();

    void showAdaptViewHeightAlignLeft();
}
