/*
 * Queries the external images table of the media store through one shared query helper, always
 * with the same three columns and newest-first order. getAlbums scans every image once, grouping
 * rows by bucket id. getPhotos filters on a single bucket id.
 */
package com.braterix.pickphoto;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.braterix.pickphoto.model.Album;
import com.braterix.pickphoto.model.Photo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from the media store: the albums (buckets) and one album's photos,
 * newest first. Called off the main thread.
 */
public class MediaLoader {
  /**
   * The getString indexes used below (0 bucket id, 1 bucket name, 2 file path) follow this column
   * order.
   */
  private static final String[] PROJECTION = {
      MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
      MediaStore.Images.Media.DATA
  };
  /**
   * Newest-first order is what makes the first row seen for each bucket that bucket's newest
   * photo.
   */
  private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

  private final Context context;

  public MediaLoader(Context context) {
    // Keeps the application context, so the loader does not hold on to the activity passed in.
    this.context = context.getApplicationContext();
  }

  /**
   * One album per bucket, in the order of each bucket's newest photo, which is its cover.
   */
  public List<Album> getAlbums() {
    // Both maps keep first-seen order. For example, rows (A, p1), (B, p2), (A, p3) give album A
    // with cover p1 and count 2, then album B with cover p2 and count 1.
    Map<String, String[]> firsts = new LinkedHashMap<>();
    Map<String, Integer> counts = new LinkedHashMap<>();
    // A null cursor from the resolver leaves both maps empty, so the result is an empty list.
    Cursor cursor = query(null, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          String bucketId = cursor.getString(0);
          if (!firsts.containsKey(bucketId)) {
            firsts.put(bucketId, new String[] {cursor.getString(1), cursor.getString(2)});
            counts.put(bucketId, 0);
          }
          counts.put(bucketId, counts.get(bucketId) + 1);
        }
      } finally {
        cursor.close();
      }
    }
    List<Album> albums = new ArrayList<>();
    for (Map.Entry<String, String[]> entry : firsts.entrySet()) {
      String[] first = entry.getValue();
      albums.add(new Album(entry.getKey(), first[0], first[1], counts.get(entry.getKey())));
    }
    return albums;
  }

  public List<Photo> getPhotos(String bucketId) {
    List<Photo> photos = new ArrayList<>();
    // The bucket id is bound as a selection argument. Photos come back newest first, one per row,
    // built from the path column.
    Cursor cursor = query(MediaStore.Images.Media.BUCKET_ID + " = ?", new String[] {bucketId});
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          photos.add(new Photo(cursor.getString(2)));
        }
      } finally {
        cursor.close();
      }
    }
    return photos;
  }

  private Cursor query(String selection, String[] selectionArgs) {
    return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        PROJECTION, selection, selectionArgs, ORDER);
  }
}
