/*
 * Base for a flush job: the container sets its name, then calls work once with one batch whose
 * values keep insertion order.
 */
package com.jalnovia.osbcommon.srvlog.asyn;

import java.util.Map;

/**
 * 异步容器的刷新任务：AsynContainer 每次刷新新建一个实例，以容器名命名，交给它一批按插入顺序排列的记录
 */
public abstract class FlushWorkTask {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract void work(Map map) throws Exception;
}
