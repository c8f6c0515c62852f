/*
 * Single callback that receives the ekiMei string for a click.
 */
package jp.co.zallador.digitaljrtimetablesp.utils;

public interface IEkiClickListener {
    void onEkiClick(String ekiMei);
}
