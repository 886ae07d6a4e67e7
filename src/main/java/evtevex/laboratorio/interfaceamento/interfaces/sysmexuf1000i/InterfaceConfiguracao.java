/*
 * Adds one extra setting, the folder where the analyser's graph images are stored, to the
 * inherited interface configuration. The value travels as an XML "variavel" block with "nome",
 * "valor" and "tipo" elements: getXmlVariaveis appends the block to the superclass XML, and
 * setXmlVariaveis reads it back before passing the whole XML to the superclass. RecordParser loads
 * this class on construction and later reads the folder to resolve image results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexuf1000i;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

	/**
	 * Name the folder setting carries inside the "nome" element; setXmlVariaveis and
	 * getNomeVariavel compare against it ignoring case.
	 */
	private static final String CAMINHO_PASTA_IMAGENS = "caminhoImagens";
	/**
	 * Starts empty, so until a configuration sets it RecordParser leaves image results as the raw
	 * reference text.
	 */
	private String caminhoDaImagem = ""; 

	public String getXmlVariaveis() {
		String xmlSuperior = super.getXmlVariaveis(); 

		XMLStringBuilder xml;
		try {
			xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", CAMINHO_PASTA_IMAGENS);
			xml.escrever("valor", getCaminhoDaImagens());
			xml.escrever("tipo", TIPO_ARQUIVO);
			xml.fechar("variavel");

			// The folder block goes after the inherited variables; if building it throws, only the
			// inherited XML is returned.
			return xmlSuperior+xml.getXML();

		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}

		return xmlSuperior; 

	}

	/**
	 * Any number of variable blocks can arrive; only one whose name matches the folder setting
	 * changes the field, and a repeated match keeps the last value.
	 */
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for (String variavel : variaveis) {
			String nome = StringUtil.getValor(variavel, "nome");
			StringUtil.getValor(variavel, "valor");
			if (nome.equalsIgnoreCase(CAMINHO_PASTA_IMAGENS)) {
				setCaminhoDaImagem(StringUtil.getValor(variavel, "valor"));
			}
		}
		super.setXmlVariaveis(xml);
	}

	/**
	 * Nome que aparece para o usuario sobre a variavel
	 */
	public String getNomeVariavel(String variavel) {
		// Gives the on-screen label for the folder setting and defers every other name to the
		// superclass.
		if (variavel.equalsIgnoreCase(CAMINHO_PASTA_IMAGENS)) {
			return "Caminho da pasta de gráficos: ";
		}
		return super.getNomeVariavel(variavel);
	}

	public String getCaminhoDaImagens() {
		return caminhoDaImagem;
	}

	public void setCaminhoDaImagem(String caminhoDaImagens) {
		this.caminhoDaImagem = caminhoDaImagens;
	}
	public static String getCaminhoPastaImagens() {
		return CAMINHO_PASTA_IMAGENS;
	}

}
