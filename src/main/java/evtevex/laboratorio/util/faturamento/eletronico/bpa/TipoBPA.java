/*
 * Two constants, each carrying a one-letter code that getSigla returns.
 */
package evtevex.laboratorio.util.faturamento.eletronico.bpa;

public enum TipoBPA {

    CONSOLIDADO("C"), INDIVIDUALIZADO("I");

    TipoBPA(String sigla) {
        this.sigla = sigla;
    }

    private String sigla;

    public String getSigla() {
        return sigla;
    }

}
