/*
 * Drives the image editor under Robolectric with native graphics. Each test writes a three-band
 * PNG and starts the editor on its path. It then taps a tool in the editor's tool list and builds
 * the screen that tool starts, from the recorded intent. The helpers share two fields, the editor
 * and the last started intent, so openEditor must run before tapTool, and tapTool before result or
 * assertCancelReturnsNothing. result hands the screen's returned intent back to the editor, so
 * later taps see the edited image.
 */
package com.braterix.multicollage.imageedit.tools;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.multicollage.R;
import com.braterix.multicollage.imageedit.imageEdit.*;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** The editor's tool screens, each opened from the editor's tool list on a real image file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1200dp-h800dp-mdpi")
public class EditorToolsTest {
  /**
   * Set by openEditor and read by every helper below, so each test opens the editor first.
   */
  private ImageEditActivity editor;
  /**
   * The last activity-for-result the editor started, kept by tapTool so result can answer it and
   * assertCancelReturnsNothing can start the same screen again.
   */
  private IntentForResult started;

  @Before public void grant() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
  }

  /**
   * Polls up to 300 times, each round running 20 ms of queued main-looper work and sleeping 10 ms
   * of real time so work on other threads can move on; the final assert fails the test if the
   * condition is still false after about 6 seconds of looper time.
   */
  private static void await(BooleanSupplier done) {
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
    assertTrue(done.getAsBoolean());
  }

  /** A w x h image of three bands, red, green, blue: top to bottom when tall, else left to right. */
  private void openEditor(int w, int h) throws Exception {
    Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(image);
    int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
    for (int i = 0; i < 3; i++) {
      Paint paint = new Paint();
      paint.setColor(colors[i]);
      // For 100 x 300 the bands are rows 0..100, 100..200 and 200..300; for 300 x 200 they are
      // columns at the same offsets, and a square image also gets columns.
      if (h > w) canvas.drawRect(0, h * i / 3f, w, h * (i + 1) / 3f, paint);
      else canvas.drawRect(w * i / 3f, 0, w * (i + 1) / 3f, h, paint);
    }
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "in.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG keeps the band colours exact, which the pixel checks in the crop tests depend on.
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
        .putExtra("url", file.getAbsolutePath());
    // The editor gets the image only as a file path in the url extra; setup takes it through
    // create, start and resume.
    editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
  }

  /** Taps the editor's tool at index and builds the screen it starts for requestCode. */
  private <T extends Activity> T tapTool(int index, int requestCode, Class<T> screen) {
    RecyclerView tools = editor.findViewById(R.id.post_image_recycler_view);
    // Waits until all eight tool cells are laid out, so the view holder at the index exists.
    await(() -> tools.getChildCount() == 8);
    tools.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.item_edit_container).performClick();
    // Peeks so the wait does not consume the intent; the next line then takes it.
    await(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
    started = shadowOf(editor).getNextStartedActivityForResult();
    assertEquals(requestCode, started.requestCode);
    assertEquals(screen.getName(), started.intent.getComponent().getClassName());
    // The screen is built from the very intent the editor sent, so it sees the same extras.
    T tool = Robolectric.buildActivity(screen, started.intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return tool;
  }

  /** Waits for the screen's result, hands it to the editor and returns the saved image. */
  private Bitmap result(Activity tool) {
    // The screen finishes itself once it has saved, which may take more than one looper pass,
    // hence the wait.
    await(tool::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
    Intent data = shadowOf(tool).getResultIntent();
    Bitmap before = editor.currentBitmap;
    // receiveResult matches the pending request by its intent, so the editor handles it under the
    // tool's request code; the editor must then replace its current bitmap.
    shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, data);
    assertNotSame(before, editor.currentBitmap);
    // Reads the file the screen names in its url extra, so the saved file's size and pixels are
    // what the tests check.
    return BitmapFactory.decodeFile(data.getStringExtra("url"));
  }

  private void assertCancelReturnsNothing(Class<? extends Activity> screen, int cancelId) {
    // A fresh screen on the same intent, so cancel is checked apart from the changes just
    // confirmed.
    Activity again = Robolectric.buildActivity(screen, started.intent).setup().get();
    again.findViewById(cancelId).performClick();
    assertTrue(again.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    assertNull(shadowOf(again).getResultIntent());
  }

  private static void touch(View view, long time, int action, float x, float y) {
    // Uses time as both down time and event time, so callers set the spacing between events, which
    // the double tap in the crop test depends on.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
  }

  /** The image's rect on screen, in the crop container's coordinates. */
  private static RectF shown(ImageView image) {
    // Drawable bounds in its own pixels, mapped through the image matrix to where they are drawn;
    // a 100 x 300 drawable fitted to 360 wide gives 360 x 1080.
    RectF rect = new RectF(image.getDrawable().getBounds());
    image.getImageMatrix().mapRect(rect);
    return rect;
  }

  @Test public void adjustmentScreensShowImageDriveTheirFilterAndReturnResult() throws Exception {
    // Each row holds the screen class, request code, title string, the filter field the seek bar
    // drives, and that field's value at the bar's left end; rows follow the tool list from
    // position 1, position 0 being the crop tool.
    Object[][] screens = {
        {ImageSaturationActivity.class, 1002, R.string.post_image_saturation, "saturation", 0f},
        {ImageBrightnessActivity.class, 1003, R.string.post_image_brightness, "brightness", -1f},
        {ImageContrastActivity.class, 1005, R.string.post_image_contrast, "contrast", 0f},
        {ImageSharpenActivity.class, 1006, R.string.post_image_sharpen, "sharpness", -4f},
        {ImageVignetteActivity.class, 1007, R.string.post_image_vignette, "vignetteStart", 0f},
        {ImageHeighlightActivity.class, 1008, R.string.post_image_heighlight, "highlights", 0f},
        {ImageColorActivity.class, 1009, R.string.post_image_colour, "hue", -180f}};
    openEditor(300, 200);
    for (int i = 0; i < screens.length; i++) {
      @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) screens[i][0];
      Activity tool = tapTool(i + 1, (int) screens[i][1], screen);
      assertEquals(tool.getString((int) screens[i][2]),
          ((com.braterix.multicollage.activity.BaseActivity) tool).views.centerContainerTitleText.getText().toString());
      GPUImageView image = tool.findViewById(R.id.post_image);
      // The 300 x 200 image scaled to 360 wide keeps its 3:2 ratio: 200 * 360 / 300 = 240 high.
      assertEquals(360, image.getLayoutParams().width);
      assertEquals(240, image.getLayoutParams().height);

      View bar = tool.findViewById(R.id.imageSaturationSeekBar);
      // A press at x 0 puts the bar at its minimum, so the filter field, read by reflection from
      // the filter instance, must hold the row's lowest value.
      touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 10);
      assertEquals((String) screens[i][3], (float) screens[i][4], (float) ReflectionHelpers.getField(image.getFilter(), (String) screens[i][3]), 1e-4f);

      tool.findViewById(R.id.activity_image_saturation_confirm).performClick();
      // The adjustment keeps the image size, so the saved file is still 300 wide.
      assertEquals(300, result(tool).getWidth());
      assertCancelReturnsNothing(screen, R.id.activity_image_saturation_cancel);
    }
  }

  /** The height of the filter strip's first preview after Original, or -1 while there is none. */
  private int previewHeight() {
    // Position 1, since position 0 is the Original cell.
    RecyclerView.ViewHolder cell = ((RecyclerView) editor.findViewById(R.id.post_image_recycler_view))
        .findViewHolderForAdapterPosition(1);
    ImageView image = cell == null ? null : cell.itemView.findViewById(R.id.item_filter_image);
    // Returns -1 while the cell or its bitmap is not there yet, so await keeps polling until
    // previews are built.
    return image != null && image.getDrawable() instanceof BitmapDrawable
        ? ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() : -1;
  }

  @Test public void afterACropPreviewsAndTheNextCropStartFromTheCroppedImage() throws Exception {
    openEditor(100, 300);
    // Opens the filter strip so its previews are made from the uncropped 100 x 300 image.
    editor.findViewById(R.id.post_image_dress_container).performClick();
    // 282 here and 94 after the crop: a third, matching the image going from 300 to 100 tall.
    await(() -> previewHeight() == 282);
    editor.findViewById(R.id.post_image_editor_container).performClick();
    ImageClipActivity crop = tapTool(0, 1004, ImageClipActivity.class);
    crop.findViewById(R.id.comm_done).performClick();
    assertEquals(100, result(crop).getHeight(), 1);

    editor.findViewById(R.id.post_image_dress_container).performClick();
    await(() -> previewHeight() == 94);
    editor.findViewById(R.id.post_image_editor_container).performClick();
    crop = tapTool(0, 1004, ImageClipActivity.class);
    // The second crop screen must get the cropped 100-high image, not the first file.
    assertEquals(100, ((ImageView) crop.findViewById(R.id.clip_image_view)).getDrawable().getIntrinsicHeight(), 1);
  }

  @Test public void cropOfTallImageMovesZoomsAndSavesThePartUnderTheWindow() throws Exception {
    openEditor(100, 300);
    ImageClipActivity crop = tapTool(0, 1004, ImageClipActivity.class);
    ImageView image = crop.findViewById(R.id.clip_image_view);
    View window = crop.findViewById(R.id.clip_bounds_view);
    // The image's width fills the 360px window, its middle band under it.
    assertEquals(360, shown(image).width(), 0.5f);
    assertEquals(window.getTop() + 180, shown(image).centerY(), 0.5f);

    long t = SystemClock.uptimeMillis();
    // Two taps 150 ms apart at one point, which must zoom the image past its 360 fit.
    touch(image, t, MotionEvent.ACTION_DOWN, 180, 300);
    touch(image, t + 50, MotionEvent.ACTION_UP, 180, 300);
    touch(image, t + 150, MotionEvent.ACTION_DOWN, 180, 300);
    touch(image, t + 200, MotionEvent.ACTION_UP, 180, 300);
    assertTrue(shown(image).width() > 361);
    crop.findViewById(R.id.comm_reset).performClick();
    assertEquals(360, shown(image).width(), 0.5f);
    // Full view fits the whole 100 x 300 image into the window, so its 300 side becomes 360 and it
    // shows 120 wide.
    crop.findViewById(R.id.photo_full_view).performClick();
    assertEquals(360, shown(image).height(), 0.5f);
    crop.findViewById(R.id.comm_reset).performClick();

    // Dragged far down, the image stops with its top band under the window.
    t += 1000;
    // Moves 1000 px down in total; the view must stop the image with its top at the window top.
    touch(image, t, MotionEvent.ACTION_DOWN, 180, 300);
    touch(image, t + 20, MotionEvent.ACTION_MOVE, 180, 350);
    touch(image, t + 40, MotionEvent.ACTION_MOVE, 180, 1300);
    touch(image, t + 60, MotionEvent.ACTION_UP, 180, 1300);
    assertEquals(window.getTop(), shown(image).top, 0.5f);

    crop.findViewById(R.id.comm_done).performClick();
    Bitmap saved = result(crop);
    assertEquals(100, saved.getWidth(), 1);
    assertEquals(100, saved.getHeight(), 1);
    // Only the top third, the red band, lies under the square window, so the saved 100 x 100 image
    // is red at its centre.
    assertEquals(Color.RED, saved.getPixel(50, 50));
  }

  @Test public void cropOfWideImageInFullViewSavesWholeImageAndCancelReturnsNothing() throws Exception {
    openEditor(300, 100);
    ImageClipActivity crop = tapTool(0, 1004, ImageClipActivity.class);
    ImageView image = crop.findViewById(R.id.clip_image_view);
    // A wide image first fills the window by height, 100 scaled to 360.
    assertEquals(360, shown(image).height(), 0.5f);
    crop.findViewById(R.id.photo_full_view).performClick();
    assertEquals(360, shown(image).width(), 0.5f);

    crop.findViewById(R.id.comm_done).performClick();
    Bitmap saved = result(crop);
    // In full view the window covers the whole image, so the saved file is the full 300 x 100.
    assertEquals(300, saved.getWidth(), 1);
    assertEquals(100, saved.getHeight(), 1);
    // x 20 lies in the red band 0..100 and x 280 in the blue band 200..300.
    assertEquals(Color.RED, saved.getPixel(20, 50));
    assertEquals(Color.BLUE, saved.getPixel(280, 50));
    assertCancelReturnsNothing(ImageClipActivity.class, R.id.comm_cancel);
  }
}
