/*
 * Defines the whiteboard SDK's shared constants. Integer error, warning, playback and log codes
 * are kept as plain int constants in nested interfaces. Connection, board, environment, view,
 * lock, edit-tool and edit-permission values are enums, and each enum carries an explicit integer
 * code. Each enum's fromValue maps a raw integer back to the constant with that code. For
 * unmatched input, most of these methods return null, while EditType and EditMode fall back to a
 * default constant.
 */
package com.ss.video.byteboard.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WhiteBoardDefine {

    /**
     * Codes run from 1 to 7 in declaration order, so there is no constant for 0.
     */
    public enum ConnectionState
    {
        kConnectionStateDisconnected(1),
        kConnectionStateConnecting(2),
        kConnectionStateConnected(3),
        kConnectionStateReconnecting(4),
        kConnectionStateReconnected(5),
        kConnectionStateLost(6),
        kConnectionStateFailed(7);

        private int value;
        ConnectionState(int value)
        {
            this.value = value;
        }
        public int intValue()
        {
            return value;
        }

        /**
         * Scans values() linearly and returns null when no code matches. For example, fromValue(3)
         * gives kConnectionStateConnected, while fromValue(0) or fromValue(8) gives null.
         */
        public static ConnectionState fromValue(int value) {
            ConnectionState[] values = ConnectionState.values();
            for (ConnectionState state : values) {
                if (value == state.value) {
                    return state;
                }
            }
            return null;
        }
    };

    /**
     * Codes are grouped by thousands: 1000–1005 for login and connection problems, and 2000–2004
     * for board and playback operations. They do not overlap the WarnCode ranges.
     */
    public static interface ErrorCode {
        int LOGIN_ERROR = 1000;
        int TOKEN_TRANSFORM_ERROR = 1001;
        int RTM_ERROR = 1002;
        int RTM_KICKED = 1003;
        int INVALID_ID_STR = 1004;
        int ADDRESS_PARAMS_ERROR = 1005;

        int CREATE_BOARD_FAILED = 2000;
        int GET_NTP_TIME_FAILED = 2001;
        int SEND_PACKET_FAILED = 2002;
        int PLAYBACK_ERROR = 2003;
        int GET_BOARD_INFO_ERROR = 2004;
    }

    /**
     * The hundreds digit matches the PlaybackState value of the state named in each comment: 1xx
     * goes with PREPARING (1) and 6xx with STOPPED (6). DEFAULT (0) carries no state.
     */
    public interface PlaybackReason
    {
        int DEFAULT = 0;
        // 状态 prepare ， 原因是 start
        int PREPARE_FOR_START = 101;
        // 状态 prepare ， 原因是 seek
        int PREPARE_FOR_SEEK = 102;

        // 状态 stop ， 结束，播放完成
        int FINISH = 601;
        // 状态 stop ， 停止，下载的数据为空
        int ERROR_DATA_EMPTY = 602;
        // 状态 stop ，出错，下载的数据错误
        int ERROR_DATA_ERROR = 603;
        // 状态 stop ，出错，下载失败
        int ERROR_DOWNLOAD_FAIL = 604;
    }

    /**
     * These are plain ints rather than an enum, so nothing checks that a received state falls in
     * the range 0–6.
     */
    public interface PlaybackState
    {
        int IDLE = 0;
        int PREPARING = 1;
        int PREPARED = 2;
        int STARTING = 3;
        int PLAYING = 4;
        int PAUSE = 5;
        int STOPPED = 6;
    }

    /**
     * Warnings occupy the 5000, 6000 and 7000 bands, separate from the ErrorCode bands at 1000 and
     * 2000.
     */
    public interface WarnCode {
        int RTM_WARN = 5000;
        int RTM_DISCONNECT = 5001;
        int RTM_CONGEST = 5002;

        int GET_PAGE_SNAPSHOT_FAILED = 6000;
        int CANNOT_PLAYBACK_WHEN_ROOM_ACTIVE = 6001;

        int API_SET_EDIT_MODE_FAILED = 7000;
        int IMAGE_DOWNLOAD_ERROR = 7001;
    }

    /**
     * With SOURCE retention the annotation is discarded after compilation. Its constants still
     * work as ordinary ints, ordered by increasing severity from 0 to 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
        int LOG_LEVEL_DEBUG = 0;
        int LOG_LEVEL_INFO = 1;
        int LOG_LEVEL_WARN = 2;
        int LOG_LEVEL_ERROR = 3;
    }

    public enum BoardStatus {
        kActive(0),
        kInActive(1);

        private int value;

        BoardStatus(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }

        /**
         * Only 0 and 1 are recognized; any other value returns null.
         */
        public static BoardStatus fromValue(int value) {
            BoardStatus[] values = BoardStatus.values();
            for (BoardStatus status : values) {
                if (value == status.value) {
                    return status;
                }
            }
            return null;
        }
    }


    /**
     * Codes descend in declaration order, so ordinal() and intValue() differ. TEST has ordinal 0
     * but code 2, so always use intValue() and fromValue() when converting.
     */
    public enum Env {
        TEST(2),
        BOE(1),
        PRODUCT(0);

        private int value;

        Env(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }

        /**
         * Returns null for any code other than 0, 1 or 2.
         */
        public static Env fromValue(int value) {
            Env[] envArray = Env.values();
            for (Env env : envArray) {
                if (value == env.value) {
                    return env;
                }
            }
            return null;
        }
    }

    public enum ViewMode {
        kBroadcast(0),
        kFollow(1),
        kFree(2);

        private int value;

        ViewMode(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }

        /**
         * Returns null for any code outside 0–2.
         */
        public static ViewMode fromValue(int value) {
            ViewMode[] values = ViewMode.values();
            for (ViewMode mode : values) {
                if (value == mode.value) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * kUnknown is an ordinary constant with code 3, not a fallback: fromValue(4) returns null, not
     * kUnknown.
     */
    public enum LockBoardReason {
        kBoardDataError(0),
        kNetworkCongestion(1),
        kNetworkDisconnect(2),
        kUnknown(3);

        private int value;

        LockBoardReason(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }

        public static LockBoardReason fromValue(int value) {
            LockBoardReason[] values = LockBoardReason.values();
            for (LockBoardReason reason : values) {
                if (value == reason.value) {
                    return reason;
                }
            }
            return null;
        }
    }

    /**
     * Codes have gaps: 6 is unused, and the eraser, select and drag tools sit at 100, 1000 and
     * 1001.
     */
    public enum EditType {
        //正常状态(画笔)
        PEN(0),
        //直线
        SHAPE_LINE(1),
        //箭头
        SHAPE_ARROW(2),
        //矩形
        SHAPE_RECT(3),
        //圆形
        SHAPE_CIRCLE(4),
        //文字
        TEXT(5),
        // 激光笔
        LASER_PEN(7),
        //橡皮擦
        ERASER(100),
        // 选择图形
        SELECT(1000),
        // 拖拽元素
        DRAG(1001);

        private int value;

        EditType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }

        /**
         * Unlike the other enums, this method never returns null: an unmatched code leaves result
         * at PEN. For example, fromValue(6) and fromValue(-1) both yield PEN.
         */
        public static EditType fromValue(int value) {
            EditType[] values = EditType.values();
            EditType result = PEN;
            for (EditType element : values) {
                if (value == element.value) {
                    result = element;
                    break;
                }
            }
            return result;
        }
    }

    public enum EditMode {
        //只读模式
        READ(0),
        //仅自己可编辑
        EDIT_SELF(1),
        //所有人可编辑
        EDIT_ALL(2);

        private int value;

        EditMode(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }

        /**
         * Uses a switch rather than a scan, so any value other than 1 or 2, including negatives,
         * resolves to READ.
         */
        public static EditMode fromValue(int value) {
            EditMode mode = READ;
            switch (value) {
                case 1:
                    mode = EDIT_SELF;
                    break;
                case 2:
                    mode = EDIT_ALL;
                    break;
            }
            return mode;
        }
    }
}
