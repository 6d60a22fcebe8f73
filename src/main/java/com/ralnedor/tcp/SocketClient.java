/*
 * TCP client for PackageModel messages. connect() starts a daemon reader thread, which opens the
 * socket, starts a writer thread that drains queued frames, and turns each incoming frame into a
 * registered package delivered to the handler. disconnect() and close() run shutdown on
 * GlobalThreadQueue; closing the socket ends the reader, which then sets the final status and
 * reports it. Status writes happen under the object lock, while reads go through a volatile field.
 */
package com.ralnedor.tcp;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import com.ralnedor.foundation.thread.GlobalThreadQueue;

public class SocketClient {
	
	/**
	 * Returned by connect and sendData, and passed as errcode to socketConnectionFailed and
	 * socketInvalidate.
	 */
	public final static int SocketClientError_Success = 0;
	public final static int SocketClientError_StatusError = 1;
	public final static int SocketClientError_HostIsEmpty = 2;
	public final static int SocketClientError_CreateThreadFailed = 3;

	public final static int SocketClientError_HostTransAddrFailed = 4;
	public final static int SocketClientError_CreateSocketFailed = 5;
	public final static int SocketClientError_SocketAddressInvalid = 6;
	public final static int SocketClientError_ConnectionHostFailed = 7;
	public final static int SocketClientError_SocketError = 8;
	public final static int SocketClientError_NotConnected = 9;
	public final static int SocketClientError_PortInvalid = 10;
	public final static int SocketClientError_Destroyed = 11;
	public final static int SocketClientError_SystemError = 12;
	public final static int SocketClientError_ParamsError = 13;

	/**
	 * Destroyed is -1, the lowest value, so the Math.min in shutdown makes a close win over a
	 * disconnect.
	 */
	public final static int SocketClientStatus_NotConnected = 0;
	public final static int SocketClientStatus_Connecting = 1;
	public final static int SocketClientStatus_ConnectionFailed = 2;
	public final static int SocketClientStatus_Connected = 3;
	public final static int SocketClientStatus_SocketInvalidate = 4;
	public final static int SocketClientStatus_Closing = 5;
	public final static int SocketClientStatus_Destroyed = -1;
	
	private String mHostName;
	private int mPort;
	private int mServerType;
	private ISocketClientHandler mHandler;
	/**
	 * Nonzero once constructed; disconnect and close do nothing and return false when it is 0.
	 */
	long mInfoPtr = 0;

	public SocketClient(String hostname, int portnum, int servertype) {
		mHostName = hostname;
		mPort = portnum;
		mServerType = servertype;
		mInfoPtr = nativeInit();
	}
	
	protected void finalize() throws Throwable {
		nativeRecover(mInfoPtr);
		mInfoPtr =0;
		super.finalize();
	}
	
	public int connect() {
		// Only checks the host and the port range 0–65535, so port 70000 returns PortInvalid; the
		// connection result itself arrives through the handler.
		if (TextUtils.isEmpty(mHostName)) 
			return SocketClientError_HostIsEmpty;
		else if ( mPort < 0 || mPort > 0xFFFF ) 
			return SocketClientError_PortInvalid;
		return connectToHost(mInfoPtr, mHostName, mPort, mServerType);
	}
	
	/**
	 * Returns true once shutdown is queued, not once the connection has ended.
	 */
	public boolean disconnect() {
		if (mInfoPtr==0) {
			return false;
		}
		
		GlobalThreadQueue.getInstance().execute( new Runnable(){
			@Override
			public void run() {
				disconnect(mInfoPtr);				
			}			
		});
		return true;
	}
	
	/**
	 * Like disconnect, but the end status is Destroyed, after which connectToHost refuses with
	 * SocketClientError_Destroyed.
	 */
	public boolean close() {
		if (mInfoPtr==0) {
			return false;
		}
		GlobalThreadQueue.getInstance().execute( new Runnable(){
			@Override
			public void run() {
				close(mInfoPtr);				
			}			
		});
		return true;
	}
	
	public int sendData(PackageModel pkt, byte txVersion, long txTag) {
		return sendData(mInfoPtr, pkt, txVersion,txTag);
	}
	
	public int getStatus() {
		return getStatus(mInfoPtr);
	}
	
	/**
	 * Each fire method reads the handler once, so a change made here applies to the next event.
	 */
	public synchronized void setSocketHandler(ISocketClientHandler handler) {
		mHandler = handler;
	}
	
	public void setPort(int port) {
		mPort = port;
	}
	
	public int getPort() {
		return mPort;
	}
	
	public void setHostName(String hostname) {
		mHostName = hostname;
	}
	
	public String getHostName() {
		return mHostName;
	}
	
	public int getServerType() {
		return mServerType;
	}
	// Java bodies of the former native client: a thread connects and reads, another writes.
	// Frame on the wire, little-endian: u32 length of the rest | u8 txVersion | i64 txTag | the package's pack()
	// (u16 server type, u16 package type, body); PackageRegister names the class built on receipt.
	private volatile int mStatus = SocketClientStatus_NotConnected;
	private int mEndStatus; // status once a local disconnect (NotConnected) or close (Destroyed) has ended the connection
	private Socket mSocket;
	/**
	 * Frames waiting for the writer thread; a zero-length array tells the writer to stop.
	 */
	private LinkedBlockingQueue<byte[]> mOutgoing;

	private long nativeInit() {
		return 1;
	}

	private void nativeRecover(long info) {
	}

	/**
	 * Allowed from NotConnected, ConnectionFailed and SocketInvalidate. Each attempt gets a new
	 * socket and queue, held in locals, so a finishing old reader touches only its own.
	 */
	private synchronized int connectToHost(long info, final String hostname, final int port, int servertype) {
		if (mStatus == SocketClientStatus_Destroyed)
			return SocketClientError_Destroyed;
		if (mStatus == SocketClientStatus_Connecting || mStatus == SocketClientStatus_Connected || mStatus == SocketClientStatus_Closing)
			return SocketClientError_StatusError;
		final Socket socket = mSocket = new Socket();
		final LinkedBlockingQueue<byte[]> outgoing = mOutgoing = new LinkedBlockingQueue<>();
		mEndStatus = SocketClientStatus_NotConnected;
		mStatus = SocketClientStatus_Connecting;
		Thread reader = new Thread("SocketClient") {
			@Override
			public void run() {
				runConnection(socket, hostname, port, outgoing);
			}
		};
		reader.setDaemon(true);
		reader.start();
		return SocketClientError_Success;
	}

	private void runConnection(final Socket socket, String hostname, int port, final LinkedBlockingQueue<byte[]> outgoing) {
		// Stays ConnectionHostFailed unless the connection is made, and is reset to Success
		// afterwards.
		int error = SocketClientError_ConnectionHostFailed;
		boolean connected = false;
		try {
			socket.connect(new InetSocketAddress(hostname, port));
			synchronized (this) {
				// A shutdown that ran during connect has set Closing; the connection is then left
				// unused and reported as closed.
				connected = mStatus == SocketClientStatus_Connecting;
				if (connected)
					mStatus = SocketClientStatus_Connected;
			}
			if (connected) {
				error = SocketClientError_Success;
				// Frames sent before the writer starts just wait in the queue.
				fireConnectionSuccessful();
				Thread writer = new Thread("SocketClient-out") {
					@Override
					public void run() {
						try {
							OutputStream out = socket.getOutputStream();
							// A write failure closes the socket, which makes the reader's next
							// read throw and ends the connection.
							for (byte[] frame; (frame = outgoing.take()).length > 0; )
								out.write(frame);
						} catch (Exception e) {
							try { socket.close(); } catch (IOException ignored) { }
						}
					}
				};
				writer.setDaemon(true);
				writer.start();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				// Leaves only by exception: EOF, a bad frame length, or the socket closing.
				for (;;) {
					byte[] frame = readFrame(in);
					ByteBuffer buffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
					// Offsets within the frame: txVersion at 0, txTag at 1–8, server type at 9–10,
					// package type at 11–12; readFrame guarantees at least 13 bytes. unpack
					// receives the bytes from 9 on, so it checks the header again.
					PackageModel pkt = PackageRegister.create(buffer.getShort(9) & 0xFFFF, buffer.getShort(11) & 0xFFFF);
					// packages of unregistered types, or that do not unpack, are dropped
					if (pkt != null && pkt.unpack(Arrays.copyOfRange(frame, 9, frame.length)) == ObjectBinary.MS_OBRS_OK)
						fireDataArrives(pkt, frame[0], buffer.getLong(1));
				}
			}
		} catch (EOFException e) {
			// the server closed the connection
		} catch (UnknownHostException e) {
			// Failure to resolve the host counts as an address error even though the connection
			// was never made.
			error = SocketClientError_HostTransAddrFailed;
		} catch (IOException e) {
			// Before connecting, a failure keeps ConnectionHostFailed; afterwards, a socket error
			// includes the IOException that a local shutdown causes.
			if (connected)
				error = SocketClientError_SocketError;
		}
		// Stops the writer; the queue is unbounded, so offer never blocks.
		outgoing.offer(new byte[0]);
		try { socket.close(); } catch (IOException ignored) { }
		boolean local;
		synchronized (this) {
			// Example outcomes: the server closing the connection gives NotConnected and
			// socketClosed; a reset gives SocketInvalidate and socketInvalidate with SocketError;
			// a refused connect gives ConnectionFailed; a local close gives Destroyed and
			// socketClosed.
			local = mStatus == SocketClientStatus_Closing;
			mStatus = local ? mEndStatus : !connected ? SocketClientStatus_ConnectionFailed
					: error == SocketClientError_Success ? SocketClientStatus_NotConnected : SocketClientStatus_SocketInvalidate;
		}
		if (local || connected && error == SocketClientError_Success)
			fireClosed();
		else if (connected)
			fireInvalidate(error); // no errno in Java: the SocketClientError code
		else
			fireConnectionFailed(error, 0);
	}

	final boolean disconnect(long info) {
		return shutdown(SocketClientStatus_NotConnected);
	}

	final boolean close(long info) {
		return shutdown(SocketClientStatus_Destroyed);
	}

	private synchronized boolean shutdown(int endStatus) {
		// mEndStatus is reset to 0 per connection, so a disconnect followed by a close while
		// Closing ends as Destroyed.
		mEndStatus = Math.min(mEndStatus, endStatus);
		// A live connection is only marked Closing here; the reader thread sets the final status
		// once its read fails.
		if (mStatus == SocketClientStatus_Connecting || mStatus == SocketClientStatus_Connected) {
			mStatus = SocketClientStatus_Closing;
			try { mSocket.close(); } catch (IOException ignored) { }
			return true;
		}
		// When idle, the end status applies at once; Closing and Destroyed are left unchanged.
		if (mStatus != SocketClientStatus_Closing && mStatus != SocketClientStatus_Destroyed)
			mStatus = endStatus;
		return false;
	}

	/**
	 * The package is packed on the caller's thread; success means queued, not written.
	 */
	private int sendData(long info, PackageModel pkt, byte txVersion, long txTag) {
		if (pkt == null)
			return SocketClientError_ParamsError;
		if (mStatus != SocketClientStatus_Connected)
			return SocketClientError_NotConnected;
		byte[] frame = frame(pkt, txVersion, txTag);
		if (frame == null)
			return SocketClientError_ParamsError;
		mOutgoing.offer(frame);
		return SocketClientError_Success;
	}

	private int getStatus(long info) {
		return mStatus;
	}

	/** One frame for pkt, or null when pkt does not pack. */
	public static byte[] frame(PackageModel pkt, byte txVersion, long txTag) {
		byte[] pack = pkt.pack();
		return pack == null ? null : ByteBuffer.allocate(13 + pack.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(9 + pack.length).put(txVersion).putLong(txTag).put(pack).array();
	}

	/** The rest of the next frame after its length: txVersion at 0, txTag at 1, the package from 9. */
	public static byte[] readFrame(DataInputStream in) throws IOException {
		// readInt is big-endian, so the bytes are swapped: bytes 13 00 00 00 give 19. Lengths
		// below 13 or above 1 MiB throw.
		int length = Integer.reverseBytes(in.readInt());
		if (length < 13 || length > 0x100000)
			throw new IOException("bad frame length " + length);
		byte[] frame = new byte[length];
		in.readFully(frame);
		return frame;
	}

	/**
	 * Captures the handler at the time of the event and hands the callback to
	 * GlobalThreadQueue.post.
	 */
	private void fireConnectionSuccessful() {
		final ISocketClientHandler handler = mHandler;
		if (handler!=null) {
			GlobalThreadQueue.getInstance().post(new Runnable(){
				@Override
				public void run() {
					handler.socketConnectionSuccessful(SocketClient.this);
				}
			});
		}
	}
	
	private void fireConnectionFailed(final int errcode, final int syserr) {
		final ISocketClientHandler handler = mHandler;
		if (handler!=null) {
			GlobalThreadQueue.getInstance().post(new Runnable(){
				@Override
				public void run() {
					handler.socketConnectionFailed(SocketClient.this, errcode, syserr);
				}
			});
		}
	}
	
	private void fireInvalidate(final int syserr) {
		final ISocketClientHandler handler = mHandler;
		if (handler!=null) {
			GlobalThreadQueue.getInstance().post(new Runnable(){
				@Override
				public void run() {
					handler.socketInvalidate(SocketClient.this, syserr);
				}
			});
		}
	}
	
	/**
	 * Runs directly on the reader thread, so a slow handler delays reading the next frame.
	 */
	private void fireDataArrives(PackageModel pkt, byte txVersion, long txTag) {
		ISocketClientHandler handler = mHandler;
		if (handler!=null)
			handler.socketDataArrives(this, pkt, txVersion, txTag);
	}
	
	private void fireClosed() {
		final ISocketClientHandler handler = mHandler;
		if (handler!=null)
			GlobalThreadQueue.getInstance().post(new Runnable(){
				@Override
				public void run() {
					handler.socketClosed(SocketClient.this);
				}
			});
	}
	
}
