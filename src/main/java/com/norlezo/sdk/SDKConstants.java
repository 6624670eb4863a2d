/*
 * Holds mutable static state shared across the SDK: the current user and role (null until
 * assigned), app identifiers, game configuration and an orientation flag.
 */
package com.norlezo.sdk;

import com.norlezo.sdk.model.DataUserInfo;
import com.norlezo.sdk.model.RoleInfo;

public class SDKConstants {

	public static DataUserInfo userInfo = null;

	public static RoleInfo roleInfo = null;

	public static GameConfig gameConfig = new GameConfig();
	
	public static AppInfo appInfo = new AppInfo();

	public static boolean isPORTRAIT = false;
	
	/**
	 * 基本信息类
     */
	public static class AppInfo {
		public String gameId;
		public String gameKey;
		public String agentId;
	}

	/**
	 * 游戏配置类
	 */
	public static class GameConfig {

		/**
		 * Until overwritten, the flags start enabled and serviceQQ starts empty.
		 */
		public boolean 	appBoost 		= true;
		public boolean 	smsRegister 	= true;	 
		public boolean 	nameRegister 	= true;  
		public String 	serviceQQ 		= "";
	}

}
