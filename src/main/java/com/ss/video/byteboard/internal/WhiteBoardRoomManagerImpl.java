/*
 * Wraps a native whiteboard room manager. The constructor sends the settings inherited from
 * WhiteBoardRoomManager to native code and then creates the native manager. Each created room gets
 * its own native event handler and a WhiteBoardRoomImpl wrapper, which is stored by room ID.
 * doDestroy tears the manager down. Native objects are held only as long pointer values. Room
 * creation and destruction are synchronized on this instance, while lookups read the concurrent
 * map directly.
 */
package com.ss.video.byteboard.internal;

import android.content.Context;
import android.text.TextUtils;

import com.ss.video.byteboard.IWhiteBoardRoomEventHandler;
import com.ss.video.byteboard.IWhiteBoardRoomManagerEventHandler;
import com.ss.video.byteboard.WhiteBoardRoom;
import com.ss.video.byteboard.WhiteBoardRoomManager;
import com.ss.video.byteboard.config.BoardConfig;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.jni.NativeUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WhiteBoardRoomManagerImpl extends WhiteBoardRoomManager {
  /**
   * Native manager address from nativeCreateWhiteBoardRoomManager. It starts at 0, is set back to
   * 0 by doDestroy, and is checked with NativeUtil.isNativePtrValid before room creation and media
   * sync.
   */
  private long nativeRoomManagerPtr = 0;
  private Map<String, WhiteBoardRoom> roomMap = new ConcurrentHashMap<>();
  private BoardRoomManagerHandlerInternal managerHandlerInternal;

  public WhiteBoardRoomManagerImpl(Context context, String appId,
                                   IWhiteBoardRoomManagerEventHandler managerEventHandler) {
    // environment, paths and ids come from the settings inherited from WhiteBoardRoomManager
    NativeFunctions.nativeSetEnv(environment.intValue());
    // A null or empty log path falls back to the app's files directory, and the cache path below
    // falls back to the cache directory.
    if (TextUtils.isEmpty(logPath)) {
      NativeFunctions.nativeSetLogLocation(context.getFilesDir().getPath());
    } else {
      NativeFunctions.nativeSetLogLocation(logPath);
    }
    if (TextUtils.isEmpty(cachePath)) {
      NativeFunctions.nativeSetCacheLocation(context.getCacheDir().getPath());
    } else {
      NativeFunctions.nativeSetCacheLocation(cachePath);
    }
    if (fromOnerRtc) {
      NativeFunctions.nativeSetFromOnerRTC();
    }
    if(!TextUtils.isEmpty(deviceID)){
      NativeFunctions.nativeSetDeviceID(deviceID);
    }
    if(!TextUtils.isEmpty(aID)){
      NativeFunctions.nativeSetAid(aID);
    }

    this.managerHandlerInternal = new BoardRoomManagerHandlerInternal(managerEventHandler);
    // The handler pointer has to exist first because it is an argument to
    // nativeCreateWhiteBoardRoomManager. It is also stored on the Java handler so that doDestroy
    // can release it.
    long nativeHandlerPtr = NativeFunctions.nativeCreateWhiteBoardRoomManagerHandler(managerHandlerInternal);
    managerHandlerInternal.setNativeHandlerPtr(nativeHandlerPtr);
    this.nativeRoomManagerPtr = NativeFunctions.nativeCreateWhiteBoardRoomManager(
        context, appId, nativeHandlerPtr);
  }

  @Override
  public synchronized WhiteBoardRoom createWhiteBoardRoom(String roomID, String userID, String token,
                                           IWhiteBoardRoomEventHandler roomEventHandler) {
    WhiteBoardRoom room = null;
    // Null is returned with no native call if the manager pointer fails the check or roomID or
    // userID is empty. The token is not checked.
    if (NativeUtil.isNativePtrValid(nativeRoomManagerPtr)
        && !TextUtils.isEmpty(roomID)
        && !TextUtils.isEmpty(userID)) {
      // This is set before native creation, so it stays changed even if creation below fails.
      BoardConfig.INS.roomInfo().setUserId(userID);
      BoardRoomHandlerInternal eventFromNative = new BoardRoomHandlerInternal(roomEventHandler);
      long nativeHandlerPtr = NativeFunctions.nativeCreateWhiteBoardRoomHandler(eventFromNative);
      eventFromNative.setNativeHandlerPtr(nativeHandlerPtr);
      long nativeRoomPtr = NativeFunctions.nativeCreateWhiteBoardRoom(nativeRoomManagerPtr, roomID,
          userID, token, nativeHandlerPtr);
      if (NativeUtil.isNativePtrValid(nativeRoomPtr)) {
        room = new WhiteBoardRoomImpl(roomID, userID, nativeRoomPtr, eventFromNative);
        roomMap.put(roomID, room);
      }
    }
    return room;
  }

  @Override
  public synchronized int destroyWhiteBoardRoom(WhiteBoardRoom whiteBoardRoom) {
    int res = -1;
    if (whiteBoardRoom != null) {
      // Any WhiteBoardRoom that is not a WhiteBoardRoomImpl throws ClassCastException here.
      WhiteBoardRoomImpl wbr = (WhiteBoardRoomImpl) whiteBoardRoom;
      long nativeRoomPtr = wbr.getNativeRoomPtr();
      String roomID = wbr.getRoomID();
      wbr.destroy();
      if (NativeUtil.isNativePtrValid(nativeRoomPtr)) {
        NativeFunctions.nativeDestroyWhiteBoardRoom(nativeRoomManagerPtr, nativeRoomPtr);
        res = 0;
      }
      // The map entry is removed even when the native pointer failed the check and -1 is returned.
      if (!TextUtils.isEmpty(roomID)) {
        roomMap.remove(roomID);
      }
    }
    return res;
  }

  @Override
  public WhiteBoardRoom getWhiteBoardRoom(String roomId) {
    // ConcurrentHashMap rejects null keys, so a null roomId throws NullPointerException. An
    // unknown ID gives null.
    return roomMap.get(roomId);
  }

  @Override
  public void enableMediaTimeSync(boolean enable) {
    if (NativeUtil.isNativePtrValid(this.nativeRoomManagerPtr)) {
      NativeFunctions.nativeEnableMediaTimeSync(nativeRoomManagerPtr, enable);
    }
  }

  public void doDestroy() {

    // The manager is destroyed before its event handler is released, and both calls use the
    // handler pointer stored at construction.
    NativeFunctions.nativeDestroyWhiteBoardRoomManager(nativeRoomManagerPtr,
        managerHandlerInternal.getNativeHandlerPtr());

    NativeFunctions.nativeReleaseBoardRoomManagerEventHandler(managerHandlerInternal.getNativeHandlerPtr());

    this.nativeRoomManagerPtr = 0;
  }

}
