/*
 * Tab of ready exams that adds repeat and undo-repeat actions. repetirExame starts from the
 * selected row and gathers the entries of its request. If there are several, or the single exam is
 * split, the user picks in SelecionaExame and the row is selected again. The chosen entries are
 * matched against the table rows, the exam codes to repeat are collected, and each exam, its
 * children and split parents get situation 3 through BDUtil. estornarRepeticao writes situation 2
 * for the selected row and its children. Both call Conexao.arquivaSQL after their updates, or
 * Conexao.anulaSQL when an exception occurs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

	public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	@Override
	public void repetirExame() {
        // Nothing happens without a selected row.
        int row = tabelaExames.getSelectedRow();
        if (row < 0) {
        	return;
        }
        
        // The Multiguia value is kept so selecionaLinhaExame can find the same row after the
        // dialog closes.
        String reqSelecionada = (String) tabelaExames.getValueAt(row, getColIndice("Multiguia"));
        
        // ArrayList.clone gives a new list that shares the same row arrays.
        ArrayList<Object[]> requisicaoExames = (ArrayList<Object[]>) getRequisicaoExames(row, exames).clone();                
        if (requisicaoExames.size() > 1) {
            SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
            tela.setVisible(true);
            requisicaoExames = tela.getRequisicaoExames();
            selecionaLinhaExame(reqSelecionada, requisicaoExames, tela);
        } else {
            /*verifica se o exame possui desmembramento de exames*/
            Object[] exame = requisicaoExames.get(0);
            
            String aux = (String) exame[getColIndice("Código")];
            // With guide grouping on, the filial prefix comes from Multiguia instead of Código.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
            	aux = (String) exame[getColIndice("Multiguia")];
            }
            
            String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String) exame[getColIndice("Interface")];
            String exa_codigo = (String) exame[getColIndice("Exame")];
            String mco_codigo = (String) exame[getColIndice("Cód. Mat.")];
            try {
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)) {
                    SelecionaExame tela =
                            new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
                    tela.setVisible(true);
                    requisicaoExames = tela.getRequisicaoExames();
                    selecionaLinhaExame(reqSelecionada, requisicaoExames, tela);
                }
            } catch (SQLException ex) {
                // If the split check fails, it is printed and no dialog is shown.
                ex.printStackTrace();
            }
        }

		/*
         * Varre a lista de exames do requisicaoExames para montar uma string
         * contendo os codigos dos exames que serao repetidos
         */
		String exames = " ";
		ArrayList<Integer> linhas = new ArrayList<>();
		for (int i = 0; i < requisicaoExames.size(); i++) {
			Object [] linhaRepeticao = requisicaoExames.get(i);
			
			String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
			String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
			String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];
			// Each chosen entry is compared with every table row by code, exam and material,
			// ignoring case.
			for (int j = 0; j < tabelaExames.getRowCount(); j++) {
				Object [] linhaProntos = tabelaExames.getRow(j);
				
				String reqPronto = (String) linhaProntos[getColIndice("Código")];
				if (reqRepetir.equalsIgnoreCase(reqPronto)) {
					
					String exaPronto = (String) linhaProntos[getColIndice("Exame")];
					String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];
					
					if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)) {
						ArrayList<Object[]> desmembrado;
						try {
							// The entry's last element may hold the split sub-exams. Any other
							// type makes the cast throw, and the entry is then treated as not
							// split.
							desmembrado = (ArrayList<Object[]>) linhaRepeticao[linhaRepeticao.length - 1];
						} catch (Exception e) {
							desmembrado = null;
						}
						if (desmembrado != null) {
							// In each sub-exam array, index 1 is the exam code and the last
							// element is its situation. Only SIT_REPETIR codes are added, but the
							// table row is recorded even if none is.
							for (int k = 0; k < desmembrado.size(); k++) {
								Object [] exame = desmembrado.get(k);
								String situacao = (String) exame[exame.length - 1];
								if(situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)){
									exames += exame[1] + " ";
								}
							}
							linhas.add(j);
						} else {
							// A non-split entry is included when marked SIT_REPETIR. It is also
							// included when it was the only entry and is still SIT_PRONTO, so a
							// lone ready exam repeats without being marked.
							String sit = (String) linhaRepeticao[getColIndice("Sit")];
							if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) ||  
									(requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO))) {
								exames += exaPronto + " ";
								linhas.add(j);
							}
						}
					}
				}
			}
		}
		
		//Se tiver algum exame
		if (exames.trim().length() > 0) {
			try {
				// Tube, material, sex and interface come from the first matched row and are used
				// for every exam.
				String req_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Código"));
				String rec_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Tubo"));
				String mco_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Cód. Mat."));
				String pac_sexo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("S"));				
				
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					// With grouping on, the code comes from the Código Temp. of the originally
					// selected row, not of the first matched row.
					req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
				}
				
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String int_codigo = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Interface"));
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				String [] exas = exames.trim().split(" ");
				Statement st = Conexao.getStatement();
				for (String e : exas) {
					// Each exam and all its children get situation 3, and its parent exams too
					// when a split exists.
					BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, e, mco_codigo, rec_codigo, 3);
					
					BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, e, mco_codigo, rec_codigo, 3);
					
					/*altera os exames pai do desmembramento*/
					if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, e, mco_codigo)) {
						ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(
								fil_codigo, int_codigo, req_codigo, rec_codigo, e, mco_codigo);
						for (ExameMaterial ePai : exaPai) {
							BDUtil.setExmSituacao(st, fil_codigo, int_codigo,
									req_codigo, ePai.getNomeExame(), mco_codigo,
									rec_codigo, 3);
						}
					}
				}
				st.close();
				// Reached only if every update succeeded. Any exception goes to the catch, which
				// calls anulaSQL instead.
				Conexao.arquivaSQL();
				
				// Only the affected rows are reloaded, then the panel is redrawn.
				for(Integer i : linhas){
					reloadLinha(i);
				}
				
				revalidate();
				repaint();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
			}
		}
	}
	
	/**
	 * Selects and scrolls to the first table row whose exam equals the one at the dialog's chosen
	 * index and whose Multiguia equals the original value. An empty list selects nothing.
	 */
	private void selecionaLinhaExame(String reqSelecionada, ArrayList<Object[]> requisicaoExames, SelecionaExame tela) {
		if (requisicaoExames.isEmpty()) {
			return;
		}
		
		String exameSelecionado = (String) requisicaoExames.get(obterLinhaRepeticao(tela))[getColIndice("Exame")];
		for (int i=0; i<tabelaExames.getRowCount(); i++) {
			Object [] linha = tabelaExames.getRow(i);
			String exameTabela = (String) linha[getColIndice("Exame")];
			String reqExameTabela = (String) linha[getColIndice("Multiguia")];
			if (exameSelecionado.equalsIgnoreCase(exameTabela) && reqSelecionada.equalsIgnoreCase(reqExameTabela)) {
				tabelaExames.setRowSelectionInterval(i, i);
				tabelaExames.scrollRectToVisible(tabelaExames.getCellRect(i, 0, true));
				break;
			}
		}
	}

	@Override
	public void estornarRepeticao() {
		try {
			// Without a selection, the statement is only closed.
			int row = tabelaExames.getSelectedRow();
			Statement st = Conexao.getStatement();
			if (row >= 0) {
				String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
				String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
				String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
				String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
				
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					// The code is derived as in repetirExame: from Código Temp. when grouping is
					// on, then split into filial and request.
					req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
				}
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, 2);
				
				BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, 2);
				// arquivaSQL runs only after both updates succeed. Afterwards the row is reloaded
				// and the buttons are set for it.
				Conexao.arquivaSQL();
				reloadLinha(row);
				validaBotoes(row);
			}
			st.close();
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
				ErrorLogger.mostraMensagem(parent, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After a failure, the whole exam table is reloaded instead of one row.
			reloadExames();
		}
	}

	public int obterLinhaRepeticao(SelecionaExame tela) {
		// Returns the index of the row chosen in the dialog's repeat table.
		return tela.retornaLinhaSelecionadaTabelaExamesRepetir();
	}
}
