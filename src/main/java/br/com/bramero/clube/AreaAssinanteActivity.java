/*
 * Shows the subscriber area for a user passed in the launching Intent under the key "usuario",
 * greets them by first name and connects each menu entry to an action. Most entries just open
 * other screens. Card generation first fetches a fresh user from the stored token on a background
 * thread, and it opens the card screen only if that yields a user. Logout clears the saved user
 * and closes the screen. onCreate must bind the views before acoes() attaches listeners, and the
 * click handlers later read the usuario field that onCreate set.
 */
package br.com.bramero.clube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bramero.clube.beans.Usuario;
import br.com.bramero.clube.util.Fabrica;
import br.com.bramero.clube.util.Requisicao;

public class AreaAssinanteActivity extends Activity {

    //componentes
    private LinearLayout botaoVoltar;
    private LinearLayout botaoDuvidas;
    private LinearLayout botaoFaleConosco;
    private LinearLayout botaoGerarCartao;
    private LinearLayout botaoAlterarCadastro;
    private LinearLayout botaoLogout;
    private TextView txtBoasVindas;

    //atributos
    private Usuario usuario;
    /** The card's request under way and its dialog; onDestroy cancels the one and closes the other. */
    private AsyncTask<Void, Void, Usuario> tarefa;
    private ProgressDialog dialogo;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_assinante);
        inicializarComponentes();
        // Without the extra the screen closes, but finish() only schedules that. acoes() still
        // runs with usuario null, which is why the greeting below checks for null.
        if(getIntent().hasExtra("usuario")){
            usuario = (Usuario)getIntent().getSerializableExtra("usuario");
        }else {
            finish();
        }
        acoes();
    }

    private void acoes() {

        botaoVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreaAssinanteActivity.this.finish();
                AreaAssinanteActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
            }
        });

        botaoDuvidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AreaAssinanteActivity.this, WebActivity.class);
                i.putExtra("url", "https://beneficios.example/sistema/duvidas-frequentes" );
                startActivity( i );
            }
        });

        botaoFaleConosco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AreaAssinanteActivity.this, FaleConoscoActivity.class);
                startActivity( i );
            }
        });

        botaoGerarCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ProgressDialog appears as soon as the task object is built on the click and
                // is dismissed in onPostExecute on the UI thread. A null user from the background
                // call is read as a membership that is not yet active, and the user stays here
                // with a toast.
                tarefa = new AsyncTask<Void, Void, Usuario>() {

                    final ProgressDialog pd = dialogo = ProgressDialog.show(AreaAssinanteActivity.this, "", "Gerando Cartão...");

                    @Override
                    protected Usuario doInBackground(Void... params) {
                        // Runs off the main thread because it performs a request with the current
                        // user's token; usuario must be non-null by the time the button is
                        // clicked.
                        return Fabrica.novoUsuario(Requisicao.getUsuarioClube(usuario.getToken()));
                    }

                    @Override
                    protected void onPostExecute(Usuario u) {
                        pd.dismiss();
                        if (u != null){
                            Intent i = new Intent(AreaAssinanteActivity.this, GerarCartaoActivity.class);
                            i.putExtra("usuario", u );
                            AreaAssinanteActivity.this.startActivity(i);
                        }else {
                            Toast.makeText(AreaAssinanteActivity.this, "Cadastro ainda não está ativo no Programa Exemplo", Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // THREAD_POOL_EXECUTOR runs this request in parallel instead of queuing it behind
                // other AsyncTasks on the default serial executor.
                tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        botaoAlterarCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AreaAssinanteActivity.this,WebActivity.class);
                // The page address carries the stored user's token as a query parameter, so this
                // button depends on usuario having been set in onCreate.
                i.putExtra("url", "https://portal-assinaturas.example/central/LoginIntegrado/LoginIntegrado?token="+AreaAssinanteActivity.this.usuario.getToken() );
                 AreaAssinanteActivity.this.startActivity(i);
            }
        });

        botaoLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the saved user through LoginActivity before closing, so leaving this
                // screen does not leave the session stored.
                LoginActivity.apagarUsuario(AreaAssinanteActivity.this);
                AreaAssinanteActivity.this.finish();
            }
        });


        if(usuario != null){
            // Keeps only the text before the first space, so a two-word full name shows just its
            // first word, and a name without spaces is shown whole.
            String primeiroNome = usuario.getNome().split(" ")[0];
            txtBoasVindas.setText("Olá " + primeiroNome);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen goes (turned or closed) never reaches it, and its
        // dialog goes with the screen.
        if(tarefa != null){
            tarefa.cancel(true);
            dialogo.dismiss();
        }
    }

    private void inicializarComponentes() {
        botaoVoltar = (LinearLayout)findViewById(R.id.area_assinante_bt_voltar);
        botaoDuvidas = (LinearLayout)findViewById(R.id.area_assinante_duvidas);
        botaoFaleConosco = (LinearLayout)findViewById(R.id.area_assinante_fale);
        botaoGerarCartao = (LinearLayout)findViewById(R.id.area_assinante_gerar_cartao);
        botaoAlterarCadastro = (LinearLayout)findViewById(R.id.area_assinante_alterar_cadastro);
        botaoLogout = (LinearLayout)findViewById(R.id.area_assinante_logout);
        txtBoasVindas = (TextView) findViewById(R.id.area_assinante_mensagem);
    }

}
