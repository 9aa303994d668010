/*
 * Binds the album list. Each row shows an album's title, its photo count and a cover thumbnail
 * that Picasso loads from the cover file. Taps are forwarded to the registered listener with the
 * row's current adapter position. AlbumFragment supplies the list through setAlbums and maps a
 * tapped position back to a bucket id through getBucketId.
 */
package com.braterix.pickphoto.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.braterix.pickphoto.R;
import com.braterix.pickphoto.model.Album;
import com.braterix.pickphoto.ui.custom.SquareImageView;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

  private final String tag = AlbumAdapter.class.getSimpleName();
  private List<Album> albums;
  private AlbumClickListener albumClickListener;

  public void setOnAlbumClickListener(AlbumClickListener albumClickListener) {
    this.albumClickListener = albumClickListener;
  }

  public void setAlbums(List<Album> albums) {
    this.albums = albums;
    // Every row is redrawn; no diff is computed between the old and new lists.
    notifyDataSetChanged();
  }

  @Override public void onBindViewHolder(final AlbumViewHolder holder, int position) {
    holder.countView.setText(albums.get(position).getCount());
    holder.titleView.setText(albums.get(position).getName());

    final String path = albums.get(position).getCoverPath();
    // fit together with centerCrop makes Picasso wait until the view is measured, then scale and
    // crop the file to its bounds, showing the placeholder meanwhile.
    RequestCreator requestCreator = Picasso.with(holder.itemView.getContext()).load(new File(path));
    requestCreator.centerCrop();
    requestCreator.placeholder(R.drawable.progspin);
    requestCreator.fit();
    requestCreator.into(holder.thumbnail, new Callback() {
      // A failed load is only logged with its path; the row stays bound.
      @Override public void onError() {
        Log.e(tag, "Picasso failed load photo -> " + path);
      }

      @Override public void onSuccess() {
      }
    });

    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (albumClickListener != null) {
          // The position is read at click time, not captured at bind time, because the holder may
          // have moved or been rebound since; it can be NO_POSITION during layout changes.
          albumClickListener.onAlbumClick(view, holder.getAdapterPosition());
        }
      }
    });
  }

  @Override public int getItemCount() {
    // Before setAlbums is called the list is null and the adapter shows no rows.
    return albums == null ? 0 : albums.size();
  }

  @Override public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pickphoto_item_album, parent, false);
    return new AlbumViewHolder(view);
  }

  public String getBucketId(int position) {
    // With no albums set, this returns the string "null" rather than a null reference, and that
    // string is passed on as a bucket id.
    return (albums == null || albums.size() < position) ? "null" : albums.get(position).getBucketId();
  }

  public interface AlbumClickListener {
    void onAlbumClick(View view, int position);
  }

  /**
   * Caches the row's views so findViewById runs once per holder, not once per bind.
   */
  static class AlbumViewHolder extends RecyclerView.ViewHolder {
    SquareImageView thumbnail;
    TextView titleView;
    TextView countView;
    LinearLayout container;

    AlbumViewHolder(View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.iv_photo);
      titleView = itemView.findViewById(R.id.tv_title);
      container = itemView.findViewById(R.id.album_container);
      countView = itemView.findViewById(R.id.tv_nb_photo);
    }
  }
}
