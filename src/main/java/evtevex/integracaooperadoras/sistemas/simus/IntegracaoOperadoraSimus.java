/*
 * Runs the SIMUS results integration for one convênio code. integrarOperadora sets the
 * laboratory's status icon and hint, then has SimusService send results using the stored
 * configuration. Each returned log whose situation is not "E" becomes an entry in
 * errosEnvioResultado, and an IntegracaoOperadoraException from the whole call goes to
 * errosProcesso. configurar opens the settings dialog and returns the edited XML only when the
 * user confirms.
 */
package evtevex.integracaooperadoras.sistemas.simus;

import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;

import java.awt.Window;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class IntegracaoOperadoraSimus extends AbstractIntegracaoOperadora {

	private static final String HINT_EXECUTANDO  = "ENVIANDO RESULTADOS AO WEBSERVICE DA OPERADORA SIMUS";
	
	/**
	 * Passed unchanged to SimusService.enviarResultado on every run.
	 */
	private String xmlConfiguracao;
	
	public IntegracaoOperadoraSimus(String xmlConfiguracao, int codigoConvenio) {
		super();
		this.xmlConfiguracao = xmlConfiguracao;
		this.codigoConvenio = codigoConvenio;
	}
	
	/**
	 * Builds the message in this order: the upper-cased process name; then either the wrapped
	 * IntegracaoOperadoraException's own message, or the exception text plus the last SQL command
	 * for a SQLException; then the extra message; then the log's filial, requisição, exame and
	 * material. The original stack trace is copied. Example: "envio" with a SQLException gives
	 * "ENVIO - java.sql.SQLException: …\nÚltimo comando: …".
	 */
	private IntegracaoOperadoraException montaExcecao(Exception excecao, LogIntegracaoOperadora log, String mensagemErro, String nomeProcesso) {
		StringBuilder buf = new StringBuilder();

		if (nomeProcesso != null) {
			buf.append(nomeProcesso.toUpperCase());
		}
		
		if (excecao instanceof IntegracaoOperadoraException) {
			buf.append(" - ").append(((IntegracaoOperadoraException) excecao).getMensagemErro());	
		} else {
			if (excecao != null) {
				buf.append(" - ").append(excecao.toString());
			}
			if (excecao instanceof SQLException) {
				buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
			}
		}

		if (mensagemErro != null) {
			buf.append(" - ").append(mensagemErro);
		}
		if (log != null) {
			buf.append("\nDADOS DO LOG: filial = ").append(log.getCodigoFilial()).append(", requisição = ").append(log.getCodigoRequisicao());
			buf.append(", exame = ").append(log.getCodigoExame()).append(", material = ").append(log.getCodigoMaterial()).append(".");
		}

		IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(excecao, buf.toString(), nomeProcesso, log);
		if (excecao != null) {
			novaExcecao.setStackTrace(excecao.getStackTrace());
		}
		return novaExcecao;
	}
	
	/**
	 * Static pass-through to a new SimusService; the comando varargs are forwarded as one array.
	 */
	public static void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocoloCodigo, 
      																						 String codigoFilial, String convenio,
                                                   String codigoRequsicao, String codigoPaciente, String codigoExame, 
                                                   String codigoMaterial, String tipoOperacao, String ... comando) throws IntegracaoOperadoraException {
	  new SimusService().insereIntegracaoOperadora(st, protocoloCodigo, codigoFilial, convenio, codigoRequsicao, codigoPaciente, codigoExame, codigoMaterial, tipoOperacao, comando);
	}
	
	public DadosErrosIntegracaoOperadora integrarOperadora()
	{
		// The same erros object is reused and its lists are cleared, so each call reports only
		// this run. A caller still holding an earlier result sees it emptied.
		if(erros == null)
		{
			erros = new DadosErrosIntegracaoOperadora();
		}
		else
		{
			erros.errosEnvioResultado.clear();
			erros.errosLogin.clear();
			erros.errosProcesso.clear();
		}
		Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoOperadora(this, HINT_EXECUTANDO);
		
		try {
			List<LogIntegracaoOperadora> retorno =  new SimusService().enviarResultado(String.valueOf(codigoConvenio), xmlConfiguracao);
			for( LogIntegracaoOperadora logIntegracaoOperadora : retorno)
			{
				// Only situation "E" counts as success. For any other situation the log's retorno
				// text is used as both the cause message and the error message.
				if( !logIntegracaoOperadora.getSituacao().equals("E"))
					erros.errosEnvioResultado.add(new IntegracaoOperadoraException(new Exception(logIntegracaoOperadora.getRetorno()), logIntegracaoOperadora.getRetorno(), "ENVIO RESULTADO", logIntegracaoOperadora));
			}
		} catch (IntegracaoOperadoraException e) {
			erros.errosProcesso.add(e);
		}
		return erros;
	}
	
	/**
	 * On cancel the input string comes back unchanged. On OK the dialog's getXML is returned,
	 * which is null if building the XML failed.
	 */
	public String configurar(Window parent, String xmlConfig)
	{
		ConfiguradorIntegracaoOperadoraSimus configuradorIntegracaoOperadoraSIMUS = ConfiguradorIntegracaoOperadoraSimus.novaInstancia(parent);
		configuradorIntegracaoOperadoraSIMUS.setXML(xmlConfig);
		configuradorIntegracaoOperadoraSIMUS.setVisible(true);
		
		if (configuradorIntegracaoOperadoraSIMUS.getOK()) {
			return configuradorIntegracaoOperadoraSIMUS.getXML();
		} else {
			return xmlConfig;
		}
	}
}
