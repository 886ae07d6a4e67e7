package evtevex.integracaooperadoras.sistemas;

import evtevex.integracaooperadoras.sistemas.unimed.vtrp.ConfiguradorAgrupamentoUnimedVTRPModel;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.util.DBUtil;
import evtevex.util.ImagemUtils;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Base class for the health-insurer integrations. Subclasses supply integrarOperadora and
 * configurar, and the static helpers queue export rows.
 */
public abstract class AbstractIntegracaoOperadora
{
   protected int codigoConvenio = -1;

   /** Constante de imagem executando */
    public static final ImageIcon ICONE_EXECUTANDO	  = ImagemUtils.carregaImagemEvtevex("enviando_operadora_on.jpg");

    /** Constante de imagem parado */
    public static final ImageIcon ICONE_PARADO	      = ImagemUtils.carregaImagemEvtevex("enviando_operadora_off.jpg");

    /** Costante de imagem para erro */
    public static final ImageIcon ICONE_ERRO	      = ImagemUtils.carregaImagemEvtevex("enviando_operadora_erro.jpg");

    /** Constante de imagem para aguardando webservice */
	public static final ImageIcon ICONE_AGUARDANDO_WS	  = ImagemUtils.carregaImagemEvtevex("enviando_operadora_aguardando_ws.jpg");

	/** Tag inicial para o XML da exportação para o sistema integração operadora */
	public static final String TAG_EXPORTACAO_INTEGRACAO_OPERADORA = "integracaooperadora";
	/** Tag do nome da integração operadora */
	public static final String TAG_EXPORTACAO_NOME_INTEGRACAO = "nomeintegracaooperadora";

	/** Tag para ser utilizada no XML de exportação */
	public static final String TAG_EXPORTACAO_FILIAL    = "filial";
	/** Tag para ser utilizada no XML de exportação */
	public static final String TAG_EXPORTACAO_CODIGO_REQUISICAO	= "codreq";
	/** Tag para ser utilizada no XML de exportação */
	public static final String TAG_EXPORTACAO_CODIGO_EXAME		= "codexa";
	/** Tag para ser utilizada no XML de exportação */
	public static final String TAG_EXPORTACAO_CODIGO_MATERIAL	= "codmat";

	public static final String TAG_EXPORTACAO_CODIGO_PACIENTE			= "codPaciente";

	/** Tags para o XML de integração */
	public static final String TAG_INTEGRACAO_OPERADORA	= "integracaooperadora";

	public static final String TAG_INTEGRACAO_PROTOCOLO	= "protocolo";
	public static final String TAG_INTEGRACAO_ESTACAO	= "estacao";

	public DadosErrosIntegracaoOperadora erros = new DadosErrosIntegracaoOperadora();

	private ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel = new ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel>();



	public ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> getArrayConfiguradorAgrupUnimedModel() { return arrayConfiguradorAgrupUnimedModel; }

	public AbstractIntegracaoOperadora setArrayConfiguradorAgrupUnimedModel(ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
		// Keeps the caller's list itself, so later changes made through either reference are seen
		// by both.
		this.arrayConfiguradorAgrupUnimedModel = arrayConfiguradorAgrupUnimedModel;
		return this;
	}

	public DadosErrosIntegracaoOperadora getErros()
	{
		return erros;
	}

	public abstract DadosErrosIntegracaoOperadora integrarOperadora();


	/**
	 * Enumeração com os tipos de operação da integração com a operadora.
	 */
	public enum TipoOperacaoIntegracaoOperadora
	{
		/**
		 * Each constant carries a one-letter code, and toString returns that code instead of the
		 * constant name.
		 */
		ENVIO_RESULTADO("R"), ENVIO_LAUDO("L");

		private String operacao = null;

		/**
		 * Construtor privado.
		 */
		private TipoOperacaoIntegracaoOperadora(String operacao)
		{
			this.operacao = operacao;
		}

		/**
		 * Retorna o tipo de operação correspondente ao valor informado.
		 */
		public static TipoOperacaoIntegracaoOperadora getTipoOperacao(String operacao)
		{
			// Matches on the code, not the name. "R" gives ENVIO_RESULTADO, while
			// "ENVIO_RESULTADO", an unknown value or null gives null.
			for (TipoOperacaoIntegracaoOperadora aux : TipoOperacaoIntegracaoOperadora.values())
				if (aux.toString().equals(operacao))
					return aux;

			return null;
		}

		/**
		 * Retorna o valor da operação.
		 */
		public String toString()
		{
			return this.operacao;
		}

	}


    private String xmlConfiguracao = null;


    /**
	 * Seta o <b>XML</b> de configuração
	 */
	public void setXML(String xml)     {this.xmlConfiguracao = xml;}


	/**
	 * Retorna o <b>XML</b> de configuração
	 */
	public String getXML()     {return this.xmlConfiguracao;}


	/**
	 * Inicia o processo de configuração do sistema de exportação de dados. Esse método não pode ser estático.
	 */
	public abstract String configurar(Window pai, String xmlConfiguracao);



	private boolean isExecutando = false;

	public boolean isExecutando()
	{
		return isExecutando;
	}


	/** Seta o status de execução do componente */
	public synchronized void setExecutando(boolean isExecutando) { this.isExecutando = isExecutando;  }


	/** Nome da operadora */
	public String getNomeIntegracaoOperadora() { return null; }



	/**
	 * Executa uma inserção na tabela de integração com a operadora de saúde.
	 */
	public static void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, String filial, String convenio, String codigoRequsicao,
			String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao, String ... comando ) throws IntegracaoOperadoraException
	{
		// comando must hold tag/value pairs, so an odd count is rejected before any database
		// access.
		if (comando.length % 2 > 0)
			throw new IntegracaoOperadoraException(null, "O comando informando esta incorreto", "AbstractIntegracaoOperadora", null);

		// Verifica se o convênio utiliza integração com operadoras.
		if (!getConvenioUtilizaIntegracaoOperadora(st, filial, convenio))
			return;

		// comando contém pares de tag e valor a serem gravados no xml.
		XMLStringBuilder xml = new XMLStringBuilder();
		// The name of the integration is always the first child, ahead of the caller's pairs.
		xml.abrir(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
		xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, protocolo.getDescricao());

		// Pairs are written in order. For example, {"codreq","10","codexa","5"} yields codreq=10
		// followed by codexa=5.
		for (int i = 0; i < comando.length; i = i + 2)
			xml.escrever(comando[i], comando[i + 1]);

		try
		{
			xml.fechar(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
		}
		catch (XMLStringBuilderException e1)
		{
			throw new IntegracaoOperadoraException(null, "Não foi possível criar o XML do log de integração com operadora de saúde.\n" + e1.getMessage(), "AbstractIntegracaoOperadora", null);
		}

		// insere o registro na tabela exportaintegracaooperadora.
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into exportaintegracaooperadora ");
		buf.append("            (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado) ");
		// filial and convenio were already parsed in the convenio check above, so parseInt cannot
		// fail here.
		buf.append("     values (").append(Integer.parseInt(filial));
		buf.append(" ,").append(Integer.parseInt(convenio));
		// The sequence is per filial. For example, filial "3" uses
		// exportaintegracaooperadora_3_sequence.
		buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(filial)).append("_sequence') ");
		buf.append(" , current_timestamp ");
		// Newlines are stripped and single quotes are doubled so the XML fits inside a SQL string
		// literal.
		buf.append(" , '").append(xml.getXML().replaceAll("\n", "").replace("'", "''")).append("' ");
		buf.append(" , '").append(tipoOperacao == null ? null : tipoOperacao.replace("'", "''")).append("' ");
		// Every new row starts as not yet exported.
		buf.append(" , false) ");

		try
		{
			DBUtil.executePerformance(filial, st, buf.toString(), false);
		}
		catch (SQLException e)
		{
			throw new IntegracaoOperadoraException(null, "Não foi possível inserir entrada de integração com a operadora.\n" + e.getMessage(), "AbstractIntegracaoOperadora", null);
		}
	}


	/**
	 * Verifica se o convênio possui integração com operadora de saúde.
	 */
	protected static boolean getConvenioUtilizaIntegracaoOperadora(Statement st, String codigoFilial, String codigoConvenio) throws IntegracaoOperadoraException
	{
		boolean retorno = false;
		StringBuilder buf = new StringBuilder();
		// Evaluates to true only when con_integracaooperadora is non-null and not blank after
		// trimming.
		buf.append(" select NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL as configurado ");
		buf.append("   from convenios ");

		ResultSet rs = null;

		try
		{
			// The codes are parsed inside this try so that a non-numeric code surfaces as
			// IntegracaoOperadoraException instead of NumberFormatException.
			buf.append("  where fil_codigo = ").append(Integer.parseInt(codigoFilial));
			buf.append("    and con_codigo = ").append(Integer.parseInt(codigoConvenio));
		}
		catch (NumberFormatException e)
		{
			throw new IntegracaoOperadoraException(null, "Não foi possível verificar se o convênio " + codigoConvenio + " utiliza integração com operadora de saúde.\n" + e.getMessage(),
					"AbstractIntegracaoOperadora", null);
		}

		try
		{
			rs = st.executeQuery(buf.toString());

			// If no convenio row matches, the result stays false and nothing is inserted.
			if (rs.next())
				retorno = rs.getBoolean("configurado");
		}
		catch (SQLException e)
		{
			throw new IntegracaoOperadoraException(null, "Não foi possível verificar se o convênio " + codigoConvenio + " utiliza integração com operadora de saúde.\n" + e.getMessage(),
					"AbstractIntegracaoOperadora", null);
		}
		finally
		{
			// The ResultSet is closed even when the query fails. The Statement belongs to the
			// caller and is left open.
			DBUtil.fecharResultSet(rs);
		}

		return retorno;
	}
}
