package com.alrerix.uc.report;

import android.content.Context;
import android.net.Uri;

import com.alrerix.uc.common.SdkIds;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A report server for the tests at the manifest's address: it keeps each report and answers 200.
 */
public class TestReportServer {
    private final BlockingQueue<Uri> reports = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public TestReportServer(Context context) throws IOException {
        int port = Uri.parse(SdkIds.getSetting(context, "alrerix.report_url")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            reports.add(Uri.parse("?" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The next report's fields, or null when none comes within the given milliseconds. */
    public Uri next(long millis) throws InterruptedException {
        return reports.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
