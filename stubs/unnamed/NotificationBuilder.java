package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for androidx.core's notification builder: keeps the fields the caller sets and hands
 * them on to the platform's Notification.Builder for the channel it was made with.
 */
public final class NotificationBuilder {
    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public boolean ongoing;
    public String category;
    public int priority;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Only sets bits, unlike androidx, whose setFlag(mask, value) can also clear them.
     */
    public final void setFlag(int flag) {
        this.notification.flags |= flag;
    }

    // Texts longer than 5120 characters are cut there.
    public static CharSequence formatText(CharSequence text) {
        if (text != null && text.length() > 5120) {
            return text.subSequence(0, 5120);
        }
        return text;
    }

    @SuppressWarnings("deprecation")
    public final Notification build() {
        Notification.Builder builder = new Notification.Builder(this.context, this.channelId)
                .setSmallIcon(this.notification.icon)
                .setColor(this.color)
                .setContentTitle(this.contentTitle)
                .setContentText(this.contentText)
                .setContentIntent(this.contentIntent)
                .setOngoing(this.ongoing)
                .setCategory(this.category)
                .setPriority(this.priority);
        Notification built = builder.build();
        built.flags |= this.notification.flags;
        return built;
    }
}
