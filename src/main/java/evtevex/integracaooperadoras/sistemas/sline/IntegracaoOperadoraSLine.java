/*
 * Runs the result-sending step for one health-plan operator and turns the returned log entries
 * into error records. integrarOperadora first resets the shared erros holder and marks this
 * integration as running through Laboratorio. It then passes the convênio code and the stored
 * configuration XML to SLineService.enviarResultado, and files every log whose situação is not "E"
 * under errosEnvioResultado. configurar opens a configuration dialog seeded with the current XML
 * and returns the edited XML only when the dialog reports OK.
 */
package evtevex.integracaooperadoras.sistemas.sline;

import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.sline.model.SLineService;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class IntegracaoOperadoraSLine extends AbstractIntegracaoOperadora {
	private static final String HINT_EXECUTANDO="ENVIANDO RESULTADOS AO WEBSERVICE DA OPERADORA SIMUS";
	/**
	 * Set only by the constructor and passed unchanged to the service on every run.
	 */
	private String xmlConfiguracao;

	public IntegracaoOperadoraSLine(String xmlConfiguracao, int codigoConvenio) {
		this.xmlConfiguracao = xmlConfiguracao;
		this.codigoConvenio = codigoConvenio;
	}

	@Override
	public DadosErrosIntegracaoOperadora integrarOperadora() {
		// Must run before sending, so errors left by an earlier run of this same instance are not
		// reported again.
		iniciarDadosErrosIntegracaoOperadora();
		Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoOperadora(this, HINT_EXECUTANDO);
		List<LogIntegracaoOperadora> retorno = new ArrayList<>();
		SLineService service = new SLineService();
		retorno = service.enviarResultado(String.valueOf(codigoConvenio), xmlConfiguracao);
		for (LogIntegracaoOperadora logIntegracaoOperadora : retorno) {
			// Only situação "E" counts as success; any other value, including an empty one,
			// becomes a send error carrying the operator's retorno text.
			if(!logIntegracaoOperadora.getSituacao().equals("E")) {
				erros.errosEnvioResultado.add(new IntegracaoOperadoraException(new Exception(logIntegracaoOperadora.getRetorno()),
						logIntegracaoOperadora.getRetorno(), "ENVIO RESULTADO", logIntegracaoOperadora));
			}
		}
		return erros;
	}

	/**
	 * Reuses an existing holder by emptying its three lists instead of replacing the object.
	 */
	private void iniciarDadosErrosIntegracaoOperadora() {
		if (erros == null) {
			erros = new DadosErrosIntegracaoOperadora();
		} else {
			erros.errosEnvioResultado.clear();
			erros.errosLogin.clear();
			erros.errosProcesso.clear();
		}
	}

	@Override
	public String configurar(Window parent, String xmlConfig) {
		ConfiguradorIntegracaoOperadoraSLine configuradorSLine = ConfiguradorIntegracaoOperadoraSLine.novaInstancia(parent);
		configuradorSLine.setXML(xmlConfig);
		
		configuradorSLine.setVisible(true);
		// When the dialog is not confirmed, the incoming XML is returned, so cancelling leaves the
		// configuration as it was.
		if( configuradorSLine.getOK() ){
			return configuradorSLine.getXML();
		}
		return xmlConfig;
	}
}
