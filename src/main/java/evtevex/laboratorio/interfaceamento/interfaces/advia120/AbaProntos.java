/*
 * The Advia 120 ready-results tab, overriding how a single row is edited. After checking
 * permissions, it reads the row's columns and splits the branch from the requisition code. It
 * blocks validated or repeating exams for users without extra permission. Exams with repetitions
 * first go through a repetition dialog. The result editor is then opened through
 * exportaExameApenasUm, and the row or the whole list is reloaded depending on how the editor
 * closed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.AbstractEditarRepeticao;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.EditarRepeticaoGrupo;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.EditarRepeticaoSimples;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    public void editarResultado(int row, boolean exportando) {
        // Editing requires permission 1001003005. Without it, only a message is shown.
        if (Acesso.getAcesso(1001003005L)) {
            try {
                // An empty table returns before any column is read.
                if (tabelaExames.getRowCount() <= 0) {
                    return;
                }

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

                // Exams being repeated or waiting for repetition can still be opened, but
                // permiteSalvar is passed as false.
                if (situacao.equals(SIT_REPETINDO) || situacao.equals(SIT_A_REPETIR)) {
                    permiteSalvar = false;
                }

                // When guides are grouped, the temporary code column replaces the code column, so
                // the branch split below works on that value.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }

                // The first getDigitosTuboFilial characters are the branch. With 2 digits,
                // "01123456" gives branch "01" and requisition "123456".
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                final String usr_codigo = Variaveis.login;
                Statement st = Conexao.getStatement();

                // Without permission 1001003009, validated exams and exams still repeating cannot
                // be edited, and each case gets its own message.
                if (!Acesso.getAcesso(1001003009L) && (situacao.equals(SIT_PRONTO_VALIDADO) || situacao.equals(SIT_REPETINDO))) {
                    equipamento.novaMensagem(situacao.equals(SIT_PRONTO_VALIDADO) ? "Exame já validado! Somente exames não validados podem ser editados." : "O sistema está aguardando o resultado da repetição pelo equipamento.", 1, 5000);
                    return;
                }
                if (situacao.equals(SIT_COM_REPETICAO)) {

                    // Exams split into parts get the group repetition dialog; others get the
                    // simple one.
                    boolean is_grupo = BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo);
                    AbstractEditarRepeticao dlg
                            = is_grupo ? new EditarRepeticaoGrupo(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo)
                                    : new EditarRepeticaoSimples(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo);

                    DialogUtil.centerAndShow(dlg, true, false);
                    // The row is refreshed even when the dialog is cancelled. Only an OK close
                    // continues to the result editor.
                    reloadLinha(row);
                    validaBotoes(row);
                    if (!dlg.fechouOK()) {
                        return;
                    }
                }

                if (parent != null) {
                    EditarResultado dlg = exportaExameApenasUm(exportando, req_codigo, pac_nome, pac_sexo, exa_codigo, mco_codigo, rec_codigo, int_codigo, permiteSalvar, fil_codigo, usr_codigo, st, metCodigo, false);
                    // A null editor means nothing was opened, so there is nothing to refresh.
                    if (dlg == null) {
                        return;
                    }
                    // A plain save refreshes this row and its history from the "Valores" column,
                    // then moves the selection on. Save-and-export reloads the whole exam list.
                    if (dlg.fechouSalvar()) {

                        reloadLinha(row);
                        validaBotoes(row);

                        his_panel.loadHistoricos((String) tabelaExames.getValueAt(row, getColIndice("Valores")));

                        tabelaExames.stepSelection();
                    } else if (dlg.fechouSalvarEExportar()) {
                        reloadExames();
                    }
                } else {
                    Funcoes.mensagem(this, "Impossível editar resultado!", Funcoes.MENSAGEM_AVISO);
                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            }
        } else {
            equipamento.novaMensagem("Você não possui permissão para editar resultados", 1, 5000);
        }
    }

}
