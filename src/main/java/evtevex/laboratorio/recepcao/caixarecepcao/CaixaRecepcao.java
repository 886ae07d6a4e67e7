/*
 * Provides the payment (caixa) screen for a laboratory requisition. When integration is enabled
 * the user enters a branch and then a requisition code. Leaving the code field loads the
 * requisition through mostraDadosRequisicao, which fills the exam table, feeds totals and access
 * flags into the embedded Caixa component, and decides whether the requisition's convenio allows
 * cash movement at all. salvar validates through Caixa and writes the requisition, a web-export
 * record, repasse exam values and cash values in one transaction. It commits with
 * Conexao.arquivaSQL or rolls back with Conexao.anulaSQL. The status field (1 idle, 3 loaded)
 * drives which buttons controlaCampos enables, and most print items save first with salvar(false)
 * so the document reflects stored values.
 */
package evtevex.laboratorio.recepcao.caixarecepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.recepcao.ApresentarPendencias;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.RequisicaoTaxaBean;
import evtevex.service.cadastro.RequisicaoTaxaService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Passes itself to Caixa, which uses it for callbacks such as getDadosPagador and the reversal
 * notifications at the end of the class. Component positions inside panelCentro are set by hand in
 * posicionaComponentes because that panel has a null layout.
 */
public class CaixaRecepcao extends FrmPadrao implements ActionListener, EstornoCaixaListener, CaixaListener {

	private JPanel panelCentro = new JPanel(null);

	private JTable tableExame = new JTable();
	private JScrollPane scrollExame = new JScrollPane(tableExame);
	private JPanel panelCaixa = new JPanel(new BorderLayout());
	private JPanel panelRodape = new JPanel(new BorderLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelOpcoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * The model has six named columns, but each row added in mostraDadosRequisicao carries a
	 * seventh value. Column 1 holds a DadosMaterial and index 6 holds the DadosExames, which
	 * salvar and repasseEstornado read back through the COLUNA_ constants.
	 */
	private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "Coleta", "Entrega", "Sit"});

	private JButton buttonNovo = new JButton("Novo");
	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");
	private JButton buttonFechar = new JButton("Fechar");

	private JButton buttonBuscaRequisicao = new JButton();
	private JLabel labelRequisicao = new JLabel("Requisição:");
	/**
	 * Integer-only field whose text is parsed with Long.parseLong and Integer.parseInt in several
	 * places, so it must hold a plain number whenever a requisition is used.
	 */
	private TTextField txtCodRequisicao = new TTextField(12, TTextField.INTEIRO);

	private JLabel labelVPaciente = new JLabel();
	private JLabel labelConvenio = new JLabel("Convênio:");

	private JLabel labelVConvenio = new JLabel();

	private JLabel labelMedico = new JLabel("Médico:");

	private JLabel labelVMedico = new JLabel();

	private JLabel labelDataPrevista = new JLabel("Data prevista");

	private JButton buttonImprimir = new JButton("Imprimir ▼");

	private JButton buttonExames = ComponenteFactory.novoJButton("Exames", 'x', this);

	private JPopupMenu menuImprimir = new JPopupMenu();

	private JMenuItem itemImprimirComprovante = new JMenuItem("Comprovante");

	private JMenuItem itemImprimirRecibo = new JMenuItem("Recibo");

	private JMenuItem itemImprimirCapa = new JMenuItem("Capa");

	private JMenuItem itemImprimirAnexo = new JMenuItem("Anexo de faturamento");

	private JMenuItem itemImprimirAtestadoPaciente = new JMenuItem("Atestado paciente");

	private JMenuItem itemImprimirAtestadoAcompanhante = new JMenuItem("Atestado acompanhante");

	private JMenuItem itemImprimirAnexoCobranca = new JMenuItem("Anexo de cobrança");

	private JMenuItem itemImprimirNotaFiscal = new JMenuItem("Nota fiscal");

	/**
	 * Branch code for all queries; getCodigoFilial falls back to Variaveis.filialPadrao when it is
	 * empty.
	 */
	private TTextField textFilial = new TTextField(5, TTextField.INTEIRO);
	private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, textFilial);
	private JButton buttonFilial = ComponenteFactory.novoJButton(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			pesquisarFilial();
		}
		
	}, true);

	/**
	 * Only two values are ever assigned: 1 means no requisition is loaded (Novo and Fechar
	 * usable), 3 means one is loaded (Salvar, Cancelar, Imprimir and Exames usable).
	 */
	private int status = 1;

	/**
	 * Set to total minus paid when a loaded requisition is not fully paid, for example total 150
	 * and paid 100 gives 50, and reset to 0 by limpaCampos.
	 */
	private double saldo = 0;

	/**
	 * Replaced by a new instance in limpaCampos; the new instance only reaches panelCaixa when the
	 * next requisition loads and convenioMovimentaCaixa is true.
	 */
	private Caixa caixa = new Caixa(this);

	/**
	 * Convenio of the loaded requisition, null until mostraDadosRequisicao finds one; salvar
	 * dereferences it when a repasse convenio is selected.
	 */
	private DadosConvenios convenio;

	/**
	 * Repasse convenio already stored on the requisition (con_codrepasse), as opposed to the one
	 * currently selected inside Caixa; either being present makes salvar rewrite the exam repasse
	 * values.
	 */
	private DadosConvenios convenioRepasse = null;

	//acessos
	private final long ACESSO_ALTERAR_DESCONTO = Long.parseLong("0201000101");
	/**
	 * Long.parseLong drops the leading zero, so "0201000102" becomes 201000102; each code here is
	 * the module code from getModuloAcesso (201000100) plus 1 to 17.
	 */
	private final long ACESSO_ALTERAR_ACRESCIMO = Long.parseLong("0201000102");
	private final long ACESSO_MOVIMENTAR_CAIXA = Long.parseLong("0201000103");
	private final long ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0201000104");
	private final long ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0201000105");
	private final long ACESSO_IMPRIMIR_CAPA = Long.parseLong("0201000106");
	private final long ACESSO_IMPRIMIR_ATESTADO_PACIENTE = Long.parseLong("0201000107");
	private final long ACESSO_IMPRIMIR_ATESTADO_ACOMPANHANTE = Long.parseLong("0201000108");
	private final long ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0201000109");
	private final long ACESSO_ALTERAR_DATA_CAIXA = Long.parseLong("0201000110");
	private final long ACESSO_ALTERAR_CONTA_CAIXA = Long.parseLong("0201000111");
	private final long ACESSO_ESTORNAR_PAGAMENTO = Long.parseLong("0201000112");
	private final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO = Long.parseLong("0201000113");
	private final long ACESSO_ESTORNO_REPASSE_CAIXA = Long.parseLong("0201000114");
	private final long ACESSO_SALVAR_SEM_PAGADOR = Long.parseLong("0201000115");
	private final long ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0201000116");
	private final long ACESSO_GERAR_NOTA_FISCAL = Long.parseLong("0201000117");
	
	/**
	 * Table column holding the DadosMaterial of each row.
	 */
	private final int COLUNA_EXAME_DADOS_MATERIAL = 1;
	
	/**
	 * Model index holding the DadosExames of each row, one past the six named columns.
	 */
	private final int COLUNA_EXAME_DADOS_EXAMES = 6;

	/**
	 * Read once when the screen is built; any integration type other than "N" shows the branch
	 * field, button and label and shifts the requisition row 175 pixels right.
	 */
	boolean integrar = !ParametrosGerais.getTipoIntegracao().equals("N");
	/**
	 * Recomputed for each loaded requisition; while false, Salvar stays disabled even with status
	 * 3 and the caixa panel shows a message instead of the Caixa component.
	 */
	boolean convenioMovimentaCaixa = true;
	/**
	 * Loaded from req_deveguiarepasse and handed to CaixaRecepcaoService.atualizaRequisicao on
	 * save.
	 */
	boolean deviaGuiaRepasse = false;
	/**
	 * -1 means no requisition is loaded, which makes getDadosPagador return null without querying.
	 */
	private int codigoPaciente = -1;

	/**
	 * Construtor da classe.
	 */
	public CaixaRecepcao() {
		// Errors while building the screen are only shown, not rethrown, so a failure leaves the
		// instance partly built.
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "CaixaRecepcao (176)");
		}
	}


	/**
	 * Builds the layout and wires every listener; the initial controlaCampos(false) leaves only
	 * Novo and Fechar enabled, so the user must press Novo before typing a requisition.
	 */
	public void jbInit() throws Exception {
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Caixa", "Movimentação de pagamentos para requisições", "recepcao/caixa.jpg");

		menuImprimir.add(itemImprimirComprovante);
		menuImprimir.add(itemImprimirRecibo);
		menuImprimir.add(itemImprimirCapa);
		menuImprimir.add(itemImprimirAnexo);
		menuImprimir.add(itemImprimirAtestadoPaciente);
		menuImprimir.add(itemImprimirAtestadoAcompanhante);
		menuImprimir.add(itemImprimirAnexoCobranca);
		menuImprimir.add(itemImprimirNotaFiscal);

		add(panelCentro, BorderLayout.CENTER);
		add(panelRodape, BorderLayout.SOUTH);
		// Puts the placeholder text into panelCaixa; the label itself is added later on the event
		// thread.
		mensagemCaixaSemRequisicao();

		panelRodape.add(panelOpcoes, BorderLayout.WEST);
		panelRodape.add(panelBotoes, BorderLayout.EAST);
		panelRodape.add(new JPanel(), BorderLayout.CENTER);

		// Branch components are added only when integrating; otherwise posicionaComponentes also
		// hides them, and getCodigoFilial still returns the default branch text set below.
		if (integrar) {
			panelCentro.add(labelFilial);
			panelCentro.add(textFilial);
			panelCentro.add(buttonFilial);
		}

		panelBotoes.add(buttonNovo);
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);
		panelBotoes.add(buttonFechar);

		panelCentro.add(panelCaixa);
		panelCentro.add(buttonBuscaRequisicao);
		panelCentro.add(labelRequisicao);
		panelCentro.add(txtCodRequisicao);
		panelCentro.add(labelVPaciente);
		panelCentro.add(labelConvenio);
		panelCentro.add(labelVConvenio);
		panelCentro.add(labelMedico);
		panelCentro.add(labelVMedico);

		panelOpcoes.add(buttonExames);
		panelOpcoes.add(buttonImprimir);

		((BorderLayout) panelCaixa.getLayout()).setVgap(0);
		ScreenUtil.setBorda(new Component[]{labelVPaciente, labelVMedico, labelVConvenio}, BorderFactory.createTitledBorder(""));

		// The first call runs before panelCentro has a size; the componentResized listener below
		// repeats it once the panel is actually laid out.
		posicionaComponentes();
		textFilial.setText(Variaveis.filialPadrao);
		
		// Ctrl+I, fired on key release, opens the requisition information window for the typed
		// code. The window owner is chosen from whether the top-level ancestor is a Frame or a
		// Dialog.
		ScreenUtil.addActionMap(
			this, 
			KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true), 
			"INFOREQUISICAO", 
			new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
						GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem)getRootPane().getGlassPane();
						InfoRequisicao info;
						
						if (getTopLevelAncestor() instanceof Frame) {
							info = new InfoRequisicao((Frame)getTopLevelAncestor(), glassPaneMensagem);
						} else {
							info = new InfoRequisicao((Dialog)getTopLevelAncestor(), glassPaneMensagem);
						}
						
						info.setRequisicao(getCodigoFilial(), Long.parseLong(txtCodRequisicao.getText()));
						info.setVisible(true);
			
						// Puts the original glass pane back on the root pane once setVisible
						// returns, in case the information window replaced it.
						getRootPane().setGlassPane(glassPaneMensagem);
					}
				}
			}
		);

		buttonNovo.setMnemonic('N');
		buttonSalvar.setMnemonic('S');
		buttonCancelar.setMnemonic('C');
		buttonFechar.setMnemonic('F');
		buttonImprimir.setMnemonic('I');

		buttonBuscaRequisicao.setFocusable(false);

		panelCaixa.setBorder(BorderFactory.createTitledBorder("Caixa"));
		panelCaixa.setPreferredSize(new Dimension(100, 100));

		tableExame.setModel(modeloExame);
		tableExame.setDefaultRenderer(Object.class, new RenderizarCaixaRecepcao());

		Funcoes.imagemPesquisa(buttonBuscaRequisicao);

		modeloExame.setColumnSize(new int[]{60, 35, 0, 80, 80, 30}, tableExame);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

		// Starts in status 1 with the requisition fields disabled.
		controlaCampos(false);

		habilitaMenuOpcoes();
		buttonFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		buttonCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel discards unsaved caixa input only after the user answers yes.
				if (Funcoes.mensagem(CaixaRecepcao.this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					cancelar();
				}
			}
		});

		buttonNovo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				novo();
			}
		});

		buttonSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Saving from the button clears the screen afterwards; print items call
				// salvar(false) instead to keep the requisition loaded.
				salvar(true);
			}
		});

		buttonImprimir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Coordinates are relative to panelOpcoes, which contains the button, so the popup
				// opens right below it.
				menuImprimir.show(panelOpcoes, buttonImprimir.getX(), buttonImprimir.getY() + buttonImprimir.getHeight());
			}
		});

		panelCentro.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				posicionaComponentes();
			}
		});

		txtCodRequisicao.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Loads only on a permanent focus change with text present, and not when focus
				// moves to Fechar or Cancelar, so that closing or cancelling does not first
				// trigger a load. The load also happens only when processarNumeroTubo returns
				// true.
				if (!Funcoes.textoVazio(txtCodRequisicao.getText()) && !e.isTemporary() && e.getOppositeComponent() != buttonFechar && e.getOppositeComponent() != buttonCancelar) {
					if (processarNumeroTubo(textFilial, txtCodRequisicao)) {
						mostraDadosRequisicao(txtCodRequisicao.getText(), true);
					}
				}
			}
		});

		buttonBuscaRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaRequisicao();
			}
		});

		itemImprimirComprovante.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Printing runs only if the save succeeded; the comprovante path then commits with
				// arquivaSQL, or rolls back with anulaSQL when the print fails.
				if (salvar(false)) {
					try {
						Impressao.imprimirComprovante(getCodigoFilial(), txtCodRequisicao.getText());
						Conexao.arquivaSQL();
					} catch (SQLException | IOException ex) {
						try {
							Conexao.anulaSQL();
						} catch (SQLException ec) {
							ec.printStackTrace();
						}
						ErrorLogger.mostraMensagem(CaixaRecepcao.this, ex.getMessage(), ex.getStackTrace(), "CaixaRecepcao (374)");
					}
				}
			}
		});

		itemImprimirRecibo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirRecibo(getCodigoFilial(), txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(CaixaRecepcao.this, ex.getMessage(), ex.getStackTrace(), "CaixaRecepcao (386)");
					}
				}
			}
		});

		itemImprimirCapa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirCapa(getCodigoFilial(), txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(CaixaRecepcao.this, ex.getMessage(), ex.getStackTrace(), "CaixaRecepcao (398)");
					}
				}
			}
		});

		itemImprimirAnexo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirAnexo(getCodigoFilial(), txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(CaixaRecepcao.this, ex.getMessage(), ex.getStackTrace(), "CaixaRecepcao (410)");
					}
				}
			}
		});

		itemImprimirAnexoCobranca.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirAnexoCobranca(getCodigoFilial(), txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(CaixaRecepcao.this, ex.getMessage(), ex.getStackTrace());
					}
				}
			}
		});

		itemImprimirNotaFiscal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (salvar(false)) {
					// Refreshes the requisition inside Caixa before generating the invoice, so the
					// invoice uses the values just saved.
					caixa.setCodigoRequisicao(getCodigoFilial(), Integer.parseInt(txtCodRequisicao.getText()), true);
					caixa.gerarNotaFiscal();
				}
			}
		});

		itemImprimirAtestadoPaciente.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					// The atestado prints need only a typed code, skip saving, and run on a
					// separate thread so the screen stays responsive.
					new Thread("Thread - imprimir atestado paciente") {
						public void run() {
							try {
								Impressao.imprimirAtestadoPaciente(getCodigoFilial(), txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(CaixaRecepcao.this, ex.getMessage(), ex.getStackTrace(), "CaixaRecepcao (425)");
							}
						}
					}.start();
				}
			}
		});

		itemImprimirAtestadoAcompanhante.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Thread - imprimir atestado acompanhante") {
						public void run() {
							try {
								Impressao.imprimirAtestadoAcompanhante(getCodigoFilial(), txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(CaixaRecepcao.this, ex.getMessage(), ex.getStackTrace(), "CaixaRecepcao (441)");
							}
						}
					}.start();
				}
			}
		});

		textFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Reloads branch data when focus leaves the branch field permanently.
				if (!e.isTemporary() && !(e.getSource() instanceof JButton)) {
					RecepcaoUtil.buscaDadosFilial(CaixaRecepcao.this, textFilial, buttonFilial);
				}
			}

			public void focusGained(FocusEvent e) {
				textFilial.selectAll();
			}
		});
		
	}

	
	/**
	 * Returns the payer name and CPF, falling back to the patient's own via COALESCE. It returns
	 * null when no patient is loaded, when no row matches, or when the query fails. The branch
	 * text goes through Long.parseLong before being placed in the SQL, so a non-numeric branch
	 * ends in the error message instead of the query.
	 */
	@Override
	public Registro getDadosPagador() {
		Registro retorno = null;
		ResultSet rs = null;
		
		if (codigoPaciente > -1) {
			Statement st = Conexao.getStatement();			
			
			try {
				StringBuilder buf = new StringBuilder();
				
				buf.append(" select COALESCE(pac_nomepagador, pac_nome) as nomePaciente ");
				buf.append("       ,COALESCE(pac_cpfpagador, pac_cpf) as cpfPaciente ");
				buf.append("       ,pac_codigo as codPaciente ");
				buf.append("   from paciente pac ");
				buf.append(" where fil_codigo = ").append(Long.parseLong(getCodigoFilial()));
				buf.append("   and pac_codigo = ").append(codigoPaciente);
				
				rs = Conexao.executeQuery(st, buf.toString());
				
				if (rs.next()) {
					retorno = new Registro(rs);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CaixaRecepcao: 439");
			} finally {  
				Conexao.fecharStatement(st);
			}
		}
		
		return retorno;
	}

	/**
	 * Clears panelCaixa at once and queues the replacement label on the event thread, so the panel
	 * shows only the message after the next event cycle.
	 */
	private void mensagemCaixaSemMovimentacao() {
		if (panelCaixa.getComponentCount() > 0) {
			panelCaixa.removeAll();
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JLabel l = new JLabel("Movimentação de caixa não permitida para o convênio");
				l.setVerticalAlignment(JLabel.CENTER);
				l.setHorizontalAlignment(JLabel.CENTER);

				panelCaixa.add(l, BorderLayout.CENTER);
				panelCaixa.revalidate();
				panelCaixa.repaint();
			}
		});

	}


	/**
	 * Same pattern as the no-movement message, used when no requisition is loaded.
	 */
	private void mensagemCaixaSemRequisicao() {
		if (panelCaixa.getComponentCount() > 0) {
			panelCaixa.removeAll();
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JLabel l = new JLabel("Selecione uma requisição para pagamento");
				l.setVerticalAlignment(JLabel.CENTER);
				l.setHorizontalAlignment(JLabel.CENTER);

				panelCaixa.add(l, BorderLayout.CENTER);
				panelCaixa.revalidate();
				panelCaixa.repaint();
			}
		});

	}


	/**
	 * Keeps the current branch text when the search returns nothing, and returns focus to the
	 * branch field in both cases.
	 */
	private void pesquisarFilial() {
		Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);

		if (resultado != null) {
			textFilial.setText(resultado.get("fil_codigo").toString());
		}
		
		ScreenUtil.requisitarFoco(textFilial);
	}


	/**
	 * Visibility follows the user's access codes; the invoice item is handled separately in
	 * controlaCampos because it also depends on the received value.
	 */
	private void habilitaMenuOpcoes() {
		itemImprimirComprovante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE));

		itemImprimirRecibo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO));

		itemImprimirCapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA));

		itemImprimirAnexo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO));
		itemImprimirAtestadoPaciente.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ATESTADO_PACIENTE));
		itemImprimirAtestadoAcompanhante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ATESTADO_ACOMPANHANTE));
		itemImprimirAnexoCobranca.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA));
	}

	/**
	 * The chosen code is only placed in the field; loading happens later through the field's
	 * focusLost handler when focus leaves it.
	 */
	private boolean buscaRequisicao() {
		Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), getCodigoFilial(), false, false, false);
		boolean retorno = resultado != null;
		if (resultado != null) {
			txtCodRequisicao.setText(resultado.get("req_codigo").toString());
		}

		txtCodRequisicao.requestFocus();
		
		return retorno;
	}

	/**
	 * Lays out panelCentro by hand from its width W. With integration the offset is 175: the
	 * requisition label sits at x 180, the code field at 253, the search button at 335, and the
	 * patient label at 355 with width W minus 360, so it ends at W minus 5. The second row splits
	 * at W/2: the convenio value spans x 78 to W/2 minus 5, the doctor label starts at W/2, and
	 * the doctor value ends at W minus 5.
	 */
	private void posicionaComponentes() {
		// panelCaixa is placed first because the later bounds use its x, which is 5.
		panelCaixa.setBounds(new Rectangle(5, 46, panelCentro.getWidth() - 8, panelCentro.getHeight() - 46));
		revalidate();
		int diferenca = integrar ? 175 : 0;
		if (integrar) {
			labelFilial.setBounds(new Rectangle(panelCaixa.getX(), 7, 75, 14));
			textFilial.setBounds(new Rectangle(panelCaixa.getX() + 73, 5, 80, 20));
			buttonFilial.setBounds(new Rectangle(panelCaixa.getX() + 154, 5, 20, 20));
		} else {
			labelFilial.setVisible(false);
			textFilial.setVisible(false);
			buttonFilial.setVisible(false);
		}

		labelRequisicao.setBounds(new Rectangle(panelCaixa.getX() + diferenca, 7, 75, 14));
		txtCodRequisicao.setBounds(new Rectangle(panelCaixa.getX() + 73 + diferenca, 5, 80, 20));
		labelVPaciente.setBounds(new Rectangle(panelCaixa.getX() + 175 + diferenca, 5, panelCentro.getWidth() - (panelCaixa.getX() + 180) - diferenca, 20));
		buttonBuscaRequisicao.setBounds(new Rectangle(panelCaixa.getX() + 155 + diferenca, 5, 20, 20));

		labelConvenio.setBounds(new Rectangle(panelCaixa.getX(), 28, 140, 14));
		labelVConvenio.setBounds(new Rectangle(panelCaixa.getX() + 73, 26, panelCentro.getWidth() / 2 - (panelCaixa.getX() + 78), 20));

		labelMedico.setBounds(new Rectangle(labelVConvenio.getX() + labelVConvenio.getWidth() + 5, 28, 140, 14));
		labelVMedico.setBounds(new Rectangle(labelMedico.getX() + 55, 26, panelCentro.getWidth() / 2 - (panelCaixa.getX() + 55), 20));
	}

	/**
	 * Returns the typed branch, or the default branch when the field is empty.
	 */
	private String getCodigoFilial() {
		if (!Funcoes.textoVazio(textFilial.getText())) {
			return textFilial.getText();
		}

		return Variaveis.filialPadrao;
	}

	/**
	 * Parses to 201000100; the ACESSO_ fields are this value plus a small item number.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0201000100");
	}


	/**
	 * Hides Fechar when the user lacks access to the module itself.
	 */
	public void defineAcessos() {
		buttonFechar.setVisible(Acesso.getAcesso(getModuloAcesso()));
	}


	/**
	 * Resets every per-requisition value and then replaces caixa with a fresh instance after
	 * clearing the old one. It finishes with controlaCampos(false), so entry stays disabled until
	 * Novo.
	 */
	private void limpaCampos() {
		modeloExame.clear();
		txtCodRequisicao.clear();
		labelVPaciente.setText("");
		labelVConvenio.setText("");
		labelVMedico.setText("");
		labelDataPrevista.setText("");

		saldo = 0;
		status = 1;

		caixa.limpaValores();

		convenio = null;
		convenioRepasse = null;
		deviaGuiaRepasse = false;
		codigoPaciente = -1;

		caixa = new Caixa(this);

		posicionaComponentes();
		controlaCampos(false);
	}

	private void controlaCampos(boolean habilitaRequisicao) {
		controlaCampos(habilitaRequisicao, true);
	}

	/**
	 * Button states depend only on status and convenioMovimentaCaixa. The requisition fields
	 * follow habilitaRequisicao, and focus moves only when requested, entry is enabled and nothing
	 * is loaded, going to the branch field first when integrating.
	 */
	private void controlaCampos(boolean habilitaRequisicao, boolean mudarFoco) {
		buttonNovo.setEnabled(status == 1);
		buttonSalvar.setEnabled(status == 3 && convenioMovimentaCaixa);
		buttonCancelar.setEnabled(status == 3);
		buttonFechar.setEnabled(status == 1);
		buttonImprimir.setEnabled(status == 3);
		buttonExames.setEnabled(status == 3);

		txtCodRequisicao.setEnabled(habilitaRequisicao);
		buttonBuscaRequisicao.setEnabled(habilitaRequisicao);
		textFilial.setEnabled(habilitaRequisicao);
		buttonFilial.setEnabled(habilitaRequisicao);

		if (mudarFoco && habilitaRequisicao && status == 1) {
			if (integrar) {
				ScreenUtil.requisitarFoco(textFilial);
			} else {
				ScreenUtil.requisitarFoco(txtCodRequisicao);
			}
		}
		
		// The invoice item needs both the access code and a received value above zero in the
		// current Caixa.
		itemImprimirNotaFiscal.setVisible(Acesso.getAcesso(ACESSO_GERAR_NOTA_FISCAL) && caixa.getValorRecebido() > 0);
	}

	/**
	 * Leaves entry disabled (limpaCampos passes false), so the user must press Novo again.
	 */
	private void cancelar() {
		limpaCampos();
		status = 1;
		mensagemCaixaSemRequisicao();
	}

	/**
	 * Clears any previous requisition and enables entry, focusing the first input field.
	 */
	private void novo() {
		limpaCampos();
		status = 1;
		controlaCampos(true);
	}

	/**
	 * Returns true only after the transaction is committed; print items rely on this to decide
	 * whether to print.
	 */
	private boolean salvar(boolean limpaCampos) {
		boolean retorno = false;
		// Caixa is asked to finish pending input before podeSalvarCaixa judges it. A result of 1
		// shows the incomplete-data error, while any other non-zero result aborts without a
		// message here.
		caixa.validarFinalizar();

		int podeSalvar = 0;
		if ((podeSalvar = caixa.podeSalvarCaixa()) != 0) {

			if(podeSalvar == 1) {
				Funcoes.mensagem(this, "O pagamento não pode ser gravado pois as informações de caixa estão incompletas", Funcoes.MENSAGEM_ERRO);
			}

			return false;
		}

		// The discount may not exceed exams + materials + acrescimo + taxes. For example, 100 + 20
		// + 5 + 10 allows at most 135, so a discount of 140 is rejected and focus goes to Caixa
		// position 2.
		if (caixa.getValorDesconto() > (caixa.getValorExames() + caixa.getValorMateriais() + caixa.getValorAcrescimo() + caixa.getTotalTaxa().doubleValue())) {
			Funcoes.mensagem(this, "Valor de desconto no caixa acima do valor permitido", Funcoes.MENSAGEM_ERRO);
			caixa.posicionaFoco(2);
			return false;
		}

		// A balance still owed with no repasse convenio selected needs confirmation. NO_OPTION
		// aborts; any other answer keeps the balance and continues.
		if (caixa.getSaldo() - caixa.getValorRecebido() > 0 && caixa.getConvenioRepasseSelecionado() == null) {
			if (Funcoes.mensagem(this, "A requisição está com saldo devedor, deseja manter esse saldo?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
				return false;
			}
		}

		// This statement is shared by the export formatting and the repasse calculation lookup and
		// is closed in finally.
		Statement st = Conexao.getStatement();

		try {

			CaixaRecepcaoService serviceCaixaRecepcao = new CaixaRecepcaoService();

			// The returned flag tells whether a repasse convenio is selected, which zeroes the
			// exported requisition value and switches the exam update to the repasse calculation
			// type.
			boolean repasseSelecionado = serviceCaixaRecepcao.atualizaRequisicao(caixa, getCodigoFilial(), txtCodRequisicao.getText(), deviaGuiaRepasse);

			// Exportando valores da requisição para a web

			String[] comandoExameRequisicao = new String[8];
			// The array holds alternating name and value pairs: codigoBase, codigoRequisicao,
			// valorRequisicao and valorPagoRequisicao. The paid total is read back from the
			// database after atualizaRequisicao, and the export is flagged "A" or "D" depending on
			// isCodigoDestinoEnviarWeb.
			comandoExameRequisicao[0] = "codigoBase";
			comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
			comandoExameRequisicao[2] = "codigoRequisicao";
			comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), st);
			comandoExameRequisicao[4] = "valorRequisicao";
			comandoExameRequisicao[5] = repasseSelecionado ? "0" : Funcoes.limpaDecimal(String.valueOf(caixa.getValorTotal()));
			comandoExameRequisicao[6] = "valorPagoRequisicao";
			ValorPagoVO valorPagoVO = serviceCaixaRecepcao.buscaValorPago(getCodigoFilial(), txtCodRequisicao.getText());
			comandoExameRequisicao[7] = Funcoes.limpaDecimal(String.valueOf(valorPagoVO.getValorTotalPago()));
			DBUtil.insereExportaWeb(getCodigoFilial(), st, "requisicao", valorPagoVO.isCodigoDestinoEnviarWeb() ? "A" : "D", comandoExameRequisicao);


			// Exam values are rewritten when a repasse is selected now or one was stored before,
			// which also covers removing a stored repasse. The calculation type stays "P" unless a
			// repasse is currently selected.
			if (repasseSelecionado || convenioRepasse != null) {
				String tipoCalculo = "P";
				if (repasseSelecionado) {
					tipoCalculo = ConvenioUtil.getTipoCalculoConvenioRepasse(st, getCodigoFilial(), String.valueOf(this.convenio.getCodigo()), String.valueOf(caixa.getConvenioRepasseSelecionado().getCodigo()));
				}

				for (int i = 0; i < modeloExame.getRowCount(); i++) {
					// Each row yields its DadosExames and DadosMaterial through the fixed column
					// indexes, so the row layout built in mostraDadosRequisicao must not change.
					DadosExames dadosExame = ((DadosExames) modeloExame.getValueAt(i, COLUNA_EXAME_DADOS_EXAMES));
					DadosMaterial dadosMaterial = ((DadosMaterial) modeloExame.getValueAt(i, COLUNA_EXAME_DADOS_MATERIAL));
					serviceCaixaRecepcao.atualizarExameRequisicao(dadosExame, dadosMaterial, convenioRepasse, caixa.getConvenioRepasseSelecionado(), getCodigoFilial(), txtCodRequisicao.getText(), tipoCalculo, repasseSelecionado);
				}
			}

			// Caixa writes its own payment values inside the same transaction before the commit
			// below.
			caixa.gravarValores(getCodigoFilial(), Long.parseLong(txtCodRequisicao.getText()), limpaCampos, true);

			Conexao.arquivaSQL();
			retorno = true;
			// After committing, the screen is either cleared (button save) or reloaded from the
			// database so the table and Caixa show stored values while a print proceeds.
			if (limpaCampos) {
				limpaCampos();
				controlaCampos(false);
				mensagemCaixaSemRequisicao();
			} else {

				SplashMensagem splash = new SplashMensagem();
				splash.mostrar("Atualizando valores de caixa");

				mostraDadosRequisicao(txtCodRequisicao.getText(), false);

				splash.apagar();
			}
		} catch (Exception sqlex) {
			try {
				Conexao.anulaSQL();
				ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "CaixaRecepcao (798)");
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "CaixaRecepcao (801)");
			}
		} finally {
			Conexao.fecharStatement(st);
		}

		return retorno;
	}

	/**
	 * An empty code clears the field and takes focus back. Otherwise the requisition row and then
	 * its exams are read, using three statements: st for both queries and the pending-items check,
	 * and st2 and st3 for the repasse convenio list. Excluded requisitions and exams are filtered
	 * out, and a non-numeric code or branch falls into the catch and only shows an error.
	 */
	private void mostraDadosRequisicao(String codigo, boolean mostrarMensagens) {
		if (codigo == null || Funcoes.textoVazio(codigo)) {
			txtCodRequisicao.clear();
			txtCodRequisicao.grabFocus();
		} else {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			Statement st3 = Conexao.getStatement();
			StringBuffer buf = new StringBuffer("select d.fil_codigo as filialpaciente, d.pac_nome, d.pac_cpf, a.req_total, a.req_totpago, d.pac_foto, d.pac_imprimircarteira, ");
			buf.append("d.pac_sexo, b.con_fantasia, c.med_nome, a.req_notacaixa, a.req_desconto, a.req_vlrdesconto, a.pac_codigo, ");
			buf.append(" a.req_acrescimo, a.req_vlracrescimo, a.req_vlrexames, a.req_vlrmateriais, a.con_codigo, ");
			buf.append("a.req_dataentregaprev, a.req_horaentregaprev, a.req_avisarpaciente, a.req_deveguia, a.req_data, a.req_obs, ");
			buf.append("a.con_codrepasse, a.req_guiarepasse, a.req_matricularepasse, a.req_validadeguiarepasse,  ");
			buf.append("a.req_validadecarteirarepasse, a.req_guiaprincipalrepasse, coalesce(a.req_deveguiarepasse, false) as req_deveguiarepasse, a.req_nomeplanorepasse ");
			buf.append(" ,COALESCE(pac_nomepagador, pac_nome) as nomePagador, COALESCE(pac_cpfpagador, pac_cpf) as cpfPagador, req_totaltaxa  as totalTaxa, b.con_utilizarcasasdecimais, b.con_tipoarredondamentopreco, b.con_casasprecoexame ");
			buf.append("from requisicao a ");
			buf.append("left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
			buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
			buf.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");

			try {
				long filialRequisicao = Long.parseLong(getCodigoFilial());
				long codigoRequisicao = Long.parseLong(codigo);

				buf.append("where a.fil_codigo = ");
				buf.append(filialRequisicao);
				buf.append(" and a.req_codigo = ");
				buf.append(codigoRequisicao);
				buf.append(" and a.req_excluida = false ");

				ResultSet rs = Conexao.executeQuery(st, buf.toString());

				if (rs.next()) {
					// The convenio must be loaded first, because the repasse list, the movement
					// rule and salvar all depend on it.
					convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codigo"));
					caixa.setDadosConvenio(convenio);
					// saldo changes only when something is still owed; a fully paid requisition
					// leaves the previous value.
					if (rs.getDouble("req_totpago") < rs.getDouble("req_total")) {
						saldo = rs.getDouble("req_total") - rs.getDouble("req_totpago");
					}

					// Clears Caixa before copying values, so a reload after salvar(false) does not
					// mix old and new amounts.
					caixa.limpaValores();
					caixa.setValorExames(rs.getDouble("req_vlrexames"));
					caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
					caixa.setTotalTaxa(rs.getBigDecimal("totalTaxa"));
					// When textoVazio reports the column text empty, 0.0 is used instead of
					// reading it as a number; the same applies to the three lines below.
					caixa.setPercentualAcrescimo(Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0.0 : rs.getDouble("req_acrescimo"));
					caixa.setValorAcrescimo(Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0.0 : rs.getDouble("req_vlracrescimo"));
					caixa.setPercentualDesconto(Funcoes.textoVazio(rs.getString("req_desconto")) ? 0.0 : rs.getDouble("req_desconto"));
					caixa.setValorDesconto(Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0.0 : rs.getDouble("req_vlrdesconto"));
					caixa.setDestacarSaldo(true);
					caixa.setFilial(getCodigoFilial());
					caixa.setConveniosRepasse(ConvenioUtil.getConveniosRepasse(st2, st3, getCodigoFilial(), String.valueOf(this.convenio.getCodigo())));
					caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));
					// A stored repasse convenio is remembered in convenioRepasse and preselected
					// in Caixa.
					if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
						convenioRepasse = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codrepasse"));
						caixa.setConvenioRepasseSelecionado(convenioRepasse);
					}
					deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");
					caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
					caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
					caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
					caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
					caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
					caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
					caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));

					caixa.setObs(rs.getString("req_notacaixa"));
					caixa.setDadosPagador(rs.getInt("pac_codigo"), rs.getString("nomePagador"), rs.getString("cpfPagador"));
					caixa.setDataRequisicao(rs.getDate("req_data"));

					//configura flags de acesso
					caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
					caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));
					caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
					caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
					caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));
					// Saving without payer data is blocked only when the general parameter demands
					// payer data and the user lacks ACESSO_SALVAR_SEM_PAGADOR; in every other case
					// it is allowed.
					boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
					caixa.setSalvarSemPagador(!exigir);
					caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
					caixa.setNaoMovimentarCaixaSemPagamento(Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));
					caixa.setDadosConvenio(convenio);
					caixa.setCodigoRequisicao(getCodigoFilial(), Integer.parseInt(codigo), true);

					// Stored so getDadosPagador can answer Caixa's later request for payer data.
					codigoPaciente = rs.getInt("pac_codigo");

					labelVPaciente.setText(rs.getString("pac_nome"));

					labelVConvenio.setText(rs.getString("con_fantasia"));
					labelVMedico.setText(rs.getString("med_nome"));
					// When the patient is not to be notified, the label shows the planned date and
					// time joined by "às", with an empty part for each missing value.
					if (!rs.getBoolean("req_avisarpaciente")) {
						String data = (DBUtil.campoNull(rs.getString("req_dataentregaprev")) ? "" : Funcoes.formataData(rs.getDate("req_dataentregaprev")));
						String hora = (DBUtil.campoNull(rs.getString("req_horaentregaprev")) ? "" : Funcoes.formataHora(rs.getTime("req_horaentregaprev"), false));

						labelDataPrevista.setText(data + " às " + hora);
					} else {
						labelDataPrevista.setText("Avisar paciente");
					}

					// The missing-guide warning is skipped on reloads after saving, while the
					// card-printing warning appears on every load.
					if (rs.getBoolean("req_deveguia") && mostrarMensagens) {
						Funcoes.mensagem(this, "Requisição sem guia", Funcoes.MENSAGEM_AVISO);
					}

					if (rs.getBoolean("pac_imprimircarteira")) {
						Funcoes.mensagem(this, "O paciente tem carteira para ser impressa", Funcoes.MENSAGEM_AVISO);
					}
					
					new ApresentarPendencias(codigo, getCodigoFilial(), rs.getString("pac_codigo"), st, false);

					// Every value needed from the requisition row is read above, because rs is now
					// reassigned to the exam query run on the same statement.
					modeloExame.clear();
					buf.delete(0, buf.length());
					buf.append("select a.exa_codigo, a.mco_codigo, a.exr_datamaterial, a.exr_dataentregaprev, ");
					buf.append("a.exr_situacao, a.exr_vlrchexame, COALESCE(a.exr_vlrexame, 0) as exr_vlrexame, a.exr_vlrmaterial, a.exr_valorporte, ");
					buf.append("a.exr_valorcusto, a.exr_porte, a.exr_valoruco, a.exr_valorchexamerepasse, ");
					buf.append("a.exr_valorchrepasse, a.exr_valorporterepasse, a.exr_valorcustorepasse, ");
					buf.append("a.exr_valorucorepasse, a.exr_porterepasse, COALESCE(a.exr_vlrbalcaoconvenio, 0) as exr_vlrbalcaoconvenio ");
					buf.append("from examerequisicao a ");
					// With sector ordering, examesetor is joined and restricted to rows with
					// ese_default true, so exams are grouped by their default sector before page
					// and order.
					if (ParametrosGerais.getOrdenarSetor()) {
						buf.append("left join examesetor b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
					}
					buf.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
					buf.append("where a.fil_codigo = ");
					buf.append(filialRequisicao);
					buf.append(" and a.req_codigo = ");
					buf.append(codigoRequisicao);
					buf.append(" and a.exr_excluido = false ");
					if (ParametrosGerais.getOrdenarSetor()) {
						buf.append(" and b.ese_default = true ");
					}
					buf.append("order by ");
					if (ParametrosGerais.getOrdenarSetor()) {
						buf.append("b.set_codigo, ");
					}
					buf.append("d.emc_pagina, d.emc_ordem, a.exa_codigo, a.mco_codigo ");

					rs = Conexao.executeQuery(st, buf.toString());
					// Overwritten on every row, so after the loop it holds the balcony value of
					// the last exam, or 0 when there are none.
					double percentualBalcaoConvenio = 0;

					while (rs.next()) {
						percentualBalcaoConvenio = rs.getDouble("exr_vlrbalcaoconvenio");
						DadosMaterial mat = ExameUtil.getDadosMaterial(getCodigoFilial(), rs.getInt("mco_codigo"));
						DadosExames d = ExameUtil.getDadosExame(getCodigoFilial(), rs.getString("exa_codigo"), mat);
						mat.setShowAbreviatura(true);

						d.setValorCH(rs.getBigDecimal("exr_vlrchexame"));
						d.setValorExame(rs.getBigDecimal("exr_vlrexame"));
						d.setValorMaterial(rs.getBigDecimal("exr_vlrmaterial"));
						// The total per exam is exam plus material value, for example 30.00 + 5.00
						// = 35.00.
						d.setValor(d.getValorExame().add(d.getValorMaterial()));
						d.setValorPorte(rs.getBigDecimal("exr_valorporte"));
						d.setCusto(rs.getBigDecimal("exr_valorcusto"));
						d.setPorte(rs.getString("exr_porte"));
						d.setUco(rs.getBigDecimal("exr_valoruco"));

						d.setValorExameRepasse(rs.getBigDecimal("exr_valorchexamerepasse"));
						d.setValorCHRepasse(rs.getBigDecimal("exr_valorchrepasse"));
						d.setValorPorteRepasse(rs.getBigDecimal("exr_valorporterepasse"));
						d.setCustoRepasse(rs.getBigDecimal("exr_valorcustorepasse"));
						d.setPorteRepasse(rs.getString("exr_porterepasse"));
						d.setUcoRepasse(rs.getBigDecimal("exr_valorucorepasse"));

						// Dates come from timestamp text and stay null when the column is null;
						// the seventh value is the DadosExames used by salvar and
						// repasseEstornado.
						modeloExame.addLine(new Object[]{d.getCodigo(), mat, d.getDescricao(), (DBUtil.campoNull(rs.getString("exr_datamaterial")) ? null : Funcoes.timestampToDate(rs.getString("exr_datamaterial"))), (DBUtil.campoNull(rs.getString("exr_dataentregaprev")) ? null : Funcoes.timestampToDate(rs.getString("exr_dataentregaprev"))), rs.getString("exr_situacao"), d});
					}

					// Status 3 is set even when the exam list is empty.
					status = 3;
					
					Set<RequisicaoTaxaBean> requisicaoTaxaBeans = new RequisicaoTaxaService().load(" where fil_codigo = " + filialRequisicao + " and req_codigo = " + codigoRequisicao);

					// With taxes on the requisition, cash movement is always allowed. Otherwise it
					// needs one of three conditions: the convenio charges exams with a balcony
					// percentage above 0; a material balcony percentage above 0; or per-exam
					// balcony questions are enabled and the last exam's value is above 0. For
					// example, a convenio that does not charge exams, has material percentage 0
					// and no per-exam question blocks the caixa.
					if(requisicaoTaxaBeans == null || requisicaoTaxaBeans.isEmpty()) {
						convenioMovimentaCaixa = (convenio.getCobraExame() && convenio.getPercentualBalcao() > 0) || convenio.getPercentualBalcaoMaterial() > 0 || (convenio.isPerguntarPercentualBalcaoExames() && percentualBalcaoConvenio > 0);
					}  else {
						convenioMovimentaCaixa = true;
					}

					// Puts the Caixa component into the panel and, on the event thread, refreshes
					// it and moves focus to its value field.
					if (convenioMovimentaCaixa) {
						panelCaixa.removeAll();
						panelCaixa.add(caixa);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								panelCaixa.revalidate();
								panelCaixa.repaint();
								caixa.repaint();
								caixa.posicionaFoco(Caixa.FOCO_VALOR);
							}
						});
					} else {
						mensagemCaixaSemMovimentacao();
					}
				} else {
					// A code with no active requisition keeps status 1, and the code is selected
					// for retyping.
					Funcoes.mensagem(this, "Requisição não localizada", Funcoes.MENSAGEM_AVISO);
					txtCodRequisicao.selectAll();
					ScreenUtil.requisitarFoco(txtCodRequisicao);
				}
			} catch (Exception sqlex) {
				ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "ReceberMaterial (1402)");
			} finally {
				Conexao.fecharStatement(st, st2, st3);
			}

			// After a successful load the requisition fields are disabled; after a miss they stay
			// enabled. Focus is not moved, so the focus request made for a not-found code is kept.
			controlaCampos(status == 1, false);
		}
	}

	/**
	 * Set through setFlagDialogAberto, which then calls desabilitaMenus.
	 */
	protected boolean flagDialogAberto = false;

	public void setFlagDialogAberto(boolean isAberto) {
		this.flagDialogAberto = isAberto;
		this.desabilitaMenus();
	}

	/**
	 * Has no body here; it runs after every setFlagDialogAberto call.
	 */
	public void desabilitaMenus() {

	}

	@Override 
	public void pressioneiF2() {
		if (txtCodRequisicao.hasFocus()) {
			buscaRequisicao();
		} else if (textFilial.hasFocus()) {
			pesquisarFilial(); 
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonExames) {
			mostrarExames();
		}

	}


	/**
	 * Shows the current exam table in a separate window placed over this screen.
	 */
	private void mostrarExames() {
		MostrarExames m = MostrarExames.novaInstancia(JOptionPane.getFrameForComponent(this));
		m.setTabelaExames(tableExame);
		m.setLocationRelativeTo(getTopLevelAncestor());
		m.setVisible(true);
	}


	public void valorEstornado(double valor) {

	}


	/**
	 * Recomputes exam and material totals from the table rows after a repasse is reversed. If the
	 * convenio charges exams and has a minimum requisition value above the exam sum, the minimum
	 * is used instead: with minimum 50 and exams totalling 30, Caixa gets 50. Materials always
	 * take their plain sum, and a null convenio uses plain sums for both.
	 */
	public void repasseEstornado(DadosConvenios convenio) {
		BigDecimal totalExames = new BigDecimal(0);
		BigDecimal totalMateriais = new BigDecimal(0);

		for (int i = 0; i < modeloExame.getRowCount(); i++) {
			// The type check skips any row whose seventh value is not a DadosExames.
			if (modeloExame.getValueAt(i, COLUNA_EXAME_DADOS_EXAMES) instanceof DadosExames) {
				DadosExames e = (DadosExames) modeloExame.getValueAt(i, COLUNA_EXAME_DADOS_EXAMES);
				totalExames = totalExames.add(e.getValorExame());
				totalMateriais = totalMateriais.add(e.getValorMaterial());
			}
		}

		if (convenio != null && convenio.getCobraExame() && convenio.getValorMinimoRequisicao() > 0 && totalExames.compareTo(new BigDecimal(convenio.getValorMinimoRequisicao())) < 0) {
			caixa.setValorExames(convenio.getValorMinimoRequisicao());
		} else {
			caixa.setValorExames(totalExames.doubleValue());
		}

		caixa.setValorMateriais(totalMateriais.doubleValue());
	}

}
