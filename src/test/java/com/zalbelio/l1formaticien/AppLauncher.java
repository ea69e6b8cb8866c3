/*
 * Runs the app end to end under Robolectric and prints what a user would see, then saves
 * screenshots. It starts the stub server and opens the library screen. It polls the LibraryModel
 * until the library settles, walks the cover grid's view tree to print each cover and the
 * entitlement banner, signs in and prints the grid again. It then taps one cover by folio id and
 * builds the reader from the intent that tap recorded. The polling helper sleeps and also advances
 * the main looper's clock, so posted and delayed UI work runs while background threads finish.
 */
package com.zalbelio.l1formaticien;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalbelio.l1formaticien.folioview.FolioActivity;
import com.zalbelio.l1formaticien.library.CoverView;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Folio;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.PublisherServer;

/**
 * Starts the app (README: mvn -q test -Dtest=AppLauncher): the library screen against the stub
 * server, signed out then signed in, then the sample folio in the reader. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h900dp")
public class AppLauncher {

    /** Lets the app run (background work and the UI thread's clock) until the condition holds, 2 s at most */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass sleeps 10 ms of real time for background threads and advances the main looper
        // by 10 ms, so 200 passes come to about 2 s. A condition that never holds just ends the
        // loop, since nothing here asserts.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Recurses depth first into child groups. A cover with no folio prints nothing, and a matched
     * cover or banner is not descended into.
     */
    private static void describe(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CoverView && ((CoverView) child).getFolio() != null) {
                Folio folio = ((CoverView) child).getFolio();
                System.out.printf("  cover: %s (%s)%n", folio.getTitle(), folio.isViewable() ? "viewable" : "not viewable");
            } else if (child.getClass().getSimpleName().equals("EntitlementBannerView")) {
                System.out.println("  entitlement banner: " + (child.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            } else if (child instanceof ViewGroup) {
                describe((ViewGroup) child);
            }
        }
    }

    /**
     * Clicks every cover in the tree whose folio id matches, not just the first; a matched cover
     * is not searched further.
     */
    private static void tapCover(ViewGroup group, String folioId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CoverView && ((CoverView) child).getFolio() != null && ((CoverView) child).getFolio().getId().equals(folioId)) {
                child.performClick();
            } else if (child instanceof ViewGroup) {
                tapCover((ViewGroup) child, folioId);
            }
        }
    }

    /**
     * Draws the decor view into a bitmap of its current size, so the window must already be laid
     * out: a zero width or height makes createBitmap throw. PNG is lossless, so the quality
     * argument of 100 has no effect.
     */
    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + path);
    }

    @Test
    public void start() throws Exception {
        // The native graphics runtime sets itself up on first use: on this thread, before the app decodes in the background
        android.graphics.BitmapFactory.decodeFile("sample/folio/cover/page.png")
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4 * 768 * 1024));
        // Started before the library activity is built, so the activity's loading finds the server
        // up.
        PublisherServer.ensureStarted();
        final LibraryModel model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Waits until no state-changing operation is in flight and the model holds at least one
        // folio.
        waitFor(() -> model.getCurrentStateChangingOperation() == null && model.getFolios().values().size() > 0);
        System.out.println("Library screen, signed out:");
        describe((ViewGroup) library.findViewById(R.id.cover_grid));
        screenshot(library, "target/library.png");

        // Sign-in completes in the background, so the next step polls isSignedIn rather than
        // assuming it is done.
        model.signIn("reader@example.com", "secret");
        waitFor(() -> model.isSignedIn());
        System.out.println("Library screen, signed in as reader@example.com:");
        describe((ViewGroup) library.findViewById(R.id.cover_grid));

        // A tap on the viewable cover opens that folio (its folder is the sample folio) in the reader
        tapCover((ViewGroup) library.findViewById(R.id.cover_grid), "spring");
        // Under Robolectric the tap only records the intent, and the reader is built from it here
        // by hand. The result is null if the tap started nothing.
        Intent intent = shadowOf(library).getNextStartedActivity();
        FolioActivity reader = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
        // A condition that is never true always runs the full 2 s, which gives the reader time to
        // load the folio and its content.
        waitFor(() -> false);
        // The folio the reader is showing is read back from the FolioViewModel in the application
        // graph.
        Folio folio = (Folio) MainApplication.getApplication().getApplicationGraph()
                .get(com.zalbelio.l1formaticien.folioview.model.FolioViewModel.class).getCurrentFolio();
        System.out.println("Reader: " + folio.getTitle());
        for (Article article : folio.getArticles()) {
            System.out.printf("  article: %s (%d tiles, %d overlays)%n", article.getTitle(), article.getTiles().size(), article.getOverlays().size());
        }
        // Taken after the full wait, so the reader's content has had its 2 s to load.
        screenshot(reader, "target/folio.png");
    }
}
