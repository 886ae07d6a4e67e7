/*
 * Runs Unimed PR result sending, opens its configuration dialog, and queues records for it.
 * integrarOperadora resets the inherited error holder, marks the integration as running, and sends
 * results through UnimedPRService. Each returned log whose situation is not "E" becomes a
 * result-sending error. configurar returns the dialog's XML only when it is confirmed.
 * insereIntegracaoOperadora builds an XML from name/value pairs and records it through the
 * service, using the caller's Statement.
 */
package evtevex.integracaooperadoras.sistemas.unimed.pr;

import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.pr.model.UnimedPRService;
import evtevex.integracaooperadoras.sistemas.unimed.pr.model.UnimedPRVO;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.sql.Statement;
import java.util.List;

public class IntegracaoOperadoraPR extends AbstractIntegracaoOperadora {

    private static final String HINT_EXECUTANDO = "ENVIANDO RESULTADOS AO WEBSERVICE DA OPERADORA SIMUS";
	
	private String xmlConfiguracao;
		
	/**
	 * codigoConvenio is an inherited field; it is sent to the service as text along with the
	 * configuration XML.
	 */
	public IntegracaoOperadoraPR(String xmlConfiguracao,int codigoConvenio) {
		this.xmlConfiguracao = xmlConfiguracao;
		this.codigoConvenio = codigoConvenio;		
	}

	@Override
	public DadosErrosIntegracaoOperadora integrarOperadora() {
		// The holder is reused across runs, so its three lists are cleared to keep errors from an
		// earlier run out of this result.
		if (erros == null) {
			erros = new DadosErrosIntegracaoOperadora();
		} else {
			erros.errosEnvioResultado.clear();
			erros.errosLogin.clear();
			erros.errosProcesso.clear();
		}
		Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoOperadora(this, HINT_EXECUTANDO);
		
		List<LogIntegracaoOperadora> retorno = null;		
		UnimedPRService service = new UnimedPRService();	
		retorno = service.enviarResultado(String.valueOf(codigoConvenio), xmlConfiguracao);

		for (LogIntegracaoOperadora logIntegracaoOperadora : retorno) {
			// Only logs whose situation is exactly "E" are left out; each other log becomes an
			// error that carries its return text.
			if (!logIntegracaoOperadora.getSituacao().equals("E")) {
				erros.errosEnvioResultado.add(new IntegracaoOperadoraException(new Exception(logIntegracaoOperadora.getRetorno()), logIntegracaoOperadora.getRetorno(), "ENVIO RESULTADO", logIntegracaoOperadora));
			}
		}
		return erros;
	}
	
	@Override
	public String configurar(Window parent, String xmlConfig) {
		ConfiguradorIntegracaoOperadoraPR configuradorIntegracaoOperadoraPR = ConfiguradorIntegracaoOperadoraPR.novaInstancia(parent);
		configuradorIntegracaoOperadoraPR.setXML(xmlConfig);
		configuradorIntegracaoOperadoraPR.setVisible(true);
		// On cancel, the configuration passed in is returned unchanged.
		if (configuradorIntegracaoOperadoraPR.getOK()) return configuradorIntegracaoOperadoraPR.getXML();
		return xmlConfig;
	}
	
	/**
	 * comando alternates element names and values, so an odd count is rejected before anything is
	 * built. If the convenio does not use operator integration, the method returns without writing
	 * anything. Service failures are rethrown as IntegracaoOperadoraException with the original
	 * message.
	 */
	public static void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, String filial, String convenio, String codigoRequsicao, String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao, String... comando) throws IntegracaoOperadoraException {
		if (comando.length % 2 > 0) {
			throw new IntegracaoOperadoraException(null, "O comando informado esta incorreto", IntegracaoOperadoraPR.class.getSimpleName(), null);
		}
		// Verifica se o convenio utiliza integracao com operadora
		if (!AbstractIntegracaoOperadora.getConvenioUtilizaIntegracaoOperadora(st, filial, convenio)) return;
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir("integracaooperadora");
		xml.escrever("nomeintegracaooperadora", protocolo.getDescricao());
		// Steps by two: for example, ("exame", "45", "material", "7") writes the elements exame=45
		// and material=7.
		for (int i = 0; i < comando.length; i += 2) {

			xml.escrever(comando[i], comando[i + 1]);
		}
		try {
			xml.fechar("integracaooperadora");
		} catch (XMLStringBuilderException e1) {
			throw new IntegracaoOperadoraException(null, "Não foi possível criar o XML de log de integração com operadora de saúde.\n" + e1.getMessage(), IntegracaoOperadoraPR.class.getSimpleName(), null);
		}

    	// The record carries the request keys and the operation type together with the built XML.
    	UnimedPRVO unimed = new UnimedPRVO();
    	unimed.setCodigoFilial(filial);
    	unimed.setCodigoRequisicao(codigoRequsicao);
    	unimed.setCodigoPaciente(codigoPaciente);
    	unimed.setCodigoExame(codigoExame);
    	unimed.setCodigoMaterial(codigoMaterial);
    	unimed.setCodigoConvenio(convenio);
    	unimed.setXml(xml.getXML());
    	unimed.setTipoOperacao(tipoOperacao);
    	
    	UnimedPRService service = new UnimedPRService();		
		try {
			service.gravarExportaIntegracao(st, unimed);
		} catch (Exception e) {
			throw new IntegracaoOperadoraException(null, e.getMessage(), IntegracaoOperadoraPR.class.getSimpleName(), null);
		}
	}

}
