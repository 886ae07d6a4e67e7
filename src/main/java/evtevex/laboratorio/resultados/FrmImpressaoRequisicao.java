/*
 * A Swing panel that gathers requisições by code and prints either their laudos or their maps,
 * depending on the tipo given to the constructor. A typed or searched code goes through
 * verificaRequisicao, which checks the requisição's state with SituacaoRequisicao, may ask the
 * user questions, and returns a Registro. adicionarRequisicao adds that Registro, and optionally
 * its multiguias, to the left table. Selecting a row loads its exams into the right table through
 * ImpressaoResultados.carregarExames. The print buttons print all rows, the selected rows or the
 * selected exams: laudos go through ImpressaoResultados on the calling thread, and maps go through
 * ImprimirMapa on a Swing Timer. Layout preferences are read from and written to
 * ParametrosUsuarios under keys that depend on tipo.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.ImprimirMapa;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * The panel is its own listener for buttons, checkboxes, keys and both tables' selection, and each
 * handler dispatches on the event source.
 */
public class FrmImpressaoRequisicao extends JPanel implements ActionListener, ListSelectionListener, KeyListener {

	/**
	 * These are the values for tipo: LAUDO prints result reports through ImpressaoResultados, and
	 * MAPA prints maps through ImprimirMapa.
	 */
	public static final int LAUDO = 0;
	public static final int MAPA = 1;
	/**
	 * quebraString inserts a line break after this many commas in the list of already printed
	 * exams.
	 */
	public final int QTDE_QUEBRA = 10;
	/**
	 * Each template receives the requisição code through the %s of String.format.
	 */
	public static final String MENSAGEM_REQUISICAO_ADICIONADA = "A requisi\u00e7\u00e3o \" %s \" j\u00e1 foi adicionada.";
	public static final String MENSAGEM_REQUISICAO_INEXISTENTE = "A requisi\u00e7\u00e3o \" %s \" n\u00e3o existe.";
	public static final String MENSAGEM_REQUISICAO_SEM_EXAME_LANCADO = "A requisi\u00e7\u00e3o \" %s \" n\u00e3o tem exames lan\u00e7ados.";
	public static final String MENSAGEM_REQUISICAO_DEVEDORA = "A requisi\u00e7\u00e3o \" %s \" est\u00e1 com saldo devedor.";
	public static final String MENSAGEM_REQUISICAO_SEM_PEDIDO_GUIA = "Requisi\u00e7\u00e3o sem guia";
	/**
	 * ParametrosUsuarios stores this panel's preferences under these keys. Laudo and mapa keep
	 * separate keys, except the two ordering keys, which are read and written whatever the tipo.
	 */
	private static final String LAUDO_EXIBIR_EXAMES = "FrmImpressaoRequisicaoLaudo.mostrarExames";
	private static final String LAUDO_POSICAO_DIVISOR = "FrmImpressaoRequisicaoLaudo.posicaoDivisor";
	private static final String LAUDO_OCULTAR_MENSAGEM_MULTIGUIA = "FrmImpressaoRequisicaoLaudo.ocultarMensagemMultiguia";
	private static final String LAUDO_ORDEM_ADICAO = "FrmImpressaoRequisicaoLaudo.utilizarOrdemAdicao";
	private static final String MAPA_EXIBIR_EXAMES = "FrmImpressaoRequisicaoMapa.mostrarExames";
	private static final String MAPA_POSICAO_DIVISOR = "FrmImpressaoRequisicaoMapa.posicaoDivisor";
	private static final String MAPA_OCULTAR_MENSAGEM_MULTIGUIA = "FrmImpressaoRequisicaoMapa.ocultarMsgemMultiguia";
	private static final String MAPA_ORDENACAO_REQUISICAO = "FrmImpressaoMapa.ordenacaoRequisicao";

	/**
	 * The constructor picks these per-tipo keys from the LAUDO_ or MAPA_ constants above.
	 */
	private final String EXIBIR_EXAMES;
	private final String POSICAO_DIVISOR;
	private final String OCULTAR_MENSAGEM_MULTIGUIA;
	/**
	 * This is the key of an extra boolean that verificaRequisicao sets on each Registro. The print
	 * calls read it to decide whether already printed items are reprinted.
	 */
	private static final String REIMPRIMIR = "reimprimir";

	/**
	 * This stays empty until a laudo print returns a printer name. From then on it is passed to
	 * every later laudo print from this panel.
	 */
	private String impressoraSelecionada = "";
	private String impressoraLaudoSelecionada = "";

	private JPanel panelCentro = new JPanel(new BorderLayout());
	private JPanel panelTopo = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
	private JPanel panelBarra = new JPanel(new BorderLayout());
	private JPanel panelBarraEsq = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
	private JPanel panelBarraDir = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	/**
	 * Each column title is paired with a Registro key. Rows also carry keys that are not shown,
	 * such as fil_codigo and REIMPRIMIR here, and laudo_impresso and mco_codigo on exam rows.
	 */
	private ModeloResultSet modeloRequisicoes = new ModeloResultSet("C\u00f3digo", "req_codigo", "Paciente", "pac_nome", "Data", "data");
	private ModeloResultSet modeloExames = new ModeloResultSet("Ordem", "exr_ordem", "C\u00f3digo", "exa_codigo", "Exame", "exa_descricao", "Mat.", "mco_abreviatura", "Situa\u00e7\u00e3o", "situacao");
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[] { 55, 0, 85 });
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, this, new int[] { 50, 55, 0, 40, 90 });
	/**
	 * The exams panel is the right component, and exibirOcultarExames removes and reinserts it.
	 */
	private JSplitPane splitCentro = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);
	private JButton buttonBuscaRequisicao = new JButton();
	private JButton buttonExibirOcultarExames = new JButton();
	private JCheckBox checkOcultarMensagemMultiguia = ComponenteFactory.novoJCheckBox("Ocultar mensagens de multiguia", this);
	private JCheckBox checkImprimirOrdemAdicao = ComponenteFactory.novoJCheckBox("Imprimir na ordem adicionada", null);
	/**
	 * valueChanged enables these print buttons according to the current table selections.
	 */
	private JButton buttonImprimirTodos = ComponenteFactory.novoJButton("Imprimir Todos", 'T', this, null, null, false);

	private JButton buttonImprimirRequisicao = ComponenteFactory.novoJButton("Imprimir", (char) 0, this, null, null, false);
	private JButton buttonImprimirExame = ComponenteFactory.novoJButton("Imprimir", (char) 0, this, null, null, false);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private JTextField textCodigo = new TTextField(12, TTextField.INTEIRO);
	private TTextField textFilial = new TTextField(5, TTextField.INTEIRO);
	private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, textFilial);
	/**
	 * This button next to the filial field opens the filial search dialog.
	 */
	private JButton buttonFilial = ComponenteFactory.novoJButton(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			pesquisarFilial();
		}
	}, true);

	/**
	 * The value is LAUDO or MAPA. It is fixed at construction, and every print and verify path
	 * consults it.
	 */
	private int tipo;
	/**
	 * This holds the divider location while the exams panel is hidden, so it can be restored. It
	 * is 400 until a saved preference is loaded.
	 */
	private int posicaoDivisor = 400;
	private boolean exibirExames = true;
	private boolean ocultarMensagemMultiguia = false;
	/**
	 * This is evaluated once, when the panel is created. When it is false, verificaRequisicao
	 * refuses requisições with debt or a missing guia.
	 */
	private boolean acessoImprimirDevedor = Acesso.getAcesso(400500106L);
	private boolean acessoOcultarMensagem = false;
	private boolean acessoFiltrarFilial = false;
	/**
	 * Field initialisers run before the constructor body. This flag therefore starts true whenever
	 * the integration type is anything but N, and the constructor can only widen it with OR.
	 */
	boolean filtrarFilial = !ParametrosGerais.getTipoIntegracao().equals("N");
	/**
	 * The constructor sets both flags from access codes that differ by tipo. They are then passed
	 * to the requisição search and to map printing.
	 */
	private boolean ocultarConvenio;
	private boolean ocultaNomePessoa;
	/**
	 * This checkbox is visible only for MAPA and is enabled after the first exam list loads. Its
	 * state changes the order that carregarExames uses.
	 */
	private JCheckBox checkOrdenarRequisicao = ComponenteFactory.novoJCheckBox("Ordena\u00e7\u00e3o da requisi\u00e7\u00e3o", this);

	public FrmImpressaoRequisicao(int tipo) {
		this.tipo = tipo;
		ocultarConvenio = false;
		if (tipo == LAUDO) {
			// Each tipo derives related permission codes from its own base code plus a small
			// offset, as with getModuloAcessoLaudo() + 7 here.
			filtrarFilial = filtrarFilial || Acesso.getAcesso(getModuloAcessoLaudo() + 7);
			ocultarConvenio = Acesso.getAcesso(Long.valueOf("0400500119"));
			ocultaNomePessoa = Acesso.getAcesso(Long.parseLong("0400500114"));
		} else if (tipo == MAPA) {
			filtrarFilial = filtrarFilial || Acesso.getAcesso(getModuloAcessoMapa() + 2);	
			ocultarConvenio = Acesso.getAcesso(Long.valueOf("0300100504"));
			ocultaNomePessoa = Acesso.getAcesso(Long.valueOf("0300100503"));
		}
		// The multiguia-hiding checkbox is shown only when this access is granted: base + 4 for
		// laudo, base + 1 for mapa.
		acessoOcultarMensagem = tipo == LAUDO ? Acesso.getAcesso((getModuloAcessoLaudo() + 4)) : Acesso.getAcesso((getModuloAcessoMapa() + 1));
		// These keys must be set before carregarParametros runs at the end of the constructor.
		EXIBIR_EXAMES = tipo == LAUDO ? LAUDO_EXIBIR_EXAMES : MAPA_EXIBIR_EXAMES;
		POSICAO_DIVISOR = tipo == LAUDO ? LAUDO_POSICAO_DIVISOR : MAPA_POSICAO_DIVISOR;
		OCULTAR_MENSAGEM_MULTIGUIA = tipo == LAUDO ? LAUDO_OCULTAR_MENSAGEM_MULTIGUIA : MAPA_OCULTAR_MENSAGEM_MULTIGUIA;
		setLayout(new BorderLayout());
		if (tipo == LAUDO) {
			Funcoes.criaBarraDescricao(this,
					"Impress\u00e3o por requisi\u00e7\u00e3o",
					"Imprime exames de pacientes a partir do c\u00f3digo da requisi\u00e7\u00e3o",
					"recepcao/impressao_requisicao.jpg");
		} else {
			Funcoes.criaBarraDescricao(this,
					"Impress\u00e3o por requisi\u00e7\u00e3o",
					"Imprime os mapas de pacientes a partir do c\u00f3digo da requisi\u00e7\u00e3o",
					"triagem/mapa_requisicao.jpg");
		}

		add(panelCentro, BorderLayout.CENTER);
		add(panelBarra, BorderLayout.SOUTH);

		panelCentro.add(panelTopo, BorderLayout.NORTH);
		panelCentro.add(splitCentro, BorderLayout.CENTER);

		panelTopo.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(""),
				BorderFactory.createEmptyBorder(1, 3, 1, 1)));

		JLabel labelRequisicao = ComponenteFactory.novoJLabel("Requisi\u00e7\u00e3o:", new Dimension(70, 20));
		labelRequisicao.setDisplayedMnemonic('R');
		labelRequisicao.setLabelFor(textCodigo);
		
		// The filial field, its search button and a 10-pixel spacer appear only when filial
		// filtering is on. Otherwise the hidden field still holds the default filial set below,
		// and getCodigoFilial reads that.
		if(filtrarFilial){
			panelTopo.add(labelFilial);
			panelTopo.add(textFilial);
			panelTopo.add(buttonFilial);
			JPanel p = new JPanel();
			p.setPreferredSize(new Dimension(10, 20));
			panelTopo.add(p);
		}
		panelTopo.add(labelRequisicao);
		panelTopo.add(textCodigo);
		panelTopo.add(buttonBuscaRequisicao);

		splitCentro.setBorder(null);
		splitCentro.setDividerSize(3);
		splitCentro.setDividerLocation(400);

		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisi\u00e7\u00f5es"));
		panelRequisicoes.add(new JScrollPane(tableRequisicoes), BorderLayout.CENTER);
		JPanel panelTemp;
		panelRequisicoes.add(panelTemp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.SOUTH);
		panelTemp.add(buttonImprimirTodos);
		panelTemp.add(buttonImprimirRequisicao);

		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelExames.add(new JScrollPane(tableExames), BorderLayout.CENTER);
		panelExames.add(panelTemp = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		// The ordering checkbox stays disabled until carregarModeloExames has loaded a requisição.
		checkOrdenarRequisicao.setVisible(tipo == MAPA);
		checkOrdenarRequisicao.setEnabled(false);
		panelTemp.add(checkOrdenarRequisicao, BorderLayout.WEST);
		panelTemp.add(buttonImprimirExame, BorderLayout.EAST);

		// This shrinks the horizontal margins to 3 pixels and keeps the default top and bottom
		// margins. The requisição print button then copies the result.
		Insets mrg = buttonImprimirTodos.getMargin();
		buttonImprimirTodos.setMargin(new Insets(mrg.top, 3, mrg.bottom, 3));
		buttonImprimirTodos.setFocusable(false);
		buttonImprimirRequisicao.setMargin(buttonImprimirTodos.getMargin());
		buttonImprimirRequisicao.setFocusable(false);
		buttonImprimirExame.setMargin(buttonImprimirExame.getMargin());
		buttonImprimirExame.setFocusable(false);

		panelBarra.add(panelBarraEsq, BorderLayout.WEST);
		panelBarra.add(panelBarraDir, BorderLayout.EAST);
		panelBarraEsq.add(buttonExibirOcultarExames);
		panelBarraEsq.add(checkOcultarMensagemMultiguia);
		panelBarraDir.add(buttonFechar);

		textCodigo.setHorizontalAlignment(TTextField.RIGHT);
		textCodigo.setPreferredSize(new Dimension(80, 20));
		textFilial.setPreferredSize(new Dimension(80, 20));
		// One KeyListener serves both fields and the requisições table, so keyPressed and
		// keyReleased tell them apart by source.
		textCodigo.addKeyListener(this);
		textFilial.addKeyListener(this);
		tableRequisicoes.setDefaultRenderer(String.class, CorTableCellRenderer.novaInstancia(-1, -1, SwingConstants.RIGHT));
		tableRequisicoes.addKeyListener(this);
		tableExames.setDefaultRenderer(String.class, CorTableCellRenderer.novaInstancia(SwingConstants.CENTER, SwingConstants.CENTER, -1, SwingConstants.CENTER, SwingConstants.CENTER));

		buttonBuscaRequisicao.setPreferredSize(new Dimension(20, 20));
		buttonFilial.setPreferredSize(new Dimension(22, 22));
		buttonBuscaRequisicao.addActionListener(this);
		buttonBuscaRequisicao.setFocusable(false);
		buttonExibirOcultarExames.addActionListener(this);
		buttonExibirOcultarExames.setFocusable(false);
		buttonFechar.setFocusable(false);

		modeloRequisicoes.setOrdenarColunas(true);
		tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);
		tableRequisicoes.getTableHeader().setToolTipText("<html>Clique sobre a coluna para alterar a ordem de impress\u00e3o dos laudos</html>");
		checkOcultarMensagemMultiguia.setVisible(acessoOcultarMensagem);

		Funcoes.montaEnter(panelCentro);
		Funcoes.imagemPesquisa(buttonBuscaRequisicao);
		textFilial.setText(Variaveis.filialPadrao);
		// Focus starts in the filial field when it is shown, and otherwise in the code field.
		// carregarParametros then applies the saved preferences, including showing or hiding the
		// exams panel.
		ScreenUtil.requisitarFoco(filtrarFilial ? textFilial : textCodigo);
		carregarParametros();
		
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				//Recupera o GlassPane do Laboratório
				GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem)Laboratorio.getInstancia().getRootPane().getGlassPane();
				//Cria um InfoRequisicao, passando o GlassPane
		    	InfoRequisicao info = new InfoRequisicao(Laboratorio.getInstancia(), glassPaneMensagem);
		    	Registro reg = modeloRequisicoes.getRegistro(tableRequisicoes.getSelectedRow());
		    	// When no record is found for the selection, the window opens without a requisição
		    	// set.
		    	if (reg != null) {
		    		info.setRequisicao(reg.getString("fil_codigo"), reg.getInt("req_codigo"));
		    	}
		    	info.setVisible(true);
		    	//Atribui o GlassPane ao Laboratorio novamente
		    	Laboratorio.getInstancia().getRootPane().setGlassPane(glassPaneMensagem);
			}
			
		});

		textFilial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				textFilial.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				// N\u00e3o perde foco algum label for ou outro componente
				if(!e.isTemporary() && !(e.getSource() instanceof JButton)){
					// Validation runs only when focus is lost permanently, not when it is lost
					// temporarily.
					validaCampoFilial();
				}
			}			
		});
		
		textCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// N\u00e3o perde foco algum label for ou outro componente
				if(!e.isTemporary()){
					// Leaving an empty code field does nothing.
					if (Funcoes.textoVazio(textCodigo)) {
						return;
					}
					// The typed code is added here only when processarFuncaoNumeroTubo returns
					// true. The field is then cleared and refocused for the next code.
					if (Funcoes.processarFuncaoNumeroTubo(textFilial, (TTextField) textCodigo)) {
						//gerar evento quando a função Número de Tubo for ativa;
						adicionarRequisicao(getCodigoFilial(), textCodigo.getText());
						textCodigo.setText("");
						ScreenUtil.requisitarFoco(textCodigo);
					} 
				}
			}
		});
	}

	/**
	 * M\u00e9todo para validar o campo de filial
	 * 
	 * @return Se valida\u00e7\u00e3o foi sucesso
	 */
	private boolean validaCampoFilial() {
		// The result decides whether pressing Enter in the filial field moves focus on to the code
		// field.
		return RecepcaoUtil.buscaDadosFilial(this, textFilial, buttonFilial, false);
	}

	/**
	 * Retorna o c\u00f3digo da filial informada ou, se o campo estiver vazio,
	 * a filial padr\u00e3o
	 */
	private String getCodigoFilial() {
		if (!Funcoes.textoVazio(textFilial)) {
			return textFilial.getText();
		} else {
			return Variaveis.filialPadrao;
		}
	}

	/**
	 * Abre a pesquisa de filiais e preenche o campo de filial
	 */
	private void pesquisarFilial() {
		// A null result leaves the field unchanged, and focus returns to the field either way.
		Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);
		boolean retorno = false;
		if (resultado != null) {
			textFilial.setText(resultado.get("fil_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textFilial);
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * F2 opens the search dialog for the source field, either requisição or filial.
	 */
	public void keyPressed(KeyEvent e) {
		Object o = e.getSource();
		if (e.getKeyCode() == KeyEvent.VK_F2) {
			if (o == textCodigo) {
				pesquisarRequisicao();
			} else if (o == textFilial) {
				pesquisarFilial();
			}
		}
	}

	public void keyReleased(KeyEvent e) {
		Object o = e.getSource();
		// Enter in the filial field validates it and, on success, moves focus to the code field.
		if (o == textFilial && e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (validaCampoFilial()) {
				ScreenUtil.requisitarFoco(textCodigo);
			}
		} else if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1
				&& Funcoes.mensagem(this, "Deseja remover as requisi\u00e7\u00f5es selecionadas?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// Delete from any listened component, with a requisição row selected, asks for
			// confirmation and then removes every selected row. The exams table is cleared only
			// when no requisição is left.
			modeloRequisicoes.removerRegistros(tableRequisicoes.getSelectedRows());
			modeloRequisicoes.fireTableDataChanged();
			if (modeloRequisicoes.getRowCount() == 0) {
				modeloExames.limpar();
			}
			ScreenUtil.requisitarFoco(textCodigo);
		}
	}

	private void setOcultarMensagemMultiguia(boolean b) {
		ocultarMensagemMultiguia = b;
	}

	/**
	 * Toggling the multiguia checkbox, the exams button or the ordering checkbox also saves the
	 * preferences immediately.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == checkOcultarMensagemMultiguia) {
			setOcultarMensagemMultiguia(!ocultarMensagemMultiguia);
			gravarParametros();
		} else if (o == buttonExibirOcultarExames) {
			exibirOcultarExames(!exibirExames);
			gravarParametros();
		} else if (o == buttonBuscaRequisicao) {
			pesquisarRequisicao();
		} else if (o == buttonImprimirTodos) {
			imprimirTodasRequisicoes();
		} else if (o == buttonImprimirRequisicao) {
			imprimirRequisicoesSelecionadas();
		} else if (o == buttonImprimirExame) {
			imprimirExamesSelecionados();
		} else if (o == buttonFechar) {
			// Fechar hides the panel and empties its parent container.
			setVisible(false);
			if (getParent() != null)
				getParent().removeAll();
		} else if (o == checkOrdenarRequisicao) {
			// The exams of the selected requisição are reloaded so the new ordering takes effect.
			carregarModeloExames(tableRequisicoes.getSelectedRow());
			gravarParametros();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		Object o = e.getSource();
		if (o == tableRequisicoes.getSelectionModel()) {
			// Selecting a requisição reloads its exams. Both requisição print buttons are enabled
			// only while at least one row is selected.
			carregarModeloExames(tableRequisicoes.getSelectedRow());
			buttonImprimirTodos.setEnabled(tableRequisicoes.getSelectedRowCount() > 0);
			buttonImprimirRequisicao.setEnabled(tableRequisicoes.getSelectedRowCount() > 0);
		} else if (o == tableExames.getSelectionModel()) {
			// Only the first selected exam is checked. If its laudo_impresso is true and
			// reprinting is not permitted, exam printing is disabled whatever other rows are
			// selected.
			Registro exame = modeloExames.getRegistro(tableExames.getSelectedRow());
			if (exame != null) {
				boolean impresso = exame.getBoolean("laudo_impresso");
				if (impresso && !getPermiteReimprimirExames()) {
					buttonImprimirExame.setEnabled(false);
				} else {
					buttonImprimirExame.setEnabled(tableExames.getSelectedRowCount() > 0);
				}
			}
		}
	}

	/**
	 * These are the base access codes for each tipo. The constructor adds small offsets to them
	 * for related permissions.
	 */
	public static long getModuloAcessoLaudo() {
		return 400500103L;
	}

	public static long getModuloAcessoMapa() {
		return 300100500L;
	}

	/**
	 * Imprime todas as requisi\u00e7\u00f5es da tabela requisi\u00e7\u00f5es
	 */
	private void imprimirTodasRequisicoes() {
		// Laudos print one after another on the calling thread, while maps print from a Swing
		// Timer.
		if (tipo == LAUDO) {
			try {
				// The pause between prints applies only when more than one requisição is listed.
				boolean maisDeUmaLinha = modeloRequisicoes.getRowCount() > 1;
				// The rows are copied first, in the model's current order, which may have been set
				// by a header click.
				ArrayList<Registro> requisicoes = new ArrayList<Registro>();
				for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
					requisicoes.add(modeloRequisicoes.getRegistro(i));
				}
				for (Registro reg : requisicoes) {
						// A requisição reprints already printed exams only when its REIMPRIMIR
						// flag is true and getPermiteReimprimirExames also allows it.
						ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(), reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getBoolean(REIMPRIMIR) && getPermiteReimprimirExames(), ParametrosGerais.getConferencia(), null, null, null, false, "", false, false, null, false, "", false, false);
					Conexao.arquivaSQL();
					// tempoImpressaoLaudo is read on each iteration. A positive numeric value such
					// as 2000 sleeps that many milliseconds after each print, and since this runs
					// from an action event the panel is blocked meanwhile.
					String tempo = ParametrosLocais.getParametro("tempoImpressaoLaudo");
					if (maisDeUmaLinha && Funcoes.isNumeric(tempo) && Integer.parseInt(tempo) > 0) {
						try {
							Thread.sleep(Integer.parseInt(tempo));
						} catch (InterruptedException e1) {
							/** Esta exception não será tratada **/
						}
					}
				}
			} catch (SQLException e1) {
				// A SQLException ends the loop, but the tables below are still cleared.
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
			}
		} else {
			final boolean naoPermiteVisualizarCliente = Acesso.getAcesso(Long.parseLong("0300100503"));
			// The registros are copied into a new list because the model is cleared at the end of
			// this method, before the timer has finished iterating.
			final Iterator<Registro> itr = new ArrayList<Registro>(modeloRequisicoes.getRegistros()).iterator();
			// The initial delay is 0 and the period 25000 ms. For three requisições, prints happen
			// at 0 s, 25 s and 50 s, and the timer stops on the tick at 75 s.
			final Timer timer = new Timer(25000, null);
			timer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						if (itr.hasNext()) {
							Registro reg = itr.next();
							ImprimirMapa.imprimir(reg.getString("fil_codigo"), reg.getString("req_codigo"), null, null, reg.getBoolean(REIMPRIMIR), false, true, null, naoPermiteVisualizarCliente, ocultarConvenio,-1);
						} else {
							timer.stop();
						}
					} catch (Exception ex) {
						// A failed print calls anularSQL and shows the error. The timer keeps
						// running, so the next tick moves on to the next requisição.
						anularSQL();
						ErrorLogger.mostraMensagem(FrmImpressaoRequisicao.this, ex.getMessage(), ex.getStackTrace(),"FrmImpressaoRequisicao: 256");
					}
				}
			});
			timer.setInitialDelay(0);
			timer.start();
		}
		// Both tables are cleared as soon as printing starts, not when the timer finishes.
		modeloRequisicoes.limpar();
		modeloExames.limpar();
	}

	/**
	 * This prints the selected requisições and then removes exactly those rows from the table.
	 */
	private void imprimirRequisicoesSelecionadas() {
		boolean naoPermiteVisualizarCliente = Acesso.getAcesso(Long.valueOf("0300100503"));
		int[] reqs = tableRequisicoes.getSelectedRows();
		if (tipo == LAUDO) {
			try {
				RetornoImpressaoResultados retorno = null;
				for (Registro reg : modeloRequisicoes.getRegistros(reqs)) {
					if (null != reg)
						retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(), reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getBoolean(FrmImpressaoRequisicao.REIMPRIMIR)&& getPermiteReimprimirExames(), false);
					// The first printer returned becomes the one used for this panel's later laudo
					// prints.
					if(Funcoes.textoVazio(impressoraSelecionada)){
						impressoraSelecionada = retorno.getImpressoraSelecionada();
					}
					if(Funcoes.textoVazio(impressoraLaudoSelecionada) ||  !Funcoes.textoVazio(retorno.getImpressoraSelecionada())){
						impressoraLaudoSelecionada = retorno.getImpressoraSelecionada();
					}							
					// Conexao.arquivaSQL is called after each laudo print, and then the optional
					// pause follows.
					Conexao.arquivaSQL();
					String tempo = ParametrosLocais.getParametro("tempoImpressaoLaudo");
					// The pause applies only when more than one row is selected.
					if (reqs.length > 1 && Funcoes.isNumeric(tempo) && Integer.parseInt(tempo) > 0) {
						try {
							Thread.sleep(Integer.parseInt(tempo));
						} catch (InterruptedException e) {
							/** Esta exception não será tratada **/
						}
					}
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),"FrmImpressaoRequisicao: 302");
			}
		} else {
			// This uses the same timer scheme as printing everything: a snapshot of the selected
			// registros, the first print at once, and one more every 25 s.
			final Iterator<Registro> itr = new ArrayList<Registro>(modeloRequisicoes.getRegistros(reqs)).iterator();
			final Timer timer = new Timer(25000, null);
			timer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (itr.hasNext()) {
						try {
							// The access flag is read again on every tick.
							boolean naoPermiteVisualizarPaciente = Acesso.getAcesso(Long.parseLong("0300100503"));
							Registro reg = itr.next();
							ImprimirMapa.imprimir(reg.getString("fil_codigo"), reg.getString("req_codigo"), null, null, reg.getBoolean(REIMPRIMIR) && getPermiteReimprimirExames(), false, true, null, naoPermiteVisualizarPaciente, ocultarConvenio,-1);
						} catch (Exception ex) {
							anularSQL();
							ErrorLogger.mostraMensagem(FrmImpressaoRequisicao.this, ex.getMessage(), ex.getStackTrace(),"FrmImpressaoRequisicao: 316");
						}
					} else {
						timer.stop();
					}
				}
			});
			timer.setInitialDelay(0);
			timer.start();
		}
		// The selected indices are removed right after printing starts, which for maps is before
		// the timer has printed them. The snapshot above keeps the timer independent of the table.
		modeloRequisicoes.removerRegistros(reqs);
		modeloRequisicoes.fireTableDataChanged();
		// If rows remain, the first one is selected, and valueChanged then reloads its exams.
		if (modeloRequisicoes.getRowCount() > 0) {
			tableRequisicoes.setRowSelectionInterval(0, 0);
		} else {
			modeloExames.limpar();
		}
	}

	/**
	 * This prints only the selected exams of the selected requisição, and does nothing unless both
	 * are present.
	 */
	private void imprimirExamesSelecionados() {
		Registro reg = modeloRequisicoes.getRegistro(tableRequisicoes.getSelectedRow());
		List<Registro> exames = modeloExames.getRegistros(tableExames.getSelectedRows());
		boolean todosExamesPdf = true;
		if (exames.size() > 0 && reg != null) {
			try {
				ArrayList<String> exa = new ArrayList<String>();
				ArrayList<String> mco = new ArrayList<String>();
				// In LAUDO, the exam and material codes go into two parallel arrays. In MAPA, the
				// material code is appended after each exam code in the single array passed to
				// ImprimirMapa, so exams X (material 1) and Y (material 2) give {X, 1, Y, 2}.
				for (Registro r : exames) {
					exa.add(r.getString("exa_codigo"));
					if (tipo == LAUDO) {
						mco.add(r.getString("mco_codigo"));
					} else {
						exa.add(r.getString("mco_codigo"));
					}
				}
				boolean impresso = false;
				if (tipo == LAUDO) {
					RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(
							impressoraSelecionada, getTopLevelAncestor(),
							reg.getString("fil_codigo"), reg.getString("req_codigo"),
							reg.getBoolean(REIMPRIMIR) && getPermiteReimprimirExames(),
							null, exa.toArray(new String[exa.size()]),
							mco.toArray(new String[mco.size()]), false);
					if(Funcoes.textoVazio(impressoraSelecionada)){
						impressoraSelecionada = retorno.getImpressoraSelecionada();
					}
					// impresso comes from the print result and decides the status update below.
					impresso = retorno.isImprimiuResultado();
				} else {
					boolean naoPermiteVisualizarPaciente = Acesso.getAcesso(Long.parseLong("0300100503"));
					impresso = ImprimirMapa.imprimir(reg.getString("fil_codigo"), reg.getString("req_codigo"), exa.toArray(new String[exa.size()]), null, reg.getBoolean(REIMPRIMIR) && getPermiteReimprimirExames(), false, true, null, naoPermiteVisualizarPaciente,ocultarConvenio,-1);
				}

				Conexao.arquivaSQL();
				// Only a successful laudo print marks the selected exam rows with the printed
				// situação. The model is refreshed in every case.
				if (tipo == LAUDO && impresso) {
					for (Registro r : exames) {
						r.setValor("situacao", Tipos.tipoSituacaoExame("I"));
					}
				}
				modeloExames.fireTableDataChanged();
			} catch (Exception e) {
				// Any failure calls anularSQL and is then shown to the user.
				anularSQL();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),"FrmImpressaoRequisicao: 306");
			}
		}
	}

	private void updateExameRequisicao(Statement st, String requisicao, String exame, String material, List<String> campos, List<String> valores) throws SQLException {
		if (st != null && campos.size() == valores.size() && campos.size() > 0) {
			StringBuilder bui = new StringBuilder("update examerequisicao set ");
			boolean gravarHistorico = false;
			String situacao = "";
			String motivoRecoleta = "";
			String justificativaRecoleta = "";
			for (int i = 0; i < campos.size(); i++) {
				bui.append(i > 0 ? ", " : "");
				bui.append(campos.get(i));
				bui.append(" = ");
				bui.append(Funcoes.textoVazio(valores.get(i)) ? "null" : valores.get(i));
				if (campos.get(i).equalsIgnoreCase("exr_situacao")){
					gravarHistorico = true;
					situacao = valores.get(i).replaceAll("'", "");
				}
				if (campos.get(i).equalsIgnoreCase("mrc_codigo")){
					motivoRecoleta = valores.get(i).replaceAll("'", "");
				}
				if (campos.get(i).equalsIgnoreCase("exr_motivorecoleta")){
					justificativaRecoleta = valores.get(i).replaceAll("'", "");
				}
				
			}
			bui.append(" where fil_codigo = ");
			bui.append(getCodigoFilial());
			bui.append(" and req_codigo = ");
			bui.append(requisicao);
			bui.append(" and exa_codigo = '");
			bui.append(StringUtil.textoDB(exame));
			bui.append("' and mco_codigo = ");
			bui.append(material);
			if (gravarHistorico && situacao.equalsIgnoreCase("R")){
				DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), requisicao, exame, material, situacao, false, motivoRecoleta, justificativaRecoleta);
			}else{
				DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), requisicao, exame, material, situacao, false);
			}
			Conexao.executeUpdate(getCodigoFilial(), st, bui.toString());
		}
	}

	private void pesquisarRequisicao() {
		// The search is limited to the current filial and passes the name-hiding and
		// convênio-hiding flags. A chosen result goes through the same adicionarRequisicao checks
		// as a typed code.
		Hashtable res = Pesquisas.requisicao(getTopLevelAncestor(), getCodigoFilial(), false, false, null, null, null, false, ocultaNomePessoa, false, ocultarConvenio);
		if (res != null) {
			adicionarRequisicao(getCodigoFilial(), res.get("req_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textCodigo);
	}

	private void carregarModeloExames(int linha) {
		// Rows out of range are ignored, including -1 when nothing is selected. Ordering by
		// requisição applies only in MAPA with the checkbox selected.
		if (linha >= 0 && linha < modeloRequisicoes.getRowCount()) {
			Registro reg = modeloRequisicoes.getRegistro(linha);
			ImpressaoResultados.carregarExames(reg.getString("fil_codigo"), reg.getString("req_codigo"), modeloExames, tipo == MAPA && checkOrdenarRequisicao.isSelected());
			// The ordering checkbox becomes usable once exams have been loaded at least once.
			checkOrdenarRequisicao.setEnabled(true);
		}
	}

	/**
	 * This validates a requisição and adds it, then optionally adds its multiguias. Finally it
	 * selects the last row, which loads that row's exams through valueChanged.
	 */
	protected void adicionarRequisicao(String codigoFilial, String codigoRequisicao) {
		// Only an optional minus sign followed by digits is accepted. Anything else, including
		// null or an empty string, is ignored without a message.
		if (codigoRequisicao != null && codigoRequisicao.matches("\\-?\\d+")) {
			// A code already present for the same filial is rejected with an error message.
			if (requisicaoJaAdicionada(codigoFilial, codigoRequisicao)) {
				Funcoes.mensagem(this, String.format(MENSAGEM_REQUISICAO_ADICIONADA, codigoRequisicao), Funcoes.MENSAGEM_ERRO);
			} else {
				Registro reg;
				if ((reg = verificaRequisicao(codigoFilial, codigoRequisicao)) != null) {
					modeloRequisicoes.addRegistro(reg);
					modeloRequisicoes.fireTableDataChanged();
					// The multiguia question is asked only when the hide checkbox is off and a
					// list came back. Each listed requisição goes through verificaRequisicao, so
					// it can raise its own prompts, and it is skipped if already present.
					Integer[] multi = getMultiguia(codigoFilial, codigoRequisicao);
					if (!checkOcultarMensagemMultiguia.isSelected()
							&& (multi != null && Funcoes
									.mensagem(this, getMensagemMultiguia(multi), Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.YES_OPTION)) {
						for (int i = 0; i < multi.length; i++) {
							if ((reg = verificaRequisicao(codigoFilial, multi[i].toString())) != null
									&& !requisicaoJaAdicionada(codigoFilial, multi[i].toString())) {
								modeloRequisicoes.addRegistro(reg);
								modeloRequisicoes.fireTableDataChanged();
							}
						}
					}
					// Selecting the last row also triggers carregarModeloExames for it.
					if (modeloRequisicoes.getRowCount() > 0) {
						tableRequisicoes.setRowSelectionInterval(tableRequisicoes.getRowCount() - 1, tableRequisicoes.getRowCount() - 1);
					}
				}
			}
		}
	}

	/**
	 * For {101, 102} this builds "...as seguintes multiguias:\n101, 102\nDeseja adicionar
	 * multiguias?". A single entry uses the singular wording.
	 */
	private String getMensagemMultiguia(Integer[] multi) {
		StringBuilder mensagem = new StringBuilder("A requisi\u00e7\u00e3o possui ");
		mensagem.append(multi.length > 1 ? "as seguintes multiguias:\n" : "a seguinte multiguia:\n");
		for (Integer numReq : multi) {
			mensagem.append(numReq).append(", ");
		}
		// This removes the trailing ", " left by the loop.
		mensagem.replace(mensagem.length() - 2, mensagem.length(), "");
		mensagem.append("\nDeseja adicionar multiguias?");
		return mensagem.toString();
	}

	/**
	 * The filial is compared as an int, and the requisição as the string of the stored int. A
	 * non-numeric filial becomes -1 and a non-numeric code becomes null, which never matches.
	 */
	private boolean requisicaoJaAdicionada(String codigoFilial, String codigoRequisicao) {
		List<Registro> registros = modeloRequisicoes.getRegistros();
		int filial = -1;
		String requisicao = null;
		if (Funcoes.isNumeric(codigoFilial)) {
			filial = Integer.parseInt(codigoFilial);
		}
		if (Funcoes.isNumeric(codigoRequisicao)) {
			requisicao = codigoRequisicao;
		}
		for (Registro r : registros) {
			if (r.getInt("fil_codigo") == filial && String.valueOf(r.getInt("req_codigo")).equals(requisicao)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This returns the Registro to add, or null when the requisição does not exist, is refused or
	 * the user declines. The answers to prompts along the way decide the REIMPRIMIR flag.
	 */
	protected Registro verificaRequisicao(String codigoFilial, String codigoRequisicao) {
		Registro reg = null;
		String laudoIncompleto = "A requisi\u00e7\u00e3o \"" + codigoRequisicao + "\" n\u00e3o est\u00e1 completa. Deseja imprimir?";
		String laudoImpresso = "A requisi\u00e7\u00e3o \"" + codigoRequisicao + "\" j\u00e1 cont\u00e9m exames impressos. Deseja reimprimir?";
		String mapaImpresso = "A requisi\u00e7\u00e3o \"" + codigoRequisicao + "\" j\u00e1 cont\u00e9m mapas impressos. Deseja reimprimir?";
		boolean imprimirIncompleto = false;
		// A code that is not an optional minus sign followed by digits skips every check, and null
		// is returned.
		if (codigoRequisicao.matches("\\-?\\d+")) {
			SituacaoRequisicao sit = new SituacaoRequisicao(codigoFilial, codigoRequisicao);
			if (!sit.existe()) {
				Funcoes.mensagem(this, String.format(MENSAGEM_REQUISICAO_INEXISTENTE, codigoRequisicao), Funcoes.MENSAGEM_ERRO);
			} else {
				// For maps, a requisição that already has printed maps needs confirmation, and is
				// then flagged for reprint.
				if (tipo == MAPA) {
					boolean ok;
					if (!(ok = sit.contemMapaImpresso()) || Funcoes.mensagem(this, mapaImpresso, Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.YES_OPTION) {
						reg = ImpressaoResultados.getRequisicao(codigoFilial, codigoRequisicao);
						if (ok)
							reg.setValor(REIMPRIMIR, true);
					}
				} else {
					// For laudos, requisições without launched exams are refused. Without
					// acessoImprimirDevedor, requisições with debt or owing a guia are refused as
					// well.
					if (!(sit.contemLancado())) {
						Funcoes.mensagem(this, String.format(MENSAGEM_REQUISICAO_SEM_EXAME_LANCADO, codigoRequisicao), Funcoes.MENSAGEM_AVISO);
					} else {	
						if (!acessoImprimirDevedor && sit.saldoDevedor) {
							Funcoes.mensagem(this, String.format(MENSAGEM_REQUISICAO_DEVEDORA, codigoRequisicao), Funcoes.MENSAGEM_AVISO);
						} else if (!acessoImprimirDevedor && sit.isDeveGuia()) {
							Funcoes.mensagem(this, String.format(MENSAGEM_REQUISICAO_SEM_PEDIDO_GUIA, codigoRequisicao), Funcoes.MENSAGEM_AVISO);
						} else {
							// && binds tighter than ||, so ok is true when all exams are
							// conferred, or when all are launched and conferência is off.
							boolean ok = sit.todosConferidos() || sit.todosLancados() && !ParametrosGerais.getConferencia();
							// This warning is reached only with acessoImprimirDevedor, because
							// without it these cases were refused above. Here it only informs and
							// does not refuse.
							if (sit.isDeveGuia() || sit.saldoDevedor()) {
								Funcoes.mensagem(this, String.format((sit.isDeveGuia()) ? MENSAGEM_REQUISICAO_SEM_PEDIDO_GUIA : MENSAGEM_REQUISICAO_DEVEDORA, codigoRequisicao), Funcoes.MENSAGEM_AVISO);
							}
							// Because of short-circuiting, the incomplete question is asked only
							// when ok is false, and imprimirIncompleto records a yes to it.
							ok = ok || (imprimirIncompleto = Funcoes.mensagem(this, laudoIncompleto, Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.YES_OPTION);
							if (ok) {
								// If laudos were printed, the outcome depends on permission. All
								// printed without reprint permission is refused. Some printed
								// without permission asks whether to print the rest. Otherwise,
								// unless an incomplete print was already accepted, it asks whether
								// to reprint.
								if (sit.contemLaudoImpresso()) {
									if (sit.todosLaudosImpressos() && !getPermiteReimprimirExames()) {
										Funcoes.mensagem(Laboratorio.getInstancia(), "Todos os exames foram impressos.\nUsu\u00e1rio n\u00e3o possui acesso para reimpress\u00e3o.", Funcoes.MENSAGEM_AVISO);
										return null;
									} else if (!sit.todosLaudosImpressos()&& !getPermiteReimprimirExames()) {
										ok = Funcoes.mensagem(this,"Os seguintes exames j\u00e1 foram impressos:\n"
																+ quebraString(RecepcaoUtil.getExameImpresso(codigoFilial,codigoRequisicao))
																+ ".\nO usu\u00e1rio " + Variaveis.login
																+ " n\u00e3o possui permiss\u00e3o para reimprimir.\nDeseja imprimir os demais exames?",
																Funcoes.MENSAGEM_PERGUNTA,true) == JOptionPane.YES_OPTION;
										if (!ok) {
											return null;
										}
									} else if (!imprimirIncompleto) {
										ok = Funcoes.mensagem(this, laudoImpresso, Funcoes.MENSAGEM_PERGUNTA,true) == JOptionPane.YES_OPTION;
									}
									// The registro is returned when reprinting was accepted or
									// when some laudos are still unprinted. REIMPRIMIR takes ok,
									// so declining a reprint still adds the requisição for its
									// unprinted exams.
									if(ok || !sit.todosLaudosImpressos()){
										reg = ImpressaoResultados.getRequisicao(codigoFilial, codigoRequisicao);
										reg.setValor(REIMPRIMIR, ok);
									}
								} else {
									reg = ImpressaoResultados.getRequisicao(codigoFilial, codigoRequisicao);
									reg.setValor(REIMPRIMIR, false);
								}
							}
						}
					}
				}
			}
		}
		// When the name-hiding access for the current tipo is granted, the patient name shown in
		// the table is replaced.
		if (reg != null && Acesso.getAcesso(Long.valueOf("0300100503")) && tipo == MAPA) {
			reg.setValor("pac_nome", "Visualiza\u00e7\u00e3o n\u00e3o permitida");
		}else if(reg != null && Acesso.getAcesso(Long.valueOf("0400500114")) && tipo == LAUDO ){
			reg.setValor("pac_nome", "Visualiza\u00e7\u00e3o n\u00e3o permitida");

		}
		return reg;
	}

	/**
	 * With QTDE_QUEBRA = 10, a list of 25 codes has 24 commas. Commas 1–9 and 11–19 are kept, and
	 * the 10th and 20th become line breaks, because the counter resets after each break.
	 */
	private String quebraString(String examesImpresso) {
		if(Funcoes.textoVazio(examesImpresso)){
			return "";
		}
		StringBuilder buf = new StringBuilder();
		int cont = 0;
		examesImpresso = StringUtil.limpaString(examesImpresso, new String[] {"[","]"});		
		for (int i = 0; i < examesImpresso.toCharArray().length; i++) {
			if (examesImpresso.toCharArray()[i] == ',') {
				cont++;
				if (cont == QTDE_QUEBRA) {
					buf.append("\n");
					cont = 0;
				} else {
					buf.append(examesImpresso.toCharArray()[i]);
				}
			} else {
				buf.append(examesImpresso.toCharArray()[i]);
			}
		}
		return buf.toString();
	}
	
	private Integer[] getMultiguia(String codigoFilial, String codigoRequisicao){
		Integer[] multi = new Integer[0];
		try {
			// If an exception occurs, it is shown and the initial empty array is returned.
			multi = RecepcaoUtil.verificaMultiGuias(codigoFilial,codigoRequisicao);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),"FrmImpressaoRequisicao: 435");
		}
		return multi;
	}
		
	/**
	 * Hiding saves the current divider location before removing the panel. Showing reinserts the
	 * panel and restores that location.
	 */
	private void exibirOcultarExames(boolean exibir) {
		exibirExames = exibir;
		buttonExibirOcultarExames.setText(exibir ? "Ocultar exames" : "Exibir exames");
		buttonExibirOcultarExames.setMnemonic(exibir ? 'O' : 'E');
		if (exibir) {
			splitCentro.setRightComponent(panelExames);
			splitCentro.setDividerLocation(posicaoDivisor);
		} else {
			posicaoDivisor = splitCentro.getDividerLocation();
			splitCentro.remove(panelExames);
		}
	}

	/**
	 * Each preference is read only if present; otherwise the field defaults stay.
	 * exibirOcultarExames is applied last so that it uses the restored divider position.
	 */
	private void carregarParametros() {
		if (ParametrosUsuarios.contemParametro(EXIBIR_EXAMES)) {
			exibirExames = StringUtil.getBoolean(ParametrosUsuarios.getValor(EXIBIR_EXAMES));
		}
		if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR)) {
			posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
		}
		if (ParametrosUsuarios.contemParametro(OCULTAR_MENSAGEM_MULTIGUIA)) {
			checkOcultarMensagemMultiguia.setSelected(StringUtil.getBoolean(ParametrosUsuarios.getValor(OCULTAR_MENSAGEM_MULTIGUIA)));
		}
		 if (ParametrosUsuarios.contemParametro(LAUDO_ORDEM_ADICAO)) {
			 checkImprimirOrdemAdicao.setSelected(StringUtil.getBoolean(ParametrosUsuarios.getValor(LAUDO_ORDEM_ADICAO)));
		 }
		 if (ParametrosUsuarios.contemParametro(MAPA_ORDENACAO_REQUISICAO)) {
			 checkOrdenarRequisicao.setSelected(StringUtil.getBoolean(ParametrosUsuarios.getValor(MAPA_ORDENACAO_REQUISICAO)));
		 }
		 
		setOcultarMensagemMultiguia(checkOcultarMensagemMultiguia.isSelected());
		exibirOcultarExames(exibirExames);
	}

	private void gravarParametros() {
		ParametrosUsuarios.setValor(EXIBIR_EXAMES, String.valueOf(exibirExames));
		// While the exams panel is hidden, the position saved when it was hidden is stored instead
		// of the live divider location.
		ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(exibirExames ? splitCentro.getDividerLocation() : posicaoDivisor));
		ParametrosUsuarios.setValor(OCULTAR_MENSAGEM_MULTIGUIA, String.valueOf(ocultarMensagemMultiguia));
		ParametrosUsuarios.setValor(LAUDO_ORDEM_ADICAO, String.valueOf(checkImprimirOrdemAdicao.isSelected()));
		ParametrosUsuarios.setValor(MAPA_ORDENACAO_REQUISICAO, String.valueOf(checkOrdenarRequisicao.isSelected()));
	}

	/**
	 * Desfaz todos os comandos de update e insert da opera\u00e7\u00e3o
	 */
	private void anularSQL() {
		// A failure during rollback is shown rather than thrown, so the calling catch blocks carry
		// on.
		try {
			Conexao.anulaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),"FrmImpressaoRequisicao: 485");
		}
	}

	/**
	 * M\u00e9todo para validar a permiss\u00e3o do usu\u00e1rio.<br>
	 * A impress\u00e3o ser\u00e1:<br>
	 * - Padr\u00e3o: Imprimir exame.<br>
	 * - Com acesso: Problema de acesso. <br>
	 */
	private boolean getPermiteReimprimirExames() {
		// This returns the inverse of the access check: true when the user lacks this access code,
		// and false when it is granted.
		boolean possuiAcesso = Acesso.getAcesso(Long.parseLong("0400500121"));
		if (possuiAcesso) {
			return false;
		} else {
			return true;
		}
	}	

	/**
	 * This gives subclasses and same-package code access to the requisições model.
	 */
	protected ModeloResultSet getModeloRequisicoes(){
		return modeloRequisicoes;
	}
}
