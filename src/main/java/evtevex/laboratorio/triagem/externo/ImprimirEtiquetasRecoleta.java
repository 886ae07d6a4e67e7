/*
 * Swing panel that gathers lab requisitions for one chosen external laboratory and sends label
 * print requests for their exams marked as recollection ("R"). The user picks a laboratory, which
 * is accepted only if its configuration enables batch webservice sending and its protocol is DBV2.
 * Requisitions are then added by typing a code, by the search dialog, or through the filter
 * dialog. Each one is validated by the service, and its exam list is fetched and kept as a fourth,
 * hidden value in its row. Selecting a row splits those exams into the recollection and other-exam
 * tables. Printing sends each requisition's eligible "R" exams and then clears the lists, while
 * `status` and the combo selection decide which controls are enabled.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.service.triagem.externo.ImprimirEtiquetasRecoletaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is its own listener for the buttons, the combo, key events on the two text fields and
 * row selection, and each handler dispatches on the event source.
 */
public class ImprimirEtiquetasRecoleta extends JPanel implements ActionListener, KeyListener, ListSelectionListener {

	private static final String TEXTO_FORMULARIO = "Imprimir etiquetas de Recoleta";
	private static final String TEXTO_DESCRICAO = "Impressão das etiquetas dos exames marcados como Recoleta pelo laboratório de apoio";
	private static final String ICONE = "triagem/lab_externo_reimprimir_etq_lote.jpg";
	private static final int ALTURA_PADRAO = 20;
	private static final int COLUNA_CHAVE_REQUISICAO = 13;
	/**
	 * Situation code compared with `exr_situacao`: matching exams go to the upper "Exames" table
	 * and are the only ones considered for printing.
	 */
	private static final String RECOLETA = "R";
	private final int COLUNA_FILIAL = 0;
	private final int COLUNA_REQUISICAO = 1;
	/**
	 * Index 3 is past the three headers given to `modeloRequisicoes`; `adicionarRequisicao` stores
	 * the requisition's `ArrayList<Registro>` of exams there, and `valueChanged` and
	 * `imprimirEtiquetasRecoleta` read it back.
	 */
	private final int COLUNA_EXAMES = 3;

	private JComboBox comboLaboratorio;
	private TTextField textRequisicao;
	private TTextField textFilial;

	private JLabel labelLaboratorio;
	private JLabel labelRequisicao;
	private JLabel labelFilial;

	private JButton buttonFilial;
	private JButton buttonRequisicao;
	private JButton buttonFiltrar;
	private JButton buttonFechar;
	private JButton buttonNovo;
	private JButton buttonImprimirRecoleta;

	private ModeloGridTable modeloRequisicoes;
	private ModeloGridTable modeloExames;
	private ModeloGridTable modeloOutrosExames;

	private JTable tableRequisicoes;
	private JTable tableExames;
	private JTable tableOutrosExames;

	private JScrollPane scrollRequisicoes;
	private JScrollPane scrollExames;
	private JScrollPane scrollOutrosExames;

	private JPanel panel;
	/**
	 * Set from the combo in `validarlaboratorioSelecionado` and read by filtering, adding and
	 * printing, so those paths need a laboratory chosen first.
	 */
	private LaboratorioExterno labSelecionado;

	private final ImprimirEtiquetasRecoletaService service;
	private String[] filtroExame;

	private String codigoDB = null;
	private String senhaDB = null;
	private String enderecoWS = null;
	/**
	 * `controlaCampos` enables the laboratory combo only while this is 2, and `novo` resets it to
	 * 2.
	 */
	private int status = 2;

	public ImprimirEtiquetasRecoleta() {
		// The combo lists laboratory descriptions for the default filial and receives this panel
		// as its action listener.
		comboLaboratorio = ComponenteFactory.novoJComboBox(LaboratorioExterno.getDescricoes(Conexao.getStatement(), true, Variaveis.filialPadrao), this, true, new Dimension(430, ALTURA_PADRAO));
		textRequisicao = new TTextField(12, TTextField.INTEIRO);
		textFilial = new TTextField(8, TTextField.INTEIRO);

		labelLaboratorio = ComponenteFactory.novoJLabel("Laboratório:", 'L', null);
		labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, textFilial);
		labelRequisicao = ComponenteFactory.novoJLabel("Requisição:", 'R', null, textRequisicao);

		buttonFilial = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
		buttonRequisicao = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
		buttonFiltrar = ComponenteFactory.novoJButton("Filtrar", 'i', this);
		buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
		buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
		buttonImprimirRecoleta = ComponenteFactory.novoJButton("Imprimir recoleta", 'r', this);

		modeloRequisicoes = new ModeloGridTable(new String[] { "Filial", "Código", "Paciente" });
		modeloExames = new ModeloGridTable(new String[] { "Cód.", "Mat.", "Exame", "Sit." });
		modeloOutrosExames = new ModeloGridTable(new String[] { "Cód.", "Mat.", "Exame", "Sit." });

		scrollRequisicoes = new JScrollPane(tableRequisicoes);
		scrollExames = new JScrollPane(tableExames);
		scrollOutrosExames = new JScrollPane(tableOutrosExames);

		panel = new JPanel(new BorderLayout());
		service = new ImprimirEtiquetasRecoletaService();

		// Called last because layout needs every component and model created above.
		montaTela();
	}

	public static Long getModuloAcesso() {
		return Long.parseLong("0300600600");
	}

	private void montaTela() {

		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, TEXTO_FORMULARIO, TEXTO_DESCRICAO, ICONE);
		add(ComponenteFactory.novoJPanelBorderLayout(null, null, null, ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonImprimirRecoleta, buttonNovo, buttonFechar }), ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] { buttonFiltrar })), BorderLayout.SOUTH);
		add(panel, BorderLayout.CENTER);

		// The tables must exist before the split panes wrap them, and the split goes into the
		// outer `panel` while that field still refers to it.
		construirtabelas();
		constuirSplit();

		// The receiver `panel` is evaluated before the assignment, so the outer panel receives the
		// new GridBag panel at NORTH. From here on the field refers to the inner panel, which
		// `contruirPanelSuperior` fills.
		panel.add(panel = new JPanel(new GridBagLayout()), BorderLayout.NORTH);

		contruirPanelSuperior();
		adicionarListener();

		// Starts with no laboratory selected; printing stays disabled until requisitions are
		// listed.
		comboLaboratorio.setSelectedItem(null);
		buttonImprimirRecoleta.setEnabled(false);
		textFilial.setText(Variaveis.filialPadrao);
		ScreenUtil.requisitarFoco(comboLaboratorio);

	}

	private void construirtabelas() {
		tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[] { 50, 70, 0 });
		// One width array is shared by both exam tables, which have the same four columns.
		int[] largura = { 50, 30, 0, 30 };
		tableExames = ComponenteFactory.novoJTable(modeloExames, largura);
		tableOutrosExames = ComponenteFactory.novoJTable(modeloOutrosExames, largura);
	}

	private void contruirPanelSuperior() {

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		// A 10-pixel bottom inset separates the filter row from the tables below.
		gbc.insets = new Insets(0, 0, 10, 0);

		JPanel painelSuperior = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
		panel.add(painelSuperior, gbc);

		painelSuperior.add(labelLaboratorio);
		painelSuperior.add(comboLaboratorio);
		// Empty panels act as spacers between the field groups in the flow layout.
		painelSuperior.add(new JPanel());
		painelSuperior.add(labelFilial);
		painelSuperior.add(textFilial);
		painelSuperior.add(buttonFilial);
		painelSuperior.add(new JPanel());
		painelSuperior.add(labelRequisicao);
		painelSuperior.add(textRequisicao);
		painelSuperior.add(buttonRequisicao);

		int largura = 80;
		textFilial.setPreferredSize(new Dimension(largura, ALTURA_PADRAO));
		textFilial.setMinimumSize(new Dimension(largura, ALTURA_PADRAO));

		textRequisicao.setPreferredSize(new Dimension(largura, ALTURA_PADRAO));
		textRequisicao.setMinimumSize(new Dimension(largura, ALTURA_PADRAO));
	}

	private void constuirSplit() {

		JSplitPane splitExames = new JSplitPane(JSplitPane.VERTICAL_SPLIT, ComponenteFactory.novoJPanelBorderLayout("Exames", new JScrollPane(tableExames), null, null, null, null), ComponenteFactory.novoJPanelBorderLayout("Outros Exames", new JScrollPane(tableOutrosExames), null, null, null, null));
		// A weight of 0.5 shares extra height equally between the exam and other-exam panes.
		splitExames.setResizeWeight(0.5);
		splitExames.setDividerSize(3);
		splitExames.setBorder(null);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ComponenteFactory.novoJPanelBorderLayout("Requisições", new JScrollPane(tableRequisicoes), null, null, null, null), splitExames);
		// The requisitions pane starts 620 pixels wide, and the exam panes take the rest.
		split.setDividerLocation(620);
		split.setDividerSize(3);
		split.setBorder(null);

		panel.add(split, BorderLayout.CENTER);
	}

	private void adicionarListener() {
		textRequisicao.addKeyListener(this);
		textFilial.addKeyListener(this);

		comboLaboratorio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Filtering is allowed only with a laboratory selected, which keeps
				// `labSelecionado` usable in `filtrarRequisicoes`.
				buttonFiltrar.setEnabled(comboLaboratorio.getSelectedItem() != null);
				ScreenUtil.requisitarFoco(textFilial);
				controlaCampos();
			}
		});

		tableRequisicoes.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected rows after confirmation.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRowCount() > 0) {
					int[] indices = tableRequisicoes.getSelectedRows();
					String msn = (indices.length == 1 ? "Deseja remover a requisição selecionada?" : "Deseja remover as requisições selecionadas?");
					if (Funcoes.mensagem(tableRequisicoes, msn, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						// Rows are removed from the highest selected index down so that each
						// removal does not shift rows still to be removed. For example, with rows
						// 2 and 5 selected, row 5 goes first and then row 2.
						for (int i = indices.length - 1; i > -1; i--) {
							modeloRequisicoes.removeLine(indices[i]);
						}
						atualizarModeloRequisicoes();
						// Reselects the row now at the first removed index, clamped to the last
						// row. With five rows and rows 3 and 4 removed, min(3, 2) selects row 2.
						TableUtil.selecionarLinha(tableRequisicoes, Math.min(indices[0], tableRequisicoes.getRowCount() - 1));
					}
				}
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == buttonFechar) {
			fechar();
		} else if (o == comboLaboratorio) {
			validarlaboratorioSelecionado();
		} else if (o == buttonFilial) {
			pesquisarFilial();
		} else if (o == buttonRequisicao) {
			pesquisarRequisicao();
		} else if (o == buttonFiltrar) {
			filtrarRequisicoes();
			controlaCampos();
		} else if (o == buttonNovo) {
			novo();
		} else if (o == buttonImprimirRecoleta) {
			// The screen is cleared after the print call whatever that call did; the laboratory
			// and filial are kept.
			imprimirEtiquetasRecoleta();
			limpaTela();
		}
	}

	private void filtrarRequisicoes() {
		// The filter dialog is built for the current laboratory's code, and a null result means
		// nothing is shown.
		DialogoFiltroRecoleta dfr = DialogoFiltroRecoleta.novaInstancia(getTopLevelAncestor(), labSelecionado.codigoLab);

		if (dfr != null) {
			dfr.setVisible(true);
			if (dfr.isOk()) {
				// On confirmation the exam filter is kept, the requisition field is cleared, and
				// each chosen requisition is added only when `processarFuncaoNumeroTubo` returns
				// true for the field.
				filtroExame = dfr.getFiltroExame();
				textRequisicao.clear();
				for (Registro reg : dfr.getRequisicoesSelecionados()) {
					if (Funcoes.processarFuncaoNumeroTubo(null, textRequisicao)) {
						adicionarRequisicao(reg.getString("req_codigo"));
					}
				}
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Both exam tables are emptied on every selection change, so with no selection, or a row
		// without an exam list, they stay empty.
		modeloExames.clear();
		modeloOutrosExames.clear();
		if (tableRequisicoes.getSelectedRow() > -1 && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) instanceof ArrayList<?>) {
			@SuppressWarnings("unchecked")
			ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);
			for (Registro r : exames) {
				// Exams whose situation equals "R" go to the upper table, and any other situation
				// goes to "Outros Exames".
				if (r.getString("exr_situacao").equals(RECOLETA)) {
					modeloExames.addLine(new Object[] { r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao"), r.getString("exr_situacao") });
				} else {
					modeloOutrosExames.addLine(new Object[] { r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao"), r.getString("exr_situacao") });
				}
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		Object o = e.getSource();
		// Enter on the requisition field, or a tab character from either field, adds the typed
		// code and clears the field. An empty field only keeps focus there.
		if (o == textRequisicao && e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\t') {
			if (!Funcoes.textoVazio(textRequisicao.getText())) {
				adicionarRequisicao(textRequisicao.getText());
				textRequisicao.setText("");
				controlaCampos();
			} else {
				ScreenUtil.requisitarFoco(textRequisicao);
			}
		} else if (o == textRequisicao && e.getKeyCode() == KeyEvent.VK_F2) {
			pesquisarRequisicao();
		} else if (o == textFilial && e.getKeyCode() == KeyEvent.VK_ENTER) {
			ScreenUtil.requisitarFoco(textRequisicao);
		}
		// Every key release refreshes the requisitions table and re-evaluates whether "Novo" is
		// enabled.
		atualizarModeloRequisicoes();
	}

	@SuppressWarnings({ "unchecked" })
	private void imprimirEtiquetasRecoleta() {
		// Only DBV2 laboratories are printed; for any other protocol the method does nothing.
		if (labSelecionado.protocolo.equals(Protocolo.DBV2)) {
			ArrayList<Registro> requisicoes = new ArrayList<Registro>();
			for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
				ArrayList<Registro> requisicoesParaEnviar = new ArrayList<Registro>();
				// Each row's exam list is filtered on its own, so every requisition is sent in a
				// separate service call and requisitions left with no eligible exams are skipped.
				requisicoes = (ArrayList<Registro>) modeloRequisicoes.getValueAt(i, COLUNA_EXAMES);
				for (Registro req : requisicoes) {
					// An exam is sent only if it is in recollection and
					// `validaReimpressaoEtiqueta` returns false for it.
					if (req.getString("exr_situacao").equals(RECOLETA) && !service.validaReimpressaoEtiqueta(req)) {
						requisicoesParaEnviar.add(req);
					}
				}
				if (!requisicoesParaEnviar.isEmpty()) {
					service.imprimirEtiquetasDB(labSelecionado, requisicoesParaEnviar);
				}
			}
		}
	}

	private void validarlaboratorioSelecionado() {
		labSelecionado = (LaboratorioExterno) comboLaboratorio.getSelectedItem();
		if (labSelecionado != null) {
			// Both conditions must hold: the `enviarLoteWebservice` setting equal to "true" in any
			// letter case and protocol DBV2. Otherwise the user is warned and the selection is
			// cleared.
			String conf = StringUtil.getValor(labSelecionado.configuracao, "enviarLoteWebservice");

			if (!conf.equalsIgnoreCase("true") || !labSelecionado.protocolo.equals(Protocolo.DBV2)) {
				Funcoes.mensagem(this, "O Laboratório de apoio selecionado, não disponibiliza o processo de solicitação\n de impressão de etiquetas de Recoleta", JOptionPane.WARNING_MESSAGE);
				comboLaboratorio.setSelectedItem(null);
				ScreenUtil.requisitarFoco(comboLaboratorio);
			}
		}
	}

	private void pesquisarFilial() {
		Hashtable<Object, Object> filialSelecionada = Pesquisas.filial(getTopLevelAncestor(), false);
		if (filialSelecionada != null) {
			textFilial.setText(filialSelecionada.get("fil_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textFilial);
	}

	private void pesquisarRequisicao() {
		// The search is limited to the filial from `getCodFilial`, so an empty filial field falls
		// back to the default.
		Hashtable<Object, Object> requisicaoSelecionada = Pesquisas.requisicao(getTopLevelAncestor(), getCodFilial(), false, false, false);
		if (requisicaoSelecionada != null) {
			adicionarRequisicao(requisicaoSelecionada.get("req_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textRequisicao);
	}

	@SuppressWarnings("unchecked")
	private void adicionarRequisicao(String codRequisicao) {
		// Validation runs first. The service may return several requisition rows, and each one
		// whose exams for this laboratory are empty is skipped without a message.
		if (requisicaoValida(codRequisicao)) {
			ArrayList<Registro> registro = service.buscaDadosRequisicao(getCodFilial(), codRequisicao);
			for (Registro r : registro) {
				ArrayList<Registro> exames = service.getExamesRequisicao(r.getString("fil_codigo"), r.getString("req_codigo"), labSelecionado.codigoLab);
				if (!exames.isEmpty()) {
					// Filial and code are stored as integers, the patient name as text, and the
					// exam list in the hidden column 3.
					modeloRequisicoes.addLine(new Object[] { r.getInt("fil_codigo"), r.getInt("req_codigo"), r.getString("pac_nome"), exames });
				}
			}
		}
	}

	private boolean requisicaoValida(String codRequisicao) {
		// Rejects a code already present in the code column before any service call.
		if (modeloRequisicoes.localizar(COLUNA_REQUISICAO, codRequisicao) >= 0) {
			Funcoes.mensagem(this, String.format("A requisição \"%s\" já foi adicionada.", codRequisicao), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		HashMap<String, Boolean> requisicaoValida = service.validarRequisicao(getCodFilial(), codRequisicao, labSelecionado.codigoLab);

		// The map pairs a message with a pass flag; the first failing entry's message is shown,
		// the field is cleared, and the requisition is rejected.
		for (Map.Entry<String, Boolean> requisicao : requisicaoValida.entrySet()) {
			if (!requisicao.getValue()) {
				Funcoes.mensagem(this, requisicao.getKey(), JOptionPane.WARNING_MESSAGE);
				textRequisicao.setText("");
				ScreenUtil.requisitarFoco(textRequisicao);
				return false;
			}
		}
		return true;
	}

	private String getCodFilial() {
		// Retorna o código da filial digitada no texto ou a filial padrão
		return Funcoes.textoVazio(textFilial.getText()) ? Variaveis.filialPadrao : textFilial.getText();
	}

	/**
	 * Clears the laboratory and all lists, then re-enables the combo by resetting `status`.
	 */
	private void novo() {
		limpaCampos();
		status = 2;
		controlaCampos();

		ScreenUtil.requisitarFoco(comboLaboratorio);
	}

	private void fechar() {
		// Empties the parent container, which also removes this panel, before hiding it.
		if (getParent() != null) {
			getParent().removeAll();
		}
		setVisible(false);
	}

	private void controlaCampos() {

		comboLaboratorio.setEnabled(status == 2);
		// Filial and requisition inputs and their search buttons are usable only while a
		// laboratory is selected.
		textFilial.setEnabled(comboLaboratorio.getSelectedItem() != null);
		textRequisicao.setEnabled(comboLaboratorio.getSelectedItem() != null);
		// Printing is enabled only when at least one requisition is listed.
		buttonImprimirRecoleta.setEnabled(tableRequisicoes.getRowCount() > 0);
		buttonFilial.setEnabled(comboLaboratorio.getSelectedItem() != null);
		buttonRequisicao.setEnabled(comboLaboratorio.getSelectedItem() != null);
	}

	private void limpaCampos() {
		comboLaboratorio.setSelectedItem(null);
		textRequisicao.setText("");
		modeloRequisicoes.clear();
		modeloExames.clear();
		modeloOutrosExames.clear();
	}

	/**
	 * Unlike `limpaCampos`, this keeps the laboratory and filial so another batch can be entered
	 * for the same laboratory.
	 */
	private void limpaTela() {
		modeloRequisicoes.clear();
		modeloExames.clear();
		modeloOutrosExames.clear();
		textRequisicao.setText("");
		textRequisicao.grabFocus();
		buttonImprimirRecoleta.setEnabled(false);
	}

	private void atualizarModeloRequisicoes() {
		// Notifies the table after rows change and enables "Novo" only while rows remain.
		modeloRequisicoes.fireTableDataChanged();
		buttonNovo.setEnabled(modeloRequisicoes.getRowCount() > 0);
	}
}
