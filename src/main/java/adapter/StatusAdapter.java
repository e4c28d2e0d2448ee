/*
 * Shows ModelWhatsAppStatus items loaded from their file paths and forwards taps and long presses
 * to listeners set by the caller. Each item's type doubles as its view type, but every type
 * inflates the same item_status layout, so the type only decides which recycling pool a cell goes
 * to. The sourceId passed at construction fixes, for the adapter's lifetime, whether long presses
 * are handled. Selection lives in each model's selected flag: the caller flips it and must notify
 * the adapter before the mark changes.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.like.video.status.funny.video.R;

import java.util.ArrayList;

import adapters.RecyclerItemClicks;

import statussaver.ModelWhatsAppStatus;

/**
 * Status grid cells: the thumbnail, a play mark on videos (type 102) and a mark on selected ones.
 * Long presses select only saved statuses (source 1013): WhatsApp's own files are not deleted.
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusHolder> {

    /**
     * Called only by adapters built with source 1013; see the long-click handler in StatusHolder.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    private Context context;
    private ArrayList<ModelWhatsAppStatus> statuses;
    /**
     * Compared with 1013 in the long-click handler; any other value makes long presses fall
     * through unhandled.
     */
    private int sourceId;
    private RecyclerItemClicks.OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public StatusAdapter(Context context, ArrayList<ModelWhatsAppStatus> statuses, int sourceId) {
        this.context = context;
        this.statuses = statuses;
        this.sourceId = sourceId;
    }

    public void setOnItemClickListener(RecyclerItemClicks.OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return statuses.get(position).type;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public StatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StatusHolder(LayoutInflater.from(context).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(StatusHolder holder, int position) {
        ModelWhatsAppStatus status = statuses.get(position);
        // Glide loads the local path directly and centre-crops it to fill the cell; the
        // placeholder colour shows until decoding finishes.
        Glide.with(context).load(status.path)
                .apply(new RequestOptions().placeholder(R.color.placeholder_color_1).centerCrop())
                .into(holder.thumb);
        // Only type 102 gets the play mark; every other type, including unknown ones, is drawn as
        // an image.
        holder.videoMark.setVisibility(status.type == 102 ? View.VISIBLE : View.GONE);
        holder.selectedMark.setVisibility(status.selected ? View.VISIBLE : View.GONE);
    }

    public class StatusHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        View videoMark;
        View selectedMark;

        StatusHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.imgStatusThumb);
            videoMark = view.findViewById(R.id.imgStatusVideoMark);
            selectedMark = view.findViewById(R.id.imgStatusSelected);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time; a cell that is being removed reports
                    // NO_POSITION and the tap is dropped.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(getAdapterPosition(), v);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so the view gives no
                    // long-press haptic feedback and other handling can still run. Returning true
                    // after the callback marks the press as handled.
                    if (sourceId != 1013 || longClickListener == null
                            || getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    longClickListener.onItemLongClick(v, getAdapterPosition());
                    return true;
                }
            });
        }
    }
}
