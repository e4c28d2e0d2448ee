/*
 * Lists ModelLanguageAndCategory entries as image-and-name cells and, on tap, starts
 * VideoListByTagsAndCat itself instead of calling back to the screen. The started screen receives
 * the category id, the category name as the tag, and the fixed from_tab value 7.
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

import com.belrerix.core.VideoListByTagsAndCat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.like.video.status.funny.video.R;

import java.util.ArrayList;

import pojo.ModelLanguageAndCategory;

/**
 * Explore's category rows; a tap lists the videos of that category (from_tab 7).
 */
public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.Holder> {

    private Context context;
    private ArrayList<ModelLanguageAndCategory> categories;

    public ExploreAdapter(Context context, ArrayList<ModelLanguageAndCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ModelLanguageAndCategory category = categories.get(position);
        holder.txtName.setText(category.name);
        // No transformation is applied, so the image keeps the ImageView's own scale type.
        Glide.with(context).load(category.image)
                .apply(new RequestOptions().placeholder(R.color.placeholder_color_1))
                .into(holder.imgCategory);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imgCategory;
        TextView txtName;

        Holder(View view) {
            super(view);
            imgCategory = view.findViewById(R.id.imgCategory);
            txtName = view.findViewById(R.id.txtCategoryName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the NO_POSITION check, a tap on a cell that is being removed would
                    // call categories.get(-1) and throw.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Read from the list with the position at tap time, so the category sent
                    // matches the cell even after the list changed.
                    ModelLanguageAndCategory category = categories.get(position);
                    Intent intent = new Intent(context, VideoListByTagsAndCat.class);
                    intent.putExtra("from_tab", 7);
                    intent.putExtra("extra_cat_id", category.id);
                    intent.putExtra("extra_tag", category.name);
                    // Started from the adapter's context, so when that context is an Activity the
                    // list screen opens on top of it.
                    context.startActivity(intent);
                }
            });
        }
    }
}
