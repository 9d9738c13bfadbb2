/*
 * Holds the full details of one partner, all set in a single constructor call. It is Serializable,
 * so it can be passed between screens. Apart from getCor and getImagem, each getter returns the
 * stored value unchanged. The share action in the partner list reads the name, the phone and the
 * discount list from it.
 */
package br.com.bramero.clube.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class Parceiro implements Serializable {

    private String id;
    private String cor;
    private String nome;
    private String telefone;
    private String site;

    private String imagem;
    private String categoria;
    private String breveDescricao;
    private String descricaoCompleta;
    /**
     * Stored as passed and iterated by the share action, which expects it to be non-null.
     */
    private ArrayList<Desconto> descontos;
    private ArrayList<Endereco> enderecos;

    private String horario;

    private String insta;
    private String face;

    public Parceiro(String id, String cor, String nome, String telefone, String site,
                    String imagem, String categoria, String breveDescricao,
                    String descricaoCompleta, ArrayList<Desconto> descontos, ArrayList<Endereco> enderecos, String horario, String insta, String face) {

        this.id = id;
        this.cor = cor;
        this.nome = nome;
        this.telefone = telefone;
        this.site = site;
        this.imagem = imagem;
        this.categoria = categoria;
        this.breveDescricao = breveDescricao;
        this.descricaoCompleta = descricaoCompleta;
        this.descontos = descontos;
        this.enderecos = enderecos;
        this.horario = horario;
        this.insta = insta;
        this.face = face;

    }

    public String getId() {
        return id;
    }

    /**
     * Adds a leading '#' and stores the result, so "ff0000" becomes "#ff0000" and later calls
     * return it unchanged. cor must not be null here. A value that already contains '#' anywhere
     * is left as it is.
     */
    public String getCor() {
        if (!cor.contains("#")) {
            cor = "#" + cor;
        }

        return cor;
    }

    public String getNome() {
        return nome;
    }

    /**
     * Prefixes the stored relative path with the base from the clube.imagens system property, or a
     * built-in default when that property is unset. For example, "logos/a.png" becomes that base
     * followed by "logos/a.png".
     */
    public String getImagem() {
        return System.getProperty("clube.imagens", "https://portal.example/sistema/") + imagem;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getSite() {
        return site;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getBreveDescricao() {
        return breveDescricao;
    }

    public String getDescricaoCompleta() {
        return descricaoCompleta;
    }

    public ArrayList<Desconto> getDescontos() {
        return descontos;
    }

    public ArrayList<Endereco> getEnderecos() {
        return enderecos;
    }

    public String getHorario() {
        return horario;
    }

    public String getInsta() {
        return insta;
    }

    public String getFace() {
        return face;
    }
}
