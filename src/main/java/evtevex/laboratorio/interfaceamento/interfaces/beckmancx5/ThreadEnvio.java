/*
 * Sends a batch of table rows to a rack on a worker thread. It merges consecutive rows of the same
 * requisition and rack, records each merged entry's rack and situation in the database, and writes
 * the rack back into the tab's table. It then asks the port's interface listener to start the rack
 * transmission. The serial configuration, and so the listener and interface code, are chosen once
 * from the first row. Every registered EnvioRackListener is told when the run ends, including when
 * the batch is empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.sql.Statement;
import java.util.ArrayList;

class ThreadEnvio extends Thread {

	/**
	 * Row arrays that run removes one by one, so the caller's list ends up emptied; slot 0 holds
	 * the requisition, 2 the exams, 3 the rack, 4 the tube and 5 the interface code.
	 */
	private ArrayList requisicoes;
	private ArrayList <EnvioRackListener> listeners = new ArrayList<>();
	/**
	 * Column indexes in the tab's table; the requisition column falls back to indexCodigo whenever
	 * its cell is blank or not numeric.
	 */
	private int indexRequisicao;
	private int indexCodigo;
	private int indexRack;
	private int indexTubo;
	private int indexInterface;
	private PanelAbaAbstrata aba;
	/**
	 * When true, entries are stored with situation 5 instead of 0.
	 */
	private boolean repeticao;

	/**
	 * A listener already in the list is not added again, so each is notified at most once per run.
	 */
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

	public ThreadEnvio(ArrayList requisicoes, int indexCodigo, int indexRequisicao, int indexRack, int indexTubo, int indexInterface, PanelAbaAbstrata aba, boolean repeticao) {
		this.requisicoes = requisicoes;
		this.indexRequisicao = indexRequisicao;
		this.indexRack = indexRack;
		this.indexTubo = indexTubo;
		this.aba = aba;
		this.indexInterface = indexInterface;
		this.repeticao = repeticao;
		this.indexCodigo = indexCodigo;
	}

	@Override
	public void run() {
		if (requisicoes.size() == 0) {
			for (EnvioRackListener l : listeners) {
				l.envioFinalizado();
			}
			return;
		}
		// The first row picks the branch: its requisition, or its code if that is blank or
		// non-numeric, cut to the configured branch digit count; with 2 digits, "0712345" gives
		// "07".
		Object[] r = (Object[]) requisicoes.get(0);
		String fil_codigo = (String) (r[indexRequisicao]);
		if (Funcoes.textoVazio(fil_codigo) || !Funcoes.isNumeric(fil_codigo)) {
			fil_codigo = (String) (r[indexCodigo]);
		}
		fil_codigo = fil_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
		String int_codigo = (String) (r[5]);
		ConfiguracaoSerial c;
		c = aba.getConfiguracaoPorta(fil_codigo, int_codigo);
		InterfaceListener listener = (InterfaceListener) c.getInterfacementoListener();
		// Only consecutive rows with equal slots 0 and 3, ignoring case, are merged, with their
		// exams joined by spaces; rows holding "A" and "B" for one requisition and rack are
		// emitted as a row whose exam slot is "A B".
		ArrayList reqs = new ArrayList<Object[]>();
		Object[] reqOld = (Object[]) requisicoes.remove(0);
    	String exames = reqOld[2].toString();
    	int contExames = 1;
		while (requisicoes.size() > 0) {
			Object[] req = (Object[]) requisicoes.remove(0);
			if (reqOld[0].toString().equalsIgnoreCase(req[0].toString()) && reqOld[3].toString().equalsIgnoreCase(req[3].toString())) {
				exames = exames + " " + req[2].toString();
				contExames = contExames + 1;
				reqOld[2] = exames;
				reqs.add(reqOld);
				// The copy keeps the already emitted row unchanged when later matches set slot 2
				// again.
				Object[] reqTemp = new Object[reqOld.length];
				for (int i = 0; i < reqOld.length; i++) {
					reqTemp[i] = reqOld[i];
				}
				reqOld = reqTemp;
				reqOld[2] = "";
				exames = "";
				contExames = 0;
			} else {
				reqOld[2] = exames;
				reqs.add(reqOld);
				reqOld = req;
				exames = req[2].toString();
				contExames = 1;
			}
		}
		reqOld[2] = exames;
		// The last pending row is kept only when it carries exam text.
		if (!Funcoes.textoVazio(exames)) {
			reqs.add(reqOld);
		}
		try {
			Statement st = Conexao.getStatement();
			while (reqs.size() > 0) {
				Object[] requisicao = (Object[]) reqs.remove(0);
				String req = requisicao[0].toString();
				String rec = requisicao[4].toString();
				// Finds the first table row whose requisition, with the same code fallback, and
				// tube match the entry; only that row is updated.
				for (int row = 0; row < aba.getRowCount(); row++) {
					String reqNew = aba.getValueAt(row, indexRequisicao).toString();
					if (Funcoes.textoVazio(reqNew) || !Funcoes.isNumeric(reqNew)) {
						reqNew = aba.getValueAt(row, indexCodigo).toString();
					}
					String recNew = aba.getValueAt(row, indexTubo).toString();
					if (req.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew)) {
						fil_codigo = (String) aba.getValueAt(row, aba.getColIndice("C\u00f3digo"));
						if (Funcoes.textoVazio(fil_codigo) || !Funcoes.isNumeric(fil_codigo)) {
							fil_codigo = (String) aba.getValueAt(row, aba.getColIndice("Multiguia"));
						}
						// The full code splits into the branch prefix and the request code after
						// it, using the same digit count as above.
						String req_codigo = fil_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
						fil_codigo = fil_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
						String mco_codigo = (String) aba.getValueAt(row, aba.getColIndice("C\u00f3d. Mat."));
						String rec_codigo = (String) aba.getValueAt(row, aba.getColIndice("Tubo"));
						// The interface code stays the one read from the first row for every
						// entry.
						BDUtil.setExmSituacaoRackTubo(st, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, repeticao ? 5 : 0, (String) requisicao[3]);
						aba.setValueAt(requisicao[3], row, indexRack);
						break;
					}
				}
			}
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// This runs after the database step even if that step threw; the half-second sleep
			// comes before listeners are notified.
			listener.iniciarTransmissaoRack(aba);
			sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (EnvioRackListener l : listeners) {
			l.envioFinalizado();
		}
	}

	/**
	 * Returns true when no table row's requisition, or its code when the requisition is blank or
	 * non-numeric, equals the given one, ignoring case.
	 */
	private boolean verificaRequisicaoTransmitida(String requisicao) {
		//verifica se a requisicao nao consta mais na tabela
		for (int j = 0; j < aba.getRowCount(); j++) {
			String requisicaoExame = aba.getValueAt(j, indexRequisicao).toString();
			if (Funcoes.textoVazio(requisicaoExame) || !Funcoes.isNumeric(requisicaoExame)) {
				requisicaoExame = aba.getValueAt(j, indexCodigo).toString();
			}
			if (requisicao.equalsIgnoreCase(requisicaoExame)) {
				return false; // sai do laco
			}
		}
		return true;
	}
}
