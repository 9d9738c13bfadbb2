/*
 * Collects a name, email and message, checks that each is non-empty after trimming, and sends them
 * through Requisicao.contato on a background thread. The click handler validates the fields in
 * order and stops at the first empty one. enviarEmail then shows the progress bar and runs the
 * request. Back on the UI thread, it either closes the screen or keeps it open with an error toast
 * so the user can retry.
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

public class FaleConoscoActivity extends Activity {

    private LinearLayout botaoVoltar;
    private LinearLayout botaoEnviar;
    private EditText nome;
    private EditText email;
    private EditText mensagem;
    private ProgressBar progresso;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fale_conosco);
        inicializarComponentes();
    }

    private void inicializarComponentes() {
        botaoVoltar = (LinearLayout) findViewById( R.id.fale_conosco_bt_voltar);
        botaoEnviar = (LinearLayout) findViewById( R.id.contato_enviar );
        nome = (EditText) findViewById(R.id.contato_nome);
        email = (EditText)findViewById(R.id.contato_email);
        mensagem = (EditText)findViewById(R.id.contato_mensagem);
        progresso = (ProgressBar)findViewById(R.id.contato_progresso);

        // Values are trimmed first, so a field holding only spaces counts as empty and is flagged
        // rather than sent.
        botaoEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nom = nome.getText().toString().trim();
                String ema = email.getText().toString().trim();
                String msg = mensagem.getText().toString().trim();

                // The checks are nested in field order, so only the first empty field gets an
                // error mark; with both name and email empty, only the name is marked.
                if(!nom.equals("")){
                    if(!ema.equals("")){
                        if(!msg.equals("")){
                            enviarEmail(nom, ema, msg);
                        }else {
                            mensagem.setError("Digite sua mensagem");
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
                FaleConoscoActivity.this.finish();
                FaleConoscoActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
            }
        });
    }

    /**
     * Parameters are final because the anonymous task reads them later on its worker thread; they
     * shadow the EditText fields that have the same names.
     */
    private void enviarEmail(final String nome, final String email, final String mensagem) {
        progresso.setVisibility(View.VISIBLE);
        AsyncTask<Void, Void, Boolean> tarefa = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Requisicao r = new Requisicao();
                return r.contato( nome, email, mensagem);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                progresso.setVisibility(View.INVISIBLE);
                // The Boolean is unboxed here, so contato has to return non-null; false keeps the
                // typed form so the user can send it again.
                if(aBoolean){
                    Toast.makeText(FaleConoscoActivity.this, "Recebemos sua indicação, obrigado.", Toast.LENGTH_LONG).show();
                    FaleConoscoActivity.this.finish();
                    // The success path closes with a fade, unlike the slide used by the back
                    // button.
                    FaleConoscoActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out );
                }else {
                    Toast.makeText(FaleConoscoActivity.this, "Houve um erro na requisição.", Toast.LENGTH_LONG).show();
                }
            }
        };

        // Uses the parallel pool rather than the default serial executor, so this send is not
        // queued behind other AsyncTasks.
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
