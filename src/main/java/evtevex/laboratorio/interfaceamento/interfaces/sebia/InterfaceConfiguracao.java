/*
 * Holds the Sebia settings: import and export file and directory names, plus chart width, height
 * and a black-print flag. Only the three chart settings are written to and read from the variables
 * XML, alongside whatever the superclass writes. The directory and export-file settings are used
 * by parseComando to replace placeholder names inside a command string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sebia;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao{

	/**
	 * Key names, one per setting. They serve as XML variable names and as placeholders in
	 * commands.
	 */
	private String ARQUIVO_EXPORTACAO = "arquivoExportacao",
	ARQUIVO_IMPORTACAO = "arquivoImportacao",
	DIRETORIO_EXPORTACAO = "diretorioExportacao",
	DIRETORIO_IMPORTACAO = "diretorioImportacao",
	GRAFICOPRETO = "graficoPreto",
	LARGURAGRAFICO = "larguraGrafico",
	ALTURAGRAFICO = "alturaFrafico";
	private String arquivoExportacao,
	arquivoImportacao,
	diretorioExportacao,
	diretorioImportacao,
	larguraGrafico,
	alturaGrafico;
	private boolean graficoPreto;

	@Override
	public String[] getConstantes() {
		return new String[] {ARQUIVO_EXPORTACAO, ARQUIVO_IMPORTACAO, DIRETORIO_EXPORTACAO, DIRETORIO_IMPORTACAO, GRAFICOPRETO, LARGURAGRAFICO, ALTURAGRAFICO};
	}

	@Override
	public String getXmlVariaveis() {
		// The superclass XML comes first, and the three chart variables are appended after it.
		String str = super.getXmlVariaveis();
		try{
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", GRAFICOPRETO);
			// The flag is stored as "1" or "0" because the XML carries text values.
			xml.escrever("valor", getGraficoPreto() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			xml.abrir("variavel");
			xml.escrever("nome", LARGURAGRAFICO);
			xml.escrever("valor", getLarguraGrafico());
			xml.escrever("tipo", EDIT_RELACIONA);
			xml.escrever("relaciona", "false");
			xml.fechar("variavel");
			xml.abrir("variavel");
			xml.escrever("nome", ALTURAGRAFICO);
			xml.escrever("valor", getAlturaGrafico());
			xml.escrever("tipo", EDIT_RELACIONA);
			xml.escrever("relaciona", "false");
			xml.fechar("variavel");
			return str+xml.getXML();
		}catch(XMLStringBuilderException e){
			// If building the XML fails, only the superclass XML is returned and the chart
			// settings are dropped.
			e.printStackTrace();
		}
		return str;
	}

	@Override
	public void setXmlVariaveis(String xml) {
		// Each variavel block is matched by name, ignoring case. Unknown names are skipped here.
		String variaveis[] = StringUtil.getValores(xml, "variavel");
		for(String s : variaveis){
			String nome = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor");
			if(nome.equalsIgnoreCase(LARGURAGRAFICO))
				setLarguraGrafico(valor);
			else if(nome.equalsIgnoreCase(ALTURAGRAFICO))
				setAlturaGrafico(valor);
			else if(nome.equalsIgnoreCase(GRAFICOPRETO))
				setGraficoPreto(valor.equals("1"));
		}
		// The superclass parses the same XML afterwards for its own variables.
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel){
		// Supplies the display labels for the chart settings and defers to the superclass for
		// every other key.
		if(variavel.equalsIgnoreCase(LARGURAGRAFICO))
			return "Largura Gráfico";
		else if(variavel.equalsIgnoreCase(ALTURAGRAFICO))
			return "Altura Gráfico";
		else if(variavel.equalsIgnoreCase(GRAFICOPRETO))
			return "Gráfico impressão negra";
		return super.getNomeVariavel(variavel);
	}

	public String getArquivoExportacao() {
		return arquivoExportacao;
	}

	public void setArquivoExportacao(String arquivoExportacao) {
		this.arquivoExportacao = arquivoExportacao;
	}

	public String getArquivoImportacao() {
		return arquivoImportacao;
	}

	public void setArquivoImportacao(String arquivoImportacao) {
		this.arquivoImportacao = arquivoImportacao;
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

	/**
	 * The primitive field is boxed on return; passing null to the setter would fail when it
	 * unboxes.
	 */
	public Boolean getGraficoPreto() {
		return graficoPreto;
	}

	public void setGraficoPreto(Boolean grafico_preto) {
		this.graficoPreto = grafico_preto;
	}

	public String getLarguraGrafico() {
		return larguraGrafico;
	}

	public void setLarguraGrafico(String larguraGrafico) {
		this.larguraGrafico = larguraGrafico;
	}

	public String getAlturaGrafico() {
		return alturaGrafico;
	}

	public void setAlturaGrafico(String alturaGrafico) {
		this.alturaGrafico = alturaGrafico;
	}

	@Override
	public String parseComando(String comando) {
		for(String s:getConstantes()){
			if(comando.indexOf(s) >=0){
				if(s.equalsIgnoreCase(ARQUIVO_EXPORTACAO)){
					comando = comando.substring(0, comando.indexOf(s))+this.getArquivoExportacao()+comando.substring(comando.indexOf(s)+this.ARQUIVO_EXPORTACAO.length());
				}else if(s.equalsIgnoreCase(DIRETORIO_EXPORTACAO)){
					comando = comando.substring(0, comando.indexOf(s))+this.getDiretorioExportacao()+comando.substring(comando.indexOf(s)+this.DIRETORIO_EXPORTACAO.length());
				}else if(s.equalsIgnoreCase(DIRETORIO_IMPORTACAO)){
					comando = comando.substring(0, comando.indexOf(s))+this.getDiretorioImportacao()+comando.substring(comando.indexOf(s)+this.DIRETORIO_IMPORTACAO.length());
				}
			}
		}
		return comando;
	}
}
