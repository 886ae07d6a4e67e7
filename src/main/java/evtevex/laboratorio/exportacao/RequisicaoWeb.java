/*
 * A Swing panel that collects lab requisitions from the default branch and sends their data to the
 * web export through DBUtil.insereExportaWeb. A number typed, scanned or searched, or a batch
 * picked in DialogoFiltro, goes through dadosRequisicao. That method rejects duplicates and
 * destinations not allowed to send to web, then appends a row that also stores the requisition's
 * exam list. Selecting a requisition row refills the exam grid from that stored list, and
 * controlaCampos derives every button state from status and the two tables. The export buttons
 * wrap exportar between Conexao.arquivaSQL calls and call Conexao.anulaSQL when it throws.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.codec.binary.Base64;

/**
 * Selecionar requisição na tela de exportar para web
 *
 */
@SuppressWarnings("unchecked")
public class RequisicaoWeb extends JPanel implements ActionListener {

    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null, true);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null, true);
    private JButton buttonFiltro = ComponenteFactory.novoJButton("Filtro", 'i', this, null, null, true);
    private JPanel panelBotoes = new JPanel(new BorderLayout());
    private JPanel panelBotoesA = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel panelBotoesB = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelRequisicoes = new JPanel(new GridBagLayout());
    private TTextField txtRequisicao = new TTextField(16, TTextField.INTEIRO);
    private JLabel labelRequisicao = ComponenteFactory.novoJLabel("Requisição:", 'R', null, null, txtRequisicao);
    /**
     * Rows added by dadosRequisicao carry three values: the code as typed, the patient name and,
     * at COLUNA_EXAMES, the ArrayList of Exames read when the row was added. Only the first two
     * columns have headers.
     */
    private ModeloGridTable modeloRequisicao = new ModeloGridTable(new String[]{"Requisição", "Paciente"});
    /**
     * The material column holds the DadosMaterial object, not a code, so the single-exam export
     * casts it back to read getCodigo.
     */
    private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "S"});
    private JTable tableRequisicao = new JTable(modeloRequisicao);
    private JTable tableExames = new JTable(modeloExames);
    private JScrollPane scrollRequisicao = new JScrollPane(tableRequisicao);
    private JScrollPane scrollExames = new JScrollPane(tableExames);
    /**
     * These three export buttons change state only through controlaCampos, which needs status 2
     * and rows, or a selection, in the matching table.
     */
    private JButton buttonExportarTodos = ComponenteFactory.novoJButton("Exportar todos", 'E', this, null, null, false);
    private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'm', this, null, null, false);
    private JButton buttonExportarExame = ComponenteFactory.novoJButton("Exportar", 'p', this, null, null, false);
    private JButton buttonBuscaRequisicao = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true, false);
    private JPanel panelRequisicao = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Requisições"));
    private JPanel panelExames = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Exames"));
    /**
     * controlaCampos enables the field, the search button and the exports only when this equals 2,
     * and novo is the only place shown that sets it.
     */
    private int status = 1;
    /**
     * Column indexes used with getValueAt; COLUNA_EXAMES points at the value stored past the
     * visible columns.
     */
    private int COLUNA_REQUISICAO = 0;
    private int COLUNA_PACIENTE = 1;
    private int COLUNA_EXAMES = 2;
    private int COLUNA_EXAME_CODIGO = 0;
    private int COLUNA_EXAME_MATERIAL = 1;
    private int COLUNA_EXAME_DESCRICAO = 2;
    private int COLUNA_EXAME_SITUACAO = 3;
    // retornos de dadosRequisicao
    private final int PROIBIDO_DESTINO = 1;
    /**
     * processarNumeroTubo and filtrarRequisicoes branch on these. Every path that gets past the
     * branch and empty-code checks returns REQUISICAO_OK, including the not-found message and a
     * caught exception, so callers treat those cases the same way.
     */
    private final int REQUISICAO_OK = 2;
    private final int REQUISICAO_REPETIDA = 3;
    private final int FILIAL_NAO_CONFIGURADA = 4;
    private final int REQUISICAO_NAO_INFORMADA = 5;

    //--------------------------------------------------------------------------
    // construtores
    public RequisicaoWeb() {
        // Builds the components first; the reset that clears the tables and focuses the field is
        // queued for later.
        montaTela();
        // novo is posted to the event queue instead of being called here, so its grabFocus runs
        // after the constructor returns, when the caller has had the chance to place the panel in
        // a container.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                novo();
            }
        });
    }

    //--------------------------------------------------------------------------
    // métodos gerais
    private void montaTela() {
        this.setLayout(new BorderLayout());
        Funcoes.criaBarraDescricao(this, "Selecionar requisição",
                "Exportação de requisições para web",
                "integracao/sel_exp_req_web.jpg");
        this.add(panelBotoes, BorderLayout.SOUTH);
        this.add(panelRequisicoes, BorderLayout.CENTER);
        panelRequisicoes.setBorder(ScreenUtil.criarBordaVazia());
        // actionPerformed has no branch for the field as source, so its action events match
        // nothing there. Enter is handled by the key listener added below.
        txtRequisicao.addActionListener(this);
        buttonBuscaRequisicao.setFocusable(false);
        tableExames.setDefaultRenderer(Object.class, new ExamesRender());
        // Fechar only hides the panel, and this listener then empties the parent container, which
        // takes this panel out as well.
        this.addComponentListener(
                new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                if (RequisicaoWeb.this.getParent() != null) {
                    RequisicaoWeb.this.getParent().removeAll();
                }
            }
        });
        txtRequisicao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Both keys act only when Funcoes.processarFuncaoNumeroTubo returns true for the
                // field. On Enter the same check runs again inside processarNumeroTubo before the
                // lookup.
                if (e.getKeyCode() == KeyEvent.VK_F2 && Funcoes.processarFuncaoNumeroTubo(null, txtRequisicao)) {
                    pesquisaRequisicao();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER && Funcoes.processarFuncaoNumeroTubo(null, txtRequisicao)) {
                    processarNumeroTubo();
                }
            }
        });
        Funcoes.montaEnter(panelBotoes);
        panelBotoes.add(panelBotoesA, BorderLayout.WEST);
        panelBotoes.add(panelBotoesB, BorderLayout.EAST);
        panelBotoesA.add(buttonFiltro);
        panelBotoesB.add(buttonNovo);
        panelBotoesB.add(buttonFechar);
        // The same constraints object lays out both titled panels: row 0 holds a scroll pane that
        // stretches in both directions, and row 1 holds a button strip with weighty 0 so it keeps
        // its height.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        panelRequisicao.add(scrollRequisicao, c);
        JPanel panelB = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        c.gridy = 1;
        c.weighty = 0;
        panelRequisicao.add(panelB, c);
        panelB.add(buttonExportarTodos);
        panelB.add(buttonExportar);
        // gridx, gridy and weighty are reset because c still holds the values from the button row
        // of the requisition panel.
        c.gridx = 0;
        c.gridy = 0;
        c.weighty = 1;
        panelExames.add(scrollExames, c);
        JPanel panelE = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        c.gridy = 1;
        c.weighty = 0;
        panelExames.add(panelE, c);
        panelE.add(buttonExportarExame);
        // Row 0 puts the label, field and search button at their own sizes, followed by an empty
        // panel with weightx 1 that takes the leftover width and keeps them on the left.
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.WEST;
        panelRequisicoes.add(labelRequisicao, cons);
        cons.gridx = 1;
        txtRequisicao.setPreferredSize(new Dimension(100, 20));
        txtRequisicao.setMinimumSize(new Dimension(100, 20));
        panelRequisicoes.add(txtRequisicao, cons);
        cons.gridx = 2;
        buttonBuscaRequisicao.setMinimumSize(new Dimension(20, 20));
        panelRequisicoes.add(buttonBuscaRequisicao, cons);
        cons.gridx = 3;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1;
        panelRequisicoes.add(new JPanel(), cons);
        // Row 1 keeps weightx 1 and gets weighty 1, so the requisition panel (spanning columns 0
        // to 2) and the exam panel in column 3 share the extra space.
        cons.gridy = 1;
        cons.gridx = 0;
        cons.fill = GridBagConstraints.BOTH;
        cons.weighty = 1;
        cons.gridwidth = 3;
        panelRequisicoes.add(panelRequisicao, cons);
        cons.gridx = 3;
        cons.gridwidth = 1;
        panelRequisicoes.add(panelExames, cons);
        modeloRequisicao.setColumnSize(new int[]{80, 0}, tableRequisicao);
        modeloExames.setColumnSize(new int[]{60, 50, 0, 15}, tableExames);
        // Each change of requisition selection clears the exam grid and, when a row is selected,
        // refills it from the list stored in that row, not from the database. controlaCampos runs
        // only inside that branch, after the grid has been refilled.
        tableRequisicao.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                modeloExames.clear();
                if (tableRequisicao.getSelectedRow() >= 0
                        && modeloRequisicao.getValueAt(tableRequisicao.getSelectedRow(), COLUNA_EXAMES) != null) {
                    ArrayList<Exames> exames = (ArrayList<Exames>) modeloRequisicao.getValueAt(tableRequisicao.getSelectedRow(), COLUNA_EXAMES);
                    for (Exames exm : exames) {
                        modeloExames.addLine(new Object[]{exm.getCodigo(), exm.getMaterial(), exm.getDescricao(), exm.getSituacao()});
                    }
                    controlaCampos();
                }
            }
        });
        // Exam selection changes only refresh the button states, so single-exam export follows the
        // selected exam line.
        tableExames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                controlaCampos();
            }
        });
        // DELETE remove a requisição selecionada da lista
        tableRequisicao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicao.getSelectedRow() > -1) {
                    // The same index is selected again after removal, so repeated Delete presses
                    // walk down the list. Example: with 3 rows, deleting index 0 selects the new
                    // row 0, while deleting index 2 leaves 2 rows, fails 2 < 2 and sends focus
                    // back to the field.
                    int linha = tableRequisicao.getSelectedRow();
                    modeloRequisicao.removeLine(linha);
                    if (linha < modeloRequisicao.getRowCount()) {
                        tableRequisicao.setRowSelectionInterval(linha, linha);
                    } else {
                        txtRequisicao.grabFocus();
                    }
                }
            }
        });
    }

    /**
     * Informar requisição por numero do tubo de código de barras
     */
    private void processarNumeroTubo() {
        // Every outcome selects the text and refocuses the field, ready for the next scan. Only
        // the destination and branch codes show a warning here; a duplicate is ignored without a
        // message, and not-found is reported inside dadosRequisicao.
        if (Funcoes.processarFuncaoNumeroTubo(null, txtRequisicao)) {
            int r = dadosRequisicao(Variaveis.filialPadrao, txtRequisicao.getText());
            switch (r) {
                case PROIBIDO_DESTINO:
                    Funcoes.mensagem(this, "O destino não permite o envio para web", Funcoes.MENSAGEM_AVISO);
                    txtRequisicao.selectAll();
                    txtRequisicao.grabFocus();
                    break;
                case REQUISICAO_OK:
                case REQUISICAO_REPETIDA:
                case REQUISICAO_NAO_INFORMADA:
                    txtRequisicao.selectAll();
                    txtRequisicao.grabFocus();
                    break;
                case FILIAL_NAO_CONFIGURADA:
                    Funcoes.mensagem(this, "A filial não está configurada para enviar exames para internet", Funcoes.MENSAGEM_AVISO);
                    txtRequisicao.selectAll();
                    txtRequisicao.grabFocus();
                    break;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the event source. Each export branch shows a wait cursor and restores the
        // default cursor once the work ends, whether or not it failed.
        if (e.getSource() == buttonFechar) {
            this.setVisible(false);
        } else if (e.getSource() == buttonNovo) {
            novo();
        } else if (e.getSource() == buttonBuscaRequisicao) {
            pesquisaRequisicao();
        } else if (e.getSource() == buttonFiltro) {
            filtrarRequisicoes();
        } else if (e.getSource() == buttonExportarTodos) {
            // Export all reads the PDF flag once with its own statement, which the finally block
            // closes.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Statement st = Conexao.getStatement();
            try {
                boolean exportandoPDF = ExportaWeb.isGerarPdfResultado(st, Variaveis.filialPadrao);
                Conexao.arquivaSQL();
                // Runs through the rows in table order, using each row's code as typed. An
                // exception in any requisition stops the loop and goes to the catch, which calls
                // anulaSQL and shows the error.
                for (int i = 0; i < modeloRequisicao.getRowCount(); i++) {
                    exportar(Variaveis.filialPadrao, modeloRequisicao.getValueAt(i, COLUNA_REQUISICAO).toString(), null, null);
                    if (exportandoPDF) {
                        // The 100 ms pause between requisitions happens only when PDF results are
                        // generated.
                        Thread.sleep(100);
                    }
                }
                Conexao.arquivaSQL();
                Funcoes.mensagem(this, "Exportação finalizada", Funcoes.MENSAGEM_INFORMACAO);
            } catch (Exception ex) {
                try {
                    // A failure inside anulaSQL is swallowed, so the error shown is always the one
                    // from the export.
                    Conexao.anulaSQL();
                } catch (Exception e1) {
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            } finally {
                Conexao.fecharStatement(st);
            }
            this.setCursor(Cursor.getDefaultCursor());
            // novo runs after success and after failure alike, so the list is always cleared once
            // Export all ends.
            novo();
        } else if (e.getSource() == buttonExportar) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                Conexao.arquivaSQL();
                // Exports every exam of the selected requisition row, because the exam and
                // material filters are null.
                exportar(Variaveis.filialPadrao, modeloRequisicao.getValueAt(tableRequisicao.getSelectedRow(), COLUNA_REQUISICAO).toString(), null, null);
                Conexao.arquivaSQL();
            } catch (Exception ex) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception e1) {
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            }
            this.setCursor(Cursor.getDefaultCursor());
            Funcoes.mensagem(this, "Exportação finalizada", Funcoes.MENSAGEM_INFORMACAO);
        } else if (e.getSource() == buttonExportarExame) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                Conexao.arquivaSQL();
                // Single-exam export passes one-element arrays with the selected exam code and its
                // material code. exportar turns that pair into a filter on the exam query, so only
                // that exam-material row is sent.
                exportar(Variaveis.filialPadrao, modeloRequisicao.getValueAt(tableRequisicao.getSelectedRow(), COLUNA_REQUISICAO).toString(),
                        new String[]{modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_CODIGO).toString()},
                        new String[]{String.valueOf(((DadosMaterial) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_MATERIAL)).getCodigo())});
                Conexao.arquivaSQL();
            } catch (Exception ex) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception e1) {
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            }
            this.setCursor(Cursor.getDefaultCursor());
            Funcoes.mensagem(this, "Exportação finalizada", Funcoes.MENSAGEM_INFORMACAO);
        }
    }

    /**
     * Informar requisições
     */
    private int dadosRequisicao(String filial, String codigo) {
        // The checks run in order: branch flag, empty code, then a database lookup. The first two
        // return before any statement is opened.
        if (!Variaveis.exportarWebFilial) {
            return FILIAL_NAO_CONFIGURADA;
        }
        if (Funcoes.textoVazio(codigo)) {
            return REQUISICAO_NAO_INFORMADA;
        }
        Statement st = Conexao.getStatement();
        ArrayList<Exames> exames = new ArrayList<Exames>();
        try {
            // Text that is not a number makes parseLong throw. The catch below shows that error,
            // and the method still goes on to controlaCampos and REQUISICAO_OK.
            long numeroRequisicao = Long.parseLong(codigo.trim());
            StringBuilder buf = new StringBuilder("select a.req_codigo, b.pac_nome, c.des_enviarweb from requisicao a ");
            buf.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
            buf.append("left join destino c on a.fil_codigo = c.fil_codigo and a.des_codigo = c.des_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(filial);
            buf.append(" and a.req_codigo = ");
            buf.append(numeroRequisicao);
            buf.append(" and a.req_excluida = false ");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                // The duplicate check compares the database's req_codigo text with column 0 of the
                // list.
                if (modeloRequisicao.localizar(0, rs.getString("req_codigo")) > -1) {
                    return REQUISICAO_REPETIDA;
                }
                // A requisition without a matching destination gets NULL from the left join, and
                // getBoolean returns false for SQL NULL, so it is also treated as a forbidden
                // destination.
                if (!rs.getBoolean("des_enviarweb")) {
                    return PROIBIDO_DESTINO;
                }
                String paciente = rs.getString("pac_nome");
                buf.delete(0, buf.length());
                buf.append("select a.exa_codigo, b.exa_descricao, a.exr_situacao, a.mco_codigo ");
                buf.append("from examerequisicao a ");
                buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
                buf.append("where a.fil_codigo = ");
                buf.append(filial);
                buf.append(" and a.req_codigo = ");
                buf.append(numeroRequisicao);
                buf.append(" and a.exr_excluido = false ");
                rs = Conexao.executeQuery(st, buf.toString());
                // The exam grid and the list saved in the row are filled from the same result
                // rows. Each line holds the DadosMaterial looked up for its mco_codigo.
                modeloExames.clear();
                while (rs.next()) {
                    DadosMaterial mat = ExameUtil.getDadosMaterial(filial, rs.getInt("mco_codigo"));
                    exames.add(new Exames(rs.getString("exa_codigo"), mat, rs.getString("exa_descricao"), rs.getString("exr_situacao")));
                    modeloExames.addLine(new Object[]{rs.getString("exa_codigo"), mat, rs.getString("exa_descricao"), rs.getString("exr_situacao")});
                }
                modeloRequisicao.addLine(new Object[]{codigo, paciente, exames});
                // Selecting the newly appended last row fires the selection listener, which
                // refills the exam grid from the saved list and updates the buttons.
                tableRequisicao.setRowSelectionInterval(tableRequisicao.getRowCount() - 1, tableRequisicao.getRowCount() - 1);
            } else {
                Funcoes.mensagem(this, "Requisição não localizada", Funcoes.MENSAGEM_AVISO);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoWeb (372)");
        } finally {
            Conexao.fecharStatement(st);
        }
        // Runs on the not-found and exception paths too, so the buttons reflect the table after
        // any lookup.
        controlaCampos();
        return REQUISICAO_OK;
    }

    /**
     * Filtrar Requisições a serem exportadas para web
     */
    private void filtrarRequisicoes() {
        // getOk is read right after setVisible(true), so the flow relies on that call returning
        // only once the dialog has been closed.
        DialogoFiltro filtro = DialogoFiltro.novaInstancia(this.getTopLevelAncestor());
        filtro.setVisible(true);
        if (filtro.getOk()) {
            for (Registro reg : filtro.getRequisicoesSelecionados()) {
                int r = dadosRequisicao(Variaveis.filialPadrao, reg.getString("req_codigo"));
                // A branch that is not configured applies to every requisition, so a single
                // warning ends the whole batch. A forbidden destination warns about that
                // requisition and the loop continues; duplicates are skipped without a message.
                if (r == FILIAL_NAO_CONFIGURADA) {
                    Funcoes.mensagem(this, "A filial não está configurada para enviar exames para internet", Funcoes.MENSAGEM_AVISO);
                    txtRequisicao.selectAll();
                    txtRequisicao.grabFocus();
                    return;
                } else if (r == PROIBIDO_DESTINO) {
                    Funcoes.mensagem(this, "A requisição " + reg.getString("req_codigo") + " não pode ser enviada pois o destino não permite", Funcoes.MENSAGEM_AVISO);
                }
            }
        }
    }

    private void pesquisaRequisicao() {
        // The field is unfocusable while the search dialog is open and is restored afterwards. The
        // chosen code is only written into the field; the requisition joins the list when Enter is
        // pressed.
        txtRequisicao.setFocusable(false);
        Hashtable resultado = Pesquisas.requisicao(this.getTopLevelAncestor(), Variaveis.filialPadrao, false, false, false);
        if (resultado != null) {
            txtRequisicao.setText(resultado.get("req_codigo").toString());
        }
        txtRequisicao.setFocusable(true);
        txtRequisicao.requestFocus();
    }

    private void novo() {
        // Clears the field and both grids and sets status to 2, the only value for which
        // controlaCampos enables input.
        txtRequisicao.clear();
        modeloRequisicao.clear();
        modeloExames.clear();
        status = 2;
        controlaCampos();
        txtRequisicao.grabFocus();
    }

    /**
     * Example: with two requisition rows and none selected, Export all is enabled and Export is
     * not. Single-exam export also needs exam lines and a selected exam.
     */
    private void controlaCampos() {
        txtRequisicao.setEnabled(status == 2);
        buttonBuscaRequisicao.setEnabled(status == 2);
        buttonExportarTodos.setEnabled(status == 2 && modeloRequisicao.getRowCount() > 0);
        buttonExportar.setEnabled(status == 2 && modeloRequisicao.getRowCount() > 0 && tableRequisicao.getSelectedRow() > -1);
        buttonExportarExame.setEnabled(status == 2 && modeloExames.getRowCount() > 0 && tableExames.getSelectedRow() > -1);
    }

    /**
     * Retorna o módulo de acesso
     *
     * @return long
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0900300000");
    }

    /**
     * Public hook for F2 from outside the panel; it acts only while the requisition field has
     * focus.
     */
    public void pressioneiF2() {
        if (txtRequisicao.hasFocus()) {
            pesquisaRequisicao();
        }
    }

    /**
     * Exportar informações da requisição para web
     */
    private void exportar(String filial, String requisicao, String[] exames, String[] materiais) throws Exception {
        // st holds the requisition row for the whole method, st3 holds the exam rows, and st2 and
        // st4 serve the writes and helper queries. Separate statements are needed because running
        // a new query on a Statement closes its open ResultSet, and rs stays in use inside the
        // exam loop.
        final Statement st = Conexao.getStatement();
        final Statement st2 = Conexao.getStatement();
        final Statement st3 = Conexao.getStatement();
        final Statement st4 = Conexao.getStatement();
        ResultSet rs;
        StringBuilder buf = new StringBuilder();
        String codigoBaseWeb = ExportaWeb.getCodigoBaseWeb(st, filial);
        boolean resultadoPdf = ExportaWeb.isGerarPdfResultado(st, filial);
        buf.append("select a.pac_codigo, b.pac_nome, b.pac_senhaweb, b.pac_nome, b.pac_cpf, b.pac_sif, b.pac_datanasc, ");
        buf.append("a.req_data,  a.req_hora, c.des_descricao, d.col_descricao, a.con_codigo, ");
        buf.append("a.req_idade, a.req_anomes, b.pac_datanasc, a.req_senhaweb, a.med_conselho, a.med_crm, ");
        buf.append("a.med_uf, a.req_totpago, a.req_total, a.req_deveguia, a.des_codigo, ");
        buf.append("a.req_datarecebimentoproduto, a.req_horarecebimentoproduto, a.req_datacoletaproduto, a.req_horacoletaproduto, ");
        buf.append("a.req_descricaoproduto, a.req_numeroloteproduto, a.ent_codigo, a.req_lacreproduto ");
        buf.append("from requisicao a ");
        buf.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
        buf.append("left join destino c on a.fil_codigo = c.fil_codigo and a.des_codigo = c.des_codigo ");
        buf.append("left join coletas d on a.fil_codigo = d.fil_codigo and a.col_codigo = d.col_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(filial);
        buf.append(" and a.req_codigo = ");
        buf.append(requisicao);
        buf.append(" and a.req_excluida = false ");
        rs = Conexao.executeQuery(st, buf.toString());
        // When no undeleted requisition matches, nothing is written and the method only closes the
        // statements.
        if (rs.next()) {
            //paciente
            String[] paciente = new String[12];
            paciente[0] = "codigoBase";
            paciente[1] = codigoBaseWeb;
            paciente[2] = "codigoPaciente";
            paciente[3] = rs.getString("pac_codigo");
            paciente[4] = "nomePaciente";
            paciente[5] = rs.getString("pac_nome");
            paciente[6] = "senhaPaciente";
            paciente[7] = rs.getString("pac_senhaweb");
            paciente[8] = "cpfPaciente";
            paciente[9] = rs.getString("pac_cpf");
            paciente[10] = "sifPaciente";
            paciente[11] = rs.getString("pac_sif");
            DBUtil.insereExportaWeb(st2, "paciente", "I", paciente);
            //requisicao
            String[] comandoRequisicao = new String[54];
            comandoRequisicao[0] = "codigoBase";
            comandoRequisicao[1] = codigoBaseWeb;
            comandoRequisicao[2] = "codigoRequisicao";
            comandoRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st2);
            comandoRequisicao[4] = "dataRequisicao";
            comandoRequisicao[5] = Funcoes.formataData(rs.getDate("req_data"));
            comandoRequisicao[6] = "horaRequisicao";
            comandoRequisicao[7] = rs.getString("req_hora");
            comandoRequisicao[8] = "destinoRequisicao";
            comandoRequisicao[9] = rs.getString("des_descricao");
            comandoRequisicao[10] = "coletaRequisicao";
            comandoRequisicao[11] = rs.getString("col_descricao");
            comandoRequisicao[12] = "codigoConvenioRequisicao";
            comandoRequisicao[13] = rs.getString("con_codigo");
            comandoRequisicao[14] = "idadeRequisicao";
            // The age is the stored number, a space, and the text Tipos.tipoIdade gives for
            // req_anomes.
            comandoRequisicao[15] = rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
            comandoRequisicao[16] = "dataNascimentoRequisicao";
            // A missing birth date is sent as an empty string, while the missing entity and
            // product dates and times below are sent as the text "null".
            comandoRequisicao[17] = !DBUtil.campoNull(rs.getString("pac_datanasc")) ? Funcoes.formataData(rs.getDate("pac_datanasc")) : "";
            comandoRequisicao[18] = "senhaRequisicao";
            comandoRequisicao[19] = rs.getString("req_senhaweb");
            comandoRequisicao[20] = "conselhoMedicoRequisicao";
            comandoRequisicao[21] = rs.getString("med_conselho");
            comandoRequisicao[22] = "crmMedicoRequisicao";
            comandoRequisicao[23] = rs.getString("med_crm");
            comandoRequisicao[24] = "ufMedicoRequisicao";
            comandoRequisicao[25] = rs.getString("med_uf");
            comandoRequisicao[26] = "valorPagoRequisicao";
            comandoRequisicao[27] = Funcoes.limpaDecimal(rs.getString("req_totpago"));
            comandoRequisicao[28] = "valorRequisicao";
            comandoRequisicao[29] = Funcoes.limpaDecimal(rs.getString("req_total"));
            comandoRequisicao[30] = "codigoPacienteRequisicao";
            comandoRequisicao[31] = rs.getString("pac_codigo");
            comandoRequisicao[32] = "dadosCabecalhoRequisicao";
            Map<String, Object> cabec = RecepcaoUtil.getHashDadosCabecalho(filial, requisicao);
            comandoRequisicao[33] = RecepcaoUtil.mapToStringPHP(cabec);
            comandoRequisicao[34] = "codigoDestinoRequisicao";
            comandoRequisicao[35] = rs.getString("des_codigo");
            comandoRequisicao[36] = "entidadeRequisicao";
            comandoRequisicao[37] = DBUtil.campoNull(rs.getString("ent_codigo")) ? "null" : rs.getString("ent_codigo");
            comandoRequisicao[38] = "resultadoPdfRequisicao";
            String tmp = "";
            // When the branch generates PDF results, the requisition's PDF bytes are
            // Base64-encoded into this slot; otherwise, or when no bytes come back, the slot holds
            // an empty string.
            if (ExportaWeb.isGerarPdfResultado(st2, filial)) {
                RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExamesPdfWeb(filial, requisicao, false);
                tmp = retorno.getResultadoPdfWeb() != null ? new Base64().encodeAsString(retorno.getResultadoPdfWeb()) : "";
            }
            comandoRequisicao[39] = tmp;
            comandoRequisicao[40] = "dataRecebimentoProdutoRequisicao";
            comandoRequisicao[41] = DBUtil.campoNull(rs.getString("req_datarecebimentoproduto")) ? "null" : Funcoes.formataData(rs.getDate("req_datarecebimentoproduto"));
            comandoRequisicao[42] = "dataColetaProdutoRequisicao";
            comandoRequisicao[43] = DBUtil.campoNull(rs.getString("req_datacoletaproduto")) ? "null" : Funcoes.formataData(rs.getDate("req_datacoletaproduto"));
            comandoRequisicao[44] = "horaRecebimentoProdutoRequisicao";
            comandoRequisicao[45] = DBUtil.campoNull(rs.getString("req_horarecebimentoproduto")) ? "null" : Funcoes.formataData("HH:mm", rs.getTimestamp("req_horarecebimentoproduto"));
            comandoRequisicao[46] = "horaColetaProdutoRequisicao";
            comandoRequisicao[47] = DBUtil.campoNull(rs.getString("req_horacoletaproduto")) ? "null" : Funcoes.formataData("HH:mm", rs.getTimestamp("req_horacoletaproduto"));
            comandoRequisicao[48] = "descricaoProdutoRequisicao";
            comandoRequisicao[49] = rs.getString("req_descricaoproduto");
            comandoRequisicao[50] = "numeroLoteProdutoRequisicao";
            comandoRequisicao[51] = rs.getString("req_numeroloteproduto");
            comandoRequisicao[52] = "lacreProdutoRequisicao";
            comandoRequisicao[53] = rs.getString("req_lacreproduto");
            // The requisition is written with operation "D" when req_deveguia is true and "I"
            // otherwise.
            boolean deveGuia = rs.getBoolean("req_deveguia");
            DBUtil.insereExportaWeb(st2, "requisicao", deveGuia ? "D" : "I", comandoRequisicao);
            //requisicaoExame
            buf.delete(0, buf.length());
            buf.append("select a.fil_codigo, a.exa_codigo, a.mco_codigo, b.mco_descricao, a.exr_situacao, a.exr_dataassina, a.usr_codassina, ");
            buf.append("c.usr_nome, pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, a.exr_datamaterial, a.met_codigo ");
            buf.append("from examerequisicao a ");
            buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
            buf.append("left join usuario c on a.usr_codassina = c.usr_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(filial);
            buf.append(" and a.req_codigo = ");
            buf.append(requisicao);
            buf.append(" and a.exr_excluido = false ");
            // Filters the exams only when both arrays are given with equal lengths, pairing each
            // exam with the material at the same index. Example: {"A","B"} and {"1","2"} add " and
            // ((a.exa_codigo = 'A' and a.mco_codigo = 1) or (a.exa_codigo = 'B' and a.mco_codigo =
            // 2)) ".
            if (exames != null && exames.length == materiais.length) {
                buf.append(" and (");
                for (int j = 0; j < exames.length; j++) {
                    buf.append("(a.exa_codigo = '").append(exames[j]).append("' and a.mco_codigo = ").append(materiais[j]).append(")");
                    if (j < exames.length - 1) {
                        buf.append(" or ");
                    }
                }
                buf.append(") ");
            }
            ResultSet rs2 = Conexao.executeQuery(st3, buf.toString());
            while (rs2.next()) {
                String[] comandoExameRequisicao = new String[36];
                comandoExameRequisicao[0] = "codigoBase";
                comandoExameRequisicao[1] = codigoBaseWeb;
                comandoExameRequisicao[2] = "codigoRequisicao";
                comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st2);
                comandoExameRequisicao[4] = "codigoExameRequisicao";
                comandoExameRequisicao[5] = rs2.getString("exa_codigo");
                comandoExameRequisicao[6] = "materialExameRequisicao";
                comandoExameRequisicao[7] = rs2.getString("mco_codigo");
                comandoExameRequisicao[8] = "descricaoMaterialExameRequisicao";
                comandoExameRequisicao[9] = rs2.getString("mco_descricao");
                comandoExameRequisicao[10] = "dataColetaExameRequisicao";
                // Both the collection date and the collection time come from exr_datamaterial, and
                // each is empty when that column is null.
                comandoExameRequisicao[11] = !DBUtil.campoNull(rs2.getString("exr_datamaterial")) ? Funcoes.formataData("dd/MM/yyyy", rs2.getDate("exr_datamaterial")) : "";
                comandoExameRequisicao[12] = "horaColetaExameRequisicao";
                comandoExameRequisicao[13] = !DBUtil.campoNull(rs2.getString("exr_datamaterial")) ? Funcoes.formataHora(rs2.getTimestamp("exr_datamaterial"), false) : "";
                comandoExameRequisicao[14] = "paginaExameRequisicao";
                comandoExameRequisicao[15] = "null";
                comandoExameRequisicao[16] = "ordemExameRequisicao";
                comandoExameRequisicao[17] = "null";
                comandoExameRequisicao[18] = "situacaoExameRequisicao";
                comandoExameRequisicao[19] = rs2.getString("exr_situacao");
                comandoExameRequisicao[20] = "assinaturaExameRequisicao";
                // The signer code and name are filled only when exr_dataassina is set. The
                // conference user at index 31 is sent whatever that date holds.
                comandoExameRequisicao[21] = (DBUtil.campoNull(rs2.getString("exr_dataassina"))) ? "" : rs2.getString("usr_codassina");
                comandoExameRequisicao[22] = "nomeAssinaturaExameRequisicao";
                comandoExameRequisicao[23] = (DBUtil.campoNull(rs2.getString("exr_dataassina"))) ? "" : rs2.getString("usr_nome");
                comandoExameRequisicao[24] = "resultadoExameRequisicao";

                Map map = null;
                // With PDF results, the report and text result slots stay empty. Otherwise the
                // report is the "laudo" entry of the map built from the result XML, which is empty
                // when there is no XML, and the text result is always generated.
                if (resultadoPdf) {
                    comandoExameRequisicao[25] = "";
                    comandoExameRequisicao[29] = "";
                } else {
                    String resultadoXML = rs2.getString("exr_resultado"), resultado = "";
                    if (!Funcoes.textoVazio(resultadoXML)) {
                        map = ResultadosUtil.geraResultadoParaWeb(st2, st3, st4, filial, requisicao,
                                rs2.getString("exa_codigo"), rs2.getString("mco_codigo"), resultadoXML, false, -1, true);
                        resultado = (map != null && map.get("laudo") != null) ? (String) map.get("laudo") : "";
                    }
                    comandoExameRequisicao[25] = resultado;
                    // The convênio, destination and age come from the requisition row still held
                    // open on st, which is why st is not reused in this loop.
                    String resultadoTexto = ResultadosUtil.geraResultadoTextoParaWeb(st2, filial, rs.getString("con_codigo"),
                            rs.getString("des_codigo"), rs.getInt("req_idade"), rs.getString("req_anomes"), rs2.getString("exa_codigo"), rs2.getInt("mco_codigo"),
                            rs2.getString("met_codigo"), resultadoXML);
                    comandoExameRequisicao[29] = resultadoTexto;

                }

                // Slots 25 and 29 were filled above; the names are set here, and each value stays
                // paired with its name by index.
                comandoExameRequisicao[26] = "dataEnvioExameRequisicao";
                comandoExameRequisicao[27] = "current_timestamp";
                comandoExameRequisicao[28] = "resultadoTextoExameRequisicao";
                comandoExameRequisicao[30] = "codigoUsuarioConferenciaExameRequisicao";
                comandoExameRequisicao[31] = rs2.getString("usr_codassina");
                DBUtil.insereExportaWeb(filial, st2, "requisicaoexame", "I", true, comandoExameRequisicao);
                //Gerando imagens
                if (!resultadoPdf && (null != map)) {
                    inserirRequisicaoExameImagemWeb(st2, rs2.getString("exa_codigo"), rs2.getString("mco_codigo"), (Map<Integer, String>) map.get("imagens"), rs2.getString("fil_codigo"), IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st2));
                }
                // Runs once after each exam row is written, not once per requisition.
                ExportaWeb.atualizaPaginaOrdemExameWeb(st2, filial, requisicao, Variaveis.codigoBaseWeb);
            }
        }
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        Conexao.fecharStatement(st3);
        Conexao.fecharStatement(st4);
    }

    /**
     * Does nothing for a null or empty map. Otherwise it first writes a "D" row for this
     * requisition, exam and material, then one "I" row per image index. Each row has the 8 shared
     * entries plus the image index and content, 12 entries in all.
     */
    private void inserirRequisicaoExameImagemWeb(Statement st, String exame, String material, Map<Integer, String> imagens, String filial, String requisicao) throws Exception {
        if ((imagens != null) && !imagens.isEmpty()) {
            removerRequisicaoExameImagemWeb(st, exame, material, filial, requisicao);
            ArrayList<String> tmp = new ArrayList<String>();
            tmp.add("codigoRequisicao");
            tmp.add(IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st));
            tmp.add("codigoBase");
            tmp.add(ExportaWeb.getCodigoBaseWeb(st, filial));
            tmp.add("codigoExameRequisicao");
            tmp.add(exame);
            tmp.add("materialExameRequisicao");
            tmp.add(material);
            ArrayList<String> aux = new ArrayList<String>();
            for (Integer indice : imagens.keySet()) {
                aux.addAll(tmp);
                aux.add("codigoImagemExame");
                aux.add(indice.toString());
                aux.add("imagemExame");
                aux.add(imagens.get(indice));
                DBUtil.insereExportaWeb(filial, st, "requisicaoexameimagem", "I", true, aux.toArray(new String[aux.size()]));
                aux.clear();
            }
        }
    }

    private void removerRequisicaoExameImagemWeb(Statement st, String exame, String material, String filial, String requisicao) throws SQLException {
        // Writes one "D" row keyed by requisition, base, exam and material, with no image index,
        // so it covers every image of that exam and material.
        String req = IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st);
        DBUtil.insereExportaWeb(filial, st, "requisicaoexameimagem", "D", true, new String[]{
            "codigoRequisicao", req,
            "codigoBase", ExportaWeb.getCodigoBaseWeb(st, filial),
            "codigoExameRequisicao", exame,
            "materialExameRequisicao", material
        });
    }

}
