/*
 * Describes three on/off settings for this equipment interface and carries them through the XML
 * form used by the shared configuration base class, added to the base class's own variables.
 * getXmlVariaveis appends one "variavel" element per flag after the base XML. setXmlVariaveis
 * reads the same elements back, then hands the whole text to the base class. getNomeVariavel gives
 * each key its screen label. The same three key strings tie these methods together, so a key
 * renamed in one place must match in all three. The two timing values are kept only in memory and
 * are not written or read by these XML methods.
 */
package evtevex.laboratorio.interfaceamento.interfaces.metrolab2300plus;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
    private boolean buscarResultadosIndividuais = false;
    private boolean atualizarProntosPorResultado = false;
    private boolean manterListaDeEnviados = false;
    /**
     * Held as text and starts at "2"; only its getter and setter touch it.
     */
    private String tempoDeEnvioParaCurvas = "2";
    /**
     * Starts at 0, the default for a long field, until its setter is called.
     */
    private long tempoDeAutoEnvio;

    /**
     * Each key string is written as an element's "nome", and is matched ignoring case when reading
     * back and when picking a label.
     */
    private String BUSCAR_RESULTADOS_INDIVIDUAIS = "buscarResultadosIndividuais";
    private String ATUALIZAR_PRONTOS_POR_RESULTADO = "atualizarProntosPorResultado";
    private String MANTER_LISTA_DE_ENVIADOS = "manterListaDeEnviados";


    @Override
    public String getXmlVariaveis() {
        // The base class variables come first. On a builder error only they are returned, so the
        // three flags are left out of the output rather than the whole call failing.
        String xmlAnterior = super.getXmlVariaveis();

        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", BUSCAR_RESULTADOS_INDIVIDUAIS);
            // Booleans are stored as "1" or "0". setXmlVariaveis treats only "1" as true.
            xml.escrever("valor", getBuscarResultadosIndividuais() ? "1" : "0");
            xml.escrever("tipo", InterfaceamentoConfiguracao.CHECK);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", ATUALIZAR_PRONTOS_POR_RESULTADO);
            xml.escrever("valor", getAtualizarProntosPorResultado() ? "1" : "0");
            xml.escrever("tipo", InterfaceamentoConfiguracao.CHECK);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", MANTER_LISTA_DE_ENVIADOS);
            xml.escrever("valor", getManterListaDeEnviados() ? "1" : "0");
            xml.escrever("toolTipText", "<html>Mantém uma lista com os ID enviados para o aparelho para evitar enviar novamente e <br> causar duplicidade no aparelho.Ao fechar o Interface a lista de pacientes é limpa</html>");
            xml.escrever("tipo", InterfaceamentoConfiguracao.CHECK);
            xml.fechar("variavel");


            return xmlAnterior + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
            return xmlAnterior;
        }

    }

    @Override
    public void setXmlVariaveis(String xml) {
        // Each "variavel" block is checked by its name. Names not listed here are ignored and left
        // to the base class, which then gets the full XML. A flag whose block is absent keeps its
        // current value. Any valor other than "1", such as "0" or "true", sets the flag false.
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String variavel : variaveis) {
            String nome = StringUtil.getValor(variavel, "nome");
            String valor = StringUtil.getValor(variavel, "valor");

            if (nome.equalsIgnoreCase(BUSCAR_RESULTADOS_INDIVIDUAIS)) {
                setBuscarResultadosIndividuais(StringUtil.getValor(variavel, "valor").equalsIgnoreCase("1"));
            } else if (nome.equalsIgnoreCase(ATUALIZAR_PRONTOS_POR_RESULTADO)) {
                setAtualizarProntosPorResultado(StringUtil.getValor(variavel, "valor").equalsIgnoreCase("1"));
            } else if (nome.equalsIgnoreCase(MANTER_LISTA_DE_ENVIADOS)) {
                setManterListaDeEnviados(StringUtil.getValor(variavel, "valor").equalsIgnoreCase("1"));
            }
        }
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(BUSCAR_RESULTADOS_INDIVIDUAIS)) {
            return "Buscar Resultados Individuais";
        } else if (variavel.equalsIgnoreCase(ATUALIZAR_PRONTOS_POR_RESULTADO)) {
            return "Atualizar Prontos a cada Resultado Recebido";
        } else if (variavel.equalsIgnoreCase(MANTER_LISTA_DE_ENVIADOS)) {
            return "Manter lista dos pacientes enviados";
        } else {
            // Names not defined here get the base class's label.
            return super.getNomeVariavel(variavel);
        }
    }

    public boolean getBuscarResultadosIndividuais() {
        return buscarResultadosIndividuais;
    }

    public void setBuscarResultadosIndividuais(boolean buscarResultadosIndividuais) {
        this.buscarResultadosIndividuais = buscarResultadosIndividuais;
    }

    public boolean getAtualizarProntosPorResultado() {
        return atualizarProntosPorResultado;
    }

    public void setAtualizarProntosPorResultado(boolean atualizarProntosPorResultado) {
        this.atualizarProntosPorResultado = atualizarProntosPorResultado;
    }

    public boolean getManterListaDeEnviados() {
        return manterListaDeEnviados;
    }

    public void setManterListaDeEnviados(boolean manterListaDeEnviados) {
        this.manterListaDeEnviados = manterListaDeEnviados;
    }

    public String getTempoDeEnvioParaCurvas() {
        return tempoDeEnvioParaCurvas;
    }

    public void setTempoDeEnvioParaCurvas(String tempoDeEnvioParaCurvas) {
        this.tempoDeEnvioParaCurvas = tempoDeEnvioParaCurvas;
    }

    public long getTempoDeAutoEnvio() {
        return tempoDeAutoEnvio;
    }

    public void setTempoDeAutoEnvio(long tempoDeAutoEnvio) {
        this.tempoDeAutoEnvio = tempoDeAutoEnvio;
    }
}
