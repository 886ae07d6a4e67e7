/*
 * Holds three extra settings of this analyzer interface as Strings and moves them to and from the
 * "variavel" XML blocks used by the inherited configuration. getXmlVariaveis appends these entries
 * after the parent's XML, setXmlVariaveis reads them back before passing the same XML to the
 * parent, and getNomeVariavel supplies their screen labels. The key strings in the fields below
 * tie the three methods together, so a key must stay identical in all of them.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectra2;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * Keys are matched case-insensitively when read back, so "informarnomemedico" also matches a
     * block named "informarNomeMedico".
     */
    private String SOLICITAR_REAGENTES_ENVIO = "solicitarReagentesEnvio";
    private String IGNORAR_EXAME_SEM_REAGENTE = "ignorarExameSemReagente";
    private String INFORMAR_NOME_MEDICO = "informarnomemedico";
    /**
     * Values are kept as raw strings exactly as read from the XML and stay null until
     * setXmlVariaveis or a setter assigns them.
     */
    private String solicitarReagentesEnvio;
    private String ignorarExameSemReagente;
    private String informarnomemedico;

    @Override
    public String[] getConstantes() {
        return new String[]{SOLICITAR_REAGENTES_ENVIO,
                    IGNORAR_EXAME_SEM_REAGENTE};
    }

    @Override
    public String getXmlVariaveis() {
        // The parent's entries come first; if building this part throws, the exception is printed
        // and xmlBase is returned alone, so the base settings are still produced.
        String xmlBase = super.getXmlVariaveis();

        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", this.SOLICITAR_REAGENTES_ENVIO);
            xml.escrever("valor", this.getSolicitarReagentesEnvio());
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", this.IGNORAR_EXAME_SEM_REAGENTE);
            xml.escrever("valor", this.getIgnorarExameSemReagente());
            xml.escrever("tipo", CHECK);
            // Writes the inherited PULAR_LINHA_ERRO_AUTOENVIO key as this checkbox's "dependente"
            // element.
            xml.escrever("dependente", this.PULAR_LINHA_ERRO_AUTOENVIO);
            xml.fechar("variavel");
            
            xml.abrir("variavel");
            xml.escrever("nome", this.INFORMAR_NOME_MEDICO);
            xml.escrever("valor", this.getInformarNomeMedico());
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");

            return xmlBase + xml.getXML();
        } catch (XMLStringBuilderException e) {
            // não deve travar por causa das variaveis
            e.printStackTrace();
        }

        return xmlBase;
    }

    @Override
    public void setXmlVariaveis(String xml) {
        // Blocks whose name matches none of the three keys are skipped here and left to the parent
        // call below, which receives the whole XML.
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            if (nome.equalsIgnoreCase(this.SOLICITAR_REAGENTES_ENVIO)) {
                this.setSolicitarReagentesEnvio(valor);
            } else if (nome.equalsIgnoreCase(this.IGNORAR_EXAME_SEM_REAGENTE)) {
                this.setIgnorarExameSemReagente(valor);
            } else if (nome.equalsIgnoreCase(this.INFORMAR_NOME_MEDICO)) {
                this.setInformarNomeMedico(valor);
            }
        }

        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(this.SOLICITAR_REAGENTES_ENVIO)) {
            return "Solicitar Reagentes no Envio";
        } else if (variavel.equalsIgnoreCase(this.IGNORAR_EXAME_SEM_REAGENTE)) {
            return "Ignorar Exame Sem Reagente";
        } else if (variavel.equalsIgnoreCase(this.INFORMAR_NOME_MEDICO)) {
            return "Adicionar nome do médico";
        }
        // Any other key falls through to the parent's label.
        return super.getNomeVariavel(variavel);
    }

    public String getSolicitarReagentesEnvio() {
        return solicitarReagentesEnvio;
    }

    public void setSolicitarReagentesEnvio(String solicitarReagentesEnvio) {
        this.solicitarReagentesEnvio = solicitarReagentesEnvio;
    }

    public String getIgnorarExameSemReagente() {
        return ignorarExameSemReagente;
    }

    public String getInformarNomeMedico() {
        return this.informarnomemedico;
    }

    public void setIgnorarExameSemReagente(String ignorarExameSemReagente) {
        this.ignorarExameSemReagente = ignorarExameSemReagente;
    }

    public void setInformarNomeMedico(String informarNomeMedico) {
        this.informarnomemedico = informarNomeMedico;
    }

}
