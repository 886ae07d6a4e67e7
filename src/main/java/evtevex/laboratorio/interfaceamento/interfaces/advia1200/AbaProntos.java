/*
 * The ready-results tab, which lets the user mark exams of the selected request for repetition.
 * repetirExame gathers the selected row's exams and, when there are several or the exam is split,
 * lets the user choose them in SelecionaExame. It then matches the chosen rows to table rows by
 * request code, exam and material. For the matched rows it writes situation 5 to the database
 * through BDUtil on one shared Statement, including split and parent records, and calls
 * Conexao.arquivaSQL. Only after that does it write 5 into the Sit column of those rows.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200;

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

public class AbaProntos extends AbaDefaultProntos {
	
	/**
	 * Evaluated once, at class load. A debug.evtevex file in the user home turns on console tracing.
	 */
	static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}
	
	public void repetirExame() {
		int row = tabelaExames.getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected, and nothing is done.
		if (row < 0) return;
		
		ArrayList requisicaoExames = getRequisicaoExames(row, exames);				
		// A shallow copy: the list is new, but the row arrays inside it are shared.
		requisicaoExames = (ArrayList) requisicaoExames.clone();
				
		if (requisicaoExames.size() > 1) {
			SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
			tela.setVisible(true);
			requisicaoExames = tela.getRequisicaoExames();
		} else {
			Object[] exame = (Object[]) requisicaoExames.get(0);
			String aux = (String) exame[getColIndice("Código")];
			// When guides are grouped, the code prefix comes from Multiguia instead of Código.
			if(ParametrosGerais.isAgruparGuiasInterface()){
				aux = (String) exame[getColIndice("Multiguia")];
			}
			String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String) exame[getColIndice("Interface")];
			String exa_codigo = (String) exame[getColIndice("Exame")];
			String mco_codigo = (String) exame[getColIndice("Cód. Mat.")];
			try {
				// For a single exam, the dialog opens only if the database says the exam is split;
				// otherwise its Sit is marked for repetition directly.
				if(BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)){
					SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
					tela.setVisible(true);
					requisicaoExames = tela.getRequisicaoExames();					
				}else{
					for (int i = 0; i < requisicaoExames.size(); i++) {
						Object[] obj = (Object[]) requisicaoExames.get(0);
						if (null != obj) {
							int col = getColIndice("Sit");
							obj[col] = SelecionaExame.SIT_REPETIR;
						}
					}
				}
			} catch (SQLException e) {
				// On an SQL failure the method continues, and only rows whose Sit already says
				// repeat are collected below.
				e.printStackTrace();
			}
		}
		
		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		Object[] linhaRepeticao = null;
		// For each row marked for repetition, every table row with the same request code, exam and
		// material is found.
		for (int i = 0; i < requisicaoExames.size(); i++) {
			
			linhaRepeticao = (Object[]) requisicaoExames.get(i);
			
			String sit = (String) linhaRepeticao[getColIndice("Sit")];
			if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
				
				String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
				if (Funcoes.textoVazio(reqRepetir)) {
					// An empty Código falls back to the column just to its left.
					reqRepetir = (String) linhaRepeticao[getColIndice("Código") - 1];
				}
				String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
				String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];
				
				for (int j = 0; j < tabelaExames.getRowCount(); j++) {
					
					Object[] linhaProntos = tabelaExames.getRow(j);
					
					String reqPronto = (String) linhaProntos[getColIndice("Código")];
					if (Funcoes.textoVazio(reqPronto)) {
						reqPronto = (String) linhaProntos[getColIndice("Código") - 1];
					}
					if (reqRepetir.equalsIgnoreCase(reqPronto)) {
						
						String exaPronto = (String) linhaProntos[getColIndice("Exame")];
						String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];
						String recPronto = (String) linhaProntos[getColIndice("Tubo")];
						
						if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)) {
							
							ArrayList desmembrado = null;
							
							try {
								// The row's last element may hold a list of split sub-exams; any
								// exception from reading or casting it means there are none.
								desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length - 1];
							} catch (Exception e) {
						        desmembrado = null;
							}
							
							if (desmembrado != null) {
								for (int k = 0; k < desmembrado.size(); k++) {
									Object[] exame = (Object[]) desmembrado.get(k);
									String situacao = (String) exame[exame.length - 1];
									if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
										// In a sub-exam array, index 1 is the exam code and the
										// last element is its situation; only sub-exams marked for
										// repetition are added.
										exames.add((String) exame[1]);
									}
								}
								linhas.add(j);
							} else if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) || requisicaoExames.size() == 1) {
								exames.add(exaPronto);
								linhas.add(j);
							}
						}
					}
				}
			}
		
		}
		
		if (exames.size() > 0) {
			
			try {
				for(Integer linha : linhas){
					String aux = (String) tabelaExames.getValueAt(linha, getColIndice("Código"));
					if(ParametrosGerais.isAgruparGuiasInterface()){
						aux = (String) tabelaExames.getValueAt(linha, getColIndice("Multiguia"));
					}
					String rec_codigo = (String) tabelaExames.getValueAt(linha, getColIndice("Tubo"));
					String mco_codigo = (String) tabelaExames.getValueAt(linha, getColIndice("Cód. Mat."));
					String pac_sexo = (String) tabelaExames.getValueAt(linha, getColIndice("S"));
					String pac_idade = (String) tabelaExames.getValueAt(linha, getColIndice("Ide"));
					String pac_nome = (String) tabelaExames.getValueAt(linha, getColIndice("Paciente"));
					String rack = (String) tabelaExames.getValueAt(linha, getColIndice("Rack"));
					
					// The leading getDigitosTuboFilial characters give fil_codigo and the rest
					// give req_codigo; for example, with 2 digits "0112345" splits into "01" and
					// "12345".
					String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
					String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
					String req_codigo = aux.substring(ParametrosGerais.getDigitosTuboFilial());
					String exaPai = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Exame"));
					// linhaRepeticao still holds the last row of requisicaoExames from the loop
					// above.
					String codigoRequisicao = (String) linhaRepeticao[getColIndice("Código")];
					if (Funcoes.textoVazio(codigoRequisicao)) {
						codigoRequisicao = (String) linhaRepeticao[getColIndice("Código") - 1];
					}
					
					// Only table rows whose code equals that last row's request code are written
					// to the database.
					if(!Funcoes.textoVazio(aux) && aux.equals(codigoRequisicao)){
						// All BDUtil writes for this row share this Statement, and
						// Conexao.arquivaSQL runs once after all rows.
						Statement st = Conexao.getStatement();
						for(String exame : exames){
							// For a split or curve exam, every child tube plus this row's own tube
							// is walked, and each parent exam of each child exam gets situation 5.
							if(BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exame, mco_codigo) || BDUtil.isExameCurva(fil_codigo, int_codigo, exaPai, mco_codigo)){
								List<String> listaTubos = (List<String>)tabelaExames.getValueAt(linha, getColIndice("Tubos Filhos"));
								if(listaTubos != null && !Funcoes.textoVazio(rec_codigo)){
									// This copies the list before adding, so the list stored in
									// the table cell is left unchanged.
									listaTubos = new ArrayList<String>(listaTubos);
									listaTubos.add(rec_codigo);
								}
								if(listaTubos != null){
									for(String tb : listaTubos){
										String tubo = tb;							
										BDUtil.getTuboPai(fil_codigo, req_codigo, tubo, int_codigo);
										ExameMaterial[] exaFilho = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, tubo, int_codigo);
										for (ExameMaterial exameMaterial : exaFilho) {
											ExameMaterial[] exaPais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, tubo, exameMaterial.getString(), exameMaterial.getCodigo().toString());
											for(ExameMaterial ePai : exaPais){
												BDUtil.setDesmSituacao(st, fil_codigo, int_codigo, req_codigo, ePai.getNomeExame(), mco_codigo, rec_codigo, exame, exameMaterial.getCodigo().toString(), 5);							
												BDUtil.setExmSituacao(st, fil_codigo, req_codigo, ePai.getNomeExame(), mco_codigo, 5, int_codigo, rec_codigo);
											}
										}
									}
								}
							}
							// This also covers a tube whose parent exam in the LIS is split: the
							// child matching exame and that parent are set to 5, and an SQL
							// failure here is only printed.
							try{
								ExameMaterial exameMaterial = BDUtil.getReqExamePaiLIS(fil_codigo, int_codigo, req_codigo, rec_codigo);
								if(exameMaterial != null){
									if(BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exameMaterial.getString(), mco_codigo)){
										ExameMaterial[] exameFilhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exameMaterial.getString(), mco_codigo);
										for(ExameMaterial exameFilho : exameFilhos){
											if(exameFilho.getString().equals(exame)){
												BDUtil.setDesmSituacao(st, fil_codigo, int_codigo, req_codigo, exameMaterial.getString(), mco_codigo, rec_codigo, exame, mco_codigo, 5);
												BDUtil.setExmSituacao(st, fil_codigo, req_codigo, exameMaterial.getString(), mco_codigo, 5, int_codigo, rec_codigo);
											}
										}
									}
								}
							} catch(SQLException e){
								e.printStackTrace();
							}
							// The exam itself is set to 5 whether or not any split handling ran.
							BDUtil.setExmSituacao(st, fil_codigo, req_codigo, exame, mco_codigo, 5, int_codigo, rec_codigo);
						}
					}
				}
				
				if(debug){
					System.out.println("Arquivando");
				}
				// Table rows are updated only after this returns; any exception in the block skips
				// them and is shown through ErrorLogger.
				Conexao.arquivaSQL();

				for (Integer i : linhas){
					if(debug){
						System.out.println("Atualizando linha " + i);
					}
					atualizarRepeticaoLinha(i);
				}
				
				revalidate();
				repaint();
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
			}
		}
	}

	/**
	 * Writes "5", the same situation stored in the database, into the Sit cell; a negative row is
	 * ignored.
	 */
	private void atualizarRepeticaoLinha(int linha) {
		if (linha > -1 && linha <= tabelaExames.getRowCount()) {
			tabelaExames.setValueAt(String.valueOf(5), linha, getColIndice("Sit"));			
		}
	}

}
