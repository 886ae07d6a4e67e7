/*
 * Modal dialog with two setups, chosen by constructor. The three-argument constructors call
 * iniciar to build a free-text reason editor with an optional apply-to-all check box. The
 * two-argument constructors call montaTela to build a table of exams with incorrect-preparation
 * records, where the last column is a check box. In the table setup, callers set filial and
 * requisição, then call setCodigoMaterial with carregaExames true so carregaRegistros fills the
 * table from MotivoPrepIncorretoService. OK stays enabled only while some row is marked, and
 * acaoOk appends the marked exam codes to codigoExame for getCodExame.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.recepcao.MotivoPrepIncorretoVO;
import evtevex.service.recepcao.MotivoPrepIncorretoService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class SolicitarMotivoPrepIncorreto extends AbstractDialogoOKCancelar
		implements ActionListener {
	private final JButton btnSelecionaTodos = ComponenteFactory.novoJButton(
			"Selecionar todos", 'S', this);
	private final JButton btnDesmarcaTodos = ComponenteFactory.novoJButton(
			"Desmarcar Todos", 'D', this);
	private final JPanel panelCentral = new JPanel(new GridBagLayout());

	/**
	 * COLUNA_CHECK_MOTIVO equals the literal 4 used elsewhere for the check column, so reordering
	 * columns means changing both the constant and those literals.
	 */
	private final int COLUNA_CODIGO_EXAME = 0;
	private final int COLUNA_MATERIAL = 1;
	private final int COLUNA_MOTIVO = 2;
	private final int COLUNA_USUARIO = 3;
	private final int COLUNA_CHECK_MOTIVO = 4;
	private final int COLUNA_EXAME_SELECIONADO = 5;
	private CheckBoxRender render = new CheckBoxRender();
	/**
	 * Starts empty and grows when acaoOk appends the codes of marked rows; getCodExame returns it.
	 */
	private String[] codigoExame = new String[0];
	private String codigoFilial;
	private String codigoRequisicao;
	private int codigoMaterial;
	/**
	 * Set only by the three-argument constructors before iniciar runs, where it decides whether
	 * the apply-to-all check box is added along with 20 extra pixels of height.
	 */
	private boolean permitirMarcarTodos = false;
	/**
	 * Set true by montaTela; acaoOk collects the marked rows once while it is true, then clears
	 * it, so later OK presses skip the collection.
	 */
	private boolean validaPanelMotivo = false;
	/**
	 * When false, Cancel in actionPerformed does nothing; no code here changes it from true.
	 */
	private boolean usuarioPodeCancelar = true;
	private boolean cancelado = false;
	private static String titulo = "Exames com registro de Preparo incorreto";
	private static String descricao = "Selecione os exames com o mesmo material que terão o registro de preparo incorreto removido:";
	/**
	 * One width per model column, in the same order as the header names.
	 */
	private static int tamanhoColunasModeloMotivos[] = { 80, 80, 0, 90, 20 };
	/**
	 * Row indexes of marked rows, appended by acaoOk and passed to validaExamesPrepIncorreto.
	 */
	private int linhas[] = new int[0];
	/**
	 * Only column 4 is editable, and it reports Boolean so the table draws it with CheckBoxRender;
	 * the other four columns are read-only.
	 */
	private ModeloGridTable modeloMotivos = new ModeloGridTable(new String[] {
			"Código", "Material", "Motivo preparo incorreto", "Usuário", "#" }) {
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 4) {
				return Boolean.class;
			}
			return super.getColumnClass(columnIndex);
		}

		public boolean isCellEditable(int row, int columnIndex) {
			return columnIndex == 4;
		}
	};

	JTable tableMotivos = ComponenteFactory.novoJTable(modeloMotivos,
			tamanhoColunasModeloMotivos);

	JScrollPane scrollMotivos = new JScrollPane(tableMotivos);
	JLabel labelDescricao = new JLabel(descricao);
	JTextArea textMotivo = new JTextArea(new TTextAreaDocument(100));
	JCheckBox checkUsarparaTodos = new JCheckBox(
			"Aplicar motivo para exames com mesmo material");

	/**
	 * Returns null when owner is neither a Dialog nor a Frame, so callers must check the result;
	 * the flag becomes permitirMarcarTodos.
	 */
	public static SolicitarMotivoPrepIncorreto novaInstancia(Object owner,
			boolean variasRecoletas) {
		if (owner instanceof Dialog) {
			return new SolicitarMotivoPrepIncorreto((Dialog) owner,
					"Motivo de preparo incorreto", variasRecoletas);
		} else if (owner instanceof Frame) {
			return new SolicitarMotivoPrepIncorreto((Frame) owner,
					"Motivo de preparo incorreto", variasRecoletas);
		}
		return null;
	}

	/**
	 * Builds the table setup through the two-argument constructors and returns null for any other
	 * owner type.
	 */
	public static SolicitarMotivoPrepIncorreto novaInstancia(Object owner) {
		if (owner instanceof Dialog) {
			return new SolicitarMotivoPrepIncorreto((Dialog) owner, titulo);
		} else if (owner instanceof Frame) {
			return new SolicitarMotivoPrepIncorreto((Frame) owner, titulo);
		}
		return null;
	}

	public SolicitarMotivoPrepIncorreto(Dialog owner, String titulo,
			boolean permitirMarcarTodos) {
		super(owner, titulo);
		setLocationRelativeTo(owner);
		this.permitirMarcarTodos = permitirMarcarTodos;
		iniciar();
	}

	public SolicitarMotivoPrepIncorreto(Frame owner, String titulo,
			boolean permitirMarcarTodos) {
		super(owner, titulo);
		setLocationRelativeTo(owner);
		this.permitirMarcarTodos = permitirMarcarTodos;
		iniciar();
	}

	/**
	 * 
	 * @param pai
	 *            Um Dialog que é pai desta janela de diálogo.
	 * @param titulo
	 *            O título da janela de diálogo.
	 */
	public SolicitarMotivoPrepIncorreto(Dialog pai, String titulo) {
		super(pai, titulo);
		// Chama método para montar a tela.
		montaTela();
	}

	/**
	 * 
	 * @param pai
	 *            Um Frame que é pai desta janela de diálogo.
	 * @param titulo
	 *            O título da janela de diálogo.
	 */
	public SolicitarMotivoPrepIncorreto(Frame pai, String titulo) {
		super(pai, titulo);
		// Chama método para montar a tela.
		montaTela();
	}

	/**
	 * Replaces the central panel's layout with BorderLayout, with the description label on top and
	 * the scrolled table in the centre, and puts the select and deselect buttons in the left
	 * button panel.
	 */
	private void montaTela() {
		getPanelCentral().setLayout(new BorderLayout());
		setSize(new Dimension(700, 250));
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png")
				.getImage());
		validaPanelMotivo = true;
		tableMotivos.setDefaultRenderer(Boolean.class, render);
		modeloMotivos.setColumnSize(tamanhoColunasModeloMotivos, tableMotivos);
		// Any model change, including ticking a cell, re-runs validarBotaoOK so the OK button
		// follows the marks.
		modeloMotivos.addTableModelListener(e -> validarBotaoOK());
		tableMotivos.repaint();
		panelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weightx = 1.0;
		c.weighty = 1;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		// gridy starts at GridBagConstraints.RELATIVE, which is -1, so the increment places the
		// scroll pane at row 0.
		c.gridy++;
		// The small preferred and minimum sizes leave the sizing to the weights, so the table
		// fills the space the 700x250 window leaves after the label and buttons.
		scrollMotivos.setPreferredSize(new Dimension(150, 20));
		scrollMotivos.setMinimumSize(new Dimension(150, 20));
		panelCentral.add(scrollMotivos, c);
		getPanelBotoesEsquerda().add(btnSelecionaTodos);
		getPanelBotoesEsquerda().add(btnDesmarcaTodos);
		getPanelCentral().add(panelCentral, BorderLayout.CENTER);
		getPanelCentral().add(labelDescricao, BorderLayout.NORTH);
		ScreenUtil.centralizar(this);
		// Toggles the check column of the selected row only when the click count is zero, then
		// re-runs validarBotaoOK on every click.
		tableMotivos.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 0) {
					Boolean isMarcado = (Boolean) modeloMotivos.getValueAt(
							tableMotivos.getSelectedRow(), 4);
					if (isMarcado) {
						modeloMotivos.setValueAt(false,
								tableMotivos.getSelectedRow(), 4);
					} else {
						modeloMotivos.setValueAt(true,
								tableMotivos.getSelectedRow(), 4);
					}
					modeloMotivos.fireTableCellUpdated(
							tableMotivos.getSelectedRow(), 4);
				}
				validarBotaoOK();
			}
		});
	}

	/**
	 * OK is enabled if at least one row has true in column 4; an empty table leaves it disabled.
	 */
	private void validarBotaoOK() {
		boolean botaoOkAtivo = false;
		for (int i = 0; i < modeloMotivos.getRowCount(); i++) {
			if ((Boolean) modeloMotivos.getValueAt(i, 4)) {
				botaoOkAtivo = true;
			}
		}
		buttonOK.setEnabled(botaoOkAtivo);
	}

	private void iniciar() {
		getBotaoCancelar().setVisible(true);
		// Stops the window close control from disposing the dialog by default, so it is meant to
		// close through the OK and Cancel paths in actionPerformed.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setUsuarioPodeCancelar(true);
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		panel.add(ComponenteFactory.novoJLabel("Motivo", 'M', null, textMotivo),
				c);
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 1;
		c.weighty = 1.0;
		c.weightx = 1.0;
		panel.add(new JScrollPane(textMotivo), c);
		if (permitirMarcarTodos) {
			c.fill = GridBagConstraints.NONE;
			c.gridy = 2;
			c.weighty = 0.0;
			c.weightx = 0.0;
			panel.add(checkUsarparaTodos, c);
		}

		// Height is 200 plus 20 when the check box row exists, giving 350x200 or 350x220.
		setSize(new Dimension(350, 200 + (permitirMarcarTodos ? 20 : 0)));
		ScreenUtil.centralizar(this);
		setModal(true);
		ScreenUtil.requisitarFoco(textMotivo);
	}

	/**
	 * Loads only when both filial and requisição are non-empty; otherwise the table is left as it
	 * was. On SQLException the error is shown, the empty array goes on to
	 * addItemMotivoPrepIncorreto, and the table ends up cleared.
	 */
	private void carregaRegistros(String codExameSelecionado) {
		if (!Funcoes.textoVazio(codigoFilial)
				&& !Funcoes.textoVazio(codigoRequisicao)) {
			modeloMotivos.clear();
			MotivoPrepIncorretoVO motivoPrepIncorretoVO[] = new MotivoPrepIncorretoVO[0];
			try {
				motivoPrepIncorretoVO = new MotivoPrepIncorretoService()
						.buscarMotivoPrepIncorreto(codigoFilial,
								codigoRequisicao, codigoMaterial,
								codExameSelecionado);
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(
						this,
						"Erro ao carregar os dados dos motivos de preparo incorreto.\n"
								+ e.getMessage(), e.getStackTrace());
			}
			addItemMotivoPrepIncorreto(motivoPrepIncorretoVO);
		}
	}

	/**
	 * Appends one row per VO without clearing first. The fifth value, isExameSelecionado, seeds
	 * the check box, so preselected exams start marked.
	 */
	public void addItemMotivoPrepIncorreto(
			MotivoPrepIncorretoVO[] motivoPrepIncorretoVO) {
		for (MotivoPrepIncorretoVO motivoPrepVO : motivoPrepIncorretoVO) {
			modeloMotivos.addLine(new Object[] { motivoPrepVO.getCodigoExame(),
					motivoPrepVO.getMaterialExame(), motivoPrepVO.getMotivo(),
					motivoPrepVO.getCodigoUsuario(), motivoPrepVO.isExameSelecionado() });
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == btnSelecionaTodos) {
			marcarDesmarcarTodos(true);
		} else if (o == btnDesmarcaTodos) {
			marcarDesmarcarTodos(false);
		} else if (o == buttonOK || o == buttonCancelar) {
			// ok records which button was pressed. Cancel disposes only while usuarioPodeCancelar
			// is true, and OK disposes only when acaoOk returns true.
			ok = o == buttonOK;
			if (!ok && usuarioPodeCancelar) {
				cancelado = true;
				acaoCancelar();
				dispose();
			} else if (ok && acaoOk()) {
				dispose();
			}
		}
	}

	@Override
	public boolean acaoOk() {

		// Text setup: when the table step is not pending and the text area is editable, an empty
		// reason blocks OK with a warning and leaves ok false.
		if ((!validaPanelMotivo && textMotivo.isEditable())) {
			if (!Funcoes.textoVazio(textMotivo.getText())) {
				return true;
			} else {
				ok = false;
				Funcoes.mensagem(this, "O motivo deve ser informado",
						JOptionPane.WARNING_MESSAGE);
				return ok;
			}
		} else {
			// Na tela de seleção, guarda os exames marcados na tabela
			if (validaPanelMotivo) {
				// Each cell is read through toString and Boolean.valueOf; for example, rows 0 and
				// 2 marked give linhas = {0, 2}.
				for (int i = 0; i < tableMotivos.getRowCount(); i++) {
					if (Boolean.TRUE.equals(Boolean.valueOf(modeloMotivos
							.getValueAt(i, COLUNA_CHECK_MOTIVO).toString()))) {
						linhas = ArraysUtil.concatenar(linhas,
								new int[] { i });
					}
				}
				// Locking the text area and clearing validaPanelMotivo make any later acaoOk skip
				// both branches and return true.
				textMotivo.setEditable(false);
				validaExamesPrepIncorreto(linhas);
				validaPanelMotivo = false;
			}
		}
		return true;
	}

	/**
	 * Appends the column 0 code of each given row to the current codigoExame. For example, {"A"}
	 * with rows holding "B" and "D" gives {"A","B","D"}. toArray allocates a new array whenever
	 * rows were added, because the list is then longer than the old array.
	 */
	public void validaExamesPrepIncorreto(int[] linhas) {
		List<String> i = new ArrayList<String>(Arrays.asList(codigoExame));
		for (int linha : linhas) {
			String exame = String.valueOf(modeloMotivos.getValueAt(linha,
					COLUNA_CODIGO_EXAME));
			i.add(exame);
		}
		codigoExame = i.toArray(codigoExame);
		setCodExame(codigoExame);
	}

	/**
	 * Writes through the table's model and then fires a full refresh. That event also reaches the
	 * listener added in montaTela, so validarBotaoOK can run twice.
	 */
	public void marcarDesmarcarTodos(boolean valor) {
		TableModel model = tableMotivos.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			model.setValueAt(new Boolean(valor), i, 4);
		}
		modeloMotivos.fireTableDataChanged();
		validarBotaoOK();
	}

	/**
	 * Draws Boolean cells as a centred check box. For column 4 it always uses the table background
	 * and stays enabled, so row selection does not tint the check cell.
	 */
	public class CheckBoxRender extends JCheckBox implements TableCellRenderer {

		CheckBoxRender() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			UIManager.getColor("Table.selectionBackground");

			setSelected((value != null && ((Boolean) value).booleanValue()));

			if (column == 4) {
				setEnabled(true);
				setBackground(table.getBackground());
			} else {
				if (isSelected) {
					setBackground(table.getSelectionBackground());
				} else {
					setBackground(table.getBackground());
					setEnabled(true);
				}
				setSelected((value != null && ((Boolean) value).booleanValue()));
			}
			return this;
		}
	}

	public String getDescricaoMotivo() {
		return textMotivo.getText();
	}

	public void setDescricaoMotivo(String motivo) {
		textMotivo.setText(motivo);
	}

	public boolean isReplicarParaTodos() {
		return checkUsarparaTodos.isSelected();
	}

	/**
	 * Only true has an effect: it locks the text area and hides the check box, while false leaves
	 * both as they are.
	 */
	public void setBloquearEdicao(boolean b) {
		if (b) {
			textMotivo.setEditable(false);
			checkUsarparaTodos.setVisible(false);
		}
	}

	/**
	 * @return the codigoFilial
	 */
	public String getCodigoFilial() {
		return codigoFilial;
	}

	/**
	 * @param codigoFilial
	 *            the codigoFilial to set
	 */
	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	/**
	 * @return the codigoRequisicao
	 */
	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}

	/**
	 * @param codigoRequisicao
	 *            the codigoRequisicao to set
	 */
	public void setCodigoRequisicao(String codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}

	/**
	 * @return the codigoMaterial
	 */
	public int getCodigoMaterial() {
		return codigoMaterial;
	}

	/**
	 * @param codigoMaterial
	 *            the codigoMaterial to set
	 */
	public void setCodigoMaterial(int codigoMaterial, boolean carregaExames,
			String codExameSelecionado) {
		// Set filial and requisição first. With carregaExames true, carregaRegistros reloads the
		// table for this material and passes codExameSelecionado to the service, and it skips the
		// load if either code is empty.
		this.codigoMaterial = codigoMaterial;
		if (carregaExames)
			carregaRegistros(codExameSelecionado);
	}

	public String[] getCodExame() {
		return codigoExame;
	}

	/**
	 * Replaces the array that acaoOk later appends marked exam codes to.
	 */
	public void setCodExame(String[] string) {
		codigoExame = string;
	}
}
