/*
 * Tests the asynchronous log parts on their own. One test hands a CacheBean to SrvLogExecutor and
 * polls the shared cache until it appears. One drives AsynContainer through a count-triggered and
 * a time-triggered flush, reading batches from a static queue that RecordTask fills. One builds a
 * SaveLogger over a temporary folder with an aged running file and history files to check rotation
 * and expiry.
 */
package com.jalnovia.osbcommon.srvlog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovia.osbcommon.cache.CacheBean;
import com.jalnovia.osbcommon.cache.CachedFactory;
import com.jalnovia.osbcommon.srvlog.asyn.AsynContainer;
import com.jalnovia.osbcommon.srvlog.asyn.FlushWorkTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SrvLogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The queue is static because the container creates tasks by reflection, and they have no link
	 * to the test instance.
	 */
	static BlockingQueue<String> batches = new LinkedBlockingQueue<String>();

	/**
	 * The class is public and static with an implicit no-argument constructor so the container can
	 * create it. It records the container name followed by the batch values.
	 */
	public static class RecordTask extends FlushWorkTask {
		public void work(Map map) {
			batches.add(getName() + map.values());
		}
	}

	@Test
	public void executorPutsBeanIntoCache() throws Exception {
		SrvLogExecutor.exectue("OSB_SERVICE_OP_LOG_EXCEPTION", "X1", new CacheBean());
		long end = System.currentTimeMillis() + 30000;
		// The test polls for up to 30 s because the executor stores the bean asynchronously.
		while (CachedFactory.getCache("OSB_SERVICE_OP_LOG_EXCEPTION").get("X1") == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(CachedFactory.getCache("OSB_SERVICE_OP_LOG_EXCEPTION").get("X1") instanceof CacheBean);
	}

	@Test
	public void asynContainerFlushesOnCountAndOnTime() throws Exception {
		AsynContainer byCount = new AsynContainer(60000, 3, RecordTask.class);
		byCount.setName("COUNT");
		byCount.insert("a");
		byCount.insert("b");
		// Two of three records with a 60 s window must produce no batch yet.
		assertNull(batches.poll(500, TimeUnit.MILLISECONDS));
		byCount.insert("c");
		assertEquals("COUNT[a, b, c]", batches.poll(5, TimeUnit.SECONDS));

		AsynContainer byTime = new AsynContainer(300, 100, RecordTask.class);
		byTime.setName("TIME");
		byTime.insert("x");
		byTime.insert("y");
		// The count of 100 is never reached, so only the 300 ms window can flush these two
		// records.
		assertEquals("TIME[x, y]", batches.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void saveLoggerRollsRunningFileAndDeletesExpiredHistory() throws Exception {
		File running = new File(tmp.getRoot(), "run/app.log");
		File his = tmp.newFolder("his");
		running.getParentFile().mkdirs();
		Files.write(running.toPath(), "old\n".getBytes(StandardCharsets.UTF_8));
		long begun = System.currentTimeMillis() - 2 * 3600 * 1000L;
		// This makes the running file look 2 hours old, so the 60-minute split rotates it on the
		// first addLog.
		running.setLastModified(begun);
		File expired = new File(his, "app_20000101000000.log");
		File recent = new File(his, "app_20990101000000.log");
		Files.write(expired.toPath(), new byte[1]);
		Files.write(recent.toPath(), new byte[1]);
		// 8 days is past the 7-day limit; "recent" keeps its current modification time, so it
		// survives whatever its name says.
		expired.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);

		SaveLogger logger = SaveLogger.getMyLogger(running.getParent(), his.getPath(), "app", ".log", "yyyyMMddHHmmss", 7, 60);
		logger.addLog("新记录");
		logger.addLog("second");

		// New records land in a fresh running file, while the old content moves to a history file
		// named after its begun time.
		assertEquals("新记录\nsecond\n", new String(Files.readAllBytes(running.toPath()), StandardCharsets.UTF_8));
		File rolled = new File(his, "app_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(begun)) + ".log");
		assertArrayEquals("old\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(rolled.toPath()));
		assertFalse(expired.exists());
		assertTrue(recent.exists());
	}
}
