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

/**
 * Serves the web-service requests of the apoio module: startup setup and the handlers that
 * answer client, branch, agreement, lot, method, collection material and exam queries.
 */
public class ServidorWS implements IServidorWS
{
	//DECLARAÇÕES GLOBAIS DA CLASSE

	public final static String HH_MM_SS = "HH:mm:ss";
	public final static String MM_DD_YYYY = "MM/dd/yyyy";
	public final static String MM_DD_YYYY_HH_MM = "MM/dd/yyyy HH:mm";
	public final static String HH_MM = "HH:MM";
	public final static String HH_MM1 = "HH:mm";
	public final static String FALSE = "false";
	public final static String PARAMETRO = "parametro";
	public final static String PARAMETROS = "parametros";
	public final static String TEXTO = "texto";
	public final static String NOME = "nome";
	public final static String TIPO = "tipo";
	public final static String BOOLEAN = "boolean";
	public final static String TRUE = "true";
	private Conexao conexao = null;
	private Logger logger;
	private RequisicaoService requisicaoService = new RequisicaoService();
	private long codigoCliente;
	private boolean upperCase;
	private boolean buscaCPF;
	private boolean ordenarSetor;
	private boolean needConferencia;
	private String mascaraFone;
	private int layCodigo;
	private boolean obrigaDosagem;
	private String imagemSuporte = "";

	public ServidorWS(String imagemSuporte)
	{
		// Settings live in a per-user file. When it is missing, defaults are written and saved, so
		// the next start loads them from the file.
		String nomeArquivo = System.getProperty("user.home") + "/.evtevexServidorWS.properties";
		File f = new File(nomeArquivo);
		
		if(f.exists()){
			ParametrosLocais.carregaParametros(nomeArquivo);
		}
		else{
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
		
		// Must be set before the Conexao is built, and before the parameter loads that follow use
		// that connection.
		Variaveis.caminhoBanco = ParametrosLocais.getParametro("caminhoBanco");
		this.logger = Logger.getLogger("ServidorWS");
		this.conexao = new Conexao(Variaveis.caminhoBanco);
		this.logger.log(Level.INFO, "Conectou no banco " + Variaveis.caminhoBanco);
		carregaParametros();
		Statement st = this.conexao.getStatement();
        ParametrosGerais.carregaParametros(st);
		// A file that lacks this key, or leaves it blank, still ends up with "false".
		if(Funcoes.textoVazio(ParametrosLocais.getParametro("enviaExameParcial")))
			ParametrosLocais.setParametro("enviaExameParcial", "false");
		// The login and station globals come from the local file, never from the database.
		Variaveis.login = ParametrosLocais.getParametro("usuarioPadraoRMI");
		Variaveis.codigoEstacao = ParametrosLocais.getParametro("estacaoPadraoRMI");
		this.imagemSuporte = imagemSuporte;
		this.logger.log(Level.INFO, "Abriu");
	}

	private void carregaParametros()
	{
		Statement st = conexao.getStatement();
		try
		{
			ResultSet rs = null;
			try
			{
				rs = st.executeQuery("select lay_codigo, par_uppercase, par_buscacpf, par_needconferencia, " +
						"par_ordenarsetor, par_obrigadosagem, par_cliente, par_mascarafone from parametros");
				// Only the first row of parametros is read. With no row, every field keeps its
				// default (0, false or null), and the constructor still carries on.
				if(rs.next())
				{
					this.layCodigo = rs.getInt("lay_codigo");
					this.upperCase = rs.getBoolean("par_uppercase");
					this.buscaCPF = rs.getBoolean("par_buscacpf");
					this.needConferencia = rs.getBoolean("par_needconferencia");
					this.ordenarSetor = rs.getBoolean("par_ordenarsetor");
					this.obrigaDosagem = rs.getBoolean("par_obrigadosagem");
					// par_cliente is decrypted only when it is exactly 100 characters long. A null
					// or any other length leaves codigoCliente at -1, which is what the
					// codigoCliente checks in the handlers then compare against.
					if(!DBUtil.campoNull(rs.getString("par_cliente")) && rs.getString("par_cliente").length() == 100)
						this.codigoCliente = StringUtil.desencriptar(rs.getString("par_cliente"));
					else
						this.codigoCliente = -1;
					// A null mask becomes "" so later callers get a string.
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
			// Failures here are printed and not rethrown, so the server starts with whatever
			// fields were set before the error.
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
		String versao = StringUtil.getValor(xmlRecebimento, "versao");
		String retorno = "<erro>Não foi possível recuperar o código do cliente</erro>";
		
		this.logger.log(Level.INFO, "Obtendo codigo do cliente para nova conexao");

		// Only version "1.0" is answered; any other version gets an error text, not an exception.
		if(versao.equalsIgnoreCase("1.0"))
		{
			try
			{
				XMLStringBuilder xml = new XMLStringBuilder();
				xml.abrir("parametros");
				xml.abrir("parametro");
				xml.escrever("nome", "codigoCliente");
				xml.escrever("tipo", "texto");
				// The client code is sent back encrypted again; requests carry it in this form.
				xml.escrever("valor", StringUtil.encriptar(this.codigoCliente));
				xml.fechar("parametro");
				xml.fechar("parametros");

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
		String versao = StringUtil.getValor(xmlRecebimento, "versao");
		String retorno = "<erro>Não foi possível recuperar as filiais</erro>";
		
		this.logger.log(Level.INFO, "Obtendo filiais para configuração de cliente");

		if(versao.equalsIgnoreCase("1.0"))
		{
			String[] parametros = StringUtil.getValores(StringUtil.getValor(xmlRecebimento, PARAMETROS), PARAMETRO);
			for(String s : parametros)
			{
				String nome = StringUtil.getValor(s, NOME);
				if(nome.equalsIgnoreCase("codigoCliente"))
				{
					String cliente = StringUtil.getValor(s, "valor");
					if(Funcoes.textoVazio(cliente))
						return "<erro>Dados imcompletos</erro>";

					// Decrypted and compared as decimal text against the code loaded at startup.
					cliente = String.valueOf(StringUtil.desencriptar(cliente));
					if(!cliente.equalsIgnoreCase(String.valueOf(this.codigoCliente)))
						return "<erro>Codigo do Cliente inválido</erro>";
				}
			}

			Statement st = this.conexao.getStatement();
			try
			{
				ResultSet rs = this.conexao.executeQuery(st, "select fil_codigo, fil_descricao, fil_tipobase from filiais_postocoleta where fil_apoio = true ");
				if(rs != null && rs.next())
				{
					// Rewinds the cursor after the probe above, so the loop starts at the first
					// branch. This needs a scrollable result set from the statement Conexao hands
					// out. An empty result returns an error instead of an empty list.
					rs.beforeFirst();

					XMLStringBuilder xml = new XMLStringBuilder();
					xml.abrir("parametros");
					xml.abrir("parametro");
					xml.escrever("nome", "filiais");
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

			// All three codes are required; a missing one rejects the request before any
			// decryption or query.
			if(Funcoes.textoVazio(filial) || Funcoes.textoVazio(cliente) || Funcoes.textoVazio(convenio))
				return "<erro>Dados imcompletos</erro>";

			// The client code arrives encrypted and is compared as the decimal text of the long,
			// e.g. a decrypted 42 must equal String.valueOf(42).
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
				// Long.parseLong throws on non-numeric codes. The generic catch below turns that
				// into the agreement error reply.
				bui.append(Long.parseLong(filial.trim()));
				bui.append(" and a.con_codigo = ");
				bui.append(Long.parseLong(convenio.trim()));
				// A row exists only when the agreement is marked for apoio and its branch is too;
				// otherwise the reply is an error.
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
					xml.escrever(TIPO, "numero");
					xml.escrever("valor", rs.getString("con_apoiodias"));
					xml.fechar("parametro");
					xml.abrir("parametro");
					xml.escrever(NOME, "chave");
					xml.escrever(TIPO, TEXTO);
					// The key packs branch and agreement; later handlers recover them with
					// pegaFilialChave and pegaConvenioChave, so the two formats must stay in step.
					xml.escrever("valor", gerarChave(filial, convenio));
					xml.fechar("parametro");
					xml.fechar("parametros");

					retorno = montaXmlRetorno(versao, "validaConvenio", xml.getXML());
				}
			}
			catch(Exception e)
			{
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

		// Logged only on success; every failure returns early.
		this.logger.log(Level.INFO, "Convenio " + convenio + " validado na filial " + filial);
		return retorno;
	}

	//Pega o número do último lote gerado para um convênio. Numeração de lote é específica por convênio.
	private String getMaiorLoteConvenio(String chave)
	{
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
			bui.append("select max(lot_codigo) as maximo from loteapoio where fil_codigo = ");
			bui.append(Long.parseLong(filial.trim()));
			bui.append(" and con_codigo = ");
			bui.append(Long.parseLong(convenio.trim()));
			
			ResultSet rs = this.conexao.executeQuery(st, bui.toString());
			// max() over no matching rows still yields one row, holding NULL. getInt reads NULL as
			// 0, so a pair with no lots answers "0" through this branch as well.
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

		// The reply is always tagged version "1.0", whatever the client sent.
		return montaXmlRetorno("1.0", "getMaiorLoteConvenio", xml.getXML());
	}

	//Relação de métodos cadastrados no evtevex.
	private String getMetodos(String chave, boolean primeiraConexao)
	{
		String convenio = pegaConvenioChave(chave);
		String filial = pegaFilialChave(chave);

		this.logger.log(Level.INFO, "Obtendo metodos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

		XMLStringBuilder xml = new XMLStringBuilder();
		// Methods are listed only on the first connection. Later calls get the wrapper with an
		// empty payload.
		if(primeiraConexao)
		{
			Statement st = this.conexao.getStatement();
			try
			{
				StringBuilder bui = new StringBuilder();
				bui.append("select met_codigo, met_descricao ");
				bui.append("from metodologia where fil_codigo = ");
				// Filtered by branch only; the agreement from the key is used just for logging.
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
		return montaXmlRetorno("1.0", "getMetodos", "");
	}

	//Relação de materiais de coleta cadastrados no evtevex.
	private String getMaterialColeta(String chave, String versao, boolean primeiraConexao)
	{
		String convenio = pegaConvenioChave(chave);
		String filial = pegaFilialChave(chave);

		this.logger.log(Level.INFO, "Obtendo materiais de coleta para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

		XMLStringBuilder xml = new XMLStringBuilder();
		// As with methods, materials are listed only on the first connection.
		if(primeiraConexao)
		{
			Statement st = this.conexao.getStatement();
			try
			{
				StringBuilder bui = new StringBuilder();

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
					// Version "1.1" adds abreviatura and solicitarMaterial. Other versions get
					// only code and description.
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
		return montaXmlRetorno(versao, "getMaterialColeta", "");
	}

	private String getListagemExames(String chave, boolean primeiraConexao)
	{
		String convenio = pegaConvenioChave(chave);
		String filial = pegaFilialChave(chave);
		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();

		this.logger.log(Level.INFO, "Obtendo listagem de exames para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

		StringBuilder buf = new StringBuilder();
		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<String> paraExcluir = new ArrayList<String>();
		try
		{
			// The first connection lists every exam of the branch. Later calls list only the codes
			// returned by the "exames" operation.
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
				try
				{
					// Takes both statements; the reply is expected to hold <exame> elements, each
					// with a <codigo>.
					buf.append(getOperacao(st, st2, filial, convenio, "exames"));
					String[] lista = StringUtil.getValores(buf.toString(), "exame");
					for(String s : lista)
						exames.add(StringUtil.getValor(s, "codigo"));
					// Confirms the SQL run by getOperacao only after the codes were extracted. On
					// any failure it is rolled back instead.
					this.conexao.arquivaSQL();
				}
				catch(Exception ex)
				{
					try
					{
						// A failure of the rollback itself is ignored, so the trace printed below
						// is the original error.
						this.conexao.anulaSQL();
					}
					catch(Exception e)
					{}
					ex.printStackTrace();
					// Partial codes are discarded, so a failed operation answers with an empty
					// exam list instead of an <erro>.
					exames.clear();
				}
			}
		}
		catch(NumberFormatException e)
		{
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
			for(String s : exames)
				xml.escrever("codigo", s);
			xml.fechar("valor");
			xml.fechar(PARAMETRO);
			xml.abrir(PARAMETRO);
			xml.escrever(NOME, "examesexcluir");
			xml.escrever(TIPO, "lista");
			xml.abrir("valor");
			if(!paraExcluir.isEmpty())
			{
				for(String s : paraExcluir)
				{
					xml.abrir("exame");
					// Each entry is expected to wrap an <excluir> element holding codigo and,
					// optionally, material.
					s = StringUtil.getValor(s, "excluir");
					xml.escrever("codigo", StringUtil.getValor(s, "codigo"));
					s = StringUtil.getValor(s, "material");
					// The material element is written only when a material is present.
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
		this.conexao.fecharStatement(st);
		this.conexao.fecharStatement(st2);
		return montaXmlRetorno("1.0", "getListagemExames", xml.getXML());
	}

	// Retorna o XML do exame no formato da versão pedida (1.0 ou 1.1).
	private String getExame(String chave, String versao, String[] parametros)
	{
		String convenio = pegaConvenioChave(chave);
		String filial = pegaFilialChave(chave);
		String exame = "";
		String material = "";

		// If a parameter name repeats, the last value wins. Missing ones stay "".
		for(String s : parametros)
		{
			if(StringUtil.getValor(s, NOME).equalsIgnoreCase("codigoExame"))
				exame = StringUtil.getValor(s, "valor");
			else if(StringUtil.getValor(s, NOME).equalsIgnoreCase("codigoMaterial"))
				material = StringUtil.getValor(s, "valor");
		}

		String xml = "";
		// A version other than "1.0" or "1.1" yields an empty payload, still tagged with the
		// version the client sent.
		if(versao.equalsIgnoreCase("1.0"))
			xml = xmlExameVersao1_0(filial, convenio, exame, material).getXML();
		else if(versao.equalsIgnoreCase("1.1"))
			xml = xmlExameVersao1_1(filial, convenio, exame, material).getXML();

		return montaXmlRetorno(versao, "getExame", xml);
	}

}
