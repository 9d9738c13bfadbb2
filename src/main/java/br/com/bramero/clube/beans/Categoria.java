/*
 * Holds a category's id and name, set once by the constructor; Fabrica.novoSegmento builds one
 * from each entry of a segment's "categorias" array.
 */
package br.com.bramero.clube.beans;

import java.io.Serializable;

/**
 * A category inside a segment.
 */
public class Categoria implements Serializable {

    private String id;
    private String nome;

    public Categoria(String id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
