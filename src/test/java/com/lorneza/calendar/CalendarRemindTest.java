/*
 * Tests the reminder for a booked call and the editing of that booking. The test makes two fresh
 * accounts, Me and Bob, as buddies, logs in as Me and pushes two of Bob's PVCallScheReq bookings
 * into my server box. One is due in ten minutes and the other in two hours, and each must reach
 * the local calendar table. Firing the next scheduled alarm must post a notification naming Bob
 * and the first booking's message. Tapping it opens SelfCalendarActivity, where a blank message
 * must be refused and a real one saved and listed.
 */
package com.lorneza.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.lorneza.activity.CalendarEditActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SelfCalendarActivity;
import com.lorneza.db.DBService;
import com.lorneza.host.AppHost;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.lorneza.vcall.proto.PVCallScheReq;
import com.syrotix.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A call a buddy booked with me: the keep-alive tick before it reminds me with a notification,
 * which opens my calendar, where the entry can be edited.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CalendarRemindTest {
    /**
     * A new AppHost is made for each test instance and drives the app's screens.
     */
    private final AppHost host = new AppHost();

    /**
     * The protocol server and HTTP stub are started once, before any test of the class runs.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    @Test
    public void aBookedCallIsRemindedBeforeItAndCanBeEdited() throws Exception {
        // The nanoTime suffix keeps passports distinct between tests that share the same running
        // servers; Bob's passport gets a "b" prefix.
        String p = "cal" + System.nanoTime();
        Account me = ProtoServer.addAccount(p, "secret", "Me");
        Account bob = ProtoServer.addAccount("b" + p, "secret", "Bob");
        AccountStore.get().befriend(me, bob, 0);
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        // The reminder text checked later names Bob, so his buddy row is awaited before the
        // bookings are sent.
        host.until(() -> DBService.getInstance().getBuddyTable().getBuddy(bob.uid) != null);

        PVCallScheReq booking = new PVCallScheReq(); // as Bob's app publishes it to my box
        booking.uuid = "booking-" + p;
        booking.uid = bob.uid;
        booking.peer = me.uid;
        // The stamp is in milliseconds, ten minutes ahead: 10*60*1000 = 600000.
        booking.stamp = System.currentTimeMillis() + 10 * 60 * 1000;
        booking.createTs = System.currentTimeMillis();
        booking.msg = "trip plans";
        synchronized (AccountStore.get()) {
            AccountStore.get().pushMsg(me.uid, booking.marshall());
        }
        // The first booking is awaited before the second is pushed, so the two arrive in a fixed
        // order.
        host.until(() -> DBService.getInstance().getCalendarTable().getCalendar(booking.uuid) != null);
        PVCallScheReq later = new PVCallScheReq(); // a second booking, two hours on
        later.uuid = "later-" + p;
        later.uid = bob.uid;
        later.peer = me.uid;
        // Two hours ahead is 2*60*60*1000 = 7200000 ms, well after the first booking.
        later.stamp = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
        later.createTs = System.currentTimeMillis();
        later.msg = "dinner";
        synchronized (AccountStore.get()) {
            AccountStore.get().pushMsg(me.uid, later.marshall());
        }
        host.until(() -> DBService.getInstance().getCalendarTable().getCalendar(later.uuid) != null);

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Only the alarm returned by peekNextScheduledAlarm is fired; the notification it yields
        // must carry the buddy's name followed by the near booking's message.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        host.settle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(reminder).getContentText().toString().contains("Bob trip plans"));

        // Sending the content intent acts as a tap on the notification.
        reminder.contentIntent.send();
        host.settle();
        assertTrue(host.current() instanceof SelfCalendarActivity);
        host.row("list_reserve", "trip plans");
        assertTrue(host.current() instanceof CalendarEditActivity);
        // A message of spaces only must be refused at the first menu action with the
        // str_calendar_msg_empty toast.
        host.type("edit_message", "  ");
        host.menuAt(0);
        assertEquals(host.current().getString(R.string.str_calendar_msg_empty), ShadowToast.getTextOfLatestToast());
        host.type("edit_message", "trip plans, bring maps");
        host.menuAt(0);
        // After a valid save the app returns to the list, whose rows must show the edited message.
        host.until(() -> host.current() instanceof SelfCalendarActivity
                && host.rows("list_reserve").toString().contains("trip plans, bring maps"));
    }
}
