/*
 * Runs DownloadUtil against a MockWebServer and records every listener callback as a string in
 * events. done counts down on success or failure, so each test waits up to ten seconds for the
 * download to end either way. JUnit makes a new instance for each test, so the server, events and
 * latch are fresh in each one.
 */
package com.talrotia.gameclubandroid.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);

    private final DownloadUtil.OnDownloadListener listener = new DownloadUtil.OnDownloadListener() {
        @Override
        public void onDownloadSuccess(String filePath) {
            events.add("success " + filePath);
            done.countDown();
        }

        @Override
        public void onDownloading(int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onDownloadFailed() {
            events.add("failed");
            done.countDown();
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void savesServedFileUnderItsNameAndReportsProgress() throws Exception {
        // 100000 bytes of the repeating pattern 0 to 255 make a byte-for-byte comparison catch
        // truncation or reordering.
        byte[] body = new byte[100_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));

        // "download" names the folder under external storage, and the file name is taken from the
        // URL's last path segment, here game.apk.
        DownloadUtil.get().download(server.url("/files/game.apk").toString(), "download", listener);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        File saved = new File(Environment.getExternalStorageDirectory(), "download/game.apk");
        // More than two events means at least one progress report came before the final "progress
        // 100" and the success.
        assertTrue(events.size() > 2);
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals("success " + saved.getAbsolutePath(), events.get(events.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void errorAnswerReportsFailureAndSavesNothing() throws Exception {
        // On a 404, only "failed" may be reported, with no progress events and no file written.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));

        DownloadUtil.get().download(server.url("/gone.apk").toString(), "download", listener);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals(List.of("failed"), events);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/gone.apk").exists());
    }
}
