/*
 * A Swing screen that loads an integration file and lists the SQL operations inside it. The user
 * can trial-run them, export them to a .sql script or apply them for a branch. alterarPath picks
 * the file and lerArquivo reads it. lerArquivo pulls the "filial", "versao" and "data" values,
 * decompresses the data and fills the table with one row per "operacao", paired with the "codigo"
 * of the matching "registro". testarSelecionado runs the ticked rows on a temporary statement,
 * then calls anulaSQL, and marks failing rows in red with their message. executarArquivo reuses
 * that trial as a gate before it executes every row for real and records the last file and log
 * received in filiais_postocoleta.
 */
package evtevex.laboratorio.exportacao.integracao;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.servidor.Servidor2;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SQLStyledDocument;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The table model, the renderer's row colours and the path label are shared state. Every action
 * reads the rows the last successful lerArquivo put there.
 */
public class ErroIntegracao extends FrmPadrao implements ActionListener {

    /**
     * Indexes into each model row array {selected, log code, SQL, error}, not into the visible
     * header list.
     */
    private static final int COLUNA_SELECAO = 0;
    private static final int COLUNA_LOG = 1;
    private static final int COLUNA_OPERACAO = 2;
    /**
     * The model has a fourth value per row for the error text, though only three headers are
     * declared. The error text is shown through the details pane rather than as a table cell.
     */
    private static final int COLUNA_ERRO = 3;
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JLabel labelFile = new JLabel("Arquivo:");
    private JLabel labelFileErro = new JLabel("Detalhes");
    private SQLStyledDocument styledDoc = new SQLStyledDocument();
    private JButton buttonPath = ComponenteFactory.novoJButton(this, null, null, true);
    private JButton buttonSeleconarTodos = ComponenteFactory.novoJButton("Selecionar todos", 'S', this);
    private JButton buttonLimparSelecao = ComponenteFactory.novoJButton("Limpar seleção", 'L', this);
    private JButton buttonTestarSelecionado = ComponenteFactory.novoJButton("Testar selecionado", 'T', this);
    private JButton buttonGerarArquivo = ComponenteFactory.novoJButton("Gerar arquivo", 'G', this);    
    private JButton buttonExecutarArquivo = ComponenteFactory.novoJButton("Executar", 'E', this);
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel panelOpcoes = new JPanel(new BorderLayout());
    private JPanel panelBotaoFechar = new JPanel(new FlowLayout());
    private JPanel panelCentro = new JPanel(new GridBagLayout());
    /**
     * Holds the absolute path of the chosen file. lerArquivo, testarSelecionado and
     * executarArquivo all refuse to work while it is blank.
     */
    private JLabel textPath = new JLabel();
    /**
     * Only testarSelecionado uses this splash. executarArquivo keeps its own local one for the
     * real run.
     */
    private SplashMensagem splashMensagem = null;
    private JTextPane jTextPaneErro = new JTextPane() {

        // Returning true forces the pane to the viewport's width, so long SQL lines wrap instead
        // of needing a horizontal scroll bar.
        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }
    };
    private JScrollPane scrollTextArea = new JScrollPane(jTextPaneErro);
    private ModeloGridTable modeloGridTable = null;
    private JTable table = null;
    private JScrollPane scroll = null;
    /**
     * Keeps per-row colours. testarSelecionado paints failures red, and only lerArquivo resets
     * them through limpar.
     */
    private CorTableCellRenderer renderer = new CorTableCellRenderer();
    private JLabel labelInfo = ComponenteFactory.novoJLabel("",
        null, new TitledBorder("Informações da integração"));


    public ErroIntegracao() {
        mostrarTela();
    }

    private void mostrarTela() {
        // The column-class array covers all four model values: column 0 is a Boolean checkbox, and
        // the log, SQL and error columns are text. Only the checkbox is editable.
        modeloGridTable = new ModeloGridTable(new String[]{"", "Log", "Operação"}) {
            public Class getColumnClass(int columnIndex) {
                Class[] valores = {Boolean.class, String.class, String.class, String.class};
                return valores[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                boolean[] valores = {true, false, false};
                return valores[columnIndex];
            }
        };

        labelInfo.setFont(new Font(labelInfo.getFont().getFontName(), Font.PLAIN, 10));
        table = new JTable(modeloGridTable);
        table.setDefaultRenderer(Object.class, renderer);
        modeloGridTable.setColumnSize(new int[]{25, 75, 0}, table);
        table.getTableHeader().addMouseListener(modeloGridTable);
        table.addMouseListener(modeloGridTable);
        scroll = new JScrollPane(table);
        setLayout(new BorderLayout());
        Funcoes.criaBarraDescricao(this, "Verificar arquivo de integração",
            "Verificar os itens recebidos através de integração",
            "integracao/integ_arquivo.jpg");
        ScreenUtil.setBorda(new JComponent[]{textPath}, new TitledBorder(""));
        jTextPaneErro.setEditable(false);
        jTextPaneErro.setStyledDocument(styledDoc);
        panelBotoes.add(buttonSeleconarTodos);
        panelBotoes.add(buttonLimparSelecao);
        panelBotoes.add(buttonTestarSelecionado);
        panelBotoes.add(buttonGerarArquivo);
        panelBotoes.add(buttonExecutarArquivo);        
        panelBotaoFechar.add(buttonFechar);
        panelOpcoes.add(panelBotoes, BorderLayout.WEST);
        panelOpcoes.add(panelBotaoFechar, BorderLayout.EAST);
        add(panelOpcoes, BorderLayout.SOUTH);
        add(panelCentro, BorderLayout.CENTER);
        panelCentro.setBorder(ScreenUtil.criarBordaVazia());
        // Grid rows, top to bottom: file label, stretching path label and browse button; then the
        // table (the only row with weighty 1, so it takes spare height); then the details caption;
        // then the wrapped details pane; then the branch info label.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(1, 0, 0, 0);
        panelCentro.add(labelFile, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 1;
        c.gridwidth = 1;
        textPath.setPreferredSize(new Dimension(100, 20));
        textPath.setMinimumSize(new Dimension(100, 20));
        panelCentro.add(textPath, c);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.gridx = 2;
        c.insets = new Insets(1, 0, 0, 1);
        buttonPath.setPreferredSize(new Dimension(20, 20));
        buttonPath.setMinimumSize(new Dimension(20, 20));
        panelCentro.add(buttonPath, c);
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 4;
        c.gridheight = 1;
        scroll.setPreferredSize(new Dimension(100, 100));
        scroll.setMinimumSize(new Dimension(100, 100));
        panelCentro.add(scroll, c);
        c.gridy++;
        c.weighty = 0;
        panelCentro.add(labelFileErro, c);
        c.gridy++;
        scrollTextArea.setPreferredSize(new Dimension(100, 100));
        scrollTextArea.setMinimumSize(new Dimension(100, 100));
        panelCentro.add(scrollTextArea, c);
        c.gridy++;
        labelInfo.setPreferredSize(new Dimension(50, 60));
        labelInfo.setMinimumSize(new Dimension(50, 60));
        panelCentro.add(labelInfo, c);
        // Each time the table selection lands on a row, the details pane is rebuilt from that
        // row's error, log code and SQL.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (table.getSelectedRow() != -1) {
                    StringBuilder erro = new StringBuilder();
                    int linhaSelecionada = table.getSelectedRow();
                    mostrarErroSql(erro, linhaSelecionada);
                    jTextPaneErro.setText(erro.toString());
                    // The scroll reset is deferred so it runs after the pane has processed the new
                    // text. Done at once, the position left by setText could override it.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            scrollTextArea.getVerticalScrollBar().setValue(0);
                        }
                    });
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // Requires exactly Shift with a double click. Any other modifier held, or a plain
                // double click, does nothing, because getModifiersEx is compared with equality.
                if (e.getClickCount() == 2 && e.getModifiersEx() == MouseEvent.SHIFT_DOWN_MASK) { //duplo clique com Shift
                    editarComando();
                }
            }
        });
        labelFile.setDisplayedMnemonic('A');
        // The label mnemonic is only drawn. This action map binding is what makes Alt+A open the
        // file chooser, by clicking buttonPath.
        ScreenUtil.addActionMap(panelCentro, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_MASK), "ALT_A", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                buttonPath.doClick();
            }
        });
    }

    /**
     * Opens the SQL editor on the selected row's operation and writes the result back into the
     * model. Any later test or execution therefore uses the edited text.
     */
    private void editarComando() {
        int linhaSelecionada = table.getSelectedRow();
        String comandoSql = modeloGridTable.getValueAt(linhaSelecionada, COLUNA_OPERACAO).toString();
        EditarComandoSql comentoSqlIntegracao =
            EditarComandoSql.novaInstancia(Laboratorio.getInstancia(), comandoSql);
        // The row is left unchanged if the dialog is not created, is not confirmed, or returns
        // blank SQL. The details pane is rewritten without the error text, since the edited SQL
        // has not been tested yet.
        if (comentoSqlIntegracao != null &&
            comentoSqlIntegracao.getOK() &&
            !Funcoes.textoVazio(comentoSqlIntegracao.getSqlEditado())) {
            modeloGridTable.setValueAt(comentoSqlIntegracao.getSqlEditado(), linhaSelecionada,
                COLUNA_OPERACAO);
            StringBuilder sql = new StringBuilder();
            sql.append("Sql : ").append("\n");
            sql.append("Código Log : ").
                append((String)modeloGridTable.getValueAt(linhaSelecionada,
                           COLUNA_LOG)).append("\n");
            sql.append((String)modeloGridTable.getValueAt(linhaSelecionada, COLUNA_OPERACAO));
            jTextPaneErro.setText(sql.toString());

        }
    }

    /**
     * Builds the details text into the caller's builder. For error "Mensagem : x", log "12" and
     * SQL "S" it produces "Mensagem : x\n\nSql : \nCódigo Log : 12\nS". With an empty error the
     * two blank lines are left out and the text starts at "Sql : ".
     */
    private void mostrarErroSql(StringBuilder erro, int linhaSelecionada) {
        String error = (String)modeloGridTable.getValueAt(linhaSelecionada, COLUNA_ERRO);
        erro.append(error);
        if (!Funcoes.textoVazio(error)) {
            erro.append("\n").append("\n");
        }
        erro.append("Sql : ").append("\n");
        erro.append("Código Log : ").
            append((String)modeloGridTable.getValueAt(linhaSelecionada, COLUNA_LOG)).append("\n");
        erro.append((String)modeloGridTable.getValueAt(linhaSelecionada, COLUNA_OPERACAO));
    }

    /**
     * Routes each button to its handler by comparing the event source. Fechar only hides the form;
     * it does not dispose it.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonFechar) {
            setVisible(false);
        } else if (e.getSource() == buttonPath) {
            alterarPath();
        } else if (e.getSource() == buttonSeleconarTodos) {
            selecionarTodos(true);
        } else if (e.getSource() == buttonLimparSelecao) {
            selecionarTodos(false);
        } else if (e.getSource() == buttonTestarSelecionado) {
            testarSelecionado();
        } else if (e.getSource() == buttonGerarArquivo) {
            gerarArquivo();
        } else if (e.getSource() == buttonExecutarArquivo) {
            executarArquivo();
        }
    }

    /**
     * Applies the loaded file for real. It checks the file's sequence with the server helper,
     * reruns the trial on every row, and only if all rows pass does it execute them and record the
     * integration in the branch table.
     */
    private void executarArquivo() {
        SplashMensagem spl = null;
        try {
            if (Funcoes.textoVazio(textPath.getText()))
                return;

            // The file is read again from disk here, not taken from the table. Lines are
            // concatenated with no separator, the same way lerArquivo reads them.
            File file = new File(textPath.getText());
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuilder conteudo = new StringBuilder();
            String linha = "";
            while ((linha = bufferedReader.readLine()) != null) {
                conteudo.append(linha);
            }
            bufferedReader.close();
            String filial = StringUtil.getValor(conteudo.toString(), "filial");
            DadosIntegracaoFilial dadosFilial =
                IntegracaoUtil.buscaDadosFilial(getStatement(), filial);

            // The helper gets the file name, the branch data, the folder and the charset named by
            // the local "codificacaoIntegracaoOffline" parameter. A Registro result means the file
            // may be applied; its "arquivo" value is stored below.
            Object retorno =
                Servidor2.validaSequencialArquivo(file.getName(), dadosFilial, file.getParent(),
                                                  StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
            // Any other result stops the run. A Long is taken as the file number that must be
            // executed next and shown to the user; other results stop silently.
            if (!(retorno instanceof Registro)) {
                if (retorno instanceof Long && retorno != null) {
                    Funcoes.mensagem(this,
                                     "O arquivo a ser executado deve ser o de número: " + retorno,
                                     Funcoes.MENSAGEM_AVISO);
                }
                return;
            }
            // Ticks every row so the trial below covers the whole file, not just the user's
            // selection.
            for (int i = 0; i < modeloGridTable.getRowCount(); i++) {
                modeloGridTable.setValueAt(true, i, COLUNA_SELECAO);
            }

            // If the trial fails nothing is executed. testarSelecionado has already coloured the
            // failing rows and shown the first error.
            if (testarSelecionado()) {
                spl = SplashMensagem.getInstancia(this);
                spl.mostrar("Executando...");
                Registro registro = (Registro)retorno;
                String sql ;
                String logUltimo = "";                
                String arquivo = registro.getString("arquivo");
                // Runs every row in table order on the form's statement. logUltimo ends holding
                // the last row's log code, which becomes the last log received.
                for (int i = 0; i < modeloGridTable.getRowCount(); i++) {
                    sql = modeloGridTable.getValueAt(i, COLUNA_OPERACAO).toString();
                    logUltimo = modeloGridTable.getValueAt(i, COLUNA_LOG).toString();
                    ConexaoTemporaria.execute(Variaveis.filialPadrao, getStatement(), sql, true);
                }
                // Merges this branch's entry into the stored XML for the last file received and
                // for the last log received. The two results are written back below.
                String ultimoIntegracaoRecebida =
                    IntegracaoUtil.atualizarXMLUltimaIntegracao(dadosFilial.getXmlUltimaIntegracaoRecebida(),
                                                                filial, arquivo);
                String ultimoLogIntegracaoRecebida =
                    IntegracaoUtil.atualizarXMLUltimaIntegracao(dadosFilial.getXmlUltimoLogIntegracaoRecebido(),
                                                                filial, logUltimo);
                // The two XML strings and the branch code are concatenated into the update text as
                // they are.
                StringBuilder buf = new StringBuilder();
                buf.append(" update filiais_postocoleta ");
                buf.append("    set fil_integracaorecebida = '").append(ultimoIntegracaoRecebida).append("' ");
                buf.append("    ,fil_logintegracaorecebido = '").append(ultimoLogIntegracaoRecebida).append("' ");
                buf.append("  where fil_codigo = ").append(dadosFilial.getCodigo());
                ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, ConexaoTemporaria.getStatement(), buf.toString(),
                                                true);
                // Called only after all rows and the branch update ran. The form is then reset, so
                // the same file must be chosen again to be reapplied.
                ConexaoTemporaria.arquivaSQL();                
                modeloGridTable.clear();
                textPath.setText("");
                jTextPaneErro.setText("");
                labelInfo.setText("");
                Funcoes.mensagem(this, "Arquivo executado com sucesso.",
                                 Funcoes.MENSAGEM_AVISO);
            }
        } catch (Exception e) {
            // On any failure, from reading the file to the branch update, anulaSQL is called
            // before the message is shown. If anulaSQL itself throws SQLException, only that
            // second error is reported.
            try {
                ConexaoTemporaria.anulaSQL();
                ErrorLogger.mostraMensagem(this,
                                           "Erro ao processar o arquivo." + "\n" + e.getMessage(),
                                           e.getStackTrace());
            } catch (SQLException e1) {
                ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
            }
        } finally {
            // The splash is hidden however the method ends. spl stays null when the run stopped
            // before execution began.
            if (spl != null)
                spl.apagar();
        }
    }

    /**
     * Exports the SQL of every row, ticked or not, one statement per line ended with ";". Rows "A"
     * and "B" give "A;\nB;\n".
     */
    private void gerarArquivo() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < modeloGridTable.getRowCount(); i++) {
            buf.append(modeloGridTable.getValueAt(i, COLUNA_OPERACAO).
                toString()).append(";\n");
        }
        // The builder is empty only when the table has no rows, because each row adds at least
        // ";\n".
        if (Funcoes.textoVazio(buf.toString())) {
            Funcoes.mensagem(this, "Não há logs para gerar o arquivo.",
                             Funcoes.MENSAGEM_AVISO);
            return;
        }
        JFileChooser chooser = ComponenteFactory.novoJFileChooser("Salvar");
        chooser.setApproveButtonText("Salvar");
        // Removing the accept-all filter leaves the .sql filter as the only choice in the dialog.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Standard Query Language (*.sql)",
                                                             "sql"));
        if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            String nomeArquivo = chooser.getSelectedFile().getPath();
            try {
                // ".sql" is appended to whatever path the user chose. Write failures are reported
                // with the message text and not rethrown.
                StringUtil.escreverArquivoTexto(nomeArquivo+".sql", buf.toString());
                Funcoes.mensagem(this, "Arquivo gerado com sucesso.",
                                 Funcoes.MENSAGEM_INFORMACAO);
            } catch (Exception e) {
                Funcoes.mensagem(this,
                                 "Não foi possível gerar o arquivo " + nomeArquivo + ".\n" +
                                 "Mensagem: " + e.getMessage(),
                                 Funcoes.MENSAGEM_INFORMACAO);
            }
        }
    }

    /**
     * Trial-runs the ticked rows and returns true only if every ticked non-blank statement ran and
     * both the anulaSQL call and the statement close succeeded. False is also returned, after a
     * warning, when no file is chosen or no row is ticked.
     */
    private boolean testarSelecionado() {
        boolean retorno = true;
        if (Funcoes.textoVazio(textPath.getText())) {
            Funcoes.mensagem(this, "Selecione o arquivo", Funcoes.MENSAGEM_AVISO);
            return false;
        }
        if (!validarSelecionado())
            return false;
        splashMensagem = new SplashMensagem();
        splashMensagem.mostrar("Aguarde...");

        // Rows are run in order on one statement. A failing row does not stop the loop, so every
        // ticked row is tried.
        int linhaExecao = 0;
        Statement st = ConexaoTemporaria.getStatement();
        for (int i = 0; i < modeloGridTable.getRowCount(); i++) {
            linhaExecao = i;
            Boolean selecionado = (Boolean)modeloGridTable.getValueAt(i, COLUNA_SELECAO);
            if (selecionado) {
                String operacao = (String)modeloGridTable.getValueAt(i, COLUNA_OPERACAO);
                if (!Funcoes.textoVazio(operacao)) {
                    try {
                        ConexaoTemporaria.executeUpdate(null, st, operacao, true);
                    } catch (Exception e) {
                        renderer.setCorLinha(Color.red, linhaExecao);
                        modeloGridTable.setValueAt("Mensagem : " + e.getMessage(), linhaExecao,
                                                   COLUNA_ERRO);
                        repaint();
                        retorno = false;
                    }
                }
            }
        }
        // After the trial anulaSQL is called. Its failure and a failure to close the statement
        // both make the result false, with the same "cancelar transação" message.
        try {
            ConexaoTemporaria.anulaSQL();
        } catch (Exception e) {
            Funcoes.mensagem(this, "Erro ao cancelar transação", Funcoes.MENSAGEM_ERRO);
            retorno = false;
        } finally {
            try {
                st.close();
            } catch (Exception e) {
                Funcoes.mensagem(this, "Erro ao cancelar transação", Funcoes.MENSAGEM_ERRO);
                retorno = false;
            }
            splashMensagem.apagar();
        }
        // Selects the first ticked row that has error text and shows its details. The selection
        // listener also fires for this row.
        for (int i = 0; i < modeloGridTable.getRowCount(); i++) {
            String descErro = (String)modeloGridTable.getValueAt(i, COLUNA_ERRO);
            Boolean selecionado = (Boolean)modeloGridTable.getValueAt(i, COLUNA_SELECAO);
            if (!Funcoes.textoVazio(descErro) && selecionado) {

                table.getSelectionModel().setSelectionInterval(i, i);
                StringBuilder erro = new StringBuilder();
                int linhaSelecionada = table.getSelectedRow();
                mostrarErroSql(erro, i);
                jTextPaneErro.setText(erro.toString());

                break;
            }
        }
        return retorno;
    }

    /**
     * Stops at the first ticked row. With no rows, or no ticked rows, it warns and returns false.
     */
    private boolean validarSelecionado() {
        boolean algumSelecionado = false;
        for (int i = 0; i < modeloGridTable.getRowCount(); i++) {
            algumSelecionado = (Boolean)modeloGridTable.getValueAt(i, COLUNA_SELECAO);
            if (algumSelecionado)
                break;
        }
        if (!algumSelecionado)
            Funcoes.mensagem(this, "Selecione os registros.", Funcoes.MENSAGEM_AVISO);

        return algumSelecionado;
    }

    /**
     * Sets the checkbox of every row to the given value. Used for both "select all" and "clear
     * selection".
     */
    private void selecionarTodos(boolean selecao) {
        for (int i = 0; i < modeloGridTable.getRowCount(); i++) {
            modeloGridTable.setValueAt(selecao, i, COLUNA_SELECAO);
        }
    }

    /**
     * Fills the table from the integration file at path. The check for a blank path is made on
     * textPath, which alterarPath has just set to the same value.
     */
    private void lerArquivo(String path) {
        // The Executar button is shown again on every load and only hidden below. After a failed
        // load it stays visible.
        buttonExecutarArquivo.setVisible(true);
        if (Funcoes.textoVazio(textPath.getText())) {
            Funcoes.mensagem(this, "Selecione o arquivo", Funcoes.MENSAGEM_AVISO);
            return;
        }
        jTextPaneErro.setText("");

        try {
            modeloGridTable.clear();
            if (!Funcoes.textoVazio(path)) {
                File file = new File(path);
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = null;
                StringBuilder conteudo = new StringBuilder();
                try {
                    bufferedReader = new BufferedReader(fileReader);
                    String linha = "";
                    while ((linha = bufferedReader.readLine()) != null) {
                        conteudo.append(linha);
                    }
                    // The first character of the file name is compared, ignoring case, with the
                    // configured integration type. For example, file "A1.thi" with type "a" hides
                    // Executar, and type "N" hides it for every file.
                    String identificaoArquivo = file.getName().substring(0, 1);
                    String tipoFilial = ParametrosGerais.getTipoIntegracao();

                    if (identificaoArquivo.equalsIgnoreCase(tipoFilial) ||
                        tipoFilial.equalsIgnoreCase("N"))
                        buttonExecutarArquivo.setVisible(false);
                } finally {
                    if (bufferedReader != null)
                        bufferedReader.close();
                }
                // "filial", "versao" and "data" are taken from the raw content. The branch info
                // label is filled before decompression, so it shows even if decompression later
                // fails.
                String filial = StringUtil.getValor(conteudo.toString(), "filial");
                String versao = StringUtil.getValor(conteudo.toString(), "versao");
                preencheFiliais(filial);
                String compactado = StringUtil.getValor(conteudo.toString(), "data");
                // The data is decompressed with the XML version derived from "versao" and the
                // charset from the "codificacaoIntegracaoOffline" local parameter.
                String descompactado =
                    StringUtil.descompactar(IntegracaoUtil.VersaoXML.getVersaoXML(versao),
                                            compactado,
                                            StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
                String[] linhas = StringUtil.getValores(descompactado, "operacao");
                String[] registros = StringUtil.getValores(descompactado, "registro");
                // Operations and records are paired by position, with every row ticked and an
                // empty error. Fewer records than operations throws an out-of-range exception,
                // which is caught below, leaving the rows added so far.
                for (int i = 0; i < linhas.length; i++) {
                    modeloGridTable.addLine(new Object[]{true, StringUtil.getValor(registros[i],
                                                                                   "codigo"),
                                                         linhas[i], ""});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Funcoes.mensagem(this, "Erro ao processar arquivo", Funcoes.MENSAGEM_ERRO);
        }
        // Clears the renderer's row colours so red marks from an earlier file do not carry over.
        // It is skipped when the method returns early on a blank path.
        renderer.limpar();
    }

    /**
     * Looks up the branch on its own statement and shows its code, description, last file sent,
     * last file received, last log received and logs pending.
     */
    private void preencheFiliais(String filial) {
        Statement st = ConexaoTemporaria.getStatement();
        try {

            DadosIntegracaoFilial dadosIntegracaoFilial = IntegracaoUtil.buscaDadosFilial(st, filial);
            if (dadosIntegracaoFilial != null) {
                String informacaoIntegracao = "";
                // HTML lets the JLabel break the text over two lines at the <br>.
                informacaoIntegracao = "<html>";
                informacaoIntegracao = informacaoIntegracao + "Filial: ";
                informacaoIntegracao = informacaoIntegracao + dadosIntegracaoFilial.getCodigo();
                informacaoIntegracao = informacaoIntegracao + "  ";
                informacaoIntegracao = informacaoIntegracao + dadosIntegracaoFilial.getDescricao();
                informacaoIntegracao = informacaoIntegracao + " - ";
                informacaoIntegracao = informacaoIntegracao + "Última integração enviada: ";
                informacaoIntegracao =
                        informacaoIntegracao + dadosIntegracaoFilial.getUltimaIntegracaoGerada();
                informacaoIntegracao = informacaoIntegracao + " <br> ";
                informacaoIntegracao =
                        informacaoIntegracao + "Última integração recebida: ";
                informacaoIntegracao =
                        informacaoIntegracao + dadosIntegracaoFilial.getUltimaIntegracaoRecebida();
                informacaoIntegracao = informacaoIntegracao + " - ";
                informacaoIntegracao =
                        informacaoIntegracao + "Última log de integração recebido: ";
                informacaoIntegracao =
                        informacaoIntegracao + dadosIntegracaoFilial.getUltimoLogIntegracaoRecebido();
                informacaoIntegracao = informacaoIntegracao + " - ";
                informacaoIntegracao = informacaoIntegracao + "Logs para enviar: ";
                informacaoIntegracao =
                        informacaoIntegracao + dadosIntegracaoFilial.getLogsParaEnviar();
                informacaoIntegracao = informacaoIntegracao + "</html>";
                labelInfo.setText(informacaoIntegracao.toString());

            } else
                labelInfo.setText("");
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        } finally {
            // The statement is closed whether or not the lookup failed.
            ConexaoTemporaria.fecharStatement(st);
        }
    }

    /**
     * Lets the user pick a .thi or .thw file. If one is chosen, the form is reset and lerArquivo
     * loads it; on cancel the previous path comes back.
     */
    private void alterarPath() {
        String caminhoAux = textPath.getText();
        // The label is blanked first so that the check below can tell whether a file was chosen.
        textPath.setText("");
        JFileChooser file = ComponenteFactory.novoJFileChooser("Arquivo");
        if (!Funcoes.textoVazio(textPath.getText()) &&
            Funcoes.diretorioExiste(textPath.getText()))
            file.setCurrentDirectory(new File(textPath.getText()));
        file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo Extensão", "thi", "thw"));
        file.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (file.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            textPath.setText(file.getSelectedFile().getAbsolutePath());
        }
        if (!Funcoes.textoVazio(textPath.getText())) {
            modeloGridTable.clear();
            jTextPaneErro.setText("");
            labelInfo.setText("");
            lerArquivo(textPath.getText());

        } else {
            // Cancelling restores the old path and leaves the table, details and info label as
            // they were.
            textPath.setText(caminhoAux);
        }
    }

    /**
     * Parses a fixed numeric literal into a long; Long.parseLong drops the leading zero.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0907000380");
    }
}
