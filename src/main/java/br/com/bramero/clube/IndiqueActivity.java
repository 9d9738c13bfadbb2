/*
 * Lets a user recommend a partner establishment by collecting name, email, establishment, address,
 * phone and site. The first three fields are required, and all six are submitted through
 * Requisicao.indicarParceiro on a background thread. onCreate binds the views before acoes()
 * attaches the listeners. During the request enviarEmail shows the progress bar; on success the
 * screen closes with a fade, and on failure it stays open with an error toast.
 */
package br.com.bramero.clube;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.bramero.clube.util.Requisicao;

public class IndiqueActivity extends Activity {

    //componentes
    private LinearLayout botaoVoltar;
    private LinearLayout botaoEnviar;
    private EditText nome;
    private EditText email;
    private EditText estabelecimento;
    private EditText endereco;
    private EditText telefone;
    private EditText site;
    private ProgressBar progresso;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indique_parceiro);
        inicializarComponentes();
        acoes();
    }

    private void inicializarComponentes() {
        botaoVoltar = (LinearLayout) findViewById(R.id.indique_bt_voltar);
        botaoEnviar = (LinearLayout) findViewById(R.id.indique_enviar);
        nome = (EditText) findViewById(R.id.indique_nome);
        email = (EditText) findViewById(R.id.indique_email);
        estabelecimento = (EditText) findViewById(R.id.indique_estabelecimento);
        endereco = (EditText) findViewById(R.id.indique_endereco);
        telefone = (EditText) findViewById(R.id.indique_telefone);
        site = (EditText)findViewById(R.id.indique_site);
        progresso = (ProgressBar)findViewById(R.id.indique_progresso);
    }

    private void acoes() {

        botaoEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is trimmed, so whitespace-only input counts as empty for the
                // required checks and is sent trimmed otherwise.
                String nom = nome.getText().toString().trim();
                String ema = email.getText().toString().trim();
                String est = estabelecimento.getText().toString().trim();
                String end = endereco.getText().toString().trim();
                String tel = telefone.getText().toString().trim();
                String sit = site.getText().toString().trim();

                // Only name, email and establishment are required. Address, phone and site may be
                // empty strings and are still sent. The nesting marks only the first missing
                // field, in that order.
                if(!nom.equals("")){
                    if(!ema.equals("")){
                        if(!est.equals("")){
                            enviarEmail(nom, ema, est, end, tel, sit);
                        }else {
                            estabelecimento.setError("Estabelecimento é obrigatório");
                        }
                    }else {
                        email.setError("Email é obrigatório");
                    }
                }else {
                    nome.setError("Nome é obrigatório");
                }



            }
        });

        botaoVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndiqueActivity.this.finish();
                IndiqueActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
            }
        });

    }

    /**
     * Parameters are final so the anonymous task can read them on its worker thread; they shadow
     * the EditText fields with the same names.
     */
    private void enviarEmail(final String nome, final String email, final String estabelecimento, final String endereco, final String telefone, final String site) {
        progresso.setVisibility(View.VISIBLE);
        AsyncTask<Void, Void, Boolean> tarefa = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Requisicao r = new Requisicao();
                // A new Requisicao is built per send, so nothing is shared between repeated
                // submissions.
                return r.indicarParceiro( nome, email, estabelecimento, endereco, telefone, site);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                progresso.setVisibility(View.INVISIBLE);
               // The result is unboxed, so indicarParceiro has to return non-null. true closes the
               // screen, and false keeps the typed fields for a resend.
               if(aBoolean){
                   Toast.makeText(IndiqueActivity.this, "Recebemos sua indicação, obrigado.", Toast.LENGTH_LONG).show();
                   IndiqueActivity.this.finish();
                   IndiqueActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out );
               }else {
                   Toast.makeText(IndiqueActivity.this, "Houve um erro na requisição.", Toast.LENGTH_LONG).show();
               }
            }
        };

        // The parallel pool keeps this request from waiting behind other AsyncTasks on the default
        // serial executor.
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
