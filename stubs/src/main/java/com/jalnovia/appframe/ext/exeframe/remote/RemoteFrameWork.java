/*
 * 替身（stand-in）：应用框架远程服务容器的最小可运行替代，只实现本项目调用到的 main。
 * 不是原框架的实现。端口取系统属性 remote.server.port（默认 18090），只监听本机。
 */
package com.jalnovia.appframe.ext.exeframe.remote;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RemoteFrameWork {

	public static final String PORT_PROPERTY = "remote.server.port";

	public static final int DEFAULT_PORT = 18090;

	/**
	 * args[0] 为服务名；接受连接直到进程结束，每个连接在自己的线程中处理一次调用
	 */
	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("远程服务 " + args[0] + " 已启动，端口:" + port);
		while (true) {
			final Socket socket = server.accept();
			new Thread(new Runnable() {
				public void run() {
					serve(socket);
				}
			}, args[0] + "-" + socket.getPort()).start();
		}
	}

	/**
	 * 读入接口名、方法名、参数类型和参数，按 x.remote.interfaces.IName -> x.remote.impl.NameImpl
	 * 找到实现并调用，写回结果或实现抛出的异常
	 */
	private static void serve(Socket socket) {
		try {
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			String interfaceName = (String) in.readObject();
			String methodName = (String) in.readObject();
			Class[] types = (Class[]) in.readObject();
			Object[] params = (Object[]) in.readObject();
			Object result;
			boolean ok = true;
			try {
				int dot = interfaceName.lastIndexOf('.');
				String implName = interfaceName.substring(0, dot).replace(".remote.interfaces", ".remote.impl") + "."
						+ interfaceName.substring(dot + 2) + "Impl";
				Class implClass = Class.forName(implName);
				Method method = implClass.getMethod(methodName, types);
				result = method.invoke(implClass.getDeclaredConstructor().newInstance(), params);
			} catch (InvocationTargetException e) {
				ok = false;
				result = e.getTargetException();
			} catch (Exception e) {
				ok = false;
				result = e;
			}
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeBoolean(ok);
			out.writeObject(result);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
