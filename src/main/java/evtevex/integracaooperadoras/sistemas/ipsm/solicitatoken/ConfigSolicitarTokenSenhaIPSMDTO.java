/*
 * IPSM token or password request settings built from the agreement's configuration XML. setByXML
 * reads the web service link, login, password and key with StringUtil.getValor, using the tag
 * names from ConfigurarElegibilidade. The key is turned into an int, and the other three are
 * stored as read.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken;

import evtevex.laboratorio.util.faturamento.eletronico.ConfigurarElegibilidade;
import evtevex.util.StringUtil;

/**
 * Configuração da solicitação de token/senha da IPSM (XML configuracaoSolicitarTokenSenha do convênio).
 */
public class ConfigSolicitarTokenSenhaIPSMDTO {

    private String linkWebservice;
    private String login;
    private String senha;
    /**
     * Stays 0 on an instance built without setByXML; setByXML always sets either the parsed value
     * or -1.
     */
    private int chave;

    public String getLinkWebservice() {
        return linkWebservice;
    }

    public void setLinkWebservice(String linkWebservice) {
        this.linkWebservice = linkWebservice;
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

    public int getChave() {
        return chave;
    }

    public void setChave(int chave) {
        this.chave = chave;
    }

    /**
     * Lê o XML gravado pela configuração de elegibilidade. Chave ausente ou inválida fica -1.
     */
    public static ConfigSolicitarTokenSenhaIPSMDTO setByXML(String xml) {
        ConfigSolicitarTokenSenhaIPSMDTO dto = new ConfigSolicitarTokenSenhaIPSMDTO();
        // A null XML is treated as an empty one, so getValor never receives null here.
        if (xml == null) {
            xml = "";
        }
        dto.setLinkWebservice(StringUtil.getValor(xml, ConfigurarElegibilidade.CAMINHO_WEB_SERVICE));
        dto.setLogin(StringUtil.getValor(xml, ConfigurarElegibilidade.LOGIN));
        dto.setSenha(StringUtil.getValor(xml, ConfigurarElegibilidade.SENHA));
        String chave = StringUtil.getValor(xml, ConfigurarElegibilidade.CHAVE);
        // The text is trimmed before parsing, so " 12 " gives 12 and "abc" gives -1. If getValor
        // returns null, the NullPointerException from trim is caught by the same handler and also
        // gives -1.
        try {
            dto.setChave(Integer.parseInt(chave.trim()));
        } catch (Exception e) {
            dto.setChave(-1);
        }
        return dto;
    }

}
