/*
 * Body node of the request, sitting beside the header in EnvioConsultaAutorizacaoIPSM. It holds
 * only the status-request payload, so in the JSON that payload is nested one level deeper.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class EnvioPrestadorOperadoraConsultaAutorizacaoIPSM {

    private EnvioSolicitaStatusAutorizacaoConsultaAutorizacaoIPSM solicitaStatusAutorizacao;

    public EnvioSolicitaStatusAutorizacaoConsultaAutorizacaoIPSM getSolicitaStatusAutorizacao() {
        return solicitaStatusAutorizacao;
    }

    public void setSolicitaStatusAutorizacao(EnvioSolicitaStatusAutorizacaoConsultaAutorizacaoIPSM solicitaStatusAutorizacao) {
        this.solicitaStatusAutorizacao = solicitaStatusAutorizacao;
    }
}
