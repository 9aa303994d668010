package com.braterix.pickphoto;

import android.app.Activity;
import android.content.Intent;

import com.braterix.pickphoto.ui.PickActivity;

/**
 * A photo picker request: create() makes one, setMaxSelection(int) sets the most photos that may
 * be picked, and start(Activity) starts PickActivity for result 94. The chosen paths come back in
 * the "paths" extra.
 */
public class PickRequest {
  /**
   * The default limit is 10 photos when setMaxSelection is never called.
   */
  private int maxSelection = 10;

  public static PickRequest create() {
    return new PickRequest();
  }

  public PickRequest setMaxSelection(int maxSelection) {
    this.maxSelection = maxSelection;
    return this;
  }

  public void start(Activity activity) {
    Intent intent = new Intent(activity, PickActivity.class);
    // The config is built from the starting activity's resources at start time.
    intent.putExtra("configure", new PickConfig(activity, maxSelection));
    // The caller's onActivityResult must check for request code 94.
    activity.startActivityForResult(intent, 94);
  }
}
