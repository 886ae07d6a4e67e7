/*
 * Origin of the request header: the sending provider's identification plus an ANS registration
 * string.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class EnvioOrigemConsultaAutorizacaoIPSM {

    private EnvioIdentificacaoPrestadorConsultaAutorizacaoIPSM identificacaoPrestador;
    /**
     * The same name also sits in identificacaoSolicitacao. The two are separate fields, and
     * nothing here keeps them equal.
     */
    private String registroANS;

    public EnvioIdentificacaoPrestadorConsultaAutorizacaoIPSM getIdentificacaoPrestador() {
        return identificacaoPrestador;
    }

    public String getRegistroANS() {
        return registroANS;
    }

    public void setIdentificacaoPrestador(EnvioIdentificacaoPrestadorConsultaAutorizacaoIPSM identificacaoPrestador) {
        this.identificacaoPrestador = identificacaoPrestador;
    }

    public void setRegistroANS(String registroANS) {
        this.registroANS = registroANS;
    }
}
