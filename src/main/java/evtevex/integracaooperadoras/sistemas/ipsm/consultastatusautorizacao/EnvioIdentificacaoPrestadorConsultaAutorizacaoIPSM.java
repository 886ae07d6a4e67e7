/*
 * Leaf under the header's origem with the provider code as text. It has the same shape as the
 * destino leaf but is a separate type.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class EnvioIdentificacaoPrestadorConsultaAutorizacaoIPSM {

    private String codigoPrestadorNaOperadora;

    public String getCodigoPrestadorNaOperadora() {
        return codigoPrestadorNaOperadora;
    }

    public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
        this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
    }
}
