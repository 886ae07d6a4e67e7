package evtevex.laboratorio.interfaceamento.interfaces.pentraxlr;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Registers the Pentra XLR in the equipment list and builds its PentraXLR interface.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new PentraXLR(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Pentra XLR"; //nome que aparece na listagem de equipamentos
	}

	@Override
	public String getEnvioRequisicao() {
		return ""; //não envia requisições. Não há nenhum tipo possível
	}

	@Override
	public String getRetornoRequisicao() {
		return ""; //não faz implementação de envio de requisições.
	}

	@Override
	public String getSerialInfo() {
		// Help page shown for this equipment's serial settings.
		return "/evtevex/laboratorio/interfaceamento/ajuda/pentraxlr.html";
	}

	@Override
	public int getTipoComunicacao() {
		// Communication type 0. The spreadsheet import factory returns 1.
		return 0;
	}


}
