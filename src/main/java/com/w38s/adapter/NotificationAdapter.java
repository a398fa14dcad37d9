/*
 * Owns its own list of NotificationItem rows, filled one at a time with addItem and changed in
 * place with updateItem; each call notifies RecyclerView of just that row. A row shows a read or
 * unread icon, the title, the message and the date. A tap passes the row view and its current
 * position to an optional listener, which can look up the item with getItem and replace it with
 * updateItem to redraw it.
 */
package com.w38s.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gjmpulsa.lite.R;
import com.w38s.data.NotificationItem;

import java.util.ArrayList;

/** The notifications list; the icon tells read and unread notifications apart. */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {
    private final ArrayList<NotificationItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addItem(NotificationItem item) {
        items.add(item);
        // Appends at the end, so the inserted position is the new size minus one: adding to a list
        // of 3 notifies position 3.
        notifyItemInserted(items.size() - 1);
    }

    public NotificationItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Position must be 0 to size-1, or set throws IndexOutOfBoundsException; only that row is
     * rebound, which is how a changed read flag reaches the icon.
     */
    public void updateItem(NotificationItem item, int position) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        NotificationItem item = items.get(position);
        // The read flag alone picks the drawable, so an item whose flag changes must be passed to
        // updateItem to show the other icon.
        holder.icon.setImageResource(item.isRead() ? R.drawable.ic_notification_read : R.drawable.ic_notification_unread);
        holder.title.setText(item.getTitle());
        holder.message.setText(item.getMessage());
        holder.date.setText(item.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, not captured at bind, since this holder is
                    // rebound to other rows as the list scrolls.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title, message, date;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            message = view.findViewById(R.id.message);
            date = view.findViewById(R.id.date);
        }
    }
}
