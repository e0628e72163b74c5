/*
 * Runs the cache writes for service-log tracing on a shared fixed-size thread pool, so callers do
 * not wait on the cache. exectue wraps the cache name, serial number and bean in a PutThread and
 * queues it. A pool thread later puts the bean into the named cache under that serial number.
 */
package com.jalnovia.osbcommon.srvlog;

import com.jalnovia.osbcommon.cache.CacheBean;
import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.cache.ICache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 服务日志链路跟踪处理线程池
 * 
 */

public class SrvLogExecutor
{

    private static final transient Log logger = LogFactory.getLog(SrvLogExecutor.class);

    private static ExecutorService EXEPOOL = null;

    /**
     * Needed as the enclosing instance for the inner PutThread objects created in exectue.
     */
    private static SrvLogExecutor srvlogExec = new SrvLogExecutor();

    static
    {
        int thread_num = 0;
        // The pool size comes from the system property srvlog.fixed.thread.size, read once at
        // class load. A missing, blank or non-integer value falls back to 3 threads.
        if (StringUtils.isNotBlank(System.getProperty("srvlog.fixed.thread.size")))
        {
            try
            {
                thread_num = Integer.parseInt(System.getProperty("srvlog.fixed.thread.size"));
            }
            catch(Exception ex)
            {
                thread_num = 3;
            }
        }
        else
        {
            thread_num = 3;
        }
        
        EXEPOOL = Executors.newFixedThreadPool(thread_num);
        logger.error("srvlog fixed threadpool create sucess!size:" + thread_num);
    }

    private SrvLogExecutor()
    {
    }

    public static SrvLogExecutor getInstance()
    {
        return srvlogExec;
    }

    public static void exectue(String cacheName, String osbserialNo, CacheBean bean) throws Exception
    {
        // Returns as soon as the task is queued; failures inside run are not reported back to the
        // caller.
        EXEPOOL.execute(srvlogExec.new PutThread(cacheName, osbserialNo, bean));
    }
    class PutThread implements Runnable
    {
        String cacheName;
        
        String serialNo;
        
        CacheBean cacheBean;
        
        PutThread(String cacheName, String serialNo, CacheBean bean)
        {
            this.cacheName = cacheName;
            this.serialNo = serialNo;
            this.cacheBean = bean;
        }
        
        public void run()
        {
            // The cache is looked up by name on the pool thread, at the moment the write runs.
            ICache myCache = CachedFactory.getCache(cacheName);
            myCache.put(serialNo, cacheBean);
            if (logger.isDebugEnabled())
            {
                logger.debug("srvlog put cache finish,osbSerialNo:" + serialNo);
            }
        }
    }
    
}
