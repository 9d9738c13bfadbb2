/*
 * Renders a membership card from the Usuario passed in the Intent and can save it as a JPEG
 * picture and open it in a viewer. acoes() fills the card fields, including a validity line
 * covering the current month and the next two, then connects the buttons. Saving needs storage
 * permission: the save button calls gerarImagem directly when permission is granted, or otherwise
 * requests it with code 600 and lets onRequestPermissionsResult resume the save. gerarImagem
 * captures the card view into a file and hands it to abrirImagem, which shares it through a
 * FileProvider content URI.
 */
package br.com.bramero.clube;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bramero.clube.beans.Usuario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GerarCartaoActivity extends Activity {

    //componentes
    private LinearLayout botaoVoltar;
    private LinearLayout botaoSalvar;
    private TextView titular;
    private TextView dependente;
    private TextView codAssinante;
    private TextView validade;

    //atributos
    private Usuario usuario;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerar_cartao);
        inicializarComponentes();
        if(getIntent().hasExtra("usuario")){
            usuario = (Usuario) getIntent().getSerializableExtra("usuario");
        }else {
            finish();
        }
        acoes();
    }

    private void acoes() {

        //preenche os dados
        if(usuario != null){
            // Three calendars start at the same moment, and c2 and c3 move forward one and two
            // months. Calendar.add clamps the day, so adding a month to January 31 lands on the
            // last day of February.
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            Calendar c3 = Calendar.getInstance();
            Date primeiroMes = c1.getTime();
            c2.add( Calendar.MONTH, 1 );
            Date segundoMes = c2.getTime();
            c3.add( Calendar.MONTH, 2 );
            Date terceiroMes = c3.getTime();

            // Month abbreviations follow the default locale and are uppercased. The year comes
            // from the third month, so a window that crosses the new year shows the later year;
            // starting in November gives NOV/DEC/JAN followed by the next year (English locale).
            String validadeString = new SimpleDateFormat("MMM").format(primeiroMes).toUpperCase() + "/" +
                    new SimpleDateFormat("MMM").format(segundoMes).toUpperCase() + "/" +
                    new SimpleDateFormat("MMM").format(terceiroMes).toUpperCase() + " " +
                    new SimpleDateFormat("yyyy").format(terceiroMes).toUpperCase();

            validade.setText(validadeString);
            titular.setText(usuario.getNome());
            dependente.setText(usuario.getDependente());
            codAssinante.setText( "Cod. Assinante: " + usuario.getCodigoAssinante());

        }


        botaoVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GerarCartaoActivity.this.finish();
                GerarCartaoActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
            }
        });

        botaoSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only READ is checked, but READ and WRITE are requested together. When the check
                // is denied, the save waits for the permission callback instead of running here.
                int resposta = ContextCompat.checkSelfPermission(GerarCartaoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if(resposta == PackageManager.PERMISSION_DENIED){
                    ActivityCompat.requestPermissions(GerarCartaoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 600);
                }
                if(resposta == PackageManager.PERMISSION_GRANTED){
                    gerarImagem();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 600 matches the request made by the save button, and grantResults[0] is the READ
        // result because READ was first in the requested array. The save runs only after a fresh
        // check confirms READ.
        if(requestCode == 600 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

            int resposta = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if(resposta == PackageManager.PERMISSION_GRANTED){
                gerarImagem();
            }

        }
    }

    private void inicializarComponentes() {
        botaoVoltar = (LinearLayout) findViewById(R.id.gerar_cartao_bt_voltar);
        validade = (TextView) findViewById(R.id.cartao_validade);
        titular = (TextView) findViewById(R.id.cartao_nome_titular);
        dependente = (TextView) findViewById(R.id.cartao_nome_dependente);
        codAssinante = (TextView) findViewById(R.id.cartao_cod_assinante);
        botaoSalvar = (LinearLayout) findViewById(R.id.cartao_salvar);
    }

    private void gerarImagem(){
        try {
            // getDrawingCache returns the view's rendered bitmap only while the drawing cache is
            // enabled, so caching is switched on just for the capture and off right after.
            View v = findViewById(R.id.cartao_cartao_gerado);
            v.setDrawingCacheEnabled(true);
            Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            // Always writes the same file name in the public Pictures folder, so each save
            // replaces the previous card image.
            File arquivoImagem = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), "cartao.jpg");
            try (FileOutputStream fos = new FileOutputStream(arquivoImagem)) {
                // Quality 100 is the top of JPEG's 0 to 100 range.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            abrirImagem(arquivoImagem);

        }catch (IOException e) {
            Log.e("amdmlm", e.getLocalizedMessage() );
            Toast.makeText(this, "Não foi possível salvar o cartão", Toast.LENGTH_LONG).show();
        }
    }

    private void abrirImagem(File imageFile) {
        Intent intent = new Intent();
        // The read grant lets whichever app handles the view intent open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // The authority is the package name plus ".provider". It must match a declared
        // FileProvider authority, or getUriForFile throws.
        String pacote = getPackageName().concat(".provider");
        Log.e("amdmlm", "Pacote: " + pacote );
        Uri uri = FileProvider.getUriForFile(this, pacote, imageFile);
        intent.setDataAndType(uri,"image/*");
        startActivity(intent);
    }

}
