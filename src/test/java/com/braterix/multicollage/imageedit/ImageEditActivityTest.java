/*
 * Robolectric checks of ImageEditActivity on an mdpi screen, where 1 dp equals 1 px, so box sizes
 * compare directly with pixel counts. Image loading, filter thumbnails and saving run off the main
 * thread, so every step waits through await, which alternates looper time and real sleep. The
 * helpers build PNG files, open the editor, switch to the filter strip and read the strip's labels
 * with the marked one in brackets. The tests cover fitting, remote loading, the two strips, the
 * saved filter order, the manager round trip, saving with and without permission, images that
 * cannot be loaded, and the exit dialog.
 */
package com.braterix.multicollage.imageedit;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.multicollage.R;
import com.braterix.multicollage.ShareActivity;
import com.braterix.multicollage.adapter.FilterPrefs;
import com.braterix.multicollage.imageedit.imageEdit.ImageClipActivity;
import com.braterix.multicollage.imageedit.imageEdit.ImageEditActivity;
import com.braterix.multicollage.imageedit.imageEdit.ImageFilterManagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo editor started as the home screen starts it: an intent with the image's "url". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1200dp-h800dp-mdpi")
public class ImageEditActivityTest {
  /**
   * The editor's working directory under the cache; the tests expect it to be gone after Done and
   * after confirming exit.
   */
  private final File editCache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_edit");

  @Before public void clearSavedStrip() {
    // Resets the shared strip preference so one test's manager choice does not carry into the
    // next.
    FilterPrefs.getInstance().saveFilters("0000", "");
  }

  /**
   * Tries up to 300 times, each time running 20 ms of main-looper time and sleeping 10 ms so
   * background threads can finish. It fails if the condition is still false after the last try.
   */
  private static void await(BooleanSupplier done) {
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
    assertTrue(done.getAsBoolean());
  }

  /**
   * Writes a blank w×h PNG into the files directory and returns its absolute path for use as
   * "url".
   */
  private static String png(String name, int w, int h) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getAbsolutePath();
  }

  /**
   * Loading is asynchronous, so the editor counts as open only once post_image holds a
   * BitmapDrawable.
   */
  private static ImageEditActivity open(String url) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class).putExtra("url", url);
    ImageEditActivity a = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
    await(() -> ((ImageView) a.findViewById(R.id.post_image)).getDrawable() instanceof BitmapDrawable);
    return a;
  }

  /**
   * Opens a 300×200 image, switches to the filter tab and waits until the strip shows the expected
   * number of cells.
   */
  private static ImageEditActivity openOnFilters(int cells) throws Exception {
    ImageEditActivity a = open(png("p.png", 300, 200));
    a.findViewById(R.id.post_image_dress_container).performClick();
    await(() -> strip(a).getChildCount() == cells);
    return a;
  }

  private static RecyclerView strip(Activity a) {
    return a.findViewById(R.id.post_image_recycler_view);
  }

  private static View cell(Activity a, int position) {
    return strip(a).findViewHolderForAdapterPosition(position).itemView;
  }

  /** The strip's labels in order, with the label of each marked cell in brackets. */
  private static String labels(Activity a, int textId) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < strip(a).getAdapter().getItemCount(); i++) {
      TextView text = cell(a, i).findViewById(textId);
      // A cell counts as marked when its text has the primary colour; for example, "[Original]
      // Sepia" means only Original is marked.
      boolean marked = text.getCurrentTextColor() == a.getResources().getColor(R.color.colorPrimary);
      sb.append(marked ? "[" + text.getText() + "]" : text.getText()).append(' ');
    }
    return sb.toString().trim();
  }

  @Test public void localImageIsFittedInto360dpBoxUnderTitleBar() throws Exception {
    ImageEditActivity a = open(png("p.png", 300, 200));
    ImageView image = a.findViewById(R.id.post_image);
    // A 300×200 image fitted into the 360 box scales by 1.2 to 360×240.
    assertEquals(360, image.getLayoutParams().width);
    assertEquals(240, image.getLayoutParams().height);
    // The view holds the original bitmap object itself, so the fit comes from the layout size, not
    // from a scaled copy.
    assertSame(a.originalBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    assertEquals("Edit", a.views.centerContainerTitleText.getText().toString());
    assertEquals("Done", a.views.rightContainerTitleText.getText().toString());
  }

  @Test public void httpUrlIsLoadedThroughImageLoader() throws Exception {
    String url = "http://example.com/p.png";
    // Placing the PNG in the image loader's disk cache under the URL lets the editor load it
    // without any network.
    ImageLoader.getInstance().getDiskCache().save(url, new FileInputStream(png("h.png", 200, 300)), null);
    ImageEditActivity a = open(url);
    ImageView image = a.findViewById(R.id.post_image);
    assertEquals(200, a.originalBitmap.getWidth());
    assertEquals(240, image.getLayoutParams().width);
    // A 200×300 portrait image scales by 1.2 to 240×360.
    assertEquals(360, image.getLayoutParams().height);

    // Crop opens the image saved from the editor, not the URL.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // The permission must be granted first, because tools need to save the image before they open.
    await(() -> strip(a).getChildCount() == 8);
    cell(a, 0).findViewById(R.id.item_edit_container).performClick();
    await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
    Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
    ImageClipActivity clip = Robolectric.buildActivity(ImageClipActivity.class, crop).setup().get();
    // A width of 200 matches the downloaded bitmap, not its 240 px display size.
    assertEquals(200, ((ImageView) clip.findViewById(R.id.clip_image_view)).getDrawable().getIntrinsicWidth());
  }

  @Test public void tabsSwapToolsAndFilterStripWithThumbnails() throws Exception {
    ImageEditActivity a = open(png("p.png", 300, 200));
    await(() -> strip(a).getChildCount() == 8);
    assertEquals("Crop Saturation Brightness Contrast Sharpen Vignette Highlight Colour",
        labels(a, R.id.item_edit_text));
    a.findViewById(R.id.post_image_dress_container).performClick();
    assertTrue(a.findViewById(R.id.post_image_dress_container).isSelected());
    assertFalse(a.findViewById(R.id.post_image_editor_container).isSelected());
    assertEquals("Filter", a.views.centerContainerTitleText.getText().toString());
    await(() -> strip(a).getChildCount() == 6);
    assertEquals("[Original] Sepia Mono Invert Poster Manage", labels(a, R.id.item_filter_text));
    for (int i = 0; i < 5; i++) {
      // A copy that is never reassigned is needed because the lambda can only capture an
      // effectively final variable.
      int cellIndex = i;
      // Thumbnails load one by one; only the five filter cells have images, and Manage has none.
      await(() -> ((ImageView) cell(a, cellIndex).findViewById(R.id.item_filter_image)).getDrawable() instanceof BitmapDrawable);
    }
    // Opening the filter strip with nothing saved stores the four default codes.
    assertEquals("48,49,50,51", FilterPrefs.getInstance().getFilters("0000"));
    a.findViewById(R.id.post_image_editor_container).performClick();
    assertTrue(a.findViewById(R.id.post_image_editor_container).isSelected());
    await(() -> strip(a).getChildCount() == 8);
  }

  @Test public void savedStripIsShownAfterOriginal() throws Exception {
    // The empty middle entry is skipped, so the strip shows 50 then 49 after Original, plus
    // Manage: four cells.
    FilterPrefs.getInstance().saveFilters("0000", "50,,49");
    ImageEditActivity a = openOnFilters(4);
    assertEquals("[Original] Invert Mono Manage", labels(a, R.id.item_filter_text));
  }

  @Test public void tappingFilterAppliesAndMarksItTappingItAgainDoesNothing() throws Exception {
    ImageEditActivity a = openOnFilters(6);
    // Cell 1 is Sepia; applying it shows a progress dialog until the filtered bitmap is ready.
    cell(a, 1).findViewById(R.id.item_filter_image_container).performClick();
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    await(() -> !progress.isShowing());
    assertEquals("Original [Sepia] Mono Invert Poster Manage", labels(a, R.id.item_filter_text));
    ImageView image = a.findViewById(R.id.post_image);
    assertSame(a.currentBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    // The filter that is already applied starts no new work, so the dialog stays hidden.
    cell(a, 1).findViewById(R.id.item_filter_image_container).performClick();
    assertFalse(progress.isShowing());
  }

  @Test public void managerResultRebuildsStripInChosenOrderAndBackReturnsNothing() throws Exception {
    ImageEditActivity a = openOnFilters(6);
    // Cell 5 is Manage, which starts the manager for request code 1001.
    cell(a, 5).findViewById(R.id.item_filter_image_container).performClick();
    IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(1001, started.requestCode);
    ImageFilterManagerActivity m = Robolectric.buildActivity(ImageFilterManagerActivity.class, started.intent).setup().get();
    ListView list = m.findViewById(R.id.filter_manager_list);
    // The manager lists the four saved codes, all ticked.
    await(() -> list.getChildCount() == 4);
    // Unticks row 1, code 49.
    list.performItemClick(list.getChildAt(1), 1, 0);
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 0);
    for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
      // Long-pressing row 3 (code 51) and dropping it over row 0 gives the order 51, 48, 49, 50.
      list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, list.getChildAt(0).getTop() + 5, 0));
    }
    m.views.rightContainer.performClick();
    assertTrue(m.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
    // The ticked codes in the new order, with 49 left out, give "51,48,50".
    assertEquals("51,48,50", shadowOf(m).getResultIntent().getStringExtra("filters"));

    shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
    await(() -> strip(a).getChildCount() == 5);
    // The strip rebuilds as Original plus three filters plus Manage, in the returned order.
    assertEquals("Original Poster Sepia Invert Manage", labels(a, R.id.item_filter_text));

    // A second manager built from the same intent checks that back returns RESULT_CANCELED with no
    // data.
    ImageFilterManagerActivity again = Robolectric.buildActivity(ImageFilterManagerActivity.class, started.intent).setup().get();
    again.onBackPressed();
    assertTrue(again.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    assertNull(shadowOf(again).getResultIntent());
  }

  @Test public void doneWithPermissionSavesClipAndOpensShare() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    ImageEditActivity a = open(png("p.png", 300, 200));
    a.views.rightContainer.performClick();
    await(a::isFinishing);
    assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    // The shared bitmap keeps the image's full 300 px width, not the 360 px display width.
    assertEquals(300, ShareActivity.Companion.getSharedBitmaps().get(0).getWidth());
    // The working cache is deleted once the result has been handed to ShareActivity.
    assertFalse(editCache.exists());
  }

  @Test public void doneOrAToolWithoutPermissionShowsToastAndHidesProgress() throws Exception {
    ImageEditActivity a = open(png("p.png", 300, 200));
    a.views.rightContainer.performClick();
    Dialog progress = ShadowDialog.getLatestDialog();
    await(() -> ShadowToast.getLatestToast() != null);
    assertEquals("Please manually give permission", ShadowToast.getTextOfLatestToast());
    assertFalse(progress.isShowing());
    assertFalse(a.isFinishing());
    // Without the permission, the editor opens the system permission request and stays open.
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());

    // Clears the earlier toast so the wait below catches only the toast from the tool click.
    ShadowToast.reset();
    await(() -> strip(a).getChildCount() == 8);
    // Cell 1 is Saturation; like Done, it shows progress first and hides it once the save fails.
    cell(a, 1).findViewById(R.id.item_edit_container).performClick();
    assertTrue(progress.isShowing());
    await(() -> ShadowToast.getLatestToast() != null);
    assertFalse(progress.isShowing());
  }

  @Test public void aGifOrAnImageThatFailsToLoadClosesTheEditor() throws Exception {
    File gif = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.gif");
    try (FileOutputStream out = new FileOutputStream(gif)) {
      // A file holding only the GIF signature, which the editor must refuse.
      out.write("GIF89a".getBytes("ISO-8859-1"));
    }
    // Both a GIF and an asset that does not exist must close the editor with the same toast.
    for (String url : new String[] {gif.getAbsolutePath(), "assets://missing.png"}) {
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class).putExtra("url", url);
      ImageEditActivity a = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
      await(a::isFinishing);
      assertEquals("This image can't be edited", ShadowToast.getTextOfLatestToast());
    }
  }

  @Test public void exitDialogCancelKeepsEditingOkDeletesCacheAndCloses() throws Exception {
    ImageEditActivity a = open(png("p.png", 300, 200));
    a.views.leftContainer.performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.tv_move_cancel).performClick();
    assertFalse(dialog.isShowing());
    assertFalse(a.isFinishing());
    // createNewFile succeeds only if the working directory exists while editing. The file gives
    // the OK path something to delete.
    assertTrue(new File(editCache, "temp_clip").createNewFile());
    a.onBackPressed();
    dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.tv_move_ok).performClick();
    assertTrue(a.isFinishing());
    // OK removes the whole working directory, including the file created above.
    assertFalse(editCache.exists());
  }
}
