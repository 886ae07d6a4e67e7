package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Date;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * This is the scheduling screen for service rooms. It shows two day agendas side by side, with
 * details of the selected schedule below them. Buttons and menu items are added only for the
 * permissions the user holds, and requisition mode reduces the screen to scheduling actions only.
 */
public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener,
        EstornoCaixaListener, CaixaListener {

    /**
     * The leading zero is dropped and the string parses as decimal 200400101, not octal. These
     * codes are permission identifiers passed to Acesso.getAcesso.
     */
    private static final long ACESSO_INCLUIR = Long.parseLong("0200400101");

    private static final long ACESSO_REMARCAR = Long.parseLong("0200400102");

    private static final long ACESSO_EM_COLETA = Long.parseLong("0200400103");

    private static final long ACESSO_FINALIZAR = Long.parseLong("0200400104");

    private static final long ACESSO_EXCLUIR = Long.parseLong("0200400105");

    private static final long ACESSO_BLOQUEAR = Long.parseLong("0200400106");

    private static final long ACESSO_INCLUIR_DIFERENCIADO = Long.parseLong("0200400107");

    private static final long ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO = Long.parseLong("0200900128");

    private final JPanel panelSala = new JPanel(new GridBagLayout());

    private final JPanel panelAgendamento = new JPanel(new GridBagLayout());

    private final JPanel panelExames = new JPanel(new BorderLayout());

    private final JPanel panelEsquerda = new JPanel(new GridBagLayout());

    private final JPanel panelDireita = new JPanel(new GridBagLayout());

    private final JPanel panelLocalizar = new JPanel(new GridBagLayout());

    private JPanel panelBotoesEsquerda = null;

    private JPanel panelBotoesDireita = null;

    private JPanel panelInformacoesAgendamento = null;

    private JPanel panelInformacoesPaciente = new JPanel(new GridBagLayout());

    private JPanel panelInformacoesAdicionais = new JPanel(new GridBagLayout());

    private PanelAgendamento agendaEsquerda = new PanelAgendamento(null, null, true);

    private PanelAgendamento agendaDireita = new PanelAgendamento(null, null, true);

    private final JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);

    private final JButton buttonRemarcar = ComponenteFactory.novoJButton("Remarcar", 'E', this);

    private final JButton buttonExcluir = ComponenteFactory.novoJButton("Excluir", 'x', this);

    private final JButton buttonFinalizar = ComponenteFactory.novoJButton("Finalizar", 'z', this);

    private final JButton buttonColetando = ComponenteFactory.novoJButton("Em Coleta", 'C', this);

    private final JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

    private final JButton buttonBloquear = ComponenteFactory.novoJButton("Bloquear horário", 'B', this);

    private final JButton buttonSenha = ComponenteFactory.novoJButton("Senha \u25BC", this);

    private final JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções \u25BC", 'O', this);

    private final JButton buttonBuscar = ComponenteFactory.novoJButton("Buscar", 'u', this);

    private final JButton buttonAgendar = ComponenteFactory.novoJButton("Agendar", 'A', this);
    
    private final JButton buttonHorarioDiferenciado = ComponenteFactory.novoJButton("Horário Diferenciado", 'H', this);

    private final JMenuItem itemChamarUltimaSenha = ComponenteFactory.novoJMenuItem(menuSenha, "Utilizar Senha:", this);

    private final JPopupMenu menuOpcoes = new JPopupMenu("Opções");

    private final JMenuItem itemImprimir = ComponenteFactory.novoJMenu(menuOpcoes, "Imprimir", 'I');

    private JMenuItem itemTermoConsentimento = null;
    
    private JMenuItem itemDuplicarAgendamento = null;
    
    private JMenuItem itemDuplicarAgendamentoHorarioPadrao = null;
    
    private JMenuItem itemDuplicarAgendamentoHorarioDiferenciado = null;

    private final LabelDataAgenda labelDataEsquerda = new LabelDataAgenda(this, new Date(), true, 1);

    /**
     * The left agenda starts on today and the right one on tomorrow.
     */
    private final LabelDataAgenda labelDataDireita = new LabelDataAgenda(this, Funcoes.somaDias(new Date(), 1), true, 0);

    private final JLabel labelSala = new JLabel("Sala de Atendimento:");

    private final JLabel labelDataHora = new JLabel("Data/Hora:");

    private final JLabel labelVlrDataHora = new JLabel();

    private final JLabel labelPaciente = new JLabel("Paciente:");

    private final TAvisoLabel labelVlrPaciente = new TAvisoLabel();

    private final JLabel labelConvenio = new JLabel("Convênio:");

    private final JLabel labelVlrConvenio = new JLabel();

    private final JLabel labelMedico = new JLabel("Médico:");

    private final JLabel labelVlrMedico = new JLabel();

    private final JLabel labelRequisicao = new JLabel("Requisição:");

    private final JLabel labelVlrRequisicao = new JLabel();

    private final JLabel labelObservacao = new JLabel("Observação:");

    private final JLabel labelLocalizar = new JLabel("Localizar:");

    private final JLabel labelComplementoPaciente = new JLabel("Complemento:");

    /**
     * This builds the whole screen. Its order matters: permissions decide which buttons exist
     * before they are laid out, the first data load happens before the combo listeners are
     * attached, and controlaCampos runs last.
     */
    private void montaTela() {
        this.setName("Agendamento");

        this.setLayout(new BorderLayout());

        Funcoes.criaBarraDescricao(this, "Agendamento", "Agendamento de pacientes para as salas de atendimento", "recepcao/agendamento.jpg");

        // Value labels get an empty titled border so they read as boxed fields.
        ScreenUtil.setBorda(new JComponent[]{this.labelVlrDataHora, this.labelVlrPaciente, this.labelVlrConvenio, this.labelVlrMedico, this.labelVlrRequisicao,
            this.labelVlrEnderecoPaciente, this.labelVlrComplementoPaciente, this.labelVlrCidadePaciente, this.labelVlrBairroPaciente,
            this.labelVlrFonePaciente, this.labelVlrCelularPaciente, this.labelVlrNomeContatoPaciente, this.labelVlrFoneContatoPaciente, this.splitAgenda,
            this.labelVlrPontoReferencia},
                new TitledBorder(""));

        // Montando panel de botões
        // #### Panel esquerdo ####
        this.panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.buttonOpcoes.setName("buttonOpcoes");
        this.buttonBloquear.setName("buttonBloquear");
        this.panelBotoesEsquerda.add(this.buttonOpcoes);
        this.panelBotoesEsquerda.add(this.lblSenhaGerada);

        if (Acesso.getAcesso(ACESSO_BLOQUEAR)) {
            this.panelBotoesEsquerda.add(this.buttonBloquear);
        }

        this.buttonSenha.setName("buttonSenha");
        if (Acesso.possuiAcessoPanelAtendimento()) {
            // The "use last ticket" item makes sense only when a ticket panel identifier is
            // already set, so it is hidden otherwise.
            this.itemChamarUltimaSenha.setVisible(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null);
            this.panelBotoesEsquerda.add(this.buttonSenha);
            // A component can have only one parent slot. Adding lblSenhaGerada again moves it
            // after buttonSenha instead of duplicating it.
            this.panelBotoesEsquerda.add(this.lblSenhaGerada);
        }

        // #### Panel direito ####
        this.buttonAgendar.setName("buttonAgendar");
        this.buttonHorarioDiferenciado.setName("buttonHorarioDiferenciado");
        this.buttonFechar.setName("buttonFechar");
        this.buttonNovo.setName("buttonNovo");
        this.buttonRemarcar.setName("buttonRemarcar");
        this.buttonColetando.setName("buttonColetando");
        this.buttonFinalizar.setName("buttonFinalizar");
        this.buttonExcluir.setName("buttonExcluir");

        this.panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // In requisition mode only Agendar, Horário Diferenciado and Fechar are offered. The left
        // button panel, the tabs and the search panel are also left out further down.
        if (this.isRequisicao) {
            this.panelBotoesDireita.add(this.buttonAgendar);
            this.panelBotoesDireita.add(this.buttonHorarioDiferenciado);
            this.panelBotoesDireita.add(this.buttonFechar);
        } else {
            // #### Comum ####
            if (Acesso.getAcesso(ACESSO_INCLUIR) || Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)) {
                this.panelBotoesDireita.add(this.buttonNovo);
            }
            if (Acesso.getAcesso(ACESSO_REMARCAR)) {
                this.panelBotoesDireita.add(this.buttonRemarcar);
            }

            if (Acesso.getAcesso(ACESSO_EM_COLETA)) {
                this.panelBotoesDireita.add(this.buttonColetando);
            }

            if (Acesso.getAcesso(ACESSO_FINALIZAR)) {
                this.panelBotoesDireita.add(this.buttonFinalizar);
            }

            if (Acesso.getAcesso(ACESSO_EXCLUIR)) {
                this.panelBotoesDireita.add(this.buttonExcluir);
            }
        }
        // Fechar is added in both modes. In requisition mode it was already added above, and
        // adding the same component again only moves it to the end of the panel.
        this.panelBotoesDireita.add(this.buttonFechar);

        JPanel panelBotoes = new JPanel(new BorderLayout());
        if (!this.isRequisicao) {
            panelBotoes.add(this.panelBotoesEsquerda, BorderLayout.WEST);
        }
        panelBotoes.add(this.panelBotoesDireita, BorderLayout.EAST);
        this.panelBotoesDireita.setName("panelBotoesDireita");

        this.add(panelBotoes, BorderLayout.SOUTH);
        panelBotoes.setName("panelBotoes");

        // Monta panel central (painelCentral)
        this.add(painelCentral, BorderLayout.CENTER);
        painelCentral.setName("painelCentral");

        this.modeloExames.setColumnSize(new int[]{60, 0, 70}, this.tableExames);
        // The table model itself receives header clicks.
        this.tableExames.getTableHeader().addMouseListener(this.modeloExames);
        this.tableExames.setName("tableExames");

        RendererExame render = new RendererExame();
        this.tableExames.setDefaultRenderer(Object.class, render);

        this.painelCentral.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // #### Panel da sala ##### /
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.fill = GridBagConstraints.HORIZONTAL;
        this.painelCentral.add(this.panelSala, c);
        c.gridy++;

        // #### Split com a agenda esquerda e direita ##### /
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        // Extra space in the split is shared equally between the left and right agenda.
        this.splitAgenda.setResizeWeight(0.5);
        this.painelCentral.add(this.splitAgenda, c);
        this.splitAgenda.setName("splitAgenda");

        panelInformacoesAgendamento = new JPanel(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();

        c1.gridx = 0;
        // The schedule details get weight 0.5 and the exams list 1.0, so extra width is split 1:2.
        // With 300 px spare, 100 go to the details and 200 to the exams.
        c1.weightx = 0.5;
        c1.weighty = 1;
        c1.gridwidth = 1;
        c1.fill = GridBagConstraints.BOTH;

        panelInformacoesAgendamento.add(this.panelAgendamento, c1);
        c1.gridx++;
        c1.weightx = 1.0;
        panelInformacoesAgendamento.add(this.panelExames, c1);

        c.gridy++;
        c.weighty = 0;

        this.tabbedPane.addTab("Agendamento", panelInformacoesAgendamento);
        panelInformacoesAgendamento.setName("panelInformacoesAgendamento");

        this.tabbedPane.addTab("Endereço", panelInformacoesPaciente);
        this.panelInformacoesPaciente.setName("panelInformacoesPaciente");

        this.tabbedPane.addTab("Adicionais", panelInformacoesAdicionais);
        this.panelInformacoesAdicionais.setName("panelInformacoesAdicionais");

        this.tabbedPane.setName("tabbedPane");
        // The tab pane is built in every mode but is placed on screen only outside requisition
        // mode.
        if (!this.isRequisicao) {
            this.painelCentral.add(this.tabbedPane, c);
        }

        c.gridx = 0;
        // gridy keeps advancing even when the tabs or search panel are skipped. GridBagLayout
        // gives an empty row no height, so the legend still lands at the bottom.
        c.gridy++;
        c.weightx = 1;
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.fill = GridBagConstraints.HORIZONTAL;
        if (!this.isRequisicao) {
            this.painelCentral.add(this.panelLocalizar, c);
        }

        // Panel da legenda
        c.gridy++;
        this.painelCentral.add(this.getPanelLegenda(), c);

        this.painelCentral.setName("painelCentral");
        // #### Panel da esquerda (scrollEsquerda + agenda) ##### /
        this.scrollEsquerda.getVerticalScrollBar().setUnitIncrement(5);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.panelEsquerda.add(this.labelDataEsquerda, c);
        this.labelDataEsquerda.setName("labelDataEsquerda");
        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        this.panelEsquerda.add(this.scrollEsquerda, c);
        this.panelEsquerda.setName("panelEsquerda");
        // ##### Panel da direita (scrollDireita + agenda) ##### /
        this.scrollDireita.getVerticalScrollBar().setUnitIncrement(5);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.panelDireita.add(this.labelDataDireita, c);
        this.labelDataDireita.setName("labelDataDireita");
        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        this.panelDireita.add(this.scrollDireita, c);
        this.panelDireita.setName("panelDireita");
        // ##### Panel de pesquisa de sala(panelSala) ##### /
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        this.labelSala.setDisplayedMnemonic('a');
        this.labelSala.setLabelFor(this.comboSalas);
        this.labelSala.setName("labelSala");
        this.panelSala.add(this.labelSala);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The small preferred size keeps long room names from widening the panel. The width comes
        // from fill and weightx instead.
        this.comboSalas.setMinimumSize(new Dimension(20, 20));
        this.comboSalas.setPreferredSize(new Dimension(20, 20));
        this.panelSala.add(this.comboSalas, c);
        this.panelSala.setName("panelSala");
        this.comboSalas.setName("comboSalas");

        // #### Panel Exames ##### /
        this.panelExames.add(this.scrollExames, BorderLayout.CENTER);

        // ### Panel do Agendamento (panelAgendamento) ##### /
        Insets insets = new Insets(1, 1, 1, 1);
        this.panelAgendamento.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.insets = insets;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        this.panelAgendamento.add(this.labelRequisicao, c);
        this.panelAgendamento.setName("panelAgendamento");

        this.labelRequisicao.setName("labelRequisicao");
        c.gridy++;
        this.panelAgendamento.add(this.labelDataHora, c);
        this.labelDataHora.setName("labelDataHora");
        c.gridy++;
        this.panelAgendamento.add(this.labelPaciente, c);
        this.labelPaciente.setName("labelPaciente");
        c.gridy++;
        this.panelAgendamento.add(this.labelConvenio, c);
        this.labelConvenio.setName("labelConvenio");
        c.gridy++;
        this.panelAgendamento.add(this.labelMedico, c);
        this.labelMedico.setName("labelMedico");
        c.gridy++;
        this.panelAgendamento.add(this.labelObservacao, c);
        this.labelObservacao.setName("labelObservacao");

        c.gridy = 0;
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelVlrRequisicao.setPreferredSize(new Dimension(80, 20));
        this.labelVlrRequisicao.setMinimumSize(new Dimension(80, 20));
        this.panelAgendamento.add(this.labelVlrRequisicao, c);
        this.labelVlrRequisicao.setName("labelVlrRequisicao");
        c.gridy++;
        this.labelVlrDataHora.setPreferredSize(new Dimension(20, 20));
        this.labelVlrDataHora.setMinimumSize(new Dimension(20, 20));
        this.panelAgendamento.add(this.labelVlrDataHora, c);
        this.labelVlrDataHora.setName("labelVlrDataHora");
        c.gridy++;
        this.labelVlrPaciente.setPreferredSize(new Dimension(20, 20));
        this.labelVlrPaciente.setMinimumSize(new Dimension(20, 20));
        this.panelAgendamento.add(this.labelVlrPaciente, c);
        this.labelVlrPaciente.setName("labelVlrPaciente");

        c.gridy++;
        this.labelVlrConvenio.setPreferredSize(new Dimension(20, 20));
        this.labelVlrConvenio.setMinimumSize(new Dimension(20, 20));
        this.labelVlrConvenio.setName("labelVlrConvenio");
        this.panelAgendamento.add(this.labelVlrConvenio, c);

        c.gridy++;
        this.labelVlrMedico.setPreferredSize(new Dimension(20, 20));
        this.labelVlrMedico.setMinimumSize(new Dimension(20, 20));
        this.labelVlrMedico.setName("labelVlrMedico");
        this.panelAgendamento.add(this.labelVlrMedico, c);

        // TextArea de Observacao
        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        this.scrollObservacao.setPreferredSize(new Dimension(20, 40));
        this.scrollObservacao.setMinimumSize(new Dimension(20, 40));
        // The area is read-only. The only way to change the observation is the editor opened by
        // clicking the corner icon.
        this.areaObservacao.setEditable(false);
        this.areaObservacao.setLineWrap(true);
        this.panelAgendamento.add(this.scrollObservacao, c);
        this.areaObservacao.setName("areaObservacao");

        // ##### MouseListener da area de observação ##### /
        this.areaObservacao.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // The observation icon's hot spot is a 16x16 square in the top-right corner. For a
                // 300 px wide area it spans x 280 to 295 and y 2 to 17. The same rectangle is
                // rebuilt in mouseMoved, so any change to it must be made in both places.
                Rectangle rec = new Rectangle(e.getComponent().getWidth() - 20, 2, 16, 16);
                if (ScreenUtil.contemPonto(new Rectangle[]{rec}, new Point(e.getX(), e.getY()))) {
                    EditorObservacao obs = EditorObservacao.novaInstancia((Window) Agendamento.this.getTopLevelAncestor());
                    obs.setObs(Agendamento.this.areaObservacao.getText());
                    obs.setVisible(true);
                    // isOk is read right after setVisible returns. This relies on the editor
                    // blocking until it is closed, and only a confirmed edit is saved.
                    if (obs.isOk()) {
                        Agendamento.this.salvarObservacao(obs.getObs());
                    }
                }
            }
        });

        this.areaObservacao.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                Rectangle rec = new Rectangle(e.getComponent().getWidth() - 20, 2, 16, 16);
                if (ScreenUtil.contemPonto(new Rectangle[]{rec}, new Point(e.getX(), e.getY()))) {
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else if (e.getComponent().getCursor().equals(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))) {
                    e.getComponent().setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        // ##### Panel de pesquisa da agenda(panelLocalizar) ##### /
        this.panelLocalizar.setBorder(new TitledBorder(""));
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        this.labelLocalizar.setDisplayedMnemonic('L');
        this.labelLocalizar.setLabelFor(this.comboLocalizar);
        this.comboLocalizar.setName("comboLocalizar");
        this.panelLocalizar.add(this.labelLocalizar, c);
        c.gridx++;
        this.comboLocalizar.setPreferredSize(new Dimension(100, 20));
        this.comboLocalizar.setMinimumSize(new Dimension(100, 20));

        this.panelLocalizar.add(this.comboLocalizar, c);
        this.panelLocalizar.setName("panelLocalizar");
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        this.textLocalizar.setPreferredSize(new Dimension(20, 20));
        this.textLocalizar.setMinimumSize(new Dimension(20, 20));
        this.textLocalizar.setName("textLocalizar");
        this.panelLocalizar.add(this.textLocalizar, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        this.buttonBuscar.setPreferredSize(new Dimension(70, 20));
        this.buttonBuscar.setMinimumSize(new Dimension(70, 20));
        this.buttonBuscar.setName("buttonBuscar");
        this.panelLocalizar.add(this.buttonBuscar, c);

        // ###### Panel de informações do paciente ##### /
        c = new GridBagConstraints();
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        this.panelInformacoesPaciente.add(this.labelEnderecoPaciente, c);
        c.gridx++;
        c.gridwidth = 5;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelVlrEnderecoPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrEnderecoPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrEnderecoPaciente, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.weightx = 0;
        this.panelInformacoesPaciente.add(this.labelComplementoPaciente, c);
        c.gridx++;
        c.weightx = 1;
        this.labelVlrComplementoPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrComplementoPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrComplementoPaciente, c);
        c.gridx++;
        c.weightx = 0;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelCidadePaciente, c);
        c.gridx++;
        c.weightx = 1;
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.labelVlrCidadePaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrCidadePaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrCidadePaciente, c);
        c.gridx++;
        c.weightx = 0;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelBairroPaciente, c);
        c.gridx++;
        c.weightx = 1;
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.labelVlrBairroPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrBairroPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrBairroPaciente, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        this.panelInformacoesPaciente.add(this.labelFonePaciente, c);
        c.gridx++;
        this.labelVlrFonePaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrFonePaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrFonePaciente, c);
        c.gridx++;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelCelularPaciente, c);
        c.gridx++;
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.labelVlrCelularPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrCelularPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrCelularPaciente, c);
        c.gridx++;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.labelPontoReferencia.setMinimumSize(new Dimension(20, 20));
        this.labelPontoReferencia.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelPontoReferencia, c);
        c.gridx++;
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.labelVlrPontoReferencia.setMinimumSize(new Dimension(20, 20));
        this.labelVlrPontoReferencia.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrPontoReferencia, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        this.panelInformacoesPaciente.add(this.labelNomeContatoPaciente, c);
        c.gridx++;
        c.gridwidth = 3;
        this.labelVlrNomeContatoPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrNomeContatoPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrNomeContatoPaciente, c);
        c.gridx = c.gridx + 3;
        c.gridwidth = 1;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelFoneContatoPaciente, c);
        c.gridx++;
        this.labelVlrFoneContatoPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrFoneContatoPaciente.setPreferredSize(new Dimension(20, 20));
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelVlrFoneContatoPaciente, c);
        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        this.panelInformacoesPaciente.add(this.labelObsPaciente, c);
        c.gridx++;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        this.areaObsPaciente.setEditable(false);
        this.areaObsPaciente.setName("areaObsPaciente");
        this.panelInformacoesPaciente.add(this.scrollObsPaciente, c);

        // ##### Panels de informações adicionais(Tab Adicionais) ##### /
        GridBagConstraints cAdicional = new GridBagConstraints();
        Insets insetsAdicional = new Insets(1, 1, 1, 1);
        cAdicional.insets = insetsAdicional;
        cAdicional.gridx = 0;
        cAdicional.gridy = 0;
        cAdicional.weightx = 1;
        c.gridwidth = 1;
        cAdicional.anchor = GridBagConstraints.WEST;

        // #### panelInclusao ##### /
        JPanel panelInclusao = new JPanel(new GridBagLayout());
        panelInclusao.setBorder(new TitledBorder("Inclusão"));
        c = new GridBagConstraints();
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panelInclusao.add(this.labelDataAdicao, c);
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorDataAdicao.setMinimumSize(new Dimension(200, 20));
        this.labelValorDataAdicao.setPreferredSize(new Dimension(200, 20));
        this.labelValorDataAdicao.setBorder(new TitledBorder(""));
        panelInclusao.add(this.labelValorDataAdicao, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 0;
        c.weightx = 1;
        this.labelUsuarioAdicao.setMinimumSize(new Dimension(100, 20));
        this.labelUsuarioAdicao.setPreferredSize(new Dimension(100, 20));
        panelInclusao.add(this.labelUsuarioAdicao, c);
        c.gridx = 2;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorUsuarioAdicao.setMinimumSize(new Dimension(20, 20));
        this.labelValorUsuarioAdicao.setPreferredSize(new Dimension(20, 20));
        this.labelValorUsuarioAdicao.setBorder(new TitledBorder(""));
        panelInclusao.add(this.labelValorUsuarioAdicao, c);

        this.panelInformacoesAdicionais.add(panelInclusao, cAdicional);

        // ### panelColeta ##### /
        JPanel panelColeta = new JPanel(new GridBagLayout());
        panelColeta.setBorder(new TitledBorder("Coleta"));
        c = new GridBagConstraints();
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panelColeta.add(this.labelDataColeta, c);
        panelColeta.setName("panelColeta");
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorDataColeta.setMinimumSize(new Dimension(200, 20));
        this.labelValorDataColeta.setPreferredSize(new Dimension(200, 20));
        this.labelValorDataColeta.setBorder(new TitledBorder(""));
        panelColeta.add(this.labelValorDataColeta, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 0;
        c.weightx = 1;
        this.labelUsuarioColeta.setMinimumSize(new Dimension(100, 20));
        this.labelUsuarioColeta.setPreferredSize(new Dimension(100, 20));
        panelColeta.add(this.labelUsuarioColeta, c);
        c.gridx = 2;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorUsuarioColeta.setMinimumSize(new Dimension(20, 20));
        this.labelValorUsuarioColeta.setPreferredSize(new Dimension(20, 20));
        this.labelValorUsuarioColeta.setBorder(new TitledBorder(""));
        panelColeta.add(this.labelValorUsuarioColeta, c);

        cAdicional.gridx++;
        this.panelInformacoesAdicionais.add(panelColeta, cAdicional);

        // ### panelFinalizado ##### /
        JPanel panelFinalizado = new JPanel(new GridBagLayout());
        panelFinalizado.setBorder(new TitledBorder("Finalizado"));
        c = new GridBagConstraints();
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panelFinalizado.add(this.labelDataFinalizado, c);
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorDataFinalizado.setMinimumSize(new Dimension(200, 20));
        this.labelValorDataFinalizado.setPreferredSize(new Dimension(200, 20));
        this.labelValorDataFinalizado.setBorder(new TitledBorder(""));
        panelFinalizado.add(this.labelValorDataFinalizado, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 0;
        c.weightx = 1;
        this.labelUsuarioFinalizado.setMinimumSize(new Dimension(50, 20));
        this.labelUsuarioFinalizado.setPreferredSize(new Dimension(50, 20));
        panelFinalizado.add(this.labelUsuarioFinalizado, c);
        c.gridx = 2;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorUsuarioFinalizado.setMinimumSize(new Dimension(20, 20));
        this.labelValorUsuarioFinalizado.setPreferredSize(new Dimension(20, 20));
        this.labelValorUsuarioFinalizado.setBorder(new TitledBorder(""));

        panelFinalizado.add(this.labelValorUsuarioFinalizado, c);

        cAdicional.gridx++;
        this.panelInformacoesAdicionais.add(panelFinalizado, cAdicional);

        // #### Panel vazio ##### /
        cAdicional.gridy++;
        cAdicional.gridx = 0;
        cAdicional.gridwidth = 3;

        // This fixed 80x70 filler fills the second row under the three boxes, which gives the tab
        // a minimum height.
        JPanel aux = new JPanel();
        aux.setMinimumSize(new Dimension(80, 70));
        aux.setPreferredSize(new Dimension(80, 70));
        this.panelInformacoesAdicionais.add(aux, cAdicional);

        // ##### Addicionando listeners ##### /
        this.labelDataDireita.addListener(this);
        this.labelDataEsquerda.addListener(this);

        // ##### Busca as salas de atendimento ##### /
        this.agendaEsquerda.setVisible(false);
        this.agendaDireita.setVisible(false);
        buscaSalasAtendimento();
        // With no rooms loaded there is nothing to show, so the agendas are not refreshed and stay
        // empty.
        if (this.comboSalas.getItemCount() > 0) {
            this.atualizarDadosAgendas();
        }
        // The combos get their listeners only after the first load. Filling an empty combo selects
        // its first item, and that would otherwise trigger a second reload through
        // actionPerformed.
        this.comboSalas.addActionListener(this);
        this.comboSalas.setName("comboSalas");
        this.comboLocalizar.addActionListener(this);
        this.comboLocalizar.setName("comboLocalizar");

        // #### Scrolla p/ o horário atual ##### /

        SwingUtilities.invokeLater(() -> {
            Agendamento.this.agendaEsquerda.scrollRectToVisible(Agendamento.this.agendaEsquerda.getRetanguloHorarioAtual());
            Agendamento.this.agendaDireita.scrollRectToVisible(Agendamento.this.agendaDireita.getRetanguloHorarioAtual());
            Agendamento.this.agendaEsquerda.setVisible(true);
            Agendamento.this.agendaDireita.setVisible(true);
        });

        // ##### Menu de opções ##### /
        if (Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)) {
            this.itemDuplicarAgendamento = ComponenteFactory.novoJMenu(this.menuOpcoes, "Duplicar Agendamento", 'D');
            this.itemDuplicarAgendamento.setName("itemDuplicarAgendamento");
            this.itemDuplicarAgendamentoHorarioPadrao = ComponenteFactory.novoJMenuItem(this.itemDuplicarAgendamento, "Horário padrão", this);
            this.itemDuplicarAgendamentoHorarioPadrao.setName("itemDuplicarAgendamentoHorarioPadrao");
            this.itemDuplicarAgendamentoHorarioDiferenciado = ComponenteFactory.novoJMenuItem(this.itemDuplicarAgendamento, "Horário diferenciado", this);
            this.itemDuplicarAgendamentoHorarioDiferenciado.setName("itemDuplicarAgendamentoHorarioDiferenciado");
        } else {
            this.itemDuplicarAgendamento = ComponenteFactory.novoJMenuItem(this.menuOpcoes, "Duplicar Agendamento", this);
            this.itemDuplicarAgendamento.setName("itemDuplicarAgendamento");
        }
          
        // Consent terms are grouped in a submenu under Imprimir.
        this.itemTermoConsentimento = ComponenteFactory.novoJMenu(itemImprimir, "Termo de consentimento", 'T');
        this.itemTermoConsentimento.setName("itemTermoConsentimento"); 
        
        // One menu item is built per term description returned by the service. An empty list
        // leaves the consent-term submenu with no entries.
        List<String> termos = new TermoConsentimentoService().getDescricaoTermos();
        for (String termo : termos) {
            JMenuItem itemTermo = ComponenteFactory.novoJMenuItem(itemTermoConsentimento, termo, this);
            // The selected schedule is read when the item is clicked, not when the menu is built.
            // The term printed is the one whose text was clicked.
            itemTermo.addActionListener(e -> {
                Runnable impressaoTermoSelecionado = new ImprimirTermoConsentimento()
                    .enviarImpressaoRun(getCodigoFilial(), agendamentoBeanTemp.getRequisicao().getCodigo().toString(), itemTermo.getText(), ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO, String.valueOf(agendamentoBeanTemp.getRequisicao().getPaciente().getCodigo()));
                // Printing runs on its own thread so the event thread is not blocked while the
                // term is sent.
                new Thread(impressaoTermoSelecionado).start();
            });
        }         

        // Envia consulta da senha
        this.getSenha();

        // Controla a habilitação dos campos
        this.controlaCampos();
    }
}
