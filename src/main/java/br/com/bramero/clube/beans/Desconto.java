/*
 * Fixed record of one partner discount: an id, the value and description as text, and whether it
 * is a money bonus rather than a percentage, which decides how the value is written.
 */
package br.com.bramero.clube.beans;

import java.io.Serializable;

public class Desconto implements Serializable {

    private String id;
    private String valor;
    private String descricao;
    private boolean bonificacao;

    public Desconto(String id, String valor, String descricao, boolean bonificacao) {
        this.id = id;
        this.valor = valor;
        this.descricao = descricao;
        this.bonificacao = bonificacao;
    }

    public boolean isBonificacao() {
        return bonificacao;
    }

    public String getId() {
        return id;
    }

    public String getValor() {
        return valor;
    }

    public String getDescricao() {
        return descricao;
    }
}
