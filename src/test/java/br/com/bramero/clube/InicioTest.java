/*
 * Tests the home screen, Inicio, and the splash that opens it, against the test server: the
 * horizontal menu of segments and categories, the champions pager, the partner list, distance
 * sorting, the launch extras, and loading dialogs destroyed with their screen. Helpers read what a
 * user sees: menu labels through textos, partner rows through linhas, a button's background
 * through fundo. Most tests open the screen through inicio, which returns only after the
 * asynchronous load has filled the menu. Location comes from the shadow LocationManager with a
 * fixed network fix, and permissions are granted on the shadow application.
 */
package br.com.bramero.clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.bramero.clube.beans.BeanInicio;
import br.com.bramero.clube.beans.Segmento;
import br.com.bramero.clube.beans.Usuario;
import br.com.bramero.clube.partida.Hospedeiro;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class InicioTest extends Base {

    /**
     * Returns only once the horizontal menu has at least one button, the sign that the first load
     * has finished.
     */
    private static Inicio inicio(Intent intent) throws InterruptedException {
        Inicio a = abrir(Inicio.class, intent);
        aguardar(() -> menu(a).getChildCount() > 0);
        return a;
    }

    private static Inicio inicio() throws InterruptedException {
        return inicio(new Intent(RuntimeEnvironment.getApplication(), Inicio.class));
    }

    private static ViewGroup menu(Inicio a) {
        return a.findViewById(R.id.ly_menu_h);
    }

    private static ListView lista(Inicio a) {
        return a.findViewById(R.id.lista_parceiros);
    }

    /**
     * Finds a button by its label's text; an absent label gives index -1, for which getChildAt
     * returns null, so a missing label fails as a NullPointerException at the click.
     */
    private static View botaoDoMenu(Inicio a, String rotulo) {
        ViewGroup menu = menu(a);
        return menu.getChildAt(textos(menu, R.id.texto_botao_menu_h).indexOf(rotulo));
    }

    private static void botao(Inicio a, String rotulo) {
        botaoDoMenu(a, rotulo).performClick();
    }

    /**
     * Reads the solid color of the button's GradientDrawable background, which the segment tests
     * compare against the segment color or transparent.
     */
    private static int fundo(Inicio a, String rotulo) {
        return ((GradientDrawable) botaoDoMenu(a, rotulo).getBackground()).getColor().getDefaultColor();
    }

    /** The partner rows as shown: title, or title and distance when the row has one. */
    private static String linhas(Inicio a) {
        // A row with its distance bar visible adds the km value and the address, e.g. "Cantina da
        // Praça 0,5 km Rua das Flores, 120 - Centro; "; any other row gives just "title; ".
        StringBuilder sb = new StringBuilder();
        ListView l = lista(a);
        // Only rows the ListView has laid out as children are read, so the string reflects the
        // rows on screen.
        for (int i = 0; i < l.getChildCount(); i++) {
            View linha = l.getChildAt(i);
            sb.append(texto(linha, R.id.item_parceiro_titulo));
            if (linha.findViewById(R.id.item_parceiro_barra_km).getVisibility() == View.VISIBLE) {
                sb.append(" ").append(texto(linha, R.id.item_parceiro_barra_km_valor))
                        .append(" ").append(texto(linha, R.id.item_parceiro_barra_endereco));
            }
            sb.append("; ");
        }
        return sb.toString();
    }

    private static String texto(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Turns the network provider on or off and gives it a last known fix at -15.79, -47.88, the
     * point the distance assertions depend on; the shadow manager is shared, so this holds for
     * every screen opened later in the test.
     */
    private static LocationManager localizacao(boolean ligada) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, ligada);
        Location aqui = new Location(LocationManager.NETWORK_PROVIDER);
        aqui.setLatitude(-15.79);
        aqui.setLongitude(-47.88);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, aqui);
        return lm;
    }

    /**
     * Grants both location permissions on the shadow application; it does not deliver
     * onRequestPermissionsResult, which the permission test calls itself.
     */
    private static void permitirLocalizacao() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void lancamentoBuscaOSegmentoUmEPassaUmExtraSo() throws Exception {
        // The splash gets both a url and an id; Inicio receives the url and not the id.
        Intent lancador = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("url", "http://pagina.example").putExtra("id", "101");
        SplashActivity splash = abrir(SplashActivity.class, lancador);
        // The splash finishes once its load is done, so the intent it started is read only after
        // that.
        aguardar(splash::isFinishing);
        Intent i = proxima(splash);
        assertEquals(Inicio.class.getName(), i.getComponent().getClassName());
        assertEquals("http://pagina.example", i.getStringExtra("url"));
        assertFalse(i.hasExtra("id"));
        // The splash hands its load to Inicio as a serializable BeanInicio: segment "Gastronomia"
        // with two partners.
        BeanInicio bean = (BeanInicio) i.getSerializableExtra("bean_inicio");
        assertEquals("Gastronomia", bean.getSegmento().getNome());
        assertEquals(2, bean.getParceiros().size());
    }

    @Test
    public void telaInicialMostraCampeoesParceirosEMenu() throws Exception {
        Inicio a = inicio();
        // "Perto de mim" comes first, then each segment, then the two fixed entries; the referral
        // test relies on the referral entry being last.
        assertEquals(Arrays.asList("Perto de mim", "Gastronomia", "Saúde", "Educação", "Como ser parceiro",
                "Indique um parceiro"), textos(menu(a), R.id.texto_botao_menu_h));
        ViewPager pager = a.findViewById(R.id.pagerParceirosCampeoes);
        assertEquals(2, pager.getAdapter().getCount());
        // The page indicator must be bound to this same pager, checked through its private
        // mViewPager field.
        assertSame(pager, ReflectionHelpers.getField(a.findViewById(R.id.indicador), "mViewPager"));
        assertEquals("Cantina da Praça; Padaria Pão Quente; Farmácia Vida; Academia Movimento; Escola de Idiomas Mundo; ",
                linhas(a));
        // With partners loaded the empty mask stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.mascara_vazio).getVisibility());
    }

    @Test
    public void semDadosMostraAMascaraVaziaAteQueSeEscolhaUmSegmento() throws Exception {
        semServidor();
        // With no server the load fails, the empty mask shows and the menu gets no buttons.
        Inicio a = abrir(Inicio.class);
        aguardar(() -> a.findViewById(R.id.mascara_vazio).getVisibility() == View.VISIBLE);
        assertEquals(0, menu(a).getChildCount());

        Hospedeiro.preparar(); // the server is back
        clicar(a, R.id.botaoMenu);
        Segmento saude = new Segmento("2", "2E7D32", "Saúde", new ArrayList<>());
        // Answers the request Inicio made on the menu click with a Segmento in the "segmento"
        // extra, as MenuActivity returns it; its category list is empty, so the "Academias" button
        // that appears must come from a new load.
        shadowOf(a).receiveResult(proxima(a), Activity.RESULT_OK, new Intent().putExtra("segmento", saude));
        aguardar(() -> textos(menu(a), R.id.texto_botao_menu_h).contains("Academias"));
        assertEquals(View.GONE, a.findViewById(R.id.mascara_vazio).getVisibility());
    }

    /** Turns the screen (destroys it) while its load waits: its dialog goes with it. */
    private static void fecharDuranteACarga(ActivityController<?> tela) {
        // The load is still pending, so the latest dialog is the one the screen opened for it and
        // is still showing.
        Dialog carregando = ShadowDialog.getLatestDialog();
        assertTrue(carregando.isShowing());
        // Destroying the activity must take its dialog down, or the dialog would outlive its
        // window.
        tela.destroy();
        assertFalse(carregando.isShowing());
    }

    @Test
    public void telaFechadaDuranteACargaLevaSeuDialogo() throws Exception {
        // With location on, Inicio shows no GPS dialog, so getLatestDialog returns its loading
        // dialog.
        localizacao(true); // no GPS dialog over the home screen's own
        Context app = RuntimeEnvironment.getApplication();
        Usuario maria = new Usuario("A1001", "C5001", "Maria Souza Lima", "João Lima");
        // The mute server accepts connections and never answers, keeping each load pending;
        // try-with-resources closes it when the block ends.
        try (ServerSocket mudo = servidorMudo()) {
            fecharDuranteACarga(Robolectric.buildActivity(Inicio.class).setup());
            fecharDuranteACarga(Robolectric.buildActivity(MenuActivity.class).setup());
            fecharDuranteACarga(Robolectric.buildActivity(ResultadosPesquisaActivity.class,
                    new Intent(app, ResultadosPesquisaActivity.class).putExtra("palavra_chave", "café")).setup());
            ActivityController<AreaAssinanteActivity> area = Robolectric.buildActivity(AreaAssinanteActivity.class,
                    new Intent(app, AreaAssinanteActivity.class).putExtra("usuario", maria)).setup();
            // Here the load under test starts from the card button, so the click comes before the
            // check.
            clicar(area.get(), R.id.area_assinante_gerar_cartao);
            fecharDuranteACarga(area);
        }
    }

    @Test
    public void extrasDoLancamentoAbremPaginaParceiroOuLoja() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent web = proxima(abrir(Inicio.class, new Intent(app, Inicio.class).putExtra("url", "http://pagina.example")));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://pagina.example", web.getStringExtra("url"));
        Intent parceiro = proxima(abrir(Inicio.class, new Intent(app, Inicio.class).putExtra("id", "201")));
        assertEquals(ParceiroActivity.class.getName(), parceiro.getComponent().getClassName());
        assertEquals("201", parceiro.getStringExtra("idparceiro"));
        Intent loja = proxima(abrir(Inicio.class, new Intent(app, Inicio.class).putExtra("app", "br.exemplo.app")));
        assertEquals("market://details?id=br.exemplo.app", loja.getDataString());
    }

    @Test
    public void segmentoECategoriaFiltramOsParceiros() throws Exception {
        Inicio a = inicio();
        // Choosing a segment replaces the segment buttons with its categories and keeps "Perto de
        // mim" and the two fixed entries.
        botao(a, "Saúde");
        aguardar(() -> textos(menu(a), R.id.texto_botao_menu_h).contains("Academias"));
        assertEquals(Arrays.asList("Perto de mim", "Farmácias", "Academias", "Como ser parceiro", "Indique um parceiro"),
                textos(menu(a), R.id.texto_botao_menu_h));
        assertEquals("Farmácia Vida; Academia Movimento; ", linhas(a));
        // The champions pager follows the segment too: one page for Saúde against two before.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pagerParceirosCampeoes)).getAdapter().getCount());

        botao(a, "Academias");
        // The list reloads asynchronously when a category is chosen, so the wait is on the row
        // count.
        aguardar(() -> lista(a).getChildCount() == 1);
        assertEquals("Academia Movimento; ", linhas(a));
        assertEquals(Color.parseColor("#2E7D32"), fundo(a, "Academias")); // only the chosen button
        assertEquals(Color.TRANSPARENT, fundo(a, "Farmácias"));
    }

    @Test
    public void pertoDeMimOrdenaPelaDistanciaNoSegmentoEscolhido() throws Exception {
        // Provider on and permission granted before the screen opens, so neither the GPS dialog
        // nor a permission request comes up.
        localizacao(true);
        permitirLocalizacao();
        Inicio a = inicio();
        botao(a, "Perto de mim");
        // Rows show the km bar only after the location sort, so waiting for "km" waits for that
        // sort.
        aguardar(() -> linhas(a).contains("km"));
        // Nearest first, 0,5 km before 2,8 km, and the list keeps all five rows.
        assertTrue(linhas(a), linhas(a).startsWith("Cantina da Praça 0,5 km Rua das Flores, 120 - Centro; "
                + "Farmácia Vida 2,8 km Quadra 3, 10 - Asa Norte; "));
        assertEquals(5, lista(a).getChildCount());

        botao(a, "Saúde");
        aguardar(() -> textos(menu(a), R.id.texto_botao_menu_h).contains("Academias"));
        botao(a, "Perto de mim");
        aguardar(() -> linhas(a).contains("km"));
        // After switching to Saúde the sort covers only that segment's two partners, 2,8 km before
        // 11,2 km.
        assertEquals("Farmácia Vida 2,8 km Quadra 3, 10 - Asa Norte; "
                + "Academia Movimento 11,2 km Avenida das Palmeiras, 300 - Guará; ", linhas(a));
    }

    @Test
    public void linhaEPaginaAbremOParceiro() throws Exception {
        Inicio a = inicio();
        // Row position 1 opens partner 102; the pager page tagged "item1" opens partner 201.
        lista(a).performItemClick(lista(a).getChildAt(1), 1, 1);
        assertEquals("102", proxima(a).getStringExtra("idparceiro"));
        ViewPager pager = a.findViewById(R.id.pagerParceirosCampeoes);
        pager.findViewWithTag("item1").performClick();
        Intent i = proxima(a);
        assertEquals(ParceiroActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("201", i.getStringExtra("idparceiro"));
    }

    @Test
    public void compartilharDaListaBuscaOParceiro() throws Exception {
        Inicio a = inicio();
        // The share button sits inside the row; the app starts a chooser whose EXTRA_INTENT
        // carries the partner name as subject and its discounts and phone in the text.
        lista(a).getChildAt(0).findViewById(R.id.item_parceiro_enviar).performClick();
        Intent escolha = proxima(a);
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cantina da Praça", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        String texto = envio.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains("15% no almoço Bônus de R$ 20 em bebidas") && texto.contains("(61) 3322-0101"));
    }

    @Test
    public void localizacaoPedeGpsPermissaoEBuscaOsProximos() throws Exception {
        // With the network provider off, opening Inicio shows a dialog whose positive button opens
        // the location source settings.
        localizacao(false);
        Inicio semGps = abrir(Inicio.class);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        ((AlertDialog) dialogo).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, proxima(semGps).getAction());

        localizacao(true);
        // Provider on but no permission yet, so Inicio asks for it with REQUEST_LOCALIZACAO_ATUAL.
        Inicio a = inicio();
        assertEquals(Inicio.REQUEST_LOCALIZACAO_ATUAL, shadowOf(a).getLastRequestedPermission().requestCode);
        // Robolectric does not answer the request by itself, so the test grants the permission and
        // then calls onRequestPermissionsResult as the system would.
        permitirLocalizacao();
        a.onRequestPermissionsResult(Inicio.REQUEST_LOCALIZACAO_ATUAL,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        aguardar(() -> linhas(a).contains("km"));
        assertTrue(linhas(a), linhas(a).startsWith("Cantina da Praça 0,5 km"));
    }
}
