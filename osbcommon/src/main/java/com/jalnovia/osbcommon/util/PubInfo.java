package com.jalnovia.osbcommon.util;

import java.io.Serializable;

/**
 * Plain holder for public request information. Fields have no access modifier, so classes in this
 * package can read and write them without the setters. Every field starts null, and no setter
 * checks or trims its argument, so null and empty values are stored as given. No field is
 * transient, so all of them are part of the serialized form.
 */
public class PubInfo implements Serializable{
	/**
	 * Keep this value when fields change compatibly; a changed value makes existing serialized
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3771216464658735138L;
	
	/** 系统操作员代码 */
	String sysOpId;

	/** 系统操作员密码 */
	String sysOpPassword;

	/** 操作员标识 */
	String opId;

	/** 操作员代码 */
	String opCode;

	/** 操作员归属组织代码 */
	String opOrgId;

	/** 操作员归属地域代码 */
	String opRegionCode;

	/** 操作员归属区县代码 */
	String opCountyCode;

	/** 操作员归属地州代码 */
	String opDistrictCode;

	/** 操作员归属省分代码 */
	String opProvinceCode;

	/** 渠道(调用方)系统代码 */
	String channelSystem;

	/** 最终渠道(调用方)系统代码 */
	String actChannelSystem;

	/** 客户端IP */
	String clientIp;

	/** 客户端MAC */
	String macAddress;

	/** 服务器IP */
	String serverIp;

	/** 服务总线流水号 */
	String osbSerialNo;

	/** 调用方流水号 */
	String reqSerialNo;

	/** 菜单ID */
	String menuId;

	/** 业务流水号 */
	String busiSerialNo;

	/** 返回结果代码 */
	String returnResult;

	/** 返回结果描述 */
	String returnDesc;
	
	/** 操作账户 */
	String billId;

	/*
	 * 服务标识
	 */
	String serviceKey;
	
	/*
	 * 接口服务开始时间
	 */
	String opStartTime;
	/**
	 * 获取系统操作员代码
	 * 
	 * @return 系统操作员代码
	 */
	public String getSysOpId() {
		return sysOpId;
	}

	/**
	 * 设置系统操作员代码
	 * 
	 * @param sysOpId
	 *            系统操作员代码
	 */
	public void setSysOpId(String sysOpId) {
		this.sysOpId = sysOpId;
	}

	/**
	 * 获取系统操作员密码
	 * 
	 * @return 系统操作员密码
	 */
	public String getSysOpPassword() {
		return sysOpPassword;
	}

	/**
	 * 设置系统操作员密码
	 * 
	 * @param sysOpPassword
	 *            系统操作员密码
	 */
	public void setSysOpPassword(String sysOpPassword) {
		this.sysOpPassword = sysOpPassword;
	}

	/**
	 * 获取操作员标识
	 * 
	 * @return 操作员标识
	 */
	public String getOpId() {
		return opId;
	}

	/**
	 * 设置操作员标识
	 * 
	 * @param opId
	 *            操作员标识
	 */
	public void setOpId(String opId) {
		this.opId = opId;
	}
	
	/**
	 * 获取操作员代码
	 * 
	 * @return 操作员代码
	 */
	public String getOpCode() {
		return opCode;
	}

	/**
	 * 设置操作员代码
	 * 
	 * @param opCode
	 *            操作员代码
	 */
	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}
	
	/**
	 * 获取操作员归属组织代码
	 * 
	 * @return 操作员归属组织代码
	 */
	public String getOpOrgId() {
		return opOrgId;
	}

	/**
	 * 设置操作员归属组织代码
	 * 
	 * @param opOrgId
	 *            操作员归属组织代码
	 */
	public void setOpOrgId(String opOrgId) {
		this.opOrgId = opOrgId;
	}

	/**
	 * 获取操作员归属地域代码
	 * 
	 * @return 操作员归属地域代码
	 */
	public String getOpRegionCode() {
		return opRegionCode;
	}

	/**
	 * 设置操作员归属地域代码
	 * 
	 * @param opRegionCode
	 *            操作员归属地域代码
	 */
	public void setOpRegionCode(String opRegionCode) {
		this.opRegionCode = opRegionCode;
	}

	/**
	 * 获取操作员归属区县代码
	 * 
	 * @return 操作员归属区县代码
	 */
	public String getOpCountyCode() {
		return opCountyCode;
	}

	/**
	 * 设置操作员归属区县代码
	 * 
	 * @param opCountyCode
	 *            操作员归属区县代码
	 */
	public void setOpCountyCode(String opCountyCode) {
		this.opCountyCode = opCountyCode;
	}

	/**
	 * 获取操作员归属地州代码
	 * 
	 * @return 操作员归属地州代码
	 */
	public String getOpDistrictCode() {
		return opDistrictCode;
	}

	/**
	 * 设置操作员归属地州代码
	 * 
	 * @param opDistrictCode
	 *            操作员归属地州代码
	 */
	public void setOpDistrictCode(String opDistrictCode) {
		this.opDistrictCode = opDistrictCode;
	}
	
	/**
	 * 获取操作员归属省份代码
	 * 
	 * @return 操作员归属省份代码
	 */
	public String getOpProvinceCode() {
		return opProvinceCode;
	}

	/**
	 * 设置操作员归属省份代码
	 * 
	 * @param opProvinceCode
	 *            操作员归属省份代码
	 */
	public void setOpProvinceCode(String opProvinceCode) {
		this.opProvinceCode = opProvinceCode;
	}

	/**
	 * 获取渠道(调用方)系统代码
	 * 
	 * @return 渠道(调用方)系统代码
	 */
	public String getChannelSystem() {
		return channelSystem;
	}

	/**
	 * 设置渠道(调用方)系统代码
	 * 
	 * @param channelSystem
	 *            渠道(调用方)系统代码
	 */
	public void setChannelSystem(String channelSystem) {
		this.channelSystem = channelSystem;
	}
	
	/**
	 * 获取最终渠道(调用方)系统代码
	 * 
	 * @return 最终渠道(调用方)系统代码
	 */
	public String getActChannelSystem() {
		return actChannelSystem;
	}

	/**
	 * 设置最终渠道(调用方)系统代码
	 * 
	 * @param actChannelSystem
	 *            最终渠道(调用方)系统代码
	 */
	public void setActChannelSystem(String actChannelSystem) {
		this.actChannelSystem = actChannelSystem;
	}
	
	/**
	 * 获取客户端IP
	 * 
	 * @return 客户端IP
	 */
	public String getClientIp() {
		return clientIp;
	}

	/**
	 * 设置客户端IP
	 * 
	 * @param clientIp
	 *            客户端IP
	 */
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * 获取MAC地址
	 * 
	 * @return MAC地址
	 */
	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * 设置MAC地址
	 * 
	 * @param macAddress
	 *            MAC地址
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * 获取服务器IP
	 * 
	 * @return 服务器IP
	 */
	public String getServerIp() {
		return serverIp;
	}

	/**
	 * 设置服务器IP
	 * 
	 * @param serverIp
	 *            服务器IP
	 */
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	
	/**
	 * 获取服务流水号
	 * 
	 * @return 服务流水号
	 */
	public String getOsbSerialNo() {
		return osbSerialNo;
	}

	/**
	 * 设置服务流水号
	 * 
	 * @param osbSerialNo
	 *            服务流水号
	 */
	public void setOsbSerialNo(String osbSerialNo) {
		this.osbSerialNo = osbSerialNo;
	}

	/**
	 * 获取请求流水号
	 * 
	 * @return 请求流水号
	 */
	public String getReqSerialNo() {
		return reqSerialNo;
	}

	/**
	 * 设置请求流水号
	 * 
	 * @param reqSerialNo
	 *            请求流水号
	 */
	public void setReqSerialNo(String reqSerialNo) {
		this.reqSerialNo = reqSerialNo;
	}

	/**
	 * 获取菜单标识
	 * 
	 * @return 菜单标识
	 */
	public String getMenuId() {
		return menuId;
	}

	/**
	 * 设置菜单标识
	 * 
	 * @param menuId
	 *            菜单标识
	 */
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getBusiSerialNo() {
		return busiSerialNo;
	}

	public void setBusiSerialNo(String busiSerialNo) {
		this.busiSerialNo = busiSerialNo;
	}

	public String getReturnResult() {
		return returnResult;
	}

	public void setReturnResult(String returnResult) {
		this.returnResult = returnResult;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

	public void setReturnDesc(String returnDesc) {
		this.returnDesc = returnDesc;
	}	

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	/**
	 * This method is static, so bean tools that look only at instance getters do not treat it as a
	 * property; it only returns the constant above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getServiceKey() {
		return serviceKey;
	}

	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}

	/**
	 * Kept as text; no time format is imposed here, so writers and readers must agree on one.
	 */
	public String getOpStartTime() {
		return opStartTime;
	}

	public void setOpStartTime(String opStartTime) {
		this.opStartTime = opStartTime;
	}

	@Override
	public String toString() {
		// Lists all 23 fields on one line, the password masked, and null fields print as "null". busiSerialNo appears
		// after returnDesc rather than in declaration order.
		return "PubInfo [sysOpId=" + sysOpId + ", sysOpPassword="
				+ "******" + ", opId=" + opId + ", opCode=" + opCode + ", opOrgId="
				+ opOrgId + ", opRegionCode=" + opRegionCode
				+ ", opCountyCode=" + opCountyCode + ", opDistrictCode="
				+ opDistrictCode + ", opProvinceCode=" + opProvinceCode
				+ ", channelSystem=" + channelSystem + ", actChannelSystem=" + actChannelSystem + ", clientIp="
				+ clientIp + ", macAddress=" + macAddress + ", serverIp="
				+ serverIp + ", osbSerialNo=" + osbSerialNo + ", reqSerialNo="
				+ reqSerialNo + ", menuId=" + menuId
				+ ", returnResult=" + returnResult + ", returnDesc="
				+ returnDesc + ", busiSerialNo=" + busiSerialNo+", billId="+billId+", serviceKey=" + serviceKey+", opStartTime=" + opStartTime + "]";
	}
}
