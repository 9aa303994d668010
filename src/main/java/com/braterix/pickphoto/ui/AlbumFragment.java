/*
 * Shows the device's albums in a vertical list inside PickActivity and opens a PhotoFragment for
 * the tapped album. When the view is created, it wires the adapter and toolbar from the activity's
 * PickConfig. Albums load on a background task only once both read and write storage permissions
 * are granted, either already or through the permission result callback. The task hands its result
 * to the adapter on the main thread. Tapping an album adds a PhotoFragment over this one in the
 * same container and records the transaction on the back stack, so back returns to the list.
 */
package com.braterix.pickphoto.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braterix.pickphoto.MediaLoader;
import com.braterix.pickphoto.PickConfig;
import com.braterix.pickphoto.R;
import com.braterix.pickphoto.model.Album;
import com.braterix.pickphoto.ui.adapter.AlbumAdapter;
import com.braterix.pickphoto.ui.custom.ListItemDecoration;

import java.util.List;

public class AlbumFragment extends Fragment {
  RecyclerView albumList;
  /**
   * Created in initViews and read by LoadAlbumsTask off the main thread; both paths that call
   * loadAlbums run after initViews, so it is set by then.
   */
  private MediaLoader dataSource;
  private AlbumAdapter albumAdapter;

  private void setupToolbar(Toolbar toolbar) {
    // The cast means this fragment works only when hosted by PickActivity; any other host throws
    // ClassCastException here.
    PickConfig config = ((PickActivity) getActivity()).getConfig();
    toolbar.setTitleTextColor(config.getToolbarTitleColor());
    toolbar.setTitle(config.getAlbumTitle());
    toolbar.setBackgroundColor(config.getToolbarColor());
  }

  private void showAlbums(List<Album> albums) {
    albumAdapter.setAlbums(albums);
  }

  private void initViews(View view) {
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    // The toolbar is optional in the layout; without it the styling is skipped.
    if (toolbar != null) {
      setupToolbar(toolbar);
    }

    albumList = view.findViewById(R.id.album_list);
    dataSource = new MediaLoader(getContext());

    albumList.setLayoutManager(new LinearLayoutManager(getContext()));
    albumAdapter = new AlbumAdapter();
    albumAdapter.setOnAlbumClickListener(new AlbumAdapter.AlbumClickListener() {
      @Override public void onAlbumClick(View view, int position) {
        // add rather than replace keeps the album list beneath the photo grid, and addToBackStack
        // lets back pop the grid to reveal it again.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("Album");
        ft.add(R.id.container, PhotoFragment.newInstance(albumAdapter.getBucketId(position)));
        ft.commit();
      }
    });
    albumList.setAdapter(albumAdapter);
    albumList.addItemDecoration(new ListItemDecoration());
  }

  private void loadAlbums() {
    new LoadAlbumsTask().execute();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.pickphoto_fragment_album, container, false);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 77 is the storage permission request issued in onViewCreated
    if (requestCode == 77) {
      // Results follow the order of the request array, so index 0 is write and index 1 is read; if
      // either is denied nothing loads and the list stays empty because getItemCount reports 0
      // until albums are set.
      if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
        loadAlbums();
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);

    int permissionWrite = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int permissionRead = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

    if (permissionWrite == PackageManager.PERMISSION_GRANTED && permissionRead == PackageManager.PERMISSION_GRANTED) {
      loadAlbums();
    } else {
      // Requesting through the fragment rather than the activity routes the answer to this
      // fragment's onRequestPermissionsResult.
      requestPermissions(new String[] {
          Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
      }, 77);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The activity's action bar is hidden because the layout's own toolbar takes its place.
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
  }

  private class LoadAlbumsTask extends AsyncTask<Void, Integer, List<Album>> {
    @Override protected List<Album> doInBackground(Void... params) {
      // Runs on a background thread, so the media query does not block the UI.
      return dataSource.getAlbums();
    }

    @Override protected void onPostExecute(List<Album> albums) {
      super.onPostExecute(albums);
      // onPostExecute runs on the main thread, which is where the adapter and RecyclerView must be
      // updated.
      showAlbums(albums);
    }
  }
}
