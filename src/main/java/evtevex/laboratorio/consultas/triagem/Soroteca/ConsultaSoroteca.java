/*
 * Swing screen that looks up serum-bank tubes by label, by requisition or by patient and shows the
 * rack where a chosen tube is stored. The constructor wires the inputs so that requisition,
 * patient and label lookups fill the shared state pacienteAux and requisicaoSelecionada, and
 * controlarCampos then enables only the inputs that still fit that state. Filtrar picks one of
 * carregaTubos, carregaTubosRequisicao or carregaTubosPaciente; each loads tubes through TuboDao,
 * drops incomplete ones and passes the rest to preencheDadosTubos, which fills the grid. Selecting
 * a grid row hands that tube and every listed tube to the inner SorotecaBasica panel, which draws
 * the rack with the tubes at the same location. Inputs are enabled only while getStatus() is 2,
 * which novo sets and cancelar replaces with 1.
 */
package evtevex.laboratorio.consultas.triagem.Soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.soroteca.jtabuleiro.JTabuleiro;
import evtevex.laboratorio.triagem.soroteca.util.Tubo;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainer;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainerJList;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainerJTabuleiro;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;
import evtevex.service.cadastro.PacienteService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tela para consultar os tubos armazenados na soroteca.
 */
public class ConsultaSoroteca extends FrmCadPadrao {

    /**
     * Search buttons for the patient, the requisition and the two filial fields; each related text
     * field triggers its button with F2.
     */
    private final JButton buttonPaciente = new JButton();
    private final JButton buttonRequisicao = new JButton();
    private final JButton buttonFiltrar = new JButton("Filtrar");
    private final JButton buttonBuscarFilialPaciente = new JButton();
    private final JButton buttonBuscarFilialRequisicao = new JButton();
    /**
     * Grid of found tubes; its model keeps the Tubo object in a third column named Objeto that is
     * hidden from the view, so rows are read back through the model instead of the table columns.
     */
    private JTable tableEtiquetas = null;
    private ModeloGridTable modelEtiquetas = null;
    private JScrollPane scrollEtiquetas = null;
    private final JLabel labelNomePaciente = new JLabel();
    private final JLabel labelPaciente = new JLabel();
    private final JLabel labelRequisicao = new JLabel();
    private final JLabel labelEtiqueta = new JLabel();
    private final JLabel labelFilialRequisicao = new JLabel();
    private final JLabel labelFilialPaciente = new JLabel();
    /**
     * Right-hand side of the split pane; it is cleared before each filter and redrawn from the
     * selected grid row.
     */
    private final SorotecaBasica panelSoroteca = new SorotecaBasica();
    private JSplitPane splitSoroteca = null;
    private final TTextField textPaciente = new TTextField(10, TTextField.INTEIRO);
    private final TTextField textRequisicao = new TTextField(12, TTextField.INTEIRO);
    private final TTextField textEtiqueta = new TTextField(12, TTextField.INTEIRO);
    private final TTextField textFilialRequisicao = new TTextField(5, TTextField.INTEIRO);
    private final TTextField textFilialPaciente = new TTextField(5, TTextField.INTEIRO);
    private final JPanel panelLegenda = new JPanel();
    /**
     * Patient resolved by the patient field, the patient search, a requisition lookup or a label
     * lookup; while non-null it locks the patient and label inputs in controlarCampos and supplies
     * filial and code to the patient-based filter.
     */
    PacienteVO pacienteAux = null;
    /**
     * Set once a requisition is chosen through its search button or by leaving the requisition
     * field with a value that processarNumeroTubo accepts; it makes Filtrar load by requisition
     * and disables the label field. limparCampos, or emptying the requisition field, clears it.
     */
    boolean requisicaoSelecionada = false;

    /**
     * Construtor padrão.
     */
    public ConsultaSoroteca() {
        // Builds the widgets, wires their listeners, lays out painelCentral and ends with
        // controlarCampos, so the initial enabling follows whatever status the superclass holds at
        // that point.
        super();
        setLabelFormulario("Soroteca");
        setLabelDescricao("Consulta de armazenamento de tubos");
        setIcone(ImagemUtils.carregaImagemEvtevex("consultas/soroteca.jpg"));

        ScreenUtil.setBorda(new JLabel[]{labelNomePaciente}, new TitledBorder(""));

        // Removendo os botões que não seão utilizados
        botaoCancelar.setVisible(false);
        botaoEditar.setVisible(false);
        botaoSalvar.setVisible(false);
        botaoExcluir.setVisible(false);

        // Objetos do painel central
        painelCentral.setLayout(new GridBagLayout());
        labelRequisicao.setText("Requisição:");
        labelRequisicao.setDisplayedMnemonic('R');
        labelRequisicao.setLabelFor(textRequisicao);

        labelPaciente.setText("Paciente:");
        labelPaciente.setDisplayedMnemonic('P');
        labelPaciente.setLabelFor(textPaciente);

        labelEtiqueta.setText("Etiqueta:");
        labelEtiqueta.setDisplayedMnemonic('E');
        labelEtiqueta.setLabelFor(textEtiqueta);

        labelFilialRequisicao.setText("Filial:");
        labelFilialPaciente.setText("Filial:");

        // O text field da filial da requisição
        Dimension d = new Dimension(50, 20);
        textFilialRequisicao.setPreferredSize(d);
        textFilialRequisicao.setMinimumSize(d);
        textFilialRequisicao.setMaximumSize(d);
        // Both filial fields start with the default filial; limparCampos never resets them, so
        // they keep their last value across novo and cancelar.
        textFilialRequisicao.setText(Variaveis.filialPadrao);
        textFilialRequisicao.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_F2) {
                    buttonBuscarFilialRequisicao.doClick();
                }
            }
        });

        // O text field da filial do paciente
        textFilialPaciente.setPreferredSize(d);
        textFilialPaciente.setMinimumSize(d);
        textFilialPaciente.setMaximumSize(d);
        textFilialPaciente.setText(Variaveis.filialPadrao);
        textFilialPaciente.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_F2) {
                    buttonBuscarFilialPaciente.doClick();
                }
            }
        });

        // Os botões de pesquisa da filial 
        buttonBuscarFilialRequisicao.setPreferredSize(d = new Dimension(20, 20));
        buttonBuscarFilialRequisicao.setMinimumSize(d);
        buttonBuscarFilialRequisicao.setMaximumSize(d);
        // Non-focusable search buttons are skipped by Tab, so keyboard traversal moves between the
        // text fields only and the buttons are reached by click or by F2.
        buttonBuscarFilialRequisicao.setFocusable(false);
        buttonBuscarFilialRequisicao.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // A null search result leaves the filial field unchanged; focus returns to the
                // field either way.
                Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);
                if (resultado != null) {
                    textFilialRequisicao.setText(resultado.get("fil_codigo").toString());
                }
                ScreenUtil.requisitarFoco(textFilialRequisicao);
            }
        });

        buttonBuscarFilialPaciente.setPreferredSize(d);
        buttonBuscarFilialPaciente.setMinimumSize(d);
        buttonBuscarFilialPaciente.setMaximumSize(d);
        buttonBuscarFilialPaciente.setFocusable(false);
        buttonBuscarFilialPaciente.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);
                if (resultado != null) {
                    textFilialPaciente.setText(resultado.get("fil_codigo").toString());
                }
                ScreenUtil.requisitarFoco(textFilialPaciente);
            }
        });
        Funcoes.imagemPesquisa(buttonBuscarFilialRequisicao);
        Funcoes.imagemPesquisa(buttonBuscarFilialPaciente);

        // Botão de pesquisa do paciente
        d = new Dimension(100, 20);
        buttonPaciente.setFocusable(false);
        buttonPaciente.setMinimumSize(d = new Dimension(20, 20));
        buttonPaciente.setPreferredSize(d);
        Funcoes.imagemPesquisa(buttonPaciente);
        buttonPaciente.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The patient search is scoped to a filial, so an empty patient filial stops here
                // with a warning before any search runs.
                if (Funcoes.textoVazio(textFilialPaciente)) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Selecione a filial do paciente.", JOptionPane.WARNING_MESSAGE);
                    textFilialPaciente.grabFocus();
                    return;
                }
                PacienteVO paciente = new PacienteVO();
                // A null result keeps the previous pacienteAux and field values; controlarCampos
                // still runs at the end of the handler.
                paciente = (PacienteVO) new PacienteService().pesquisaVO(Laboratorio.getInstancia(), paciente, "Pesquisando Pacientes", false, textFilialPaciente.getText());
                if (paciente != null) {
                    pacienteAux = paciente;
                    textPaciente.setText(paciente.getCodigo().toString());
                    labelNomePaciente.setText(paciente.getNome());
                    // After this, controlarCampos disables the patient field because pacienteAux
                    // is set, so focus is moved to Filtrar first.
                    if (textPaciente.isEnabled() && textPaciente.isFocusable()) {
                        ScreenUtil.requisitarFoco(buttonFiltrar);
                    }
                }

                controlarCampos();
            }
        });

        // Botão de pesquisa da requisição
        buttonRequisicao.setFocusable(false);
        buttonRequisicao.setMinimumSize(d);
        buttonRequisicao.setPreferredSize(d);
        Funcoes.imagemPesquisa(buttonRequisicao);
        buttonRequisicao.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The search uses the typed requisition filial, or the default filial when that
                // field is empty.
                Hashtable hash = Pesquisas.requisicao(Laboratorio.getInstancia(), (Funcoes.textoVazio(textFilialRequisicao) ? Variaveis.filialPadrao : textFilialRequisicao.getText()), false, false, false);

                if (hash != null) {
                    // The flag is set as soon as a requisition is picked, even if the patient
                    // lookup below fails, so Filtrar will still load by requisition.
                    requisicaoSelecionada = true;
                    textRequisicao.setText(hash.get("req_codigo").toString());
                    try {
                        // A filial é digitada pelo usuário; só valores numéricos entram no SQL
                        String sql = "select fil_codigo, pac_codigo from requisicao where fil_codigo = " + Long.parseLong(Funcoes.textoVazio(textFilialRequisicao) ? Variaveis.filialPadrao : textFilialRequisicao.getText().trim()) + " and req_codigo = " + hash.get("req_codigo");
                        // Only the first row is read; pac_codigo and fil_codigo are read as
                        // strings and passed straight to PacienteService.getVO.
                        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql);
                        if (rs.next()) {
                            String pac_codigo = rs.getString("pac_codigo");
                            String fil_codigo = rs.getString("fil_codigo");

                            pacienteAux = (PacienteVO) new PacienteService().getVO(fil_codigo, pac_codigo);
                        }
                    } catch (Exception e1) {
                        // A failure here is reported but the requisition stays selected, and
                        // pacienteAux keeps whatever it held before the click.
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar dados do paciente da requisição.\n" + e1.getMessage(), e1.getStackTrace());
                    }

                    // Fills the patient section from pacienteAux so the screen shows whose
                    // requisition it is; controlarCampos then locks those inputs.
                    if (pacienteAux != null) {
                        textFilialPaciente.setText(pacienteAux.getFilial().getCodigo().toString());
                        textPaciente.setText(pacienteAux.getCodigo().toString());
                        labelNomePaciente.setText(pacienteAux.getNome());
                    }
                }

                controlarCampos();
                ScreenUtil.requisitarFoco(buttonFiltrar);
            }
        });

        labelNomePaciente.setMinimumSize(d);
        labelNomePaciente.setPreferredSize(d);

        textRequisicao.setMinimumSize(d = new Dimension(100, 20));
        textRequisicao.setPreferredSize(d);
        // O campo requisição permite a digitação do código
        // ou o número do código de barras
        textRequisicao.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_F2) {
                    buttonRequisicao.doClick();
                }
            }
        });

        textRequisicao.addFocusListener(new java.awt.event.FocusListener() {
            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                // Emptying the field undoes a previous requisition selection and clears the
                // patient shown; if no requisition was selected, nothing is reset.
                if (Funcoes.textoVazio(textRequisicao.getText())) {
                    if (requisicaoSelecionada) {
                        requisicaoSelecionada = false;
                        textPaciente.setText("");
                        labelNomePaciente.setText("");
                        pacienteAux = null;
                    }
                } else if (processarNumeroTubo()) {
                    Integer codigoFilial = Integer.parseInt(Funcoes.textoVazio(textFilialRequisicao.getText()) ? Variaveis.filialPadrao : textFilialRequisicao.getText());
                    Integer codigoRequisicao = Integer.parseInt(Funcoes.textoVazio(textRequisicao.getText()) ? Variaveis.filialPadrao : textRequisicao.getText());
                    buscaDadosPacienteRequisicao(codigoFilial, codigoRequisicao);
                    requisicaoSelecionada = true;
                }
                controlarCampos();
            }

            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
            }
        });

        // Se digitou algum texto de requisição, não pode digitar a etiqueta
        textRequisicao.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent e) {
                // Runs on every typed key, so clearing the field re-enables the label and patient
                // inputs; on focus loss controlarCampos applies the full rules.
                if (Funcoes.textoVazio(textRequisicao)) {
                    textEtiqueta.setEnabled(true);
                    textPaciente.setEnabled(true);
                    buttonPaciente.setEnabled(true);
                } else {
                    textEtiqueta.setEnabled(false);
                    textPaciente.setEnabled(false);
                    buttonPaciente.setEnabled(false);
                }
            }
        });

        // CAMPO PACIENTE
        textPaciente.setMinimumSize(d);
        textPaciente.setPreferredSize(d);
        textPaciente.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_F2) {
                    buttonPaciente.doClick();
                    controlarCampos();
                }
            }
            
            @Override
            public void keyTyped(java.awt.event.KeyEvent e) {
                // Mirror of the requisition rule: any patient text locks the label and requisition
                // inputs, and clearing it frees them.
                if (Funcoes.textoVazio(textPaciente)) {
                    textEtiqueta.setEnabled(true);
                    textRequisicao.setEnabled(true);
                    buttonRequisicao.setEnabled(true);
                } else {
                    textEtiqueta.setEnabled(false);
                    textRequisicao.setEnabled(false);
                    buttonRequisicao.setEnabled(false);
                }
            }
        });

        textPaciente.addFocusListener(new java.awt.event.FocusListener() {
            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                // An empty field drops the resolved patient; otherwise the patient is looked up by
                // the patient filial, or by the default filial when that is empty.
                if (Funcoes.textoVazio(textPaciente.getText())) {
                    pacienteAux = null;
                    labelNomePaciente.setText("");
                    controlarCampos();
                } else {
                    try {
                        pacienteAux = (PacienteVO) new PacienteService().getVO(Funcoes.textoVazio(textFilialPaciente) ? Variaveis.filialPadrao : textFilialPaciente.getText(), textPaciente.getText());
                        if (pacienteAux != null) {
                            labelNomePaciente.setText(pacienteAux.getNome());
                            ScreenUtil.requisitarFoco(buttonFiltrar);
                            controlarCampos();
                        } else {
                            // Unknown code: getVO returned null, so pacienteAux is now null, the
                            // name shows Não cadastrado and the text is selected with focus kept
                            // so it can be retyped.
                            labelNomePaciente.setText("Não cadastrado");
                            if (textPaciente.isEnabled() && textPaciente.isFocusable()) {
                                textPaciente.selectAll();
                                ScreenUtil.requisitarFoco(textPaciente);
                            }
                        }
                    } catch (Exception e1) {
                        // A lookup exception is shown as a not-found warning; pacienteAux keeps
                        // the value it had before the call because the assignment never happened.
                        Funcoes.mensagem(ConsultaSoroteca.this, "Paciente não localizado.", JOptionPane.WARNING_MESSAGE);
                        labelNomePaciente.setText("Não cadastrado");
                        if (textPaciente.isEnabled() && textPaciente.isFocusable()) {
                            ScreenUtil.requisitarFoco(textPaciente);
                        }
                    }

                }

                controlarCampos();
            }

            @Deprecated
            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
            }
        });

        // campo etiqueta
        textEtiqueta.setMinimumSize(d = new Dimension(130, 20));
        textEtiqueta.setPreferredSize(d);
        textEtiqueta.addFocusListener(new java.awt.event.FocusListener() {
            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                // The label lookup runs only when focus leaves toward the requisition filial
                // field, the next input in the layout (for example with Tab); leaving toward any
                // other component, such as a click on Filtrar, skips it.
                if (!Funcoes.textoVazio(textEtiqueta.getText())) {
                    if (e.getOppositeComponent() == textFilialRequisicao) {
                        buscaDadosEtiqueta(textEtiqueta.getText());
                    }
                }
            }

            @Deprecated
            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
            }
        });

        // Read-only three-column model; the third column holds the Tubo itself so a selected row
        // can be traced back to its tube.
        modelEtiquetas = new ModeloGridTable(new String[]{"Etiqueta", "Data Req.", "Objeto"}) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Column classes by index: 0 String, 1 Date, 2 Tubo.
                Object[] classes = new Object[]{String.class, java.util.Date.class, Tubo.class};
                return (Class) classes[columnIndex];
            }

            // A structure change lets the JTable rebuild its columns from the model, which brings
            // Objeto back, so it is hidden again; getColumn throws IllegalArgumentException when
            // Objeto is already absent, and that is ignored. The table is still null while this
            // model is being created.
            @Override
            public void fireTableStructureChanged() {
                super.fireTableStructureChanged();
                try {
                    if (tableEtiquetas != null) {
                        tableEtiquetas.removeColumn(tableEtiquetas.getColumn("Objeto"));
                    }
                } catch (IllegalArgumentException e) {
                }
            }

            // The model also listens to header clicks (registered below); after the inherited
            // handling runs, Objeto is hidden again in case that handling restored it.
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                try {
                    tableEtiquetas.removeColumn(tableEtiquetas.getColumn("Objeto"));
                } catch (IllegalArgumentException e1) {
                }
            }
        };

        tableEtiquetas = new JTable(modelEtiquetas);
        tableEtiquetas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events are ignored while the selection is still changing, so the
                // rack is redrawn once per final selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                if (tableEtiquetas.getSelectedRow() >= 0) {
                    // Collects the tube from every model row, not only the selected one, so the
                    // rack can show all listed tubes that share the selected tube's location;
                    // findColumn works on the model, where Objeto still exists.
                    ArrayList<Tubo> listaTubos = new ArrayList<Tubo>();
                    for (int i = 0; i < modelEtiquetas.getRowCount(); i++) {
                        listaTubos.add((Tubo)modelEtiquetas.getValueAt(i, modelEtiquetas.findColumn("Objeto")));
                    }
                    panelSoroteca.setTubo((Tubo) modelEtiquetas.getValueAt(tableEtiquetas.getSelectedRow(), modelEtiquetas.findColumn("Objeto")), listaTubos);
                    
                }
            }
        });
        tableEtiquetas.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }
        });

        buttonFiltrar.setMinimumSize(d = new Dimension(80, 20));
        buttonFiltrar.setPreferredSize(d = new Dimension(80, 20));
        buttonFiltrar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The rack is cleared first, so a search that finds nothing leaves it empty.
                panelSoroteca.limpar();

                SplashMensagem msg = new SplashMensagem();
                msg.mostrar("Aguarde, buscando tubos...");

                // Order of sources: a typed label wins, then a selected requisition, then
                // pacienteAux; controlarCampos enables Filtrar only when requisicaoSelecionada is
                // true or pacienteAux is set.
                if (!Funcoes.textoVazio(textEtiqueta)) {
                    carregaTubos(textEtiqueta.getText());
                } else if (requisicaoSelecionada) {
                    carregaTubosRequisicao(Integer.parseInt(Funcoes.textoVazio(textFilialRequisicao) ? Variaveis.filialPadrao : textFilialRequisicao.getText()), Integer.parseInt(textRequisicao.getText()));
                } else {
                    carregaTubosPaciente(pacienteAux.getFilial().getCodigo(), pacienteAux.getCodigo());
                }

                // Selecting row 0 fires the selection listener, which draws the first tube's rack
                // without a click.
                if (modelEtiquetas.getRowCount() > 0 && tableEtiquetas.isEnabled() && tableEtiquetas.isFocusable()) {
                    ScreenUtil.requisitarFoco(tableEtiquetas);
                    tableEtiquetas.getSelectionModel().setSelectionInterval(0, 0);
                }

                msg.apagar();
            }
        });

        // configurando tabela
        modelEtiquetas.setColumnSize(new int[]{0, 80, 0}, tableEtiquetas);
        // Header clicks reach the model's mouseClicked, which hides Objeto again afterwards.
        tableEtiquetas.getTableHeader().addMouseListener(modelEtiquetas);
        // Hides the Tubo column from the view only; the model keeps it, so getValueAt with
        // findColumn("Objeto") still returns the tube.
        tableEtiquetas.removeColumn(tableEtiquetas.getColumn("Objeto"));

        scrollEtiquetas = new JScrollPane(tableEtiquetas);
        scrollEtiquetas.setBorder(BorderFactory.createTitledBorder("Etiquetas"));
        scrollEtiquetas.setMinimumSize(new Dimension(200, 20));
        scrollEtiquetas.setPreferredSize(new Dimension(200, 20));

        splitSoroteca = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollEtiquetas, panelSoroteca);

        buttonFiltrar.setMnemonic('i');

        // construindo a tela
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 0, 0, 1);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        painelCentral.add(labelEtiqueta, c);
        c.insets = new Insets(1, 0, 0, 0);
        c.gridx++;
        c.gridwidth = 3;
        painelCentral.add(textEtiqueta, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.insets = new Insets(1, 0, 0, 1);
        painelCentral.add(labelFilialRequisicao, c);
        c.insets = new Insets(1, 0, 0, 0);
        c.gridx++;
        painelCentral.add(textFilialRequisicao, c);
        c.gridx++;
        painelCentral.add(buttonBuscarFilialRequisicao, c);

        c.gridx++;
        c.insets = new Insets(1, 20, 0, 0);
        painelCentral.add(labelRequisicao, c);
        c.insets = new Insets(1, 0, 0, 0);
        c.gridx++;
        painelCentral.add(textRequisicao, c);
        c.gridx++;
        painelCentral.add(buttonRequisicao, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = new Insets(1, 0, 1, 1);
        painelCentral.add(labelFilialPaciente, c);
        c.insets = new Insets(1, 0, 0, 0);
        c.gridx++;
        painelCentral.add(textFilialPaciente, c);
        c.gridx++;
        painelCentral.add(buttonBuscarFilialPaciente, c);
        c.gridx++;

        c.insets = new Insets(1, 20, 0, 0);
        painelCentral.add(labelPaciente, c);
        c.insets = new Insets(1, 0, 0, 0);
        c.gridx++;
        painelCentral.add(textPaciente, c);
        c.gridx++;
        painelCentral.add(buttonPaciente, c);
        c.gridx++;

        // The name label is the only cell in row 2 with horizontal weight, so it absorbs extra
        // width and Filtrar stays at the right end.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        painelCentral.add(labelNomePaciente, c);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.insets = new Insets(1, 0, 1, 1);
        c.gridx++;
        painelCentral.add(buttonFiltrar, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 8;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;

        painelCentral.add(splitSoroteca, c);
        c.gridy++;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        montaPanelLegenda(panelLegenda);
        painelCentral.add(panelLegenda, c);

        modelEtiquetas.ordenarColunaSemTrocarSentido(modelEtiquetas.findColumn("Etiqueta"));

        controlarCampos();
    }

    /**
     * Passes the requisition filial and requisition fields to the inherited two-argument
     * processarNumeroTubo; the requisition focus listener uses its boolean result to decide
     * whether to load the patient.
     */
    private boolean processarNumeroTubo() {
        return processarNumeroTubo(textFilialRequisicao, textRequisicao);
    }

    /**
     * Fills the given panel with the colour legend: a swatch in JTabuleiro.COR_PREENCHIDA labelled
     * Tubo OK, a blank label, a swatch in COR_PREENCHIDA_VENCIDO labelled Tubo Vencido, and a
     * final empty label with weight 1 that takes the spare width so the items stay at the left. A
     * layout other than GridBagLayout is replaced first.
     */
    public static void montaPanelLegenda(JPanel pnlLegenda) {
        if (pnlLegenda == null) {
            pnlLegenda = new JPanel(new GridBagLayout());
        } else {
            if (!(pnlLegenda.getLayout() instanceof GridBagLayout)) {
                pnlLegenda.setLayout(new GridBagLayout());
            }
        }

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;

        JPanel pnlCorLegenda = new JPanel();
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(JTabuleiro.COR_PREENCHIDA);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        // gridx is incremented before each add, so column 0 stays empty and the first swatch sits
        // in column 1.
        c.gridx++;
        pnlLegenda.add(pnlCorLegenda, c);

        JLabel lblLegenda = new JLabel("Tubo OK");
        // Legend text keeps the label's own font name at plain 10 point.
        Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        pnlLegenda.add(lblLegenda, c);
        c.gridx++;
        pnlLegenda.add(new JLabel("  "), c);

        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(JTabuleiro.COR_PREENCHIDA_VENCIDO);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        pnlLegenda.add(pnlCorLegenda, c);

        lblLegenda = new JLabel("Tubo Vencido");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        pnlLegenda.add(lblLegenda, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        pnlLegenda.add(new JLabel(""), c);
    }

    /**
     * Loads the patient that owns the given requisition and fills the patient section, moving
     * focus to Filtrar. When no patient comes back, the warning depends on whether the patient
     * field already has text (buscaDadosEtiqueta fills it beforehand), and focus returns to the
     * requisition field with its text selected.
     */
    private void buscaDadosPacienteRequisicao(int codigoFilial, int codigoRequisicao) {
        try {
            // pacienteAux is overwritten here, with null when nothing is found, so a previously
            // resolved patient is dropped.
            pacienteAux = new PacienteService().getPacienteRequisicao(String.valueOf(codigoFilial), String.valueOf(codigoRequisicao));
            if (pacienteAux != null) {
                textFilialPaciente.setText(pacienteAux.getFilial().getCodigo().toString());
                textPaciente.setText(pacienteAux.getCodigo().toString());
                labelNomePaciente.setText(pacienteAux.getNome());
                controlarCampos();
                if (buttonFiltrar.isEnabled() && buttonFiltrar.isFocusable()) {
                    ScreenUtil.requisitarFoco(buttonFiltrar);
                }
            } else {
                if (!Funcoes.textoVazio(textPaciente)) {
                    Funcoes.mensagem(this, "Paciente não localizado.", JOptionPane.WARNING_MESSAGE);
                } else {
                    Funcoes.mensagem(this, "Requisição não localizada.", JOptionPane.WARNING_MESSAGE);
                }

                if (textRequisicao.isEnabled() && textRequisicao.isFocusable()) {
                    textRequisicao.selectAll();
                    ScreenUtil.requisitarFoco(textRequisicao);
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar os dados da requisição.\n" + e.getMessage(), e.getStackTrace());
            if (textRequisicao.isEnabled() && textRequisicao.isFocusable()) {
                textRequisicao.selectAll();
                ScreenUtil.requisitarFoco(textRequisicao);
            }
        }
    }

    /**
     * Resolves the label in the label field: the first tube returned supplies the requisition
     * filial, requisition code and patient code, and buscaDadosPacienteRequisicao then loads the
     * patient. A null list is reported as a wrong label; an empty list or a null first element as
     * no tubes in the serum bank.
     */
    private void buscaDadosEtiqueta(String etiqueta) {
        List<Tubo> tubos = null;
        try {
            new TuboDao();
            tubos = TuboDao.carregaTubosConsulta(textEtiqueta.getText(), false, true);
            if (tubos != null) {
                if (!tubos.isEmpty() && tubos.get(0) != null) {
                    textFilialRequisicao.setText(String.valueOf(tubos.get(0).getFilial().getCodigo()));
                    textRequisicao.setText(String.valueOf(tubos.get(0).getCodigoRequisicaoEtiqueta()));
                    textPaciente.setText(String.valueOf(tubos.get(0).getPaciente().getCodigo()));
                    buscaDadosPacienteRequisicao(tubos.get(0).getFilial().getCodigo(), tubos.get(0).getCodigoRequisicaoEtiqueta());
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Os tubos associados à etiqueta não foram encontrados na soroteca.", JOptionPane.WARNING_MESSAGE);
                }
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Etiqueta incorreta.", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados da etiqueta.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * método utilizado para habilitar ou desabilitar campos da tela
     */
    private void controlarCampos() {
        // Status 2 is the editing state set by novo; under any other status every input below
        // except Novo and Fechar is disabled.
        boolean habilita = getStatus() == 2;

        botaoNovo.setEnabled(true);
        botaoFechar.setEnabled(true);
        // Requisition and patient exclude each other: the requisition side (field, search button,
        // filial) is open only while the patient text is empty, and the patient side only while
        // the requisition text is empty; the patient field and its filial also need pacienteAux to
        // be null.
        textRequisicao.setEnabled(habilita && Funcoes.textoVazio(textPaciente.getText()));
        buttonRequisicao.setEnabled(habilita && Funcoes.textoVazio(textPaciente.getText()));
        textPaciente.setEnabled(habilita && Funcoes.textoVazio(textRequisicao.getText()) && pacienteAux == null);
        buttonPaciente.setEnabled(habilita && Funcoes.textoVazio(textRequisicao.getText()));
        // The label field is open only before any patient or requisition has been chosen.
        textEtiqueta.setEnabled(
                habilita
                && pacienteAux == null
                && !requisicaoSelecionada);
        // Filtrar and the grid need a selected requisition or a resolved patient; a typed label
        // alone does not enable them.
        buttonFiltrar.setEnabled(habilita && (requisicaoSelecionada || pacienteAux != null));
        tableEtiquetas.setEnabled(habilita && (requisicaoSelecionada || pacienteAux != null));
        textFilialPaciente.setEnabled(habilita && Funcoes.textoVazio(textRequisicao.getText()) && pacienteAux == null);
        buttonBuscarFilialPaciente.setEnabled(habilita && Funcoes.textoVazio(textRequisicao.getText()) && pacienteAux == null);
        textFilialRequisicao.setEnabled(habilita && Funcoes.textoVazio(textPaciente.getText()));
        buttonBuscarFilialRequisicao.setEnabled(habilita && Funcoes.textoVazio(textPaciente.getText()));
    }

    @Override
    public void cancelar() {
        // Clears the search and sets status 1, which controlarCampos treats as read-only.
        limparCampos();
        setStatus(1);

        controlarCampos();
    }

    @Deprecated
    @Override
    public void editar() {
    }

    @Deprecated
    @Override
    public void excluir() {
    }

    @Override
    public void fechar() {
        // Only hides the frame; the fields keep their values until novo or cancelar clears them.
        setVisible(false);
    }

    private void limparCampos() {
        // Resets the label, requisition and patient inputs, the grid, the rack and both state
        // fields; the two filial fields keep their values.
        textEtiqueta.setText("");
        textRequisicao.setText("");
        textPaciente.setText("");
        labelNomePaciente.setText("");
        modelEtiquetas.clear();
        panelSoroteca.limpar();
        requisicaoSelecionada = false;
        pacienteAux = null;
    }

    @Override
    public void novo() {
        limparCampos();
        setStatus(2);
        controlarCampos();
        requisicaoSelecionada = false;

        // Focus starts on the label field, the first input in the layout.
        if (textEtiqueta.isEnabled() && textEtiqueta.isFocusable()) {
            ScreenUtil.requisitarFoco(textEtiqueta);
        }
    }

    @Deprecated
    @Override
    public void salvar() {
    }

    @Deprecated
    @Override
    public boolean validaCampos() {
        return false;
    }

    public static long getModuloAcesso() {
        // Access module code for this screen, parsed from a fixed digit string.
        return Long.parseLong("0701000100");
    }

    /**
     * Busca listagem de tubos que contém a dada etiqueta, mostrando-as em uma
     * lista.
     */
    public void carregaTubos(String etiqueta) {
        // Limpa o modelo da lista
        modelEtiquetas.clear();

        // A DAO failure is reported and leaves tubos null, which falls through to the not-found
        // warning below.
        List<Tubo> tubos = null;
        try {
            new TuboDao();
            tubos = TuboDao.carregaTubosConsulta(etiqueta, true, true);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados dos tubos.\n" + e.getMessage(), e.getStackTrace());
        }

        if (tubos != null) {
            // Removendo os campos nulos...
            for (int i = 0; i < tubos.size(); i++) {
                // Drops null tubes and tubes without label text or rack, so the grid and the rack
                // drawing never see them.
                Tubo tubo = tubos.get(i);
                if (tubo == null
                        || tubo.getEtiqueta() == null
                        || Funcoes.textoVazio(tubo.getEtiqueta())
                        || tubo.getEstante() == null) {
                    // Stepping i back after remove(i) checks the element that shifted into index
                    // i; with [a, null, b], index 1 is removed, i goes back to 0, and the next
                    // pass checks b at index 1.
                    tubos.remove(i);
                    i--;
                }
            }
        }

        // The warning covers both a failed load and a list that the filter emptied.
        if (tubos == null || tubos.size() == 0) {
            Funcoes.mensagem(this, "Nenhum tubo encontrado na soroteca.", JOptionPane.WARNING_MESSAGE);
        } else {
            preencheDadosTubos(tubos);
        }
    }

    public void carregaTubosRequisicao(int filialRequisicao, int codigoRequsicao) {
        modelEtiquetas.clear();
        List<Tubo> tubos = null;
        try {
            new TuboDao();
            // The first argument is always the session's default filial, not the one typed on
            // screen; the typed filial goes in as the requisition filial.
            tubos = TuboDao.carregaTubosConsulta(Integer.parseInt(Variaveis.filialPadrao), filialRequisicao, codigoRequsicao);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados dos tubos.\n" + e.getMessage(), e.getStackTrace());
        }

        if (tubos != null) {
            // Removendo os campos nulos...
            for (int i = 0; i < tubos.size(); i++) {
                Tubo tubo = tubos.get(i);
                if (tubo == null
                        || tubo.getEtiqueta() == null
                        || Funcoes.textoVazio(tubo.getEtiqueta())
                        || tubo.getEstante() == null) {
                    tubos.remove(i);
                    i--;
                }
            }
        }

        if (tubos == null || tubos.size() == 0) {
            Funcoes.mensagem(this, "Nenhum tubo da requisição foi encontrado na soroteca.", JOptionPane.WARNING_MESSAGE);
        } else {
            preencheDadosTubos(tubos);
        }
    }

    public void carregaTubosPaciente(int filialPaciente, int codigoPaciente) {
        modelEtiquetas.clear();
        List<Tubo> tubos = null;
        try {
            new TuboDao();
            // As in the requisition load, the default filial comes first and the patient's own
            // filial and code follow.
            tubos = TuboDao.carregaTubosPaciente(Integer.parseInt(Variaveis.filialPadrao), filialPaciente, codigoPaciente);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados dos tubos.\n" + e.getMessage(), e.getStackTrace());
        }

        // Here the empty check runs before the filter, so if every tube is dropped
        // preencheDadosTubos gets an empty list: no row is added, no discarded tube is found, and
        // no message appears.
        if (tubos == null || tubos.size() == 0) {
            Funcoes.mensagem(this, "Nenhum tubo associado ao paciente foi encontrado na soroteca.", JOptionPane.WARNING_MESSAGE);
        } else {
            if (tubos != null) {
                // Removendo os campos nulos...
                for (int i = 0; i < tubos.size(); i++) {
                    Tubo tubo = tubos.get(i);
                    if (tubo == null
                            || tubo.getEtiqueta() == null
                            || Funcoes.textoVazio(tubo.getEtiqueta())
                            || tubo.getEstante() == null) {
                        tubos.remove(i);
                        i--;
                    }
                }
            }

            preencheDadosTubos(tubos);
        }
    }

    /**
     * Clears the grid and adds one row per tube that has neither a discard date nor a discard
     * user, with the tube itself in the hidden Objeto column.
     */
    private void preencheDadosTubos(List<Tubo> tubos) {
        if (tubos == null) {
            return;
        }
        modelEtiquetas.clear();

        for (int i = 0; i < tubos.size(); i++) {
            Tubo tubo = tubos.get(i);
            if (tubo.getDataHoraDescarte() == null && tubo.getUsuarioDescarte() == null) {
                modelEtiquetas.addLine(new Object[]{tubo.getEtiqueta(), tubo.getDataRequisicao(), tubo});
            }
        }

        // When no tube passed that test, reports the latest discard: aux ends on the tube whose
        // discard date compares greatest. For discards at 10:00 and 14:30 the 14:30 tube is kept,
        // and its date and user code are shown.
        if (modelEtiquetas.getRowCount() == 0) {
            // Aviso para dizer que não tem tubo na soroteca.
            Tubo aux = null;
            for (int i = 0; i < tubos.size(); i++) {
                if (aux == null
                        || tubos.get(i).getDataHoraDescarte().compareTo(aux.getDataHoraDescarte()) > 0) {
                    aux = tubos.get(i);
                }
            }

            if (aux != null) {
                Funcoes.mensagem(null, "O tubo foi removido da soroteca em \"" + Funcoes.formataData("dd/MM/yyyy HH:mm", aux.getDataHoraDescarte()) + "\" pelo usuário \"" + aux.getUsuarioDescarte().getCodigo() + "\".", Funcoes.MENSAGEM_INFORMACAO);
            }
        }
    }

    /**
     * Fixed-size empty spacer; minimum, preferred and maximum size are all width by height.
     */
    private JPanel getPanelVazio(int width, int height) {
        JPanel aux = new JPanel();
        Dimension d = new Dimension(width, height);
        aux.setMinimumSize(d);
        aux.setPreferredSize(d);
        aux.setMaximumSize(d);
        return aux;
    }

    /**
     * Classe que representa um panel mais básico para mostrar os tubos em um
     * estante.
     */
    class SorotecaBasica extends JPanel {

        /**
         * Each location value has a caption label and a value label; limpar blanks only the value
         * labels.
         */
        private final JLabel labelFilial = new JLabel("Filial:");
        private final JLabel labelCodigoFilial = new JLabel();
        private final JLabel labelGeladeira = new JLabel("Geladeira:");
        private final JLabel labelCodigoGeladeira = new JLabel();
        private final JLabel labelDescricaoGeladeira = new JLabel();
        private final JLabel labelPrateleira = new JLabel("Prateleira:");
        private final JLabel labelCodigoPrateleira = new JLabel();
        private final JLabel labelEstante = new JLabel("Estante:");
        private final JLabel labelCodigoEstante = new JLabel();
        private final JLabel labelDescricaoEstante = new JLabel();
        private JScrollPane scrollEstante = null;
        /**
         * BorderLayout panel holding the tube container's UI; limpar empties it and setTubo
         * refills it.
         */
        private JPanel panelEstante = null;
        /**
         * Current container; the resize listener reads this field when an event arrives, so it
         * acts on the container from the latest setTubo.
         */
        TuboContainer tuboContainer = null;

        public SorotecaBasica() {
            // panelEstante exists only after desenha runs, and limpar and setTubo depend on it.
            desenha();
        }

        public void limpar() {
            labelCodigoGeladeira.setText("");
            labelDescricaoGeladeira.setText("");
            labelCodigoPrateleira.setText("");
            labelCodigoEstante.setText("");
            labelDescricaoEstante.setText("");
            labelCodigoFilial.setText("");
            // removeAll drops the previous rack and repaint clears what was drawn.
            panelEstante.removeAll();
            panelEstante.repaint();
        }

        /**
         * Two rows of caption/value pairs, filial and fridge, then shelf and rack, each with a
         * 20x20 empty panel between the pairs; the description labels carry the horizontal weight.
         * Below them the rack scroll pane spans 10 columns and takes all spare height.
         */
        private void desenha() {
            setLayout(new GridBagLayout());
            ScreenUtil.setBorda(new JLabel[]{labelCodigoFilial, labelCodigoGeladeira, labelDescricaoGeladeira, labelCodigoPrateleira, labelCodigoEstante, labelDescricaoEstante}, new TitledBorder(""));
            Dimension d = new Dimension(50, 20);
            labelCodigoGeladeira.setMinimumSize(d);
            labelCodigoGeladeira.setPreferredSize(d);
            labelCodigoGeladeira.setHorizontalAlignment(SwingConstants.RIGHT);
            labelCodigoEstante.setMinimumSize(d);
            labelCodigoEstante.setPreferredSize(d);
            labelCodigoEstante.setHorizontalAlignment(SwingConstants.RIGHT);
            // d becomes 70x20 here, and the filial value also takes it as maximum and preferred
            // size, so the filial and shelf values share that width.
            labelCodigoPrateleira.setMinimumSize(d = new Dimension(70, 20));
            labelCodigoPrateleira.setPreferredSize(d);
            labelCodigoFilial.setMaximumSize(d);
            labelCodigoFilial.setPreferredSize(d);
            labelDescricaoGeladeira.setMinimumSize(d = new Dimension(20, 20));
            labelDescricaoGeladeira.setPreferredSize(d);
            labelDescricaoEstante.setMinimumSize(d);
            labelDescricaoEstante.setPreferredSize(d);

            panelEstante = new JPanel(new BorderLayout());
            scrollEstante = new JScrollPane(panelEstante);
            scrollEstante.setBorder(BorderFactory.createTitledBorder(""));

            // construindo o panel
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.gridy = 0;
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            c.gridwidth = 1;
            c.insets = new Insets(1, 1, 1, 0);
            add(labelFilial, c);
            c.gridwidth = 2;
            c.gridx++;
            add(labelCodigoFilial, c);
            c.gridwidth = 1;
            c.gridx += 2;
            add(getPanelVazio(20, 20), c);

            c.gridx++;
            add(labelGeladeira, c);
            c.gridx++;
            add(labelCodigoGeladeira, c);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.insets = new Insets(1, 0, 1, 1);
            c.gridx++;
            add(labelDescricaoGeladeira, c);
            c.gridy++;
            c.gridx = 0;

            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;

            c.gridwidth = 1;
            c.insets = new Insets(1, 1, 1, 0);
            add(labelPrateleira, c);
            c.gridwidth = 2;
            c.gridx++;
            add(labelCodigoPrateleira, c);
            c.gridwidth = 1;
            c.gridx += 2;
            add(getPanelVazio(20, 20), c);

            c.gridx++;
            add(labelEstante, c);
            c.gridx++;
            add(labelCodigoEstante, c);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.insets = new Insets(1, 0, 1, 1);

            c.gridx++;
            add(labelDescricaoEstante, c);
            c.gridy++;
            c.gridx = 0;

            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            c.gridwidth = 10;
            add(scrollEstante, c);
        }

        /**
         * Define o tubo a ser mostrado.
         */
        public void setTubo(Tubo tuboSelecionado, List<Tubo> listaTubos) {
            // Starts from an empty panel each time; a null selected tube or a null or empty list
            // leaves it empty.
            limpar();

            if (tuboSelecionado != null && listaTubos != null && listaTubos.size() > 0) {
                // Reads the fridge through the selected tube's rack and shelf; the load methods
                // already dropped tubes without a rack.
                GeladeiraVO geladeira = tuboSelecionado.getEstante().getPrateleira().getGeladeira();
                labelCodigoGeladeira.setText(geladeira.getCodigo().toString());
                labelDescricaoGeladeira.setText(geladeira.getDescricao());

                String prateleira = tuboSelecionado.getEstante().getPrateleira().getCodigo();
                labelCodigoPrateleira.setText(prateleira);

                EstanteBean estante = tuboSelecionado.getEstante();
                labelCodigoEstante.setText(estante.getCodigo().toString());
                labelDescricaoEstante.setText(estante.getIdentificador());
                labelCodigoFilial.setText(String.valueOf(tuboSelecionado.getFilial().getCodigo()));

                // Package racks (isPacote) use a list container; other racks use a board sized by
                // the rack's rows and columns, with its details bar hidden.
                if (estante.isPacote()) {
                    tuboContainer = new TuboContainerJList(false, false);
                } else {
                    tuboContainer = new TuboContainerJTabuleiro(estante.getLinhas(), estante.getColunas(), panelEstante, false, false);
                    ((TuboContainerJTabuleiro)tuboContainer).setBarraDetalhesVisivel(false);
                }

                if (panelEstante != null) {
                    panelEstante.add(tuboContainer.getUI());
                }

                if (panelEstante != null) {
                    // On resize, a board container recomputes its tube diameter from panelEstante;
                    // list containers ignore the event.
                    panelEstante.addComponentListener(new ComponentListener() {

                        @Override
                        public void componentResized(ComponentEvent e) {
                            if (tuboContainer instanceof TuboContainerJTabuleiro) {
                                ((TuboContainerJTabuleiro)tuboContainer).atualizaDiametroTubos(panelEstante);
                            }
                        }

                        @Deprecated
                        @Override
                        public void componentMoved(ComponentEvent e) {
                        }

                        @Deprecated
                        @Override
                        public void componentShown(ComponentEvent e) {
                        }

                        @Deprecated
                        @Override
                        public void componentHidden(ComponentEvent e) {
                        }
                    });
                }

                // Adds only tubes at the same location: same rack code, same shelf code ignoring
                // case, and same fridge code. Codes are compared through intValue, so equal
                // numbers in distinct wrapper objects still match.
                for (int i = 0; i < listaTubos.size(); i++) {
                    Tubo tuboAux = listaTubos.get(i);
                    if (tuboAux != null
                            && tuboAux.getEstante().getCodigo().intValue() == estante.getCodigo().intValue()
                            && tuboAux.getEstante().getPrateleira().getCodigo().equalsIgnoreCase(prateleira)
                            && tuboAux.getEstante().getPrateleira().getGeladeira().getCodigo().intValue() == geladeira.getCodigo().intValue()) {
                        tuboContainer.addTubo(tuboAux, false);
                    }
                }

                // Marca também os tubos que repetem a etiqueta do tubo selecionado
                tuboContainer.selecionarTuboEtiquetaRepetida(tuboSelecionado);
            }
        }

    }

    /* (non-Javadoc)
     * @see evtevex.comum.padroes.FrmCadPadrao#getRetornoParaPesquisa()
     */
    @Override
    public String getRetornoParaPesquisa() {
        // The inherited search-return hooks return nothing useful: an empty string here and null
        // for the field name below.
        return "";
    }

    /* (non-Javadoc)
     * @see evtevex.comum.padroes.FrmCadPadrao#getCampoRetornoParaPesquisa()
     */
    @Override
    public String getCampoRetornoParaPesquisa() {
        return null;
    }
}
