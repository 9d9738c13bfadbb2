/*
 * Shows one partner's details. On creation it reads the partner id from the "idparceiro" extra,
 * fetches and parses the partner on a background thread, and then fills the views and lists its
 * addresses and discounts. It also geocodes the first address to place a map marker. The loaded
 * Parceiro is kept in the parceiro field, which the site, call and share handlers read, so those
 * do nothing before loading ends. The embedded MapView has no lifecycle of its own, so each
 * activity callback is forwarded to it, and a missing or failed load closes the screen.
 */
package br.com.bramero.clube;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.bramero.clube.beans.Desconto;
import br.com.bramero.clube.beans.Endereco;
import br.com.bramero.clube.beans.Parceiro;
import br.com.bramero.clube.util.Fabrica;
import br.com.bramero.clube.util.Requisicao;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class ParceiroActivity extends Activity {

    /**
     * Request code sent with the CALL_PHONE permission request and matched in
     * onRequestPermissionsResult to pick out this request's answer.
     */
    private static final int REQUISITAR_PERMISSAO_LIGACAO = 92341;

    private LinearLayout loader,enderecos, botaoJaSocio,botaoNaoSocio,
            containerSite,containerInsta,containerFace, botaoVoltar, botaoEnviar, botoesSocio, containerDescontos;
    private LinearLayout barra;
    private TextView nome, site, insta, face, horario, telefone, descricao, categoria;
    private SimpleDraweeView imagem;
    private MapView mapa;

    /**
     * Set only in the loading task's onPostExecute; it is null before loading finishes or when it
     * fails, which is why the click handlers check it first.
     */
    private Parceiro parceiro;

    private View.OnClickListener acaoSite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(parceiro !=null){
                Intent i = new Intent(ParceiroActivity.this,WebActivity.class);
                i.putExtra("url",parceiro.getSite());
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            } }
    };

    private View.OnClickListener acaoLigar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(parceiro !=null){
                int resposta = ContextCompat.checkSelfPermission(ParceiroActivity.this, Manifest.permission.CALL_PHONE);

                // When denied, no call is placed here: the answer from the system dialog arrives
                // later in onRequestPermissionsResult, which places the call. When already
                // granted, ACTION_CALL dials at once without showing the dialer.
                if (resposta == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(ParceiroActivity.this, new String[]{Manifest.permission.CALL_PHONE},REQUISITAR_PERMISSAO_LIGACAO);
                }
                if (resposta == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+parceiro.getTelefone()));
                    startActivity(i);
                }
            }

        }
    };

    private View.OnClickListener acaoVoltar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        }
    };

    private View.OnClickListener acaoCompartilhar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(parceiro !=null){
                // Builds one segment per discount, made of the value, the description and a
                // trailing space. For discounts 10 "no almoço" and a bonus of 5 "na entrega" it gives
                // "10% no almoço Bônus de R$ 5 na entrega ", and the fixed sentence and phone number
                // wrap around it.
                StringBuilder sb = new StringBuilder();

                for(Desconto d: parceiro.getDescontos()){
                    sb.append((d.isBonificacao() ? "Bônus de R$ "+d.getValor() : d.getValor()+"%")+" "+d.getDescricao()+" ");
                }

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT,parceiro.getNome());
                i.putExtra(Intent.EXTRA_TEXT,"Eu estava navegando no APP Vantagens Exemplo e achei isso interessante para você. " +
                        sb.toString() +", mais detalhes pelo telefone "+parceiro.getTelefone()+".");
                startActivity(Intent.createChooser(i, "Enviar para um amigo"));

            }
        }
    };

    private View.OnClickListener acaoSocio = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag, not the view id, picks the branch. Only botaoJaSocio and botaoNaoSocio get
            // this listener, and inicializarComponentes tags them "ja" and "nao". "ja" opens
            // LoginActivity and "nao" opens the store page in WebActivity.
            String id = v.getTag().toString();

            if(id.equals("ja")){
                Intent i = new Intent(ParceiroActivity.this,LoginActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

            } else if(id.equals("nao")){
                Intent i = new Intent(ParceiroActivity.this,WebActivity.class);
                i.putExtra("url","https://assinante.jornal.example/Loja/");
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parceiro);

        inicializarComponentes();
        // MapView must receive onCreate with the same saved state before any other call. mapa is
        // assigned inside inicializarComponentes, so that call has to come first.
        mapa.onCreate(savedInstanceState);
        
        carregarParceiro();

    }

    private void carregarParceiro(){

        // doInBackground runs on a pool thread and does the network request. onPreExecute and
        // onPostExecute run on the main thread, which is why views are touched only there.
        AsyncTask<Void,Void,Parceiro> tarefa = new AsyncTask<Void, Void, Parceiro>() {
            /** The map's place, geocoded here off the main thread, since the lookup blocks. */
            LatLng local;

            @Override
            protected void onPreExecute() {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            protected Parceiro doInBackground(Void... params) {

                // Without the "idparceiro" extra the task yields null, and onPostExecute then
                // closes the activity.
                String parceiroID = null;

                if(getIntent().hasExtra("idparceiro")){
                    parceiroID = getIntent().getStringExtra("idparceiro");
                }

                if(parceiroID ==null){
                    return null;
                } else{
                    Requisicao request = new Requisicao();
                    JSONObject json = request.getParceiro(parceiroID);
                    Parceiro parceiro = Fabrica.novoParceiro(json);

                    // Only the first address is geocoded; any others appear as text but get no
                    // marker.
                    if(parceiro!=null && parceiro.getEnderecos().size()>0){
                        Endereco ed = parceiro.getEnderecos().get(0);
                        // The full address is tried first, e.g. "Rua A, 10 Centro, Cidade -
                        // UF". If the Geocoder finds nothing, the CEP alone is tried. If
                        // neither is found, no marker is placed.
                        String enderecoString = ed.getRua()+", "+ed.getNumero()+" "+ed.getBairro()+", "+ed.getCidade()+" - "+ed.getEstado();
                        Log.e("amdmlm",enderecoString);
                        local = getCoordenadas(enderecoString);

                        if(local == null){
                            local = getCoordenadas(ed.getCep());
                        }
                    }
                    return parceiro;

                }

            }

            @Override
            protected void onPostExecute(final Parceiro parceiro) {

                // Stored before the views are filled, so the click handlers act on the same object
                // that is displayed.
                ParceiroActivity.this.parceiro = parceiro;

                loader.setVisibility(View.GONE);

                setDadosParceiro(parceiro);

                if(parceiro!=null){

                    if(mapa!=null){

                        if(local!=null){

                            // The map's callback keeps this copy of the place.
                            final LatLng lc = local;

                            mapa.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap gMap) {

                                    // anchor(0, 1) pins the bottom-left corner of the marker
                                    // image to the point; zoom 17 is street level.
                                    gMap.addMarker(new MarkerOptions().anchor(0, 1).position(lc));
                                    MapsInitializer.initialize(ParceiroActivity.this);
                                    gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lc, 17));

                                }
                            });
                        }

                    }


                } else{
                    finish();
                }
            }
        };

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
    }

    /**
     * Returns the first of up to five Geocoder matches for the text, which may be a full address
     * or a CEP. It returns null when nothing matches or the lookup throws IOException. The lookup
     * blocks the calling thread until the geocoder answers.
     */
    private LatLng getCoordenadas(String texto){

        Geocoder geocoder = new Geocoder(this);

        try {

            List<Address> address = geocoder.getFromLocationName(texto,5);

            if(address.size()>0){
                Address endereco = address.get(0);
                Log.e("amdmlm", endereco.toString());
                LatLng local = new LatLng(endereco.getLatitude(),endereco.getLongitude());
                return local;
            }

        } catch (IOException e) {
            Log.e("amdmlm",e.getLocalizedMessage());
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is forwarded each lifecycle step after super; onPause, onDestroy and onLowMemory
        // below do the same.
        mapa.onResume();

        // Checked on every resume, not only on create, so coming back from LoginActivity updates
        // the member buttons. They stay visible while LoginActivity.lerUsuario returns null.
        if(LoginActivity.lerUsuario(this) == null){
            botoesSocio.setVisibility(View.VISIBLE);
        } else{
            botoesSocio.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapa.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapa.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapa.onLowMemory();
    }

    @Override
        public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {

        // Only the answer to this screen's call request is handled. A denial, or an empty result
        // when the request was cancelled, does nothing.
        if (requestCode == REQUISITAR_PERMISSAO_LIGACAO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + parceiro.getTelefone()));

                // Permission is read again before dialing, because ACTION_CALL without CALL_PHONE
                // throws a SecurityException.
                int resposta = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

                if(resposta == PackageManager.PERMISSION_GRANTED){
                    startActivity(i);
                }

            }
        }
    }

    /**
     * Binds every view from activity_parceiro and attaches the listeners and button tags; it must
     * run before anything reads these fields.
     */
    private void inicializarComponentes(){

        mapa = (MapView) findViewById(R.id.parceiro_mapa);
        categoria = (TextView) findViewById(R.id.parceiro_categoria);
        barra = (LinearLayout) findViewById(R.id.parceiro_barra_titulo);
        containerDescontos = (LinearLayout) findViewById(R.id.parceiro_container_descontos);
        nome = (TextView) findViewById(R.id.parceiro_nome);
        imagem = (SimpleDraweeView) findViewById(R.id.parceiro_imagem);
        site = (TextView) findViewById(R.id.parceiro_site);
        insta = (TextView) findViewById(R.id.parceiro_insta);
        face = (TextView) findViewById(R.id.parceiro_face);
        enderecos = (LinearLayout) findViewById(R.id.parceiro_area_enderecos);
        horario = (TextView) findViewById(R.id.parceiro_horario);
        telefone = (TextView) findViewById(R.id.parceiro_telefone);
        descricao = (TextView) findViewById(R.id.parceiro_decricao);
        botaoVoltar = (LinearLayout) findViewById(R.id.parceiro_bt_voltar);
        botaoEnviar = (LinearLayout) findViewById(R.id.parceiro_bt_enviar_amigo);
        botoesSocio = (LinearLayout) findViewById(R.id.parceiro_botoes_socio);
        loader = (LinearLayout) findViewById(R.id.parceiro_loader);
        containerSite = (LinearLayout) findViewById(R.id.container_site);
        containerInsta = (LinearLayout) findViewById(R.id.container_insta);
        containerFace = (LinearLayout) findViewById(R.id.container_face);
        botaoJaSocio = (LinearLayout) findViewById(R.id.parceiro_botao_jasocio);
        botaoNaoSocio = (LinearLayout) findViewById(R.id.parceiro_botao_naosocio);

        botaoJaSocio.setTag("ja");
        botaoNaoSocio.setTag("nao");

        botaoVoltar.setOnClickListener(acaoVoltar);
        botaoEnviar.setOnClickListener(acaoCompartilhar);
        telefone.setOnClickListener(acaoLigar);
        site.setOnClickListener(acaoSite);
        botaoJaSocio.setOnClickListener(acaoSocio);
        botaoNaoSocio.setOnClickListener(acaoSocio);
    }

    /**
     * With null, it blanks the texts, the image and the address list. Otherwise it fills every
     * field and shows the site, Instagram and Facebook rows only for non-empty values. Rows are
     * made visible but never hidden again, and addresses and discounts are appended to the
     * existing children.
     */
    private void setDadosParceiro(Parceiro p){

        if(p == null){
            categoria.setText("");
            nome.setText("");
            imagem.setImageURI("");
            site.setText("");
            telefone.setText("");
            descricao.setText("");
            enderecos.removeAllViews();
            horario.setText("");
            insta.setText("");
            face.setText("");

        } else{

            categoria.setText(p.getCategoria());
            nome.setText(p.getNome());
            // Color.parseColor needs a string like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise.
            barra.setBackgroundColor(Color.parseColor(p.getCor()));
            imagem.setImageURI(p.getImagem());
            telefone.setText(p.getTelefone());
            descricao.setText(p.getDescricaoCompleta());
            horario.setText(p.getHorario());

            String siteS = p.getSite();
            String instaS = p.getInsta();
            String faceS = p.getFace();

            if(siteS!=null && !siteS.equals("")){
                containerSite.setVisibility(View.VISIBLE);
                site.setText(siteS);
            }
            if(instaS!=null && !instaS.equals("")){
                containerInsta.setVisibility(View.VISIBLE);
                insta.setText(instaS);
            }
            if(faceS!=null && !faceS.equals("")){
                containerFace.setVisibility(View.VISIBLE);
                face.setText(faceS);
            }

            for( Endereco e: p.getEnderecos()){
               // Each address becomes one TextView, e.g. "Rua A, 10 - Centro, Cidade-UF
               // 70000-000".
               String endereco = e.getRua()+", "+e.getNumero()+" - " +e.getBairro()+", "+e.getCidade()+"-"+e.getEstado()+" "+e.getCep();
               enderecos.addView(novoTextView(endereco));
            }

            for(Desconto desconto: p.getDescontos()){
                // Inflated with no parent, so the cast holds only if the root of
                // item_parceiro_desconto is a TextView.
                TextView desc = (TextView) LayoutInflater
                        .from(this).inflate(R.layout.item_parceiro_desconto,null);
                String descontoString;
                // Bonus discounts read as money, e.g. "Bônus de R$ 20 - desc", and the others as a
                // percentage, e.g. "15% - desc".
                if(desconto.isBonificacao()){
                    descontoString = "Bônus de R$ "+desconto.getValor()+" - "+desconto.getDescricao();
                } else{
                    descontoString = desconto.getValor()+"% - "+desconto.getDescricao();
                }
                desc.setText(descontoString);
                containerDescontos.addView(desc);
            }
        }
    }

    /**
     * Makes a wrap-content TextView with 10 dp side margins and a 2 dp top margin, converted to
     * pixels for the address LinearLayout.
     */
    private TextView novoTextView(String txt){

        TextView txv = new TextView(this);
        txv.setText(txt);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dpToPx(10),dpToPx(2),dpToPx(10),0);

        txv.setLayoutParams(lp);
        return txv;
    }

    /**
     * Scales by the screen's logical density (its dpi bucket over the 160 dpi baseline) and
     * rounds. For example, 10 dp at density 2 (320 dpi) gives 20 px, and at 1.5 it gives 15 px.
     */
    private int dpToPx(int dp){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp*displayMetrics.density);
    }
}
