/*
 * Tests of NotiActivity under Robolectric, each putting rows into the notis table or producing
 * them, then opening the activity and checking what its list shows. One test deletes rows through
 * each row's trash button until the activity finishes. The other broadcasts a push message,
 * follows the notification it posts, and checks that the message is stored and listed.
 */
package com.sellalia.nerrowinfotech.activity;

import static com.sellalia.nerrowinfotech.StubServerRule.bind;
import static com.sellalia.nerrowinfotech.StubServerRule.click;
import static com.sellalia.nerrowinfotech.StubServerRule.count;
import static com.sellalia.nerrowinfotech.StubServerRule.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sellalia.nerrowinfotech.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotiActivityTest {
    @Before
    public void notisTable() {
        // SplashActivity makes it at launch.
        db().execSQL("CREATE TABLE IF NOT EXISTS notis(id INTEGER PRIMARY KEY AUTOINCREMENT,message TEXT)");
    }

    /**
     * Binds the row at position through the list's own adapter and reads its notitext label, so
     * position counts in the adapter's order, newest first.
     */
    static String text(RecyclerView list, int position) {
        return ((TextView) bind(list, position).findViewById(R.id.notitext)).getText().toString();
    }

    @Test
    public void listsNewestFirstTrashDeletesAndTheLastDeletionCloses() {
        // Inserted in this order, so ids rise from first to third, and the newest-first list shows
        // third at 0 and first at 2.
        for (String message : new String[]{"first", "second", "third"}) {
            db().execSQL("INSERT INTO notis(message) VALUES(?)", new Object[]{message});
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotiActivity.class).putExtra("page", "home");
        NotiActivity noti = Robolectric.buildActivity(NotiActivity.class, intent).setup().get();
        RecyclerView list = noti.findViewById(R.id.notirecycle);
        assertEquals("third", text(list, 0));
        assertEquals("first", text(list, 2));

        // Trashing the middle row, second, leaves two rows with first moved up to position 1, and
        // deletes its row from the table as well.
        click(bind(list, 1).findViewById(R.id.trash));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("first", text(list, 1));
        assertEquals(0, count("select count(*) from notis where message='second'"));
        // One row is left after this click, so the activity stays open; only the click that
        // empties the list makes it finish.
        click(bind(list, 0).findViewById(R.id.trash));
        assertFalse(noti.isFinishing());
        click(bind(list, 0).findViewById(R.id.trash));
        assertTrue(noti.isFinishing());
    }

    @Test
    public void aPushedMessagePostsANotificationThatOpensAndStoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper lets the broadcast reach its receiver before the notification
        // manager is inspected, so exactly one notification is found.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New videos are in"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New videos are in", shadowOf(notification).getContentText().toString());

        // The saved intent of the notification's content PendingIntent is what a tap would launch;
        // starting NotiActivity with it both stores the message and lists it first.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotiActivity.class.getName(), open.getComponent().getClassName());
        NotiActivity noti = Robolectric.buildActivity(NotiActivity.class, open).setup().get();
        assertEquals(1, count("select count(*) from notis where message='New videos are in'"));
        assertEquals("New videos are in", text((RecyclerView) noti.findViewById(R.id.notirecycle), 0));
    }
}
