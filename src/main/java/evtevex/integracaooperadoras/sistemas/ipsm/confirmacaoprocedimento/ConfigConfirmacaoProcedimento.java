/*
 * Holds the connection and identification settings for the procedure-confirmation call: web
 * service address, transaction sequence, ANS registration, provider code, credentials, and the
 * performing professional's CPF and CBOS. The values are set one by one through the accessors, or
 * all at once by setByXML, which reads them from a configuration XML string.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.confirmacaoprocedimento;

import evtevex.util.StringUtil;

public class ConfigConfirmacaoProcedimento {

    private String caminhoWebService;
    private String sequenciaTransacao;
    private String registroANS;
    private String codigoPrestador;
    private String login;
    private String senha;
    private String cpfExecutante;
    private String cbosExecutante;

    public String getCaminhoWebService() {
        return caminhoWebService;
    }

    public void setCaminhoWebService(String caminhoWebService) {
        this.caminhoWebService = caminhoWebService;
    }

    public String getSequenciaTransacao() {
        return sequenciaTransacao;
    }

    public void setSequenciaTransacao(String sequenciaTransacao) {
        this.sequenciaTransacao = sequenciaTransacao;
    }

    public String getRegistroANS() {
        return registroANS;
    }

    public void setRegistroANS(String registroANS) {
        this.registroANS = registroANS;
    }

    public String getCodigoPrestador() {
        return codigoPrestador;
    }

    public void setCodigoPrestador(String codigoPrestador) {
        this.codigoPrestador = codigoPrestador;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getCpfExecutante() {
        return cpfExecutante;
    }

    public void setCpfExecutante(String cpfExecutante) {
        this.cpfExecutante = cpfExecutante;
    }

    public String getCbosExecutante() {
        return cbosExecutante;
    }

    public void setCbosExecutante(String cbosExecutante) {
        this.cbosExecutante = cbosExecutante;
    }

    /**
     * Overwrites every field with whatever StringUtil.getValor yields for its tag, so any value
     * set earlier through a setter is replaced. The transaction sequence is read from the tag
     * sequencialTransacao, not sequenciaTransacao. A configuration that uses the field's own
     * spelling would not be picked up.
     */
    public void setByXML(String xml) {

        caminhoWebService = StringUtil.getValor(xml, "caminhoWebService");
        sequenciaTransacao = StringUtil.getValor(xml, "sequencialTransacao");
        codigoPrestador = StringUtil.getValor(xml, "codigoPrestador");
        registroANS = StringUtil.getValor(xml, "registroANS");
        login = StringUtil.getValor(xml, "login");
        senha = StringUtil.getValor(xml, "senha");
        cpfExecutante = StringUtil.getValor(xml, "cpfExecutante");
        cbosExecutante = StringUtil.getValor(xml, "cbosExecutante");
    }

}
