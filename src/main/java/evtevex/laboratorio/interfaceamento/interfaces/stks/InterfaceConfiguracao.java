/*
 * Extends the base equipment configuration with two settings for this interface: characters to
 * strip from result values, and a flag for results sent as several numbered blocks. Both travel as
 * "variavel" entries with nome, valor and tipo. On output they are appended after the superclass's
 * XML, and on input they are picked out of the same XML. They also get display labels, and any
 * other name is left to the superclass.
 */
package evtevex.laboratorio.interfaceamento.interfaces.stks;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    private static final String CARACTERES_PARA_REMOCAO_DO_CAMPO_DE_RESULTADO = "caracteresParaRemocaoDoCampoDeResultado";
    private static final String TRATAR_BLOCOS_EXTENSOS = "tratarBlocosExtensos";

    /**
     * Kept as typed; InterfaceListener.parseValor wraps it in brackets as a regex character class
     * unless it already starts with "[" and ends with "]".
     */
    private String caracteresParaRemocaoDoCampoDeResultado;
    /**
     * When true, InterfaceListener stores numbered frames and parses only once the frame matching
     * the announced block count arrives.
     */
    private boolean tratarBlocosExtensos;

    @Override
    public String getXmlVariaveis() {
        String xmlBase = super.getXmlVariaveis();

        try {
            XMLStringBuilder xml = new XMLStringBuilder();

            xml.abrir("variavel");
            xml.escrever("nome", CARACTERES_PARA_REMOCAO_DO_CAMPO_DE_RESULTADO);
            xml.escrever("valor", getCaracteresParaRemocaoDoCampoDeResultado());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", TRATAR_BLOCOS_EXTENSOS);
            // Written as "1" or "0"; setXmlVariaveis reads back true only for "1".
            xml.escrever("valor", getTratarBlocosExtensos() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");

            return xmlBase + xml.getXML();
        }
        catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }

        return xmlBase;
    }

    @Override
    public void setXmlVariaveis(String xml) {
        // Names are compared ignoring case; entries with other names are skipped here.
        String[] variaveis = StringUtil.getValores(xml, "variavel");

        for (String variavel : variaveis) {
            String nome = StringUtil.getValor(variavel, "nome");
            String valor = StringUtil.getValor(variavel, "valor");

            if (nome.equalsIgnoreCase(CARACTERES_PARA_REMOCAO_DO_CAMPO_DE_RESULTADO)) {
                setCaracteresParaRemocaoDoCampoDeResultado(StringUtil.getValor(variavel, "valor"));
            }
            else if (nome.equalsIgnoreCase(TRATAR_BLOCOS_EXTENSOS)) {
                setTratarBlocosExtensos(StringUtil.getValor(variavel, "valor").equalsIgnoreCase("1"));
            }
        }

        // The same full XML goes to the superclass afterwards so it can load its own variables.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(CARACTERES_PARA_REMOCAO_DO_CAMPO_DE_RESULTADO)) {
            return "Caraceteres para revomer do campo de resultado";
        }
        else if (variavel.equalsIgnoreCase(TRATAR_BLOCOS_EXTENSOS)) {
            return "Tratar blocos extensos";
        }

        return super.getNomeVariavel(variavel);
    }

    public String getCaracteresParaRemocaoDoCampoDeResultado() {
        return caracteresParaRemocaoDoCampoDeResultado;
    }

    public void setCaracteresParaRemocaoDoCampoDeResultado(String caracteresParaRemocaoDoCampoDeResultado) {
        this.caracteresParaRemocaoDoCampoDeResultado = caracteresParaRemocaoDoCampoDeResultado;
    }

    public boolean getTratarBlocosExtensos() {
        return tratarBlocosExtensos;
    }

    public void setTratarBlocosExtensos(boolean tratarBlocosExtensos) {
        this.tratarBlocosExtensos = tratarBlocosExtensos;
    }

}
