package com.belrevo.lock;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts and stops the stand-in server (stubs/server) for the tests, as the README's command does. */
final class StandIn {
    /**
     * At most one launched process is held; start and stop are synchronized around it.
     */
    private static Process process;

    static synchronized void start() throws Exception {
        if (listening())
            return;
        // The launcher runs the single source file directly; its output and errors both go to
        // target/standin.log.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
        // The hook stops the process at JVM exit; start then polls up to 600 × 100 ms, about a
        // minute, and returns without error even if the ports never open.
        Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
        for (int i = 0; i < 600 && !listening(); i++)
            Thread.sleep(100);
    }

    static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    /** Runs body while the update log offers the given version; its data file is put back after. */
    static void offering(String version, java.util.concurrent.Callable<?> body) throws Exception {
        java.nio.file.Path log = new File("stubs/server/data/update.json").toPath();
        byte[] was = java.nio.file.Files.readAllBytes(log);
        // Every "soft_bate" string value in the file is replaced; the original bytes go back in
        // finally even when body throws.
        java.nio.file.Files.write(log, new String(was, "UTF-8").replaceAll("\"soft_bate\":\"[^\"]*\"",
                "\"soft_bate\":\"" + version + "\"").getBytes("UTF-8"));
        try {
            body.call();
        } finally {
            java.nio.file.Files.write(log, was);
        }
    }

    private static boolean listening() {
        // Both ports must accept a connection; a failure on either counts as not listening.
        try (Socket http = new Socket("127.0.0.1", 80); Socket https = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
