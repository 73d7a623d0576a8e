/*
 * Defines a Binder interface with calls to send a frame, exchange a command buffer for a reply,
 * and register or remove receive listeners. Stub is the service-side base: it unpacks each call
 * from a Parcel, runs the implementation and writes the reply. Proxy is the client side: it packs
 * the same arguments in the same order, sends them with transact and reads the reply. asInterface
 * chooses between the local object and a Proxy, and both sides must share the descriptor and
 * transaction codes.
 */
package android.witsi.arqII;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * SDK对外管理基类
 */
public interface IArqManager extends IInterface {

    public static abstract class Stub extends Binder implements IArqManager {
        private static final String DESCRIPTOR = "android.witsi.arqII.IArqManager";
        /**
         * The codes start at FIRST_CALL_TRANSACTION; client and service must use the same
         * numbering for each call.
         */
        static final int TRANSACTION_arqSendReceive = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_arqSendFrame = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation when the binder lives in this process, so no
         * marshalling happens; otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static IArqManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IArqManager) {
                return (IArqManager) iin;
            }
            return new IArqManager.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the interface token the Proxy wrote and reads the arguments in the
            // Proxy's write order. It then writes the no-exception marker followed by any results.
            // Unknown codes fall through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_arqSendReceive: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _result = this.arqSendReceive(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The buffer is written back after the result, so the caller sees any data the
                    // implementation put into it.
                    reply.writeByteArray(_arg0);
                    return true;
                }
                case TRANSACTION_arqSendFrame: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    int _result = this.arqSendFrame(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    ArqReceiverListener _arg0;
                    // Rebuilds a listener from the caller's binder; calls on it go back to the
                    // caller's process unless it is local.
                    _arg0 = android.witsi.arqII.ArqReceiverListener.Stub.asInterface(data.readStrongBinder());
                    int _arg1;
                    _arg1 = data.readInt();
                    this.registerListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    ArqReceiverListener _arg0;
                    _arg0 = android.witsi.arqII.ArqReceiverListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        // 不声明受检异常而原样抛出RemoteException
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased, so the original RemoteException is thrown unchanged. The
            // RuntimeException return type only lets callers write throw rethrow(e) so the
            // compiler sees that path end.
            throw (T) thrown;
        }

        private static class Proxy implements IArqManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int arqSendReceive(byte[] command, int len, int timeout) {
                int result = -1;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(command);
                    _data.writeInt(len);
                    _data.writeInt(timeout);
                    //输出参数以byte[]类型在最后读取,返回传出
                    mRemote.transact(Stub.TRANSACTION_arqSendReceive, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                    // Copies the reply buffer into command in place, which needs the returned
                    // array to be the same length as command.
                    _reply.readByteArray(command);
                } catch (RemoteException e) {
                    throw rethrow(e);
                } finally {
                    // Parcels come from a pool and are returned here even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int arqSendFrame(byte[] cData) {
                int result = -1;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(cData);
                    mRemote.transact(Stub.TRANSACTION_arqSendFrame, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } catch (RemoteException e) {
                    throw rethrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void registerListener(ArqReceiverListener arqReceiverListener, int timeout) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, and the Stub then gets null back
                    // from asInterface.
                    _data.writeStrongBinder((arqReceiverListener != null) ? arqReceiverListener.asBinder() : null);
                    _data.writeInt(timeout);
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } catch (RemoteException e) {
                    throw rethrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(ArqReceiverListener arqReceiverListener) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((arqReceiverListener != null) ? arqReceiverListener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                } catch (RemoteException e) {
                    throw rethrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * ARQ发送或接收数据
     *
     * @param cData    写入设备的数据
     * @param cLen     写入设备的长度
     * @param TimesOut 超时时间
     * @return 返回结果
     */
    int arqSendReceive(byte[] cData, int cLen, int TimesOut) throws RemoteException;

    /**
     * ARQ发送
     *
     * @param cData 写入设备的数据
     * @return 返回结果
     */
    int arqSendFrame(byte[] cData) throws RemoteException;

    /**
     * 注册一个监听接口
     *
     * @param listener 监听接口
     * @param TimesOut 该监听接口超时时间
     */
    void registerListener(ArqReceiverListener listener, int TimesOut) throws RemoteException;

    /**
     * 注销一个监听接口
     *
     * @param listener 监听接口
     */
    void unregisterListener(ArqReceiverListener listener) throws RemoteException;

}
