/*
 * Settings for sending results to Unimed Vale dos Sinos. The endpoint and credentials sit next to
 * the origin operator, provider and system codes, the date and time, and the file format used in
 * the message header. Every value is text, set and read only through the accessors, with no
 * defaults or checks.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos.models;

/**
 * Configuração do envio de resultados à Unimed Vale dos Sinos (endereço, acesso e cabeçalho da mensagem).
 */
public class ValeDosSinos {

    private String url;
    private String usuario;
    /**
     * The password is kept as plain text in the bean.
     */
    private String senha;
    private String operadoraOrigem;
    private String prestadorOrigem;
    private String sistemaOrigem;
    /**
     * Date and time stay one preformatted string, so their format comes from whoever sets them.
     */
    private String dataHora;
    /**
     * File format is free text and is not checked against any list of formats.
     */
    private String formatoArquivo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getOperadoraOrigem() {
        return operadoraOrigem;
    }

    public void setOperadoraOrigem(String operadoraOrigem) {
        this.operadoraOrigem = operadoraOrigem;
    }

    public String getPrestadorOrigem() {
        return prestadorOrigem;
    }

    public void setPrestadorOrigem(String prestadorOrigem) {
        this.prestadorOrigem = prestadorOrigem;
    }

    public String getSistemaOrigem() {
        return sistemaOrigem;
    }

    public void setSistemaOrigem(String sistemaOrigem) {
        this.sistemaOrigem = sistemaOrigem;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public String getFormatoArquivo() {
        return formatoArquivo;
    }

    public void setFormatoArquivo(String formatoArquivo) {
        this.formatoArquivo = formatoArquivo;
    }

}
