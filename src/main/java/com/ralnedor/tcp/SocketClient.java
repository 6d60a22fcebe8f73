package com.ralnedor.tcp;

import android.text.TextUtils;

import com.ralnedor.foundation.thread.GlobalThreadQueue;

public class SocketClient {
	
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
		if (TextUtils.isEmpty(mHostName)) 
			return SocketClientError_HostIsEmpty;
		else if ( mPort < 0 || mPort > 0xFFFF ) 
			return SocketClientError_PortInvalid;
		return connectToHost(mInfoPtr, mHostName, mPort, mServerType);
	}
	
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
	private native long nativeInit();     
	private native void nativeRecover(long info); 
    private native int  connectToHost(long info,String hostname, int port, int servertype);
    final native boolean disconnect(long info);
    final native boolean close(long info);

	private native int sendData(long info,PackageModel pkt, byte txVersion, long txTag);
	private native int getStatus(long info);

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
	
	static {
		System.loadLibrary("yinghdtcp");
	}



	
}
