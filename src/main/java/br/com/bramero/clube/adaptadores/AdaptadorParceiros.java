/*
 * Builds one list row per partner with a title, thumbnail, discount badge, an optional distance
 * and address bar, and a share button. getView inflates each row and colours the title bar and the
 * discount text with the partner's colour or a grey default. Tapping the share icon reads the
 * partner from the icon's tag. It then fetches the full partner on a background thread while a
 * progress dialog shows. Finally it opens a share chooser whose text lists the partner's discounts
 * and phone.
 */
package br.com.bramero.clube.adaptadores;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.bramero.clube.R;
import br.com.bramero.clube.beans.Desconto;
import br.com.bramero.clube.beans.Parceiro;
import br.com.bramero.clube.beans.ParceiroResumido;
import br.com.bramero.clube.util.Fabrica;
import br.com.bramero.clube.util.Requisicao;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdaptadorParceiros extends BaseAdapter {
    /**
     * The default color, for a partner with no color of its own.
     */
    private String cor = "#444444";
    private Activity context;
    private ArrayList<ParceiroResumido> parceiros;

    public AdaptadorParceiros(Activity context, ArrayList<ParceiroResumido> parceiros) {
        this.context = context;
        this.parceiros = parceiros;
    }

    @Override
    public int getCount() {
        return parceiros.size();
    }

    @Override
    public Object getItem(int position) {
        return parceiros.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParceiroResumido parceiro = parceiros.get(position);

        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.item_lista_parceiros, parent, false);

        TextView titulo = (TextView) view.findViewById(R.id.item_parceiro_titulo);
        LinearLayout barra = (LinearLayout) view.findViewById(R.id.item_parceiro_barra_titulo);
        ImageView enviar = (ImageView) view.findViewById(R.id.item_parceiro_enviar);
        LinearLayout barraKM = (LinearLayout) view.findViewById(R.id.item_parceiro_barra_km);
        TextView distancia = (TextView) view.findViewById(R.id.item_parceiro_barra_km_valor);
        TextView endereco = (TextView) view.findViewById(R.id.item_parceiro_barra_endereco);
        SimpleDraweeView imagem = (SimpleDraweeView) view.findViewById(R.id.item_parceiro_imagem);
        // The icon holds its own partner, so the single shared listener knows which partner was
        // tapped without a position.
        enviar.setTag(parceiro);
        enviar.setOnClickListener(acaoEnviar);

        titulo.setText(parceiro.getTitulo());

        // Uses the list thumbnail path, so "a/b/foto.jpg" loads as "a/b/foto_lista.jpg" under the
        // image base.
        imagem.setImageURI(parceiro.getImagemLista());

        TextView valorDesconto = (TextView) view.findViewById(R.id.txt_desconto_valor_lista);
        TextView bonus = (TextView) view.findViewById(R.id.txt_bonus_lista);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.bola_lista);
        // Bonus partners show a money amount and the bonus label; the others show a percentage,
        // such as "20%".
        if (parceiro.isBonificacao()) {
            valorDesconto.setText("R$ " + parceiro.getDesconto());
            bonus.setVisibility(View.VISIBLE);
        } else {
            valorDesconto.setText(parceiro.getDesconto() + "%");
            bonus.setVisibility(View.GONE);
        }
        String cor = this.cor;
        if (parceiro.getCor() != null) {
            cor = parceiro.getCor();
        }
        Log.e("amdmlm", "Distancia: " + parceiro.getDistancia());

        // Distance stays null until setDistancia is called; in that case the bar is hidden and the
        // title keeps the layout's own params.
        if (parceiro.getDistancia() == null) {
            barraKM.setVisibility(View.GONE);
        } else {
            barraKM.setVisibility(View.VISIBLE);
            distancia.setText(parceiro.getDistancia());
            endereco.setText(parceiro.getEndereco());
            // When the distance bar is shown, the title is given new weight and margins to make
            // room for it.
            setMargins(titulo);
        }

        // parseColor throws IllegalArgumentException on a string that is not a colour; getCor
        // supplies the leading '#'.
        barra.setBackgroundColor(Color.parseColor(cor));
        valorDesconto.setTextColor(Color.parseColor(cor));


        view.setTag(parceiro);

        return view;
    }

    /**
     * Replaces the title's layout params. Zero width with weight 1 takes the row's spare width at
     * full parent height, with a 10 dp left and 20 dp bottom margin. This holds only while the
     * title's parent is a LinearLayout.
     */
    private void setMargins(TextView titulo) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        lp.setMargins(dpToPx(10), 0, 0, dpToPx(20));
        titulo.setLayoutParams(lp);

    }

    /**
     * Uses the screen's logical density (its dpi bucket over 160); at density 2 (320 dpi), 10 dp
     * gives 20 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * One listener is shared by every row; the tag set in getView supplies the partner.
     */
    private View.OnClickListener acaoEnviar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ParceiroResumido parceiro = (ParceiroResumido) v.getTag();

            buscarParceiro(parceiro.getId());
        }
    };

    /**
     * The request and the parsing run in doInBackground, off the UI thread. onPostExecute runs on
     * the UI thread, always closes the dialog, and does nothing more when the result is null.
     */
    private void buscarParceiro(final String id) {
        AsyncTask<Void, Void, Parceiro> tarefa = new AsyncTask<Void, Void, Parceiro>() {
            // Shown when the task object is built, on the calling thread, so the dialog appears
            // before the work starts; the last true lets the user cancel it.
            final ProgressDialog progress = ProgressDialog.show(context, "", "Preparando", true, true);

            @Override
            protected Parceiro doInBackground(Void... params) {
                Requisicao r = new Requisicao();
                JSONObject p = r.getParceiro(id);
                return Fabrica.novoParceiro(p);
            }

            @Override
            protected void onPostExecute(Parceiro parceiro) {
                progress.dismiss();
                if (parceiro != null) {

                    StringBuilder sb = new StringBuilder();

                    // For example, a bonus of 50 described as "na compra" adds "Bônus de R$ 50 na
                    // compra ", and a plain 10 adds "10% na compra ".
                    for (Desconto d : parceiro.getDescontos()) {
                        // Bonus discounts are written as money, the others with "%".
                        sb.append((d.isBonificacao() ? "Bônus de R$ " + d.getValor() : d.getValor() + "%") + " " + d.getDescricao() + " ");
                    }

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, parceiro.getNome());

                    i.putExtra(Intent.EXTRA_TEXT, "Eu estava navegando no APP Clube o Estado e achei isso interessante para você. " + parceiro.getNome() + " " + sb.toString() + ", mais detalhes pelo telefone " + parceiro.getTelefone() + ".");
                    // The chooser lets the user pick the target app each time, under the given
                    // title.
                    context.startActivity(Intent.createChooser(i, "Enviar para um amigo"));
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets several fetches run in parallel instead of queuing on the
        // default serial executor.
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
