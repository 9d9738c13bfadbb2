/*
 * Tests ParceiroActivity, the partner detail screen, against the test server: its fields, image,
 * addresses, discounts, map, and what each button starts. A shadow Geocoder answers only the place
 * set through conhecer and records whether it was asked on the main thread. mapa runs the map
 * callbacks the activity queued with a GoogleMap built on a Proxy delegate, so marker and camera
 * calls become strings to compare. parceiro opens the screen for an id and waits until the name is
 * shown or the activity finishes.
 */
package br.com.bramero.clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import br.com.bramero.clube.beans.Usuario;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = ParceiroTest.Geocodificador.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a device's graphics, which decode the partner's picture
public class ParceiroTest extends Base {

    /**
     * The device's geocoder: it knows the places put in conhecidos. Asked on the main thread, where
     * a device's lookup blocks the screen, it notes it in noPrincipal.
     */
    @Implements(Geocoder.class)
    public static class Geocodificador {
        /**
         * Static, so the shadow instance the app gets sees what the test put in; conhecer resets
         * it for each test.
         */
        static final Map<String, Address> conhecidos = new HashMap<>();
        /**
         * Or-ed with each lookup, so a single main-thread call keeps it true until conhecer resets
         * it.
         */
        static boolean noPrincipal;

        @Implementation
        protected List<Address> getFromLocationName(String nome, int maximo) {
            noPrincipal |= Looper.myLooper() == Looper.getMainLooper();
            Address a = conhecidos.get(nome);
            // A name not in the map gives an empty list.
            return a == null ? Collections.<Address>emptyList() : Collections.singletonList(a);
        }
    }

    /**
     * Makes this name the only known place and clears the flag, so each test starts from one
     * address and a clean record.
     */
    private static void conhecer(String nome, double lat, double lng) {
        Address a = new Address(Locale.getDefault());
        a.setLatitude(lat);
        a.setLongitude(lng);
        Geocodificador.conhecidos.clear();
        Geocodificador.noPrincipal = false;
        Geocodificador.conhecidos.put(nome, a);
    }

    private static ParceiroActivity parceiro(String id) throws InterruptedException {
        ParceiroActivity p = abrir(ParceiroActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParceiroActivity.class).putExtra("idparceiro", id));
        // Waits for either outcome: the name filled in after a load, or the screen finishing for
        // an unknown partner.
        aguardar(() -> !texto(p, R.id.parceiro_nome).isEmpty() || p.isFinishing());
        return p;
    }

    /**
     * Stands in for Google Play services: hands the map that the activity waits for, and gives the
     * marker's and the camera's places as "marker lat,lng" and "camera lat,lng zoom".
     */
    private static List<String> mapa(ParceiroActivity p) {
        List<String> feito = new ArrayList<>();
        // The camera factory proxy answers newLatLngZoom with its LatLng and zoom joined into a
        // string and wrapped in an ObjectWrapper, e.g. "lat/lng: (-15.7939,-47.8828) 17.0"; any
        // other method returns null.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (proxy, metodo, args) ->
                        metodo.getName().equals("newLatLngZoom") ? ObjectWrapper.wrap(args[0] + " " + args[1]) : null));
        GoogleMap mapa = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, metodo, args) -> {
                    // Marker and camera calls are recorded in call order; any other map call does
                    // nothing and returns null.
                    if (metodo.getName().equals("addMarker")) feito.add("marker " + ((MarkerOptions) args[0]).getPosition());
                    if (metodo.getName().equals("moveCamera")) feito.add("camera " + ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    return null;
                }));
        // Reads the callbacks the map view holds through its fields zzbg and zzbf and runs each
        // with the proxied map, so the list records what the activity does once the map is ready.
        List<OnMapReadyCallback> pendentes = ReflectionHelpers.getField(
                ReflectionHelpers.getField(p.findViewById(R.id.parceiro_mapa), "zzbg"), "zzbf");
        for (OnMapReadyCallback c : pendentes) c.onMapReady(mapa);
        return feito;
    }

    @Test
    public void detalhesDoParceiro() throws Exception {
        // The geocoder knows the first address written as street, district, city and state, so the
        // map uses its coordinates.
        conhecer("Rua das Flores, 120 Centro, Brasília - DF", -15.7939, -47.8828);
        ParceiroActivity p = parceiro("101");
        assertEquals("Cantina da Praça", texto(p, R.id.parceiro_nome));
        assertEquals("Restaurantes", texto(p, R.id.parceiro_categoria));
        assertEquals(Color.parseColor("#C62828"),
                ((ColorDrawable) p.findViewById(R.id.parceiro_barra_titulo).getBackground()).getColor());
        SimpleDraweeView imagem = p.findViewById(R.id.parceiro_imagem);
        // Waits until Fresco has set an image, then checks that the server's /imagens path is in
        // the bitmap memory cache, which needs the native graphics mode.
        aguardar(imagem.getHierarchy()::hasImage);
        assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(
                Uri.parse("http://127.0.0.1:" + servidor.porta() + "/imagens/parceiros/101/cantina.jpg")));
        assertEquals("(61) 3322-0101", texto(p, R.id.parceiro_telefone));
        assertEquals("Massas artesanais e vinhos da casa, no centro da cidade.", texto(p, R.id.parceiro_decricao));
        assertEquals("Seg a Sáb, 11h às 15h", texto(p, R.id.parceiro_horario));
        assertEquals(View.VISIBLE, p.findViewById(R.id.container_site).getVisibility());
        assertEquals("http://cantina.example", texto(p, R.id.parceiro_site));
        assertEquals("@cantinadapraca", texto(p, R.id.parceiro_insta));
        assertEquals(View.GONE, p.findViewById(R.id.container_face).getVisibility());
        // Each address and each discount is its own child view, read directly with an id of 0.
        assertEquals(Arrays.asList("Rua das Flores, 120 - Centro, Brasília-DF 70040-010",
                "Avenida Central, 45 - Asa Sul, Brasília-DF 70300-000"),
                textos((ViewGroup) p.findViewById(R.id.parceiro_area_enderecos), 0));
        assertEquals(Arrays.asList("15% - no almoço", "Bônus de R$ 20 - em bebidas"),
                textos((ViewGroup) p.findViewById(R.id.parceiro_container_descontos), 0));
        // Marker and camera land on the geocoded point, the camera at zoom 17.
        assertEquals(Arrays.asList("marker lat/lng: (-15.7939,-47.8828)", "camera lat/lng: (-15.7939,-47.8828) 17.0"), mapa(p));
        // The geocoder lookup ran off the main thread.
        assertFalse(Geocodificador.noPrincipal);
        // With no stored user, the member buttons are shown.
        assertEquals(View.VISIBLE, p.findViewById(R.id.parceiro_botoes_socio).getVisibility());
    }

    @Test
    public void semEnderecoGeocodificadoOMapaUsaOCepEOSocioNaoVeOsBotoes() throws Exception {
        // Only the postal code is known, so the map shows the point found for it when the full
        // address gives nothing.
        conhecer("72010-000", -15.833, -48.056);
        // A user stored as LoginActivity stores it hides the member buttons.
        gravarUsuario(new Usuario("A1001", "C5001", "Maria Souza Lima", "João Lima"));
        ParceiroActivity p = parceiro("102");
        // Partner 102 has no site, so its container is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.container_site).getVisibility());
        assertEquals(Arrays.asList("marker lat/lng: (-15.833,-48.056)", "camera lat/lng: (-15.833,-48.056) 17.0"), mapa(p));
        assertEquals(View.GONE, p.findViewById(R.id.parceiro_botoes_socio).getVisibility());
    }

    @Test
    public void parceiroDesconhecidoFechaATela() throws Exception {
        // Id 999 is unknown to the server and the screen finishes instead of staying open empty.
        assertTrue(parceiro("999").isFinishing());
    }

    @Test
    public void acoesDoParceiro() throws Exception {
        ParceiroActivity p = parceiro("101");
        // The site opens inside the app through WebActivity with the partner's address in "url".
        clicar(p, R.id.parceiro_site);
        Intent site = proxima(p);
        assertEquals(WebActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("http://cantina.example", site.getStringExtra("url"));

        // The phone click first asks for CALL_PHONE; the call starts only after the grant is
        // delivered with the same request code.
        clicar(p, R.id.parceiro_telefone);
        int pedido = shadowOf(p).getLastRequestedPermission().requestCode;
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        p.onRequestPermissionsResult(pedido, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent ligacao = proxima(p);
        assertEquals(Intent.ACTION_CALL, ligacao.getAction());
        // The tel: URI keeps the phone exactly as shown, parentheses and hyphen included.
        assertEquals("tel:(61) 3322-0101", ligacao.getDataString());

        clicar(p, R.id.parceiro_bt_enviar_amigo);
        // Sharing starts a chooser; EXTRA_INTENT holds the inner send intent, whose text joins the
        // discounts and the phone.
        Intent envio = proxima(p).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("15% no almoço Bônus de R$ 20 em bebidas , mais detalhes pelo telefone (61) 3322-0101."));

        // The member button opens LoginActivity; the non-member button opens the store page
        // through the "url" extra.
        clicar(p, R.id.parceiro_botao_jasocio);
        assertEquals(LoginActivity.class.getName(), proxima(p).getComponent().getClassName());
        clicar(p, R.id.parceiro_botao_naosocio);
        assertEquals("https://assinante.jornal.example/Loja/", proxima(p).getStringExtra("url"));
        // The back button finishes the screen.
        clicar(p, R.id.parceiro_bt_voltar);
        assertTrue(p.isFinishing());
    }
}
