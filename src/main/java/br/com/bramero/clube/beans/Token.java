package br.com.bramero.clube.beans;

import java.io.Serializable;

/**
 * Access token the server gives for a right login and password.
 */
public class Token implements Serializable {

    private String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
