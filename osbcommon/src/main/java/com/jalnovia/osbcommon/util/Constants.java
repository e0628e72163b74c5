/*
 * Fixed string and numeric values, grouped by nested static classes: XML node names and field keys
 * for requests and responses, cache backend types and cache names, a cache size, log parameter and
 * storage kinds, masking symbols and states, return codes with messages, and the tag names and
 * date format of a CRM message. Each member is public static final and is read straight through
 * its nested class, e.g. Constants.CrmInfo.SYSOPID. Nothing is computed at runtime except the one
 * shared date format instance.
 */
package com.jalnovia.osbcommon.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Declares no fields or methods of its own; every value lives in a nested class, so callers always
 * name the group as well as the constant.
 */
public class Constants {
	/**
	 * STARTPOINT1, STARTPOINT2 and ENDPOINT turn a node name into tags: "<" + PUB_INFO + ">" gives
	 * <PUB_INFO>, and "</" + PUB_INFO + ">" gives </PUB_INFO>. SERVICE_SIZE works out to 10 * 1024
	 * = 10240 as a long. OP_RESULT_0 and OP_RESULT_1 are strings, not ints, so they match only by
	 * string comparison. The PUB_INFO_* and BUSI_INFO_* values drop their prefix, e.g.
	 * PUB_INFO_OP_ID is just "OP_ID".
	 */
	public static class OsbParamDefined {
		/**
		 * <
		 */
		public static final String STARTPOINT1 = "<";

		/**
		 * </
		 */
		public static final String STARTPOINT2 = "</";

		/**
		 * >
		 */
		public static final String ENDPOINT = ">";
		
		/**
		 * XML
		 */
		public static final String XML = "XML";
		
		/**
		 * JSON
		 */
		public static final String JSON = "JSON";
		
		/**
		 * BYTE
		 */
		public static final String BYTE = "BYTE";
		
		/**
		 * 报文大小
		 */
		public static final long SERVICE_SIZE = 10*1024l;
		
		/**
		 * 输入根节点:请求参数
		 */
		public static final String INPUT_ROOT_REQ_PARAM = "REQ_PARAM";

		/**
		 * PUB_INFO
		 */
		public static final String PUB_INFO = "PUB_INFO";

		/**
		 * BUSI_INFO
		 */
		public static final String BUSI_INFO = "BUSI_INFO";

		/**
		 * SYS_OP_ID
		 */
		public static final String PUB_INFO_SYS_OP_ID = "SYS_OP_ID";

		/**
		 * SYS_PASSWORD
		 */
		public static final String PUB_INFO_SYS_PASSWORD = "SYS_PASSWORD";

		/**
		 * SYS_ORG_ID
		 */
		public static final String PUB_INFO_SYS_ORG_ID = "SYS_ORG_ID";
		
		/**
		 * OP_ID
		 */
		public static final String PUB_INFO_OP_ID = "OP_ID";

		/**
		 * OP_ORG_ID
		 */
		public static final String PUB_INFO_OP_ORG_ID = "OP_ORG_ID";

		/**
		 * OP_CODE
		 */
		public static final String PUB_INFO_OP_CODE = "OP_CODE";

		/**
		 * OP_REGION_CODE
		 */
		public static final String PUB_INFO_OP_REGION_CODE = "OP_REGION_CODE";

		/**
		 * OP_COUNTY_CODE
		 */
		public static final String PUB_INFO_OP_COUNTY_CODE = "OP_COUNTY_CODE";

		/**
		 * OP_DISTRICT_CODE
		 */
		public static final String PUB_INFO_OP_DISTRICT_CODE = "OP_DISTRICT_CODE";		

		/**
		 * OP_PROVINCE_CODE
		 */
		public static final String PUB_INFO_OP_PROVINCE_CODE = "OP_PROVINCE_CODE";

		/**
		 * CHANNEL_TYPE
		 */
		public static final String PUB_INFO_CHANNEL_TYPE = "CHANNEL_TYPE";

		/**
		 * CHANNEL_SYSTEM
		 */
		public static final String PUB_INFO_CHANNEL_SYSTEM = "CHANNEL_SYSTEM";
		
		/**
		 * ACT_CHANNEL_SYSTEM
		 */
		public static final String PUB_INFO_ACT_CHANNEL_SYSTEM = "ACT_CHANNEL_SYSTEM";

		/**
		 * CLIENT_IP
		 */
		public static final String PUB_INFO_CLIENT_IP = "CLIENT_IP";

		/**
		 * MAC_ADDRESS
		 */
		public static final String PUB_INFO_MAC_ADDRESS = "MAC_ADDRESS";

		/**
		 * SERVER_IP
		 */
		public static final String PUB_INFO_SERVER_IP = "SERVER_IP";

		/**
		 * OSB_SERIAL_NO
		 */
		public static final String PUB_INFO_OSB_SERIAL_NO = "OSB_SERIAL_NO";

		/**
		 * REQ_SERIAL_NO
		 */
		public static final String PUB_INFO_REQ_SERIAL_NO = "REQ_SERIAL_NO";

		/**
		 * BUSI_SERIAL_NO
		 */
		public static final String PUB_INFO_BUSI_SERIAL_NO = "BUSI_SERIAL_NO";

		/**
		 * MENU_ID
		 */
		public static final String PUB_INFO_MENU_ID = "MENU_ID";
		
		/**
		 * SERIAL_NO
		 */
		public static final String PUB_INFO_SERIAL_NO = "SERIAL_NO";

		/**
		 * RETURN_RESULT
		 */
		public static final String PUB_INFO_RETURN_RESULT = "RETURN_RESULT";

		/**
		 * RETURN_DESC
		 */
		public static final String PUB_INFO_RETURN_DESC = "RETURN_DESC";	
		
		

		/**
		 * 输出根节点:返回参数
		 */
		public static final String OUTPUT_ROOT_RESP_PARAM = "RESP_PARAM";
	
		
		/**
		 * 返回码0：请求已接收,正在处理
		 */
		public static final String OP_RESULT_0 = "0";
		
		/**
		 * 返回码1：请求处理成功，数据可能不完整
		 */
		public static final String OP_RESULT_1 = "1";
		

		/**
		 * 业务信息字段
		 */
		/**
		 * CUST_NAME
		 */
		public static final String BUSI_INFO_CUST_NAME = "CUST_NAME";		
		
		/**
		 * ACCT_NAME
		 */
		public static final String BUSI_INFO_ACCT_NAME = "ACCT_NAME";		
		
		/**
		 * MEMBER_NAME
		 */
		public static final String BUSI_INFO_MEMBER_NAME = "MEMBER_NAME";		
		
		/**
		 * CUST_CERT_CODE
		 */
		public static final String BUSI_INFO_CUST_CERT_CODE = "CUST_CERT_CODE";	
		
		/**
		 * BANK_ACCOUNT
		 */
		public static final String BUSI_INFO_BANK_ACCOUNT = "BANK_ACCOUNT";	
		
		/**
		 * CUST_CERT_TYPE
		 */
		public static final String BUSI_INFO_CUST_CERT_TYPE = "CUST_CERT_TYPE";	
		
		/**
		 * MAIN_BILL_ID
		 */
		public static final String BUSI_INFO_MAIN_BILL_ID = "MAIN_BILL_ID";	
		
		/**
		 * BILL_ID
		 */
		public static final String BUSI_INFO_BILL_ID = "BILL_ID";	
	}

	/**
	 * Holds two kinds of value: CACHE_TYPE_COHERENCE and CACHE_TYPE_MEMCACHED name a backend, and
	 * the rest are cache names. Several values differ from their constant names. For example,
	 * CACHE_NAME_SEC_OP_SERVICE_PERMISSIONS holds "SEC_SYS_OP_SV_PERMISSIONS" and
	 * CACHE_NAME_SEC_OP_ORG_INFO holds "SEC_SYS_OP_ORG_RELA", so search by the string value when
	 * tracing a cache. The COHERENCE_* names use hyphens and an MSM- prefix rather than the
	 * underscore SEC_SYS_OP_ form.
	 */
	public static class CacheType {
		
		/**
		 * 设置Coherence类型
		 */
		public static final String CACHE_TYPE_COHERENCE = "COHERENCE";
		
		/**
		 * 设置Memcached类型
		 */
		public static final String CACHE_TYPE_MEMCACHED = "MEMCACHED";
		
		
        /**
         * CACHE_VERSION_INFO
         */
        public static final String CACHE_NAME_VERSION = "CACHE_VERSION_INFO";
		
		/**
		 * SEC_SYS_OP_INFO
		 */
		public static final String CACHE_NAME_SEC_SYS_OP_INFO = "SEC_SYS_OP_INFO";

		/**
		 * SEC_SYS_OP_SERVICE_PERMISSIONS
		 */
		public static final String CACHE_NAME_SEC_SYS_OP_SERVICE_PERMISSIONS = "SEC_SYS_OP_SERVICE_PERMISSIONS";
		
		/**
		 * SEC_SYS_OP_IP_PERMISSIONS
		 */
		public static final String CACHE_NAME_SEC_SYS_OP_IP_PERMISSIONS = "SEC_SYS_OP_IP_PERMISSIONS";

		/**
		 * SEC_SYS_OP_SV_PERMISSIONS
		 */
		public static final String CACHE_NAME_SEC_OP_SERVICE_PERMISSIONS = "SEC_SYS_OP_SV_PERMISSIONS";

		/**
		 * SEC_SYS_OP_ENTITY_PERMISSIONS
		 */
		public static final String CACHE_NAME_SEC_OP_ENTITY_PERMISSIONS = "SEC_SYS_OP_ENTITY_PERMISSIONS";

		/**
		 * SEC_SYS_OP_ORG_RELA
		 */
		public static final String CACHE_NAME_SEC_OP_ORG_INFO = "SEC_SYS_OP_ORG_RELA";

		/**
		 * SEC_SYS_OP_ORG_INFO
		 */
		public static final String CACHE_NAME_SEC_ORG_INFO = "SEC_SYS_OP_ORG_INFO";
		
		/**
		 * SEC_SYS_OP_SERVICE_INFO
		 */
		public static final String CACHE_NAME_SEC_SERVICE_INFO = "SEC_SYS_OP_SERVICE_INFO";
		
		/**
		 * SEC_SYS_OP_RETCODE_INFO
		 */
		public static final String CACHE_NAME_SEC_RETCODE_INFO = "SEC_SYS_OP_RETCODE_INFO";
		
		/**
		 * SEC_SYS_OP_SYSOP_RELA_INFO
		 */
		public static final String CACHE_NAME_SEC_SYS_SYSOP_RELA_INFO = "SEC_SYS_OP_SYSOP_RELA_INFO";
		
		/**
		 * SEC_SYS_OP_SYS_CHANNEL_INFO
		 */
		public static final String CACHE_NAME_SEC_OP_SYS_CHANNEL_INFO = "SEC_SYS_OP_SYS_CHANNEL_INFO";
		
		/**
		 * SEC_SYS_OP_SERVICE_XSD
		 */
		public static final String CACHE_NAME_SEC_SERVICE_XSD="SEC_SYS_OP_SERVICE_XSD";
		
		/**
		 * SEC_SYS_OP_SYSOP_PARAMS
		 */
		public static final String CACHE_NAME_SEC_SYSOP_PARAMS="SEC_SYS_OP_SYSOP_PARAMS";
		
		/**
		 * SEC_SYS_OP_CHANNEl_SV_PARAMS
		 */
		public static final String CACHE_NAME_SEC_SYS_CHANNEL_SV_PARAMS = "SEC_SYS_OP_CHANNEl_SV_PARAMS";
		
		/**
		 * SEC_SYS_OP_SERVICE_SIZE_CONTROL
		 */
		public static final String CACHE_NAME_SEC_SERVICE_SIZE_CONTROL = "SEC_SYS_OP_SERVICE_SIZE_CONTROL";
		
		/**
		 * OSB_SERVICE_OP_LOG
		 */
		public static final String CACHE_NAME_OSB_SERVICE_OP_LOG = "OSB_SERVICE_OP_LOG";
		
		/**
		 * OSB_SERVICE_OP_LOG_EXCEPTION
		 */
		public static final String CACHE_NAME_OSB_SERVICE_OP_LOG_EXCEPTION = "OSB_SERVICE_OP_LOG_EXCEPTION";
		
		/**
		 * 客服中心信息
		 */
		public static final String COHERENCE_REGION_CENTER_CACHE = "MSM-STATIC-DATA-REGION-CENTER-CONFIG";
		
		/**
		 * 电子渠道来源事件对应的CFUgi渠道映射信息
		 */
		public static final String COHERENCE_SRCEVENT_CACHE_RELA_CACHE = "MSM-STATIC-DATA-SRCEVENT-CACHE-RELA-CONFIG";
		
		/**
		 * 客服中心联系记录
		 */
		public static final String COHERENCE_CONTACT_CACHE = "MSM-STATIC-DATA-CONTACTREC-CONFIG";
		
		/**
		 * 统一联系记录
		 */
		public static final String COHERENCE_UNI_CONTACT_REC_CACHE = "MSM-UNI-CONTACT-RECORD";
		
		/**
		 * 地市客服中心与CRM环节的映射信息
		 */
		public static final String COHERENCE_REGION_BILL_RELA_CACHE = "MSM-STATIC-DATA-REGION-BILL-CONFIG";
	}

	/**
	 * A single long of 5000; because it is a long, arithmetic or comparison with other long values
	 * needs no cast.
	 */
	public static class CoherenceConfig {
		/**
		 * 缓存总数
		 */
		public static final long DATA_COUNT = 5000;
	}
	
	/**
	 * The single letters "I" and "O" mark a parameter as input or output.
	 */
	public static class ServiceOpLog{
		public static final String PARAM_TYPE_IN="I";
		public static final String PARAM_TYPE_OUT="O";//出参
		
		/**
		 * The two LOG_SAVE values differ in letter case ("coherence" against "AsynContainer"), and
		 * String.equals is case-sensitive, so each must be matched exactly as written.
		 */
		public static final String LOG_SAVE_COHERENCE="coherence";//日志保存在Coherence
		public static final String LOG_SAVE_ASYNCONTAINER="AsynContainer";//日志通过队列保存在数据库
	}
	
	/**
	 * Masking values. OSB_MASK_SYMBOL and CRM_MASK_SYMBOL are both "~", while OLD_MASK_SYMBOL is
	 * "*".
	 */
	public static class MaskInfo{
		
		public static final long MASK_ENT_ID=50002800;//脱敏处理系统id
		//脱敏符号
		public static final String OSB_MASK_SYMBOL="~";
		public static final String CRM_MASK_SYMBOL="~";
		public static final String OLD_MASK_SYMBOL = "*";
		//证件类型及状态
		public static final int IDENTITY_CARD = 1;//身份证号
		/**
		 * The states are the strings "1" and "0", while IDENTITY_CARD is the int 1, so states
		 * compare as strings and the card type as a number.
		 */
		public static final String VALID_STATE="1";//有效状态
		public static final String EXPIRE_STATE="0";//失效状态
		//脱敏分隔符
		public static final String KEY_FLAG=",";
		
		/**
		 * Same text as CrmInfo.XMLHEADER: single-quoted version and encoding with no trailing
		 * newline, so a root tag appended to it follows "?>" directly.
		 */
		public static final String XMLHEADER="<?xml version='1.0' encoding='UTF-8'?>";
	}
	
	
	/**
	 * RET_CODE_1 "0000" and RET_CODE_2 "0" are distinct strings; a string comparison against one
	 * will not match the other.
	 */
	public static class RetCodeInfo{
		public static final String RET_CODE="21600013";
		public static final String RET_CODE_1="0000";
		public static final String RET_CODE_2="0";
		
		//总线调用AICRM异常返回码
		public static final String OSB_RET_CODE="29900000";
		/**
		 * Its text is a generic "other service bus error" message, while OSB_ERROR_MES below names
		 * a timeout when calling the business service.
		 */
		public static final String OSB_RET_MES="服务总线其他错误，请联系系统维护人员!";
		
		//总线调用AICRM异常返回码
		public static final String OSB_ERROR_CODE="21600017";
		public static final String OSB_ERROR_MES="服务总线系统错误[调用业务服务超时]，请联系系统维护人员!";
	}
	
	
	/**
	 * Tag names and fixed values for a CRM message. Most values equal their constant names, but
	 * not all: ORG_ID holds "OP_ORG_ID" and RESP_PARAMSTR holds "RESP_PARAM". CHANNEL_TYPE, OP_ID,
	 * ORG_ID, OP_REGION_CODE, RETURN_RESULT and RETURN_DESC repeat the key strings of the matching
	 * OsbParamDefined constants.
	 */
	public static class CrmInfo {
		/**
		 * "UTF8" is accepted by Java's charset lookup as an alias of UTF-8.
		 */
		public static final String ENDCODING="UTF8";
		public static final String BUSIPARAMS="BUSIPARAMS";
		public static final String PUBINFO="PUBINFO";
		public static final String REQUEST="REQUEST";
		public static final String BUSICODE="BUSICODE";
		public static final String AICRMSERVICE="AICRMSERVICE";
		public static final String XMLHEADER="<?xml version='1.0' encoding='UTF-8'?>";
		public static final String TRANSACTIONID="TRANSACTIONID";
		public static final String OSBSERIALNO="OSBSERIALNO";
		public static final String TRANSACTIONTIME="TRANSACTIONTIME";
		public static final String INTERFACEID="INTERFACEID";
    	public static final String INTERFACETYPE="INTERFACETYPE";		
		public static final String CHNLTYPE="CHNLTYPE";
		public static final String ACTCHNLTYPE = "ACTCHNLTYPE";
		/**
		 * Unlike its neighbours this is a fixed value, not a tag name. It is kept as a string so
		 * its digits stay exactly as written.
		 */
		public static final String INTERFACEIDVALUE="100000000001";
		public static final String CLIENTIP="CLIENTIP";
		public static final String MACADDR="MACADDR";
		public static final String OPID="OPID";
		public static final String ORGID="ORGID";
		public static final String OPCODE="OPCODE";
		public static final String REGIONCODE="REGIONCODE";
		public static final String COUNTYCODE="COUNTYCODE";
    	public static final String PROVINCECODE="PROVINCECODE";		
		public static final String MENUID="MENUID";
		public static final String CHANNEL_TYPE="CHANNEL_TYPE";
		public static final String OP_ID="OP_ID";
		public static final String ORG_ID="OP_ORG_ID";
		public static final String OP_REGION_CODE="OP_REGION_CODE";
		/**
		 * Compact, underscore-free forms of the strings held by PUB_INFO_SYS_OP_ID and
		 * PUB_INFO_SYS_PASSWORD.
		 */
		public static final String SYSOPID="SYSOPID";
		public static final String SYSPWD="SYSPWD";
		/**
		 * The pattern yyyyMMddHHmmss gives 14 digits with no separators, year first, so stamps of
		 * this form sort as text in time order. SimpleDateFormat uses the JVM default time zone
		 * unless one is set.
		 */
		public static final DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		public static final String RESPONSE="RESPONSE";
    	public static final String ERRORINFO="ERRORINFO";
    	public static final String RETINFO="RETINFO";
    	public static final String RETURN_RESULT="RETURN_RESULT";
    	public static final String RETURN_DESC="RETURN_DESC";
    	public static final String RESP_PARAMSTR="RESP_PARAM";
    	public static final String CODE="CODE";
    	public static final String MESSAGE="MESSAGE";
    	public static final String BUSISERIALNO="BUSISERIALNO";
    	/**
    	 * Holds "" so an empty value can be referred to by name.
    	 */
    	public static final String EMPTYSTRING="";
	}

}
