/*
 * Holds the settings for an eligibility request, such as the web service path, provider code,
 * registroANS and credentials. They are set one at a time through the setters, or all at once by
 * setByXML, which pulls each value out of an XML string.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import evtevex.util.StringUtil;

public class ConfigElegibilidadeIPSM {

    private String caminhoWebService;
    private String sequencial;
    private String codigoPrestador;
    private String registroANS;
    private String login;
    private String senha;

    public String getCaminhoWebService() {
        return caminhoWebService;
    }

    public void setCaminhoWebService(String caminhoWebService) {
        this.caminhoWebService = caminhoWebService;
    }

    public String getSequencial() {
        return sequencial;
    }

    public void setSequencial(String sequencial) {
        this.sequencial = sequencial;
    }

    public String getCodigoPrestador() {
        return codigoPrestador;
    }

    public void setCodigoPrestador(String codigoPrestador) {
        this.codigoPrestador = codigoPrestador;
    }

    public String getRegistroANS() {
        return registroANS;
    }

    public void setRegistroANS(String registroANS) {
        this.registroANS = registroANS;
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

    /**
     * Assigns all six fields on every call with no null or empty check. Any value set earlier
     * through a setter is replaced by whatever StringUtil.getValor returns for that key.
     */
    public void setByXML(String xml) {
        caminhoWebService = StringUtil.getValor(xml, "caminhoWebService");
        // The key read here is sequencialTransacao, not the field's own name, so the XML must
        // carry that key for sequencial to be filled.
        sequencial = StringUtil.getValor(xml, "sequencialTransacao");
        codigoPrestador = StringUtil.getValor(xml, "codigoPrestador");
        registroANS = StringUtil.getValor(xml, "registroANS");
        login = StringUtil.getValor(xml, "login");
        senha = StringUtil.getValor(xml, "senha");
    }

}
