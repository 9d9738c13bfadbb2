/*
 * Tests the contact form, the partner referral form and the web page screen against the test
 * server prepared by Base. Each form test fills fields through the shared helpers, clicks send,
 * then reads the toast, whether the activity is finishing, and the last map the server recorded in
 * contatos or indicacoes. Validation is checked one field at a time, since each click marks a
 * single empty field. With semServidor the same sends fail, and the forms must stay open with
 * their text kept.
 */
package br.com.bramero.clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FormulariosTest extends Base {

    /**
     * Fills the three contact fields with values that pass validation.
     */
    private static void preencherContato(FaleConoscoActivity f) {
        escrever(f, R.id.contato_nome, "Ana");
        escrever(f, R.id.contato_email, "ana@exemplo.com");
        escrever(f, R.id.contato_mensagem, "Gostaria de mais parceiros.");
    }

    /**
     * Fills all six referral fields; the site is typed with spaces around it so the referral test
     * can check that it reaches the server trimmed.
     */
    private static void preencherIndicacao(IndiqueActivity i) {
        escrever(i, R.id.indique_nome, "Ana");
        escrever(i, R.id.indique_email, "ana@exemplo.com");
        escrever(i, R.id.indique_estabelecimento, "Livraria Central");
        escrever(i, R.id.indique_endereco, "Rua A, 1");
        escrever(i, R.id.indique_telefone, "(61) 3333-0000");
        escrever(i, R.id.indique_site, " http://livraria.example ");
    }

    @Test
    public void faleConoscoMarcaOPrimeiroCampoVazioEEnvia() throws Exception {
        // Reaches the form as a user does, through the menu, so FaleConoscoActivity gets the very
        // intent MenuActivity started.
        MenuActivity menu = abrir(MenuActivity.class);
        clicar(menu, R.id.menu_fale_conosco);
        FaleConoscoActivity f = abrir(FaleConoscoActivity.class, proxima(menu));
        // With every field empty only the name gets an error and email has none, so errors come
        // one per click in the order name, email, message.
        clicar(f, R.id.contato_enviar);
        assertEquals("Nome é obrigatório", erro(f, R.id.contato_nome).toString());
        assertNull(erro(f, R.id.contato_email));
        escrever(f, R.id.contato_nome, "Ana");
        clicar(f, R.id.contato_enviar);
        assertEquals("Email é obrigatório", erro(f, R.id.contato_email).toString());
        escrever(f, R.id.contato_email, "ana@exemplo.com");
        clicar(f, R.id.contato_enviar);
        assertEquals("Digite sua mensagem", erro(f, R.id.contato_mensagem).toString());

        // Refills every field, overwriting the values typed during the validation steps.
        preencherContato(f);
        clicar(f, R.id.contato_enviar);
        assertEquals("Recebemos sua indicação, obrigado.", aviso());
        assertTrue(f.isFinishing());
        // The server keeps each contact it receives in order, so the last entry is the one just
        // sent.
        Map<String, String> recebido = servidor.contatos.get(servidor.contatos.size() - 1);
        assertEquals("Gostaria de mais parceiros.", recebido.get("mensagem"));
        assertEquals("ana@exemplo.com", recebido.get("email"));
    }

    @Test
    public void indicacaoExigeTresCamposEEnviaOsSeis() throws Exception {
        Inicio inicio = abrir(Inicio.class);
        ViewGroup menu = inicio.findViewById(R.id.ly_menu_h);
        aguardar(() -> menu.getChildCount() > 0);
        // The referral screen is the last button of the horizontal menu, which is built only after
        // the home load, hence the wait for children before the click.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        IndiqueActivity i = abrir(IndiqueActivity.class, proxima(inicio));
        escrever(i, R.id.indique_nome, "Ana");
        escrever(i, R.id.indique_email, "ana@exemplo.com");
        // With name and email filled, the next error falls on the establishment field.
        clicar(i, R.id.indique_enviar);
        assertEquals("Estabelecimento é obrigatório", erro(i, R.id.indique_estabelecimento).toString());

        preencherIndicacao(i);
        clicar(i, R.id.indique_enviar);
        assertEquals("Recebemos sua indicação, obrigado.", aviso());
        assertTrue(i.isFinishing());
        // All six fields reach the server, and the site arrives without the spaces it was typed
        // with.
        Map<String, String> esperado = new HashMap<>();
        esperado.put("nome", "Ana");
        esperado.put("email", "ana@exemplo.com");
        esperado.put("estabelecimento", "Livraria Central");
        esperado.put("endereco", "Rua A, 1");
        esperado.put("telefone", "(61) 3333-0000");
        esperado.put("site", "http://livraria.example");
        assertEquals(esperado, servidor.indicacoes.get(servidor.indicacoes.size() - 1));
    }

    @Test
    public void semServidorOsFormulariosFicamAbertos() throws Exception {
        // Set before any screen opens, so every send in this test fails to connect.
        semServidor();
        FaleConoscoActivity f = abrir(FaleConoscoActivity.class);
        preencherContato(f);
        clicar(f, R.id.contato_enviar);
        assertEquals("Houve um erro na requisição.", aviso());
        // A failed send neither finishes the form nor clears what was typed.
        assertFalse(f.isFinishing());
        assertEquals("Ana", texto(f, R.id.contato_nome));

        // aviso only waits for any toast to exist, so without this reset it would return the
        // earlier toast at once.
        ShadowToast.reset();
        IndiqueActivity i = abrir(IndiqueActivity.class);
        preencherIndicacao(i);
        clicar(i, R.id.indique_enviar);
        assertEquals("Houve um erro na requisição.", aviso());
        assertFalse(i.isFinishing());
    }

    @Test
    public void paginaWebCarregaAUrl() throws Exception {
        // WebActivity takes the page address from the "url" extra.
        WebActivity w = abrir(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "http://pagina.example/"));
        // The WebView is the first child of the content view, meaning the activity sets it as its
        // whole content.
        WebView web = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://pagina.example/", shadowOf(web).getLastLoadedUrl());
    }
}
