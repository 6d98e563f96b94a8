/*
 * Runs an action after a delay and then once per period, posted on a Handler for the main looper,
 * until the run limit is reached. start resets the run count and schedules the first tick. stop
 * removes any pending tick. The action's completion status is ignored.
 */
package com.selrorex.model.injection;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.injection.action.Action;

import java.util.concurrent.TimeUnit;

public final class TimerTask {

    private final long delaySeconds;
    private final long periodSeconds;
    // 0 means no limit.
    private final int execTimes;
    @Nullable
    private final Action action;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int count;

    /**
     * count rises before the reschedule check. For example, with execTimes 3 and period 60 the
     * runs come at the delay, delay+60 and delay+120; after the third, count is 3, not below 3, so
     * nothing more is posted. A period of 0 or less gives a single run.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            count++;
            if (periodSeconds > 0 && (execTimes <= 0 || count < execTimes)) {
                // The next tick is posted before the action runs, so the period is measured from
                // start to start, whatever the action takes.
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(periodSeconds));
            }
            // The action is set here because start posts tick only when it is non-null.
            action.run(new Action.Completion() {
                @Override
                public void onComplete(@NonNull Action.Status status) {
                }
            });
        }
    };

    public TimerTask(long delaySeconds, long periodSeconds, int execTimes, @Nullable Action action) {
        this.delaySeconds = delaySeconds;
        this.periodSeconds = periodSeconds;
        this.execTimes = execTimes;
        this.action = action;
    }

    void start() {
        if (action != null) {
            count = 0;
            handler.postDelayed(tick, TimeUnit.SECONDS.toMillis(delaySeconds));
        }
    }

    void stop() {
        // Removes only a pending tick; an action already started is not affected.
        handler.removeCallbacks(tick);
    }
}
