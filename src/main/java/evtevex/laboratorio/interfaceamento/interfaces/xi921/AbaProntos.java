/*
 * Opens the result editor for one row of the finished-exams table of the XI-921 interface.
 * editarResultado reads the row's cells by column title, splits the stored code into filial and
 * requisição, and checks two permissions and the row's situation before opening anything. Rows
 * with repetitions go through the composite repetition dialog first. The single-exam editor then
 * comes from the inherited exportaExameApenasUm, and the way that dialog closed decides whether
 * only the row or the whole exam list is reloaded.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xi921;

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
        // 1001003005: permissão para editar resultados
        if (Acesso.getAcesso(1001003005L)) {
            // An empty table has no row to read, so nothing happens; otherwise row must be a valid
            // index of the table.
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
                // Exams that are repeating or waiting for a repetition can still be opened, but
                // the editor is told not to allow saving.
                boolean permiteSalvar = true;
                if (situacao.equals(SIT_REPETINDO) || situacao.equals(SIT_A_REPETIR)) {
                    permiteSalvar = false;
                }
                // When guides are grouped, the code to split comes from the temporary-code column
                // instead of the requisition column.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }

                // The first getDigitosTuboFilial characters are the filial and the rest the
                // requisição; with 2 filial digits, "01123456" gives "01" and "123456". A code
                // shorter than that count throws StringIndexOutOfBoundsException.
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                String usr_codigo = Variaveis.login;
                Statement st = Conexao.getStatement();
                // 1001003009: permissão para editar resultados já validados
                if (!Acesso.getAcesso(1001003009L) &&
                        (situacao.equals(SIT_PRONTO_VALIDADO) || situacao.equals(SIT_REPETINDO))) {
                    equipamento.novaMensagem(situacao.equals(SIT_PRONTO_VALIDADO) ? "Exame já validado! Somente exames não validados podem ser editados."
                            : "O sistema está aguardando o resultado da repetição pelo equipamento.", 1, 5000);
                } else {
                    // The row and its buttons are reloaded whatever the repetition dialog's
                    // outcome, but the single-exam editor opens only if that dialog closed with
                    // OK.
                    if (situacao.equals(SIT_COM_REPETICAO)) {
                        AbstractEditarRepeticaoComposta telaComposta = new EditarRepeticaoComposta(parent, fil_codigo, int_codigo, req_codigo, exa_codigo,
                                mco_codigo, rec_codigo, pac_nome, usr_codigo);
                        DialogUtil.centerAndShow(telaComposta, true, false);
                        reloadLinha(row);
                        validaBotoes(row);
                        if (!telaComposta.fechouOK()) {
                            return;
                        }
                    }
                    // Without a parent frame the user gets a warning and no editor is opened.
                    if (parent == null) {
                        Funcoes.mensagem(this, "Impossível editar resultado!", Funcoes.MENSAGEM_AVISO);
                        return;
                    }
                    EditarResultado dlg = exportaExameApenasUm(exportando, req_codigo, pac_nome, pac_sexo, exa_codigo, mco_codigo,
                            rec_codigo, int_codigo, permiteSalvar, fil_codigo, usr_codigo, st, metCodigo, false);
                    // A null dialog means no editor was opened, so there is nothing to refresh.
                    if (dlg == null) {
                        return;
                    }
                    // Saving reloads only this row, its buttons and the history panel, which is
                    // fed from the row's Valores cell, then moves the table selection on;
                    // save-and-export reloads the whole exam list instead.
                    if (dlg.fechouSalvar()) {
                        reloadLinha(row);
                        validaBotoes(row);
                        //ATUALIZA O HISTORICO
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
