/*
 * Ready-results tab for the HumalytePlus5 interface that overrides how a selected row is edited.
 * editarResultado reads the row's columns and checks permissions through Acesso. For rows with a
 * repetition it opens EditarRepeticaoComposta first, then the regular EditarResultado dialog
 * produced by exportaExameApenasUm. After the dialog closes it reloads the row, the buttons and
 * the history, or reloads all exams when the user saved and exported.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus5;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.AbstractEditarRepeticaoComposta;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;

import java.sql.Statement;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {
	
	public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	@Override
	public void editarResultado(int row, boolean exportando) {
		// Without this permission nothing is read from the table; only a message is shown.
		if (Acesso.getAcesso(1001003005L)) {
			if (tabelaExames.getRowCount() > 0) {
				String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
				String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
				String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
				String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
				String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
				String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
				String situacao = (String) tabelaExames.getValueAt(row, getColIndice("Sit"));
				String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
				String metCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Método"));
				boolean permiteSalvar = true;

				// Rows waiting for or undergoing repetition can still be opened, but their dialog
				// gets permiteSalvar false.
				if (situacao.equals(SIT_REPETINDO) || situacao.equals(SIT_A_REPETIR)) {
					// impede o salvamento
					permiteSalvar = false;
				}

				// With grouped guides, the temporary code column holds the filial plus requisition
				// code instead.
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
				}

				// The code starts with the filial digits and the rest is the requisition, e.g.
				// with 2 filial digits, 01123456 gives filial 01 and requisition 123456.
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				String usr_codigo = Variaveis.login;
				Statement st = Conexao.getStatement();
				// Users without the second permission cannot open validated rows or rows still
				// repeating. Users who hold it reach the dialog, but repeating rows still cannot
				// be saved.
				if (!Acesso.getAcesso(1001003009L)
						&& (situacao.equals(SIT_PRONTO_VALIDADO) || situacao.equals(SIT_REPETINDO))) {
					equipamento.novaMensagem(
							situacao.equals(SIT_PRONTO_VALIDADO) ? "Exame já validado! Somente exames não validados podem ser editados."
									: "O sistema está aguardando o resultado da repetição pelo equipamento.",
							1, 5000);
				} else {
					// The composite repetition dialog must close with OK for editing to continue;
					// the row is reloaded either way.
					if (situacao.equals(SIT_COM_REPETICAO)) {
						AbstractEditarRepeticaoComposta telaComposta =
								new EditarRepeticaoComposta(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo);
						DialogUtil.centerAndShow(telaComposta, true, false);
						reloadLinha(row);
						validaBotoes(row);
						if (!telaComposta.fechouOK()) {
							return;
						}
					}
					EditarResultado dlg = null;
					if (parent == null) {
						Funcoes.mensagem(this, "Impossível editar resultado!", Funcoes.MENSAGEM_AVISO);
						return;
					} else {
						dlg = exportaExameApenasUm(exportando, req_codigo, pac_nome, pac_sexo, exa_codigo, mco_codigo,
								rec_codigo, int_codigo, permiteSalvar, fil_codigo, usr_codigo, st, metCodigo, false);
						// A null dialog from exportaExameApenasUm ends the edit without reloading
						// anything.
						if (dlg == null) {
							return;
						}
					}

					// After a plain save the row, buttons and history are refreshed and the
					// selection moves on; save-and-export reloads the whole exam list instead.
					if (dlg.fechouSalvar()) {
						reloadLinha(row);
						validaBotoes(row);
						his_panel.loadHistoricos((String) tabelaExames.getValueAt(row, getColIndice("Valores")));
						tabelaExames.stepSelection();
					} else if (dlg.fechouSalvarEExportar()) {
						reloadExames();
					}
				}
			}
		} else {
			equipamento.novaMensagem("Você não possui permissão para editar resultados", 1, 5000);
		}
	}
}
