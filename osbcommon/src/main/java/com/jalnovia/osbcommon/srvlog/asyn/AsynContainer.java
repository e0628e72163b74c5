/*
 * Batches records for a background worker. insert appends under the object lock with a rising
 * sequence key, so duplicate objects are all kept in order. The daemon thread started in the
 * constructor loops: it takes the whole buffer when it reaches fullRecCount, or when a timeSpace
 * window ends with records present, then hands the batch to a fresh taskClass instance outside the
 * lock. The worker does not keep the JVM alive, so records still buffered at exit are not flushed.
 */
package com.jalnovia.osbcommon.srvlog.asyn;

import com.jalnovia.osbcommon.srvlog.ObjectUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异步容器：按插入顺序缓存记录，满 fullRecCount 条或每隔 timeSpace 毫秒（有记录时）
 * 把整批记录交给新建的 taskClass 实例，在容器自己的守护线程中执行其 work
 */
public class AsynContainer {

	private static Log log = LogFactory.getLog(AsynContainer.class);

	private final int timeSpace;

	private final int fullRecCount;

	private final Class taskClass;

	private volatile String name;

	private long seq = 0;

	private Map buffer = new LinkedHashMap();

	public AsynContainer(int timeSpace, int fullRecCount, Class taskClass) throws Exception {
		this.timeSpace = timeSpace;
		this.fullRecCount = fullRecCount;
		this.taskClass = taskClass;
		Thread worker = new Thread(new Runnable() {
			public void run() {
				while (true) {
					flush(take());
				}
			}
		}, "AsynContainer-" + taskClass.getSimpleName());
		worker.setDaemon(true);
		worker.start();
	}

	public void setName(String name) {
		this.name = name;
	}

	public synchronized void insert(Object obj) throws Exception {
		buffer.put(Long.valueOf(++seq), obj);
		// Only a full buffer wakes the worker early; time-based flushes rely on the wait timeout
		// in take.
		if (buffer.size() >= fullRecCount) {
			notifyAll();
		}
	}

	/**
	 * 等到记录满或时间间隔到且有记录，取走整批
	 */
	private synchronized Map take() {
		long end = System.currentTimeMillis() + timeSpace;
		while (true) {
			long left = end - System.currentTimeMillis();
			// With (60000, 3) the third insert triggers a flush at once. With (300, 100), two
			// records are flushed when the 300 ms window ends. An empty buffer at the end of a
			// window just starts a new window.
			if (buffer.size() >= fullRecCount || (left <= 0 && ObjectUtil.isNotNull(buffer.values()))) {
				Map batch = buffer;
				buffer = new LinkedHashMap();
				return batch;
			}
			if (left <= 0) {
				end = System.currentTimeMillis() + timeSpace;
				left = timeSpace;
			}
			try {
				// wait releases the lock, so insert can proceed while the worker sleeps. timeSpace
				// is expected to be positive, since a negative wait argument throws outside the
				// catch.
				wait(left);
			} catch (InterruptedException e) {
				log.error("异步容器等待被中断:" + name, e);
			}
		}
	}

	private void flush(Map batch) {
		try {
			// taskClass must be a FlushWorkTask subclass with a public no-argument constructor.
			// Any failure here or in work is logged, and the batch is dropped.
			FlushWorkTask task = (FlushWorkTask) ObjectUtil.loadInstance(taskClass);
			task.setName(name);
			task.work(batch);
		} catch (Exception e) {
			log.error("异步容器刷新记录异常:" + name, e);
		}
	}
}
