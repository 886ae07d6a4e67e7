/*
 * Reply leaf holding the provider code as text. It is the one type used under both origem and
 * destino of the reply header.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class RetornoIdentificacaoPrestadorConsultaIPSM {

    private String codigoPrestadorNaOperadora;

    public String getCodigoPrestadorNaOperadora() {
        return codigoPrestadorNaOperadora;
    }

    public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
        this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
    }
}
