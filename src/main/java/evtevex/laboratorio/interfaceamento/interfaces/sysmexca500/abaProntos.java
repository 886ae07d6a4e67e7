/*
 * Replaces result editing on the ready-results tab. After the permission checks it reads the
 * chosen row's cells by column title and splits a prefix of configured length off the request
 * code. It then opens either a composite repetition dialog followed by the single-result editor,
 * or the editor alone. After the editor closes, it refreshes the row, the whole list or nothing,
 * depending on how the dialog was closed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexca500;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.AbstractEditarRepeticaoComposta;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.EditarRepeticaoComposta;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;

import java.sql.Statement;

import javax.swing.JFrame;

public class abaProntos extends AbaDefaultProntos {
	//====================================================================================
	public abaProntos(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}
	//====================================================================================
	public void editarResultado(int row, boolean exportando) {
		// Without access code 1001003005 only a message is shown, and with an empty table nothing
		// happens.
		if (Acesso.getAcesso(1001003005L)) {
			if (tabelaExames.getRowCount() > 0) {
				/**
				 * Pega as informacoes do item selecionado
				 */
				String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
				String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
				String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
				String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
				String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
				String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
				String situacao = (String) tabelaExames.getValueAt(row, getColIndice("Sit"));
				String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
				String metCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Método"));

				// Rows that are repeating or waiting to repeat open the editor with saving
				// disabled.
				boolean permiteSalvar = true;
				if (situacao.equals(SIT_REPETINDO) || situacao.equals(SIT_A_REPETIR))
					permiteSalvar = false;

				// When grouping is on, the temporary code column replaces the Código value before
				// the split.
				if (ParametrosGerais.isAgruparGuiasInterface())
					req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));

				// The first getDigitosTuboFilial() characters become fil_codigo and the rest
				// become req_codigo: with 2 digits, 01004521 gives 01 and 004521, and a shorter
				// code throws StringIndexOutOfBoundsException.
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

				String usr_codigo = Variaveis.login;
				Statement st = Conexao.getStatement();

				// Validated or repeating rows are blocked unless the user also holds access
				// 1001003009, and each of the two cases shows its own message.
				if (!Acesso.getAcesso(1001003009L) && (situacao.equals(SIT_PRONTO_VALIDADO) || situacao.equals(SIT_REPETINDO))) {
					equipamento.novaMensagem(situacao.equals(SIT_PRONTO_VALIDADO) ? "Exame já validado! Somente exames não validados podem ser editados." : "O sistema está aguardando o resultado da repetição pelo equipamento.", 1, 5000);
				} else {
					// Rows with a repetition first show the composite dialog, then redraw the row
					// and its buttons whatever the outcome; the single-result editor opens only
					// when that dialog closed OK.
					if(situacao.equals(SIT_COM_REPETICAO)){
						AbstractEditarRepeticaoComposta telaComposta = new EditarRepeticaoComposta(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo);
						
						DialogUtil.centerAndShow(telaComposta, true, false);
						
						//reexibir resultado
						reloadLinha(row);
						validaBotoes(row);
						
						if(!telaComposta.fechouOK())return;
					}
					
					if (parent == null){
						Funcoes.mensagem(this, "Impossível editar resultado!", Funcoes.MENSAGEM_AVISO);
						return;
					}
					EditarResultado dlg = exportaExameApenasUm(exportando, req_codigo, pac_nome, pac_sexo, exa_codigo, mco_codigo, rec_codigo, int_codigo, permiteSalvar, fil_codigo, usr_codigo, st, metCodigo, false);
					
					// A null dialog ends the method without refreshing anything.
					if (dlg == null) return;

					// A plain save refreshes only this row, its buttons and the history panel from
					// the Valores cell, then moves the selection on; save-and-export reloads the
					// whole list, and any other close leaves the tab unchanged.
					if (dlg.fechouSalvar()) {
						reloadLinha(row);
						validaBotoes(row);
						//atualiza aba historicos
						his_panel.loadHistoricos((String) tabelaExames.getValueAt(row, getColIndice("Valores")));
						tabelaExames.stepSelection();
					} else if (dlg.fechouSalvarEExportar()) {
						reloadExames();
					}
					
				}
			}
		} else equipamento.novaMensagem("Você não possui permissão para editar resultados", 1, 5000);
	}
	//====================================================================================
}
