/*
 * Binds a caller's Context to OaAppService and exposes its requests as plain calls that return a
 * request id, or -1 when the service isn't bound. After doBindService, the connection stores the
 * service, registers this adapter as its callback and posts a ready message. Replies reaching
 * callback are posted as messages as well. CallbackHandler runs on the main looper and forwards
 * both kinds of message to the ServiceAdapterCallback, so that code runs on the main thread. The
 * Context and the callback are both held weakly, so the adapter keeps neither alive.
 */
package com.zero.app.oa.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ServiceAdapter implements BaseService.ServiceCallback {
	/**
	 * Private what codes that tell CallbackHandler which callback method to invoke; messages with
	 * any other code are ignored.
	 */
	private static final int MSG_SERVICE_READY = 0x12345;
	private static final int MSG_SERVICE_CALLBACK = 0x12346;
	
	public static interface ServiceAdapterCallback{

		/**
		 * Invoked on the main thread once the service is bound and request methods stop returning
		 * -1.
		 */
		void serviceReady();

		/**
		 * Receives the messageId and Result given to the adapter's callback, on the main thread.
		 */
		void callback(int messageId, Result result);
	}

	/**
	 * Held weakly so the adapter doesn't keep the caller's Context alive; once it is cleared,
	 * binding and unbinding do nothing.
	 */
	protected WeakReference<Context> mRef;
	
	protected OaAppService mBoundService;
	/**
	 * True only between onServiceConnected and a disconnect or doUnbindService; every request
	 * method checks it before touching mBoundService.
	 */
	protected boolean mIsReady;
	protected Handler mHandler;
	
	public boolean isServiceReady() {
		return mIsReady;
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast only works because the service returns its in-process LocalBinder from
			// onBind.
			mBoundService = ((OaAppService.LocalBinder)service).getService();
			// Registered before mIsReady is set, so no request can be sent before this adapter is
			// listening for replies.
			mBoundService.registerServiceCallBack(ServiceAdapter.this);
			mIsReady = true;
			// The ready notice goes through mHandler, so serviceReady runs on the main thread
			// after this method returns.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SERVICE_READY;
			mHandler.sendMessage(msg);
		}
		public void onServiceDisconnected(ComponentName className) {
			// Unregisters from the same instance it registered with, then drops it so later
			// readiness checks fail.
			mBoundService.unregisterServiceCallBack(ServiceAdapter.this);
			mBoundService = null;
			mIsReady = false;
		}
	};
	
	public ServiceAdapter(Context context, ServiceAdapterCallback adapterCallback){
		mRef = new WeakReference<Context>(context);
		mHandler = new CallbackHandler(adapterCallback);
	}
	
	public void doBindService() {
		Context context = mRef.get();
		if(context!=null){
			// BIND_AUTO_CREATE makes the system create the service if it isn't running, which
			// triggers its onCreate.
			context.bindService(new Intent(context, 
	                OaAppService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void doUnbindService() {
		Context context = mRef.get();
		if(context!=null){
			context.unbindService(mConnection);
			// Cleared after unbinding so a repeated doUnbindService, or a later doBindService,
			// finds no Context and does nothing.
			mRef.clear();
		}
		
		// Reset even when the Context is already gone, so request methods return -1 from here on.
		mIsReady = false;
	}
	
	@Override
	public void callback(int messageId, Result result) {
		// May be called from any thread; posting to mHandler moves delivery of the result onto the
		// main thread, with messageId in arg1.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SERVICE_CALLBACK;
		msg.arg1 = messageId;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * hashCode() identifies this adapter to the service; -1 means the request was not sent because
	 * the service isn't ready.
	 */
	public int login(String uid,String pwd,String appcode){
		if(mIsReady){
			return mBoundService.login(hashCode(),uid, pwd,appcode);
		}
		return -1;
	}

	public int addCustomerQuickly(String token, String customerName, String companyName,String address, double lat, double lng){
		if(mIsReady){
			return mBoundService.addCustomerQuickly(hashCode(),token, customerName, companyName, address, lat, lng);
		}
		return -1;
	}

	
	public int addCustomer(String token, String customerName,String companyName,String address,double lat,double lng,
						   String job,String phone,String phone2,String phone3,String phone4,String qq,String wechat,
						   String interest,String remark,String birthday){
		if(mIsReady){
			return mBoundService.addCustomer(hashCode()
					,token,customerName,companyName,address,lat,lng,job,phone,phone2,phone3,phone4,qq,wechat,interest,remark,birthday);
		}
		return -1;
	}

	public int updateCustomerInfo(String token,final String customerid, String customerName,String companyName,String address,double lat,double lng,
								  String job,String phone,String phone2,String phone3,String phone4,String qq,String wechat,
								  String interest,String remark,String birthday){
		if(mIsReady){
			return mBoundService.updateCustomerInfo(hashCode()
					,token,customerid,customerName,companyName,address,lat,lng,job,phone,phone2,phone3,phone4,qq,wechat,interest,remark,birthday);
		}
		return -1;
	}
	
	public int getCompanyList(String token){
		if(mIsReady){
			return mBoundService.getCompanyList(hashCode(),token);
		}
		return -1;
	}
	
	public int getCustomerList(String token){
		if(mIsReady){
			return mBoundService.getCustomerList(hashCode(),token);
		}
		return -1;
	}
	
	/**
	 * Silently dropped when the service isn't ready, since there is no id to return.
	 */
	public void uploadMyLocation(final String token, final double lat, final double lng){
		if(mIsReady){
			mBoundService.uploadMyLocation(token,lat,lng);
		}
	}
	

	public int updateCompanyInfo(String token, String companyId, String companyName,String address,double lat,double lng,String type,String remark,int business,int pay,int credit,int compare)
	{
		if(mIsReady){
			return mBoundService.updateCompanyInfo(hashCode(),token,companyId,companyName,address,lat,lng,type,remark,business,pay,credit,compare);
		}
		return -1;
	}

	
	public int getUserGpsPoint(final String token){
		if(mIsReady){
			return mBoundService.getUserGpsPoint(hashCode(),token);
		}
		return -1;
	}

	public int getCustomerInfo(final String token, final String customerid) {
		if(mIsReady){
			return mBoundService.getCustomerInfo(hashCode(),token,customerid);
		}
		return -1;
	}

	public int getCompanyInfo(final String token, final String companyid) {
		if(mIsReady){
			return mBoundService.getCompanyInfo(hashCode(),token,companyid);
		}
		return -1;
	}

	public int visitCustomer(final String token, final String customerId, final String content) {
		if(mIsReady){
			return mBoundService.visitCustomer(hashCode(),token,customerId,content);
		}
		return -1;
	}

	public int editVisitCustomer(final String token, final String customerId,final String historyId, final String content) {
		if(mIsReady){
			return mBoundService.editVisitCustomer(hashCode(),token,customerId,historyId,content);
		}
		return -1;
	}

	public int getVisitRecordByUid(final String token,final String uid, final int page, final int count){
		if(mIsReady){
			return mBoundService.getVisitRecordByUid(hashCode(),token,uid,page,count);
		}
		return -1;
	}

	public int getVisitRecordByCompany(final String token,final String companyid, final int page, final int count) {
		if(mIsReady){
			return mBoundService.getVisitRecordByCompany(hashCode(),token,companyid,page,count);
		}
		return -1;
	}

	public int getVisitRecordByUidOnMap(final String token, final String uid, final long start, final long end){
		if(mIsReady){
			return mBoundService.getVisitRecordByUidOnMap(hashCode(),token,uid,start,end);
		}
		return -1;
	}

	public int search(String token, String query) {
		if(mIsReady){
			return mBoundService.search(hashCode(),token,query);
		}
		return -1;
	}

	// Delivers service events to the adapter callback on the main thread
	private static class CallbackHandler extends Handler {
		/**
		 * Weak so a pending message doesn't keep the callback's owner alive.
		 */
		private WeakReference<ServiceAdapterCallback> mCallback;

		public CallbackHandler(ServiceAdapterCallback c) {
			// Bound to the main looper regardless of which thread constructs the adapter.
			super(Looper.getMainLooper());
			mCallback = new WeakReference<ServiceAdapterCallback>(c);
		}

		@Override
		public void handleMessage(Message msg) {
			ServiceAdapterCallback call = mCallback.get();
			// Messages that arrive after the callback has been collected are dropped without
			// notice.
			if (call != null) {
				switch (msg.what) {
				case MSG_SERVICE_READY:
					try {
						call.serviceReady();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MSG_SERVICE_CALLBACK:
					try {
						call.callback(msg.arg1, (Result) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}
}
