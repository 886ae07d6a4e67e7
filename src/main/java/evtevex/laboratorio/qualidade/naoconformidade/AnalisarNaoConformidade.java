/*
 * Swing form for analysing a non-conformity (NCF) record: novo() asks the user to pick a record in
 * situation "A", and salvar() writes the analysis and moves it to "L". excluir() picks an "L"
 * record and returns it to "A". Loaded sectors go into tableSetor, but only those where the logged
 * user is the responsible or a listed user. Choosing a sector row fills tableEnvolvido and the
 * critique area from the SetorNaoConformidadeVO kept in the row's hidden column. Edits to
 * critiques and notified users stay in memory on those VOs until salvar deletes the stored
 * sector-user and message rows and writes the in-memory state back. naoConformidadeBean and
 * naoConformidadeVO are shared across these calls, so a record must be loaded before salvar or the
 * detail button is used.
 */
package evtevex.laboratorio.qualidade.naoconformidade;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.mensagens.NovaMensagem;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.AcoesNaoConformidadeService;
import evtevex.service.cadastro.AnalisarNaoConformidadeService;
import evtevex.service.cadastro.NaoConformidadeService;
import evtevex.service.cadastro.SetorNaoConformidadeService;
import evtevex.service.cadastro.SetorNaoConformidadeUsuarioService;
import evtevex.service.cadastro.auxiliares.UsuarioMensagemService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

public class AnalisarNaoConformidade extends FrmCadPadraoBean implements ActionListener, ListSelectionListener, FocusListener {

	/**
	 * Hidden column of modeloSetor holding the SetorNaoConformidadeVO. The model declares only
	 * three visible headers, and each row carries this object as a fourth element.
	 */
	private static final int POSICAO_SETOR_NCF = 3;
    /**
     * Hidden column of modeloEnvolvido holding the SetorNaoConformidadeUsuarioBean. Rows have four
     * visible cells plus this fifth element.
     */
    private static final int POSICAO_SETOR_USUARIO_NCF = 4;
	private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelData = new JLabel("Data:");
    private JLabel labelUsuario = new JLabel("Usuário:");
    private JLabel labelCodEnvolvido = new JLabel("Usuário:");
    private JLabel labelTipo = new JLabel("Tipo:");

    private JLabel labelVlrData = new JLabel();
    private TTextField textCodEnvolvido = new TTextField(20,TTextField.TEXTO);
    private JLabel labelVlrUsr = new JLabel();
    private JLabel labelVlrCodigo = new JLabel();
    private JLabel labelVlrEnvolvido = new JLabel();
    private JLabel labelVlrTipo = new JLabel();
    
    private JTextArea textAreaDescricao = new JTextArea();
    private JTextArea textAreaCritica = new JTextArea();
    
    /**
     * Buttons built by ComponenteFactory get this form as their action listener, so their clicks
     * are handled in actionPerformed.
     */
    private JButton buttonAddEnvolvido = ComponenteFactory.novoJButton("OK",'K', this);
    private JButton buttonConfirmaCritica = ComponenteFactory.novoJButton("Salvar crítica",'M', this);
    private JButton buttonData = ComponenteFactory.novoJButton(this,true);
    private JButton buttonPesquisaEnvolvido = ComponenteFactory.novoJButton(this,true);
    /**
     * Added to the layout only for users without the detail-hiding access code; see jbInit.
     */
    private JButton buttonVisualizarNcf = new JButton();

    /**
     * Visible columns are code, description and analysis date. getSetorSelecionado reads the row's
     * VO from POSICAO_SETOR_NCF.
     */
    private ModeloGridTable modeloSetor = new ModeloGridTable(new String[]{"Código","Decrição","Análise"});
    private JTable tableSetor = ComponenteFactory.novoJTable(modeloSetor,this, new int[]{80,0,125});
    private JScrollPane scrollPaneSetor = new JScrollPane(tableSetor);

    /**
     * Visible columns are code, name, notified time and read time. The Delete key handler rebuilds
     * the sector's user list from POSICAO_SETOR_USUARIO_NCF.
     */
    private ModeloGridTable modeloEnvolvido = new ModeloGridTable(new String[]{"Código","Nome","Notificado","Leitura"});
    private JTable tableEnvolvido = new JTable(modeloEnvolvido);
    private JScrollPane scrollPaneEnvovido = new JScrollPane(tableEnvolvido);

    private NaoConformidadeService naoConformidadeService = new NaoConformidadeService();
    private AnalisarNaoConformidadeService analisarNaoConformidadeService = new AnalisarNaoConformidadeService();
    /**
     * Record being analysed, replaced by each search and set to null after excluir. salvar and
     * exibirDetalheNcf assume it is not null.
     */
    private NaoConformidadeBean naoConformidadeBean = new NaoConformidadeBean();
    private UsuarioService usuarioService = new UsuarioService();
    private SetorNaoConformidadeUsuarioService setorNaoConformidadeUsuarioService = new SetorNaoConformidadeUsuarioService();
    private UsuarioMensagemService usuarioMensagemService = new UsuarioMensagemService();
    private SetorNaoConformidadeService setorNaoConformidadeService = new SetorNaoConformidadeService();
    /**
     * Summary chosen in the last search dialog, used as the NCF reference on user beans created by
     * addEnvolvido.
     */
    private NaoConformidadeVO naoConformidadeVO;
    /**
     * User resolved from the code field or the search dialog, waiting to be added by addEnvolvido.
     * It is cleared after a successful add.
     */
    private UsuarioVO notificado;
    private AcoesNaoConformidadeService acoesNaoConformidadeService = new AcoesNaoConformidadeService();
    /**
     * Set only when the search dialog returns a user; the typed-code path does not update it.
     */
    private String codigoUsuarioSelecionado;
    /**
     * Last over-limit critique text already warned about, so the focus handlers show the dialog
     * once per text instead of on every focus change.
     */
    private String criticaAvisada;
    /**
     * Message subjects for notifications sent by salvar; the urgent one is used when the record's
     * getUrgente() is true.
     */
    private static final String ASSUNTO_NCF_NAO_URGENTE = "Não conformidade aberta.";
    private static final String ASSUNTO_NCF_URGENTE = "URGENTE, não conformidade aberta.";

    public String getCodigoUsuarioSelecionado() {
        return codigoUsuarioSelecionado;
    }

    /**
     * A failure while building the screen is reported through ErrorLogger instead of being thrown.
     * Upper-case mode is applied afterwards in either case.
     */
    public AnalisarNaoConformidade() {
        try {
            montarTela();
        } catch(Exception ex) {
            ErrorLogger.mostraMensagem(this,ex.getMessage(), ex.getStackTrace());
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    /**
     * Builds the components, then passes fixed module codes to the base class setters for insert,
     * edit and delete access.
     */
    private void montarTela() {
        jbInit();
        setModuloInsere(1300200101L);
        setModuloEdita(1300200102L);
        setModuloApaga(1300200103L);
    }

    /**
     * Undoes an analysis. It searches among records in situation "L", shows the record and asks
     * for confirmation. It then resets the record to "A" and clears the four analysis fields.
     * Messages and non-responsible user links are removed, and every sector's critique and
     * analysis date are cleared.
     */
    public void excluir() {
        naoConformidadeBean = (NaoConformidadeBean) pesquisar();
        if(naoConformidadeBean != null) {
            // The fill, confirmation and database work run later on the event thread, after the
            // current event finishes.
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    preencherCampos(naoConformidadeBean);
                    // YES_OPTION is taken as the confirming answer.
                    if(Funcoes.mensagem(AnalisarNaoConformidade.this,
                            "Deseja excluir o registro selecionado?",
                            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        try {
                            // Must run before the service update so the stored record returns to
                            // situation "A" with no analysis data.
                            naoConformidadeBean.setSituacao("A");
                            naoConformidadeBean.setAnalise(null);
                            naoConformidadeBean.setNcfDataAnalise(null);
                            naoConformidadeBean.setNcfDataHoraAnalise(null);
                            naoConformidadeBean.setUsuarioAnalise(null);
                            naoConformidadeService.update(naoConformidadeBean,Variaveis.filialPadrao);
                            // First phase deletes the message rows of every user stored on each
                            // sector, whichever sector they are in.
                            for(SetorNaoConformidadeVO vo:naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                                if(vo.getNaoConformidadeUsuarioBeansTemp() != null) {
                                    for(SetorNaoConformidadeUsuarioBean setorUser:vo.getNaoConformidadeUsuarioBeansTemp()) {
                                        for(UsuarioMensagemBean mensagemBean:setorUser.getUsuarioMensagemBeans()) {
                                            usuarioMensagemService.delete(mensagemBean, mensagemBean.getCodigo(),
                                                    Variaveis.filialPadrao, getCopiaFiliais());
                                        }
                                    }
                                }                              
                            }
                            // Called between the two phases, so the message deletions are handed
                            // to Conexao before the sector rows are changed.
                            Conexao.arquivaSQL();
                            for(SetorNaoConformidadeVO vo:naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                                if(vo.getNaoConformidadeUsuarioBeansTemp() != null) {
                                    for(SetorNaoConformidadeUsuarioBean setorUser:vo.getNaoConformidadeUsuarioBeansTemp()) {
                                        // The sector's responsible user keeps their link; the
                                        // compare ignores case, so "ABC" and "abc" count as the
                                        // same user.
                                        if(!setorUser.getUsuarioVO().getCodigo().equalsIgnoreCase(vo.getCodResponsavelSetor())) {
                                            setorNaoConformidadeUsuarioService.deletePorUser(setorUser,setorUser.getUsuarioVO().getCodigo());
                                        }
                                    }                                   
                                }
                                // Critique and analysis date are cleared on every sector of the
                                // record, not only on the ones shown in the table.
                                vo.setCritica("");
                                vo.setDataAnaliseUsuario(null);
                                setorNaoConformidadeService.update(vo,vo.getCodigo(),
                                        Variaveis.filialPadrao, getCopiaFiliais());
                            }
                            Conexao.arquivaSQL();                            
                        } catch(Exception e) {
                            try {
                                // On any failure anulaSQL is called; if that also fails, its error
                                // is only printed and the user still sees the warning below.
                                Conexao.anulaSQL();
                            } catch(Exception e1) {
                                e1.printStackTrace();
                            }
                            Funcoes.mensagem(Laboratorio.getInstancia(),
                                    "Não foi possível excluir análise.\n"+e.getMessage(), Funcoes.MENSAGEM_AVISO);
                        }
                    }
                    // Runs whether or not the user confirmed, so the screen is always emptied and
                    // the loaded record dropped.
                    limparCampos();
                    naoConformidadeBean = null;
                }
            });
        }
    }

	/**
	 * Builds the layout in rows on painelCentral: a header row, then description, sectors, users,
	 * critique and a right-aligned save button. The rows from description onward span two columns
	 * and grow with the window. Also wires the key and focus listeners, then applies enablement
	 * through controlaCampos.
	 */
	private void jbInit() {
		painelCentral.setLayout(new GridBagLayout());        

		setIcone(ImagemUtils.carregaImagemEvtevex("qualidade/qualidade_analisar_nc.jpg"));
		setLabelFormulario("Analisar não conformidade");
		setLabelDescricao("Analisar não conformidade");

        // Opens the read-only detail view of the loaded record.
        buttonVisualizarNcf.setText("+");
        buttonVisualizarNcf.setToolTipText("Visualizar detalhes da não conformidade");
        buttonVisualizarNcf.addActionListener(this);
        
        // A width of 0 for the name column is passed to setColumnSize, as in modeloSetor's table.
        modeloEnvolvido.setColumnSize(new int[]{80,0,125,125},tableEnvolvido);
        ScreenUtil.setBorda(new JComponent[]{labelVlrUsr,labelVlrCodigo,labelVlrEnvolvido,
            labelVlrData,labelVlrTipo}, new TitledBorder(""));
        
		textAreaDescricao.setWrapStyleWord(true);
		textAreaDescricao.setLineWrap(true);
		ScreenUtil.montaSaidaTextArea(textAreaDescricao);
		ScreenUtil.posicionaTextoTopo(textAreaDescricao);
        // The description is display-only; only the critique area below is editable.
        textAreaDescricao.setEditable(false);
		JScrollPane jScrollPaneDescricao = new JScrollPane(textAreaDescricao);
		
		textAreaCritica.setWrapStyleWord(true);
		textAreaCritica.setLineWrap(true);
		ScreenUtil.montaSaidaTextArea(textAreaCritica);
		ScreenUtil.posicionaTextoTopo(textAreaCritica);
		JScrollPane jScrollPaneCritica = new JScrollPane(textAreaCritica);
        
		//LAYOUT PRINCIPAL
		GridBagConstraints layoutPrincipal = new GridBagConstraints();
        // layoutPrincipal is reused for every row of painelCentral; each block resets the fields
        // it needs before adding.
        layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
        layoutPrincipal.insets = new Insets(1,2,0,1);
        layoutPrincipal.gridx = 0;
        layoutPrincipal.gridy = 0;
        layoutPrincipal.weightx = 0;
        layoutPrincipal.weighty = 0;
        layoutPrincipal.anchor = GridBagConstraints.WEST;
        
        GridBagConstraints layout = new GridBagConstraints();
		layout.fill = GridBagConstraints.HORIZONTAL;
        layout.insets = new Insets(1,0,0,1);
        layout.gridx = 0;
        layout.gridy = 0;
        layout.weightx = 0;
        layout.weighty = 0;
        layout.anchor = GridBagConstraints.WEST;

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(labelCodigo,layout);

        layout.insets = new Insets(1,1,0,1);
        layout.gridx++;
        labelVlrCodigo.setPreferredSize(new Dimension(100,20));
        labelVlrCodigo.setMinimumSize(new Dimension(100,20));
        panel.add(labelVlrCodigo,layout);

        layout.insets = new Insets(1,20,0,1);
        layout.gridx++;
        panel.add(labelData,layout);

        layout.insets = new Insets(1,1,0,0);
        layout.gridx++;
        labelVlrData.setMinimumSize(new Dimension(100,20));
        labelVlrData.setPreferredSize(new Dimension(100,20));
        panel.add(labelVlrData,layout);

        layout.insets = new Insets(1,0,0,1);
        layout.gridx++;
        // Kept hidden. F2 on the date label still clicks it, but actionPerformed ignores clicks
        // from this button.
        buttonData.setVisible(false);
        buttonData.setMinimumSize(new Dimension(20,20));
        buttonData.setPreferredSize(new Dimension(20,20));
        panel.add(buttonData,layout);

        layout.insets = new Insets(1,20,0,1);
        layout.gridx++;
        panel.add(labelUsuario,layout);

        layout.insets = new Insets(1,1,0,1);
        layout.gridx++;
        labelVlrUsr.setMinimumSize(new Dimension(120,20));
        labelVlrUsr.setPreferredSize(new Dimension(120,20));
        panel.add(labelVlrUsr,layout);

        layout.insets = new Insets(1,20,0,1);
        layout.gridx++;
        panel.add(labelTipo,layout);

        layout.insets = new Insets(1,1,0,1);
        layout.gridx++;
        labelVlrTipo.setMinimumSize(new Dimension(150,20));
        labelVlrTipo.setPreferredSize(new Dimension(150,20));
        
        panel.add(labelVlrTipo,layout);
        // The detail button appears only when Acesso.getAcesso returns false for the detail-hiding
        // code, so users holding that access never see it.
        if(!Acesso.getAcesso(getModuloAcessoOcultaDetalhe())) {
            layout.gridx++;
            buttonVisualizarNcf.setPreferredSize(new Dimension(20,20));
            buttonVisualizarNcf.setMinimumSize(new Dimension(20,20));
            buttonVisualizarNcf.setMargin(new Insets(0,0,0,0));
            panel.add(buttonVisualizarNcf,layout);
        }
        painelCentral.add(panel,layoutPrincipal);

        layoutPrincipal.insets = new Insets(1,0,0,1);
        layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
        layoutPrincipal.gridx++;
        layoutPrincipal.weightx = 1;
        // Empty label with weightx 1 in the second column takes the spare width, keeping the
        // header fields packed to the left.
        painelCentral.add(new JLabel(),layoutPrincipal);
        //FIM

		layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
		layoutPrincipal.insets = new Insets(1,0,0,1);
		layoutPrincipal.gridx = 0;
		layoutPrincipal.gridy++;
		layoutPrincipal.weightx = 0;
		layoutPrincipal.weighty = 0;
		layoutPrincipal.anchor = GridBagConstraints.WEST;
        
        // This panel is added at gridy 2; the increment at the top of the block already moved past
        // row 1, which stays empty.
        JPanel panelNcf = new JPanel(new BorderLayout() );
        panelNcf.setBorder(new TitledBorder("Descrição não conformidade"));
        panelNcf.add(jScrollPaneDescricao);

        layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.BOTH;
		layoutPrincipal.gridx = 0;
		layoutPrincipal.weightx = 1;
		layoutPrincipal.weighty = 1;
		// gridwidth 2 makes each full-width panel cover both the header column and the filler
		// column.
		layoutPrincipal.gridwidth = 2;
        painelCentral.add(panelNcf,layoutPrincipal);
		
		JPanel panelSetoresEnvolvidos = new JPanel(new GridBagLayout() );
		panelSetoresEnvolvidos.setBorder(new TitledBorder("Setores envolvidos"));
		GridBagConstraints layoutSetEnvolvido = new GridBagConstraints();
		layoutSetEnvolvido.insets = new Insets(1,0,0,1);
		layoutSetEnvolvido.gridx = 0;
		layoutSetEnvolvido.gridy = 0;
		layoutSetEnvolvido.anchor = GridBagConstraints.WEST;
		layoutSetEnvolvido.weightx = 1;
		layoutSetEnvolvido.weighty = 1;
        layoutSetEnvolvido.fill = GridBagConstraints.BOTH;
        scrollPaneSetor.setPreferredSize(new Dimension(100,100));
        panelSetoresEnvolvidos.add(scrollPaneSetor,layoutSetEnvolvido);

		layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.BOTH;
		layoutPrincipal.gridx = 0;
		layoutPrincipal.weighty = 1;
		layoutPrincipal.weightx = 1;
		layoutPrincipal.gridwidth = 2;
		painelCentral.add(panelSetoresEnvolvidos,layoutPrincipal);
        
		JPanel envolvidos = new JPanel(new GridBagLayout() );
		envolvidos.setBorder(new TitledBorder("Usuários envolvidos"));

        GridBagConstraints layoutEnvolvidos = new GridBagConstraints();
        layoutEnvolvidos.gridy = 0;
		layoutEnvolvidos.fill = GridBagConstraints.HORIZONTAL;
		layoutEnvolvidos.gridx = 0;
		layoutEnvolvidos.weighty = 0;
		layoutEnvolvidos.weightx = 0;
		// The chained assignment also resets the shared layout insets, which are not used after
		// this point.
		layoutEnvolvidos.insets = layout.insets = new Insets(1,1,0,1);
        labelCodEnvolvido.setDisplayedMnemonic('o');
        labelCodEnvolvido.setLabelFor(textCodEnvolvido);
        envolvidos.add(labelCodEnvolvido,layoutEnvolvidos);

        layoutEnvolvidos.insets = layout.insets = new Insets(1,0,0,0);
		layoutEnvolvidos.gridx++;
        textCodEnvolvido.setMinimumSize(new Dimension(100,20));
        textCodEnvolvido.setPreferredSize(new Dimension(100,20));
		envolvidos.add(textCodEnvolvido,layoutEnvolvidos);

		layoutEnvolvidos.insets = layout.insets = new Insets(1,0,0,0);
        layoutEnvolvidos.gridx++;
        buttonPesquisaEnvolvido.setMinimumSize(new Dimension(20,20));
        buttonPesquisaEnvolvido.setPreferredSize(new Dimension(20,20));
		envolvidos.add(buttonPesquisaEnvolvido,layoutEnvolvidos);

        layoutEnvolvidos.fill = GridBagConstraints.HORIZONTAL;
		layoutEnvolvidos.weightx = 1;
		layoutEnvolvidos.insets = layout.insets = new Insets(1,1,0,0);
		labelVlrEnvolvido.setPreferredSize(new Dimension(100,20));
		labelVlrEnvolvido.setMinimumSize(new Dimension(100,20));
        layoutEnvolvidos.gridx++;
		envolvidos.add(labelVlrEnvolvido,layoutEnvolvidos);

		layoutEnvolvidos.insets = layout.insets = new Insets(1,1,0,1);
		layoutEnvolvidos.weightx = 0;
        layoutEnvolvidos.insets = layout.insets = new Insets(1,1,0,0);
		layoutEnvolvidos.gridx++;
		buttonAddEnvolvido.setMinimumSize(new Dimension(40,20));
        buttonAddEnvolvido.setPreferredSize(new Dimension(40,20));
		envolvidos.add(buttonAddEnvolvido,layoutEnvolvidos);
		
        layoutEnvolvidos.gridy++;
        layoutEnvolvidos.gridx = 0;
        // Spans the five cells of the input row above: label, code field, search button, name
        // label and OK button.
        layoutEnvolvidos.gridwidth = 5;
		layoutEnvolvidos.weightx = 1;
		layoutEnvolvidos.weighty = 1;
		layoutEnvolvidos.fill = GridBagConstraints.BOTH;
        envolvidos.add(scrollPaneEnvovido,layoutEnvolvidos);

		layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.BOTH;
		layoutPrincipal.gridx = 0;
		layoutPrincipal.weighty = 1;
		layoutPrincipal.weightx = 1;
		layoutPrincipal.gridwidth = 2;
		painelCentral.add(envolvidos,layoutPrincipal);
		//FIM

        JPanel critica = new JPanel(new GridBagLayout() );
        critica.setBorder(new TitledBorder("Crítica"));
        GridBagConstraints layoutcritica = new GridBagConstraints();
        layoutcritica.gridy = 0;
        layoutcritica.gridx = 0;
        layoutcritica.insets = layout.insets = new Insets(1,1,0,1);
        layoutcritica.weighty = 1;
		layoutcritica.weightx = 1;
        layoutcritica.fill = GridBagConstraints.BOTH;
		critica.add(jScrollPaneCritica,layoutcritica);

        layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.BOTH;
		layoutPrincipal.gridx = 0;
        layoutPrincipal.weightx = 1;
		layoutPrincipal.weighty = 1;
		layoutPrincipal.gridwidth = 2;
		painelCentral.add(critica,layoutPrincipal);

        layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
        layoutPrincipal.weightx = 1;
        layoutPrincipal.weighty = 0;
        layoutPrincipal.gridwidth = 2;
        layoutPrincipal.insets = new Insets(0,0,0,0);
        // Right-aligned save button on its own row, with weighty 0 so it does not take vertical
        // space.
        JPanel salvarCritica = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonConfirmaCritica.setPreferredSize(new Dimension(100,25));
        salvarCritica.add(buttonConfirmaCritica);
        painelCentral.add(salvarCritica,layoutPrincipal);

        //END CRITICA
        //KEY LISTENERS
		labelVlrData.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_F2) {
					buttonData.doClick();
				}
			}
		});

		// F2 in the user code field opens the user search, the same as the search button.
		textCodEnvolvido.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaEnvolvido();
				}
			}
		});
		
		// This form handles both focus events of the critique area to warn about the
		// 3000-character limit.
		textAreaCritica.addFocusListener(this);

        // Delete on a user row removes that user from the selected sector in memory only. Nothing
        // is deleted in the database until salvar.
        tableEnvolvido.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int row = ((JTable) e.getSource()).getSelectedRow();
                    if (row >= 0) {
                        // YES_OPTION is the confirming answer. The row index comes from the
                        // table's selection and is used directly on the model.
                        int resp = Funcoes.mensagem(painelCentral, "Deseja remover o notificado da composição?", Funcoes.MENSAGEM_PERGUNTA);
                        if (resp == JOptionPane.YES_OPTION) {
                            // Removing by the selected view index assumes the table is not sorted
                            // or filtered.
                            modeloEnvolvido.removeLine(row);
                            // The sector's edited list is rebuilt from the beans left in the
                            // table, so list and table stay in the same order. Example: rows A, B,
                            // C with B deleted leaves the list as A, C.
                            getSetorSelecionado().getNaoConformidadeUsuarioBeans().clear();

                            for (int i = 0; i < modeloEnvolvido.getRowCount(); i++) {
                                SetorNaoConformidadeUsuarioBean bean = (SetorNaoConformidadeUsuarioBean)modeloEnvolvido.getValueAt(i,POSICAO_SETOR_USUARIO_NCF);
                                getSetorSelecionado().getNaoConformidadeUsuarioBeans().add(bean);
                            }
                        }
                    }
                }
            }
        });

		// Resolves a typed user code when the field loses focus. An empty field changes nothing,
		// so an earlier search result in notificado stays.
		textCodEnvolvido.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
                    if(!Funcoes.textoVazio(textCodEnvolvido.getText())) {
                        // A code not found gives null here, so a failed lookup also clears any
                        // previously chosen user.
                        notificado = (UsuarioVO) usuarioService.getVO(Variaveis.filialPadrao,textCodEnvolvido.getText());
                        if(notificado != null) {
                            textCodEnvolvido.setText(notificado.getCodigo());
                            labelVlrEnvolvido.setText(notificado.getNome());
                        } else {
                            // The unknown code is selected so the user can type over it.
                            labelVlrEnvolvido.setText("Não cadastrado");
                            textCodEnvolvido.selectAll();
                        }
                    }
				}catch(Exception e1) {
					Funcoes.mensagem(painelCentral,"Não foi possível consultar procedência.",Funcoes.MENSAGEM_ERRO);
				}
			}
		});
        //END KEYLISTENERS

        controlaCampos();
    }

    /**
     * Access code for opening this form; it is static so callers can check access without creating
     * the form.
     */
    public static long getModuloAcesso() {
        return 1300200400L;
    }
    
    /**
     * Access code checked in jbInit; holding it hides the detail button.
     */
    public static long getModuloAcessoOcultaDetalhe() {
        return 1300200404L;
    }
    
    /**
     * Opens the user search dialog. A selection fills the code field, the name label and
     * codigoUsuarioSelecionado. Cancelling clears both fields but leaves codigoUsuarioSelecionado
     * as it was.
     */
    private void pesquisaEnvolvido() {            
        notificado = (UsuarioVO)usuarioService.pesquisaVO(Laboratorio.getInstancia(), new UsuarioVO(),
                "Pesquisando usuários notificados", false);
        if(notificado != null) {
            codigoUsuarioSelecionado = notificado.getCodigo();
            labelVlrEnvolvido.setText(notificado.getNome());
            textCodEnvolvido.setText(notificado.getCodigo());
        } else {
            labelVlrEnvolvido.setText("");
            textCodEnvolvido.setText("");
            notificado = null;
        }
    }

    /**
     * Dispatches button clicks by source. Clicks from buttonData, and from any other source not
     * listed, do nothing.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() != buttonData) {
            if(e.getSource() == buttonPesquisaEnvolvido) {
                pesquisaEnvolvido();
            } else if(e.getSource() == buttonAddEnvolvido) {
                addEnvolvido();
            } else if(e.getSource() == buttonConfirmaCritica) {
                // Critique checks in order: empty text is rejected, then more than 3000
                // characters. Example: 3000 characters pass and 3001 are rejected.
                if(Funcoes.textoVazio(textAreaCritica.getText())) {
                    Funcoes.mensagem(this, "Crítica não informada.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textAreaCritica);
                    return;
                } else if(!Funcoes.textoVazio(textAreaCritica.getText()) && textAreaCritica.getText().length() > 3000) {
                    Funcoes.mensagem(this, "A crítica excede o limite de 3000 caracteres.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textAreaCritica);
                    return;
                }
                // The critique and today's date are stored only on the in-memory VO of the
                // selected sector; salvar later copies them into the record's sectors.
                SetorNaoConformidadeVO setor = getSetorSelecionado();
                if(setor != null) {
                    setor.setCritica(textAreaCritica.getText());
                    setor.setDataAnaliseUsuario(Calendar.getInstance().getTime());
                    // Refreshes every cell of the selected row, including the hidden VO, so the
                    // analysis column shows the new date as dd/MM/yyyy.
                    modeloSetor.setValueAt(setor.getSetor().getCodigo(), tableSetor.getSelectedRow(),0);
                    modeloSetor.setValueAt(setor.getSetor().getDescricao(), tableSetor.getSelectedRow(),1);
                    modeloSetor.setValueAt(Funcoes.formataData("dd/MM/yyyy", setor.getDataAnaliseUsuario()), tableSetor.getSelectedRow(),2);
                    modeloSetor.setValueAt(setor, tableSetor.getSelectedRow(),POSICAO_SETOR_NCF);
                    Funcoes.mensagem(this, "Crítica adicionada com sucesso para o setor "+getSetorSelecionado().getSetor().getDescricao()+".", Funcoes.MENSAGEM_AVISO);
                }
            } else if(e.getSource() == buttonVisualizarNcf) {
                exibirDetalheNcf();
            }            
        }
    }
    
    /**
     * Shows the loaded record in the detail dialog; requires naoConformidadeBean to be set.
     */
    private void exibirDetalheNcf() {
        InfoAbrirNaoConformidade abrirNaoConformidade = new InfoAbrirNaoConformidade(naoConformidadeBean);
        abrirNaoConformidade.visualizar();
    }

    /**
     * Adds the pending user to the selected sector. A sector must be selected; with no pending
     * user nothing happens.
     */
    private void addEnvolvido() {
        if(tableSetor.getSelectedRow() < 0) {
            Funcoes.mensagem(this,"Setor deve ser selecionado.",Funcoes.MENSAGEM_AVISO);
            return;
        }
        if(notificado != null) {
            // Looks up the code in column 0 of the table, which lists only the selected sector's
            // users, so the same user may still be added to another sector.
            if(modeloEnvolvido.localizar(0, notificado.getCodigo()) == -1) { //inserir P/ tabela
                SetorNaoConformidadeUsuarioBean setorNaoConformidadeUsuarioBean = new SetorNaoConformidadeUsuarioBean();
                setorNaoConformidadeUsuarioBean.setDataLeitura(null);
                // A new link has no read time and is stamped as notified now. It takes the user's
                // filial and the summary from the last search as its record.
                setorNaoConformidadeUsuarioBean.setDataNotificado(Calendar.getInstance().getTime());
                setorNaoConformidadeUsuarioBean.setFilial(notificado.getFilial());
                setorNaoConformidadeUsuarioBean.setNaoConformidade(naoConformidadeVO);
                setorNaoConformidadeUsuarioBean.setSetorNaoConformidadeVO(getSetorSelecionado());
                setorNaoConformidadeUsuarioBean.setUsuarioVO(notificado);
                // Row layout matches the table: code, name, empty notified and read cells, and the
                // bean in the hidden column.
                modeloEnvolvido.addLine(new Object[]{setorNaoConformidadeUsuarioBean.getUsuarioVO().getCodigo(),
                        setorNaoConformidadeUsuarioBean.getUsuarioVO().getNome(), null, null, setorNaoConformidadeUsuarioBean});
                if(getSetorSelecionado() != null) {
                    getSetorSelecionado().getNaoConformidadeUsuarioBeans().add(setorNaoConformidadeUsuarioBean);             
                }
                // Clears the pending user so a second OK click cannot add it again.
                notificado = null;
                textCodEnvolvido.clear();
                labelVlrEnvolvido.setText("");
                ScreenUtil.requisitarFoco(textCodEnvolvido);
            } else {
                // Duplicate code: the input is simply cleared and nothing is added.
                textCodEnvolvido.clear();
                labelVlrEnvolvido.setText("");
                ScreenUtil.requisitarFoco(textCodEnvolvido);
            }          
        }
    }

	/**
	 * Every listed component is enabled only while the base status is 2 or 3. novo and
	 * preencherCampos later adjust some of them for the loaded record.
	 */
	protected void controlaCampos() {
		textAreaCritica.setEnabled(habilitaDesabilitaCampo());
		textAreaDescricao.setEnabled(habilitaDesabilitaCampo());
        textCodEnvolvido.setEnabled(habilitaDesabilitaCampo());
        labelVlrData.setEnabled(habilitaDesabilitaCampo());
        labelVlrCodigo.setEnabled(habilitaDesabilitaCampo());
        labelVlrEnvolvido.setEnabled(habilitaDesabilitaCampo());
        labelVlrUsr.setEnabled(habilitaDesabilitaCampo());
        labelVlrTipo.setEnabled(habilitaDesabilitaCampo());
        buttonAddEnvolvido.setEnabled(habilitaDesabilitaCampo());
        buttonConfirmaCritica.setEnabled(habilitaDesabilitaCampo());
        buttonData.setEnabled(habilitaDesabilitaCampo());
        buttonPesquisaEnvolvido.setEnabled(habilitaDesabilitaCampo());
        buttonVisualizarNcf.setEnabled(habilitaDesabilitaCampo());
	}
	
	/**
	 * True only for status 2 or 3; any other value disables the fields.
	 */
	private boolean habilitaDesabilitaCampo() {
        return getStatus() == 3 || getStatus() == 2;
	}
	
	/**
	 * Empties both tables and all fields. The user label is reset to the login, and the date label
	 * ends with today's date, since the second assignment replaces the blank one.
	 */
	protected void limparCampos() {
        modeloEnvolvido.clear();
        modeloSetor.clear();
		textAreaCritica.setText("");
		textAreaDescricao.setText("");
        textCodEnvolvido.clear();
        labelVlrData.setText("");
        labelVlrCodigo.setText("");
        labelVlrEnvolvido.setText("");
        labelVlrUsr.setText(Variaveis.login);
        labelVlrTipo.setText("");
        labelVlrData.setText(Funcoes.formataData(Calendar.getInstance().getTime()));
	}

	/**
	 * Starts a new analysis: the base novo runs first, then the user chooses a record in situation
	 * "A". With no choice the screen is cleared and status is set to 1.
	 */
	public void novo() {
		super.novo();
        // pesquisarNcf also stores the chosen summary in naoConformidadeVO, which addEnvolvido
        // later uses.
        naoConformidadeBean = (NaoConformidadeBean) pesquisarNcf();
        if(naoConformidadeBean != null) {          
            labelVlrCodigo.setText(naoConformidadeBean.getCodigo().toString());
            textAreaDescricao.setText(naoConformidadeBean.getDescricao());
            labelVlrTipo.setText(naoConformidadeBean.getTipoNaoConformidade() != null?naoConformidadeBean.getTipoNaoConformidade().getDescricao():"");            
            // Only sectors the logged user answers for or is listed in are shown. Responsible
            // codes are compared ignoring case, while listed users must match exactly.
            for(SetorNaoConformidadeVO setorNaoConformidadeVO:naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                if(setorNaoConformidadeVO.getCodResponsavelSetor().equalsIgnoreCase(Variaveis.login)
                        || usuarioLogadoEstaEnvolvido(setorNaoConformidadeVO)) {
                    modeloSetor.addLine(new Object[]{setorNaoConformidadeVO.getSetor().getCodigo(),
                    setorNaoConformidadeVO.getSetor().getDescricao(),
                    Funcoes.formataData("dd/MM/yyyy", setorNaoConformidadeVO.getDataAnaliseUsuario()),setorNaoConformidadeVO});
                }
            }
            // With at least one sector shown, the first row is selected and the critique and user
            // inputs are turned on. Otherwise they are locked, since there is no sector to attach
            // them to.
            if(modeloSetor.getRowCount() > 0) {
                // After selecting the first row, that sector's critique is loaded directly into
                // the text area below.
                tableSetor.getSelectionModel().setSelectionInterval(0, 0);
                textAreaCritica.setEditable(true);
                textCodEnvolvido.setEnabled(true);
                buttonPesquisaEnvolvido.setEnabled(true);
                buttonAddEnvolvido.setEnabled(true);
                if(getSetorSelecionado() != null) {
                    textAreaCritica.setText(getSetorSelecionado().getCritica());
                }
            } else {
                textAreaCritica.setEditable(false);
                textCodEnvolvido.setEnabled(false);
                buttonPesquisaEnvolvido.setEnabled(false);
                buttonAddEnvolvido.setEnabled(false);
            }           
        } else {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
	}
    
    /**
     * Opens the analysis search limited to situation "A" and loads the full record by filial and
     * code. Returns null when cancelled or on error, after showing the error.
     */
    private AbstractThreadBean pesquisarNcf() {
        try {
            naoConformidadeVO = (NaoConformidadeVO) analisarNaoConformidadeService.pesquisaVOAnaliseNcf(getTopLevelAncestor(),
                    new NaoConformidadeVO(), "Pesquisando não conformidades", false, "A");
            if (naoConformidadeVO == null) {
                return null;
            } else {
                // Composite key for getBean: the summary's filial code and record code.
                HashMap<String, Object> chaves = new HashMap<String, Object>();
                chaves.put("fil_codigo", naoConformidadeVO.getFilial().getCodigo());
                chaves.put("nac_codigo", naoConformidadeVO.getCodigo());
                naoConformidadeBean = (NaoConformidadeBean) naoConformidadeService.getBean(chaves);
                // When the record's own sector list is empty, each stored sector's user links are
                // copied into its edited list. Later edits then leave the stored Temp list intact,
                // and salvar uses it to delete the old rows.
                if(naoConformidadeBean.getSetorNaoConformidadeVOs().isEmpty()
                        && naoConformidadeBean.getSetorNaoConformidadeVOsTemp() != null) {
                    for(SetorNaoConformidadeVO setorNaoConformidadeVO:naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                        if(setorNaoConformidadeVO.getNaoConformidadeUsuarioBeansTemp() != null) {
                            for(SetorNaoConformidadeUsuarioBean b:setorNaoConformidadeVO.getNaoConformidadeUsuarioBeansTemp()) {
                                setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans().add(b);
                            }
                        }
                    }
                }
                return naoConformidadeBean;
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(this,e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    /**
     * Same load as pesquisarNcf, but the dialog and the key both filter on situation "L"; used by
     * excluir to choose an analysed record.
     */
    protected AbstractThreadBean pesquisar() {
        try {
            naoConformidadeVO = (NaoConformidadeVO) analisarNaoConformidadeService.pesquisaVOAnaliseNcf(getTopLevelAncestor(),
                    new NaoConformidadeVO(), "Pesquisando não conformidades", false, "L");
            if (naoConformidadeVO == null) {
                return null;
            } else {
                HashMap<String, Object> chaves = new HashMap<String, Object>();
                chaves.put("fil_codigo", naoConformidadeVO.getFilial().getCodigo());
                chaves.put("nac_codigo", naoConformidadeVO.getCodigo());
                // Unlike pesquisarNcf, the situation is also part of the getBean key.
                chaves.put("nac_situacao","L");
                naoConformidadeBean = (NaoConformidadeBean) naoConformidadeService.getBean(chaves);
                // Unlike pesquisarNcf, there is no null check on the Temp sector list before
                // iterating it.
                if(naoConformidadeBean.getSetorNaoConformidadeVOs().isEmpty()) {
                    for(SetorNaoConformidadeVO setorNaoConformidadeVO:naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                        if(setorNaoConformidadeVO.getNaoConformidadeUsuarioBeansTemp() != null) {
                            for(SetorNaoConformidadeUsuarioBean b:setorNaoConformidadeVO.getNaoConformidadeUsuarioBeansTemp()) {
                                setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans().add(b);
                            }
                        }
                    }
                }
                return naoConformidadeBean;
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(this,e.getMessage(), e.getStackTrace());
            return null;
        }
    }
    
	/**
	 * No bean is built from the screen; salvar works on naoConformidadeBean directly.
	 */
	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}

	/**
	 * Fills the screen from a loaded record using the same sector filter and enablement as novo.
	 * Rows are added without clearing modeloSetor first.
	 */
	protected void preencherCampos(AbstractThreadBean bean) {
        naoConformidadeBean = (NaoConformidadeBean) bean;
        if(naoConformidadeBean != null) {
            textAreaDescricao.setText(naoConformidadeBean.getDescricao());
        }
        // A null bean clears the screen and returns the status to 1.
        if(naoConformidadeBean != null) {          
            labelVlrCodigo.setText(naoConformidadeBean.getCodigo().toString());
            textAreaDescricao.setText(naoConformidadeBean.getDescricao());
            labelVlrTipo.setText(naoConformidadeBean.getTipoNaoConformidade() != null?naoConformidadeBean.getTipoNaoConformidade().getDescricao():"");
            for(SetorNaoConformidadeVO setorNaoConformidadeVO:naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                if(setorNaoConformidadeVO.getCodResponsavelSetor().equalsIgnoreCase(Variaveis.login)
                        || usuarioLogadoEstaEnvolvido(setorNaoConformidadeVO)) {
                    modeloSetor.addLine(new Object[]{setorNaoConformidadeVO.getSetor().getCodigo(),
                    setorNaoConformidadeVO.getSetor().getDescricao(),
                    Funcoes.formataData("dd/MM/yyyy", setorNaoConformidadeVO.getDataAnaliseUsuario()),setorNaoConformidadeVO});
                }
            }
            if(modeloSetor.getRowCount() > 0) {
                tableSetor.getSelectionModel().setSelectionInterval(0, 0);
                textAreaCritica.setEditable(true);
                textCodEnvolvido.setEnabled(true);
                buttonPesquisaEnvolvido.setEnabled(true);
                buttonAddEnvolvido.setEnabled(true);
                if(getSetorSelecionado() != null) {
                    textAreaCritica.setText(getSetorSelecionado().getCritica());
                }
            } else {
                textAreaCritica.setEditable(false);
                textCodEnvolvido.setEnabled(false);
                buttonPesquisaEnvolvido.setEnabled(false);
                buttonAddEnvolvido.setEnabled(false);
            }           
        } else {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
	}

	/**
	 * Passed as the copy-filiais argument to every service call in this form.
	 */
	protected String getCopiaFiliais() {
		return null;
	}

	/**
	 * Always returns false.
	 */
	public boolean validaCampos() {
		return false;
	}

	public String getRetornoParaPesquisa() {
		return null;
	}

	public String getCampoRetornoParaPesquisa() {
		return null;
	}

    /**
     * True when the logged login appears in the sector's edited user list or its stored Temp list.
     * The compare is exact, so case differences do not match.
     */
    private boolean usuarioLogadoEstaEnvolvido(SetorNaoConformidadeVO setorNaoConformidadeVO) {
        String logado = Variaveis.login;
        // The edited list is iterated without a null check, so it must exist on every sector
        // passed here.
        for(SetorNaoConformidadeUsuarioBean bean:setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans()) {
            if(bean.getUsuarioVO().getCodigo().equals(logado))
                return true;
        }
        // The stored list may be null and is only read when present.
        if(setorNaoConformidadeVO.getNaoConformidadeUsuarioBeansTemp() != null) {
            for(SetorNaoConformidadeUsuarioBean bean:setorNaoConformidadeVO.getNaoConformidadeUsuarioBeansTemp()) {
                if(bean.getUsuarioVO().getCodigo().equals(logado))
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs on a sector row change. The user table is emptied first, so switching sectors never
     * mixes users. It is then refilled from the selected VO's edited list, with times as
     * dd/MM/yyyy HH:mm.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Also clears the table when the selection becomes empty.
        modeloEnvolvido.clear();
        if(tableSetor.getSelectedRow() > -1) {
            SetorNaoConformidadeVO setorNaoConformidadeVO = getSetorSelecionado();
            if(setorNaoConformidadeVO != null) {
                if(setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans() != null
                        && !setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans().isEmpty()) {
                    for(SetorNaoConformidadeUsuarioBean conformidadeUsuarioBean:setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans()) {
                        modeloEnvolvido.addLine(new Object[]{conformidadeUsuarioBean.getUsuarioVO().getCodigo(),
                            conformidadeUsuarioBean.getUsuarioVO().getDescricao(),
                            Funcoes.formataData("dd/MM/yyyy HH:mm",conformidadeUsuarioBean.getDataNotificado()),
                            Funcoes.formataData("dd/MM/yyyy HH:mm",conformidadeUsuarioBean.getDataLeitura()),
                            conformidadeUsuarioBean});
                    }
                }
                // Replaces the critique area with the sector's stored critique, discarding any
                // text not confirmed with the save-critique button.
                textAreaCritica.setText(setorNaoConformidadeVO.getCritica());
            }
        }
    }
    
    /**
     * Returns the VO from the hidden column of the selected row, or null when no row is selected.
     */
    private SetorNaoConformidadeVO getSetorSelecionado() {
        if(tableSetor.getSelectedRow() >= 0) {
            return (SetorNaoConformidadeVO) modeloSetor.getValueAt(tableSetor.getSelectedRow(), POSICAO_SETOR_NCF);
        } else {
            return null;
        }
    }
    
    /**
     * Warns when the critique area regains focus holding more than 3000 characters. criticaAvisada
     * blocks a repeat for the same text, so the dialog's own focus changes cannot trigger it
     * again.
     */
    public void focusGained(FocusEvent e) {
        if(e.getSource().equals(textAreaCritica)) {
            if(!Funcoes.textoVazio(textAreaCritica.getText()) && textAreaCritica.getText().length() > 3000
                    && !textAreaCritica.getText().equals(criticaAvisada)) {
                criticaAvisada = textAreaCritica.getText();
                Funcoes.mensagem(this, "A crítica excede o limite de 3000 caracteres.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textAreaCritica);
                return;
            }
        }
    }

    /**
     * Same limit warning on focus loss; refocusing the area keeps the user on the over-long text
     * until it is changed.
     */
    public void focusLost(FocusEvent e) {
        if(e.getSource().equals(textAreaCritica) && !Funcoes.textoVazio(textAreaCritica.getText())
                && textAreaCritica.getText().length() > 3000 && !textAreaCritica.getText().equals(criticaAvisada)) {
            criticaAvisada = textAreaCritica.getText();
            Funcoes.mensagem(this, "A crítica excede o limite de 3000 caracteres.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textAreaCritica);
            return;
        }
    }

    /**
     * Saves the analysis. The stored message and sector-user rows of the user's sectors are
     * deleted, and each sector is rewritten with its table critique and edited users.
     * Not-yet-notified users get a message, and the record becomes "L". On any exception anulaSQL
     * is called and the error shown.
     */
    public void salvar() {
        try {
            boolean criticaEncontrada = false;
            // Text still in the critique area must match some sector's confirmed critique,
            // ignoring case. Example: typed "ok" and a stored "OK" pass, so an unconfirmed edit
            // stops the save here.
            if(!Funcoes.textoVazio(textAreaCritica.getText())) {
                for(int i=0;i<modeloSetor.getRowCount();i++) {
                    SetorNaoConformidadeVO voTable = (SetorNaoConformidadeVO)modeloSetor.getValueAt(i,POSICAO_SETOR_NCF);
                    if(!Funcoes.textoVazio(voTable.getCritica()) &&
                            voTable.getCritica().equalsIgnoreCase(textAreaCritica.getText())) {
                        criticaEncontrada = true;
                    }
                }
                
                if(!criticaEncontrada) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "A crítica deve ser salva.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(buttonConfirmaCritica);
                    return;
                }
            }
            // Subject is the urgent text only when the record is flagged urgent.
            String assuntoMsg = ASSUNTO_NCF_NAO_URGENTE;
            if(naoConformidadeBean.getUrgente()) {
                assuntoMsg = ASSUNTO_NCF_URGENTE;
            }
            StringBuilder setorSemCritica = new StringBuilder();            
            for(int i=0;i<modeloSetor.getRowCount();i++) {
                SetorNaoConformidadeVO voTable = (SetorNaoConformidadeVO)modeloSetor.getValueAt(i,POSICAO_SETOR_NCF);
                if(Funcoes.textoVazio(voTable.getCritica())) {                    
                    setorSemCritica.append(voTable.getSetor().getCodigo()).append(" - "); 
                    setorSemCritica.append(voTable.getSetor().getDescricao()).append("\n");
                }
            }
            
            // Computed before the deletions below, so usuarioNotificado is asked while the
            // existing sector-user rows are still present.
            Set<String> usuariosNotificar = getUsuarioNotificar();
            // First pass deletes the message rows of the stored users on each sector the logged
            // user handles.
            for(SetorNaoConformidadeVO setorVo:naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                if((setorVo != null && setorVo.getCodResponsavelSetor().equalsIgnoreCase(Variaveis.login))
                    || usuarioLogadoEstaEnvolvido(setorVo)) {                
                    
                    // Both lists must be non-null, although only the stored Temp list is iterated.
                    if(setorVo.getNaoConformidadeUsuarioBeans() != null && setorVo.getNaoConformidadeUsuarioBeansTemp() != null) {
                        for(SetorNaoConformidadeUsuarioBean setorUser:setorVo.getNaoConformidadeUsuarioBeansTemp()) {
                            for(UsuarioMensagemBean mensagemBean:setorUser.getUsuarioMensagemBeans()) {
                                usuarioMensagemService.delete(mensagemBean, mensagemBean.getCodigo(),
                                        Variaveis.filialPadrao, getCopiaFiliais());
                            }
                        }
                    }                    
                }
            }
            // Second pass deletes the stored sector-user rows for the same sectors, before the
            // edited lists are inserted again.
            for(SetorNaoConformidadeVO vo:naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                if((vo != null && vo.getCodResponsavelSetor().equalsIgnoreCase(Variaveis.login)) 
                    || usuarioLogadoEstaEnvolvido(vo)) {
                    if(vo.getNaoConformidadeUsuarioBeansTemp() != null) {
                        for(SetorNaoConformidadeUsuarioBean beanSetorUser:vo.getNaoConformidadeUsuarioBeansTemp()) {
                            setorNaoConformidadeUsuarioService.delete(beanSetorUser,Variaveis.filialPadrao);
                        }
                    }
                }
            }            
            
            // Third pass writes each handled sector, then inserts its edited users with their
            // messages and sends notifications.
            for(SetorNaoConformidadeVO setorVo:naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
                if((setorVo != null && setorVo.getCodResponsavelSetor().equalsIgnoreCase(Variaveis.login))
                        || usuarioLogadoEstaEnvolvido(setorVo)) {
                    
                    // Copies the critique and date by matching sector code with the table rows; a
                    // sector with no matching row keeps its own values.
                    for(int i=0;i<modeloSetor.getRowCount();i++) {
                        SetorNaoConformidadeVO voTable = (SetorNaoConformidadeVO)modeloSetor.getValueAt(i, POSICAO_SETOR_NCF);
                        if(voTable.getSetor().getCodigo().equals(setorVo.getSetor().getCodigo())) {
                            setorVo.setCritica(voTable.getCritica());
                            setorVo.setDataAnaliseUsuario(voTable.getDataAnaliseUsuario());
                            break;
                        }
                    }                   
                    
                    // Written with gravaAutoCopiaSemCommit; all writes reach Conexao.arquivaSQL at
                    // the end together.
                    setorNaoConformidadeService.gravaAutoCopiaSemCommit(setorVo, 1,
                            Variaveis.filialPadrao, getCopiaFiliais());
                    //SetorNaoConformidadeUsuarioBean                    
                    if(setorVo.getNaoConformidadeUsuarioBeans() != null
                            && !setorVo.getNaoConformidadeUsuarioBeans().isEmpty()) {
                        // Each user link is re-pointed to this sector, the record's VO and the
                        // record's filial before insert, since links created in addEnvolvido point
                        // at the search summary.
                        for(SetorNaoConformidadeUsuarioBean setorUser:setorVo.getNaoConformidadeUsuarioBeans()) {                            
                            setorUser.setSetorNaoConformidadeVO(setorVo);
                            // Each user's stored message beans are inserted again after the link,
                            // tied to this sector.
                            setorUser.setNaoConformidade((NaoConformidadeVO)naoConformidadeBean.toVO());
                            setorUser.setFilial(naoConformidadeBean.getFilial());
                            setorNaoConformidadeUsuarioService.insert(setorUser, 0,Variaveis.filialPadrao, getCopiaFiliais());
							for(UsuarioMensagemBean mensagemBean:setorUser.getUsuarioMensagemBeans()) {
								mensagemBean.setSetorNaoConformidadeVO(setorVo);	
								usuarioMensagemService.insert(mensagemBean, 0, Variaveis.filialPadrao, getCopiaFiliais());
							}
							
							// Membership is by code, and the check is made for each sector link. A
							// user listed on two sectors therefore gets one message per sector.
							if(usuariosNotificar.contains(setorUser.getUsuarioVO().getCodigo())) {
                                Statement st = Conexao.getStatement();
                                NovaMensagem.enviarMensagemNcf(Conexao.getStatement(), Variaveis.login,
									setorUser.getUsuarioVO().getCodigo(),
									assuntoMsg,
									"Não conformidade com o código "+naoConformidadeBean.getCodigo()+
									" adicionada sobre sua responsabilidade.",
									false,
									naoConformidadeBean.getFilial().getCodigo(),
									naoConformidadeBean.getCodigo(),
									setorUser.getSetorNaoConformidadeVO().getCodigo(),
									setorUser.getUsuarioVO().getCodigo());
                                st.close();
                            }
                        }
                    } 
                }
            }
            // The record moves to situation "L" only after every sector and user write has
            // succeeded.
            naoConformidadeBean.setSituacao("L");
            naoConformidadeService.update(naoConformidadeBean, Variaveis.filialPadrao);
            // After the final call the screen is cleared and the status is returned to 1.
            Conexao.arquivaSQL();
            limparCampos();
            setStatus(1);
            controlaCampos();
        } catch(Exception e) {
            // Failure path: anulaSQL is called first; its own error is shown before the original
            // one.
            try {
                Conexao.anulaSQL();
            } catch(SQLException e1) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e1.getMessage(), e1.getStackTrace());           
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());           
        }
    }

    /**
     * Collects the codes to notify from the sector table, each code only once.
     */
    private Set<String> getUsuarioNotificar() {
        Set<String> usuariosNotificar = new HashSet<String>(); 
        // For each row, the edited user list is used when it has entries; otherwise the stored
        // Temp list is used.
        for(int i=0;i<modeloSetor.getRowCount();i++) {
            SetorNaoConformidadeVO  setorNcfBean = (SetorNaoConformidadeVO)modeloSetor.getValueAt(i,POSICAO_SETOR_NCF);
            if(setorNcfBean.getNaoConformidadeUsuarioBeans() != null
                    && !setorNcfBean.getNaoConformidadeUsuarioBeans().isEmpty()) { 
                for(SetorNaoConformidadeUsuarioBean setorUser:setorNcfBean.getNaoConformidadeUsuarioBeans()) {
                    if(!setorNaoConformidadeUsuarioService.usuarioNotificado(naoConformidadeBean.getCodigo(), setorUser.getUsuarioVO().getCodigo())) {
                        usuariosNotificar.add(setorUser.getUsuarioVO().getCodigo());
                    }
                }                
            } else if(setorNcfBean.getNaoConformidadeUsuarioBeansTemp() != null
                    && !setorNcfBean.getNaoConformidadeUsuarioBeansTemp().isEmpty()) {
                for(SetorNaoConformidadeUsuarioBean setorUser:setorNcfBean.getNaoConformidadeUsuarioBeansTemp()) {
                    if(!setorNaoConformidadeUsuarioService.usuarioNotificado(naoConformidadeBean.getCodigo(), setorUser.getUsuarioVO().getCodigo())) {
                        usuariosNotificar.add(setorUser.getUsuarioVO().getCodigo());
                    }
                }
            }
            
            // The sector's responsible is added whenever the service does not report them as
            // notified for this record.
            if(!setorNaoConformidadeUsuarioService.usuarioNotificado(naoConformidadeBean.getCodigo(), setorNcfBean.getCodResponsavelSetor())) {
                usuariosNotificar.add(setorNcfBean.getCodResponsavelSetor());
            }
        }
        // Used by salvar only as a membership test.
        return usuariosNotificar;
    }

}
