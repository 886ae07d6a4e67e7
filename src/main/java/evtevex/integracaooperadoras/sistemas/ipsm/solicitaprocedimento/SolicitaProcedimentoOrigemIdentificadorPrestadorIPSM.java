/*
 * Wraps a single text field, the provider's code at the operator, so it can nest inside the origin
 * object; nothing is checked.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class SolicitaProcedimentoOrigemIdentificadorPrestadorIPSM {

    private String codigoPrestadorNaOperadora;

    public String getCodigoPrestadorNaOperadora() {
        return codigoPrestadorNaOperadora;
    }

    public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
        this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
    }
}
