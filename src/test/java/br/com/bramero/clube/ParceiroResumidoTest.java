/*
 * Checks how ParceiroResumido builds a list thumbnail address: with clube.imagens cleared the path
 * is appended to the default base, and "_lista" goes before the extension only when the path has
 * three or more segments.
 */
package br.com.bramero.clube;

import static org.junit.Assert.assertEquals;

import br.com.bramero.clube.beans.ParceiroResumido;

import org.junit.Test;

public class ParceiroResumidoTest {

    private static String miniatura(String imagem) {
        return new ParceiroResumido("1", imagem, "10", "Parceiro", null, false).getImagemLista();
    }

    @Test
    public void miniaturaDaListaGanhaListaNoNomeSoComTresPartesOuMais() {
        System.clearProperty("clube.imagens"); // the club's own address, as when nothing sets it
        assertEquals("https://portal.example/sistema/parceiros/101/cantina_lista.jpg", miniatura("parceiros/101/cantina.jpg"));
        assertEquals("https://portal.example/sistema/parceiros/cantina.jpg", miniatura("parceiros/cantina.jpg"));
        assertEquals("https://portal.example/sistema/parceiros/2024/101/cantina_lista.jpg", miniatura("parceiros/2024/101/cantina.jpg"));
    }
}
