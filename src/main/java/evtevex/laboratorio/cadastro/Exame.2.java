package evtevex.laboratorio.cadastro;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.exame.HistoricoBean;
import evtevex.service.cadastro.exame.HistoricoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.apache.commons.codec.binary.Base64;

/**
 * Exam registration form. Each row of the material grid keeps its DadosModelo in column 3 and its
 * change state in column 4.
 */
public class Exame extends FrmCadPadrao implements ActionListener {

    /**
     * Read once when the form is built. "A" selects the food business layout; the layout
     * coordinates and the set of fields shown depend on it.
     */
    private boolean tipoFilialAlimentos = Variaveis.tipoFilialPadrao.equals("A");
    /**
     * The DadosModelo of the material row currently open in Alterar.
     */
    DadosModelo dados;
    /**
     * -1 means no material row is being edited. Alterar and Padrão set it for the length of their
     * action and reset it afterwards.
     */
    private int linhaAlterada = -1;
    /**
     * -1 means the setor OK button appends a new row instead of overwriting one.
     */
    private int linhaSetorAlterada = -1;
    /**
     * Attribute text from the authorization configurator; empty when none is set.
     */
    private String autorizacao = "";
    /**
     * Passed to every material dialog; empty when loading failed.
     */
    private String perguntasFilial = "";

    /**
     * Codes of removed material rows, gathered by the Remover button.
     */
    private ArrayList<String> listaExcluidos = new ArrayList<>();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel panelDados = new JPanel();
    JPanel panelMaterial = new JPanel();
    JPanel panelWeb = new JPanel(new GridBagLayout());
    JPanel panelHistorico = new JPanel(gridHistorico);
    TTextField txtSinonimo = new TTextField(200);
    JLabel jLabel14 = new JLabel();
    TTextField txtIdadeMax = new TTextField(5, 1);
    TTextField txtIdadeMin = new TTextField(5, 1);
    JComboBox comboIdadeMax = new JComboBox<>(new String[]{"Anos", "Meses", "Dias"});
    JComboBox comboIdadeMin = new JComboBox<>(new String[]{"Anos", "Meses", "Dias"});
    JTextArea txtDiagnostico = new JTextArea();
    JTabbedPane jTabbedPane2 = new JTabbedPane();
    JComboBox comboSexo = new JComboBox<>(new String[]{"Ambos", "Feminino", "Masculino"});
    JComboBox comboTipoBPA = new JComboBox<>(new String[]{"Individualizado", "Consolidado"});
    JLabel jLabel6 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel12 = new JLabel();
    JPanel jPanel4 = new JPanel(new BorderLayout());
    JLabel jLabel3 = new JLabel();
    JLabel jLabel13 = new JLabel();
    JLabel jLabel16 = new JLabel();
    TTextField txtFiltro = new TTextField(50);
    TTextField txtDescricao = new TTextField(200);
    JLabel jLabel2 = new JLabel();
    JCheckBox checkProibido = new JCheckBox("Bloquear exame");
    JCheckBox checkParcial = new JCheckBox("Permitir salvar exame parcialmente");
    JTextArea txtInterferencia = new JTextArea();
    JPanel jPanel5 = new JPanel(new BorderLayout());
    TTextField txtCodigo = new TTextField(5);
    JScrollPane scrollInterferencia = new JScrollPane(txtInterferencia);
    JScrollPane scrollDiagnostico = new JScrollPane(txtDiagnostico);
    JPanel panelFundoBotao = new JPanel(new BorderLayout());
    JPanel panelBotaoEsquerdo = new JPanel(new FlowLayout());
    JButton buttonPadrao = new JButton("Definir como padrão");
    JPanel panelBotao = new JPanel(new FlowLayout(2));
    JButton buttonAdicionar = new JButton("Adicionar");
    JButton buttonRemover = new JButton("Remover");
    JButton buttonAlterar = new JButton("Alterar");
    JButton buttonSinonimo = new JButton();
    JPanel panelProibidoWeb = new JPanel();
    JButton bBuscaHist = new JButton();
    TTextField txtCodHist = new TTextField(5, 1);
    JLabel txtDescHist = new JLabel();
    JButton bOKHist = new JButton("OK");
    JButton buttonIntervalo = new JButton("Intervalo");
    JTable tableHist = new JTable();
    JPanel jPanel10 = new JPanel(gridSetor);
    JButton bBuscaSetor = new JButton();
    TTextField txtCodSetor = new TTextField(5, 1);
    TTextField txtDescSetor = new TTextField();
    JButton bOKSetor = new JButton("OK");
    JScrollPane scrollSetor = new JScrollPane();
    JTable tableSetor = new JTable() {
        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the three flag columns (2 to 4) can be edited in the grid. Code, description
            // and the "*" default marker in column 5 are set by code.
            return col >= 2 && col <= 4;
        }
    };
    JButton buttonPadraoSetor = new JButton("Definir como padrão");
    JTable tableMatCol = new JTable();
    JScrollPane scrollMatCol = new JScrollPane();
    JButton buttonCopiarDe = new JButton("Copiar exame");
    JLabel labelAmostras = new JLabel("Amostras:");
    TTextField txtAmostras = new TTextField(5, 1);
    JButton buttonAutoriza = new JButton("Autorização/Notificação");
    JLabel labelTagsResultado = new JLabel("Tags de resultado:");
    TTextField textTagsResultado = new TTextField();
    JButton buttonTagsResultado = new JButton();
    JLabel labelSOA = new JLabel("SOA:"), labelCOA = new JLabel("COA:");
    TTextField textSOA = new TTextField(10), textCOA = new TTextField(10);
    JCheckBox checkInmetro = new JCheckBox("Certificado INMETRO");
    /**
     * Columns are code, mnemonic and description. Only numeric codes are carried into material
     * data.
     */
    ModeloGridTable modeloHist = new ModeloGridTable(new String[]{"Código", "Mnemônico", "Histórico"});

    /**
     * Builds the form: loads the branch questions and the users with a web signature, places
     * fields by absolute coordinates that depend on the food business type, and wires the
     * listeners.
     */
    public void jbInit() throws Exception {
        this.setLabelDescricao("Cadastro de exames realizados");
        this.setLabelFormulario("Cadastro de exames");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_exames.jpg"));
        
        //preparamos o combo de usuario assinatura
        Statement st = Conexao.getStatement();
        
        // Any failure while loading the branch questions or the signature users leaves
        // perguntasFilial empty. The combo keeps whatever users were added before the failure.
        try {
            perguntasFilial = pegaPerguntasFilial(st);
            adicionarCampoQuantificacao = DBUtil.campoExiste(st, "examematcoleta", "emc_limitequantificacao");
            ResultSet rs = Conexao.executeQuery(st, "select usr_codigo, usr_nome, usr_assinaturaweb from "
                    + "usuario where usr_assinaturaweb is not null and usr_assinaturaweb <> '' order by usr_nome ");
            comboUsuarioWeb.removeAllItems();
            // The blank first entry lets the form have no signing user selected.
            comboUsuarioWeb.addItem("");
            while (rs.next()) {
                ObjetoUsuarioAssinatura u = new ObjetoUsuarioAssinatura(rs.getString("usr_codigo"), rs.getString("usr_nome"));
                if (rs.getString("usr_assinaturaweb") != null && !Funcoes.textoVazio(rs.getString("usr_assinaturaweb"))) {
                    String imagem64 = rs.getString("usr_assinaturaweb");
                    // A signature that fails to decode is logged, and the user is still listed,
                    // just without an image.
                    try {
                        u.setAssinatura(new ImageIcon(new Base64().decode(imagem64)));
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame: 269");
                    }
                }
                comboUsuarioWeb.addItem(u);
            }
        } catch (Exception e) {
            perguntasFilial = "";
        }
        finally {
            // Closed in finally so the statement is released whether the loading succeeded or not.
            Conexao.fecharStatement(st);
        }
        menuAutoriza.add(itemAutorizacao);
        menuAutoriza.add(itemNotificacao);
        itemAutorizacao.add(itemNovo);
        itemAutorizacao.add(itemCopiar);
        itemNotificacao.add(itemCabecalho);
        itemNotificacao.add(itemCorpo);
        itemCabecalho.add(itemVersaoNotificacaoCabecalho);
        itemCabecalho.add(itemNovoCabecalho);
        itemCabecalho.add(itemCopiarCabecalho);
        itemCorpo.add(itemVersaoNotificacaoCorpo);
        itemCorpo.add(itemNovoCorpo);
        itemCorpo.add(itemCopiarCorpo);
        // Null layout: every component on panelDados is placed only by the setBounds calls that
        // follow.
        panelDados.setLayout(null);
        txtSinonimo.setText("");
        txtSinonimo.setEditable(false);
        txtSinonimo.setFocusable(false);
        txtSinonimo.setBounds(new Rectangle(95, 47, 520, 20));
        buttonSinonimo.setText("");
        Funcoes.imagemPesquisa(buttonSinonimo);
        buttonSinonimo.setBounds(new Rectangle(615, 47, 20, 20));
        jLabel14.setBounds(new Rectangle(197, 71, 76, 20));
        jLabel14.setText("Idade Máx.:");
        txtIdadeMax.setBounds(new Rectangle(268, 69, 30, 20));
        comboIdadeMax.setBounds(new Rectangle(299, 69, 60, 20));
        jLabel13.setBounds(new Rectangle(6, 71, 74, 16));
        jLabel13.setText("Idade Mín.:");
        txtIdadeMin.setBounds(new Rectangle(95, 69, 30, 20));
        txtIdadeMin.setText("");
        comboIdadeMin.setBounds(new Rectangle(126, 69, 60, 20));
        jLabel3.setBounds(new Rectangle(365, 71, 51, 16));
        jLabel3.setText("Sexo:");
        comboSexo.setBounds(new Rectangle(403, 69, 112, 20));
        jLabel16.setBounds(new Rectangle(6, 154, 70, 14));
        jLabel16.setText("Tipo BPA:");
        comboTipoBPA.setBounds(new Rectangle(95, 154, 120, 20));
        txtDiagnostico.setText("");

        // The tab pane sits lower outside food mode to leave room for the age, sex and BPA rows.
        // Its bottom lands at 178+245=423 in food mode and 198+230=428 otherwise.
        jTabbedPane2.setBounds(new Rectangle(6, tipoFilialAlimentos ? 178 : 198, 627, tipoFilialAlimentos ? 245 : 230));
        buttonAutoriza.setMnemonic('z');

        if (Variaveis.tipoFilialPadrao.equals("A")) {
            // In food mode the copy button takes the spot of comboTipoBPA, which is not added in
            // that mode.
            buttonCopiarDe.setBounds(new Rectangle(95, 154, 130, 20));
        } else {
            buttonCopiarDe.setBounds(new Rectangle(260, 176, 150, 20));
            
        }
        buttonCopiarDe.setMnemonic('x');
        jLabel6.setText("Filtro:");
        jLabel6.setBounds(new Rectangle(6, tipoFilialAlimentos ? 112 : 113, 76, 14));
        jLabel4.setDisplayedMnemonic('R');
        jLabel4.setLabelFor(txtDescricao);
        jLabel4.setText("Descrição:");
        jLabel4.setBounds(new Rectangle(6, 29, 63, 14));
        jLabel12.setText("Sinonímia:");
        jLabel12.setBounds(new Rectangle(6, 47, 78, 21));
        txtFiltro.setToolTipText("Filtro para posterior utilização em relatórios");
        txtFiltro.setText("");
        txtFiltro.setBounds(new Rectangle(95, tipoFilialAlimentos ? 110 : 111, 540, 20));
        txtDescricao.setBounds(new Rectangle(95, 26, 540, 20));
        jLabel2.setText("Código:");
        jLabel2.setDisplayedMnemonic('d');
        jLabel2.setLabelFor(txtCodigo);
        jLabel2.setBounds(new Rectangle(6, 8, 55, 14));
        checkProibido.setToolTipText("Permite bloquear a utilização do exame");
        checkParcial.setToolTipText("<html>Permite que o exame seja salvo sem que todos os campos estejam preenchidos, <br>útil para ser utilizado com exames interfaceados</html>");

        // In food mode SOA/COA/INMETRO take the row at y 68, where the age fields would sit. Those
        // age fields are not added in that mode, so the two never overlap.
        if (tipoFilialAlimentos) {
            //Mostra SOA/COA/Protocolo Inmetro para o tipo de negócio Alimentos
            labelSOA.setBounds(new Rectangle(6, 68, 69, 20));
            labelCOA.setBounds(new Rectangle(210, 68, 69, 20));
            textSOA.setBounds(new Rectangle(95, 68, 92, 20));
            textCOA.setBounds(new Rectangle(249, 68, 80, 20));
            checkInmetro.setBounds(new Rectangle(339, 68, 160, 20));
            checkProibido.setBounds(new Rectangle(95, 134, 150, 20));
            checkParcial.setBounds(new Rectangle(245, 134, 250, 20));
            checkImportarPDF.setBounds(new Rectangle(245, 154, 200, 20));
            checkServico.setBounds(new Rectangle(563, 134, 80, 20));
            buttonTiss.setBounds(new Rectangle(483, 156, 150, 20));
        } else {
            checkProibido.setBounds(new Rectangle(95, 133, 150, 20));
            checkParcial.setBounds(new Rectangle(256, 133, 251, 20));
            checkImportarPDF.setBounds(new Rectangle(256, 154, 200, 20));
            checkServico.setBounds(new Rectangle(563, 133, 80, 20));
            buttonAutoriza.setBounds(new Rectangle(467, 154, 170, 20));
            buttonTiss.setBounds(new Rectangle(467, 176, 170, 20));
        }
        txtInterferencia.setText("");
        txtCodigo.setText("");
        txtCodigo.setBounds(new Rectangle(95, 5, 69, 20));

        labelAmostras.setBounds(new Rectangle(6, 92, 90, 16));
        txtAmostras.setBounds(new Rectangle(95, tipoFilialAlimentos ? 89 : 90, 92, 20));
        labelTagsResultado.setDisplayedMnemonic('T');
        labelTagsResultado.setBounds(new Rectangle(197, tipoFilialAlimentos ? 89 : 90, 120, 20));
        textTagsResultado.setEditable(false);
        textTagsResultado.setFocusable(false);
        textTagsResultado.setBounds(new Rectangle(317, tipoFilialAlimentos ? 89 : 90, 298, 20));
        buttonTagsResultado.setMnemonic('T');
        buttonTagsResultado.setFocusable(false);
        buttonTagsResultado.setBounds(new Rectangle(615, tipoFilialAlimentos ? 89 : 90, 20, 20));
        Funcoes.imagemPesquisa(buttonTagsResultado);
        panelMaterial.setLayout(new BorderLayout());
        buttonAlterar.setMnemonic('l');
        buttonAdicionar.setMnemonic('A');
        buttonRemover.setMnemonic('R');
        buttonPadrao.setMnemonic('p');
        panelProibidoWeb.setBorder(new TitledBorder("Proibido Web"));
        panelProibidoWeb.setPreferredSize(new Dimension(10, 100));
        panelProibidoWeb.setLayout(null);
        montaSetor();
        montaHistorico();
        txtDescSetor.setFocusable(false);
        txtDescHist.setFocusable(false);
        ScreenUtil.setBorda(new Component[]{txtDescHist}, new TitledBorder(""));
        txtDescSetor.setEditable(false);
        bBuscaSetor.setFocusable(false);
        bBuscaHist.setFocusable(false);
        painelCentral.setLayout(new BorderLayout());
        painelCentral.add(jTabbedPane1, "Center");
        jTabbedPane1.add(panelDados, "Dados cadastrais");
        jTabbedPane2.add(jPanel10, "Setores");
        jTabbedPane2.add(jPanel4, "Diagnóstico");
        jPanel4.add(scrollDiagnostico, "Center");
        jTabbedPane2.add(jPanel5, "Interferência");
        jPanel5.add(scrollInterferencia, "Center");
        jTabbedPane2.add(panelDestinoPadrao, "Destino Padrão");
        montaPanelDestinoPadrao(panelDestinoPadrao);
        scrollSetor.getViewport().add(tableSetor, null);
        panelDados.add(jLabel2, null);
        panelDados.add(txtCodigo, null);
        panelDados.add(jLabel4, null);
        panelDados.add(txtDescricao, null);
        panelDados.add(jLabel12, null);
        panelDados.add(txtSinonimo, null);
        panelDados.add(buttonSinonimo, null);
        panelDados.add(jLabel6, null);
        panelDados.add(checkParcial, null);
        panelDados.add(checkImportarPDF, null);
        panelDados.add(checkProibido, null);
        panelDados.add(checkServico, null);
        panelDados.add(txtFiltro, null);

        //Não mostra idade/sexo para o tipo de negócio Alimentos
        //INÍCIO
        if (!tipoFilialAlimentos) {
            panelDados.add(comboSexo);
            panelDados.add(jLabel3);
            panelDados.add(txtIdadeMax);
            panelDados.add(comboIdadeMax);
            panelDados.add(txtIdadeMin);
            panelDados.add(comboIdadeMin);
            panelDados.add(jLabel13);
            panelDados.add(jLabel14);
            panelDados.add(jLabel16);
            panelDados.add(comboTipoBPA);
        }
        //FIM

        panelDados.add(labelAmostras);
        panelDados.add(txtAmostras);
        panelDados.add(jTabbedPane2, null);
        panelDados.add(buttonCopiarDe);
        // Bounds for buttonAutoriza are set only outside food mode, so in food mode it stays
        // zero-sized under the null layout.
        panelDados.add(buttonAutoriza);
        panelDados.add(buttonTiss);

        //Mostra SOA/COA/Protocolo Inmetro para o tipo de negócio Alimentos
        //INÍCIO
        panelDados.add(labelSOA);
        panelDados.add(labelCOA);
        panelDados.add(textCOA);
        panelDados.add(textSOA);
        panelDados.add(checkInmetro);
        //FIM
        
        panelDados.add(labelTagsResultado);
        panelDados.add(textTagsResultado);
        panelDados.add(buttonTagsResultado);
        jTabbedPane1.add(panelMaterial, "Material coletado");
        panelMaterial.add(panelFundoBotao, "South");
        panelMaterial.add(scrollMatCol, "Center");
        panelFundoBotao.add(panelBotaoEsquerdo, "West");
        panelFundoBotao.add(panelBotao, "East");
        panelBotaoEsquerdo.add(buttonPadrao);
        panelBotao.add(buttonAdicionar);
        panelBotao.add(buttonAlterar);
        panelBotao.add(buttonRemover);
        jTabbedPane1.add(panelHistorico, "Históricos");
        jTabbedPane1.add(panelWeb, "Web");
        scrollMatCol.getViewport().add(tableMatCol, null);
        tableSetor.setModel(modeloSetor);
        tableSetor.setDefaultRenderer(Object.class, new SetorRenderer(5));
        tableSetor.setDefaultRenderer(Boolean.class, new SetorBoolean(5));
        tableHist.setModel(modeloHist);
        tableHist.setRowHeight(24);
        tableMatCol.setModel(modeloMatCol);
        tableMatCol.setDefaultRenderer(Object.class, new MaterialRenderer());
        modeloSetor.setColumnSize(new int[]{70, 0, 50, 50, 50}, tableSetor);
        modeloHist.setColumnSize(new int[]{70, 70, 0}, tableHist);
        modeloMatCol.setColumnSize(new int[]{70, 60, 0}, tableMatCol);
        montaPanelWeb();
        tableMatCol.getTableHeader().addMouseListener(modeloMatCol);
        txtDiagnostico.setWrapStyleWord(true);
        txtDiagnostico.setLineWrap(true);
        txtInterferencia.setWrapStyleWord(true);
        txtInterferencia.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(txtDiagnostico);
        ScreenUtil.montaSaidaTextArea(txtInterferencia);
        // These run after all components are added, so the initial visibility and enabled states
        // apply to the finished form.
        ocultaCopiarDe();
        controlaCampos();
        habilitaBotaoLayout();
        
        //Listener de Ação
        this.bBuscaSetor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                buscaSetor();
            }
        });

        this.bBuscaHist.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                buscaHistorico();
            }
        });
        
        this.buttonSinonimo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                adicionaSinonimo();
            }
        });

        this.buttonTagsResultado.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                configuraTagsResultado();
            }
        });

        this.tableMatCol.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(final java.awt.event.MouseEvent e) {
                habilitaBotaoLayout();
                // habilitaBotaoLayout runs first, so a double click opens the edit only when the
                // refreshed state leaves Alterar enabled.
                if (e.getClickCount() == 2 && buttonAlterar.isEnabled()) {
                    buttonAlterar.doClick();
                }
            }
        });
        
        this.tableMatCol.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(final java.awt.event.FocusEvent e) {
                habilitaBotaoLayout();
            }

            @Override
            public void focusLost(final java.awt.event.FocusEvent e) {
                habilitaBotaoLayout();
            }
        });
        
        this.txtCodigo.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(final java.awt.event.FocusEvent e) {
                // Leaving the code field loads the exam for the typed code. The copy button passes
                // the opposite pair of flags.
                buscaDadosExame(txtCodigo.getText(), true, false);
            }

            @Override
            public void focusGained(final java.awt.event.FocusEvent e) {
                // The copy button is hidden as soon as the code field gains focus.
                if (buttonCopiarDe.isVisible()) {
                    buttonCopiarDe.setVisible(false);
                }
            }
        });
        
        buttonCopiarDe.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String exame = pesquisarCopia();
                if (!Funcoes.textoVazio(exame)) {
                    buscaDadosExame(exame, false, true);
                }
            }
        });
        
        buttonAutoriza.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The popup opens just under the button, in panelDados coordinates.
                menuAutoriza.show(panelDados, buttonAutoriza.getX(), buttonAutoriza.getY()+buttonAutoriza.getHeight());
            }
        });
        buttonTiss.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ConfigurandoServicoTiss configuradorServicoTiss = ConfigurandoServicoTiss.novaInstancia(Laboratorio.getInstancia());
                configuradorServicoTiss.setEnumDespesaExame(enumDespesaExame);
                configuradorServicoTiss.setEnumMedidaExame(enumMedidaExame);
                configuradorServicoTiss.setVisible(true);
                // The TISS choices are taken only when the dialog is confirmed; cancel keeps the
                // previous values.
                if (configuradorServicoTiss.getOK()) {
                    enumDespesaExame = configuradorServicoTiss.getEnumDespesaExame();
                    enumMedidaExame = configuradorServicoTiss.getEnumMedidaExame();
                }
            }
        });
        itemNovo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String cabecalho = "";
                DialogoConfigurador configurador;
                // The dialog owner must match the top-level window: a JFrame is cast to Frame,
                // anything else to Dialog. Any other kind of ancestor would fail the cast.
                if (getTopLevelAncestor() instanceof JFrame) {
                    configurador = new DialogoConfigurador((Frame) getTopLevelAncestor(), "Configurando autorização", true, false);
                } else {
                    configurador = new DialogoConfigurador((Dialog) getTopLevelAncestor(), "Configurando autorização", true, false);
                }
                configurador.setTipoConfiguracao(0);
                configurador.setCamposBanco(Impressao.CAMPOS_INSTRUCOES);
                
                try {
                    Statement st = Conexao.getStatement();
                    StringBuilder buf = new StringBuilder("select lay_geral from layout where fil_codigo = ");
                    buf.append(Variaveis.filialPadrao);
                    buf.append(" and lay_codigo = ");
                    buf.append(ParametrosGerais.getLayCodigo());
                    ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        cabecalho = rs.getString("lay_geral");
                    }
                    rs.close();
                    Conexao.fecharStatement(st);
                
                } catch (SQLException sqlex) {
                    Funcoes.mensagem(Exame.this, "Não foi possível obter o cabeçalho geral", 1);
                    ErrorLogger.mostraMensagem(Exame.this, sqlex.getMessage(), sqlex.getStackTrace(), "Exame");
                }
                
                //Importa o cabeçalho da página do layout da filial
                if (!Funcoes.textoVazio(cabecalho) ) {
                    configurador.setAtributosDaPagina(cabecalho);
                }

                configurador.setAtributos(autorizacao);
                configurador.setVisible(true);
                
                // Cancel keeps the current autorizacao. OK with no configuration clears it to an
                // empty string.
                if (configurador.ok()) {
                    if (configurador.contemConfiguracao()) {
                        autorizacao = configurador.getAtributos();
                    } else {
                        autorizacao = "";
                    }
                }
            }});
        itemCopiar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Hashtable resultado = pesquisaAutorizacao();
                String codigo = "";
                if (resultado != null) {
                    codigo = StringUtil.textoDBEscape((String) resultado.get("exa_codigo"));
                }
                if (!Funcoes.textoVazio(codigo)) {
                    Statement st = Conexao.getStatement();
                    try {
                        if (st != null) {
                            StringBuilder buf = new StringBuilder("select exa_autorizacao from exames where fil_codigo=");
                            buf.append(Variaveis.filialPadrao);
                            // upper() on both sides makes the exam code match regardless of case.
                            buf.append(" and upper(exa_codigo)=upper(").append(codigo.trim()).append(") ");
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs != null && rs.next()) {
                                // When no exam matches, a message is shown and autorizacao keeps
                                // its current value.
                                autorizacao = rs.getString("exa_autorizacao");
                            } else {
                                Funcoes.mensagem(Exame.this, "Não foi possível copiar a autorização", 1);
                            }
                        }
                        if (st != null) {
                            st.close();
                        }
                    } catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(Exame.this, sqlex.getMessage(), sqlex.getStackTrace(), "Exame");
                    }
                }
            }
        });
        this.txtCodSetor.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(final java.awt.event.FocusEvent e) {
                if (txtCodSetor.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            StringBuilder buf = new StringBuilder("select set_descricao from setores where fil_codigo=");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and set_codigo = ");
                            // Parsing as long keeps anything but a number out of the query text.
                            // Non-numeric input lands in the catch, which shows a message and
                            // resets the form status.
                            buf.append(Long.parseLong(txtCodSetor.getText().trim()));
                            
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs.next()) {
                                txtDescSetor.setText(rs.getString("set_descricao"));
                            } else {
                                // This exact text is the "not found" marker that bOKSetor compares
                                // against before adding a row, so it must match that check word
                                // for word.
                                txtDescSetor.setText("Não cadastrado");
                            }
                            rs.close();
                        } catch (SQLException | NumberFormatException sqlex) {
                            Funcoes.mensagem(Exame.this, "Situação inesperada.\nMensagem apresentada:", 5);
                            setStatus(1);
                            controlaCampos();
                        }
                        Conexao.fecharStatement(st);
                    }
                }
            }
        });

        
        this.txtCodHist.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(final java.awt.event.FocusEvent e) {
                if (txtCodHist.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            StringBuilder buf = new StringBuilder("select his_descricao from historicos where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and his_codigo = ");
                            // Same numeric parse as for setores; a non-number goes to the catch
                            // instead of the query.
                            buf.append(Long.parseLong(txtCodHist.getText().trim()));
                            
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs.next()) {
                                txtDescHist.setText(rs.getString("his_descricao"));
                            } else {
                                // Same "not found" marker as for setores; bOKHist compares against
                                // this exact text, so both must change together.
                                txtDescHist.setText("Não cadastrado");
                            }
                            rs.close();
                        } catch (SQLException | NumberFormatException sqlex) {
                            Funcoes.mensagem(Exame.this, "Situação inesperada.\nMensagem apresentada:", 5);
                            setStatus(1);
                            controlaCampos();
                        }
                        Conexao.fecharStatement(st);
                    }
                }
            }
        });
        this.bOKSetor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                if (txtCodSetor.getText().trim().length() > 0 && !txtDescSetor.getText().equals("Não cadastrado")) {
                    int localizado = modeloSetor.localizar(0, txtCodSetor.getText());
                    // A setor code is accepted only if it is not already in column 0, or if it is
                    // the row being edited. A duplicate code clears the fields without adding
                    // anything.
                    if (localizado < 0 || (localizado > -1 && localizado == linhaSetorAlterada)) {
                        // linhaSetorAlterada above -1 means a row is being edited: OK overwrites
                        // that row's code and description and leaves edit mode. Otherwise a new
                        // row is appended.
                        if (linhaSetorAlterada > -1) {
                            modeloSetor.setValueAt(txtCodSetor.getText(), linhaSetorAlterada, 0);
                            modeloSetor.setValueAt(txtDescSetor.getText(), linhaSetorAlterada, 1);
                            linhaSetorAlterada = -1;
                        } else {
                            // New setor rows get the three flag columns set to true and an empty
                            // default marker in column 5.
                            modeloSetor.addLine(new Object[]{txtCodSetor.getText(), txtDescSetor.getText(),
                                true, true, true, ""});
                        }
                    }
                    txtCodSetor.clear();
                    txtDescSetor.clear();
                }
                // Focus goes back to the code field so the next setor can be typed right away.
                txtCodSetor.grabFocus();
            }
        });
        this.buttonPadraoSetor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                // Column 5 holds "*" on at most one row: every row is cleared first, then the
                // selected row is marked. Without a selection nothing changes.
                if (tableSetor.getSelectedRow() > -1) {
                    for (int i = 0; i < modeloSetor.getRowCount(); i++) {
                        modeloSetor.setValueAt("", i, 5);
                    }
                    modeloSetor.setValueAt("*", tableSetor.getSelectedRow(), 5);
                }
            }
        });
        this.bOKHist.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                if (txtCodHist.getText().trim().length() > 0 && !txtDescHist.getText().equals("Não cadastrado")) {
                    // Historico codes already in the grid are ignored. The mnemonic comes from the
                    // service, and any failure in that lookup is logged while the row is still
                    // added with a blank mnemonic.
                    if (modeloHist.localizar(0, txtCodHist.getText()) < 0) {
                        HistoricoService service = new HistoricoService();
                        HistoricoBean bean = null;
                        try {
                            Set hist = service.load(" where fil_codigo = " + Variaveis.filialPadrao 
                                    + " and his_codigo = " + Long.parseLong(txtCodHist.getText().trim()));
                            if (hist != null) {
                                bean = (HistoricoBean) hist.toArray()[0];
                            }
                        } catch (Exception e1) {
                            ErrorLogger.mostraMensagem(Exame.this, e1.getMessage(), e1.getStackTrace(), "Exame: 755");
                        }
                        modeloHist.addLine(new String[]{txtCodHist.getText(), bean != null ? bean.getMnemonico() : "", txtDescHist.getText()});
                    }
                    txtCodHist.setText("");
                    txtDescHist.setText("");
                }
                // Focus goes back to the historico code field for the next entry.
                txtCodHist.grabFocus();
            }
        });

        this.buttonIntervalo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                ExameHistorico exameHistorico = null;
                if (getTopLevelAncestor() instanceof JFrame) {
                    exameHistorico = new ExameHistorico((JFrame) getTopLevelAncestor());
                } else {
                    exameHistorico = new ExameHistorico((JDialog) getTopLevelAncestor());
                }
                Statement st = Conexao.getStatement();
                StringBuilder buf = new StringBuilder("");
                ResultSet rs;
                ArrayList<Object[]> historicos = new ArrayList<>();
                ArrayList<Object[]> selecionados = new ArrayList<>();
                try {
                    buf.delete(0, buf.length());
                    // Loads every historico of the current branch ordered by code. The rows
                    // already in the grid are passed to the dialog as preselected.
                    buf.append("select his_codigo, his_descricao, his_mnemonico from historicos ");
                    buf.append("where fil_codigo = ");
                    buf.append(Variaveis.filialPadrao);
                    buf.append(" order by his_codigo");
                    rs = Conexao.executeQuery(st, buf.toString());
                    historicos.clear();
                    while (rs.next()) {
                        historicos.add(new Object[]{rs.getString("his_codigo"), rs.getString("his_mnemonico"), rs.getString("his_descricao")});
                    }
                    rs.close();
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(Exame.this, ex.getMessage(), ex.getStackTrace(), "Exame");
                }

                // Closed after the catch so the statement is released on both paths.
                Conexao.fecharStatement(st);
                for (int i = 0; i < modeloHist.getRowCount(); i++) {
                    selecionados.add(new Object[]{modeloHist.getValueAt(i, 0), modeloHist.getValueAt(i, 1), modeloHist.getValueAt(i, 2)});
                }
                exameHistorico.setHistoricosSelecionados(selecionados);
                exameHistorico.setHistoricos(historicos);
                exameHistorico.setVisible(true);
                selecionados = exameHistorico.getHistoricosSelecionados();
                // The selection is applied only on OK, and then it replaces the whole Históricos
                // grid. Cancel leaves the grid as it was.
                if (exameHistorico.ok()) {
                    modeloHist.clear();
                    if (selecionados != null) {
                        for (int i = 0; i < selecionados.size(); i++) {
                            Object[] o = selecionados.get(i);
                            modeloHist.addLine(new Object[]{o[0], o[1], o[2]});
                        }
                    }
                }
            }
        });
        
        this.buttonAdicionar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                DadosModelo copia = null;
                // Copying is offered only when a material row is selected. Without a selection the
                // add dialog opens empty.
                if (tableMatCol.getSelectedRow() > -1) {
                    CopiarMaterial c = null;
                    if (getTopLevelAncestor() instanceof JFrame) {
                        c = CopiarMaterial.getNovaInstancia((JFrame) getTopLevelAncestor());
                    } else {
                        c = CopiarMaterial.getNovaInstancia((JDialog) getTopLevelAncestor());
                    }
                    if (c != null) {
                        c.setLocationRelativeTo(getTopLevelAncestor());
                        c.setVisible(true);
                        // Cancelling the copy dialog aborts the whole add; no material dialog is
                        // shown.
                        if (!c.getOK()) {
                            return;
                        }
                        int linha = tableMatCol.getSelectedRow();
                        // Option 1 copies the selected row's data. Option 2 loads another exam's
                        // material from the database. Any other choice leaves copia null.
                        if (c.getOpcaoSelecionada() == 1 && modeloMatCol.getValueAt(linha, 3) != null) {
                            DadosModelo dados = (DadosModelo) modeloMatCol.getValueAt(linha, 3);
                            copia = (DadosModelo) dados.clone();
                            // A copied material never starts as padrão, so an exam does not get a
                            // second default through copying.
                            copia.setMaterialPadrao(false);
                            copia.cloneRecipColeta(copia);
                            copia.cloneRecipTriagem(copia);
                            copia.clonePrecos(copia);
                            copia.cloneMaterialUtilizado(copia);
                            copia.cloneModelos(copia);
                            copia.clonePrincipios(copia);
                            copia.cloneConvenios(copia);
                            copia.cloneHistoricos(copia);
                            copia.cloneInterfaces(copia);
                            copia.cloneLabExternos(copia);
                            copia.clonePrazos(copia);
                            copia.cloneGrupos(copia);
                            // The copy's historicos are rebuilt from the Históricos grid, not
                            // taken from the source. Rows whose code is not numeric are skipped.
                            copia.clearHistoricos();

                            for (int i = 0; i < modeloHist.getRowCount(); i++) {
                                if (Funcoes.isNumeric((String) modeloHist.getValueAt(i, 0))) {
                                    copia.addHistoricos(Integer.parseInt((String) modeloHist.getValueAt(i, 0)),
                                            modeloHist.getValueAt(i, 1) == null ? "" : modeloHist.getValueAt(i, 1).toString(),
                                            (String) modeloHist.getValueAt(i, 2));
                                }
                            }
                            copia.setMaterialPadrao(false);

                        } else if (c.getOpcaoSelecionada() == 2 && !Funcoes.textoVazio(c.getCodigoExame()) && !Funcoes.textoVazio(c.getCodigoMaterial())) {
                            Statement st = Conexao.getStatement();
                            try {
                                // The database copy runs on its own statement, closed in finally.
                                // A failure is only logged, and the add continues without a copy.
                                copia = buscaDadosModelo(st, Variaveis.filialPadrao, c.getCodigoExame(), c.getCodigoMaterial(), true);
                                copia.setMaterialPadrao(false);
                            } catch (Exception ex) {
                                ErrorLogger.mostraMensagem(Exame.this, ex.getMessage(), ex.getStackTrace(), "Exame (725)");
                            } finally {
                                Conexao.fecharStatement(st);
                            }
                        }
                    }
                }

                MaterialColetado matCol = null;

                if (getTopLevelAncestor() instanceof JFrame) {
                    matCol = new MaterialColetado((JFrame) getTopLevelAncestor(), txtCodigo.getText(), txtDescricao.getText(), perguntasFilial);
                } else {
                    matCol = new MaterialColetado((JDialog) getTopLevelAncestor(), txtCodigo.getText(), txtDescricao.getText(), perguntasFilial);
                }

               
                if (copia != null) {
                    matCol.setDadosModelo(copia);
                }
                
                matCol.setEditando(false);
                // A blank age is sent as -1. The unit is the first letter of the combo item, so
                // "Anos", "Meses" and "Dias" become "A", "M" and "D".
                matCol.setIdade(!Funcoes.textoVazio(txtIdadeMin.getText()) ? Integer.parseInt(txtIdadeMin.getText()) : -1,
                        !Funcoes.textoVazio(txtIdadeMax.getText()) ? Integer.parseInt(txtIdadeMax.getText()) : -1,
                        ((String) comboIdadeMin.getSelectedItem()).substring(0, 1),
                        ((String) comboIdadeMax.getSelectedItem()).substring(0, 1));
                matCol.setDadosModelo(null);
                matCol.setTags(xmlTagsResultado);
                matCol.setVisible(true);
                if (matCol.isOK()) {
                    DadosModelo d = matCol.getDadosModelo();
                    // The material code in column 0 must be unique. A duplicate, or a dialog that
                    // returns no data, shows "Material já cadastrado".
                    if (d != null && modeloMatCol.localizar(0, String.valueOf(d.getCodMatCol())) < 0) {
                        modeloMatCol.addLine(new Object[]{d.getCodMatCol(), d.getAbrevMatCol(), d.getDescMatCol(), d, "1"});
                        // New rows carry the DadosModelo in column 3 and start with state "1".
                        copiaMaterial = true;
                    } else {
                        Funcoes.mensagem(Exame.this, "Material já cadastrado", 1);
                        buttonAdicionar.grabFocus();
                    }
                }
            }
        });
        this.buttonAlterar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                linhaAlterada = tableMatCol.getSelectedRow();
                if (linhaAlterada > -1) {
                    MaterialColetado matCol = null;
                    // The dialog receives the row's own DadosModelo. The clone taken just below is
                    // the snapshot that the cancel branch puts back into column 3.
                    dados = (DadosModelo) modeloMatCol.getValueAt(linhaAlterada, 3);
                    DadosModelo copia = (DadosModelo) dados.clone();
                    copia.cloneModelos(copia);
                    copia.cloneIntegracoesHospitais(copia);
                    if (getTopLevelAncestor() instanceof JFrame) {
                        matCol = new MaterialColetado((JFrame) getTopLevelAncestor(), txtCodigo.getText(), txtDescricao.getText(), perguntasFilial);
                    } else {
                        matCol = new MaterialColetado((JDialog) getTopLevelAncestor(), txtCodigo.getText(), txtDescricao.getText(), perguntasFilial);
                    }

                    // With form status 2 the material dialog opens in non-editing mode, and the
                    // row is marked "1" when confirmed.
                    if (getStatus() == 2) {
                        matCol.setEditando(false);
                    } else {
                        matCol.setEditando(true);
                    }
                    // Before the dialog opens, the row's historicos are replaced by the current
                    // Históricos grid. Non-numeric codes are skipped.
                    dados.clearHistoricos();
                    for (int i = 0; i < modeloHist.getRowCount(); i++) {
                        if (Funcoes.isNumeric((String) modeloHist.getValueAt(i, 0))) {
                            dados.addHistoricos(Integer.parseInt((String) modeloHist.getValueAt(i, 0)),
                                    modeloHist.getValueAt(i, 1) == null ? "" : modeloHist.getValueAt(i, 1).toString(),
                                    (String) modeloHist.getValueAt(i, 2));
                        }
                    }

                    matCol.setDadosModelo(dados);
                    matCol.setIdade(!Funcoes.textoVazio(txtIdadeMin.getText()) ? Integer.parseInt(txtIdadeMin.getText()) : -1,
                            !Funcoes.textoVazio(txtIdadeMax.getText()) ? Integer.parseInt(txtIdadeMax.getText()) : -1,
                            ((String) comboIdadeMin.getSelectedItem()).substring(0, 1),
                            ((String) comboIdadeMax.getSelectedItem()).substring(0, 1));

                    
                    matCol.setTags(xmlTagsResultado);
                    matCol.setVisible(true);
                    if (matCol.isOK() && linhaAlterada > -1) {
                        DadosModelo d = matCol.getDadosModelo();
                        if (d != null) {
                            // A material may not be both proibido and padrão. When an edit
                            // produces both, padrão is cleared and the user is warned instead of
                            // rejecting the edit.
                            if (d.getMaterialProibido() && d.getMaterialPadrao()) {
                                Funcoes.mensagem(Exame.this, "O material está marcado como Proibido\ne também está definido como material padrão.\nO material será desmarcado como padrão.",
                                        2);
                                d.setMaterialPadrao(false);
                            }

                            d.setAlterado(true);
                            modeloMatCol.setValueAt(d.getCodMatCol(), linhaAlterada, 0);
                            modeloMatCol.setValueAt(d.getAbrevMatCol(), linhaAlterada, 1);
                            modeloMatCol.setValueAt(d.getDescMatCol(), linhaAlterada, 2);
                            modeloMatCol.setValueAt(d, linhaAlterada, 3);
                            // Column 4 tracks each material row's change state. Rows added here
                            // get "1". An existing row that is edited or toggled gets "2", but a
                            // row already at "1" is never lowered to "2".
                            if (getStatus() == 2) {
                                modeloMatCol.setValueAt("1", linhaAlterada, 4);
                            } else if (!modeloMatCol.getValueAt(linhaAlterada, 4).toString().equals("1")) {
                                modeloMatCol.setValueAt("2", linhaAlterada, 4);
                            }
                        }
                    } else {
                        // Cancel or an empty result restores the snapshot taken before the dialog
                        // opened, so changes the dialog made to the shared object are dropped.
                        dados = copia;
                        modeloMatCol.setValueAt(dados, linhaAlterada, 3);
                    }
                    linhaAlterada = -1;
                }
            }
        });
        // Removal works by material code, not by row index. Each selected code goes into
        // listaExcluidos, then every queued code still present in the grid is found and removed.
        this.buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                if (tableMatCol.getSelectedRows().length > -1) {
                    if (Funcoes.mensagem(
                            Exame.this,
                            "Deseja excluir o registro selecionado?",
                            4) == 0) {
                        
                        int[] selecao = tableMatCol.getSelectedRows();
                        int linha;
                        
                        for (int i : selecao) {
                            // listaExcluidos keeps the codes of materials removed in this session.
                            listaExcluidos.add(modeloMatCol.getValueAt(i, 0).toString());
                            for (String mat : listaExcluidos) {
                                linha = modeloMatCol.localizar(0, mat);
                                if(linha > -1) {
                                    DadosModelo dados = (DadosModelo) modeloMatCol.getValueAt(linha, 3);
                                    // A material related to an external laboratory is refused with
                                    // a message, and the scan over queued codes stops there for
                                    // this selection entry.
                                    boolean isRelacionamento = dados.getLabExternos(0) != null;

                                    if (isRelacionamento) {
                                        Funcoes.mensagem(Exame.this, "Não é possivel excluir esse material, pois há relacionamento com laboratório externo",
                                                2);
                                        listaExcluidos.remove(0);
                                        break;
                                    } 
                                    else {
                                        modeloMatCol.removeLine(linha);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        this.buttonPadrao.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                linhaAlterada = tableMatCol.getSelectedRow();
                if (linhaAlterada > -1) {
                    DadosModelo dados = (DadosModelo) modeloMatCol.getValueAt(linhaAlterada, 3);
                    // Blocks only switching padrão on for a proibido material. Switching padrão
                    // off is still allowed, matching the rule kept in Alterar.
                    if (!dados.getMaterialPadrao() && dados.getMaterialProibido()) {
                        Funcoes.mensagem(Exame.this, "O material selecionado está marcado como Proibido.\nNão é permitido marcar como material padrão.",
                                1);
                        return;
                    }
                    dados.setMaterialPadrao(!dados.getMaterialPadrao());

                    alteraMaterialPadrao(linhaAlterada);

                    // Same column 4 rule as in Alterar: only a row not already marked "1" becomes
                    // "2", so a material added in this session stays "1".
                    if (!modeloMatCol.getValueAt(linhaAlterada, 4).toString().equals("1")) {
                        modeloMatCol.setValueAt("2", linhaAlterada, 4);
                    }
                    tableMatCol.repaint();
                    linhaAlterada = -1;
                }
            }
        });
        this.tableSetor.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(final java.awt.event.KeyEvent e) {
                // Delete removes the selected setor only after the confirmation returns 0. Space,
                // like a double click, opens the selected row for editing.
                if (tableSetor.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (Funcoes.mensagem(Exame.this, "Deseja excluir o registro selecionado?",
                            4) == 0) {
                        modeloSetor.removeLine(tableSetor.getSelectedRow());
                    }
                } else if (tableSetor.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE) {
                    alteraSetor(tableSetor.getSelectedRow());
                }
            }
        });
        this.tableSetor.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(final java.awt.event.MouseEvent e) {
                if (e.getClickCount() == 2 && (tableSetor.getSelectedRow() > -1)) {
                    alteraSetor(tableSetor.getSelectedRow());
                }
            }
        });
        this.tableHist.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(final java.awt.event.KeyEvent e) {
                // Delete removes the selected historico only after the confirmation returns 0.
                if (tableHist.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (Funcoes.mensagem(Exame.this, "Deseja excluir o registro selecionado?",
                            4) == 0) {
                        modeloHist.removeLine(tableHist.getSelectedRow());
                    }
                }
            }
        });

        // Checking or unchecking checkServico refreshes the TISS button through controlaBotaoTiss.
        this.checkServico.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controlaBotaoTiss();
            }
        });

        //Montagem dos listeners
        montaListener();
    }
}
