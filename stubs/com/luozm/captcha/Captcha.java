// Stand-in for Captcha (com.luozm.captcha): slide to verify. The SeekBar's shaded part ends at a random mark; letting
// the thumb go near the mark passes, elsewhere fails and sets a new mark, and the third failure pauses the view.
package com.luozm.captcha;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * The target is a shaded mark on a SeekBar, and the attributes passed to the constructor go
 * unread. Captcha instead has the user slide a piece cut from a picture into its gap.
 */
public class Captcha extends LinearLayout {
    private static final int MAX_FAILURES = 3;
    private static final int TOLERANCE = 3;
    private static final long PAUSE_AFTER_MAX_FAILURES = 3000L;

    public interface CaptchaListener {
        String onAccess(long time);

        String onFailed(int count);

        String onMaxFailed();
    }

    private final Random random = new Random();
    private final SeekBar slider;
    private final TextView message;
    private CaptchaListener listener;
    private int mark;
    private int failures;
    private long startTime;

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slider = new SeekBar(context);
        slider.setMax(100);
        slider.setSecondaryProgressTintList(ColorStateList.valueOf(Color.LTGRAY));
        message = new TextView(context);
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                verify(seekBar.getProgress());
            }
        });
        reset();
    }

    /**
     * The mode argument is ignored in this stub, so any call only clears the failures and sets a
     * new mark; Captcha switches between its bar and bar-less modes.
     */
    public void setMode(int mode) {
        reset();
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    private void reset() {
        failures = 0;
        slider.setEnabled(true);
        message.setText("");
        newMark();
    }

    private void newMark() {
        mark = 20 + random.nextInt(71);
        slider.setSecondaryProgress(mark);
        slider.setProgress(0);
    }

    private void verify(int position) {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        if (Math.abs(position - mark) <= TOLERANCE) {
            slider.setEnabled(false);
            message.setText(listener == null ? null : listener.onAccess(elapsed));
        } else if (++failures >= MAX_FAILURES) {
            slider.setEnabled(false);
            message.setText(listener == null ? null : listener.onMaxFailed());
            postDelayed(this::reset, PAUSE_AFTER_MAX_FAILURES);
        } else {
            message.setText(listener == null ? null : listener.onFailed(failures));
            newMark();
        }
    }
}
