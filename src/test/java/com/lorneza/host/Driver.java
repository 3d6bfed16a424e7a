package com.lorneza.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry point (see README): runs {@link DriverRun} under Robolectric, which
 * starts the stub servers and the app from its launcher and plays a steps file.
 * Usage: Driver [steps-file]
 */
public class Driver {

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("driver.steps", args[0]);
        }
        Result result = new JUnitCore().run(DriverRun.class);
        for (Failure f : result.getFailures()) {
            System.out.println("DRIVER FAILED: " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
