/*
 * Maps an integration protocol to a new object that consults that protocol's integration logs.
 * Each call creates a fresh instance for one of twelve enum constants. A null protocol, or any
 * other constant, ends in an IntegracaoException with code -1 and a message that names the
 * problem, so callers handle both cases through the same exception.
 */
package evtevex.laboratorio.exportacao.operadora;

import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.mksaude.ConsultaIntegracaoMkSaude;
import evtevex.laboratorio.exportacao.operadora.simus.ConsultaIntegracaoSIMUS;
import evtevex.laboratorio.exportacao.operadora.sline.ConsultaIntegracaoSLine;
import evtevex.laboratorio.exportacao.operadora.uberaba.ConsultaIntegracaoUberaba;
import evtevex.laboratorio.exportacao.operadora.unimedbaixamogiana.ConsultaIntegracaoBaixaMogiana;
import evtevex.laboratorio.exportacao.operadora.unimedguaxupe.ConsultaIntegracaoUnimedGuaxupe;
import evtevex.laboratorio.exportacao.operadora.unimedibitinga.ConsultaIntegracaoUnimedIbitinga;
import evtevex.laboratorio.exportacao.operadora.unimedpr.ConsultaIntegracaoUnimedPR;
import evtevex.laboratorio.exportacao.operadora.upy.ConsultaIntegracaoUpy;
import evtevex.laboratorio.exportacao.operadora.valedossinos.ConsultaIntegracaoValeDosSinos;
import evtevex.laboratorio.exportacao.operadora.vtrp.ConsultaIntegracaoVtrp;
import evtevex.laboratorio.exportacao.operadora.vtrppdf.ConsultaIntegracaoVtrpPDF;

/**
 * Cria a consulta de logs de integração do protocolo da operadora.
 */
public class ConsultaIntegracaoOperadoraFactory {

	/**
	 * The private constructor prevents instances; only the static method is meant to be called.
	 */
	private ConsultaIntegracaoOperadoraFactory() {
	}

	/**
	 * Protocolo sem consulta de logs gera IntegracaoException.
	 */
	public static ConsultaIntegracao criar(ProtocoloIntegracaoOperadora protocolo) throws IntegracaoException {
		// The null check has to come before the switch, because switching on a null enum reference
		// throws NullPointerException.
		if (protocolo == null) {
			throw new IntegracaoException(-1, "Nenhum protocolo de integração selecionado.", null, false);
		}
		// Each case builds a new object on every call, so callers never share one consultation
		// instance.
		switch (protocolo) {
			case UPY:
				return new ConsultaIntegracaoUpy();
			case IBI:
				return new ConsultaIntegracaoUnimedIbitinga();
			case VTRP:
				return new ConsultaIntegracaoVtrp();
			case VTRP_PDF:
				return new ConsultaIntegracaoVtrpPDF();
			case MK:
				return new ConsultaIntegracaoMkSaude();
			case SINOS:
				return new ConsultaIntegracaoValeDosSinos();
			case UBERABA:
				return new ConsultaIntegracaoUberaba();
			case SIMUS:
				return new ConsultaIntegracaoSIMUS();
			case UNIMEDPR:
				return new ConsultaIntegracaoUnimedPR();
			case UNIMEDGUAXUPE:
				return new ConsultaIntegracaoUnimedGuaxupe();
			case SLINE:
				return new ConsultaIntegracaoSLine();
			case UNIMEDBXMOGIANA:
				return new ConsultaIntegracaoBaixaMogiana();
			// Any protocol without a case above lands here and the message uses its description,
			// so adding a new consultation class also needs a case in this switch.
			default:
				throw new IntegracaoException(-1, "A integração " + protocolo.getDescricao() + " não possui consulta de logs.", null, false);
		}
	}
}
