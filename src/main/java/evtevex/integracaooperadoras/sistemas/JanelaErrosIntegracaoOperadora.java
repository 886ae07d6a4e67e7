/*
 * Shows, in a modal dialog, the failures collected by one operator-integration run and lets the
 * user act on them. The constructor stores the error holder, builds the screen, fills the table,
 * then prepares the update used to mark a log as exported. Rows come from three lists in fixed
 * order: processing errors, login errors, then errors from sending results, and each row keeps its
 * exception object so selection, search and marking can read it back. Selecting a row fills the
 * message and stack panes and re-evaluates the mark button; printing rebuilds the same lists into
 * a separate report model with branch data.
 */
package evtevex.integracaooperadoras.sistemas;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class JanelaErrosIntegracaoOperadora extends JDialog implements ActionListener {
    /**
     * Indices into each table row; the same positions are written by carregaDados and read by the
     * selection listener, localizar, marcarComoExportado and controlaBotaoMarcarExportado, so
     * changing one means changing the row arrays too.
     */
    private final int COLUNA_FILIAL = 0;
    private final int COLUNA_LOG = 1;
    private final int COLUNA_TIPO = 2;
    private final int COLUNA_XML = 3;
    /**
     * Index of the IntegracaoOperadoraException stored as the fifth value of each row, beyond the
     * four header names, and read back through the model.
     */
    private final int COLUNA_OBJETO = 4;

    private JLabel labelLocalizar = new JLabel("Localizar XML contendo:");
    private TTextField textLocalizar = new TTextField();
    private JPanel panelLogs = new JPanel(new GridBagLayout());
    private JPanel panelExcecao = new JPanel(new BorderLayout());
    private JPanel panelPilhaExcecao = new JPanel(new BorderLayout());
    private JPanel panelBotoes = new JPanel(new BorderLayout());
    private JButton buttonMarcarComoExportado = new JButton("Marcar como exportado");
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonLocalizar = new JButton("Localizar");
    private JButton buttonImprimir = new JButton("Imprimir");
    /**
     * Four header names but every row added by carregaDados has five values; the extra value is
     * the exception at COLUNA_OBJETO.
     */
    private ModeloGridTable modeloLogs = new ModeloGridTable(new String[]{"Fil.", "Log", "Tipo", "XML/Mensagem"});
    private JTable tableLogs = new JTable(modeloLogs);
    private JScrollPane scrollLogs = new JScrollPane(tableLogs);
    private JTextPane textPaneExcecao = new JTextPane();
    private JScrollPane scrollExcecao = new JScrollPane(textPaneExcecao);
    private JTextPane textPanePilhaExcecao = new JTextPane();
    private JScrollPane scrollPilhaExcecao = new JScrollPane(textPanePilhaExcecao);

    /**
     * Built once at the end of the constructor and reused for every marking, with the branch code
     * as parameter 1 and the log code as parameter 2.
     */
    private PreparedStatement prstMarcarExportado = null;

    private FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo = null;
    private DadosErrosIntegracaoOperadora errosIntegracao = null;
    /**
     * When false the mark button stays disabled whatever row is selected.
     */
    private boolean podeMarcarExportado = false;

    private JPopupMenu menuImprimir = new JPopupMenu();
    /**
     * Report column names matched by name in imprimirRelatorio; the constructor appends
     * Constantes.CAMPOS_FILIAL, so the final length is four plus that array's length.
     */
    private String[] camposRelatorio = new String[]{"codigoLog", "erroLog", "operacaoLog", "usuarioLogado"};

    public JanelaErrosIntegracaoOperadora(Frame pai, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, DadosErrosIntegracaoOperadora errosIntegracao, boolean podeMarcarExportado) {
        super(pai);

        this.protocolo = protocolo;
        this.errosIntegracao = errosIntegracao;
        this.podeMarcarExportado = podeMarcarExportado;

        // Must run before imprimirRelatorio, which sizes each report row by this array's length.
        this.camposRelatorio = ArraysUtil.concatenar(this.camposRelatorio, Constantes.CAMPOS_FILIAL);

        this.setTitle("Erros de Integração" + (protocolo != null ? " - " + protocolo.getDescricao() : ""));
        this.setModal(true);

        montaTela();
        // Runs after montaTela because it fills modeloLogs, which the table built there already
        // displays.
        carregaDados();

        StringBuilder buf = new StringBuilder();

        buf.append(" update exportaintegracaooperadora ");
        buf.append("    set eio_exportado = true ");
        buf.append("  where fil_codigo = ? ");
        buf.append("    and eio_codigo = ? ");

        // Obtained after the screen is built and filled, so the statement exists before any button
        // click can reach marcarComoExportado.
        this.prstMarcarExportado = Conexao.getPreparedStatement(buf.toString());
    }

    /**
     * Clears the table and adds one row per error; a null error holder leaves the table empty, and
     * each null list is skipped on its own.
     */
    private void carregaDados() {
        this.modeloLogs.clear();

        if (errosIntegracao != null) {
            String erroAux;
            IntegracaoOperadoraException erro;
            LogIntegracaoOperadora log = null;
            String xmlLog;
            String codigoLog;
            String codigoFilial;

            AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora tipoOperacao = null;

            if (this.errosIntegracao.errosProcesso != null) {
                // Erros de Processamento.
                for (int i = 0; i < this.errosIntegracao.errosProcesso.size(); i++) {
                    erro = this.errosIntegracao.errosProcesso.get(i);
                    // Newlines are removed so the message fits on one table line; the full text is
                    // shown unaltered in the exception pane on selection.
                    erroAux = erro.getMensagemErro().replace("\n", "");

                    // Branch, log and type stay null for processing errors, which keeps the mark
                    // button disabled and makes localizar skip them unless the exception carries a
                    // log.
                    this.modeloLogs.addLine(new Object[]{null, null, null, erroAux, erro});
                }
            }

            if (this.errosIntegracao.errosLogin != null) {
                // Erros de Login.
                for (int i = 0; i < this.errosIntegracao.errosLogin.size(); i++) {
                    erro = this.errosIntegracao.errosLogin.get(i);
                    erroAux = erro.getMensagemErro().replace("\n", "");

                    this.modeloLogs.addLine(new Object[]{null, null, null, erroAux, erro});
                }
            }

            if (this.errosIntegracao.errosEnvioResultado != null) {
                // Erros durante o envio dos logs.
                for (int i = 0; i < this.errosIntegracao.errosEnvioResultado.size(); i++) {
                    erro = this.errosIntegracao.errosEnvioResultado.get(i);
                    erroAux = erro.getMensagemErro().replace("\n", "");

                    // Reset on each pass so a sending error without a log does not reuse the
                    // previous error's values; such a row gets empty strings rather than null.
                    codigoFilial = "";
                    codigoLog = "";
                    tipoOperacao = null;
                    xmlLog = "";

                    log = erro.getLog();
                    if (log != null) {
                        // Codes are stored as text via String.valueOf, which is why
                        // marcarComoExportado converts them back with valorInteiro.
                        codigoFilial = String.valueOf(log.getCodigoFilial());
                        codigoLog = String.valueOf(log.getCodigoLog());
                        xmlLog = String.valueOf(log.getXmlLog());
                        tipoOperacao = log.getTipoOperacao();
                    }

                    // For sending errors the fourth column shows the log XML instead of the
                    // message, matching the header "XML/Mensagem".
                    this.modeloLogs.addLine(new Object[]{codigoFilial, codigoLog, tipoOperacao, xmlLog, erro});
                }
            }
        }
    }

    /**
     * Lays out the table over a search row and wires the selection behaviour that drives the two
     * detail panes.
     */
    private void montaPanelLogs() {
        panelLogs.setBorder(new TitledBorder("Logs"));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 1;
        c.weighty = 1;
        // The table spans the three cells used by the search label, field and button in the row
        // below, and takes all spare space.
        c.gridwidth = 3;
        panelLogs.add(scrollLogs, c);

        c.gridy++;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        // Alt+O moves focus to the search field through the label link.
        labelLocalizar.setDisplayedMnemonic('o');
        labelLocalizar.setLabelFor(textLocalizar);
        panelLogs.add(labelLocalizar, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        textLocalizar.setPreferredSize(new Dimension(20, 20));
        textLocalizar.setMinimumSize(new Dimension(20, 20));
        panelLogs.add(textLocalizar, c);

        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        buttonLocalizar.setMnemonic('L');
        buttonLocalizar.setPreferredSize(new Dimension(100, 20));
        buttonLocalizar.setMinimumSize(new Dimension(100, 20));
        buttonLocalizar.setMargin(new Insets(1, 1, 1, 1));
        buttonLocalizar.addActionListener(this);
        panelLogs.add(buttonLocalizar, c);

        // Sets widths of the four visible columns; the fourth gets 0 in this call.
        modeloLogs.setColumnSize(new int[]{40, 40, 40, 0}, tableLogs);

        // Runs on every selection change; a row index of -1 (no selection) skips the panes but
        // still updates the button.
        tableLogs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int row = tableLogs.getSelectedRow();
                if (row > -1) {
                    IntegracaoOperadoraException excecao = (IntegracaoOperadoraException) modeloLogs.getValueAt(row, COLUNA_OBJETO);
                    if (excecao != null) {
                        StringBuilder buf = new StringBuilder();

                        // The header and message are written only when the message has text;
                        // otherwise the exception pane is set to an empty string.
                        if (!Funcoes.textoVazio(excecao.getMensagemErro())) {
                            buf.append("***MENSAGEM DE RETORNO***");
                            buf.append("\n");
                            buf.append(excecao.getMensagemErro());
                        }

                        textPaneExcecao.setText(buf.toString());

                        if (excecao.getStackTrace() != null) {
                            buf.setLength(0);
                            // Builds one line per stack frame, e.g. three frames give three lines
                            // each ending in a newline.
                            for (StackTraceElement element : excecao.getStackTrace()) {
                                buf.append(element.toString()).append("\n");
                            }
                            textPanePilhaExcecao.setText(buf.toString());
                        }

                        // Deferred so the scroll to the top happens after Swing processes the new
                        // text, leaving both panes showing their first line.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                textPaneExcecao.scrollRectToVisible(new Rectangle(0, 0));
                                textPanePilhaExcecao.scrollRectToVisible(new Rectangle(0, 0));
                            }
                        });
                    }
                }
                // Called for deselection too, so the button is disabled when nothing is selected.
                controlaBotaoMarcarExportado();
            }
        });

        tableLogs.setDefaultRenderer(Object.class, new LogRenderer());

        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setVerticalAlignment(SwingUtilities.CENTER);
        tableLogs.setDefaultRenderer(Object.class, centerRenderer);
    }

    /**
     * The exception pane is read-only; its text is only set from the selection listener.
     */
    private void montaPanelExcecao() {
        panelExcecao.setBorder(new TitledBorder("Exceção"));
        panelExcecao.add(scrollExcecao);
        textPaneExcecao.setEditable(false);
    }

    private void montaPanelPilhaExcecao() {
        panelPilhaExcecao.setBorder(new TitledBorder("Pilha de exceção"));
        panelPilhaExcecao.add(scrollPilhaExcecao);
        textPanePilhaExcecao.setEditable(false);
    }

    /**
     * Stacks the logs, exception, stack trace and button panels in one column of the content pane.
     */
    private void montaTela() {
        JPanel panelCentral = (JPanel) this.getContentPane();
        panelCentral.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        // Vertical space is split 0.4 / 0.4 / 0.2 among logs, exception and stack panels; the
        // button panel gets weight 0 and keeps its preferred height.
        c.weighty = 0.4;

        panelCentral.add(panelLogs, c);

        c.gridy++;
        c.weighty = 0.4;

        panelCentral.add(panelExcecao, c);

        c.gridy++;
        c.weighty = 0.2;

        panelCentral.add(panelPilhaExcecao, c);

        c.gridy++;
        c.weighty = 0;

        panelCentral.add(panelBotoes, c);

        // Panels are added before being filled; this works because they are fields already created
        // and only their contents are set here.
        montaPanelLogs();
        montaPanelExcecao();
        montaPanelPilhaExcecao();
        montaPanelBotoes();

        // Fixed 700 by 500 size and not resizable, centred by ScreenUtil.
        this.setSize(700, 500);
        this.setResizable(false);
        ScreenUtil.centralizar(this);
    }

    /**
     * Puts mark and print on the left and close on the right of the button strip.
     */
    private void montaPanelBotoes() {
        JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        panelBotoes.add(panelEsquerda, BorderLayout.WEST);
        panelBotoes.add(panelDireita, BorderLayout.EAST);

        panelEsquerda.add(buttonMarcarComoExportado);
        panelEsquerda.add(buttonImprimir);
        panelDireita.add(buttonFechar);

        buttonMarcarComoExportado.setMnemonic('E');
        buttonMarcarComoExportado.addActionListener(this);
        buttonFechar.setMnemonic('F');
        buttonFechar.addActionListener(this);
        buttonImprimir.addActionListener(this);

        // Sets the initial button state; at this point no row is selected, so marking starts
        // disabled.
        controlaBotaoMarcarExportado();
    }

    /**
     * Dispatches by event source to the four buttons this dialog registers itself on.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonFechar) {
            // Hides the dialog; since it is modal, this returns control to the code that showed
            // it.
            this.setVisible(false);
        } else if (e.getSource() == buttonMarcarComoExportado) {
            marcarComoExportado();
        } else if (e.getSource() == buttonLocalizar) {
            localizar();
        } else if (e.getSource() == buttonImprimir) {
            imprimirRelatorio();
        }
    }

    /**
     * Builds a report model from the error lists and shows a preview, or warns when there are no
     * rows.
     */
    private void imprimirRelatorio() {
        // Report layout: a header band with the title, the descricaoFilial field, date/time and
        // page expressions and the Código/Erro labels, and a detail band printing codigoLog and
        // erroLog.
        String modeloRelatorio = "<relatorio><alturaPagina>21.0</alturaPagina><larguraPagina>29.7</larguraPagina><margens><esquerda>1.5</esquerda><direita>1.5</direita><superior>1.5</superior><inferior>1.5</inferior></margens><forcarRetrato>Nao</forcarRetrato><linhasGuias></linhasGuias><bandas><banda><tipoBanda>0</tipoBanda><nome>Banda1</nome><altura>38.0</altura><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><quebrarPagina>false</quebrarPagina><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo1</nome><retangulo><x>1</x><y>1</y><largura>114.0</largura><altura>10.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>8</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Listagem de erros na integração</texto></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco1</nome><retangulo><x>1</x><y>13</y><largura>295.0</largura><altura>10.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>8</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>descricaoFilial</nomeCampo><mascara></mascara></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao1</nome><retangulo><x>626</x><y>1</y><largura>128.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>8</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras><expressao>data(dataHoraCorrente; \"dd/MM/aaaa hh:mm\")</expressao><mascara></mascara></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao2</nome><retangulo><x>684</x><y>13</y><largura>70.0</largura><altura>9.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>8</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><quebrarLinhas>false</quebrarLinhas><quebrarPalavras>false</quebrarPalavras><expressao>\"Página: \" + paginaCorrente + \"/\" + quantidadePaginas</expressao><mascara></mascara></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma1</nome><retangulo><x>1</x><y>23</y><largura>753.0</largura><altura>4.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha><corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo4</nome><retangulo><x>35</x><y>26</y><largura>40.0</largura><altura>10.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Erro</texto></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo3</nome><retangulo><x>1</x><y>26</y><largura>30.0</largura><altura>10.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Código</texto></itemBanda></itens></banda><banda><tipoBanda>2</tipoBanda><nome>Banda2</nome><altura>9.0</altura><colunas>0</colunas><entreColunas>0</entreColunas><campoChave></campoChave><nomeBandaFilha></nomeBandaFilha><nomeBandaRodapeGrupo></nomeBandaRodapeGrupo><quebrarPagina>false</quebrarPagina><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco2</nome><retangulo><x>1</x><y>1</y><largura>30.0</largura><altura>7.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>codigoLog</nomeCampo><mascara></mascara></itemBanda><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco3</nome><retangulo><x>36</x><y>0</y><largura>717.0</largura><altura>7.0</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>erroLog</nomeCampo><mascara></mascara></itemBanda></itens></banda></bandas></relatorio>";
        // Separate from modeloLogs; its columns are the names in camposRelatorio, filled by name
        // below.
        ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);

        if (errosIntegracao != null) {
            String erroAux;
            IntegracaoOperadoraException erro;
            Object[] o;

            if (this.errosIntegracao.errosProcesso != null) {
                // Erros de Processamento.
                for (int i = 0; i < this.errosIntegracao.errosProcesso.size(); i++) {
                    erro = this.errosIntegracao.errosProcesso.get(i);
                    erroAux = erro.getMensagemErro().replace("\n", "");
                    o = new Object[camposRelatorio.length];

                    for (int col = 0; col < camposRelatorio.length; col++) {
                        // Processing and login errors carry no log, so only the user and message
                        // are filled and every other column, including the branch columns, gets an
                        // empty string.
                        if (camposRelatorio[col].equalsIgnoreCase("usuarioLogado")) {
                            o[col] = Variaveis.login;
                        } else if (camposRelatorio[col].equalsIgnoreCase("erroLog")) {
                            o[col] = erroAux;
                        } else {
                            o[col] = "";
                        }
                    }

                    modelo.addLine(o);
                }
            }

            if (this.errosIntegracao.errosLogin != null) {
                // Erros de Login.
                for (int i = 0; i < this.errosIntegracao.errosLogin.size(); i++) {
                    erro = this.errosIntegracao.errosLogin.get(i);
                    erroAux = erro.getMensagemErro().replace("\n", "");
                    o = new Object[camposRelatorio.length];

                    for (int col = 0; col < camposRelatorio.length; col++) {
                        if (camposRelatorio[col].equalsIgnoreCase("usuarioLogado")) {
                            o[col] = Variaveis.login;
                        } else if (camposRelatorio[col].equalsIgnoreCase("erroLog")) {
                            o[col] = erroAux;
                        } else {
                            o[col] = "";
                        }
                    }

                    modelo.addLine(o);
                }
            }

            // Caches branch records by branch code so each branch is looked up once per printout,
            // even when many errors share it.
            HashMap<Integer, Registro> filiais = new HashMap<Integer, Registro>();

            if (this.errosIntegracao.errosEnvioResultado != null) {
                // Erros durante o envio dos logs.
                for (int i = 0; i < this.errosIntegracao.errosEnvioResultado.size(); i++) {
                    erro = this.errosIntegracao.errosEnvioResultado.get(i);
                    erroAux = erro.getMensagemErro().replace("\n", "");

                    // Replaces the long medical-order confirmation message with a short one for
                    // the printed list.
                    if (erroAux.toUpperCase().indexOf("Necessário fazer a confirmação do pedido médico antes da transmissão do laudo.".toUpperCase()) > -1) {
                        erroAux = erroAux.replace("Necessário fazer a confirmação do pedido médico antes da transmissão do laudo.", "Necessário confirmar o pedido.");
                    }

                    // Keeps only the text after the first "::"; for example "E12:: Falha" becomes
                    // " Falha", since the cut is at index of "::" plus 2.
                    if (erroAux.indexOf("::") > -1) {
                        erroAux = erroAux.substring(erroAux.indexOf("::") + 2);
                    }

                    o = new Object[camposRelatorio.length];

                    // Unlike the two loops above, columns not matched here, including the branch
                    // columns, are left null in the array; the branch columns are then filled by
                    // preencheDadosFilial.
                    for (int col = 0; col < camposRelatorio.length; col++) {
                        if (camposRelatorio[col].equalsIgnoreCase("usuarioLogado")) {
                            o[col] = Variaveis.login;
                        } else if (camposRelatorio[col].equalsIgnoreCase("codigoLog")) {
                            o[col] = erro.getLog() != null ? erro.getLog().getCodigoLog() : "";
                        } else if (camposRelatorio[col].equalsIgnoreCase("operacaoLog")) {
                            o[col] = erro.getLog() != null ? erro.getLog().getXmlLog() : "";
                        } else if (camposRelatorio[col].equalsIgnoreCase("erroLog")) {
                            o[col] = erroAux;
                        }
                    }

                    modelo.addLine(o);

                    // A statement is opened for each sending error and closed in finally, whether
                    // the branch came from the cache or the lookup.
                    Statement st = Conexao.getStatement();
                    try {

                        Registro regFilial = null;
                        // The first error of a branch triggers pegaDadosFilial and stores the
                        // result; later errors of the same branch read it from the map.
                        if (!filiais.containsKey(erro.getLog().getCodigoFilial())) {
                            regFilial = RelatorioUtil.pegaDadosFilial(st, erro.getLog().getCodigoFilial().toString());
                            filiais.put(erro.getLog().getCodigoFilial(), regFilial);
                        } else {
                            regFilial = filiais.get(erro.getLog().getCodigoFilial());
                        }
                        RelatorioUtil.preencheDadosFilial(regFilial, modelo);
                    } catch (Exception ex) {
                    } finally {
                        Conexao.fecharStatement(st);
                    }
                }
            }
        }

        // Row count includes rows of all three lists; an empty model only shows a warning and
        // opens no preview.
        if (modelo.getRowCount() > 0) {
            // Uses the printer named in the local parameter "impressoraRelatorio" and opens a
            // preview at half zoom before printing.
            Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
            gerador.setPreVisualizar(true);
            gerador.setZoomPreVisualizar(0.5f);

            gerador.executar(modeloRelatorio, modelo, null);
        } else {
            Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        }
    }

    private void configurarRelatorio() {
    }

    /**
     * Sets eio_exportado for the selected row's branch and log and, on success, removes the row
     * from the table.
     */
    private void marcarComoExportado() {
        int row = tableLogs.getSelectedRow();

        if (row > -1) {
            // Both codes are read back from text; rows whose branch or log code cannot be parsed
            // skip the update without any message.
            Integer filial = valorInteiro(modeloLogs.getValueAt(row, COLUNA_FILIAL));
            Integer log = valorInteiro(modeloLogs.getValueAt(row, COLUNA_LOG));

            if (log != null && filial != null) {
                try {
                    prstMarcarExportado.setInt(1, filial);
                    prstMarcarExportado.setInt(2, log);

                    int qtde = prstMarcarExportado.executeUpdate();

                    // An update that matches no row is treated as an error, so the user is told
                    // and no row is removed.
                    if (qtde == 0) {
                        throw new Exception("O log não foi atualizado. Filial = " + filial + ", log = " + log);
                    }

                    // Called only after at least one row was updated, before the table changes.
                    Conexao.arquivaSQL();
                    if (qtde > 0) {
                        // Removing the row clears the selection on it, so the listener disables
                        // the button again.
                        modeloLogs.removeLine(row);
                    }
                } catch (Exception e) {
                    try {
                        // Runs for any failure of the update, including the zero-row case, before
                        // the message with the stack trace is shown.
                        Conexao.anulaSQL();
                    } catch (Exception ex) {
                    }

                    ErrorLogger.mostraMensagem(this, "Não foi possível marcar o log como exportado.\n" + e.getMessage(), e.getStackTrace());
                }
            }
        }
    }

    // As colunas de filial e log guardam o código como texto; devolve null quando não é numérico.
    private Integer valorInteiro(Object valor) {
        if (valor instanceof Integer) {
            return (Integer) valor;
        }
        try {
            // Trims before parsing, so " 15 " gives 15; an empty string, as stored for sending
            // errors without a log, throws NumberFormatException and yields null.
            return valor == null ? null : Integer.valueOf(valor.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Keeps the mark button in step with the selection and the permission flag.
     */
    private void controlaBotaoMarcarExportado() {
        int row = tableLogs.getSelectedRow();

        if (row > -1 && podeMarcarExportado) {
            // Only sending-error rows have a non-null log column, so processing and login rows
            // never enable the button.
            buttonMarcarComoExportado.setEnabled(modeloLogs.getValueAt(row, COLUNA_LOG) != null);
        } else {
            buttonMarcarComoExportado.setEnabled(false);
        }
    }

    /**
     * Finds the next row, after the current selection, whose log XML contains the typed text,
     * selects it and scrolls to it.
     */
    private void localizar() {
        if (Funcoes.textoVazio(textLocalizar)) {
            return;
        }

        String textoLocalizar = textLocalizar.getText();

        // With no selection getSelectedRow is -1, so the search starts at row 0; with row 2
        // selected it starts at row 3.
        int row = tableLogs.getSelectedRow() + 1;
        // The search runs forward only and stops at the last row; when nothing matches, the
        // selection stays as it was.
        for (int i = row; i < modeloLogs.getRowCount(); i++) {
            IntegracaoOperadoraException excecao = (IntegracaoOperadoraException) modeloLogs.getValueAt(i, COLUNA_OBJETO);

            if (excecao != null && excecao.getLog() != null) {
                String xml = excecao.getLog().getXmlLog();

                // The match uses String.contains and is case-sensitive; rows whose XML is empty
                // are skipped.
                if (!Funcoes.textoVazio(xml) && xml.contains(textoLocalizar)) {
                    tableLogs.getSelectionModel().setSelectionInterval(i, i);
                    tableLogs.scrollRectToVisible(tableLogs.getCellRect(i, 0, false));
                    return;
                }
            }
        }
    }

    /**
     * Text-area renderer that wraps long cell text on word boundaries and grows the row to fit it.
     */
    class LogRenderer extends JTextArea implements TableCellRenderer {
        public LogRenderer() {
            this.setLineWrap(true);
            this.setWrapStyleWord(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            this.setText(value == null ? "" : value.toString());
            // Width is set to the column's width first, so the preferred height then reflects the
            // wrapped line count at that width.
            this.setSize(table.getColumnModel().getColumn(column).getWidth(), this.getPreferredSize().height);

            // The height is changed only when it differs, since setRowHeight makes the table
            // resize and repaint, which would otherwise repeat on every render.
            if (table.getRowHeight(row) != this.getPreferredSize().height) {
                table.setRowHeight(row, this.getPreferredSize().height);
            }

            // Selection colours come from the look and feel defaults; unselected cells use the
            // table's own colours.
            if (isSelected) {
                this.setBackground((Color) UIManager.get("Table.selectionBackground"));
                this.setForeground((Color) UIManager.get("Table.selectionForeground"));
            } else {
                this.setBackground(table.getBackground());
                this.setForeground(table.getForeground());
            }

            return this;
        }
    }
}
