/*
 * Shows the photos of one album bucket in a three-column grid and returns the user's selection to
 * the caller. newInstance stores the bucket id in the arguments; onViewCreated builds the views
 * and then starts a background task that loads that bucket's photos into the adapter. The
 * toolbar's done action puts the selected paths and Photo objects into the result intent under
 * "paths" and "photos", sets RESULT_OK and finishes the hosting activity. The navigation icon
 * calls the activity's back handling, which pops this fragment off the back stack and returns to
 * the album list.
 */
package com.braterix.pickphoto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braterix.pickphoto.MediaLoader;
import com.braterix.pickphoto.PickConfig;
import com.braterix.pickphoto.R;
import com.braterix.pickphoto.model.Photo;
import com.braterix.pickphoto.ui.adapter.PhotoAdapter;

import java.util.List;

public class PhotoFragment extends Fragment {
  RecyclerView photoList;
  private MediaLoader dataSource;
  private PhotoAdapter photoAdapter;

  private void setupToolbar(Toolbar toolbar, PickConfig config) {
    // With no config the toolbar keeps its layout defaults and gets neither the done menu nor the
    // navigation icon.
    if (config != null) {
      toolbar.setTitle(config.getPhotoTitle());
      toolbar.setBackgroundColor(config.getToolbarColor());
      toolbar.setTitleTextColor(config.getToolbarTitleColor());
      toolbar.inflateMenu(R.menu.menu_pick);
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override public boolean onMenuItemClick(MenuItem item) {
          if (item.getItemId() == R.id.action_done) {
            Intent resultIntent = new Intent();
            // Paths and photos come out in the order they were tapped, because the adapter appends
            // to its selection list on each tap.
            resultIntent.putStringArrayListExtra("paths", photoAdapter.getSelectedPaths());
            resultIntent.putParcelableArrayListExtra("photos", photoAdapter.getSelectedPhotos());
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
            return true;
          }
          // Returning false leaves any other menu item unhandled, so it can be processed
          // elsewhere.
          return false;
        }
      });
      toolbar.setNavigationIcon(config.getNavigationIcon());
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          getActivity().onBackPressed();
        }
      });
    }
  }

  private void showPhotos(List<Photo> photos) {
    photoAdapter.setPhotos(photos);
  }

  /**
   * The bucket id travels in the arguments Bundle so it survives the framework recreating the
   * fragment, which a constructor parameter would not.
   */
  public static PhotoFragment newInstance(String bucketId) {
    Bundle args = new Bundle();
    args.putString("bucketId", bucketId);

    PhotoFragment fragment = new PhotoFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void initViews(View view) {
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    // The config is read even without a toolbar because the adapter's selection cap comes from it.
    PickConfig config = ((PickActivity) getActivity()).getConfig();
    if (toolbar != null) {
      setupToolbar(toolbar, config);
    }

    photoList = view.findViewById(R.id.photo_list);
    // dataSource is created here, before onViewCreated starts LoadPhotosTask, because the task reads
    // it on its background thread.
    dataSource = new MediaLoader(getContext());
    photoList.setLayoutManager(new GridLayoutManager(getContext(), 3));
    photoAdapter = new PhotoAdapter();
    // Overrides the adapter's default cap of 10 with the configured limit.
    photoAdapter.setMaxSelection(config.getMaxSelection());
    photoAdapter.setOnSelectionLimitListener(new PhotoAdapter.SelectionLimitListener() {
      // The adapter has already refused the tap before calling this, so the grid simply stays
      // unchanged.
      @Override public void onSelectionLimitReached() {
      }
    });
    photoAdapter.setOnPhotoSelectedListener(new PhotoAdapter.PhotoSelectedListener() {
      @Override public void onPhotoSelected(Photo photo, int position) {

      }
    });
    photoAdapter.setOnPhotoDeselectedListener(new PhotoAdapter.PhotoDeselectedListener() {
      @Override public void onPhotoDeselected(Photo photo, int position) {

      }
    });
    // Item changes never resize the RecyclerView itself, which lets it skip a full relayout when
    // items change.
    photoList.setHasFixedSize(true);
    photoList.setAdapter(photoAdapter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.pickphoto_fragment_photo, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initViews(view);

    // The arguments exist only when the fragment was built through newInstance; this lookup
    // depends on that.
    String bucketId = getArguments().getString("bucketId");
    new LoadPhotosTask().execute(bucketId);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
  }

  private class LoadPhotosTask extends AsyncTask<String, Integer, List<Photo>> {
    @Override protected List<Photo> doInBackground(String... params) {
      // params[0] is the bucket id passed to execute in onViewCreated.
      return dataSource.getPhotos(params[0]);
    }

    @Override protected void onPostExecute(List<Photo> photos) {
      super.onPostExecute(photos);
      // setPhotos also clears any previous selection before the grid redraws.
      showPhotos(photos);
    }
  }
}
