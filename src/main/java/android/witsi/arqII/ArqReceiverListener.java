/*
 * Declares a Binder callback with one method, actionPerformed(ArqMessage). Stub.asInterface
 * returns the local object when the binder is in this process and wraps it in a Proxy otherwise.
 * The Proxy writes the interface token, a 1 or 0 presence flag and the parcelled message, then
 * calls transact. Stub.onTransact checks the token, reads the same flag to rebuild the message or
 * use null, and calls the implementation.
 */
package android.witsi.arqII;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ArqReceiverListener extends IInterface
{
	public static abstract class Stub extends Binder implements
			ArqReceiverListener
	{
		private static final String DESCRIPTOR = "android.witsi.arqII.ArqReceiverListener";

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ArqReceiverListener asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ArqReceiverListener)))
			{
				return ((ArqReceiverListener) iin);
			}
			return new ArqReceiverListener.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_actionPerformed:
			{
				data.enforceInterface(DESCRIPTOR);
				ArqMessage _arg0;
				// This flag must follow the same order as the Proxy's writes: 1 means a parcelled
				// ArqMessage follows and 0 means null.
				if ((0 != data.readInt()))
				{
					_arg0 = ArqMessage.CREATOR.createFromParcel(data);
				} else
				{
					_arg0 = null;
				}
				this.actionPerformed(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ArqReceiverListener
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void actionPerformed(ArqMessage msg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((msg != null))
					{
						_data.writeInt(1);
						msg.writeToParcel(_data, 0);
					} else
					{
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_actionPerformed, _data,
							_reply, 0);
					// readException rethrows on the calling side any exception that the remote
					// side wrote into the reply.
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Transaction code used by both Proxy.transact and onTransact; the two must agree.
		 */
		static final int TRANSACTION_actionPerformed = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void actionPerformed(ArqMessage msg) throws RemoteException;
}
