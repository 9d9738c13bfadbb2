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
        // "a/b/foto_lista.jpg". Paths with two or fewer segments are used as they are.
        if(retorno.contains(".")) {
            String s[] = retorno.split("/");
            if(s.length > 2) {
                // Only the part before the first dot and the one after it are kept, so "x.y.jpg"
                // becomes "x_lista.y".
                String nn[] = s[2].split("\\.");
                retorno = s[0] + "/" + s[1] + "/" + nn[0] + "_lista" + "." + nn[1];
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
