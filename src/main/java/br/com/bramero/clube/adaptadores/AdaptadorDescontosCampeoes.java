/*
 * Feeds a ViewPager with one page per partner in the featured-discount list, in list order. Each
 * page shows the partner's title, discount badge, tinted circle and image. instantiateItem builds
 * a page, attaches it to the pager and returns the view itself as the page key, which
 * isViewFromObject matches by identity; destroyItem detaches it. The page's position is stored in
 * its tag, and the shared click listener parses it back to open ParceiroActivity for that partner.
 */
package br.com.bramero.clube.adaptadores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.bramero.clube.ParceiroActivity;
import br.com.bramero.clube.R;
import br.com.bramero.clube.beans.ParceiroResumido;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdaptadorDescontosCampeoes extends PagerAdapter {

    private Activity context;
    private ArrayList<ParceiroResumido> descontos;
    /**
     * The default color, for an item with no color of its own.
     */
    private String cor = "#444444";

    public AdaptadorDescontosCampeoes(Activity context, ArrayList<ParceiroResumido> descontos) {
        this.context = context;
        this.descontos = descontos;
    }

    @Override
    public int getCount() {
        return descontos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // changes to the list show up on screen.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ParceiroResumido desconto = descontos.get(position);

        View view = context.getLayoutInflater().inflate(R.layout.item_descontos_campeoes, container, false);

        TextView titulo = (TextView) view.findViewById(R.id.des_especial_titulo);

        titulo.setText(desconto.getTitulo());
        TextView valorDesconto = (TextView) view.findViewById(R.id.txt_desconto_valor);
        TextView bonus = (TextView) view.findViewById(R.id.txt_bonus);
        LinearLayout bola = (LinearLayout) view.findViewById(R.id.bola);
        // Bonus items show a money amount and the bonus label; the others show a percentage, so
        // "15" becomes "15%".
        if (desconto.isBonificacao()) {
            valorDesconto.setText("R$ " + desconto.getDesconto());
            bonus.setVisibility(View.VISIBLE);
        } else {
            valorDesconto.setText(desconto.getDesconto() + "%");
            bonus.setVisibility(View.GONE);
        }
        // A local variable, so a partner's own colour never overwrites the shared default; getCor
        // has already added the '#' when it was missing.
        String cor = this.cor;
        if (desconto.getCor() != null) {
            cor = desconto.getCor();
        }

        // SRC mode replaces the circle's background pixels with the colour, so the badge takes the
        // partner's colour.
        bola.getBackground().setColorFilter(Color.parseColor(cor), PorterDuff.Mode.SRC);
        // The view was inflated without being attached, so it must be added to the pager's
        // container here before it is returned.
        container.addView(view);


        SimpleDraweeView imagem = (SimpleDraweeView) view.findViewById(R.id.img_parceiro);
        imagem.setImageURI(Uri.parse(desconto.getImagem()));

        // The tag carries the position, for example "item3", for the click listener below.
        view.setTag("item" + position);
        view.setOnClickListener(acaoView);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View.OnClickListener acaoView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();

            // Removing every non-digit turns "item3" into "3" and then 3, which indexes the same
            // list the page was built from.
            id = id.replaceAll("[^0-9]", "");

            int pos = Integer.parseInt(id);

            ParceiroResumido pr = descontos.get(pos);

            Intent intent = new Intent(context, ParceiroActivity.class);
            intent.putExtra("idparceiro", pr.getId());
            context.startActivity(intent);
            // Zero for both animations opens the partner screen with no transition.
            context.overridePendingTransition(0, 0);
        }
    };
}
