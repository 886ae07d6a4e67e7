/*
 * Leaf under the header's destino holding the provider code as text, written by Jackson as the
 * property codigoPrestadorNaOperadora.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class EnvioDestinoIdentificacaoPrestadorConsultaAutorizacaoIPSM {

    private String codigoPrestadorNaOperadora;

    public String getCodigoPrestadorNaOperadora() {
        return codigoPrestadorNaOperadora;
    }

    public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
        this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
    }
}
