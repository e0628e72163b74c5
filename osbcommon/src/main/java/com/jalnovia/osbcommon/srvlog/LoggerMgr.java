package com.jalnovia.osbcommon.srvlog;

import com.jalnovia.osbcommon.util.XMLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class LoggerMgr {

	static HashMap<String, SaveLogger> logmgr = new HashMap<String, SaveLogger>();

	static {
		try {
			XMLMakeup xml = XMLUtil.getDataFromStream(LoggerMgr.class.getClassLoader().getResourceAsStream("filelog.xml"));
			List<XMLMakeup> logs = xml.getChildren();
			for (XMLMakeup log : logs) {
				Properties p = log.getProperties();
				String code = p.getProperty("code");
				SaveLogger logger = SaveLogger.getMyLogger(p.getProperty("runningPath"), p
						.getProperty("hisPath"), p
						.getProperty("fileName"), p.getProperty("suffix"), p.getProperty("pattern"), Integer.parseInt(p.getProperty("remainTime")), Integer.parseInt(p
						.getProperty("splitTime")));
				if (code == null || "".equals(code)) {
					code = "default";
				}
				logmgr.put(code, logger);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void addLog(String code, String data) {
		SaveLogger logger = logmgr.get(code);
		if (logger == null) {
			logger = logmgr.get("default");
		}
		logger.addLog(data);
	}

	public static void main(String[] args) {
		try {
			LoggerMgr.addLog("AI.ZJ.OSB_COMMON",
					"AI.ZJ.SOCKET_LOG\",\"10010852\\u0007\\u000710010852\\u0007\\u0007\\u0007\\u00071\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u0007\\u000710.73.143.9\\u0007\\u0007SERVER_UNKNOWN\\u0007\\u0007serviceKey\\u0007\\u00072013-11-29 14:49:25.235\\u0007\\u00072013-11-29 14:49:25.235\\u0007\\u00072013-11-29 14:49:25.235\\u0007\\u0007<?xml version='1.0' encoding='UTF-8'?><RESP_PARAM><PUB_INFO><SYS_OP_ID>10058805</SYS_OP_ID><SYS_PASSWORD>password1</SYS_PASSWORD><SYS_ORG_ID>10000</SYS_ORG_ID><OP_ID>10058805</OP_ID><ORG_ID>10000</ORG_ID><OP_REGION_CODE>571</OP_REGION_CODE><CHANNEL_TYPE>1</CHANNEL_TYPE><CLIENT_IP>127.0.0.1</CLIENT_IP><MAC_ADDRESS>22:22:22:22:22:22</MAC_ADDRESS><OSB_SERIAL_NO>SERVER_UNKNOWN^13762111550000000003</OSB_SERIAL_NO><SERIAL_NO>22222222</SERIAL_NO><RETURN_RESULT>0</RETURN_RESULT><RETURN_DESC>测试模糊化</RETURN_DESC></PUB_INFO><BUSI_INFO><ACCT1_NAME>帐户名称</ACCT1_NAME><ACCT1_NAME>帐户名称名称</ACCT1_NAME>\\u0007\\u0007\\u0007\\u00071");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
