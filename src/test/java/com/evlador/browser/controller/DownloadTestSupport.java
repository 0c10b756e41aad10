/*
 * Provides shared setup for the download tests as a JUnit rule, plus static helpers. before()
 * marks external storage as mounted and registers it as the primary volume with ample free space.
 * It then replaces the process-wide DownloadMgr and DownloadFacade singletons through reflection
 * and starts a file server. The server answers each path with "content of <path>", adds a
 * Content-Disposition header under /attach/, and holds /slow/ responses at half their body until
 * the release latch opens. after() detaches observers, opens the latch and stops the server.
 * pickFolder drives the folder picker with position() as its list lookup.
 */
package com.evlador.browser.controller;

import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.ListView;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.downloadtrace.DownloadPathSelectActivity;
import com.evlador.browser.downloadtrace.FileInfo;
import com.gionee.download.manager.DownloadMgr;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * For the download tests, as a rule: a mounted storage volume, a file server on 127.0.0.1, a fresh download
 * manager with the facade's observer on it; and the network type.
 */
public class DownloadTestSupport extends ExternalResource {
    /** Requests under /slow/ send half the body, then wait for this latch. */
    public final CountDownLatch release = new CountDownLatch(1);
    /**
     * The external storage directory, set in before(); tests build their expected file paths on
     * it.
     */
    public File storage;
    private HttpServer mServer;

    @Override
    protected void before() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // A mounted primary volume on the same directory, so code that lists storage volumes finds
        // this storage.
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolume.Builder("primary", storage, "Internal", UserHandle.of(0), Environment.MEDIA_MOUNTED)
                        .setPrimary(true).build());
        // 50000 available blocks of 4096 bytes come to about 200 MB, well over the download space
        // reserve.
        ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
        // The manager and the facade are process-wide; each test gets its own on this test's application.
        ReflectionHelpers.setStaticField(DownloadMgr.class, "sInstance", null);
        // The facade's static instance is obtained once before it is overwritten below. The
        // manager is then cleared again, so anything that call created is discarded and the fresh
        // facade pairs with a fresh manager.
        DownloadFacade.getInstance();
        ReflectionHelpers.setStaticField(DownloadMgr.class, "sInstance", null);
        // callConstructor reaches the facade's constructor even though it is not public.
        ReflectionHelpers.setStaticField(DownloadFacade.class, "sInstance",
                ReflectionHelpers.callConstructor(DownloadFacade.class));

        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets a /slow/ request blocked on the latch coexist with other requests.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("content of " + path).getBytes(StandardCharsets.UTF_8);
            if (path.startsWith("/attach/")) {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.pdf\"");
            }
            // The full length is declared up front, so a /slow/ client sees a fixed size while
            // only half has arrived.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.startsWith("/slow/")) {
                    // Integer division splits the body: 10 bytes are written as 5 then 5, and 11
                    // bytes as 5 then 6. The flush makes the first half reach the client before
                    // the wait.
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    release.await();
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } else {
                    out.write(body);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored; the response is left short.
                Thread.currentThread().interrupt();
            }
        });
        mServer.start();
    }

    public String url(String path) {
        // Uses the port the server actually bound.
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are a connected detailed state, the given type, subtype 0, availability
        // true and state CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Opens the folder picker for the request, taps the named folders in turn, creates the folder create (if not
     * null) there and taps it, saves, and returns the result.
     */
    public static Intent pickFolder(Intent request, String create, String... names) {
        // The picker is built from the request intent, so it sees the same extras the app sent.
        DownloadPathSelectActivity picker = Robolectric.buildActivity(DownloadPathSelectActivity.class, request).setup()
                .get();
        ListView list = picker.findViewById(R.id.file_path_list);
        for (String name : names) {
            // For each name, the test waits until the folder is listed (loading is asynchronous)
            // and taps it. It then waits until the name is gone and the loading view is hidden,
            // meaning the list now shows that folder's children.
            waitFor(() -> position(list, name) >= 0);
            list.performItemClick(null, position(list, name), 0);
            waitFor(() -> position(list, name) < 0 && !picker.findViewById(R.id.loading_view).isShown());
        }
        if (create != null) {
            // The create button opens a dialog; the typed name is confirmed, and the new folder is
            // awaited and entered like the others.
            picker.findViewById(R.id.operation_create).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.text)).setText(create);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> position(list, create) >= 0);
            list.performItemClick(null, position(list, create), 0);
            waitFor(() -> position(list, create) < 0 && !picker.findViewById(R.id.loading_view).isShown());
        }
        picker.findViewById(R.id.save).performClick();
        // Save must finish the picker with RESULT_OK; its result intent is what the caller feeds
        // back.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    public static int position(ListView list, String name) {
        // A linear search over the adapter by FileInfo.fileName; it returns -1 when the name is
        // absent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileInfo) list.getAdapter().getItem(i)).fileName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void after() {
        // Tasks still running end after this test: their reports must reach no later test.
        ReflectionHelpers.<java.util.List<?>>getField(DownloadMgr.getInstance(), "mObservers").clear();
        // Opening the latch before stopping lets handlers blocked on /slow/ finish instead of
        // hanging.
        release.countDown();
        mServer.stop(0);
    }
}
