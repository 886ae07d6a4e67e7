/*
 * Destination node of the request header, wrapping one provider identification. Its type differs
 * from the one under origem, though both hold only codigoPrestadorNaOperadora.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class EnvioDestinoConsultaAutorizacaoIPSM {

    private EnvioDestinoIdentificacaoPrestadorConsultaAutorizacaoIPSM identificacaoPrestador;

    public EnvioDestinoIdentificacaoPrestadorConsultaAutorizacaoIPSM getIdentificacaoPrestador() {
        return identificacaoPrestador;
    }

    public void setIdentificacaoPrestador(EnvioDestinoIdentificacaoPrestadorConsultaAutorizacaoIPSM identificacaoPrestador) {
        this.identificacaoPrestador = identificacaoPrestador;
    }
}
