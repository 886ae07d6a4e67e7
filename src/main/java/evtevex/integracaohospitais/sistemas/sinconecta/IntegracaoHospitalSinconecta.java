package evtevex.integracaohospitais.sistemas.sinconecta;

import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.sinconecta.dao.SinconectaDao;
import evtevex.integracaohospitais.util.sinconecta.service.SinconectaService;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;

import java.awt.Window;

public class IntegracaoHospitalSinconecta extends AbstractIntegracaoHospital
{

	/**
	 * Constante que define se o sistema esta em modo de 'debug'
	 */
	private static final boolean DEBUG = Funcoes.arquivoExiste( System.getProperty( "user.home" ) + System.getProperty( "file.separator" ) + "debug.evtevex" );

	/** Mensagem informativa de que a integração está executando. */
	private static final String HINT_EXECUTANDO = "INTEGRANDO DADOS";

	/**<code>TIPO_OPERACAO_SINCONECTA_RESULTADO</code>Valor que corresponde a operação
	   * de envio de resultado para o Sinconecta por parte do Evtevex*/
	public static final String TIPO_OPERACAO_SINCONECTA_RESULTADO = "L";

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

	/** This tag is used when a {@link evtevex.comum.beans.Requisicao} is exported. Tag referent to the requisition code. */
	public static final String TAG_EXPORTACAO_CODIGO_REQUISICAO = "codReq";

	/** This tag is used when a {@link evtevex.comum.beans.Requisicao} is exported. Tag referent to the exam code. */
	public static final String TAG_EXPORTACAO_CODIGO_EXAME = "codExa";

	/** This tag is used when a {@link evtevex.comum.beans.Requisicao} is exported. Tag referent to the material code. */
	public static final String TAG_EXPORTACAO_CODIGO_MATERIAL = "codMat";

	/** Este é o valor da tag de representa a guia da prescrição no XML de Exportação. */
	public static final String TAG_NR_PRESCRICAO = "nr_prescricao";

	/** Este é o valor da tag de representa o código do exame que está sendo exportado. */
	public static final String TAG_NR_EXAME = "nr_exame";

	/** <code>login</code> é o login para o Sinconecta.*/
	private String login;
	/** <code>senha</code> é a senha para o Sinconecta.*/
	private String senha;
	
	/**
	 * Descrição do processo de carregamento de parâmetros.
	 */
	private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";

	private final SinconectaService service;

	/**
	 * The XML passed here is the only configuration the service receives, since setXML ignores
	 * later values and getXML returns null.
	 */
	public IntegracaoHospitalSinconecta( final String xml ) 
	{
		service = new SinconectaService( xml, new SinconectaDao() );
	}
	

	/**
	 * <p>Responsável por iniciar a integração com o hospital.</p>
	 */
	@Override
	public DadosErrosIntegracaoHospital integrarHospital()
	{
		debug( "Integração Sinconecta iniciada" );
		
		// Icon and hint are set before the configuration check, so they show as executing even
		// when the configuration is invalid and nothing runs.
		Laboratorio.setIconeIntegracaoHospital( ICONE_EXECUTANDO );
		Laboratorio.setHintIntegracaoHospital( HINT_EXECUTANDO );
		if( this.service.configuracaoValida() )
		{
			// Errors are cleared only when the configuration is valid. When the check fails,
			// whatever errors the service already holds are returned.
			this.service.limparErros();
	
			// processo converter o XML da integração
			this.service.converterXmlParaIntegracaoSinconectaDto(); 
			// The query runs before sending, each in its own try block, so a failed query is
			// recorded and sending is still attempted.
			consultarIntegracaoHospital();
			enviarIntegracaoHospital();
		}
		return this.service.getErros();
	}
	
	

	   /**
	   * <p><code>consultarIntegracaoHospital</code>Consulta a 
	   * integração com o Sinconecta, registrando os erros do processo.</p>
	   * */
	  private void consultarIntegracaoHospital()
	  {
	      
	      try
	      {
	    	  this.service.consultarIntegracaoHospital();
	      }
	      catch (final Exception e)
	      {
	          // Only the exception message is kept, which may be null. The stack trace is dropped.
	          this.service.getErros().errosProcesso.add(
	                  this.service.montaExcecao(null, "consultando integração hospital", e.getMessage(), 
	                          null, null)
	                  );
	      }
	    
	  }
	  
	  private void enviarIntegracaoHospital()
	  {
	      
	      try
	      {
	    	  this.service.enviarIntegracaoHospital();
	      }
	      catch (final Exception e)
	      {
	          this.service.getErros().errosProcesso.add(
	                  this.service.montaExcecao(null, "enviar integração hospital", e.getMessage(), 
	                          null, null)
	                  );
	      }
	    
	  }

	@Override
	public void setXML(String xml) {
	}

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public boolean getConectarBanco() {
		// Tells the caller this integration needs no database connection of its own.
		return false;
	}

	@Override
	public void configurar(Window janelaPaiModal, String caminhoNomeArquivo, boolean redefinir) {
	}

	@Override
	public boolean isConexaoOK() {
		return true;
	}

	@Override
	public void fecharConexoes() {
	}
	
	/**
	   * Exibe uma mensagem em STDOUT dentro de um bloco de 'if (DEBUG)'
	   *
	   * @param mensagem mensagem a exibir
	   */
	  private void debug( final String mensagem )
	  {
	      if( DEBUG )
	      {
	          System.out.println( "Debug: " + mensagem );
	      }
	  }
	  
}
