package app.ime;

/**
 * 录音当前状态。
 */
public enum RecordState {
    IDLE,       // 空闲
    LISTENING,   // 录音中
    BUSY        // 处理中
}
