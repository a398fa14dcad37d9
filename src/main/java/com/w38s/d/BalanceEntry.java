/*
 * Plain mutable holder for one balance history row, filled through setters and read by
 * BalanceAdapter. The amounts and the date are kept as strings, so any formatting has to be done
 * before they are set.
 */
package com.w38s.d;

/** One row of the balance history. */
public class BalanceEntry {
    private int id;
    private String debet, kredit, saldoAkhir, keterangan, tanggal;

    public void setId(int id) {
        this.id = id;
    }

    public String getDebet() {
        return debet;
    }

    public void setDebet(String debet) {
        this.debet = debet;
    }

    public String getKredit() {
        return kredit;
    }

    public void setKredit(String kredit) {
        this.kredit = kredit;
    }

    public String getSaldoAkhir() {
        return saldoAkhir;
    }

    public void setSaldoAkhir(String saldoAkhir) {
        this.saldoAkhir = saldoAkhir;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }
}
