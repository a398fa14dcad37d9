/*
 * Holds the order screen's vouchers in its own list. clear empties it and redraws everything,
 * addVoucher appends one row at a time, and getVoucher turns the position a tap reports back into
 * its Voucher. Each row shows the name and the price formatted as Indonesian rupiah.
 */
package com.w38s.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gjmpulsa.lite.R;
import com.w38s.data.Voucher;

import java.util.ArrayList;
import java.util.Locale;

/** The order screen's voucher grid; a tap reports the voucher's position. */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.Holder> {
    private final ArrayList<Voucher> vouchers = new ArrayList<>();
    private VoucherClickListener listener;

    public interface VoucherClickListener {
        void onVoucherClick(int position);
    }

    public void setOnVoucherClickListener(VoucherClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        vouchers.clear();
        // A full refresh, because every position is gone at once; after it, a position from an
        // earlier tap no longer matches getVoucher.
        notifyDataSetChanged();
    }

    public void addVoucher(Voucher voucher) {
        vouchers.add(voucher);
        notifyItemInserted(vouchers.size() - 1);
    }

    public Voucher getVoucher(int position) {
        return vouchers.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Voucher voucher = vouchers.get(position);
        holder.name.setText(voucher.getName());
        // The id-ID locale groups thousands with dots, so a price of 15000 shows as "Rp 15.000";
        // %,d takes the int price directly.
        holder.price.setText(String.format(new Locale("in", "ID"), "Rp %,d", voucher.getPrice()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when tapped rather than at bind, because the holder is
                    // reused for other vouchers.
                    listener.onVoucherClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, price;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
        }
    }
}
