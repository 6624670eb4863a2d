package com.norlezo.sdk;

import android.app.Activity;

import com.norlezo.sdk.model.PayParams;
import com.norlezo.sdk.model.RoleInfo;
import com.norlezo.sdk.notifier.ExitNotifier;
import com.norlezo.sdk.notifier.InitNotifier;
import com.norlezo.sdk.notifier.LoginNotifier;
import com.norlezo.sdk.notifier.PayNotifier;

/**
 * SDK对外接口
 */
public interface SDKInterface {

	/**
	 * 初始化渠道SDK
	 * 
	 * @param activity
	 */
	public void init(final Activity activity, final InitNotifier notifier);

	/**
	 * 跳转用户中心
	 * @param activity
	 */
	public void openUC(final Activity activity);
	
	/**
	 * 渠道登陆
	 * 
	 * @param activity
	 */
	public void login(final Activity activity, final LoginNotifier notifier);

	/**
	 * 渠道支付
	 * 
	 * @param activity
	 * @param params
	 */
	public void pay(final Activity activity, final PayParams params,
			final PayNotifier notifier);

	/**
	 * 渠道退出
	 * 
	 * @param activity
	 */
	public void exit(Activity activity, ExitNotifier notifier);

	/**
	 * 渠道登出
	 */
	public void logout();

	/**
	 * 角色信息提交
	 * @param roleInfo 角色信息
	 * @param type 类型
	 */
	public void submitRoleInfo(RoleInfo roleInfo, int type);
}
