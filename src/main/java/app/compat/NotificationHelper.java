package app.compat;

import android.app.Notification;

/**
 * {@link Notification.Builder} 上若干设置的封装。
 */
public abstract class NotificationHelper {

    /** 允许系统生成的情景操作。 */
    public static void allowSystemContextualActions(Notification.Builder b) {
        b.setAllowSystemGeneratedContextualActions(true);
    }

    /** 清掉气泡元数据。 */
    public static void clearBubbleMetadata(Notification.Builder b) {
        b.setBubbleMetadata(null);
    }
}
