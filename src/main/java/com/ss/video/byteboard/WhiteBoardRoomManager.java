/*
 * Gives global access to a single whiteboard room manager and holds settings stored before it is
 * built. The static setters write protected static fields that the WhiteBoardRoomManagerImpl
 * subclass can see. create builds that subclass once with the application context, and destroy
 * tears it down. The abstract methods create, destroy and look up rooms by id and turn media time
 * sync on or off. Version lookup and log output call native functions directly and need no
 * instance.
 */
package com.ss.video.byteboard;

import android.content.Context;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.internal.WhiteBoardRoomManagerImpl;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.whiteboard.base.ContextUtils;

public abstract class WhiteBoardRoomManager {

    /**
     *  Set Byteboard environment w/ Env.
     *  @param env {@link WhiteBoardDefine.Env}
     * */
    public static void setEnv(WhiteBoardDefine.Env env) {
        // Each of these setters only writes a static field that applies to the whole process; none
        // checks its argument or touches a manager that already exists.
        WhiteBoardRoomManager.environment = env;
    }

    /**
     *  Set that Byteboard created by onertc.
     *  @param fromOnerRtc whether RTC which created Byteboard is onertc.
     * */
    public static void setFromOnerRtc(boolean fromOnerRtc) {
        WhiteBoardRoomManager.fromOnerRtc = fromOnerRtc;
    }

    /**
     *  Set that Byteboard deviceID
     *  @param deviceID the deviceID of hardware equipment.
     * */
    public static void setDeviceID(String deviceID) {
        WhiteBoardRoomManager.deviceID = deviceID;
    }

    /**
     *  Set that Byteboard aID
     *  @param aID application id.
     * */
    public static void setAid(String aID) {
        WhiteBoardRoomManager.aID = aID;
    }

    /**
     *  Set the log file path.
     *  @param path absolute path of the log file.
     * */
    public static void setLogLocation(String path) {
        WhiteBoardRoomManager.logPath = path;
    }

    /**
     *  Set the cache file path.
     *  @param path absolute path of the cache.
     * */
    public static void setCacheLocation(String path) {
        WhiteBoardRoomManager.cachePath = path;
    }

    /**
     *  create whiteboard room manager instance.
     *  @param context application context.
     *  @param appID whiteboard appid.
     *  @param handler whiteboard room manager event handler.
     * @return WhiteBoardRoomManager instance
     * */
    public static synchronized WhiteBoardRoomManager create(Context context, String appID, IWhiteBoardRoomManagerEventHandler handler) {
        // create and destroy are both synchronized on the class, so they never interleave and at
        // most one manager is built. If a manager already exists, the new context, appID and
        // handler are ignored and the existing manager is returned. If none exists and context is
        // null, null is returned.
        if (WhiteBoardRoomManager.whiteBoardRoomManager == null && context != null) {
            // Only the application context is passed on, so neither ContextUtils nor the manager
            // keeps the caller's Activity or Service.
            ContextUtils.initialize(context.getApplicationContext());
            WhiteBoardRoomManager.whiteBoardRoomManager = new WhiteBoardRoomManagerImpl(context.getApplicationContext(), appID, handler);
        }
        return WhiteBoardRoomManager.whiteBoardRoomManager;
    }

    /**
     *  destroy whiteboard room manager instance.
     * */
    public static synchronized void destroy() {
        if (WhiteBoardRoomManager.whiteBoardRoomManager != null) {
            // doDestroy runs before the field is cleared, and clearing it lets a later create
            // build a new instance; when there is no instance the call does nothing.
            WhiteBoardRoomManager.whiteBoardRoomManager.doDestroy();
            WhiteBoardRoomManager.whiteBoardRoomManager = null;
        }
    }

    /**
     *  create whiteboard room instance.
     *  @param roomID          whiteboard room id.
     *  @param userID          the userID of user who creates the room.
     *  @param token           token of the user.
     *  @param eventHandler   whiteboard room event handler.
     * @return WhiteBoard room instance
     * */
    public abstract WhiteBoardRoom createWhiteBoardRoom(String roomID, String userID, String token, IWhiteBoardRoomEventHandler eventHandler);


    /**
     *  destroy whiteboard room instance.
     *  @param whiteBoardRoom The instance of whiteboard room.
     * @return if destruction is successes.
     * */
    public abstract int destroyWhiteBoardRoom(WhiteBoardRoom whiteBoardRoom);

    /**
     *  enable the whiteboard room media time syncing.
     *  @param enableSync The controller of the media timer syncing.
     * */
    public abstract void enableMediaTimeSync(boolean enableSync);

    /**
     *  return whiteboard room instance.
     *  @param roomID whiteboard room id.
     * @return WhiteBoard room instance.
     * */
    public abstract WhiteBoardRoom getWhiteBoardRoom(String roomID);


    /**
     *  Get Byteboard SDK Version.
     * @return Byteboard SDK Version.
     * */
    public static String getVersion() {
       // Static and native, so it needs no manager instance.
       return NativeFunctions.nativeGetSDKVersion();
    }

    /**
     *  Output Byteboard log to Byteboard logfile
     * @param level whiteboard log level
     * @param log whiteboard log message
     * */
    public static void outputLog(int level, String log)  {
        NativeFunctions.nativeOutputLog(level, log);
    }

    /**
     * The single instance returned by create; null before the first create and after destroy.
     */
    private static WhiteBoardRoomManagerImpl whiteBoardRoomManager = null;

    /**
     * Defaults to PRODUCT until setEnv is called; the settings below stay false or null until
     * their setters run.
     */
    protected static WhiteBoardDefine.Env environment = WhiteBoardDefine.Env.PRODUCT;

    protected static boolean fromOnerRtc = false;

    protected static String deviceID = null;

    protected static String aID = null;

    protected static String logPath = null;

    protected static String cachePath = null;

}
