/*
 * Shows the main menu: a list of segments and a discount filter, both loaded from the server when
 * the screen opens, plus links to help, contact and partner screens. Choosing a segment, the logo
 * or the start button finishes the activity with RESULT_OK, and only a segment choice adds a
 * "segmento" extra, so the caller can tell them apart. The search button instead opens
 * ResultadosPesquisaActivity with the keyword and the chosen percentage, then closes the menu.
 * itensMenu backs the list adapter and itensPorcentagem backs the filter dialog; both grow only
 * when carregarMenu's task finishes.
 */
package br.com.bramero.clube;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.bramero.clube.adaptadores.AdaptadorMenuPrincipal;
import br.com.bramero.clube.beans.Segmento;
import br.com.bramero.clube.util.Fabrica;
import br.com.bramero.clube.util.Requisicao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity {
    /**
     * This is the same list object handed to the adapter, so adding to it and then calling
     * notifyDataSetChanged refreshes the list.
     */
    private ArrayList<Segmento> itensMenu = new ArrayList<>();
    /**
     * Holds the labels for the filter dialog, each ending in "%". Entry 0 is a bare "%" meaning no
     * filter.
     */
    private ArrayList<String> itensPorcentagem = new ArrayList<>();

    private ImageView logo;
    private ListView listaMenu;
    private LinearLayout botaoInicio;
    private LinearLayout comboBox;
    private ImageView botaoBuscar;
    private EditText input;
    private TextView porcentagem;

    private LinearLayout botaoDuvidas;
    private LinearLayout botaoFaleConosco;

    private LinearLayout botaoComoSerParceiro;
    private LinearLayout botaoIndiqueParceiro;

    private AdaptadorMenuPrincipal adapter;
    /** The menu's load and its dialog; onDestroy cancels the one and closes the other. */
    private AsyncTask<Void, Void, JSONArray[]> tarefa;
    private ProgressDialog dialogo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // It is added before the server values so the default label has no digits, which
        // acaoBotaoBuscar reads as percentage 0.
        itensPorcentagem.add("%");

        logo = (ImageView) findViewById(R.id.logo);
        listaMenu = (ListView) findViewById(R.id.lista_menu_principal);
        botaoInicio = (LinearLayout) findViewById(R.id.menu_inicio);
        comboBox = (LinearLayout) findViewById(R.id.menu_combobox);
        porcentagem = (TextView) findViewById(R.id.menu_label_porcentagem);
        botaoBuscar = (ImageView) findViewById(R.id.menu_buscar);
        input = (EditText) findViewById(R.id.menu_input);

        botaoDuvidas = (LinearLayout) findViewById(R.id.menu_duvidas);
        botaoFaleConosco = (LinearLayout) findViewById(R.id.menu_fale_conosco);
        botaoComoSerParceiro = (LinearLayout) findViewById(R.id.menu_como_ser_parceiro);
        botaoIndiqueParceiro = (LinearLayout) findViewById(R.id.menu_indique_parceiro);

        adapter = new AdaptadorMenuPrincipal(this, itensMenu);
        listaMenu.setAdapter(adapter);

        listaMenu.setOnItemClickListener(acaoLista);
        botaoInicio.setOnClickListener(acaoBotaoInicio);
        comboBox.setOnClickListener(acaoComboBox);
        porcentagem.setText(itensPorcentagem.get(0));
        botaoBuscar.setOnClickListener(acaoBotaoBuscar);

        botaoDuvidas.setOnClickListener(acaoDuvidas);
        botaoFaleConosco.setOnClickListener(acaoFaleConosco);
        botaoComoSerParceiro.setOnClickListener(acaoComoSerParceiro);
        botaoIndiqueParceiro.setOnClickListener(acaoIndiqueParceiro);

        logo.setOnClickListener(acaoLogo);

        carregarMenu();
    }

    private void carregarMenu() {
        tarefa = new AsyncTask<Void, Void, JSONArray[]>() {
            // The dialog is created as a field of the task, so it appears when the task is built
            // on the UI thread, before it executes. The last argument lets the user cancel it.
            final ProgressDialog p = dialogo = ProgressDialog.show(MenuActivity.this, "", "Carregando...", true, true);
            @Override
            protected JSONArray[] doInBackground(Void... params) {
                Requisicao r = new Requisicao();
                JSONArray segmentos = r.getSegmentos();
                JSONArray porcentagens = r.getPorcentagens();
                return new JSONArray[]{segmentos, porcentagens};
            }

            @Override
            protected void onPostExecute(JSONArray[] jsonArrays) {
                p.dismiss();
                JSONArray segmentos = jsonArrays[0];
                JSONArray porcentagens = jsonArrays[1];
                // Both requests must succeed. If either array is null nothing is added, and the
                // list stays empty with only the "%" filter.
                if (segmentos != null && porcentagens != null) {
                    // A bad entry is logged and skipped, so one malformed segment does not drop
                    // the rest.
                    for (int i = 0; i < segmentos.length(); ++i) {
                        try {
                            JSONObject jo = segmentos.getJSONObject(i);
                            Segmento seg = Fabrica.novoSegmento(jo);
                            if (seg != null) {
                                itensMenu.add(seg);
                            }
                        } catch (JSONException e) {
                            Log.e("amdmlm", e.getLocalizedMessage());
                        }
                    }
                    for (int i = 0; i < porcentagens.length(); ++i) {
                        try {
                            // Each percentage object must carry a "valor" field, and the value
                            // gets a "%" suffix: "20" becomes "20%".
                            String s = porcentagens.getJSONObject(i).getString("valor");
                            if (s != null) {
                                itensPorcentagem.add(s + "%");
                            }
                        } catch (JSONException e) {
                            Log.e("amdmlm", e.getLocalizedMessage());
                        }
                    }
                    // Only the segment list needs a notify, because the percentage list is read
                    // fresh each time the filter dialog opens.
                    adapter.notifyDataSetChanged();
                }
            }
        };
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private View.OnClickListener acaoLogo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    };

    private AdapterView.OnItemClickListener acaoLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on the adapter having stored each row's Segmento as the view's tag; position
            // is not used.
            Segmento seg = (Segmento) view.getTag();
            Intent i = new Intent();
            i.putExtra("segmento", seg);
            setResult(RESULT_OK, i);
            finish();
        }
    };

    private View.OnClickListener acaoBotaoBuscar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String palavraChave = input.getText().toString().trim();
            // Strips every non-digit from the label: "30%" gives "30" and so 30, while the default
            // "%" gives an empty string and percent stays 0.
            String s = porcentagem.getText().toString().replaceAll("[^0-9]", "");
            int percent = 0;
            if (!s.equals("")) percent = Integer.parseInt(s);
            Intent i = new Intent(MenuActivity.this, ResultadosPesquisaActivity.class);
            i.putExtra("porcentagem", percent);
            i.putExtra("palavra_chave", palavraChave);
            startActivity(i);
            // The menu finishes without setting a result, so a caller waiting for a result gets
            // RESULT_CANCELED rather than the RESULT_OK of the other exits.
            finish();
        }
    };

    private View.OnClickListener acaoComboBox = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivity.this);
            alert.setTitle("Filtrar por desconto");

            // The array is built from the list on each click, so percentages loaded after the
            // screen opened are included.
            String[] itens = itensPorcentagem.toArray(new String[itensPorcentagem.size()]);

            alert.setItems(itens, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int indice) {
                    // The dialog index matches the list index because the array was copied from
                    // the list in order.
                    String s = itensPorcentagem.get(indice);
                    porcentagem.setText(s);
                }
            });
            alert.show();
        }
    };

    private View.OnClickListener acaoBotaoInicio = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Gives the same result as tapping the logo: RESULT_OK with no data.
            setResult(RESULT_OK);
            finish();
        }
    };

    private View.OnClickListener acaoDuvidas = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MenuActivity.this, WebActivity.class);
            // WebActivity receives the page to show under the "url" extra.
            i.putExtra("url", "https://portal.example/sistema/duvidas-frequentes");
            startActivity(i);
        }
    };

    private View.OnClickListener acaoFaleConosco = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MenuActivity.this, FaleConoscoActivity.class);
            startActivity(i);
        }
    };

    private View.OnClickListener acaoComoSerParceiro = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MenuActivity.this, WebActivity.class);
            i.putExtra("url", "https://portal.example/sistema/como-ser-parceiro");
            startActivity(i);
        }
    };

    private View.OnClickListener acaoIndiqueParceiro = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MenuActivity.this, IndiqueActivity.class);
            startActivity(i);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes (turned or closed) never reaches it, and its
        // dialog goes with the screen.
        tarefa.cancel(true);
        dialogo.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations closes the menu with no transition, unlike the fade used
        // by the login screen.
        overridePendingTransition(0, 0);
    }
}
