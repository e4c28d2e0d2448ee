/*
 * Binds UserModel rows into item_user, loads the avatar with Picasso and reports taps through
 * RecyclerItemClicks.OnItemClickListener. The click listener is attached on every bind rather than
 * once in the holder, so each bind replaces it with a new one that asks the holder for its
 * position when tapped. The list is held by reference, so a caller that adds users must notify the
 * adapter.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.like.video.status.funny.video.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import adapters.RecyclerItemClicks;
import pojo.UserModel;

/**
 * Rows of users (avatar and name) for the followers and following lists.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserHolder> {

    private Context context;
    private ArrayList<UserModel> users;
    private RecyclerItemClicks.OnItemClickListener listener;

    public UserListAdapter(Context context, ArrayList<UserModel> users) {
        this.context = context;
        this.users = users;
    }

    public void setOnItemClickListener(RecyclerItemClicks.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user, parent, false);
        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int position) {
        UserModel user = users.get(position);
        holder.nameText.setText(user.name);
        // Picasso rejects an empty address, so a user without a picture gets the placeholder only.
        String image = TextUtils.isEmpty(user.imageUrl) ? null : user.imageUrl;
        // Given a null path, Picasso makes no request and only sets the placeholder.
        Picasso.with(context)
                .load(image)
                .placeholder(R.drawable.ic_avatar_details_screen)
                .into(holder.userImage);
        // Replaced on each bind. The final holder lets the listener read getAdapterPosition at tap
        // time instead of the bound position, which goes stale after insertions or removals above
        // the row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Static, so it holds no reference to the adapter; for that reason the click wiring is done in
     * onBindViewHolder.
     */
    public static class UserHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView nameText;

        public UserHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.imgUserItem);
            nameText = itemView.findViewById(R.id.txtNameUserItem);
        }
    }
}
