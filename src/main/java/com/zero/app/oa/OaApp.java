/*
 * Application subclass that keeps process-wide state and sets up shared libraries once per
 * process. Screens read and replace the last location, login token and contact lists through its
 * getters and setters, which store and return the same references without copying. onCreate
 * initializes the Baidu map SDK, configures the Universal Image Loader singleton and registers
 * push handlers on the Umeng PushAgent. AddCompanyActivity, for example, reads getToken().token
 * when it submits a company.
 */
package com.zero.app.oa;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.bean.Token;
import com.zero.app.oa.widget.SortModel;

import java.util.ArrayList;

public class OaApp extends Application {
	/**
	 * Null until setLastLocation is first called; callers of getLastLocation must handle that.
	 */
	private BDLocation location;
	
	/**
	 * Null until setToken is called after login; AddCompanyActivity dereferences it on submit, so
	 * it must be set before that screen is used.
	 */
	private Token token;
	/**
	 * A list of lists of customers, stored as given; the meaning of the grouping is decided by the
	 * callers.
	 */
	private ArrayList<ArrayList<Customer>> contacts;
	private ArrayList<SortModel> systemContacts;
	
	private PushAgent mPushAgent;
	
	public void setLastLocation(BDLocation location) {
		this.location = location;
	}
	
	public BDLocation getLastLocation() {
		return location;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
        // Initialized with the application context here so every map screen can rely on the SDK
        // being ready.
        SDKInitializer.initialize(getApplicationContext());
        
		mPushAgent = PushAgent.getInstance(this);
		
        // Decoded images are capped at 480x800 in both caches; the LRU memory cache holds
        // 2*1024*1024 = 2,097,152 bytes and the disk cache 50*1024*1024 = 52,428,800 bytes, with
        // file names taken from the MD5 hash of each image key.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .memoryCacheExtraOptions(480,800)
        .diskCacheExtraOptions(480,800,null)
        .memoryCache(new LruMemoryCache(2*1024*1024))
        .memoryCacheSize(2*1024*1024)
        .memoryCacheSizePercentage(13)
        .diskCacheSize(50*1024*1024)
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .build();
        
        // Has to run before any screen uses ImageLoader.getInstance() to display images.
        ImageLoader.getInstance().init(config);
        
        // Handles taps on notifications that carry a custom action, printing the custom payload to
        // standard output.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                System.out.println("receive notification:" + msg.custom);
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        
        // Handles pass-through custom messages from the push service and prints their payload the
        // same way.
        UmengMessageHandler messageHandler = new UmengMessageHandler(){
        	@Override
        	public void dealWithCustomMessage(Context context, UMessage msg) {
        		System.out.println("receive custom message:" + msg.custom);
        		Handler handler = new Handler(getMainLooper());
        		handler.post(new Runnable() {
        			@Override
        			public void run() {
        			}
        		});
        	}
        };
        mPushAgent.setMessageHandler(messageHandler);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void setToken(Token token) {
		this.token = token;
	}
	
	public Token getToken() {
		return token;
	}

	public ArrayList<ArrayList<Customer>> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<ArrayList<Customer>> list) {
		this.contacts = list;
	}

	public ArrayList<SortModel> getSystemContacts() {
		return systemContacts;
	}

	public void setSystemContacts(ArrayList<SortModel> systemContacts) {
		this.systemContacts = systemContacts;
	}
	
}
