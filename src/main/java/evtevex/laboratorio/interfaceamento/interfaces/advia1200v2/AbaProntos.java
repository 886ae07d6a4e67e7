/*
 * Repeats finished exams from the ready tab. It takes the request rows behind the selected table
 * row and asks the user which to repeat through SelecionaExame when there are several rows or the
 * single exam is split (desmembrado). It then matches each choice back to table rows by request
 * code, exam and material, collecting exam codes and row indices. Last, it sets the situation of
 * those exams, and of any split parent or child records, to 5 through one shared Statement, calls
 * Conexao.arquivaSQL once, and reloads the rows.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos{

	public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	// TODO Testar funcao de repetir desmenbrado
	@Override
	public void repetirExame(){
		// With no selected row the method returns at once and touches nothing.
		int row = this.tabelaExames.getSelectedRow();

		if (row < 0) {
			return;
		}

		ArrayList requisicaoExames = getRequisicaoExames(row, this.exames);
		// ArrayList.clone is shallow, so the list can be replaced or trimmed freely but the
		// Object[] rows are still shared with this.exames.
		requisicaoExames = (ArrayList) requisicaoExames.clone();

		// More than one exam always opens the selection dialog, and the list it returns replaces
		// the selection.
		if (requisicaoExames.size() > 1) {
			SelecionaExame tela = new SelecionaExame(this.equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
			tela.setVisible(true);
			requisicaoExames = tela.getRequisicaoExames();
		}else {
			Object[] exame = (Object[]) requisicaoExames.get(0);

			String aux = (String) exame[this.getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface()){
				aux = (String) exame[this.getColIndice("Multiguia")];
			}

			// The branch code is the first getDigitosTuboFilial characters of the code; with 2
			// digits, "0112345" gives branch "01".
			String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String intCodigo = (String) exame[this.getColIndice("Interface")];
			String exaCodigo = (String) exame[this.getColIndice("Exame")];
			String mcoCodigo = (String) exame[this.getColIndice("Cód. Mat.")];
			
			try {
				// A single split exam also goes through the dialog so its parts can be picked; on
				// SQLException the one-row list is kept as is.
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exaCodigo, mcoCodigo)) {
					
					SelecionaExame tela = new SelecionaExame(this.equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
					tela.setVisible(true);
					requisicaoExames = tela.getRequisicaoExames();

				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		// Holds the last selected row after the loop, and the update phase compares every row's
		// code against it.
		Object[] linhaRepeticao = null;
				

		/* Verifica o(s) exame(s) a ser(em) repetido(s) */

		for (int i = 0; i < requisicaoExames.size(); i++) {			
			linhaRepeticao = (Object[]) requisicaoExames.get(i);
			String reqRepetir = (String) linhaRepeticao[this.getColIndice("Código")];
			if(Funcoes.textoVazio(reqRepetir)){
				// An empty Código falls back to the column just before it; the table rows below
				// use the same fallback.
				reqRepetir = (String) linhaRepeticao[this.getColIndice("Código")-1];
			}
			String exaRepetir = (String) linhaRepeticao[this.getColIndice("Exame")];
			String matRepetir = (String) linhaRepeticao[this.getColIndice("Cód. Mat.")];
					
			// Every table row is scanned for each selected row: request code first, then exam and
			// material, all case-insensitive.
			for (int j = 0; j < this.tabelaExames.getRowCount(); j++) {
				Object[] linhaProntos = this.tabelaExames.getRow(j);
				String reqPronto = (String) linhaProntos[this.getColIndice("Código")];
				
				if(Funcoes.textoVazio(reqPronto)){
					reqPronto = (String) linhaProntos[this.getColIndice("Código")-1];
				}
				
				if(reqRepetir.equalsIgnoreCase(reqPronto)){
					String exaPronto = (String) linhaProntos[this.getColIndice("Exame")];
					String matPronto = (String) linhaProntos[this.getColIndice("Cód. Mat.")];
									
					if(exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)){
						ArrayList desmembrado = null;
						try{
							// The last cell is read as the list of split parts; a non-list value
							// or an empty array throws, and that is treated as not split.
							desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length - 1];
						}catch (Exception e) {
							desmembrado = null;
						}
						
						// Esta análise não é correta --> Deve-se analisar o exame problema e não a linha!!!
						if(desmembrado != null){
							
							for (int k = 0; k < desmembrado.size(); k++) {
								Object[] exame = (Object[]) desmembrado.get(k);
								// In each part the last cell is its situation and cell 1 its exam
								// code; the row index is added even if no part is marked to
								// repeat.
								String situacao = (String) exame[exame.length-1];
								
								if(situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)){
									exames.add((String) exame[1]);
								}
								
							}
							linhas.add(j);
							
						}else{
							String sit = (String) linhaRepeticao[this.getColIndice("Sit")];
							// A plain row is repeated when marked SIT_REPETIR, or always when
							// exactly one exam was selected.
							if(sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) || requisicaoExames.size() ==1 ){
								exames.add(exaPronto);
								linhas.add(j);
							}
						}		
					}
				}
				
			}
		}

		// If no exam was collected, nothing is written and no row is reloaded.
		if (!exames.isEmpty()) {
			try {

				for (Integer linha : linhas) {

					//atualizando status exames 
					String aux = (String) this.tabelaExames.getValueAt(linha, this.getColIndice("Código"));
					if (ParametrosGerais.isAgruparGuiasInterface()){
					}
					if(Funcoes.textoVazio(aux)){
						// Rows with an empty Código are skipped here, with no fallback column.
						continue;
					}

					String recCodigo = (String) this.tabelaExames.getValueAt(linha, this.getColIndice("Tubo"));
					String mcoCodigo = (String) this.tabelaExames.getValueAt(linha, this.getColIndice("Cód. Mat."));
			
					String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
					// The interface code is read from the originally selected row, not from linha.
					String intCodigo = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Interface"));
					// The rest of the code after the branch prefix is the request code; "0112345"
					// with 2 digits gives "12345".
					String reqCodigo = aux.substring(ParametrosGerais.getDigitosTuboFilial());
					
					// The parent exam for the curve check is the exam of the first matched row.
					String exaPai = (String) this.tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Exame"));
					String codigoRequisicao = (String)linhaRepeticao[this.getColIndice("Código")];
							
					if(Funcoes.textoVazio(codigoRequisicao)){
						codigoRequisicao = (String)linhaRepeticao[this.getColIndice("Código")-1];
					}					
					
					// Only rows whose code equals the last selected row's code exactly, case
					// included, are updated.
					if(Funcoes.textoVazio(aux) || !aux.equals(codigoRequisicao)){
						continue;
					}
					
					// One Statement serves every update in this call.
					Statement st = Conexao.getStatement();

					// Every collected exam is applied to every row that passed the checks above.
					for (String exame : exames) {
						
						if (BDUtil.existeDesmembramento(filCodigo, intCodigo, reqCodigo, recCodigo, exame, mcoCodigo)
								|| BDUtil.isExameCurva(filCodigo, intCodigo, exaPai, mcoCodigo)) {
							List<String> listaTubos = (List<String>)this.tabelaExames.getValueAt(linha, this.getColIndice("Tubos Filhos"));
							
							
							// The row's own tube is appended to a copy, so the table's Tubos
							// Filhos list is left unchanged; a null list walks no tubes at all.
							if(listaTubos != null && !Funcoes.textoVazio(recCodigo)){
								listaTubos = new ArrayList<String>(listaTubos);
								listaTubos.add(recCodigo);
							}
							
							if (listaTubos != null) {
								for (String tb : listaTubos) {

									String tubo = tb;
									ExameMaterial exaFilho[] = BDUtil.getExameMaterialRecipiente(filCodigo, reqCodigo, tubo, intCodigo);

									for (ExameMaterial exameMaterial : exaFilho) {
										// For each exam and material on the tube, its split
										// parents are found and both their split and exam records
										// are set to 5.
										ExameMaterial[] exaPais = BDUtil.getDesmExamesPai(filCodigo, intCodigo,reqCodigo, tubo, exameMaterial.getString(), exameMaterial.getCodigo().toString());
										
										for (ExameMaterial ePai : exaPais) {
											BDUtil.setDesmSituacao(st, filCodigo, intCodigo, reqCodigo,ePai.getNomeExame(), mcoCodigo, recCodigo, exame, exameMaterial.getCodigo().toString(), 5);
											BDUtil.setExmSituacao(st, filCodigo, reqCodigo, ePai.getNomeExame(), mcoCodigo, 5, intCodigo, recCodigo);

										}
																				
									}
									
								}
							}
						}
						try {

							ExameMaterial exameMaterial = BDUtil.getReqExamePaiLIS(filCodigo, intCodigo, reqCodigo, recCodigo);
							
							// Separately, when the request's LIS parent exam is split and has a
							// child equal to this exam, the parent's records are set to 5.
							if(exameMaterial != null && BDUtil.isExameDesmembrado(filCodigo, intCodigo, exameMaterial.getString(), mcoCodigo)){
								ExameMaterial[] exameFilhos = BDUtil.getExamesFilhos(filCodigo, intCodigo, exameMaterial.getString(), mcoCodigo);
													
								for (ExameMaterial exameFilho : exameFilhos) {
									if(exameFilho.getString().equals(exame)){
										BDUtil.setDesmSituacao(st, filCodigo, intCodigo, reqCodigo,exameMaterial.getString(), mcoCodigo, recCodigo, exame, mcoCodigo, 5);
										BDUtil.setExmSituacao(st, filCodigo, reqCodigo, exameMaterial.getString(), mcoCodigo, 5, intCodigo, recCodigo);
										
									}
								}							
												
							}

						} catch (SQLException e) {
							// A failure in this lookup is only printed, so the exam itself is
							// still updated below.
							e.printStackTrace();
						}
						
						// The exam itself is set to 5 whether or not any split branch applied.
						BDUtil.setExmSituacao(st, filCodigo, reqCodigo, exame, mcoCodigo, 5, intCodigo, recCodigo);
						
					}
				}

				// Called once, after every row's updates have been issued.
				Conexao.arquivaSQL();

				for (Integer i : linhas) {
					// Each collected index is reloaded, including rows skipped by the continue
					// checks.
					this.reloadLinha(i);
				}

				this.revalidate();
				this.repaint();

			} catch (Exception ex) {
				// Any other exception stops the remaining updates, skips arquivaSQL and is shown
				// to the user.
				ErrorLogger.mostraMensagem(this.parent, ex.getMessage(), ex.getStackTrace());
			}
		}
	}
}
