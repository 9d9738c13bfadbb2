/*
 * Runs a partner search described by the launch extras and lists the results. onCreate wires the
 * ListView to an adapter over the parceiros list. A background task then fetches a JSON array for
 * the keyword and percentage and turns each entry into a ParceiroResumido. Back on the main
 * thread, the shared list is refilled and the adapter notified, and tapping a row opens
 * ParceiroActivity with that partner's id.
 */
package br.com.bramero.clube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.bramero.clube.adaptadores.AdaptadorParceiros;
import br.com.bramero.clube.beans.ParceiroResumido;
import br.com.bramero.clube.util.Fabrica;
import br.com.bramero.clube.util.Requisicao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultadosPesquisaActivity extends Activity{

    private ListView listView;
    private LinearLayout voltar;

    private Requisicao requisicao;
    private AdaptadorParceiros adapterParceiros;
    /**
     * Handed to the adapter in onCreate; afterwards it is changed only in onPostExecute, on the
     * main thread.
     */
    private ArrayList<ParceiroResumido> parceiros = new ArrayList<>();
    /** The search under way and its dialog; onDestroy cancels the one and closes the other. */
    private AsyncTask<Void,Void,ArrayList<ParceiroResumido>> tarefa;
    private ProgressDialog progress;

    private AdapterView.OnItemClickListener acaoListaParceiros = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The partner is read from the row view's tag, not from the position, so each row must
            // carry its ParceiroResumido as its tag.
            ParceiroResumido parceiro =(ParceiroResumido) view.getTag();

            Intent i = new Intent(ResultadosPesquisaActivity.this,ParceiroActivity.class);
            i.putExtra("idparceiro",parceiro.getId());
            startActivity(i);
            // Passing 0, 0 turns off the transition animation.
            overridePendingTransition(0,0);

        }
    };

    private View.OnClickListener acaoVoltar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        }
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados_pesquisa);

        listView = (ListView) findViewById(R.id.lista_resultados);
        voltar = (LinearLayout) findViewById(R.id.resultados_bt_voltar);

        requisicao = new Requisicao();
        adapterParceiros = new AdaptadorParceiros(this,parceiros);

        listView.setAdapter(adapterParceiros);
        listView.setOnItemClickListener(acaoListaParceiros);
        voltar.setOnClickListener(acaoVoltar);

        // Without "palavra_chave", no search runs and the list stays empty; a missing
        // "porcentagem" reads as 0.
        if (getIntent().hasExtra("palavra_chave")){
            String palavraChave =  getIntent().getExtras().getString("palavra_chave");
            int porcentagem = getIntent().getExtras().getInt("porcentagem");
            buscarParceiro(palavraChave,porcentagem);
        }

    }

    private void buscarParceiro(final String palavraChave, final int porcentagem){

         // The dialog is indeterminate and cancelable; cancelling only closes it, and the task
         // keeps running.
         progress = ProgressDialog.show(this, "", "Pesquisando", true, true);

       tarefa = new AsyncTask<Void, Void, ArrayList<ParceiroResumido>>() {
           @Override
           protected ArrayList<ParceiroResumido> doInBackground(Void... params) {

               // A local list is filled here, not the field, so the adapter's list is never
               // touched off the main thread.
               ArrayList<ParceiroResumido> parceiros = new ArrayList<>();
               JSONArray array = requisicao.getParceirosPorFiltro(palavraChave,porcentagem);

               if(array!=null){

                   // A malformed entry is logged and skipped, and the rest are kept; a null array
                   // gives an empty result.
                   for(int i= 0 ;i<array.length();i++){
                       try {

                           JSONObject jo = array.getJSONObject(i);
                           ParceiroResumido pr = Fabrica.novoParceiroResumido(jo);
                           if(pr!=null) parceiros.add(pr);

                       } catch (JSONException e) {
                           Log.e("amdmlm",e.getLocalizedMessage());
                       }
                   }
               }

               return parceiros;
           }

           @Override
           protected void onPostExecute(ArrayList<ParceiroResumido> encontrados) {

               // Cleared and refilled in place instead of reassigned, so the object passed to the
               // adapter in onCreate is the one updated.
               ResultadosPesquisaActivity.this.parceiros.clear();

               for(ParceiroResumido p : encontrados){
                    ResultadosPesquisaActivity.this.parceiros.add(p);
               }

               adapterParceiros.notifyDataSetChanged();
               progress.dismiss();
           }
       };

        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still running when the screen goes (turned or closed) never reaches it, and its
        // dialog goes with the screen.
        if(tarefa!=null){
            tarefa.cancel(true);
            progress.dismiss();
        }
    }

}
