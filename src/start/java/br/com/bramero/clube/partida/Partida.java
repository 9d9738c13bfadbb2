/*
 * The app's start, the way Android starts it: the manifest's launcher activity, under Robolectric
 * as the host, against the club server stand-in. It waits for the home screen and its pictures,
 * prints its texts and saves a screenshot of its window to target/inicio.png.
 * Run: mvn -q test-compile exec:exec@iniciar
 */
package br.com.bramero.clube.partida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SombraFresco.class, instrumentedPackages = "com.facebook.drawee.backends.pipeline")
public class Partida {

    public static void main(String[] args) {
        Result resultado = JUnitCore.runClasses(Partida.class);
        for (Failure falha : resultado.getFailures()) System.out.println(falha.getTrace());
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void iniciar() throws Exception {
        Hospedeiro.preparar();
        Context app = RuntimeEnvironment.getApplication();
        Intent lancador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(lancador.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(classe, lancador).setup().get();
        Hospedeiro.aguardar(splash::isFinishing);

        Intent proxima = shadowOf(splash).getNextStartedActivity();
        Activity inicio = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(proxima.getComponent().getClassName()), proxima).setup().get();
        ViewGroup menu = inicio.findViewById(br.com.bramero.clube.R.id.ly_menu_h);
        Hospedeiro.aguardar(() -> menu.getChildCount() > 0
                || inicio.findViewById(br.com.bramero.clube.R.id.mascara_vazio).getVisibility() == View.VISIBLE);

        View janela = inicio.getWindow().getDecorView();
        System.out.println(inicio.getClass().getSimpleName() + ":");
        List<View> vistas = new ArrayList<>();
        visiveis(janela, vistas);
        for (View v : vistas) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        }
        Hospedeiro.aguardar(() -> vistas.stream().filter(v -> v instanceof SimpleDraweeView)
                .allMatch(v -> ((SimpleDraweeView) v).getHierarchy().hasImage()));
        Bitmap tela = Bitmap.createBitmap(janela.getWidth(), janela.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tela);
        // Drawee fades a picture in from the first draw after it arrives; a device keeps drawing.
        janela.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        janela.draw(canvas);
        try (FileOutputStream png = new FileOutputStream("target/inicio.png")) {
            tela.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/inicio.png");
    }

    /** The visible views of a tree, in drawing order; a hidden group hides its children. */
    private static void visiveis(View v, List<View> vistas) {
        if (v.getVisibility() != View.VISIBLE) return;
        vistas.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) visiveis(g.getChildAt(i), vistas);
        }
    }
}
