package evtevex.integracaooperadoras.sistemas.agsi;

import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;

import java.awt.Window;

/**
 * Integração com a operadora AGSI Sistemas. A conferência de resultados não grava logs de
 * exportação para a AGSI (DigitacaoConferenciaService a deixa de fora), então não há fila a enviar
 * pelo timer de integração: aqui ficam a configuração e o nome da integração.
 */
public class IntegracaoOperadoraAGSI extends AbstractIntegracaoOperadora {

	public IntegracaoOperadoraAGSI(String xmlConfiguracao, int codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
		setXML(xmlConfiguracao);
	}

	@Override
	public String getNomeIntegracaoOperadora() {
		return FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.AGSI.getDescricao();
	}

	@Override
	public DadosErrosIntegracaoOperadora integrarOperadora() {
		// Nenhum log é gravado para a AGSI, então a rodada termina sem envios e sem erros.
		if (erros == null) {
			erros = new DadosErrosIntegracaoOperadora();
		} else {
			erros.errosEnvioResultado.clear();
			erros.errosLogin.clear();
			erros.errosProcesso.clear();
		}
		return erros;
	}

	@Override
	public String configurar(Window parent, String xmlConfig) {
		ConfiguradorIntegracaoOperadoraAGSI configurador = ConfiguradorIntegracaoOperadoraAGSI.novaInstancia(parent);
		configurador.setXML(xmlConfig);
		configurador.setVisible(true);
		if (configurador.getOK()) {
			setXML(configurador.getXML());
			return getXML();
		}
		return xmlConfig;
	}
}
