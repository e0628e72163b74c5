/*
 * Builds serial numbers from the server name, the seconds since the TIME_TO_2012 offset, and a
 * counter that restarts every second. A daemon thread started in the static block polls the clock
 * once a second and, holding the class lock, advances timestamp and zeroes number. getNumber locks
 * the same class, so a result never pairs a new second with an old count.
 */
package com.jalnovia.osbcommon.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 获取20位流水号
 * 
 */
public class SerialNumberUtil {
    private static final long TIME_TO_2012 = 1356048000L;
    private static AtomicLong timestamp;
    private static AtomicLong number = new AtomicLong();
    private static String serverName;
    static {
        timestamp = new AtomicLong(System.currentTimeMillis() / 1000 - TIME_TO_2012);
        serverName = Utils.getServerName();
        int length = serverName.getBytes().length;
        // For an ASCII name of 20 bytes, substring(5) keeps its last 15 characters.
        if (length > 15) {
            serverName = serverName.substring(length - 15);
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    long t = System.currentTimeMillis() / 1000 - TIME_TO_2012;
                    synchronized (SerialNumberUtil.class) {
                        if (t != timestamp.get()) {
                            timestamp.set(t);
                            number.set(0);
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch(InterruptedException ie) {

                    }
                }
            }
        });
        t.setName("SerialNumber-Manager");
        t.setDaemon(true);// 守候线程
        t.start();
    }

    public static synchronized String getNumber(String json) {
        long t = timestamp.get();
        long n = number.incrementAndGet();
        // Both numbers are zero-padded to ten digits: server "app1" with t=5 and n=3 gives
        // "app1^00000000050000000003".
        return String.format("%s^%010d%010d", serverName, t, n);
    }
}
