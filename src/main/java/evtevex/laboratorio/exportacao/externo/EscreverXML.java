package evtevex.laboratorio.exportacao.externo;

import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

/**
 * Builds the XML as a String in memory. The ISO-8859-1 declaration in the header only holds if the
 * caller writes the returned text with that encoding.
 */
class EscreverXML
{
	private StringBuilder writer;
	
	/**Inicializa o xml em memoria; o nome do arquivo nao eh utilizado*/
	public EscreverXML(String nomeArquivo)
	{
		try
		{
			writer = new StringBuilder();
			cabecalhoXML(writer);
		}
		catch(IOException e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}
	
	/**Inicializa o xml em memoria*/
	public EscreverXML()
	{
		try
		{
			writer = new StringBuilder();
			cabecalhoXML(writer);
		}
		catch(IOException e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}
	
	private void cabecalhoXML(StringBuilder buffer) throws IOException
	{
        buffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
	}
	
	/**Permite escrever uma linha no xml
	 * @param quebra indica se no final do texto tem que conter uma quebra de linha*/
	private void escrever(String texto, boolean quebra)
	{
		// writer is null after fecharXML, so later writes are dropped and only reported.
		if (writer == null)
			ErrorLogger.mostraMensagem(null, "O arquivo não pode ser escrito, pois não foi aberto", null, "ParserExportacaoAlvaro");
		else
		{
			writer.append(texto);
			if (quebra)
				writer.append('\n');
		}
	}
	
	protected void escrever(String texto)
	{
		escrever(texto, true);
	}
	
	/**Abre nova Tag<p>.<br>
	 * Exemplo: <p>abreTag("EnviarPedido");</p><p>&lt;EnviarPedido&gt</p></p>
	 * @param texto tag a ser escrita no documento <code>String texto</code>*/
	protected void abreTag(String texto)
	{
		escrever(String.format("<%s>", texto), true);
	}
	
	/**Escreve dados uma tag estilo CDATA<p>.<br>
	 * Exemplo: <p>escreveCDATA("DADOS", "Hello world!");</p><p>&lt;DADOS&gt&lt![CDATA[<br>Hello world!<br>]]&gt;/&DADOS&lt;</p></p>
	 * @param tag nome da tag <code>String tag</code>
	 * @param texto texto a este entre tag <code>String texto</code>*/
	protected void escreveCDATA(String tag, String texto)
	{
		// texto is not escaped, so it must not contain "]]>", which would end the CDATA section
		// early.
		escrever(String.format("<%s><![CDATA[\n%s\n]]></%s>", tag, texto, tag), true);
	}
	
	/**Escreve uma tag aberta<p>.<br>
	 * Exemplo: <p>escreveTag("processaPedido", false, atributos);</p><p>&lt;processaPedido attributo 1="valor 1" attributo 2="valor 2"&gt;</p></p>
	 * @param tag nome da tag <code>String tag</code>
	 * @param fecha true se a tag é de fechamento /&gt <code>boolean fecha</code>
	 * @param atributos Mapa com os atributos e valores que serao gravados na tag <code>Map&lt;String, String&gt;atributos</code>). */
	protected void escreveTag(String tag, boolean fecha, Map<String, String> atributos)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(tag).append(" ");
		// Values that are blank after trimming are left out. Values are upper-cased before
		// escaping, and keys are written as given.
		for(String key : atributos.keySet())
		{
			if (!Funcoes.textoVazio(atributos.get(key).trim()))
				sb.append(key).append("=\"").append(setAtributo(atributos.get(key).toUpperCase())).append("\" ");
		}
		// Each attribute leaves a trailing space, so a self-closing tag comes out as <tag a="1"
		// />.
		if (fecha) sb.append("/");
		sb.append(">");
		escrever(sb.toString(), true);
	}
	
	/**Escreve uma tag aberta<p>.<br>
	 * Exemplo: <p>escreveTag("processaPedido", false, reg, "attributo 1", "attributo 2");</p><p>&lt;processaPedido attributo 1="valor 1" attributo 2="valor 2"&gt;</p></p>
	 * @param tag nome da tag <code>String tag</code>
	 * @param fecha true se a tag é de fechamento /&gt <code>boolean fecha</code>
	 * @param reg registro de retorno de consulta sql com referencia para pegar os valores.
	 * @param atributos nomes dos atributos a serem gravados em ordem que serao utilizados como referencia para pega-los dos registros passados dentro do documento de retorno <code>String ... attributos</code>). Os nomes devem ser os mesmos da coluna das tabelas*/
	protected void escreveTag(String tag, boolean fecha, Registro reg, String... atributos)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(tag).append(" ");
		for(String atributo : atributos)
		{
			// Looks up the upper-case column name first and falls back to the name as given. Null
			// values leave the attribute out.
			Object valor = reg.getValor(atributo.toUpperCase()); 
			if (valor == null)
				valor = reg.getValor(atributo);
			
			if (valor != null)
				sb.append(atributo).append("=\"").append(setAtributo(valor)).append("\" ");
		}
		if (fecha) sb.append("/");
		sb.append(">");
		escrever(sb.toString(), true);
	}
	
	/**Escreve uma tag aberta<p>.<br>
	 * Exemplo: <p>escreveTag("processaPedido", false, res, "attributo 1", "attributo 2");</p><p>&lt;processaPedido attributo 1="valor 1" attributo 2="valor 2"&gt;</p></p>
	 * @param tag nome da tag <code>String tag</code>
	 * @param fecha true se a tag é de fechamento /&gt <code>boolean fecha</code>
	 * @param atributos nomes dos atributos a serem gravados em ordem que serao utilizados como referencia para pega-los dos registros passados dentro do documento de retorno <code>String ... attributos</code>). Os nomes devem ser os mesmos da coluna das tabelas*/
	protected void escreveTag(String tag, boolean fecha, ResultSet res, String ... atributos) throws SQLException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(tag).append(" ");
		for(String atributo : atributos)
		{
			if (res.getObject(atributo) != null)
				sb.append(atributo).append("=\"").append(setAtributo(res.getObject(atributo))).append("\" ");
		}
		if (fecha) sb.append("/");
		sb.append(">");
		escrever(sb.toString(), true);
	}
	
	/**Retorna String de um objeto para ser gravado em uma tag XML*/
	private String setAtributo(Object valor)
	{
		String valorAtt;
		// Dates are formatted as dd/MM/yyyy HH:mm:ss. Any type other than Date, Integer or Double
		// is converted with String.valueOf.
		if (valor instanceof Date)
		{
			valorAtt = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", (Date)valor);
		}
		else if (valor instanceof Integer)
		{
			valorAtt = String.valueOf((Integer)valor);
		}
		else if (valor instanceof Double)
		{
			valorAtt = String.valueOf((Double)valor);
		}
		else
			valorAtt = String.valueOf(valor);
		
		
		// Double quotes become spaces before escaping, so values written through here never
		// contain &quot;.
		return textoXML(valorAtt.replace('"', ' '));
	}
	
	/**Substitui caracteres especial para ser gravado em XML*/
	private static String textoXML(String texto)
	{
		StringBuilder bui = new StringBuilder();
		// A null text gives "".
		if (texto != null)
		{
			for (int i=0; i < texto.length(); i++)
			{
				switch(texto.charAt(i))
				{
					case '<'  : bui.append("&lt;"); 	break;
					case '>'  : bui.append("&gt;"); 	break;
					case '&'  : bui.append("&amp;");	break;
					case '\'' : bui.append("&apos;");	break;
					case '"'  : bui.append("&quot;");	break;
					default   : bui.append(texto.charAt(i));
				}
			}
		}
		return bui.toString();
	}
	
	/**Fecha tag XML
	 * @param texto nome da tag a ser fechada*/
	protected void fechaTag(String texto)
	{
		escrever(String.format("</%s>", texto), true);
	}
	
	/**Avisa caso o xml nao esteja aberto*/
	public void fecharArquivo()
	{
		// Nothing is closed here. The XML is only finished by fecharXML.
		if (writer == null)
			ErrorLogger.mostraMensagem(null, "Não é possivel fechar o arquivo, pois não está aberto", null, "ParserExportacaoAlvaro (935)");
	}
	
	public String fecharXML()
	{
		String retorno = "";
		if (writer == null)
			ErrorLogger.mostraMensagem(null, "Não é possivel fechar o xml, pois não está aberto", null, "ParserExportacaoAlvaro (954)");
		else
		{
			retorno = writer.toString();
			// Dropping the buffer ends this document: later writes and calls here only log a
			// message, and this method then returns "".
			writer = null;
		}
		return retorno;
	}
	
	/**Descarta o conteudo escrito ate o momento*/
	public void cancelar()
	{
		// This also removes the XML header, so text written afterwards starts without it.
		if (writer != null)
			writer.setLength(0);
	}
}
