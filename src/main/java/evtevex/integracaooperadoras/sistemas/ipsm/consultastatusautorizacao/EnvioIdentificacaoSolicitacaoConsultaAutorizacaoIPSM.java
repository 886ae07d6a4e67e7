/*
 * Identifies the guide being queried, inside solicitaStatusAutorizacao, by the provider's guide
 * number and the ANS registration, both as text. registroANS appears again in the header's origem.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class EnvioIdentificacaoSolicitacaoConsultaAutorizacaoIPSM {

    private String numeroGuiaPrestador;
    private String registroANS;

    public String getNumeroGuiaPrestador() {
        return numeroGuiaPrestador;
    }

    public String getRegistroANS() {
        return registroANS;
    }

    public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
        this.numeroGuiaPrestador = numeroGuiaPrestador;
    }

    public void setRegistroANS(String registroANS) {
        this.registroANS = registroANS;
    }
}
