package c.e.c;

import android.app.Activity;
import android.content.Intent;

import com.braterix.pickphoto.PickConfig;
import com.braterix.pickphoto.ui.PickActivity;

/**
 * A photo picker request: a() makes one, a(int) sets the most photos that may be picked, and
 * a(Activity) starts PickActivity for result 94. The chosen paths come back in the "paths" extra.
 */
public class d_2 {
  private int maxSelection = 10;

  public static d_2 a() {
    return new d_2();
  }

  public d_2 a(int maxSelection) {
    this.maxSelection = maxSelection;
    return this;
  }

  public void a(Activity activity) {
    Intent intent = new Intent(activity, PickActivity.class);
    intent.putExtra("configure", new PickConfig(activity, maxSelection));
    activity.startActivityForResult(intent, 94);
  }
}
