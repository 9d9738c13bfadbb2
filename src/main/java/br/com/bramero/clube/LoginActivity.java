/*
 * Lets a subscriber sign in and keeps the signed-in user on disk for later sessions. A click on
 * the enter area checks that both fields are filled, then obterToken fetches a token in the
 * background. On success, logar fetches the user with that token, serializes it to the app's
 * private files and opens AreaAssinanteActivity. The static lerUsuario and apagarUsuario read and
 * remove that same file, and treat it as expired five days after it was last written. Each network
 * step disables the enter area and shows the progress bar until its result arrives.
 */
package br.com.bramero.clube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bramero.clube.beans.Token;
import br.com.bramero.clube.beans.Usuario;
import br.com.bramero.clube.util.Fabrica;
import br.com.bramero.clube.util.Requisicao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.json.JSONObject;

public class LoginActivity extends Activity {

    private TextView botaoFechar;
    private LinearLayout entrar;
    private TextView esqueci;
    private EditText usuario;
    private EditText senha;
    private ProgressBar progresso;
    /**
     * One instance serves both the token request and the user request.
     */
    final Requisicao requisicao = new Requisicao();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        inicializarComponentes();
    }

    private void inicializarComponentes() {
        botaoFechar = (TextView) findViewById(R.id.login_fechar);
        entrar = (LinearLayout) findViewById(R.id.login_entrar);
        esqueci = (TextView) findViewById(R.id.login_esquici_senha);
        usuario = (EditText) findViewById(R.id.login_usuario);
        senha = (EditText) findViewById(R.id.login_senha);
        progresso = (ProgressBar) findViewById(R.id.login_progresso);

        botaoFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a field holding only spaces counts as empty and gets
                // the field error instead of a request being sent.
                String login = usuario.getText().toString().trim();
                String pass = senha.getText().toString().trim();

                if (login.equals("")) {
                    usuario.setError("Informe Login");
                } else if (pass.equals("")) {
                    senha.setError("Informe Senha");
                } else {
                    obterToken(login, pass);
                }
            }
        });

        esqueci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The task runs on the thread pool executor rather than the default serial one, so it does not
     * wait behind other AsyncTasks. A null token is taken as rejected credentials, while a
     * non-null one chains straight into logar with the token string.
     */
    private void obterToken(final String login, final String senha) {
        iniciarProgresso();
        AsyncTask<Void, Void, Token> tarefa = new AsyncTask<Void, Void, Token>() {
            @Override
            protected Token doInBackground(Void... params) {
                JSONObject jo = requisicao.getToken(login, senha);
                return Fabrica.novoToken(jo);
            }

            @Override
            protected void onPostExecute(Token token) {
                pararProgresso();
                if (token != null) {
                    logar(token.getToken());
                } else {
                    Toast.makeText(LoginActivity.this, "Credenciais inválidas", Toast.LENGTH_LONG).show();
                }
            }
        };
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This is the second step of sign-in. The token is set on the Usuario before it is written to
     * disk, so a user read back by lerUsuario carries it. The write happens on the background
     * thread, before the UI sees the result.
     */
    private void logar(final String token) {
        iniciarProgresso();
        AsyncTask<Void, Void, Usuario> tarefa = new AsyncTask<Void, Void, Usuario>() {
            @Override
            protected Usuario doInBackground(Void... params) {
                JSONObject jo = requisicao.getUsuario(token);
                Usuario user = Fabrica.novoUsuario(jo);
                if (user != null) {
                    user.setToken(token);
                    gravarUsuario(user);
                }
                return user;
            }

            @Override
            protected void onPostExecute(Usuario usuario) {
                pararProgresso();
                // On a null user the screen stays open with the enter area enabled again. On
                // success this activity finishes, so Back from the subscriber area does not return
                // to the login form.
                if (usuario != null) {
                    Intent i = new Intent(LoginActivity.this, AreaAssinanteActivity.class);
                    // Usuario travels as an extra and is also written with ObjectOutputStream, so
                    // it must be Serializable.
                    i.putExtra("usuario", usuario);
                    startActivity(i);
                    finish();
                }
            }
        };
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opening the FileOutputStream truncates any earlier copy and refreshes the file's
     * last-modified time, which lerUsuario uses as the start of the five-day validity. An
     * IOException is only logged, so sign-in still proceeds without a stored user.
     */
    private void gravarUsuario(Usuario usuario) {
        try {
            File f = new File(this.getFilesDir(), "usuario");
            if (!f.exists()) {
                f.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(f);
                 ObjectOutputStream objs = new ObjectOutputStream(fos)) {
                objs.writeObject(usuario);
                objs.flush();
            }
        } catch (IOException e) {
            Log.e("amdmlm", e.getLocalizedMessage());
        }
    }

    /**
     * Returns the stored user, or null when no file exists, when it has expired, or when reading
     * fails.
     */
    public static Usuario lerUsuario(Context c) {
        try {
            File f = new File(c.getFilesDir(), "usuario");
            if (f.exists()) {
                long hoje = new Date().getTime();
                // Five days in milliseconds: 1000*60*60*24*5 = 432,000,000, which fits in an int
                // before it is added to the long. A file written at time t is read until t +
                // 432,000,000 and is deleted on the first call after that.
                long criacao = f.lastModified() + (1000 * 60 * 60 * 24 * 5);
                if (criacao < hoje) {
                    apagarUsuario(c);
                    return null;
                } else {
                    try (FileInputStream fin = new FileInputStream(f);
                         ObjectInputStream ois = new ObjectInputStream(fin)) {
                        return (Usuario) ois.readObject();
                    }
                }
            }

        } catch (IOException | ClassNotFoundException e) {
            Log.e("amdmlm", e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Does nothing when the file is absent, and the result of delete is not checked.
     */
    public static void apagarUsuario(Context c) {
        File f = new File(c.getFilesDir(), "usuario");
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Disabling entrar stops a second click from launching a parallel request while one is
     * running.
     */
    private void iniciarProgresso() {
        progresso.setVisibility(View.VISIBLE);
        entrar.setEnabled(false);
    }

    private void pararProgresso() {
        progresso.setVisibility(View.INVISIBLE);
        entrar.setEnabled(true);
    }
}
