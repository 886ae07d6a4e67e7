/*
 * Five constants, each carrying a fixed two-digit code from "01" to "05" that getSigla returns.
 */
package evtevex.laboratorio.util.faturamento.eletronico.bpa;

public enum Raca {

    BRANCO("01"),
    NEGRO("02"),
    PARDA("03"),
    AMARELA("04"),
    INDIGENA("05");

    private String sigla;

    private Raca(String sigla) {
        this.sigla = sigla;
    }

    public String getSigla() {
        return sigla;
    }

}
