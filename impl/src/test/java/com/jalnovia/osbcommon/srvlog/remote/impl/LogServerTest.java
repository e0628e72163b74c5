package com.jalnovia.osbcommon.srvlog.remote.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalnovia.appframe.ext.exeframe.remote.client.ClientProxy;
import com.jalnovia.osbcommon.srvlog.LoggerMgr;
import com.jalnovia.osbcommon.srvlog.ServiceLogDealCenter;
import com.jalnovia.osbcommon.srvlog.ServiceLogDealCenterExt;
import com.jalnovia.osbcommon.srvlog.remote.interfaces.ISrvLogRemote;
import com.jalnovia.osbcommon.util.PubInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 端到端：日志服务在独立JVM中运行，操作日志经异步容器、远程服务写入日志服务的文件
 */
public class LogServerTest {

	static final File RUNNING = new File("target/logs/running");

	static Process server;

	/** 每次运行的记录标识，不与以前运行留下的记录混淆 */
	static final String RUN = "E2E" + System.currentTimeMillis();

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("remote.server.port", String.valueOf(port));
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dremote.server.port=" + port, "-cp",
				System.getProperty("java.class.path"), SrvLogRemoteImpl.class.getName()).redirectErrorStream(true)
				.redirectOutput(new File("target/log-server.out")).start();
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				((ISrvLogRemote) ClientProxy.getObject(ISrvLogRemote.class)).log("probe", null);
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** 等待日志文件中出现含 text 的一行 */
	static String awaitLine(String file, String text) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			File f = new File(RUNNING, file);
			if (f.exists()) {
				List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
				for (String line : lines) {
					if (line.contains(text)) {
						return line;
					}
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	static PubInfo pubInfo(String serialNo, String returnResult) {
		PubInfo p = new PubInfo();
		p.setSysOpId("S1");
		p.setOpId("O1");
		p.setOsbSerialNo(serialNo);
		p.setReturnResult(returnResult);
		return p;
	}

	@Test
	public void operationLogsReachServerFile() throws Exception {
		String start = String.valueOf(System.currentTimeMillis());
		ServiceLogDealCenter.serviceOpLog("N1", "svc", pubInfo(RUN + "-1", "0000"), "<IN> a\u0007b </IN>", "<OUT>ok</OUT>", start);
		ServiceLogDealCenter.serviceOpLog("N2", "svc", pubInfo(RUN + "-2", "E1"), "<IN/>", "<OUT>fail</OUT>", null);
		ServiceLogDealCenter.serviceOpExceptionLog("N3", "svc", pubInfo(RUN + "-3", "0000"), "<IN/>", "<OUT>err</OUT>", null);

		String[] ok = awaitLine("osb_common.log", RUN + "-1").split("\u0007", -1);
		assertEquals(29, ok.length);
		assertEquals("S1|O1|" + RUN + "-1|0000|AI|ZJ|svc", ok[0] + "|" + ok[1] + "|" + ok[12] + "|" + ok[15] + "|" + ok[19] + "|" + ok[20] + "|" + ok[22]);
		// 请求参数去掉空白，分隔符替换为 servicelog.chgchar；成功时不记录返回参数
		assertEquals("<IN>a|b</IN>||SOCKET_LOG", ok[26] + "|" + ok[27] + "|" + ok[28]);
		assertEquals(String.valueOf(new java.sql.Timestamp(Long.parseLong(start))), ok[23]);

		String[] fail = awaitLine("osb_common.log", RUN + "-2").split("\u0007", -1);
		assertEquals("<OUT>fail</OUT>", fail[27]);
		String[] exception = awaitLine("osb_common.log", RUN + "-3").split("\u0007", -1);
		assertEquals("<OUT>err</OUT>|SOCKET_LOG", exception[27] + "|" + exception[28]);
	}

	@Test
	public void extLogOfUnknownCodeGoesToDefaultFile() throws Exception {
		ServiceLogDealCenterExt.getServiceLogInstance("AI.ZJ.EXT_TEST").addLog(new String[] { "a", null, RUN });
		assertEquals("a\u0007\u0007" + RUN, awaitLine("default.log", RUN));
	}

	@Test
	public void loggerMgrMainWritesSampleRecord() throws Exception {
		LoggerMgr.main(new String[0]);
		assertNotNull(awaitLine("osb_common.log", "AI.ZJ.SOCKET_LOG\",\"10010852"));
	}
}
