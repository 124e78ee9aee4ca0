package com.gensee.chat.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.InputStream;

/**
 * An animated gif emotion. Each draw shows the frame for the current time and asks the listener to
 * redraw its view, so the animation runs while the view keeps drawing.
 */
public class GifDrawalbe extends Drawable {
    private final Movie movie;
    private final UpdateUIListen updateUIListen;
    private long startTime;

    public interface UpdateUIListen {
        void updateUI();
    }

    public GifDrawalbe(InputStream is, UpdateUIListen updateUIListen) {
        this.movie = Movie.decodeStream(is);
        this.updateUIListen = updateUIListen;
        if (movie != null) {
            setBounds(0, 0, movie.width(), movie.height());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        if (movie.width() > 0 && movie.height() > 0) {
            canvas.scale((float) getBounds().width() / movie.width(), (float) getBounds().height() / movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (updateUIListen != null && duration > 0) {
            updateUIListen.updateUI();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie == null ? 0 : movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie == null ? 0 : movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
