/*
 * Handles GCM message intents and a clear action in one IntentService. For a valid message
 * (non-empty extras and message type MESSAGE), it posts two sticky EventBus events and shows a
 * single notification under a fixed id. It then calls GCMBroadcastReceiver.completeWakefulIntent.
 * The unread count and accumulated text are kept in the PreferenceUtil preference file, so
 * successive messages merge into one notification. The first unread message picks its tap target
 * from TypeID, and later ones go to the notification list. clearNotification wipes that state and
 * starts the service with the clear action to cancel the shown notification.
 */
package com.gartarix.zikr.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.gartarix.zikr.R;
import com.gartarix.zikr.home.MainActivity;
import com.gartarix.zikr.image.ImageDetailActivity;
import com.gartarix.zikr.util.Constant;
import com.gartarix.zikr.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

public class GcmIntentService extends IntentService {

    private static final int NOTIFICATION_ID = 1273;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    private static final String NOTIFICATION_MSG = "mydata";
    private static final String TYPE_ID = "TypeID";
    private static final String CONTENT_ID = "ContentID";
    FragmentManager manager;
    private static final String UserID = "UserID";
    static final String TAG = "GCMDemo";
    private static final String UNREAD_NOTIFICATION_COUNT = "unread_notification_count";
    private static final String UNREAD_NOTIFICATION__TEXT = "unread_notification_text";
    public static final String WHERE_TO_GO = "WHERE_TO_GO";

    public static final String ACTION_MOVE_TO_NOTIFICATION_LIST = "action_move_to_notification_list";

    public static final String ACTION_REDIRECT_TO_COMMENT = "action_redirect_to_comment";

    /**
     * The stored count and text are removed first, so the next message starts a fresh summary. The
     * service is then started with the private clear action, which cancels the notification on its
     * worker thread.
     */
    public static void clearNotification(Context context) {
        context.getSharedPreferences(PreferenceUtil.PREF_NAME, Context.MODE_PRIVATE)
                .edit().remove(UNREAD_NOTIFICATION_COUNT)
                .remove(UNREAD_NOTIFICATION__TEXT).apply();

        Intent intent = new Intent(context, GcmIntentService.class);

        intent.setAction(ACTION_CLEAR_NOTIFICATION);
        context.startService(intent);
    }

    /**
     * Returns 0 when no message has arrived since the last clearNotification, because the key is
     * then absent.
     */
    public static int getUnreadNotificationCount(Context context) {
        return context.getSharedPreferences(PreferenceUtil.PREF_NAME, Context.MODE_PRIVATE)
                .getInt(UNREAD_NOTIFICATION_COUNT, 0);
    }

    private static final String ACTION_CLEAR_NOTIFICATION = "clear_notification";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Every intent reaching this service must carry a non-null action, since getAction() is
     * dereferenced before any check. Anything other than the clear action is treated as a GCM
     * message.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent.getAction().equals(ACTION_CLEAR_NOTIFICATION)) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        } else {
            if (checkValidGcmNotification(intent)) {
                EventBus.getDefault().postSticky(
                        new NewPrivateMessageRececeived());
                EventBus.getDefault().postSticky(
                        new NewNotificationReceived());
                sendNotification(intent);
            }
            // Reached for valid and invalid messages alike, so every message intent is completed
            // even when no notification is shown.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Empty marker event. Subscribers react only to its type, and being posted sticky, it is also
     * delivered to subscribers that register later.
     */
    public class NewPrivateMessageRececeived {

    }

    public class NewNotificationReceived {

    }

    /**
     * Builds the cumulative notification. For example, with 2 unread and stored text "A", a new
     * message "B" gives count 3, summary "3 Notifications" and big text "B", a line separator,
     * then "A". The newest text always comes first.
     */
    private void sendNotification(Intent intent) {
        String strTitle;
        Bundle bundle = intent.getExtras();

        SharedPreferences pref = getSharedPreferences(PreferenceUtil.PREF_NAME,
                Context.MODE_PRIVATE);

        int notificationCount = pref.getInt(UNREAD_NOTIFICATION_COUNT, 0);
        notificationCount++;

        String msg = bundle.getString(NOTIFICATION_MSG);

        StringBuilder bigText = new StringBuilder(msg);

        StringBuilder summaryText = new StringBuilder();
        summaryText.append(notificationCount).append(" Notification");

        // Only a count above 1 takes the plural, so the first message reads "1 Notification".
        if (notificationCount > 1) {
            summaryText.append("s"); // notifications(plural)
        }
        PendingIntent pendingIntent = null;

        // Stored text exists only after an earlier unread message. Several messages are then
        // merged, so the tap opens MainActivity's notification list instead of a single item.
        if (pref.contains(UNREAD_NOTIFICATION__TEXT)) {

            bigText.append(System.getProperty("line.separator"));

            bigText.append(pref.getString(UNREAD_NOTIFICATION__TEXT, ""));

            Intent notificationIntent = new Intent(this, MainActivity.class);

            notificationIntent.setAction(ACTION_MOVE_TO_NOTIFICATION_LIST);

            pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 16384);
        } else {

            // Only the first message since the last clear uses its own TypeID, ContentID and
            // UserID to choose the tap target.
            pendingIntent = getPendingIntent(bundle.getString(TYPE_ID),
                    bundle.getString(CONTENT_ID), bundle.getString(UserID));

        }
        strTitle = "Zickr";

        // Saved before the notification is shown, so the next message counts and appends from this
        // state.
        pref.edit()
                .putInt(UNREAD_NOTIFICATION_COUNT, notificationCount)
                .putString(UNREAD_NOTIFICATION__TEXT, bigText.toString())
                .apply();

        popNotification(strTitle, strTitle, msg, bigText.toString(),
                summaryText.toString(), pendingIntent);
    }

    /**
     * Cancels and then re-posts under the same NOTIFICATION_ID, so all unread messages share one
     * notification entry. The title is used both as the collapsed title and as the expanded title.
     */
    private void popNotification(String title, String bigTitle, String msg,
                                 String bigText, String summary, PendingIntent contentIntent) {

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(NOTIFICATION_ID);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.icon_notification_view);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        bigStyle.setBigContentTitle(bigTitle).bigText(bigText)
                .setSummaryText(summary);

        builder.setStyle(bigStyle);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        // Tapping removes the notification, but not the stored count and text; only
        // clearNotification resets those.
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        builder.setContentIntent(contentIntent);
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Codes compared against the TypeID extra in getPendingIntent. Values 4 and 7 have no branch
     * of their own there.
     */
    public class GCMNotificationEvent {
        public static final int NOTIFICATION_IMAGE = 1;
        public static final int NOTIFICATION_COMMENT = 2;
        public static final int NOTIFICATION_LIKE = 3;
        public static final int NOTIFICATION_PRIVATE_MSG = 4;
        public static final int NOTIFICATION_FRIEND_REQUEST = 5;
        public static final int NOTIFICATION_NEW_REVIEW = 6;
        public static final int NOTIFICATION_NEW_FRIEND = 7;
        public static final int NOTIFICATION_NEW_REVIEW_RESPONSE = 8;

    }

    /**
     * TypeID and ContentID must parse as integers. Integer.parseInt throws NumberFormatException
     * otherwise, including for a missing (null) extra. The parsed ContentID is passed on as the
     * ImageID extra.
     */
    private PendingIntent getPendingIntent(String strTypeId, String strContentId, String strUserId) {


        PendingIntent contentIntent = null;
        int type_ID = Integer.parseInt(strTypeId);

        int content_ID = Integer.parseInt(strContentId);

        Constant.Printf(strTypeId + " " + strContentId + " " + strUserId);

        if (type_ID == GCMNotificationEvent.NOTIFICATION_IMAGE) {

            // Builds a two-activity stack, MainActivity below ImageDetailActivity, so pressing
            // Back from the image detail lands on the main screen.
            Intent[] intentsArray = new Intent[2];
            intentsArray[0] = new Intent(this, MainActivity.class);
            intentsArray[0]
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentsArray[1] = new Intent(this, ImageDetailActivity.class);

            intentsArray[1].putExtra("ImageID",
                    content_ID);

            contentIntent = PendingIntent.getActivities(this, 0,
                    intentsArray,
                    PendingIntent.FLAG_CANCEL_CURRENT);

        } else if (type_ID == GCMNotificationEvent.NOTIFICATION_COMMENT
                || type_ID == GCMNotificationEvent.NOTIFICATION_NEW_REVIEW
                || type_ID == GCMNotificationEvent.NOTIFICATION_LIKE
                || type_ID == GCMNotificationEvent.NOTIFICATION_NEW_REVIEW_RESPONSE) {

            Intent[] intentsArray = new Intent[2];
            intentsArray[0] = new Intent(this, MainActivity.class);

            intentsArray[0]
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentsArray[1] = new Intent(this, ImageDetailActivity.class);

            intentsArray[1].putExtra("ImageID",
                    content_ID);

            // Only comment notifications tag the detail intent with ACTION_REDIRECT_TO_COMMENT.
            // Reviews, likes and review responses open the plain detail view.
            if (type_ID == GCMNotificationEvent.NOTIFICATION_COMMENT) {
                intentsArray[1].setAction(ACTION_REDIRECT_TO_COMMENT);
            }

            // A timestamp action makes the root intent differ from earlier ones under
            // Intent.filterEquals, so a new PendingIntent is created rather than matched to an
            // older one.
            intentsArray[0].setAction(Long.toString(System.currentTimeMillis()));

            contentIntent = PendingIntent.getActivities(this, 0,
                    intentsArray,
                    PendingIntent.FLAG_CANCEL_CURRENT);


        } else if (type_ID == GCMNotificationEvent.NOTIFICATION_FRIEND_REQUEST) {

            Intent notificationIntent = new Intent(this, MainActivity.class);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Friend requests open MainActivity with the notification-list action instead of a
            // content screen.
            notificationIntent.setAction(ACTION_MOVE_TO_NOTIFICATION_LIST);

            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            // Any other type, including 4 and 7 and unknown codes, just opens MainActivity. The
            // timestamp action keeps each PendingIntent distinct.
            Intent notificationIntent = new Intent(this, MainActivity.class);

            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        return contentIntent;

    }

    /**
     * A message is valid only when its extras are non-empty and its type equals MESSAGE.
     * Send-error, deleted and any other type all return false.
     */
    private boolean checkValidGcmNotification(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging
                .getInstance(GcmIntentService.this);
        String messageType = gcm.getMessageType(intent);

        boolean isValid = !intent.getExtras().isEmpty();
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            isValid = false;
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                .equals(messageType)) {
            isValid = false;
        } else if (!GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                .equals(messageType)) {
            isValid = false;
        }
        return isValid;
    }

}
