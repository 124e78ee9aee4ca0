package com.gensee.chat.gif;

/**
 * An animated gif emotion; the listener redraws the view that shows it.
 */
public class GifDrawalbe {

    public interface UpdateUIListen {
        /**
         * Called when the view showing the emotion has to be redrawn.
         */
        void updateUI();
    }
}
