/*
 * Lists languages and marks the one whose id equals selectedId, with both the selected state and
 * the selected tab colour. A tap only reports its position to the listener; the highlight moves
 * only when setSelectedId is called, which rebinds every row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.like.video.status.funny.video.R;

import java.util.ArrayList;

import pojo.ModelLanguageAndCategory;

/**
 * The language picker's entries; the selected language is shown in the selected tab colour.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {

    private Context context;
    private ArrayList<ModelLanguageAndCategory> languages;
    /**
     * 0 until setSelectedId is called, so no row is highlighted unless a language has id 0.
     */
    private int selectedId;
    private RecyclerItemClicks.OnItemClickListener listener;

    public LanguageAdapter(Context context, ArrayList<ModelLanguageAndCategory> languages) {
        this.context = context;
        this.languages = languages;
    }

    /**
     * The previously selected position is not tracked, so every row is rebound to move the
     * highlight.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerItemClicks.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ModelLanguageAndCategory language = languages.get(position);
        holder.txtLanguage.setText(language.name);
        boolean selected = language.id == selectedId;
        // setSelected drives any state-based drawable on the row; the setTextColor call that
        // follows replaces any colour state list on the text.
        holder.txtLanguage.setSelected(selected);
        holder.txtLanguage.setTextColor(ContextCompat.getColor(context,
                selected ? R.color.selected_tab_color : R.color.icon_color));
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView txtLanguage;

        Holder(View view) {
            super(view);
            txtLanguage = view.findViewById(R.id.txtLanguage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position, v);
                    }
                }
            });
        }
    }
}
