/*
 * Bundles one segment with two lists of partner summaries: the partners and the featured
 * discounts. The lists are stored as passed, so changes made through the getters reach every other
 * holder of them.
 */
package br.com.bramero.clube.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class BeanInicio implements Serializable {

    private Segmento segmento;
    private ArrayList<ParceiroResumido> parceiros;
    private ArrayList<ParceiroResumido> descontosCampeoes;

    public BeanInicio(Segmento segmento, ArrayList<ParceiroResumido> parceiros, ArrayList<ParceiroResumido> descontosCampeoes) {
        this.segmento = segmento;
        this.parceiros = parceiros;
        this.descontosCampeoes = descontosCampeoes;
    }

    public Segmento getSegmento() {
        return segmento;
    }

    public ArrayList<ParceiroResumido> getParceiros() {
        return parceiros;
    }

    public ArrayList<ParceiroResumido> getDescontosCampeoes() {
        return descontosCampeoes;
    }
}
