/*
 * Binds a list of ModelComment objects into item_comment rows and reports Edit or Delete taps to
 * one OnActionListener, together with the row's current position. The adapter keeps a reference to
 * the caller's list rather than a copy, so a caller that changes the list must call refresh or
 * removeItem for the rows to match. Whether a row is the user's own is decided at bind time by
 * comparing AppUtils.getUser's id with the comment's userId, so a sign-in change shows only after
 * the rows are bound again.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.like.video.status.funny.video.R;

import java.util.ArrayList;

import pojo.ModelComment;
import pojo.UserModel;
import utils.AppUtils;

/**
 * Comment rows. The signed-in user's own rows offer Edit and Delete once the server has them.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    /**
     * The position is the adapter position at tap time, so the caller should index the same list
     * this adapter holds.
     */
    public interface OnActionListener {
        // action: "Edit" or "Delete"
        void onAction(String action, int position);
    }

    private Context context;
    private ArrayList<ModelComment> comments;
    /**
     * Null until setOnActionListener is called; until then taps on Edit and Delete are dropped.
     */
    private OnActionListener listener;

    public CommentAdapter(Context context, ArrayList<ModelComment> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row, which is how a pending comment's loading flag or ownership change reaches
     * the screen.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored rather than thrown. notifyItemRemoved, unlike a full
     * refresh, animates the gap closing and shifts the adapter positions of the later rows down by
     * one.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= comments.size()) {
            return;
        }
        comments.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        ModelComment comment = comments.get(position);
        // Read on every bind; a null user, meaning nobody is signed in, hides the Edit and Delete
        // bar on every row.
        UserModel user = AppUtils.getUser();
        holder.txtName.setText(comment.userName);
        holder.txtTime.setText(comment.time);
        holder.txtComment.setText(comment.text);
        Glide.with(context).load(comment.userImage)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_avatar_details_screen))
                .into(holder.imgUser);
        holder.progress.setVisibility(comment.loading ? View.VISIBLE : View.GONE);
        // A row still being sent has no server id yet, so it can't be edited or deleted
        boolean own = user != null && user.id == comment.userId && !comment.loading;
        holder.layoutOwn.setVisibility(own ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * One listener instance serves both action links, and onClick tells them apart by view id.
     */
    class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgUser;
        TextView txtName;
        TextView txtTime;
        TextView txtComment;
        View progress;
        View layoutOwn;

        CommentHolder(View view) {
            super(view);
            imgUser = view.findViewById(R.id.imgUserComment);
            txtName = view.findViewById(R.id.txtNameComment);
            txtTime = view.findViewById(R.id.txtTimeComment);
            txtComment = view.findViewById(R.id.txtComment);
            progress = view.findViewById(R.id.progressComment);
            layoutOwn = view.findViewById(R.id.layoutOwnComment);
            view.findViewById(R.id.txtEditComment).setOnClickListener(this);
            view.findViewById(R.id.txtDeleteComment).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than captured at bind, so a row that moved
            // after a removal still reports its current index. NO_POSITION means the row is being
            // removed or a layout is pending, and the tap is dropped.
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            // Any id other than the edit link counts as Delete, which holds because only the two
            // links have this listener.
            listener.onAction(v.getId() == R.id.txtEditComment ? "Edit" : "Delete", position);
        }
    }
}
