package evtevex.integracaohospitais.sistemas.sinconecta;

import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Writes Sinconecta entries to the shared exportaintegracaohospital table and keeps their status
 * rows in logexportaintegracaohospital. Values are embedded in the SQL text, so every string goes
 * through escaparAspas or literalSql.
 */
public class SinconectaLogUtil
{
	
	/** This Tag is used when a 
	 * {@link evtevex.comum.beans.Requisicao} 
	 * is exported.
	 */
	public static final String TAG_EXPORTACAO_INTEGRACAO_HOSPITAL = "IntegracaoHospital";
	
	/** This tag is used when a 
	 * {@link evtevex.comum.beans.Requisicao} 
	 * is exported. Tag to IntegracaoHospital name */
	public static final String TAG_EXPORTACAO_NOME_INTEGRACAO = "NomeIntegracaoHospital";
	
	/** This tag is used when a 
	 * {@link evtevex.comum.beans.Requisicao}
	 * is exported. Tag referent to the <code>Filial</code>
	 * code. */
	public static final String TAG_EXPORTACAO_FILIAL = "filial";
	
	/** This tag is used when a 
	 * {@link evtevex.comum.beans.Requisicao}
	 * is exported. Tag referent to the requisition code. */
	public static final String TAG_EXPORTACAO_CODIGO_REQUISICAO = "codReq";
	
	/** This tag is used when a 
	 * {@link evtevex.comum.beans.Requisicao}
	 * is exported. Tag referent to the exam code. */
	public static final String TAG_EXPORTACAO_CODIGO_EXAME = "codExa";
	
	/** This tag is used when a 
	 * {@link evtevex.comum.beans.Requisicao}
	 * is exported. Tag referent to the material code. */
	public static final String TAG_EXPORTACAO_CODIGO_MATERIAL = "codMat";
	
	public static final String TAG_LOG_FILIAL = "logFilial";

	public static final String TAG_LOG_CODIGO = "logCodigo";

	public static final String TAG_LOG_TIPO = "logTipo";

	public static final String TAG_XML_REQUISICAO = "xmlreqhosp";	
	
	public static final String TAG_XML_EXAMEREQUISICAO = "xmlexareqhosp";	
	
	public static final String TAG_PROTOCOLO = "protocolo";
	
	
	/** Esta varíável indica que uma integração de hospital encontra-se pendente. */
	public static final String STATUS_INTEGRACAO_PENDENTE = "P";
	
	/** Esta varíável indica que uma integração de hospital foi enviada com sucesso. */
	public static final String STATUS_INTEGRACAO_ENVIADO = "I";
	
	/** Esta varíável indica que uma integração de hospital terminou com erro. */
	public static final String STATUS_INTEGRACAO_ERRO = "E";
	
	/**
	 * Grava a entrada de integração do Sinconecta na tabela única de exportação de integração com hospitais,
	 * sem efetuar commit.
	 *
	 * @throws Exception Em caso de erro na montagem do XML ou na gravação na base de dados.
	 */
	public static void salvarLogSinconectaSemCommit( final Statement st, final String codReq, final String codExa, final String codMat, final String filial, final String nrGuiSinc, final String nrSeqEx )
	throws Exception
	{

		// Pairs of tag and value, in this order. The loop below reads them two at a time, so the
		// array must have an even length.
		final String[] comandos = {
				TAG_EXPORTACAO_FILIAL, 
					filial, 
				TAG_EXPORTACAO_CODIGO_REQUISICAO, 
					codReq, 
				TAG_EXPORTACAO_CODIGO_EXAME, 
					codExa, 
				TAG_EXPORTACAO_CODIGO_MATERIAL, 
					codMat,
				IntegracaoHospitalSinconecta.TAG_NR_PRESCRICAO,
					nrSeqEx,
				IntegracaoHospitalSinconecta.TAG_NR_EXAME,
					nrGuiSinc
		};

		// Testes de integridade
		if ( comandos.length % 2 > 0 )
		{
			throw new Exception ( "O comando passado está incorreto." );
		}
		
		// Criando o XML
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir( TAG_EXPORTACAO_INTEGRACAO_HOSPITAL );
		xml.escrever( TAG_EXPORTACAO_NOME_INTEGRACAO , ProtocoloIntegracaoHospital.SINCONECTA.getNome() );
		
		// O incremento deve ser 2 pois os dados estão em pares (tag, valor).
		for(int i = 0; i < comandos.length; i += 2 )
		{
			xml.escrever( comandos[ i ], comandos[ i + 1 ] );
		}
		
		xml.fechar( TAG_EXPORTACAO_INTEGRACAO_HOSPITAL );
		
		// Obtendo o próximo código da sequência da filial
		final StringBuilder bufs = new StringBuilder();
		// Each branch has its own sequence named after the branch number, e.g. filial "01" gives
		// exportaintegracaohospital_1_sequence. Integer.parseInt throws NumberFormatException for
		// a null or non-numeric filial. That exception is not caught below and leaves the method
		// before anything is written.
		bufs.append( "select nextval('exportaintegracaohospital_" )
		.append( Integer.parseInt( filial ) )
		.append( "_sequence') " );
		
		ResultSet rs = null;
		Integer codLayoutFila = 0;
		try
		{
			rs = st.executeQuery( bufs.toString() );
			rs.next();
			codLayoutFila = rs.getInt( "nextval" );
		}
		catch( final SQLException sqle1 )
		{
			throw new Exception ( "Não foi possível inserir entrada de integração com o hospital.\n" + sqle1.getMessage(), sqle1 );
		}
		finally
		{
			DBUtil.fecharResultSet( rs );
		}
		// Gravando a entrada de exportação da integração.
		final StringBuilder buf = new StringBuilder();
		buf.append( " insert into exportaintegracaohospital " );
		buf.append( "            (fil_codigo, eih_codigo, eih_datahora, eih_operacao, eih_tipooperacao, eih_exportado, req_codigo, exa_codigo, mco_codigo ) " );
		buf.append( "     values (" ).append( Integer.parseInt( filial ) );
		buf.append( " , " ).append( codLayoutFila );
		buf.append( " , current_timestamp " );
		// Line breaks are removed from the XML before it is stored in eih_operacao.
		buf.append( " , '").append( escaparAspas( xml.getXML().replaceAll("\n", "") ) ).append( "' " );
		// Tipo de operação Para Sinconecta só teremos o valor L, para retorno dos resultados enviados
		// por ele.
		buf.append( " , '" ).append( IntegracaoHospitalSinconecta.TIPO_OPERACAO_SINCONECTA_RESULTADO ).append( "' ");
		// New entries start as not exported.
		buf.append( " , false " );
		buf.append( " , " ).append( literalSql( codReq ) );
		buf.append( " , '").append( escaparAspas( codExa ) );
		buf.append( "' , ").append( literalSql( codMat ) );
		buf.append( ")" );

		try 
		{
			DBUtil.executePerformance( filial, st, buf.toString(), false );
			// Runs on the same statement and also without commit, so the caller's commit stores
			// the entry and its pending status together. SQL errors inside it are printed, not
			// thrown, so the insert is kept even if the status row fails.
			atualizarLogHospitalSemCommit(st, filial, codLayoutFila.toString(), "", STATUS_INTEGRACAO_PENDENTE);
		}
		catch( final SQLException sqle )
		{
			throw new Exception ( "Não foi possível inserir entrada de integração com o hospital.\n" + sqle.getMessage(), sqle );
		}
	}
	
	/**
	 * Grava a entrada de integração do Sinconecta e efetua o commit; em caso de erro desfaz e exibe a mensagem.
	 */
	public static void salvarLogSinconecta( final String codReq, final String codExa, final String codMat, final String filial, final String nrGuiSinc, final String nrSeqEx )
	throws XMLStringBuilderException
	{
		
		final Statement st = ConexaoTemporaria.getStatement();
		try
		{
		  salvarLogSinconectaSemCommit(st, codReq, codExa, codMat, filial,nrGuiSinc, nrSeqEx);
		  // Commits only after both the entry and its status are written. On any exception the
		  // work is rolled back, a failure of the rollback itself is ignored, and the message is
		  // shown instead of rethrown.
		  ConexaoTemporaria.arquivaSQL();
		}
		catch ( final Exception e )
		{
			try {
				ConexaoTemporaria.anulaSQL();
			} catch (final SQLException sqle) {}		
			ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), "Não foi possível inserir entrada de integração com o hospital.\n" + e.getMessage(), e.getStackTrace() );            		
		}
		finally
		{
			  // The statement is closed on both paths.
			  ConexaoTemporaria.fecharStatement( st );
		}
	}
	
	/**
	 * Commits or rolls back the status change. Errors are only printed, never passed to the
	 * caller.
	 */
	protected static void atualizarLogHospital( final String codFilial, final String codLog, final String retorno, final String enviado  )
  {
  final Statement st = ConexaoTemporaria.getStatement();
  
  try
  {
	  atualizarLogHospitalSemCommit(st,codFilial,codLog,retorno,enviado);
	  ConexaoTemporaria.arquivaSQL();
  }
  catch ( final Exception e )
  {
  	e.printStackTrace();
  	try
		{
			ConexaoTemporaria.anulaSQL();
		}
		catch ( SQLException e1 )
		{
			e1.printStackTrace();
		}	
  }

  }
	
	protected static void atualizarLogHospitalSemCommit( final Statement st, final String codFilial, final String codLog, final String retorno, final String enviado  )
	  {
	  final StringBuilder bufs = new StringBuilder();
	  bufs.append( "select fil_codigo, eih_codigo, eih_datahora, eih_operacao ");
	  bufs.append( "from exportaintegracaohospital where fil_codigo = " ).append( literalSql( codFilial ) );
	  bufs.append( " and eih_codigo = " ).append( literalSql( codLog ) );
	  
	  ResultSet rs = null;
	  String operacao = "";
	  
	  try 
	  {
	  	rs = st.executeQuery( bufs.toString() );
	  } catch ( SQLException e )
	  {
	  	e.printStackTrace();
	  }
	  
	  try
	  {
	  	// When the entry does not exist or the query failed, nothing is written.
	  	if ( rs != null && rs.next() )
	  	{
				// Must be read before existeLogIntegracaoHospital runs, because executing another
				// query on the same Statement closes this ResultSet.
				operacao = rs.getString("eih_operacao");
	  		
				final StringBuilder buf = new StringBuilder();
		  	if ( existeLogIntegracaoHospital(st, codLog, codFilial) > 0 )
		  	{
		  		buf.append ( " update logexportaintegracaohospital set lei_retorno = '" );
		  		buf.append( escaparAspas( retorno ) ).append ( "', " );
		  		buf.append( "lei_datahora = current_timestamp, lei_situacao = '" );
		  		buf.append( escaparAspas( enviado ) ).append( "' " );
		  		buf.append( "where fil_codigo = " ).append( literalSql( codFilial ) );
		  		buf.append( " and eih_codigo = " ).append( literalSql( codLog ) );
		  	}
		  	else
		  	{
		  		buf.append( " insert into  logexportaintegracaohospital(fil_codigo, eih_codigo," );
		  		buf.append( "lei_datahora, lei_situacao, lei_retorno)values('" );
		  		buf.append( escaparAspas( codFilial ) ).append( "','" );
		  		buf.append( escaparAspas( codLog ) ).append( "'," );
		  		buf.append( "current_timestamp" ).append( ",'" );
		  		buf.append( escaparAspas( enviado ) ).append( "','" );
		  		buf.append( escaparAspas( operacao ) ).append( "')" );
		  	}
		  	DBUtil.executePerformance( codFilial, st, buf.toString(), false );
	  	}
	  }
	  catch( final SQLException sqle1 )
	  {
	  	sqle1.printStackTrace();
	  }
	}	
		
		/**
		 * Returns lei_codigo of the first matching row, or 0 when there is none or the query
		 * fails. A result of 0 makes the caller insert instead of update.
		 */
		private static Integer existeLogIntegracaoHospital( final Statement st, final String codLog, final String codFilial )
	  {
	  	Integer retorno = 0;
	  
	  	final StringBuilder buf = new StringBuilder();
	  	buf.append( " select lei_codigo from logexportaintegracaohospital " );
	  	buf.append( "where eih_codigo = " );
	  	buf.append( literalSql( codLog ) );
	  	buf.append( " and fil_codigo = " ).append( literalSql( codFilial ) );
	  	
	  	ResultSet rs = null;
	  	
	  	try 
	  	{
				rs = st.executeQuery( buf.toString() );
				retorno = rs.next() ? rs.getInt( "lei_codigo" ) : 0;
			} 
	  	catch ( final SQLException e ) 
	  	{
	  		e.printStackTrace();
				return retorno;
			}
	  	finally
	  	{
	  		DBUtil.fecharResultSet( rs );
	  	}
	  	
	  	return retorno;
	  }

		/** Duplica as aspas simples para uso do valor dentro de um literal SQL. */
		private static String escaparAspas( final String valor )
		{
			// Doubles single quotes, e.g. D'Avila becomes D''Avila. Null stays null.
			return valor == null ? null : valor.replace( "'", "''" );
		}

		/** Monta o literal SQL do valor entre aspas simples, ou null quando o valor não existe. */
		private static String literalSql( final String valor )
		{
			// Null becomes the bare SQL keyword null. Any other value is quoted, e.g. 12 becomes
			// '12'.
			return valor == null ? "null" : "'" + escaparAspas( valor ) + "'";
		}

}
