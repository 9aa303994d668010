/*
 * Wraps one media-store file path and can travel in intents as a Parcelable. Equality and hashing
 * both depend only on that path, so sets and list lookups treat photos with the same path as one
 * photo.
 */
package com.braterix.pickphoto.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo file of the media store. Two photos are equal when their paths are.
 */
public class Photo implements Parcelable {
  private final String path;

  public Photo(String path) {
    this.path = path;
  }

  /**
   * Reads the single string that writeToParcel writes.
   */
  protected Photo(Parcel in) {
    path = in.readString();
  }

  public String getPath() {
    return path;
  }

  @Override public boolean equals(Object o) {
    return o instanceof Photo && path != null && path.equals(((Photo) o).path);
  }

  @Override public int hashCode() {
    // A null path hashes to 0; otherwise the hash is the path's own.
    return path == null ? 0 : path.hashCode();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(path);
  }

  public static final Creator<Photo> CREATOR = new Creator<Photo>() {
    @Override public Photo createFromParcel(Parcel in) {
      return new Photo(in);
    }

    @Override public Photo[] newArray(int size) {
      return new Photo[size];
    }
  };
}
