/*
 * Binder IPC contract with two string queries, a UUID and a name. A service implements Stub, whose
 * onTransact checks the interface token and sends each transaction code to the matching local
 * method. The reply holds a no-exception marker followed by the string. Clients call asInterface:
 * in the same process it returns the local Stub directly. Across processes it wraps the binder in
 * a Proxy that writes the token, transacts, and reads the reply in the same order the Stub wrote
 * it.
 */
package com.daldalor.cardipush.android;

import android.os.Binder;
import android.os.IInterface;

public interface ICardiPushMyIdService extends IInterface {

	abstract class Stub extends Binder implements ICardiPushMyIdService {
		private static final java.lang.String DESCRIPTOR = "com.daldalor.cardipush.android.ICardiPushMyIdService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in the same
			// process returns it instead of a proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.daldalor.cardipush.android.ICardiPushMyIdService interface,
		 * generating a proxy if needed.
		 */
		public static ICardiPushMyIdService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICardiPushMyIdService))) {
				return ((ICardiPushMyIdService) iin);
			}
			return new com.daldalor.cardipush.android.ICardiPushMyIdService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		/**
		 * Transaction codes shared by Proxy and onTransact. Each code must mean the same method on
		 * both sides, or calls reach the wrong method.
		 */
		static final int TRANSACTION_getUUID = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			java.lang.String descriptor = DESCRIPTOR;
			switch (code) {
			// INTERFACE_TRANSACTION is the framework's descriptor query, and it is answered
			// without checking an interface token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_getUUID: {
				data.enforceInterface(descriptor);
				java.lang.String _result = this.getUUID();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getName: {
				data.enforceInterface(descriptor);
				java.lang.String _result = this.getName();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICardiPushMyIdService {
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
			public java.lang.String getUUID() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUUID, _data, _reply, 0);
					// readException rethrows any exception the remote side reported before the
					// string is read. The finally block returns both parcels to the pool even when
					// transact throws.
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public java.lang.String getName() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getName, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	public java.lang.String getUUID() throws android.os.RemoteException;

	public java.lang.String getName() throws android.os.RemoteException;
}
