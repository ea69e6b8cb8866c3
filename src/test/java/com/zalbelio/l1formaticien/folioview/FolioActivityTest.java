/*
 * Drives FolioActivity through Robolectric, opening a folio either from a folder path under
 * "folio_dir" or from the library by "folioId". The tests cover revealing the cover, toggling the
 * HUD, using the contents drawer and menu, and finishing on missing or unreadable folios. They
 * also cover orientation requests, storage being unmounted, saving on pause, recreating for a new
 * folio, and telling a swipe from the end of a pinch. waitFor advances work posted to the main
 * looper or run on other threads by idling the looper in small steps until a condition holds or
 * ten seconds pass. libraryFolio saves folios to the database first, reaching each folio's private
 * modification key by reflection.
 */
package com.zalbelio.l1formaticien.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalbelio.l1formaticien.LibraryActivity;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.foliomodel.SupportedOrientations;
import com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureDetectorTest;
import com.zalbelio.l1formaticien.folioview.view.FolioDrawerLayout;
import com.zalbelio.l1formaticien.model.ContentImpl;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;
import com.zalbelio.l1formaticien.utils.ModificationKey;
import com.zalbelio.l1formaticien.utils.StorageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FolioActivityTest {
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Only builds the controller; callers choose how far through the lifecycle to go, which the
     * tests expecting a finish inside onCreate rely on.
     */
    private static ActivityController<FolioActivity> build(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class).putExtra(key, value);
        return Robolectric.buildActivity(FolioActivity.class, intent);
    }

    private static FolioActivity start(String key, String value) {
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // fully on screen.
        return build(key, value).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is ten seconds of wall-clock time; each pass advances the main looper's clock
        // by 50 ms and sleeps 10 ms so other threads can progress between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Robolectric does not draw, so the drawer's slide is stepped here. */
    private static void waitForDrawer(FolioDrawerLayout root, boolean open) throws InterruptedException {
        // Each pass calls computeScroll to step the slide; opening is done once the drawer reports
        // open, and closing once it is no longer visible at all, since a drawer still sliding shut
        // counts as visible.
        waitFor(() -> {
            root.computeScroll();
            return open ? root.isDrawerOpen(Gravity.LEFT) : !root.isDrawerVisible(Gravity.LEFT);
        });
        // Lets the drawer post its idle state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(FolioActivity activity) {
        // Down and up land at the same point 50 ms apart, well inside a tap; the 500 ms of looper
        // time outlasts the double-tap window so the single tap is confirmed.
        long t = SystemClock.uptimeMillis();
        // Through the views: a touch the article leaves goes on to the activity's gesture detector.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A viewable library folio on the given volume: installed from the sample folio, or with no folder but the orientations given. */
    private static void libraryFolio(String id, String volumeId, SupportedOrientations withoutFolder) throws Exception {
        Folio folio = new Folio(id);
        // Every setter below takes the folio's modification key, which ContentImpl keeps private,
        // so reflection reads it.
        Field keyField = ContentImpl.class.getDeclaredField("modificationKey");
        keyField.setAccessible(true);
        ModificationKey key = (ModificationKey) keyField.get(folio);
        FolioDescriptor d = new FolioDescriptor();
        d.title = "From the library";
        d.viewable = true;
        d.installedVersion = 1;
        // With no orientation given, the root is the sample folder's file URI and both
        // orientations are allowed; otherwise the root is null, leaving no folder, and only the
        // given orientations are recorded.
        d.rootUri = withoutFolder == null ? new File("sample/folio").toURI().toString() : null;
        folio.updateWith(key, d);
        folio.setSupportedOrientations(key, withoutFolder == null ? SupportedOrientations.BOTH : withoutFolder);
        folio.setVolumeId(key, volumeId);
        // Stores the folio so the activity can find it by its id.
        folio.persist();
    }

    @Test
    public void readsAFolioDirectoryAndNavigatesThroughTheContents() throws Exception {
        // Opened straight from the sample folder, without the library.
        FolioActivity activity = start("folio_dir", new File("sample/folio").getAbsolutePath());
        // The content view's first child is the drawer layout, whose first child is the article
        // container and second the contents list.
        FolioDrawerLayout root = (FolioDrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup article = (ViewGroup) root.getChildAt(0);
        ListView toc = (ListView) root.getChildAt(1);
        // The cover: its page tile and four overlays, revealed once all are ready.
        waitFor(() -> article.getVisibility() == View.VISIBLE);
        assertEquals(5, article.getChildCount());
        // The contents list holds one title per article, three in all.
        assertEquals(3, toc.getAdapter().getCount());
        assertEquals("Gallery", toc.getAdapter().getItem(2));

        // A tap toggles the HUD, which carries the titles.
        assertFalse(activity.getActionBar().isShowing());
        tap(activity);
        assertTrue(activity.getActionBar().isShowing());
        assertEquals("Cover", activity.getActionBar().getSubtitle());

        // The options menu is built by hand on a RoboMenu so item visibility can be read; on the
        // cover, back is hidden.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_back).isVisible());
        // The contents item opens the drawer, the menu key closes it, and a second press reopens
        // it, so the key toggles the drawer.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_contents));
        waitForDrawer(root, true);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        waitForDrawer(root, false);

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        waitForDrawer(root, true);
        // Clicking the second row moves to article index 1; the wait needs both the index and the
        // story's three views, and choosing an article also closes the drawer.
        toc.performItemClick(toc, 1, 1);
        // The story: its HTML tile, a button and a web view.
        waitFor(() -> activity._navigationController.getCurrentArticleIndex() == 1 && article.getChildCount() == 3);
        waitForDrawer(root, false);
        // Once away from the cover, back becomes visible.
        assertTrue(menu.findItem(R.id.action_back).isVisible());

        // Back returns to the cover, with five views again and focus index 0 saved in the folio's
        // scroll position, and back is hidden once more.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_back));
        waitFor(() -> article.getChildCount() == 5);
        assertEquals(0, activity._viewModel.getCurrentFolio().getScrollPosition().getFocusIndex());
        assertFalse(menu.findItem(R.id.action_back).isVisible());

        // About shows the folio id and the current article id in an alert dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        String about = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(about, about.contains("Folio ID: sample-folio") && about.contains("Article ID: cover"));

        // Home starts the library with FLAG_ACTIVITY_CLEAR_TOP, which brings an existing library
        // activity forward and finishes any activities above it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent library = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        assertTrue((library.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void opensAViewableLibraryFolio() throws Exception {
        // Saved with a real folder on internal storage; the activity looks it up by id and stays
        // open.
        libraryFolio("library-folio", StorageUtils.INTERNAL, null);
        FolioActivity activity = start("folioId", "library-folio");
        assertFalse(activity.isFinishing());
        assertEquals("library-folio", activity._viewModel.getCurrentFolio().getId());
        // Its articles come from the manifest in its folder.
        ViewGroup article = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        waitFor(() -> article.getVisibility() == View.VISIBLE);
        assertEquals(3, activity._viewModel.getCurrentFolio().getArticles().size());
        assertEquals(5, article.getChildCount());
    }

    @Test
    public void aMissingFolioOrAManifestThatIsNotXmlFinishes() throws Exception {
        // An activity finishing in onCreate is never resumed.
        assertTrue(build("folioId", "no-such-folio").create().get().isFinishing());
        // A folder whose Folio.xml holds plain text also makes the activity finish during create.
        File dir = _tmp.newFolder("broken");
        Files.write(new File(dir, "Folio.xml").toPath(), "not xml".getBytes("UTF-8"));
        assertTrue(build("folio_dir", dir.getAbsolutePath()).create().get().isFinishing());
    }

    @Test
    public void orientationRules() throws Exception {
        // The library reads its folios once, at its first use.
        libraryFolio("unreadable", StorageUtils.INTERNAL, SupportedOrientations.NONE);
        libraryFolio("portrait", StorageUtils.INTERNAL, null);
        assertTrue(build("folioId", "unreadable").create().get().isFinishing());
        // Idling delivers the toast posted while finishing, which carries the unreadable-content
        // message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.folioUnreadableContent), ShadowToast.getTextOfLatestToast());

        // A folio whose manifest says portrait, on a landscape device, asks for portrait at its first open and waits for the rotation.
        RuntimeEnvironment.setQualifiers("+land");
        FolioActivity activity = build("folioId", "portrait").create().get();
        assertFalse(activity.isFinishing());
        // The activity asks for sensor portrait and, until the rotation arrives, adds no views to
        // its content.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void storageGoingAwayFinishes() throws Exception {
        // External storage counts as mounted while both folios are saved and opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        libraryFolio("internal", StorageUtils.INTERNAL, null);
        libraryFolio("external", StorageUtils.EXTERNAL, null);
        FolioActivity internal = start("folioId", "internal");
        // A mount broadcast leaves a folio on internal storage open.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(internal.isFinishing());

        FolioActivity activity = start("folioId", "external");
        // Marking external storage unmounted and broadcasting it finishes the activity showing the
        // folio stored there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parseErrorToastsAndFinishes() throws Exception {
        // The manifest is valid but the article's Article.xml breaks off mid-tag, so the failure
        // only appears once the article is read after start-up; hence the wait for finishing
        // rather than a check right after start.
        File dir = _tmp.newFolder("folio");
        Files.write(new File(dir, "Folio.xml").toPath(), "<folio id='f'><article id='a'/></folio>".getBytes("UTF-8"));
        new File(dir, "a").mkdir();
        Files.write(new File(dir, "a/Article.xml").toPath(), "<article><tile".getBytes("UTF-8"));
        FolioActivity activity = start("folio_dir", dir.getAbsolutePath());
        waitFor(activity::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.folioUnreadableContent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausePersistsTheFolioAndAnotherFolioRecreates() throws Exception {
        libraryFolio("other", StorageUtils.INTERNAL, null);
        // Another library folio is saved first so a new intent can name it.
        ActivityController<FolioActivity> controller = build("folio_dir", new File("sample/folio").getAbsolutePath()).setup();
        FolioActivity activity = controller.get();
        // Pausing saves the sample folio; the DAO is polled by id because the row may not be there
        // yet when pause returns.
        controller.pause();
        waitFor(() -> {
            try {
                return Folio.getDao().queryForId("sample-folio") != null;
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });

        controller.resume();
        // A new intent naming a different folio replaces the activity's intent and then recreates
        // it: the old instance is destroyed and the controller holds a new one.
        controller.newIntent(new Intent().putExtra("folioId", "other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("other", activity.getIntent().getStringExtra("folioId"));
        assertTrue(activity.isDestroyed() && controller.get() != activity);
    }

    private static void touch(FolioActivity activity, int action, long t, float... xs) {
        // Sends straight to onTouchEvent, skipping view dispatch, with events built by the gesture
        // detector test's helper.
        activity.onTouchEvent(FolioViewGestureDetectorTest.event(action, t, xs));
    }

    @Test
    public void aSwipeTurnsThePageButTheFlingEndingAPinchDoesNot() throws Exception {
        FolioActivity activity = start("folio_dir", new File("sample/folio").getAbsolutePath());
        // Pointer index 1 shifted into the action's pointer-index bits, used for the second
        // finger's down and up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Fingers 300->60 and 400->380: the second lifts, the first slides on fast and lifts.
        touch(activity, MotionEvent.ACTION_DOWN, 0, 300);
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | second, 10, 300, 400);
        touch(activity, MotionEvent.ACTION_MOVE, 20, 250, 390);
        touch(activity, MotionEvent.ACTION_MOVE, 30, 200, 380);
        touch(activity, MotionEvent.ACTION_POINTER_UP | second, 40, 200, 380);
        touch(activity, MotionEvent.ACTION_MOVE, 50, 120);
        touch(activity, MotionEvent.ACTION_MOVE, 60, 60);
        touch(activity, MotionEvent.ACTION_UP, 70, 60);
        // The moves end in a fast slide left by the first finger alone, yet the page stays at
        // article 0 because the gesture began as a pinch.
        assertEquals(0, activity._navigationController.getCurrentArticleIndex());

        // Half a second of looper time lets the pinch's scaling state run out; the clean swipe
        // that follows, 300 to 60 in 30 ms, moves to article 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(activity, MotionEvent.ACTION_DOWN, 1000, 300);
        touch(activity, MotionEvent.ACTION_MOVE, 1010, 200);
        touch(activity, MotionEvent.ACTION_MOVE, 1020, 60);
        touch(activity, MotionEvent.ACTION_UP, 1030, 60);
        assertEquals(1, activity._navigationController.getCurrentArticleIndex());
    }
}
