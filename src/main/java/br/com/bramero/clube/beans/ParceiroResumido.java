package br.com.bramero.clube.beans;

import java.io.Serializable;

/**
 * Partner summary used in lists and the pager; distance and address are set later and stay null
 * until then.
 */
public class ParceiroResumido implements Serializable {

    private String id;
    private String imagem;
    private String desconto;
    private boolean bonificacao;
    private String titulo;
    private String cor;

    private String distancia;
    private String endereco;

    public ParceiroResumido(String id, String imagem, String desconto, String titulo, String cor, boolean bonificacao) {

        this.id = id;
        this.imagem = imagem;
        this.desconto = desconto;
        this.titulo = titulo;
        this.cor = cor;
        this.bonificacao = bonificacao;
    }

    public boolean isBonificacao() {
        return bonificacao;
    }

    public String getId() {
        return id;
    }

    public String getImagem() {
        return System.getProperty("clube.imagens", "https://portal.example/sistema/") + imagem;
    }

    public String getImagemLista() {
        String retorno = this.imagem;
        // Derives the list thumbnail from the image path: "a/b/foto.jpg" becomes
        // "a/b/foto_lista.jpg", and "a/b/c/foto.jpg" becomes "a/b/c/foto_lista.jpg". Paths with
        // two or fewer segments, or whose file name has no extension, are used as they are.
        if(retorno.contains(".")) {
            String s[] = retorno.split("/");
            if(s.length > 2 && s[s.length - 1].contains(".")) {
                // "_lista" goes before the file name's last dot, so "x.y.jpg" becomes
                // "x.y_lista.jpg".
                int ponto = retorno.lastIndexOf(".");
                retorno = retorno.substring(0, ponto) + "_lista" + retorno.substring(ponto);
            }
        }
        return System.getProperty("clube.imagens", "https://portal.example/sistema/") + retorno;
    }

    public String getDesconto() {
        return desconto;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getCor() {
        // Unlike Parceiro, a null color is returned as null so callers can fall back to their
        // default.
        if (cor != null && !cor.contains("#")) {
            cor = "#" + cor;
        }

        return cor;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }
}
