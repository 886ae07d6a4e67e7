package evtevex.laboratorio.interfaceamento.interfaces.planilharesultado;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Registers the spreadsheet import in the equipment list.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new PlanilhaResultado(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Planilha de Resultado"; //nome que aparece na listagem de equipamentos
	}

	@Override
	public String getEnvioRequisicao() {
		return null; //não envia requisições. Não há nenhum tipo possível
	}

	@Override
	public String getRetornoRequisicao() {
		return ""; //não faz implementação de envio de requisições.
	}

	@Override
	public String getSerialInfo() {
		// No serial help page, since results come from a file.
		return null;
	}

	@Override
	public int getTipoComunicacao() {
		// Communication type 1. The Pentra XLR factory returns 0.
		return 1;
	}

}
