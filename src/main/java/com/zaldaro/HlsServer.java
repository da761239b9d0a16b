package com.zaldaro;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.dallalor.cache.CacheManager;

/**
 * The local HLS proxy on 127.0.0.1:port. It serves what M3u8Downloader has cached:
 * "/NNNN.m3u8" is the playlist of cache owner NNNN, and "/NNNN<n>.ts" its segment n, e.g.
 * "/000117.ts" is segment 17 of owner 1. Every answer closes the connection.
 */
final class HlsServer extends Thread {
	private final int port;
	private volatile boolean running = false;
	private ServerSocket serverSocket;

	HlsServer(Context ctx, String threadName, int port) {
		super(threadName);
		this.port = port;
		setDaemon(true);
	}

	/**
	 * Binds the port before the thread starts, so the proxy answers as soon as this returns. If the
	 * port cannot be bound, isRunning stays false and start may be called again.
	 */
	@Override
	public synchronized void start() {
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		running = true;
		super.start();
	}

	boolean isRunning() {
		return running;
	}

	/**
	 * Closes the socket, so a later server can bind the same port.
	 */
	void stopServer() {
		running = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread("HLSServer-client") {
					@Override
					public void run() {
						serve(socket);
					}
				}.start();
			} catch (IOException e) {
				// accept fails once stopServer has closed the socket
			}
		}
	}

	private static void serve(Socket socket) {
		try {
			socket.setSoTimeout(5000);
			InputStream in = socket.getInputStream();
			String[] request = readLine(in).split(" ");
			// skip the headers up to the empty line
			while (readLine(in).length() > 0) {
			}
			byte[] body = new byte[0];
			String type = "text/plain";
			String path = request.length > 1 ? request[1] : "";
			int query = path.indexOf('?');
			if (query >= 0) {
				path = path.substring(0, query);
			}
			try {
				if (path.endsWith(".m3u8")) {
					int owner = Integer.parseInt(path.substring(1, path.length() - 5));
					body = CacheManager.getInstance().buildPlaylist(owner).getBytes("UTF-8");
					type = "application/vnd.apple.mpegurl";
				} else if (path.endsWith(".ts") && path.length() > 8) {
					int owner = Integer.parseInt(path.substring(1, 5));
					int sequence = Integer.parseInt(path.substring(5, path.length() - 3));
					body = CacheManager.getInstance().readSegment(owner, sequence);
					type = "video/mp2t";
				}
			} catch (NumberFormatException e) {
				body = new byte[0];
			}
			boolean found = body.length > 0;
			StringBuilder head = new StringBuilder("HTTP/1.1 ")
				.append(found ? "200 OK" : "404 Not Found").append("\r\n")
				.append("Content-Type: ").append(type).append("\r\n")
				.append("Content-Length: ").append(body.length).append("\r\n")
				.append("Connection: close\r\n\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(head.toString().getBytes("US-ASCII"));
			if (!"HEAD".equals(request[0])) {
				out.write(body);
			}
			out.flush();
		} catch (IOException e) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("US-ASCII");
	}
}
