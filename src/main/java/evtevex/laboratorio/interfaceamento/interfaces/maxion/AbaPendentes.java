/*
 * Pending-exams tab whose result button opens a results screen and passes each returned record to
 * the listener of the first port configuration for storage.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxion;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class AbaPendentes extends AbaDefaultPendentes {
	public PanelAbaAbstrata examesNaoEnviados;

	public AbaPendentes(JFrame parent, AbstractInterfaceamento equip,  PanelAbaAbstrata examesNaoEnviados) {
		super(parent, equip);
		this.examesNaoEnviados = examesNaoEnviados;
	}

	@Override
	protected void acaoBotaoResultado() {
		TelaResultados tela = TelaResultados.novaInstancia(Laboratorio.getInstancia(), this.exames);
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.setVisible(true);
		// getOK is read once setVisible returns. The listener must be an InterfaceListener for the
		// cast below. Each record is parsed and committed on its own, so an error in one does not
		// undo the others.
		if (tela.getOK() && getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof AbstractInterfaceamentoListener) {

			AbstractInterfaceamentoListener interfaceListener = getConfiguracoesPorta().get(0).getInterfacementoListener();
			List<DadosMaxIonDTO> dadosResultado = tela.getResultados();
			for (DadosMaxIonDTO dadosMaxBio : dadosResultado) {
				((InterfaceListener)interfaceListener).parse(dadosMaxBio);
			}
		}
	}
}
