package br.com.bramero.clube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.bramero.clube.beans.Usuario;
import br.com.bramero.clube.partida.Hospedeiro;
import br.com.bramero.clube.partida.SombraFresco;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servidor.ServidorClube;

/** What the tests share: the host (Hospedeiro) and the moves of a user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SombraFresco.class, instrumentedPackages = "com.facebook.drawee.backends.pipeline")
public abstract class Base {

    protected ServidorClube servidor;

    @Before
    public void preparar() throws Exception {
        servidor = Hospedeiro.preparar();
        // A device starts each run of the app in a new process, with no segment chosen yet.
        ReflectionHelpers.setStaticField(Inicio.class, "SEGMENTO_SELECIONADO", null);
        // Every screen is reached through Inicio, which initializes Fresco for the process.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    /** Points the app at a port where no server answers. */
    protected static void semServidor() {
        System.setProperty("clube.servidor", "http://127.0.0.1:1/");
    }

    /** Points the app at a server that takes each request and answers none, until it is closed. */
    protected static ServerSocket servidorMudo() throws IOException {
        ServerSocket mudo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("clube.servidor", "http://127.0.0.1:" + mudo.getLocalPort() + "/");
        return mudo;
    }

    protected static <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        T a = Robolectric.buildActivity(classe, intent).setup().get();
        a.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true); // as a device shows it
        return a;
    }

    protected static <T extends Activity> T abrir(Class<T> classe) {
        return abrir(classe, new Intent(RuntimeEnvironment.getApplication(), classe));
    }

    protected static void aguardar(BooleanSupplier condicao) throws InterruptedException {
        Hospedeiro.aguardar(condicao);
    }

    /** The next activity that a has started, once it comes. */
    protected static Intent proxima(Activity a) throws InterruptedException {
        Intent[] proxima = new Intent[1];
        aguardar(() -> (proxima[0] = shadowOf(a).getNextStartedActivity()) != null);
        return proxima[0];
    }

    /** The text of the next toast, once it comes. */
    protected static String aviso() throws InterruptedException {
        aguardar(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void clicar(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void escrever(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    protected static CharSequence erro(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /** The texts of a group's children, each read at the given id. */
    protected static List<String> textos(ViewGroup grupo, int id) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View filho = grupo.getChildAt(i);
            textos.add(((TextView) (id == 0 ? filho : filho.findViewById(id))).getText().toString());
        }
        return textos;
    }

    /** Stores a signed-in user the way LoginActivity does. */
    protected static File gravarUsuario(Usuario usuario) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "usuario");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(usuario);
        }
        return f;
    }
}
