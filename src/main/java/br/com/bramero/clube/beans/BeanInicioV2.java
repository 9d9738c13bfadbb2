/*
 * Holds a list of segments plus two lists of partner summaries: the partners and the featured
 * discounts. Each list is stored and returned as the same object, so callers share it. Serializing
 * this object also requires every contained element to be Serializable.
 */
package br.com.bramero.clube.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class BeanInicioV2 implements Serializable {

    private ArrayList<Segmento> segmentos;
    private ArrayList<ParceiroResumido> parceiros;
    private ArrayList<ParceiroResumido> descontosCampeoes;

    public BeanInicioV2(ArrayList<Segmento> segmentos, ArrayList<ParceiroResumido> parceiros, ArrayList<ParceiroResumido> descontosCampeoes) {
        this.segmentos = segmentos;
        this.parceiros = parceiros;
        this.descontosCampeoes = descontosCampeoes;
    }

    public ArrayList<Segmento> getSegmentos() {
        return segmentos;
    }

    public ArrayList<ParceiroResumido> getParceiros() {
        return parceiros;
    }

    public ArrayList<ParceiroResumido> getDescontosCampeoes() {
        return descontosCampeoes;
    }
}
