/*
 * Drives the photo picker end to end under Robolectric against a fake media store. MediaProvider,
 * registered in setUp under the media store authority, answers image queries from four fixed rows.
 * AsyncTask work runs inline and the main looper is idled after each step, so loading finishes
 * before any assertion. Each test launches the picker through PickRequest from a plain host
 * activity, forces a layout on the lists, taps rows and cells, and checks the selection overlay or
 * the result intent.
 */
package com.braterix.pickphoto;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braterix.pickphoto.model.Photo;
import com.braterix.pickphoto.ui.PickActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PickActivityTest {
  /** The host's media store: rows of bucket id, bucket name, path, newest first. */
  public static class MediaProvider extends ContentProvider {
    /**
     * Columns line up with cols in query: bucket id, bucket name, path. Bucket 1 has three photos
     * and bucket 2 has one, so two albums are expected.
     */
    static final String[][] ROWS = {
        {"1", "Camera", "/sdcard/c1.jpg"}, {"2", "Shots", "/sdcard/s1.jpg"},
        {"1", "Camera", "/sdcard/c2.jpg"}, {"1", "Camera", "/sdcard/c3.jpg"}};

    /**
     * Ignores the selection text and the order argument, so rows always come back in array order;
     * only args[0], when given, filters by bucket id. For args {"1"} the cursor holds c1, c2 and
     * c3, and for null args it holds all four rows.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args,
        String order) {
      List<String> cols = Arrays.asList(MediaStore.Images.Media.BUCKET_ID,
          MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA);
      MatrixCursor cursor = new MatrixCursor(projection);
      for (String[] row : ROWS) {
        if (args != null && !row[0].equals(args[0])) continue;
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
          // A projection column outside the three known ones gets null instead of failing.
          int c = cols.indexOf(projection[i]);
          values[i] = c < 0 ? null : row[c];
        }
        cursor.addRow(values);
      }
      return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Before public void setUp() {
    // Routes resolver queries on MediaStore.AUTHORITY to MediaProvider.
    Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    // AsyncTask bodies then run synchronously on the calling thread instead of a background
    // executor.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // Granted for every test; refusedPermissionLoadsNothing denies them again before starting the
    // picker.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
  }

  /** Starts the picker as the app does: a PickRequest from an activity, for result 94. */
  private PickActivity start(int most) {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    PickRequest.create().setMaxSelection(most).start(host);
    // The host does not really start the picker: the intent it asked to launch is read back from
    // its shadow and used to build PickActivity directly.
    ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
    assertEquals(94, started.requestCode);
    PickActivity activity = Robolectric.buildActivity(PickActivity.class, started.intent).setup().get();
    // Lets work posted to the main looper during setup run before the test looks at views.
    idle();
    return activity;
  }

  private void idle() {
    shadowOf(getMainLooper()).idle();
  }

  private static RecyclerView list(Activity activity, int id) {
    RecyclerView list = activity.findViewById(id);
    if (list != null) {
      // RecyclerView creates child views only on layout, so without this 480×800 measure and
      // layout, getChildAt would return null.
      list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 480, 800);
    }
    return list;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private RecyclerView openCamera(PickActivity activity) {
    // Row 0 is the Camera album, as listsAlbumsWithNameAndCount asserts; idling lets the photo
    // list appear before it is looked up.
    list(activity, R.id.album_list).getChildAt(0).performClick();
    idle();
    return list(activity, R.id.photo_list);
  }

  private static View cell(RecyclerView photos, int i) {
    return photos.getChildAt(i);
  }

  private static boolean overlaid(RecyclerView photos, int i) {
    return cell(photos, i).findViewById(R.id.shadow).getVisibility() == View.VISIBLE;
  }

  @Test public void listsAlbumsWithNameAndCount() {
    PickActivity activity = start(10);
    RecyclerView albums = list(activity, R.id.album_list);
    // Four rows in two buckets give two albums: Camera from the three rows with bucket id 1, Shots
    // from the one with id 2.
    assertEquals(2, albums.getAdapter().getItemCount());
    // the cover is the album's newest photo
    assertEquals("/sdcard/c1.jpg", new MediaLoader(activity).getAlbums().get(0).getCoverPath());
    View first = albums.getChildAt(0);
    assertEquals("Camera", text(first, R.id.tv_title));
    assertEquals("3", text(first, R.id.tv_nb_photo));
    assertEquals("Shots", text(albums.getChildAt(1), R.id.tv_title));
    assertEquals("1", text(albums.getChildAt(1), R.id.tv_nb_photo));
  }

  @Test public void refusedPermissionLoadsNothing() {
    shadowOf(RuntimeEnvironment.getApplication())
        .denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    // Denying after setUp's grant makes the picker load no album at all.
    assertEquals(0, list(start(10), R.id.album_list).getAdapter().getItemCount());
  }

  @Test public void albumOpensThreeColumnGridAndBackReturns() {
    PickActivity activity = start(10);
    RecyclerView photos = openCamera(activity);
    assertEquals(3, photos.getAdapter().getItemCount());
    assertEquals(3, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
    activity.onBackPressed();
    idle();
    assertNull(activity.findViewById(R.id.photo_list));
    assertEquals(2, list(activity, R.id.album_list).getAdapter().getItemCount());
  }

  @Test public void tapSelectsAndTapAgainDeselects() {
    RecyclerView photos = openCamera(start(10));
    cell(photos, 1).performClick();
    assertTrue(overlaid(photos, 1));
    cell(photos, 1).performClick();
    assertFalse(overlaid(photos, 1));
  }

  @Test public void tapPastLimitIsRefused() {
    // With a limit of 1, the first tap fills the selection, so the second tap is refused and cell
    // 1 gets no overlay.
    RecyclerView photos = openCamera(start(1));
    cell(photos, 0).performClick();
    cell(photos, 1).performClick();
    assertTrue(overlaid(photos, 0));
    assertFalse(overlaid(photos, 1));
  }

  @Test public void doneReturnsPathsAndPhotosInPickOrder() {
    PickActivity activity = start(10);
    RecyclerView photos = openCamera(activity);
    // Cells are tapped as 2 then 0, so the expected result, c3 then c1, follows pick order rather
    // than the grid order c1, c2, c3.
    cell(photos, 2).performClick();
    cell(photos, 0).performClick();
    // The toolbar is found in the photo list's parent view, and the done action is fired through
    // its menu.
    Toolbar toolbar = ((View) photos.getParent()).findViewById(R.id.toolbar);
    toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent result = shadowOf(activity).getResultIntent();
    // The same picks come back twice: as path strings under "paths" and as Photo parcelables under
    // "photos".
    assertEquals(Arrays.asList("/sdcard/c3.jpg", "/sdcard/c1.jpg"),
        result.getStringArrayListExtra("paths"));
    ArrayList<Photo> picked = result.getParcelableArrayListExtra("photos");
    assertEquals(Arrays.asList(new Photo("/sdcard/c3.jpg"), new Photo("/sdcard/c1.jpg")), picked);
  }
}
