/*
 * Answers XML commands from remote clients of the apoio module. executaComando checks the hash of
 * each command and, for most operations, the encrypted key. It then dispatches by operation name
 * to a private handler, which reads or writes the database through the single shared Conexao and
 * wraps its output with montaXmlRetorno. validaConvenio issues the key through gerarChave, and
 * every handler that takes a chave decodes filial and convenio from it with pegaFilialChave and
 * pegaConvenioChave. Catalogue handlers send a whole table when the client says it is a first
 * connection; otherwise they send only pending exportaapoio operations, which getOperacao marks as
 * exported. Writing handlers finish with arquivaSQL on success and anulaSQL on failure, and
 * executaComando calls conexao.shutdown after every command.
 */
package evtevex.apoio.servidorws.remover;

import evtevex.apoio.servidorws.Conexao;
import evtevex.apoio.servidorws.IServidorWS;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import evtevex.apoio.util.Util;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import java.util.Calendar;
import java.util.Date;
import evtevex.laboratorio.digitacao.Resultado;
import java.sql.PreparedStatement;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.relatorios.apoio.RelatorioConferenciaEnviados;
import evtevex.util.ImagemUtils;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import org.apache.commons.codec.binary.Base64;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;
import java.security.NoSuchAlgorithmException;

/**
 * Serves the web-service requests of the apoio module: startup setup and the handlers that
 * answer client, branch, agreement, lot, method, collection material and exam queries.
 */
public class ServidorWS implements IServidorWS
{
	//DECLARAÇÕES GLOBAIS DA CLASSE

	public final static String HH_MM_SS = "HH:mm:ss";
	/**
	 * Date pattern constants for the formatting helpers; most methods below pass the same patterns
	 * as literal strings instead, so changing a constant does not change those calls.
	 */
	public final static String MM_DD_YYYY = "MM/dd/yyyy";
	public final static String MM_DD_YYYY_HH_MM = "MM/dd/yyyy HH:mm";
	/**
	 * Pattern letters follow the java.text date format rules, where MM is the month and mm the
	 * minute; HH_MM1 is the hour-and-minute form.
	 */
	public final static String HH_MM = "HH:MM";
	public final static String HH_MM1 = "HH:mm";
	public final static String FALSE = "false";
	/**
	 * Tag and type names of the request and response XML; the parsing loops look up parameters by
	 * these names, so renaming one breaks the agreement with the client.
	 */
	public final static String PARAMETRO = "parametro";
	public final static String PARAMETROS = "parametros";
	public final static String TEXTO = "texto";
	public final static String NOME = "nome";
	public final static String TIPO = "tipo";
	public final static String BOOLEAN = "boolean";
	public final static String TRUE = "true";
	/**
	 * The one connection wrapper every handler takes its statements from. It is created in the
	 * constructor once Variaveis.caminhoBanco is set, and executaComando calls shutdown on it
	 * after each command.
	 */
	private Conexao conexao = null;
	private Logger logger;
	/**
	 * Used only while building the examerequisicao inserts of a lot, to get the exr_custosimples
	 * value for an exam and material pair.
	 */
	private RequisicaoService requisicaoService = new RequisicaoService();
	/**
	 * Client code read from par_cliente by carregaParametros. It is -1 when the column is null or
	 * is not exactly 100 characters long. getFiliais and validaConvenio compare the decrypted code
	 * a caller sends against it, and getCodigoCliente sends it back encrypted.
	 */
	private long codigoCliente;
	/**
	 * This flag and the fields down to obrigaDosagem are copied from the first parametros row at
	 * startup and only read back by getParametrosGerais; they are not refreshed while the server
	 * runs.
	 */
	private boolean upperCase;
	private boolean buscaCPF;
	private boolean ordenarSetor;
	private boolean needConferencia;
	/**
	 * Becomes "" when par_mascarafone is null, but stays null if the parametros query fails or
	 * returns no row.
	 */
	private String mascaraFone;
	/**
	 * lay_codigo of the parametros row, sent as the numeric layout parameter by
	 * getParametrosGerais.
	 */
	private int layCodigo;
	private boolean obrigaDosagem;
	/**
	 * File path given to the constructor; getImagemSuporte reads and Base64-encodes this file on
	 * each request, so an empty path or a missing file yields an empty value.
	 */
	private String imagemSuporte = "";

	public ServidorWS(String imagemSuporte)
	{
		// Local settings live in a hidden properties file in the home directory of the user
		// running the server.
		String nomeArquivo = System.getProperty("user.home") + "/.evtevexServidorWS.properties";
		File f = new File(nomeArquivo);
		
		// An existing file is loaded as it is. Otherwise the defaults below are set and saved, so
		// the next start reads the same values from disk.
		if(f.exists()){
			ParametrosLocais.carregaParametros(nomeArquivo);
		}
		else{
			// These defaults feed later code: caminhoBanco opens the database, usuarioPadraoRMI
			// and estacaoPadraoRMI are written into every patient and requisition, and the three
			// medico* values become the doctor of each requisition created by criarLote.
			ParametrosLocais.setParametro("caminhoBanco", "jdbc:postgresql://localhost/evtevex");
			ParametrosLocais.setParametro("usuarioPadraoRMI", "admin");
			ParametrosLocais.setParametro("estacaoPadraoRMI", "1");
			ParametrosLocais.setParametro("medicoCrmPadraoRMI", "1");
			ParametrosLocais.setParametro("medicoUFPadraoRMI", "PR");
			ParametrosLocais.setParametro("medicoConselhoPadraoRMI", "CRM");
			ParametrosLocais.setParametro("enviaExameParcial", "false");
			ParametrosLocais.setParametro("filialPadrao", "1");
			ParametrosLocais.salvaParametros(nomeArquivo);
		}
		
		// Order matters here. The global path must be set before Conexao is built, and
		// carregaParametros and ParametrosGerais.carregaParametros both need that open connection.
		Variaveis.caminhoBanco = ParametrosLocais.getParametro("caminhoBanco");
		this.logger = Logger.getLogger("ServidorWS");
		this.conexao = new Conexao(Variaveis.caminhoBanco);
		this.logger.log(Level.INFO, "Conectou no banco " + Variaveis.caminhoBanco);
		// Loads the per-instance flags and the client code from the parametros table; a failure
		// there is only printed and startup carries on.
		carregaParametros();
		Statement st = this.conexao.getStatement();
        ParametrosGerais.carregaParametros(st);
		// A properties file written before enviaExameParcial existed gets "false" in memory only;
		// nothing saves it back, so the file keeps lacking the key.
		if(Funcoes.textoVazio(ParametrosLocais.getParametro("enviaExameParcial")))
			ParametrosLocais.setParametro("enviaExameParcial", "false");
		// The global login and station become the identity the shared utilities see for every
		// write this server makes.
		Variaveis.login = ParametrosLocais.getParametro("usuarioPadraoRMI");
		Variaveis.codigoEstacao = ParametrosLocais.getParametro("estacaoPadraoRMI");
		this.imagemSuporte = imagemSuporte;
		this.logger.log(Level.INFO, "Abriu");
	}

	private void carregaParametros()
	{
		// The statement is closed in the outer finally, so it is released even when the query or
		// the decryption throws.
		Statement st = conexao.getStatement();
		try
		{
			ResultSet rs = null;
			try
			{
				rs = st.executeQuery("select lay_codigo, par_uppercase, par_buscacpf, par_needconferencia, " +
						"par_ordenarsetor, par_obrigadosagem, par_cliente, par_mascarafone from parametros");
				// Only the first row is read; parametros is treated as a single-row table, and
				// with no row every field keeps its default (false, 0, or null for mascaraFone).
				if(rs.next())
				{
					this.layCodigo = rs.getInt("lay_codigo");
					this.upperCase = rs.getBoolean("par_uppercase");
					this.buscaCPF = rs.getBoolean("par_buscacpf");
					this.needConferencia = rs.getBoolean("par_needconferencia");
					this.ordenarSetor = rs.getBoolean("par_ordenarsetor");
					this.obrigaDosagem = rs.getBoolean("par_obrigadosagem");
					// Only a value exactly 100 characters long is passed to desencriptar. A null
					// value or one of any other length sets the code to -1, which no decrypted
					// client code of a real installation is expected to match.
					if(!DBUtil.campoNull(rs.getString("par_cliente")) && rs.getString("par_cliente").length() == 100)
						this.codigoCliente = StringUtil.desencriptar(rs.getString("par_cliente"));
					else
						this.codigoCliente = -1;
					this.mascaraFone = DBUtil.campoNull(rs.getString("par_mascarafone")) ? "" : rs.getString("par_mascarafone");
				}
			}
			finally
			{
				if(rs != null)
					rs.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			this.conexao.fecharStatement(st);
		}
		this.logger.log(Level.INFO, "Carregou os parametros");
	}

	//Retorna o código do cliente, encriptado.
	private String getCodigoCliente(String xmlRecebimento)
	{
		// The version is read from the raw request text, and only "1.0" is answered; any other
		// value, including an absent tag, gets the version error.
		String versao = StringUtil.getValor(xmlRecebimento, "versao");
		String retorno = "<erro>Não foi possível recuperar o código do cliente</erro>";
		
		this.logger.log(Level.INFO, "Obtendo codigo do cliente para nova conexao");

		if(versao.equalsIgnoreCase("1.0"))
		{
			try
			{
				XMLStringBuilder xml = new XMLStringBuilder();
				xml.abrir("parametros");
				xml.abrir("parametro");
				xml.escrever("nome", "codigoCliente");
				xml.escrever("tipo", "texto");
				// The code is sent encrypted; when the installation has no valid par_cliente the
				// client receives the encryption of -1.
				xml.escrever("valor", StringUtil.encriptar(this.codigoCliente));
				xml.fechar("parametro");
				xml.fechar("parametros");

				// montaXmlRetorno adds the name, the version and a hash the client can check the
				// reply against.
				retorno = montaXmlRetorno(versao, "getCodigoCliente", xml.getXML());
			}
			catch(Exception e)
			{
				retorno = "<erro>Erro ao recuperar o código do cliente.</erro>" + "<mensagem>" + e.getMessage() + "</mensagem>";
			}
		}
		else
			retorno = "<erro>Não foi possível recuperar o código do cliente, versão incorreta do XML.</erro>";
		
		this.logger.log(Level.INFO, "respondendo: " + retorno);
		return retorno;
	}

	//Retorna a relação de filiais que trabalham com apoio.
	private String getFiliais(String xmlRecebimento)
	{
		// Handler for getFiliais. executaComando has already checked the key, and this method
		// additionally checks the client code when one is sent.
		String versao = StringUtil.getValor(xmlRecebimento, "versao");
		String retorno = "<erro>Não foi possível recuperar as filiais</erro>";
		
		this.logger.log(Level.INFO, "Obtendo filiais para configuração de cliente");

		if(versao.equalsIgnoreCase("1.0"))
		{
			// Each <parametro> element is handled on its own; only one named codigoCliente
			// triggers the check below, and a request without it goes straight to the query.
			String[] parametros = StringUtil.getValores(StringUtil.getValor(xmlRecebimento, PARAMETROS), PARAMETRO);
			for(String s : parametros)
			{
				String nome = StringUtil.getValor(s, NOME);
				if(nome.equalsIgnoreCase("codigoCliente"))
				{
					String cliente = StringUtil.getValor(s, "valor");
					if(Funcoes.textoVazio(cliente))
						return "<erro>Dados imcompletos</erro>";

					// The sent code is decrypted and compared as decimal text. For example, a
					// stored code of 57 passes only if the value decrypts to 57; an empty value is
					// rejected before decryption.
					cliente = String.valueOf(StringUtil.desencriptar(cliente));
					if(!cliente.equalsIgnoreCase(String.valueOf(this.codigoCliente)))
						return "<erro>Codigo do Cliente inválido</erro>";
				}
			}

			Statement st = this.conexao.getStatement();
			try
			{
				// Only branches flagged fil_apoio are offered to the client.
				ResultSet rs = this.conexao.executeQuery(st, "select fil_codigo, fil_descricao, fil_tipobase from filiais_postocoleta where fil_apoio = true ");
				// The first next() only tests for an empty result; beforeFirst rewinds so the
				// while loop below emits that first row too. An empty result returns an error
				// rather than an empty list.
				if(rs != null && rs.next())
				{
					rs.beforeFirst();

					XMLStringBuilder xml = new XMLStringBuilder();
					xml.abrir("parametros");
					xml.abrir("parametro");
					xml.escrever("nome", "filiais");
					// The list is sent as one parameter of type lista whose valor holds a <filial>
					// element per row.
					xml.escrever("tipo", "lista");
					xml.abrir("valor");
					while(rs.next())
					{
						xml.abrir("filial");
						xml.escrever("codigo", rs.getString("fil_codigo"));
						xml.escrever("descricao", rs.getString("fil_descricao"));
						xml.escrever("tipobase", rs.getString("fil_tipobase"));
						xml.fechar("filial");
					}
					xml.fechar("valor");
					xml.fechar("parametro");
					xml.fechar("parametros");

					retorno = montaXmlRetorno(versao, "getFiliais", xml.getXML());
				}
				else
					return "<erro>Erro ao recuperar filiais</erro>";
			}
			catch(Exception e)
			{
				retorno = "<erro>Erro ao recuperar as filiais.</erro>" + "<mensagem>" + e.getMessage() + "</mensagem>";
			}
			finally
			{
				this.conexao.fecharStatement(st);
			}
		}
		else
			retorno = "<erro>Não foi possível recuperar as filiais, versão incorreta do XML.</erro>";

		return retorno;
	}

	/**
	 * Issues the access key. The client sends filial, its encrypted client code and a convenio. If
	 * both the agreement and the branch are flagged for apoio, the answer carries the names, the
	 * apoio days and a chave built by gerarChave. Every later keyed command must present that
	 * chave, which is why executaComando lets this operation through without one.
	 */
	private String validaConvenio(String xmlRecebimento)
	{
		String versao = StringUtil.getValor(xmlRecebimento, "versao");
		String filial = "";
		String cliente = "";
		String convenio = "";
		String retorno = "";
		XMLStringBuilder xml = new XMLStringBuilder();

		if(versao.equalsIgnoreCase("1.0"))
		{
			// Parameters are matched by name without case; unknown names are ignored, and a
			// repeated name keeps its last value.
			String[] parametros = StringUtil.getValores(StringUtil.getValor(xmlRecebimento, PARAMETROS), PARAMETRO);
			for(String s : parametros)
			{
				String nome = StringUtil.getValor(s, NOME);
				if(nome.equalsIgnoreCase("codigoFilial"))
					filial = StringUtil.getValor(s, "valor");
				else if(nome.equalsIgnoreCase("codigoCliente"))
					cliente = StringUtil.getValor(s, "valor");
				else if(nome.equalsIgnoreCase("codigoConvenio"))
					convenio = StringUtil.getValor(s, "valor");
			}

			// All three values are required; any blank one ends the call before decryption or
			// database access.
			if(Funcoes.textoVazio(filial) || Funcoes.textoVazio(cliente) || Funcoes.textoVazio(convenio))
				return "<erro>Dados imcompletos</erro>";

			// Same client check as getFiliais: the decrypted code must equal the installation's
			// code as decimal text.
			cliente = String.valueOf(StringUtil.desencriptar(cliente));
			if(!cliente.equalsIgnoreCase(String.valueOf(this.codigoCliente)))
				return "<erro>Codigo do Cliente inválido</erro>";

			// Valida se o convenio e a filial trabalham com apoio.
			Statement st = this.conexao.getStatement();
			try
			{
				// Os códigos vêm da requisição; só valores numéricos entram no SQL.
				StringBuilder bui = new StringBuilder("");
				bui.append("select a.con_codigo, b.fil_descricao, a.con_razao, a.con_apoiodias from convenios a ");
				bui.append(" join filiais_postocoleta b on a.fil_codigo = b.fil_codigo ");
				bui.append(" where a.fil_codigo = ");
				// The codes go into the SQL only as parsed longs. Text such as "1a" throws
				// NumberFormatException, which the catch below turns into the generic agreement
				// error.
				bui.append(Long.parseLong(filial.trim()));
				bui.append(" and a.con_codigo = ");
				bui.append(Long.parseLong(convenio.trim()));
				// Both flags must be true. An agreement that exists but lacks con_labapoio, or a
				// branch without fil_apoio, gives no row and so the validation error.
				bui.append(" and a.con_labapoio = true and b.fil_apoio = true");
				
				ResultSet rs = this.conexao.executeQuery(st, bui.toString());
				if(!rs.next())
					return "<erro>Erro ao validar convênio</erro>";
				else
				{
					// Dados válidos.
					xml.abrir("parametros");
					xml.abrir("parametro");
					xml.escrever(NOME, "convenioValidado");
					xml.escrever(TIPO, BOOLEAN);
					xml.escrever("valor", TRUE);
					xml.fechar("parametro");
					xml.abrir("parametro");
					xml.escrever(NOME, "filialRazao");
					xml.escrever(TIPO, TEXTO);
					xml.escrever("valor", rs.getString("fil_descricao"));
					xml.fechar("parametro");
					xml.abrir("parametro");
					xml.escrever(NOME, "convenioDescricao");
					xml.escrever(TIPO, TEXTO);
					xml.escrever("valor", rs.getString("con_razao"));
					xml.fechar("parametro");
					xml.abrir("parametro");
					xml.escrever(NOME, "dias");
					// con_apoiodias is passed through as the text the driver returns, typed numero
					// for the client.
					xml.escrever(TIPO, "numero");
					xml.escrever("valor", rs.getString("con_apoiodias"));
					xml.fechar("parametro");
					xml.abrir("parametro");
					xml.escrever(NOME, "chave");
					xml.escrever(TIPO, TEXTO);
					// The key encodes the codes exactly as the client sent them. gerarChave pads
					// them and does not trim, so surrounding spaces would make Long.parseLong fail
					// inside it and end in the catch below.
					xml.escrever("valor", gerarChave(filial, convenio));
					xml.fechar("parametro");
					xml.fechar("parametros");

					retorno = montaXmlRetorno(versao, "validaConvenio", xml.getXML());
				}
			}
			catch(Exception e)
			{
				// Any failure in the query or in building the reply returns a fixed message; the
				// exception detail does not reach the client.
				StringBuilder tmp = new StringBuilder();
				for(StackTraceElement s : e.getStackTrace())
					tmp.append(s.toString()).append("\n");
				return "<erro>Erro ao recuperar dados do convênio</erro>";
			}
			finally
			{
				this.conexao.fecharStatement(st);
			}
		}
		else
			return "<erro>Não foi possível validar o convênio, versão incorreta do XML.</erro>";

		// Reached only on success, since every failure path returns earlier.
		this.logger.log(Level.INFO, "Convenio " + convenio + " validado na filial " + filial);
		return retorno;
	}

	//Pega o número do último lote gerado para um convênio. Numeração de lote é específica por convênio.
	private String getMaiorLoteConvenio(String chave)
	{
		// The key is decoded twice, once for each code; an undecodable key throws out of this
		// method, because the decoding happens before the try.
		String convenio = pegaConvenioChave(chave);
		String filial = pegaFilialChave(chave);

		this.logger.log(Level.INFO, "Obtendo maior lote para o convenio " + convenio + " na filial " + filial);

		XMLStringBuilder xml = new XMLStringBuilder();
		Statement st = this.conexao.getStatement();
		try
		{
			xml.abrir(PARAMETROS);
			xml.abrir(PARAMETRO);
			xml.escrever(NOME, "lote");
			xml.escrever(TIPO, "numero");
			
			StringBuilder bui = new StringBuilder();
			// Lot numbers are counted per filial and convenio pair, so two agreements can both
			// hold a lot 1.
			bui.append("select max(lot_codigo) as maximo from loteapoio where fil_codigo = ");
			bui.append(Long.parseLong(filial.trim()));
			bui.append(" and con_codigo = ");
			bui.append(Long.parseLong(convenio.trim()));
			
			ResultSet rs = this.conexao.executeQuery(st, bui.toString());
			// An aggregate query always yields one row. With no lots, max is SQL NULL and getInt
			// returns 0, so the client receives "0"; the else branch is a guard for a result with
			// no row.
			if(rs.next())
				xml.escrever("valor", Integer.toString(rs.getInt("maximo")));
			else
				xml.escrever("valor", "0");

			xml.fechar(PARAMETRO);
			xml.fechar(PARAMETROS);
		}
		catch(NumberFormatException e)
		{
			return "<erro>" + e.getMessage() + "</erro>";
		}
		catch(SQLException e)
		{
			return "<erro>" + e.getMessage() + "</erro>";
		}
		catch(XMLStringBuilderException e)
		{
			return "<erro>" + e.getMessage() + "</erro>";
		}
		finally
		{
			this.conexao.fecharStatement(st);
		}

		// This reply is always labelled version 1.0, whatever version the request carried.
		return montaXmlRetorno("1.0", "getMaiorLoteConvenio", xml.getXML());
	}

	//Relação de métodos cadastrados no evtevex.
	private String getMetodos(String chave, boolean primeiraConexao)
	{
		// The methods catalogue is sent only in full; there is no incremental path through
		// exportaapoio for it.
		String convenio = pegaConvenioChave(chave);
		String filial = pegaFilialChave(chave);

		this.logger.log(Level.INFO, "Obtendo metodos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

		XMLStringBuilder xml = new XMLStringBuilder();
		// Only a first connection gets the list; any other call answers with an empty retorno so
		// the client keeps the list it already has.
		if(primeiraConexao)
		{
			Statement st = this.conexao.getStatement();
			try
			{
				StringBuilder bui = new StringBuilder();
				bui.append("select met_codigo, met_descricao ");
				bui.append("from metodologia where fil_codigo = ");
				// Methods are filtered only by branch, so every agreement of the branch receives
				// the same list.
				bui.append(Long.parseLong(filial.trim()));
				
				ResultSet rs = this.conexao.executeQuery(st, bui.toString());
				xml.abrir(PARAMETROS);
				xml.abrir(PARAMETRO);
				xml.escrever(NOME, "metodos");
				xml.escrever(TIPO, "lista");
				xml.abrir("valor");
				while(rs.next())
				{
					xml.abrir("metodo");
					xml.escrever("codigo", rs.getString("met_codigo"));
					xml.escrever("descricao", rs.getString("met_descricao"));
					xml.fechar("metodo");
				}
				xml.fechar("valor");
				xml.fechar(PARAMETRO);
				xml.fechar(PARAMETROS);
			}
			catch(NumberFormatException e)
			{
				return "<erro>" + e.getMessage() + "</erro>";
			}
			catch(SQLException e)
			{
				return "<erro>" + e.getMessage() + "</erro>";
			}
			catch(XMLStringBuilderException e)
			{
				return "<erro>" + e.getMessage() + "</erro>";
			}
			finally
			{
				this.conexao.fecharStatement(st);
			}

			return montaXmlRetorno("1.0", "getMetodos", xml.getXML());
		}
		// The empty retorno still carries the name and a hash, so the client can tell a valid
		// "nothing to send" from an error.
		return montaXmlRetorno("1.0", "getMetodos", "");
	}

	//Relação de materiais de coleta cadastrados no evtevex.
	private String getMaterialColeta(String chave, String versao, boolean primeiraConexao)
	{
		// The reply echoes the request version, and that version also decides the fields sent for
		// each material.
		String convenio = pegaConvenioChave(chave);
		String filial = pegaFilialChave(chave);

		this.logger.log(Level.INFO, "Obtendo materiais de coleta para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

		XMLStringBuilder xml = new XMLStringBuilder();
		if(primeiraConexao)
		{
			Statement st = this.conexao.getStatement();
			try
			{
				StringBuilder bui = new StringBuilder();

				// mco_abreviatura and mco_solicitarmat are always fetched but are written only for
				// version 1.1.
				bui.append("select mco_codigo, mco_descricao, mco_abreviatura, mco_solicitarmat ");
				bui.append("from materialcoleta where fil_codigo = ");
				bui.append(Long.parseLong(filial.trim()));

				ResultSet rs = this.conexao.executeQuery(st, bui.toString());
				xml.abrir(PARAMETROS);
				xml.abrir(PARAMETRO);
				xml.escrever(NOME, "materiais");
				xml.escrever(TIPO, "lista");
				xml.abrir("valor");
				while(rs.next())
				{
					xml.abrir("materialColeta");
					xml.escrever("codigo", rs.getString("mco_codigo"));
					xml.escrever("descricao", rs.getString("mco_descricao"));
					// Version 1.1 adds abreviatura and solicitarMaterial; 1.0 and any other value
					// get only codigo and descricao.
					if(versao.equalsIgnoreCase("1.1"))
					{
						xml.escrever("abreviatura", rs.getString("mco_abreviatura"));
						xml.escrever("solicitarMaterial", rs.getString("mco_solicitarmat"));
					}
					xml.fechar("materialColeta");
				}
				xml.fechar("valor");
				xml.fechar(PARAMETRO);
				xml.fechar(PARAMETROS);
			}
			catch(NumberFormatException e)
			{
				return "<erro>" + e.getMessage() + "</erro>";
			}
			catch(SQLException e)
			{
				return "<erro>" + e.getMessage() + "</erro>";
			}
			catch(XMLStringBuilderException e)
			{
				return "<erro>" + e.getMessage() + "</erro>";
			}
			finally
			{
				this.conexao.fecharStatement(st);
			}

			return montaXmlRetorno(versao, "getMaterialColeta", xml.getXML());
		}
		// A call that is not a first connection gets an empty retorno, as in getMetodos.
		return montaXmlRetorno(versao, "getMaterialColeta", "");
	}

	private String getListagemExames(String chave, boolean primeiraConexao)
	{
		String convenio = pegaConvenioChave(chave);
		String filial = pegaFilialChave(chave);
		// Two statements because getOperacao reads pending rows with one while it updates and
		// deletes with the other.
		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();

		this.logger.log(Level.INFO, "Obtendo listagem de exames para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

		StringBuilder buf = new StringBuilder();
		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<String> paraExcluir = new ArrayList<String>();
		try
		{
			// On a first connection every exam of the branch is listed. The count from
			// examematcoleta is computed by the group-by but only exa_codigo is read.
			if(primeiraConexao)
			{
				buf.append("select a.exa_codigo, count(c.exa_codigo) as total ");
				buf.append("from exames a ");
				buf.append("left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
				buf.append("where a.fil_codigo = ");
				buf.append(Long.parseLong(filial.trim()));
				buf.append(" group by a.exa_codigo ");
				ResultSet rs = this.conexao.executeQuery(st, buf.toString());
				while(rs.next())
					exames.add(rs.getString("exa_codigo"));
			}
			else
			{
				// On later calls only exams with pending exportaapoio operations for table
				// "exames" are listed, each operation text holding <exame> elements with a codigo.
				try
				{
					buf.append(getOperacao(st, st2, filial, convenio, "exames"));
					String[] lista = StringUtil.getValores(buf.toString(), "exame");
					for(String s : lista)
						exames.add(StringUtil.getValor(s, "codigo"));
					// The exported marks that getOperacao wrote are finalised here, after the
					// codes have been parsed.
					this.conexao.arquivaSQL();
				}
				catch(Exception ex)
				{
					// A failure reverts the marks with anulaSQL and empties the list, so the
					// client gets a normal reply with no codes instead of an error and the
					// operations remain pending for the next call.
					try
					{
						this.conexao.anulaSQL();
					}
					catch(Exception e)
					{}
					ex.printStackTrace();
					exames.clear();
				}
			}
		}
		catch(NumberFormatException e)
		{
			// Reached when the branch code from the key is not numeric on a first connection, or
			// when the first-connection query fails.
			return "<erro>" + e.getMessage() + "</erro>";
		}
		catch(SQLException e)
		{
			return "<erro>" + e.getMessage() + "</erro>";
		}
		XMLStringBuilder xml = new XMLStringBuilder();
		try
		{
			xml.abrir(PARAMETROS);
			xml.abrir(PARAMETRO);
			xml.escrever(NOME, "exames");
			xml.escrever(TIPO, "lista");
			xml.abrir("valor");
			// Codes are written as repeated <codigo> elements directly under valor, not wrapped
			// per exam.
			for(String s : exames)
				xml.escrever("codigo", s);
			xml.fechar("valor");
			xml.fechar(PARAMETRO);
			// Each paraExcluir entry is unwrapped from its <excluir> element into an <exame> with
			// codigo, and material is written only when it is not blank.
			xml.abrir(PARAMETRO);
			xml.escrever(NOME, "examesexcluir");
			xml.escrever(TIPO, "lista");
			xml.abrir("valor");
			if(!paraExcluir.isEmpty())
			{
				for(String s : paraExcluir)
				{
					xml.abrir("exame");
					s = StringUtil.getValor(s, "excluir");
					xml.escrever("codigo", StringUtil.getValor(s, "codigo"));
					s = StringUtil.getValor(s, "material");
					if(!Funcoes.textoVazio(s))
						xml.escrever("material", s);
					xml.fechar("exame");
				}
			}
			xml.fechar("valor");
			xml.fechar(PARAMETRO);
			xml.fechar(PARAMETROS);
		}
		catch(XMLStringBuilderException e)
		{
			return "<erro>" + e.getMessage() + "</erro>";
		}
		// The statements are closed only on this path; the early returns above leave them to the
		// connection wrapper.
		this.conexao.fecharStatement(st);
		this.conexao.fecharStatement(st2);
		return montaXmlRetorno("1.0", "getListagemExames", xml.getXML());
	}

	// Retorna o XML do exame no formato da versão pedida (1.0 ou 1.1).
	private String getExame(String chave, String versao, String[] parametros)
	{
		// filial and convenio come from the key, while the exam and the material come from the
		// request parameters.
		String convenio = pegaConvenioChave(chave);
		String filial = pegaFilialChave(chave);
		String exame = "";
		String material = "";

		// codigoExame and codigoMaterial are optional. A blank material makes the builders return
		// every material of the exam.
		for(String s : parametros)
		{
			if(StringUtil.getValor(s, NOME).equalsIgnoreCase("codigoExame"))
				exame = StringUtil.getValor(s, "valor");
			else if(StringUtil.getValor(s, NOME).equalsIgnoreCase("codigoMaterial"))
				material = StringUtil.getValor(s, "valor");
		}

		String xml = "";
		// Each version has its own builder. Any version other than 1.0 or 1.1 yields an empty
		// retorno, and a builder failure yields a body holding only an erro tag inside a normal
		// reply.
		if(versao.equalsIgnoreCase("1.0"))
			xml = xmlExameVersao1_0(filial, convenio, exame, material).getXML();
		else if(versao.equalsIgnoreCase("1.1"))
			xml = xmlExameVersao1_1(filial, convenio, exame, material).getXML();

		return montaXmlRetorno(versao, "getExame", xml);
	}



    /**
     * Método que recebe um paciente vindo via xml pela WEB
     */
    private String enviarPaciente(String chave, String versao, String[] parametros) {
        // The patient fields start empty so that parameters the client leaves out still produce
        // valid SQL, as empty quoted text or, where a check exists, null.
        String codigoApoio = "", filial = pegaFilialChave(chave), convenio = pegaConvenioChave(chave),
                codigo = "", nome = "", dataNascimento = "", idade = "", sexo = "";
        String tipoIdade = "", bairro = "", vip = "", grupoSangue = "", fatorRH = "", fatorDU = "", cor = "",
                observacao = "", dadosClinicos = "", peso = "", matriculaConvenio = "", titularConvenio = "";
        String profissao = "", fumante = "", diabetico = "", rg = "", cpf = "", estadoCivil = "";
        String numeroFilhos = "", dataHora = "", dum = "", cidade = "", fax = "";
        String celular = "", fone = "", cep = "", complemento = "", endereco = "";
        String email = "", medicoConselho = "", medicoCrm = "", medicoUf = "";
        String foneContato = "", nomeContato = "", mae = "", pai = "", malaDireta = "";
        String numeroEndereco = "", altura = "", foneComercial = "";
        long codigoOrigemPaciente = -1;
        StringBuilder buf = new StringBuilder();

        logger.log(Level.INFO, "Recebendo paciente para o convenio " + convenio + " na filial " + filial);

        Statement st;
        Statement st1;
        // st runs the lookup, the insert or update, and gravaAutoCopiaPaciente; st1 is passed to
        // exportaWebPaciente. Both are closed in the finally.
        st = conexao.getStatement();
        st1 = conexao.getStatement();

        try {
            //pega valores
            for (String s : parametros) {
                if (StringUtil.getValor(s, "nome").equalsIgnoreCase("codigoApoio")) {
                    codigoApoio = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("nome")) {
                    nome = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("sexo")) {
                    sexo = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dataNascimento")) {
                    dataNascimento = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("idade")) {
                    // idade is written bare into both insert forms and the update, so it must be a
                    // number, true, false or null as literalDB accepts; a value such as "12a"
                    // throws before any SQL runs.
                    idade = literalDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("tipoIdade")) {
                    tipoIdade = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("bairro")) {
                    bairro = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("vip")) {
                    vip = literalDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("grupoSangue")) {
                    grupoSangue = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fatorRH")) {
                    fatorRH = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fatorDU")) {
                    fatorDU = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cor")) {
                    cor = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("observacao")) {
                    observacao = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dadosClinicos")) {
                    dadosClinicos = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("peso")) {
                    peso = literalDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("matriculaConvenio")) {
                    matriculaConvenio = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("titularConvenio")) {
                    titularConvenio = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("profissao")) {
                    profissao = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fumante")) {
                    fumante = literalDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("diabetico")) {
                    diabetico = literalDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("rg")) {
                    rg = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cpf")) {
                    cpf = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("estadoCivil")) {
                    estadoCivil = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("numeroFilhos")) {
                    numeroFilhos = literalDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dataHora")) {
                    dataHora = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dum")) {
                    dum = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cidade")) {
                    // cidade goes through literalDB because cid_codigo is written unquoted, or as
                    // null when blank.
                    cidade = literalDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fax")) {
                    fax = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("celular")) {
                    celular = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fone")) {
                    fone = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cep")) {
                    cep = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("complemento")) {
                    complemento = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("endereco")) {
                    endereco = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("numeroendereco")) {
                    numeroEndereco = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("email")) {
                    email = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoConselho")) {
                    medicoConselho = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoCrm")) {
                    medicoCrm = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoUf")) {
                    medicoUf = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("foneContato")) {
                    foneContato = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("nomeContato")) {
                    nomeContato = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("mae")) {
                    mae = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("pai")) {
                    pai = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("malaDireta")) {
                    malaDireta = literalDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("altura")) {
                    altura = literalDB(StringUtil.getValor(s, "valor"));
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("foneComercial")) {
                    foneComercial = StringUtil.textoDB(StringUtil.getValor(s, "valor"));
                }
            }

            //verifica se já ta cadastrado
            buf.append("select pac_codigo from paciente where fil_codigo = ").append(filial);
            buf.append(" and con_codigo = ").append(convenio);
            buf.append(" and pac_codigoapoiado = '").append(codigoApoio).append("'");
            ResultSet rs = null;
            try {
                rs = st.executeQuery(buf.toString());
                if (rs.next()) {
                    codigo = rs.getString("pac_codigo");
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
            // No match means a new patient: a code is drawn from the branch sequence and formatted
            // for integration before any insert.
            if (Funcoes.textoVazio(codigo)) {//se não existe o paciente cadastrado
                buf.setLength(0);
                codigoOrigemPaciente = Long.parseLong(DBUtil.getSequencia(st, "paciente", filial));
                // The raw sequence value is kept in codigoOrigemPaciente for the auto-copy record.
                // The formatted code gets the integration form unless
                // ParametrosGerais.getTipoIntegracao() is "N", using width 7.
                codigo = DBUtil.formatarValorParaIntegracao(filial, String.valueOf(codigoOrigemPaciente), !ParametrosGerais.getTipoIntegracao().equals("N"), 7);

                // Version 1.0 stores only the basic columns, with marital status fixed to 'I' and
                // pac_datahora taken from the database clock.
                if(versao.equalsIgnoreCase("1.0")){
                    //insert para a versao 1.0
                    buf.append("insert into paciente (fil_codigo, pac_codigo, con_codigo, pac_nome, pac_sexo, pac_estcivil,");
                    buf.append(" pac_datanasc, pac_idade, pac_anomes, usr_codigo, pac_senhaweb, pac_codigoapoiado, pac_datahora) values (");
                    buf.append(filial).append(",");
                    buf.append(codigo).append(", ");
                    buf.append(convenio).append(", ");
                    buf.append("'").append(nome).append("', ");
                    buf.append("'").append(sexo).append("', ");
                    buf.append("'I', ");
                    buf.append("'").append(dataNascimento).append("', ");
                    buf.append(idade).append(", ");
                    buf.append("'").append(tipoIdade).append("',");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("'").append(Funcoes.gerarSenhaWeb()).append("',");
                    buf.append("'").append(codigoApoio).append("',");
                    buf.append("current_timestamp");
                    buf.append(")");
                }else if(versao.equalsIgnoreCase("1.1")){//array dos paciente na versao > 1.0, com novos campos
                    //insert para a versao 1.1
                    buf.append("insert into paciente (fil_codigo, pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
                    buf.append("pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
                    buf.append("pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
                    buf.append("pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
                    buf.append("pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
                    buf.append("pac_datahora, pac_dum, cid_codigo, pac_fax, pac_celular, ");
                    buf.append("pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
                    buf.append("pac_endereco, pac_numeroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
                    buf.append("med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
                    buf.append("pac_mae, pac_pai, pac_maladireta, pac_codigoapoiado, usr_codigo, pac_senhaweb) values (");
                    buf.append(filial).append(",");
                    buf.append(codigo).append(", ");
                    buf.append(Funcoes.textoVazio(bairro) ? "null" : "'" + bairro + "'").append(", ");
                    buf.append("'").append(nome).append("', ");
                    buf.append("'").append(sexo).append("', ");
                    buf.append(Funcoes.textoVazio(dataNascimento) ? "null" : "'" + dataNascimento + "'").append(", ");
                    // vip, fumante, diabetico and malaDireta are inserted bare, so their values
                    // must already be SQL literals (true, false, null or a number) as literalDB
                    // accepts.
                    buf.append(vip).append(", ");
                    buf.append("'").append(grupoSangue).append("', ");
                    buf.append("'").append(fatorRH).append("', ");
                    buf.append("'").append(fatorDU).append("', ");
                    buf.append("'").append(cor).append("', ");
                    buf.append("'").append(observacao).append("', ");
                    buf.append("'").append(dadosClinicos).append("', ");
                    buf.append(Funcoes.textoVazio(peso) ? "null" : peso).append(", ");
                    buf.append(Funcoes.textoVazio(altura) ? "null" : altura).append(", ");
                    buf.append("'").append(matriculaConvenio).append("', ");
                    buf.append("'").append(titularConvenio).append("', ");
                    buf.append("'").append(profissao).append("', ");
                    buf.append(fumante).append(", ");
                    buf.append(diabetico).append(", ");
                    buf.append("'").append(rg).append("', ");
                    buf.append("'").append(cpf).append("', ");
                    buf.append("'").append(estadoCivil).append("', ");
                    buf.append(Funcoes.textoVazio(numeroFilhos) ? "null" : numeroFilhos).append(", ");
                    buf.append("'").append(dataHora).append("', ");
                    buf.append(Funcoes.textoVazio(dum) ? "null" : "'" + dum + "'").append(", ");
                    buf.append(Funcoes.textoVazio(cidade) ? "null" : cidade).append(", ");
                    buf.append("'").append(fax).append("', ");
                    buf.append("'").append(celular).append("', ");
                    buf.append("'").append(foneComercial).append("', ");
                    buf.append("'").append(fone).append("', ");
                    buf.append("'").append(cep).append("', ");
                    buf.append("'").append(complemento).append("', ");
                    buf.append("'").append(endereco).append("', ");
                    buf.append("'").append(numeroEndereco).append("', ");
                    buf.append("'").append(email).append("', ");
                    buf.append("'").append(tipoIdade).append("', ");
                    buf.append(idade).append(", ");
                    buf.append(convenio).append(", ");
                    buf.append(Funcoes.textoVazio(medicoConselho) ? "null" : "'" + medicoConselho + "'").append(", ");
                    buf.append(Funcoes.textoVazio(medicoCrm) ? "null" : "'" + medicoCrm + "'").append(", ");
                    buf.append(Funcoes.textoVazio(medicoUf) ? "null" : "'" + medicoUf + "'").append(", ");
                    buf.append("'").append(foneContato).append("', ");
                    buf.append("'").append(nomeContato).append("', ");
                    buf.append("'").append(mae).append("', ");
                    buf.append("'").append(pai).append("', ");
                    buf.append(malaDireta).append(", ");
                    buf.append("'").append(codigoApoio).append("', ");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("'").append(Funcoes.gerarSenhaWeb()).append("'");
                    buf.append(")");
                }

                // After the insert, the auto-copy gets the sequence value as origin code and true
                // for a new record, and the web export is told the same.
                st.execute(buf.toString());
                Util.gravaAutoCopiaPaciente(filial, codigo, String.valueOf(codigoOrigemPaciente), true, st);
                Util.exportaWebPaciente(filial, codigo, true, st1);
            } else {
                buf.setLength(0);
                // Only version 1.1 builds an update; the update rewrites every column from the
                // request, so fields the client leaves out are overwritten with empty text or
                // null.
                if(versao.equalsIgnoreCase("1.1")){//update para a versao 1.1
                    //array passado na versao > 1.0, com novos campos
                    buf.append("update paciente set ");
                    buf.append("bai_codigo = ").append(Funcoes.textoVazio(bairro) ? "null" : "'" + bairro + "'").append(", ");
                    buf.append("pac_nome = ").append("'").append(nome).append("', ");
                    buf.append("pac_sexo = ").append("'").append(sexo).append("', ");
                    buf.append("pac_datanasc = ").append(Funcoes.textoVazio(dataNascimento) ? "null" : "'" + dataNascimento + "'").append(", ");
                    buf.append("pac_vip = ").append(vip).append(", ");
                    buf.append("pac_grpsangue = ").append("'").append(grupoSangue).append("', ");
                    buf.append("pac_fatorrh = ").append("'").append(fatorRH).append("', ");
                    buf.append("pac_fatordu = ").append("'").append(fatorDU).append("', ");
                    buf.append("pac_cor = ").append("'").append(cor).append("', ");
                    buf.append("pac_observ = ").append("'").append(observacao).append("', ");
                    buf.append("pac_dadoclinico = ").append("'").append(dadosClinicos).append("', ");
                    buf.append("pac_peso = ").append(Funcoes.textoVazio(peso) ? "null" : peso).append(", ");
                    buf.append("pac_altura = ").append(Funcoes.textoVazio(altura) ? "null" : altura).append(", ");
                    buf.append("pac_matricconv = ").append("'").append(matriculaConvenio).append("', ");
                    buf.append("pac_titularconv = ").append("'").append(titularConvenio).append("', ");
                    buf.append("pac_profissao = ").append("'").append(profissao).append("', ");
                    buf.append("pac_fumante = ").append(fumante).append(", ");
                    buf.append("pac_diabetico = ").append(diabetico).append(", ");
                    buf.append("pac_rg = ").append("'").append(rg).append("', ");
                    buf.append("pac_cpf = ").append("'").append(cpf).append("', ");
                    buf.append("pac_estcivil = ").append("'").append(estadoCivil).append("', ");
                    buf.append("pac_numfilho = ").append(Funcoes.textoVazio(numeroFilhos) ? "null" : numeroFilhos).append(", ");
                    buf.append("pac_datahora = ").append("'").append(dataHora).append("', ");
                    buf.append("pac_dum = ").append(Funcoes.textoVazio(dum) ? "null" : "'" + dum + "'").append(", ");
                    buf.append("cid_codigo = ").append(Funcoes.textoVazio(cidade) ? "null" : cidade).append(", ");
                    buf.append("pac_fax = ").append("'").append(fax).append("', ");
                    buf.append("pac_celular = ").append("'").append(celular).append("', ");
                    buf.append("pac_fonecomercial = ").append("'").append(foneComercial).append("', ");
                    buf.append("pac_fone = ").append("'").append(fone).append("', ");
                    buf.append("pac_cep = ").append("'").append(cep).append("', ");
                    buf.append("pac_complemento = ").append("'").append(complemento).append("', ");
                    buf.append("pac_endereco = ").append("'").append(endereco).append("', ");
                    buf.append("pac_numeroendereco = ").append("'").append(numeroEndereco).append("', ");
                    buf.append("pac_email = ").append("'").append(email).append("', ");
                    buf.append("pac_anomes = ").append("'").append(tipoIdade).append("', ");
                    buf.append("pac_idade = ").append(idade).append(", ");
                    buf.append("con_codigo = ").append(convenio).append(", ");
                    buf.append("med_conselho = ").append(Funcoes.textoVazio(medicoConselho) ? "null" : "'" + medicoConselho + "'").append(", ");
                    buf.append("med_crm = ").append(Funcoes.textoVazio(medicoCrm) ? "null" : "'" + medicoCrm + "'").append(", ");
                    buf.append("med_uf = ").append(Funcoes.textoVazio(medicoUf) ? "null" : "'" + medicoUf + "'").append(", ");
                    buf.append("pac_fonecontato = ").append("'").append(foneContato).append("', ");
                    buf.append("pac_nomecontato = ").append("'").append(nomeContato).append("', ");
                    buf.append("pac_mae = ").append("'").append(mae).append("', ");
                    buf.append("pac_pai = ").append("'").append(pai).append("', ");
                    buf.append("pac_maladireta = ").append(malaDireta);
                    buf.append(" where fil_codigo = ").append(filial);
                    buf.append(" and pac_codigo = ").append(codigo);
                }
                st.execute(buf.toString());
                // For an existing patient the stored code is passed both as code and as origin
                // code, and the flags say it is not new.
                Util.gravaAutoCopiaPaciente(filial, codigo, codigo, false, st);
                Util.exportaWebPaciente(filial, codigo, false, st1);
            }

            logger.log(Level.INFO, codigo);

            // The reply confirms success and returns the local patient code under codigoEvtevex,
            // which the client later uses as paciente in criarLote.
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("parametros");

            xml.abrir("parametro");
            xml.escrever("nome", "sucesso");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true");
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "codigoEvtevex");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", codigo);
            xml.fechar("parametro");

            xml.fechar("parametros");
            // arquivaSQL runs only after the write and both export calls succeed, so a failure in
            // any of them goes to anulaSQL instead.
            conexao.arquivaSQL();

            return montaXmlRetorno(versao, "enviarPaciente", xml.getXML());

        } catch (SQLException e) {
            try {
                conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            tmp.append(buf.toString());

            return "<erro>Erro ao receber o paciente \"" + nome + "\"</erro>" +
                    "<messagem>" + tmp.toString() + "</mensagem>";
        } catch (Exception e) {
            try {
                conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }

            return "<erro>Erro ao receber o paciente \"" + nome + "\"</erro>" +
                    "<messagem>" + tmp.toString() + "</mensagem>";
        } finally {
            // Both statements are closed on every path, including the early error returns.
            conexao.fecharStatement(st);
            conexao.fecharStatement(st1);
        }
    }

	
	/**
	 * Version 1.0 of criarLote. It creates or reuses a lot, then for each requisition computes
	 * prices and delivery dates exam by exam, writes the requisition, its lot link and its exams,
	 * exports them and collects labels. Everything runs under one arquivaSQL at the end, so a
	 * failure in any requisition reverts the whole lot.
	 */
	private String criarLoteVersao1_0(String chave, String[] parametros){
		String filial = pegaFilialChave(chave);
		String convenio = pegaConvenioChave(chave);
		boolean semEtiquetas = false;
		
		String codigoLote = "";
		String dataLote = "";
			
		//Parametros do lote
		String requisicoes[] = new String[0];
		
		String destino = "";
		String coleta = "";
			
		//XML de retorno
		XMLStringBuilder xml = new XMLStringBuilder();
		//Resultsets
		ResultSet rs = null;
	
		//Separar os parametros
		for(String s : parametros){
			// Parameters are matched by name without case; the last lote, data or requisicoes
			// value sent wins.
			if(StringUtil.getValor(s, "nome").equalsIgnoreCase("lote") ){ 
				codigoLote = StringUtil.getValor(s, "valor");
			}else if(StringUtil.getValor(s, "nome").equalsIgnoreCase("data")){
				dataLote = StringUtil.getValor(s, "valor");
			}else if(StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicoes")){
				// Each <requisicao> element of the list becomes one entry; the third argument is
				// passed as true to StringUtil.getValores.
				requisicoes = StringUtil.getValores(StringUtil.getValor(s, "valor"), "requisicao", true);
			}
		}	
		
		
		// A lot with no requisitions is refused before any database access.
		if(requisicoes.length == 0){
			logger.log(Level.INFO, "Erro ao receber lote do convenio " + convenio + " na filial " + filial + " - Nenhuma requisicao localizada");
			return "<erro> Erro ao receber lote do convênio</erro>";
		}
		
		// The receipt time is captured once and appended to the client's lot date when the lot row
		// is created.
		String hora = Funcoes.formataData("HH:mm:ss", new Date());
		
		logger.log(Level.INFO, "Recebendo " + requisicoes.length + " requisicoes do convenio " + convenio + " na filial " + filial + " no lote " + codigoLote);
		
		//vai comecar a gerar requisicao
		Statement st = conexao.getStatement();
		
		try {	
			//pegar dados do convenio
			StringBuilder buf = new StringBuilder();
							
			// The agreement row supplies the label flag and the collection and destination codes.
			// With no row these stay false and "" and are written as empty quoted text.
			buf.append("select con_apoiosemetiqueta, des_codigo, col_codigo from convenios where fil_codigo = ");
			buf.append(filial);
			
			buf.append(" and con_codigo = ");
			buf.append(convenio);
			rs = conexao.executeQuery(st, buf.toString());
					
			if(rs.next()){
				semEtiquetas = rs.getBoolean("con_apoiosemetiqueta");
				destino = rs.getString("des_codigo");
				coleta = rs.getString("col_codigo");
			}
					
			boolean criarLote = true;
					
			// A blank lot code creates a lot row with a null lot_codigo, and each requisition is
			// linked with a null lot number too.
			if(Funcoes.textoVazio(codigoLote)){
				//codigo do lote veio vazio, SEMPRE cria um novo lote
				criarLote = true;
			}else{
				buf.delete(0, buf.length());
						
				buf.append("select lot_codigo from loteapoio where fil_codigo = ");
				buf.append(filial);
				buf.append(" and con_codigo = ");
				buf.append(convenio);
				buf.append(" and lot_codigo = ");
				// numeroDB parses the lot code as a long; non-numeric text throws here and the
				// whole call ends in the catch with the stack trace.
				buf.append(numeroDB(codigoLote));
						
				rs = conexao.executeQuery(st, buf.toString());
				
				// A lot that already exists is reused, so sending the same lot code twice appends
				// the new requisitions to it.
				if(rs.next()){
					//Lote ja existe, nao precisa criar
					criarLote = false;
				}else{
					criarLote = true;
				}
			}
					
			if(criarLote){
				buf.delete(0, buf.length());
						
				buf.append("insert into loteapoio(fil_codigo, con_codigo, lot_codigo, lot_datahora) values (");
				buf.append(filial);
				buf.append(", ");
				buf.append(convenio);
				buf.append(", ");
				buf.append(Funcoes.textoVazio(codigoLote) ? "null" : numeroDB(codigoLote));
				buf.append(", '");
				// lot_datahora is the client's date text, a space, then the server's HH:mm:ss of
				// receipt.
				buf.append(StringUtil.textoDB(dataLote) + " " + hora);
				buf.append("')");
						
				logger.log(Level.INFO, buf.toString());
						
				conexao.execute(filial, st, buf.toString());
						
				logger.log(Level.INFO, "Lote criado com sucesso");
			}
					
			// The reply is built while requisitions are processed, but it is only returned after
			// arquivaSQL succeeds; any failure replaces it with an error text.
			xml.abrir("parametros");
		
			xml.abrir("parametro");
			
			xml.escrever("nome", "sucesso");
			xml.escrever("tipo", "boolean");
			xml.escrever("valor", "true");
			
			xml.fechar("parametro");
					
			xml.abrir("parametro");
			
			xml.escrever("nome", "requisicoes");
			xml.escrever("tipo", "lista");
			
					
			xml.abrir("valor");	
					
			StringBuilder bui = new StringBuilder();
			//prever data de entrega
			Calendar c = Calendar.getInstance();
					
			for(String r : requisicoes){
				// The requisition code is drawn before the exams because the price calculation
				// below takes it as an argument.
				String codigoRequisicao = DBUtil.getSequencia(st, "requisicao", filial);
						
						
				String dataRequisicao = StringUtil.getValor(r, "data");
				String codigoRequisicaoApoio = StringUtil.getValor(r, "codigo");
				// In version 1.0 each exam is an <examerequisicao> element with codigo and
				// material children.
				String[] exames = StringUtil.getValores(StringUtil.getValor(r, "exames"), "examerequisicao", true);
				
				//Data maxima de previsao de entrega
				Date dataMaxPrevisao = c.getTime();
				double totalRequisicao = 0;
				
				int cont = 0;
						
				ArrayList<String> insertExames = new ArrayList<String>();
						
				//loop nos exames
				for(String exame : exames){
					// Three statements per exam, closed at the end of the iteration or by
					// abandonaLote if a lookup fails.
					Statement st1 = conexao.getStatement();
					Statement st2 = conexao.getStatement();
					Statement st3 = conexao.getStatement();
					String codigoExame = StringUtil.getValor(exame, "codigo");
					String codigoMaterial = StringUtil.getValor(exame, "material");
							
					//Recuperar dados do exame
					DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(convenio), st1);
					
					if(dadosConvenio == null){
						return abandonaLote("<erro>Não foi possível recuperar dados do convênio " + convenio + " </erro>", st1, st2, st3);
					}
					
					// The material code must be numeric; text such as "A1" throws
					// NumberFormatException, which reverts the lot through the outer catch.
					DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codigoMaterial), st1);
					
					if(dadosMaterial == null){
						return abandonaLote("<erro>Não foi possível recuperar dados do material " + codigoMaterial + " </erro>", st1, st2, st3);
					}
					
					DadosExames dadosExame = ExameUtil.getDadosExame(filial, codigoExame, dadosMaterial, st1);
					
					if(dadosExame == null){
						return abandonaLote("<erro>Não foi possível recuperar dados do exame " + codigoExame + " com o material " + codigoMaterial + " </erro>", st1, st2, st3);
					}
			
					// Fills the price fields of dadosExame (exam value, CH, material value, cost,
					// UCO, porte) that the insert below reads, using the requisition code and the
					// exam's method.
					ExameUtil.calculaPrecoExame(filial, dadosExame, dadosMaterial, dadosConvenio, false, false, false, Integer.valueOf(Integer.parseInt(codigoRequisicao)), null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
					
					// A null date leaves the maximum untouched, but the exam insert still formats
					// it into exr_dataentregaprev.
					Date dataPrevisao = ExameUtil.calculaDataEntrega(filial, dadosExame.getCodPrazo(), codigoExame, codigoMaterial, convenio, st3);
					
					if(dataPrevisao != null && dataPrevisao.after(dataMaxPrevisao)){
						dataMaxPrevisao = dataPrevisao;
					}
							
					// The requisition total is the plain sum of exam values. For example, exams
					// priced 30.00 and 12.50 give 42.5 before limpaDecimal formats it.
					totalRequisicao += dadosExame.getValorExame().doubleValue();
							
					//Inserir o exame no banco
					bui.setLength(0);
													
					bui.append("insert into examerequisicao (fil_codigo, req_codigo, exr_situacao, exr_vlrexame, exr_vlrchexame, exr_dataentregaprev, ");
					bui.append("exr_vlrch, met_codigo, exa_codigo, mco_codigo, usr_codigo, exr_vlrmaterial, exr_data, exr_autorizar, exr_naofaturar, exr_ordem, ");
					bui.append("exr_valorcusto, exr_valoruco, exr_valorporte, exr_porte, exr_excluido, exr_urgente, exr_custosimples) values (");
					
					bui.append(filial).append(", ");
					bui.append(codigoRequisicao).append(", ");
					// Every exam starts in situation F, and the history insert below records the
					// same situation for the same user.
					bui.append("'").append("F").append("', ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame()))).append(", ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
					bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataPrevisao)).append("', ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
					bui.append(dadosExame.getCodMetodo()).append(", ");
					bui.append("'").append(StringUtil.textoDB(codigoExame)).append("', ");
					bui.append(codigoMaterial).append(", ");
					bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorMaterial()))).append(", ");
					bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
					bui.append("false, ");
					bui.append("false, ");
					// cont numbers the exams 0, 1, 2… in the order the client listed them.
					bui.append(cont).append(", ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto()))).append(", ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco()))).append(", ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte()))).append(", ");
							
					// porte is written quoted when present and as SQL null otherwise.
					if(dadosExame.getPorte() != null){
						bui.append("'").append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getPorte()))).append("'");
					}else{
						bui.append("null");
					}
					bui.append(", false, false,");
					// The last column is exr_custosimples, computed by RequisicaoService for this
					// exam, material and branch.
					bui.append(requisicaoService.valorExameCustoSimples(codigoExame, codigoMaterial, filial));
					bui.append(")");
					insertExames.add(bui.toString());
						
					//Colocar historico de situacao do exame
					bui.setLength(0);
						
					// Each exam gets a situation-history row stamped with the current MM/dd/yyyy
					// HH:mm, queued right after its exam insert.
					bui.append("insert into examerequisicaosituacoes(fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo, ers_situacao, ers_datahora) values (");
					bui.append(filial).append(", ");
					bui.append(codigoRequisicao).append(", ");
					bui.append("'").append(StringUtil.textoDB(codigoExame)).append("', ");
					bui.append(codigoMaterial).append(", ");
					bui.append("'").append(StringUtil.textoDB(ParametrosLocais.getParametro("usuarioPadraoRMI"))).append("', ");
					bui.append("'").append("F").append("', ");
					bui.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("')");
							
					insertExames.add(bui.toString());
							
					cont++;
							
					conexao.fecharStatement(st1);
					conexao.fecharStatement(st2);
					conexao.fecharStatement(st3);
				}
						
				//Escrever insert de requisicao
				bui.setLength(0);
						
				bui.append("insert into requisicao (fil_codigo, req_codigo, col_codigo, des_codigo, con_codigo, med_uf, med_conselho, med_crm, ");
				bui.append("pac_codigo, req_data, req_dtfatura, req_dataentregaprev, req_total, req_totpago, req_horaentregaprev, req_horafatura, req_hora, ");
				bui.append("req_anomes, req_idade, req_senhaweb, usr_codigo, est_codigo, req_vlracrescimo, req_acrescimo, req_vlrdesconto, req_desconto, ");
				bui.append("req_telacoleta, req_datarequisicao, req_vlrmateriais, req_vlrexames, usr_codabertura, req_codigoapoiado, req_excluida) values (");
						
				bui.append(filial).append(",");
				bui.append(codigoRequisicao).append(",");
				bui.append("'").append(coleta).append("',");
				bui.append("'").append(destino).append("',");
				bui.append(convenio).append(",");
				bui.append("'").append(ParametrosLocais.getParametro("medicoUFPadraoRMI")).append("', ");
				bui.append("'").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("', "); 
				bui.append("'").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI")).append("', ");
				// The patient code is parsed as a long, so it must be a local patient code such as
				// the codigoEvtevex returned by enviarPaciente.
				bui.append(numeroDB(StringUtil.getValor(r, "paciente"))).append(", ");
				bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
				// Billing date and time are the lot's clock reading; the forecast time comes from
				// the latest exam date, or from now when no exam gave a later one.
				bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
				bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataMaxPrevisao)).append("', ");
				bui.append(Funcoes.limpaDecimal(String.valueOf(totalRequisicao))).append(", ");
				bui.append("0, ");
				bui.append("'").append(Funcoes.formataData("HH:mm:ss", dataMaxPrevisao)).append("', ");
				bui.append("'").append(Funcoes.formataData("HH:mm:ss", c.getTime())).append("', ");
				bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "hora"))).append("', ");
				bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "tipoIdade"))).append("', ");
						
				bui.append(numeroDB(StringUtil.getValor(r, "idade"))).append(", ");
						
				bui.append("'").append(Funcoes.gerarSenhaWeb()).append("', ");
				bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
				// The station code from local settings is written unquoted, so it must be numeric.
				bui.append(ParametrosLocais.getParametro("estacaoPadraoRMI")).append(", ");
				bui.append("0, ");
				bui.append("0, ");
				bui.append("0, ");
				bui.append("0, ");
				bui.append("false, ");
				bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
				bui.append("0, ");
				bui.append("0, ");
				bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
				bui.append("'").append(StringUtil.textoDB(codigoRequisicaoApoio)).append("'");
				bui.append(", false)");
						
				logger.log(Level.INFO, bui.toString());
				
				conexao.execute(filial, st, bui.toString());
						
				//Colocar requisicao no lote
				bui.setLength(0);
						
				// The requisition is linked to the lot number sent by the client, or to null when
				// the lot code was blank.
				bui.append("insert into loteapoiorequisicao(fil_codigo, con_codigo, lot_codigo, req_codigo) values (");
				bui.append(filial).append(", ");
				bui.append(convenio).append(", ");
				bui.append(Funcoes.textoVazio(codigoLote) ? "null" : numeroDB(codigoLote)).append(", ");
				bui.append(codigoRequisicao);
				bui.append(")");
						
				logger.log(Level.INFO, bui.toString());
						
				conexao.execute(filial, st, bui.toString());
					
				//em seguida, insere os exames
				//se um dos insert falhar, cancela toda a transacao	
				for(String s : insertExames){
					logger.log(Level.INFO, s);
					conexao.execute(filial, st, s);
				}
						
				for(String exame : exames){
					String codigoExame = StringUtil.getValor(exame, "codigo");
					String codigoMaterial = StringUtil.getValor(exame, "material");
			
					// Only exams with a code and a numeric material are exported to the branches,
					// marked with "I" for both flags.
					if(!Funcoes.textoVazio(codigoExame) && Funcoes.isNumeric(codigoMaterial)){			
						ExportaFiliais.gravaRequisicao(Integer.parseInt(filial), Long.parseLong(codigoRequisicao), codigoExame, Integer.parseInt(codigoMaterial), "I", "I", conexao.getStatement());
					}
				}
				Util.exportaWebRequisicao(filial, codigoRequisicao, conexao.getStatement(), conexao.getStatement(),true);
					
				//Montar XML de retorno
				xml.abrir("requisicao");
							
				xml.escrever("codigo", codigoRequisicaoApoio);
				xml.escrever("codigoEvtevex", codigoRequisicao);
				
				// The label text is always generated, because its generation may have side
				// effects; semEtiquetas decides only whether it is sent to the client.
				String etiquetas = Impressao.getEtiquetaColetaApoio(filial, codigoRequisicao, conexao.getStatement(), conexao.getStatement(), conexao.getStatement(), true);
				
				if(!semEtiquetas){
					xml.escrever("etiqueta", StringUtil.textoXML(etiquetas));
				}
											
				xml.fechar("requisicao");
			}
					
			xml.fechar("valor");
		
			xml.fechar("parametro");
					
			xml.fechar("parametros");
					
			// One arquivaSQL covers the lot, every requisition, every exam and their exports, so
			// the lot is all-or-nothing.
			conexao.arquivaSQL();
		} catch (Exception ex) {
			try{
				conexao.anulaSQL();
			}catch(Exception e){
			}
			
			StringBuilder tmp = new StringBuilder();
			tmp.append(ex.getMessage()).append("\n");
			
			for(StackTraceElement s : ex.getStackTrace()){
				tmp.append(s.toString()).append("\n");
			}
					
			return "<erro>" + tmp.toString() + "</erro>";
		}finally{
			conexao.fecharStatement(st);
		}
			
		// The reply is labelled version 1.0 under the operation name criarLote.
		return montaXmlRetorno("1.0", "criarLote", xml.getXML());
	}

	
	private String numeroDB(String valor){
		// A null value becomes the SQL literal null. Anything else is trimmed and parsed as a
		// long, so " 007" becomes "7", while "" or "12a" throws NumberFormatException for the
		// caller's catch.
		if(valor == null){
			return "null";
		}
		return String.valueOf(Long.parseLong(valor.trim()));
	}

	// Aceita apenas literais SQL sem aspas: true, false, null ou um número. Vazio volta como veio.
	private static String literalDB(String valor){
		// Blank input is returned as it came, so each caller decides whether blank becomes null or
		// is left as is.
		if(Funcoes.textoVazio(valor)){
			return valor;
		}
		String v = valor.trim();
		// The three keywords pass through case-insensitively, with only the trim applied; for
		// example "TRUE" stays "TRUE".
		if(v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false") || v.equalsIgnoreCase("null")){
			return v;
		}
		// Any other text must parse as a BigDecimal and is returned in plain notation: "12.50"
		// stays "12.50", "1e3" becomes "1000", and "abc" throws NumberFormatException.
		return new java.math.BigDecimal(v).toPlainString();
	}

	// Desfaz o que ficou pendente no lote, fecha os statements do exame e devolve a mensagem.
	private String abandonaLote(String erro, Statement st1, Statement st2, Statement st3){
		// A failing anulaSQL is ignored so the three exam statements are still closed; the lot's
		// own statement is closed by the caller's finally.
		try{
			conexao.anulaSQL();
		}catch(Exception e){
		}
		conexao.fecharStatement(st1);
		conexao.fecharStatement(st2);
		conexao.fecharStatement(st3);
		return erro;
	}


    /**
     * Cria um novo lote e lanca um conjunto de requisicoes associado a ele
     * @param chave A chave de acesso do usuario que esta recebendo o lote.
     * @param parametros Array contendo os parametros do lote:
     *  - lote: A identificacao do lote no sistema do convenio
     *  - data: A data do lote no sistema
     *  - requisicoes: Lista de requisicoes para o lote, no seguinte formato:
     *      - requisicao
     *         - codigo: codigo da requisicao no sistema do convenio
     *         - paciente: codigo do paciente na requisicao
     *         - data: data da requisicao
     *         - hora: hora da requisicao
     *         - idade: idade do paciente
     *         - tipoIdade: tipo de idade
     *         - exames: lista de identificacao dos exames solicitados, no formato:
     *            - exame:
     *               - codigoExame: codigo do exame
     *               - codigoMaterial: codigo do material do exame
     *               - descricaoMaterial: descricao do material do exame
     * @return Uma lista de parametros da criacao do lote, no seguinte formato:
     *  - sucesso: "true" se o processamento passou sem erro
     *  - requisicoes: Lista de requisicoes processadas, no seguinte formato:
     *      - requisicao
     *         - codigo: A identificacao desta requisicao no sistema do convenio
     *         - codigoEvtevex: O numero de atendimento no sistema Evtevex
     *         - etiqueta: [OPCIONAL] O conteudo da etiqueta para identificar esta requisicao
     *  Em caso de erro, retorna o texto do erro entre tags "erro".
     */
    private String criarLoteVersao1_1(String chave, String[] parametros) {
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);

        // Read from con_apoiosemetiqueta; when true, labels are still generated but left out of
        // the reply.
        boolean semEtiquetas = false;  //indica que o convenio nao usa etiquetas de apoio
        String codigoLote = "";
        String dataLote = "";
        String[] requisicoes = new String[]{};
        String destino = "";
        String coleta = "";

        XMLStringBuilder xml = new XMLStringBuilder();

        // Parsing matches the 1.0 version; only the shape of each exam element differs.
        for (String s: parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("lote")) {
                codigoLote = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("data")) {
                dataLote = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicoes")) {
                requisicoes = StringUtil.getValores(StringUtil.getValor(s, "valor"), "requisicao", true);
            }
        }

        if (requisicoes.length == 0) {
            logger.log(Level.INFO, "Erro ao receber lote do convenio " + convenio + " na filial " + filial +
                                   " - Nenhuma requisicao localizada");
            return "<erro> Erro ao receber lote do convênio</erro>";
        }

        // As in version 1.0, the receipt time is appended to the client's lot date when a new lot
        // row is created.
        String hora = Funcoes.formataData("HH:mm:ss", new Date());

        logger.log(Level.INFO, "Recebendo " + requisicoes.length + " requisicoes do convenio " + convenio + " na filial " +
                               filial + " no lote " + codigoLote);

        Statement st = conexao.getStatement();

        try {
            StringBuilder buf = new StringBuilder();

            buf.append("select con_apoiosemetiqueta, des_codigo, col_codigo from convenios where fil_codigo = ");
            buf.append(filial);
            buf.append(" and con_codigo = ");
            buf.append(convenio);

            ResultSet rs = conexao.executeQuery(st, buf.toString());

            if (rs.next()) {
                semEtiquetas = rs.getBoolean("con_apoiosemetiqueta");
                destino = rs.getString("des_codigo");
                coleta = rs.getString("col_codigo");
            }

            boolean criarLote = true;

            // A blank lot code skips the lookup and always creates a lot with null lot_codigo.
            if (!Funcoes.textoVazio(codigoLote)) {
                buf.delete(0, buf.length());
                buf.append("select lot_codigo from loteapoio where fil_codigo = ");
                buf.append(filial);
                buf.append(" and con_codigo = ");
                buf.append(convenio);
                buf.append(" and lot_codigo = ");
                buf.append(numeroDB(codigoLote));

                rs = conexao.executeQuery(st, buf.toString());

                if (rs.next()) {
                    criarLote = false;
                } else {
                    criarLote = true;
                }
            }

            if (criarLote) {
                buf.delete(0, buf.length());
                buf.append("insert into loteapoio(fil_codigo, con_codigo, lot_codigo, lot_datahora) values (");
                buf.append(filial);
                buf.append(", ");
                buf.append(convenio);
                buf.append(", ");
                buf.append(Funcoes.textoVazio(codigoLote) ? "null" : numeroDB(codigoLote));
                buf.append(", '");
                buf.append(StringUtil.textoDB(dataLote) + " " + hora);
                buf.append("')");

                logger.log(Level.INFO, buf.toString());

                conexao.execute(filial, st, buf.toString());
                logger.log(Level.INFO, "Lote criado com sucesso");
            }

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "sucesso");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true");
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "requisicoes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");

            StringBuilder bui = new StringBuilder();

            //data inicial de calculo de previsao da entrega
            Calendar c = Calendar.getInstance();

            //lanca todas as requisicoes recebidas
            for (String r: requisicoes) {
                String codigoRequisicao = DBUtil.getSequencia(st, "requisicao", filial);
                String dataRequisicao = StringUtil.getValor(r, "data");
                String codigoRequisicaoApoio = StringUtil.getValor(r, "codigo"); //codigo da requisicao do convenio

                // Version 1.1 exams are <exame> elements with codigoExame, codigoMaterial and an
                // optional descricaoMaterial, unlike the examerequisicao elements of 1.0.
                String[] exames = StringUtil.getValores(StringUtil.getValor(r, "exames"), "exame", true);

                // The forecast starts at now and only later exam dates replace it, so the
                // requisition carries the latest date among its exams.
                Date dataMaxPrevisao = c.getTime();
                double totalRequisicao = 0;
                int cont = 0;

                ArrayList<String> insertExames = new ArrayList<String>();

                //insere os exames na requisicao
                for (String exame: exames) {
                    Statement st1 = conexao.getStatement();
                    Statement st2 = conexao.getStatement();
                    Statement st3 = conexao.getStatement();

                    String codigoExame = StringUtil.getValor(exame, "codigoExame");
                    String codigoMaterial = StringUtil.getValor(exame, "codigoMaterial");
                    String descricaoMaterial = StringUtil.getValor(exame, "descricaoMaterial");

                    // Each lookup failure reverts the lot and closes the exam's statements through
                    // abandonaLote.
                    DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(convenio), st1);

                    if (dadosConvenio == null) {
                        return abandonaLote("<erro>Não foi possível recuperar dados do convênio " + convenio + " </erro>", st1, st2, st3);
                    }

                    DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codigoMaterial), st1);

                    if (dadosMaterial == null) {
                        return abandonaLote("<erro>Não foi possível recuperar dados do material " + codigoMaterial + " </erro>", st1, st2, st3);
                    }

                    DadosExames dadosExame = ExameUtil.getDadosExame(filial, codigoExame, dadosMaterial, st1);

                    if (dadosExame == null) {
                        return abandonaLote("<erro>Não foi possível recuperar dados do exame " + codigoExame + " com o material " +
                               codigoMaterial + " </erro>", st1, st2, st3);
                    }

                    //calcula o preco do exame, para jogar a CH e o preco do material na requisicao
                    ExameUtil.calculaPrecoExame(filial, dadosExame, dadosMaterial, dadosConvenio, false, false,
                                                false, Integer.parseInt(codigoRequisicao), null,
                                                Integer.parseInt(dadosExame.getCodMetodo()));

                    Date dataPrevisao = ExameUtil.calculaDataEntrega(filial, dadosExame.getCodPrazo(), codigoExame,
                                                                     codigoMaterial, convenio, st3);

                    if (dataPrevisao != null) {
                        if (dataPrevisao.after(dataMaxPrevisao)) {
                            dataMaxPrevisao = dataPrevisao;
                        }
                    }

                    totalRequisicao += dadosExame.getValorExame().doubleValue();

                    // As in 1.0, exam inserts are queued until the requisition row, which needs
                    // the total and the latest forecast, is written.
                    bui.setLength(0);
                    bui.append("insert into examerequisicao (fil_codigo, req_codigo, exr_situacao, exr_vlrexame, exr_vlrchexame, exr_dataentregaprev, ");
                    bui.append("exr_vlrch, met_codigo, exa_codigo, mco_codigo, usr_codigo, exr_vlrmaterial, exr_data, exr_autorizar, exr_naofaturar, exr_ordem, ");
                    // Version 1.1 stores exr_descricaomaterial in place of the exr_urgente column
                    // that version 1.0 sets to false.
                    bui.append("exr_valorcusto, exr_valoruco, exr_valorporte, exr_porte, exr_descricaomaterial, exr_excluido, exr_custosimples");
                    bui.append(") values (");
                    bui.append(filial).append(", ");
                    bui.append(codigoRequisicao).append(", ");
                    bui.append("'").append("F").append("', ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
                    bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataPrevisao)).append("', ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
                    bui.append(dadosExame.getCodMetodo()).append(", ");
                    bui.append("'").append(StringUtil.textoDB(codigoExame)).append("', ");
                    bui.append(codigoMaterial).append(", ");
                    bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorMaterial()))).append(", ");
                    bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
                    bui.append("false, ");
                    bui.append("false, ");
                    bui.append(cont).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte()))).append(", ");

                    if (dadosExame.getPorte() != null) {
                        bui.append("'").append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getPorte()))).append("', ");
                    } else {
                        bui.append("null, ");
                    }

                    // A blank description is stored as null; otherwise it passes through textoDB
                    // and is quoted.
                    bui.append(Funcoes.textoVazio(descricaoMaterial) ? "null" : "'" + StringUtil.textoDB(descricaoMaterial)  + "'");

                    bui.append(", false, ");
                    bui.append(requisicaoService.valorExameCustoSimples(codigoExame, codigoMaterial, filial));
                    bui.append(")");

                    insertExames.add(bui.toString());

                    // cont gives the exam order 0, 1, 2… as listed by the client.
                    cont++;

                    bui.setLength(0);
                    bui.append("insert into examerequisicaosituacoes(fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo, ers_situacao, ers_datahora) values (");
                    bui.append(filial).append(", ");
                    bui.append(codigoRequisicao).append(", ");
                    bui.append("'").append(StringUtil.textoDB(codigoExame)).append("', ");
                    bui.append(codigoMaterial).append(", ");
                    bui.append("'").append(StringUtil.textoDB(ParametrosLocais.getParametro("usuarioPadraoRMI"))).append("', ");
                    bui.append("'").append("F").append("', ");
                    bui.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("')");

                    insertExames.add(bui.toString());

                    conexao.fecharStatement(st1);
                    conexao.fecharStatement(st2);
                    conexao.fecharStatement(st3);
                }

                //insere o atendimento
                bui.setLength(0);
                // Same requisition columns and defaults as version 1.0.
                bui.append("insert into requisicao (fil_codigo, req_codigo, col_codigo, des_codigo, con_codigo, med_uf, med_conselho, med_crm, ");
                bui.append("pac_codigo, req_data, req_dtfatura, req_dataentregaprev, req_total, req_totpago, req_horaentregaprev, req_horafatura, req_hora, ");
                bui.append("req_anomes, req_idade, req_senhaweb, usr_codigo, est_codigo, req_vlracrescimo, req_acrescimo, req_vlrdesconto, req_desconto, ");
                bui.append("req_telacoleta, req_datarequisicao, req_vlrmateriais, req_vlrexames, usr_codabertura, req_codigoapoiado, req_excluida) values (");
                bui.append(filial).append(",");
                bui.append(codigoRequisicao).append(",");
                bui.append("'").append(coleta).append("',");
                bui.append("'").append(destino).append("',");
                bui.append(convenio).append(",");
                bui.append("'").append(ParametrosLocais.getParametro("medicoUFPadraoRMI")).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI")).append("', ");
                bui.append(numeroDB(StringUtil.getValor(r, "paciente"))).append(", ");
                bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataMaxPrevisao)).append("', ");
                bui.append(Funcoes.limpaDecimal(String.valueOf(totalRequisicao))).append(", ");
                bui.append("0, ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", dataMaxPrevisao)).append("', ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", c.getTime())).append("', ");
                bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "hora"))).append("', ");
                bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "tipoIdade"))).append("', ");
                bui.append(numeroDB(StringUtil.getValor(r, "idade"))).append(", ");
                bui.append("'").append(Funcoes.gerarSenhaWeb()).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                bui.append(ParametrosLocais.getParametro("estacaoPadraoRMI")).append(", ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("false, ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                bui.append("'").append(StringUtil.textoDB(codigoRequisicaoApoio)).append("'");
                bui.append(", false)");

                logger.log(Level.INFO, bui.toString());
                conexao.execute(filial, st, bui.toString());

                //insere a requisicao no lote
                bui.setLength(0);
                bui.append("insert into loteapoiorequisicao(fil_codigo, con_codigo, lot_codigo, req_codigo) values (");
                bui.append(filial);
                bui.append(", ");
                bui.append(convenio);
                bui.append(", ");
                bui.append(Funcoes.textoVazio(codigoLote) ? "null" : numeroDB(codigoLote));
                bui.append(", ");
                bui.append(codigoRequisicao);
                bui.append(")");

                logger.log(Level.INFO, bui.toString());
                // The lot link is written before the exam rows, in the same order as version 1.0.
                conexao.execute(filial, st, bui.toString());

                //insere os exames
                for (String s: insertExames) {
                    logger.log(Level.INFO, s);
                    conexao.execute(filial, st, s);
                }

                //exporta os exames recebidos para as filiais
                for (String exame: exames) {
                    String codigoExame = StringUtil.getValor(exame, "codigoExame");
                    String codigoMaterial = StringUtil.getValor(exame, "codigoMaterial");

                    // Only exams with a code and a numeric material are exported to the branches.
                    if (!Funcoes.textoVazio(codigoExame) && Funcoes.isNumeric(codigoMaterial)) {
                        ExportaFiliais.gravaRequisicao(Integer.parseInt(filial),
                                                   Long.parseLong(codigoRequisicao),
                                                   codigoExame,
                                                   Integer.parseInt(codigoMaterial),
                                                   "I", "I",
                                                   conexao.getStatement());
                    }
                }

                //exporta a requisicao recem lancada para a web
                Util.exportaWebRequisicao(filial, codigoRequisicao, conexao.getStatement(),
                        conexao.getStatement(), true);

                xml.abrir("requisicao");
                xml.escrever("codigo", codigoRequisicaoApoio);
                xml.escrever("codigoEvtevex", codigoRequisicao);

                //manda a etiqueta da requisicao, se o convenio usa etiquetas
                String etiquetas = Impressao.getEtiquetaColetaApoio(filial, codigoRequisicao, conexao.getStatement(),
                        conexao.getStatement(), conexao.getStatement(), true);

                // The label is written XML-escaped through textoXML so its content cannot break
                // the reply structure.
                if (!semEtiquetas) {
                    xml.escrever("etiqueta", StringUtil.textoXML(etiquetas));
                }

                xml.fechar("requisicao");
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            //tudo ok, pode gravar
            conexao.arquivaSQL();
        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
            } catch (Exception e) {
            }

            StringBuilder tmp = new StringBuilder();
            tmp.append(ex.getMessage()).append("\n");

            for (StackTraceElement s: ex.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }

            return "<erro>" + tmp.toString() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }

        // The reply is labelled version 1.1.
        return montaXmlRetorno("1.1", "criarLote", xml.getXML());
    }


    private String getRequisicao(String chave, String[] parametros) {
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);

        String requisicao = "";

        // One statement for the single query; it is closed only on the success path.
        Statement st = conexao.getStatement();

        // The requisition code comes from the parameter named requisicao; without it the code
        // stays "" and exigeNumero rejects it.
        for (String s: parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicao")) {
                requisicao = StringUtil.getValor(s, "valor");
            }
        }

        logger.log(Level.INFO, "Obtendo informacoes de requisicao para o convenio " + convenio + " na filial " + filial);

        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();

        try {
            buf.append("select exa_codigo, mco_codigo, exr_situacao from examerequisicao where ");
            buf.append("fil_codigo = ").append(filial).append(" and ");
            // exigeNumero throws SQLException for a non-numeric code, which becomes an erro reply
            // before any query runs.
            buf.append("req_codigo = ").append(exigeNumero(requisicao)).append(" and (");
            buf.append("exr_situacao = '").append("C").append("' or ");
            buf.append("exr_situacao = '").append("I").append("' or ");
            buf.append("exr_situacao = '").append("E").append("'");

            // L is also listed when the general conference parameter is off, because only then
            // does an L exam count as ready for the client.
            if (!ParametrosGerais.getConferencia()) {
                buf.append(" or exr_situacao = '").append("L").append("'");
            }

            buf.append(")");
            // Exams flagged exr_excluido are never sent.
            buf.append(" and exr_excluido = false ");

            logger.log(Level.INFO, buf.toString());

            ResultSet rs = null;

            try {
                rs = st.executeQuery(buf.toString());

                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "exames");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");

                while (rs.next()) {
                    xml.abrir("examerequisicao");
                    xml.escrever("codigo", rs.getString("exa_codigo"));
                    xml.escrever("material", rs.getString("mco_codigo"));
                    xml.fechar("examerequisicao");
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            conexao.fecharStatement(st);
        } catch (SQLException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        }

        // Each matching exam is sent as code and material only; exr_situacao is selected but not
        // written.
        return montaXmlRetorno("1.0", "getRequisicao", xml.getXML());
    }


    /**
     * Sends the requisitions that have pending exportaapoio operations for table "requisicao";
     * each operation text is expected to hold <requisicao> elements with a codigo.
     */
    public String getRequisicoes(String chave) {

        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);

        Statement st = this.conexao.getStatement();
        // st reads the pending operations and st2 marks them exported inside getOperacao.
        Statement st2 = this.conexao.getStatement();
        this.logger.log(Level.INFO, "Obtendo informacoes de requisicao para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            buf.append(this.getOperacao(st, st2, filial, convenio, "requisicao"));
            String[] requisicoes = StringUtil.getValores(buf.toString(), "requisicao");

            // The buffer that held the operations is reused for the detail query.
            buf.delete(0, buf.length());

            buf.append("select a.req_codigoapoiado, a.req_codigo, a.sit_codigo, a.med_conselho, a.med_crm, ");
            buf.append("a.req_data, ");
            buf.append("a.req_dtfatura, a.req_urgente, a.req_dataentregaprev, a.req_dclinicos, a.req_obs, ");
            buf.append("a.req_totpago, a.req_total, a.med_uf, a.req_horaentregaprev, a.req_horafatura, a.req_hora, ");
            buf.append("a.req_gestante, a.req_dum, a.req_anomes, a.req_idade, a.req_avisarpaciente, ");
            buf.append("a.req_titular, a.req_altura, a.req_peso, ");
            buf.append("a.req_datarequisicao, a.req_neonato ");
            buf.append("from requisicao a ");
            buf.append("where a.fil_codigo = ");
            // The branch is checked for digits before going into the SQL; the requisition code is
            // bound per iteration through the placeholder.
            buf.append(exigeNumero(filial));
            buf.append(" and a.req_codigo = ?");
            buf.append(" and a.req_excluida = false ");
            PreparedStatement pst = this.conexao.getPreparedStatement(buf.toString());

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicoes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");

            for (String r : requisicoes) {
                String codigo = StringUtil.getValor(r, "codigo");
                // Codes that are not numeric are skipped silently.
                if (Funcoes.isNumeric(codigo)) {
                    pst.setInt(1, Integer.parseInt(codigo));
                    ResultSet rs = this.conexao.executeQuery(pst);
                    // The element is opened before the row check, so a requisition that is deleted
                    // or missing still yields an empty <requisicao/>.
                    xml.abrir("requisicao");
                    if (rs.next()) {

                        xml.escrever("codigoApoio", rs.getString("req_codigoapoiado"));
                        xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                        xml.escrever("situacao", rs.getString("sit_codigo"));
                        xml.escrever("medicoConselho", rs.getString("med_conselho"));
                        xml.escrever("medicoCrm", rs.getString("med_crm"));
                        xml.escrever("medicoUf", rs.getString("med_uf"));
                        xml.escrever("data", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_data")));
                        xml.escrever("dataFatura", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_dtfatura")));
                        // Flag columns are compared with "T"; any other value is sent as "false".
                        xml.escrever("urgente", rs.getString("req_urgente").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("dataEntregaPrevista", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_dataentregaprev")));
                        xml.escrever("dadosClinicos", rs.getString("req_dclinicos"));
                        xml.escrever("observacao", rs.getString("req_obs"));
                        xml.escrever("totalPago", rs.getString("req_totpago"));
                        xml.escrever("total", rs.getString("req_total"));
                        xml.escrever("horaEntregaPrevista", Funcoes.formataData("HH:mm", rs.getDate("req_horaentregaprev")));
                        xml.escrever("horaFatura", Funcoes.formataData("HH:mm", rs.getDate("req_horafatura")));
                        xml.escrever("hora", Funcoes.formataData("HH:mm", rs.getDate("req_hora")));
                        xml.escrever("gestante", rs.getString("req_gestante").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("dum", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_dum")));
                        xml.escrever("tipoIdade", rs.getString("req_anomes"));
                        xml.escrever("idade", rs.getString("req_idade"));
                        xml.escrever("avisarPaciente", rs.getString("req_avisarpaciente").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("titular", rs.getString("req_titular"));
                        xml.escrever("altura", rs.getString("req_altura"));
                        xml.escrever("peso", rs.getString("req_peso"));
                        xml.escrever("dataRequisicao", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_datarequisicao")));
                        // neonato is compared with the constant first, so a null column gives
                        // "false" instead of failing.
                        xml.escrever("neoNatal", "T".equalsIgnoreCase(rs.getString("req_neonato")) ? "true" : "false");

                    }
                    xml.fechar("requisicao");
                }
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            // Confirms the exported marks made by getOperacao; any failure before this reverts
            // them so the operations are offered again next time.
            this.conexao.arquivaSQL();

            return this.montaXmlRetorno("1.0", "getRequisicoes", xml.getXML());

        } catch (Exception ex) {
            try {
                this.conexao.anulaSQL();
            } catch (Exception ex2) {
            }
            return "<erro>Erro ao recuperar requisicoes.</erro><mensagem>" + ex.getMessage() + "</mensagem>";
        } finally {
            this.conexao.fecharStatement(st);
            this.conexao.fecharStatement(st2);
        }
    }


    private String getExameRequisicao(String chave, String versao, String[] parametros) {

        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);

        String requisicao = "";
        String exame = "";
        String material = "";
        Statement st = this.conexao.getStatement();

        // requisicao, exame and material come from parameters with those names.
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicao")) {
                requisicao = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("exame")) {
                exame = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("material")) {
                material = StringUtil.getValor(s, "valor");
            }
        }
        this.logger.log(Level.INFO, "Obtendo informacoes do exame " + exame + " na requisicao " + requisicao + " para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            // The result text comes from the database function pegaResultadoExame, and the method
            // description comes through the left join, so a missing method gives null.
            buf.append(" select pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
            buf.append(" a.exr_datadigita, a.met_codigo, b.met_descricao, a.exr_situacao ");
            buf.append(" from examerequisicao a ");
            buf.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
            buf.append(" where ");
            buf.append(" a.fil_codigo = ").append(exigeNumero(filial)).append(" and ");
            buf.append(" a.req_codigo = ?").append(" and ");
            buf.append(" a.exa_codigo = ?").append(" and ");
            buf.append(" a.mco_codigo = ?");
            buf.append(" and a.exr_excluido = false ");

            String xmlResultado = "";
            String dataResultado = "";
            String metodoResultado = "";
            String metodoDescricao = "";
            String situacaoExame = "";
            this.logger.log(Level.INFO, buf.toString());
            ResultSet rs = null;
            try {
                // requisicao, exame e material vem do cliente: passados como parametros da consulta
                PreparedStatement pst = this.conexao.getPreparedStatement(buf.toString());
                // requisicao and material must parse as int; a failure throws
                // NumberFormatException, which the outer catch returns as an error.
                pst.setInt(1, Integer.parseInt(requisicao));
                pst.setString(2, exame);
                pst.setInt(3, Integer.parseInt(material));
                rs = pst.executeQuery();
                if (rs.next()) {
                    // Version 1.0 converts the stored result through
                    // Resultado.getResultadoExportacao; version 1.1 sends it compacted with
                    // StringUtil.compactar. Other versions leave the result empty.
                    if (versao.equalsIgnoreCase("1.0")) {
                        xmlResultado = Resultado.getResultadoExportacao(rs.getString("exr_resultado"), true);
                    } else if (versao.equalsIgnoreCase("1.1")) {
                        xmlResultado = StringUtil.compactar(rs.getString("exr_resultado"));
                    }
                    // Without a matching row all fields stay "", and the reply still echoes the
                    // requested codes.
                    dataResultado = Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datadigita"));
                    metodoResultado = rs.getString("met_codigo");
                    metodoDescricao = rs.getString("met_descricao");
                    situacaoExame = rs.getString("exr_situacao");
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }


            xml.abrir("parametros");

            xml.abrir("parametro");
            xml.escrever("nome", "requisicao");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", requisicao);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "exame");
            xml.escrever("tipo", "texto");
            xml.escrever("valor", exame);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "material");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", material);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "dataResultado");
            xml.escrever("tipo", "Data");
            xml.escrever("valor", dataResultado);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "codigoMetodo");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", metodoResultado);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "descricaoMetodo");
            xml.escrever("tipo", "texto");
            xml.escrever("valor", metodoDescricao);
            xml.fechar("parametro");

            xml.abrir("parametro");
            // A partial exam (situation P) is sent without its result unless enviaExameParcial is
            // "true". For example, with the setting blank or "false", a P exam gets an empty
            // resultado; any other situation gets the stored result.
            if (situacaoExame.equalsIgnoreCase("P")
                    && (Funcoes.textoVazio(ParametrosLocais.getParametro("enviaExameParcial")) ||
                    ParametrosLocais.getParametro("enviaExameParcial").equalsIgnoreCase("false"))) {
                xml.escrever("nome", "resultado");
                xml.escrever("tipo", "xml");
                xml.escrever("valor", "");
                xml.fechar("parametro");
            } else {
                xml.escrever("nome", "resultado");
                xml.escrever("tipo", "xml");
                xml.escrever("valor", xmlResultado);
                xml.fechar("parametro");
            }


            xml.abrir("parametro");
            xml.escrever("nome", "situacao");
            xml.escrever("tipo", "texto");
            xml.escrever("valor", situacaoExame);
            xml.fechar("parametro");

            xml.abrir("parametro");
            // Tells the client whether this server sends partial results, so it can read an empty
            // result correctly.
            xml.escrever("nome", "considerarparcial");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true".equalsIgnoreCase(ParametrosLocais.getParametro("enviaExameParcial")) ? "true" : "false");
            xml.fechar("parametro");


            xml.fechar("parametros");

            // The statement is closed only on this path; errors return the message alone.
            this.conexao.fecharStatement(st);
        } catch (Exception e) {
            return "<erro>" + e.getMessage() + "</erro>";
        }
        // The reply is named getRequisicao, not getExameRequisicao, and carries the request
        // version.
        return this.montaXmlRetorno(versao, "getRequisicao", xml.getXML());
    }


    /**
     * Sends exam updates from the pending exportaapoio operations for table "examerequisicao".
     * Each operation names a requisition, exam and material, and an operation D reports a deletion
     * instead of the exam data.
     */
    public String getExamesRequisicao(String chave) {

        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);

        Statement st = this.conexao.getStatement();
        Statement st2 = this.conexao.getStatement();
        this.logger.log(Level.INFO, "Obtendo situacao/resultados de exames para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            // The pending operations are read and marked exported before the detail query is
            // prepared; arquivaSQL confirms the marks at the end.
            buf.append(this.getOperacao(st, st2, filial, convenio, "examerequisicao"));
            String[] exames = StringUtil.getValores(buf.toString(), "examerequisicao");

            buf.delete(0, buf.length());

            buf.append("select a.req_codigo, b.req_codigoapoiado, a.exr_situacao,  ");
            buf.append("a.exr_datamaterial, a.exr_datadigita, a.exr_dataassina, ");
            buf.append("a.exr_dataentregaprev, ");
            buf.append("a.exr_resposta, a.met_codigo, a.usr_codassina, ");
            buf.append("a.exa_codigo, a.mco_codigo, ");
            buf.append("a.exr_descricaomaterial, ");
            buf.append("a.exr_obs, a.exr_datacortesia, a.usr_codcortesia, ");
            buf.append("a.exr_data, a.exr_intervalojejum, ");
            buf.append("a.exr_codexameorigem, a.exr_codmatorigem ");
            buf.append("from examerequisicao a ");
            // The requisition is left-joined for the client's own code, but the req_excluida
            // filter drops exams whose requisition is deleted or missing.
            buf.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(exigeNumero(filial));
            buf.append(" and a.req_codigo = ?");
            buf.append(" and a.exa_codigo = ?");
            buf.append(" and a.mco_codigo = ?");
            buf.append(" and a.exr_excluido = false ");
            buf.append(" and b.req_excluida = false ");
            PreparedStatement pst = this.conexao.getPreparedStatement(buf.toString());

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicoes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");

            for (String s : exames) {
                String codigo = StringUtil.getValor(s, "codigo");
                String exame = StringUtil.getValor(s, "exame");
                String material = StringUtil.getValor(s, "material");
                String operacao = StringUtil.getValor(s, "operacao");
                // Both the requisition and the material must be numeric; other entries are skipped
                // without notice.
                if (Funcoes.isNumeric(codigo) && Funcoes.isNumeric(material)) {
                    pst.setInt(1, Integer.parseInt(codigo));
                    pst.setString(2, exame);
                    pst.setInt(3, Integer.parseInt(material));
                    // The detail query runs for every entry, although a deletion only uses the
                    // requisition lookup below.
                    ResultSet rs = this.conexao.executeQuery(pst);
                    // For D the exam row may already be gone, so the client's requisition code is
                    // read from requisicao directly and the exam is reported under
                    // requisicao_excluir.
                    if (!Funcoes.textoVazio(operacao) && operacao.equalsIgnoreCase("D")) {
                        StringBuilder bui = new StringBuilder();
                        bui.append("select req_codigoapoiado from requisicao where fil_codigo = ");
                        bui.append(filial);
                        bui.append(" and req_codigo = ");
                        bui.append(codigo);
                        // st2 is used here; it is free again because getOperacao finished its
                        // writes earlier.
                        ResultSet rDelete = this.conexao.executeQuery(st2, bui.toString());
                        if (rDelete.next()) {
                            xml.abrir("requisicao_excluir");
                            xml.escrever("codigoApoio", rDelete.getString("req_codigoapoiado"));
                            xml.escrever("exame", exame);
                            xml.escrever("material", material);
                            xml.fechar("requisicao_excluir");
                        }
                    } else {
                        // Other operations send the current exam state only when the exam and its
                        // requisition still exist.
                        if (rs.next()) {
                            xml.abrir("requisicao");
                            xml.escrever("codigoApoio", rs.getString("req_codigoapoiado"));
                            xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                            xml.escrever("exame", exame);
                            xml.escrever("material", material);
                            xml.escrever("situacao", rs.getString("exr_situacao"));
                            xml.escrever("dataMaterial", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datamaterial")));
                            xml.escrever("dataDigitacao", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datadigita")));
                            xml.escrever("dataAssinatura", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_dataassina")));
                            xml.escrever("dataEntregaPrevista", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_dataentregaprev")));
                            xml.escrever("resposta", rs.getString("exr_resposta"));
                            xml.escrever("metodo", rs.getString("met_codigo"));
                            xml.escrever("usuarioAssinatura", rs.getString("usr_codassina"));
                            xml.escrever("materialDescricao", rs.getString("exr_descricaomaterial"));
                            xml.escrever("observacao", rs.getString("exr_obs"));
                            xml.escrever("dataCortesia", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datacortesia")));
                            xml.escrever("usuarioCortesia", rs.getString("usr_codcortesia"));
                            xml.escrever("data", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_data")));
                            xml.escrever("tempoJejum", Funcoes.formataData("HH:mm", rs.getDate("exr_intervalojejum")));
                            xml.escrever("exameOrigem", rs.getString("exr_codexameorigem"));
                            xml.escrever("materialOrigem", rs.getString("exr_codmatorigem"));
                            xml.fechar("requisicao");
                        }
                    }
                }
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            // Confirms the exported marks only after the whole reply is built.
            this.conexao.arquivaSQL();

        } catch (SQLException e) {
            try {
                this.conexao.anulaSQL();
            } catch (Exception e2) {
            }

            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro>" + tmp.toString() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            this.conexao.fecharStatement(st);
            this.conexao.fecharStatement(st2);
        }
        // The reply is named getExameRequisicao and is labelled version 1.0.
        return this.montaXmlRetorno("1.0", "getExameRequisicao", xml.getXML());
    }


    private static String exigeNumero(String valor) throws SQLException {
        // The value is returned unchanged, so " 12" is rejected or accepted exactly as
        // Funcoes.isNumeric decides, not trimmed.
        if (!Funcoes.isNumeric(valor)) {
            throw new SQLException("Codigo invalido.");
        }
        return valor;
    }


    private String getOperacao(Statement st, Statement st2, String filial, String convenio, String tabela) throws SQLException {

        // Both codes are checked before use; tabela comes only from constants in the callers and
        // is quoted as it is.
        filial = exigeNumero(filial);
        convenio = exigeNumero(convenio);

        this.logger.log(Level.INFO, "Buscando novas atualizacoes para o convenio " + convenio + " na filial " + filial + " na tabela " + tabela);

        StringBuilder bui = new StringBuilder();
        StringBuilder buf = new StringBuilder();
        // Pending rows are those not yet exported or with a null flag, taken in epa_codigo order
        // so the client replays operations in the order they were recorded.
        bui.append("select epa_codigo, epa_operacao from exportaapoio where fil_codigo = ");
        bui.append(filial);
        bui.append(" and con_codigo = ");
        bui.append(convenio);
        bui.append(" and epa_tabela = ");
        bui.append("'").append(tabela).append("'");
        bui.append(" and (epa_exportado = false or epa_exportado is null) order by epa_codigo ");
        ResultSet rs = this.conexao.executeQuery(st, bui.toString());
        bui.delete(0, bui.length());
        // The same statement is reused for the next query, so the select must be fully read here
        // before anything else is run on st.
        while (rs.next()) {
            buf.delete(0, buf.length());
            // Each row is marked exported as it is read, through st2, while st still iterates the
            // result.
            buf.append("update exportaapoio set epa_exportado = true where fil_codigo = ");
            buf.append(filial);
            buf.append(" and epa_codigo = ");
            buf.append(rs.getString("epa_codigo"));
            this.logger.log(Level.INFO, buf.toString());
            this.conexao.execute(filial, st2, buf.toString());

            //Exclui lixos - todos que ja foram exportados a mais de 60 dias
            buf.delete(0, buf.length());
            // The cleanup of rows exported more than 60 days ago runs once per pending row; it
            // only deletes old exported rows, so a repeat has nothing new to remove.
            buf.append("delete from exportaapoio where fil_codigo = ");
            buf.append(filial);
            buf.append(" and con_codigo = ");
            buf.append(convenio);
            buf.append(" and epa_datahora < current_date - 60 and epa_exportado = true ");
            this.conexao.execute(filial, st2, buf.toString());

            // The operation texts are joined without separators; callers split the result by
            // element name with StringUtil.getValores.
            bui.append(rs.getString("epa_operacao"));
        }

        // The marks and deletions are not confirmed here; each caller decides with arquivaSQL or
        // anulaSQL.
        return bui.toString();
    }


	/**
	 * @param codigoFilial
	 *            Código da filial que possui o exame que deseja obter as
	 *            informações
	 * @param codigoConvenio
	 *            Código do convênio para obter o layout de apoio
	 * @param codigoExame
	 *            Código do exame que deseja obter as informações
	 * @param codigoMaterial
	 *            Código do material que deseja obter as informações do exame.
	 *            Se desejar todos os materiais do exame deixe este campo vazio
	 * @return Em caso de erro o XML conterá apenas a tag erro com a mensagem
	 */
	private XMLStringBuilder xmlExameVersao1_0(String codigoFilial, String codigoConvenio, String codigoExame, String codigoMaterial) {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			// Three statements supply the connections for the three nested prepared statements, so
			// the exam, material and model result sets can stay open at the same time.
			Statement st = conexao.getStatement();
			Statement st2 = conexao.getStatement();
			Statement st3 = conexao.getStatement();
			ResultSet rs;
			ResultSet rs2;
			ResultSet rs3;
			StringBuilder buf = new StringBuilder();
			String codigoLayout = "";
			logger.log(Level.INFO, "Obtendo xml do exame " + codigoExame + " para o convenio " + codigoConvenio + " na filial " + codigoFilial);
			// Pega o código do layout do convênio
			buf.append("select lay_codigoapoio from convenios where fil_codigo = ");
			// The apoio layout of the agreement selects which models are listed below.
			buf.append(numero(codigoFilial)).append(" and con_codigo = ").append(numero(codigoConvenio));
			rs = conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				// A null lay_codigoapoio is read by getInt as 0. With no agreement row the layout
				// stays "", and numero then rejects it when the first material is processed, so
				// the reply holds only an erro tag.
				codigoLayout = Integer.toString(rs.getInt("lay_codigoapoio"));
			}
			// Consulta o exame
			buf.setLength(0);
			buf.append("select a.exa_codigo, a.exa_descricao, a.exa_diagnostico, a.exa_interferencia ");
			buf.append("from exames a ");
			buf.append("where a.fil_codigo = ");
			buf.append(numero(codigoFilial));
			buf.append(" and exa_codigo = ?");
			// The exam code is text and is bound as a parameter; the branch code goes in only
			// after numero has parsed it.
			PreparedStatement psExame = st.getConnection().prepareStatement(buf.toString());
			psExame.setString(1, codigoExame);
			rs = psExame.executeQuery();
			xml.abrir("parametros");
			xml.abrir("parametro");
			xml.escrever("nome", "exame");
			xml.escrever("tipo", "xml");
			xml.abrir("valor");
			// An unknown exam leaves valor empty rather than giving an error.
			if (rs.next()) {
				xml.abrir("exame");
				xml.escrever("codigo", rs.getString("exa_codigo"));
				xml.escrever("descricao", StringUtil.tratarEntidadesHTML(rs.getString("exa_descricao")));
				// Line breaks stored as <br> in the diagnosis are sent as newline characters.
				xml.escrever("diagnostico", StringUtil.tratarEntidadesHTML(rs.getString("exa_diagnostico")).replaceAll("<br>", "\n"));
				// Pega os materiais do exame
				xml.abrir("materiais");
				// Consulta o material de coleta do exame
				buf.setLength(0);
				buf
						.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
				buf
						.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
				buf
						.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
				buf
						.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
				buf
						.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
				buf
						.append("b.prz_descricao, c.met_descricao, d.mco_descricao, a.emc_proibidoapoio ");
				buf.append("from examematcoleta a ");
				buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
				buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
				buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
				buf.append("where a.fil_codigo = ");
				buf.append(numero(codigoFilial));
				buf.append(" and a.exa_codigo = ?");
				// A blank material lists every material of the exam; a given one must parse as a
				// number.
				if (!Funcoes.textoVazio(codigoMaterial)) {
					buf.append(" and a.mco_codigo = ").append(numero(codigoMaterial));
				}
				PreparedStatement psMaterial = st2.getConnection().prepareStatement(buf.toString());
				psMaterial.setString(1, rs.getString("exa_codigo"));
				rs2 = psMaterial.executeQuery();
				// Each material lists, under modelos, its result models for the agreement's apoio
				// layout.
				while (rs2.next()) {
					xml.abrir("material");
					xml.escrever("codigo", rs2.getString("mco_codigo"));
					xml.escrever("prazoEntrega", StringUtil.tratarEntidadesHTML(rs2
							.getString("prz_descricao")));
					xml.escrever("proibidoApoio", rs2.getBoolean("emc_proibidoapoio") ? "true"
							: "false");
					xml.abrir("modelos");
					// Conecta nos layouts solicitados
					buf.setLength(0);
					buf.append("select a.*, b.met_descricao from examelayoutmetodo a ");
					buf.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo");
					buf.append(" where a.fil_codigo = ").append(numero(codigoFilial)).append(" and ");
					buf.append(" a.exa_codigo = ? and ");
					// The material code is taken from the current material row and parsed again
					// through numero.
					buf.append(" a.mco_codigo = ").append(numero(rs2.getString("mco_codigo"))).append(
							" and ");
					buf.append(" a.lay_codigo = ").append(numero(codigoLayout));
					PreparedStatement psModelo = st3.getConnection().prepareStatement(buf.toString());
					psModelo.setString(1, rs2.getString("exa_codigo"));
					rs3 = psModelo.executeQuery();
					while (rs3.next()) {
						xml.abrir("modelo");
						xml.abrir("metodo");
						xml.escrever("codigo", rs3.getString("met_codigo"));
						xml.escrever("descricao", StringUtil.tratarEntidadesHTML(rs3
								.getString("met_descricao")));
						xml.fechar("metodo");
						xml.abrir("idade");
						xml.escrever("idadeInicio", rs3.getString("ela_idadeini"));
						xml.escrever("tipoIdadeInicio", rs3.getString("ela_idadeinitipo"));
						xml.escrever("idadeFim", rs3.getString("ela_idadefim"));
						xml.escrever("tipoIdadeFim", rs3.getString("ela_idadefimtipo"));
						xml.fechar("idade");
						// DialogoConfigurador.getAtributosParaExportacao converts the stored model
						// format for export.
						xml
								.escrever("formato", DialogoConfigurador.getAtributosParaExportacao(rs3
										.getString("elm_formato"), true));
						xml.fechar("modelo");
					}
					// Each inner prepared statement is closed before the next loop step opens
					// another on the same connection.
					psModelo.close();
					xml.fechar("modelos");
					xml.fechar("material");
				}
				psMaterial.close();
				xml.fechar("materiais");
				xml.fechar("exame");
			}
			psExame.close();
			xml.fechar("valor");
			xml.fechar("parametro");
			xml.fechar("parametros");
			conexao.fecharStatement(st3);
			conexao.fecharStatement(st2);
			conexao.fecharStatement(st);
		} catch (SQLException e) {
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		} catch (XMLStringBuilderException e) {
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		} catch (Exception e) {
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		}
		return xml;
	}


	/**
	 * @param codigoFilial
	 *            Código da filial que possui o exame que deseja obter as
	 *            informações
	 * @param codigoConvenio
	 *            Código do convênio para saber o prazo de entrega
	 * @param codigoExame
	 *            Código do exame que deseja obter as informações
	 * @param codigoMaterial
	 *            Código do material que deseja obter as informações do exame.
	 *            Se desejar todos os materiais do exame deixe este campo vazio
	 * @return Em caso de erro o XML conterá apenas a tag erro com a mensagem
	 */
	private XMLStringBuilder xmlExameVersao1_1(String codigoFilial, String codigoConvenio, String codigoExame, String codigoMaterial) {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			Statement st = conexao.getStatement();
			Statement st2 = conexao.getStatement();
			Statement st3 = conexao.getStatement();
			ResultSet rs;
			ResultSet rs2;
			ResultSet rs3;
			StringBuilder buf = new StringBuilder();
			logger.log(Level.INFO, "Obtendo xml do exame " + codigoExame + " para o convenio " + codigoConvenio + " na filial " + codigoFilial);
			// Consulta o exame
			buf.setLength(0);
			// Version 1.1 sends more exam columns, ages, samples, authorisation and the proibido
			// flag, and passes the text columns through textoDB.
			buf
					.append("select a.exa_codigo, a.exa_descricao, a.exa_sexo, a.exa_horaentrada, ");
			buf
					.append("a.exa_horasaida, a.exa_filtro, a.exa_diagnostico, a.exa_interferencia, a.exa_sinonimo, ");
			buf.append("a.exa_idademax, a.exa_idademin, a.exa_idademaxtipo, a.exa_idademintipo, ");
			buf.append("a.exa_qtdeamostras, a.exa_autorizacao, a.exa_proibido ");
			buf.append("from exames a ");
			buf.append("where a.fil_codigo = ");
			buf.append(numero(codigoFilial));
			buf.append(" and exa_codigo = ?");
			PreparedStatement psExame = st.getConnection().prepareStatement(buf.toString());
			psExame.setString(1, codigoExame);
			rs = psExame.executeQuery();
			xml.abrir("parametros");
			xml.abrir("parametro");
			xml.escrever("nome", "exame");
			xml.escrever("tipo", "xml");
			xml.abrir("valor");
			if (rs.next()) {
				xml.abrir("exame");
				xml.escrever("codigo", rs.getString("exa_codigo"));
				xml.escrever("descricao", StringUtil.textoDB(rs.getString("exa_descricao")));
				xml.escrever("sexo", StringUtil.textoDB(rs.getString("exa_sexo")));
				xml.escrever("horaEntrada", StringUtil.textoDB(rs.getString("exa_horaentrada")));
				xml.escrever("horaSaida", StringUtil.textoDB(rs.getString("exa_horasaida")));
				xml.escrever("filtro", StringUtil.textoDB(rs.getString("exa_filtro")));
				xml.escrever("diagnostico", StringUtil.textoDB(rs.getString("exa_diagnostico")));
				xml.escrever("interferencia", StringUtil.textoDB(rs.getString("exa_interferencia")));
				xml.escrever("sinonimo", StringUtil.textoDB(rs.getString("exa_sinonimo")));
				xml.escrever("idadeMaxima", StringUtil.textoDB(rs.getString("exa_idademax")));
				xml.escrever("idadeMinima", StringUtil.textoDB(rs.getString("exa_idademin")));
				xml.escrever("idadeMaximaTipo", StringUtil.textoDB(rs.getString("exa_idademaxtipo")));
				xml.escrever("idadeMinimaTipo", StringUtil.textoDB(rs.getString("exa_idademintipo")));
				xml.escrever("qtdeAmostras", StringUtil.textoDB(rs.getString("exa_qtdeamostras")));
				xml.escrever("autorizacao", StringUtil.textoDB(rs.getString("exa_autorizacao")));
				xml.escrever("proibido", rs.getBoolean("exa_proibido") ? "true" : "false");
				// Pega os setores do exame
				xml.abrir("setores");
				// Consulta os setores do exame
				buf.setLength(0);
				// The sectors of the exam are read before the materials, and both use prepared
				// statements on the connection of st2, one after the other.
				buf
						.append("select exa_codigo, set_codigo, ese_default from examesetor where fil_codigo = ");
				buf.append(numero(codigoFilial));
				buf.append(" and exa_codigo = ?");
				PreparedStatement psSetor = st2.getConnection().prepareStatement(buf.toString());
				psSetor.setString(1, rs.getString("exa_codigo"));
				rs2 = psSetor.executeQuery();
				while (rs2.next()) {
					xml.abrir("setor");
					xml.escrever("codigoExame", rs2.getString("exa_codigo"));
					xml.escrever("codigoSetor", rs2.getString("set_codigo"));
					xml.escrever("default", rs2.getBoolean("ese_default") ? "true" : "false");
					xml.fechar("setor");
				}
				psSetor.close();
				xml.fechar("setores");
				// Pega os materiais do exame
				xml.abrir("materiais");
				// Consulta o material de coleta do exame
				buf.setLength(0);
				buf
						.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
				buf
						.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
				buf
						.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
				buf
						.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
				buf
						.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
				buf
						.append("b.prz_descricao, c.met_descricao, d.mco_descricao, a.emc_proibidoapoio ");
				buf.append("from examematcoleta a ");
				buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
				buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
				buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
				buf.append("where a.fil_codigo = ");
				buf.append(numero(codigoFilial));
				buf.append(" and a.exa_codigo = ?");
				if (!Funcoes.textoVazio(codigoMaterial)) {
					buf.append(" and a.mco_codigo = ").append(numero(codigoMaterial));
				}
				PreparedStatement psMaterial = st2.getConnection().prepareStatement(buf.toString());
				psMaterial.setString(1, rs.getString("exa_codigo"));
				rs2 = psMaterial.executeQuery();
				while (rs2.next()) {
					xml.abrir("material");
					xml.escrever("codigoExame", rs2.getString("exa_codigo"));
					xml.escrever("codigo", rs2.getString("mco_codigo"));
					xml.escrever("default", rs2.getBoolean("emc_default") ? "true" : "false");
					xml.escrever("pergunta", StringUtil.textoDB(rs2.getString("emc_pergunta")));
					xml.escrever("preparo", StringUtil.textoDB(rs2.getString("emc_preparo")));
					xml.escrever("instrucaoColeta", StringUtil.textoDB(rs2
							.getString("emc_instrcoleta")));
					xml.escrever("preparoAmostra", StringUtil.textoDB(rs2
							.getString("emc_prepamostra")));
					xml.escrever("inadequada", StringUtil.textoDB(rs2.getString("emc_inadequada")));
					// The prazo is the agreement-specific override from examematconvenioprazo when
					// one exists; otherwise it is the material's own prz_codigo.
					xml.escrever("prazo", pegaPrazoEntregaConvenio(codigoFilial, rs2
							.getString("prz_codigo"), rs2.getString("exa_codigo"), rs2
							.getString("mco_codigo"), codigoConvenio));
					xml.escrever("metodo", rs2.getString("met_codigo"));
					xml.escrever("ordem", rs2.getString("emc_ordem"));
					xml.escrever("pagina", rs2.getString("emc_pagina"));
					xml.escrever("conservacao", StringUtil.textoDB(rs2.getString("emc_conservacao")));
					xml.escrever("diasConserva", rs2.getString("emc_diasconserva"));
					xml.escrever("temperaturaInicial", StringUtil.textoDB(rs2
							.getString("emc_temperaturainicial")));
					xml.escrever("temperaturaFinal", StringUtil.textoDB(rs2
							.getString("emc_temperaturafinal")));
					xml.escrever("referencia", StringUtil.textoDB(rs2.getString("emc_referencia")));
					xml.escrever("solicitarJejum", rs2.getBoolean("emc_solicitarjejum") ? "true"
							: "false");
					xml.escrever("obrigaMedicamento", rs2.getBoolean("emc_obrigamedicamento") ? "true"
							: "false");
					xml.escrever("marcarExterno", rs2.getBoolean("emc_marcarexterno") ? "true"
							: "false");
					xml.escrever("obrigaDum", rs2.getBoolean("emc_obrigadum") ? "true" : "false");
					xml.escrever("obrigaPeso", rs2.getBoolean("emc_obrigapeso") ? "true" : "false");
					xml.escrever("obrigaAltura", rs2.getBoolean("emc_obrigaaltura") ? "true"
							: "false");
					xml.escrever("obrigaVolume", rs2.getBoolean("emc_obrigavolume") ? "true"
							: "false");
					xml.escrever("obrigaTempoDiurese", rs2.getBoolean("emc_obrigatempodiurese") ? "true"
							: "false");
					// The description is looked up from the material's own prazo code, not from
					// the override written just above.
					xml.escrever("prazoDescricao", StringUtil.textoDB(pegaPrazoDescricao(
							codigoFilial, rs2.getString("prz_codigo"))));
					xml.escrever("proibidoApoio", rs2.getBoolean("emc_proibidoapoio") ? "true"
							: "false");
					xml.escrever("metodoDescricao", StringUtil.textoDB(rs2
							.getString("met_descricao")));
					xml.escrever("materialDescricao", StringUtil.textoDB(rs2
							.getString("mco_descricao")));
					xml.abrir("principios");
					// Pega os principios
					buf.setLength(0);
					// The principles are listed per exam and material, using the connection of st3
					// while the material result set stays open.
					buf.append("select exa_codigo, mco_codigo, prc_codigo, exp_mensagem ");
					buf.append("from examesprincipios ");
					buf.append("where fil_codigo = ");
					buf.append(numero(codigoFilial));
					buf.append(" and exa_codigo = ?");
					buf.append(" and mco_codigo = ").append(numero(rs2.getString("mco_codigo")));
					PreparedStatement psPrincipio = st3.getConnection().prepareStatement(buf.toString());
					psPrincipio.setString(1, rs2.getString("exa_codigo"));
					rs3 = psPrincipio.executeQuery();
					while (rs3.next()) {
						xml.abrir("principio");
						xml.escrever("codigoExame", rs3.getString("exa_codigo"));
						xml.escrever("codigoMaterial", rs3.getString("mco_codigo"));
						xml.escrever("codigoPrincipio", rs3.getString("prc_codigo"));
						xml.escrever("mensagem", rs3.getString("exp_mensagem"));
						xml.fechar("principio");
					}
					psPrincipio.close();
					xml.fechar("principios");
					xml.fechar("material");
				}
				psMaterial.close();
				xml.fechar("materiais");
				xml.fechar("exame");
			}
			psExame.close();
			xml.fechar("valor");
			xml.fechar("parametro");
			xml.fechar("parametros");
			conexao.fecharStatement(st3);
			conexao.fecharStatement(st2);
			conexao.fecharStatement(st);
		} catch (SQLException e) {
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		} catch (XMLStringBuilderException e) {
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		}
		return xml;
	}


	/**
	 * @param codigoFilial
	 *            Código da filial que deseja consulta o prazo
	 * @param prazoOriginal
	 *            Prazo retornado quando o convênio não possui prazo específico
	 * @param codigoExame
	 *            Código do exame que o prazo será consultado
	 * @param codigoMaterial
	 *            Código do material que será consultado o prazo
	 * @param codigoConvenio
	 *            Código do convênio que será consultado o prazo
	 * @return Prazo específico para o convênio, ou o prazo original se não
	 *         houver
	 * @throws SQLException
	 */
	private String pegaPrazoEntregaConvenio(String codigoFilial, String prazoOriginal, String codigoExame, String codigoMaterial, String codigoConvenio) throws SQLException {
		// Starts from the exam's own prazo, which is returned when the agreement has no override
		// row.
		String prazo = prazoOriginal;
		logger.log(Level.INFO, "Obtendo prazo de entrega para o convenio " + codigoConvenio + " na filial " + codigoFilial + " para o exame " + codigoExame + " e o prazo original " + prazoOriginal);
		Statement st = conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select prz_codigo from examematconvenioprazo where fil_codigo = ")
				.append(numero(codigoFilial));
		buf.append(" and exa_codigo = ? ");
		// numero turns a null code into the literal null, and "= null" matches no row in SQL, so
		// the original prazo is kept.
		buf.append(" and mco_codigo = ").append(numero(codigoMaterial));
		buf.append(" and con_codigo = ").append(numero(codigoConvenio));
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		ps.setString(1, codigoExame);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			prazo = rs.getString("prz_codigo");
		}
		// The prepared statement is closed before the helper statement, on the success path only;
		// a failing query propagates to xmlExameVersao1_1.
		ps.close();
		conexao.fecharStatement(st);
		return prazo;
	}


	/**
	 * @param codigoFilial
	 *            Código da filial para pegar a descrição do prazo
	 * @param codigoPrazo
	 *            Código do prazo que se deseja a descrição
	 * @return String com a descrição do prazo
	 * @throws SQLException
	 */
	private String pegaPrazoDescricao(String codigoFilial, String codigoPrazo) throws SQLException {
		// Starts as "", which is what the caller writes when no row matches.
		String descricao = "";
		logger.log(Level.INFO, "Obtendo descri\u00e7\u00e3o do prazo de entrega na filial " + codigoFilial + " para o o prazo " + codigoPrazo);
		Statement st = conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select prz_descricao from prazoentrega where fil_codigo = ").append(
				numero(codigoFilial));
		// A null prazo code becomes "prz_codigo = null", which never matches, so the description
		// stays "".
		buf.append(" and prz_codigo = ").append(numero(codigoPrazo));
		ResultSet rs = conexao.executeQuery(st, buf.toString());
		if (rs.next()) {
			descricao = rs.getString("prz_descricao");
		}
		conexao.fecharStatement(st);
		return descricao;
	}


	/**
	 * @param valor
	 *            Código numérico a ser usado na consulta
	 * @return O código como literal numérico SQL
	 * @throws SQLException
	 *             Se o código não for numérico
	 */
	private static String numero(String valor) throws SQLException {
		if (valor == null) {
			// null becomes the SQL literal null. Other values are trimmed and parsed, so " 042"
			// becomes "42", while "" or "4a" throws SQLException with the offending value.
			return "null";
		}
		try {
			return Long.toString(Long.parseLong(valor.trim()));
		} catch (NumberFormatException e) {
			throw new SQLException("C\u00f3digo inv\u00e1lido: " + valor);
		}
	}


	/**
	 * @param xmlParametros
	 *            Parâmetros necessários em formato XML
	 * @return String (em formato XML ou não) resultado da requisição
	 */
	private String getParametrosGerais(String xmlParametros) {
		String versao = StringUtil.getValor(xmlParametros, "versao");
		String retorno = "<erro>N\u00e3o foi poss\u00edvel recuperar os par\u00e2metros do sistema</erro>";
		logger.log(Level.INFO, "Obtendo os par\u00e2metros do sistema");
		// Only version 1.0 is answered; the values come from the fields loaded at startup, not
		// from a fresh query.
		if (versao.equalsIgnoreCase("1.0")) {
			try {
				XMLStringBuilder xml = new XMLStringBuilder();
				xml.abrir("parametros");
				xml.abrir("parametro");
				xml.escrever("nome", "upperCase");
				xml.escrever("tipo", "boolean");
				xml.escrever("valor", this.upperCase ? "true" : "false");
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "ordenarSetor");
				xml.escrever("tipo", "boolean");
				xml.escrever("valor", this.ordenarSetor ? "true" : "false");
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "conferencia");
				xml.escrever("tipo", "boolean");
				xml.escrever("valor", this.needConferencia ? "true" : "false");
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "mascara");
				xml.escrever("tipo", "texto");
				// Sends "" when par_mascarafone is null, and null when the parametros row was
				// never read.
				xml.escrever("valor", this.mascaraFone);
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "layout");
				xml.escrever("tipo", "numero");
				xml.escrever("valor", Integer.toString(this.layCodigo));
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "obrigaDosagem");
				xml.escrever("tipo", "boolean");
				xml.escrever("valor", this.obrigaDosagem ? "true" : "false");
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "buscaCPF");
				xml.escrever("tipo", "boolean");
				xml.escrever("valor", this.buscaCPF ? "true" : "false");
				xml.fechar("parametro");
				xml.fechar("parametros");
				retorno = this.montaXmlRetorno(versao, "getParametrosGerais", xml.getXML());
			} catch (XMLStringBuilderException e) {
				retorno = "<erro>Erro ao recuperar oo par\u00e2metros gerais.</erro><mensagem>" + e.getMessage() + "</mensagem>";
			}
		} else {
			retorno = "<erro>N\u00e3o foi poss\u00edvel recuperar os par\u00e2metros gerais, vers\u00e3o incorreta do XML.</erro>";
		}
		return retorno;
	}


    private String getMaiorCodigoRequisicaoConvenio(String chave) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo maior requisicao para o convenio " + convenio + " na filial " + filial);
        // Both codes must be plain digits before they go into the SQL; a key that decodes oddly
        // gives "Chave invalida".
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicao");
            xml.escrever("tipo", "numero");
            // monta o sql de consulta
            StringBuilder bui = new StringBuilder();
            // The highest client requisition code for this agreement, so the client can continue
            // its own numbering.
            bui.append("select max(req_codigoapoiado) as maximo from requisicao");
            bui.append(" where fil_codigo = ");
            bui.append(filial);
            bui.append(" and con_codigo = ");
            bui.append(convenio);
            // executa o sql
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            if (rs.next()) {
                // The maximum is converted only when isNumeric accepts it; a null maximum (no
                // requisitions) or text the check rejects is sent as "0".
                if (Funcoes.isNumeric(rs.getString("maximo"))) {
                    xml.escrever("valor", Integer.toString(rs.getInt("maximo")));
                } else {
                    xml.escrever("valor", "0");
                }
            } else {
                xml.escrever("valor", "0");
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getMaiorCodigoRequisicao", xml.getXML());
    }


    private String getModeloRelatorio() {
        // monta o sql
        StringBuilder bui = new StringBuilder();
        bui.append("select rel_xml from relatoriosistema");
        bui.append(" where rel_codigo = ");
        // The report row is chosen by the access module code of RelatorioConferenciaEnviados;
        // without a row the client gets an empty valor.
        bui.append(RelatorioConferenciaEnviados.getModuloAcesso());
        logger.log(Level.INFO, "Obtendo modelo do relatorio");
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "relatorio");
            xml.escrever("tipo", "xml");
            // executa o sql
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            if (rs.next()) {
                xml.escrever("valor", rs.getString("rel_xml"));
            } else {
                xml.escrever("valor", "");
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getModeloRelatorio", xml.getXML());
    }


    private String getMensagens(String chave) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo mensagens para o convenio " + convenio + " na filial " + filial);
        // Digit-only checks on both codes guard the SQL below.
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "mensagens");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");
            // monta o sql de consulta
            StringBuilder bui = new StringBuilder();
            bui.append("select cme_codigo, cme_data, ");
            bui.append("cme_mensagem, cme_titulo from conveniomensagem");
            bui.append(" where fil_codigo = ");
            bui.append(filial);
            bui.append(" and con_codigo = ");
            bui.append(convenio);
            // Only messages not yet exported are sent, in cme_codigo order.
            bui.append(" and cme_exportado = false");
            bui.append(" order by cme_codigo");
            // executa o sql
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // executa o loop de leitura das linhas
            while (rs.next()) {
                xml.abrir("mensagem");
                // The send time uses the yyyy-MM-dd HH:mm:ss pattern, unlike the MM/dd/yyyy dates
                // of other replies.
                xml.escrever("data", Funcoes.formataData("yyyy-MM-dd HH:mm:ss",
                        rs.getTimestamp("cme_data")));
                xml.escrever("titulo", rs.getString("cme_titulo"));
                xml.escrever("texto", rs.getString("cme_mensagem"));
                xml.fechar("mensagem");
                // pega o sql para marcar como exportado
                bui.setLength(0);
                // Each message is marked exported through st2 while st still iterates, so the
                // marks and the reply cover the same rows.
                bui.append("update conveniomensagem set cme_exportado = true");
                bui.append(" where fil_codigo = ");
                bui.append(filial);
                bui.append(" and cme_codigo = ");
                bui.append(rs.getString("cme_codigo"));
                bui.append(" and con_codigo = ");
                bui.append(convenio);
                conexao.execute(filial, st2, bui.toString());
            }
            // The marks are confirmed before the closing tags are written; an SQL failure reverts
            // them so the messages are offered again.
            conexao.arquivaSQL();
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            try {
                conexao.anulaSQL();
            } catch (Exception exx) {
            }
            logger.log(Level.INFO, e.getMessage());
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getMensagens", xml.getXML());
    }


    private String getImagemSuporte() {
        logger.log(Level.INFO, "Obtendo imagem do suporte:" + imagemSuporte);
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "imagem");
            xml.escrever("tipo", "texto");
            // No image is configured, or the file is missing: the parameter is sent with an empty
            // value and no error.
            if (Funcoes.textoVazio(imagemSuporte)) {
                xml.escrever("valor", "");
            } else {
                File f = new File(imagemSuporte);
                if (!f.exists()) {
                    xml.escrever("valor", "");
                } else {
                    // The file is decoded as an image and then re-encoded through
                    // ImagemUtils.imageToByte, so the client receives that encoding in Base64, not
                    // the file's original bytes.
                    ImageIcon ib = new ImageIcon(ImageIO.read(f));
                    xml.escrever("valor", new Base64().encodeAsString(ImagemUtils.imageToByte(ib.getImage())));
                }
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (IOException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        }
        return montaXmlRetorno("1.0", "getImagemSuporte", xml.getXML());
    }


    private String getCidades(String chave, boolean primeiraConexao) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo cidades para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        // Digit-only checks protect the SQL that uses these codes.
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        // A first connection sends the whole cidades table of the branch.
        if (primeiraConexao) {
            try {
                // monta o sql de consulta
                StringBuilder bui = new StringBuilder();
                bui.append("select cid_codigo, cid_nome, cid_uf from cidades");
                bui.append(" where fil_codigo = ").append(filial);
                // executa o sql
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "cidades");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // executa o loop de leitura das linhas
                while (rs.next()) {
                    xml.abrir("cidade");
                    xml.escrever("codigo", rs.getString("cid_codigo"));
                    xml.escrever("nome", rs.getString("cid_nome"));
                    xml.escrever("estado", rs.getString("cid_uf"));
                    xml.fechar("cidade");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "cidades");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // obtem a lista de cidades em xml
                StringBuilder buf = new StringBuilder();
                // Later calls send only cities with pending operations; each <cidade> holds
                // <campo> entries named after the columns.
                buf.append(getOperacao(st, st2, filial, convenio, "cidades"));
                // obtem as operacoes
                String[] lista = StringUtil.getValores(buf.toString(), "cidade");
                for (String s : lista) {
                    String codigo = "";
                    String nome = "";
                    String estado = "";
                    // Fields are matched by column name; one missing from the operation is sent as
                    // "".
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("cid_codigo")) {
                            codigo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("cid_nome")) {
                            nome = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("cid_uf")) {
                            estado = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("cidade");
                    xml.escrever("codigo", codigo);
                    xml.escrever("nome", nome);
                    xml.escrever("estado", estado);
                    xml.fechar("cidade");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                // Confirms the exported marks; an SQL error returns the message without calling
                // anulaSQL.
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getCidades", xml.getXML());
    }


    private String getBairros(String chave, boolean primeiraConexao) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo bairros para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        // Same pattern as getCidades, with the bairro table and the bai_codigo and bai_descricao
        // fields.
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                // monta o sql de consulta
                StringBuilder bui = new StringBuilder();
                bui.append("select bai_codigo, bai_descricao from bairro");
                bui.append(" where fil_codigo = ").append(filial);
                // executa o sql
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "bairros");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // executa o loop de leitura das linhas
                while (rs.next()) {
                    xml.abrir("bairro");
                    xml.escrever("codigo", rs.getString("bai_codigo"));
                    xml.escrever("descricao", rs.getString("bai_descricao"));
                    xml.fechar("bairro");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "bairros");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // obtem a lista de bairros em xml
                StringBuilder buf = new StringBuilder();
                // The pending operations for table "bairro" are split into <bairro> elements and
                // each is rebuilt from its campo entries.
                buf.append(getOperacao(st, st2, filial, convenio, "bairro"));
                // obtem as operacoes
                String[] lista = StringUtil.getValores(buf.toString(), "bairro");
                for (String s : lista) {
                    String codigo = "";
                    String descricao = "";
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("bai_codigo")) {
                            codigo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("bai_descricao")) {
                            descricao = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("bairro");
                    xml.escrever("codigo", codigo);
                    xml.escrever("descricao", descricao);
                    xml.fechar("bairro");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getBairros", xml.getXML());
    }


    private String getMedicamentos(String chave, boolean primeiraConexao) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo medicamentos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        // Same pattern as getCidades, over the medicamentos table and its five mto_ columns.
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                // monta o sql de consulta
                StringBuilder bui = new StringBuilder();
                bui.append("select mto_codigo, mto_descricao, mto_fabricante,");
                bui.append(" mto_indicacao, mto_interacao from medicamentos");
                bui.append(" where fil_codigo = ").append(filial);
                // executa o sql
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicamentos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // executa o loop de leitura das linhas
                while (rs.next()) {
                    xml.abrir("medicamento");
                    xml.escrever("codigo", rs.getString("mto_codigo"));
                    xml.escrever("descricao", rs.getString("mto_descricao"));
                    xml.escrever("fabricante", rs.getString("mto_fabricante"));
                    xml.escrever("indicacao", rs.getString("mto_indicacao"));
                    xml.escrever("interacao", rs.getString("mto_interacao"));
                    xml.fechar("medicamento");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicamentos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // obtem a lista de medicamentos em xml
                StringBuilder buf = new StringBuilder();
                // Pending medicamentos operations are read and marked exported, then confirmed by
                // arquivaSQL once the reply is built.
                buf.append(getOperacao(st, st2, filial, convenio, "medicamentos"));
                // obtem as operacoes
                String[] lista = StringUtil.getValores(buf.toString(), "medicamento");
                for (String s : lista) {
                    String codigo = "";
                    String descricao = "";
                    String fabricante = "";
                    String indicacao = "";
                    String interacao = "";
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_codigo")) {
                            codigo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_descricao")) {
                            descricao = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_fabricante")) {
                            fabricante = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_indicacao")) {
                            indicacao = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_interacao")) {
                            interacao = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("medicamento");
                    xml.escrever("codigo", codigo);
                    xml.escrever("descricao", descricao);
                    xml.escrever("fabricante", fabricante);
                    xml.escrever("indicacao", indicacao);
                    xml.escrever("interacao", interacao);
                    xml.fechar("medicamento");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getMedicamentos", xml.getXML());
    }


    private String getFeriados(String chave, boolean primeiraConexao) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo feriados para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        // Same pattern as getCidades, over the feriados table.
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                // monta o sql de consulta
                StringBuilder bui = new StringBuilder();
                bui.append("select fer_dia, fer_motivo, fer_fixo from feriados");
                bui.append(" where fil_codigo = ").append(filial);
                // executa o sql
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "feriados");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // executa o loop de leitura das linhas
                while (rs.next()) {
                    xml.abrir("feriado");
                    xml.escrever("dia", rs.getString("fer_dia"));
                    xml.escrever("motivo", rs.getString("fer_motivo"));
                    // On a full load fixo is converted from the boolean column to "true" or
                    // "false".
                    xml.escrever("fixo", rs.getBoolean("fer_fixo") ? "true" : "false");
                    xml.fechar("feriado");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "feriados");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // obtem a lista de feriados em xml
                StringBuilder buf = new StringBuilder();
                buf.append(getOperacao(st, st2, filial, convenio, "feriados"));
                // obtem as operacoes
                String[] lista = StringUtil.getValores(buf.toString(), "feriado");
                for (String s : lista) {
                    String dia = "";
                    String motivo = "";
                    String fixo = "";
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("fer_dia")) {
                            dia = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("fer_motivo")) {
                            motivo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("fer_fixo")) {
                            fixo = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("feriado");
                    xml.escrever("dia", dia);
                    xml.escrever("motivo", motivo);
                    // On incremental loads fixo is sent as the text stored in the operation,
                    // without that conversion.
                    xml.escrever("fixo", fixo);
                    xml.fechar("feriado");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getFeriados", xml.getXML());
    }


    private static boolean codigoValido(String valor) {
        // Accepts only non-empty strings of ASCII digits: "042" passes, while "", "-1", " 4" and
        // "4.0" fail.
        if (valor == null || valor.length() == 0) {
            return false;
        }
        for (int i = 0; i < valor.length(); i++) {
            char c = valor.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }


    private String getLayout(String chave){
	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	logger.log(Level.INFO, "Obtendo modelos para o convenio "+convenio+" na filial "+filial);

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();

	StringBuilder bui = new StringBuilder();
	// Both the agreement's layout and its apoio layout are joined so either header can be sent.
	bui.append("select a.lay_codigo, b.lay_cabec, a.lay_codigoapoio, c.lay_cabec as lay_cabecapoio, a.con_apoiomudamodelo from convenios a ");
	bui.append("left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo = b.lay_codigo ");
	bui.append("left join layout c on a.fil_codigo = c.fil_codigo and a.lay_codigoapoio = c.lay_codigo ");

	try {
	    // numero parses both codes before they enter the SQL; a bad code ends in the catch as an
	    // erro reply.
	    bui.append(" where a.fil_codigo = ").append(numero(filial)).append(" and a.con_codigo = ").append(numero(convenio));
	    xml.abrir("parametros");
	    ResultSet rs = conexao.executeQuery(st, bui.toString());
	    if(rs.next()){
		xml.abrir("parametro");
		xml.escrever("nome", "codigo");
		xml.escrever("tipo", "numero");
		// The apoio layout takes priority; when lay_codigoapoio is null, the agreement's regular
		// layout code is sent.
		xml.escrever( "valor",
		    (!DBUtil.campoNull(rs.getString("lay_codigoapoio"))
		    ? rs.getString("lay_codigoapoio")
		    : rs.getString("lay_codigo") ) );
		xml.fechar("parametro");

		xml.abrir("parametro");
		xml.escrever("nome", "layout");
		xml.escrever("tipo", "xml");
		// The header sent matches the code chosen above and is compacted with
		// StringUtil.compactar.
		xml.escrever( "valor",
		    StringUtil.compactar((!DBUtil.campoNull(rs.getString("lay_codigoapoio"))
		    ? rs.getString("lay_cabecapoio") : rs.getString("lay_cabec") )));
		xml.fechar("parametro");

		xml.abrir("parametro");
		xml.escrever("nome", "permissao");
		xml.escrever("tipo", "boolean");
		// con_apoiomudamodelo is sent as the driver's text for the column, typed boolean for the
		// client.
		xml.escrever( "valor", rs.getString("con_apoiomudamodelo") );
		xml.fechar("parametro");
	    }
	    // With no agreement row the reply holds an empty parametros element.
	    xml.fechar("parametros");
	} catch (Exception e) {
	    return "<erro>"+e.getMessage()+"</erro>";
	}finally{
	    conexao.fecharStatement(st);
	}
	return montaXmlRetorno("1.0", "getLayout", xml.getXML());
    }


    private String getMedicos(String chave, boolean primeiraConexao, String[] parametros){
        
	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);
        boolean primeiraConexaoMedico = false;
        
        // This method follows the primeiraConexaoMedico parameter; the general primeiraConexao
        // flag is only logged.
        for (String s : parametros) {
            if(StringUtil.getValor(s, "nome").equalsIgnoreCase("primeiraConexaoMedico")){
                primeiraConexaoMedico = (StringUtil.getValor(s, "valor").equalsIgnoreCase("true"));
            }
        }

	logger.log(Level.INFO, "Obtendo médicos para o convenio "+convenio+" na filial "+filial + (primeiraConexao ? " - Primeira conexao" : ""));

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

        // A full load sends every doctor of the branch.
        if (primeiraConexaoMedico) {

            try {

                StringBuilder bui = new StringBuilder();
                bui.append("select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = ").append(numero(filial));

                ResultSet rs = conexao.executeQuery(st, bui.toString());

                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");

                while (rs.next()) {
                    xml.abrir("medico");
                    xml.escrever("nome", rs.getString("med_nome"));
                    xml.escrever("conselho", rs.getString("med_conselho"));
                    xml.escrever("crm", rs.getString("med_crm"));
                    xml.escrever("uf", rs.getString("med_uf"));
                    xml.fechar("medico");
                }

                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");

            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }

        } else {

            try {

                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");

                StringBuilder buf = new StringBuilder();
                // Incremental loads send doctors from pending "medico" operations; numero
                // normalises the codes before getOperacao checks them.
                buf.append(getOperacao(st, st2, numero(filial), numero(convenio), "medico"));
                String[] lista = StringUtil.getValores(buf.toString(), "medico");

                for (String s : lista) {
                    String nome = "";
                    String conselho = "";
                    String crm = "";
                    String uf = "";

                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("med_nome")) {
                            nome = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("med_conselho")) {
                            conselho = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("med_crm")) {
                            crm = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("med_uf")) {
                            uf = StringUtil.getValor(c, "valor");
                        }
                    }

                    xml.abrir("medico");
                    xml.escrever("nome", nome);
                    xml.escrever("conselho", conselho);
                    xml.escrever("crm", crm);
                    xml.escrever("uf", uf);
                    xml.fechar("medico");

                }

                // Incremental replies also always include the default doctor from local settings,
                // when that doctor exists in the branch, so the client always has the doctor
                // criarLote assigns to requisitions.
                StringBuilder bui = new StringBuilder();
                bui.append("select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = ").append(numero(filial));
                bui.append(" and med_crm = '").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI"));
                bui.append("' and med_uf = '").append(ParametrosLocais.getParametro("medicoUFPadraoRMI"));
                bui.append("' and med_conselho = '").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("'");

                ResultSet rs = conexao.executeQuery(st, bui.toString());

                if (rs.next()) {
                    xml.abrir("medico");
                    xml.escrever("nome", rs.getString("med_nome"));
                    xml.escrever("conselho", rs.getString("med_conselho"));
                    xml.escrever("crm", rs.getString("med_crm"));
                    xml.escrever("uf", rs.getString("med_uf"));
                    xml.fechar("medico");
                }

                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");

                // Confirms the exported marks once the list and the default doctor are written.
                conexao.arquivaSQL();

            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }

        }

	return montaXmlRetorno("1.0", "getMedicos", xml.getXML());
    }


    private String getPrazoEntrega(String chave, String versao, boolean primeiraConexao){

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	logger.log(Level.INFO, "Obtendo prazos entrega para o convenio "+convenio+" na filial "+filial + (primeiraConexao ? " - Primeira conexao" : "") + " - V: "+versao);

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if(primeiraConexao){

	    try {

		StringBuilder bui = new StringBuilder();
                bui.append("select prz_codigo, prz_descricao ");
                // Version 1.1 adds the prazo columns and the entry and exit hours to both the
                // query and the output.
                if(versao.equalsIgnoreCase("1.1")) bui.append(", prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, prz_horasaidasabado ");
                bui.append(" from prazoentrega where fil_codigo = ").append(numero(filial));

                ResultSet rs = conexao.executeQuery(st, bui.toString());

		xml.abrir("parametros");
		xml.abrir("parametro");
		xml.escrever("nome","prazos");
		xml.escrever("tipo", "lista");
		xml.abrir("valor");

		while (rs.next()) {
		    xml.abrir("prazo");
		    xml.escrever("codigo",rs.getString("prz_codigo"));
		    xml.escrever("descricao",rs.getString("prz_descricao"));
                                  if(versao.equalsIgnoreCase("1.1")){
                                      xml.escrever("prazoPrazo",rs.getString("prz_prazo"));
                                      xml.escrever("dias",rs.getString("prz_dias"));
                                      // The hour columns are read as dates and formatted as HH:mm.
                                      xml.escrever("horaEntrada",Funcoes.formataData("HH:mm", rs.getDate("prz_horaentrada")));
                                      xml.escrever("horaSaida",Funcoes.formataData("HH:mm", rs.getDate("prz_horasaida")));
                                      xml.escrever("horaSaidaSabado",Funcoes.formataData("HH:mm", rs.getDate("prz_horasaidasabado")));
                                  }
		    xml.fechar("prazo");
		}

		xml.fechar("valor");
		xml.fechar("parametro");
		xml.fechar("parametros");

	    } catch (SQLException e) {
		return "<erro>"+e.getMessage()+"</erro>";
	    } catch (XMLStringBuilderException e) {
		return "<erro>"+e.getMessage()+"</erro>";
	    } finally{
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
	    }

	}else{

	    try {

		xml.abrir("parametros");
		xml.abrir("parametro");
		xml.escrever("nome","prazos");
		xml.escrever("tipo", "lista");
		xml.abrir("valor");

		StringBuilder buf = new StringBuilder();
		// Pending "prazoentrega" operations are split into <prazoentrega> elements, while the
		// output uses <prazo>.
		buf.append(getOperacao(st, st2, numero(filial), numero(convenio), "prazoentrega"));
		String[] lista = StringUtil.getValores(buf.toString(), "prazoentrega");

		for (String s : lista){
		    String codigo = "";
                                  String descricao = "";
                                  String prazo = "";
                                  String dias = "";
                                  String horaEntrada = "";
                                  String horaSaida = "";
                                  String horaSaidaSabado = "";

		    String[] campos = StringUtil.getValores(s, "campo");
		    for (String c : campos){
			if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_codigo")){
			    codigo = StringUtil.getValor(c, "valor");
			}else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_descricao")){
			    descricao = StringUtil.getValor(c, "valor");
                                      }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_prazo")){
                                          prazo = StringUtil.getValor(c, "valor");
                                      }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_dias")){
                                          dias = StringUtil.getValor(c, "valor");
			}else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_horaentrada")){
                                          horaEntrada = StringUtil.getValor(c, "valor");
			}else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_horasaida")){
                                          horaSaida = StringUtil.getValor(c, "valor");
			}else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_horasaidasabado")){
                                          horaSaidaSabado = StringUtil.getValor(c, "valor");
                                      }
		    }

		    xml.abrir("prazo");
		    xml.escrever("codigo",codigo);
		    xml.escrever("descricao",descricao);
                                  if(versao.equalsIgnoreCase("1.1")){
                                      xml.escrever("prazoPrazo",prazo);
                                      xml.escrever("dias",dias);
                                      // Hours missing from the operation or stored as the text
                                      // "null" are sent as ""; others are parsed as HH:mm and
                                      // formatted again.
                                      xml.escrever("horaEntrada",(!Funcoes.textoVazio(horaEntrada) && !horaEntrada.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaEntrada)) : ""));
                                      xml.escrever("horaSaida",(!Funcoes.textoVazio(horaSaida) && !horaSaida.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaida)) : ""));
                                      xml.escrever("horaSaidaSabado",(!Funcoes.textoVazio(horaSaidaSabado) && !horaSaidaSabado.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaidaSabado)) : ""));
                                  }
		    xml.fechar("prazo");
		}

		xml.fechar("valor");
		xml.fechar("parametro");
		xml.fechar("parametros");

                                  conexao.arquivaSQL();

	    } catch (SQLException e) {
		return "<erro>"+e.getMessage()+"</erro>";
	    } catch (XMLStringBuilderException e) {
		return "<erro>"+e.getMessage()+"</erro>";
	    } finally{
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
	    }

	}
        logger.log(Level.INFO, "13");
	return montaXmlRetorno(versao, "getPrazoEntrega", xml.getXML());
    }


    private String getSetores(String chave, boolean primeiraConexao){

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	logger.log(Level.INFO, "Obtendo setores para o convenio "+convenio+" na filial "+filial + (primeiraConexao ? " - Primeira conexao" : ""));

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if(primeiraConexao){

                  try {

                      StringBuilder bui = new StringBuilder();
                      // A first connection sends every sector of the branch with its responsible
                      // person, colour and acronym.
                      bui.append("select set_codigo, set_descricao, set_responsavel, set_cor, set_sigla from setores where fil_codigo = ").append(numero(filial));

                      ResultSet rs = conexao.executeQuery(st, bui.toString());

                      xml.abrir("parametros");
                      xml.abrir("parametro");
                      xml.escrever("nome","setores");
                      xml.escrever("tipo", "lista");
                      xml.abrir("valor");

                      while (rs.next()) {
                          xml.abrir("setor");
                          xml.escrever("codigo",rs.getString("set_codigo"));
                          xml.escrever("descricao",rs.getString("set_descricao"));
                          xml.escrever("responsavel",rs.getString("set_responsavel"));
                          xml.escrever("cor",rs.getString("set_cor"));
                          xml.escrever("sigla",rs.getString("set_sigla"));
                          xml.fechar("setor");
                      }

                      xml.fechar("valor");
                      xml.fechar("parametro");
                      xml.fechar("parametros");

                  } catch (SQLException e) {
                      return "<erro>"+e.getMessage()+"</erro>";
                  } catch (XMLStringBuilderException e) {
                      return "<erro>"+e.getMessage()+"</erro>";
                  } finally{
                      conexao.fecharStatement(st);
                      conexao.fecharStatement(st2);
                  }

        }else{

            try {

                xml.abrir("parametros");
                xml.abrir("parametro");
                // The incremental reply names its parameter "prazos", while the full load uses
                // "setores"; the name is kept as it stands.
                xml.escrever("nome","prazos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");

                StringBuilder buf = new StringBuilder();
                // Pending "setores" operations are split into <setor> elements and rebuilt from
                // their campo entries.
                buf.append(getOperacao(st, st2, numero(filial), numero(convenio), "setores"));
                String[] lista = StringUtil.getValores(buf.toString(), "setor");

                for (String s : lista){
                    String codigo = "";
                    String descricao = "";
                    String responsavel = "";
                    String cor = "";
                    String sigla = "";

                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos){
                        if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_codigo")){
                            codigo = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_descricao")){
                            descricao = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_responsavel")){
                            responsavel = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_cor")){
                            cor = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_sigla")){
                            sigla = StringUtil.getValor(c, "valor");
                        }
                    }

                    xml.abrir("setor");
                    xml.escrever("codigo",codigo);
                    xml.escrever("descricao",descricao);
                    xml.escrever("responsavel",responsavel);
                    xml.escrever("cor",cor);
                    xml.escrever("sigla",sigla);
                    xml.fechar("setor");
                }

                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");

                conexao.arquivaSQL();

            } catch (SQLException e) {
                return "<erro>"+e.getMessage()+"</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>"+e.getMessage()+"</erro>";
            } finally{
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }

        }

	return montaXmlRetorno("1.0", "getSetores", xml.getXML());
    }


    /**
     * The full load reads the recipientes table, a later connection the pending recipientes
     * operations. Each <recipiente> carries codigo, descricao, tipo, capacidade and unidadeMedida.
     */
    private String getRecipientes(String chave, boolean primeiraConexao){

        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);

        logger.log(Level.INFO, "Obtendo setores para o convenio "+convenio+" na filial "+filial + (primeiraConexao ? " - Primeira conexao" : ""));

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if(primeiraConexao){

                  try {

                      StringBuilder bui = new StringBuilder();
                      // Full load of the branch's containers; unm_codigo becomes unidadeMedida.
                      bui.append("select rec_codigo, rec_descricao, rec_tipo, rec_capacidade, unm_codigo from recipientes where fil_codigo = ").append(numero(filial));

                      ResultSet rs = conexao.executeQuery(st, bui.toString());

                      xml.abrir("parametros");
                      xml.abrir("parametro");
                      xml.escrever("nome","recipientes");
                      xml.escrever("tipo", "lista");
                      xml.abrir("valor");

                      while (rs.next()) {
                          xml.abrir("recipiente");
                          xml.escrever("codigo",rs.getString("rec_codigo"));
                          xml.escrever("descricao",rs.getString("rec_descricao"));
                          xml.escrever("tipo",rs.getString("rec_tipo"));
                          xml.escrever("capacidade",rs.getString("rec_capacidade"));
                          xml.escrever("unidadeMedida",rs.getString("unm_codigo"));
                          xml.fechar("recipiente");
                      }

                      xml.fechar("valor");
                      xml.fechar("parametro");
                      xml.fechar("parametros");

                  } catch (SQLException e) {
                      return "<erro>"+e.getMessage()+"</erro>";
                  } catch (XMLStringBuilderException e) {
                      return "<erro>"+e.getMessage()+"</erro>";
                  } finally{
                      conexao.fecharStatement(st);
                      conexao.fecharStatement(st2);
                  }

        }else{

            try {

                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome","recipientes");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");

                StringBuilder buf = new StringBuilder();
                // Pending "recipientes" operations are split into <recipiente> elements, confirmed
                // by arquivaSQL after the reply is built.
                buf.append(getOperacao(st, st2, numero(filial), numero(convenio), "recipientes"));
                String[] lista = StringUtil.getValores(buf.toString(), "recipiente");

                for (String s : lista){
                    String codigo = "";
                    String descricao = "";
                    String tipo = "";
                    String capacidade = "";
                    String unidadeMedida = "";

                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos){
                        if(StringUtil.getValor(c, "nome").equalsIgnoreCase("rec_codigo")){
                            codigo = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("rec_descricao")){
                            descricao = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("rec_tipo")){
                            tipo = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("rec_capacidade")){
                            capacidade = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("unm_codigo")){
                            unidadeMedida = StringUtil.getValor(c, "valor");
                        }
                    }

                    xml.abrir("recipiente");
                    xml.escrever("codigo",codigo);
                    xml.escrever("descricao",descricao);
                    xml.escrever("tipo",tipo);
                    xml.escrever("capacidade",capacidade);
                    xml.escrever("unidadeMedida",unidadeMedida);
                    xml.fechar("recipiente");
                }

                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");

                conexao.arquivaSQL();

            } catch (SQLException e) {
                return "<erro>"+e.getMessage()+"</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>"+e.getMessage()+"</erro>";
            } finally{
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }

        }

	return montaXmlRetorno("1.0", "getRecipientes", xml.getXML());
    }


    private String getUsuarios(String versao){
        Statement st = conexao.getStatement();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "usuarios");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");

            // Only users with a non-empty signature are listed; the query does not filter by
            // branch or key.
            ResultSet rs = conexao.executeQuery(st, "select usr_codigo, usr_nome, usr_assinatura from usuario where usr_assinatura <> ''");
            while(rs.next()){
                xml.abrir("usuario");
                xml.escrever("codigo", rs.getString("usr_codigo"));
                xml.escrever("nome", rs.getString("usr_nome"));
                // The signature is sent compacted with StringUtil.compactar.
                xml.escrever("assinatura", StringUtil.compactar(rs.getString("usr_assinatura")));
                xml.fechar("usuario");
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            // The reply echoes the request version.
            return montaXmlRetorno(versao, "getUsuarios", xml.getXML());
        } catch (Exception ex) {
            return "<erro>Erro ao recuperar os usuários.</erro><mensagem>"+ex.getMessage()+"</mensagem>";
        }finally{
            conexao.fecharStatement(st);
        }
    }


    private String getPacientes(String chave, String versao) {

        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo pacientes para o convenio " + convenio + " na filial " + filial);

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        try {
            // Only patients with pending "paciente" operations are sent; the operations are marked
            // exported and confirmed at the end.
            buf.append(getOperacao(st, st2, filial, convenio, "paciente"));

            String[] pacientes = StringUtil.getValores(buf.toString(), "paciente");
            buf.delete(0, buf.length());
            buf.append("select pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
            buf.append("pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
            buf.append("pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
            buf.append("pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
            buf.append("pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
            buf.append("pac_dum, cid_codigo, pac_fax, pac_celular, ");
            buf.append("pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
            buf.append("pac_endereco, pac_numeroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
            buf.append("med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
            buf.append("pac_mae, pac_pai, pac_maladireta, pac_senhaweb, pac_codigoapoiado ");
            buf.append("from paciente ");
            buf.append("where fil_codigo = ");
            buf.append(filial);
            // Only patients that came from the client, with pac_codigoapoiado set, are returned;
            // others are skipped even when an operation names them.
            buf.append(" and pac_codigoapoiado is not null and pac_codigo = ?");
            PreparedStatement pst = conexao.getPreparedStatement(buf.toString());

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "pacientes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");

            for (String s : pacientes) {
                String codigo = StringUtil.getValor(s, "codigo");
                if (Funcoes.isNumeric(codigo)) {

                    // Patient codes are bound as longs; codes that are not numeric are skipped.
                    pst.setLong(1, Long.parseLong(codigo));
                    ResultSet rs = conexao.executeQuery(pst);

                    // Version 1.0 sends each row serialised by XMLUtil.criaXML with pac_codigo as
                    // its key column, and only when the row exists.
                    if (versao.equalsIgnoreCase("1.0")) {
                        if (rs.next()) {
                            xml.abrir("paciente");
                            xml.escrever("xml", XMLUtil.criaXML("paciente", new Registro(rs), new String[]{"pac_codigo"}));
                            xml.fechar("paciente");
                        }
                    } else {
                        // versao 1.1 e superiores...
                        xml.abrir("paciente");
                        if (rs.next()) {
                            xml.escrever("codigoEvtevex", rs.getString("pac_codigo"));
                            xml.escrever("bairro", rs.getString("bai_codigo"));
                            xml.escrever("nome", rs.getString("pac_nome"));
                            xml.escrever("sexo", rs.getString("pac_sexo"));
                            xml.escrever("dataNascimento", Funcoes.formataData("MM/dd/yyyy", rs.getDate("pac_datanasc")));
                            // Flag columns are sent as "true" only when they hold T.
                            xml.escrever("vip", rs.getString("pac_vip").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever("grupoSangue", rs.getString("pac_grpsangue"));
                            xml.escrever("fatorRH", rs.getString("pac_fatorrh"));
                            xml.escrever("fatorDU", rs.getString("pac_fatordu"));
                            xml.escrever("cor", rs.getString("pac_cor"));
                            xml.escrever("observacao", rs.getString("pac_observ"));
                            xml.escrever("dadosClinicos", rs.getString("pac_dadoclinico"));
                            xml.escrever("peso", rs.getString("pac_peso"));
                            xml.escrever("altura", rs.getString("pac_altura"));
                            xml.escrever("matriculaConvenio", rs.getString("pac_matricconv"));
                            xml.escrever("titularConvenio", rs.getString("pac_titularconv"));
                            xml.escrever("profissao", rs.getString("pac_profissao"));
                            xml.escrever("fumante", rs.getString("pac_fumante").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever("diabetico", rs.getString("pac_diabetico").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever("rg", rs.getString("pac_rg"));
                            xml.escrever("cpf", rs.getString("pac_cpf"));
                            xml.escrever("estadoCivil", rs.getString("pac_estcivil"));
                            xml.escrever("numeroFilhos", rs.getString("pac_numfilho"));
                            xml.escrever("dum", Funcoes.formataData("MM/dd/yyyy", rs.getDate("pac_dum")));
                            xml.escrever("cidade", rs.getString("cid_codigo"));
                            xml.escrever("fax", rs.getString("pac_fax"));
                            xml.escrever("celular", rs.getString("pac_celular"));
                            xml.escrever("foneComercial", rs.getString("pac_fonecomercial"));
                            xml.escrever("fone", rs.getString("pac_fone"));
                            xml.escrever("cep", rs.getString("pac_cep"));
                            xml.escrever("complemento", rs.getString("pac_complemento"));
                            xml.escrever("endereco", rs.getString("pac_endereco"));
                            xml.escrever("numeroEndereco", rs.getString("pac_numeroendereco"));
                            xml.escrever("email", rs.getString("pac_email"));
                            xml.escrever("tipoIdade", rs.getString("pac_anomes"));
                            xml.escrever("idade", rs.getString("pac_idade"));
                            xml.escrever("convenio", rs.getString("con_codigo"));
                            xml.escrever("medicoConselho", rs.getString("med_conselho"));
                            xml.escrever("medicoCrm", rs.getString("med_crm"));
                            xml.escrever("medicoUf", rs.getString("med_uf"));
                            xml.escrever("foneContato", rs.getString("pac_fonecontato"));
                            xml.escrever("nomeContato", rs.getString("pac_nomecontato"));
                            xml.escrever("mae", rs.getString("pac_mae"));
                            xml.escrever("pai", rs.getString("pac_pai"));
                            xml.escrever("malaDireta", rs.getString("pac_maladireta").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever("codigoApoio", rs.getString("pac_codigoapoiado"));
                        }
                        xml.fechar("paciente");
                    }
                }
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            // Confirms the exported marks; any failure reverts them and reports only the message.
            conexao.arquivaSQL();
            return montaXmlRetorno(versao, "getPacientes", xml.getXML());

        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
            } catch (Exception e) {
            }
            return "<erro>Erro ao recuperar pacientes.</erro><mensagem>" + ex.getMessage() + "</mensagem>";
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
    }


    private String getEtiquetas(String chave, String[] parametros) {

        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        String lote = "";
        // st reads the agreement and the lot; st1 to st3 are lent to the label builder for each
        // requisition.
        Statement st = conexao.getStatement();
        Statement st1 = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        Statement st3 = conexao.getStatement();
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("lote")) {
                lote = StringUtil.getValor(s, "valor");
            }
        }
        logger.log(Level.INFO, "Obtendo etiquetas para o convenio " + convenio + " na filial " + filial + " para o lote " + lote);
        try {
            // The agreement's label flag decides whether labels are sent back.
            StringBuilder bui = new StringBuilder("select con_apoiosemetiqueta from convenios where fil_codigo = ");
            bui.append(filial).append(" and con_codigo = ").append(convenio);
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            boolean semEtiquetas = false;
            if (rs.next()) {
                semEtiquetas = rs.getBoolean("con_apoiosemetiqueta");
            }
            bui.setLength(0);
            bui.append("select req_codigo from loteapoiorequisicao where fil_codigo = ");
            bui.append(filial);
            bui.append(" and con_codigo = ");
            bui.append(convenio);
            bui.append(" and lot_codigo = ?");
            // o lote vem do cliente, por isso vai como parametro da consulta
            PreparedStatement pstLote = conexao.getPreparedStatement(bui.toString());
            // The lot comes from the client and is bound as a long; a missing or non-numeric lot
            // throws, and the catch reports it as an error.
            pstLote.setLong(1, Long.parseLong(lote.trim()));
            rs = conexao.executeQuery(pstLote);
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "sucesso");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true");
            xml.fechar("parametro");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicoes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");
            while (rs.next()) {
                // With labels enabled, each requisition of the lot is sent with its XML-escaped
                // label text.
                if (!semEtiquetas) {
                    xml.abrir("requisicao");
                    xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                    xml.escrever("etiqueta", StringUtil.textoXML(Impressao.getEtiquetaColetaApoio(filial, rs.getString("req_codigo"), st1, st2, st3, true)));
                    xml.fechar("requisicao");
                } else {
                    // Without labels, the two-argument label call still runs for each requisition
                    // but nothing is added to the reply.
                    Impressao.getEtiquetaColetaApoio(filial, rs.getString("req_codigo"));
                }
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            // Confirms whatever label generation wrote; any failure reverts it.
            conexao.arquivaSQL();
            return montaXmlRetorno("1.0", "getEtiquetas", xml.getXML());

        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
            } catch (Exception e) {
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(ex.getMessage()).append("\n");
            for (StackTraceElement s : ex.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro>Erro ao recuperar etiquetas.</erro><mensagem>" + tmp.toString() + "</mensagem>";
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st1);
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st3);
        }
    }


    private String validarExamesLote(String chave, String[] parametros) {
        final String filial = pegaFilialChave(chave);
        final String convenio = pegaConvenioChave(chave);
        String[] exames = null;
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("exames")) {
                // Each <exame> of the exames parameter carries codigoExame and codigoMaterial;
                // without that parameter the array stays null, the loop throws, and the catch
                // reports it.
                exames = StringUtil.getValores(StringUtil.getValor(s, "valor"), "exame");
            }
        }
        logger.log(Level.INFO, "Validando exames para o convenio " + convenio + " na filial " + filial);

        // One prepared statement is reused for every exam, with fresh parameters each time.
        final String sql = "select count(*) as count from examematcoleta where fil_codigo = ? and exa_codigo = ? and mco_codigo = ?";
        PreparedStatement ps = conexao.getPreparedStatement(sql);

        XMLStringBuilder xml = new XMLStringBuilder();

        xml.abrir("parametros");
        xml.abrir("parametro");
        xml.escrever("nome", "exames");
        xml.escrever("tipo", "lista");
        xml.abrir("valor");

        try {
            for (String s : exames) {

                final String exame = StringUtil.getValor(s, "codigoExame");
                final String material = StringUtil.getValor(s, "codigoMaterial");

                ps.clearParameters();
                // The branch is parsed from the key and the material from the request; a material
                // that is not numeric throws and the whole call returns an error.
                ps.setInt(1, Integer.parseInt(filial));
                ps.setString(2, exame);
                ps.setInt(3, Integer.parseInt(material));

                xml.abrir("exame");
                xml.escrever("codigoExame", exame);
                xml.escrever("codigoMaterial", material);

                ResultSet rs = null;
                try {
                    rs = ps.executeQuery();
                    // An exam is validated when at least one examematcoleta row links it to the
                    // material in this branch; a count of 0 gives "false".
                    if (rs.next()) {
                        if (rs.getInt("count") > 0) {
                            xml.escrever("validado", "true");
                        } else {
                            xml.escrever("validado", "false");
                        }
                    } else {
                        xml.escrever("validado", "false");
                    }
                    xml.fechar("exame");
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }

            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            // The reply is named validarExames, though the command is validarExamesLote.
            return montaXmlRetorno("1.0", "validarExames", xml.getXML());

        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
            } catch (Exception e) {
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(ex.getMessage()).append("\n");
            for (StackTraceElement s : ex.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro>Erro ao Validar Exames.</erro><mensagem>" + tmp.toString() + "</mensagem>";
        }

    }


    /**
     * Entry point for every command. Validation runs in a fixed order: the hash of the encoded
     * operation, then the key unless the operation is one of the four open ones, then a chave
     * parameter that must match the key. Only after that is the command dispatched.
     * conexao.shutdown runs on every return, both after failed checks and after dispatch.
     */
    @Override
    public String executaComando(String chave, String xml) {
        String operacaoCodif = StringUtil.getValor(xml, "operacao");
        // The hash is checked against the encoded text as received; only after that check is the
        // decoded text used for the name, version and parameters.
        String operacao = StringUtil.converteHtmlParaAcentos(operacaoCodif, true);
        String hash = StringUtil.getValor(xml, "hash");
        String retorno = "";
        String nomeOperacao = StringUtil.getValor(operacao, "nome");
        String chaveParametro = "";
        String versao = StringUtil.getValor(operacao, "versao");

        // The hash of the encoded operation text must equal the one sent; montaXmlRetorno follows
        // the same rule for replies, so both sides hash the encoded form.
        if (!validaHash(hash, operacaoCodif)) {
            conexao.shutdown();
            return "<erro>Hash incorreto na operação \"" + nomeOperacao + "\"</erro>";
        }
        // These four operations run before the client holds a key (validaConvenio issues it) or do
        // not depend on one; every other command needs a key that validaChave accepts.
        if (!nomeOperacao.equalsIgnoreCase("getCodigoCliente")
                && !nomeOperacao.equalsIgnoreCase("validaConvenio")
                && !nomeOperacao.equalsIgnoreCase("getModeloRelatorio")
                && !nomeOperacao.equalsIgnoreCase("getImagemSuporte")) {
            if (!validaChave(chave)) {
                conexao.shutdown();
                return "<erro>Chave incorreta na operação \"" + nomeOperacao + "\"</erro>";
            }
        }

        // The parameters are parsed once here and passed to the handlers that need them.
        String[] parametros = StringUtil.getValores(StringUtil.getValor(operacao, "parametros"), "parametro");
        boolean primeiraConexao = false;
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("primeiraConexao")) {
                primeiraConexao = StringUtil.getValor(s, "valor").equalsIgnoreCase("true");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("chave")) {
                chaveParametro = StringUtil.getValor(s, "valor");
            }
        }
        // A chave sent as a parameter must equal the transport key, ignoring case; when it is
        // absent, no comparison is made.
        if (!Funcoes.textoVazio(chaveParametro)) {
            if (!chaveParametro.equalsIgnoreCase(chave)) {
                conexao.shutdown();
                return "<erro>Chaves incompatíveis na operação \"" + nomeOperacao + "\"</erro>";
            }
        }
        if (nomeOperacao.equalsIgnoreCase("getCodigoCliente")) {
            retorno = getCodigoCliente(operacao);

        } else if (nomeOperacao.equalsIgnoreCase("getFiliais")) {
            retorno = getFiliais(operacao);

        } else if (nomeOperacao.equalsIgnoreCase("validaConvenio")) {
            retorno = validaConvenio(operacao);

        } else if (nomeOperacao.equalsIgnoreCase("getMaiorLoteConvenio")) {
            retorno = getMaiorLoteConvenio(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getMetodos")) {
            retorno = getMetodos(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getMaterialColeta")) {
            retorno = getMaterialColeta(chave, versao, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getListagemExames")) {
            retorno = getListagemExames(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getExame")) {
            retorno = getExame(chave, versao, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("enviarPaciente")) {
            retorno = enviarPaciente(chave, versao, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("criarLote")) {
            // criarLote is routed by version; any other version leaves retorno empty, so the
            // client gets an empty string.
            if (versao.equalsIgnoreCase("1.0")) {
                retorno = criarLoteVersao1_0(chave, parametros);
            } else if (versao.equalsIgnoreCase("1.1")) {
                retorno = criarLoteVersao1_1(chave, parametros);
            }

        } else if (nomeOperacao.equalsIgnoreCase("getRequisicao")) {
            retorno = getRequisicao(chave, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("getExameRequisicao")) {
            retorno = getExameRequisicao(chave, versao, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("getParametrosGerais")) {
            retorno = getParametrosGerais(operacao);

        } else if (nomeOperacao.equalsIgnoreCase("getMaiorCodigoRequisicaoConvenio")) {
            retorno = getMaiorCodigoRequisicaoConvenio(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getModeloRelatorio")) {
            retorno = getModeloRelatorio();

        } else if (nomeOperacao.equalsIgnoreCase("getMensagens")) {
            retorno = getMensagens(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getImagemSuporte")) {
            retorno = getImagemSuporte();

        } else if (nomeOperacao.equalsIgnoreCase("getCidades")) {
            retorno = getCidades(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getBairros")) {
            retorno = getBairros(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getLayout")) {
            retorno = getLayout(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getMedicos")) {
            retorno = getMedicos(chave, primeiraConexao, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("getMedicamentos")) {
            retorno = getMedicamentos(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getFeriados")) {
            retorno = getFeriados(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getPrazoEntrega")) {
            retorno = getPrazoEntrega(chave, versao, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getSetores")) {
            retorno = getSetores(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getRecipientes")) {
            retorno = getRecipientes(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getUsuarios")) {
            retorno = getUsuarios(versao);

        } else if (nomeOperacao.equalsIgnoreCase("getPacientes")) {
            retorno = getPacientes(chave, versao);

        } else if (nomeOperacao.equalsIgnoreCase("getRequisicoes")) {
            retorno = getRequisicoes(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getExamesRequisicao")) {
            retorno = getExamesRequisicao(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getEtiquetas")) {
            retorno = getEtiquetas(chave, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("validarExamesLote")) {
            retorno = validarExamesLote(chave, parametros);
        } else {
            // An unknown name returns an error text without a hash.
            retorno = "<erro>Comando não encontrado</erro>";
        }
        // shutdown runs after every dispatched command, whatever the handler returned.
        conexao.shutdown();
        return retorno;
    }


    /**
     * inclui o código da filial e convênio a uma String que codifica o mesmo em um long e em seguida criptografa o
     * resultado.
     *
     * @param filial Código da filial
     * @param convenio Código do convênio
     * @return String criptografada
     */
    private String gerarChave(String filial, String convenio) {
        // Builds eight digits: filial padded to 3 and convenio to 5. For example, filial 1 and
        // convenio 42 give "001" and "00042", joined as "00100042", parsed to 100042 and then
        // encrypted. Longer codes give more digits, which the decoders below would split at the
        // wrong place.
        String s = Funcoes.preencheZero(filial, 3);
        s += Funcoes.preencheZero(convenio, 5);
        s = StringUtil.encriptar(Long.parseLong(s));
        return s;
    }


    /**
     * Olha para o campo chave e valida se corresponde a um número válido. Válido é qualquer número que, depois de
     * desencriptado e completado com zeros, tenha 8 dígitos.
     *
     * @param chave o campo chave que será verificado
     * @return Se a chave é válida ou não
     */
    private boolean validaChave(String chave) {
        try {
            // Any failure in decryption counts as an invalid key instead of an error.
            String s = Long.toString(StringUtil.desencriptar(chave));
            // Padding to 8 restores the leading zeros that Long.toString drops, so 100042 becomes
            // "00100042"; the key passes only if the result has exactly eight characters.
            s = Funcoes.preencheVazio(s, "0", 8, 1);
            return s.length() == 8;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Verifica se o hash da operação é consistente, ou seja, se o código hash foi calculado usando a String informada
     *
     * @param hash O código hash gerado em algum momento
     * @param operacao uma String com a operação, em formato xml, que pode ser usada para gerar o código hash
     * @return true se o hash confere com a operação, false caso contrário.
     */
    private boolean validaHash(String hash, String operacao) {
        try {
            // A missing hash algorithm makes every check fail, so all commands are refused.
            String h = StringUtil.calcularCodigoHash(operacao);
            return h.equals(hash);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }


    /**
     * Gera um código hash que corresponde a uma String informada. Se a String é alterada, o código hash correspondente
     * também deve ser alterado.
     *
     * @param xml String para a qual deve ser gerado um código hash
     * @return O código hash, ou uma String vazia se não for possível calculá-lo.
     */
    private String gerarHash(String xml) {
        String hash = "";
        try {
            // When the algorithm is missing the reply carries an empty hash, which a client
            // checking replies would reject.
            hash = StringUtil.calcularCodigoHash(xml);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }


    /**
     * Monta o XML de retorno
     *
     * @param versao Versão da operação solicitada
     * @param operacao Nome da operação solicitada
     * @param parametros Se a operação retornar algum parâmetro, o XML deles em uma String.
     * @return um String em formato XML com a operação que está retornando e uma hash code para validar a string
     */
    private String montaXmlRetorno(String versao, String operacao, String parametros) {
        StringBuilder xmlOperacao = new StringBuilder();
        xmlOperacao.append("<nome>").append(operacao).append("</nome>");
        xmlOperacao.append("<versao>").append(versao).append("</versao>");
        xmlOperacao.append("<retorno>").append(parametros).append("</retorno>");
        // The operation part is encoded first and the hash is computed over the encoded text,
        // mirroring how executaComando checks incoming hashes.
        String xmlOperacaoCodif = StringUtil.tratarEntidadesHTML(xmlOperacao.toString(), false, true);
        return "<operacao>" + xmlOperacaoCodif + "</operacao>"
                + "<hash>" + gerarHash(xmlOperacaoCodif) + "</hash>";
    }


    /**
     * Extrai o código do convênio de uma chave.
     *
     * @param chave a chave criptografada de onde os dados serão extraídos
     * @return o código do convênio
     */
    private String pegaConvenioChave(String chave) {
        // The decoded number is padded back to eight digits, and the last five are the agreement.
        // For example, 100042 becomes "00100042", whose tail "00042" gives "42". An undecodable
        // key throws to the caller.
        String s = Long.toString(StringUtil.desencriptar(chave));
        s = Funcoes.preencheVazio(s, "0", 8, 1);
        s = s.substring(3);
        return Integer.toString(Integer.parseInt(s));
    }


    /**
     * Extrai o código da filial de uma chave.
     *
     * @param chave a chave criptografada de onde os dados serão extraídos
     * @return o código da filial
     */
    private String pegaFilialChave(String chave) {
        // The first three of the eight padded digits are the branch. For example, "00100042" gives
        // "001", which parseInt turns into "1".
        String s = Long.toString(StringUtil.desencriptar(chave));
        s = Funcoes.preencheVazio(s, "0", 8, 1);
        s = s.substring(0, 3);
        return Integer.toString(Integer.parseInt(s));
    }
}
