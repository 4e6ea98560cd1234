package hass.kortoba.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hass.kortoba.screenrecorder.activities.FullScreenVideoActivity;
import hass.kortoba.screenrecorder.activities.GalleryActivity;
import hass.kortoba.screenrecorder.editphotos.EditImageActivity;
import hass.kortoba.screenrecorder.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private GalleryActivity gallery;

    @Before
    public void forgetTheLastTestsStorage() throws ReflectiveOperationException {
        // FileProvider keeps its roots for the process; each test has new external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    /** A recording in the app's folder: an .mp4 that the player knows to last 65 s, or any other file. */
    private static File recording(String name, int bytes, long modified) throws IOException {
        File file = new File(FileUtils.getFolderPath(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        file.setLastModified(modified);
        if (name.endsWith(".mp4")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                    new ShadowMediaPlayer.MediaInfo(65000, 0));
        }
        return file;
    }

    private RecyclerView openGallery() {
        gallery = Screens.tapToOpen(Screens.launchApp(), R.id.btnGallery, GalleryActivity.class);
        // The selection list comes 100 ms after the files.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return gallery.findViewById(R.id.rvGallery);
    }

    private static View row(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the app's background threads, running what they hand to the main thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFilesOf10KbAndMoreNewestFirstInThreeColumns() throws Exception {
        File small = recording("video_small.mp4", 10239, 3000);
        recording("video_old.mp4", 10240, 1000);
        recording("picture_new.jpg", 20000, 2000);
        RecyclerView grid = openGallery();

        assertFalse(small.exists());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getChildCount());
        assertEquals("picture_new.jpg", text(row(grid, 0), R.id.tvName));
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.ivPlay).getVisibility());
        View video = row(grid, 1);
        assertEquals("video_old.mp4", text(video, R.id.tvName));
        assertEquals(View.VISIBLE, video.findViewById(R.id.ivPlay).getVisibility());
        waitFor(() -> text(video, R.id.tvDuration).equals("01:05"));
    }

    @Test
    public void deleteModeRemovesAFileFromDiskAndGrid() throws Exception {
        File first = recording("video_1.mp4", 10240, 3000);
        File second = recording("video_2.mp4", 10240, 2000);
        File third = recording("video_3.mp4", 10240, 1000);
        RecyclerView grid = openGallery();
        assertEquals(View.INVISIBLE, row(grid, 0).findViewById(R.id.ivRemove).getVisibility());

        gallery.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(grid, 0).findViewById(R.id.ivRemove).performClick();
        for (int i = 0; i < 500 && first.exists(); i++) Thread.sleep(10);
        Thread.sleep(100);
        // The grid's lists change on the main thread alone, where the grid reads them.
        assertEquals(3, grid.getAdapter().getItemCount());
        // The next row's remove, tapped before the rows are bound again.
        row(grid, 1).findViewById(R.id.ivRemove).performClick();

        waitFor(() -> !second.exists() && grid.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, grid.getChildCount());
        assertEquals("video_3.mp4", text(grid.getChildAt(0), R.id.tvName));
        assertTrue(third.exists());
    }

    @Test
    public void aRowBoundAgainToAnotherVideoShowsThatVideosDuration() throws Exception {
        recording("video_old.mp4", 10240, 1000);
        CountDownLatch go = new CountDownLatch(1);
        Thread[] slow = new Thread[1];
        // The first duration read, the old video's, is still going when its row is bound again.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            if (Thread.currentThread() != Looper.getMainLooper().getThread() && slow[0] == null) {
                slow[0] = Thread.currentThread();
                try {
                    go.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        MainActivity main = Screens.launchApp();
        main.findViewById(R.id.btnGallery).performClick();
        ActivityController<GalleryActivity> screen =
                Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView grid = screen.get().findViewById(R.id.rvGallery);
        waitFor(() -> slow[0] != null);

        // A 30 s recording made while the gallery is away comes first when it is back.
        File newer = recording("video_new.mp4", 10240, 2000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(newer.getPath())),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> text(row(grid, 0), R.id.tvDuration).equals("00:30"));
        go.countDown();
        slow[0].join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:30", text(row(grid, 0), R.id.tvDuration));
    }

    @Test
    public void shareModeSendsTheTickedFilesOnTheSecondTap() throws Exception {
        recording("video_1.mp4", 10240, 2000);
        File second = recording("video_2.mp4", 10240, 1000);
        RecyclerView grid = openGallery();

        gallery.findViewById(R.id.btnShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(grid, 1).performClick();
        gallery.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> sent = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, sent.size());
        assertEquals(FileProvider.getUriForFile(gallery, "hass.kortoba.screenrecorder.provider", second), sent.get(0));
        assertFalse(gallery.findViewById(R.id.btnShare).isSelected());
    }

    @Test
    public void eachModeRefusesTheOtherWhileItIsOn() throws Exception {
        recording("video_1.mp4", 10240, 1000);
        openGallery();
        View delete = gallery.findViewById(R.id.btnDelete);
        View share = gallery.findViewById(R.id.btnShare);

        delete.performClick();
        share.performClick();
        assertFalse(share.isSelected());
        assertEquals(gallery.getString(R.string.you_are_in_delete_mode), ShadowToast.getTextOfLatestToast());

        delete.performClick();
        share.performClick();
        delete.performClick();
        assertFalse(delete.isSelected());
        assertTrue(share.isSelected());
        assertEquals(gallery.getString(R.string.you_are_in_share_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoRowPlaysTheRecordingInALoopWithItsControls() throws Exception {
        recording("video_1.mp4", 10240, 1000);
        RecyclerView grid = openGallery();
        row(grid, 0).performClick();
        FullScreenVideoActivity player = Screens.open(gallery, FullScreenVideoActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        ImageView play = player.findViewById(R.id.ivPlay);
        TextView time = player.findViewById(R.id.tvTime);
        assertTrue(play.isSelected());
        waitFor(() -> time.getText().toString().equals("0:00 / 1:05"));

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        waitFor(() -> time.getText().toString().equals("0:32 / 1:05"));

        play.performClick();
        assertFalse(play.isSelected());
        player.finish();
    }

    @Test
    public void aPictureRowShowsThePictureAndSharesIt() throws Exception {
        File picture = new File(FileUtils.getFolderPath(), "picture.jpg");
        BufferedImage noise = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 100; y++) noise.setRGB(x, y, random.nextInt());
        ImageIO.write(noise, "jpg", picture);
        RecyclerView grid = openGallery();

        row(grid, 0).performClick();
        EditImageActivity viewer = Screens.open(gallery, EditImageActivity.class);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.ivImage)).getDrawable();
        assertEquals(200, shown.getBitmap().getWidth());

        viewer.findViewById(R.id.btnShare).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileProvider.getUriForFile(viewer, "hass.kortoba.screenrecorder.provider", picture),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
