package evtevex.integracaooperadoras.sistemas.simus.models;

import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;

/**
 * Representa os dados sobre a operação de resgate/envio do resultado para o sistema SIMUS
 */
public class OperacaoSimusVO {

    /**
     * Código da Filial
     */
    private int codigoFilial;

    /**
     * Código do Convênio SIMUS
     */
    private int codigoConvenio;

    /**
     * Código da Requisição
     */
    private int codigoRequisicao;

    /**
     * Código do Exame no EVTEVEX
     */
    private String codigoExameEvtevex;

    /**
     * Código do Exame no SIMUS
     */
    private String codigoExameSimus;

    /**
     * Código do Material de Exame
     */
    private String codigoMaterial;

    /**
     * PDF do laudo
     */
    private String pdf;

    /**
     * Log de Integração com SIMUS
     */
    private LogIntegracaoOperadora logIntegracao;

    // getters and setters


    public int getCodigoFilial() {
        return codigoFilial;
    }

    /**
     * The three int codes default to 0 when unset, so 0 has to be treated as "not filled" wherever
     * an operation is built.
     */
    public void setCodigoFilial(int codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public int getCodigoConvenio() {
        return codigoConvenio;
    }

    public void setCodigoConvenio(int codigoConvenio) {
        this.codigoConvenio = codigoConvenio;
    }

    public int getCodigoRequisicao() {
        return codigoRequisicao;
    }

    public void setCodigoRequisicao(int codigoRequisicao) {
        this.codigoRequisicao = codigoRequisicao;
    }

    public String getCodigoExameEvtevex() {
        return codigoExameEvtevex;
    }

    /**
     * The same exam is kept under two codes, one for EVTEVEX and one for SIMUS. The two are
     * independent and must not be swapped when the request is built.
     */
    public void setCodigoExameEvtevex(String codigoExameEvtevex) {
        this.codigoExameEvtevex = codigoExameEvtevex;
    }

    public String getCodigoExameSimus() {
        return codigoExameSimus;
    }

    public void setCodigoExameSimus(String codigoExameSimus) {
        this.codigoExameSimus = codigoExameSimus;
    }

    public String getCodigoMaterial() {
        return codigoMaterial;
    }

    public void setCodigoMaterial(String codigoMaterial) {
        this.codigoMaterial = codigoMaterial;
    }

    public String getPdf() {
        return pdf;
    }

    /**
     * The report PDF is held as a String, not as bytes, so the caller that sets it decides how the
     * content is encoded.
     */
    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public LogIntegracaoOperadora getLogIntegracao() {
        return logIntegracao;
    }

    public void setLogIntegracao(LogIntegracaoOperadora logIntegracao) {
        this.logIntegracao = logIntegracao;
    }
}
