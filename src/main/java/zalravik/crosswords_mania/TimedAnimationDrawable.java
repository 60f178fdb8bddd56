/*
 * Copies the frames and durations of another AnimationDrawable and adds start and finish
 * callbacks. start posts onStarted right away and onFinished after the summed frame durations.
 * Both go to a Handler created on the calling thread, which therefore needs a Looper.
 */
package zalravik.crosswords_mania;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class TimedAnimationDrawable extends AnimationDrawable {
    Handler handler;

    public TimedAnimationDrawable(AnimationDrawable srcAnimation) {
        for (int i = 0; i < srcAnimation.getNumberOfFrames(); ++i)
            addFrame(srcAnimation.getFrame(i), srcAnimation.getDuration(i));
    }

    /**
     * Sums each frame's duration: three frames of 100 ms give 300.
     */
    public long getTotalDuration() {
        long totalDuration = 0;
        for (int frameNumber = 0; frameNumber < getNumberOfFrames(); ++frameNumber)
            totalDuration += getDuration(frameNumber);
        return totalDuration;
    }

    public abstract void onStarted(); // posted right after start()

    public abstract void onFinished(); // posted after the total frame duration

    @Override
    public void start() {
        super.start();

        // A new Handler is made on each start, and earlier posts are not removed, so two starts
        // fire onFinished twice. The delay covers one pass whether or not the animation loops.
        handler = new Handler();
        handler.post(
            new Runnable() {
                @Override
                public void run() {
                    onStarted();
                }
            }
        );
        handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    onFinished();
                }
            }, getTotalDuration()
        );
    }
}
