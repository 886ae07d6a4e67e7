/*
 * Sends the staged rack rows on a background thread. run removes every row from the shared list
 * and merges consecutive rows with the same requisition and rack into batches of up to 52
 * space-separated exam names. For each batch it finds the tab row with the same requisition and
 * tube, writes the rack there and calls transmiteExames. It finally reloads the tab and notifies
 * every listener.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cb350i;

import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;

class ThreadEnvio extends Thread {

	private ArrayList requisicoes;
	/**
	 * Listeners are kept without duplicates.
	 */
	private ArrayList<EnvioRackListener> listeners = new ArrayList();
	private int indexRequisicao;
	private int indexRack;
	private int indexTubo;

	private PanelAbaAbstrata aba;
	
	public void addEnvioRackListener(EnvioRackListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeEnvioRackListener(EnvioRackListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	public ThreadEnvio(ArrayList requisicoes, int indexRequisicao,
			int indexRack, int indexTubo, PanelAbaAbstrata aba) {

		this.requisicoes = requisicoes;

		this.indexRequisicao = indexRequisicao;
		this.indexRack = indexRack;
		this.indexTubo = indexTubo;

		this.aba = aba;
	}

	public void run() {
		// An empty list still notifies the listeners, so the dialog waiting on envioFinalizado
		// closes.
		if (requisicoes.size() == 0) {
			for (EnvioRackListener l : listeners) {
				l.envioFinalizado();
			}
			return;
		}

		ArrayList reqs = new ArrayList();

		// agrupa os exames de mesma requisição e rack, no máximo 52 por envio
		Object reqOld[] = (Object[]) requisicoes.remove(0);
		String exames = reqOld[2].toString();
		int contExames = 1;
		// Only consecutive rows are merged; a row for the same requisition and rack that follows a
		// different one starts a new batch.
		while (requisicoes.size() > 0) {
			Object req[] = (Object[]) requisicoes.remove(0);

			if ( reqOld[0].toString().equalsIgnoreCase(req[0].toString()) &&
			     reqOld[3].toString().equalsIgnoreCase(req[3].toString()) ) {
				
				exames += (" " + req[2].toString());
				contExames++;

				// At 52 names the batch is emitted and work continues on a copy, so the emitted
				// array keeps its exam string; 53 consecutive rows give one batch of 52 and one of
				// 1. The new batch's string starts with a space, which the trim before
				// transmitting removes.
				if ( contExames == 52 ) {
					reqOld[2] = exames;
					reqs.add(reqOld);

					Object reqTemp[] = new Object[reqOld.length];
					for ( int i = 0 ; i < reqOld.length ; i++ ) {
						reqTemp[i] = reqOld[i];
					}
					reqOld = reqTemp;

					reqOld[2] = "";
					exames = "";
					contExames = 0;
				}
			} else {
				reqOld[2] = exames;
				// A batch left empty right after a 52-name split is not emitted.
				if (!Funcoes.textoVazio(exames)) {
					reqs.add(reqOld);
				}
				reqOld = req;
				exames = req[2].toString();
				contExames = 1;
			}
		}
		reqOld[2] = exames;
		if (!Funcoes.textoVazio(exames)) {
			reqs.add(reqOld);
		}

		while (reqs.size() > 0) {
			Object requisicao[] = (Object[]) reqs.remove(0);

			String req = requisicao[0].toString();
			// Column 4 of a staged row is the tube.
			String rec = requisicao[4].toString();
			
			// Only the first tab row matching both requisition and tube receives the batch; a
			// batch with no matching row is dropped.
			for (int row = 0; row < aba.getRowCount(); row++) {

				String reqNew = aba.getValueAt(row, indexRequisicao).toString();
				String recNew = aba.getValueAt(row, indexTubo).toString();

				if (req.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew)) {
					// The rack is written into the tab row before transmiteExames is called for
					// that row.
					aba.setValueAt(requisicao[3], row, indexRack);
					aba.transmiteExames(row, requisicao[2].toString().trim());

					// Waits 3 seconds after each transmission; an interrupt only cuts the wait
					// short.
					try { sleep(3000); } catch (InterruptedException e) { /*interrupted*/ }
					break;
				}
			}
		}

		aba.reloadExames();

		for (EnvioRackListener l : listeners) {
			l.envioFinalizado();
		}
	}

	private boolean verificaRequisicaoTransmitida(String requisicao) {
		for (int j = 0; j < aba.getRowCount(); j++) {
			String requisicaoExame = aba.getValueAt(j, indexRequisicao)
					.toString();

			if (requisicao.equalsIgnoreCase(requisicaoExame)) {
				return false;
			}
		}

		return true;
	}
}
