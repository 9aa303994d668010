package com.braterix.pickphoto.model;

/**
 * One media-store bucket: its id, display name, cover photo path and photo count. The count is
 * kept as text because the album row shows it with TextView.setText.
 */
public class Album {
  private final String bucketId;
  private final String name;
  private final String coverPath;
  /**
   * The count is stored as text, e.g. 7 is kept as "7".
   */
  private final String count;

  public Album(String bucketId, String name, String coverPath, int count) {
    this.bucketId = bucketId;
    this.name = name;
    this.coverPath = coverPath;
    this.count = String.valueOf(count);
  }

  public String getBucketId() {
    return bucketId;
  }

  public String getName() {
    return name;
  }

  public String getCoverPath() {
    return coverPath;
  }

  public String getCount() {
    return count;
  }
}
