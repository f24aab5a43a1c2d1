/*
 * Base for a guarded asynchronous operation: exec shows the activity's progress dialog, runs the
 * work, then arms three timers while subclasses decide when the operation has finished. One timer
 * reopens exec after 1888 ms. Another polls execCheck every 1500 ms from 1750 ms onward while the
 * operation is open. The third calls cutDown, and so fail, if the end flag is still false after 15
 * seconds. finish closes the operation by cancelling all timers, dismissing the dialog, calling
 * refreshUI and dropping the listener.
 */
package com.peldetro.control;

import com.peldetro.myClass.MyBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  Timer 刷新的等待框体
 */
public abstract class BlockRefreshUnit {
	/**
	 * True while no operation is pending; exec sets it false, and finish or cutDown set it back,
	 * which also stops the polling loop.
	 */
	protected Boolean end = true; 
	private Timer timer1;
	private Timer timer2;
    private Timer timer3;
	private int time = 15000;
	public MyBaseActivity activity;
    public OnExecuteListener executeListener;
    /**
     * Blocks rapid repeat calls: exec is ignored until timer3 fires or finish runs.
     */
    private boolean goNext = true;

	public BlockRefreshUnit(MyBaseActivity activity){
		this.activity = activity;
	}
	
	public void finish(){
		synchronized (end) {
			end = true;
	    	if(timer1 != null){
	    		timer1.cancel();
	    		timer1 = null;
	    	}
	    	if(timer2 != null){
	    		timer2.cancel();
	    		timer2 = null;
	    	}
            if(timer3 != null){
                timer3.cancel();
                timer3 = null;
            }
            goNext = true;
	    	activity.dismissCustomProgressDialog();
	    	refreshUI();
            executeListener = null;
		}
    }
	
	public void exec(final Runnable run,OnExecuteListener executeListener){
        if(goNext){
            goNext = false;
            if(timer3 != null){
                timer3.cancel();
                timer3 = null;
            }
            timer3 = new Timer();
            timer3.schedule(new TimerTask() {
                @Override
                public void run() {
                    goNext = true;
                }
            }, 1888);

            end = false;
            activity.showCustomProgressDialog();
            // The work runs synchronously on the calling thread, and the listener is stored only
            // after it returns.
            run.run();
            this.executeListener = executeListener;
            //如果时间内不执行完则走错误返回流程
            if(timer1 != null){
                timer1.cancel();
                timer1 = null;
            }
            if(timer2 != null){
                timer2.cancel();
                timer2 = null;
            }
            timer1 = new Timer();
            // With the 15000 ms limit and polling every 1500 ms from 1750 ms, about nine execCheck
            // calls happen before a timeout, fewer if execCheck itself is slow.
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (end) {
                        if(!end){
                            cutDown();
                        }
                    }
                }
            }, time);
            timer2 = new Timer();
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Polling runs on the timer thread and exits on its own once end becomes true.
                    while(!end){
                        execCheck();
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1750);
        }
	}
	
	protected abstract void execCheck();
	
	protected abstract void refreshUI();

	/**
	 *  一段时间内未执行完成 cutDown
	 */
	protected abstract void fail();

	public void cutDown(){
        cutDownWithoutFail();
        fail();
    }

	/**
	 * Ends the operation and hides the dialog without cancelling timers or calling fail or
	 * refreshUI.
	 */
	public void cutDownWithoutFail(){
        end = true;
        activity.dismissCustomProgressDialog();
    }

    public boolean isEnd() {
        return end;
    }

    public abstract class OnExecuteListener<T>{
        public abstract boolean jugg( T t);

        /**
         * True only while the operation is open, a listener is stored, and the stored listener,
         * not necessarily this one, accepts the value.
         */
        public boolean juggToRefreshUI(T t){
            return !isEnd() && executeListener != null && executeListener.jugg(t);
        }
    }

}
