/*
 * Marks every exam listed in the not-sent tab with situation 1 in the database, then refreshes
 * this tab and the pending tab. transmiteExames walks the table and expands each tube code into
 * one or more requisitions. For each exam in a row's list it updates split-exam children and
 * clears the stored XML values. All writes share one statement and are committed once, or rolled
 * back together on any error.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxion;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	@Override
	public void transmiteExames(int row, String exames) {
		// With an empty table it returns before opening a statement and without reloading either
		// tab.
		if ( tabelaExames.getRowCount() <= 0 ) {
			return;
		}

		Statement st = Conexao.getStatement();
		try {
			// Every row is processed; the row and exames arguments are not read.
			for (int i = 0; i < tabelaExames.getRowCount(); i++) {
				String codRequisicao = (String) tabelaExames.getValueAt(i, this.getColIndice("Código"));
				String codRecipiente = (String) tabelaExames.getValueAt(i, this.getColIndice("Tubo"));
				String codMaterial = (String) tabelaExames.getValueAt(i, this.getColIndice("Cód. Mat."));
				String pacExames = (String) tabelaExames.getValueAt(i, this.getColIndice("Exame"));
				// The leading configured digits of the code are the branch. With 2 digits, code
				// 0112345 gives branch 01 and requisition 12345 in carregarRequisicoes. A code
				// shorter than that throws, which rolls back the whole batch.
				String codFilial = codRequisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String codInterface = (String) tabelaExames.getValueAt(i, this.getColIndice("Interface"));

				ArrayList<String> requisicoes = carregarRequisicoes(codFilial, codRequisicao);		
				
				for (String requisicao : requisicoes) {
					
					// Splitting with limit 0 drops trailing empty strings, so a trailing space
					// adds no exam.
					ExameMaterial[] examesMaterial = ExamesUtil.anexarCodigoMaterial(pacExames.split(" ", 0), codMaterial);
					for (ExameMaterial e : examesMaterial) {
						
						processarExameDesmembrado(st, codFilial, codInterface, e, requisicao, codRecipiente);
						
						BDUtil.setExmXmlValores(st, codFilial, codInterface, requisicao, e.getNomeExame(),
								codMaterial, codRecipiente, "");
						BDUtil.setExmSituacao(st, codFilial, requisicao, e.getNomeExame(), codMaterial, 1, "", codInterface,
								codRecipiente);
						
					}
				}
			}

			// There is a single commit after all rows, so a failure in any row also undoes the
			// earlier ones.
			Conexao.arquivaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(parent, e.getMessage(), e.getStackTrace(), "AbaNaoEnviados");
			anularSQL();
		} finally {
			Conexao.fecharStatement(st);
		}

		// Runs after both success and failure, so both tabs show the current database state.
		reloadExames();
		equipamento.getAbaPendentes().reloadExames();
	}
	
	/**
	 * Verifica e atualiza todos os filhos de um exame, quando for exame desmembrado
	 * @param st
	 * @param codFilial
	 * @param codInterface
	 * @param e
	 * @param requisicao
	 * @param codRecipiente
	 * @throws SQLException
	 */
	private void processarExameDesmembrado(Statement st, String codFilial, String codInterface, ExameMaterial e, String requisicao, String codRecipiente) throws SQLException {
		if ( BDUtil.isExameDesmembrado(codFilial, codInterface, e.getNomeExame(), e.getCodigoMaterial()) ) {
			BDUtil.setExmSituacaoTodosFilhos(st, codFilial, codInterface, requisicao, e.getNomeExame(), e.getCodigoMaterial(), codRecipiente, 1);
		}
		
	}
	
	/**
	 * Obtém todas as requisições (guias) quando estiver na configuração Agrupar Guias Interface
	 * 
	 * @param codFilial
	 * @param codRequisicao
	 * @return
	 * @throws SQLException
	 */
	private ArrayList<String> carregarRequisicoes(String codFilial, String codRequisicao) throws SQLException{
		ArrayList<String> requisicoes = new ArrayList<String>();
		// With grouping on, the database lookup supplies the list of requisitions; otherwise the
		// list holds only the requisition part of the code.
		if (ParametrosGerais.isAgruparGuiasInterface()) {
			requisicoes = BDUtil.getReqMultiGuias(codFilial, codRequisicao.substring(ParametrosGerais.getDigitosTuboFilial()));
		} else {
			requisicoes.add(codRequisicao.substring(ParametrosGerais.getDigitosTuboFilial()));
		}
		return requisicoes;
	}
	
	/**
	 * Anula as operações no banco
	 */
	private void anularSQL() {
		try {
			Conexao.anulaSQL();
		} catch (SQLException ex) {
			// falha ao anular é ignorada
		}
	}
}
