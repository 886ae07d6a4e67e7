/*
 * Adds batch sending to the not-sent exams tab. The user picks requisitions in an ExameLote
 * dialog, and every table row with a matching code and tube is transmitted in turn. The lote flag
 * is read by InterfaceListener.enviarRequisicao to decide whether work records are held or written
 * out.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar80;

import evtevex.comum.Acesso;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.util.ExameLote;

import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaExamesNaoEnviados extends AbaDefaultNaoEnviados {
	
	/**
	 * True while every row of a batch except the last is being transmitted; the listener keeps
	 * records in its shared list while this is set.
	 */
	private boolean lote = false;

	public AbaExamesNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	public boolean isLote() {
		return lote;
	}

	public void setLote(boolean lote) {
		this.lote = lote;
	}

	protected void lote() {
		if (Acesso.getAcesso(1001001003L)) {
			if ((exames != null) && (exames.size() > 0)) {
				ExameLote tela = new ExameLote(owner, exames, getColIndice("Código"), getColIndice("Tubo"),
						getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Contador"), equipamento);
				tela.setVisible(true);
				ArrayList requisicoes = tela.getRequisicoes();

				ArrayList<Integer> lista = new ArrayList<Integer>();

				for (int i = 0; i < requisicoes.size(); i++) {
					Object[] req = (Object[]) requisicoes.get(i);
					String requisicao = req[getColIndice("Código")].toString();
					String tubo = req[getColIndice("Tubo")].toString();

					// Each table row whose code and tube both match, ignoring case, is collected,
					// so one picked requisition can yield several row indices.
					for (int j = 0; j < tabelaExames.getRowCount(); j++) {
						String requisicaoExame = tabelaExames.getValueAt(j, getColIndice("Código")).toString();
						String tuboExame = tabelaExames.getValueAt(j, getColIndice("Tubo")).toString();
						if (requisicao.equalsIgnoreCase(requisicaoExame) && tubo.equalsIgnoreCase(tuboExame)) {
							lista.add(new Integer(j));
						}
					}
				}

				try {
					if (!lista.isEmpty()) {
						setLote(true);
						// The flag is on for all rows but the last, and the last transmission runs
						// with it off; with a single row this loop does nothing and only the final
						// call runs.
						for (int j = 0; j < lista.size() - 1; j++) {
							transmiteExames(lista.get(j).intValue());
						}
						setLote(false);
						transmiteExames(lista.get(lista.size() - 1).intValue());
						Thread.sleep(500L);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
