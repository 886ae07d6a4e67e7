/*
 * Payload of the status request, grouping the contracted party, the beneficiary and the
 * identification of the guide being queried. Jackson writes each as a nested object named after
 * its getter.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class EnvioSolicitaStatusAutorizacaoConsultaAutorizacaoIPSM {

    /**
     * Any of the three left unset is not dropped: the default mapper in
     * EnvioConsultaAutorizacaoIPSM.toJson writes it as JSON null.
     */
    private EnvioDadosContratadoConsultaAutorizacaoIPSM dadosContratado;
    private EnvioDadosBeneficiarioConsultaAutorizacaoIPSM dadosBeneficiario;
    private EnvioIdentificacaoSolicitacaoConsultaAutorizacaoIPSM identificacaoSolicitacao;

    public EnvioDadosContratadoConsultaAutorizacaoIPSM getDadosContratado() {
        return dadosContratado;
    }

    public void setDadosContratado(EnvioDadosContratadoConsultaAutorizacaoIPSM dadosContratado) {
        this.dadosContratado = dadosContratado;
    }

    public EnvioDadosBeneficiarioConsultaAutorizacaoIPSM getDadosBeneficiario() {
        return dadosBeneficiario;
    }

    public void setDadosBeneficiario(EnvioDadosBeneficiarioConsultaAutorizacaoIPSM dadosBeneficiario) {
        this.dadosBeneficiario = dadosBeneficiario;
    }

    public EnvioIdentificacaoSolicitacaoConsultaAutorizacaoIPSM getIdentificacaoSolicitacao() {
        return identificacaoSolicitacao;
    }

    public void setIdentificacaoSolicitacao(EnvioIdentificacaoSolicitacaoConsultaAutorizacaoIPSM identificacaoSolicitacao) {
        this.identificacaoSolicitacao = identificacaoSolicitacao;
    }
}
