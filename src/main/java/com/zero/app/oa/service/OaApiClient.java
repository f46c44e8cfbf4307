/*
 * Client for one form-POST endpoint on the OA server. Each public method sends an action name in
 * the "type" field plus its own fields to API_URL through executePost. It then reads the reply
 * body, which may be gzip-compressed, as UTF-8 text and parses a JSON envelope carrying "type",
 * "msg" and "data". Outcomes come back in a Result: statusCode is 1 on success, the HTTP status
 * when it is not 200, or a negative code from processException when anything throws. errorMessage
 * holds the server's msg or a localized network error, and mResult holds beans built by
 * BeanParser. Every call blocks its thread for the whole request, and the only state kept between
 * calls is the Context.
 */
package com.zero.app.oa.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.AddCustomerResp;
import com.zero.app.oa.bean.BeanParser;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.CompanyVisitHistory;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.bean.Staff;
import com.zero.app.oa.bean.VisitHistory;
import com.zero.app.oa.util.DesUtil;
import com.zero.app.oa.util.OSUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.RedirectException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OaApiClient {
	private static final String TAG = "OaApiClient";
	/**
	 * Used only by processException to look up the network error string; no Result ever refers to
	 * it.
	 */
	private Context mContext;
	/**
	 * Read once, when the class loads, from the system property "oa.api.url", falling back to the
	 * built-in address. Setting the property after the class has loaded changes nothing. Every
	 * method posts to this same URL, and the server action is picked by the "type" form field, not
	 * by the path.
	 */
	private static final String API_URL = System.getProperty("oa.api.url", "http://service.example/v1/api.aspx?os=android");

	public OaApiClient(Context context) {
		mContext = context;
	}

	/**
	 * A new client is built for each request, so no connection is reused. A timeout while
	 * connecting surfaces as ConnectTimeoutException and one while waiting for data as
	 * SocketTimeoutException; processException maps these to -11 and -15.
	 */
	private static HttpClient getHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, Constants.HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, Constants.SOCKET_TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * The body is form-urlencoded in UTF-8, so non-ASCII field values such as Chinese names reach
	 * the server intact. The gzip header is added before sending. The response comes back unread,
	 * and the caller must read the entity through getUngzippedContent to undo any compression.
	 */
	private HttpResponse executePost(String url, List<NameValuePair> params)
			throws Exception {
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		modifyRequestToAcceptGzipResponse(request);
		HttpClient client = getHttpClient();
		return client.execute(request);
	}

	/**
	 * Reads line by line and appends without separators, so line breaks are dropped: a body of
	 * {"a": then 1} on two lines becomes {"a":1}, which is still valid JSON. When isCrypto is
	 * true, the joined text is DES-decrypted by DesUtil with a fixed key and then URL-decoded as
	 * UTF-8. Every request method shown passes false and parses the plain text.
	 */
	private static String convertStreamToString(InputStream is, boolean isCrypto)
			throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return isCrypto ? URLDecoder.decode(
				DesUtil.decrypt(sb.toString(), "DES_KEY_PLACEHOLDER"), "UTF-8")
				: sb.toString();
	}

	/**
	 * Returns the stream unchanged when there is no content, no Content-Encoding header, or a
	 * header with no value. Only an encoding that mentions gzip gets wrapped for decompression.
	 */
	private static InputStream getUngzippedContent(HttpEntity entity)
			throws IOException {
		InputStream responseStream = entity.getContent();
		if (responseStream == null)
			return responseStream;
		Header header = entity.getContentEncoding();
		if (header == null)
			return responseStream;
		String contentEncoding = header.getValue();
		if (contentEncoding == null) {
			return responseStream;
		}
		// A substring test, not equality, so any header value containing "gzip" is treated as
		// compressed. Any other encoding is passed through raw, and the JSON parse would then fail
		// with -20.
		if (contentEncoding.contains("gzip")) {
			responseStream = new GZIPInputStream(responseStream);
		}
		return responseStream;
	}

	/**
	 * Only asks for compression; the server may still reply uncompressed, which is why
	 * getUngzippedContent checks the real Content-Encoding instead of assuming gzip.
	 */
	private static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
		request.addHeader("Accept-Encoding", "gzip");
	}

	/**
	 * Maps the thrown exception to a negative code: -20 for a JSON parse error, -15 read timeout,
	 * -11 connect timeout, -12 host unreachable or refused, -13 bad or missing HTTP response, -14
	 * redirect failure, -10 other socket or protocol errors, and -100 for anything else, including
	 * runtime exceptions. The order of the tests matters. ConnectException is a SocketException
	 * and RedirectException is a ProtocolException, so testing -10 first would swallow the -12 and
	 * -14 cases.
	 */
	private void processException(Result resp, Exception e) {
		if (e instanceof JSONException)
			resp.statusCode = -20;
		else if (e instanceof SocketTimeoutException)
			resp.statusCode = -15;
		else if (e instanceof ConnectTimeoutException)
			resp.statusCode = -11;
		else if (e instanceof HttpHostConnectException
				|| e instanceof UnknownHostException
				|| e instanceof ConnectException)
			resp.statusCode = -12;
		else if (e instanceof HttpResponseException
				|| e instanceof NoHttpResponseException)
			resp.statusCode = -13;
		else if (e instanceof RedirectException)
			resp.statusCode = -14;
		else if (e instanceof SocketException || e instanceof ProtocolException
				|| e instanceof java.net.ProtocolException)
			resp.statusCode = -10;
		else
			resp.statusCode = -100;
		// Overwrites any message already stored. Every negative code gets this same text, so
		// callers must use statusCode to tell the causes apart.
		resp.errorMessage = mContext.getResources().getString(
				R.string.network_error);
		e.printStackTrace();
	}

	/**
	 * Always decrypts, and turns any read or decrypt failure into a null return instead of an
	 * exception.
	 */
	private static String convertStreamToString(InputStream is) {
		String ret = null;
		try {
			ret = convertStreamToString(is, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 登录
	 */
	public Result login(String uid, String pwd, String appcode) {
		// Shared pattern for the request methods below. A fresh Result is filled only on the paths
		// that reach it. statusCode is set to 1 only for a "success" envelope whose data is
		// present, and mResult is set only on that path.
		Result r = new Result();
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			// The password is sent as the MD5 digest produced by OSUtil.toMD5, never as entered.
			// Unlike the other actions, login packs its fields into one JSON string under the
			// "json" form field.
			json.put("pwd", OSUtil.toMD5(pwd));
			json.put("appcode", appcode);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "login"));
			params.add(new BasicNameValuePair("json", json.toString()));
			HttpResponse resp = executePost(API_URL, params);
			// With no status line, the Result is returned exactly as constructed, with no code or
			// message set here.
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					// A missing "type" reads as "" through optString, so it lands in the else
					// branch like an explicit failure. That branch sets only errorMessage and
					// leaves statusCode untouched.
					if ("success".equals(type)) {
						JSONObject data = object.optJSONObject("data");
						// A "success" reply without a data object leaves statusCode unset, so the
						// caller sees neither success nor an error message.
						if (data != null) {
							r.statusCode = 1;
							r.mResult = BeanParser.parserToken(data);
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					// The raw HTTP code is stored, for example 404 or 500. It can never collide
					// with the success value 1 or the negative exception codes.
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			// Any throw in the block ends here, including a malformed body, which gives -20.
			processException(r, e);
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 快速添加客户
	 */

	public Result addCustomerQuickly(String token, String customerName,
			String companyName, String address, double lat, double lng) {
		// Quick add sends only the names, address and coordinates. The coordinates are formatted
		// by String.valueOf(double), so 31.2304 is sent as "31.2304". On success, mResult is the
		// Company parsed from data.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "AddCustomerQuickly"));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("CustomerName", customerName));
			params.add(new BasicNameValuePair("CompanyName", companyName));
			params.add(new BasicNameValuePair("Address", address));
			params.add(new BasicNameValuePair("Lat", String.valueOf(lat)));
			params.add(new BasicNameValuePair("Lng", String.valueOf(lng)));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					// Logs the whole raw reply at info level before parsing.
					Log.i(TAG, s);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONObject data = object.optJSONObject("data");
						if (data != null) {
							r.statusCode = 1;
							r.mResult = BeanParser.parserCompany(data);
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 取登录用户可管理的公司列表
	 */
	public Result getCompanyList(String token) {
		// The server's data is an array of arrays of companies. Each non-empty inner array becomes
		// one group in a SparseArray.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "GetCompanyList"));
			params.add(new BasicNameValuePair("token",
					token));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					InputStream is = getUngzippedContent(resp.getEntity());
					String s = convertStreamToString(is, false);
					Log.i(TAG, s);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONArray array = object.optJSONArray("data");
						SparseArray<ArrayList<Company>> sparseArray = new SparseArray<ArrayList<Company>>();
						if (array != null) {
							// The code and the result are published before the groups are filled.
							// If a later step throws, processException replaces the code but
							// mResult still holds the groups added so far.
							r.statusCode = 1;
							r.mResult = sparseArray;
							int size = array.length();
							for (int i = 0; i < size; i++) {
								JSONArray company_arrays = array
										.optJSONArray(i);
								// Null or empty inner arrays are skipped, and inside a group any
								// element that is not a JSON object is skipped.
								if (company_arrays != null
										&& company_arrays.length() > 0) {
									ArrayList<Company> companys = new ArrayList<Company>();
									int size2 = company_arrays.length();
									for (int j = 0; j < size2; j++) {
										JSONObject jsonObject = company_arrays
												.optJSONObject(j);
										if (jsonObject != null) {
											companys
													.add(BeanParser
															.parserCompany(jsonObject));
										}
									}
									// Groups are keyed by the address hash of their first company
									if (companys.size() > 0) {
										// SparseArray.put replaces an existing key, so when two
										// groups start with companies whose addresses hash alike,
										// for example both "A", only the later group is kept. A
										// null address on the first company throws, and the catch
										// maps that to -100.
										sparseArray
												.put(
														companys
																.get(0).address
																.hashCode(),
														companys);
									}
								}
							}
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;

	}

	/**
	 * 上传自己位置
	 */
	public void uploadMyLocation(String token, double lat, double lng) {
		// This Result exists only so processException can log a failure. It is discarded, so the
		// caller learns nothing about the outcome.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "AddUserGpsPoint"));
			params.add(new BasicNameValuePair("token",
					token));
			params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
			params.add(new BasicNameValuePair("lng", String.valueOf(lng)));
			// The response is ignored entirely: HTTP status, envelope type and message all go
			// unchecked.
			executePost(API_URL, params);

		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
	}

	/**
	 * 完整版添加客户
	 */
	public Result addCustomer(String token, String customerName,
			String companyName, String address, double lat, double lng,
			String job, String phone, String phone2, String phone3,
			String phone4, String qq, String wechat, String interest,
			String remark, String birthday) {
		// Full add: sends every customer field and, on success, wraps the returned company
		// together with the server's company_exist flag.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "AddCustomerInfo"));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("CustomerName", customerName));
			params.add(new BasicNameValuePair("CompanyName", companyName));
			// Form names differ from the parameter names: job goes as "level", wechat as "weixin"
			// and interest as "interests". updateCustomerInfo uses the same mapping, and the two
			// must stay in step.
			params.add(new BasicNameValuePair("level", job));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("phone2", phone2));
			params.add(new BasicNameValuePair("phone3", phone3));
			params.add(new BasicNameValuePair("phone4", phone4));
			params.add(new BasicNameValuePair("qq", qq));
			params.add(new BasicNameValuePair("weixin", wechat));
			params.add(new BasicNameValuePair("birthday", birthday));
			params.add(new BasicNameValuePair("Address", address));
			params.add(new BasicNameValuePair("interests", interest));
			params.add(new BasicNameValuePair("remark", remark));
			params.add(new BasicNameValuePair("Lat", String.valueOf(lat)));
			params.add(new BasicNameValuePair("Lng", String.valueOf(lng)));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONObject data = object.optJSONObject("data");
						if (data != null) {
							r.statusCode = 1;
							AddCustomerResp acr = new AddCustomerResp();
							// The wrapper is stored before it is filled. If parserCompany throws,
							// mResult keeps an empty AddCustomerResp while statusCode turns
							// negative.
							r.mResult = acr;
							acr.company = BeanParser.parserCompany(data);
							// optBoolean yields false when the key is missing, so an absent flag
							// reads as "company did not exist".
							acr.company_exist = data
									.optBoolean("company_exist");
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 获取客户资料
	 */
	public Result getCustomerList(String token) {
		// Builds a list of customer groups from the server's array of arrays, keeping the server's
		// order and dropping empty or non-array groups.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "getCustomerList"));
			params.add(new BasicNameValuePair("token",
					token));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					InputStream is = getUngzippedContent(resp.getEntity());
					String s = convertStreamToString(is, false);
					Log.i(TAG, s);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONArray array = object.optJSONArray("data");
						ArrayList<ArrayList<Customer>> customerGroups = new ArrayList<ArrayList<Customer>>();
						if (array != null) {
							r.statusCode = 1;
							r.mResult = customerGroups;
							int size = array.length();
							for (int i = 0; i < size; i++) {
								JSONArray customer_arrays = array
										.optJSONArray(i);
								if (customer_arrays != null
										&& customer_arrays.length() > 0) {
									ArrayList<Customer> customers = new ArrayList<Customer>();
									int size2 = customer_arrays.length();
									for (int j = 0; j < size2; j++) {
										JSONObject jsonObject = customer_arrays
												.optJSONObject(j);
										if (jsonObject != null) {
											customers
													.add(BeanParser
															.parserCustomer(jsonObject));
										}
									}
									// A group whose elements were all non-objects ends up empty
									// and is not added.
									if (customers.size() > 0) {
										customerGroups.add(customers);
									}
								}
							}
							// Move a leading group without pinyin to the end
							if (customerGroups.size() > 0
									&& customerGroups.get(0).size() > 0
									&& TextUtils.isEmpty(customerGroups.get(0)
											.get(0).py)) {
								// Only the first customer of the first group is checked, and at
								// most one group moves. Groups [no py], [A…], [B…] become [A…],
								// [B…], [no py]. If the second group also lacks pinyin it stays in
								// front.
								customerGroups.add(customerGroups.remove(0));
							}
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;

	}

	/**
	 * 修改公司信息
	 */
	public Result updateCompanyInfo(String token, String companyId,
			String companyName, String address, double lat, double lng,
			String type, String remark, int business, int pay, int credit,
			int compare) {
		// Sends edited company fields plus four integer ratings. On success nothing is parsed from
		// the reply.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "UpdateCompanyInfo"));
			params.add(new BasicNameValuePair("token", token));
			// String.valueOf on a String argument yields the text "null" for a null id instead of
			// throwing.
			params.add(new BasicNameValuePair("id", String.valueOf(companyId)));
			params.add(new BasicNameValuePair("name", companyName));
			params.add(new BasicNameValuePair("company_type", type));
			params.add(new BasicNameValuePair("address", address));
			params.add(new BasicNameValuePair("remark", remark));
			params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
			params.add(new BasicNameValuePair("lng", String.valueOf(lng)));
			params.add(new BasicNameValuePair("business_volume", String
					.valueOf(business)));
			params.add(new BasicNameValuePair("pay_speed", String.valueOf(pay)));
			params.add(new BasicNameValuePair("credibility", String
					.valueOf(credit)));
			params.add(new BasicNameValuePair("comparative_price", String
					.valueOf(compare)));
			// "color" is the sum of the four ratings. Business 3, pay 2, credit 4 and compare 1
			// send "10". Any change to a rating must keep this sum consistent.
			params.add(new BasicNameValuePair("color", String.valueOf(business
					+ pay + credit + compare)));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					JSONObject object = new JSONObject(s);
					// Named type2 because the parameter type already holds the company type, which
					// is sent as "company_type".
					String type2 = object.optString("type");
					if ("success".equals(type2)) {
						r.statusCode = 1;
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * 获取所有职员地图位置信息
	 */
	public Result getUserGpsPoint(String token) {
		// Returns a flat list of Staff. Non-object entries are skipped, and an empty data array
		// still gives status 1 with an empty list.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "GetUserGpsPoint"));
			params.add(new BasicNameValuePair("token",
					token));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONArray array = object.optJSONArray("data");
						ArrayList<Staff> staffs = new ArrayList<Staff>();
						if (array != null) {
							r.statusCode = 1;
							r.mResult = staffs;
							int size = array.length();
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = array.optJSONObject(i);
								if (jsonObject != null) {
									staffs.add(BeanParser
											.parserStaff(jsonObject));
								}
							}
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;

	}

	/**
	 * 取客户资料
	 */

	public Result getCustomerInfo(String token, String id) {
		// Fetches one customer by id and, on success, returns the parsed Customer as mResult.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "getCustomerInfo"));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("token",
					token));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					Log.i(TAG, s);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONObject data = object.optJSONObject("data");
						if (data != null) {
							r.statusCode = 1;
							r.mResult = BeanParser.parserCustomer(data);
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 取公司资料
	 */
	public Result getCompanyInfo(String token, String companyid) {
		// Same shape as getCustomerInfo but for a company; the company id also travels in the "id"
		// field.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "GetCompanyInfo"));
			params.add(new BasicNameValuePair("id", companyid));
			params.add(new BasicNameValuePair("token",
					token));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					Log.i(TAG, s);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONObject data = object.optJSONObject("data");
						if (data != null) {
							r.statusCode = 1;
							r.mResult = BeanParser.parserCompany(data);
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 拜访客户信息
	 */
	public Result visitCustomer(String token, String customerId, String text) {
		// Records a visit note for a customer. Only the envelope type is checked, and success sets
		// status 1 with no mResult.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "visitCustomer"));
			params.add(new BasicNameValuePair("id", customerId));
			params.add(new BasicNameValuePair("token",
					token));
			params.add(new BasicNameValuePair("content", text));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						r.statusCode = 1;
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;

	}

	/**
	 * 编辑拜访记录
	 */
	public Result editVisitCustomer(String token, String customerId,
			String historyId, String text) {
		// "id" names the customer and "edit_id" the visit record being rewritten. The new text
		// replaces the content sent under "content".
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "EditVisitCustomer"));
			params.add(new BasicNameValuePair("id", customerId));
			params.add(new BasicNameValuePair("edit_id", historyId));
			params.add(new BasicNameValuePair("token",
					token));
			params.add(new BasicNameValuePair("content", text));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						r.statusCode = 1;
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;

	}

	/**
	 * 获取某职员的拜访历史记录
	 */
	public Result getVisitRecordByUid(String token, String uid, int page,
			int count) {
		// Page and count go to the server as decimal strings with no range check, so paging rules
		// are the server's. An empty page still gives status 1 with an empty list.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "getVisitRecordByUid"));
			params.add(new BasicNameValuePair("token",
					token));
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("page", String.valueOf(page)));
			params.add(new BasicNameValuePair("count", String.valueOf(count)));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONArray array = object.optJSONArray("data");
						ArrayList<VisitHistory> visitHistorys = new ArrayList<VisitHistory>();
						if (array != null) {
							r.statusCode = 1;
							r.mResult = visitHistorys;
							int size = array.length();
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = array.optJSONObject(i);
								if (jsonObject != null) {
									visitHistorys
											.add(BeanParser
													.parserVisitHistory(jsonObject));
								}
							}
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}

		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;

	}

	/**
	 * 获取与某个公司有关的所有拜访记录
	 */
	public Result getVisitRecordByCompany(String token, String companyId,
			int page, int count) {
		// Same flow and result type as getVisitRecordByUid, but filtered by the company id sent as
		// "id".
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params
					.add(new BasicNameValuePair("type",
							"getVisitRecordByCompany"));
			params.add(new BasicNameValuePair("token",
					token));
			params.add(new BasicNameValuePair("id", companyId));
			params.add(new BasicNameValuePair("page", String.valueOf(page)));
			params.add(new BasicNameValuePair("count", String.valueOf(count)));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					Log.i(TAG, s);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONArray array = object.optJSONArray("data");
						ArrayList<VisitHistory> visitHistorys = new ArrayList<VisitHistory>();
						if (array != null) {
							r.statusCode = 1;
							r.mResult = visitHistorys;
							int size = array.length();
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = array.optJSONObject(i);
								if (jsonObject != null) {
									visitHistorys
											.add(BeanParser
													.parserVisitHistory(jsonObject));
								}
							}
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}

		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;

	}

	/**
	 * 修改客户信息
	 */
	public Result updateCustomerInfo(String token, String customerId,
			String customerName, String companyName, String address,
			double lat, double lng, String job, String phone, String phone2,
			String phone3, String phone4, String qq, String wechat,
			String interest, String remark, String birthday) {
		// Mirrors addCustomer's field mapping, but the target customer is named by "CustomerId"
		// rather than the "id" used elsewhere. Success sets status 1 and reads nothing else from
		// the reply.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "UpdateCustomerInfo"));
			params.add(new BasicNameValuePair("token",
					token));
			params.add(new BasicNameValuePair("CustomerId", customerId));
			params.add(new BasicNameValuePair("CustomerName", customerName));
			params.add(new BasicNameValuePair("CompanyName", companyName));
			params.add(new BasicNameValuePair("level", job));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("phone2", phone2));
			params.add(new BasicNameValuePair("phone3", phone3));
			params.add(new BasicNameValuePair("phone4", phone4));
			params.add(new BasicNameValuePair("qq", qq));
			params.add(new BasicNameValuePair("weixin", wechat));
			params.add(new BasicNameValuePair("birthday", birthday));
			params.add(new BasicNameValuePair("Address", address));
			params.add(new BasicNameValuePair("interests", interest));
			params.add(new BasicNameValuePair("remark", remark));
			params.add(new BasicNameValuePair("Lat", String.valueOf(lat)));
			params.add(new BasicNameValuePair("Lng", String.valueOf(lng)));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						r.statusCode = 1;
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * 获取某个职员的拜访记录在地图上显示的信息
	 */
	public Result getVisitRecordByUidOnMap(String token, String uid,
			long starttime, long endtime) {
		// Fetches one staff member's visits between two times, already grouped by the server into
		// arrays of records.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type",
					"GetVisitRecordByUidOnMap_GroupbyLatLng"));
			params.add(new BasicNameValuePair("token",
					token));
			params.add(new BasicNameValuePair("uid", uid));
			// Both times are sent as raw decimal longs with no conversion, so the caller must pass
			// the unit the server expects.
			params.add(new BasicNameValuePair("time1", String
					.valueOf(starttime)));
			params
					.add(new BasicNameValuePair("time2", String
							.valueOf(endtime)));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					InputStream is = getUngzippedContent(resp.getEntity());
					String s = convertStreamToString(is, false);
					Log.i(TAG, s);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONArray array = object.optJSONArray("data");
						ArrayList<ArrayList<CompanyVisitHistory>> groupByLatlng = new ArrayList<ArrayList<CompanyVisitHistory>>();
						if (array != null) {
							r.statusCode = 1;
							r.mResult = groupByLatlng;
							int size = array.length();
							for (int i = 0; i < size; i++) {
								JSONArray jsonArray = array.optJSONArray(i);
								// Non-array groups are skipped. Within a group, every element goes
								// to the parser in order with no null filter here, unlike the
								// other list readers.
								if (jsonArray != null) {
									ArrayList<CompanyVisitHistory> histories = new ArrayList<CompanyVisitHistory>();
									int jsize = jsonArray.length();
									for (int j = 0; j < jsize; j++) {
										JSONObject jsonObject = jsonArray
												.optJSONObject(j);
										CompanyVisitHistory visitHistory = BeanParser
												.parserCompanyVisitHistory(jsonObject);
										histories.add(visitHistory);
									}
									// A group is kept only if its JSON array had at least one
									// element.
									if (histories.size() > 0) {
										groupByLatlng.add(histories);
									}
								}
							}
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;

	}

	/**
	 * 通过关键字查找该用户所有管辖范围内的客户
	 */
	public Result search(String token, String keyword) {
		// Searches customers by keyword and returns a flat list, with no grouping and no
		// reordering by pinyin.
		Result r = new Result();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "search"));
			params.add(new BasicNameValuePair("token",
					token));
			params.add(new BasicNameValuePair("keyword", keyword));
			HttpResponse resp = executePost(API_URL, params);
			if (resp.getStatusLine() != null) {
				if (resp.getStatusLine().getStatusCode() == 200) {
					String s = convertStreamToString(getUngzippedContent(resp
							.getEntity()), false);
					Log.i(TAG, s);
					JSONObject object = new JSONObject(s);
					String type = object.optString("type");
					if ("success".equals(type)) {
						JSONArray array = object.optJSONArray("data");
						ArrayList<Customer> customers = new ArrayList<Customer>();
						if (array != null) {
							r.statusCode = 1;
							r.mResult = customers;
							int size = array.length();
							for (int i = 0; i < size; i++) {
								// Each position in data is parsed with no null filter here, so the
								// list is built one entry per element, in server order.
								JSONObject jsonObject = array.optJSONObject(i);
								customers.add(BeanParser
										.parserCustomer(jsonObject));
							}
						}
					} else {
						r.errorMessage = object.optString("msg");
					}
				} else {
					r.statusCode = resp.getStatusLine().getStatusCode();
				}

			}
		} catch (Exception e) {
			processException(r, e);
			e.printStackTrace();
		}
		return r;

	}

}
