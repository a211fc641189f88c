/*
 * Written by hand in the form the aidl tool generates from IAIDLDownloadService.aidl:
 * interface IAIDLDownloadService {
 *     void startManage();
 *     void addTask(String appId, String url, String appName, boolean batch, boolean ismanual, String isWifi);
 *     void pauseTask(String url);
 *     void continueTask(String appId, String url, String appName, boolean ismanual, String isWifi);
 *     void deleteTask(String url, String isWifi);
 * }
 */
package com.jaldelio.lucky_draw.service;

/**
 * The service-side binder extends Stub, and clients get an IAIDLDownloadService from
 * Stub.asInterface; every call goes through the same five transaction codes either way.
 */
public interface IAIDLDownloadService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.jaldelio.lucky_draw.service.IAIDLDownloadService {
		/**
		 * Every proxy call writes this string as the interface token and every handled call checks
		 * it, so both ends must carry exactly the same descriptor.
		 */
		private static final java.lang.String DESCRIPTOR = "com.jaldelio.lucky_draw.service.IAIDLDownloadService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering the stub under the descriptor lets queryLocalInterface in asInterface
			// return this object within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.jaldelio.lucky_draw.service.IAIDLDownloadService interface,
		 * generating a proxy if needed.
		 */
		public static com.jaldelio.lucky_draw.service.IAIDLDownloadService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Within the service's own process the binder is the stub itself and is returned as
			// is, with no parceling. Across processes a Proxy wraps the raw binder.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.jaldelio.lucky_draw.service.IAIDLDownloadService))) {
				return ((com.jaldelio.lucky_draw.service.IAIDLDownloadService) iin);
			}
			return new com.jaldelio.lucky_draw.service.IAIDLDownloadService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION lets a caller ask which interface this binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startManage: {
				// enforceInterface throws when the token at the parcel's start is not DESCRIPTOR,
				// so mismatched callers never reach the method.
				data.enforceInterface(DESCRIPTOR);
				this.startManage();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addTask: {
				// The reads mirror Proxy.addTask's writes: three strings, two booleans as ints,
				// then isWifi. Any non-zero int reads as true.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				boolean _arg3;
				_arg3 = (0 != data.readInt());
				boolean _arg4;
				_arg4 = (0 != data.readInt());
				java.lang.String _arg5;
				_arg5 = data.readString();
				this.addTask(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pauseTask: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.pauseTask(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_continueTask: {
				// continueTask carries a single boolean, in fourth place, unlike addTask's two, so
				// its read order differs.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				boolean _arg3;
				_arg3 = (0 != data.readInt());
				java.lang.String _arg4;
				_arg4 = data.readString();
				this.continueTask(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_deleteTask: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				this.deleteTask(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not listed here fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.jaldelio.lucky_draw.service.IAIDLDownloadService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void startManage() throws android.os.RemoteException {
				// The parcels come from a pool and are recycled in the finally block, even when
				// transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes a synchronous call: the caller blocks until the service's
					// method returns and the reply is filled.
					mRemote.transact(Stub.TRANSACTION_startManage, _data, _reply, 0);
					// readException rethrows an exception the service wrote into the reply;
					// writeNoException on the stub side is its counterpart.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void addTask(java.lang.String appId, java.lang.String url, java.lang.String appName, boolean batch,
					boolean ismanual, java.lang.String isWifi) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(url);
					_data.writeString(appName);
					// Booleans travel as 1 or 0, in the order batch then ismanual; the stub reads
					// them back in the same order.
					_data.writeInt(((batch) ? (1) : (0)));
					_data.writeInt(((ismanual) ? (1) : (0)));
					_data.writeString(isWifi);
					mRemote.transact(Stub.TRANSACTION_addTask, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void pauseTask(java.lang.String url) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					mRemote.transact(Stub.TRANSACTION_pauseTask, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void continueTask(java.lang.String appId, java.lang.String url, java.lang.String appName,
					boolean ismanual, java.lang.String isWifi) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(url);
					_data.writeString(appName);
					_data.writeInt(((ismanual) ? (1) : (0)));
					_data.writeString(isWifi);
					mRemote.transact(Stub.TRANSACTION_continueTask, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void deleteTask(java.lang.String url, java.lang.String isWifi) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					_data.writeString(isWifi);
					mRemote.transact(Stub.TRANSACTION_deleteTask, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The codes count up from FIRST_CALL_TRANSACTION. Proxy and stub both use these constants,
		 * so reordering them changes the protocol for both ends at once.
		 */
		static final int TRANSACTION_startManage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_addTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_pauseTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_continueTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_deleteTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}

	public void startManage() throws android.os.RemoteException;

	/**
	 * The parameter order here fixes the parcel layout used by both Proxy.addTask and the stub's
	 * addTask case.
	 */
	public void addTask(java.lang.String appId, java.lang.String url, java.lang.String appName, boolean batch,
			boolean ismanual, java.lang.String isWifi) throws android.os.RemoteException;

	public void pauseTask(java.lang.String url) throws android.os.RemoteException;

	public void continueTask(java.lang.String appId, java.lang.String url, java.lang.String appName, boolean ismanual,
			java.lang.String isWifi) throws android.os.RemoteException;

	/**
	 * isWifi travels with the URL so the service can choose which board, if any, is told of the
	 * deletion.
	 */
	public void deleteTask(java.lang.String url, java.lang.String isWifi) throws android.os.RemoteException;
}
