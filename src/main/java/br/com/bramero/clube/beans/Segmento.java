/*
 * Serializable group of categories with an id, a name and a colour; all are set once, in the
 * constructor.
 */
package br.com.bramero.clube.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class Segmento implements Serializable {

    private String id;
    private String cor;
    private String nome;
    private ArrayList<Categoria> categorias;

    public Segmento(String id, String cor, String nome, ArrayList<Categoria> categorias) {
        this.id = id;
        this.cor = cor;
        this.nome = nome;
        this.categorias = categorias;
    }

    /**
     * Same rule as Parceiro.getCor: cor must not be null, and "336699" becomes "#336699". The
     * result is stored, so the prefix is added only once.
     */
    public String getCor() {
        if(!cor.contains("#")) {
            cor = "#" + cor;
        }

        return cor;
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public ArrayList<Categoria> getCategorias() {
        return categorias;
    }
}
