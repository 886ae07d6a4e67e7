package evtevex.laboratorio.interfaceamento.interfaces.manual;

import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

/**
 * Thread para envio de requisi&ccedil;&otilde;es do tipo rack
 */
class ThreadEnvio extends Thread {

	private ArrayList requisicoes;

	private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();

	// Utilizado no preenchimento das colunas das tabelas
	private int indexRequisicao;

	private int indexRack;

	private int indexTubo;

	private PanelAbaAbstrata aba;

	private int lastRack = 0;

	public void addEnvioRackListener(EnvioRackListener listener) {
		// A listener that is already registered is not added a second time.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeEnvioRackListener(EnvioRackListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Construtor
	 * 
	 * @param requisicoes
	 * @param indexRequisicao
	 * @param indexRack
	 * @param indexTubo
	 * @param aba
	 */
	public ThreadEnvio(ArrayList requisicoes, int indexRequisicao, int indexRack, int indexTubo, PanelAbaAbstrata aba) {
		this.requisicoes = requisicoes;
		this.indexRequisicao = indexRequisicao;
		this.indexRack = indexRack;
		this.indexTubo = indexTubo;
		this.aba = aba;
	}

	@Override
	public void run() {

		// An empty list still notifies the listeners so the dialog closes. setLastRack is not
		// called in this case.
		if (requisicoes.size() == 0) {
			for (EnvioRackListener l : listeners) {
				l.envioFinalizado();
			}
			return;
		}

		Object[] reqOld;

		Object[] req, requisicao;
		String exames;

		// separa exames tendo base na requisicao + rack
		ArrayList reqs = new ArrayList();

		// pega zero porque sempre remove o primeiro item
		reqOld = (Object[]) requisicoes.remove(0);
		exames = reqOld[2].toString();

		// monta informacoes com exames em uma posicao so
		while (requisicoes.size() > 0) {
			req = (Object[]) requisicoes.remove(0);

			// verifica se muda a requisicao ou rack
			if (reqOld[0].toString().equalsIgnoreCase(req[0].toString()) && reqOld[3].toString().equalsIgnoreCase(req[3].toString())) {

				exames = exames + " " + req[2].toString();

			} else {
				reqOld[2] = exames;

				reqs.add(reqOld);
				reqOld = req;
				exames = req[2].toString();
			}
		}

		reqOld[2] = exames;
		reqs.add(reqOld);

		String rec, reqNew, recNew;

		while (reqs.size() > 0) {
			requisicao = (Object[]) reqs.remove(0);
			String req2 = requisicao[0].toString();

			// The requisition code together with the tube identifies the row in the tab.
			rec = requisicao[4].toString();

			for (int row = 0; row < aba.getRowCount(); row++) {
				reqNew = aba.getValueAt(row, indexRequisicao).toString();
				recNew = aba.getValueAt(row, indexTubo).toString();

				if (req2.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew)) {
					// The rack is written into the tab before the exams are transmitted.
					aba.setValueAt(requisicao[3], row, indexRack);
					aba.transmiteExames(row, requisicao[2].toString());

					// lastRack ends up as the highest rack sent. The rack value must be numeric.
					if (Integer.parseInt(requisicao[3].toString()) > lastRack) {
						lastRack = Integer.parseInt(requisicao[3].toString());
					}

					// Pauses 1.5 seconds after each transmission. The break stops scanning after
					// the first matching row, and an interrupt likewise moves on to the next
					// entry.
					try {
						sleep(1500);
						break;
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}

		aba.reloadExames();

		// setLastRack comes before envioFinalizado, so the dialog has the last rack when it hides.
		for (EnvioRackListener l : listeners) {
			l.setLastRack(lastRack);
			l.envioFinalizado();
		}
	}

	/**
	 * Verifica se a requisicao foi transmitida
	 * 
	 * @param requisicao
	 * @return true se a requisicao nao esta mais na aba
	 */
	@SuppressWarnings("unused")
	private boolean verificaRequisicaoTransmitida(String requisicao) {
		int j = 0;

		while (j < aba.getRowCount()) {

			String requisicaoExame = aba.getValueAt(j, indexRequisicao).toString();

			if (requisicao.equalsIgnoreCase(requisicaoExame)) {
				return false;
			}

			j++;
		}

		return true;
	}
}
