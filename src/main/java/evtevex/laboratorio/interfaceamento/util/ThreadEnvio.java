/*
 * A worker thread that drains the shared entry list. It merges runs of consecutive entries with
 * the same code and rack into one entry whose exams are joined by spaces, then sends each group
 * through the tab row that matches on code and tube. After every group it reloads the tab and
 * notifies each listener. Listeners must be added before start() to be notified; an empty list
 * only triggers the notification.
 */
package evtevex.laboratorio.interfaceamento.util;

import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

class ThreadEnvio extends Thread {

	private ArrayList requisicoes;
	
	private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();

	private int indexRequisicao;

	private int indexRack;
	
	private int indexTubo;

	private PanelAbaAbstrata aba;
	
	public void addEnvioRackListener(EnvioRackListener listener) {
		// The same listener is registered only once, so it is never notified twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeEnvioRackListener(EnvioRackListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public ThreadEnvio(ArrayList requisicoes, int indexRequisicao, int indexRack, int indexTubo, PanelAbaAbstrata aba) {
		this.requisicoes = requisicoes;
		this.indexRequisicao = indexRequisicao;
		this.indexRack = indexRack;
		this.indexTubo = indexTubo;
		this.aba = aba;
	}

	public void run() {
		if (requisicoes.size() == 0) {
			for (EnvioRackListener l : listeners) {
				l.envioFinalizado();
			}
			return;
		}
		// agrupa os exames consecutivos da mesma requisição e rack
		ArrayList reqs = new ArrayList();
		Object[] reqOld = (Object[]) requisicoes.remove(0);
		String exames = reqOld[2].toString();
		while (requisicoes.size() > 0) {
			Object[] req = (Object[]) requisicoes.remove(0);
			// Only adjacent entries merge: (A,GLI,rack 5), (A,URE,5), (B,GLI,6) give "GLI URE" for
			// A and "GLI" for B, but A,B,A would stay as three groups. The first entry's tube is
			// kept for the group.
			if (reqOld[0].toString().equalsIgnoreCase(req[0].toString()) && reqOld[3].toString().equalsIgnoreCase(req[3].toString())) {
				exames += " " + req[2].toString();
			}
			else {
				reqOld[2] = exames;
				reqs.add(reqOld);
				reqOld = req;
				exames = req[2].toString();
			}
		}
		reqOld[2] = exames;
		reqs.add(reqOld);
		while (reqs.size() > 0) {
			Object[] requisicao = (Object[]) reqs.remove(0);
			String req = requisicao[0].toString();
			String rec = requisicao[4].toString();
			// The first tab row matching both code and tube receives the rack and the
			// transmission. A group with no matching row is skipped without notice.
			for (int row = 0; row < aba.getRowCount(); row++) {
				String reqNew = aba.getValueAt(row, indexRequisicao).toString();
				String recNew = aba.getValueAt(row, indexTubo).toString();
				if (req.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew)) {
					aba.setValueAt(requisicao[3], row, indexRack);
					aba.transmiteExames(row, requisicao[2].toString());
					try {
						// Waits 1.5 s after each transmission. An interrupt only cuts the wait
						// short, and sending continues.
						sleep(1500);
					}
					catch (InterruptedException e) {
					}
					break;
				}
			}
		}
		aba.reloadExames();
		for (EnvioRackListener l : listeners) {
			l.envioFinalizado();
		}
	}

	/**
	 * Returns true when no tab row carries the given code.
	 */
	private boolean verificaRequisicaoTransmitida(String requisicao) {
		for (int j = 0; j < aba.getRowCount(); j++) {
			String requisicaoExame = aba.getValueAt(j, indexRequisicao).toString();
			if (requisicao.equalsIgnoreCase(requisicaoExame)) {
				return false;
			}
		}
		return true;
	}
	
}
