/*
 * Each public call names a path and alternating name/value strings. get puts the encoded pairs in
 * the query string and post puts them in an url-encoded body. enviar then sends the request to the
 * base address, which it reads afresh on every call, so setting the property between requests
 * repoints the client. objeto and lista parse the answer as a JSON object or a JSON array.
 */
package br.com.bramero.clube.util;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP/JSON client of the club's server, one method per call. The server's base address is the
 * system property "clube.servidor", with the club's own address as the default; the partners'
 * pictures (Parceiro, ParceiroResumido) come from "clube.imagens" the same way. A failed request
 * gives null (JSON results) or false (sends).
 */
public class Requisicao {

    private static final String SERVIDOR = "https://portal.example/sistema/api/";

    public JSONObject getDadosTelaInicial(String idSegmento) {
        return objeto(get("inicio", "segmento", idSegmento));
    }

    public JSONObject getDadosTelaInicialV2() {
        return objeto(get("inicio"));
    }

    public JSONArray getSegmentos() {
        return lista(get("segmentos"));
    }

    public JSONArray getPorcentagens() {
        return lista(get("porcentagens"));
    }

    public JSONObject getParceiro(String id) {
        return objeto(get("parceiro", "id", id));
    }

    public JSONArray getParceirosPorCategoria(String idCategoria) {
        return lista(get("parceiros", "categoria", idCategoria));
    }

    public JSONArray getParceirosProximos(LatLng local, String idSegmento) {
        // Coordinates are sent as Java's decimal text of the doubles, e.g. latitude -23.5 becomes
        // "-23.5"; a null idSegmento is left out of the query.
        return lista(get("proximos", "lat", String.valueOf(local.latitude),
                "lng", String.valueOf(local.longitude), "segmento", idSegmento));
    }

    public JSONArray getParceirosPorFiltro(String palavraChave, int porcentagem) {
        return lista(get("pesquisa", "palavra", palavraChave, "porcentagem", String.valueOf(porcentagem)));
    }

    /**
     * Sent as a POST, so the login and password travel in the body rather than in the address.
     */
    public JSONObject getToken(String login, String senha) {
        return objeto(post("token", "login", login, "senha", senha));
    }

    public JSONObject getUsuario(String token) {
        return objeto(get("usuario", "token", token));
    }

    /**
     * Static, unlike its neighbours, so callers need no Requisicao instance.
     */
    public static JSONObject getUsuarioClube(String token) {
        return objeto(get("usuario-clube", "token", token));
    }

    public boolean contato(String nome, String email, String mensagem) {
        // True only for a 200 answer; the body is not examined, so an empty one still counts.
        return post("contato", "nome", nome, "email", email, "mensagem", mensagem) != null;
    }

    public boolean indicarParceiro(String nome, String email, String estabelecimento, String endereco, String telefone, String site) {
        return post("indicacao", "nome", nome, "email", email, "estabelecimento", estabelecimento,
                "endereco", endereco, "telefone", telefone, "site", site) != null;
    }

    private static String get(String caminho, String... parametros) {
        String query = parametros(parametros);
        // When every value is null the query is empty and no "?" is added, e.g. get("parceiro",
        // "id", null) asks for plain "parceiro".
        return enviar(query.isEmpty() ? caminho : caminho + "?" + query, null);
    }

    private static String post(String caminho, String... parametros) {
        return enviar(caminho, parametros(parametros));
    }

    /** Pairs of name and value as an url-encoded form; a null value is left out. */
    private static String parametros(String... pares) {
        StringBuilder sb = new StringBuilder();
        try {
            // Reads the array as name, value, name, value; an odd length makes pares[i + 1] throw
            // ArrayIndexOutOfBoundsException. Only values are encoded, so "café bar" goes as
            // "caf%C3%A9+bar" while names go verbatim.
            for (int i = 0; i < pares.length; i += 2) {
                if (pares[i + 1] == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(pares[i]).append('=').append(URLEncoder.encode(pares[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch does not occur in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The body of a 200 answer, or null when the request fails or is refused. */
    private static String enviar(String caminho, String formulario) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(System.getProperty("clube.servidor", SERVIDOR) + caminho).openConnection();
            if (formulario != null) {
                // Writing to the output stream turns the default GET into a POST, so the presence
                // of a form alone decides the method.
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = con.getOutputStream();
                os.write(formulario.getBytes("UTF-8"));
                os.close();
            }
            // Any other status, including other 2xx codes, is logged and treated as a failure.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("amdmlm", caminho + ": " + con.getResponseCode());
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream corpo = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) corpo.write(buffer, 0, n);
            in.close();
            // Decodes the body as UTF-8 whatever charset the response declares.
            return corpo.toString("UTF-8");
        } catch (IOException e) {
            Log.e("amdmlm", caminho + ": " + e);
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    private static JSONObject objeto(String corpo) {
        try {
            // A null body from a failed request stays null; text that is not a JSON object, such
            // as an array, is logged and also gives null.
            return corpo == null ? null : new JSONObject(corpo);
        } catch (JSONException e) {
            Log.e("amdmlm", e.getLocalizedMessage());
            return null;
        }
    }

    private static JSONArray lista(String corpo) {
        try {
            return corpo == null ? null : new JSONArray(corpo);
        } catch (JSONException e) {
            Log.e("amdmlm", e.getLocalizedMessage());
            return null;
        }
    }
}
