/*
 * Runs loadInBackground on ThreadPool and hands the result to onResult. The result is delivered
 * directly on the worker thread, or through a shared main-looper Handler when execute was called
 * on the main thread. Subclasses implement the two abstract methods and start work with execute.
 */
package com.obrivio.impl.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrivio.impl.thread.ThreadPool;

public abstract class AsyncLoader<T> implements Runnable {
	/**
	 * Set by execute: true only when execute ran on the main thread.
	 */
	private boolean postToMain = false;
	
	private static MainThreadHandler handler = null;
	
	/**
	 * Handler's no-argument constructor binds to the creating thread's looper; initHandler is
	 * called only from execute on the main thread, so it binds to the main looper.
	 */
	private static final class MainThreadHandler extends Handler {

		@Override
		public final void handleMessage(Message msg) {
			try {
				AsyncLoader loader = (AsyncLoader)msg.obj;
				if (loader != null) {
					// Raw cast: result is passed through as Object to the subclass's onResult.
					loader.onResult(loader.result);
				}
			}catch(Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	public static void initHandler() {
		if (handler != null) return;
		synchronized(AsyncLoader.class) {
			if (handler != null) return;
			handler = new MainThreadHandler();
		}
	}
	
	protected abstract T loadInBackground();
	protected abstract void onResult(T result);
	
	private T result;
	
    @Override
    public void run() {
    	try {
			// If loading throws, result keeps its previous value (null on a fresh loader), and
			// onResult is still called.
			result = loadInBackground();
		}catch (Throwable e) {
			e.printStackTrace();
		}
    	try {
    		// Without a handler, the callback runs on the worker thread even if execute came from
    		// the main thread.
    		if (!postToMain || handler==null) {
    			onResult(result);
    		} else {
    			Message msg = new Message();
    			// The loader itself rides in the message, so handleMessage can read its result.
    			msg.obj = this;
    			handler.sendMessage(msg);
    		}
		}catch(Throwable t) {
			t.printStackTrace();
		}
    }
    
    public final void execute() {
    	this.postToMain = Looper.getMainLooper()==Looper.myLooper();
    	if (postToMain) {
    		initHandler();
    	}
    	ThreadPool.execute(this);
    }
}
