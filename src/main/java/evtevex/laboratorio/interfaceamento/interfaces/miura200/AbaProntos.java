/*
 * Handles the repeat action on the tab of finished results for this analyzer. The exams of the
 * selected table row are gathered. When there are several, or when the single exam is split, the
 * user picks which ones to repeat. Each choice is then matched against every table row to build a
 * list of Exame entries and the row indexes to refresh. The exams are sent back to the equipment
 * as one new order with action "A". When the tube has a first child tube other than itself, each
 * exam is also sent on its own with its tube. Finally the matched rows are reloaded and the panel
 * repainted.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura200;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

	public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	public void repetirExame() {
		int row = tabelaExames.getSelectedRow();
		// With no selected row the method does nothing.
		if (row < 0) {
			return;
		}
		ArrayList requisicaoExames = getRequisicaoExames(row, exames);
		// Works on a shallow copy, so changes made through the dialog do not alter the list
		// returned for the row; the row arrays themselves stay shared.
		requisicaoExames = (ArrayList) requisicaoExames.clone();		
		// A request with more than one exam always opens the selection dialog. A single exam opens
		// it only when the database reports it as split.
		if (requisicaoExames.size() > 1) {
			SelecionaExame tela = new SelecionaExame(this.equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
			tela.setVisible(true);
			requisicaoExames = tela.getRequisicaoExames();	
		} else {
			Object[] exame = (Object[]) requisicaoExames.get(0);
			String aux = (String)exame[getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface()) {
				aux = (String) exame[getColIndice("Multiguia")];	
			}

			// The filial code is the first getDigitosTuboFilial characters of the request or
			// multiguia code. A shorter string throws here, outside the try.
			String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String)exame[getColIndice("Interface")];
			String exa_codigo = (String)exame[getColIndice("Exame")];
			String mco_codigo = (String)exame[getColIndice("Cód. Mat.")];			
			try {
				if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)) {
					SelecionaExame tela = new SelecionaExame(this.equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
					tela.setVisible(true);
					requisicaoExames = tela.getRequisicaoExames();
				}	
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
		
		// exames holds what will be sent; linhas holds the table row indexes to reload later, one
		// entry per matched row.
		List<Exame> exames = new ArrayList<Exame>();
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		for (int i=0; i<requisicaoExames.size(); i++) {
			Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
			String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface()) {
				reqRepetir = (String) linhaRepeticao[getColIndice("Multiguia")];	
			}			
			String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
			String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];			
			// Each chosen exam is compared with every table row by request (or multiguia) code,
			// exam and material, ignoring case.
			for (int j=0; j<tabelaExames.getRowCount(); j++) {
				Object[] linhaProntos = tabelaExames.getRow(j);
				String reqPronto = (String) linhaProntos[getColIndice("Código")];
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					reqPronto = (String) linhaProntos[getColIndice("Multiguia")];	
				}
				if (reqRepetir.equalsIgnoreCase(reqPronto)) {
					String exaPronto = (String) linhaProntos[getColIndice("Exame")];
					String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];
					if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)) {
						ArrayList desmembrado;
						try {
							// A split exam carries its list of sub-exams in the last element of
							// its row. A failed cast or lookup there counts as not split.
							desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length-1];
						} catch (Exception e) {
							desmembrado = null;
						}
						if (desmembrado != null) {
							for (int k=0; k<desmembrado.size(); k++) {
								Object [] exame = (Object[]) desmembrado.get(k);
								// In each sub-exam array the situation is second from the end, the
								// tube third from the end, and the exam name is at index 1.
								String situacao = (String) exame[exame.length-2];
								String tubo = (String) exame[exame.length-3];
								if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
									exames.add(new Exame((String) exame[1], tubo));
								}
							}
							// The row is reloaded even when none of its sub-exams was marked for
							// repetition.
							linhas.add(j);
						} else {
							String sit = (String) linhaRepeticao[getColIndice("Sit")];
							// Besides rows marked SIT_REPETIR, a request with exactly one exam is
							// repeated when its situation is SIT_PRONTO. This covers the path
							// where no selection dialog was shown.
							if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)
							|| (requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO))) {	
								exames.add(new Exame(exaPronto, ""));
								linhas.add(j);
							}	
						}										
					}
				}
			}
		}
		
		String listaExames="";
		if (!exames.isEmpty()) {
			// The exams are joined with spaces into the single list for the combined order.
			listaExames = StringUtil.implode(exames, " ");		
			boolean curva = false;
			try {
				// Patient, tube, material and rack data all come from the first matched row, so
				// every order sent here uses that row's data.
				String req_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Código"));
				String rec_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Tubo"));
				List<String> filhos = (List<String>)tabelaExames.getValueAt(linhas.get(0), getColIndice("Tubos Filhos"));
				String mco_codigo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Cód. Mat."));
				String pac_sexo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("S"));
				String pac_idade = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Ide"));
				String pac_nome = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Paciente"));
				String rack = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Rack"));
				String hora = TempoUtil.getCurrentTime();
				String data = TempoUtil.getCurrentDateBr();
				rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
				// curva is set when the first child tube, padded to the same width, differs from
				// the row's tube. With 2 tube digits, tube "1" becomes "01", and a first child
				// "02" sets curva.
				if (filhos != null && filhos.size() > 0 && !Funcoes.preencheZero(filhos.get(0), ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo)) {
					curva = true;
				}
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					// With grouped guides, the request code comes from the temporary code column
					// instead.
					req_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Código Temp."));
				}				
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				// The interface code is taken from the originally selected row, not from the first
				// matched one.
				String int_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Interface"));
				// What follows the filial prefix is sent as the request code.
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				
				String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, listaExames, "A");
				if (curva) {
					for (Exame ex: exames) {
						// Each exam is sent again with its own tube. For exams from rows that are
						// not split, the tube is an empty string.
						equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, null, fil_codigo, int_codigo, req_codigo, mco_codigo, ex.tubo, ex.nome, "A");
					}
				}
				if (resposta != null) {
					// Only the response of the combined order is shown: 5000 ms when it starts
					// with "Erro", otherwise 10000 ms.
					equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);	
				}
				for (Integer i: linhas) {
					reloadLinha(i);	
				}			
				revalidate();
				repaint();
			} catch (Exception ex) {
				// Any failure while reading the rows or sending is shown to the user through
				// ErrorLogger.
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
			}
		}
	}

	/**
	 * Pairs an exam name with its tube; toString returns only the name.
	 */
	class Exame {
		String nome;
		String tubo;
		public Exame(String nome, String tubo) {
			this.nome = nome;
			this.tubo = tubo;
		}
		public String toString() {
			return this.nome;
		}
	}
}
