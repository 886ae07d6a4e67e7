/*
 * Provides the screen for analysing the actions of a non-conformity. The user picks one in
 * situation "L", writes its analysis and builds a table of actions; each action's description and
 * analysis are entered in DescricaoAnaliseAcao. The loaded record lives in naoConformidadeBean.
 * The action table holds the action beans in a hidden column, and salvar writes those beans back.
 * Table edits such as adding, re-editing or deleting rows stay on screen until salvar replaces the
 * stored actions with the table's rows and moves the record to "N". excluir loads a record in "N",
 * removes its actions and analysis, and returns it to "L".
 */
package evtevex.laboratorio.qualidade.naoconformidade;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.AcoesNaoConformidadeBean;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.vo.cadastro.AcaoNaoConformidadeVO;
import evtevex.model.vo.cadastro.AcoesNaoConformidadeVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.AcaoNaoConformidadeService;
import evtevex.service.cadastro.AcoesNaoConformidadeService;
import evtevex.service.cadastro.NaoConformidadeService;
import evtevex.service.cadastro.SetorNaoConformidadeService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Análise das ações de uma não conformidade já analisada pelos setores (situação "L"). Mostra as
 * críticas dos setores, recebe a análise da não conformidade e as ações (acoesnaoconformidade)
 * com descrição e análise. Salvar leva a não conformidade para "N", de onde segue para a
 * conclusão; excluir desfaz a análise e a devolve para "L".
 */
public class AnalisarAcao extends FrmCadPadraoBean implements ActionListener {

    /** Coluna sem título com o AcoesNaoConformidadeBean da linha. */
    private static final int POSICAO_ACAO = 5;
    /** Coluna sem título com o SetorNaoConformidadeVO da linha. */
    private static final int POSICAO_SETOR = 3;

    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelData = new JLabel("Data:");
    private JLabel labelUsuario = new JLabel("Usuário:");
    private JLabel labelTipo = new JLabel("Tipo:");
    private JLabel labelAcao = new JLabel("Ação:");
    /**
     * Value labels filled by preencherCampos and cleared by limparCampos; jbInit gives them a
     * titled border so they look like read-only fields.
     */
    private JLabel labelVlrCodigo = new JLabel();
    private JLabel labelVlrData = new JLabel();
    private JLabel labelVlrUsr = new JLabel();
    private JLabel labelVlrTipo = new JLabel();
    private JLabel labelVlrAcao = new JLabel();

    /**
     * Integer action code: F2 opens the action search, and losing focus looks the typed code up in
     * the action registry.
     */
    private TTextField textCodAcao = new TTextField(10, TTextField.INTEIRO);
    private JTextArea textAreaDescricao = new JTextArea();
    /**
     * Read-only; the selection listener on tableSetor fills it with the critique of the selected
     * sector row.
     */
    private JTextArea textAreaCritica = new JTextArea();
    /**
     * The only editable text area; validaCampos requires it to be non-empty, and salvar copies it
     * into the record's analysis.
     */
    private JTextArea textAreaAnalise = new JTextArea();

    private JButton buttonPesquisaAcao = ComponenteFactory.novoJButton(this, true);
    private JButton buttonAddAcao = ComponenteFactory.novoJButton("OK", 'K', this);
    /**
     * Opens the record's details through InfoAbrirNaoConformidade; actionPerformed ignores it
     * while no record is loaded.
     */
    private JButton buttonVisualizarNcf = new JButton("+");

    /**
     * Three titled columns; each row also carries the SetorNaoConformidadeVO at POSICAO_SETOR so
     * the critique can be read back.
     */
    private ModeloGridTable modeloSetor = new ModeloGridTable(new String[] {"Código", "Setor", "Análise"});
    private JTable tableSetor = new JTable(modeloSetor);
    /**
     * Five titled columns; adicionaLinhaAcao appends the bean as a sixth value at POSICAO_ACAO.
     */
    private ModeloGridTable modeloAcao = new ModeloGridTable(new String[] {"Código", "Ação", "Descrição", "Usuário", "Data/hora"});
    private JTable tableAcao = new JTable(modeloAcao);

    private NaoConformidadeService naoConformidadeService = new NaoConformidadeService();
    private AcoesNaoConformidadeService acoesNaoConformidadeService = new AcoesNaoConformidadeService();
    private AcaoNaoConformidadeService acaoNaoConformidadeService = new AcaoNaoConformidadeService();
    private SetorNaoConformidadeService setorNaoConformidadeService = new SetorNaoConformidadeService();
    /**
     * The record being worked on; null means nothing is loaded, and addAcao, validaCampos and the
     * details button check for that.
     */
    private NaoConformidadeBean naoConformidadeBean = null;
    /**
     * Action chosen by code or search and waiting for OK; limparAcao resets it after each add.
     */
    private AcaoNaoConformidadeVO acaoSelecionada = null;

    /**
     * Builds the interface first, then sets the module codes; a failure is shown to the user
     * instead of being thrown, and the uppercase setting is still applied after the try.
     */
    public AnalisarAcao() {
        try {
            jbInit();
            // Mesmos códigos de inclusão/edição/exclusão de AnalisarNaoConformidade.
            setModuloInsere(1300200101L);
            setModuloEdita(1300200102L);
            setModuloApaga(1300200103L);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    /**
     * Access code for opening this screen, separate from the insert, edit and delete codes set in
     * the constructor.
     */
    public static long getModuloAcesso() {
        return 1300200200L;
    }

    /**
     * Stacks four sections into painelCentral by incrementing gridy: header, description, sector
     * critiques and analysis, then actions. It then wires the listeners and ends with
     * controlaCampos so the initial enabled state follows the status.
     */
    private void jbInit() {
        painelCentral.setLayout(new GridBagLayout());
        setIcone(ImagemUtils.carregaImagemEvtevex("qualidade/qualidade_analisar_acao.jpg"));
        setLabelFormulario("Analisar ação");
        setLabelDescricao("Análise e ações da não conformidade");

        buttonVisualizarNcf.setToolTipText("Visualizar detalhes da não conformidade");
        buttonVisualizarNcf.setMargin(new Insets(0, 0, 0, 0));
        buttonVisualizarNcf.addActionListener(this);
        ScreenUtil.setBorda(new JComponent[] {labelVlrCodigo, labelVlrData, labelVlrUsr, labelVlrTipo, labelVlrAcao}, new TitledBorder(""));
        montaTextArea(textAreaDescricao, false);
        montaTextArea(textAreaCritica, false);
        // Only the analysis is editable; description and critique are display-only.
        montaTextArea(textAreaAnalise, true);

        // Cabeçalho
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints layout = new GridBagConstraints();
        layout.anchor = GridBagConstraints.WEST;
        layout.insets = new Insets(1, 0, 0, 1);
        panel.add(labelCodigo, layout);
        adicionaValor(panel, labelVlrCodigo, 100, layout);
        // adicionaValor overwrites layout.insets, so the 20-pixel left gap has to be set again
        // before each following label.
        layout.insets = new Insets(1, 20, 0, 1);
        panel.add(labelData, layout);
        adicionaValor(panel, labelVlrData, 100, layout);
        layout.insets = new Insets(1, 20, 0, 1);
        panel.add(labelUsuario, layout);
        adicionaValor(panel, labelVlrUsr, 120, layout);
        layout.insets = new Insets(1, 20, 0, 1);
        panel.add(labelTipo, layout);
        adicionaValor(panel, labelVlrTipo, 150, layout);
        buttonVisualizarNcf.setPreferredSize(new Dimension(20, 20));
        buttonVisualizarNcf.setMinimumSize(new Dimension(20, 20));
        panel.add(buttonVisualizarNcf, layout);
        // An empty label with weightx 1 takes the spare width so the header fields stay packed on
        // the left.
        layout.fill = GridBagConstraints.HORIZONTAL;
        layout.weightx = 1;
        panel.add(new JLabel(), layout);

        GridBagConstraints layoutPrincipal = new GridBagConstraints();
        layoutPrincipal.gridx = 0;
        layoutPrincipal.gridy = 0;
        layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
        layoutPrincipal.anchor = GridBagConstraints.WEST;
        layoutPrincipal.weightx = 1;
        layoutPrincipal.insets = new Insets(1, 2, 0, 1);
        painelCentral.add(panel, layoutPrincipal);

        // Descrição
        JPanel panelNcf = new JPanel(new BorderLayout());
        panelNcf.setBorder(new TitledBorder("Descrição não conformidade"));
        panelNcf.add(new JScrollPane(textAreaDescricao));
        // From this row on, sections fill both directions with weighty 1, so the text sections and
        // tables share the extra height and the header row does not grow.
        layoutPrincipal.gridy++;
        layoutPrincipal.fill = GridBagConstraints.BOTH;
        layoutPrincipal.weighty = 1;
        painelCentral.add(panelNcf, layoutPrincipal);

        // Críticas dos setores responsáveis
        JPanel panelSetor = new JPanel(new GridBagLayout());
        panelSetor.setBorder(new TitledBorder("Críticas dos setores"));
        modeloSetor.setColumnSize(new int[] {80, 0, 100}, tableSetor);
        // When the selection is cleared the row is -1, and the critique area is emptied instead of
        // reading a row.
        tableSetor.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int row = tableSetor.getSelectedRow();
                textAreaCritica.setText(row < 0 ? "" : ((SetorNaoConformidadeVO) modeloSetor.getValueAt(row, POSICAO_SETOR)).getCritica());
            }
        });
        GridBagConstraints layoutSetor = new GridBagConstraints();
        layoutSetor.fill = GridBagConstraints.BOTH;
        layoutSetor.weightx = 1;
        layoutSetor.weighty = 1;
        JScrollPane scrollSetor = new JScrollPane(tableSetor);
        scrollSetor.setPreferredSize(new Dimension(100, 80));
        panelSetor.add(scrollSetor, layoutSetor);
        // Both components use the default relative placement, so the critique sits to the right of
        // the sector table with a 2-pixel gap.
        layoutSetor.insets = new Insets(0, 2, 0, 0);
        JScrollPane scrollCritica = new JScrollPane(textAreaCritica);
        scrollCritica.setPreferredSize(new Dimension(100, 80));
        panelSetor.add(scrollCritica, layoutSetor);
        layoutPrincipal.gridy++;
        painelCentral.add(panelSetor, layoutPrincipal);

        // Análise
        JPanel panelAnalise = new JPanel(new BorderLayout());
        panelAnalise.setBorder(new TitledBorder("Análise"));
        panelAnalise.add(new JScrollPane(textAreaAnalise));
        layoutPrincipal.gridy++;
        painelCentral.add(panelAnalise, layoutPrincipal);

        // Ações
        JPanel panelAcoes = new JPanel(new GridBagLayout());
        panelAcoes.setBorder(new TitledBorder("Ações"));
        GridBagConstraints layoutAcao = new GridBagConstraints();
        layoutAcao.anchor = GridBagConstraints.WEST;
        layoutAcao.insets = new Insets(1, 1, 0, 1);
        labelAcao.setDisplayedMnemonic('A');
        labelAcao.setLabelFor(textCodAcao);
        panelAcoes.add(labelAcao, layoutAcao);
        textCodAcao.setPreferredSize(new Dimension(80, 20));
        textCodAcao.setMinimumSize(new Dimension(80, 20));
        panelAcoes.add(textCodAcao, layoutAcao);
        buttonPesquisaAcao.setPreferredSize(new Dimension(20, 20));
        buttonPesquisaAcao.setMinimumSize(new Dimension(20, 20));
        panelAcoes.add(buttonPesquisaAcao, layoutAcao);
        layoutAcao.fill = GridBagConstraints.HORIZONTAL;
        layoutAcao.weightx = 1;
        labelVlrAcao.setPreferredSize(new Dimension(100, 20));
        labelVlrAcao.setMinimumSize(new Dimension(100, 20));
        panelAcoes.add(labelVlrAcao, layoutAcao);
        layoutAcao.fill = GridBagConstraints.NONE;
        layoutAcao.weightx = 0;
        buttonAddAcao.setPreferredSize(new Dimension(40, 20));
        buttonAddAcao.setMinimumSize(new Dimension(40, 20));
        panelAcoes.add(buttonAddAcao, layoutAcao);
        // Second row spanning the five cells of the first (label, code, search, description, OK),
        // so the action table lies under the entry controls.
        layoutAcao.gridy = 1;
        layoutAcao.gridx = 0;
        layoutAcao.gridwidth = 5;
        layoutAcao.fill = GridBagConstraints.BOTH;
        layoutAcao.weightx = 1;
        layoutAcao.weighty = 1;
        modeloAcao.setColumnSize(new int[] {60, 150, 0, 90, 120}, tableAcao);
        JScrollPane scrollAcao = new JScrollPane(tableAcao);
        scrollAcao.setPreferredSize(new Dimension(100, 90));
        panelAcoes.add(scrollAcao, layoutAcao);
        layoutPrincipal.gridy++;
        painelCentral.add(panelAcoes, layoutPrincipal);

        textCodAcao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaAcao();
                }
            }
        });

        // Empty text leaves acaoSelecionada unchanged. A code that fails to parse or fails the
        // lookup sets it to null and shows "Não cadastrado", selecting the text for retyping. The
        // lookup key uses Variaveis.filialPadrao, not the loaded record's filial.
        textCodAcao.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (Funcoes.textoVazio(textCodAcao.getText())) {
                    return;
                }
                try {
                    HashMap<String, Object> chaves = new HashMap<String, Object>();
                    chaves.put("fil_codigo", Integer.valueOf(Variaveis.filialPadrao));
                    chaves.put("anc_codigo", Integer.valueOf(textCodAcao.getText().trim()));
                    acaoSelecionada = (AcaoNaoConformidadeVO) acaoNaoConformidadeService.getVO(chaves);
                } catch (Exception e1) {
                    acaoSelecionada = null;
                }
                if (acaoSelecionada != null) {
                    labelVlrAcao.setText(acaoSelecionada.getDescricao());
                } else {
                    labelVlrAcao.setText("Não cadastrado");
                    textCodAcao.selectAll();
                }
            }
        });

        // Duplo clique reabre a descrição e a análise da ação.
        tableAcao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = tableAcao.getSelectedRow();
                if (e.getClickCount() == 2 && row >= 0 && habilitaDesabilitaCampo()) {
                    AcoesNaoConformidadeBean acao = (AcoesNaoConformidadeBean) modeloAcao.getValueAt(row, POSICAO_ACAO);
                    new DescricaoAnaliseAcao(Laboratorio.getInstancia(), acao, false).setVisible(true);
                    modeloAcao.setValueAt(acao.getDescricaoAcao(), row, 2);
                }
            }
        });

        // Removes the row only from the table; salvar later deletes every loaded action and
        // inserts just the remaining rows, which is what takes the removal to the database.
        tableAcao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int row = tableAcao.getSelectedRow();
                if (e.getKeyCode() == KeyEvent.VK_DELETE && row >= 0 && habilitaDesabilitaCampo()
                        && Funcoes.mensagem(painelCentral, "Deseja remover a ação?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    modeloAcao.removeLine(row);
                }
            }
        });

        controlaCampos();
    }

    /**
     * Shared setup for the three text areas: word wrap, the ScreenUtil output style, text at the
     * top, and the editable flag.
     */
    private void montaTextArea(JTextArea area, boolean editavel) {
        area.setWrapStyleWord(true);
        area.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(area);
        ScreenUtil.posicionaTextoTopo(area);
        area.setEditable(editavel);
    }

    /**
     * Resets layout.insets to the tight value before adding, so the caller's next label needs its
     * gap set again.
     */
    private void adicionaValor(JPanel panel, JLabel label, int largura, GridBagConstraints layout) {
        layout.insets = new Insets(1, 1, 0, 1);
        label.setPreferredSize(new Dimension(largura, 20));
        label.setMinimumSize(new Dimension(largura, 20));
        panel.add(label, layout);
    }

    /**
     * Single listener for the buttons of this screen, dispatched by event source.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonPesquisaAcao) {
            pesquisaAcao();
        } else if (e.getSource() == buttonAddAcao) {
            addAcao();
        } else if (e.getSource() == buttonVisualizarNcf && naoConformidadeBean != null) {
            new InfoAbrirNaoConformidade(naoConformidadeBean).visualizar();
        }
    }

    /**
     * Replaces acaoSelecionada with the search result. A cancelled search (null) also clears the
     * code and description, so OK then does nothing.
     */
    private void pesquisaAcao() {
        acaoSelecionada = (AcaoNaoConformidadeVO) acaoNaoConformidadeService.pesquisaVO(Laboratorio.getInstancia(), new AcaoNaoConformidadeVO(), "Pesquisando ações de não conformidade", false);
        if (acaoSelecionada != null) {
            textCodAcao.setText(acaoSelecionada.getCodigo().toString());
            labelVlrAcao.setText(acaoSelecionada.getDescricao());
        } else {
            textCodAcao.setText("");
            labelVlrAcao.setText("");
        }
    }

    /**
     * Inclui a ação escolhida; cada ação entra uma vez por não conformidade (chave da tabela). A
     * descrição e a análise da ação são pedidas em DescricaoAnaliseAcao; quando a ação não pede
     * descrição própria, a descrição vem preenchida com a do cadastro.
     */
    private void addAcao() {
        // An action can only be added to a loaded record and only after an action has been chosen.
        if (naoConformidadeBean == null || acaoSelecionada == null) {
            return;
        }
        // Looks the code up as text in column 0; for example, adding action 7 when a row with code
        // 7 exists warns, clears the entry and adds nothing.
        if (modeloAcao.localizar(0, acaoSelecionada.getCodigo().toString()) > -1) {
            Funcoes.mensagem(this, "A ação já foi incluída.", Funcoes.MENSAGEM_AVISO);
            limparAcao();
            return;
        }
        // The new action takes the record's filial and the record as a VO, and uses the logged-in
        // user and the current time.
        AcoesNaoConformidadeBean acao = new AcoesNaoConformidadeBean();
        acao.setFilial(naoConformidadeBean.getFilial());
        acao.setNaoConformidade((NaoConformidadeVO) naoConformidadeBean.toVO());
        acao.setAcaoNaoConformidade(acaoSelecionada);
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo(Variaveis.login);
        acao.setUsuario(usuario);
        acao.setDataHora(new Date());
        // A null flag counts as false, so the registry description is copied; when the flag is
        // true the description is left for the dialog.
        if (acaoSelecionada.getSolicitarDescricao() == null || !acaoSelecionada.getSolicitarDescricao()) {
            acao.setDescricaoAcao(acaoSelecionada.getDescricao());
        }
        new DescricaoAnaliseAcao(Laboratorio.getInstancia(), acao, false).setVisible(true);
        // Cancelado: a análise continua vazia e a ação não entra.
        if (Funcoes.textoVazio(acao.getAnalise())) {
            return;
        }
        adicionaLinhaAcao(acao);
        limparAcao();
    }

    /**
     * Row layout shared by addAcao and preencherCampos: code, registry description, own
     * description, user (blank when null), formatted date/time, and the bean in the hidden column
     * that salvar reads.
     */
    private void adicionaLinhaAcao(AcoesNaoConformidadeBean acao) {
        modeloAcao.addLine(new Object[] {
            acao.getAcaoNaoConformidade().getCodigo(),
            getDescricaoAcao(acao.getAcaoNaoConformidade()),
            acao.getDescricaoAcao(),
            acao.getUsuario() != null ? acao.getUsuario().getCodigo() : "",
            Funcoes.formataData("dd/MM/yyyy HH:mm", acao.getDataHora()),
            acao});
    }

    /**
     * Descrição do cadastro da ação; carrega o cadastro quando o VO veio só com o código.
     */
    private String getDescricaoAcao(AcaoNaoConformidadeVO vo) {
        // A VO that already has a description is returned as is. One with only a code is looked up
        // with the loaded record's filial and code, so naoConformidadeBean must be set. A missing
        // entry or any failure yields "".
        if (vo == null || !Funcoes.textoVazio(vo.getDescricao())) {
            return vo == null ? "" : vo.getDescricao();
        }
        try {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", naoConformidadeBean.getFilial().getCodigo());
            chaves.put("anc_codigo", vo.getCodigo());
            AcaoNaoConformidadeVO cadastro = (AcaoNaoConformidadeVO) acaoNaoConformidadeService.getVO(chaves);
            return cadastro == null ? "" : cadastro.getDescricao();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Clears the pending choice and puts focus back on the code field for the next action.
     */
    private void limparAcao() {
        acaoSelecionada = null;
        textCodAcao.setText("");
        labelVlrAcao.setText("");
        ScreenUtil.requisitarFoco(textCodAcao);
    }

    /**
     * Only the analysis and the action entry controls change. The table double-click and Delete
     * handlers check habilitaDesabilitaCampo again when they fire.
     */
    protected void controlaCampos() {
        boolean habilitar = habilitaDesabilitaCampo();
        textAreaAnalise.setEnabled(habilitar);
        textCodAcao.setEnabled(habilitar);
        buttonPesquisaAcao.setEnabled(habilitar);
        buttonAddAcao.setEnabled(habilitar);
        buttonVisualizarNcf.setEnabled(habilitar);
    }

    /**
     * Editing is allowed only in status 2 or 3; any other status leaves this screen read-only.
     */
    private boolean habilitaDesabilitaCampo() {
        return getStatus() == 2 || getStatus() == 3;
    }

    /**
     * Resets every field and both tables and drops the loaded record; the user label shows the
     * current login instead of going blank.
     */
    protected void limparCampos() {
        labelVlrCodigo.setText("");
        labelVlrData.setText("");
        labelVlrUsr.setText(Variaveis.login);
        labelVlrTipo.setText("");
        textAreaDescricao.setText("");
        textAreaCritica.setText("");
        textAreaAnalise.setText("");
        modeloSetor.clear();
        modeloAcao.clear();
        acaoSelecionada = null;
        textCodAcao.setText("");
        labelVlrAcao.setText("");
        naoConformidadeBean = null;
    }

    /**
     * Escolhe uma não conformidade analisada pelos setores ("L"). Sem escolha, volta ao status 1.
     */
    public void novo() {
        super.novo();
        AbstractThreadBean bean = pesquisarNcf("L");
        if (bean != null) {
            preencherCampos(bean);
            ScreenUtil.requisitarFoco(textAreaAnalise);
        } else {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    /**
     * Editar e excluir trabalham sobre não conformidades com ação já analisada ("N").
     */
    protected AbstractThreadBean pesquisar() {
        return pesquisarNcf("N");
    }

    /**
     * Runs in two steps: a search dialog limited to the given situation returns a summary VO, then
     * the full record is loaded by filial and code. Errors are shown and turned into null, which
     * callers treat as no choice.
     */
    private AbstractThreadBean pesquisarNcf(String situacao) {
        try {
            NaoConformidadeVO vo = (NaoConformidadeVO) naoConformidadeService.pesquisaVONcf(getTopLevelAncestor(), new NaoConformidadeVO(), "Pesquisando não conformidades", false, situacao);
            if (vo == null) {
                return null;
            }
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", vo.getFilial().getCodigo());
            chaves.put("nac_codigo", vo.getCodigo());
            return naoConformidadeService.getBeanAnalise(chaves);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    /**
     * A null bean only clears naoConformidadeBean; the fields keep what they showed.
     */
    protected void preencherCampos(AbstractThreadBean bean) {
        naoConformidadeBean = (NaoConformidadeBean) bean;
        if (naoConformidadeBean == null) {
            return;
        }
        labelVlrCodigo.setText(naoConformidadeBean.getCodigo().toString());
        labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy", naoConformidadeBean.getNcfData()));
        labelVlrTipo.setText(naoConformidadeBean.getTipoNaoConformidade() != null ? naoConformidadeBean.getTipoNaoConformidade().getDescricao() : "");
        textAreaDescricao.setText(naoConformidadeBean.getDescricao());
        textAreaAnalise.setText(naoConformidadeBean.getAnalise());

        // Sectors are filtered by sna_tipo "R". A load failure is reported, but the screen still
        // goes on to fill the actions.
        modeloSetor.clear();
        try {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", naoConformidadeBean.getFilial().getCodigo());
            chaves.put("nac_codigo", naoConformidadeBean.getCodigo());
            chaves.put("sna_tipo", "R");
            Collection<? extends SetorNaoConformidadeVO> setores = setorNaoConformidadeService.getVOs(chaves);
            if (setores != null) {
                for (SetorNaoConformidadeVO setor : setores) {
                    modeloSetor.addLine(new Object[] {setor.getSetor().getCodigo(), setor.getSetor().getDescricao(),
                        Funcoes.formataData("dd/MM/yyyy", setor.getDataAnaliseUsuario()), setor});
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar as críticas dos setores.\n" + e.getMessage(), e.getStackTrace());
        }
        // Selecting the first sector makes the listener show its critique right away.
        if (modeloSetor.getRowCount() > 0) {
            tableSetor.getSelectionModel().setSelectionInterval(0, 0);
        }

        modeloAcao.clear();
        // Stored actions are converted to beans so loaded rows carry the same type as rows added
        // by addAcao.
        for (AcoesNaoConformidadeVO vo : naoConformidadeBean.getAcoesNaoConformidadeVOs()) {
            adicionaLinhaAcao((AcoesNaoConformidadeBean) vo.toBean());
        }
        controlaCampos();
    }

    /**
     * Called at the start of salvar; a missing record fails silently, while an empty analysis
     * warns and moves focus to it.
     */
    public boolean validaCampos() {
        if (naoConformidadeBean == null) {
            return false;
        }
        if (Funcoes.textoVazio(textAreaAnalise.getText())) {
            Funcoes.mensagem(this, "Informe a análise da não conformidade.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textAreaAnalise);
            return false;
        }
        return true;
    }

    /**
     * Regrava as ações (apaga as carregadas e insere as da tabela), grava a análise e passa a não
     * conformidade para "N", tudo numa transação.
     */
    public void salvar() {
        if (!validaCampos()) {
            return;
        }
        try {
            for (AcoesNaoConformidadeVO vo : naoConformidadeBean.getAcoesNaoConformidadeVOs()) {
                acoesNaoConformidadeService.delete(vo, Variaveis.filialPadrao);
            }
            for (int i = 0; i < modeloAcao.getRowCount(); i++) {
                acoesNaoConformidadeService.insert((AcoesNaoConformidadeBean) modeloAcao.getValueAt(i, POSICAO_ACAO), 0, Variaveis.filialPadrao, getCopiaFiliais());
            }
            UsuarioVO usuario = new UsuarioVO();
            usuario.setCodigo(Variaveis.login);
            Date agora = new Date();
            naoConformidadeBean.setAnalise(textAreaAnalise.getText());
            naoConformidadeBean.setUsuarioAnalise(usuario);
            naoConformidadeBean.setNcfDataAnalise(agora);
            naoConformidadeBean.setNcfDataHoraAnalise(agora);
            naoConformidadeBean.setSituacao("N");
            naoConformidadeService.update(naoConformidadeBean, Variaveis.filialPadrao);
            // Reached only after every delete, insert and the update returned without exception;
            // any exception skips it and goes to anulaSQL.
            Conexao.arquivaSQL();
            limparCampos();
            setStatus(1);
            controlaCampos();
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e1.getMessage(), e1.getStackTrace());
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Desfaz a análise de uma não conformidade em "N": apaga as ações, limpa a análise e a devolve
     * para "L".
     */
    public void excluir() {
        final NaoConformidadeBean bean = (NaoConformidadeBean) pesquisar();
        if (bean == null) {
            return;
        }
        preencherCampos(bean);
        if (Funcoes.mensagem(this, "Deseja excluir a análise da não conformidade selecionada?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            try {
                for (AcoesNaoConformidadeVO vo : bean.getAcoesNaoConformidadeVOs()) {
                    acoesNaoConformidadeService.delete(vo, Variaveis.filialPadrao);
                }
                bean.setAnalise(null);
                bean.setUsuarioAnalise(null);
                bean.setNcfDataAnalise(null);
                bean.setNcfDataHoraAnalise(null);
                bean.setSituacao("L");
                naoConformidadeService.update(bean, Variaveis.filialPadrao);
                Conexao.arquivaSQL();
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível excluir análise.\n" + e.getMessage(), Funcoes.MENSAGEM_AVISO);
            }
        }
        limparCampos();
    }

    /**
     * Returns null; salvar and excluir write naoConformidadeBean directly instead of a bean built
     * here.
     */
    protected AbstractThreadBean getBeanPreenchido() {
        return null;
    }

    /**
     * Returns null, and salvar passes this value to every action insert.
     */
    protected String getCopiaFiliais() {
        return null;
    }

    public String getRetornoParaPesquisa() {
        return null;
    }

    public String getCampoRetornoParaPesquisa() {
        return null;
    }

}
