/*
 * Runs each OA API request on a background pool and reports its outcome asynchronously. A client
 * binds through LocalBinder and calls a request method with its own hashcode. The method returns a
 * request id from generateID at once, while the blocking mClient call runs later on pool. Its
 * Result is tagged with an API constant and handed to sendResult along with that id and hashcode,
 * so the reply can be matched to its request. When no network is connected nothing is queued, and
 * processNetwork reports a failure under the same id instead.
 */
package com.zero.app.oa.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zero.app.oa.Constants;
import com.zero.app.oa.util.NetworkUtil;

public class OaAppService extends BaseService {
	/**
	 * Returned by every onBind call, so all bound clients share one binder that hands back this
	 * same service instance.
	 */
	protected final IBinder mBinder = new LocalBinder();
	
	/**
	 * Performs the blocking API calls; it is only used from tasks running on pool and is assigned
	 * in onCreate.
	 */
	private OaApiClient mClient;
	
	public class LocalBinder extends Binder {
		/**
		 * Lets a client in the same process call the request methods directly on the service
		 * object instead of through messages.
		 */
		public OaAppService getService(){
			return OaAppService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before any task runs, because each task dereferences mClient without a
		// null check.
		mClient = new OaApiClient(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	// Reports a "no network" result for the given request without calling the API
	protected void processNetwork(final int hashcode, final int id, final int apiCode){
		// Unlike queued results, this one is built and sent on the calling thread, so sendResult
		// runs before the request method has returned its id.
		Result result = new Result();
		// -10 is the status every offline request receives; apiCode is still set so the receiver
		// can tell which request failed.
		result.statusCode = -10;
		result.apiCode = apiCode;
		sendResult(result, id, hashcode);
	}
	
	/**
	 * The returned id is produced on both paths, so a caller always gets an id even when offline;
	 * the login Result comes later through sendResult carrying that id and the caller's hashcode.
	 */
	public int login(final int hashcode, final String uid, final String pwd, final String appcode){
		// Taken before the network check so the offline report and the queued task both use the id
		// that is returned.
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_LOGIN);
		}else{
			// The anonymous task captures the final parameters and runs on a pool thread, so
			// mClient.login may block without stalling the caller.
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.login(uid,pwd, appcode);
					// Set after the client call, overwriting any apiCode it returned, so the
					// receiver can always dispatch on the request type.
					result.apiCode = Constants.APIID_LOGIN;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * Same id, offline and pool pattern as login, for the short customer form that carries only
	 * names, address and coordinates.
	 */
	public int addCustomerQuickly(final int hashcode, final String token, final String customerName, final String companyName, final String address, final double lat, final double lng){
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_QUICK_ADD_CUSTOMER);
		}else{
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.addCustomerQuickly(token, customerName, companyName, address, lat, lng);
					result.apiCode = Constants.APIID_QUICK_ADD_CUSTOMER;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}

	
	/**
	 * Reported under APIID_GET_COMPANIES; offline requests fail through processNetwork with that
	 * code.
	 */
	public int getCompanyList(final int hashcode, final String token){
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_GET_COMPANIES);
		}else{
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.getCompanyList(token);
					result.apiCode = Constants.APIID_GET_COMPANIES;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}
	
	
	/**
	 * Fire-and-forget: no id is returned, no network check is made and no sendResult is called, so
	 * the caller never learns the outcome and the task is queued even while offline.
	 */
	public void uploadMyLocation(final String token, final double lat, final double lng){
		Runnable task = new Runnable(){
			@Override
			public void run()
			{
				mClient.uploadMyLocation(token, lat, lng);
			}};
		pool.execute(task);
	}


	/**
	 * Full-form counterpart of addCustomerQuickly; every field is forwarded positionally to
	 * mClient.addCustomer, so the parameter order here must match that call exactly or values land
	 * in the wrong fields.
	 */
	public int addCustomer(final int hashcode, final String token, final String customerName,final String companyName,
							final String address,final double lat,final double lng,final String job,final String phone,
							final String phone2,final String phone3,final String phone4,final String qq,final String wechat,
							final String interest,final String remark,final String birthday) {
		final int id = generateID();
		if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
			processNetwork(hashcode, id, Constants.APIID_ADD_CUSTOMER);
		} else {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					Result result = mClient.addCustomer(token,customerName,companyName,address,lat,lng,job,phone,phone2,phone3,phone4,qq,wechat,interest,remark,birthday);
					result.apiCode = Constants.APIID_ADD_CUSTOMER;
					sendResult(result, id, hashcode);
				}
			};
			pool.execute(task);
		}
		return id;
	}
	
	/**
	 * Takes the same fields as addCustomer plus customerid, forwarded in the same positional
	 * order, and reports under APIID_EDIT_CUSTOMER.
	 */
	public int updateCustomerInfo(final int hashcode, final String token,final String customerid, final String customerName,final String companyName,
								  final String address,final double lat,final double lng,final String job,final String phone,
								  final String phone2,final String phone3,final String phone4,final String qq,final String wechat,
								  final String interest,final String remark,final String birthday) {
		final int id = generateID();
		if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
			processNetwork(hashcode, id, Constants.APIID_EDIT_CUSTOMER);
		} else {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					Result result = mClient.updateCustomerInfo(token,customerid,customerName,companyName,address,lat,lng,job,phone,phone2,phone3,phone4,qq,wechat,interest,remark,birthday);
					result.apiCode = Constants.APIID_EDIT_CUSTOMER;
					sendResult(result, id, hashcode);
				}
			};
			pool.execute(task);
		}
		return id;
	}

	
	/**
	 * The reply is tagged APIID_GET_CONTACTS, so receivers handle the customer list under that
	 * code.
	 */
	public int getCustomerList(final int hashcode, final String token) {
		final int id = generateID();
		if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
			processNetwork(hashcode, id, Constants.APIID_GET_CONTACTS);
		} else {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					Result result = mClient.getCustomerList(token);
					result.apiCode = Constants.APIID_GET_CONTACTS;
					sendResult(result, id, hashcode);
				}
			};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * The four int values business, pay, credit and compare are passed through unchecked and in
	 * that order.
	 */
	public int updateCompanyInfo(final int hashcode, final String token, final String companyId, final String companyName,
								 final String address, final double lat, final double lng, final String type, final String remark, final int business, final int pay, final int credit, final int compare) {
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_UPDATE_COMPANY);
		}else{
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.updateCompanyInfo(token, companyId, companyName, address, lat, lng, type, remark, business, pay, credit, compare);
					result.apiCode = Constants.APIID_UPDATE_COMPANY;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}

	
	/**
	 * Only the token is sent; the reply is reported under APIID_GET_STAFF_GPS.
	 */
	public int getUserGpsPoint(final int hashcode, final String token){
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_GET_STAFF_GPS);
		}else{
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.getUserGpsPoint(token);
					result.apiCode = Constants.APIID_GET_STAFF_GPS;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * Fetches one customer by customerid; both strings are passed to mClient unchanged.
	 */
	public int getCustomerInfo(final int hashcode, final String token, final String customerid) {
		final int id = generateID();
		if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
			processNetwork(hashcode, id, Constants.APIID_GET_CUSTOMER_INFO);
		} else {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					Result result = mClient.getCustomerInfo(token, customerid);
					result.apiCode = Constants.APIID_GET_CUSTOMER_INFO;
					sendResult(result, id, hashcode);
				}
			};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * Company counterpart of getCustomerInfo, reported under APIID_GET_COMPANY_INFO.
	 */
	public int getCompanyInfo(final int hashcode, final String token, final String companyId){
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_GET_COMPANY_INFO);
		}else{
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.getCompanyInfo(token, companyId);
					result.apiCode = Constants.APIID_GET_COMPANY_INFO;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * Sends the visit content for customerId and reports under APIID_CHECK_IN.
	 */
	public int visitCustomer(final int hashcode, final String token, final String customerId, final String content) {
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_CHECK_IN);
		}else{
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.visitCustomer(token, customerId, content);
					result.apiCode = Constants.APIID_CHECK_IN;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * Like visitCustomer but with historyId to name the record being edited, reported under
	 * APIID_EDIT_CHECK_IN.
	 */
	public int editVisitCustomer(final int hashcode, final String token, final String customerId, final String historyId, final String content) {
		final int id = generateID();
		if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
			processNetwork(hashcode, id, Constants.APIID_EDIT_CHECK_IN);
		} else {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					Result result = mClient.editVisitCustomer(token, customerId, historyId, content);
					result.apiCode = Constants.APIID_EDIT_CHECK_IN;
					sendResult(result, id, hashcode);
				}
			};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * page and count are forwarded without range checks, so any paging limits are left to mClient.
	 */
	public int getVisitRecordByUid(final int hashcode, final String token, final String uid, final int page, final int count){
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_GET_STAFF_CHECK_IN_LIST);
		}else{
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.getVisitRecordByUid(token, uid, page, count);
					result.apiCode = Constants.APIID_GET_STAFF_CHECK_IN_LIST;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * Company-based version of getVisitRecordByUid with the same unchecked paging.
	 */
	public int getVisitRecordByCompany(final int hashcode, final String token, final String companyid, final int page, final int count) {
		final int id = generateID();
		if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
			processNetwork(hashcode, id, Constants.APIID_GET_COMPANY_CHECK_IN_LIST);
		} else {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					Result result = mClient.getVisitRecordByCompany(token, companyid, page, count);
					result.apiCode = Constants.APIID_GET_COMPANY_CHECK_IN_LIST;
					sendResult(result, id, hashcode);
				}
			};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * start and end are passed straight through as longs; the reply is tagged
	 * APIID_GET_COMPANY_CHECK_IN_LIST_MAP.
	 */
	public int getVisitRecordByUidOnMap(final int hashcode, final String token, final String uid, final long start, final long end){
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_GET_COMPANY_CHECK_IN_LIST_MAP);
		}else{
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.getVisitRecordByUidOnMap(token, uid, start, end);
					result.apiCode = Constants.APIID_GET_COMPANY_CHECK_IN_LIST_MAP;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}

	/**
	 * The keyword goes to mClient as given; the reply is tagged APIID_SEARCH_CUSTOMER.
	 */
	public int search(final int hashcode, final String token, final String keyword){
		final int id = generateID();
		if(!NetworkUtil.isNetworkConnected(getApplicationContext())){
			processNetwork(hashcode, id, Constants.APIID_SEARCH_CUSTOMER);
		}else{
			Runnable task = new Runnable(){
				@Override
				public void run()
				{
					Result result = mClient.search(token, keyword);
					result.apiCode = Constants.APIID_SEARCH_CUSTOMER;
					sendResult(result, id, hashcode);
				}};
			pool.execute(task);
		}
		return id;
	}

}
