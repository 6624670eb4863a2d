/*
 * Mutable holder of six public strings, role and server details, plus an int type.
 */
package com.tencent.tmgp.rxsgws;

class ReportData {
	public String RoleId;
	public String RoleName;
	public String ServerId;
	public String ServerName;
	public String RoleLv;
	public String VipLv;
	public int type;
}
