/*
 * Provides a process-wide singleton facade that forwards each call unchanged to the SDKInterface
 * returned by SDKMgr.getInstance(). init must run first, since it assigns sdkInterface and records
 * the activity and its application context; the other forwarding methods dereference sdkInterface
 * and throw NullPointerException before init.
 */
package com.norlezo.sdk;

import android.app.Activity;
import android.content.Context;

import com.norlezo.sdk.mgr.SDKMgr;
import com.norlezo.sdk.model.PayParams;
import com.norlezo.sdk.model.RoleInfo;
import com.norlezo.sdk.notifier.ExitNotifier;
import com.norlezo.sdk.notifier.InitNotifier;
import com.norlezo.sdk.notifier.LoginNotifier;
import com.norlezo.sdk.notifier.PayNotifier;

public class GameSDK {

	/**
	 * Type codes for the type argument of submitRoleInfo, which passes them through unchanged.
	 */
	public static final int CreateRole = 1;
	public static final int EnterGame = 2;
	public static final int LevelUp = 3;

	private static GameSDK gameSDK = null;

	/**
	 * Synchronized so that concurrent first calls still create one shared instance.
	 */
	public static synchronized GameSDK defaultSDK() {
		if (gameSDK == null) {
			gameSDK = new GameSDK();
		}

		return gameSDK;
	}

	private SDKInterface sdkInterface;
	private Activity activity;
	private Context appContext;


	public void init(Activity activity, InitNotifier notifier) {
		sdkInterface = SDKMgr.getInstance();
		this.activity = activity;
		// Kept separately because the application context outlives the activity.
		appContext = activity.getApplicationContext();

		sdkInterface.init(activity, notifier);
	}

	public void login(Activity activity, LoginNotifier notifier) {
		sdkInterface.login(activity, notifier);
	}

	public void openUC(Activity activity) {
		sdkInterface.openUC(activity);
	}

	public void pay(Activity activity, PayParams para, PayNotifier notifier) {
		sdkInterface.pay(activity, para, notifier);
	}

	public void logout() {
		sdkInterface.logout();
	}

	public void exit(Activity activity, ExitNotifier notifier) {
		sdkInterface.exit(activity, notifier);
	}

	public void submitRoleInfo(RoleInfo roleInfo, int type) {
		sdkInterface.submitRoleInfo(roleInfo, type);
	}

	/**
	 * Returns the Activity from the latest init, typed as Context, or null before init.
	 */
	public Context getActivity() {
		return activity;
	}

	public Context getAppContext() {
		return appContext;
	}

}
