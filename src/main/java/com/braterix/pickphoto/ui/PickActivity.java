/*
 * Hosts the picker. It reads the PickConfig passed under "configure", tints the status bar, and
 * places AlbumFragment in the container as the first screen. Both fragments read styling and the
 * selection limit through getConfig, so the extra must be supplied.
 */
package com.braterix.pickphoto.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.pickphoto.PickConfig;
import com.braterix.pickphoto.R;

public class PickActivity extends AppCompatActivity {
  private PickConfig config;

  @TargetApi(21)
  private void applyStatusBarColor(int color) {
    getWindow().setStatusBarColor(color);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pickphoto_activity_pick);

    config = getIntent().getParcelableExtra("configure");

    // setStatusBarColor exists only from API 21, so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      applyStatusBarColor(config.getStatusBarColor());
    }

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.add(R.id.container, new AlbumFragment());
    ft.commit();
  }

  public PickConfig getConfig() {
    return config;
  }
}
