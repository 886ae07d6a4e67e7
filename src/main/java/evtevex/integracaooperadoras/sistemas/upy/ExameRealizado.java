/*
 * Holds one performed exam: procedure code and description, when it was performed, the report with
 * its file format, its result lines, and the return code and message for this item. Like Exame, it
 * is a mutable bean that keeps the references it is given without copying them, so the Calendar
 * and the array are shared with whoever set them. Serialization also covers the
 * FormatoArquivoLaudo and Resultado values, so an instance can be written only if they are
 * serializable too.
 */
package evtevex.integracaooperadoras.sistemas.upy;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Exame realizado: procedimento, data de realização, laudo (Base64) com o formato, resultados
 * e o retorno da operadora.
 */
public class ExameRealizado implements Serializable {

    private String codigo;
    private String descricao;
    private Calendar realizacao;
    /**
     * Report content kept as text. Its file format is held apart in formatoLaudo, so both fields
     * together describe one file.
     */
    private String laudo;
    private FormatoArquivoLaudo formatoLaudo;
    /**
     * Result lines of this exam. Each line has its own return code and message, apart from the
     * pair on this item.
     */
    private Resultado[] resultados;
    private String codigoRetorno;
    private String mensagemRetorno;

    /**
     * Leaves every field null for filling through the setters.
     */
    public ExameRealizado() {
    }

    public ExameRealizado(String codigo, String descricao, Calendar realizacao, String laudo, FormatoArquivoLaudo formatoLaudo, Resultado[] resultados, String codigoRetorno, String mensagemRetorno) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.realizacao = realizacao;
        this.laudo = laudo;
        this.formatoLaudo = formatoLaudo;
        this.resultados = resultados;
        this.codigoRetorno = codigoRetorno;
        this.mensagemRetorno = mensagemRetorno;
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

    public Calendar getRealizacao() {
        return realizacao;
    }

    public void setRealizacao(Calendar realizacao) {
        this.realizacao = realizacao;
    }

    public String getLaudo() {
        return laudo;
    }

    public void setLaudo(String laudo) {
        this.laudo = laudo;
    }

    public FormatoArquivoLaudo getFormatoLaudo() {
        return formatoLaudo;
    }

    public void setFormatoLaudo(FormatoArquivoLaudo formatoLaudo) {
        this.formatoLaudo = formatoLaudo;
    }

    public Resultado[] getResultados() {
        return resultados;
    }

    public void setResultados(Resultado[] resultados) {
        this.resultados = resultados;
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
