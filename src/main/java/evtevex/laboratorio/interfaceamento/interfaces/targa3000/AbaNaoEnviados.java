/*
 * Sends a user-chosen batch of unsent exams for this analyzer. lote opens the modal ExameLote
 * dialog over the tab's exam list, then passes every chosen requisition and tube that still
 * appears in the tab's table to the serial port's listener, and triggers one batch send. Column
 * positions are looked up by header title through getColIndice, so the dialog and this tab read
 * the same row layout.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {
	/**
	 * Kept because the dialog and the error message both need this frame as their parent.
	 */
	private JFrame owner;

	public AbaNaoEnviados(JFrame owner, AbstractInterfaceamento equipamento) {
		super(owner, equipamento);
		this.owner = owner;
	}

	@Override
	protected void lote() {
		// Nothing happens unless the access check passes and there is at least one unsent exam.
		if (Acesso.getAcesso(1001001003L) && (exames != null && exames.size() > 0)) {
			ExameLote tela = new ExameLote(owner, exames, getColIndice("C\u00f3digo"), getColIndice("Tubo"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Contador"), equipamento);
			// The dialog is modal, so this call blocks until the user sends or cancels; after a
			// cancel the list comes back empty.
			tela.setVisible(true);
			ArrayList requisicoes = tela.getRequisicoes();
			if (requisicoes != null && requisicoes.size() > 0) {
				Object[] r = (Object[]) requisicoes.get(0);
				String fil_codigo = (String) r[getColIndice("C\u00f3digo")];
				// The port and listener come from the first requisition only: its filial prefix
				// and interface code pick the serial configuration, and every requisition in the
				// batch is sent through it.
				fil_codigo = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String int_codigo = (String) r[getColIndice("Interface")];
				ConfiguracaoSerial c = getConfiguracaoPorta(fil_codigo, int_codigo);
				InterfaceListener listener = (InterfaceListener) c.getInterfacementoListener();

				for (int i = 0; i < requisicoes.size(); i++) {
					Object[] req = (Object[]) requisicoes.get(i);
					String requisicao = req[getColIndice("C\u00f3digo")].toString();
					String tubo = req[getColIndice("Tubo")].toString();

					String mco_codigo = req[getColIndice("C\u00f3d. Mat.")].toString();
					// Each chosen requisition is queued once for every table row with the same
					// code and tube, compared ignoring case.
					for (int j = 0; j < tabelaExames.getRowCount(); j++) {
						String requisicaoExame = tabelaExames.getValueAt(j, getColIndice("C\u00f3digo")).toString();
						String tuboExame = tabelaExames.getValueAt(j, getColIndice("Tubo")).toString();
						if (requisicao.equalsIgnoreCase(requisicaoExame) && tubo.equalsIgnoreCase(tuboExame)) {
							listener.addRequisicaoLote(requisicao, tubo, (String) req[getColIndice("Exame")], int_codigo, mco_codigo);
						}
					}
				}
				// A send failure is printed and shown to the user, and the batch is not retried.
				try {
					listener.enviarLote();
				} catch (IOException e) {
					e.printStackTrace();
					ErrorLogger.mostraMensagem(owner, e.getMessage(), e.getStackTrace(), "AbaNaoEnviados (lote)");
				}
			}
		}
	}

}
