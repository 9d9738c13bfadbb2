/*
 * Feeds a list of Segmento beans to an AdapterView, reading the list it was given for the count,
 * the items and each row, with the position serving as the item id.
 */
package br.com.bramero.clube.adaptadores;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.bramero.clube.beans.Segmento;

import java.util.ArrayList;

/**
 * MenuActivity's list of segments: one row a segment, in its colour, with the Segmento as the
 * row's tag for the click handler.
 */
public class AdaptadorMenuPrincipal extends BaseAdapter {

    private Activity context;
    private ArrayList<Segmento> segmentos;

    public AdaptadorMenuPrincipal(Activity context, ArrayList<Segmento> segmentos) {
        this.context = context;
        this.segmentos = segmentos;
    }

    @Override
    public int getCount() {
        return segmentos.size();
    }

    @Override
    public Object getItem(int position) {
        return segmentos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Segmento segmento = segmentos.get(position);
        // Inflates a new platform simple_list_item_1 row on each call; that layout's root is a
        // TextView, which is why the cast holds.
        TextView view = (TextView) context.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        view.setText(segmento.getNome());
        // Color.parseColor reads forms such as "#RRGGBB"; colour text it cannot read throws
        // IllegalArgumentException while the row is built.
        view.setTextColor(Color.parseColor(segmento.getCor()));
        view.setTag(segmento);
        return view;
    }
}
