/*
 * Builds beans from parsed org.json trees. The home-screen beans are assembled from novoSegmento
 * and the private list helper, which calls novoParceiroResumido for each entry. Required keys are
 * read with getString, getInt or getJSONArray, which throw JSONException when a key is absent.
 * Each public method catches that exception, logs it through erro and returns null, while optional
 * keys use optJSONArray or optString. A bad entry in a list is dropped when it is built by its own
 * factory, but a missing array, or a bad nested category, discount or address, makes the whole
 * result null.
 */
package br.com.bramero.clube.util;

import android.util.Log;

import br.com.bramero.clube.beans.BeanInicio;
import br.com.bramero.clube.beans.BeanInicioV2;
import br.com.bramero.clube.beans.Categoria;
import br.com.bramero.clube.beans.Desconto;
import br.com.bramero.clube.beans.Endereco;
import br.com.bramero.clube.beans.Parceiro;
import br.com.bramero.clube.beans.ParceiroResumido;
import br.com.bramero.clube.beans.Segmento;
import br.com.bramero.clube.beans.Token;
import br.com.bramero.clube.beans.Usuario;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's JSON into beans. Each method gives null for a null object or one that lacks
 * a field it needs.
 */
public class Fabrica {

    public static BeanInicio novoBeanInicio(JSONObject jo) {
        if (jo == null) return null;
        try {
            Segmento segmento = novoSegmento(jo.getJSONObject("segmento"));
            // A segment that fails to build makes the whole bean null, while partner entries that
            // fail are only skipped by parceirosResumidos.
            return segmento == null ? null : new BeanInicio(segmento,
                    parceirosResumidos(jo.getJSONArray("parceiros")), parceirosResumidos(jo.getJSONArray("descontosCampeoes")));
        } catch (JSONException e) {
            return erro(e);
        }
    }

    public static BeanInicioV2 novoBeanInicioV2(JSONObject jo) {
        if (jo == null) return null;
        try {
            ArrayList<Segmento> segmentos = new ArrayList<>();
            JSONArray array = jo.getJSONArray("segmentos");
            for (int i = 0; i < array.length(); i++) {
                Segmento s = novoSegmento(array.getJSONObject(i));
                // Segments that fail to build are skipped, so the list can come out shorter than
                // the "segmentos" array, or empty.
                if (s != null) segmentos.add(s);
            }
            return new BeanInicioV2(segmentos, parceirosResumidos(jo.getJSONArray("parceiros")),
                    parceirosResumidos(jo.getJSONArray("descontosCampeoes")));
        } catch (JSONException e) {
            return erro(e);
        }
    }

    public static Segmento novoSegmento(JSONObject jo) {
        if (jo == null) return null;
        try {
            ArrayList<Categoria> categorias = new ArrayList<>();
            // "categorias" is optional and its absence gives an empty list, but a category that
            // lacks "id" or "nome" makes getString throw and the segment null.
            JSONArray array = jo.optJSONArray("categorias");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject c = array.getJSONObject(i);
                categorias.add(new Categoria(c.getString("id"), c.getString("nome")));
            }
            return new Segmento(jo.getString("id"), jo.getString("cor"), jo.getString("nome"), categorias);
        } catch (JSONException e) {
            return erro(e);
        }
    }

    /** The keys are the ones Inicio.buscarParceirosPorDistancia reads; "cor" may be absent. */
    public static ParceiroResumido novoParceiroResumido(JSONObject jo) {
        if (jo == null) return null;
        try {
            return new ParceiroResumido(jo.getString("id"), jo.getString("imagem"), jo.getString("desconto"),
                    jo.getString("nome"), jo.optString("cor", null), jo.getInt("bonificacao") == 1);
        } catch (JSONException e) {
            return erro(e);
        }
    }

    public static Parceiro novoParceiro(JSONObject jo) {
        if (jo == null) return null;
        try {
            ArrayList<Desconto> descontos = new ArrayList<>();
            JSONArray array = jo.getJSONArray("descontos");
            for (int i = 0; i < array.length(); i++) {
                JSONObject d = array.getJSONObject(i);
                descontos.add(new Desconto(d.getString("id"), d.getString("valor"), d.getString("descricao"),
                        d.getInt("bonificacao") == 1));
            }
            ArrayList<Endereco> enderecos = new ArrayList<>();
            array = jo.getJSONArray("enderecos");
            for (int i = 0; i < array.length(); i++) {
                JSONObject e = array.getJSONObject(i);
                enderecos.add(new Endereco(e.getString("rua"), e.getString("numero"), e.getString("bairro"),
                        e.getString("cidade"), e.getString("estado"), e.getString("cep")));
            }
            // The optString fields without a fallback come out as "" when absent, unlike the null
            // "cor" of novoParceiroResumido; "id", "cor", "nome" and "imagem" are required.
            return new Parceiro(jo.getString("id"), jo.getString("cor"), jo.getString("nome"),
                    jo.optString("telefone"), jo.optString("site"), jo.getString("imagem"), jo.optString("categoria"),
                    jo.optString("breveDescricao"), jo.optString("descricaoCompleta"), descontos, enderecos,
                    jo.optString("horario"), jo.optString("insta"), jo.optString("face"));
        } catch (JSONException e) {
            return erro(e);
        }
    }

    public static Token novoToken(JSONObject jo) {
        if (jo == null) return null;
        try {
            return new Token(jo.getString("token"));
        } catch (JSONException e) {
            return erro(e);
        }
    }

    public static Usuario novoUsuario(JSONObject jo) {
        if (jo == null) return null;
        try {
            // Only "dependente" may be absent, which gives an empty string.
            return new Usuario(jo.getString("codigoAssinante"), jo.getString("codigoContrato"),
                    jo.getString("nome"), jo.optString("dependente"));
        } catch (JSONException e) {
            return erro(e);
        }
    }

    /**
     * A non-object entry makes getJSONObject throw out of this helper, so the caller's catch turns
     * the whole bean null; object entries that lack fields are only skipped.
     */
    private static ArrayList<ParceiroResumido> parceirosResumidos(JSONArray array) throws JSONException {
        ArrayList<ParceiroResumido> parceiros = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ParceiroResumido p = novoParceiroResumido(array.getJSONObject(i));
            if (p != null) parceiros.add(p);
        }
        return parceiros;
    }

    /**
     * Generic so every factory can write return erro(e) and get a null of its own return type;
     * before returning, it logs the exception's message under the tag this file uses everywhere.
     */
    private static <T> T erro(JSONException e) {
        Log.e("amdmlm", e.getLocalizedMessage());
        return null;
    }
}
