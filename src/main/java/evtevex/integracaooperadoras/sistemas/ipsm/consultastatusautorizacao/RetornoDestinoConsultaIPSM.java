/*
 * Destination node of the reply header, holding a provider identification of the same leaf type as
 * the reply's origem.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class RetornoDestinoConsultaIPSM {

    private RetornoIdentificacaoPrestadorConsultaIPSM identificacaoPrestador;

    public RetornoIdentificacaoPrestadorConsultaIPSM getIdentificacaoPrestador() {
        return identificacaoPrestador;
    }

    public void setIdentificacaoPrestador(RetornoIdentificacaoPrestadorConsultaIPSM identificacaoPrestador) {
        this.identificacaoPrestador = identificacaoPrestador;
    }
}
