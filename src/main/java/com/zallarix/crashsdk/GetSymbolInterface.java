/*
 * Declares a two-call binder interface: getSymbolInfoJson takes a dump path and returns a string,
 * and getPid returns an int. Stub is the service-side base class; its onTransact reads each
 * numbered transaction from the incoming Parcel, calls the subclass method and writes the reply.
 * Proxy is the client side that asInterface hands out when the binder belongs to another process.
 * It writes the descriptor token and arguments, calls transact synchronously and reads the
 * exception status and result back. Default returns null, 0 and null. A process-wide fallback can
 * be set once with setDefaultImpl, and Proxy uses it when transact reports that a code was not
 * handled.
 */
package com.zallarix.crashsdk;

public interface GetSymbolInterface extends android.os.IInterface
{
/** Default implementation for GetSymbolInterface. */
public static class Default implements com.zallarix.crashsdk.GetSymbolInterface
{
@Override public java.lang.String getSymbolInfoJson(java.lang.String dmpPath) throws android.os.RemoteException
{
return null;
}
@Override public int getPid() throws android.os.RemoteException
{
return 0;
}
@Override
public android.os.IBinder asBinder() {
return null;
}
}
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.zallarix.crashsdk.GetSymbolInterface
{
/**
 * Proxy writes this token and enforceInterface checks it, so both sides must use the identical
 * string or the call is rejected.
 */
private static final java.lang.String DESCRIPTOR = "com.zallarix.crashsdk.GetSymbolInterface";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registering this object under the descriptor lets queryLocalInterface return it directly to
// callers in the same process.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.zallarix.crashsdk.GetSymbolInterface interface,
 * generating a proxy if needed.
 */
public static com.zallarix.crashsdk.GetSymbolInterface asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
// In the same process the Stub itself is returned and calls are plain Java calls with no Parcel;
// otherwise the binder is wrapped in a Proxy.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.zallarix.crashsdk.GetSymbolInterface))) {
return ((com.zallarix.crashsdk.GetSymbolInterface)iin);
}
return new com.zallarix.crashsdk.GetSymbolInterface.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
java.lang.String descriptor = DESCRIPTOR;
switch (code)
{
// The descriptor query is answered without an interface check, because no token precedes it.
case INTERFACE_TRANSACTION:
{
reply.writeString(descriptor);
return true;
}
case TRANSACTION_getSymbolInfoJson:
{
// The token is the first item in the Parcel, so it must be checked before the string argument is
// read.
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _result = this.getSymbolInfoJson(_arg0);
// The no-exception marker must come before the result, because Proxy calls readException before
// reading the string; the order on both sides has to match.
reply.writeNoException();
reply.writeString(_result);
return true;
}
case TRANSACTION_getPid:
{
data.enforceInterface(descriptor);
int _result = this.getPid();
reply.writeNoException();
reply.writeInt(_result);
return true;
}
default:
{
// Unknown codes go to the Binder base class, which returns false for them.
return super.onTransact(code, data, reply, flags);
}
}
}
private static class Proxy implements com.zallarix.crashsdk.GetSymbolInterface
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public java.lang.String getSymbolInfoJson(java.lang.String dmpPath) throws android.os.RemoteException
{
// Both Parcels come from a pool and are recycled in finally, including on the early fallback
// return and when an exception is thrown.
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
java.lang.String _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(dmpPath);
// Flags 0 makes this a blocking call that waits for the reply to be filled.
boolean _status = mRemote.transact(Stub.TRANSACTION_getSymbolInfoJson, _data, _reply, 0);
// A false status means the remote side did not handle the code; the default implementation is used
// only if one was set, otherwise the reply is read as usual.
if (!_status && getDefaultImpl() != null) {
return getDefaultImpl().getSymbolInfoJson(dmpPath);
}
_reply.readException();
_result = _reply.readString();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int getPid() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
boolean _status = mRemote.transact(Stub.TRANSACTION_getPid, _data, _reply, 0);
if (!_status && getDefaultImpl() != null) {
return getDefaultImpl().getPid();
}
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
public static com.zallarix.crashsdk.GetSymbolInterface sDefaultImpl;
}
/**
 * Codes are offsets from FIRST_CALL_TRANSACTION, 0 for getSymbolInfoJson and 1 for getPid; client
 * and service must agree on them.
 */
static final int TRANSACTION_getSymbolInfoJson = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_getPid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
/**
 * Once an implementation is set, any later call throws, even with null; a null argument on the
 * first call leaves the slot empty and returns false.
 */
public static boolean setDefaultImpl(com.zallarix.crashsdk.GetSymbolInterface impl) {
if (Stub.Proxy.sDefaultImpl != null) {
throw new IllegalStateException("setDefaultImpl() called twice");
}
if (impl != null) {
Stub.Proxy.sDefaultImpl = impl;
return true;
}
return false;
}
/**
 * Get the default implementation of GetSymbolInterface.
 **/
public static com.zallarix.crashsdk.GetSymbolInterface getDefaultImpl() {
return Stub.Proxy.sDefaultImpl;
}
}
public java.lang.String getSymbolInfoJson(java.lang.String dmpPath) throws android.os.RemoteException;
public int getPid() throws android.os.RemoteException;
}
