/*
 * Holds one exam of a guide for the integration: what to do with it (acao), the quantity,
 * procedure code and description, the release date, the exams performed under it, and a return
 * code and message at exam level. It is a plain mutable bean. The full constructor and the setters
 * store the references they are given without copying them, so the Calendar and the array stay
 * shared with the caller. An instance can be serialized only if its AcaoExame and ExameRealizado
 * values can be serialized too.
 */
package evtevex.integracaooperadoras.sistemas.upy;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Exame da guia: ação, quantidade, procedimento, liberação, exames realizados e o retorno
 * da operadora.
 */
public class Exame implements Serializable {

    private AcaoExame acao;
    private Integer quantidade;
    private String codigo;
    private String descricao;
    private Calendar liberacao;
    /**
     * Nested performed exams. Each ExameRealizado carries its own return code and message,
     * separate from the pair on this exam.
     */
    private ExameRealizado[] examesRealizados;
    private String codigoRetorno;
    private String mensagemRetorno;

    /**
     * Leaves every field null; the setters fill them afterwards.
     */
    public Exame() {
    }

    public Exame(AcaoExame acao, Integer quantidade, String codigo, String descricao, Calendar liberacao, ExameRealizado[] examesRealizados, String codigoRetorno, String mensagemRetorno) {
        this.acao = acao;
        this.quantidade = quantidade;
        this.codigo = codigo;
        this.descricao = descricao;
        this.liberacao = liberacao;
        this.examesRealizados = examesRealizados;
        this.codigoRetorno = codigoRetorno;
        this.mensagemRetorno = mensagemRetorno;
    }

    public AcaoExame getAcao() {
        return acao;
    }

    public void setAcao(AcaoExame acao) {
        this.acao = acao;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Calendar getLiberacao() {
        return liberacao;
    }

    public void setLiberacao(Calendar liberacao) {
        this.liberacao = liberacao;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this exam.
     */
    public ExameRealizado[] getExamesRealizados() {
        return examesRealizados;
    }

    public void setExamesRealizados(ExameRealizado[] examesRealizados) {
        this.examesRealizados = examesRealizados;
    }

    public String getCodigoRetorno() {
        return codigoRetorno;
    }

    public void setCodigoRetorno(String codigoRetorno) {
        this.codigoRetorno = codigoRetorno;
    }

    public String getMensagemRetorno() {
        return mensagemRetorno;
    }

    public void setMensagemRetorno(String mensagemRetorno) {
        this.mensagemRetorno = mensagemRetorno;
    }

}
