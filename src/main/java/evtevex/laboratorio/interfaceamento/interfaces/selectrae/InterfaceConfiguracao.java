/*
 * Holds the Selectra E interface's four extra settings as Strings and moves them between the
 * inherited configuration's "variavel" XML blocks and these fields. getXmlVariaveis appends them
 * after the parent's entries, setXmlVariaveis reads them back before handing the full XML to the
 * parent, and getNomeVariavel gives each key its screen label. Three entries are written as CHECK
 * and the timeout as EDIT, and every value is kept as text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectrae;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * Keys shared by writing, reading and labelling; they are matched case-insensitively on read,
     * so all three methods must use the same string.
     */
    private static final String SOLICITAR_REAGENTES_ENVIO = "solicitarReagentesEnvio";
    private static final String IGNORAR_EXAME_SEM_REAGENTE = "ignorarExameSemReagente";
    private static final String INFORMAR_NOME_MEDICO = "informarnomemedico";
    private static final String TEMPO_TIMEOUT = "tempotimeout";
    
    /**
     * Raw string values as last read or set; each stays null until setXmlVariaveis finds its block
     * or a setter runs.
     */
    private String solicitarReagentesEnvio;
    private String ignorarExameSemReagente;
    private String informarnomemedico;
    /**
     * Timeout text, labelled as seconds; it is stored unparsed, so whatever was entered is kept
     * as-is.
     */
    private String tempoTimeout;

    @Override
    public String[] getConstantes() {
        // Only the two reagent keys are returned here, not the doctor-name or timeout keys.
        return new String[]{SOLICITAR_REAGENTES_ENVIO,
                    IGNORAR_EXAME_SEM_REAGENTE};
    }

    @Override
    public String getXmlVariaveis() {
        // Base entries come first; if the builder throws, the exception is printed and xmlBase
        // alone is returned, so the base settings are still produced without these extras.
        String xmlBase = super.getXmlVariaveis();

        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", SOLICITAR_REAGENTES_ENVIO);
            xml.escrever("valor", this.getSolicitarReagentesEnvio());
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", IGNORAR_EXAME_SEM_REAGENTE);
            xml.escrever("valor", this.getIgnorarExameSemReagente());
            xml.escrever("tipo", CHECK);
            // Writes the inherited PULAR_LINHA_ERRO_AUTOENVIO key as this checkbox's "dependente"
            // element.
            xml.escrever("dependente", this.PULAR_LINHA_ERRO_AUTOENVIO);
            xml.fechar("variavel");
            
            xml.abrir("variavel");
            xml.escrever("nome", INFORMAR_NOME_MEDICO);
            xml.escrever("valor", this.getInformarNomeMedico());
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");
            
            xml.abrir("variavel");
            xml.escrever("nome", TEMPO_TIMEOUT);
            xml.escrever("valor", this.getTempoTimeout());
            // Typed EDIT, unlike the three CHECK entries above.
            xml.escrever("tipo", EDIT);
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
        // Unknown names are skipped here; the parent then parses the same full XML for its own
        // keys, so these fields are set before the base ones.
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            if (nome.equalsIgnoreCase(SOLICITAR_REAGENTES_ENVIO)) {
                this.setSolicitarReagentesEnvio(valor);
            } else if (nome.equalsIgnoreCase(IGNORAR_EXAME_SEM_REAGENTE)) {
                this.setIgnorarExameSemReagente(valor);
            } else if (nome.equalsIgnoreCase(INFORMAR_NOME_MEDICO)) {
                this.setInformarNomeMedico(valor);
            } else if (nome.equalsIgnoreCase(TEMPO_TIMEOUT)) {
                this.setTempoTimeout(valor);
            }
        }

        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(SOLICITAR_REAGENTES_ENVIO)) {
            return "Solicitar Reagentes no Envio";
        } else if (variavel.equalsIgnoreCase(IGNORAR_EXAME_SEM_REAGENTE)) {
            return "Ignorar Exame Sem Reagente";
        } else if (variavel.equalsIgnoreCase(INFORMAR_NOME_MEDICO)) {
            return "Adicionar nome do médico";
        } else if (variavel.equalsIgnoreCase(TEMPO_TIMEOUT)) {
            return "Tempo timeout em segundos";
        }
        // Keys not handled here get the parent's label.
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

    public String getTempoTimeout() {
        return tempoTimeout;
    }

    public void setTempoTimeout(String tempoTimeout) {
        this.tempoTimeout = tempoTimeout;
    }
}
