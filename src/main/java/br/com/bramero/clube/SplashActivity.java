/*
 * Shows the splash layout while the home-screen data for segment "1" is fetched in the background.
 * It then starts Inicio with that data and forwards at most one launch extra, checked in the order
 * url, id, app.
 */
package br.com.bramero.clube;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;

import br.com.bramero.clube.beans.BeanInicio;
import br.com.bramero.clube.util.Fabrica;
import br.com.bramero.clube.util.Requisicao;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    public static final String ID = "id";
    public static final String URL = "url";
    public static final String APP = "app";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent i = getIntent();

        if(i.hasExtra(URL)){
            // CHAVE - URL
            iniciarAPP("1",URL,i.getStringExtra(URL));
        }else if(i.hasExtra(ID)){
            // CHAVE - ID
            iniciarAPP("1",ID,i.getStringExtra(ID));
        } else if(i.hasExtra(APP)){
            // CHAVE - APP
            iniciarAPP("1",APP,i.getStringExtra(APP));
        } else{
            //SEM CHAVE
            iniciarAPP("1",null,null);
        }

    }

    /**
     * chave and valor go unchanged into the Inicio intent. With no launch extra both are null, so
     * a null-keyed extra holding null is added.
     */
    private void iniciarAPP(final String idSegmento, final String chave, final String valor){

        AsyncTask<Void,Void,BeanInicio> tarefa = new AsyncTask<Void, Void, BeanInicio>() {
            @Override
            protected BeanInicio doInBackground(Void... params) {

                Requisicao requisicao = new Requisicao();
                JSONObject jo = requisicao.getDadosTelaInicial(idSegmento);
                BeanInicio bean = Fabrica.novoBeanInicio(jo);
                return bean;

            }
            @Override
            protected void onPostExecute(BeanInicio bean) {

                Intent intent = new Intent(SplashActivity.this,Inicio.class);
                // BeanInicio is marshalled into the intent as an extra, so Inicio receives it from
                // there.
                intent.putExtra("bean_inicio",bean);
                intent.putExtra(chave,valor);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                // Finished right after starting Inicio, so pressing back there does not return to
                // the splash.
                finish();
            }
        };

        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }
}
