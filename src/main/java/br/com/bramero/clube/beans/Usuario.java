/*
 * Data for a signed-in member: subscriber and contract codes, a name and a dependent field, all
 * fixed at construction. Only the token can change later, through setToken.
 */
package br.com.bramero.clube.beans;

import java.io.Serializable;

public class Usuario implements Serializable {

    private String codigoAssinante;
    private String codigoContrato;
    private String nome;

    private String dependente;
    private String token;

    public Usuario(String codigoAssinante, String codigoContrato, String nome, String dependente) {
        this.codigoAssinante = codigoAssinante;
        this.codigoContrato = codigoContrato;
        this.nome = nome;
        this.dependente = dependente;
    }

    public String getCodigoAssinante() {
        return codigoAssinante;
    }

    public String getCodigoContrato() {
        return codigoContrato;
    }

    public String getNome() {
        return nome;
    }

    public String getDependente() {
        return dependente;
    }

    /**
     * The constructor does not take a token, so this returns null until setToken has been called.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
