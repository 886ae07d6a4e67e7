/*
 * Holds the settings for the authorization-status query: web service address, credentials,
 * transaction sequence, ANS registration and provider code. They are filled field by field or from
 * a configuration XML through setByXML.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

import evtevex.util.StringUtil;

public class ConfigConsultaProcedimentoIPSM {

    private String caminhoWebService;
    private String login;
    private String senha;
    private String sequenciaTransacao;
    private String registroANS;
    private String codigoPrestador;

    /**
     * This accessor pair is spelled Webservice, unlike the field and the matching accessors in the
     * confirmation settings, so callers must use this exact spelling.
     */
    public String getCaminhoWebservice() {
        return caminhoWebService;
    }

    public void setCaminhoWebservice(String caminhoWebservice) {
        this.caminhoWebService = caminhoWebservice;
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

    /**
     * Replaces all six fields with the values StringUtil.getValor extracts for their tags. The
     * sequence comes from the sequencialTransacao tag, the same tag name that
     * ConsultaAutorizacaoIPSMUtil.atualizaConfiguracaoConsultaStatus rewrites in stored XML.
     */
    public void setByXML(String xml) {
        caminhoWebService = StringUtil.getValor(xml, "caminhoWebService");
        sequenciaTransacao = StringUtil.getValor(xml, "sequencialTransacao");
        codigoPrestador = StringUtil.getValor(xml, "codigoPrestador");
        registroANS = StringUtil.getValor(xml, "registroANS");
        login = StringUtil.getValor(xml, "login");
        senha = StringUtil.getValor(xml, "senha");
    }

}
