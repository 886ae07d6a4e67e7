package evtevex.laboratorio.financeiro.faturamento;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Totals values per parent exam. Each entry is keyed by exam code, ignoring case, together with
 * the material code.
 */
public class ListaValoresExamesPai {

    ArrayList<ValorExamePai> lista = null;

    // Construtor da classe
    public ListaValoresExamesPai() {
        lista = new ArrayList<ValorExamePai>();
    }

    // Adiciona um exame a partir de um determinado código na lista pai.
    public void adicionaValorExame(String codigoExame, int codigoMaterial, BigDecimal valorCHExame, BigDecimal valorCH) {
        (getExame(codigoExame, codigoMaterial)).adicionaValores(valorCHExame, valorCH);
    }

    // Procura o exame de acordo com um determinado código; cria-o se não existir.
    public ValorExamePai getExame(String codigoExame, int codigoMaterial) {
        // Linear search, so each lookup costs time in proportion to the list size.
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).codigoExame.equalsIgnoreCase(codigoExame) 
                    && lista.get(i).codigoMaterial == codigoMaterial) {
                // Achou
                return lista.get(i);
            }
        }
        // The exam is created when missing, so adicionaValorExame always has an entry to add to.
        ValorExamePai exame = new ValorExamePai(codigoExame, codigoMaterial);
        lista.add(exame);
        return exame;
    }

    // Limpa a lista.
    public void clear() {
        if (lista != null) {
            lista.clear();
        }
    }

    /**
     * Returns the internal list, so changes made by callers affect this object.
     */
    public ArrayList<ValorExamePai> getLista() {
        return lista;
    }
}
