/*
 * Handles editing of one result row in the ready-results tab for this analyzer. It reads the row's
 * fields by column header and checks two access permissions and the row's status. For rows with
 * repetitions it first opens EditarRepeticaoComposta and continues only if that dialog closed OK.
 * It then gets the edit dialog from exportaExameApenasUm and refreshes either this row or the
 * whole exam list, depending on how that dialog was closed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus3;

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
        // The first access code gates the whole method; without it only a warning message is
        // shown. An empty table makes the call do nothing.
        if (Acesso.getAcesso(1001003005L)) {
            if (tabelaExames.getRowCount() > 0) {

                // Cells are located by header text and cast to String, so these reads depend on
                // the base tab's column titles.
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

                // permiteSalvar is passed on to exportaExameApenasUm, so rows waiting for or
                // undergoing a repeat open with saving disallowed.
                if (situacao.equals(SIT_REPETINDO) || situacao.equals(SIT_A_REPETIR)) {
                    permiteSalvar = false;
                }

                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }

                // The first getDigitosTuboFilial characters are the branch code and the rest is
                // the request code. For example, with 2 digits "0312345" gives "03" and "12345". A
                // code shorter than that count makes substring throw.
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

                String usr_codigo = Variaveis.login;

                Statement st = Conexao.getStatement();

                // Users with the second access code skip this block and may open validated or
                // repeating rows, though a repeating row still opens with permiteSalvar false.
                if (!Acesso.getAcesso(1001003009L) && (situacao.equals(SIT_PRONTO_VALIDADO) || situacao.equals(SIT_REPETINDO))) {
                    String s = (situacao.equals(SIT_PRONTO_VALIDADO))
                            ? "Exame já validado! Somente exames não validados podem ser editados."
                            : "O sistema está aguardando o resultado da repetição pelo equipamento.";
                    equipamento.novaMensagem(s, 1, 5000);
                } else {
                    // The row and buttons are refreshed whether or not the repetition dialog
                    // closed OK, but the edit dialog only follows an OK close.
                    if (situacao.equals(SIT_COM_REPETICAO)) {
                        AbstractEditarRepeticaoComposta telaComposta = new EditarRepeticaoComposta(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo);
                        DialogUtil.centerAndShow(telaComposta, true, false);
                        reloadLinha(row);
                        validaBotoes(row);
                        if (!telaComposta.fechouOK()) {
                            return;
                        }
                    }

                    if (parent == null) {
                        Funcoes.mensagem(this, "Impossível editar resultado!", Funcoes.MENSAGEM_AVISO);
                        return;
                    }

                    EditarResultado dlg
                            = exportaExameApenasUm(exportando, req_codigo, pac_nome, pac_sexo, exa_codigo, mco_codigo, rec_codigo, int_codigo, permiteSalvar, fil_codigo, usr_codigo, st, metCodigo, false);

                    if (dlg == null) {
                        return;
                    }

                    // A plain save refreshes only this row, reloads its history from the Valores
                    // cell and moves the selection on, while save-and-export reloads the whole
                    // list.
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
