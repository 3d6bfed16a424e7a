package com.lorneza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part under Robolectric, as Android would for the app: launches the manifest's
 * launcher activity, starts each activity and service the app asks for, hands a bound service's
 * binder to its connection, returns results to the caller and brings back the screen below a
 * finished one. Shared by the tests and the start driver.
 */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Screens left finishing but not destroyed: ExitActivity's onDestroy ends the process (System.exit). */
    public final java.util.Set<Class<?>> keepFinished = new java.util.HashSet<>(
            java.util.Collections.singleton(com.lorneza.activity.ExitActivity.class));
    private final java.util.Set<Activity> outside = new java.util.HashSet<>();

    public AppHost() {
        // the device's media player: any source plays, for a second
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        for (String name : declaredServices()) {
            Intent intent = new Intent().setComponent(new ComponentName(app, name));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), new LazyBinder(intent));
        }
    }

    /** Starts the app from its launcher activity and returns the screen it settles on. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Opens one screen by its intent, as a start from outside the app would. */
    public Activity start(Intent intent) {
        open(intent);
        outside.add(current());
        settle();
        return current();
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    /** Runs the main looper and answers the app's start/finish requests until nothing is pending. */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            ShadowLooper.idleMainLooper();
            Activity top = current();
            Intent plain = shadowOf(app).getNextStartedActivity();
            if (plain != null && top != null) {
                shadowOf(top).getNextStartedActivityForResult(); // the same start, logged in both lists
            }
            if (plain != null) {
                open(plain);
                continue;
            }
            Intent svc = shadowOf(app).getNextStartedService();
            if (svc != null) {
                startService(svc);
                continue;
            }
            if (top != null && top.isFinishing() && !keepFinished.contains(top.getClass())) {
                finishTop();
                continue;
            }
            if (!dropFinishedBelow()) {
                return;
            }
        }
    }

    /** Runs the looper for a while of real time, for answers that come from other threads (servers). */
    public void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /** Runs the looper (up to 15 s of real time) until the condition holds, and asserts it. */
    public void until(BooleanSupplier done) {
        for (int k = 0; k < 150 && !done.getAsBoolean(); k++) {
            waitFor(100);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("still not so after 15 s, on " + current());
        }
    }

    /** From the launcher with no stored account to the splash's buttons, once its own 1 s check (JumpTask) has run. */
    public void launchToButtons() {
        launch();
        // a user takes longer than the splash's own 1 s check (JumpTask), which would open MainFrame again later
        waitFor(1500);
        until(() -> view("img_login").isShown());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the splash's JumpTask runs first, as for a person
        settle();
    }

    /** From the launcher: the splash's login button, the passport form, then log in. */
    public void logIn(String passport, String password) {
        launchToButtons();
        click("img_login");
        type("edit_login_passport", passport);
        type("edit_login_password", password);
        click("btn_login");
    }

    /** Puts another app (by its package name) on the device, for the app's checks that it is installed. */
    public void installApp(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The texts of the visible TextViews of the current screen, in layout order. */
    public List<String> visibleTexts() {
        List<String> out = new ArrayList<>();
        Activity a = current();
        if (a != null && a.getWindow() != null) {
            collect(a.getWindow().getDecorView(), out);
        }
        return out;
    }

    public View view(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : a.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view @id/" + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    public void click(String idName) {
        view(idName).performClick();
        settle();
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        settle();
    }

    /** Clicks the action bar's menu of this title, or else its last menu: an icon, or "more" whose popup row of that title is then clicked. */
    public void menu(String title) {
        ViewGroup bar = (ViewGroup) view("ll_menu");
        for (int i = 0; i < bar.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(bar.getChildAt(i), t);
            if (t.contains(title)) {
                if (bar.getChildAt(i).isEnabled()) { // a tap on a disabled item does nothing
                    bar.getChildAt(i).performClick();
                }
                settle();
                return;
            }
        }
        android.widget.PopupWindow before = shadowOf(app).getLatestPopupWindow();
        boolean shown = before != null && before.isShowing();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        settle();
        android.widget.PopupWindow after = shadowOf(app).getLatestPopupWindow();
        if (after != null && after.isShowing() && (after != before || !shown)) {
            row(null, title);
        }
    }

    /** Clicks a view of the popup window on top (a dialog's button) by its id name. */
    public void popup(String idName) {
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        content.findViewById(content.getResources().getIdentifier(idName, "id", app.getPackageName())).performClick();
        settle();
    }

    /** Taps the row showing this text in a list of the current screen (null: of the popup on top). */
    public void row(String listIdName, String text) {
        row(listIdName, text, null);
    }

    /** Taps the view of this id name inside the row showing this text (the row itself when null). */
    public void row(String listIdName, String text, String childIdName) {
        View in = listIdName == null ? shadowOf(app).getLatestPopupWindow().getContentView() : view(listIdName);
        AbsListView list = findList(in);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            View v = list.getAdapter().getView(pos, null, list);
            List<String> t = new ArrayList<>();
            collect(v, t);
            if (t.contains(text) && childIdName == null) {
                tap(list, v, pos);
                return;
            } else if (t.contains(text)) {
                v.findViewById(v.getResources().getIdentifier(childIdName, "id", app.getPackageName())).performClick();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no row " + text + " in " + in);
    }

    /** Taps the view @id/childIdName inside the row showing this text in a list of the current screen. */
    public void tapIn(String listIdName, String text, String childIdName) {
        AbsListView list = findList(view(listIdName));
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            View v = list.getAdapter().getView(pos, null, list);
            List<String> t = new ArrayList<>();
            collect(v, t);
            if (t.contains(text)) {
                v.findViewById(v.getResources().getIdentifier(childIdName, "id", app.getPackageName())).performClick();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no row " + text + " in " + listIdName);
    }

    /** The texts of every row of a list of the current screen, as it shows them when scrolled to. */
    public List<String> rowTexts(String listIdName) {
        AbsListView list = findList(view(listIdName));
        List<String> out = new ArrayList<>();
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            collect(list.getAdapter().getView(pos, null, list), out);
        }
        return out;
    }

    /** Taps the item at this position of a list or grid of the current screen. */
    public void item(String listIdName, int pos) {
        AbsListView list = findList(view(listIdName));
        tap(list, list.getAdapter().getView(pos, null, list), pos);
    }

    /** Long-presses the item at this position of a list or grid of the current screen. */
    public void longItem(String listIdName, int pos) {
        AbsListView list = findList(view(listIdName));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        settle();
    }

    private void tap(AbsListView list, View v, int pos) {
        if (!v.performClick()) { // a row without its own click listener goes to the list's
            list.performItemClick(v, pos, list.getAdapter().getItemId(pos));
        }
        settle();
    }

    /** Puts a picture file into the device's media store (MediaStore.Images), under the album of its folder. */
    public void addPicture(java.io.File file) {
        Pictures.files.add(file);
        Robolectric.buildContentProvider(Pictures.class).create(android.provider.MediaStore.AUTHORITY);
    }

    /** Puts a contact with one phone number into the device's address book (ContactsContract). */
    public void addContact(String name, String number) {
        Contacts.rows.add(new String[] { name, number });
        Robolectric.buildContentProvider(Contacts.class).create(android.provider.ContactsContract.AUTHORITY);
    }

    /** The address book: contacts (_id, display_name, has_phone_number) and their phone numbers (by contact_id). */
    public static class Contacts extends Pictures {
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] cols, String sel, String[] args, String order) {
            boolean phones = uri.getPath().endsWith("/phones");
            if (!phones && !uri.getPath().endsWith("/contacts")) {
                return null;
            }
            android.database.MatrixCursor c = new android.database.MatrixCursor(phones
                    ? new String[] { "contact_id", "data1" } : new String[] { "_id", "display_name", "has_phone_number" });
            for (int k = 0; k < rows.size(); k++) {
                if (!phones) {
                    c.addRow(new Object[] { k + 1, rows.get(k)[0], 1 });
                } else if (sel == null || sel.equals("contact_id=" + (k + 1))) {
                    c.addRow(new Object[] { k + 1, rows.get(k)[1] });
                }
            }
            return c;
        }
    }

    /** The media store's images: one row per added file, with the columns asked for. */
    public static class Pictures extends android.content.ContentProvider {
        static final List<java.io.File> files = new ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] cols, String sel, String[] args, String order) {
            if (cols == null) { // all columns; a picked item's uri (.../images/media/<id>) gives its row only
                cols = new String[] { "_id", "bucket_id", "bucket_display_name", "_data", "_display_name" };
            }
            android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
            for (int k = 0; uri.getPath().contains("/images/media") && k < files.size(); k++) {
                java.io.File f = files.get(k);
                if (!uri.getPath().endsWith("/images/media") && !uri.getPath().endsWith("/media/" + (k + 1))) {
                    continue;
                }
                Map<String, Object> row = new HashMap<>();
                row.put("_id", k + 1);
                row.put("bucket_id", f.getParent().hashCode());
                row.put("bucket_display_name", f.getParentFile().getName());
                row.put("_data", f.getPath());
                row.put("_display_name", f.getName());
                Object[] values = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    values[i] = row.get(cols[i]);
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String sel, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    /** The texts of each row of a list of the current screen, as its adapter makes them. */
    public List<String> rows(String listIdName) {
        AbsListView list = findList(view(listIdName));
        List<String> out = new ArrayList<>();
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            List<String> t = new ArrayList<>();
            collect(list.getAdapter().getView(pos, null, list), t);
            out.add(String.join(" ", t));
        }
        return out;
    }

    /** Clicks the action bar's menu at this place, for menus that show only an icon. */
    public void menuAt(int index) {
        ((ViewGroup) view("ll_menu")).getChildAt(index).performClick();
        settle();
    }

    private static AbsListView findList(View v) {
        if (v instanceof AbsListView) {
            return (AbsListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName cn = intent.resolveActivity(app.getPackageManager());
        if (cn == null) {
            return; // no activity of this app answers it (a browser, the dialer, ...)
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : screens) {
                c.get().finish();
            }
        }
        ActivityController<? extends Activity> same = single(cn);
        if (same != null) { // the open screen takes the intent (launchMode); a single task's screens above it close
            for (ActivityController<? extends Activity> c : screens) {
                if (c == same) {
                    break;
                }
                c.get().finish();
            }
            same.newIntent(intent);
            return;
        }
        Activity below = current();
        if (below != null) {
            screens.peek().pause();
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screens.push(Robolectric.buildActivity(cls, intent.setComponent(cn)).setup());
        if (below != null) {
            screens.toArray(new ActivityController<?>[0])[1].stop();
        }
    }

    /** For a launchMode other than standard, the open screen of this class that gets the intent, if any. */
    private ActivityController<? extends Activity> single(ComponentName cn) {
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ActivityController<? extends Activity> c : screens) {
            if (mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE && !c.get().isFinishing()
                    && c.get().getClass().getName().equals(cn.getClassName())
                    && (mode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP || c == screens.peek())) {
                return c;
            }
        }
        return null;
    }

    /** Destroys a screen that finished while another stood above it (or a task clear finished it). */
    private boolean dropFinishedBelow() {
        for (ActivityController<? extends Activity> c : screens) {
            if (c != screens.peek() && c.get().isFinishing()) {
                screens.remove(c);
                c.destroy();
                return true;
            }
        }
        return false;
    }

    private void finishTop() {
        ActivityController<? extends Activity> done = screens.pop();
        Activity finished = done.get();
        done.pause();
        if (!screens.isEmpty()) { // as Android does: the screen below resumes before the finished one stops
            ActivityController<? extends Activity> below = screens.peek();
            if (!outside.remove(finished)) { // a screen started from outside the app has no caller to get its result
                shadowOf(below.get()).receiveResult(finished.getIntent(),
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            below.restart().resume();
        }
        done.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, c);
        }
        return c;
    }

    private void startService(Intent intent) {
        if (intent.getComponent() != null) {
            service(intent).startCommand(0, 1);
        }
    }

    private List<String> declaredServices() {
        List<String> out = new ArrayList<>();
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(
                    app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (android.content.pm.ServiceInfo s : info.services) {
                    out.add(s.name);
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The binder handed to a connection: the service is created, and bound, when the app first uses it. */
    private final class LazyBinder extends Binder {
        private final Intent intent;
        private IBinder real;

        LazyBinder(Intent intent) {
            this.intent = intent;
        }

        private IBinder real() {
            if (real == null) {
                real = service(intent).get().onBind(intent);
            }
            return real;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return real().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return real().transact(code, data, reply, flags);
        }
    }
}
