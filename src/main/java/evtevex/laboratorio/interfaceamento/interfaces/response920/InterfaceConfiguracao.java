/*
 * Adds one checkbox setting, whether to leave out the patient's birth date, to the interface
 * configuration kept as XML. getXmlVariaveis appends a variavel block with the setting's name, "1"
 * or "0" and the CHECK type after the parent's XML. setXmlVariaveis reads the flag back from the
 * matching block and then hands the whole XML to the parent. getNomeVariavel supplies the
 * Portuguese label shown for the setting.
 */
package evtevex.laboratorio.interfaceamento.interfaces.response920;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * The same key names the block in written XML, is matched when reading it back and selects the
     * label, always compared case-insensitively.
     */
    private String NAO_ENVIAR_DATA_DE_NASCIMENTO_DO_PACIENTE = "naoEnviarDataDeNascimentoDoPaciente";
    private boolean naoEnviarDataDeNascimentoDoPaciente;

    @Override
    public String getXmlVariaveis() {
        String xmlAnterior = super.getXmlVariaveis();

        XMLStringBuilder xml;
        try {
            xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", NAO_ENVIAR_DATA_DE_NASCIMENTO_DO_PACIENTE);
            xml.escrever("valor", getNaoEnviarDataDeNascimentoDoPaciente() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");

            return xmlAnterior + xml.getXML();
        } catch (XMLStringBuilderException e) {
            // If building the block fails, the trace is printed and only the parent's XML is
            // returned, so the flag is missing from that output.
            e.printStackTrace();
        }

        return xmlAnterior;
    }

    @Override
    public void setXmlVariaveis(String xml) {

        String[] variaveis = StringUtil.getValores(xml, "variavel");

        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            if (nome.equalsIgnoreCase(NAO_ENVIAR_DATA_DE_NASCIMENTO_DO_PACIENTE)) {
                // Only a value of "1", in any case, sets the flag; "0" or any other text clears
                // it.
                setNaoEnviarDataDeNascimentoDoPaciente(StringUtil.getValor(s, "valor").equalsIgnoreCase("1") ? true : false);
            }
        }

        // When no block matches the key, the flag keeps its current value.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(NAO_ENVIAR_DATA_DE_NASCIMENTO_DO_PACIENTE)) {
            return "Não enviar data de nascimento do paciente";
        }

        return super.getNomeVariavel(variavel);
    }

    public boolean getNaoEnviarDataDeNascimentoDoPaciente() {
        return naoEnviarDataDeNascimentoDoPaciente;
    }

    public void setNaoEnviarDataDeNascimentoDoPaciente(boolean naoEnviarDataDeNascimentoDoPaciente) {
        this.naoEnviarDataDeNascimentoDoPaciente = naoEnviarDataDeNascimentoDoPaciente;
    }
}
