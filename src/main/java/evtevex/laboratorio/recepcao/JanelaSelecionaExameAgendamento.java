/*
 * Shows the exams of one requisition, loaded through RequisicaoService, as table rows with a
 * checkbox each, and returns the checked ones when OK is pressed. Each exam that is not marked
 * excluded becomes a row, regular exams first and then multiguia ones. Rows whose situation is
 * Entregue, Conferido, Lançado or Impresso cannot be checked. The model, the renderer, the editor
 * and the space-key handler all use exameComResultado for this test, so they agree. Callers build
 * the dialog through novaInstancia and read getExameSelecionado after it closes.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class JanelaSelecionaExameAgendamento extends AbstractDialogoOKCancelar
		implements ActionListener {
	// Botões
	private final JButton btnSelecionaTodos = ComponenteFactory
			.novoJButton("Selecionar todos", 'S', this);

	// Both buttons pass this dialog as their listener, so actionPerformed handles them along with
	// OK and Cancelar.
	private final JButton btnDesmarcaTodos = ComponenteFactory
			.novoJButton("Desmarcar Todos", 'D', this);

	// Column indexes into modeloExames. They must follow the order of the header array: index 5
	// holds the Boolean checkbox and index 6 holds the row's ExameRequisicaoVO, sized to 1 pixel
	// wide.
	private final int COLUNA_CODIGO = 0;
	private final int COLUNA_MATERIAL = 1;
	private final int COLUNA_EXAME = 2;
	private final int COLUNA_CODIGO_REQUISICAO = 3;
	private final int COLUNA_SITUACAO = 4;
	private final int COLUNA_EXAME_MARCADO = 5;
	private final int COLUNA_EXAME_SELECIONADO = 6;
	
	// Registered in montaTela as the table's default renderer for Boolean cells.
	private CheckBoxRenderer render = new CheckBoxRenderer();

	// Compared case-insensitively against the trimmed situation text of a row; a row in any of
	// these four states counts as having a result and stays unchecked.
	private final String SITUACAO_CONFERIDO = "Conferido";
	private final String SITUACAO_LANCADO = "Lançado";
	private final String SITUACAO_ENTREGUE = "Entregue";
	private final String SITUACAO_IMPRESSO = "Impresso";

	private final JPanel panelCentral = new JPanel(new GridBagLayout());
	private PanelAgendamento agendaEdicao = null;
	// Filled by the OK handler from the checked rows, in table order.
	private ArrayList<ExameRequisicaoVO> exameSelecionado = new ArrayList<ExameRequisicaoVO>();
	
	// Model whose checkbox column reports Boolean, so the Boolean renderer applies to it. That
	// column is the only editable one, and only on rows without a result.
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] {
			"Código", "Material", "Exame", "Requisição", "Situação", "#", "" }) {

		@SuppressWarnings("rawtypes")
		public Class getColumnClass(int col) {
			if (col == COLUNA_EXAME_MARCADO)
				return Boolean.class;
			else
				return super.getColumnClass(col);
		}

		public boolean isCellEditable(int linha, int coluna) {

			if (!celulaEhEditavel(coluna))
				return false;

			// se estiver com resultado não pode atualizar a célula.
			if (coluna == COLUNA_EXAME_MARCADO && exameComResultado(linha)) {
				return false;
			}

			return true;
		}

		/**
		 * Método responsável por definir quais colunas são editáveis, ainda
		 * analisará outra regra para saber se a coluna é editável.
		 * 
		 * @param coluna
		 * @return
		 */
		private boolean celulaEhEditavel(int coluna) {

			// Every column except COLUNA_EXAME_MARCADO is listed here, so this method returns true
			// only for the checkbox column.
			Integer[] colunasDesabilitadas = new Integer[] { COLUNA_CODIGO,
					COLUNA_CODIGO_REQUISICAO, COLUNA_EXAME,
					COLUNA_EXAME_SELECIONADO, COLUNA_MATERIAL, COLUNA_SITUACAO };

			for (Integer col : colunasDesabilitadas) {
				if (col == coluna) {
					return false;
				}
			}

			return true;
		}
	};

	// These widths are set again by the setColumnSize call in montaTela.
	JTable tableExames = ComponenteFactory.novoJTable(modeloExames, new int[] {
			70, 70, 260, 75, 75, 85, 1 });

	JScrollPane scrollExames = new JScrollPane(tableExames);

	@SuppressWarnings("unused")
	private HashMap<ExameMatColetaVO, Integer> listaExames = null;

	@SuppressWarnings("unused")
	private boolean isOK = false;

	private RequisicaoService requisicaoService = new RequisicaoService();

	// Chooses the constructor that matches the owner's window type. It returns null when pai is
	// neither a Frame nor a Dialog, null included.
	public static JanelaSelecionaExameAgendamento novaInstancia(Object pai,
			RequisicaoVO requisicao) {
		
		if (pai instanceof Frame)
			return new JanelaSelecionaExameAgendamento((Frame) pai, "Selecionar Exames", requisicao);
		if (pai instanceof Dialog)
			return new JanelaSelecionaExameAgendamento((Dialog) pai,
					"Selecionar Exames", requisicao);

		return null;
	}

	// Builds the screen and queries the requisition during construction, so the rows are already
	// loaded when the constructor returns.
	public JanelaSelecionaExameAgendamento(Frame pai, String titulo, RequisicaoVO requisicao) {
		super(pai, titulo);
		montaTela(requisicao);
	}

	public JanelaSelecionaExameAgendamento(Dialog pDialog, String titulo, RequisicaoVO requisicao) {
		super(pDialog, titulo);
		montaTela(requisicao);
	}

	/**
	 * Monta a tela com os componentes.
	 */
	private void montaTela(RequisicaoVO requisicao) {
		getPanelCentral().setLayout(new BorderLayout());
		setSize(new Dimension(595, 350));
		setResizable(false);
		// The title-bar close button does not dispose the dialog by itself.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Applies to every cell whose column class is Boolean, which includes the checkbox column
		// through getColumnClass.
		tableExames.setDefaultRenderer(java.lang.Boolean.class, render);

		modeloExames.setColumnSize(new int[] { 70, 70, 250, 70, 90, 36, 1 },
				tableExames);

		tableExames.repaint();

		panelCentral.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;

		// gridy starts at GridBagConstraints.RELATIVE (-1), so the increment puts the scroll pane
		// in row 0.
		c.gridy++;
		// The small preferred and minimum sizes let the weights and BOTH fill stretch the scroll
		// pane over the panel, instead of the pane setting the dialog's size.
		scrollExames.setPreferredSize(new Dimension(150, 20));
		scrollExames.setMinimumSize(new Dimension(150, 20));
		panelCentral.add(scrollExames, c);

		// Adiciona novos botões da tela de edição para a seleção dos exames.

		getPanelBotoesEsquerda().add(btnSelecionaTodos);
		getPanelBotoesEsquerda().add(btnDesmarcaTodos);

		getPanelCentral().add(panelCentral, BorderLayout.CENTER);

		ScreenUtil.centralizar(this);

		// Rows are loaded only after the components exist. A null requisition or a failed query
		// leaves the table empty.
		adicionarExameRequisicaoAoModelo(requisicao);
		
		tableExames.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 0) {
					Boolean isMarcado = (Boolean) modeloExames.getValueAt(
							tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);

					if (isMarcado) {
						modeloExames.setValueAt(false,
								tableExames.getSelectedRow(),
								COLUNA_EXAME_MARCADO);
					} else {
						modeloExames.setValueAt(true,
								tableExames.getSelectedRow(),
								COLUNA_EXAME_MARCADO);
					}

					modeloExames.fireTableCellUpdated(
							tableExames.getSelectedRow(), COLUNA_EXAME_MARCADO);
				}
			}
		});

		// The space key toggles the checkbox of the selected row.
		tableExames.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					int linhaSelecionada = tableExames.getSelectedRow();
					
					// Key handling does not go through isCellEditable, so rows that have a result
					// are rejected here explicitly.
					if(exameComResultado(linhaSelecionada)) return;

					Boolean isMarcado = (Boolean) modeloExames.getValueAt(
							linhaSelecionada, COLUNA_EXAME_MARCADO);

					if (isMarcado) {
						modeloExames.setValueAt(false, linhaSelecionada,
								COLUNA_EXAME_MARCADO);
					} else {
						modeloExames.setValueAt(true, linhaSelecionada,
								COLUNA_EXAME_MARCADO);
					}

					// Tells the table the cell changed, so the renderer repaints it with the new
					// value.
					modeloExames.fireTableCellUpdated(linhaSelecionada,
							COLUNA_EXAME_MARCADO);

				}
			}
		});
	}

	// Checks the row's situation text against the four result states. For example, a row added
	// with situation "Lançado" returns true, so its checkbox is drawn disabled and neither editing
	// nor the space key can change it.
	private boolean exameComResultado(int row) {
		return modeloExames.getValueAt(row, COLUNA_SITUACAO).toString()
				.equalsIgnoreCase(SITUACAO_ENTREGUE)
				|| modeloExames.getValueAt(row, COLUNA_SITUACAO).toString()
						.equalsIgnoreCase(SITUACAO_CONFERIDO)
				|| modeloExames.getValueAt(row, COLUNA_SITUACAO).toString()
						.equalsIgnoreCase(SITUACAO_LANCADO)
				|| modeloExames.getValueAt(row, COLUNA_SITUACAO).toString()
						.equalsIgnoreCase(SITUACAO_IMPRESSO);
	}

	/**
	 * Adiciona um ou mais exames ao modelo da grid selecionada.
	 * 
	 * @param requisicao
	 */
	private void adicionarExameRequisicaoAoModelo(RequisicaoVO requisicao) {

		// A null requisition adds no rows.
		if (requisicao != null) {
			RequisicaoBean requisicaoBean =  buscarRequisicaoBean(requisicao);
			// buscarRequisicaoBean has already shown an error message when it returns null, so
			// this method just stops.
			if (requisicaoBean == null)
				return;
			List<ExameRequisicaoVO> exames = requisicaoBean.getExames();
			// Regular exams are added before multiguia ones, so they come first in the table.
			adicionarExamesModelo(exames);

			adicionarExamesMultiguiaModelo(requisicaoBean.getExamesMultiguia());
		}
	}

	private void adicionarExamesMultiguiaModelo(List<ExameRequisicaoVO> examesMultiguia) {
		if(examesMultiguia != null){
			for (ExameRequisicaoVO exameRequiMultGuia : examesMultiguia) {
				// Exams marked excluded are left out, as in adicionarExamesModelo.
				if(!exameRequiMultGuia.getExcluido()) {
					addLinhaModeloExameReq(exameRequiMultGuia);
				}
			}
		}
	}

	private void adicionarExamesModelo(List<ExameRequisicaoVO> exames) {
		for (ExameRequisicaoVO exameRequisicaoVO : exames) {
			if (!exameRequisicaoVO.getExcluido()) {
				addLinhaModeloExameReq(exameRequisicaoVO);
			}
		}
	}

	private RequisicaoBean buscarRequisicaoBean(RequisicaoVO requisicao) {
		RequisicaoBean requisicaoBean = null;
		
		// Any exception while building the key or querying is reported to the user as an error
		// message, and the method then returns null.
		try {
			Map<String, Object> chaves = criarChaveRequisicaoBean(requisicao);	
			requisicaoBean = consultarRequisicaoBean(chaves);
		} catch (Exception e) {
			Funcoes.mensagem(getPanelCentral(), "Não foi possível buscar requisição", Funcoes.MENSAGEM_ERRO);
		}
		
		return requisicaoBean;
	}

	private RequisicaoBean consultarRequisicaoBean(Map<String, Object> chaves) throws ThreadDaoException {
		// The session flag is set around getBean and cleared in finally, so it is reset even when
		// the query throws.
		Conexao.setSessaoConexao(true);
		try {
			return (RequisicaoBean) requisicaoService.getBean(chaves);
		} finally {
			Conexao.setSessaoConexao(false);
		}
	}

	// The requisition is looked up by the filial code and the requisition code, stored under
	// fil_codigo and req_codigo.
	private Map<String, Object> criarChaveRequisicaoBean(RequisicaoVO requisicao) {
		Map<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", requisicao.getFilial().getCodigo());
		chaves.put("req_codigo", requisicao.getCodigo());

		return chaves;
	}

	/**
	 * Adiciona uma linha ao modelo com as informações de um exameRequisicao.
	 * 
	 * @param exameRequisicaoVO
	 */
	private void addLinhaModeloExameReq(ExameRequisicaoVO exameRequisicaoVO) {
		// Builds one row. The situation is found by using obterSituacaoRegistroExameReq as an
		// index into the obterSituacaoExameRequisicao array, then trimmed so the equalsIgnoreCase
		// checks match. The checkbox starts unchecked, and the VO goes in the last column for the
		// OK handler.
		String codigoExame = exameRequisicaoVO.getExame().getCodigo();
		String codigoAbreveatura = exameRequisicaoVO.getMaterial()
				.getAbreviatura();
		String descricaoExame = exameRequisicaoVO.getExame().getDescricao();
		String codigoRequisicao = exameRequisicaoVO.getRequisicao().toString();
		String situacao = Funcoes.obterSituacaoExameRequisicao()[Funcoes
				.obterSituacaoRegistroExameReq(exameRequisicaoVO.getSituacao())];

		modeloExames.addLine(new Object[] { codigoExame, codigoAbreveatura,
				descricaoExame, codigoRequisicao, situacao.trim(), false,
				exameRequisicaoVO });

	}

	// Returns the model lines whose "Sel" entry equals true, in row order.
	public List<HashMap<String, Object>> getExameSelecionados() {
		ArrayList<HashMap<String, Object>> sel = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hash;

		for (int i = 0; i < modeloExames.getRowCount(); i++) {
			hash = modeloExames.getLine(i);
			if (hash.get("Sel").equals(true)) {
				sel.add(hash);
			}
		}

		return sel;
	}

	/**
	 * Método responsável por realizar que se nescessite realizar após cada
	 * click.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		// Select-all and clear-all share one loop; marcar is true only for the select-all button.
		// The four-state test repeats exameComResultado, so rows with a result keep their current
		// value.
		if (o == btnSelecionaTodos || o == btnDesmarcaTodos) {
			boolean marcar = o == btnSelecionaTodos;

			for (int i = 0; i < modeloExames.getRowCount(); i++) {
				if (!modeloExames.getValueAt(i, COLUNA_SITUACAO).toString()
						.equalsIgnoreCase(SITUACAO_ENTREGUE)
						&& !modeloExames.getValueAt(i, COLUNA_SITUACAO)
								.toString().equalsIgnoreCase(SITUACAO_CONFERIDO)
						&& !modeloExames.getValueAt(i, COLUNA_SITUACAO)
								.toString().equalsIgnoreCase(SITUACAO_LANCADO)
						&& !modeloExames.getValueAt(i, COLUNA_SITUACAO)
								.toString().equalsIgnoreCase(SITUACAO_IMPRESSO)) {
					modeloExames.setValueAt(marcar, i, COLUNA_EXAME_MARCADO);
				}
			}
			// Repaints every row at once, since many checkbox cells may have changed.
			modeloExames.fireTableDataChanged();
		}

		if (o == getBotaoOK()) {
			for (int i = 0; i < modeloExames.getRowCount(); i++) {

				// The null and instanceof checks keep the Boolean cast from failing on a cell that
				// does not hold a Boolean.
				if (modeloExames.getValueAt(i, COLUNA_EXAME_MARCADO) != null) {
					if (modeloExames.getValueAt(i, COLUNA_EXAME_MARCADO) instanceof Boolean) {
						Boolean b = new Boolean(((Boolean) modeloExames
								.getValueAt(i, COLUNA_EXAME_MARCADO))
								.booleanValue());
						if (b) {
							ExameRequisicaoVO ex = (ExameRequisicaoVO) modeloExames
									.getValueAt(i, COLUNA_EXAME_SELECIONADO);
							exameSelecionado.add(ex);
						}
					}
				}
			}

			// When no row is checked, the dialog stays open and ok stays false.
			if (exameSelecionado.isEmpty())
				return;
			else {
				// ok is set before dispose so the caller can tell a confirmed close from a cancel.
				ok = true;
				dispose();
			}

		} else if (o == buttonCancelar) {
			// Cancel closes the dialog only when isUsuarioPodeCancelar allows it.
			if (this.isUsuarioPodeCancelar()) {
				acaoCancelar();
				dispose();
			}
		}
	}
	
	// Returns the list the OK handler filled; it is empty until OK succeeds.
	public ArrayList<ExameRequisicaoVO> getExameSelecionado() {
		return exameSelecionado;
	}

	// Replaces the list that the OK handler appends to.
	public void setExameSelecionado(ArrayList<ExameRequisicaoVO> exameSelecionado) {
		this.exameSelecionado = exameSelecionado;
	}

	@Override
	protected JButton getBotaoCancelar() {
		return buttonCancelar;
	}

	// Renders the checkbox from the cell value, treating null as unchecked. In the checkbox
	// column, rows with a result are drawn disabled on the normal table background even when
	// selected. Other selected rows use the selection background.
	public class CheckBoxRenderer extends JCheckBox implements
			TableCellRenderer {

		CheckBoxRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			UIManager.getColor("Table.selectionBackground");

			this.setSelected((value != null && ((Boolean) value).booleanValue()));

			Boolean hasResultado = exameComResultado(row);

			if (column == COLUNA_EXAME_MARCADO && hasResultado) {
				setEnabled(false);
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

	// Checkbox editor that colours itself by the row's selection state and disables itself on rows
	// that have a result. It records the edited row in linha.
	class JCheckEditor extends DefaultCellEditor {
		JCheckBox check = null;
		int linha = -1;

		public JCheckEditor() {
			super(new JCheckBox());
			check = (JCheckBox) editorComponent;
			check.setOpaque(true);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int rowIndex, int vColIndex) {

			if (isSelected) {
				check.setForeground(table.getSelectionForeground());
				check.setBackground(table.getSelectionBackground());
			} else {
				check.setForeground(table.getForeground());
				check.setBackground(table.getBackground());
			}

			linha = rowIndex;

			Boolean hasResultado = exameComResultado(rowIndex);
			check.setEnabled(!hasResultado);

			return check;
		}
	}

}
