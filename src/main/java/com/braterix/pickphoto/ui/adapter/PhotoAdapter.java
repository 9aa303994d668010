/*
 * Binds the photo grid and tracks a multi-selection capped at maxSelection. Two structures hold
 * the selection in step: selectedPositions drives the shadow overlay while binding, and
 * selectedPhotos keeps the chosen Photo objects in tap order for getSelectedPaths and
 * getSelectedPhotos. Each tap toggles membership in both and notifies the matching listener. A tap
 * that would pass the cap is refused and only reports the limit. setPhotos replaces the data and
 * clears both, so a selection never carries over from one list to the next.
 */
package com.braterix.pickphoto.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.braterix.pickphoto.R;
import com.braterix.pickphoto.model.Photo;
import com.braterix.pickphoto.ui.custom.SquareFrameLayout;
import com.braterix.pickphoto.ui.custom.SquareImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

  private final String tag = PhotoAdapter.class.getSimpleName();
  private List<Photo> photos;
  private PhotoSelectedListener photoSelectedListener;
  private PhotoDeselectedListener photoDeselectedListener;
  private SelectionLimitListener selectionLimitListener;
  /**
   * Applies until setMaxSelection is called.
   */
  private int maxSelection = 10;

  private ArrayList<Photo> selectedPhotos = new ArrayList<>();
  /**
   * Holds positions in the current photos list, so it is meaningful only until setPhotos replaces
   * that list and clears it.
   */
  private Set<Integer> selectedPositions = new HashSet<>();

  public void setOnPhotoSelectedListener(PhotoSelectedListener photoSelectedListener) {
    this.photoSelectedListener = photoSelectedListener;
  }

  public void setOnPhotoDeselectedListener(PhotoDeselectedListener photoDeselectedListener) {
    this.photoDeselectedListener = photoDeselectedListener;
  }

  public void setOnSelectionLimitListener(SelectionLimitListener selectionLimitListener) {
    this.selectionLimitListener = selectionLimitListener;
  }

  @Override public void onBindViewHolder(final PhotoViewHolder holder, int position) {
    // the shadow overlay marks a selected photo
    if (!selectedPositions.contains(position) && holder.shadowLayout.getVisibility() == View.VISIBLE) {
      holder.shadowLayout.setVisibility(View.GONE);
    } else if (selectedPositions.contains(position) && holder.shadowLayout.getVisibility() != View.VISIBLE) {
      holder.shadowLayout.setVisibility(View.VISIBLE);
    }

    final String path = photos.get(position).getPath();
    // Prefixing the raw path turns it into a file URI string that Picasso can load.
    RequestCreator requestCreator = Picasso.with(holder.itemView.getContext()).load("file:///" + path);
    requestCreator.centerCrop();
    requestCreator.placeholder(R.drawable.progspin);
    requestCreator.fit();
    requestCreator.into(holder.thumbnail, new Callback() {
      @Override public void onError() {
        Log.e(tag, "Picasso failed load photo -> " + path);
      }

      @Override public void onSuccess() {
      }
    });

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Read at click time so the toggle applies to the row's current position, not the one it
        // had when bound.
        int pos = holder.getAdapterPosition();
        if (selectedPositions.contains(pos)) {
          // Set has only remove(Object), so pos is boxed and removed as a value, not as an index.
          selectedPositions.remove(pos);
          // ArrayList.remove(Object) drops the first element that equals this photo, keeping the
          // remaining ones in tap order.
          selectedPhotos.remove(photos.get(pos));
          if (photoDeselectedListener != null) {
            photoDeselectedListener.onPhotoDeselected(photos.get(pos), pos);
          }
          // The overlay is changed directly instead of through notifyItemChanged, so the row is
          // not rebound.
          holder.shadowLayout.setVisibility(View.GONE);
        } else {
          // Deselection is handled first, so it always works; with maxSelection 3 and three photos
          // chosen, 3 >= 3 refuses a fourth tap.
          if (selectedPositions.size() >= maxSelection) {
            if (selectionLimitListener != null) {
              selectionLimitListener.onSelectionLimitReached();
            }
            return;
          }
          selectedPositions.add(pos);
          selectedPhotos.add(photos.get(pos));
          if (photoSelectedListener != null) {
            photoSelectedListener.onPhotoSelected(photos.get(pos), pos);
          }
          holder.shadowLayout.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  public void setPhotos(List<Photo> photos) {
    this.photos = photos;
    // The old positions would point into the wrong list, so both selection structures are emptied
    // before the redraw.
    selectedPhotos.clear();
    selectedPositions.clear();
    notifyDataSetChanged();
  }

  @Override public int getItemCount() {
    return photos == null ? 0 : photos.size();
  }

  @Override public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pickphoto_item_photo, parent, false);
    return new PhotoViewHolder(view);
  }

  public void setMaxSelection(int maxSelection) {
    this.maxSelection = maxSelection;
  }

  public ArrayList<String> getSelectedPaths() {
    // Builds a new list on each call, in the same tap order as selectedPhotos.
    ArrayList<String> paths = new ArrayList<>();
    for (Photo photo : selectedPhotos) {
      paths.add(photo.getPath());
    }
    return paths;
  }

  public ArrayList<Photo> getSelectedPhotos() {
    // Returns the adapter's own list, not a copy, so later taps change what the caller holds.
    return selectedPhotos;
  }

  public interface PhotoSelectedListener {
    void onPhotoSelected(Photo photo, int position);
  }

  public interface PhotoDeselectedListener {
    void onPhotoDeselected(Photo photo, int position);
  }

  public interface SelectionLimitListener {
    void onSelectionLimitReached();
  }

  /**
   * Caches the thumbnail and the shadow overlay that marks a selected photo.
   */
  public static class PhotoViewHolder extends RecyclerView.ViewHolder {
    SquareImageView thumbnail;
    SquareFrameLayout shadowLayout;

    public PhotoViewHolder(View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.iv_photo);
      shadowLayout = itemView.findViewById(R.id.shadow);
    }
  }
}
