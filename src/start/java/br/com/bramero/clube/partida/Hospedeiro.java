/*
 * The host's part of the start and of the tests: what a device has and Robolectric lacks. It
 * starts the club server stand-in (stubs/) on 127.0.0.1 and points Requisicao's settings at it,
 * gives Fresco's SoLoader the native library folder that a device gives every app, and turns the
 * main looper, where the app's background tasks answer, until what is awaited has come.
 */
package br.com.bramero.clube.partida;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import servidor.ServidorClube;

public final class Hospedeiro {

    private static ServidorClube servidor;

    private Hospedeiro() {
    }

    /** Starts the stand-in once, on a free port, and makes it the app's server. */
    public static ServidorClube preparar() throws IOException {
        if (servidor == null) {
            servidor = new ServidorClube(0, Paths.get("stubs/dados.txt"));
        }
        System.setProperty("clube.servidor", "http://127.0.0.1:" + servidor.porta() + "/");
        System.setProperty("clube.imagens", "http://127.0.0.1:" + servidor.porta() + "/imagens/");
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        File bibliotecas = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lib");
        bibliotecas.mkdirs();
        info.nativeLibraryDir = bibliotecas.getAbsolutePath();
        return servidor;
    }

    /** Turns the main looper until the condition holds; ten seconds at most. */
    public static void aguardar(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("nothing came in ten seconds");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
