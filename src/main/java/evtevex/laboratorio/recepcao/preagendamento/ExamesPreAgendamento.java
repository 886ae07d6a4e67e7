/*
 * Lists the exams of one pre-booking in a dialog that can be closed only through OK. setFilial and
 * setPreAgendamento must be called first. buscaExames then loads the exam descriptions joined from
 * preagendamentoexame and exames into the table and shows the dialog. If that query returns no
 * row, or its first description is empty, buscaDescritivoExame shows the pre-booking's free-text
 * exam description instead, or warns that no exams were found.
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class ExamesPreAgendamento extends AbstractDialogoOKCancelar {
    private ModeloResultSet modelo;
    private JTable table;
    private int filial;
    private int preCodigo;

    public ExamesPreAgendamento(Frame owner) {
        super(owner, "Exames");

        iniciar();

        setLocationRelativeTo(owner);
    }

    private void iniciar() {
        // Cancel is hidden, user cancelling is disabled and the window close button is ignored,
        // leaving OK as the only way out.
        getBotaoCancelar().setVisible(false);
        setUsuarioPodeCancelar(false);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        JPanel panel = getPanelCentral();
        panel.setLayout(new BorderLayout());
        // The single column "Exame" reads exa_descricao, which is why both queries alias their
        // column to that name.
        modelo = new ModeloResultSet("Exame", "exa_descricao");

        table = ComponenteFactory.novoJTable(modelo);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        setSize(new Dimension(500, 300));

    }

    /**
     * Accepts OK unconditionally, since the dialog only displays data.
     */
    @Override
    public boolean acaoOk() {
        return true;
    }

    public void setFilial(int filial) {
        this.filial = filial;
    }

    public void setPreAgendamento(int preCodigo) {
        this.preCodigo = preCodigo;
    }

    /**
     * Fallback for pre-bookings without linked exams: it shows pre_descritivoexames in a wrapped,
     * read-only text area in the centre panel and opens the dialog itself.
     */
    private void buscaDescritivoExame() {
        StringBuilder bui = new StringBuilder();
        bui.append(" select pre_descritivoexames AS exa_descricao from preagendamento p ");
        bui.append(" WHERE fil_codigo = ").append(this.filial);
        bui.append(" AND pre_codigo = ").append(this.preCodigo);
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, bui.toString());
            // A missing row or empty text ends in a warning on the main window, and the dialog is
            // not shown.
            if (rs.next() && !rs.getString("exa_descricao").isEmpty()) {
                getBotaoCancelar().setVisible(false);
                setUsuarioPodeCancelar(false);
                setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

                JPanel panel = getPanelCentral();
                panel.setLayout(new BorderLayout());
                JTextArea exames = new JTextArea();
                exames.setEditable(false);
                exames.setText(rs.getString("exa_descricao"));
                exames.setLineWrap(true);
                panel.add(new JScrollPane(exames), BorderLayout.CENTER);

                setSize(new Dimension(500, 300));

                setVisible(true);
                rs.close();
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível identificar os exames informados.", Funcoes.MENSAGEM_AVISO);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    public void buscaExames() {
        StringBuilder bui = new StringBuilder();
        bui.append(" SELECT e.exa_descricao AS exa_descricao FROM preagendamentoexame p ");
        bui.append(" INNER JOIN exames e on e.fil_codigo = p.fil_codigo AND e.exa_codigo = p.exa_codigo ");
        bui.append(" WHERE p.fil_codigo = ").append(this.filial);
        bui.append(" AND p.pre_codigo = ").append(this.preCodigo);
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, bui.toString());
            // Only the first row is tested before loading; an empty description in that row sends
            // the whole dialog to the text fallback.
            if (rs.next() && !rs.getString("exa_descricao").isEmpty()) {
                modelo.carregarDeResultSet(rs);
                rs.close();
            } else {
                // Sem exames cadastrados: exibe o texto descritivo em seu lugar
                buscaDescritivoExame();
                // Returning here skips the setVisible below, since the fallback has already shown
                // the dialog or warned.
                return;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
        // Reached after a successful load and also after an exception, which is logged first, so
        // the dialog can open with an empty table.
        setVisible(true);
    }
}
