/*
 * Sends a batch of rack rows to the exam tab on a background thread. run merges adjacent rows of
 * the same request and rack into one row whose exam field joins the names with spaces, starting a
 * new row every 35 exams. For each merged row it finds the tab row with the same request and tube,
 * writes the rack there, calls transmiteExames and waits three seconds. It then reloads the tab
 * and notifies the listeners, which also happens at once when the batch is empty. The batch list
 * is the caller's and is emptied by remove(0).
 */
package evtevex.laboratorio.interfaceamento.interfaces.bravo;

import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;

class ThreadEnvio extends Thread {
	
	private ArrayList requisicoes;
	
	private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();
	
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
	
	public ThreadEnvio(ArrayList requisicoes, int indexRequisicao, int indexRack, int indexTubo, PanelAbaAbstrata aba) {
		this.requisicoes = requisicoes;
		this.indexRequisicao = indexRequisicao;
		this.indexRack = indexRack;
		this.indexTubo = indexTubo;
		this.aba = aba;
	}
	
	@Override
	public void run() {
		if (requisicoes.size() == 0) {
			for (EnvioRackListener l : listeners) {
				l.envioFinalizado();
			}
			return;
		}
		
		ArrayList reqs = new ArrayList();
		Object[] reqOld = (Object[]) requisicoes.remove(0);
		String exames = reqOld[2].toString();
		int contExames = 1;
		// Only neighbouring rows merge: the same request with another rack, or after another
		// request, starts a new group.
		while (requisicoes.size() > 0) {
			Object[] req = (Object[]) requisicoes.remove(0);
			if (reqOld[0].toString().equalsIgnoreCase(req[0].toString()) && reqOld[3].toString().equalsIgnoreCase(req[3].toString())) {
				exames = exames + " " + req[2].toString();
				contExames++;
				if (contExames == 35) {
					reqOld[2] = exames;
					reqs.add(reqOld);
					// reqOld is already queued, so the next chunk needs its own array; blanking
					// field 2 in place would empty the queued row. For example, 36 matching exams
					// give one row of 35 and one row whose exams are " X", hence the trim before
					// sending.
					Object[] reqTemp = new Object[reqOld.length];
					for (int i = 0; i < reqOld.length; i++) {
						reqTemp[i] = reqOld[i];
					}
					reqOld = reqTemp;
					reqOld[2] = "";
					exames = "";
					contExames = 0;
				}
			} else {
				reqOld[2] = exames;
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
			Object[] requisicao = (Object[]) reqs.remove(0);
			String req = requisicao[0].toString();
			String rec = requisicao[4].toString();
			// Rows are matched on request and tube, only the first match is used, and a row with
			// no match is dropped without notice.
			for (int row = 0; row < aba.getRowCount(); row++) {
				String reqNew = aba.getValueAt(row, indexRequisicao).toString();
				String recNew = aba.getValueAt(row, indexTubo).toString();
				if (req.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew)) {
					aba.setValueAt(requisicao[3], row, indexRack);
					aba.transmiteExames(row, requisicao[2].toString().trim());
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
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
	
	@SuppressWarnings("unused")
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
