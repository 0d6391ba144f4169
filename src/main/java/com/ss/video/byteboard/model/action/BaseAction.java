/*
 * Holds the fields every whiteboard action shares (type, phase, object ID, version, flag, z-order,
 * timestamp, creator, selection, transform) and moves them between Java and native code. Native
 * code fills an existing instance through the static setBaseParams. Subclasses push the fields
 * into a native action handle through setNativeBaseParams. copyActionBaseParams lets subclass
 * copy() implementations carry the fields across, with transform and drawer shared by reference
 * rather than duplicated. Edit and UI configuration are read through the attached
 * WhiteBoardDrawer, so setWhiteBoardDrawer (or a copy from an action that has one) must come
 * before getEditConfig or getUiConfig.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.config.BoardConfig;
import com.ss.video.byteboard.config.EditConfig;
import com.ss.video.byteboard.config.UIConfig;
import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.jni.NativeUtil;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.whiteboard.base.CalledByNative;

/*
 * Action动作
 */
public abstract class BaseAction implements JavaToNativeAction {

    // 动作类型
    public int actionType;

    // 动作状态
    public int phaseType = 0;

    // ObjectID
    public String objectID = "";

    // 动作版本号
    public int actionID;

    // 动作Flag
    public int actionFlag;

    // Z轴排序
    public long zIndex;

    // 时间戳
    public long timestamp;

    // 操作人
    public String operator = "me";

    // 创建人userId
    public String creatorUserId = BoardConfig.INS.roomInfo().getUserId();

    // 是否选中
    public boolean select = false;

    /**
     * Each action starts with its own Transform, but copyActionBaseParams and ImageAction.create
     * replace it with another object's reference, so copies share one transform.
     */
    public Transform transform = new Transform();

    /**
     * Stays null until setWhiteBoardDrawer or copyActionBaseParams assigns it; getEditConfig and
     * getUiConfig dereference it without a check and throw NullPointerException while it is null.
     */
    private WhiteBoardDrawer whiteBoardDrawer;

    /**
     * Only the type is set; phase stays 0, objectID empty, operator "me", and creatorUserId is
     * read from the room info in BoardConfig when the object is built.
     */
    public BaseAction(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Argument order differs from setActionBaseParams and the native call, where actionFlag sits
     * before objectID and actionID before zIndex, so check positions when adding or reordering
     * fields.
     */
    public BaseAction(int actionType,
                      int phaseType,
                      String objectID,
                      int actionFlag,
                      String creatorUserId,
                      long zIndex,
                      int actionID, long timestamp) {
        this.actionType = actionType;
        this.phaseType = phaseType;
        this.objectID = objectID;
        this.actionID = actionID;
        this.timestamp = timestamp;
        this.zIndex = zIndex;
        this.creatorUserId = creatorUserId;
        this.actionFlag = actionFlag;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionBaseParams(int actionType, int phaseType, int actionFlag, String objectID,
                                    String creatorUserId, long zIndex, int actionID, long timestamp) {
        this.actionType = actionType;
        this.phaseType = phaseType;
        this.objectID = objectID;
        this.actionID = actionID;
        this.creatorUserId = creatorUserId;
        this.zIndex = zIndex;
        this.timestamp = timestamp;
        this.actionFlag = actionFlag;
    }

    /**
     * select and operator are not copied, so a fresh copy keeps the defaults false and "me".
     */
    public void copyActionBaseParams(BaseAction action) {
        this.actionType = action.actionType;
        this.phaseType = action.phaseType;
        this.objectID = action.objectID;
        this.creatorUserId = action.creatorUserId;
        this.actionID = action.actionID;
        this.zIndex = action.zIndex;
        this.timestamp = action.timestamp;
        this.actionFlag = action.actionFlag;
        this.transform = action.transform;
        this.whiteBoardDrawer = action.whiteBoardDrawer;
    }

    public boolean shouldPaint() {
        // Types below 100 and type 110 are drawn; for example image actions (type 6) paint, while
        // 100 or 105 do not.
        return actionType < 100 || actionType == 110;
    }

    /**
     * Sends nothing when the handle is invalid. The native call takes actionID before zIndex,
     * unlike the Java setters.
     */
    protected void setNativeBaseParams(long nativeActionPtr) {
        if (!NativeUtil.isNativePtrValid(nativeActionPtr)) {
            return;
        }
        NativeFunctions.nativeSetBaseActionParams(nativeActionPtr, actionType, phaseType, actionFlag, objectID,
                creatorUserId, actionID, zIndex, timestamp);
    }

    /**
     * Native entry point that overwrites the base fields of an action it already holds, using the
     * same argument order as setActionBaseParams.
     */
    @CalledByNative
    public static void setBaseParams(BaseAction action, int actionType, int phaseType, int actionFlag,
                                     String objectID, String creatorUserId,
                                     long zIndex, int actionID, long timestamp) {
        action.setActionBaseParams(actionType, phaseType, actionFlag, objectID, creatorUserId, zIndex, actionID, timestamp);
    }

    public boolean isValid() {
        return true;
    }

    public void updateTimestamp() {
        this.timestamp = ObjectIDUtil.generateSequence();
    }

    public void generateNewObjectID() {
        this.objectID = ObjectIDUtil.generateObjectID();
    }

    /**
     * ImageAction implements this by building a new instance and then calling
     * copyActionBaseParams.
     */
    public abstract BaseAction copy();

    public void setPhaseType(int phaseType) {
        this.phaseType = phaseType;
    }

    public String getObjectId() {
        return this.objectID;
    }

    public long getZIndex() {
        return this.zIndex;
    }

    public void setObjectId(String newID) {
        this.objectID = newID;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public int getActionFlag() {
        return actionFlag;
    }

    public void setActionFlag(int flag) {
        this.actionFlag = flag;
    }

    /**
     * Throws NullPointerException when no drawer has been attached.
     */
    public EditConfig getEditConfig() {
        return whiteBoardDrawer.getEditConfig();
    }

    public UIConfig getUiConfig() {
        return whiteBoardDrawer.getUiConfig();
    }

    public void setWhiteBoardDrawer(WhiteBoardDrawer whiteBoardDrawer) {
        this.whiteBoardDrawer = whiteBoardDrawer;
    }

    public WhiteBoardDrawer getWhiteBoardDrawer() {
        return whiteBoardDrawer;
    }
}
