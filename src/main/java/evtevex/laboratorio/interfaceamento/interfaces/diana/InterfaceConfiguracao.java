/*
 * Extends the base interface configuration with four text-field settings: a parent exam, a child
 * exam and two alternatives chosen by whether the patient is over or under one year old.
 * getXmlVariaveis writes each setting as a "variavel" block after the base variables, and
 * setXmlVariaveis reads the same names back into the fields. getNomeVariavel gives the screen
 * label for those names and passes any other name to the superclass.
 */
package evtevex.laboratorio.interfaceamento.interfaces.diana;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao{
    private static final String EXAMEPAI = "examePai";
    private static final String EXAMEFILHO = "exameFilho";
    private static final String ALTERNATIVO_MAIOR_UM_ANO_IDADE = "alternativoPadrao";
    private static final String ALTERNATIVO_MENOR_UM_ANO_IDADE = "alternativoMenorQueUmAnoDeIdade";
    
    private String examePai;
    private String exameFilho;
    /**
     * The two age alternatives start as empty strings, so the trim() calls in getXmlVariaveis have
     * a value before setXmlVariaveis runs; a null here would throw NullPointerException there.
     */
    private String alternativoMaiorQueUmAnoDeIdade = "";
    private String alternativoMenorQueUmAnoDeIdade = "";
    
    @Override
    public String getXmlVariaveis() {
        // The base variables come first in the output. If building this class's blocks fails, the
        // catch returns only them, so all four settings of this class are left out of that result.
        String str = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            // Each block carries a nome, used as the lookup key in setXmlVariaveis and
            // getNomeVariavel, plus a valor, a field type and a tooltip.
            xml.abrir("variavel");
            xml.escrever("nome", EXAMEPAI);
            xml.escrever("valor", examePai);
            xml.escrever("tipo", EDIT);
            xml.escrever("toolTipText", "<html>Informar o cadastro do exame pai no formato exame-material</html>");
            xml.fechar("variavel");
            
            xml.abrir("variavel");
            xml.escrever("nome", EXAMEFILHO);
            xml.escrever("valor", exameFilho);
            xml.escrever("toolTipText", "<html>Informar o cadastro do exame filho no formato exame-material</html>");
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            
            xml.abrir("variavel");
            xml.escrever("nome",ALTERNATIVO_MAIOR_UM_ANO_IDADE);
            xml.escrever("valor", getAlternativoMaiorUmAnoIdade().trim());
            xml.escrever("toolTipText", "<html>Alternativo que padrão para quando o exame é feito em um paciente com mais de 1 ano de idade</html>");
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            
            xml.abrir("variavel");
            xml.escrever("nome",ALTERNATIVO_MENOR_UM_ANO_IDADE);
            xml.escrever("valor", getAlternativoMenorQueUmAnoDeIdade().trim());
            xml.escrever("toolTipext", "<html>Alternativo que padrão para quando o exame é feito em um paciente com mais de 1 ano de idade</html>");
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            return str + xml.getXML();
        }catch (XMLStringBuilderException e){
            e.printStackTrace();
            return str;
        }
    }

    @Override
    public void setXmlVariaveis(String xml) {
        // Each "variavel" block is matched by its nome ignoring case, and names this class does
        // not know are skipped here.
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");
            if (nome.equalsIgnoreCase(EXAMEPAI)){
                setExamePai(valor);
            } else if (nome.equalsIgnoreCase(EXAMEFILHO)){
                setExameFilho(valor);
            } else if (nome.equalsIgnoreCase(ALTERNATIVO_MAIOR_UM_ANO_IDADE)){
                setAlternativoMaiorQueUmAnoDeIdade(valor);
            } else if (nome.equalsIgnoreCase(ALTERNATIVO_MENOR_UM_ANO_IDADE)){
                setAlternativoMenorQueUmAnoDeIdade(valor);
            }
        }
        // The full string goes on to the superclass afterwards, so it can pick its own variables
        // out of the same XML.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        // The two exam names are compared ignoring case, but the two age alternatives need an
        // exact match; for example, "ALTERNATIVOPADRAO" gets no label here and falls through to
        // the superclass.
        if (variavel.equalsIgnoreCase(EXAMEPAI)){
            return "Exame pai:";
        } else if (variavel.equalsIgnoreCase(EXAMEFILHO)){
            return "Exame filho:";
        } else if (variavel.equals(ALTERNATIVO_MAIOR_UM_ANO_IDADE)){
            return "Alternativo para maiores de 1 ano de idade:";
        } else if (variavel.equals(ALTERNATIVO_MENOR_UM_ANO_IDADE)){
            return "Alternativo para menores de 1 ano de idade:";
        }
        return super.getNomeVariavel(variavel);
    }
    
    public String getExamePai() {
        return examePai;
    }
    
    public void setExamePai(String examePai) {
        this.examePai = examePai;
    }
    
    public String getExameFilho() {
        return exameFilho;
    }
    
    public void setExameFilho(String exameFilho) {
        this.exameFilho = exameFilho;
    }

    public String getAlternativoMenorQueUmAnoDeIdade() {
        return alternativoMenorQueUmAnoDeIdade;
    }

    public void setAlternativoMenorQueUmAnoDeIdade(String alternativoMenorQueUmAnoDeIdade) {
        this.alternativoMenorQueUmAnoDeIdade = alternativoMenorQueUmAnoDeIdade;
    }

    public void setAlternativoMaiorQueUmAnoDeIdade(String alternativoMaiorQueUmAnoDeIdade) {
        this.alternativoMaiorQueUmAnoDeIdade = alternativoMaiorQueUmAnoDeIdade;
    }

    /**
     * getXmlVariaveis reads this value for the "alternativoPadrao" entry, the one meant for
     * patients over one year old.
     */
    public String getAlternativoMaiorUmAnoIdade() {
        return alternativoMaiorQueUmAnoDeIdade;
    }
    
    
}
