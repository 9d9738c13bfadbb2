/*
 * Tests MenuActivity: its list of segments, the percentage dialog, the search it starts, and the
 * results it returns to Inicio. Results are carried back by hand: the test reads the result code
 * and intent from the finished menu and feeds them to Inicio through receiveResult for the request
 * Inicio started. The menu helper waits for the three segment rows the test server supplies before
 * any test uses the list.
 */
package br.com.bramero.clube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends Base {

    /**
     * Waits for the three segment rows the test server returns before handing the screen back.
     */
    private static MenuActivity menu(Intent intent) throws InterruptedException {
        MenuActivity m = abrir(MenuActivity.class, intent);
        aguardar(() -> ((ListView) m.findViewById(R.id.lista_menu_principal)).getChildCount() == 3);
        return m;
    }

    /**
     * Opens the percentage dialog and picks an entry by position: 0 is "%", 1 "10%", 2 "20%", 3
     * "30%".
     */
    private static void escolherPorcentagem(MenuActivity m, int item) {
        clicar(m, R.id.menu_combobox);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void aguardarMenuHorizontal(Inicio inicio, String rotulo) throws InterruptedException {
        ViewGroup menu = inicio.findViewById(R.id.ly_menu_h);
        aguardar(() -> textos(menu, R.id.texto_botao_menu_h).contains(rotulo));
    }

    @Test
    public void menuListaSegmentosEPorcentagensEAEscolhaRecarregaOInicio() throws Exception {
        Inicio inicio = abrir(Inicio.class);
        aguardarMenuHorizontal(inicio, "Gastronomia");
        clicar(inicio, R.id.botaoMenu);
        Intent pedido = proxima(inicio);
        MenuActivity m = menu(pedido);
        ListView lista = m.findViewById(R.id.lista_menu_principal);
        // An id of 0 makes textos read each row itself as the TextView.
        assertEquals(Arrays.asList("Gastronomia", "Saúde", "Educação"), textos(lista, 0));
        clicar(m, R.id.menu_combobox);
        AlertDialog filtro = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"%", "10%", "20%", "30%"}, shadowOf(filtro).getItems());

        // Picking a segment finishes the menu with RESULT_OK and the segment in its result intent;
        // passed on, Inicio reloads with that segment's categories, title and color.
        lista.performItemClick(lista.getChildAt(1), 1, 1);
        assertTrue(m.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        shadowOf(inicio).receiveResult(pedido, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        aguardarMenuHorizontal(inicio, "Academias");
        TextView titulo = inicio.findViewById(R.id.titulo_inicio);
        assertEquals("Saúde", titulo.getText().toString());
        assertEquals(Color.parseColor("#2E7D32"), titulo.getCurrentTextColor());

        // The logo and the home entry each finish with RESULT_OK and no intent; Inicio takes a
        // null intent as a return to the default segment, Gastronomia.
        for (int botao : new int[]{R.id.logo, R.id.menu_inicio}) {
            MenuActivity outro = abrir(MenuActivity.class);
            clicar(outro, botao);
            assertTrue(outro.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(outro).getResultCode());
            assertNull(shadowOf(outro).getResultIntent());
        }
        shadowOf(inicio).receiveResult(pedido, Activity.RESULT_OK, null);
        aguardarMenuHorizontal(inicio, "Gastronomia");
    }

    @Test
    public void pesquisaListaOsParceirosQueAtendemEAbreOEscolhido() throws Exception {
        MenuActivity m = menu(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
        // The keyword is typed with spaces around it and reaches the results screen trimmed.
        escrever(m, R.id.menu_input, " ção ");
        escolherPorcentagem(m, 2);
        assertEquals("20%", texto(m, R.id.menu_label_porcentagem));
        clicar(m, R.id.menu_buscar);
        Intent i = proxima(m);
        assertEquals("ção", i.getStringExtra("palavra_chave"));
        // The chosen "20%" goes as the int 20 in "porcentagem".
        assertEquals(20, i.getIntExtra("porcentagem", -1));
        // Starting the search also finishes the menu.
        assertTrue(m.isFinishing());

        ResultadosPesquisaActivity r = abrir(ResultadosPesquisaActivity.class, i);
        ListView lista = r.findViewById(R.id.lista_resultados);
        aguardar(() -> lista.getChildCount() > 0);
        // Of the server's partners only one matches "ção", partner 202.
        assertEquals(Arrays.asList("Academia Movimento"), textos(lista, R.id.item_parceiro_titulo));
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        assertEquals("202", proxima(r).getStringExtra("idparceiro"));
    }

    @Test
    public void semFiltroAPorcentagemEZero() throws Exception {
        MenuActivity m = abrir(MenuActivity.class);
        clicar(m, R.id.menu_buscar);
        // With no choice in the dialog the percentage is sent as 0; the default of -1 would show
        // if the extra were absent.
        assertEquals(0, proxima(m).getIntExtra("porcentagem", -1));
    }
}
