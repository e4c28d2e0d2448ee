/*
 * Shows followed users as circular avatars with names and opens AllUserProfileActivity for the
 * tapped user. The whole UserModel goes into the intent under user_model, which is possible only
 * because UserModel is Serializable or Parcelable for putExtra to accept it. As in the other
 * adapters, the list is held by reference and read at tap time.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.AllUserProfileActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.like.video.status.funny.video.R;

import java.util.ArrayList;

import pojo.UserModel;

/**
 * The Follow tab's row of followed users; a tap opens that user's profile.
 */
public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.Holder> {

    private Context context;
    private ArrayList<UserModel> users;

    public FollowersAdapter(Context context, ArrayList<UserModel> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_follower, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserModel user = users.get(position);
        holder.txtName.setText(user.name);
        // circleCrop shapes the loaded avatar; the placeholder colour shows while it loads.
        Glide.with(context).load(user.imageUrl)
                .apply(new RequestOptions().placeholder(R.color.placeholder_color_1).circleCrop())
                .into(holder.imgAvatar);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView txtName;

        Holder(View view) {
            super(view);
            imgAvatar = view.findViewById(R.id.imgFollower);
            txtName = view.findViewById(R.id.txtFollowerName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the NO_POSITION check, a tap on a cell that is being removed would
                    // call users.get(-1) and throw.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, AllUserProfileActivity.class);
                    intent.putExtra("user_model", users.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }
}
