/*
 * Holds one address as six strings that the constructor sets once and the getters only read.
 * Fabrica.novoParceiro builds one for each entry of a partner's "enderecos" array and needs all
 * six keys there, so an entry that lacks any of them makes the whole partner come out null.
 */
package br.com.bramero.clube.beans;

import java.io.Serializable;

/**
 * One address of a partner.
 */
public class Endereco implements Serializable {

    private String rua;
    private String numero;
    private String bairro;
    private String cidade;
    private String estado;
    private String cep;

    public Endereco(String rua, String numero, String bairro, String cidade, String estado, String cep) {
        this.rua = rua;
        this.numero = numero;
        this.bairro = bairro;
        this.cidade = cidade;
        this.estado = estado;
        this.cep = cep;
    }

    public String getRua() {
        return rua;
    }

    public String getNumero() {
        return numero;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public String getEstado() {
        return estado;
    }

    public String getCep() {
        return cep;
    }
}
