/*
 * Follows one published tour revision's download job through DownloadManager. Asking for the job
 * with true returns none, and asking with false creates a Suspended job. resume and suspend move
 * it between Running and Suspended. Resumed again, it must reach Completed with progress 1, write
 * the tour's four WAV files under Media/tour-old-harbour, and mark the revision as having both
 * contents and files.
 */
package com.belvevan.detour.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.apiclient.models.TourRevision;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.store.TourStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** A tour revision's download job (J11): made only when asked for, paused, resumed. */
public class DownloadJobTest extends AppTest {

    @Test
    public void aJobIsMadeOnlyWhenAskedForAndAPausedJobFinishesWhenResumed() {
        host.launch(null);
        host.tap("Old Harbour Walk");
        host.tap("Free");
        TourRevision revision = TourStore.INSTANCE.tourForIdentifier("tour-old-harbour").publishedRevision();

        assertNull(DownloadManager.INSTANCE.downloadJobForTourRevision(revision, true));
        // The second lookup with true still finds nothing, which shows the first lookup created no
        // job.
        assertNull(DownloadManager.INSTANCE.downloadJobForTourRevision(revision, true));
        MultiSceneDownloadJob job = DownloadManager.INSTANCE.downloadJobForTourRevision(revision, false);
        assertNotNull(job);
        assertEquals(DownloadJobState.Suspended, job.state());

        job.resume();
        assertEquals(DownloadJobState.Running, job.state());
        job.suspend();
        // Queued main-looper work runs before the state is read, so a suspension that completes
        // later is still seen.
        host.settle();
        assertEquals(DownloadJobState.Suspended, job.state());

        job.resume();
        // The deadline is 30 s of real time, and each pass settles 100 ms of simulated clock. A
        // timeout leaves the loop without failing, and the assertion below then reports it as the
        // wrong state.
        long giveUp = System.nanoTime() + 30_000_000_000L;
        while (job.state() != DownloadJobState.Completed && System.nanoTime() < giveUp) host.settle(100);
        assertEquals(DownloadJobState.Completed, job.state());
        // A delta of 0 means progress must be exactly 1.
        assertEquals(1f, job.progress(), 0f);
        File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Media/tour-old-harbour");
        // containsAll lets the directory hold other files besides these four.
        assertTrue(Arrays.asList(media.list()).containsAll(Arrays.asList("welcome.wav", "fish-market.wav", "lighthouse-view.wav", "goodbye.wav")));
        assertEquals(TourRevision.DownloadState.CONTENTS_AND_FILES, revision.getDownloadState());
    }
}
