/*
 * Extends the BC 2300 configuration with one checkbox, resultadoSemCabecalho, carried in the same
 * XML variable list. getXmlVariaveis appends its block to the parent's output, and setXmlVariaveis
 * reads the block before handing the whole XML to the parent. The BC 2800 listener reads this flag
 * together with modoContinuo to choose how result messages are cut.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2800;

import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.bc2300.InterfaceConfiguracao
{
    private boolean resultadoSemCabecalho = false;

    private String RESULTADO_SEM_CABECALHO = "resultadoSemCabecalho";

    public String getXmlVariaveis()
    {
    	String str = super.getXmlVariaveis();
    	
    	try
    	{
	    	XMLStringBuilder xml = new XMLStringBuilder();
	    	xml.abrir("variavel");
	    	xml.escrever("nome", RESULTADO_SEM_CABECALHO);
	    	xml.escrever("valor", getResultadoSemCabecalho() ? "1" : "0");
	    	xml.escrever("toolTipText", "<html>Configuração funciona independente da opção modo contínuo</html>");
	    	xml.escrever("dependente", "modoContinuo");
	    	xml.escrever("tipo", CHECK);
	    	xml.fechar("variavel");
			// If building the extra block throws, the catch below returns the parent's XML alone,
			// so the flag is left out of the output.
			return str + xml.getXML();
    	}
    	catch(XMLStringBuilderException e)
    	{
    		e.printStackTrace();
    		return str;
    	}
    }

    public void setXmlVariaveis(String xml)
    {
    	String[] variaveis = StringUtil.getValores(xml, "variavel");
    	
    	for(String s : variaveis)
    	{
    		String nome = StringUtil.getValor(s, "nome");
    		String valor = StringUtil.getValor(s, "valor");
    		
    		// The name matches case-insensitively, and only a valor of "1" turns the flag on; with
    		// no such block the field keeps its current value, false by default.
    		if(nome.equalsIgnoreCase(RESULTADO_SEM_CABECALHO))
    		{
    			setResultadoSemCabecalho(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
    		}
    	}
		super.setXmlVariaveis(xml);
    }
    
    public String getNomeVariavel(String variavel)
    {
    	if(variavel.equalsIgnoreCase(RESULTADO_SEM_CABECALHO))
    		return "Equipamento não envia o cabeçalho";
    	return super.getNomeVariavel(variavel);
    }

    public boolean getResultadoSemCabecalho()
	{
		return resultadoSemCabecalho;
	}

	public void setResultadoSemCabecalho(boolean resultadoSemCabecalho)
	{
		this.resultadoSemCabecalho = resultadoSemCabecalho;
	}
}
