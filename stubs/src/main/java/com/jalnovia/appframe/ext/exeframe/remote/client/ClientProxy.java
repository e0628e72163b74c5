/*
 * 替身（stand-in）：应用框架远程服务客户端的最小可运行替代，只实现本项目调用到的 getObject 和 destroyObject。
 * 不是原框架的实现。服务地址取系统属性 remote.server.host（默认 localhost）和 remote.server.port。
 */
package com.jalnovia.appframe.ext.exeframe.remote.client;

import com.jalnovia.appframe.ext.exeframe.remote.RemoteFrameWork;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;

public class ClientProxy {

	/**
	 * 返回该接口的代理，每次调用经一个新连接送到远程服务；连接失败或实现抛出的异常都抛给调用方
	 */
	public static Object getObject(final Class interfaceClass) {
		return Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class[] { interfaceClass },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						String host = System.getProperty("remote.server.host", "localhost");
						int port = Integer.getInteger(RemoteFrameWork.PORT_PROPERTY, RemoteFrameWork.DEFAULT_PORT);
						try (Socket socket = new Socket(host, port)) {
							ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
							out.writeObject(interfaceClass.getName());
							out.writeObject(method.getName());
							out.writeObject(method.getParameterTypes());
							out.writeObject(args);
							out.flush();
							ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
							boolean ok = in.readBoolean();
							Object result = in.readObject();
							if (!ok) {
								throw (Throwable) result;
							}
							return result;
						}
					}
				});
	}

	/**
	 * 每次调用自己关闭连接，这里没有要释放的资源；接受 null
	 */
	public static void destroyObject(Object object) {
	}
}
