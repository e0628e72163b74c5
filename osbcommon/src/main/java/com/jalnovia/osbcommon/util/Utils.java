/*
 * Holds this server's name and host IP, both resolved once when the class loads, and splits
 * strings into fixed-size chunks.
 */
package com.jalnovia.osbcommon.util;

import java.net.InetAddress;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utils {

	private static transient Log logger = LogFactory
			.getLog(Utils.class);
	private static String appServerName ;
	private static String hostIp ;
	
	static {
		// Lookup order: the weblogic.Name system property, then appframe.server.name, then
		// "SERVER_UNKNOWN".
		appServerName = System.getProperty("weblogic.Name");
		if (StringUtils.isBlank(appServerName)) {
			appServerName = System.getProperty(
					"appframe.server.name", "SERVER_UNKNOWN");
		}
		try {

			hostIp = InetAddress.getLocalHost().getHostAddress();
		} catch (Throwable ex) {
			logger.error("", ex);
			// An unresolvable local host leaves the IP as an empty string instead of failing class
			// loading.
			hostIp = "";
		}

	}

	public static String getServerName() {

		return appServerName;
	}

	public static String getHostIp() {

		return hostIp;
	}

	/**
	 * Ceiling division sets the chunk count, e.g. length 10 with size 4 gives (10+3)/4 = 3 chunks
	 * of 4, 4 and 2 chars, since StringUtils.substring clamps the end. An empty string gives an
	 * empty array, and a size of zero throws ArithmeticException.
	 */
	public static String[] splitByLength(String xml, int length) {

		String[] rtn = null;

		int count = (xml.length() + length - 1) / length;

		rtn = new String[count];

		for (int i = 0; i < count; ++i) {

			rtn[i] = StringUtils
					.substring(xml, length * i, length * (i + 1));

		}

		return rtn;
	}

}
