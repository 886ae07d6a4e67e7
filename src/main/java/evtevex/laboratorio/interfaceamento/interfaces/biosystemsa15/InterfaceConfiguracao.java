/*
 * Extends the base interfacing configuration with export and import directories, an automatic
 * result-fetch flag and a fetch interval. getConstantes exposes the four variable names.
 * getXmlVariaveis and setXmlVariaveis carry only the flag and the interval in XML, added to and
 * read alongside the parent's variables. getNomeVariavel supplies their display labels and defers
 * other names to the parent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	
	/**
	 * These four strings are the variable names written into the XML and looked up,
	 * case-insensitively, when reading it back and when choosing labels.
	 */
	private String DIRETORIO_EXPORTACAO 	= "diretorioExportacao";
	private String DIRETORIO_IMPORTACAO 	= "diretorioImportacao";
	private String BUSCA_AUTOMATICA_RESULTADOS = "buscaAutomaticaResultados";
	private String TEMPO_BUSCA_RESULTADOS	= "tempoBuscaResultados";
		
	private String diretorioExportacao;
	private String diretorioImportacao;
	private boolean buscaAutomaticaResultados;
	/**
	 * Starts at 1; its label gives the unit as minutes.
	 */
	private int tempoBuscaResultados 		= 1;
	
	@Override
	public String[] getConstantes(){
		return new String[]{DIRETORIO_EXPORTACAO,DIRETORIO_IMPORTACAO,BUSCA_AUTOMATICA_RESULTADOS,TEMPO_BUSCA_RESULTADOS};
	}
	
	@Override
	public String getXmlVariaveis(){
		// The parent's XML comes first, then two variavel entries with nome, valor and tipo; the
		// flag is written as "1" or "0", for example true gives valor "1".
		String str = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", BUSCA_AUTOMATICA_RESULTADOS);
			xml.escrever("valor",getBuscaAutomaticaResultados()?"1":"0");
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");

			xml.abrir("variavel");
			xml.escrever("nome", TEMPO_BUSCA_RESULTADOS);
			xml.escrever("valor",String.valueOf(getTempoBuscaResultados()));
			xml.escrever("tipo", EDIT);
			xml.fechar("variavel");
			
			return str + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	@Override
	public void setXmlVariaveis(String xml){
		// Each variavel block is checked by name, and blocks with other names are left for the
		// parent; the flag becomes true only for valor "1", and the interval goes through
		// Integer.parseInt, which throws on non-numeric text.
		String[]variaveis = StringUtil.getValores(xml,"variavel");
		for (String s: variaveis){
			String nome 	= StringUtil.getValor(s,"nome");
			StringUtil.getValor(s,"valor");
			if (nome.equalsIgnoreCase(BUSCA_AUTOMATICA_RESULTADOS))
				this.setBuscaAutomaticaResultados(StringUtil.getValor(s,"valor").equalsIgnoreCase("1"));
			else if (nome.equalsIgnoreCase(TEMPO_BUSCA_RESULTADOS))
				this.setTempoBuscaResultados(Integer.parseInt(StringUtil.getValor(s,"valor")));
		}
		// The parent then reads the same full XML for its own variables.
		super.setXmlVariaveis(xml);
	}
	
	@Override
	public String getNomeVariavel(String variavel){
		if (variavel.equalsIgnoreCase(BUSCA_AUTOMATICA_RESULTADOS))
			return "Busca Automática de Resultados";
		else if (variavel.equalsIgnoreCase(TEMPO_BUSCA_RESULTADOS))
			return "Tempo Intervalo de Busca (minuto)";
		return super.getNomeVariavel(variavel);
	}
	
	public String getDiretorioExportacao() {
		return diretorioExportacao;
	}

	public void setDiretorioExportacao(String diretorioExportacao) {
		this.diretorioExportacao = diretorioExportacao;
	}

	public String getDiretorioImportacao() {
		return diretorioImportacao;
	}

	public void setDiretorioImportacao(String diretorioImportacao) {
		this.diretorioImportacao = diretorioImportacao;
	}

	public boolean getBuscaAutomaticaResultados() {
		return buscaAutomaticaResultados;
	}

	public void setBuscaAutomaticaResultados(boolean buscaAutomaticaResultados) {
		this.buscaAutomaticaResultados = buscaAutomaticaResultados;
	}

	public int getTempoBuscaResultados() {
		return tempoBuscaResultados;
	}

	public void setTempoBuscaResultados(int tempoBuscaResultados) {
		this.tempoBuscaResultados = tempoBuscaResultados;
	}
	
}
