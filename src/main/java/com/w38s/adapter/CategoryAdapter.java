/*
 * Shows each CategoryItem's name in a RecyclerView and reports taps to one optional listener as an
 * adapter position, which the caller maps back to its own list. The list is the caller's own
 * object held by reference, so the caller must notify this adapter after changing it.
 */
package com.w38s.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gjmpulsa.lite.R;
import com.w38s.data.CategoryItem;

import java.util.ArrayList;

/** The home page's category grid; a tap reports the category's position. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final ArrayList<CategoryItem> items;
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    public CategoryAdapter(ArrayList<CategoryItem> items) {
        this.items = items;
    }

    /**
     * May be set or replaced at any time; each row's click handler reads this field on every tap,
     * so rows bound earlier use the new listener.
     */
    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.name.setText(items.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than captured at bind, because the
                    // holder is reused for other rows; RecyclerView returns NO_POSITION (-1) while
                    // the row is being removed.
                    listener.onCategoryClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }
}
