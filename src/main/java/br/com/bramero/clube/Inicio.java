/*
 * Home screen of the club app: it loads a summary from the server in the background and fills a
 * swipeable pager of top discounts, a list of partners and a horizontal row of menu buttons. The
 * two lists are shared with their adapters; they are changed on the main thread in onPostExecute,
 * followed by notifyDataSetChanged and alturaListView so the list grows to fit its rows. Every
 * menu button carries an id string as its tag, and AcaoBotao decides by that tag whether to search
 * nearby, open a page, load one segment or filter by category. The static SEGMENTO_SELECIONADO
 * carries the chosen segment between the segment buttons, the menu screen's result and the nearby
 * search. Launch extras can also send the user straight on to a web page, a partner or the store.
 */
package br.com.bramero.clube;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.bramero.clube.adaptadores.AdaptadorDescontosCampeoes;
import br.com.bramero.clube.adaptadores.AdaptadorParceiros;
import br.com.bramero.clube.beans.BeanInicio;
import br.com.bramero.clube.beans.BeanInicioV2;
import br.com.bramero.clube.beans.Categoria;
import br.com.bramero.clube.beans.ParceiroResumido;
import br.com.bramero.clube.beans.Segmento;
import br.com.bramero.clube.beans.Usuario;
import br.com.bramero.clube.util.Fabrica;
import br.com.bramero.clube.util.Requisicao;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.maps.model.LatLng;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inicio extends AppCompatActivity {
    /**
     * Request code for the location permission prompt in onResume, matched in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_LOCALIZACAO_ATUAL = 984;
    /**
     * Request code for MenuActivity, matched in onActivityResult.
     */
    public static final int REQUEST_MENU = 8755;
    private CirclePageIndicator indicator;
    private ViewPager pager;
    /**
     * Backing lists handed to the adapters in onCreate; the code clears and refills these same
     * objects rather than replacing them, so the adapters keep pointing at live data.
     */
    private ArrayList<ParceiroResumido> descontos = new ArrayList<>();
    private ArrayList<ParceiroResumido> parceiros = new ArrayList<>();
    private ListView listaParceiros;
    private AdaptadorDescontosCampeoes adapterDescontos;
    private AdaptadorParceiros adapterParceiros;
    /**
     * A single Requisicao instance serves every background task on this screen.
     */
    final Requisicao requisicao = new Requisicao();
    private TextView titulo;
    /**
     * Id of the segment currently chosen, or null when none is; being static it is held by the
     * class rather than by one instance of the screen, and it is passed as the filter for nearby
     * searches.
     */
    private static String SEGMENTO_SELECIONADO;
    private LinearLayout botaoMenu;
    private LinearLayout botaoLogin;
    private TextView txtBotaoLogin;
    private ImageView imgBotaoLogin;
    private LinearLayout menuHorizontal;
    /**
     * Placeholder shown when there are no partners to display.
     */
    private LinearLayout mascaraVazio;
    /**
     * Shared listener with v2 false, used by every button added through the two-argument
     * adicionarBotaoHorizontal; its colour is set by whichever load ran last, grey for the
     * overview or the segment's colour.
     */
    private final AcaoBotao acaoBotao = new AcaoBotao(false);
    /**
     * The screen's data load (carregarDadosV2, carregarDados) and the nearby search under way, each
     * with its dialog; onDestroy cancels them and closes their dialogs.
     */
    private AsyncTask<Void, Void, ?> tarefa, tarefaProximos;
    private ProgressDialog dialogo, dialogoProximos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before the layout and adapters are created, so Fresco is ready before any of
        // its image views are made.
        Fresco.initialize(this);
        setContentView(R.layout.activity_inicio);

        // Must run before the adapters are attached, since it looks up the pager, list and menu
        // row used below.
        inicializarComponentes();

        adapterParceiros = new AdaptadorParceiros(this, parceiros);
        adapterDescontos = new AdaptadorDescontosCampeoes(this, descontos);

        // Keeps one page on each side of the visible discount page built and ready.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapterDescontos);

        listaParceiros.setAdapter(adapterParceiros);
        listaParceiros.setFocusable(false);

        indicator = (CirclePageIndicator) findViewById(R.id.indicador);
        indicator.setViewPager(pager);

        Intent i = getIntent();
        if (i.hasExtra("bean_inicio")) {
            BeanInicio serializableExtra = (BeanInicio) getIntent().getSerializableExtra("bean_inicio");
        }
        // The overview load starts on every creation; any screen opened from the extras below is
        // started on top of it.
        carregarDadosV2();

        // Only one extra is acted on, in the order url, id, app: an intent carrying both "url" and
        // "id" opens only the web page.
        if (i.hasExtra("url")) {
            String param = i.getStringExtra("url");
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", param);
            startActivity(intent);
        }else if(i.hasExtra("id")) {
            String param = i.getStringExtra("id");

            Intent intent = new Intent(this, ParceiroActivity.class);
            intent.putExtra("idparceiro", param);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }else if(i.hasExtra("app")) {
            String param = i.getStringExtra("app");
            // Tries the store app first; if no activity handles the market scheme, the store's web
            // page is opened instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + param)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" +param)));
            }
        }
    }

    /**
     * Fetches partners near a point, filtered by segment id (null when none is chosen), and
     * replaces the partner list only when the result has at least one entry. An empty result
     * leaves the previous list on screen.
     */
    private void buscarParceirosPorDistancia(final LatLng local, final String idSegmento) {
        // The last argument makes the dialog cancelable, so back dismisses it while the task keeps
        // running; the field copy lets onDestroy dismiss it.
        final ProgressDialog progress = dialogoProximos = ProgressDialog.show(this, "", "Carregando", true, true);
        tarefaProximos = new AsyncTask<Void, Void, ArrayList<ParceiroResumido>>() {

            @Override
            protected ArrayList<ParceiroResumido> doInBackground(Void... params) {
                ArrayList<ParceiroResumido> retorno = new ArrayList<>();
                JSONArray array = requisicao.getParceirosProximos(local, idSegmento);
                if (array != null) {
                    // Each entry is parsed on its own: one missing a field, or whose bonificacao
                    // is not an integer, throws JSONException, is logged and skipped, and the
                    // other entries are kept.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jo = array.getJSONObject(i);

                            String id = jo.getString("id");
                            String nome = jo.getString("nome");
                            String imagem = jo.getString("imagem");
                            String desconto = jo.getString("desconto");
                            String cor = jo.getString("cor");
                            String distancia = jo.getString("distancia");
                            String endereco = jo.getString("endereco");

                            // A bonificacao of 1 becomes true; any other integer becomes false.
                            boolean bonificacao = (jo.getInt("bonificacao") == 1);

                            ParceiroResumido pr = new ParceiroResumido(id, imagem, desconto, nome, cor, bonificacao);
                            pr.setDistancia(distancia);
                            pr.setEndereco(endereco);
                            retorno.add(pr);
                        } catch (JSONException e) {
                            Log.e("amdmlm", e.getLocalizedMessage());
                        }
                    }
                }
                return retorno;
            }

            @Override
            protected void onPostExecute(ArrayList<ParceiroResumido> parceiroResumidos) {
                progress.dismiss();
                // An empty result is only logged and does not touch the list.
                if (parceiroResumidos.size() > 0) {
                    parceiros.clear();
                    for (ParceiroResumido p : parceiroResumidos) {
                        parceiros.add(p);
                    }
                    adapterParceiros.notifyDataSetChanged();
                    // Rows changed, so the list height is measured again.
                    alturaListView(listaParceiros);
                } else
                    Log.e("amdmlm", "QTDE: " + parceiroResumidos.size());


            }
        };
        tarefaProximos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the overview with no segment chosen: the menu row and both lists are emptied before
     * the request starts, and the new data is applied in onPostExecute.
     */
    private void carregarDadosV2() {
        menuHorizontal.removeAllViews();

        parceiros.clear();
        descontos.clear();

        tarefa = new AsyncTask<Void, Void, BeanInicioV2>() {
            // Created in the field initializer, so the dialog appears on the main thread as soon
            // as the task object is built, before it is executed; the copy in dialogo lets
            // onDestroy dismiss it.
            final ProgressDialog progresso = dialogo = ProgressDialog.show(Inicio.this, "", "Aguarde", true, true);

            @Override
            protected BeanInicioV2 doInBackground(Void... params) {
                // Network call and JSON conversion both run on the background thread;
                // aplicarDadosBeanInicioV2 handles a null result.
                JSONObject jo = requisicao.getDadosTelaInicialV2();
                BeanInicioV2 inicio = Fabrica.novoBeanInicioV2(jo);
                return inicio;
            }

            @Override
            protected void onPostExecute(BeanInicioV2 beanInicio) {
                progresso.dismiss();
                aplicarDadosBeanInicioV2(beanInicio);
            }
        };
        // The thread pool executor lets this task run alongside other tasks instead of queuing
        // behind them on the serial default.
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the home data of one segment; when a bean is given it is used as is and no request is
     * made. Button colours are reset and the row is emptied before the task starts.
     */
    private void carregarDados(final String idSegmento, final BeanInicio bean) {
        descontos.clear();
        parceiros.clear();

        resetaCorBotoesMenuHorizontal();
        menuHorizontal.removeAllViews();

        tarefa = new AsyncTask<Void, Void, BeanInicio>() {
            final ProgressDialog progresso = dialogo = ProgressDialog.show(Inicio.this, "", "Aguarde", true, true);

            @Override
            protected BeanInicio doInBackground(Void... params) {
                BeanInicio inicio;

                if (bean != null)
                    inicio = bean;
                else {
                    Log.e("amdmlm", "Carregando Segmento " + idSegmento);
                    JSONObject jo = requisicao.getDadosTelaInicial(idSegmento);
                    inicio = Fabrica.novoBeanInicio(jo);
                }
                return inicio;
            }

            @Override
            protected void onPostExecute(BeanInicio beanInicio) {
                progresso.dismiss();
                aplicarDadosBeanInicio(beanInicio);
            }
        };
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills both lists and builds the menu for one segment: "Perto de mim" (-1) first, then one
     * button per category with its id as tag, then -2 and -3. All use the shared acaoBotao with v2
     * false, so a tapped category filters the partner list. A null bean is only logged.
     */
    private void aplicarDadosBeanInicio(BeanInicio beanInicio) {
        if (beanInicio != null) {
            mascaraVazio.setVisibility(View.GONE);
            // Sets the colour on the shared listener, so every button added below highlights in
            // the segment's colour.
            acaoBotao.setCor(beanInicio.getSegmento().getCor());

            for (ParceiroResumido p : beanInicio.getParceiros())
                parceiros.add(p);

            for (ParceiroResumido p : beanInicio.getDescontosCampeoes())
                descontos.add(p);

            adapterDescontos.notifyDataSetChanged();
            adapterParceiros.notifyDataSetChanged();
            alturaListView(listaParceiros);

            // The negative tags are what AcaoBotao.onClick tests for; any other tag is read there
            // as a category or segment id.
            adicionarBotaoHorizontal("Perto de mim", "-1");

            for (Categoria c : beanInicio.getSegmento().getCategorias()) {
                adicionarBotaoHorizontal(c.getNome(), c.getId());
            }
            adicionarBotaoHorizontal("Como ser parceiro", "-2");
            adicionarBotaoHorizontal("Indique um parceiro", "-3");
        } else {
            Log.e("amdmlm", "JSON Nulo");
        }
    }

    /**
     * Applies the overview: both lists are filled and the menu gets one button per segment, each
     * with its own AcaoBotao(true) in that segment's colour, so a tap loads that segment. With
     * segments A and B the row reads: Perto de mim, A, B, Como ser parceiro, Indique um parceiro.
     */
    private void aplicarDadosBeanInicioV2(BeanInicioV2 bi) {
        if (bi != null) {
            int tamanho = bi.getParceiros().size();

            // No partners means the placeholder is shown and no menu is built, even if discounts
            // or segments came back.
            if (tamanho > 0) {

                mascaraVazio.setVisibility(View.GONE);
                for (ParceiroResumido p : bi.getParceiros())
                    parceiros.add(p);

                for (ParceiroResumido p : bi.getDescontosCampeoes())
                    descontos.add(p);

                adapterDescontos.notifyDataSetChanged();
                adapterParceiros.notifyDataSetChanged();
                alturaListView(listaParceiros);

                // The special buttons share the grey listener, so they highlight in grey on the
                // overview.
                acaoBotao.setCor("#BBBBBB");
                adicionarBotaoHorizontal("Perto de mim", "-1");
                for (Segmento s : bi.getSegmentos()) {
                    AcaoBotao acao = new AcaoBotao(true);
                    acao.setCor(s.getCor());
                    adicionarBotaoHorizontal(s.getNome(), s.getId(), acao);
                }
                adicionarBotaoHorizontal("Como ser parceiro", "-2");
                adicionarBotaoHorizontal("Indique um parceiro", "-3");
            } else
                mascaraVazio.setVisibility(View.VISIBLE);
        } else {
            mascaraVazio.setVisibility(View.VISIBLE);
            Log.e("amdmlm", "JSON Nulo");
        }
    }

    /**
     * Uses the shared acaoBotao. Inflating with a null parent drops the root's layout attributes,
     * so addView gives the button the LinearLayout's default parameters.
     */
    private void adicionarBotaoHorizontal(String label, String id) {
        LinearLayout botao = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_menu_horizontal, null);
        TextView txt = (TextView) botao.findViewById(R.id.texto_botao_menu_h);
        txt.setText(label);
        botao.setOnClickListener(acaoBotao);
        // The tag holds the id that AcaoBotao.onClick reads to pick the action.
        botao.setTag(id);
        menuHorizontal.addView(botao);
    }

    /**
     * Same as the other overload but with the listener passed in; the parameter hides the
     * acaoBotao field.
     */
    private void adicionarBotaoHorizontal(String label, String id, final AcaoBotao acaoBotao) {
        LinearLayout botao = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_menu_horizontal, null);
        TextView txt = (TextView) botao.findViewById(R.id.texto_botao_menu_h);
        txt.setText(label);
        botao.setOnClickListener(acaoBotao);
        botao.setTag(id);
        menuHorizontal.addView(botao);
    }

    /**
     * Looks at the cached fix of every enabled provider and keeps the one with the smallest
     * accuracy radius, in metres. With network at 40 m and GPS at 8 m, the GPS fix wins. It asks
     * for no new fix and returns null when no provider has one cached.
     */
    private Location getLastKnownLocation() {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null) {
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }

    /**
     * Replaces the partner list with the partners of one category, even when the result is empty.
     * The task is held in a local variable, so it has no dialog and onDestroy does not cancel it.
     */
    private void carregarParceirosPorCategoria(final String idCategoria) {
        AsyncTask<Void, Void, ArrayList<ParceiroResumido>> tarefa = new AsyncTask<Void, Void, ArrayList<ParceiroResumido>>() {
            @Override
            protected ArrayList<ParceiroResumido> doInBackground(Void... params) {
                final ArrayList<ParceiroResumido> retorno = new ArrayList<>();

                final JSONArray array = requisicao.getParceirosPorCategoria(idCategoria);

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jo = array.getJSONObject(i);
                            // Entries that Fabrica turns into null are skipped.
                            ParceiroResumido p = Fabrica.novoParceiroResumido(jo);
                            if (p != null) retorno.add(p);
                        } catch (JSONException e) {
                            Log.e("amdmlm", e.getLocalizedMessage());
                        }
                    }
                }
                return retorno;
            }

            @Override
            protected void onPostExecute(ArrayList<ParceiroResumido> parceiroResumidos) {
                parceiros.clear();
                for (ParceiroResumido p : parceiroResumidos) {
                    parceiros.add(p);
                }
                adapterParceiros.notifyDataSetChanged();
                alturaListView(listaParceiros);
            }
        };
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Click handler for the menu row. cor must be set before a click to a string Color.parseColor
     * accepts, such as "#RRGGBB". v2 decides what an ordinary tag means: true means a segment id,
     * false means a category id.
     */
    private class AcaoBotao implements View.OnClickListener {
        private String cor;
        private boolean v2;

        public AcaoBotao(boolean v2) {
            this.v2 = v2;
        }

        public void setCor(String cor) {
            this.cor = cor;
        }

        @Override
        public void onClick(View v) {
            Log.e("amdmlm", v.getTag().toString());
            // Every button is cleared first, so only the tapped one stays highlighted.
            resetaCorBotoesMenuHorizontal();

            // The buttons inflated from one layout share one background state; mutate gives this
            // button its own, so only it takes the colour.
            GradientDrawable gd = (GradientDrawable) v.getBackground().mutate();
            TextView txt = (TextView) v.findViewById(R.id.texto_botao_menu_h);
            gd.setColor(Color.parseColor(cor));

            txt.setTextColor(Color.WHITE);

            if (v.getTag().equals("-1")) {

                // Uses only the cached location; with none, the tap changes nothing but the
                // highlight.
                Location lc = getLastKnownLocation();
                if (lc != null) {
                    LatLng latLng = new LatLng(lc.getLatitude(), lc.getLongitude());

                    buscarParceirosPorDistancia(latLng, SEGMENTO_SELECIONADO);
                }
            } else if (v.getTag().equals("-2")) {
                Intent i = new Intent(Inicio.this, WebActivity.class);
                i.putExtra("url", "https://parceiros.example/sistema/como-ser-parceiro");
                startActivity(i);
                overridePendingTransition(0, 0);
            } else if (v.getTag().equals("-3")) {
                final Intent intent = new Intent(Inicio.this, IndiqueActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } else {
                // The segment is stored before loading, so later nearby searches use it.
                // carregarDados rebuilds the row with that segment's category buttons, which
                // removes this button.
                if (v2) {
                    SEGMENTO_SELECIONADO = v.getTag().toString();
                    carregarDados(SEGMENTO_SELECIONADO, null);
                } else {
                    final String idCategoria = v.getTag().toString();
                    carregarParceirosPorCategoria(idCategoria);
                }
            }
        }
    }

    /**
     * Only the first result is checked, which is coarse location, the first permission onResume
     * requests. The permission is checked again, one network update is requested, and the nearby
     * search runs from the cached fix.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCALIZACAO_ATUAL: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int resposta = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

                    if (resposta == PackageManager.PERMISSION_GRANTED) {
                        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                        // The fix from this single update goes only to locationListener, which
                        // logs it; the search below uses whatever fix is already cached.
                        lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                        if (lm != null) {
                            Location lc = getLastKnownLocation();

                            if (lc != null) {
                                LatLng latLng = new LatLng(lc.getLatitude(), lc.getLongitude());
                                buscarParceirosPorDistancia(latLng, SEGMENTO_SELECIONADO);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Receives the single updates requested with a null looper, so its callbacks run on the main
     * thread's looper. It only logs.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.e("amdmlm", location.toString());
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Log.e("amdmlm", "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String s) {
            Log.e("amdmlm", "onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String s) {
            Log.e("amdmlm", "onProviderDisabled");
        }
    };

    /**
     * Looks up the views and wires the menu and login buttons; it needs setContentView to have run
     * already.
     */
    private void inicializarComponentes() {
        mascaraVazio = (LinearLayout) findViewById(R.id.mascara_vazio);
        pager = (ViewPager) findViewById(R.id.pagerParceirosCampeoes);
        listaParceiros = (ListView) findViewById(R.id.lista_parceiros);
        txtBotaoLogin = (TextView) findViewById(R.id.inicio_txt_botao_login);
        imgBotaoLogin = (ImageView) findViewById(R.id.inicio_img_botao_login);
        listaParceiros.setOnItemClickListener(acaoListaParceiros);
        titulo = (TextView) findViewById(R.id.titulo_inicio);
        botaoMenu = (LinearLayout) findViewById(R.id.botaoMenu);
        botaoMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Inicio.this, MenuActivity.class);
                // The segment chosen in the menu comes back through onActivityResult under
                // REQUEST_MENU.
                startActivityForResult(intent, REQUEST_MENU);
                overridePendingTransition(0, 0);
            }
        });

        botaoLogin = (LinearLayout) findViewById(R.id.botaoLogin);
        botaoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored user this opens login; otherwise the account area opens with the
                // stored user. Request 200 has no case in onActivityResult; the button label is
                // refreshed by onResume when this screen returns.
                if (LoginActivity.lerUsuario(Inicio.this) == null) {
                    Intent i = new Intent(Inicio.this, LoginActivity.class);
                    startActivityForResult(i, 200);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    final Intent i = new Intent(Inicio.this, AreaAssinanteActivity.class);
                    i.putExtra("usuario", LoginActivity.lerUsuario(Inicio.this));
                    startActivity(i);
                }
            }
        });

        menuHorizontal = (LinearLayout) findViewById(R.id.ly_menu_h);
    }

    private AdapterView.OnItemClickListener acaoListaParceiros = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Expects the tapped row's view tag to hold its ParceiroResumido.
            final ParceiroResumido parceiro = (ParceiroResumido) view.getTag();
            Intent i = new Intent(Inicio.this, ParceiroActivity.class);
            i.putExtra("idparceiro", parceiro.getId());
            startActivity(i);
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns, so the login button matches the stored user after a
        // login or logout.
        final Usuario usuario = LoginActivity.lerUsuario(this);

        if (usuario == null)
            alterarBotaoLogin(false);
        else
            alterarBotaoLogin(true);

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        // If the network location provider is off, the user is offered the location settings, and
        // no update is requested on this pass.
        if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new AlertDialog.Builder(this)
                    .setTitle("Ativar GPS")
                    .setMessage("O APP Clube precisa que você ative o gps do seu dispositivo, ativar agora?")
                    .setNegativeButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).show();
        } else if (Build.VERSION.SDK_INT > 21) {
            int resposta = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (resposta == PackageManager.PERMISSION_DENIED) {
                // Asks for coarse and fine location; the answer arrives in
                // onRequestPermissionsResult under REQUEST_LOCALIZACAO_ATUAL.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCALIZACAO_ATUAL);
            }
            if (resposta == PackageManager.PERMISSION_GRANTED) {
                lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
            }
        }else{
            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes (turned or closed) never reaches it, and its
        // dialog goes with the screen.
        tarefa.cancel(true);
        dialogo.dismiss();
        // tarefaProximos exists only once a nearby search has started.
        if (tarefaProximos != null) {
            tarefaProximos.cancel(true);
            dialogoProximos.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the menu screen is handled. Data with "segmento" selects that
        // segment and sets the title in its colour. Null data clears the choice and reloads the
        // overview. Data without "segmento" changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MENU:
                    if (data != null) {
                        if (data.hasExtra("segmento")) {
                            Segmento segmento = (Segmento) data.getExtras().get("segmento");

                            SEGMENTO_SELECIONADO = segmento.getId();

                            titulo.setText(segmento.getNome());
                            titulo.setTextColor(Color.parseColor(segmento.getCor()));
                            carregarDados(segmento.getId(), null);
                        }
                    } else {
                        SEGMENTO_SELECIONADO = null;
                        carregarDadosV2();
                    }
                    break;
            }
        }
    }

    /**
     * Switches the login button's icon and label between the logged-in and logged-out states.
     */
    private void alterarBotaoLogin(boolean logado) {
        if (logado) {
            imgBotaoLogin.setImageResource(R.drawable.conta);
            txtBotaoLogin.setText("Conta");
        } else {
            imgBotaoLogin.setImageResource(R.drawable.login);
            txtBotaoLogin.setText("Login");
        }
    }

    /**
     * Every child of the menu row is cast to LinearLayout with a GradientDrawable background, so
     * the row must hold only buttons inflated from item_menu_horizontal.
     */
    private void resetaCorBotoesMenuHorizontal() {
        for (int i = 0; i < menuHorizontal.getChildCount(); i++) {
            LinearLayout botao = (LinearLayout) menuHorizontal.getChildAt(i);
            GradientDrawable gd = (GradientDrawable) botao.getBackground();
            TextView txt = (TextView) botao.findViewById(R.id.texto_botao_menu_h);
            gd.setColor(Color.TRANSPARENT);
            txt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    // Sets the list height to the sum of all item heights so it shows every item without scrolling
    private void alturaListView(ListView l) {
        ListAdapter listadp = l.getAdapter();
        if (listadp != null) {
            int totalHeight = 0;

            for (int i = 0; i < listadp.getCount(); i++) {
                View listItem = listadp.getView(i, null, l);
                // Zero for both specs means UNSPECIFIED, so each row is measured at its natural
                // height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = l.getLayoutParams();
            // Adds one divider between each pair of rows: three rows of 100 px with a 2 px divider
            // give 300 + 2 × 2 = 304.
            params.height = totalHeight + (l.getDividerHeight() * (listadp.getCount() - 1));
            l.setLayoutParams(params);
            l.requestLayout();
        }
    }

}
