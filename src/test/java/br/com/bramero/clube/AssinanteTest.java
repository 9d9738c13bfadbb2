/*
 * Drives the login, subscriber area and card screens through their real views under Robolectric,
 * using helpers inherited from Base to open activities, type, click and take the next started
 * intent. Most tests expect a server on which "maria"/"segredo1" is an active club member and
 * "pedro"/"segredo2" logs in but is not yet active in the club. One test starts its own HttpServer
 * to produce a partial failure. A saved user, written directly or through a real login, ties
 * together the login screen, the home screen's account button and the subscriber area.
 */
package br.com.bramero.clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import br.com.bramero.clube.beans.Usuario;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AssinanteTest extends Base {

    /**
     * One day in milliseconds, 86,400,000, used to back-date the saved user's file.
     */
    private static final long DIA = 24 * 60 * 60 * 1000L;

    /**
     * Same name and subscriber code that the login test expects from the server for "maria", with
     * a fixed token so tests can check that it reaches later screens.
     */
    private static Usuario maria() {
        Usuario u = new Usuario("A1001", "C5001", "Maria Souza Lima", "João Lima");
        u.setToken("token-da-maria");
        return u;
    }

    private static Intent comUsuario(Class<?> classe, Usuario u) {
        // Puts the user under the "usuario" extra, the same key the real login uses when it opens
        // the area screen.
        return new Intent(RuntimeEnvironment.getApplication(), classe).putExtra("usuario", u);
    }

    /** Signs in through LoginActivity; gives the intent of the screen that opens. */
    private static Intent entrar(String login, String senha) throws InterruptedException {
        LoginActivity l = abrir(LoginActivity.class);
        escrever(l, R.id.login_usuario, login);
        escrever(l, R.id.login_senha, senha);
        clicar(l, R.id.login_entrar);
        Intent i = proxima(l);
        // A successful login closes the form, so the caller gets the intent of the screen that
        // replaces it.
        assertTrue(l.isFinishing());
        return i;
    }

    @Test
    public void camposVaziosSaoMarcadosENadaEEnviado() throws Exception {
        LoginActivity l = abrir(LoginActivity.class);
        // A login of only spaces counts as empty; each click flags only the first empty field, the
        // login before the password.
        escrever(l, R.id.login_usuario, "   ");
        clicar(l, R.id.login_entrar);
        assertEquals("Informe Login", erro(l, R.id.login_usuario).toString());
        escrever(l, R.id.login_usuario, "maria");
        clicar(l, R.id.login_entrar);
        assertEquals("Informe Senha", erro(l, R.id.login_senha).toString());
        // The hidden progress bar and the still-enabled button show that no request was started.
        assertEquals(View.INVISIBLE, l.findViewById(R.id.login_progresso).getVisibility());
        assertTrue(l.findViewById(R.id.login_entrar).isEnabled());
    }

    @Test
    public void credenciaisErradasDaoAviso() throws Exception {
        LoginActivity l = abrir(LoginActivity.class);
        escrever(l, R.id.login_usuario, "maria");
        escrever(l, R.id.login_senha, "errada");
        clicar(l, R.id.login_entrar);
        // A refused login shows this message, keeps the form open and saves no user.
        assertEquals("Credenciais inválidas", aviso());
        assertFalse(l.isFinishing());
        assertNull(LoginActivity.lerUsuario(l));
    }

    @Test
    public void usuarioQueNaoVemDeixaOFormularioAberto() throws Exception {
        // a server that gives the token and then fails the user's request
        HttpServer soToken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /token is answered; the JDK HttpServer answers 404 for every other path, so the
        // user lookup that follows fails.
        soToken.createContext("/token", t -> {
            byte[] corpo = "{\"token\":\"t1\"}".getBytes(StandardCharsets.UTF_8);
            t.sendResponseHeaders(200, corpo.length);
            t.getResponseBody().write(corpo);
            t.close();
        });
        soToken.start();
        // Points Requisicao at this server, which takes effect at once because the property is
        // read on every request.
        System.setProperty("clube.servidor", "http://127.0.0.1:" + soToken.getAddress().getPort() + "/");
        LoginActivity l = abrir(LoginActivity.class);
        escrever(l, R.id.login_usuario, "maria");
        escrever(l, R.id.login_senha, "segredo1");
        clicar(l, R.id.login_entrar);
        // A hidden progress bar marks the end of the background login, so the server is stopped
        // only after that.
        aguardar(() -> l.findViewById(R.id.login_progresso).getVisibility() == View.INVISIBLE);
        soToken.stop(0);
        assertTrue(l.findViewById(R.id.login_entrar).isEnabled());
        // This failure shows no toast, unlike wrong credentials, and stores no user.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(l.isFinishing());
        assertNull(LoginActivity.lerUsuario(l));
    }

    @Test
    public void loginGuardaOUsuarioEAbreAAreaDoAssinante() throws Exception {
        Intent area = entrar("maria", "segredo1");
        assertEquals(AreaAssinanteActivity.class.getName(), area.getComponent().getClassName());
        Usuario u = (Usuario) area.getSerializableExtra("usuario");
        assertEquals("Maria Souza Lima", u.getNome());
        assertNotNull(u.getToken());
        Usuario guardado = LoginActivity.lerUsuario(RuntimeEnvironment.getApplication());
        assertEquals(u.getToken(), guardado.getToken());
        assertEquals("A1001", guardado.getCodigoAssinante());
    }

    @Test
    public void usuarioGuardadoValeCincoDias() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File f = gravarUsuario(maria());
        f.setLastModified(System.currentTimeMillis() - 4 * DIA);
        assertEquals("Maria Souza Lima", LoginActivity.lerUsuario(app).getNome());
        // At four days old the user is still read back; at five days and one minute it is refused
        // and its file deleted, so the cutoff falls inside that last day.
        f.setLastModified(System.currentTimeMillis() - 5 * DIA - 60000);
        assertNull(LoginActivity.lerUsuario(app));
        assertFalse(f.exists());
    }

    @Test
    public void botaoDaContaSegueOUsuarioGuardado() throws Exception {
        Inicio a = abrir(Inicio.class);
        // With no saved user the button reads "Login" and opens the form; once a user is saved, a
        // new Inicio shows "Conta" and goes straight to the area, passing the saved token.
        assertEquals("Login", texto(a, R.id.inicio_txt_botao_login));
        clicar(a, R.id.botaoLogin);
        assertEquals(LoginActivity.class.getName(), proxima(a).getComponent().getClassName());

        gravarUsuario(maria());
        Inicio b = abrir(Inicio.class);
        assertEquals("Conta", texto(b, R.id.inicio_txt_botao_login));
        clicar(b, R.id.botaoLogin);
        Intent area = proxima(b);
        assertEquals(AreaAssinanteActivity.class.getName(), area.getComponent().getClassName());
        assertEquals("token-da-maria", ((Usuario) area.getSerializableExtra("usuario")).getToken());
    }

    @Test
    public void areaDoAssinante() throws Exception {
        File guardado = gravarUsuario(maria());
        AreaAssinanteActivity a = abrir(AreaAssinanteActivity.class, comUsuario(AreaAssinanteActivity.class, maria()));
        // The greeting uses only the first word of "Maria Souza Lima".
        assertEquals("Olá Maria", texto(a, R.id.area_assinante_mensagem));
        clicar(a, R.id.area_assinante_duvidas);
        assertEquals("https://beneficios.example/sistema/duvidas-frequentes", proxima(a).getStringExtra("url"));
        clicar(a, R.id.area_assinante_alterar_cadastro);
        Intent cadastro = proxima(a);
        assertEquals(WebActivity.class.getName(), cadastro.getComponent().getClassName());
        // The edit-profile page opens in WebActivity with the user's token as its query, e.g.
        // "...?token=token-da-maria".
        assertTrue(cadastro.getStringExtra("url").endsWith("?token=token-da-maria"));
        clicar(a, R.id.area_assinante_fale);
        assertEquals(FaleConoscoActivity.class.getName(), proxima(a).getComponent().getClassName());
        clicar(a, R.id.area_assinante_logout);
        assertFalse(guardado.exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cartaoDoAssinanteAtivo() throws Exception {
        // Starts the area from a real login rather than from maria(), so the user carries the
        // token the server issued.
        AreaAssinanteActivity a = abrir(AreaAssinanteActivity.class, entrar("maria", "segredo1"));
        clicar(a, R.id.area_assinante_gerar_cartao);
        GerarCartaoActivity c = abrir(GerarCartaoActivity.class, proxima(a));
        assertEquals("Maria Souza Lima", texto(c, R.id.cartao_nome_titular));
        assertEquals("João Lima", texto(c, R.id.cartao_nome_dependente));
        assertEquals("Cod. Assinante: A1001", texto(c, R.id.cartao_cod_assinante));
        // The card's validity is two months ahead, with the month and year upper-cased in the
        // default locale; a run in November expects January of the next year.
        Calendar terceiroMes = Calendar.getInstance();
        terceiroMes.add(Calendar.MONTH, 2);
        String validade = texto(c, R.id.cartao_validade);
        // Three slash-separated parts without spaces, then a space and a four-digit year.
        assertTrue(validade, validade.matches("[^/ ]+/[^/ ]+/[^/ ]+ \\d{4}"));
        assertTrue(validade, validade.endsWith(new SimpleDateFormat("MMM yyyy").format(terceiroMes.getTime()).toUpperCase()));
    }

    @Test
    public void assinanteInativoNoClubeNaoGeraCartao() throws Exception {
        AreaAssinanteActivity a = abrir(AreaAssinanteActivity.class, entrar("pedro", "segredo2"));
        clicar(a, R.id.area_assinante_gerar_cartao);
        // The login for "pedro" succeeds; only the card request is refused, with this message and
        // no new screen.
        assertEquals("Cadastro ainda não está ativo no Programa Exemplo", aviso());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void salvarOCartaoPedePermissaoGravaJpegEAbre() throws Exception {
        // Places the public Pictures directory inside Robolectric's external storage, so the test
        // can check the saved file on disk.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        GerarCartaoActivity c = abrir(GerarCartaoActivity.class, comUsuario(GerarCartaoActivity.class, maria()));
        clicar(c, R.id.cartao_salvar);
        // The first click only asks for the read permission; the test then grants read and write
        // and passes the result back as the system would.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(c).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c.onRequestPermissionsResult(shadowOf(c).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent ver = proxima(c);
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("image/*", ver.getType());
        Uri uri = ver.getData();
        // The card is handed to the viewer through the app's own content authority rather than as
        // a file path.
        assertEquals("content://br.com.bramero.clube.provider/imagens/cartao.jpg", uri.toString());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cartao.jpg").isFile());
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker, showing the file was
            // written as a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
