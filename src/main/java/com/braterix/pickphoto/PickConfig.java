/*
 * Carries the picker's look and selection limit across the activity boundary as a Parcelable. The
 * public constructor resolves colours and strings once from the caller's context, so PickActivity
 * receives ready values. The parcel constructor and writeToParcel move the seven fields in one
 * fixed order.
 */
package com.braterix.pickphoto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

/**
 * The picker's settings, passed to PickActivity as the "configure" extra: toolbar, toolbar title
 * and status-bar colours, the album and photo screen titles, the navigation icon and the most
 * photos that may be picked. Colours and titles come from the picker's resources.
 */
public class PickConfig implements Parcelable {
  private final int toolbarColor;
  private final int toolbarTitleColor;
  private final int statusBarColor;
  private final String albumTitle;
  private final String photoTitle;
  private final int navigationIcon;
  private final int maxSelection;

  /**
   * Colours are resolved to ARGB ints and titles to strings here, in the caller's context.
   * navigationIcon stays a drawable resource id. maxSelection is stored as given; the home
   * screen's first card passes 1.
   */
  public PickConfig(Context context, int maxSelection) {
    toolbarColor = ContextCompat.getColor(context, R.color.pickphoto_toolbar);
    toolbarTitleColor = ContextCompat.getColor(context, R.color.pickphoto_toolbar_title);
    statusBarColor = ContextCompat.getColor(context, R.color.pickphoto_status_bar);
    albumTitle = context.getString(R.string.pickphoto_album_title);
    photoTitle = context.getString(R.string.pickphoto_photo_title);
    navigationIcon = R.drawable.pickphoto_ic_back;
    this.maxSelection = maxSelection;
  }

  /**
   * Reads in exactly the order writeToParcel writes: three ints, two strings, two ints. Changing
   * one side without the other would shift every later field.
   */
  protected PickConfig(Parcel in) {
    toolbarColor = in.readInt();
    toolbarTitleColor = in.readInt();
    statusBarColor = in.readInt();
    albumTitle = in.readString();
    photoTitle = in.readString();
    navigationIcon = in.readInt();
    maxSelection = in.readInt();
  }

  public int getToolbarColor() {
    return toolbarColor;
  }

  public int getToolbarTitleColor() {
    return toolbarTitleColor;
  }

  public int getStatusBarColor() {
    return statusBarColor;
  }

  public String getAlbumTitle() {
    return albumTitle;
  }

  public String getPhotoTitle() {
    return photoTitle;
  }

  public int getNavigationIcon() {
    return navigationIcon;
  }

  public int getMaxSelection() {
    return maxSelection;
  }

  /**
   * 0 because no file descriptors are written.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(toolbarColor);
    dest.writeInt(toolbarTitleColor);
    dest.writeInt(statusBarColor);
    dest.writeString(albumTitle);
    dest.writeString(photoTitle);
    dest.writeInt(navigationIcon);
    dest.writeInt(maxSelection);
  }

  /**
   * Required by Parcelable so getParcelableExtra("configure") can rebuild a PickConfig from the
   * parcel.
   */
  public static final Creator<PickConfig> CREATOR = new Creator<PickConfig>() {
    @Override public PickConfig createFromParcel(Parcel in) {
      return new PickConfig(in);
    }

    @Override public PickConfig[] newArray(int size) {
      return new PickConfig[size];
    }
  };
}
