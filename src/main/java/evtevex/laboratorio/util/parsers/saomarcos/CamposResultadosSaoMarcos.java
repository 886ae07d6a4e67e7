/*
 * Carries one exam result line as a plain data holder: the exam code, the parameter's name and
 * description, the result text and its line, method, conclusion, reference value, observations and
 * result date. Each field is a String with its own getter and setter and no checks, conversion or
 * defaults. A value that was never set reads back as null, and text is kept exactly as the caller
 * supplied it. This includes numeric results and dates, which are never parsed here.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

public class CamposResultadosSaoMarcos {

    private String codigoExame;
    private String nomeParametro;
    private String descricaoParametro;
    private String linhaResultado;
    private String metodo;
    private String conclusao;
    private String valorReferencia;
    private String observacao;
    private String resultado;
    /**
     * Held as text, so no date format is enforced; the value's format is whatever the code that
     * fills it wrote.
     */
    private String dataResultado;
    /**
     * Kept apart from observacao, with its own accessors, so setting one never changes the other.
     */
    private String observacaoExame;

    public String getCodigoExame() {
        return codigoExame;
    }

    public void setCodigoExame(String codigoExame) {
        this.codigoExame = codigoExame;
    }

    public String getNomeParametro() {
        return nomeParametro;
    }

    public void setNomeParametro(String nomeParametro) {
        this.nomeParametro = nomeParametro;
    }

    public String getLinhaResultado() {
        return linhaResultado;
    }

    public void setLinhaResultado(String linhaResultado) {
        this.linhaResultado = linhaResultado;
    }

    public String getMetodo() {
        return metodo;
    }

    public void setMetodo(String metodo) {
        this.metodo = metodo;
    }

    public String getConclusao() {
        return conclusao;
    }

    public void setConclusao(String conclusao) {
        this.conclusao = conclusao;
    }

    public String getValorReferencia() {
        return valorReferencia;
    }

    public void setValorReferencia(String valorReferencia) {
        this.valorReferencia = valorReferencia;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getDataResultado() {
        return dataResultado;
    }

    public void setDataResultado(String dataResultado) {
        this.dataResultado = dataResultado;
    }

    public String getObservacaoExame() {
        return observacaoExame;
    }

    public void setObservacaoExame(String observacaoExame) {
        this.observacaoExame = observacaoExame;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getDescricaoParametro() {
        return descricaoParametro;
    }

    public void setDescricaoParametro(String descricaoParametro) {
        this.descricaoParametro = descricaoParametro;
    }
}
