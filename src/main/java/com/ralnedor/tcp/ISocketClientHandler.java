/*
 * Callbacks a SocketClient makes on connect success, connect failure, connection loss, close, and
 * each arriving package.
 */
package com.ralnedor.tcp;

public interface ISocketClientHandler {
	public void socketConnectionSuccessful(SocketClient socket);
	public void socketConnectionFailed(SocketClient socket, int errcode, int syserr);
	public void socketInvalidate(SocketClient socket, int syserr);
	public void socketDataArrives(SocketClient socket, PackageModel pkg, byte txVersion, long txTag);
	public void socketClosed(SocketClient socket);
}
