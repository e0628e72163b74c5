/*
 * Builds one record per service operation and sends it either to a named cache or, as a delimited
 * text line, to the asynchronous file log, choosing by a save type read from service-log
 * properties. Both public methods call initConfig first, which loads the save type, the
 * return-parameter flag and the separator only once. serviceOpLog may leave out the response text
 * for successful calls, while serviceOpExceptionLog always writes it. Any failure is written to
 * the error log, stamped onto pubInfo as a bus error code and description, and rethrown as a plain
 * Exception.
 */
package com.jalnovia.osbcommon.srvlog;

import org.apache.commons.lang.StringUtils;
import com.jalnovia.osbcommon.cache.CacheBean;
import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.cache.ICache;
import com.jalnovia.osbcommon.util.PubInfo;
import com.jalnovia.osbcommon.util.Utils;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 处理服务、操作日志输出类
 */
public class ServiceLogDealCenter {

    private static Log log = LogFactory.getLog(ServiceLogDealCenter.class);

    /**
     * Guard flag for initConfig. It is volatile, so a thread that reads TRUE also sees the
     * settings written before it was set.
     */
    private static volatile Boolean IS_INIT = Boolean.FALSE;

    /**
     * 日志输出方式：写入coherence缓存或写入AsynContainer
     */
    private static String SERVICE_LOG_SAVE_TYPE = null;

    /**
     * Shared by both methods: its domain, subdomain and log type fill fixed columns of every text
     * record, and it receives each finished line. It is built when the class loads, so its
     * property lookups run at that point.
     */
    private static FileLog fileLog = new FileLog("AI.ZJ.OSB_COMMON");

    /**
     * 日志输出参数分隔符
     */
    private static String SPLIT_CHAR;

    /**
     * 是否记录服务返回参数返回标识
     */
    private static boolean IS_LOG_RETURN = false;

    public ServiceLogDealCenter() {
    }

    /**
     * Double-checked initialization keeps the common path free of locking. The second check inside
     * the lock stops a thread that was waiting from loading the settings again, and IS_INIT is set
     * last so the settings are in place before other threads skip the block.
     */
    public static void initConfig() {
        if (IS_INIT.equals(Boolean.FALSE)) {
            synchronized (IS_INIT) {
		if (IS_INIT.equals(Boolean.FALSE)) {
                    SERVICE_LOG_SAVE_TYPE = ServiceLogPropertiesUtil.getServiceLogSaveType();//日志输出方式
                    // Boolean.valueOf gives true only for "true" in any case; any other value,
                    // null included, turns off return-parameter logging.
                    IS_LOG_RETURN = Boolean.valueOf(ServiceLogPropertiesUtil.getIsLogReturn());//是否记录服务返回参数返回标识
		    // SPLIT_CHAR is replaced only by a non-blank configured value. With a blank property
		    // it keeps its previous value, which is null at first, and append then writes the text
		    // null between fields.
		    if (!StringUtils.isBlank(ServiceLogPropertiesUtil.getSplitChar())) {
			SPLIT_CHAR = ServiceLogPropertiesUtil.getSplitChar();    
		    }
                    IS_INIT = Boolean.TRUE;
                }
	    }
	}
    }

    /**
     * 输出服务操作日志
     */
    public static void serviceOpLog(String osbSerialNo, String serviceKey, PubInfo pubInfo, String paramIn, String paramOut, Object opStartTime) throws Exception {
        try {
            initConfig();//初始化配置信息

            // The bean is filled on every call, but only the cache branch stores it; the text
            // branch reads the same inputs directly.
            CacheBean bean = new CacheBean();
            bean.setPubInfo(pubInfo);
            bean.setParamIn(paramIn);
            bean.setOpDate(new Timestamp(System.currentTimeMillis()));//操作时间
            bean.setAppServerName(Utils.getServerName());//应用服务名
            bean.setHostIp(Utils.getHostIp());//服务器管理IP
            bean.setServiceKey(serviceKey);//服务标识
	    bean.setOsbSerialNo(osbSerialNo);    //服务总线请求流水
            
            // The save type is the receiver of equals, so a null setting throws inside the try and
            // ends in the error path below.
            if (SERVICE_LOG_SAVE_TYPE.equals("coherence")) {//输出coherence缓存，供其它应用服务使用。              
                ICache myCache= CachedFactory.getCache("OSB_SERVICE_OP_LOG");
                myCache.put(osbSerialNo, bean);
            }
            else if (SERVICE_LOG_SAVE_TYPE.equals("AsynContainer")) {
                
                StringBuffer buf = new StringBuffer("");
                
                // Writes eighteen header columns, each followed by SPLIT_CHAR. A null getter
                // result becomes empty text so that column positions stay fixed.
                if (null != pubInfo) {
                    buf.append(pubInfo.getSysOpId() == null ? "" : pubInfo.getSysOpId()).append(SPLIT_CHAR);//系统操作号
                    buf.append(pubInfo.getOpId() == null ? "" : pubInfo.getOpId()).append(SPLIT_CHAR);//操作号
                    buf.append(pubInfo.getOpCode() == null ? "" : pubInfo.getOpCode()).append(SPLIT_CHAR);//操作编码
                    buf.append(pubInfo.getOpOrgId() == null ? "" : pubInfo.getOpOrgId()).append(SPLIT_CHAR);//操作组织号
                    buf.append(pubInfo.getOpRegionCode() == null ? "" : pubInfo.getOpRegionCode()).append(SPLIT_CHAR);//操作地市号
                    buf.append(pubInfo.getOpCountyCode() == null ? "" : pubInfo.getOpCountyCode()).append(SPLIT_CHAR);//操作县分号
                    buf.append(pubInfo.getOpDistrictCode() == null ? "" : pubInfo.getOpDistrictCode()).append(SPLIT_CHAR);//小区或接入点编码
                    buf.append(pubInfo.getOpProvinceCode() == null ? "" : pubInfo.getOpProvinceCode()).append(SPLIT_CHAR);//所属省份编码
                    buf.append(pubInfo.getActChannelSystem() == null ? "" : pubInfo.getActChannelSystem()).append(SPLIT_CHAR);//活动渠道号
                    buf.append(pubInfo.getClientIp() == null ? "" : pubInfo.getClientIp()).append(SPLIT_CHAR);//操作渠道ip
                    buf.append(pubInfo.getMacAddress() == null ? "" : pubInfo.getMacAddress()).append(SPLIT_CHAR);//操作渠道mac地址
                    buf.append(pubInfo.getServerIp() == null ? "" : pubInfo.getServerIp()).append(SPLIT_CHAR);//服务器ip
                    // The bus serial number prefers pubInfo's own value, then falls back to the
                    // osbSerialNo argument, then to empty text.
                    buf.append(pubInfo.getOsbSerialNo() == null ? (osbSerialNo==null?"":osbSerialNo) : pubInfo.getOsbSerialNo()).append(SPLIT_CHAR);//服务总线系统流水号
                    buf.append(pubInfo.getReqSerialNo() == null ? "" : pubInfo.getReqSerialNo()).append(SPLIT_CHAR);//请求方系统流水号
                    buf.append(pubInfo.getBusiSerialNo() == null ? "" : pubInfo.getBusiSerialNo()).append(SPLIT_CHAR);//业务流水号
                    buf.append(pubInfo.getReturnResult() == null ? "" : pubInfo.getReturnResult()).append(SPLIT_CHAR);//返回编码
                    buf.append(pubInfo.getReturnDesc() == null ? "" : pubInfo.getReturnDesc()).append(SPLIT_CHAR);//返回描述
                    buf.append(pubInfo.getBillId() == null ? "" : pubInfo.getBillId()).append(SPLIT_CHAR);//服务号码
                } else {

                    // Without pubInfo, writes eighteen empty columns in which only the thirteenth
                    // holds osbSerialNo, keeping the same layout as the branch above.
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(osbSerialNo==null?"":osbSerialNo) .append(SPLIT_CHAR);//服务总线系统流水号
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                }
                // The trailing columns follow the header. Domain, subdomain and log type from
                // fileLog are appended without a null check, so a log code that did not split into
                // three parts shows as the text null.
                buf.append(Utils.getHostIp()==null?"":Utils.getHostIp()).append(SPLIT_CHAR);//应用服务器地址
                buf.append(fileLog.getSystemDomain()).append(SPLIT_CHAR);//系统域编码
                buf.append(fileLog.getSubSystemDomain()).append(SPLIT_CHAR);//子系统域编码
                buf.append(Utils.getServerName() == null ? "" : Utils.getServerName()).append(SPLIT_CHAR);//服务容器编码
                buf.append(serviceKey == null ? "" : serviceKey).append(SPLIT_CHAR);//服务编码
                // opStartTime must be a String of epoch milliseconds, such as "1385707765235",
                // which becomes a Timestamp printed in local time. Any other object type throws
                // ClassCastException and non-digit text throws NumberFormatException, and both end
                // in the error path.
                buf.append(opStartTime == null ? "" : new Timestamp(Long.parseLong((String) opStartTime))).append(SPLIT_CHAR);//操作开始时间
                // End time and last-modified time come from two separate clock reads, so they can
                // differ slightly.
                buf.append(new Timestamp(System.currentTimeMillis())).append(SPLIT_CHAR);//操作结束时间
                buf.append(new Timestamp(System.currentTimeMillis())).append(SPLIT_CHAR);//最后修改时间
                buf.append(paramIn == null ? "" : ServiceLogPropertiesUtil.chgLogField(paramIn)).append(SPLIT_CHAR);//服务请求参数
                
                //服务返回参数。如果IS_LOG_RETURN为true，则输出服务返回参数；如果IS_LOG_RETURN=false，则仅在返回编码不是成功(0000或0)时输出服务返回参数。
                if (IS_LOG_RETURN) {
                    buf.append(paramOut == null ? "" : ServiceLogPropertiesUtil.chgLogField(paramOut)).append(SPLIT_CHAR);
                } else {
                    // With IS_LOG_RETURN false, the response is written only when the return code
                    // is neither "0000" nor "0". A missing pubInfo or a null code counts as not
                    // successful, so the response is kept. The separator is appended either way so
                    // the column count never changes.
                    String ret = pubInfo == null ? null : pubInfo.getReturnResult();
                    
                    if (null != ret && (ret.equals("0000") || ret.equals("0"))) {
                        
                    } else {
                        buf.append(paramOut == null ? "" : ServiceLogPropertiesUtil.chgLogField(paramOut));
                        
                    }
                    buf.append(SPLIT_CHAR);
                }
		// The log type is the last column and has no separator after it.
		buf.append(fileLog.getLogType());

		// Hands the finished line to fileLog's container, which was created with the configured
		// time span and record count.
		fileLog.addLog(buf.toString());
            } else {
                // An unrecognized save type drops the record with only a warning and does not fail
                // the call.
                if (log.isWarnEnabled()) {
                    log.warn("不可识别的类型，日志不输出!");
                }
            }
        } catch (Exception e) {
            // Every failure, including a null save type or a bad start time, sets pubInfo's return
            // code and description so the caller's response reports a bus logging error. Only the
            // message is rethrown; the original stack trace is kept only in the error log.
            log.error("服务操作日志出现异常！", e);
            if (pubInfo != null) {
                pubInfo.setReturnResult("21600006");
                pubInfo.setReturnDesc("服务总线系统错误[日志异常]，请联系系统维护人员!");
            }
            throw new Exception("服务操作日志出现异常:" + e.getMessage());
        }
    }

    /**
     * 输出服务异常操作日志，总是记录服务返回参数
     */
    public static void serviceOpExceptionLog(String osbSerialNo, String serviceKey, PubInfo pubInfo, String paramIn, String paramOut, Object opStartTime) throws Exception {
        try {
            // Same setup and cache branch as serviceOpLog; the two methods differ only in how the
            // response column is written.
            initConfig();//初始化配置信息

            CacheBean bean = new CacheBean();
            bean.setPubInfo(pubInfo);
            bean.setParamIn(paramIn);
            bean.setOpDate(new Timestamp(System.currentTimeMillis()));//操作时间
            bean.setAppServerName(Utils.getServerName());//应用服务名
            bean.setHostIp(Utils.getHostIp());//服务器管理IP
            bean.setServiceKey(serviceKey);//服务标识
	    bean.setOsbSerialNo(osbSerialNo);    //服务总线请求流水            

            if (SERVICE_LOG_SAVE_TYPE.equals("coherence")) {//输出coherence缓存，供其它应用服务使用。
                ICache myCache= CachedFactory.getCache("OSB_SERVICE_OP_LOG");
                myCache.put(osbSerialNo, bean);
            }
            else if (SERVICE_LOG_SAVE_TYPE.equals("AsynContainer")) {
                
                StringBuffer buf = new StringBuffer();
                
                // Uses the same eighteen-column header and the same null-pubInfo layout as
                // serviceOpLog, so both kinds of record share one line format.
                if (null != pubInfo) {
                    buf.append(pubInfo.getSysOpId() == null ? "" : pubInfo.getSysOpId()).append(SPLIT_CHAR);//系统操作号
                    buf.append(pubInfo.getOpId() == null ? "" : pubInfo.getOpId()).append(SPLIT_CHAR);//操作号
                    buf.append(pubInfo.getOpCode() == null ? "" : pubInfo.getOpCode()).append(SPLIT_CHAR);//操作编码
                    buf.append(pubInfo.getOpOrgId() == null ? "" : pubInfo.getOpOrgId()).append(SPLIT_CHAR);//操作组织号
                    buf.append(pubInfo.getOpRegionCode() == null ? "" : pubInfo.getOpRegionCode()).append(SPLIT_CHAR);//操作地市号
                    buf.append(pubInfo.getOpCountyCode() == null ? "" : pubInfo.getOpCountyCode()).append(SPLIT_CHAR);//操作县分号
                    buf.append(pubInfo.getOpDistrictCode() == null ? "" : pubInfo.getOpDistrictCode()).append(SPLIT_CHAR);//小区或接入点编码
                    buf.append(pubInfo.getOpProvinceCode() == null ? "" : pubInfo.getOpProvinceCode()).append(SPLIT_CHAR);//所属省份编码
                    buf.append(pubInfo.getActChannelSystem() == null ? "" : pubInfo.getActChannelSystem()).append(SPLIT_CHAR);//活动渠道号
                    buf.append(pubInfo.getClientIp() == null ? "" : pubInfo.getClientIp()).append(SPLIT_CHAR);//操作渠道ip
                    buf.append(pubInfo.getMacAddress() == null ? "" : pubInfo.getMacAddress()).append(SPLIT_CHAR);//操作渠道mac地址
                    buf.append(pubInfo.getServerIp() == null ? "" : pubInfo.getServerIp()).append(SPLIT_CHAR);//服务器ip
                    // As in serviceOpLog, pubInfo's serial number wins, with the argument and then
                    // empty text as fallbacks.
                    buf.append(pubInfo.getOsbSerialNo() == null ? (osbSerialNo==null?"":osbSerialNo): pubInfo.getOsbSerialNo()).append(SPLIT_CHAR);//服务总线系统流水号
                    buf.append(pubInfo.getReqSerialNo() == null ? "" : pubInfo.getReqSerialNo()).append(SPLIT_CHAR);//请求方系统流水号
                    buf.append(pubInfo.getBusiSerialNo() == null ? "" : pubInfo.getBusiSerialNo()).append(SPLIT_CHAR);//业务流水号
                    buf.append(pubInfo.getReturnResult() == null ? "" : pubInfo.getReturnResult()).append(SPLIT_CHAR);//返回编码
                    buf.append(pubInfo.getReturnDesc() == null ? "" : pubInfo.getReturnDesc()).append(SPLIT_CHAR);//返回描述
                    buf.append(pubInfo.getBillId() == null ? "" : pubInfo.getBillId()).append(SPLIT_CHAR);//服务号码
                } else {

                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(osbSerialNo==null?"":osbSerialNo) .append(SPLIT_CHAR);//服务总线系统流水号
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                    buf.append(SPLIT_CHAR);
                }
                buf.append(Utils.getHostIp()==null?"":Utils.getHostIp()).append(SPLIT_CHAR);//应用服务器地址
                buf.append(fileLog.getSystemDomain()).append(SPLIT_CHAR);//系统域编码
                buf.append(fileLog.getSubSystemDomain()).append(SPLIT_CHAR);//子系统域编码
                buf.append(Utils.getServerName() == null ? "" : Utils.getServerName()).append(SPLIT_CHAR);//服务容器编码
                buf.append(serviceKey == null ? "" : serviceKey).append(SPLIT_CHAR);//服务编码
                // Follows the same start-time rule as serviceOpLog: only a String of epoch
                // milliseconds is accepted.
                buf.append(opStartTime == null ? "" : new Timestamp(Long.parseLong((String) opStartTime))).append(SPLIT_CHAR);//操作开始时间
                buf.append(new Timestamp(System.currentTimeMillis())).append(SPLIT_CHAR);//操作结束时间
                buf.append(new Timestamp(System.currentTimeMillis())).append(SPLIT_CHAR);//最后修改时间
                buf.append(paramIn == null ? "" : ServiceLogPropertiesUtil.chgLogField(paramIn)).append(SPLIT_CHAR);//服务请求参数
                // Unlike serviceOpLog, the response text is written whatever IS_LOG_RETURN or the
                // return code say, and is followed by a separator before the log type.
                buf.append(paramOut == null ? "" : ServiceLogPropertiesUtil.chgLogField(paramOut)).append(SPLIT_CHAR);//服务返回参数
		buf.append(fileLog.getLogType());

		// The line goes to the same fileLog container as ordinary operation records.
		fileLog.addLog(buf.toString());
            } else {
                if (log.isWarnEnabled()) {
                    log.warn("不可识别的类型，日志不输出!");
                }
            }
        } catch (Exception e) {
            // Error handling matches serviceOpLog: the same return code and description are set on
            // pubInfo before the rethrow.
            log.error("服务操作日志出现异常！", e);
            if (pubInfo != null) {
                pubInfo.setReturnResult("21600006");
                pubInfo.setReturnDesc("服务总线系统错误[日志异常]，请联系系统维护人员!");
            }
            throw new Exception("服务操作日志出现异常:" + e.getMessage());
        }
    }
}
