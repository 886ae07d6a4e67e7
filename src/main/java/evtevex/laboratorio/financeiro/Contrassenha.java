/*
 * Implements a Swing form where an operator types a discount password, views the matching
 * patient's requisitions, exams and payment totals, and generates a counter-password whose issue
 * is recorded in the contrasenha table. Leaving the password field parses it: the characters at
 * zero-based positions 5 and 6 give the discount percentage, and when the password starts with 1
 * other digits give the patient code and buscaDados loads that patient at once. buscaDados fills
 * the requisition model, keeping each row's exam list and payment figures in extra columns, and
 * mostraInfoExame copies them to the exam table and payment labels when a row is selected. The
 * status field and controlaCampos decide what is editable: input stays disabled until Novo sets
 * status to 2, and Gerar needs a password and a positive discount.
 */
package evtevex.laboratorio.financeiro;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.ContrassenhaDesconto;
import evtevex.service.financeiro.ContrasSenhaService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class Contrassenha extends FrmPadrao {

    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Null layout, so every child is placed by explicit bounds, fixed in jbInit or recomputed by
     * posicionaComponentes on each resize.
     */
    JPanel panelCentro = new JPanel(null);

    JButton buttonNovo = new JButton("Novo");
    JButton buttonGerar = new JButton("Gerar contrassenha");
    JButton buttonFechar = new JButton("Fechar");

    JLabel labelSenha = new JLabel("Senha:");
    /**
     * Holds the discount password; its focusLost handler parses it only once it has at least 10
     * characters.
     */
    TTextField txtSenha = new TTextField(18, TTextField.INTEIRO);

    JLabel labelPaciente = new JLabel("Paciente:");
    TTextField txtCodPaciente = new TTextField(15, TTextField.INTEIRO);
    JButton buttonBuscaPaciente = new JButton();
    JLabel labelValorPaciente = new JLabel();

    JLabel labelDesconto = new JLabel("Desconto:");
    JLabel labelValorDesconto = new JLabel();
    JLabel labelPercentual = new JLabel("%");

    JTable tableRequisicao = new JTable();
    JTable tableExame = new JTable();
    JScrollPane scrollRequisicao = new JScrollPane(tableRequisicao);
    JScrollPane scrollExame = new JScrollPane(tableExame);
    /**
     * Only three columns are titled, but buscaDados adds ten values per row: the Exames object at
     * index 3 and the payment figures at indexes 4 to 9, read back by index through the COLUNA_
     * constants.
     */
    ModeloGridTable modeloRequisicao = new ModeloGridTable(new String[]{"Código", "Data", "Convênio"});
    ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Descrição"});
    JPanel panelRequisicao = new JPanel(new BorderLayout());
    JPanel panelExame = new JPanel(new BorderLayout());

    JPanel panelPagamento = new JPanel(null);
    JLabel labelTotal = new JLabel("Total:");
    JLabel labelPago = new JLabel("Pago:");
    JLabel labelPgDesconto = new JLabel("Desconto:");
    JLabel labelAcrescimo = new JLabel("Acréscimo:");
    JLabel labelValorTotal = new JLabel();
    JLabel labelValorPago = new JLabel();
    JLabel labelValorPgDesconto = new JLabel();
    JLabel labelValorPercentualDesconto = new JLabel();
    JLabel labelValorAcrescimo = new JLabel();
    JLabel labelValorPercentualAcrescimo = new JLabel();
    JLabel labelPercentual1 = new JLabel("%");
    JLabel labelPercentual2 = new JLabel("%");

    /**
     * Indexes into the requisition row as buscaDados builds it: 3 holds the Exames object, 4
     * req_total, 5 req_totpago, 6 req_desconto, 7 req_vlrdesconto, 8 req_acrescimo and 9
     * req_vlracrescimo; the indexes must stay in step with the order of values passed to addLine.
     */
    final int COLUNA_EXAMES = 3;
    final int COLUNA_TOTAL = 4;
    final int COLUNA_PAGO = 5;
    final int COLUNA_DESCONTO = 7;
    final int COLUNA_VALORDESCONTO = 6;
    final int COLUNA_ACRESCIMO = 9;
    final int COLUNA_VALORACRESCIMO = 8;

    /**
     * Screen mode read by controlaCampos: 1 at start keeps the password and patient inputs
     * disabled, and 2, set by Novo, enables them; nothing here sets it back to 1.
     */
    int status = 1;

    public Contrassenha() {
        try {
            jbInit();
        } catch (Exception ex) {
            // A failure while building the screen is shown with no parent component, since the
            // form may not be displayed yet.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ContrassenhaExames");
        }
    }

    /**
     * Builds the components, fixed positions and listeners; it ends by calling
     * posicionaComponentes and controlaCampos so the first display already shows the status-1
     * disabled state.
     */
    public void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        this.add(panelBotoes, BorderLayout.SOUTH);
        this.add(panelCentro, BorderLayout.CENTER);

        panelBotoes.add(buttonNovo);
        panelBotoes.add(buttonGerar);
        panelBotoes.add(buttonFechar);

        panelCentro.add(labelSenha);
        panelCentro.add(txtSenha);
        panelCentro.add(labelPaciente);
        panelCentro.add(txtCodPaciente);
        panelCentro.add(buttonBuscaPaciente);
        panelCentro.add(labelValorPaciente);
        panelCentro.add(labelDesconto);
        panelCentro.add(labelValorDesconto);
        panelCentro.add(labelPercentual);
        panelCentro.add(panelRequisicao);
        panelCentro.add(panelExame);
        panelCentro.add(panelPagamento);

        panelRequisicao.add(scrollRequisicao, BorderLayout.CENTER);
        panelExame.add(scrollExame, BorderLayout.CENTER);

        panelPagamento.add(labelTotal);
        panelPagamento.add(labelPago);
        panelPagamento.add(labelPgDesconto);
        panelPagamento.add(labelAcrescimo);
        panelPagamento.add(labelValorTotal);
        panelPagamento.add(labelValorPago);
        panelPagamento.add(labelValorPgDesconto);
        panelPagamento.add(labelValorPercentualDesconto);
        panelPagamento.add(labelValorAcrescimo);
        panelPagamento.add(labelValorPercentualAcrescimo);
        panelPagamento.add(labelPercentual1);
        panelPagamento.add(labelPercentual2);

        // Ajustes de componentes ---------------------------------------------------------------
        panelRequisicao.setBorder(BorderFactory.createTitledBorder("Requisições"));
        panelExame.setBorder(BorderFactory.createTitledBorder("Exames"));
        panelPagamento.setBorder(BorderFactory.createTitledBorder("Pagamentos"));

        Funcoes.criaBarraDescricao(this, "Contrassenha de Exames", "Validação de contrassenha de desconto", "contra_senha_on.jpg");

        // Posição -------------------------------------------------------------------------
        labelSenha.setBounds(new Rectangle(5, 10, 69, 14));
        txtSenha.setBounds(new Rectangle(75, 8, 150, 20));

        labelPaciente.setBounds(new Rectangle(5, 31, 150, 14));
        txtCodPaciente.setBounds(new Rectangle(75, 29, 100, 20));
        buttonBuscaPaciente.setBounds(new Rectangle(176, 29, 20, 20));
        labelValorPaciente.setBounds(new Rectangle(197, 29, 250, 20));

        labelDesconto.setBounds(new Rectangle(5, 52, 69, 14));
        labelValorDesconto.setBounds(new Rectangle(75, 50, 69, 20));
        labelPercentual.setBounds(new Rectangle(145, 52, 20, 14));

        labelTotal.setBounds(new Rectangle(5, 20, 69, 14));
        labelPago.setBounds(new Rectangle(5, 41, 69, 14));
        labelPgDesconto.setBounds(new Rectangle(130, 20, 69, 14));
        labelAcrescimo.setBounds(new Rectangle(130, 41, 69, 14));
        labelValorTotal.setBounds(new Rectangle(65, 18, 60, 20));
        labelValorPago.setBounds(new Rectangle(65, 39, 60, 20));
        labelValorPgDesconto.setBounds(new Rectangle(200, 18, 50, 20));
        labelValorPercentualDesconto.setBounds(new Rectangle(271, 18, 50, 20));
        labelValorAcrescimo.setBounds(new Rectangle(200, 39, 50, 20));
        labelValorPercentualAcrescimo.setBounds(new Rectangle(271, 39, 50, 20));
        labelPercentual1.setBounds(new Rectangle(251, 20, 10, 14));
        labelPercentual2.setBounds(new Rectangle(251, 41, 10, 14));

        // Caracteres ------------------------------------------------------------------------
        buttonNovo.setMnemonic('N');
        buttonGerar.setMnemonic('G');
        buttonFechar.setMnemonic('F');
        buttonBuscaPaciente.setFocusable(false);

        labelValorDesconto.setHorizontalAlignment(JLabel.RIGHT);
        labelValorTotal.setHorizontalAlignment(JLabel.RIGHT);
        labelValorPago.setHorizontalAlignment(JLabel.RIGHT);
        labelValorPgDesconto.setHorizontalAlignment(JLabel.RIGHT);
        labelValorPercentualDesconto.setHorizontalAlignment(JLabel.RIGHT);
        labelValorAcrescimo.setHorizontalAlignment(JLabel.RIGHT);
        labelValorPercentualAcrescimo.setHorizontalAlignment(JLabel.RIGHT);

        // Tabelas -------------------------------------------------------------------------
        tableRequisicao.setModel(modeloRequisicao);
        tableExame.setModel(modeloExame);
        modeloExame.setColumnSize(new int[]{60, 60, 0}, tableExame);
        modeloRequisicao.setColumnSize(new int[]{80, 90, 0}, tableRequisicao);

        // Imagens ---------------------------------------------------------------------------
        Funcoes.imagemPesquisa(buttonBuscaPaciente);

        // At this point panelCentro has no size yet, so the widths computed here are provisional;
        // the resize listener added below repositions everything once the panel is laid out.
        posicionaComponentes();
        controlaCampos();

        ScreenUtil.setBorda(new Component[]{
            labelValorPaciente, labelValorDesconto,
            labelValorTotal, labelValorPago,
            labelValorPgDesconto, labelValorPercentualDesconto,
            labelValorAcrescimo, labelValorPercentualAcrescimo},
                BorderFactory.createTitledBorder(""));

        panelCentro.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                posicionaComponentes();
            }
        });

        buttonFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        buttonBuscaPaciente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buscaPaciente();
            }
        });

        buttonGerar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An empty password makes the button do nothing, although controlaCampos normally
                // keeps it disabled in that case.
                if (!Funcoes.textoVazio(txtSenha.getText())) {

                    // solicitação do motivo da contrassenha ------------------------------------
                    buttonGerar.setEnabled(false);

                    String motivo = "";
                    SolicitarMotivoContraSenha m = new SolicitarMotivoContraSenha((Frame) getTopLevelAncestor());
                    m.setVisible(true);
                    // Cancelling the motive dialog aborts before any counter-password is generated
                    // or recorded.
                    if (!m.ok()) {
                        buttonGerar.setEnabled(true);
                        return;
                    }
                    motivo = m.getObs();

                    // geração da contrassenha ------------------------------------------------
                    String contra = ContrassenhaDesconto.gerarContraSenha(txtSenha.getText());
                    // The counter-password is shown before the record is written, so the operator
                    // sees it even if the insert below fails.
                    Funcoes.mensagem(Contrassenha.this, "Contrassenha: " + contra, Funcoes.MENSAGEM_INFORMACAO);

                    // gravação do registro da contrassenha -------------------------------------
                    try {
                        Statement st = Conexao.getStatement();
                        StringBuilder buf = new StringBuilder("insert into contrasenha(fil_codigo, cse_codigo, cse_desconto, cse_datahora, ");
                        buf.append("cse_motivo, usr_codigo) values (");
                        buf.append(Variaveis.filialPadrao);
                        buf.append(", ");
                        // The primary key comes from the table's sequence through the same
                        // Statement that runs the insert.
                        buf.append(DBUtil.getSequencia(st, "contrasenha", true));
                        buf.append(", ");
                        // The discount label holds the percentage parsed from the password; if it
                        // is not numeric the record stores 0 instead.
                        if (Funcoes.isNumeric(labelValorDesconto.getText())) {
                            buf.append(Funcoes.limpaDecimal(labelValorDesconto.getText()));
                        } else {
                            buf.append("0");
                        }
                        buf.append(", current_timestamp, '");
                        // The motive is passed through StringUtil.textoDB before being placed
                        // inside the quoted SQL literal, since the statement is built by
                        // concatenation.
                        buf.append(StringUtil.textoDB(motivo));
                        buf.append("', '");
                        buf.append(Variaveis.login);
                        buf.append("')");
                        // arquivaSQL runs only after a successful execute, while the catch calls
                        // anulaSQL; an error from anulaSQL itself is ignored so the original error
                        // is the one shown.
                        Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
                        Conexao.arquivaSQL();
                    } catch (Exception ex) {
                        try {
                            Conexao.anulaSQL();
                        } catch (Exception e1) {
                        }
                        ErrorLogger.mostraMensagem(Contrassenha.this, ex.getMessage(), ex.getStackTrace(), "ContrassenhaExames");
                    }
                    buttonGerar.setEnabled(true);
                }
            }
        });

        txtCodPaciente.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (Funcoes.textoVazio(txtCodPaciente.getText())) {
                    return;
                }

                // A password starting with 1 already carries the patient code and triggers
                // buscaDados when the password field loses focus, so the data is not loaded a
                // second time here.
                if (!txtSenha.getText().startsWith("1")) {
                    // carrega as requisições e exames do paciente
                    buscaDados();
                }
            }
        });

        buttonNovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                limpaCampos();
                // Status 2 must be set before controlaCampos so the password and patient inputs
                // are enabled; limpaCampos has just run controlaCampos with the old status.
                status = 2;
                txtSenha.requestFocus();
                controlaCampos();
            }
        });

        // Focus, key release and mouse click all refresh the exam table and payment labels from
        // the selected row; the focus case is what shows the first row after buscaDados selects it
        // and focuses the table.
        tableRequisicao.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (tableRequisicao.getSelectedRow() > -1) {
                    mostraInfoExame(tableRequisicao.getSelectedRow());
                }
            }
        });

        tableRequisicao.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (tableRequisicao.getSelectedRow() > -1) {
                    mostraInfoExame(tableRequisicao.getSelectedRow());
                }
            }
        });

        tableRequisicao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (tableRequisicao.getSelectedRow() > -1) {
                    mostraInfoExame(tableRequisicao.getSelectedRow());
                }
            }
        });

        txtSenha.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Shorter passwords leave the patient and discount untouched; controlaCampos still
                // runs at the end either way.
                if (!Funcoes.textoVazio(txtSenha.getText())
                        && txtSenha.getText().length() >= 10) {

                    String senha = txtSenha.getText();
                    if (senha.startsWith("1")) {
                        // Skips the discount digits at positions 5 and 6 and joins the rest; for
                        // example 1001215042 gives 0012 plus 042, so 0012042, and parseInt turns
                        // that into patient 12042 while 15 becomes the discount.
                        String paciente = senha.substring(1, 5) + senha.substring(7);
                        if (Funcoes.isNumeric(paciente)) {
                            txtCodPaciente.setText(String.valueOf(Integer.parseInt(paciente)));
                        }
                        buscaDados();
                    } else {
                        // A password not starting with 1 carries no patient code, so any previous
                        // code is cleared for the operator to type or search.
                        txtCodPaciente.clear();
                    }

                    // The patient inputs are enabled only when no code came from the password, but
                    // controlaCampos at the end of this handler resets them from status, so that
                    // call decides their final state.
                    txtCodPaciente.setEnabled(Funcoes.textoVazio(txtCodPaciente.getText()));
                    if (txtCodPaciente.isEnabled()) {
                        txtCodPaciente.requestFocus();
                    }

                    buttonBuscaPaciente.setEnabled(Funcoes.textoVazio(txtCodPaciente.getText()));
                    // Read for every password of length 10 or more, whatever its first digit; a
                    // non-numeric pair leaves the previous discount shown.
                    if (Funcoes.isNumeric(senha.substring(5, 7))) {
                        labelValorDesconto.setText(String.valueOf(Integer.parseInt(senha.substring(5, 7))));
                    }
                }
                controlaCampos();
            }
        });
    }

    /**
     * Splits panelCentro in halves below the 75-pixel header: requisitions on the left, exams on
     * the right above a 95-pixel payment panel; for example at 800 by 500 the requisitions get x
     * 5, width 395 and height 421, the exams x 400 and height 325, and the payment panel starts at
     * y 401.
     */
    private void posicionaComponentes() {
        labelValorPaciente.setBounds(new Rectangle(197, 29, panelCentro.getWidth() - 202, 20));
        panelRequisicao.setBounds(new Rectangle(5, 75, (panelCentro.getWidth() / 2) - 5, panelCentro.getHeight() - 79));
        panelExame.setBounds(new Rectangle(panelCentro.getWidth() / 2, 75, (panelCentro.getWidth() / 2) - 5, panelCentro.getHeight() - 75 - 100));
        panelPagamento.setBounds(new Rectangle(panelCentro.getWidth() / 2, panelExame.getY() + panelExame.getHeight() + 1, (panelCentro.getWidth() / 2) - 5, 95));
        panelRequisicao.revalidate();
    }

    /**
     * Access module code for this screen, kept as a string and parsed to long.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0600500000");
    }

    /**
     * Gerar is shown only when Acesso grants the given permission code; otherwise it is hidden,
     * not just disabled.
     */
    public void defineAcessos() {
        buttonGerar.setVisible(
                Acesso.getAcesso(Long.parseLong("0600500001")));
    }

    /**
     * F2 opens the patient search only while the patient code field has focus.
     */
    public void pressioneiF2() {
        if (txtCodPaciente.hasFocus()) {
            buscaPaciente();
        }
    }

    /**
     * The search returns a Hashtable of the chosen patient or null when nothing is chosen; focus
     * goes back to the code field either way, so leaving it later triggers the focusLost handler
     * that loads the data.
     */
    private void buscaPaciente() {
        Hashtable resultado = Pesquisas.paciente(getTopLevelAncestor(), Variaveis.filialPadrao, true, false, false, false);
        if (resultado != null) {
            txtCodPaciente.setText(resultado.get("pac_codigo").toString());
        }
        txtCodPaciente.requestFocus();
    }

    /**
     * Clears both tables first, checks the patient, then for each non-excluded requisition of the
     * branch runs a second query for its exams before adding the row, so all exam lists are read
     * up front and row selection needs no further database access.
     */
    private void buscaDados() {
        if (Funcoes.textoVazio(txtCodPaciente.getText())) {
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Limpa campos ------------------------------------------------------
        modeloExame.clear();
        modeloRequisicao.clear();

        try {
            // Two Statements are needed because the requisition ResultSet stays open while each
            // exam query runs; under JDBC, running another query on the same Statement closes its
            // open ResultSet.
            Statement st = Conexao.getStatement();
            Statement stExm = Conexao.getStatement();
            String codPaciente = txtCodPaciente.getText().trim();
            // Only an all-digit code is looked up and placed into the SQL text; anything else
            // leaves paciente null and goes to the not-found message.
            boolean codigoNumerico = codPaciente.matches("\\d+");
            String paciente = codigoNumerico
                    ? new ContrasSenhaService().retornaPacienteNome(Variaveis.filialPadrao, txtCodPaciente.getText())
                    : null;
            if (codigoNumerico && !Funcoes.textoVazio(paciente)) {
                labelValorPaciente.setText(paciente);

                // Tabela de requisições --------------------------------------
                StringBuffer buf = new StringBuffer("");
                buf.append("select a.req_codigo, a.req_data, a.con_codigo, b.con_fantasia, ");
                buf.append("a.req_total, a.req_totpago, a.req_desconto, a.req_vlrdesconto, a.req_acrescimo, a.req_vlracrescimo ");
                buf.append("from requisicao a ");
                buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                buf.append("where a.fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and a.pac_codigo = ");
                buf.append(codPaciente);
                buf.append(" and a.req_excluida = false ");
                buf.append(" order by a.req_codigo ");

                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // With no requisitions the tables stay empty and no row is selected, but the
                // patient name is still shown.
                if (rs.next()) {
                    do {
                        String requisicao = rs.getString("req_codigo");

                        // Tabela de exames ----------------------------------------
                        buf.delete(0, buf.length());
                        buf.append("select a.exa_codigo, b.exa_descricao, a.mco_codigo from examerequisicao a ");
                        buf.append("left join exames b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) ");
                        buf.append("where a.fil_codigo = ");
                        buf.append(Variaveis.filialPadrao);
                        buf.append(" and a.req_codigo = ");
                        buf.append(requisicao);
                        buf.append(" and a.exr_excluido = false ");
                        buf.append(" order by a.exa_codigo ");

                        ResultSet rsExm = null;
                        // Collects this requisition's exams with the material description from
                        // ExameUtil; it is stored in the row object itself at COLUNA_EXAMES.
                        Exames e = new Exames();
                        try {
                            rsExm = stExm.executeQuery(buf.toString());
                            while (rsExm.next()) {
                                DadosMaterial m = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rsExm.getInt("mco_codigo"));
                                e.addExame(new Exame(rsExm.getString("exa_codigo"), rsExm.getString("exa_descricao"), m.getDescricao()));
                            }
                        } finally {
                            if (rsExm != null) {
                                rsExm.close();
                            }
                        }
                        // Null monetary fields are checked through the string value and replaced
                        // by 0 before formatting, since getDouble alone gives no formatted text;
                        // the order of values here fixes the COLUNA_ indexes.
                        modeloRequisicao.addLine(new Object[]{requisicao,
                            Funcoes.formataData(rs.getDate("req_data")),
                            rs.getString("con_fantasia"),
                            e,
                            Funcoes.formataDecimal(DBUtil.campoNull(rs.getString("req_total")) ? 0 : rs.getDouble("req_total")),
                            Funcoes.formataDecimal(DBUtil.campoNull(rs.getString("req_totpago")) ? 0 : rs.getDouble("req_totpago")),
                            Funcoes.formataDecimal(DBUtil.campoNull(rs.getString("req_desconto")) ? 0 : rs.getDouble("req_desconto")),
                            Funcoes.formataDecimal(DBUtil.campoNull(rs.getString("req_vlrdesconto")) ? 0 : rs.getDouble("req_vlrdesconto")),
                            Funcoes.formataDecimal(DBUtil.campoNull(rs.getString("req_acrescimo")) ? 0 : rs.getDouble("req_acrescimo")),
                            Funcoes.formataDecimal(DBUtil.campoNull(rs.getString("req_vlracrescimo")) ? 0 : rs.getDouble("req_vlracrescimo"))
                        });
                    } while (rs.next());
                    if (tableRequisicao.getRowCount() > 0) {
                        tableRequisicao.setRowSelectionInterval(0, 0);
                    }
                    // Focusing the table triggers its focusGained handler, which fills the exam
                    // table and payment labels for the row just selected.
                    tableRequisicao.requestFocus();
                }
            } else {
                Funcoes.mensagem(this,
                        "Paciente não localizado",
                        Funcoes.MENSAGEM_ERRO);
                txtCodPaciente.grabFocus();
            }

            controlaCampos();

            st.close();
            stExm.close();

        } catch (SQLException exsql) {
            ErrorLogger.mostraMensagem(this, exsql.getMessage(), exsql.getStackTrace(), "ContrassenhaExames");
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Reads the payment figures and the Exames object back from the requisition row, highlights
     * the paid value and rebuilds the exam table from memory.
     */
    private void mostraInfoExame(int linha) {
        if (linha > modeloRequisicao.getRowCount()) {
            return;
        }
        Exames exames = (Exames) modeloRequisicao.getValueAt(linha, COLUNA_EXAMES);

        labelValorTotal.setText(modeloRequisicao.getValueAt(linha, COLUNA_TOTAL).toString());
        labelValorPago.setText(modeloRequisicao.getValueAt(linha, COLUNA_PAGO).toString());
        labelValorPgDesconto.setText(modeloRequisicao.getValueAt(linha, COLUNA_VALORDESCONTO).toString());
        labelValorPercentualDesconto.setText(modeloRequisicao.getValueAt(linha, COLUNA_DESCONTO).toString());
        labelValorAcrescimo.setText(modeloRequisicao.getValueAt(linha, COLUNA_VALORACRESCIMO).toString());
        labelValorPercentualAcrescimo.setText(modeloRequisicao.getValueAt(linha, COLUNA_ACRESCIMO).toString());

        // Paid is painted red when the total exceeds it, for example a total of 100,00 against
        // 80,00 paid; setOpaque is needed for the background colour to show on a JLabel.
        if (Funcoes.isNumeric(labelValorTotal.getText())
                && Funcoes.isNumeric(labelValorPago.getText())
                && Double.parseDouble(Funcoes.limpaDecimal(labelValorTotal.getText())) > Double.parseDouble(labelValorPago.getText().replaceAll(",", "."))) {
            labelValorPago.setOpaque(true);
            labelValorPago.setBackground(Color.red);
        } else {
            labelValorPago.setOpaque(false);
            labelValorPago.setBackground(labelValorTotal.getBackground());
        }

        // carrega dados --------------------------------------------------------
        modeloExame.clear();
        for (int i = 0; i < exames.getExamesCount(); i++) {
            Exame e = exames.getExame(i);
            modeloExame.addLine(new String[]{e.getCodigo(), e.getMaterial(), e.getDescricao()});
        }
    }

    /**
     * Resets every input, label and table, then reapplies controlaCampos with the current status.
     */
    private void limpaCampos() {
        txtSenha.clear();
        txtCodPaciente.clear();
        labelValorPaciente.setText("");
        labelValorDesconto.setText("");
        labelValorTotal.setText("");
        labelValorPago.setText("");
        labelValorPgDesconto.setText("");
        labelValorPercentualDesconto.setText("");
        labelValorAcrescimo.setText("");
        labelValorPercentualAcrescimo.setText("");
        modeloRequisicao.clear();
        modeloExame.clear();
        controlaCampos();
    }

    /**
     * Gerar needs a non-empty password and a discount label greater than 0; the label only ever
     * holds digits from Integer.parseInt or an empty string, which is tested before parsing.
     */
    private void controlaCampos() {
        // habilita/desabilita botões e campos conforme a senha e o status da tela ---------
        buttonGerar.setEnabled(!Funcoes.textoVazio(txtSenha.getText())
                && !labelValorDesconto.getText().isEmpty()
                && Long.parseLong(labelValorDesconto.getText()) > 0);

        txtSenha.setEnabled(status == 2);
        txtCodPaciente.setEnabled(status == 2);
        buttonBuscaPaciente.setEnabled(status == 2);
    }
}
