/*
 * Debounces a task: each run call cancels any pending timer and schedules the new task to run
 * through the activity after clumpTime ms, so only the last call of a burst executes. With
 * clumpTime 500 and calls at 0, 200 and 400 ms, the task runs once, near 900 ms.
 */
package com.peldetro.control;

import com.peldetro.helper.Lg;
import com.peldetro.myClass.MyBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ClumpRunUnit {
    private static final String TAG = "ClumpRunUnit";
    private Timer timer;
    private int clumpTime;
    private long lastTime;
    private MyBaseActivity context;

    public ClumpRunUnit(MyBaseActivity context , int clumpTime){
        this.clumpTime = clumpTime;
        this.context = context;
    }

    public void run(final MyBaseActivity.MyRun task){
        if(timer != null){
            timer.cancel();
            timer = null;
            Lg.d(TAG, System.currentTimeMillis() - lastTime + "ms前有相同请求");
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                context.run(task);
                timer = null;
            }
        }, clumpTime);
        // lastTime only feeds the log message about the gap between calls.
        lastTime = System.currentTimeMillis();
    }
}
