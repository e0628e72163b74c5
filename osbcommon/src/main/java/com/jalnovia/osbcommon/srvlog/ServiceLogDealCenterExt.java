/*
 * Keeps one service-log writer per log code and turns each record, passed as an array of field
 * values, into one delimited line handed to a FileLog. getServiceLogInstance builds and configures
 * an instance the first time a code is asked for, then caches it. addLog then relies on the save
 * type, separator and FileLog set during that setup.
 */
package com.jalnovia.osbcommon.srvlog;

import org.apache.commons.lang.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceLogDealCenterExt {
    private static Log log = LogFactory.getLog(ServiceLogDealCenterExt.class);

    /**
     * Guards initConfig so setup runs once per instance; it is set to TRUE even when setup throws,
     * so a failed setup is not retried.
     */
    private Boolean IS_INIT = Boolean.FALSE; //是否初始化参数

    private String SERVICE_LOG_SAVE_TYPE = null;
    private FileLog fileLog = null;
    private String SPLIT_CHAR;  // 字段分隔符
    private boolean IS_LOG_RETURN = false;  // 是否记录返回参数

    private ServiceLogDealCenterExt() {

    }

    /**
     * Instances keyed by log code; the concurrent map allows the first, unlocked lookup.
     */
    private static Map<String, ServiceLogDealCenterExt> srvLogMap = new ConcurrentHashMap<String, ServiceLogDealCenterExt>();

    public static ServiceLogDealCenterExt getServiceLogInstance(String logCode) {
        ServiceLogDealCenterExt srvlog = srvLogMap.get(logCode);
        if (srvlog == null) {
            synchronized (ServiceLogDealCenterExt.class) {
                // Second lookup under the class lock, so two threads that both missed do not each
                // build an instance for the same code.
                srvlog = srvLogMap.get(logCode);
                if (srvlog == null) {
                    srvlog = new ServiceLogDealCenterExt();
                    // Configured before it is put in the map, so a thread that finds it there gets
                    // a configured instance.
                    srvlog.initConfig(logCode);

                    srvLogMap.put(logCode, srvlog);
                    log.info("初始化日志对象实例" + logCode);

                }
            }
        }
        log.debug("日志记录集合：" + srvLogMap);
        return srvlog;
    }
    // 初始化配置文件
    private void initConfig(String logCode) {
        if (IS_INIT.equals(Boolean.FALSE)) {
            synchronized (IS_INIT) {
                if (IS_INIT.equals(Boolean.FALSE)) {
                    try {

                        fileLog = new FileLog(logCode);

                        SERVICE_LOG_SAVE_TYPE = ServiceLogPropertiesUtil.getServiceLogSaveType();
                        IS_LOG_RETURN = Boolean.valueOf(ServiceLogPropertiesUtil.getIsLogReturn());

                        // 日志分隔符为特殊字符
                        if (!StringUtils.isBlank(ServiceLogPropertiesUtil.getSplitChar()))
                            SPLIT_CHAR = ServiceLogPropertiesUtil.getSplitChar();
                    } catch (Exception e) {
                        log.error("初始化日志容器失败", e);
                    }
                    IS_INIT = Boolean.TRUE;
                }

            }
        }
    }
    public void addLog(String [] params) throws Exception{
        try {

            // The save type is compared case-sensitively; "coherence" records are dropped here,
            // and only "AsynContainer" writes anything.
            if (SERVICE_LOG_SAVE_TYPE.equals("coherence")) {
                // coherence 类型在此不做处理
            } else if(SERVICE_LOG_SAVE_TYPE.equals("AsynContainer")){
                StringBuffer buf = new StringBuffer("") ;
                // Puts SPLIT_CHAR between fields but not after the last, and writes null as empty:
                // {"a", null, "c"} with "|" gives "a||c".
                for (int i =0; i< params.length;i++) {
                    if (i != params.length -1)
                        buf.append(params[i] == null ? "" : params[i]).append(SPLIT_CHAR);
                    else
                          buf.append(params[i] == null ? "" : params[i]) ;
                }
                fileLog.addLog(buf.toString());

            } else {
                if (log.isWarnEnabled())
                    log.warn("不可识别的类型，日志不输出!");
            }

        } catch (Exception e) {
            log.error("统一日志记录异常！", e);
            // Any failure is logged with its stack trace, then rethrown as a new Exception that
            // carries only the original message.
            throw new Exception("统一日志记录异常:" + e.getMessage());
        }
    }
}
