package com.lorneza.host;

import android.app.Activity;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a steps file against the app as a person would, one step a line:
 * {@code click ID}, {@code type ID TEXT}, {@code back}, {@code wait MILLIS}; {@code #} starts a comment.
 * After the start and after each step it prints the foreground screen and its visible texts.
 * The stub servers run in the same JVM; accounts come from -Ddriver.accounts=passport:password[:nick],...
 * (default demo:demo); -Ddriver.weibo=true puts the Weibo app on the device.
 * Not a test of its own (surefire does not pick it up): {@link Driver} runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRun {

    @Test
    public void run() throws Exception {
        HttpStub.start();
        ProtoServer.start();
        for (String account : System.getProperty("driver.accounts", "demo:demo:Demo").split(",")) {
            String[] a = account.split(":");
            ProtoServer.addAccount(a[0], a[1], a.length > 2 ? a[2] : a[0]);
        }
        String file = System.getProperty("driver.steps", "");
        List<String> steps = file.isEmpty() ? Collections.<String>emptyList()
                : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        AppHost host = new AppHost();
        if (Boolean.getBoolean("driver.weibo")) {
            host.installApp("com.sina.weibo"); // the Weibo app, which the splash's Weibo log-in needs
        }
        host.launch();
        host.waitFor(1000);
        print(host, "start");
        for (String line : steps) {
            String step = line.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            String[] w = step.split("\\s+", 3);
            switch (w[0]) {
                case "click":
                    host.click(w[1]);
                    break;
                case "type":
                    host.type(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    host.waitFor(Long.parseLong(w[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            host.waitFor(200);
            print(host, step);
        }
    }

    private static void print(AppHost host, String step) {
        Activity a = host.current();
        System.out.println("== " + step + " -> " + (a == null ? "(no screen)" : a.getClass().getSimpleName()));
        for (String t : host.visibleTexts()) {
            System.out.println("   " + t);
        }
    }
}
