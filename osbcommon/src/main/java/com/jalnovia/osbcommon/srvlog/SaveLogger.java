/*
 * Appends text records as lines to one running log file and rotates the file by age. Each addLog,
 * under the instance lock, checks how long the current file has been written to. Once that reaches
 * splitMillis, it renames the file into the history directory, stamped with its start time, then
 * deletes history files of the same name pattern whose modification time is older than
 * remainMillis. The file is opened and closed for every record, and errors are logged instead of
 * thrown, so a record that fails is lost.
 */
package com.jalnovia.osbcommon.srvlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志文件输出：记录逐行追加到 runningPath/fileName+suffix；文件开始写入满 splitTime 分钟后，
 * 先移入 hisPath（文件名加开始时间），并删除超过 remainTime 天的历史文件
 */
public class SaveLogger {

	private static Log log = LogFactory.getLog(SaveLogger.class);

	private File running;

	private File hisPath;

	private String fileName;

	private String suffix;

	private String pattern;

	private long remainMillis;

	private long splitMillis;

	/**
	 * 当前运行文件的开始时间；启动时已有的运行文件以其最后修改时间为准
	 */
	private long begin;

	private SaveLogger(String runningPath, String hisPath, String fileName, String suffix, String pattern, int remainTime, int splitTime) {
		this.running = new File(runningPath, fileName + suffix);
		this.hisPath = new File(hisPath);
		this.fileName = fileName;
		this.suffix = suffix;
		this.pattern = pattern;
		// With remainTime 7 this is 604,800,000 ms, and splitTime 60 gives 3,600,000 ms. The long
		// literals keep the products from overflowing int.
		this.remainMillis = remainTime * 24L * 3600 * 1000;
		this.splitMillis = splitTime * 60L * 1000;
		// Taking the existing file's modification time keeps the rotation schedule across
		// restarts. In the test, a running file last modified 2 hours ago with a 60-minute split
		// is rotated on the first addLog.
		this.begin = running.exists() ? running.lastModified() : System.currentTimeMillis();
	}

	/**
	 * Each call returns a new instance, and the lock in addLog is per instance, so two loggers on
	 * the same file do not coordinate.
	 */
	public static SaveLogger getMyLogger(String runningPath, String hisPath, String fileName, String suffix, String pattern, int remainTime, int splitTime) {
		return new SaveLogger(runningPath, hisPath, fileName, suffix, pattern, remainTime, splitTime);
	}

	public synchronized void addLog(String data) {
		try {
			long now = System.currentTimeMillis();
			// A missing running file, whether on the first write or after deletion, restarts the
			// clock without rotating.
			if (!running.exists()) {
				begin = now;
			} else if (now - begin >= splitMillis) {
				split(now);
			}
			running.getParentFile().mkdirs();
			Writer out = new OutputStreamWriter(new FileOutputStream(running, true), "UTF-8");
			try {
				out.write(data + System.lineSeparator());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			log.error("日志文件写入异常:" + running, e);
		}
	}

	// 运行文件移入历史目录，删除过期的历史文件
	private void split(long now) throws Exception {
		hisPath.mkdirs();
		File his = new File(hisPath, fileName + "_" + new SimpleDateFormat(pattern).format(new Date(begin)) + suffix);
		// A failed rename throws before the write, so that record is not written and begin is
		// unchanged; the next addLog tries the rotation again.
		if (!running.renameTo(his)) {
			throw new Exception("日志文件移入历史目录失败:" + his);
		}
		begin = now;
		File[] files = hisPath.listFiles();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			// Expiry uses each file's modification time, not the time stamped in its name, and it
			// is checked only during a rotation.
			if (name.startsWith(fileName + "_") && name.endsWith(suffix) && now - files[i].lastModified() > remainMillis) {
				files[i].delete();
			}
		}
	}
}
