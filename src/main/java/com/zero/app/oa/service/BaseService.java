/*
 * Every request gets an id from generateID, runs its work on pool and ends with sendResult, which
 * runs on the pool thread that called it. A caller must register its callback before the result
 * arrives and unregister it when done, because sendResult reaches only callbacks still in the
 * list.
 */
package com.zero.app.oa.service;

import android.app.Service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on pool and hands each result to the registered callback whose hashCode() is the
 * caller key the request came with.
 */
public abstract class BaseService extends Service {

	public interface ServiceCallback {
		void callback(int messageId, Result result);
	}

	protected final ExecutorService pool = Executors.newCachedThreadPool();
	private final AtomicInteger ids = new AtomicInteger();
	/**
	 * CopyOnWriteArrayList lets sendResult iterate on a pool thread while callbacks are added or
	 * removed on another thread, without a ConcurrentModificationException.
	 */
	private final List<ServiceCallback> callbacks = new CopyOnWriteArrayList<ServiceCallback>();

	protected int generateID() {
		// Ids start at 1 and rise by one on each call.
		return ids.incrementAndGet();
	}

	protected void sendResult(Result result, int id, int hashcode) {
		for (ServiceCallback callback : callbacks) {
			if (callback.hashCode() == hashcode) {
				callback.callback(id, result);
			}
		}
	}

	public void registerServiceCallBack(ServiceCallback callback) {
		callbacks.add(callback);
	}

	public void unregisterServiceCallBack(ServiceCallback callback) {
		callbacks.remove(callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdown lets running and queued requests finish, but any task submitted after this is
		// rejected.
		pool.shutdown();
	}
}
