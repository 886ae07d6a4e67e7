/*
 * Swing screen for checking the convênio guides of lab requisitions before billing. Requisitions
 * are loaded by typed number, by search or through a filter dialog; buscaRequisicao reads each one
 * with its exams, expands grouped exams, prices every exam and stores the exam rows on the
 * requisition Registro under CAMPO_EXAMES. Selecting a requisition refills the exam table through
 * valueChanged. Menu items, buttons and dialogs edit the in-memory rows and set the
 * CAMPO_GRAVAR_REQUISICAO and CAMPO_GRAVAR_EXAME flags on what they touch. salvar later writes
 * every flagged requisition through ConferenciaGuiasService and clears the screen, while
 * controlaMenu and controlaBotoes recompute visibility and enablement from the selection, the
 * access flags and the inherited status.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.DadosMaterialUtilizado;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosMaterialFaturamento;
import evtevex.comum.detalhes.DetalhesExpandidoListener;
import evtevex.comum.detalhes.DetalhesRequisicaoFatura;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.recepcao.AutorizacaoExame;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.laboratorio.recepcao.util.PedirTitular;
import evtevex.laboratorio.recepcao.util.PedirToken;
import evtevex.laboratorio.recepcao.util.SolicitarValidadeGuia;
import evtevex.laboratorio.resultados.DialogoResultadosAnteriores;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.faturamento.Calculos;
import evtevex.laboratorio.util.faturamento.EditorDadosFaturamento;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.AbstractThreadBean;
import evtevex.service.financeiro.ConferenciaGuiasService;
import evtevex.util.ArraysUtil;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Conferência das guias recebidas na recepção para faturamento.
 */
public class ConferenciaGuias extends FrmCadPadraoBean implements ActionListener, ListSelectionListener, DetalhesExpandidoListener, ThreadFinalizadaListener {

	/**
	 * Código de acesso aos valores dos exames.
	 */
	@SuppressWarnings("unused")
	private final long 		CODIGO_ACESSO_VALORES			= 600200406;
	/**
	 * Each access flag is read once from Acesso.getAcesso with its own code when the screen is
	 * constructed. Later changes to a user's access only take effect in a new instance of the
	 * screen. The flags gate menu items, the table layouts, the branch field and the Salvar
	 * button.
	 */
	private final boolean 	ACESSO_TITULAR 					= Acesso.getAcesso(600200401);
	private final boolean 	ACESSO_DEVE_GUIA 				= Acesso.getAcesso(600200402);
	private final boolean 	ACESSO_APENAS_FATURAMENTO 		= Acesso.getAcesso(600200403);
	private final boolean 	ACESSO_NAO_FATURAR 				= Acesso.getAcesso(600200404);
	private final boolean 	ACESSO_AUTORIZACAO 				= Acesso.getAcesso(600200405);
	private final boolean 	ACESSO_VALORES 					= Acesso.getAcesso(600200406);
	private final boolean 	ACESSO_CONFERIR 				= Acesso.getAcesso(600200407);
	private final boolean 	ACESSO_ALTERAR_MATRICULA_GUIA	= Acesso.getAcesso(600200408);
	private final boolean 	ACESSO_ALTERAR_DATA_GUIA		= Acesso.getAcesso(600200409);
	private final boolean 	ACESSO_ALTERAR_REQUISICAO		= Acesso.getAcesso(600200410);
	private final boolean 	ACESSO_FILIAL					= Acesso.getAcesso(600200411);
    /**
     * These two codes are written as strings with a leading zero. Long.parseLong drops the zero,
     * so the values passed are 600200412 and 600200413, the same numeric form as the codes above.
     */
    private final boolean   ACESSO_IMPRIMIR_RESULTADO       = Acesso.getAcesso(Long.parseLong("0600200412"));
    private final boolean   ACESSO_VISUALIZAR_RESULTADO     = Acesso.getAcesso(Long.parseLong("0600200413"));
	
	/**
	 * Legend colors drawn by getPanelLegenda. They are protected static, so subclasses and other
	 * types in the package can read the same palette.
	 */
	protected static final 	Color 	COR_DEVE_GUIA 			= Color.RED;
	protected static final 	Color 	COR_NAO_FATURAR 		= Color.BLUE;
	protected static final 	Color 	COR_CONFERIDO 			= new Color(180, 255, 180);
	protected static final 	Color 	COR_GRAVAR		 		= new Color(130, 235, 120);
	
	
	/**
	 * Column positions in modeloExame, read through getValueAt in codigoAutorizacao to get the
	 * code and text passed to the authorization dialog.
	 */
	private static final int 			EXAME_CODIGO 		= 0;
	private static final int 			EXAME_DESCRICAO 	= 1;
	@SuppressWarnings("unused")
	private static final int 			EXAME_MATERIAL 		= 2;
	
	/**
	 * Keys stored on the requisition and exam Registro objects. CAMPO_EXAMES holds the Registro[]
	 * built by buscaRequisicao. The two GRAVAR flags mark the rows that salvar and
	 * salvarRequisicao must write; a row without its flag is skipped on save.
	 */
	private final String		CAMPO_EXAMES				= "examesrequisicao";
	private final String		CAMPO_GRAVAR_REQUISICAO		= "gravardados";
	private final String		CAMPO_GRAVAR_EXAME			= "gravardadosexame";
	/**
	 * Seeded by the query from removerConferencia, which is true when the requisition has no
	 * conference date. It is set again by removerConferencia and cleared by conferir and the guide
	 * editors. While it is true, controlaBotoes treats the row as not conferred, and
	 * salvarRequisicao writes null conference fields.
	 */
	private final String		CAMPO_REMOVER				= "removerconferencia";
	/**
	 * Set only by edits on this screen. salvarRequisicao adds req_matricula and req_guia to its
	 * update only when CAMPO_ALTERADA_MATRICULA is true.
	 */
	private final String		CAMPO_ALTERADA_MATRICULA	= "matriculaalterada";
	private final String		CAMPO_ALTERADA_VALIDADE		= "validadealterada";
	
	private final int TAMANHO_DIFERENCA = 50;
	
	
	/**
	 * Every button registers this screen as its listener. actionPerformed tells them apart by
	 * comparing the event source with each field, so a new button also needs its own branch there.
	 */
	private final JButton  		buttonFechar  			= ComponenteFactory.novoJButton("Fechar", 'F', this);
	private final JButton  		buttonSalvar  			= ComponenteFactory.novoJButton("Salvar", 'S', this);
	private final JButton  		buttonCancelar 			= ComponenteFactory.novoJButton("Cancelar", 'C', this);
	private final JButton 		buttonNovo 				= ComponenteFactory.novoJButton("Novo", 'N', this);    
	private final JButton 		buttonConferir			= ComponenteFactory.novoJButton("Conferir", 'e', this);
	private final JButton 		buttonConferirTodos		= ComponenteFactory.novoJButton("Conferir todos", 't', this);
	private final JButton 		buttonRemover			= ComponenteFactory.novoJButton("Remover Conferência", 'R', this);
	private final JButton 		buttonFiltrar			= ComponenteFactory.novoJButton("Filtrar", 'i', this);
	private final JButton 		buttonOpcoes			= ComponenteFactory.novoJButton("Opções ▼", 'p', this);

	/**
	 * With ACESSO_FILIAL the table gets a leading Filial column and every other column moves one
	 * position to the right. The column widths set in montaTela follow the same two layouts, so a
	 * column change here needs a matching width list there.
	 */
	private final ModeloResultSet modeloRequisicao 	= ACESSO_FILIAL ?
																new ModeloResultSet("Filial", "fil_codigo", "Código","req_codigo","Paciente","pac_nome",
																					"Convênio", "con_fantasia", "Matrícula", "req_matricula", 
																					"Guia", "req_guia", "Valor", "valor")
															:
																new ModeloResultSet("Código","req_codigo","Paciente","pac_nome","Convênio",
																					"con_fantasia", "Matrícula", "req_matricula", "Guia", "req_guia", 
																					"Valor", "valor");
	
	/**
	 * With ACESSO_VALORES the exam table shows the Valor column and places Descrição second.
	 * Without it, Mat comes second and no value column exists, so the width lists in montaTela
	 * differ by one entry.
	 */
	private final ModeloResultSet modeloExame 		= ACESSO_VALORES ?
																new ModeloResultSet("Código", "exa_codigo", "Descrição", "exa_descricao", 
																					"Mat", "mco_abreviatura", "AMB/CBHPM", "codigoAMB", 
																					"Guia", "exr_guia", "Data Guia", "exr_dataguia",
																					"Valor", "valortotalexame", "Sit.", "exr_situacao")
															:
																new ModeloResultSet("Código", "exa_codigo", "Mat", "mco_abreviatura", "Descrição", "exa_descricao", 
																					"Guia", "exr_guia", "AMB/CBHPM", "codigoAMB", 
																					"Data Guia", "exr_dataguia", "Sit.", "exr_situacao");

	private final JTable		tableRequisicao 	= new JTable (modeloRequisicao);
	private final JTable  		tableExame 			= new JTable (modeloExame);

	// Painel Requisicao
	private final JButton   	buttonRequisicao 		= ComponenteFactory.novoJButton(this, true);
	/**
	 * The field length is the sum of the branch, requisition and tube digit counts from
	 * ParametrosGerais, so a full tube number fits. processarNumeroTubo receives this field and
	 * the branch field when focus leaves it.
	 */
	private final TTextField 	textRequisicao 			= new TTextField (ParametrosGerais.getDigitosTuboFilial()+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), TTextField.INTEIRO);
	private final JLabel 		labelFilial 			= new JLabel ("Filial:");
	private final TTextField 	textFilial 				= new TTextField (8, TTextField.INTEIRO);
	private final JButton 		buttonFilial 			= ComponenteFactory.novoJButton(this, true);
	private final JLabel 		labelVlrFilial 			= new JLabel ("");

	private final JPanel 		panelOpcoes 			= new JPanel (new FlowLayout(FlowLayout.LEFT));
	private final JPopupMenu 	menu  					= new JPopupMenu();
	/**
	 * Items of the Opções popup. controlaMenu sets their visibility and some of their labels from
	 * the current selection and the access flags each time the popup is about to show.
	 */
	private final JMenuItem 	itemTitular 			= ComponenteFactory.novoJMenuItem(menu, "Titular", '\0', this);
	private final JMenuItem 	itemMarcarGuia 			= ComponenteFactory.novoJMenuItem(menu, "Marcar Deve guia/pedido", 'g', this);
	private final JMenuItem 	itemApenasFaturamento 	= ComponenteFactory.novoJMenuItem(menu, "Marcar como apenas faturamento", '\0', this);
	private final JMenuItem 	itemAutorizacao 		= ComponenteFactory.novoJMenuItem(menu, "Autorização", '\0', this);
	private final JMenuItem 	itemNaoFaturar 			= ComponenteFactory.novoJMenuItem(menu, "Marcar para não faturar", '\0', this);
	private final JMenuItem 	itemAlterarGuia 		= ComponenteFactory.novoJMenuItem(menu, "Alterar data/guia requisição/exames", '\0', this);
	private final JMenuItem 	itemAlterarRequisicao 	= ComponenteFactory.novoJMenuItem(menu, "Alterar requisição", '\0', this);
	/**
	 * controlaMenu never changes itemToken, so it stays visible whatever is selected.
	 */
	private final JMenuItem		itemToken				= ComponenteFactory.novoJMenuItem(menu, "Informações de token", '\0', this);
	private final JMenu			menuImprimir			= ComponenteFactory.novoJMenu(menu, "Imprimir", 'I');
	private final JMenuItem 	itemComprovante 		= ComponenteFactory.novoJMenuItem(menuImprimir, "Comprovante", '\0', this);
	private final JMenuItem 	itemRecibo 				= ComponenteFactory.novoJMenuItem(menuImprimir, "Recibo", '\0', this); 
	private final JMenuItem 	itemAnexo 				= ComponenteFactory.novoJMenuItem(menuImprimir, "Anexo de faturamento", '\0', this);
    private final JMenu       	itemImprimirResultado   = ComponenteFactory.novoJMenu(menuImprimir, "Resultado", '\0');
    private final JMenuItem     itemImprimirResultadoSelecionado = ComponenteFactory.novoJMenuItem(itemImprimirResultado, "Requisiçao selecionada", '\0', this);
    private final JMenuItem     itemImprimirResultadoTodos = ComponenteFactory.novoJMenuItem(itemImprimirResultado, "Todas as requisições", '\0', this);
	private final JMenuItem 	itemGuia 				= ComponenteFactory.novoJMenuItem(menuImprimir, "Guia", '\0', this);
	private final JMenuItem 	itemGuiaExameSolicitado = ComponenteFactory.novoJMenuItem(menuImprimir, "Guia de exames solicitados", '\0', this);
	private final JMenuItem 	itemAnexoCobranca 		= ComponenteFactory.novoJMenuItem(menuImprimir, "Anexo de cobrança", '\0', this);
	private final JMenuItem 	itemVisualizarResultado	= ComponenteFactory.novoJMenuItem(menu, "Visualizar Resultado", '\0', this);
		
	JScrollPane 	scrollReq 	= new JScrollPane (tableRequisicao);
    JPanel 			panelReq 	= ComponenteFactory.novoJPanelBorderLayout("Requisições", scrollReq);

    
    JPanel 					panelDetalhesBotoes 	= new JPanel (new BorderLayout());
    JPanel 					panelBotoes 			= new JPanel (new FlowLayout (FlowLayout.RIGHT));
    /**
     * Detail panel for the selected requisition. It reports expand and collapse through
     * situacaoAlterada, which resizes panelDetalhesBotoes to fit.
     */
    DetalhesRequisicaoFatura detalhe 				= new DetalhesRequisicaoFatura (2);
  	
    /**
     * salvar sends the requisition header, the user audit row and grouped exam data through this
     * service. salvarRequisicao builds its own SQL instead.
     */
    private ConferenciaGuiasService service	= null;
  	private String conferenciaToken = "";

  	
	/**
	 * Construtor.
	 */
	public ConferenciaGuias () {
		service = new ConferenciaGuiasService();
		// montaTela wires every listener and ends with controlaCampos, so the fields start in the
		// state that matches the inherited status.
		montaTela ();
	}
	
	/**
	 * Monta os campos da tela.
	 */
	private void montaTela() {
		this.setLayout(new BorderLayout());

		Funcoes.criaBarraDescricao(this, "Conferência de guias", "Conferência das guias recebidas na recepção para faturamento", "financeiro/conferencia_guia.jpg");
		
		panelOpcoes.add(buttonFiltrar);
		panelOpcoes.add(buttonOpcoes);
		
		panelBotoes.add (buttonNovo);
		panelBotoes.add (buttonSalvar);
		panelBotoes.add (buttonCancelar);
		panelBotoes.add (buttonFechar);

		
		// South strip: the legend spans row 0, and row 1 holds the filter and options buttons on
		// the left and the form buttons on the right.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridy = 0;
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		p.add(getPanelLegenda(), c);
		c.gridy++;
		p.add(panelOpcoes, c);
		c.gridx++;
		p.add(panelBotoes, c);
		
		// Center grid: row 0 holds the input strip, which does not grow. Rows 1 and 2 hold the
		// requisition and exam tables; both have weighty 1, so they share any extra height
		// equally.
		JPanel panel = new JPanel(new GridBagLayout());
		
		this.add(panel, BorderLayout.CENTER); 
		this.add(p, BorderLayout.SOUTH);
		
		// The detail panel and the conference buttons sit under the requisition table, inside the
		// same titled panel.
		panelReq.add (panelDetalhesBotoes, BorderLayout.SOUTH);
		
		panelDetalhesBotoes.add (detalhe, BorderLayout.CENTER);
		panelDetalhesBotoes.add (ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT,
				buttonConferir, buttonConferirTodos, buttonRemover), 
				BorderLayout.SOUTH);
		// A height of 50 matches the collapsed size that situacaoAlterada sets, so the strip
		// starts collapsed.
		panelDetalhesBotoes.setPreferredSize(new Dimension(10, 50));
		
		c = new GridBagConstraints();
		c.gridy = 1;
		c.weighty = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		panel.add (panelReq, c);

	    c.gridx = 0;
		c.gridy = 2;
		panel.add(ComponenteFactory.novoJPanelBorderLayout("Exames", new JScrollPane (tableExame)), c);

		textFilial.setPreferredSize(new Dimension (50, 20));
		textFilial.setMinimumSize(new Dimension (50, 20));
		buttonFilial.setPreferredSize(new Dimension (20, 20));
		buttonFilial.setMinimumSize(new Dimension (20, 20));

		c.weighty = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		JPanel p2 = null;
		// Only users with ACESSO_FILIAL see the branch field and its search button. Other users
		// load from Variaveis.filialPadrao, as the focus listener below enforces.
		if (ACESSO_FILIAL) {
			p2 = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, labelFilial, textFilial, buttonFilial, labelVlrFilial, new JLabel ("     "), new JLabel ("Requisição:"), textRequisicao, buttonRequisicao);
		}
		else {
			p2 = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new JLabel ("Requisição:"), textRequisicao, buttonRequisicao);
		}
		((FlowLayout)p2.getLayout()).setHgap(0);
		textRequisicao.setPreferredSize(new Dimension (80, 20));
		textRequisicao.setMinimumSize(new Dimension (80, 20));
		buttonRequisicao.setPreferredSize(new Dimension (20, 20));
		buttonRequisicao.setMinimumSize(new Dimension (20, 20));
		p2.setPreferredSize (new Dimension (100, 25));
		panel.add(p2, c);

		// The model itself listens for header clicks and sorts the column that was clicked.
		// adicionaGrid keeps that sort column when new rows arrive.
		modeloRequisicao.setOrdenarColunas(true);
		tableRequisicao.getTableHeader().addMouseListener(modeloRequisicao);
		tableRequisicao.setToolTipText("Espaço - Alterar matrícula ou guia");
		tableRequisicao.getTableHeader().setResizingAllowed(true);

		tableRequisicao.setRowHeight(20);

		// The number of widths matches the number of columns in the layout chosen for each model.
		if (ACESSO_FILIAL) {
			modeloRequisicao.setTamanhoColunas(tableRequisicao, 40, 65, 0, 0, 150, 110, 80);
		}
		else {
			modeloRequisicao.setTamanhoColunas(tableRequisicao, 65, 0, 0, 150, 110, 80);
		}
		if (ACESSO_VALORES) {
			modeloExame.setTamanhoColunas(tableExame, 50, 0, 30, 100, 130, 80, 80, 20);
		}
		else {
			modeloExame.setTamanhoColunas(tableExame, 50, 0, 30, 100, 130, 80, 20);
		}
		
		// Custom renderers are registered for every class the models may report, so that each cell
		// is drawn by them whatever its type.
		tableRequisicao.setDefaultRenderer(Object.class, new RenderRequisicoes());
		tableRequisicao.setDefaultRenderer(Integer.class, new RenderRequisicoes());

		tableExame.setDefaultRenderer(Object.class, new RenderExames());
		tableExame.setDefaultRenderer(String.class, new RenderExames());
		tableExame.setDefaultRenderer(Date.class, new RenderExames());

		detalhe.addDetalhesExpandidoListener(this);
		
		// F2 no campo FILIAL abre a pesquisa de filiais
		textFilial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaFilial();
				}
			}
		});

		// F2 searches requisitions. Branch users search in the typed branch, or in the default
		// branch when the field is blank; other users always search the default branch.
		textRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					if (ACESSO_FILIAL) {
						pesquisaRequisicao(Funcoes.textoVazio(textFilial) ? Variaveis.filialPadrao : textFilial.getText());
					}
					else {
						pesquisaRequisicao(Variaveis.filialPadrao);
					}
				}
			}
		});
		
		// PERDA DE FOCO no campo REQUISICAO
		textRequisicao.addFocusListener(new FocusAdapter() {
			// Loads the typed requisition when the field loses focus and is not empty. Users with
			// ACESSO_FILIAL must fill the branch field first. For other users, when
			// processarNumeroTubo returns true, the branch it leaves must equal
			// Variaveis.filialPadrao (compared ignoring case), or the input is cleared with a
			// warning. When it returns false, the default branch is used.
			public void focusLost(FocusEvent e) {
				boolean tuboValido = false;
				textRequisicao.getText();
				if (!Funcoes.textoVazio(textRequisicao)) {
					if (e.getSource() == textRequisicao) {
						tuboValido = processarNumeroTubo(textFilial, textRequisicao);
					}
					String filial = null;
					if (ACESSO_FILIAL) {
						if (Funcoes.textoVazio(textFilial)) {
							Funcoes.mensagem(ConferenciaGuias.this, "A filial deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
							ScreenUtil.requisitarFoco(textFilial);
							return;
						}
						filial = textFilial.getText();
					}
					else {
						if (tuboValido) {
							if (!textFilial.getText().equalsIgnoreCase(Variaveis.filialPadrao)) {
								textFilial.setText(Variaveis.filialPadrao);
								textRequisicao.clear();
								Funcoes.mensagem(ConferenciaGuias.this, "O usuário atual não possui acesso para carregar requisições de outras filiais.", JOptionPane.WARNING_MESSAGE);
								ScreenUtil.requisitarFoco(textRequisicao);
								return;
							}
							filial = textFilial.getText();
						}
						else {
							filial = Variaveis.filialPadrao;
						}
					}
					Registro r = buscaRequisicao (filial, textRequisicao.getTextDB());
					if (r != null) {
						// A requisition whose exams all failed to load or price comes back with
						// CAMPO_EXAMES null. It is refused here with a message; adicionaGrid would
						// otherwise skip it without telling the user.
						if ((Registro[]) r.getValor("examesrequisicao") == null) {
							Funcoes.mensagem(ConferenciaGuias.this, "A requisição não possui exames permitidos.", JOptionPane.WARNING_MESSAGE);
							textRequisicao.clear();
							ScreenUtil.requisitarFoco(textRequisicao);
							return;
						}
                        adicionaGrid(r, true);
					}
					else {
						textRequisicao.clear();
						ScreenUtil.requisitarFoco(textRequisicao);
					}
				}
			}
		});

		// Selection changes go to valueChanged, which refills the exam table from the selected
		// requisition's exam array.
		tableRequisicao.getSelectionModel().addListSelectionListener(this);
		// Focus and click events refresh the popup items, which depend on which rows are selected
		// in both tables.
		tableRequisicao.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				controlaMenu();
			}
		});
		tableRequisicao.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				controlaMenu();
			}
		});
		tableExame.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				controlaMenu();
			}
		});
		
		tableRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Delete removes the row from the table model only; no statement runs. The first
				// row is then selected, and the exam table is cleared once the grid is empty so it
				// does not keep showing the removed requisition's exams.
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (tableRequisicao.getSelectedRow() > -1) {
						if (Funcoes.mensagem(ConferenciaGuias.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
							modeloRequisicao.removerRegistro(tableRequisicao.getSelectedRow());	
							tableRequisicao.revalidate();
							tableRequisicao.getSelectionModel().clearSelection();
							tableRequisicao.getSelectionModel().setSelectionInterval(0, 0);
							if (modeloRequisicao.getRegistros().size() == 0) {
								modeloExame.limpar();
								modeloExame.fireTableDataChanged();
							}
							controlaMenu();
							controlaBotoes(false);
						}
					}
				}
				else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					// Space opens the matrícula and guide editor for the selected row, as the
					// table tooltip tells the user.
					if (tableRequisicao.getSelectedRow() > -1) {
						alterarGuiaMatricula(tableRequisicao.getSelectedRow());	
					}
				}
			}
		});
		
		// Both models start sorted on their first column.
		modeloRequisicao.ordenarColuna(0, 1);
		modeloExame.ordenarColuna(0, 1);

		controlaCampos(); 
	}
	
	/**
	 * Altera a guia e a matrícula do convênio da requisição.
	 * 
	 * @param linha	Linha do registro selecionado.
	 */
	private void alterarGuiaMatricula(int linha) {
		// Edits only the in-memory row. On OK it sets CAMPO_ALTERADA_MATRICULA, so the next save
		// includes matrícula and guide in its update. It also flags the row for saving and clears
		// CAMPO_REMOVER, so a conference that was removed earlier counts again in controlaBotoes.
		Registro 			reg 	= modeloRequisicao.getRegistro(linha);
		AlterarGuiaMatricula alterar = AlterarGuiaMatricula.novaInstancia(getTopLevelAncestor());
		alterar.setConvenio(reg.getString("fil_codigo"), reg.getString("con_codigo"));
		alterar.setGuia(reg.getString("req_guia"));
		alterar.setMatricula (reg.getString("req_matricula"));
		alterar.setLocationRelativeTo(getTopLevelAncestor());
		alterar.setVisible (true);
		if (alterar.getOK()) {
			reg.setValor("req_guia", alterar.getGuia());
			reg.setValor("req_matricula", alterar.getMatricula());
			reg.setValor(CAMPO_ALTERADA_MATRICULA, true);
			reg.setValor(CAMPO_GRAVAR_REQUISICAO, true);
			reg.setValor(CAMPO_REMOVER, false);
			modeloRequisicao.fireTableDataChanged();
		}
	}
	
	/**
	 * Pergunta o token para o convênio.
	 */
	private void perguntarToken () {
		// Works on the selected requisition row. The token dialog is configured from the convênio
		// mask and the con_exigirtoken flag.
		Registro req = modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
		PedirToken pedirToken = new PedirToken((Frame) getTopLevelAncestor(), req.getString("con_mascaratoken"), req.getBoolean("con_exigirtoken"));
		pedirToken.setToken(req.getString("req_token"));
		pedirToken.setMascaraToken(req.getString("con_mascaratoken"));
		pedirToken.setObrigaToken(req.getBoolean("con_exigirtoken"));

		String alteraToken = req.getString("req_token");
		
		pedirToken.setVisible(true);
		if (pedirToken.getOK()) {
			req.setValor("req_token", pedirToken.getToken());
			// The row is flagged for saving only when the token actually changed, compared
			// ignoring case. For example, changing "ab12" to "AB12" does not flag it.
			if (!alteraToken.equalsIgnoreCase(pedirToken.getToken())) {
				req.setValor(CAMPO_GRAVAR_REQUISICAO, true);
			}
		}
	}

	/**
	 * Altera os dados da requisição selecionada.
	 * 
	 * @param linha	Linha do registro selecionado.
	 */
	private void alterarRequisicao (int linha) {
		// A negative row index or an empty row does nothing.
		if (linha >= 0) {
			Registro reg = modeloRequisicao.getRegistro(linha);
			if (reg != null) {
				int resp = Funcoes.mensagem(ConferenciaGuias.this, "As modificações da requisição " + reg.getString("req_codigo")+ " serão perdidas.\nDeseja prosseguir?", Funcoes.MENSAGEM_PERGUNTA);
				if (resp == JOptionPane.YES_OPTION) {
					// Opens the full requisition editor in a modal dialog over the main window.
					// setVisible blocks until the dialog closes. The row is then reloaded from the
					// database whether or not the editor saved, which discards edits not yet saved
					// here, as the prompt warns.
					Requisicao requisicao = new Requisicao(Variaveis.tipoFilialPadrao);
					requisicao.setFecharAoSalvar(true);
					requisicao.setCodigoRequisicao(reg.getValor("fil_codigo").toString(), reg.getValor("req_codigo").toString(), false);
					JDialog diag = new JDialog(Laboratorio.getInstancia(), true);
					diag.setContentPane(requisicao);
					diag.setPreferredSize(new Dimension(700, 600));
					diag.setMinimumSize(new Dimension(790, 650));
					diag.setLocationRelativeTo(Laboratorio.getInstancia());
					diag.setVisible(true);
					// The old row is removed before adicionaGrid so that its duplicate check does
					// not reject the reloaded copy. If the reload returns null, adicionaGrid adds
					// nothing and the requisition leaves the grid.
					Registro novaReq = buscaRequisicao (reg.getValor("fil_codigo").toString(), reg.getValor("req_codigo").toString());
					modeloRequisicao.removerRegistro(linha);
					adicionaGrid(novaReq, false);
					FuncoesGerais.repaintTabela(tableRequisicao);
					detalhe.atualizar();
					// The exam selection is kept by index when that index still exists after the
					// reload; otherwise the first exam row is selected.
					int exameSelecionado = tableExame.getSelectedRow();
					FuncoesGerais.repaintTabela(tableExame);
					// The reloaded row is found by identity because adicionaGrid re-sorts the
					// model, so its position may differ from the old row's.
					for (int i = 0; i < modeloRequisicao.getRowCount(); i++) {
						if (modeloRequisicao.getRegistro(i) == novaReq) {
							tableRequisicao.clearSelection();
							tableRequisicao.setRowSelectionInterval(i, i);
							break;
						}
					}
					tableExame.clearSelection();
					if (exameSelecionado > -1 && exameSelecionado < tableExame.getRowCount()) {
						tableExame.setRowSelectionInterval(exameSelecionado, exameSelecionado);
					}
					else {
						tableExame.setRowSelectionInterval(0, 0);
					}
					controlaMenu();
				}
			}
		}
	}
	
	/**
	 * Altera a guia de exames.
	 * 
	 * @param linha	Linha do registro selecionado.
	 */
	private void alterarGuia (int linha) {
		AlteraGuiasFaturamento telaAlteracao 	= null;
		Registro 			    req 			= modeloRequisicao.getRegistro(linha);
		
		if (req != null && linha > -1) {
			// The second argument tells the dialog whether the row's codigoConvenio and
			// codigoRepasse values differ.
			telaAlteracao = new AlteraGuiasFaturamento(Laboratorio.getInstancia(), req.getInt("codigoConvenio") != req.getInt("codigoRepasse"), false);
			try {
				// If the dialog cannot take the current guides, an error is shown and the method
				// returns before any exam is added.
				telaAlteracao.setGuiasRequisicao(req.getString("req_guia"), req.getString("req_guiaprincipal"), false);
			}
			catch (Exception e1) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível iniciar a janela de edição de guias.\n" + e1.getMessage(), e1.getStackTrace());
				return;
			}
			// Every row currently in the exam table is sent, including grouped children, with its
			// guide, guide rules and material. A blank or unparsable date is sent as null.
			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				Registro exame = modeloExame.getRegistro(i);
				String 		codigoExame 	= exame.getString("exa_codigo");
				String 		nomeExame 		= exame.getString("exa_descricao");
				Integer 	codigoMaterial 	= exame.getInt("mco_codigo");
				String 		mnemonicoMaterial 	= exame.getString("mco_abreviatura");
				String 		codigoGuia 		= exame.getString("exr_guia");
				Integer 	qtdeExamesGuia 	= exame.getInt("con_examesporguia");
				Boolean 	exigeGuia 		= exame.getBoolean("con_codigoguia");
				Boolean 	exigeValidade 	= exame.getBoolean("con_validadeguia");
				Date 		dataGuia 		= null;
				Date 		validadeGuia 	= null;
				try {
					dataGuia 		= exame.getDate("exr_dataguia");
					validadeGuia 	= exame.getDate("exr_validadeguia");
				}
				catch (ParseException e) {
					// Permite data em branco
				}
				Boolean 	deveGuia 		= exame.getBoolean("exr_deveguia");
				telaAlteracao.adicionarExame(codigoExame, nomeExame, codigoGuia, dataGuia, deveGuia, qtdeExamesGuia, exigeGuia, exigeValidade, validadeGuia, mnemonicoMaterial, codigoMaterial);
			}
		}
		if (telaAlteracao != null) {
			telaAlteracao.setVisible(true);
			
			// On OK the requisition guides are written back and the row is flagged. Each changed
			// exam is then matched to a table row by exam code (ignoring case) and material code.
			if (telaAlteracao.getOK()) {
				req.setValor ("req_guia", telaAlteracao.getGuiaRequisicao());
				req.setValor ("req_guiaprincipal", telaAlteracao.getGuiaPrincipalRequisicao());
				req.setValor (CAMPO_GRAVAR_REQUISICAO, true);
				ArrayList<DadosExameFaturamento> listaExamesConfigurados = telaAlteracao.getExames();
				DadosExameFaturamento exameAlt;
				for (int i = 0; i < listaExamesConfigurados.size(); i++) {
					exameAlt = listaExamesConfigurados.get(i);
					
					for (int j = 0; j < modeloExame.getRowCount(); j++) {
						Registro exame = modeloExame.getRegistro(j);
						if (exame.getString("exa_codigo").equalsIgnoreCase(exameAlt.getCodigoExame()) &&
							exame.getInt("mco_codigo") == exameAlt.getCodigoMaterial().intValue()) {

		    				// The guide is trimmed, and each date is formatted with
		    				// Funcoes.formataData or stored as an empty string when the dialog
		    				// returned null. Each matched exam is flagged for saving.
		    				exame.setValor("exr_guia", StringUtil.textoDB(exameAlt.getCodigoGuia()).trim());
		    				exame.setValor("exr_dataguia", exameAlt.getDataGuia() == null ? "" : Funcoes.formataData(exameAlt.getDataGuia()));
		    				exame.setValor("exr_validadeguia", exameAlt.getValidadeGuia() == null ? "" : Funcoes.formataData(exameAlt.getValidadeGuia()));
							exame.setValor("exr_deveguia", exameAlt.getDeveGuia());
							exame.setValor(CAMPO_GRAVAR_EXAME, true);
						}
					}
				}
				
				// After the edit, the selection is restored the same way as in alterarRequisicao.
				FuncoesGerais.repaintTabela(tableRequisicao);
				detalhe.atualizar();
				int exameSelecionado = tableExame.getSelectedRow();
				FuncoesGerais.repaintTabela(tableExame);
				for (int i = 0; i < modeloRequisicao.getRowCount(); i++) {
					if (modeloRequisicao.getRegistro(i) == req) {
						tableRequisicao.clearSelection();
						tableRequisicao.setRowSelectionInterval(i, i);
						break;
					}
				}
				tableExame.clearSelection();
				if (exameSelecionado > -1 && exameSelecionado < tableExame.getRowCount()) {
					tableExame.setRowSelectionInterval(exameSelecionado, exameSelecionado);
				}
				else {
					tableExame.setRowSelectionInterval(0, 0);
				}
				controlaMenu();
			}
		}		
	}
	
	/**
	 * Altera a data da guia.
	 * 
	 * @param linha	Linha do registro selecionado.
	 */
	private void alterarDataGuia (int linha) {
		
		Registro reg = modeloRequisicao.getRegistro(linha);
		
		Date dataValidade 		= null;
		Date dataGuia 			= null;
		Date dataRequisicao 	= null;
		
		// A blank req_data gives today's date as the reference date for the dialog. An exception
		// in any of these reads is ignored and leaves that date, and the dates read after it,
		// null.
		try {
			dataValidade 	= reg.getDate("req_validadeguia");
			dataGuia 		= reg.getDate("req_dataguia");
			dataRequisicao 	= reg.getString("req_data") != null && !Funcoes.textoVazio(reg.getString("req_data")) ? reg.getDate("req_data") : new Date();
		}
		catch (Exception e) {
		}

		SolicitarValidadeGuia validade; 
		// The dialog owner is chosen by the type of the top-level window, since the constructors
		// take either a Dialog or a Frame.
		if (getTopLevelAncestor() instanceof Dialog) {
			validade  = new SolicitarValidadeGuia((Dialog)getTopLevelAncestor(), reg.getBoolean("con_validadeguia"), reg.getInt("con_diasvalidade"), dataRequisicao);
		}
		else { 
			validade = new SolicitarValidadeGuia((Frame)getTopLevelAncestor(), reg.getBoolean("con_validadeguia"), reg.getInt("con_diasvalidade"), dataRequisicao);
		}
		if (dataValidade != null) {
			validade.setValidade(dataValidade);
		}
		if (reg.getString("req_data") != null) {
			validade.setData(Funcoes.stringToDate(reg.getString("req_data")));
		}
		validade.setDeveGuia(reg.getBoolean("req_deveguia"));
		validade.setDias(reg.getInt("con_diasvalidade"));
		validade.setVisible(true);

		boolean deveGuia 	= false;
		boolean atualizar 	= false;
		
		// Three outcomes. A result of 0 keeps the dialog's deveGuia and the old validity. A result
		// of 1 only warns that the validity expired, and nothing is stored. Any other result takes
		// the dialog's validity and leaves deveGuia false. For example, a row with req_deveguia
		// true that gets only a new validity ends with req_deveguia false.
		if (validade.getOK() == 0) {
			deveGuia 	= validade.getDeveGuia();
			atualizar 	= true;
		}
		else if (validade.getOK() == 1) {
			Funcoes.mensagem(this, "A data de validade da guia expirou", JOptionPane.WARNING_MESSAGE);
		}
		else {
			dataValidade= validade.getValidade();
			atualizar 	= true;
		}
		validade = null;
		// The guide date is written back unchanged. The row is flagged for saving, its conference
		// removal is undone, and the detail panel is refreshed from the updated row.
		if (atualizar) {
			reg.setValor("req_deveguia", deveGuia);
			reg.setValor("req_validadeguia", dataValidade);
			reg.setValor("req_dataguia", dataGuia);
			reg.setValor(CAMPO_ALTERADA_VALIDADE, true);
			reg.setValor(CAMPO_GRAVAR_REQUISICAO, true);
			reg.setValor(CAMPO_REMOVER, false);
			modeloRequisicao.fireTableDataChanged();
			detalhe.setRequisicao(reg);
		}
	}
	
	private void controlaMenu() {
		// Called on focus, click and selection changes and before the popup shows. Requisition
		// items need a selected requisition, exam items need a selected exam, and each item also
		// needs its access flag.
		itemTitular.setVisible(ACESSO_TITULAR && tableRequisicao.getSelectedRow() > -1);
		itemAlterarGuia.setVisible(ACESSO_ALTERAR_DATA_GUIA && tableRequisicao.getSelectedRow() > -1);
		itemMarcarGuia.setVisible(ACESSO_DEVE_GUIA && tableRequisicao.getSelectedRow() > -1);
		menuImprimir.setVisible(tableRequisicao.getSelectedRow() > -1);
		itemApenasFaturamento.setVisible(ACESSO_APENAS_FATURAMENTO && tableExame.getSelectedRow() > -1);
		itemAutorizacao.setVisible(ACESSO_AUTORIZACAO && tableExame.getSelectedRow() > -1);
		itemNaoFaturar.setVisible(ACESSO_NAO_FATURAR && tableExame.getSelectedRow() > -1 && tableRequisicao.getSelectedRow() > -1);
		itemAlterarRequisicao.setVisible(ACESSO_ALTERAR_REQUISICAO && tableRequisicao.getSelectedRow() > -1);
		
		// The result items also need at least one exam of the selected requisition in situation C
		// or I.
		itemVisualizarResultado.setVisible(validarAcessoImprimirVisualizarResultado() && ACESSO_VISUALIZAR_RESULTADO);
		itemImprimirResultado.setVisible(validarAcessoImprimirVisualizarResultado() && ACESSO_IMPRIMIR_RESULTADO);
		if (tableRequisicao.getSelectedRow() > -1) {
			Registro r = modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
			// The label follows req_deveguia, so the same item both marks and unmarks the owed
			// guide.
			itemMarcarGuia.setText(r != null && !r.getBoolean("req_deveguia") ? "Marcar deve guia/pedido" : "Desmarcar deve guia/pedido");
		}
		if (tableExame.getSelectedRow() > -1) {
			Registro r = modeloExame.getRegistro(tableExame.getSelectedRow());
			itemNaoFaturar.setText(r.getBoolean("exr_naofaturar") ? "Marcar para faturar" : "Marcar para não faturar");
			// Apenas faturamento is offered only for an exam with a blank situation or situation
			// A. Its label shows whether choosing it will mark or unmark the exam.
			itemApenasFaturamento.setVisible(itemApenasFaturamento.isVisible() && 
					(Funcoes.textoVazio(r.getString("exr_situacao")) || r.getString("exr_situacao").equalsIgnoreCase("A")));
			if ("A".equalsIgnoreCase(r.getString("exr_situacao"))) {
				itemApenasFaturamento.setText("Desmarcar como apenas faturamento");
			}
			else {				
				itemApenasFaturamento.setText("Marcar como apenas faturamento");
			}
		}
	}

	/**
	 * Verifica no acesso padrão se deve habilitar os itens de menu de impressão e visualização de resultados.
	 * @return true se o acesso for válido, caso contrário false.
     */
	private boolean validarAcessoImprimirVisualizarResultado() {
		boolean validado = false;

		// Scans every row of the exam table, which holds the selected requisition's exams, and
		// stops at the first one in situation C or I. With no requisition selected, the result is
		// false.
		if (linhaSelecionada()) {
			Registro registro;
			String situacao;

			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				registro = modeloExame.getRegistro(i);
				situacao = registro.getString("exr_situacao");

				if (isConferidoImpresso(situacao)) {
					validado = true;
					break;
				}
			}
		}

		return validado;
	}

	/**
	 * Controla os botöes.
	 * 
	 * @param isCarregandoDados	Indica se está carregando dados.
	 */
	private void controlaBotoes (boolean isCarregandoDados) {
		int 	row 				= tableRequisicao.getSelectedRow();
		Registro 		r 					= row > -1 ? modeloRequisicao.getRegistro(row) : null;
		// A row counts as conferred when it was conferred in the database (guiaconferida) or in
		// this session (gravarConferido), and its conference has not been removed. For example,
		// guiaconferida true with CAMPO_REMOVER true counts as not conferred.
		boolean 		jaConferida 		= r != null && (r.getBoolean("guiaconferida") || r.getBoolean("gravarConferido")) && !r.getBoolean(CAMPO_REMOVER);
		boolean 		todasConferidas 	= true;
		
		for (int i = 0; i < modeloRequisicao.getRowCount(); i++) {
			if ( (!modeloRequisicao.getRegistro(i).getBoolean("guiaconferida") && !modeloRequisicao.getRegistro(i).getBoolean("gravarConferido") ) 
					|| modeloRequisicao.getRegistro(i).getBoolean(CAMPO_REMOVER)) {
				todasConferidas = false;
				break;
			}
		}
		
		// Novo and Fechar need status 1, Cancelar needs any other status, and Filtrar needs status
		// 2. Every button is disabled while isCarregandoDados is true.
		buttonNovo 				.setEnabled(getStatus () == 1 && !isCarregandoDados);
		buttonFechar 			.setEnabled(getStatus () == 1 && !isCarregandoDados);
		buttonSalvar 			.setEnabled(tableRequisicao.getRowCount() > 0 && !isCarregandoDados);
		buttonCancelar 			.setEnabled(getStatus () != 1 && !isCarregandoDados);
		
		buttonConferir			.setEnabled(tableRequisicao.getRowCount() > 0 && tableRequisicao.getSelectedRow() > -1 && !jaConferida && row > -1 && !isCarregandoDados);
		buttonConferirTodos		.setEnabled(modeloRequisicao.getRowCount() > 0 && !todasConferidas && !isCarregandoDados);
		buttonRemover			.setEnabled(tableRequisicao.getSelectedRow() > -1 && row > -1 && r != null && !r.getBoolean(CAMPO_REMOVER) && !isCarregandoDados);
		buttonFiltrar			.setEnabled(getStatus () == 2 && !isCarregandoDados);
		buttonOpcoes			.setEnabled(tableRequisicao.getRowCount() > 0 && !isCarregandoDados);
		
		// Without ACESSO_CONFERIR, Salvar is hidden whatever its enabled state.
		buttonSalvar			.setVisible(ACESSO_CONFERIR);
	}


	public void fechar () {
		// Removes every child of the parent container, not only this panel, and then hides the
		// panel.
		if (this.getParent() != null) {
			this.getParent().removeAll();
		}
		this.setVisible(false);
	}

	
	public void cancelar () {
		// In status 1 nothing needs confirming. Otherwise the answer is compared with OK_OPTION,
		// which has the same value as YES_OPTION in JOptionPane, so a Yes answer clears the screen
		// and returns it to status 1.
		if (getStatus () == 1 || Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
			limparCampos();
			setStatus (1);
			controlaCampos();
		}
	}


	public void actionPerformed (ActionEvent e) {
		// Dispatches by comparing the event source with each button and menu item, in the order
		// listed. The first match runs its action, and no branch falls through.
		Object o = e.getSource ();
		
		if (o == buttonNovo)					novo ();
		else if (o == buttonFechar)				fechar ();
		else if (o == buttonCancelar)			cancelar ();
		else if (o == buttonOpcoes) {
			controlaMenu();
			// The menu is refreshed first so its items match the current selection. It then opens
			// just below the Opções button, in panelOpcoes coordinates.
			menu.show(panelOpcoes, buttonOpcoes.getX(), buttonOpcoes.getY() + buttonOpcoes.getHeight());
		}
		else if (o == buttonRequisicao)			pesquisaRequisicao(Funcoes.textoVazio(textFilial) ? Variaveis.filialPadrao : textFilial.getText());
		else if (o == buttonFiltrar)			filtrar();
		else if (o == buttonConferir)			conferir(tableRequisicao.getSelectedRow(), true);
		else if (o == buttonConferirTodos) {
			// Only an explicit No cancels the batch.
			int resposta = Funcoes.mensagem(this, "Confirma a conferência de todas as guias selecionadas?", Funcoes.MENSAGEM_PERGUNTA);
			
			if (resposta == JOptionPane.NO_OPTION) {
				return;
			}
			
			// Each row is conferred with atualizar false to avoid one refresh per row. The table
			// is refreshed once at the end and the earlier selection is restored.
			int linhaSelecionada = tableRequisicao.getSelectedRow();
			for (int i = 0; i < modeloRequisicao.getRowCount(); i++) {
				conferir(i, false);
			}
			modeloRequisicao.fireTableDataChanged();
			tableRequisicao.revalidate();
			tableRequisicao.setRowSelectionInterval(linhaSelecionada, linhaSelecionada);
		}
		else if (o == itemTitular) 				perguntarTitular();
		else if (o == itemMarcarGuia) 			deveGuia();
		else if (o == itemComprovante)			imprimirComprovante();
		else if (o == itemGuia)					imprimirGuia(0);
		else if (o == itemGuiaExameSolicitado)	imprimirGuia(1);
		else if (o == itemRecibo)				imprimirRecibo();
		else if (o == itemAnexo)				imprimirAnexo();
		else if (o == itemAnexoCobranca)		imprimirAnexoCobranca();
		else if (o == itemApenasFaturamento)	apenasFaturamento();
		else if (o == itemAutorizacao)			codigoAutorizacao();
		else if (o == itemNaoFaturar)			naoFaturar();
        else if (o == itemImprimirResultadoSelecionado)   imprimirSelecionado();
		else if (o == itemImprimirResultadoTodos)   imprimirTodos();
        else if (o == itemVisualizarResultado)   visualizarResultado();
		else if (o == buttonSalvar)				salvar();
		else if (o == buttonRemover)			removerConferencia();
		else if (o == itemAlterarGuia) 			alterarGuia(tableRequisicao.getSelectedRow());
		else if (o == itemAlterarRequisicao) 	alterarRequisicao(tableRequisicao.getSelectedRow());
		else if (o == itemToken)				perguntarToken();
		else if (o == buttonFilial) {
			pesquisaFilial();
		}
	}

	private void imprimirSelecionado() {
		// The user picks exams from the selected requisition's exam array. imprimirResultadoExames
		// then keeps only the picked exams in situation C or I.
		Registro req = modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
		Registro[] requisicaoExames = (Registro[]) req.getValor("examesrequisicao");
		SelecionarExamesConferenciaGuias sel = SelecionarExamesConferenciaGuias.novaInstancia(Laboratorio.getInstancia(), "Selecionar Exames");
		sel.setListaExames(requisicaoExames);
		sel.setVisible(true);

		if (sel.getOK()) {
			Registro[] registros = sel.getExames();
			imprimirResultadoExames(registros, req);
		}
	}

	private void imprimirTodos() {
		// Builds an index array from ArraysUtil for the table's row count and prints all of them,
		// but only after the user confirms.
		int linha[] = ArraysUtil.getArrayIndexado(tableRequisicao.getRowCount());
		if (podeImprimir()) {
			imprimirResultado(linha);
		}
	}

	private boolean podeImprimir() {
		int resposta = Funcoes.mensagem(this, "Serão impressos os resultados de todas as requisições listadas. \nDeseja continuar?", Funcoes.MENSAGEM_PERGUNTA);
		return resposta == JOptionPane.YES_OPTION ? true : false;
	}

	private void removerConferencia() {
		int linha;
		// Clears the conference date and user on the in-memory row and turns off gravarConferido.
		// It sets CAMPO_REMOVER and flags the row, so salvarRequisicao writes null conference
		// fields on the next save.
		if ((linha = tableRequisicao.getSelectedRow()) > -1) {
			Registro r1 = modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
			r1.setValor("req_dataguiaconferida", null);
			r1.setValor("usr_codguiaconferida", null);
			r1.setValor("gravarConferido", false);
			r1.setValor(CAMPO_REMOVER, true);
			r1.setValor(CAMPO_GRAVAR_REQUISICAO, true);
			modeloRequisicao.fireTableDataChanged();
			tableRequisicao.setRowSelectionInterval(linha, linha);
			ScreenUtil.requisitarFoco(tableRequisicao);
		}
	}
	
	public void salvarRequisicao(Registro r) {
		// Runs the Apenas faturamento check over every row in the grid, not only r, so its
		// warnings can name other requisitions. Can be called from a background thread by
		// imprimirGuia.
		validarApenasFaturamento();
		Statement st  = Conexao.getStatement ();
		Statement st2 = Conexao.getStatement ();
		Statement st3 = Conexao.getStatement ();
		Statement st4 = Conexao.getStatement ();
		Statement st5 = Conexao.getStatement ();
		
		try {
			StringBuilder buf = new StringBuilder ();
			
			// A row that is not flagged writes nothing, but arquivaSQL still runs below.
			if (r.getBoolean(CAMPO_GRAVAR_REQUISICAO)) {
				Registro[] exames = (Registro[]) r.getValor(CAMPO_EXAMES);
				buf.setLength(0);
				buf.append("update requisicao set  ");
				buf.append("req_deveguia = ").append(r.getBoolean("req_deveguia")?"true":"false").append(", ");
				// Fills the guide-received fields only when the guide was owed at load time
				// (deviaguia) or is owed now. For example, deviaguia true stores the current login
				// and timestamp; deviaguia false with req_deveguia true stores null in both.
				if (r.getBoolean("deviaguia") || r.getBoolean("req_deveguia")) {
					buf.append("usr_codrecebeuguia = ").append(r.getBoolean("deviaguia")?"'"+StringUtil.textoDB(Variaveis.login)+"'":"null").append(", ");
					buf.append("req_datarecebeuguia = ").append(r.getBoolean("deviaguia") ? ("'"+Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date())+"'") : "null").append(", ");
				}
				buf.append("req_titular = '").append(StringUtil.textoDB(r.getString("req_titular"))).append("' ");
				// A conference made in this session stamps the current time and login. A removed
				// or never-made conference writes null to both fields.
				if (r.getBoolean("gravarConferido")) {
					buf.append(",req_dataguiaconferida = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date())).append("', ");
					buf.append("usr_codguiaconferida = '").append(StringUtil.textoDB(Variaveis.login)).append("' ");
				}
				else if (r.getBoolean(CAMPO_REMOVER)) {
					buf.append(",req_dataguiaconferida = null, usr_codguiaconferida = null ");
				}
				if (r.getBoolean(CAMPO_ALTERADA_MATRICULA)) {
					buf.append(", req_matricula = '").append(StringUtil.textoDB(r.getString("req_matricula"))).append("' ");
					buf.append(", req_guia = '").append(StringUtil.textoDB(r.getString("req_guia"))).append("' ");
				}
				// The validity is written as MM/dd/yyyy when present, otherwise as null.
				buf.append(", req_validadeguia = ");					
				if (r.getDate("req_validadeguia") != null) {
					buf.append("'").append(Funcoes.formataData("MM/dd/yyyy", r.getDate("req_validadeguia"))).append("' ");
				}
				else {					
					buf.append("null");
				}
				buf.append(", req_guiaprincipal = ").append(r.getString("req_guiaprincipal") == null ? " null " : "'" + StringUtil.textoDB(r.getString("req_guiaprincipal")) + "' ");
				buf.append(", req_token = '").append(r.getString("req_token") == null ? "" : StringUtil.textoDB(r.getString("req_token"))).append("'");
				// Branch and requisition codes are appended unquoted. buscaRequisicao only builds
				// rows for numeric codes.
				buf.append(" where fil_codigo = ").append(r.getString("fil_codigo"));
				buf.append(" and req_codigo = ").append(r.getString("req_codigo"));
				
				Conexao.execute(r.getString("fil_codigo"), st, buf.toString());

				// Every save of a flagged requisition also adds an audit row with the login and
				// the current timestamp.
				buf.setLength(0);
				buf.append("insert into requisicaousuario (fil_codigo, req_codigo, usr_codigo, reu_data) values (");
				buf.append(r.getString("fil_codigo"));
				buf.append(", ");
				buf.append(r.getString("req_codigo"));
				buf.append(", '");
				buf.append(Variaveis.login);
				buf.append("', '");
				buf.append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
				buf.append("')");
				Conexao.execute(r.getString("fil_codigo"), st, buf.toString());

				
				// Only exams flagged with CAMPO_GRAVAR_EXAME are written. Each written exam is
				// also passed to ExportaFiliais.
				for (Registro exame : exames) {
				    if (exame.getBoolean(CAMPO_GRAVAR_EXAME)) {
				    	buf.setLength(0);
				        // isAgrupamento is true for rows loaded with agrupado false. Those rows
				        // update their own examerequisicao row: authorization, billing flag, guide
				        // and dates. When the situation is A, the row also gets the digitation
				        // time and the situation itself. The situation log is written before the
				        // update.
				        if (isAgrupamento(exame)) {
				    		buf.append(" update examerequisicao ");
				    		buf.append("    set ");
				    		buf.append("       exr_codautorizacao = '").append(StringUtil.textoDB(exame.getString("exr_codautorizacao"))).append("' ");
				    		buf.append("       ,exr_naofaturar = ").append(exame.getBoolean("exr_naofaturar") ? "true" : "false");
				    		buf.append("			 ,usr_codnaofaturar = ").append(exame.getBoolean("exr_naofaturar") ? "'" + StringUtil.textoDB(Variaveis.login) + "'" : "null");
				    		buf.append("       ,exr_guia = ").append(exame.getString("exr_guia") == null ? " null " : "'" + StringUtil.textoDB(exame.getString("exr_guia")).trim() + "' ");
				    		buf.append("       ,exr_validadeguia = ").append(exame.getDate("exr_validadeguia") == null ? " null " : "'" + exame.getDate("exr_validadeguia") + "' ");
				    		buf.append("       ,exr_deveguia = ").append(exame.getBoolean("exr_deveguia"));
				    		buf.append("       ,exr_dataautorizacao = ").append(exame.getDate("exr_dataautorizacao") == null ? " null " : "'" + exame.getDate("exr_dataautorizacao") + "' ");
				    		buf.append("       ,exr_datavalidadeautorizacao = ").append(exame.getDate("exr_datavalidadeautorizacao") == null ? " null " : "'" + exame.getDate("exr_datavalidadeautorizacao") + "' ");
				    		if(exame.getString("exr_situacao").equals("A")){	
				    			buf.append("     ,exr_datadigita = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("' ");
				    			buf.append("     ,exr_situacao = '").append("A").append("' ");				        		
				    		}
				    		buf.append("  where fil_codigo = ").append(r.getString("fil_codigo"));
				    		buf.append("    and req_codigo = ").append(r.getString("req_codigo"));
				    		buf.append("    and exa_codigo = '").append(StringUtil.textoDB(exame.getString("exa_codigo"))).append("'");
				    		buf.append("    and mco_codigo = ").append(exame.getString("mco_codigo"));
				    		DBUtil.gravaLogSituacaoExameRequisicao(st, r.getString("fil_codigo"), r.getString("req_codigo"), exame.getString("exa_codigo"),
				    				exame.getString("mco_codigo"), exame.getString("exr_situacao"), false); 
				    		Conexao.execute(r.getString("fil_codigo"), st, buf.toString());
				        } else {
				        	buf.setLength(0);
				    		buf.append(" update examerequisicao ");
				    		buf.append("    set exr_naofaturar = ").append(exame.getBoolean("exr_naofaturar") ? "true" : "false");
				    		if(exame.getBoolean("exr_naofaturar")){
					    		buf.append("       ,usr_codnaofaturar = '").append(exame.getString("usr_codnaofaturar")).append("' ");	
				    		}else{
				    			buf.append("       ,usr_codnaofaturar = null ");
				    		}
				    		buf.append("  where fil_codigo = ").append(r.getString("fil_codigo"));
				    		buf.append("    and req_codigo = ").append(r.getString("req_codigo"));
				    		buf.append("    and exa_codigo = '").append(StringUtil.textoDB(exame.getString("codigoexamepai"))).append("'");
				    		buf.append("    and mco_codigo = ").append(exame.getString("materialexamepai"));
				    		Conexao.executeUpdate(r.getString("fil_codigo"), st, buf.toString());
				        	
				    		buf.setLength(0);
				    		buf.append(" update examerequisicaoguiaagrupada ");
				    		buf.append("    set exg_guia = ").append(exame.getString("exr_guia") == null ? " null " : "'" + StringUtil.textoDB(exame.getString("exr_guia")).trim() + "' ");
				    		buf.append("       ,exg_validadeguia = ").append(exame.getDate("exr_validadeguia") == null ? " null " : "'" + exame.getDate("exr_validadeguia") + "' ");
				    		buf.append("       ,exg_deveguia = ").append(exame.getBoolean("exr_deveguia"));
				    		buf.append("  where fil_codigo = ").append(r.getString("fil_codigo"));
				    		buf.append("    and req_codigo = ").append(r.getString("req_codigo"));
				    		buf.append("    and exa_codigo = '").append(exame.getString("codigoexamepai")).append("' ");
				    		buf.append("    and mco_codigo = ").append(exame.getString("materialexamepai"));
				    		buf.append("    and exa_codfilho = '").append(exame.getString("exa_codigo")).append("' ");
				    		buf.append("    and mco_codfilho = ").append(exame.getString("mco_codigo"));
				    		int qtde = Conexao.executeUpdate(r.getString("fil_codigo"), st, buf.toString());
				    		// Sem registro de guia agrupada para o exame: insere
				    		if (qtde == 0) {
			    				buf.delete(0, buf.length());
			    				buf.append(" insert into examerequisicaoguiaagrupada ");
			    				buf.append("      values(").append(r.getString("fil_codigo"));
			    				buf.append("            ,'").append(exame.getString("codigoexamepai")).append("' ");
			    				buf.append("            ,'").append(exame.getString("exa_codigo")).append("' ");
			    				buf.append("            ,").append(exame.getInt("materialexamepai"));
			    				buf.append("            ,").append(exame.getInt("mco_codigo"));
			    				buf.append("            ,").append(r.getString("req_codigo"));
			    				if (exame.getString("exr_guia") != null) {
			    					buf.append("            ,'").append(StringUtil.textoDB(exame.getString("exr_guia")).trim()).append("' ");
			    				}
			    				else {
			    					buf.append("            ,null ");
			    				}
			    				if (exame.getDate("exr_validadeguia") != null) {
					    			buf.append("          ,'").append(exame.getDate("exr_validadeguia")).append("' ");
			    				}
			    				else {
					    			buf.append("          ,null ");					    				
			    				}
			    				buf.append("            ,").append(exame.getBoolean("exr_deveguia"));
			    				buf.append(") ");
			    				Conexao.executeUpdate(r.getString("fil_codigo"), st, buf.toString());
				    		}
				        }
				        ExportaFiliais.gravaRequisicao(Integer.parseInt(r.getString("fil_codigo")), Integer.parseInt(r.getString("req_codigo")), exame.getString("exa_codigo"), exame.getInt("mco_codigo"), "U", "U", st2);
				    }
				}
				
				// With branch web export on, a requisition that owes its guide gets an export
				// command built from the base and formatted requisition codes. Any other
				// requisition is re-sent through FuncoesGerais.reenviarRequisicaoWeb.
				if (Variaveis.exportarWebFilial) {
					if (r.getBoolean("req_deveguia")) {
						String 			comandoRequisicao[] = new String[4];
						comandoRequisicao[0] = "codigoBase";
						comandoRequisicao[1] = Variaveis.codigoBaseWeb;
						comandoRequisicao[2] = "codigoRequisicao";
						comandoRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(r.getString("fil_codigo"), r.getString("req_codigo"), st);
						DBUtil.insereExportaWeb(r.getString("fil_codigo"), st, "requisicao", "D", comandoRequisicao);
					}
					else {
						FuncoesGerais.reenviarRequisicaoWeb(st3, st2, st4, st5, r.getString("fil_codigo"), r.getString("req_codigo"));
					}
				}
			}
			
			// arquivaSQL runs only after every statement above succeeded. Any exception leads to
			// anulaSQL instead, and errors from anulaSQL are ignored. All five statements are
			// closed in the finally block.
			Conexao.arquivaSQL();
		}
		catch (Exception e) {
			try {
				Conexao.anulaSQL();
			}
			catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		finally {
			Conexao.fecharStatement(st, st2, st3, st4, st5);
		}
		
	}

	public void salvar () {
		// The Apenas faturamento check runs before anything is written, so exams that already have
		// a result go back to their stored situation before the service sees them.
		validarApenasFaturamento();
		List<Registro> 	registros = modeloRequisicao.getRegistros();
		Statement st  = Conexao.getStatement ();
		Statement st2 = Conexao.getStatement ();
		Statement st3 = Conexao.getStatement ();
		Statement st4 = Conexao.getStatement ();
		Statement st5 = Conexao.getStatement ();
		
		try {
			Registro  		req 	= null;
			
			for (Registro reg : registros) {
				req 	= reg;
				Registro[] exames = (Registro[]) req.getValor(CAMPO_EXAMES);
				
				// Valida se o token é obrigatório
				if (req.getBoolean("con_exigirtoken") && Funcoes.textoVazio(PedirToken.limpaMascaraToken(req.getString("req_token")))) {
					Funcoes.mensagem(this, "O token não foi informado.", JOptionPane.WARNING_MESSAGE);
					for (int i = 0; i < modeloRequisicao.getRowCount(); i++) {
						if (modeloRequisicao.getRegistro(i) == req) {
							tableRequisicao.setRowSelectionInterval(i, i);
							break;
						}
					}
					perguntarToken();
					return;
				}

				// Only flagged requisitions reach the service. Inside them, only flagged exams are
				// updated and exported.
				if (req.getBoolean(CAMPO_GRAVAR_REQUISICAO)) {
					service.updateDadosRequisicao(req);

					service.insertRequisicaoUsuario(req);

					for (Registro exame : exames) {
					    if (exame.getBoolean(CAMPO_GRAVAR_EXAME)) {
					    	service.atualizaDadosExamesAgrupados(req, exame);
							ExportaFiliais.gravaRequisicao(Integer.parseInt(req.getString("fil_codigo")), Integer.parseInt(req.getString("req_codigo")), exame.getString("exa_codigo"), exame.getInt("mco_codigo"), "U", "U", st2);
						}
					}
					
					// Same web export rule as in salvarRequisicao.
					if (Variaveis.exportarWebFilial) {
						if (req.getBoolean("req_deveguia")) {
							String 			comandoRequisicao[] = new String[4];
							comandoRequisicao[0] = "codigoBase";
							comandoRequisicao[1] = Variaveis.codigoBaseWeb;
							comandoRequisicao[2] = "codigoRequisicao";
							comandoRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(req.getString("fil_codigo"), req.getString("req_codigo"), st);
							DBUtil.insereExportaWeb(req.getString("fil_codigo"), st, "requisicao", "D", comandoRequisicao);
						}
						else {
							FuncoesGerais.reenviarRequisicaoWeb(st3, st2, st4, st5, req.getString("fil_codigo"), req.getString("req_codigo"));
						}
					}
				}
			}
			Conexao.arquivaSQL();
		}
		catch (Exception e) {
			try {
				Conexao.anulaSQL();
			}
			catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaGuias (396)");
		}
		// Reached after both success and failure. The grid is cleared and set back to status 1, so
		// edits lost by a failed save must be entered again.
		limparCampos();
		setStatus (1);
		controlaCampos();
	}
	
	/**
	 * Returns true for rows loaded with agrupado false and false for grouped children.
	 * salvarRequisicao picks its update branch from this result.
	 */
	private boolean isAgrupamento(Registro exame) {
		return !( exame.getBoolean("agrupado") );
	}

	/**
	 * An exam counts as billed once exr_datafatura holds a date. An unparsable date counts as not
	 * billed.
	 */
	private boolean jaFaturado (Registro r) {
		try {
			return r.getDate("exr_datafatura") != null;
		}
		catch (ParseException e) {
			return false;
		}
	}
	
	private void apenasFaturamento () {
		int linha;

		// The checks run in order and the first failing one stops with a message. A billed exam,
		// an exam whose situation is neither blank nor A, and an exam marked not to bill cannot be
		// toggled.
		if ( (linha = tableExame.getSelectedRow()) > -1) {
			Registro r =  modeloExame.getRegistro(tableExame.getSelectedRow());
			Registro req =  modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
			if (jaFaturado (r)) {
				Funcoes.mensagem(this, "A situação não pode ser alterada pois o exame já foi faturado", JOptionPane.INFORMATION_MESSAGE);
			}
			else if (!Funcoes.textoVazio(r.getString("exr_situacao")) && !r.getString("exr_situacao").equalsIgnoreCase("A")) {
				Funcoes.mensagem(this, "O exame não pode ser marcado para Apenas Faturamento se a situação for diferente de Sem Resultado", JOptionPane.INFORMATION_MESSAGE);
			}
			else if (r.getBoolean("exr_naofaturar")) {
				Funcoes.mensagem(this, "O exame não pode ser marcado como Apenas Faturamento pois ele não será faturado", JOptionPane.INFORMATION_MESSAGE);
			}
			else {				
				// Alterna a marcação de 'Apenas faturamento'
				if (r.getString("exr_situacao").equalsIgnoreCase("A")) {
					r.setValor("exr_situacao", null);
				}
				else {
					r.setValor("exr_situacao", "A");
				}
				req.setValor(CAMPO_GRAVAR_REQUISICAO, true);
				r.setValor(CAMPO_GRAVAR_EXAME, true);
				FuncoesGerais.repaintTabela(tableExame);
				// With branch web export on, the requisition is re-sent now, before the user
				// saves.
				if (Variaveis.exportarWebFilial) {
					Statement st2 = Conexao.getStatement ();
					Statement st3 = Conexao.getStatement ();
					Statement st4 = Conexao.getStatement ();
					Statement st5 = Conexao.getStatement ();
					try {
						FuncoesGerais.reenviarRequisicaoWeb(st3, st2, st4, st5, req.getString("fil_codigo"), req.getString("req_codigo"));
					}
					catch (Exception e) {
						ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaGuias: 1141");
					}
					finally{
						Conexao.fecharStatement(st2, st3, st4, st5);
					}
				}
			}
			// The exam row selected at the start is reselected whether or not the toggle happened.
			tableExame.setRowSelectionInterval(linha, linha);
			ScreenUtil.requisitarFoco(tableExame);
		}
	}

	private void visualizarResultado() {
		Registro req =  modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
		// req_codigo goes through Integer.valueOf and back to text, so leading zeros are dropped
		// ("0123" becomes "123") and a non-numeric code throws NumberFormatException.
		int codigoRequisicao = Integer.valueOf(req.getString("req_codigo"));
		String codigoFilial = String.valueOf(req.getString("fil_codigo"));
		String nomePaciente = req.getString("pac_nome");

		DialogoResultadosAnteriores dialogo = DialogoResultadosAnteriores.novaInstancia(getTopLevelAncestor());
		if (isNotNull(dialogo)) {

			// The dialog is shown only when setRequisicao returns true.
			boolean mostrar = dialogo.setRequisicao((Window) getTopLevelAncestor(), codigoFilial, nomePaciente, String.valueOf(codigoRequisicao));

			if (mostrar) {
				dialogo.setVisible(true);
			}
		}
	}

	private boolean isNotNull(DialogoResultadosAnteriores dialogo) {
		return dialogo != null;
	}

	private void imprimirResultado () {
		Integer.valueOf(tableExame.getSelectedRow());
		ArrayList<DadosExameFaturamento> exames = null;
		
		ArrayList<String> arrayExames = new ArrayList<String>();
		ArrayList<String> arrayMateriais = new ArrayList<String>();
	
		// Prints the result of the selected exam alone, using its exam and material codes and the
		// selected requisition's branch and code.
		Registro r =  modeloExame.getRegistro(tableExame.getSelectedRow());
		Registro req =  modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
		String codigoRequisicao = req.getString("req_codigo");
		String codigoFilial = req.getString("fil_codigo");

		
		arrayExames.add(r.getString("exa_codigo"));
		arrayMateriais.add(r.getString("mco_codigo"));

		// chamar impressao exames
			try {
				ImpressaoResultados.imprimirExames(null, getTopLevelAncestor(), codigoFilial, codigoRequisicao, true, ParametrosGerais.getConferencia(), null,
						arrayExames != null ? arrayExames.toArray(new String[arrayExames.size()]) : null,
						arrayMateriais != null ? arrayMateriais.toArray(new String[arrayMateriais.size()]) : null,
						false, "", false, false, null, false, "", false, false, false);

			} catch (SQLException ex) {
	            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (1896)");
			}				
	}

	private void imprimirResultado (int linhas[]) {
		// Prints each requisition in turn from its own exam array. Each call prints only the exams
		// in situation C or I.
		for (int i : linhas) {
			ArrayList<DadosExameFaturamento> exames = null;
			Registro req =  modeloRequisicao.getRegistro(i);
			Registro[] requisicaoExames = (Registro[]) req.getValor("examesrequisicao");
			imprimirResultadoExames(requisicaoExames, req);
		}
	}

	private void imprimirResultadoExames (Registro[] requisicaoExames, Registro req) {
		ArrayList<String> arrayExames = new ArrayList<String>();
		ArrayList<String> arrayMateriais = new ArrayList<String>();

		for (Registro r : requisicaoExames) {
			if(isNotNull(r)){
				if( isConferidoImpresso(r.getString("exr_situacao")) ){
					arrayExames.add(r.getString("exa_codigo"));
					arrayMateriais.add(r.getString("mco_codigo"));
				}
			}
		}

		try {
			String codigoRequisicao = req.getString("req_codigo");
			String codigoFilial = req.getString("fil_codigo");

			ImpressaoResultados.imprimirExames(null, getTopLevelAncestor(), codigoFilial, codigoRequisicao, true, ParametrosGerais.getConferencia(), null,
						arrayExames != null ? arrayExames.toArray(new String[arrayExames.size()]) : null,
						arrayMateriais != null ? arrayMateriais.toArray(new String[arrayMateriais.size()]) : null,
						false, "", false, false, null, false, "", false, false, false);

		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (1896)");
		}
	}

	private boolean isNotNull(Registro r) {
		return r != null;
	}

	private boolean isConferidoImpresso(String situacao) {
		return "C".equals(situacao) || "I".equals(situacao);
	}

	private boolean linhaSelecionada() {
		return (tableRequisicao.getSelectedRow() > -1);
	}

	private void naoFaturar () {
		int linhaExame = tableExame.getSelectedRow();
		int linhaRequisicao = tableRequisicao.getSelectedRow();
		// Needs both an exam and a requisition selected. A billed exam or an exam in situation A
		// is refused with a message.
		if (linhaExame > -1 && linhaRequisicao > -1) {
			Registro r =  modeloExame.getRegistro(linhaExame);
			Registro req =  modeloRequisicao.getRegistro(linhaRequisicao);
			if (jaFaturado (r)) {
				Funcoes.mensagem(this, "O exame não pode ser alterado pois já foi faturado", JOptionPane.INFORMATION_MESSAGE);
			} else if (!Funcoes.textoVazio(r.getString("exr_situacao")) && r.getString("exr_situacao").equalsIgnoreCase("A")) {
				Funcoes.mensagem(this, "O exame não pode ser marcado para não faturar devido à situação de " + Tipos.tipoSituacaoExame(r.getString("exr_situacao")), JOptionPane.WARNING_MESSAGE);
			} else {				
				
				// faturar holds the new value of exr_naofaturar, the negation of the current one.
				// True means the exam is now excluded from billing. The requisition total is
				// parsed through Funcoes.limpaDecimal.
				Boolean faturar = !r.getBoolean("exr_naofaturar");
				Double valor =  Double.parseDouble(Funcoes.limpaDecimal((String) req.getValor("valor")));
				
				if (r.getBoolean("agrupado")) {
				    // For a grouped child, every row sharing its codigoexamepai changes together,
				    // after confirmation. A refusal returns at once, so the selection below is not
				    // restored.
				    int resp = Funcoes.mensagem(ConferenciaGuias.this, "O exame é agrupado. Todos os exames do agrupamento serão alterados.\nDeseja prosseguir com a alteração?", Funcoes.MENSAGEM_PERGUNTA, true);
				    if (resp != JOptionPane.YES_OPTION) {
				    	return;
				    }
				    String codigoExamePai = r.getString("codigoexamepai");
				    for (int i = 0; i < tableExame.getRowCount(); i++) {
						r = modeloExame.getRegistro(i);
						if (codigoExamePai.equalsIgnoreCase(r.getString("codigoexamepai"))) { 
							r.setValor("exr_naofaturar", faturar);
							r.setValor("usr_codnaofaturar", r.getBoolean("exr_naofaturar") ? Variaveis.login : "");
							req.setValor(CAMPO_GRAVAR_REQUISICAO, true);
							r.setValor(CAMPO_GRAVAR_EXAME, true);
							Double valorExame = Double.parseDouble(Funcoes.limpaDecimal((String)r.getValor("valortotalexame")));
							// The total moves by each changed exam's value. With a total of 100.00
							// and an exam of 30.00, excluding the exam gives 70.00, and including
							// it again gives 100.00.
							if (!faturar) {
								valor = valor + valorExame;
							}
							else {
								valor = valor - valorExame;								
							}
						}
					}
				}
				else {
					r.setValor("exr_naofaturar", faturar);
					r.setValor("usr_codnaofaturar", r.getBoolean("exr_naofaturar") ? Variaveis.login : "");
					req.setValor(CAMPO_GRAVAR_REQUISICAO, true);
					r.setValor(CAMPO_GRAVAR_EXAME, true);
					Double valorExame = Double.parseDouble(Funcoes.limpaDecimal((String)r.getValor("valortotalexame")));
					if (!faturar) {
						valor = valor + valorExame;
					}
					else {
						valor = valor - valorExame;								
					}
				}
				// The new total is formatted back into the requisition's valor column, and both
				// tables are repainted.
				req.setValor("valor", Funcoes.formataDecimal(valor.doubleValue()));
				
				FuncoesGerais.repaintTabela(tableRequisicao);
				FuncoesGerais.repaintTabela(tableExame);
			}
			// Both selections are restored and the menu labels refreshed, since exr_naofaturar
			// changed.
			tableRequisicao.setRowSelectionInterval(linhaRequisicao, linhaRequisicao);
			tableExame.setRowSelectionInterval(linhaExame, linhaExame);
			controlaMenu();
		}
	}
	
	private void validarApenasFaturamento () {
		List<Registro> 		registros 	= modeloRequisicao.getRegistros();
		Statement st = Conexao.getStatement ();
			
		try {
			ResultSet rs = null;
			StringBuilder buf = new StringBuilder ();
			
			for (Registro r : registros) {
				// Only flagged requisitions and flagged exams in situation A are checked against
				// the database.
				if (r.getBoolean(CAMPO_GRAVAR_REQUISICAO)) {
					Registro[] exames = (Registro[]) r.getValor("examesrequisicao");
					if (exames != null) {
						for (Registro exame : exames) {
							if (exame.getBoolean("gravardadosexame") && exame.getString("exr_situacao").equals("A")) {
								buf.setLength(0);
					    		buf.append("select exr_situacao from examerequisicao ");
					    		buf.append("                   where fil_codigo = ").append(r.getString("fil_codigo"));
					    		buf.append("                     and req_codigo = ").append(r.getString("req_codigo"));
					    		buf.append("                     and exa_codigo = '").append(exame.getString("exa_codigo")).append("' ");
					    		buf.append("                     and mco_codigo = ").append(exame.getString("mco_codigo"));
								rs = Conexao.executeQuery(st, buf);
								if (rs.next()) {
									String situacao = rs.getString(1);
									// If the stored situation is L, C, I, E or P, the user is
									// warned that the exam already has a result, and the local row
									// takes the stored situation. The later save then writes that
									// situation instead of A.
									if (situacao.equals("L") ||
											situacao.equals("C") ||
											situacao.equals("I") ||
											situacao.equals("E") || 
											situacao.equals("P")) {
										Funcoes.mensagem(this, "O exame " + exame.getString("exa_descricao") + " da requisição " + r.getString("req_codigo") + 
												" já possui resultado.\nA situação de Apenas faturamento não pode ser utilizada." +
												"\nA situação será alterada para " + Tipos.tipoSituacaoExame(situacao) + ".", JOptionPane.WARNING_MESSAGE);
										exame.setValor("exr_situacao", situacao);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure shows a message and leaves the remaining rows unchecked. The statement
			// is closed either way.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally{
			Conexao.fecharStatement(st);
		}
	}

	private void deveGuia () {
		int linha;

		// Toggles the requisition's owed-guide flag, with its receiving date and user. It then
		// copies the same flag to every row of the exam table and flags each row and the
		// requisition for saving.
		if ( (linha = tableRequisicao.getSelectedRow()) > -1) {
			Registro r =  modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
			if (r.getBoolean("req_deveguia")) {
				r.setValor("req_deveguia", false);
				r.setValor("req_datarecebeuguia", null);
				r.setValor("usr_codrecebeuguia", "");
				for (int i = 0; i < modeloExame.getRowCount(); i++) {
					Registro exame = modeloExame.getRegistro(i);
					exame.setValor("exr_deveguia", false);
					exame.setValor(CAMPO_GRAVAR_EXAME, true);
				}
			}
			else {
				r.setValor("req_deveguia", true);
				r.setValor("req_datarecebeuguia", new Date());
				r.setValor("usr_codrecebeuguia", Variaveis.login);
				for (int i = 0; i < modeloExame.getRowCount(); i++) {
					Registro exame = modeloExame.getRegistro(i);
					exame.setValor("exr_deveguia", true);
					exame.setValor(CAMPO_GRAVAR_EXAME, true);
				}
			}
			
			r.setValor(CAMPO_GRAVAR_REQUISICAO, true);
			modeloRequisicao.fireTableDataChanged();
			tableRequisicao.setRowSelectionInterval(linha, linha);
			ScreenUtil.requisitarFoco(tableRequisicao);
		}
	}

	private void codigoAutorizacao () {
		AutorizacaoExame telaAutorizacao;
		// The dialog owner is chosen by the top-level window type.
		if (getTopLevelAncestor() instanceof Frame) {
			telaAutorizacao = new AutorizacaoExame((Frame)getTopLevelAncestor(), true);
		}
		else {
			telaAutorizacao = new AutorizacaoExame((Dialog)getTopLevelAncestor(), true);
		}
		
		Date   		data 	= null;
		Date   		validade = null;
		DadosMaterial material = null;
		String 		autorizacao = "";
		String 		examePai = "";
		Registro 	req =  modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
		// Every exam row is added with its authorization data and its material, loaded from the
		// requisition's branch. A date that cannot be parsed aborts the whole action before the
		// dialog opens.
		for (int i = 0; i < modeloExame.getRowCount(); i++) {
			Registro r = modeloExame.getRegistro(i);
			
			try {
				data = r.getDate("exr_dataautorizacao");
				validade = r.getDate("exr_datavalidadeautorizacao");
				autorizacao = r.getString("exr_codautorizacao");
				examePai = r.getString("codigoexamepai");
				try {
					material = ExameUtil.getDadosMaterial(req.getString("fil_codigo"), r.getInt("mco_codigo"));
				}
				catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do material do exame.\n" + e.getMessage(), e.getStackTrace());
				}
			}
			catch (ParseException e1) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar data/validade da guia.\n" + e1.getMessage(), e1.getStackTrace());
				return;
			}
			telaAutorizacao.adicionarExames(modeloExame.getValueAt(i, EXAME_CODIGO).toString(), material, modeloExame.getValueAt(i, EXAME_DESCRICAO).toString(), autorizacao, data, validade, examePai);
		}
		
		// The dialog opens only when at least one exam was added. The selected exam, if any, is
		// preselected.
		if (telaAutorizacao.getCountExames() > 0) {
			if (tableExame.getSelectedRow() > -1) {
				String codigo = modeloExame.getValueAt(tableExame.getSelectedRow(), EXAME_CODIGO).toString();
				telaAutorizacao.setExameSelecionado(codigo, String.valueOf(material.getCodigo()));
			}
			telaAutorizacao.setVisible(true);
			// After the dialog closes, the authorization, date and validity are copied back by
			// index into each of the first getCountExames rows. Each of those rows and the
			// requisition are flagged. Selecting each row in turn leaves the last one selected.
			for (int i = 0; i < telaAutorizacao.getCountExames(); i++) {
				Registro r = modeloExame.getRegistro(i);
				r.setValor("exr_codautorizacao", telaAutorizacao.getAutorizacao(i));
				r.setValor("exr_dataautorizacao", telaAutorizacao.getData(i));
				r.setValor("exr_datavalidadeautorizacao", telaAutorizacao.getValidade(i));
				req.setValor(CAMPO_GRAVAR_REQUISICAO, true);
				r.setValor(CAMPO_GRAVAR_EXAME, true);
				tableExame.setRowSelectionInterval(i, i);
			}
			ScreenUtil.requisitarFoco(tableExame);
		}
	}

	
	private void imprimirComprovante () {
		// The print runs on its own thread so the screen stays responsive. It uses the requisition
		// selected when the item was chosen, and it calls arquivaSQL after printing or anulaSQL
		// when the print fails.
		if (tableRequisicao.getSelectedRow() > -1) {
			Registro r =  modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
			new Thread("Thread - imprimir comprovante") {
				public void run () {
					try {
						Impressao.imprimirComprovante(r.getString("fil_codigo"), r.getString("req_codigo"));
						Conexao.arquivaSQL();
					} catch (SQLException | IOException ex) {
						
						try {
							Conexao.anulaSQL();
						} catch(SQLException ec) {
							ec.printStackTrace();
						}
						ErrorLogger.mostraMensagem(ConferenciaGuias.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaGuias (295)");
					}
				}
			}.start();
		}
	}

	private void imprimirRecibo () {
		// Prints on a background thread for the requisition selected when the item was chosen.
		// Errors are shown from that thread.
		if (tableRequisicao.getSelectedRow() > -1) {
			Registro r = modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
			new Thread("Thread - imprimir recibo") {
				public void run () {
					try {
						Impressao.imprimirRecibo(r.getString("fil_codigo"), r.getString("req_codigo"));
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ConferenciaGuias.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaGuias (313)");
					}
				}
			}.start();
		}
	}
	
	private void imprimirAnexo () {
		// Prints the billing attachment on a background thread for the requisition selected when
		// the item was chosen.
		if (tableRequisicao.getSelectedRow() > -1) {		
			Registro r = modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
			new Thread("Thread - imprimir anexo") {
				public void run () {
					try {
						Impressao.imprimirAnexo(r.getString("fil_codigo"), r.getString("req_codigo"));
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ConferenciaGuias.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaGuias (313)");
					}
				}
			}.start();
		}
	}

	private void imprimirAnexoCobranca () {
		// Prints the charge attachment on a background thread for the requisition selected when
		// the item was chosen.
		if (tableRequisicao.getSelectedRow() > -1) {		
			Registro r = modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
			new Thread("Thread - imprimir anexo de cobrança") {
				public void run () {
					try {
						Impressao.imprimirAnexoCobranca(r.getString("fil_codigo"), r.getString("req_codigo"));
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ConferenciaGuias.this, ex.getMessage(), ex.getStackTrace());
					}
				}
			}.start();
		}
	}

	private void imprimirGuia (int tipoGuia) {
		// tipoGuia 0 prints the guide, and 1 prints the guide of requested exams. A requisition
		// that owes its guide is refused.
		if (tableRequisicao.getSelectedRow() > -1) {
			final Registro r =  modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
			final int guiaExame = tipoGuia;
			if (r.getBoolean("req_deveguia")) {
				Funcoes.mensagem(getTopLevelAncestor(), "A requisição está com a guia devedora", JOptionPane.WARNING_MESSAGE);				
			}
			else {			
				new Thread("Thread - imprimir guia") {
					public void run () {
						try {
							// The save prompt and the save run on the print thread. The row is
							// flagged first, so salvarRequisicao always writes it before printing,
							// and a No answer prints nothing.
							int resp = Funcoes.mensagem(ConferenciaGuias.this, "A requisição deve ser salva antes da impressão.\nDeseja salvar?", Funcoes.MENSAGEM_PERGUNTA);
							if (resp == JOptionPane.YES_OPTION) {
								r.setValor(CAMPO_GRAVAR_REQUISICAO, true);
								salvarRequisicao(r);
								Impressao.imprimirGuia(Laboratorio.getInstancia(), r.getString("fil_codigo"), r.getString("req_codigo"), false, guiaExame);
							}
						} catch (SQLException ex) {
							ErrorLogger.mostraMensagem(ConferenciaGuias.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaGuias (343)");
						}
					}
				}.start();
			}
		}
	}
	
	private void perguntarTitular () {
		int linha;
		if ( (linha = tableRequisicao.getSelectedRow()) > -1) {
			Registro r = modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());

			PedirTitular pedirTitular;
			// The dialog owner is chosen by the top-level window type.
			if (getTopLevelAncestor() instanceof Dialog) {
				pedirTitular = new PedirTitular((Dialog) getTopLevelAncestor());
			}
			else {
				pedirTitular = new PedirTitular((Frame) getTopLevelAncestor());				
			}
			// A blank titular starts the dialog with the patient name. Without ACESSO_TITULAR the
			// dialog is told not to allow changes.
			if (Funcoes.textoVazio(r.getString("req_titular"))) {
				pedirTitular.setTitular(r.getString("pac_nome"));
			}
			else {
				pedirTitular.setTitular(r.getString("req_titular"));
			}
			
			pedirTitular.setAlterarTitular(ACESSO_TITULAR);
			
			pedirTitular.setVisible(true);
			
			// The dialog's titular is stored and the row flagged whatever the user did in the
			// dialog.
			r.setValor("req_titular", pedirTitular.getTitular());
			r.setValor(CAMPO_GRAVAR_REQUISICAO, true);
			pedirTitular.dispose();
			modeloRequisicao.fireTableDataChanged();
			tableRequisicao.setRowSelectionInterval(linha, linha);
		}
	}
	
	/**
	 * Marca a requisição como conferida.
	 * 
	 * @param linha		Linha do registro.
	 * @param atualizar Flag indicando se deve atualizar o grid ou não.
	 */
	private void conferir (int linha, boolean atualizar) {
		// Marks the row conferred in this session and undoes any removal. The conference date and
		// user are stamped only when the row is saved. With atualizar false, the caller refreshes
		// the table once after a batch.
		if (linha > -1) {
			Registro r = modeloRequisicao.getRegistro(linha);
			if (r != null) {
				r.setValor("gravarConferido", true);
				r.setValor(CAMPO_GRAVAR_REQUISICAO, true);
				r.setValor(CAMPO_REMOVER, false);
				if (atualizar) {
					modeloRequisicao.fireTableDataChanged();
					tableRequisicao.revalidate();
					tableRequisicao.setRowSelectionInterval(linha, linha);
					ScreenUtil.requisitarFoco(tableRequisicao);
				}
			}
		}
		// controlaBotoes runs even when no row was conferred, so a batch leaves the buttons
		// consistent.
		controlaBotoes(false);
	}

	private void adicionaGrid(Registro r, boolean devolverFoco) {
        // A null row, a requisition already in the grid or one without an exam array is not added.
        // The buttons and menu are still refreshed, and the input is still cleared when
        // devolverFoco is true.
        if (r != null && naoContemRequisicao(modeloRequisicao, r)) {
            int colunaOrdernada = modeloRequisicao.getColunaOrdenada();
            if ((Registro[]) r.getValor(CAMPO_EXAMES) == null)
                return;
            // After adding, the model is sorted again on the column already in use, without
            // reversing its direction. The new row is then found by identity, selected and
            // scrolled into view.
            modeloRequisicao.addRegistro(r);
            modeloRequisicao.ordenarColunaSemMudarSentido(colunaOrdernada);

            for (int i = 0; i < modeloRequisicao.getRowCount(); i++) {
                if (modeloRequisicao.getRegistro(i) == r) {
                    tableRequisicao.setRowSelectionInterval(i, i);
                    tableRequisicao.scrollRectToVisible(tableRequisicao.getCellRect(i, 0, false));
                    break;
                }
            }
        }
		controlaBotoes(false);
		controlaMenu();
		// devolverFoco is true for typed loads, so the field is cleared and ready for the next
		// number. Batch loads pass false.
		if (devolverFoco) {
			textRequisicao.clear();
			ScreenUtil.requisitarFoco(textRequisicao);
		}
	}

    private boolean naoContemRequisicao(ModeloResultSet modeloRequisicao, Registro r) {
        // Returns true when req_codigo is absent from the model, or when it is present but
        // fil_codigo is absent. The two lookups each scan the whole model independently.
        boolean contemRequisicao = modeloRequisicao.contemValor("req_codigo", r.getString("req_codigo"));
        boolean contemFilial = modeloRequisicao.contemValor("fil_codigo", r.getString("fil_codigo"));

        if (!contemRequisicao)
            return true;
        if (contemRequisicao && !contemFilial)
            return true;

        return false;
    }

    /**
	 * Mostra opções de filtros e realiza a busca utilizando o filtro selecionado.
	 */
	private void filtrar () {
		// On OK, every requisition chosen in the filter dialog is loaded with a progress message.
		// The percentage is 100 * i / qtde in integer arithmetic, so three rows show 33, 66 and
		// 100. The loop runs only when the list has items, so qtde is never zero inside it.
		DialogoFiltroGuias dialogo = DialogoFiltroGuias.novaInstancia(getTopLevelAncestor());
		dialogo.setLocationRelativeTo(getTopLevelAncestor());
		dialogo.setVisible(true);
		if (dialogo.getOk()) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			SplashMensagem splashMensagem = SplashMensagem.getInstancia(this);
			splashMensagem.mostrar("Carregando requisições... 0%");
			List<Registro> registros = dialogo.getRequisicoesSelecionados();
			int qtde = registros.size();
			int i = 0;
			for (Registro r : registros) {
				i++;
				int perc = (100 * i / qtde);
				splashMensagem.setText("Carregando requisições... " + perc + "%");
				// Only req_codigo is checked here, before the database is read. adicionaGrid then
				// applies its own check on the loaded row.
				if (!modeloRequisicao.contemValor("req_codigo", r.getString("req_codigo"))) {
                    adicionaGrid(buscaRequisicao(r), false);
					tableRequisicao.revalidate();
				}
			}
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			splashMensagem.apagar();
			if (tableRequisicao.getRowCount() > 0) {
				tableRequisicao.setRowSelectionInterval(0, 0);
				ScreenUtil.requisitarFoco(tableRequisicao);
			}
			
			controlaBotoes(false);
		}
	}
	
    private Registro buscaRequisicao(Registro r) {
        // A row without both key fields yields null, which adicionaGrid ignores.
        if (r.possuiCampo("req_codigo") && r.possuiCampo("fil_codigo"))
            return buscaRequisicao(r.getString("fil_codigo"), r.getString("req_codigo"));
        return null;
    }

	private Registro buscaRequisicao (String filial, String codigo) {
		// Both values are appended unquoted to the SQL below, so anything non-numeric returns null
		// without querying or showing a message.
		if (!Funcoes.isNumeric(codigo) || !Funcoes.isNumeric(filial)) { 
			return null;
		}
		// Collects the priced exams so that Calculos.calculaTotalRequisicao can compute the
		// requisition total at the end.
		DadosFaturamento requisicao = new DadosFaturamento (); 
		
		Registro   retorno = null;
		Statement  st   = Conexao.getStatement ();
		
		StringBuilder buf = new StringBuilder ();
		
		try {
			buf.append(" select a.req_codigo ");
			buf.append("       ,a.fil_codigo ");
			buf.append("       ,b.pac_nome ");
			buf.append("       ,c.con_fantasia ");
			buf.append("       ,a.req_dataguiaconferida ");
			buf.append("       ,a.usr_codguiaconferida ");
			buf.append("       ,d.med_nome ");
			// Computed columns seed the session flags. guiaConferida and removerConferencia come
			// from whether a conference date exists, gravarConferido starts false, and deviaguia
			// keeps the owed-guide flag as it was at load for salvarRequisicao.
			buf.append("       ,(a.req_dataguiaconferida is not null) as guiaConferida ");
			buf.append("       ,false as gravarConferido ");
			buf.append("       ,a.req_deveguia ");
			buf.append("       ,c.con_codigo ");
			buf.append("       ,c.con_examesporguia ");
			buf.append("       ,c.con_codigoguia ");
			buf.append("       ,c.con_validadeguia ");
			buf.append("       ,a.req_titular ");
			buf.append("       ,a.req_datarecebeuguia ");
			buf.append("       ,a.usr_codrecebeuguia ");
			buf.append("       ,a.req_deveguia as deviaguia ");
			buf.append("       ,(a.req_dataguiaconferida is null) as removerConferencia ");
			buf.append("       ,a.req_matricula ");
			buf.append("       ,a.req_guia ");
			buf.append("       ,a.sit_codigo ");
			buf.append("       ,e.sit_descricao ");
			buf.append("       ,a.req_data ");
			buf.append("       ,a.req_dtfatura ");
			buf.append("       ,a.usr_codigo ");
			buf.append("       ,a.req_dataguia ");
			buf.append("       ,a.req_validadeguia ");
			buf.append("       ,a.req_token");
			buf.append("       ,c.con_diasvalidade ");
			buf.append("       ,c.con_exigirtoken ");
			buf.append("       ,c.con_mascaratoken ");
			buf.append("       ,a.req_guiaprincipal ");
			buf.append("       ,rep.con_codigo as codigoRepasse");
			buf.append("       ,rep.con_fantasia as convenioRepasse");
			buf.append("       ,uns.uns_codigo ");
			buf.append("       ,uns.uns_descricao ");
			buf.append("   from requisicao 						a ");
			buf.append("   left join paciente 				b 	on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
			buf.append("   left join convenios 				c 	on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
			buf.append("   left join medico 					d 	on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and a.med_crm = d.med_crm and a.med_uf = d.med_uf ");
			buf.append("   left join situacao 				e 	on a.fil_codigo = e.fil_codigo and a.sit_codigo = e.sit_codigo ");
			buf.append("   left join convenios				rep on a.fil_codigo = rep.fil_codigo and a.con_codrepasse = rep.con_codigo ");
			buf.append("   left join unidadesaude     uns on a.fil_codigo = uns.fil_codigo and a.uns_codigo = uns.uns_codigo ");
			buf.append("  where a.fil_codigo = ").append(filial);
			buf.append("    and a.req_codigo = ").append(codigo);
			buf.append("    and a.req_excluida = false ");
			ResultSet rs = Conexao.executeQuery(st, buf);
			
			if (rs.next()) {
				retorno = new Registro(rs);
				retorno.setValor("req_codigo", rs.getString("req_codigo"));
				// The requisition starts unflagged; only edits on this screen flag it for saving.
				retorno.setValor("gravardados", false);
				
				buf.setLength(0);
				buf.append(" select a.exa_codigo ");
				buf.append("       ,a.mco_codigo ");
				buf.append("       ,a.exr_situacao ");
				buf.append("       ,a.exr_codautorizacao ");
				buf.append("       ,a.exr_dataautorizacao ");
				buf.append("       ,a.exr_datavalidadeautorizacao ");
				buf.append("       ,b.exa_descricao ");
				buf.append("       ,b.exa_tipobpa");
				buf.append("       ,c.mco_abreviatura ");
				buf.append("       ,a.exr_naofaturar ");
				buf.append("       ,a.usr_codnaofaturar ");
				buf.append("       ,a.exr_datafatura ");
				buf.append("       ,a.exr_validadeguia ");
				buf.append("       ,a.exr_dataguia ");
				buf.append("       ,a.exr_guia ");
				buf.append("       ,a.exr_deveguia ");
				buf.append("       ,d.con_examesporguia ");
				buf.append("       ,d.con_codigoguia ");
				buf.append("       ,d.con_validadeguia ");
				// agrupamento counts the children of the exam's grouping, either for this convênio
				// or, when no convênio-specific child matched, for a grouping marked
				// aec_ignorarconvenio. A count above zero selects the grouped path below.
				buf.append(" 			 ,count(COALESCE(agr.exa_codigo, agr2.exa_codigo)) as agrupamento ");
				buf.append("   from examerequisicao 							a ");
				buf.append("   left join exames	 										b 		on a.fil_codigo 		= b.fil_codigo 		and a.exa_codigo 		= b.exa_codigo ");
				buf.append("   left join materialcoleta 					c 		on a.fil_codigo 		= c.fil_codigo 		and a.mco_codigo 		= c.mco_codigo ");
				buf.append("   left join examematcoleta 					g 		on a.fil_codigo 		= g.fil_codigo 		and a.exa_codigo 		= g.exa_codigo 		and a.mco_codigo 		= g.mco_codigo ");
				buf.append("   left join examesetor 							h 		on b.fil_codigo 		= h.fil_codigo 		and b.exa_codigo 		= h.exa_codigo 		and h.ese_default 	= true ");
				buf.append("   left join requisicao 			        r     on a.fil_codigo     = r.fil_codigo    and a.req_codigo    = r.req_codigo ");
				buf.append("   left join convenios 				        d     on r.fil_codigo     = d.fil_codigo    and r.con_codigo    = d.con_codigo ");
				buf.append("   left join agrupaexameconvenio 			aec  	on a.fil_codigo  	 = aec.fil_codigo  and a.exa_codigo  	 = aec.exa_codigo  and a.mco_codigo  	 = aec.mco_codigo  and d.con_codigo  	 = aec.con_codigo  and aec.aec_tipo 	= '").append("F").append("' ");
				buf.append("   left join agrupaexameconvenio 			aec2 	on a.fil_codigo  	 = aec2.fil_codigo and a.exa_codigo    = aec2.exa_codigo and a.mco_codigo    = aec2.mco_codigo and aec2.aec_tipo   = '").append("F").append("' and aec2.aec_ignorarconvenio = true ");
				buf.append("   left join exameagrupaexameconvenio agr  	on aec.fil_codigo  = agr.fil_codigo  and aec.exa_codigo  = agr.exa_codigo  and aec.mco_codigo  = agr.mco_codigo  and aec.con_codigo  = agr.con_codigo  and agr.aec_tipo 	= '").append("F").append("' ");
				buf.append("   left join exameagrupaexameconvenio agr2 	on aec2.fil_codigo = agr2.fil_codigo and aec2.exa_codigo = agr2.exa_codigo and aec2.mco_codigo = agr2.mco_codigo and aec2.con_codigo = agr2.con_codigo and agr2.aec_tipo = '").append("F").append("' and agr.fil_codigo IS NULL ");
				buf.append("  where a.fil_codigo = ").append(filial);
				buf.append("    and a.req_codigo = ").append(codigo);
				buf.append("    and a.exr_excluido = false ");
				buf.append("  group by a.exa_codigo ");
				buf.append("       		,a.mco_codigo ");
				buf.append("       		,a.exr_situacao ");
				buf.append("      		,a.exr_codautorizacao ");
				buf.append("          ,a.exr_dataautorizacao ");
				buf.append("          ,a.exr_datavalidadeautorizacao ");
				buf.append("       		,b.exa_descricao ");
				buf.append("          ,b.exa_tipobpa");
				buf.append("       		,c.mco_abreviatura ");
				buf.append("       		,a.exr_naofaturar ");
				buf.append("       		,a.usr_codnaofaturar ");
				buf.append("       		,a.exr_datafatura ");
				buf.append("          ,a.exr_dataguia ");
				buf.append("       		,a.exr_validadeguia ");
				buf.append("       		,a.exr_guia ");
				buf.append("       		,a.exr_deveguia ");
				buf.append("          ,d.con_examesporguia ");
				buf.append("          ,d.con_codigoguia ");
				buf.append("          ,d.con_validadeguia ");					
				buf.append("       		,a.exr_ordem ");
				buf.append("          ,h.set_codigo ");
				buf.append("          ,g.emc_pagina ");
				buf.append("          ,g.emc_ordem ");
				// The exam order follows ParametrosGerais.getOrdemComprovante. A gives the entry
				// order. C and P give exam code or page order, optionally preceded by the setor
				// when getOrdenarSetor is on.
				buf.append("  order by ");
				if (ParametrosGerais.getOrdemComprovante().equals("A")) {
					buf.append(" a.exr_ordem ");
				}
				else {
					String adicionar = "";
					if (ParametrosGerais.getOrdenarSetor()) {
						buf.append(" h.set_codigo "); 
						adicionar = ",";
					}
					if (ParametrosGerais.getOrdemComprovante().equals("C")) {
						buf.append(adicionar).append(" a.exa_codigo ");
					}
					else if (ParametrosGerais.getOrdemComprovante().equals("P")) {
						buf.append(adicionar).append(" g.emc_pagina, g.emc_ordem, a.exa_codigo, a.mco_codigo ");
					}
				}
				rs = Conexao.executeQuery(st, buf);
				
				ArrayList<Registro> registros = new ArrayList<> ();
				Statement 	stAgrupa 	= null;
				ResultSet 	rsAgrupa 	= null;
				
				while (rs.next ()) {
					// The grouping of each exam is corrected before its grouping rows are read
					// below.
					ExameUtil.corrigeAgrupamentoExame(Integer.parseInt(filial), Integer.parseInt(codigo), rs.getString("exa_codigo"), rs.getInt("mco_codigo"), retorno.getInt("con_codigo"));
					
					// Grouped path: each child in the convênio's grouping becomes its own exam
					// row.
					if (rs.getInt("agrupamento") > 0) {
						StringBuilder agrupa = new StringBuilder ();
						agrupa.append(" select a.exa_kodigo as exa_codigo ");
						agrupa.append("       ,d.mco_abreviatura as mco_abreviatura ");
						agrupa.append("       ,b.exa_descricao as exa_descricao ");
						agrupa.append("       ,exg.exg_guia as exr_guia ");
						agrupa.append("       ,exg.exg_validadeguia as exr_validadeguia ");
						agrupa.append("       ,exg.exg_dataguia as exr_dataguia ");
						agrupa.append("       ,c.mco_codigo ");
						agrupa.append("       ,exr.exr_codautorizacao ");
						agrupa.append("       ,exr.exr_dataautorizacao ");
						agrupa.append("       ,exr.exr_datavalidadeautorizacao ");
						agrupa.append("       ,exg.exg_deveguia as exr_deveguia ");
						agrupa.append("       ,COALESCE(exr.met_codigo, c.met_codigo) as codigoMetodo");
						agrupa.append("   from exameagrupaexameconvenio a ");
						agrupa.append("   left join exames              b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
						agrupa.append("   left join examematcoleta      c on a.fil_codigo = c.fil_codigo and a.exa_kodigo = c.exa_codigo and a.mco_kodigo = c.mco_codigo ");
						agrupa.append("   left join materialcoleta 			d on a.fil_codigo = d.fil_codigo and c.mco_codigo = d.mco_codigo ");
						agrupa.append("   left join examerequisicaoguiaagrupada exg on a.fil_codigo = exg.fil_codigo and a.exa_kodigo = exg.exa_codfilho and a.mco_kodigo = exg.mco_codfilho and a.exa_codigo = exg.exa_codigo and a.mco_codigo = exg.mco_codigo ");					
						agrupa.append("   left join examerequisicao     exr on a.fil_codigo = exr.fil_codigo and a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo and exg.req_codigo = exr.req_codigo ");
						agrupa.append("   left join convenios           con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
						agrupa.append("  where a.fil_codigo = ").append(filial);
						agrupa.append("    and a.exa_codigo = '").append(rs.getString("exa_codigo")).append("' ");
						agrupa.append("    and a.mco_codigo = ").append(rs.getString("mco_codigo"));
						agrupa.append("    and a.aec_tipo   = '").append("F").append("' ");
						agrupa.append("    and a.con_codigo = ").append(String.valueOf(retorno.getInt("con_codigo")));
						agrupa.append("    and exg.req_codigo = ").append(codigo);
						Statement stAgrupaExames = Conexao.getStatement ();
						ResultSet rsAgrupaExames = stAgrupaExames.executeQuery (agrupa.toString());
						// When the convênio-specific query finds no children, the query for
						// groupings that ignore the convênio is used. beforeFirst rewinds a
						// non-empty first result, so the while loop below starts from its first
						// row.
						if (rsAgrupaExames.next()) {
							rsAgrupaExames.beforeFirst();
						}
						else {
							agrupa.delete(0, agrupa.length());
							agrupa.append(" select eae.exa_kodigo as exa_codigo ");							
							agrupa.append("       ,d.mco_abreviatura as mco_abreviatura ");
							agrupa.append("       ,b.exa_descricao as exa_descricao ");
							agrupa.append("       ,exg.exg_guia as exr_guia ");
							agrupa.append("       ,exg.exg_validadeguia as exr_validadeguia ");
							agrupa.append("       ,exg.exg_dataguia as exr_dataguia ");
							agrupa.append("       ,c.mco_codigo ");
							agrupa.append("       ,exg.exg_deveguia as exr_deveguia ");
							agrupa.append("       ,COALESCE(exr.met_codigo, c.met_codigo) as codigoMetodo");
							agrupa.append("   from agrupaexameconvenio a ");
							agrupa.append("   join exameagrupaexameconvenio eae on a.fil_codigo = eae.fil_codigo and a.exa_codigo = eae.exa_codigo and a.mco_codigo = eae.mco_codigo and eae.aec_tipo = '").append("F").append("' and a.con_codigo = eae.con_codigo ");
							agrupa.append("   left join exames              b on eae.fil_codigo = b.fil_codigo and eae.exa_kodigo = b.exa_codigo ");
							agrupa.append("   left join examematcoleta      c on eae.fil_codigo = c.fil_codigo and eae.exa_kodigo = c.exa_codigo and eae.mco_kodigo = c.mco_codigo ");
							agrupa.append("   left join materialcoleta 			d on a.fil_codigo = d.fil_codigo and c.mco_codigo = d.mco_codigo ");
							agrupa.append("   left join examerequisicaoguiaagrupada exg on a.fil_codigo = exg.fil_codigo and eae.exa_kodigo = exg.exa_codfilho and eae.mco_kodigo = exg.mco_codfilho and a.exa_codigo = exg.exa_codigo and a.mco_codigo = exg.mco_codigo ");
							agrupa.append("   left join examerequisicao     exr on a.fil_codigo = exr.fil_codigo and a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo and exg.req_codigo = exr.req_codigo ");
							agrupa.append("   left join convenios           con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
							agrupa.append("  where a.fil_codigo = ").append(filial);
							agrupa.append("    and a.exa_codigo = '").append(rs.getString("exa_codigo")).append("' ");
							agrupa.append("    and a.mco_codigo = ").append(rs.getString("mco_codigo"));
							agrupa.append("    and a.aec_tipo   = '").append("F").append("' ");
							agrupa.append("    and a.aec_ignorarconvenio = true ");
							agrupa.append("    and exg.req_codigo = ").append(codigo);

							rsAgrupaExames = stAgrupaExames.executeQuery (agrupa.toString());
						}
						
						while (rsAgrupaExames.next()) {
							Registro r = new Registro(rsAgrupaExames);
							DadosMaterial mat = ExameUtil.getDadosMaterial(filial, r.getInt("mco_codigo"));
							DadosExames exame = ExameUtil.getDadosExame(filial, r.getString("exa_codigo"), mat);
							DadosConvenios convenio = ConvenioUtil.getDadosConvenios(filial, retorno.getInt("con_codigo"));
							// The child is priced with its own material and method. The returned
							// code decides in getExameFaturamento whether the child is kept.
							int p = ExameUtil.calculaPrecoExame(filial, exame, mat, convenio, false, true, false, Integer.valueOf(Integer.parseInt(codigo)), null, Integer.valueOf(rsAgrupaExames.getInt("codigoMetodo")));
							r.setValor("codigoAMB", ExameUtil.getCodigoAMB(filial, exame.getCodigo(), mat.getCodigo(), retorno.getInt("con_codigo"), Integer.valueOf(rsAgrupaExames.getInt("codigoMetodo"))));
							r.setValor("valortotalexame", Funcoes.formataDecimal(exame.getValor().doubleValue()));
							r.setValor("exr_validadeguia", Funcoes.formataData("dd/MM/yyyy", rsAgrupaExames.getDate("exr_validadeguia")));
							// Validity comes from the child's stored guide, but the guide date
							// comes from the parent exam row.
							r.setValor("exr_dataguia", Funcoes.formataData("dd/MM/yyyy", rs.getDate("exr_dataguia")));
							// A child with no stored deveguia inherits the parent's exr_deveguia.
							r.setValor("exr_deveguia", rsAgrupaExames.getString("exr_deveguia") == null ? rs.getBoolean("exr_deveguia") : rsAgrupaExames.getBoolean("exr_deveguia"));
							r.setValor(CAMPO_GRAVAR_EXAME, false);
							r.setValor("agrupado", true);
							// The parent exam and material are kept so that saving can find the
							// parent's examerequisicao row and the grouped-guide row.
							r.setValor("codigoexamepai", rs.getString("exa_codigo"));
			        		r.setValor("materialexamepai", rs.getInt("mco_codigo"));
			        		r.setValor("exr_situacao", rs.getString("exr_situacao"));
							// An exam is marked not to bill when its own data says so or the
							// parent row is marked.
							r.setValor("exr_naofaturar", exame.getNaoFaturar() || rs.getBoolean("exr_naofaturar"));
							
			        		DadosExameFaturamento exameFat = getExameFaturamento(exame, mat, convenio, p, r, rs);
			        		// A child whose price came back with one of the ignored codes is
			        		// skipped. It is neither listed nor counted in the total.
			        		if (exameFat == null) {
			                    continue;
			                }
							
			        		exameFat.setFaturar(!rs.getBoolean("exr_naofaturar"));
			        		exameFat.setCodigoUsuarioNaoFaturar(rs.getBoolean("exr_naofaturar")?Variaveis.login:"");
			        		exameFat.setTipoBPA(rs.getString("exa_tipobpa"));
	            	        requisicao.adicionaExame(exameFat);

			        		registros.add(r);
						}					
					}
					else {
						// Non-grouped path: looks for a grouping that ignores material, first for
						// this convênio and then for groupings marked aec_ignorarconvenio.
						StringBuilder agrupa = new StringBuilder ();
						agrupa.append(" select eae.exa_kodigo as exa_codigo ");
						agrupa.append("   from agrupaexameconvenio 			a ");
						agrupa.append("   join exameagrupaexameconvenio eae on a.fil_codigo = eae.fil_codigo and a.exa_codigo = eae.exa_codigo and eae.aec_tipo = '").append("F").append("' and a.con_codigo = eae.con_codigo and a.mco_codigo = eae.mco_codigo ");
						agrupa.append("  where a.fil_codigo = ").append(filial);
						agrupa.append("    and a.con_codigo = ").append(String.valueOf(retorno.getInt("con_codigo")));
						agrupa.append("    and a.exa_codigo = '").append(rs.getString("exa_codigo")).append("' ");
						agrupa.append("    and a.aec_tipo   = '").append("F").append("' ");
						agrupa.append("    and a.aec_ignorarmaterial = true ");
						stAgrupa = Conexao.getStatement ();
						rsAgrupa = stAgrupa.executeQuery (agrupa.toString());
						
						// beforeFirst rewinds a non-empty result, so the rsAgrupa.next check below
						// sees its first row again.
						if (rsAgrupa.next()) {
							rsAgrupa.beforeFirst();
						}
						else {
							agrupa.delete(0, agrupa.length());
							agrupa.append(" select eae.exa_kodigo as exa_codigo ");
							agrupa.append("       ,eae.mco_kodigo as mco_codigo ");
							agrupa.append("   from agrupaexameconvenio 			a ");
							agrupa.append("   join exameagrupaexameconvenio eae on a.fil_codigo = eae.fil_codigo and a.exa_codigo = eae.exa_codigo and eae.aec_tipo = '").append("F").append("' and a.con_codigo = eae.con_codigo and a.mco_codigo = eae.mco_codigo ");
							agrupa.append("  where a.fil_codigo = ").append(filial);
							agrupa.append("    and a.aec_ignorarconvenio = true ");
							agrupa.append("    and a.exa_codigo = '").append(rs.getString("exa_codigo")).append("' ");
							agrupa.append("    and a.aec_tipo   = '").append("F").append("' ");
							agrupa.append("    and a.aec_ignorarmaterial = true ");
							stAgrupa = Conexao.getStatement ();
							rsAgrupa = stAgrupa.executeQuery (agrupa.toString());
						}

						// Each child of a grouping that ignores material becomes a row of its own.
						if (rsAgrupa.next()) {
							do {
								String codigoFilial = filial;
								DadosConvenios convenio = null;
								
								convenio = ConvenioUtil.getDadosConvenios(codigoFilial, retorno.getInt("con_codigo"));
								
								// Como não ignora material, então tem que validar/pegar o código do material cadastrado
								agrupa.delete(0, agrupa.length());
								agrupa.append(" select a.mco_codigo ");								
								agrupa.append("   from examematcoleta a ");
								agrupa.append("  where a.fil_codigo = ").append(filial);
								agrupa.append("    and a.exa_codigo = '").append(rsAgrupa.getString("exa_codigo")).append("' ");
								agrupa.append("    and a.mco_codigo = ").append(rs.getInt("mco_codigo"));
								Statement stMaterial = Conexao.getStatement ();
								ResultSet rsMaterial = Conexao.executeQuery (stMaterial, agrupa.toString());
								DadosMaterial mat = null;
								DadosExames exame = null;
								if ( rsMaterial.next() ) {
									mat = ExameUtil.getDadosMaterial(codigoFilial, rsMaterial.getInt("mco_codigo"));
									exame = ExameUtil.getDadosExame(codigoFilial, rsAgrupa.getString("exa_codigo"), mat);
								}
								else {
									agrupa.delete(0, agrupa.length());
									agrupa.append(" select a.mco_codigo ");
									agrupa.append("   from examematcoleta a ");
									agrupa.append("  where a.fil_codigo = ").append(filial);
									agrupa.append("    and a.exa_codigo = '").append(rsAgrupa.getString("exa_codigo")).append("' ");
									agrupa.append("    and a.emc_default = true ");
									rsMaterial = Conexao.executeQuery (stMaterial, agrupa.toString());
									if (rsMaterial.next()) {
										mat = ExameUtil.getDadosMaterial(codigoFilial, rsMaterial.getInt("mco_codigo"));
										exame = ExameUtil.getDadosExame(codigoFilial, rsAgrupa.getString("exa_codigo"), mat);
									}
									else {
										ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Material padrão do exame " + rsAgrupa.getString("exa_codigo") + " não encontrado.", null);
										continue;
									}
								}
								
								
								// Reads the guide stored for this parent and child pair. With no
								// stored row, the guide is empty, the dates null, deveGuia false
								// and the method null.
								StringBuilder bufGuia = new StringBuilder ();
								bufGuia.append(" select exg.exg_guia ");
								bufGuia.append("       ,exg.exg_validadeguia ");
								bufGuia.append("       ,exg.exg_dataguia ");
								bufGuia.append("       ,exg.exg_deveguia ");
								bufGuia.append("       ,COALESCE(exr.met_codigo, emc.met_codigo) as codigoMetodo ");
								bufGuia.append("   from examerequisicaoguiaagrupada exg ");
								bufGuia.append("   join examerequisicao exr on exr.fil_codigo = exg.fil_codigo and exr.req_codigo = exg.req_codigo and exr.exa_codigo = exg.exa_codigo and exr.mco_codigo = exg.mco_codigo ");
								bufGuia.append("   join examematcoleta emc on exg.fil_codigo = emc.fil_codigo and exg.exa_codfilho = emc.exa_codigo and exg.mco_codfilho = emc.mco_codigo ");
								bufGuia.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
								bufGuia.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
								bufGuia.append("  where exg.fil_codigo = ").append(filial);
								bufGuia.append("    and exg.req_codigo = ").append(codigo);
								bufGuia.append("    and exg.exa_codigo = '").append(rs.getString("exa_codigo")).append("' ");
								bufGuia.append("    and exg.mco_codigo = ").append(rs.getInt("mco_codigo"));
								bufGuia.append("    and exg.exa_codfilho = '").append(exame.getCodigo()).append("' ");
								bufGuia.append("    and exg.mco_codfilho = ").append(mat.getCodigo());
								ResultSet rsGuia = Conexao.executeQuery(Conexao.getStatement(), bufGuia.toString());
								
								String codigoGuia = "";
								Date validadeGuia = null;
								Date dataGuia = null;
								Boolean deveGuia = false;
								Integer codigoMetodo = null;
								if (rsGuia.next()) {
									codigoGuia = rsGuia.getString("exg_guia");
									validadeGuia = rsGuia.getDate("exg_validadeguia");
									dataGuia = rsGuia.getDate("exg_dataguia");
									deveGuia = rsGuia.getString("exg_deveguia") == null ? rs.getBoolean("exr_deveguia") : rsGuia.getBoolean("exg_deveguia");
									codigoMetodo = rsGuia.getString("codigoMetodo") == null ? null : Integer.valueOf(rsGuia.getInt("codigoMetodo"));
								}
								
								// The row starts as a copy of the parent's columns, and the exam,
								// material, guide and value fields are then overwritten with the
								// child's.
								Registro r = new Registro(rs);
								int p = ExameUtil.calculaPrecoExame(filial, exame, mat, convenio, true, true, false, Integer.valueOf(Integer.parseInt(codigo)), null, codigoMetodo);
								r.setValor("exa_codigo", exame.getCodigo());
								r.setValor("mco_abreviatura", mat.getAbreviatura());
                                r.setValor("exa_descricao", exame.getDescricao());
								r.setValor("mco_codigo", mat.getCodigo());
								r.setValor("exr_situacao", rs.getString("exr_situacao"));
								r.setValor("exr_guia", codigoGuia);
								r.setValor("exr_validadeguia", Funcoes.formataData("dd/MM/yyyy", validadeGuia));
								r.setValor("exr_dataguia", Funcoes.formataData("dd/MM/yyyy", dataGuia));
								r.setValor("exr_deveguia", deveGuia);
								r.setValor("codigoexamepai", rs.getString("exa_codigo"));
			        			r.setValor("materialexamepai", rs.getInt("mco_codigo"));
			        			r.setValor("codigoAMB", ExameUtil.getCodigoAMB(filial, exame.getCodigo(), mat.getCodigo(), retorno.getInt("con_codigo"), codigoMetodo));
								r.setValor("valortotalexame", Funcoes.formataDecimal(exame.getValor().doubleValue()));
								r.setValor(CAMPO_GRAVAR_EXAME, false);
								r.setValor("agrupado", true);
								r.setValor("exr_naofaturar", exame.getNaoFaturar() || rs.getBoolean("exr_naofaturar"));

				        		DadosExameFaturamento exameFat = getExameFaturamento(exame, mat, convenio, p, r, rs);
				        		if (exameFat != null) {
				        			exameFat.setFaturar(!rs.getBoolean("exr_naofaturar"));
				        			exameFat.setCodigoUsuarioNaoFaturar(rs.getBoolean("exr_naofaturar")?Variaveis.login:"");
					        		requisicao.adicionaExame(exameFat);
					        		registros.add (r);
				        		}
							} while (rsAgrupa.next());
						}
						else {
							// Plain exam: one row per requisition exam, priced with the method
							// from exame.getCodMetodo parsed as an integer. Dates are reformatted
							// as dd/MM/yyyy, and agrupado is false.
							Registro r = new Registro(rs);
							DadosMaterial mat = ExameUtil.getDadosMaterial(filial, r.getInt("mco_codigo"));
							DadosExames exame = ExameUtil.getDadosExame(filial, r.getString("exa_codigo"), mat);
							DadosConvenios convenio = ConvenioUtil.getDadosConvenios(filial, retorno.getInt("con_codigo"));
							int p = ExameUtil.calculaPrecoExame(filial, exame, mat, convenio, false, true, false, Integer.valueOf(Integer.parseInt(codigo)), null, Integer.valueOf(Integer.parseInt(exame.getCodMetodo())));
							r.setValor("codigoAMB", ExameUtil.getCodigoAMB(filial, exame.getCodigo(), mat.getCodigo(), retorno.getInt("con_codigo"), Integer.valueOf(Integer.parseInt(exame.getCodMetodo()))));
							r.setValor("valortotalexame", Funcoes.formataDecimal(exame.getValor().doubleValue()));
							r.setValor("exr_validadeguia", Funcoes.formataData("dd/MM/yyyy", r.getDate("exr_validadeguia")));
							r.setValor("exr_dataguia", Funcoes.formataData("dd/MM/yyyy", r.getDate("exr_dataguia")));
							r.setValor("exr_deveguia", r.getBoolean("exr_deveguia"));
							r.setValor(CAMPO_GRAVAR_EXAME, false);
							r.setValor("agrupado", false);
							r.setValor("exr_naofaturar", exame.getNaoFaturar() || r.getBoolean("exr_naofaturar"));

			        		DadosExameFaturamento exameFat = getExameFaturamento(exame, mat, convenio, p, r, rs);
			        		if (exameFat != null) {
			        			exameFat.setFaturar(!rs.getBoolean("exr_naofaturar"));
			        			exameFat.setCodigoUsuarioNaoFaturar(rs.getBoolean("exr_naofaturar")?Variaveis.login:"");
				        		requisicao.adicionaExame(exameFat);
				        		registros.add (r);
			        		}
						}
					}
				}
				// With no exam kept, CAMPO_EXAMES is null, and both the typed-load path and
				// adicionaGrid refuse the requisition.
				if (registros.size() > 0) {
					retorno.setValor(CAMPO_EXAMES, registros.toArray(new Registro[registros.size()]));
				}
				else {					
					retorno.setValor(CAMPO_EXAMES, null);
				}
				// The total covers only the exams added to requisicao, so skipped exams do not
				// count. It is formatted into the valor column.
				Calculos.calculaTotalRequisicao(requisicao);
				retorno.setValor("valor", Funcoes.formataDecimal(requisicao.getValorTotal ().doubleValue()));
			}
			else {
				Funcoes.mensagem(this, "Requisição não encontrada.", JOptionPane.WARNING_MESSAGE);
			}
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaGuias (262)");
		}
		finally { 
			Conexao.fecharStatement(st);
		}
		
		return retorno;
	}

	private DadosExameFaturamento getExameFaturamento (DadosExames exame, DadosMaterial mat, DadosConvenios convenio, int p, Registro r, ResultSet rs) throws SQLException {
		// Ignora os códigos de problema no cálculo do preço
		if (p != 1
    			&& p != 6
    			&& p != 7
    			&& p != 8
    			) {
    		DadosExameFaturamento dados = new DadosExameFaturamento (exame.getCodigo());
    		
    		dados.setValorMaterial(exame.getValorMaterial ());
    		// The exam value includes its material value. For example, an exam of 40 with material
    		// of 5 is stored with exam value 45 and material 5. The CH value is zero when there is
    		// no convênio.
    		dados.setValorExame(exame.getValorExame().add(exame.getValorMaterial()));
    		dados.setValorCHExame(exame.getValorCH());
    		dados.setValorCH(convenio != null ? (new BigDecimal (String.valueOf(convenio.getCH()))) : BigDecimal.ZERO);
    		dados.setFaturar(true);
    
    		// Pega os materiais utilizados quando o convênio cobra material.
    		if (convenio != null && convenio.getCobraMaterial()) {
    			pegaMateriais(dados, exame);
    		}
    		return dados;
    		
    	}
    	return null;
	}

	/**
	 * Procura os materias utilizados pelo exame e adiciona a lista preenchendo as informações do valor destes.
	 * 
	 * @param dados		Informações do exame faturamento.
	 * @param dadosExame	Informações do exame.
	 */
	private void pegaMateriais (DadosExameFaturamento dados, DadosExames dadosExame) {
		// A null exam adds nothing. A null material list also adds nothing.
		if (dadosExame == null) {
			return;
		}

		ArrayList 		medicamentos = dadosExame.getMatUtilizado();
		if (medicamentos != null) {
			// Copies each material used by the exam, with its code, description, value and
			// quantity, into the billing data.
			for (int i = 0; i < medicamentos.size (); i++) {
				DadosMaterialUtilizado material = (DadosMaterialUtilizado) medicamentos.get(i);
				
				DadosMaterialFaturamento mat = new DadosMaterialFaturamento ();
				mat.setCodigo(material.getCodigo());
				mat.setDescricao(material.getDescricao());
				mat.setValor(material.getValor());
				mat.setQuantidade(material.getQtde());
				dados.adicionaMaterial(mat);
			}
		}
	}

	/**
	 * Prepara a janela para inserir um novo registro.
	 */
	public void novo () {
		// After the inherited setup, the branch field holds the default branch. Focus goes to the
		// branch field for users with ACESSO_FILIAL and to the requisition field for everyone
		// else.
		super.novo();
		textFilial.setText(Variaveis.filialPadrao);
		if (ACESSO_FILIAL) {
			ScreenUtil.requisitarFoco(textFilial);
		}
		else {
			ScreenUtil.requisitarFoco(textRequisicao);
		}
	}
	
	/**
	 * Mostra a tela de busca de requisições
	 */
	private void pesquisaRequisicao(String filial) {
		// A chosen requisition fills the code field. A blank branch field gets the default branch.
		// Focus returns to the code field whatever the result, so losing focus there loads the
		// requisition.
		Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), filial, false, false, false);
		
		if (resultado != null) {
			textRequisicao.setText(resultado.get("req_codigo").toString());
			if (Funcoes.textoVazio(textFilial)) {
				textFilial.setText(Variaveis.filialPadrao);
			}
		}
		ScreenUtil.requisitarFoco(textRequisicao);
	}
	
	/**
	 * Mostra a tela de busca de filiais
	 */
	private void pesquisaFilial() {
		// A chosen branch fills the branch field. Focus returns to it either way.
		Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), true);
		
		if (resultado != null) {
			textFilial.setText(resultado.get("fil_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textFilial);
	}
	
	public static long getModuloAcesso () {
		// The leading zero is dropped by parsing, giving 600200400.
		return Long.parseLong ("0600200400");
	}

	public void valueChanged (ListSelectionEvent e) {
		// Ignores events that leave no selected row or point at an empty row. Otherwise it
		// replaces the exam table's contents with the selected requisition's exam array and
		// refreshes the detail panel, menu and buttons.
		if (tableRequisicao.getSelectedRow() != -1) {
			if (modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow()) != null) {
				Registro r = modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow());
				modeloExame.limpar();
				modeloExame.addRegistros((Registro[])r.getValor(CAMPO_EXAMES));
				modeloExame.fireTableDataChanged();
				detalhe.setRequisicao(r);
				controlaMenu();
				controlaBotoes(false);
			}
		}
	}

	/* (não-Javadoc)
	 * @see evtevex.comum.detalhes.DetalhesExpandidoListener#situacaoAlterada(int)
	 */
	public void situacaoAlterada(int situacaoNova) {
		// Value 1 makes the strip tall enough for the detail labels plus 50 pixels. Any other
		// value collapses it to 50, the height montaTela starts with.
		Dimension dim = null;

		if (situacaoNova == 1) {
			dim = new Dimension(detalhe.getPreferredSize().width, detalhe.getLabelDimension().height + 50);
		}
		else {
			dim = new Dimension(detalhe.getPreferredSize().width, 50);
		}
		panelDetalhesBotoes.setMinimumSize(dim);
		panelDetalhesBotoes.setPreferredSize(dim);
		panelDetalhesBotoes.revalidate();
	}
	
	public JPanel getPanelLegenda() {
		// Builds one row of colored squares with small labels. A final empty label takes the
		// remaining width, so the items stay packed to the left.
		JPanel pnlLegenda = new JPanel(new GridBagLayout());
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
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_NAO_FATURAR);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
		pnlLegenda.add(pnlCorLegenda, c);

		JLabel lblLegenda = new JLabel("Não Faturar");
		Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);

		c.gridx++;
		pnlLegenda.add(new JLabel("  "), c);
		
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_DEVE_GUIA);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
		c.gridx++;
		pnlLegenda.add(pnlCorLegenda, c);

		lblLegenda = new JLabel("Deve Guia");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		
		c.gridx++;
		pnlLegenda.add(new JLabel("  "), c);

		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(EditorDadosFaturamento.COR_SEM_CONFERENCIA);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
		c.gridx++;
		pnlLegenda.add(pnlCorLegenda, c);
		
		lblLegenda = new JLabel("Sem Conferência");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		
		c.gridx++;
		pnlLegenda.add(new JLabel("  "), c);
		c.gridx++;

		JLabel labelSublinhado = new JLabel("<html><center><font size = 3>-</font></center></html>");
		labelSublinhado.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
		labelSublinhado.setPreferredSize(new Dimension(10, 10));
		pnlLegenda.add(labelSublinhado, c);
		 
		lblLegenda = new JLabel("Multiguia");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlLegenda.add(new JLabel(), c);

		return pnlLegenda;
	}

	protected void controlaCampos () {
		// Loading is assumed not to be in progress.
		controlaCampos(false);
	}

	protected void controlaCampos (boolean isCarregandoDados) {
		// The input fields are editable only in status 2 and never while a thread is loading. The
		// menu and buttons are refreshed with the same loading flag.
		textFilial					.setEnabled(getStatus() == 2 && !isCarregandoDados);
		buttonFilial				.setEnabled(getStatus() == 2 && !isCarregandoDados);
		textRequisicao				.setEnabled(getStatus() == 2 && !isCarregandoDados);
		buttonRequisicao			.setEnabled(getStatus() == 2 && !isCarregandoDados);
		buttonFechar				.setEnabled(!isCarregandoDados);
		controlaMenu();
		controlaBotoes(isCarregandoDados);
	}
	
	@Override
	protected void limparCampos() {
		// Empties both models, both input fields and the detail panel; selection-driven state
		// follows from the empty models.
		modeloRequisicao.limpar();
		modeloExame.limpar();
		textRequisicao.clear();
		textFilial.clear();
		detalhe.limpaDados();
	}

	@Override
	@Deprecated
	protected AbstractThreadBean pesquisar() {
		return null;
	}
	
	@Override
	@Deprecated
	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}
	
	@Override
	@Deprecated
	protected void preencherCampos(AbstractThreadBean bean) {
	}
	
	@Override
	@Deprecated
	protected String getCopiaFiliais() {
		return null;
	}

	@Override
	@Deprecated
	public boolean validaCampos() {
		return false;
	}

	
	public String getRetornoParaPesquisa() {
		return "";
	}

	
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	
	/**
	 * While a background thread runs, fields and buttons are disabled, and they are enabled again
	 * when it finishes.
	 */
	public void threadIniciada(EventObject e) {
		controlaCampos(true);
	}

	
	public void threadFinalizada(EventObject e) {
		controlaCampos(false);
	}
}
