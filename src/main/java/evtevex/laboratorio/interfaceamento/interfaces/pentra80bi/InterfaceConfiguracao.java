/*
 * Adds four settings to the base interfacing configuration: a custom analysis type, histogram
 * chart height and width, and a heartbeat time in seconds. Each is written as a variavel entry
 * with nome, valor and tipo EDIT appended after the parent's XML, read back by matching nome
 * case-insensitively, and given a display label. The same constant serves all three steps, so a
 * key and its text, including the trailing space in the heartbeat key, must stay identical.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80bi;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
    private final String CUSTOM_ANLYSIS_TYPE = "customAnlysisType";
    private final String ALTURA_GRAFICO = "alturaGrafico";
    private final String LARGURA_GRAFICO = "larguraGrafico";
    private final String TEMPO_HEARTBIT = "tempoHeartBit ";

    /**
     * No default, so it stays null until setXmlVariaveis or the setter provides one.
     */
    private String customAnlysisType;
    /**
     * Chart sizes default to 128 and are kept as strings; nothing here checks that they are
     * numeric.
     */
    private String alturaGrafico = "128";
    private String larguraGrafico = "128";
    private int heartBit = 0;

    @Override
    public String[] getConstantes() {
        return new String[2];
    }

    @Override
    public String getXmlVariaveis() {
        // The parent's XML comes first; if building this part fails, only the parent's XML is
        // returned and the four entries are lost.
        String str = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();

            xml.abrir("variavel");
            xml.escrever("nome", CUSTOM_ANLYSIS_TYPE);
            xml.escrever("valor", getCustomAnlysisType());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", ALTURA_GRAFICO);
            xml.escrever("valor", getAlturaGrafico());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", LARGURA_GRAFICO);
            xml.escrever("valor", getLarguraGrafico());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", TEMPO_HEARTBIT);
            // heartBit is a primitive int boxed by the getter, so toString always has a value.
            xml.escrever("valor", getHeartBit().toString());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            return str + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void setXmlVariaveis(String xml) {
        // Entries whose names are not matched below are ignored here.
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            if (nome.equalsIgnoreCase(CUSTOM_ANLYSIS_TYPE)) {
                setCustomAnlysisType(valor);
            } else if (nome.equalsIgnoreCase(ALTURA_GRAFICO)) {
                setAlturaGrafico(StringUtil.getValor(s, "valor"));
            } else if (nome.equalsIgnoreCase(LARGURA_GRAFICO)) {
                setLarguraGrafico(StringUtil.getValor(s, "valor"));
            } else if (nome.equalsIgnoreCase(TEMPO_HEARTBIT)) {
                String tempo = StringUtil.getValor(s, "valor");
                // An empty or non-numeric value resets heartBit to 0.
                if (Funcoes.textoVazio(tempo))
                    heartBit = 0;
                else {
                    try {
                        // For example "30" gives 30, while "30s" throws and falls back to 0.
                        heartBit = Integer.parseInt(tempo);
                    } catch (NumberFormatException e) {
                        heartBit = 0;
                    }
                }
                setHeartBit(heartBit);
            }
        }
        // The whole string, not just the unmatched entries, goes to the parent so it can restore
        // its own variables.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        // Labels for this class's four keys; any other name is resolved by the parent.
        if (variavel.equalsIgnoreCase(CUSTOM_ANLYSIS_TYPE)) {
            return "Custom Anlysis Type";
        } else if (variavel.equalsIgnoreCase(ALTURA_GRAFICO)) {
            return "Altura do gráfico do Histrograma";
        } else if (variavel.equalsIgnoreCase(LARGURA_GRAFICO)) {
            return "Largura do gráfico do Histrograma";
        } else if (variavel.equalsIgnoreCase(TEMPO_HEARTBIT)) {
            return "Tempo Heart Bit (segundos)";
        }
        return super.getNomeVariavel(variavel);
    }

    public String getCustomAnlysisType() {
        return customAnlysisType;
    }

    public void setCustomAnlysisType(String customAnlysisType) {
        this.customAnlysisType = customAnlysisType;
    }

    public String getAlturaGrafico() {
        return alturaGrafico;
    }

    public void setAlturaGrafico(String alturaGrafico) {
        this.alturaGrafico = alturaGrafico;
    }

    public String getLarguraGrafico() {
        return larguraGrafico;
    }

    public void setLarguraGrafico(String larguraGrafico) {
        this.larguraGrafico = larguraGrafico;
    }

    public Integer getHeartBit() {
        return heartBit;
    }

    public void setHeartBit(int heartBit) {
        this.heartBit = heartBit;
    }
}
