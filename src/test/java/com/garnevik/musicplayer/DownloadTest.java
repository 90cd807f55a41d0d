/*
 * Exercises downloading the Deep Theta row of the Relax list in MusicCategoryActivity from start
 * to finish. Files are fetched from a storage folder into the app's files dir; one test points the
 * firebase.storage.root property at a temp folder. The tests wait on the main looper until the
 * row's buttons change and compare file lengths with the stubs. They cover a full download, a file
 * missing from storage, a queue run with no progress listener, and a truncated local file.
 */
package com.garnevik.musicplayer;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garnevik.musicplayer.activity.MusicCategoryActivity;
import com.garnevik.musicplayer.utils.Constants;
import com.garnevik.musicplayer.utils.DownloadManager;
import com.garnevik.musicplayer.utils.ResourceToDownload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Download: a row whose files are in the storage folder only is downloaded and then plays.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The four files the row needs; each downloaded length is checked against its copy in
     * stubs/storage/resource.
     */
    private static final String[] THETA_FILES = {"theta_video.mp4", "theta_deep.sin", "theta_pad.mp3", "theta_rain.mp3"};

    private MusicCategoryActivity activity;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        // Option 0 is the list that holds Deep Theta.
        Constants.optionSelected = 0;
    }

    @After
    public void tearDown() {
        // Removes the temp storage root that one test sets, so later tests use the default root.
        System.clearProperty("firebase.storage.root");
    }

    private void openRelax() throws Exception {
        activity = Robolectric.buildActivity(MusicCategoryActivity.class).setup().get();
        AppTestSupport.awaitCatalogue();
        rows = (RecyclerView) activity.findViewById(R.id.rvCategory);
    }

    /**
     * The Deep Theta row; rows are sorted playable first, so it follows Alpha Calm.
     */
    private View thetaRow() {
        // findViewHolderForAdapterPosition gives a holder only for a laid-out row; the title check
        // stops the test if the sort puts another row at position 1.
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Deep Theta", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        return row;
    }

    private void awaitRow(final int buttonId) throws InterruptedException {
        AppTestSupport.idleUntil(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // thetaRow is looked up again on every poll, so a holder replaced by a rebind is
                // still read.
                return thetaRow().findViewById(buttonId).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void downloadFetchesTheFilesAndTheRowPlays() throws Exception {
        openRelax();
        assertEquals(View.VISIBLE, thetaRow().findViewById(R.id.btnDownload).getVisibility());
        assertEquals(View.GONE, thetaRow().findViewById(R.id.btnActionPlay).getVisibility());

        thetaRow().findViewById(R.id.btnDownload).performClick();
        // Waits, up to idleUntil's 10 s, until the row shows its play button.
        awaitRow(R.id.btnActionPlay);

        for (String name : THETA_FILES) {
            File file = new File(activity.getFilesDir(), name);
            assertEquals(name, new File("stubs/storage/resource", name).length(), file.length());
        }
        assertEquals(View.GONE, thetaRow().findViewById(R.id.btnDownload).getVisibility());
        assertEquals(View.GONE, thetaRow().findViewById(R.id.tvDownload).getVisibility());
    }

    @Test
    public void aFileMissingFromStorageFailsAndTheRowCanTryAgain() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        File resource = new File(storage, "resource");
        assertTrue(resource.mkdirs());
        for (String name : THETA_FILES) {
            if (!name.equals("theta_rain.mp3")) {
                Files.copy(new File("stubs/storage/resource", name).toPath(), new File(resource, name).toPath());
            }
        }
        // The temp folder lacks theta_rain.mp3, so one of the four fetches fails.
        System.setProperty("firebase.storage.root", storage.getPath());
        openRelax();

        thetaRow().findViewById(R.id.btnDownload).performClick();
        AppTestSupport.idleUntil(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                TextView status = (TextView) thetaRow().findViewById(R.id.tvDownload);
                // The status must both be visible and read Download failed.
                return status.getVisibility() == View.VISIBLE && status.getText().toString().equals("Download failed");
            }
        });
        View download = thetaRow().findViewById(R.id.btnDownload);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertTrue(download.isEnabled());
        assertEquals(View.GONE, thetaRow().findViewById(R.id.btnActionPlay).getVisibility());
    }

    @Test
    public void withNoOneListeningTheQueueRunsOnAndARebindFreesTheRow() throws Exception {
        openRelax();
        DownloadManager manager = DownloadManager.getInstance();
        manager.initDownloadProgressListener(null);
        for (String name : new String[]{"theta_deep.sin", "theta_pad.mp3"}) {
            ResourceToDownload resource = new ResourceToDownload(name, 0);
            // Row position 1 ties the queued files to the Deep Theta row.
            resource.setRowPos(1);
            manager.addQueue(resource);
        }
        // Rebinding row 1 makes its holder read the queue state: download disabled and the status
        // set to Queued.
        rows.getAdapter().notifyItemChanged(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(thetaRow().findViewById(R.id.btnDownload).isEnabled());
        assertEquals("Queued", ((TextView) thetaRow().findViewById(R.id.tvDownload)).getText().toString());

        manager.startDownload(activity);
        final File last = new File(activity.getFilesDir(), "theta_pad.mp3");
        AppTestSupport.idleUntil(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The wait is for theta_pad.mp3, the later of the two queued files, to reach its
                // full stub length.
                return last.length() == new File("stubs/storage/resource/theta_pad.mp3").length();
            }
        });
        // A second rebind after the run shows the row freed: download enabled and the status
        // hidden.
        rows.getAdapter().notifyItemChanged(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(thetaRow().findViewById(R.id.btnDownload).isEnabled());
        assertEquals(View.GONE, thetaRow().findViewById(R.id.tvDownload).getVisibility());
    }

    @Test
    public void aPartlyDownloadedTrackNeedsDownloadAgain() throws Exception {
        // A plain activity is started only to reach the app's files dir before the category screen
        // exists.
        File filesDir = Robolectric.setupActivity(android.app.Activity.class).getFilesDir();
        for (String name : THETA_FILES) {
            Files.copy(new File("stubs/storage/resource", name).toPath(), new File(filesDir, name).toPath());
        }
        // The last track the check meets is cut short.
        try (FileOutputStream out = new FileOutputStream(new File(filesDir, "theta_pad.mp3"))) {
            // 100 zero bytes replace theta_pad.mp3, so its length no longer matches the full file.
            out.write(new byte[100]);
        }
        openRelax();
        // The row must settle on offering download, with the play button hidden.
        awaitRow(R.id.btnDownload);
        assertEquals(View.GONE, thetaRow().findViewById(R.id.btnActionPlay).getVisibility());
    }
}
