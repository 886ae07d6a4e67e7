/*
 * Carries the main body of a procedure request: the main guide number and request date as text, a
 * numeric care-type code, the beneficiary, requester, executor and header objects, the clinical
 * indication and the array of requested procedures. It sits at the end of the chain that starts at
 * the provider-operator object and passes through the procedure request wrapper. Every field
 * starts null and the setters store values as given without checks.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.math.BigInteger;

public class SolicitaProcedimentoSolicitacaoSPSADTipsm {

    private String numeroGuiaPrincipal;
    /**
     * Kept as a string, so its format is whatever the caller sets; nothing here parses or checks
     * it.
     */
    private String dataSolicitacao;
    private BigInteger caraterAtendimento;
    private SolicitaProcedimentoDadosBeneficiarioIPSM dadosBeneficiario;
    /**
     * One entry per requested procedure, each with its own quantity; it may be null or empty, and
     * code that loops over it must handle both cases.
     */
    private SolicitaProcedimentoProcedimentosSolicitadosIPSM [] procedimentosSolicitados;
    private String indicacaoClinica;
    private SolicitaProcedimentoDadosSolicitanteIPSM dadosSolicitante;
    private SolicitaProcedimentoDadosExecutanteIPSM dadosExecutante;
    private SolicitaProcedimentoCabecalhoSolicitacaoIPSM cabecalhoSolicitacao;

    public String getNumeroGuiaPrincipal() {
        return numeroGuiaPrincipal;
    }

    public void setNumeroGuiaPrincipal(String numeroGuiaPrincipal) {
        this.numeroGuiaPrincipal = numeroGuiaPrincipal;
    }

    public String getDataSolicitacao() {
        return dataSolicitacao;
    }

    public void setDataSolicitacao(String dataSolicitacao) {
        this.dataSolicitacao = dataSolicitacao;
    }

    public BigInteger getCaraterAtendimento() {
        return caraterAtendimento;
    }

    public void setCaraterAtendimento(BigInteger caraterAtendimento) {
        this.caraterAtendimento = caraterAtendimento;
    }

    public SolicitaProcedimentoDadosBeneficiarioIPSM getDadosBeneficiario() {
        return dadosBeneficiario;
    }

    public void setDadosBeneficiario(SolicitaProcedimentoDadosBeneficiarioIPSM dadosBeneficiario) {
        this.dadosBeneficiario = dadosBeneficiario;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this object.
     */
    public SolicitaProcedimentoProcedimentosSolicitadosIPSM[] getProcedimentosSolicitados() {
        return procedimentosSolicitados;
    }

    /**
     * Keeps the caller's array reference, so later edits to that array show through here.
     */
    public void setProcedimentosSolicitados(SolicitaProcedimentoProcedimentosSolicitadosIPSM[] procedimentosSolicitados) {
        this.procedimentosSolicitados = procedimentosSolicitados;
    }

    public String getIndicacaoClinica() {
        return indicacaoClinica;
    }

    public void setIndicacaoClinica(String indicacaoClinica) {
        this.indicacaoClinica = indicacaoClinica;
    }

    public SolicitaProcedimentoDadosSolicitanteIPSM getDadosSolicitante() {
        return dadosSolicitante;
    }

    public void setDadosSolicitante(SolicitaProcedimentoDadosSolicitanteIPSM dadosSolicitante) {
        this.dadosSolicitante = dadosSolicitante;
    }

    public SolicitaProcedimentoDadosExecutanteIPSM getDadosExecutante() {
        return dadosExecutante;
    }

    public void setDadosExecutante(SolicitaProcedimentoDadosExecutanteIPSM dadosExecutante) {
        this.dadosExecutante = dadosExecutante;
    }

    public SolicitaProcedimentoCabecalhoSolicitacaoIPSM getCabecalhoSolicitacao() {
        return cabecalhoSolicitacao;
    }

    public void setCabecalhoSolicitacao(SolicitaProcedimentoCabecalhoSolicitacaoIPSM cabecalhoSolicitacao) {
        this.cabecalhoSolicitacao = cabecalhoSolicitacao;
    }
}
