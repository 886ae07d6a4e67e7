/*
 * CM 200 settings kept with the port configuration as XML. Three check-box options are written as
 * "variavel" elements after the base class's XML and read back by name before the base class
 * parses the same text. getNomeVariavel gives each key its screen label. The curve send interval
 * and the auto-send time are plain fields that this XML never writes or reads, so the interval
 * stays at its default unless set directly.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cm200;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    private boolean buscarResultadosIndividuais = false;
    private boolean atualizarProntosPorResultado = false;
    private boolean manterListaDeEnviados = false;
    /**
     * Read by AbaNaoEnviados as whole seconds. A blank or non-numeric value there falls back to 2.
     */
    private String tempoDeEnvioParaCurvas = "2";  // Tempo em segundos - default
    private long tempoDeAutoEnvio;

    /**
     * These keys are shared by writing, reading and label lookup, and are compared
     * case-insensitively.
     */
    private String BUSCAR_RESULTADOS_INDIVIDUAIS = "buscarResultadosIndividuais";
    private String ATUALIZAR_PRONTOS_POR_RESULTADO = "atualizarProntosPorResultado";
    private String MANTER_LISTA_DE_ENVIADOS = "manterListaDeEnviados";

    /**
     * Each boolean is written as "1" or "0" with type CHECK so that the settings screen shows it
     * as a check box.
     */
    @Override
    public String getXmlVariaveis() {

        String xmlBase = super.getXmlVariaveis();

        try {
            XMLStringBuilder xml = new XMLStringBuilder();

            xml.abrir("variavel");
                xml.escrever("nome",BUSCAR_RESULTADOS_INDIVIDUAIS);
                xml.escrever("valor",(getBuscarResultadosIndividuais() ? "1" : "0"));
                xml.escrever("tipo",CHECK);
            xml.fechar("variavel");
            
            xml.abrir("variavel");
                xml.escrever("nome",ATUALIZAR_PRONTOS_POR_RESULTADO);
                xml.escrever("valor",(getAtualizarProntosPorResultado() ? "1" : "0"));
                xml.escrever("tipo",CHECK);
            xml.fechar("variavel");

            xml.abrir("variavel");
                xml.escrever("nome", MANTER_LISTA_DE_ENVIADOS);
                xml.escrever("valor", getManterListaDeEnviados() ? "1" : "0");
                // Tooltip shown next to the option, in Swing HTML so that the line break renders.
                xml.escrever("toolTipText", "<html>Mantém uma lista com os ID enviados para o aparelho para evitar enviar novamente e <br> causar duplicidade no aparelho.Ao fechar o Interface a lista de pacientes é limpa</html>");
                xml.escrever("tipo", CHECK);
            xml.fechar("variavel");


            return xmlBase + xml.getXML();

        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }

        return  xmlBase;
    }

    /**
     * Only a value of exactly "1" (case-insensitive) sets an option to true, so "0", "true" or
     * anything else gives false. A key absent from the XML leaves the current value unchanged.
     * Unknown names are skipped here, and the whole text is then passed to the base class.
     */
    public void setXmlVariaveis(String xml) {

        String variaveis[] = StringUtil.getValores(xml, "variavel");

        for (String s : variaveis) {

            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            if (nome.equalsIgnoreCase(BUSCAR_RESULTADOS_INDIVIDUAIS)) {

                setBuscarResultadosIndividuais(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));

            } else if (nome.equalsIgnoreCase(ATUALIZAR_PRONTOS_POR_RESULTADO)) {

                setAtualizarProntosPorResultado(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));

            } else if (nome.equalsIgnoreCase(MANTER_LISTA_DE_ENVIADOS)) {
                setManterListaDeEnviados(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
            }
        }

        super.setXmlVariaveis(xml);
    }

    /**
     * Keys not defined here are passed to the base class for their label.
     */
    public String getNomeVariavel(String variavel) {

        if (variavel.equalsIgnoreCase(BUSCAR_RESULTADOS_INDIVIDUAIS))
            return "Buscar Resultados Individuais";
        else if (variavel.equalsIgnoreCase(ATUALIZAR_PRONTOS_POR_RESULTADO))
            return "Atualizar Prontos a cada Resultado Recebido";
        else if (variavel.equalsIgnoreCase(MANTER_LISTA_DE_ENVIADOS))
            return "Manter lista dos pacientes enviados";
        else
            return super.getNomeVariavel(variavel);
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
