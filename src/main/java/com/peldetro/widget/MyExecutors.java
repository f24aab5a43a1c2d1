/*
 * Gives the app one shared pool of 15 fixed threads. getInstace creates it on the first call under
 * the class lock, and submit hands tasks to it without returning the Future.
 */
package com.peldetro.widget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单任务线程池
 *
 */
public class MyExecutors {
	//线程池
	private static ExecutorService executorService;
	
	private static MyExecutors instance;
	
	private MyExecutors(){

	    executorService = Executors.newFixedThreadPool(15);
		
	}
	
	public synchronized static MyExecutors getInstace(){
		if(instance == null)
			instance = new MyExecutors();
		return instance;
	}
	
	public  void submit(Runnable runnable){
		executorService.submit(runnable);
	}


}
