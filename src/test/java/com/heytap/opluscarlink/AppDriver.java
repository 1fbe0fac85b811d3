package com.heytap.opluscarlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.google.gson.JsonParser;
import com.oplus.carlink.data.cloud.CarCloudServer;
import com.oplus.carlink.data.request.CloudBaseUrl;
import com.oplus.carlink.domain.utils.FileNameHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app in Robolectric as the system would. The Application comes from the manifest;
 * then each intent of -Dapp.run (separated by " ; ") is delivered in order, in the shape of the shell's commands:
 * <pre>
 *   start -a ACTION [-d URI] [-n pkg/.Class] [--es K V] [--ei K N] [--ez K true|false] [--el K N]
 *   broadcast -a ACTION [-d URI] [-n pkg/.Class] [--es K V] ...
 *   call --uri content://AUTHORITY --method M [--arg A] [--extra K:s|i|b|l:V] ...
 *   bind -a ACTION | -n pkg/.Class
 * </pre>
 * After each it prints what came back: the broadcast's result, the returned Bundle, or the bound interface; and the
 * resumed screen's visible texts once they have settled (a WebView's address stands for its page) and a PNG of it
 * (target/start/), with the dialogs shown since its intent. The screens are followed as the system would: one that a
 * screen, a call, a receiver or a service starts opens over its caller; one that closes is printed as closed, with
 * its result, which goes to the caller's onActivityResult; the screen printed is the top one that stays. Activities
 * have their display, as on a device. With no intent it opens the main screen. Frames come only as the clock moves,
 * as in the tests, so a screen's endless animations don't hold the start.
 * Run: mvn -B -o test -Dtest=AppDriver -Dapp.run="start -a oplus.intent.action.carlink.MANAGE_CAR"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {
    private static final String MAIN = "start -a oplus.intent.action.carlink.MANAGE_CAR";
    /**
     * How long a screen's texts stay the same before it is printed: in real time (its data comes from worker
     * threads) and in the main looper's clock (past the app's request timeouts); and the most the start waits.
     */
    private static final long SETTLED_MS = 3_000, SETTLED_CLOCK_MS = 12_000, SETTLE_BOUND_MS = 40_000;
    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        // the outside digital-key services the app binds to (stand-ins, see README)
        com.oplus.cardigitalkey.DigitalKeyServices.INSTANCE.install(app);
        // the keys the wallet holds, from -Dcarlink.wallet.keys=FILE (none without it)
        String wallet = System.getProperty("carlink.wallet.keys", "");
        if (!wallet.isEmpty()) {
            com.oplus.cardigitalkey.DigitalKeyServices.INSTANCE.addKeys(JsonParser.parseString(
                    new String(Files.readAllBytes(Paths.get(wallet)), StandardCharsets.UTF_8)).getAsJsonObject());
            say("wallet keys from " + wallet);
        }
        // the phone's assistant-screen app, the host of the voice assistant's car commands
        PackageInfo assistantScreen = new PackageInfo();
        assistantScreen.packageName = "com.coloros.assistantscreen";
        shadowOf(app.getPackageManager()).installPackage(assistantScreen);
        // the phone's ROM-update provider, with the company config -Dcarlink.romupdate.config=FILE gives (stand-in)
        String rus = System.getProperty("carlink.romupdate.config", "");
        com.oplus.romupdate.RomUpdateProvider.install(app, "comm_carlink_support_versioncode_list",
                rus.isEmpty() ? null : new String(Files.readAllBytes(Paths.get(rus)), StandardCharsets.UTF_8));
        OwnServices.install(app);
        cloud();
        say("application " + app.getClass().getName() + " started");
        // an activity has its display, as on a device (Robolectric gives activities their own context only when asked)
        System.setProperty("robolectric.createActivityContexts", "true");
        String run = System.getProperty("app.run", "").trim();
        for (String command : (run.isEmpty() ? MAIN : run).split(" ; ")) {
            say("> " + command.trim());
            try {
                deliver(app, tokens(command.trim()));
            } catch (Throwable t) {
                say("failed: " + t);
                t.printStackTrace(System.out);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The car cloud the app's API clients call: the stand-in server (see README) on this machine, its
     * first state from -Dcarlink.cloud.seed=FILE; or the server -Dcarlink.cloud.base_url names (with
     * -Dcarlink.cloud.public_key).
     */
    private void cloud() throws Exception {
        if (!System.getProperty(CloudBaseUrl.PROPERTY, "").isEmpty()) {
            say("car cloud at " + System.getProperty(CloudBaseUrl.PROPERTY));
            return;
        }
        CarCloudServer server = new CarCloudServer();
        String seed = System.getProperty("carlink.cloud.seed", "");
        if (!seed.isEmpty()) {
            server.load(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8))
                    .getAsJsonObject());
        }
        System.setProperty(CloudBaseUrl.PROPERTY, server.start());
        System.setProperty(FileNameHelper.PUBLIC_KEY_PROPERTY, server.getPublicKey());
        say("car cloud stand-in at " + server.baseUrl() + (seed.isEmpty() ? "" : ", state from " + seed));
    }

    private void deliver(Application app, List<String> args) throws Throwable {
        String kind = args.remove(0);
        if (kind.equals("call")) {
            call(app, args);
        } else switch (kind) {
            case "start":
                start(app, new IntentForResult(intent(app, args), -1));
                break;
            case "broadcast":
                broadcast(app, intent(app, args));
                break;
            case "bind":
                bind(app, intent(app, args));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + kind);
        }
        // a screen that a provider's call, a receiver or a service starts opens as one that start opens
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = nextStarted(app);
        if (started != null) start(app, started);
    }

    /** The screen started last (by a screen, a provider, a receiver or a service), with its request code. */
    private static IntentForResult nextStarted(Application app) {
        shadowOf(app).getNextStartedActivity(); // the same start in Robolectric's other list, which peeks
        return shadowOf(app).getNextStartedActivityForResult();
    }

    /**
     * Follows the screens that [first] brings up as the system would: each screen that one starts opens over it (the
     * caller paused); one that closes goes, its result handed to the screen that asked for it (onActivityResult), which
     * resumes; and so on, until the top screen stays: then it is printed.
     */
    private void start(Application app, IntentForResult first) throws Exception {
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        // the open screens, the bottom first, each with the intent that started it and the screen that started it
        List<ActivityController<?>> stack = new ArrayList<>(), callers = new ArrayList<>();
        List<IntentForResult> asked = new ArrayList<>();
        IntentForResult next = first;
        for (int hop = 0; hop < 16; hop++) {
            Intent intent = next == null ? null : next.intent;
            ResolveInfo info = intent == null ? null : app.getPackageManager().resolveActivity(intent, 0);
            if (intent != null && (info == null || info.activityInfo == null)) {
                say(intent.getComponent() == null && intent.getPackage() == null
                        ? "hands on to another app: " + intent : "no activity of this app takes " + intent);
            } else if (intent != null) {
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                say("screen " + type.getName() + (next.requestCode >= 0 ? " (request " + next.requestCode + ")" : ""));
                ActivityController<?> caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (caller != null) caller.pause();
                // (a copy: Robolectric names the class in the intent it is given, and the caller's result is looked up by it)
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent));
                stack.add(controller);
                callers.add(caller);
                asked.add(next);
                controller.setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the screens under the top that have closed go, as the system destroys them
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).stop().destroy();
                    callers.remove(i);
                    asked.remove(i);
                }
            }
            if (stack.isEmpty()) {
                say("no screen stays open");
                return;
            }
            ActivityController<?> top = stack.get(stack.size() - 1);
            Activity shown = top.get();
            View root = shown.getWindow().getDecorView();
            settle(app, shown, root, dialogsBefore);
            next = nextStarted(app);
            if (next != null) continue;
            if (!shown.isFinishing()) {
                printed(shown, root, dialogsBefore);
                return;
            }
            // the top closed: its result goes to the screen that asked for it, and the screen under it resumes
            int code = shadowOf(shown).getResultCode();
            Intent data = shadowOf(shown).getResultIntent();
            say("closed " + shown.getClass().getName() + ", result " + code + (data == null ? "" : " " + bundle(data.getExtras())));
            stack.remove(stack.size() - 1).pause().stop().destroy();
            ActivityController<?> caller = callers.remove(callers.size() - 1);
            IntentForResult request = asked.remove(asked.size() - 1);
            if (request.requestCode >= 0 && stack.contains(caller)) {
                shadowOf(caller.get()).receiveResult(request.intent, code, data);
            }
            if (!stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) stack.get(stack.size() - 1).resume();
            shadowOf(Looper.getMainLooper()).idle();
            next = nextStarted(app);
        }
        say("still moving on after 16 screens");
    }

    /** Prints a screen that stays: its texts, its picture and the dialogs shown over it since its intent. */
    private void printed(Activity shown, View root, int dialogsBefore) {
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        say("resumed " + shown.getClass().getName() + ", texts: " + texts);
        picture(root);
        // the dialogs and bottom sheets the screen shows over it (those shown since its intent)
        for (android.app.Dialog dialog : dialogsSince(dialogsBefore)) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                View dialogRoot = dialog.getWindow().getDecorView();
                List<String> dialogTexts = new ArrayList<>();
                texts(dialogRoot, dialogTexts);
                say("dialog " + dialog.getClass().getName() + ", texts: " + dialogTexts);
                picture(dialogRoot);
            }
        }
    }

    /** The dialogs shown since the first [from] of them. */
    private static List<android.app.Dialog> dialogsSince(int from) {
        List<android.app.Dialog> all = ShadowDialog.getShownDialogs();
        return new ArrayList<>(all.subList(Math.min(from, all.size()), all.size()));
    }

    /**
     * Runs the main looper, its clock moving, until the texts of the screen and of its new dialogs have stayed
     * the same for SETTLED_MS of real time and SETTLED_CLOCK_MS of the clock, SETTLE_BOUND_MS at most; or until the
     * screen closes or starts another.
     */
    private static void settle(Application app, Activity activity, View root, int dialogsBefore) throws InterruptedException {
        List<String> last = null;
        long since = System.currentTimeMillis(), end = since + SETTLE_BOUND_MS, clockSince = SystemClock.uptimeMillis();
        while (System.currentTimeMillis() < end) {
            if (activity.isFinishing() || shadowOf(app).peekNextStartedActivity() != null) return;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            try { frame(root, null); } catch (Throwable t) { /* no native graphics here: picture() says so */ }
            Thread.sleep(50);
            List<String> now = new ArrayList<>();
            texts(root, now);
            for (android.app.Dialog dialog : dialogsSince(dialogsBefore)) {
                if (dialog.isShowing() && dialog.getWindow() != null) texts(dialog.getWindow().getDecorView(), now);
            }
            if (!now.equals(last)) {
                last = now;
                since = System.currentTimeMillis();
                clockSince = SystemClock.uptimeMillis();
            } else if (System.currentTimeMillis() - since >= SETTLED_MS
                    && SystemClock.uptimeMillis() - clockSince >= SETTLED_CLOCK_MS) {
                return;
            }
        }
        say("still changing after " + SETTLE_BOUND_MS / 1000 + " s");
    }

    private void broadcast(Application app, Intent intent) throws InterruptedException {
        final String[] result = new String[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result[0] = "code=" + getResultCode() + " data=" + getResultData()
                        + " extras=" + bundle(getResultExtras(false));
            }
        }, null, Activity.RESULT_OK, null, null);
        // a receiver that goes async (goAsync) hands the broadcast on once its worker finishes
        for (long end = System.currentTimeMillis() + SETTLE_BOUND_MS; result[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        say("broadcast delivered: " + result[0]);
    }

    private void call(Application app, List<String> args) throws Throwable {
        String uri = null, method = null, arg = null;
        Bundle extras = new Bundle();
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            if (a.equals("--uri")) uri = args.get(++i);
            else if (a.equals("--method")) method = args.get(++i);
            else if (a.equals("--arg")) arg = args.get(++i);
            else if (a.equals("--extra")) {
                String[] kv = args.get(++i).split(":", 3);
                switch (kv[1]) {
                    case "i": extras.putInt(kv[0], Integer.parseInt(kv[2])); break;
                    case "l": extras.putLong(kv[0], Long.parseLong(kv[2])); break;
                    case "b": extras.putBoolean(kv[0], Boolean.parseBoolean(kv[2])); break;
                    default: extras.putString(kv[0], kv[2]);
                }
            }
        }
        // the caller is another app: its call comes on a binder thread, while the main thread goes on
        String callUri = uri, callMethod = method, callArg = arg;
        ExecutorService binderThread = Executors.newSingleThreadExecutor();
        Future<Bundle> back = binderThread.submit(() -> app.getContentResolver().call(Uri.parse(callUri), callMethod, callArg, extras));
        binderThread.shutdown();
        while (!back.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        try {
            say("returned " + bundle(back.get()));
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }

    private void bind(Application app, Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            say("no service of this app takes " + intent);
            return;
        }
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().get();
        IBinder binder = service.onBind(intent);
        say("bound " + type.getName() + ": "
                + (binder == null ? "no binder" : binder.getInterfaceDescriptor() + " (" + binder.getClass().getName() + ")"));
    }

    private static Intent intent(Application app, List<String> args) {
        Intent intent = new Intent();
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            switch (a) {
                case "-a": intent.setAction(args.get(++i)); break;
                case "-d": intent.setData(Uri.parse(args.get(++i))); break;
                case "-n": intent.setComponent(ComponentName.unflattenFromString(args.get(++i))); break;
                case "--es": intent.putExtra(args.get(++i), args.get(++i)); break;
                case "--ei": intent.putExtra(args.get(++i), Integer.parseInt(args.get(++i))); break;
                case "--el": intent.putExtra(args.get(++i), Long.parseLong(args.get(++i))); break;
                case "--ez": intent.putExtra(args.get(++i), Boolean.parseBoolean(args.get(++i))); break;
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        if (intent.getComponent() == null) {
            intent.setPackage(app.getPackageName());
        }
        return intent;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // a web page draws nothing here: the address it loads stands for it
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            out.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /**
     * A frame as a device draws one: ViewRootImpl sets the tree's drawing time to the frame's time before it draws,
     * and here nothing draws, so view animations (a layout animation's fade-in) would stay on their first frame.
     */
    private static void frame(View root, Canvas canvas) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        if (canvas == null && (root.getWidth() <= 0 || root.getHeight() <= 0)) return;
        root.draw(canvas != null ? canvas : new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void picture(View root) {
        try {
            int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 2340;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            frame(root, new Canvas(bitmap));
            File file = new File("target/start/screen-" + (++screens) + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("picture " + file.getPath());
        } catch (Throwable t) {
            say("no picture (native graphics did not load here): " + t);
        }
    }

    private static String bundle(Bundle b) {
        if (b == null) return "null";
        StringBuilder s = new StringBuilder("{");
        for (String k : b.keySet()) s.append(s.length() > 1 ? ", " : "").append(k).append('=').append(b.get(k));
        return s.append('}').toString();
    }

    private static List<String> tokens(String command) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0; else cur.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                if (cur == null) cur = new StringBuilder();
            } else if (Character.isWhitespace(c)) {
                if (cur != null) { out.add(cur.toString()); cur = null; }
            } else {
                if (cur == null) cur = new StringBuilder();
                cur.append(c);
            }
        }
        if (cur != null) out.add(cur.toString());
        return out;
    }

    private static void say(String s) {
        System.out.println("START " + s);
    }
}
