/*
 * Lists balance history rows, appended one at a time with add, each call notifying just the new
 * last position. Every BalanceEntry string goes into one of five text views exactly as given, with
 * no formatting here. Rows have no click handling.
 */
package com.w38s.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gjmpulsa.lite.R;
import com.w38s.d.BalanceEntry;

import java.util.ArrayList;

/** The balance history list. */
public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.Holder> {
    private final ArrayList<BalanceEntry> entries = new ArrayList<>();

    public void add(BalanceEntry entry) {
        entries.add(entry);
        notifyItemInserted(entries.size() - 1);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_balance, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BalanceEntry entry = entries.get(position);
        holder.keterangan.setText(entry.getKeterangan());
        holder.tanggal.setText(entry.getTanggal());
        // Debit, credit and closing balance are put in as the strings the entry holds; TextView
        // shows a null string as empty text.
        holder.debet.setText(entry.getDebet());
        holder.kredit.setText(entry.getKredit());
        holder.saldoAkhir.setText(entry.getSaldoAkhir());
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView keterangan, tanggal, debet, kredit, saldoAkhir;

        Holder(View view) {
            super(view);
            keterangan = view.findViewById(R.id.keterangan);
            tanggal = view.findViewById(R.id.tanggal);
            debet = view.findViewById(R.id.debet);
            kredit = view.findViewById(R.id.kredit);
            saldoAkhir = view.findViewById(R.id.saldoAkhir);
        }
    }
}
