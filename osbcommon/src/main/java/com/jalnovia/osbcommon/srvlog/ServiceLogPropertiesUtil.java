/*
 * Loads servicelog.properties once, when the class is initialized, into a shared Properties
 * object. It offers lookups for the service-log and access-check settings, each returning an empty
 * string when its key is absent. chgLogField and getStringNoBlank clean field values so they
 * cannot split the delimited log line built elsewhere.
 */
package com.jalnovia.osbcommon.srvlog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceLogPropertiesUtil
{
    private static final transient Log log = LogFactory.getLog(ServiceLogPropertiesUtil.class);
    public static Boolean init = Boolean.FALSE;   //是否已经初始化
    private static String file_name = "servicelog.properties";
    /**
     * Filled only by the static block; if loading fails it stays empty and every getter returns
     * its empty default.
     */
    static Properties p = new Properties();
    private static final String servicelog_type = "servicelog.save.type";
    private static final String servicelog_timespace = "servicelog.timespace";
    private static final String servicelog_fullreccount = "servicelog.fullreccount";
    private static final String servicelog_islogreturn = "servicelog.islogreturn";
    private static final String servicelog_splitchar = "servicelog.splitchar";
    private static final String servicelog_chgchar = "servicelog.chgchar";

    private static final String  acceschecksysopip_isenable="acceschecksysopip.isenable";
    private static final String  acceschecksysopinfo_isenable="acceschecksysopinfo.isenable";
    private static final String  acceschecksysopsv_isenable="acceschecksysopsv.isenable";
    private static final String  accescheckopsv_isenable="accescheckopsv.isenable";
    private static final String  accescheckoporgrela_isenable="accescheckoporgrela.isenable";

    static
    {
        InputStream inStream = null;
        try
        {
            // Read through the current thread's context class loader, so the file must be visible
            // to that loader. When it is missing the stream is null, load throws, and the error is
            // only logged.
            inStream =
                    Thread.currentThread().getContextClassLoader().getResourceAsStream(file_name);
            p.load(inStream);
        }
        catch (Exception ex)
        {
            log.error("服务日志配置文件加载异常!", ex);
        }
        finally
        {
            if (inStream != null)
            {
                try
                {
                    // A failure on close is ignored; p already holds whatever was read.
                    inStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }

    }
   /**
    * Takes any key by its full name, unlike the other getters, which each use one fixed key.
    */
   public static String getLogCode(String name)
    {
        return p.getProperty(name,"");
    }

    public static String getServiceLogSaveType()
    {
        return p.getProperty(servicelog_type, "");
    }

    public static String getServiceLogTimeSpace()
    {
        return p.getProperty(servicelog_timespace, "");
    }

    public static String getServiceLogFullRecCount()
    {
        return p.getProperty(servicelog_fullreccount, "");
    }

    public static String getIsLogReturn() {
        return p.getProperty(servicelog_islogreturn, "");
    }
    public static String getSplitChar() {
         return p.getProperty(servicelog_splitchar, "");
    }
    /**
     * Replacement text for the separator, used only by chgLogField.
     */
    private static String getChgChar() {
         return p.getProperty(servicelog_chgchar, "");
    }
    //对于要写入文件的日志各个字段的值进行替换，防止有一些值中存在了特殊字符
    public static String chgLogField(String s) {
        // Null becomes empty. All whitespace is stripped first, then each occurrence of the
        // separator is replaced by servicelog.chgchar. With separator "," and chgchar ";", "a,
        // b,c" becomes "a,b,c" and then "a;b;c". Nothing is replaced when no separator is
        // configured.
        if (s == null) return "";
        s = getStringNoBlank(s);
        if (getSplitChar().length() > 0 && s.indexOf(getSplitChar() ) >=0)
           s = s.replace(getSplitChar(), getChgChar()) ;
        return s;
    }

    public static String getSysOpIpIsEnable()
    {
        return p.getProperty(acceschecksysopip_isenable, "");
    }

    public static String getSysOpInfoIsEnable()
    {
        return p.getProperty(acceschecksysopinfo_isenable, "");
    }

    public static String getSysOpSvIsEnable()
    {
        return p.getProperty(acceschecksysopsv_isenable, "");
    }

    public static String getOpOrgRelaIsEnable()
    {
        return p.getProperty(accescheckoporgrela_isenable, "");
    }

    public static String getOpSvIsEnable()
    {
        return p.getProperty(accescheckopsv_isenable, "");
    }
    public static String getStringNoBlank(String str) {
          if(str!=null && !"".equals(str)) {
              // Every whitespace character is removed, including inside the text: "a b\tc" becomes
              // "abc". Null and empty input are returned as given.
              Pattern p = Pattern.compile("\\s*|\t|\r|\n");
              Matcher m = p.matcher(str);
              String strNoBlank = m.replaceAll("");
              return strNoBlank;
        }else {
            return str;
        }
    }
}
