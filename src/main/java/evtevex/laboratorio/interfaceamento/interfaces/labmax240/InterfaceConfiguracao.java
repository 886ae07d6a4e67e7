/*
 * Extends the shared interfacing configuration with three settings for this equipment: two on/off
 * flags and one free-text value. They travel through an XML fragment of "variavel" entries, each
 * holding nome, valor and tipo. getXmlVariaveis writes these entries after the parent's own
 * output, and setXmlVariaveis reads them back before passing the same fragment to the parent.
 * getNomeVariavel turns each key into its on-screen label. Flags are written as "1" or "0", so the
 * writer and the reader must agree on the keys and on that encoding.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * Key strings for the settings, used unchanged as the nome written to and matched from the XML
     * and by getNomeVariavel.
     */
    private static final String SEPARADOR_NOME_PACIENTE_SP = "separadorNomePacienteSP";
    private static final String INSERIR_ACENTO_INICIO_PACIENTE = "inserirAcentoNomePaciente";
    /**
     * Defaults that stay in effect until setXmlVariaveis finds a matching entry: no separator,
     * insertion on, and "3000" for the time value.
     */
    private boolean separadorNomePacienteSP = false;
    private boolean inserirAcentoInicio = true;
    private String tempoEntreEnvioDePacientes = "3000";
    private String TEMPO_ENTRE_ENVIO_DE_PACIENTES = "tempoEntreEnvioDePacientes";

    public InterfaceConfiguracao() {
    }

    @Override
    public String getXmlVariaveis() {
        // The parent's entries come first, and this class's three entries are appended after them.
        String str = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", SEPARADOR_NOME_PACIENTE_SP);
            // Each flag is written as "1" when set and "0" otherwise, tagged CHECK, so a true
            // separator flag gives valor "1".
            xml.escrever("valor", isSeparadorNomePacienteSP() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");
            xml.abrir("variavel");
            xml.escrever("nome", INSERIR_ACENTO_INICIO_PACIENTE);
            xml.escrever("valor", isInserirAcentoInicio() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");
            xml.abrir("variavel");
            xml.escrever("nome", TEMPO_ENTRE_ENVIO_DE_PACIENTES);
            xml.escrever("valor", getTempoEntreEnvioDePacientes());
            // The time setting is kept as text and tagged EDIT, so its value is written exactly as
            // stored.
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            return str + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }
        // If the builder throws, none of the three entries is kept and only the parent's XML is
        // returned.
        return str;
    }

    @Override
    public void setXmlVariaveis(String xml) {
        // Each "variavel" block is checked against all three keys without regard to case. Names
        // that match none of them are left to the parent, and if a key appears twice the last
        // block wins.
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");
            if (nome.equalsIgnoreCase(SEPARADOR_NOME_PACIENTE_SP)) {
                // Only a valor equal to "1" turns a flag on; "0", "true" or any other text leaves
                // it off.
                boolean isSeparadorSP = StringUtil.getValor(s, "valor").equalsIgnoreCase("1");
                setSeparadorNomePacienteSP(isSeparadorSP);
            }
            if (nome.equalsIgnoreCase(TEMPO_ENTRE_ENVIO_DE_PACIENTES)) {
                setTempoEntreEnvioDePacientes(StringUtil.getValor(s, "valor"));
            }
            if (nome.equalsIgnoreCase((INSERIR_ACENTO_INICIO_PACIENTE))) {
                boolean inserirAcentoNome = StringUtil.getValor(s, "valor").equalsIgnoreCase("1");
                setInserirAcentoInicio(inserirAcentoNome);
            }
        }
        // The parent receives the whole fragment, so it reads its own entries from the same text.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(SEPARADOR_NOME_PACIENTE_SP)) {
            return "Separador nome paciente[SP]";
        } else if (variavel.equalsIgnoreCase(TEMPO_ENTRE_ENVIO_DE_PACIENTES)) {
            return "Tempo entre envio de pacientes";
        } else if (variavel.equalsIgnoreCase(INSERIR_ACENTO_INICIO_PACIENTE)) {
            return "Inserir espaço no inicio do nome do paciente";
        }
        // Keys this class does not know fall through to the parent's labels.
        return super.getNomeVariavel(variavel);
    }

    public boolean isInserirAcentoInicio() {
        return inserirAcentoInicio;
    }

    public void setInserirAcentoInicio(boolean inserirAcentoInicio) {
        this.inserirAcentoInicio = inserirAcentoInicio;
    }

    public String getTempoEntreEnvioDePacientes() {
        return tempoEntreEnvioDePacientes;
    }

    public void setTempoEntreEnvioDePacientes(String tempoEntreEnvioDePacientes) {
        this.tempoEntreEnvioDePacientes = tempoEntreEnvioDePacientes;
    }

    public boolean isSeparadorNomePacienteSP() {
        return separadorNomePacienteSP;
    }

    public void setSeparadorNomePacienteSP(boolean separadorNomePacienteSP) {
        this.separadorNomePacienteSP = separadorNomePacienteSP;
    }
}
