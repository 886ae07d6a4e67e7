/*
 * Sums quantities per field name in a map and keeps a running grand total; repeated additions for
 * one field accumulate, and an unknown field reads as zero.
 */
package evtevex.laboratorio.consultas.graficos;

import java.util.HashMap;

class QuantidadeRespostas {
    private double qtdeTotal = 0;
    private HashMap<String, Double> listaRespostasCampos = new HashMap<String, Double>();

    public void addResposta(String campo, double qtde){
        // The total grows on every call, so it stays equal to the sum of all field entries.
        qtdeTotal += qtde;
        Double qtdeAux = listaRespostasCampos.get(campo);
        if (qtdeAux == null){
            qtdeAux = qtde;
        }
        else {
            qtdeAux += qtde;
        }
        listaRespostasCampos.put(campo, qtdeAux);
    }

    public double getQuantidadeCampo(String campo){
        Double qtde = listaRespostasCampos.get(campo);
        return  qtde == null ? 0 : qtde;
    }

    public double getQuantidadeTotal(){
        return qtdeTotal;
    }
    
}
