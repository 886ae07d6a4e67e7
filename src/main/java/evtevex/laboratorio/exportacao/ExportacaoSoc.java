/*
 * Swing screen that selects laboratory requisitions by filter and writes their exam results to a
 * semicolon-separated CSV file for SOC. Consultar runs consultarRequisicoes, which fills two
 * structures in step: the requisicoes list holds the full requisition row, and the model line at
 * the same index holds the code, the name, the company integration XML and the requisition's exam
 * list. Row selection and both renderers read those model values, and exportar walks the list and
 * the model by the same index, so Consultar must run before Exportar. gravarParametros and
 * carregarParametros save and restore the filter state and the configured codes as tagged text
 * under ULTIMO_FILTRO.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

public class ExportacaoSoc extends JPanel implements ActionListener {
	/**
	 * Module access code returned by getModuloAcesso; it is parsed from text when the class loads.
	 */
	private static final long ACESSO = Long.parseLong("0905000100");
	/**
	 * Both colors are shared by the table renderers and the legend swatches, so a change here
	 * keeps the screen and the legend in agreement.
	 */
	private final Color COR_SEM_RELACIONAMENTO = new Color(255, 91, 117);
	private final Color COR_SEM_EMPRESA = new Color(255, 168, 88);
	private TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataFin = new TTextField(0, TTextField.DATA);
	private JLabel labelDataIni = new JLabel("Data Inicial:");
	private JLabel labelDataFin = new JLabel("Data Final:");
	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
	private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'o', this, null, null);
	private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	private JPanel panelLegendas = new JPanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * The headers name two columns, but each line added in consultarRequisicoes carries four
	 * values: code, patient name, company integration XML at index 2 and the exam Registro list at
	 * index 3. The renderers, the selection listener and exportar read indexes 2 and 3 directly.
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Requisição", "Paciente" });
	private DefaultTableCellRenderer rendererExames = null;
	private DefaultTableCellRenderer rendererRequisicoes = null;
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, new int[] { 70, 0 });
	/**
	 * Lines added by the requisition selection listener carry a fifth value, the boolean
	 * "enviado", beyond the four headers.
	 */
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Mat.", "Exame", "Sit." });
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, new int[] { 50, 30, 0, 20 });
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
	private JScrollPane scrollExames = new JScrollPane(tableExames);
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemExame;
	/**
	 * Checked state is read only when consultarRequisicoes runs, so toggling it changes nothing
	 * until the next query.
	 */
	private JCheckBox itemRelacionamento;
	private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);
	/**
	 * SOC codes for the doctor, examiner and provider. They come from the configuration dialog or
	 * from saved parameters and are written into every exported line. null means not configured,
	 * and gravarParametros then omits the tag.
	 */
	private String auxMedico = null;
	private String auxExaminador = null;
	private String auxPrestador = null;
	/**
	 * Default divider position in pixels. carregarParametros may replace it with the saved value.
	 */
	private int posicaoDivisor = 350;

	/**
	 * Key of the user parameter that holds the last filter as text with a <filtro> root; the three
	 * names below are tag names inside it.
	 */
	private static final String ULTIMO_FILTRO = "ExportacaoSoc.ultimoFiltro";
	private static final String POSICAO_DIVISOR = "posicaoDivisor";
	private static final String CODIGO_MEDICO = "codigoMedico";
	private static final String CODIGO_EXAMINADOR = "codigoExaminador";
	private static final String CODIGO_PRESTADOR = "codigoPrestador";
	private static final String[] CARACTERES_PROIBIDOS = { ",", ";" };
	/**
	 * Column separator of the CSV. getValor also rewrites any occurrence of it inside a value, so
	 * a value can never add a column.
	 */
	private static final String DEL = ";";

	/**
	 * One Registro per query row, kept in the same order as the modeloRequisicoes lines.
	 * excluirRequisicao and the Novo button change both together because exportar pairs them by
	 * index.
	 */
	private ArrayList<Registro> requisicoes = new ArrayList<Registro>();

	private final int COLUNA_REQ_CODIGO = 0;
	private final int COLUNA_REQ_NOME = 1;
	private final int COLUNA_REQ_XML = 2;
	private final int COLUNA_REQ_RELACIONAMENTO = 3;

	private final int COLUNA_EXA_EXAME = 0;
	private final int COLUNA_EXA_ABREVIATURA = 1;
	private final int COLUNA_EXA_DESCRICAO = 2;
	private final int COLUNA_EXA_SITUACAO = 3;
	private final int COLUNA_EXA_ENVIADO = 4;

	/**
	 * The Delete key removes the selected requisition from the screen, after confirmation in
	 * excluirRequisicao.
	 */
	public ExportacaoSoc() {
		montaTela();
		tableRequisicoes.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1) {
					excluirRequisicao();
				}
			}
		});
	}

	private void montaTela() {
		setLayout(new BorderLayout());

		Funcoes.criaBarraDescricao(this, "Exportar SOC", "Exportação de resultados para sistema SOC", "integracao/export_result_soc.jpg");

		JPanel panelAux = new JPanel();
		panelAux.setLayout(new BorderLayout());
		add(panelAux, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panelAux.add(panel, BorderLayout.NORTH);
		panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
		panel.setLayout(new GridBagLayout());

		Dimension dim = new Dimension(175, 20);

		// Every lookup filter is limited to the default branch by its condition string. setDados
		// gives the table, its key and description columns, their titles and widths, and column 1
		// is used as the hint.
		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemColeta.setColunaHint(1);
		itemColeta.setPreferredSize(dim);
		itemColeta.setMinimumSize(dim);

		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize(dim);
		itemColeta.setMinimumSize(dim);

		itemRelacionamento = ComponenteFactory.novoJCheckBox("Apenas exames com relacionamento", this);

		itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
		itemExame.setDados("exames", new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemExame.setColunaHint(1);
		itemExame.setPreferredSize(dim);
		itemExame.setMinimumSize(dim);

		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemDestino.setColunaHint(1);
		itemDestino.setPreferredSize(dim);
		itemDestino.setMinimumSize(dim);

		textDataIni.setPreferredSize(new Dimension(100, 20));
		textDataIni.setMinimumSize(new Dimension(100, 20));
		buttonDataIni.setFocusable(false);
		buttonDataIni.setPreferredSize(new Dimension(20, 20));
		buttonDataIni.setMinimumSize(new Dimension(20, 20));

		textDataFin.setPreferredSize(new Dimension(100, 20));
		textDataFin.setMinimumSize(new Dimension(100, 20));
		buttonDataFin.setFocusable(false);
		buttonDataFin.setPreferredSize(new Dimension(20, 20));
		buttonDataFin.setMinimumSize(new Dimension(20, 20));

		splitCentral.setBorder(null);
		splitCentral.setDividerSize(3);
		splitCentral.setDividerLocation(posicaoDivisor);

		tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);
		// Rebuilds the exam table from the list stored at index 3 of the selected requisition
		// line. The table is cleared first, so clearing the selection or selecting a row without a
		// list leaves it empty.
		tableRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@SuppressWarnings("unchecked")
			public void valueChanged(ListSelectionEvent e) {
				try {
					modeloExames.clear();
					// The instanceof test also covers null, so a line without an exam list is
					// skipped rather than cast.
					if (tableRequisicoes.getSelectedRow() > -1 && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 3) != null
							&& modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 3) instanceof ArrayList) {
						ArrayList<Registro> exames = (ArrayList<Registro>)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 3);
						for (int i = 0; i < exames.size(); i++) {
							Registro r = exames.get(i);
							modeloExames.addLine( new Object[] { r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao"),
									r.getString("exr_situacao"), r.getBoolean("enviado") });
						}
					}
				}
				catch (Exception e1) {
					ErrorLogger.mostraMensagem(ExportacaoSoc.this, e1.getMessage(), e1.getStackTrace());
				}
			}
		});

		// Exam renderer: it repeats the default selection and focus coloring, then paints the row
		// red when the matching exam of the selected requisition has no relationship XML or no soc
		// tag in it. Matching is by exam code only, against column 0 of the row being painted. For
		// example, for an exam whose xml is empty, the row is red when unselected and darkened by
		// 25 when selected.
		rendererExames = new DefaultTableCellRenderer() {
			@SuppressWarnings("unchecked")
			public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
				// The value is set again after the super call so the cell text reflects the raw
				// value passed in.
				setValue(value);

				if (selected) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				}
				else {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
				}

				if (focused) {
					Border border = selected ? UIManager.getBorder("Table.focusSelectedCellHighlightBorder") : UIManager
							.getBorder("Table.focusCellHighlightBorder");
					((JComponent)c).setBorder(border);

					if (!selected && table.isCellEditable(row, column)) {
						Color col;
						col = UIManager.getColor("Table.focusCellForeground");
						if (col != null)
							c.setForeground(col);
						col = UIManager.getColor("Table.focusCellBackground");
						if (col != null)
							c.setBackground(col);
					}
				}
				else {
					((JComponent)c).setBorder(noFocusBorder);
				}
				
				// Each painted cell scans the selected requisition's exam list, so drawing cost
				// grows with the number of exams.
				if (tableRequisicoes.getSelectedRow() > -1 && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 3) != null
						&& modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 3) instanceof ArrayList) {
					ArrayList<Registro> exames = (ArrayList<Registro>)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 3);
					for (int i = 0; i < exames.size(); i++) {
						Registro r = exames.get(i);
						// The first matching exam decides the color and ends the scan through the
						// break.
						if (r.getString("exa_codigo").equalsIgnoreCase(((String)modeloExames.getValueAt(row, 0))) &&
						(Funcoes.textoVazio(r.getString("xml")) || Funcoes.textoVazio(StringUtil.getValor(r.getString("xml"), "soc")))) {
							c.setBackground(COR_SEM_RELACIONAMENTO);
							if (selected) {
								c.setBackground(ScreenUtil.escurecerCor(COR_SEM_RELACIONAMENTO, 25));
								break;
							}
							else
								c.setBackground(COR_SEM_RELACIONAMENTO);
							break;
						}
					}
				}
				return c;
			}
		};
		// Requisition renderer: a line whose company integration XML (index 2) is null or empty is
		// painted orange, darkened by 25 when selected. The focus coloring runs after this, so for
		// a focused, unselected, editable cell the UIManager focus colors replace the orange.
		rendererRequisicoes = new DefaultTableCellRenderer() {
			public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
				setValue(value);

				if (selected) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				}
				else {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
				}

				if (modeloRequisicoes.getValueAt(row, 2) == null || Funcoes.textoVazio((String)modeloRequisicoes.getValueAt(row, 2))) {
					if (selected)
						c.setBackground(ScreenUtil.escurecerCor(COR_SEM_EMPRESA, 25));
					else
						c.setBackground(COR_SEM_EMPRESA);
				}

				if (focused) {
					Border border = selected ? UIManager.getBorder("Table.focusSelectedCellHighlightBorder") : UIManager
							.getBorder("Table.focusCellHighlightBorder");
					((JComponent)c).setBorder(border);

					if (!selected && table.isCellEditable(row, column)) {
						Color col;
						col = UIManager.getColor("Table.focusCellForeground");
						if (col != null)
							c.setForeground(col);
						col = UIManager.getColor("Table.focusCellBackground");
						if (col != null)
							c.setBackground(col);
					}
				}
				else {
					((JComponent)c).setBorder(noFocusBorder);
				}

				return c;
			}
		};

		// Registering for Object.class applies the renderers to every column whose model class
		// resolves to Object.
		tableRequisicoes.setDefaultRenderer(Object.class, rendererRequisicoes);
		tableExames.setDefaultRenderer(Object.class, rendererExames);

		// Grid of the filter panel: column 0 holds collection and agreement, with the relationship
		// box spanning two columns in row 2. Column 1 holds destination and exam after a 20 pixel
		// inset, column 2 the date labels, column 3 the date fields with the inset reset, and
		// column 4 the picker buttons.
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.gridx = 0;
		cons.gridy = 0;
		panel.add(itemColeta, cons);
		
		cons.gridx = 0;
		cons.gridy = 1;
		panel.add(itemConvenio, cons);
		
		cons.gridx = 0;
		cons.gridy = 2;
		cons.gridwidth = 2;
		panel.add(itemRelacionamento, cons);

		cons.gridx = 1;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.insets = new Insets(0, 20, 0, 0);
		panel.add(itemDestino, cons);

		cons.gridx = 1;
		cons.gridy = 1;
		panel.add(itemExame, cons);

		cons.gridx = 2;
		cons.gridy = 0;
		panel.add(labelDataIni, cons);
		
		cons.gridx = 2;
		cons.gridy = 1;
		panel.add(labelDataFin, cons);

		cons.gridx = 3;
		cons.gridy = 0;
		cons.insets = new Insets(0, 0, 0, 0);
		panel.add(textDataIni, cons);

		cons.gridx = 3;
		cons.gridy = 1;
		panel.add(textDataFin, cons);

		cons.gridx = 4;
		cons.gridy = 0;
		panel.add(buttonDataIni, cons);
		
		cons.gridx = 4;
		cons.gridy = 1;
		panel.add(buttonDataFin, cons);

		// gridwidth is set twice, and the final value of 2 applies. weightx 1 gives the button's
		// cell the spare width, and EAST pushes the button to the right edge.
		cons.gridx = 3;
		cons.gridwidth = 3;
		cons.weightx = 1;
		cons.gridy = 2;
		cons.anchor = GridBagConstraints.EAST;
		cons.gridwidth = 2;
		panel.add(buttonConsultar, cons);

		panelAux.add(splitCentral, BorderLayout.CENTER);

		// panelAux is reused for the bottom strip, with the legend on the left and the action
		// buttons on the right.
		add(panelAux = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		
		montaPanelLegenda(panelLegendas);
		panelAux.add(panelLegendas, BorderLayout.WEST);
		
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		panelBotoes.add(buttonNovo);
		panelBotoes.add(buttonConfigurar);
		panelBotoes.add(buttonExportar);
		panelBotoes.add(buttonFechar);

		panelAux.add(panelBotoes, BorderLayout.EAST);

		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);

		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelExames.add(scrollExames, BorderLayout.CENTER);

		// F2 in a date field triggers its picker button, which ends in actionPerformed.
		textDataIni.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataIni.doClick();
				}
			}
		});
		textDataFin.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataFin.doClick();
				}
			}
		});

		// Saved parameters are loaded only after every filter component exists, because
		// carregarParametros writes into them.
		carregarParametros();
		Funcoes.montaEnter(this);
	}

	/**
	 * Builds the two color legends. A null argument gets a new GridBagLayout panel, and any other
	 * layout is replaced by GridBagLayout, which here discards the FlowLayout given to
	 * panelLegendas. Each legend is a 10 by 10 bordered swatch followed by a label in the next
	 * grid column. The panel is returned, but the caller passes its own panel and ignores the
	 * result.
	 */
	private JPanel montaPanelLegenda(JPanel pnlLegenda) {
		if (pnlLegenda == null) {
			pnlLegenda = new JPanel(new GridBagLayout()); 
		}
		else {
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
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_SEM_EMPRESA);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		pnlLegenda.add(pnlCorLegenda, c);
		
		JLabel lblLegenda = new JLabel("Paciente sem código da empresa");
		// One 10 point plain font, derived from the label's default font name, is shared by both
		// labels.
		Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		
		c.gridx++;
		// The 10 pixel left inset separates the second swatch from the first legend, and it is
		// reset to 1 before the following label.
		c.insets = new Insets(1, 10, 1, 1);
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_SEM_RELACIONAMENTO);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		pnlLegenda.add(pnlCorLegenda, c);
		
		lblLegenda = new JLabel("Exame sem relacionamento");
		lblLegenda.setFont(font);
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		
		return pnlLegenda;
	}
	/**
	 * Dispatches every button registered with this listener by comparing the event source.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		// Fechar hides the panel and empties its parent container.
		if (o == buttonFechar) {
			setVisible(false);
			if (getParent() != null)
				getParent().removeAll();
		}
		else if (o == buttonNovo) {
			// Novo clears the models and the list together so their indexes stay aligned. The
			// relationship box and the configured codes are left as they are.
			modeloRequisicoes.clear();
			modeloExames.clear();
			requisicoes.clear();
			textDataIni.setText("");
			textDataFin.setText("");
			itemColeta.clear();
			itemConvenio.clear();
			itemDestino.clear();
			itemExame.clear();
		}
		else if (o == buttonConfigurar) {
			configurar();
		}
		else if (o == buttonConsultar) {
			// The filter is saved with commit right after the query, so the next opening starts
			// from it.
			consultarRequisicoes();
			gravarParametros(true);
		}
		else if (o == buttonExportar) {
			// Parameters are saved whenever exportar returns normally, including its early returns
			// after a warning. They are not saved when it throws ParseException.
			try {
				exportar();
				gravarParametros(true);
			}
			catch (ParseException e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
			}
		}
		else if (o == buttonDataIni) {
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), false);
		} else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), false);
		}
	}

	/**
	 * The dialog starts with the current codes. They are copied back only when it reports OK, so
	 * cancelling keeps the previous values.
	 */
	private void configurar() {
		ConfigurarCodigos config = new ConfigurarCodigos(Laboratorio.getInstancia(), "Configurando SOC");
		config.setValores(auxMedico, auxExaminador, auxPrestador);
		config.setVisible(true);
		if (config.getOK()) {
			auxMedico = config.getCodigoMedico();
			auxExaminador = config.getCodigoExaminador();
			auxPrestador = config.getCodigoPrestador();
		}
	}

	public static long getModuloAcesso() {
		return ACESSO;
	}

	/**
	 * Loads the filtered requisitions and, for each one, its exams, result XML and relationship
	 * XML. st serves the outer result set, and st2 only supplies the connection for the per-row
	 * prepared statements, so those queries leave the open outer ResultSet alone. The controls
	 * stay disabled during the work and are re-enabled in finally, even when a query fails.
	 */
	private void consultarRequisicoes() {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			modeloRequisicoes.clear();
			requisicoes.clear();
			habilitarDesabilitar(false);
			// With a null statement nothing is loaded and both models stay empty.
			if (st != null) {
				ResultSet rs = Conexao.executeQuery(st, getSelectRequisicao());
				while (rs.next()) {
					ArrayList<Registro> exames = pegaExamesRequisicao(st2, rs.getString("req_codigo"));
					ArrayList<Registro> examesRel = new ArrayList<Registro>();
					for (Registro re : exames) {
						// The result XML and the relationship XML are stored on each exam Registro
						// under xmlResultado and xml; the exam renderer and exportar read them
						// from there instead of querying again.
						String xmlResultado = getXmlResultado(st2, rs.getString("req_codigo"), re.getString("exa_codigo"), re.getInt("mco_codigo"));
						String xml = ExameUtil.pegaRelacionamentoExportaTextoIdade(Variaveis.filialPadrao, rs.getInt("req_idade"), rs.getString("req_anomes"),
								ExameUtil.getCodigoLayout(Variaveis.filialPadrao, rs.getString("con_codigo"), rs.getString("des_codigo")),
								re.getString("exa_codigo"), re.getInt("mco_codigo"), re.getString("met_codigo"));
						re.setValor("xmlResultado", xmlResultado);
						re.setValor("xml", xml);
						// With the relationship box checked, exams without relationship XML are
						// dropped. The requisition is still added even when every exam is dropped,
						// and it then has an empty list.
						if (!itemRelacionamento.isSelected())
							examesRel.add(re);
						else if (!Funcoes.textoVazio(xml))
							examesRel.add(re);
					}
					// The list and the model are appended in the same iteration, which keeps their
					// indexes equal.
					requisicoes.add(new Registro(rs));
					modeloRequisicoes.addLine(new Object[] { rs.getString("req_codigo"), rs.getString("pac_nome"), rs.getString("ent_xmlintegracao"), examesRel });
				}
			}
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		finally {
			habilitarDesabilitar(true);
		}
	}

	/**
	 * Restores the saved filter. A lookup filter is changed only when its saved sel flag is true,
	 * while the date texts are always overwritten with whatever the tags yield. The divider
	 * position and the three codes are replaced only when their tags are non-empty, so missing
	 * tags keep the defaults.
	 */
	private void carregarParametros() {
		if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
			String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");

			setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
			setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
			setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
			setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));

			textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
			textDataFin.setText(StringUtil.getValor(str, "dataFinal"));
			if (!Funcoes.textoVazio(StringUtil.getValor(str, POSICAO_DIVISOR)))
				posicaoDivisor = Integer.parseInt(Funcoes.textoVazio(StringUtil.getValor(str, POSICAO_DIVISOR)) ? "350" : StringUtil.getValor(str, POSICAO_DIVISOR));
			if (!Funcoes.textoVazio(StringUtil.getValor(str, CODIGO_MEDICO)))
				auxMedico = StringUtil.getValor(str, CODIGO_MEDICO);
			if (!Funcoes.textoVazio(StringUtil.getValor(str, CODIGO_EXAMINADOR)))
				auxExaminador = StringUtil.getValor(str, CODIGO_EXAMINADOR);
			if (!Funcoes.textoVazio(StringUtil.getValor(str, CODIGO_PRESTADOR)))
				auxPrestador = StringUtil.getValor(str, CODIGO_PRESTADOR);
		}
	}

	/**
	 * Writes the current filter with StringUtil.getTag, using the same tag names
	 * carregarParametros reads with StringUtil.getValor, so a renamed tag must change in both
	 * places. The divider position is read live from the split pane. The flag is passed on to
	 * salvarParametros; both callers pass true.
	 */
	private void gravarParametros(boolean executarCommitParametros) {
		StringBuilder bui = new StringBuilder();
		bui.append("<filtro>");
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(getAtributosFiltro(itemExame, "exame"));
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
		bui.append(StringUtil.getTag(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation())));
		if (auxMedico != null)
			bui.append(StringUtil.getTag(CODIGO_MEDICO, auxMedico));
		if (auxExaminador != null)
			bui.append(StringUtil.getTag(CODIGO_EXAMINADOR, auxExaminador));
		if (auxPrestador != null)
			bui.append(StringUtil.getTag(CODIGO_PRESTADOR, auxPrestador));
		bui.append("</filtro>");
		ParametrosUsuarios.setValor(ULTIMO_FILTRO, bui.toString());
		ParametrosUsuarios.salvarParametros(executarCommitParametros);
	}

	/**
	 * Switches the filters, tables, date controls and most buttons together. consultarRequisicoes
	 * turns them off for the query and back on in finally.
	 */
	private void habilitarDesabilitar(boolean valor) {
		if (tableExames != null)
			tableExames.setEnabled(valor);
		tableRequisicoes.setEnabled(valor);
		itemColeta.setEnabled(valor);
		itemConvenio.setEnabled(valor);
		itemDestino.setEnabled(valor);
		itemExame.setEnabled(valor);
		itemRelacionamento.setEnabled(valor);
		buttonConsultar.setEnabled(valor);
		buttonDataFin.setEnabled(valor);
		buttonDataIni.setEnabled(valor);
		buttonNovo.setEnabled(valor);
		buttonExportar.setEnabled(valor);
		buttonFechar.setEnabled(valor);
		labelDataIni.setEnabled(valor);
		labelDataFin.setEnabled(valor);
		textDataFin.setEnabled(valor);
		textDataIni.setEnabled(valor);
	}

	/**
	 * Builds the requisition query. distinct is needed because the join with examerequisicao
	 * yields one row per exam. A date bound is added only when the field holds a valid date,
	 * reformatted as yyyy-MM-dd. Each selected lookup adds an OR group joined with "and". If
	 * building fails, the error is shown and the partial text is still returned.
	 */
	private String getSelectRequisicao() {
		StringBuilder bui = new StringBuilder();
		try {
			bui.append(" select distinct pac.pac_nome ");
			bui.append("       ,req.req_data ");
			bui.append("       ,req.req_matricula ");
			bui.append("       ,sit.sit_xmlintegracao ");
			bui.append("       ,sit.sit_descricao ");
			bui.append("       ,req.req_codigo ");
			bui.append("       ,req.req_idade ");
			bui.append("       ,req.req_anomes ");
			bui.append("       ,req.con_codigo ");
			bui.append("       ,req.des_codigo ");
			bui.append("       ,ent.ent_xmlintegracao ");
			bui.append("   from requisicao req ");
			bui.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
			bui.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
			bui.append("   left join entidade ent on pac.fil_codigo = ent.fil_codigo and pac.ent_codempresa = ent.ent_codigo ");
			bui.append("   left join situacao sit on req.fil_codigo = sit.fil_codigo and req.sit_codigo = sit.sit_codigo ");
			bui.append("  where req.fil_codigo = ").append(Variaveis.filialPadrao);
			bui.append("    and req.req_excluida = false ");
			if (Funcoes.verificaData(textDataIni.getText())) {
				bui.append(" and req.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", textDataIni.getText())).append("' ");
			}
			if (Funcoes.verificaData(textDataFin.getText())) {
				bui.append(" and req.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", textDataFin.getText())).append("' ");
			}
			if (itemColeta.isSelected()) {
				// For example, selected codes 1 and 2 append "and (req.col_codigo = '1' or
				// req.col_codigo = '2') ". The buffer is never empty here, so addExpressao always
				// adds the "and ".
				addExpressao(bui, getExpressao("req.col_codigo", itemColeta.getSelecionados(0), true));
			}
			if (itemConvenio.isSelected()) {
				addExpressao(bui, getExpressao("req.con_codigo", itemConvenio.getSelecionados(0), true));
			}
			if (itemDestino.isSelected()) {
				addExpressao(bui, getExpressao("req.des_codigo", itemDestino.getSelecionados(0), true));
			}
			// The exam filter keeps requisitions with at least one matching exam;
			// pegaExamesRequisicao applies the same filter again to the exam list itself.
			if (itemExame.isSelected()) {
				addExpressao(bui, getExpressao("exr.exa_codigo", itemExame.getSelecionados(0), true));
			}
			// Ordering by patient name sets the row order of both the list and the model, and
			// therefore of the exported lines.
			bui.append(" order by pac.pac_nome ");
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}

		return bui.toString();
	}

	/**
	 * Loads the active exams of one requisition. emAnalise is computed in SQL as situation
	 * different from 'C'. The inner join with examematcoleta leaves out exams that have no row
	 * there. The code is trimmed and parsed as a long, and a parse failure propagates to the
	 * caller's catch.
	 */
	private ArrayList<Registro> pegaExamesRequisicao(Statement st, String requisicao) throws Exception {
		ArrayList<Registro> retorno = new ArrayList<Registro>();
		StringBuilder buf = new StringBuilder();
		buf.append(" select emc.emc_codigoamb ");
		buf.append("       ,exa.exa_descricao ");
		// For example, a situation of 'C' gives emAnalise false, and any other non-null situation
		// gives true.
		buf.append("       ,exr.exr_situacao <> '").append("C").append("' as emAnalise ");
		buf.append("       ,exr.exa_codigo ");
		buf.append("       ,exr.mco_codigo ");
		buf.append("       ,exr.met_codigo ");
		buf.append("       ,mco.mco_abreviatura ");
		buf.append("       ,exr.exr_situacao ");
		buf.append("       ,exr.exr_datadigita ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		buf.append("   join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.mco_codigo = emc.mco_codigo and exr.exa_codigo = emc.exa_codigo ");
		buf.append("   join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append("  where exr.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and exr.req_codigo = ? ");
		buf.append("    and exr.exr_excluido = false ");

		if (itemExame.isSelected()) {
			addExpressao(buf, getExpressao("exr.exa_codigo", itemExame.getSelecionados(0), true));
		}

		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			ps.setLong(1, Long.parseLong(requisicao.trim()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				retorno.add(new Registro(rs));
			}
		}
		finally {
			// Closing the prepared statement also closes its result set.
			ps.close();
		}

		return retorno;
	}

	/**
	 * Appends a condition with a leading "and " when the buffer already has text, plus a trailing
	 * space. null or empty expressions are ignored, which matches what getExpressao returns for no
	 * values.
	 */
	private void addExpressao(StringBuilder bui, String exp) {
		if (exp != null && exp.length() > 0) {
			if (bui.length() > 0)
				bui.append("and ");
			bui.append(exp);
			bui.append(' ');
		}
	}

	/**
	 * Builds an OR group of equalities. For field f with values a and b and aspas true, the result
	 * is "(f = 'a' or f = 'b')", and a quote inside a value is doubled, as in O'Neil becoming
	 * O''Neil. It returns "" for a null field or an empty or null array. Without aspas the values
	 * are inserted unchanged.
	 */
	public static String getExpressao(String campo, String[] valores, boolean aspas) {
		if (campo != null && valores != null && valores.length > 0) {
			StringBuilder buf = new StringBuilder("(");

			for (int i = 0; i < valores.length; i++) {
				if (i > 0)
					buf.append(" or ");
				buf.append(campo);
				buf.append(" = ");
				if (aspas)
					buf.append('\'');
				buf.append(aspas && valores[i] != null ? valores[i].replace("'", "''") : valores[i]);
				if (aspas)
					buf.append('\'');
			}

			return buf.append(")").toString();
		}
		return "";
	}

	/**
	 * Nests the sel flag and the selected codes of column 0 inside a tag named after the filter,
	 * the form setAtributosFiltro reads back.
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		return StringUtil.getTag(nome, bui.toString());
	}

	/**
	 * Only a saved sel of true changes the item; otherwise its current state is kept.
	 */
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
		}
	}

	/**
	 * Removes the selected requisition from the list and the model at the same index, touching
	 * only what is on screen. The selection is checked again after the question because the dialog
	 * returns before anything is removed.
	 */
	private void excluirRequisicao() {
		if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			if (tableRequisicoes.getSelectedRow() == -1)
				return;
			requisicoes.remove(tableRequisicoes.getSelectedRow());
			modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
			tableRequisicoes.revalidate();
			tableRequisicoes.repaint();
		}
	}

	/**
	 * Fetches the result XML of one exam and material through the database function
	 * pegaResultadoExame. It returns "" when no row matches or on an SQL error, after showing the
	 * error. A non-numeric requisition code throws out of this method.
	 */
	private String getXmlResultado(Statement st, String requisicao, String exame, int materialColetado) {
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
			buf.append("   from examerequisicao ");
			buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("    and req_codigo = ? ");
			buf.append("    and exa_codigo = ? ");
			buf.append("    and mco_codigo = ? ");
			buf.append("    and exr_excluido = false ");

			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			try {
				ps.setLong(1, Long.parseLong(requisicao.trim()));
				ps.setString(2, exame);
				ps.setInt(3, materialColetado);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					return rs.getString("exr_resultado");
				}
				else
					return "";
			}
			finally {
				ps.close();
			}
		}
		catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return "";
		}
	}
	
	/**
	 * Fetches the result of the same exam and material from the row with the largest requisition
	 * code below the given one in this branch. It returns null when none exists or on an SQL
	 * error, and exportar then leaves agravamento false. Each call obtains its connection through
	 * a new Conexao.getStatement() call.
	 */
	private String getXmlResultadoAnterior(String requisicao, String exame, int materialColetado) {
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
			buf.append("   from examerequisicao ");
			buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("    and req_codigo < ? ");
			buf.append("    and exa_codigo = ? ");
			buf.append("    and mco_codigo = ? ");
			buf.append("    and exr_excluido = false ");
			buf.append("  order by req_codigo desc ");
			buf.append("  limit 1 ");

			PreparedStatement ps = Conexao.getStatement().getConnection().prepareStatement(buf.toString());
			try {
				ps.setLong(1, Long.parseLong(requisicao.trim()));
				ps.setString(2, exame);
				ps.setInt(3, materialColetado);
				ResultSet rs = ps.executeQuery();
				if (rs.next())
					return rs.getString("exr_resultado");
				else
					return null;
			}
			finally {
				ps.close();
			}
		}
		catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	/**
	 * Opens the date picker for whichever date field has focus, anchored to this panel, and does
	 * nothing otherwise.
	 */
	public void pressioneiF2() {
		if (textDataIni.hasFocus())
			Funcoes.mostraData(textDataIni, buttonDataIni, this, true);
		else if (textDataFin.hasFocus())
			Funcoes.mostraData(textDataFin, buttonDataFin, this, true);
	}

	/**
	 * Builds and saves the CSV. All requisitions are first checked for a company code, then one
	 * line is produced per exam with a result, and finally the file is chosen and written and the
	 * missing results are listed. Any of the validation messages below ends the export without
	 * writing a file, so lines already built are lost.
	 */
	@SuppressWarnings("unchecked")
	private void exportar() throws ParseException {
		// An empty list ends the method silently.
		if (requisicoes != null && requisicoes.size() > 0) {
			ArrayList<String> requisicoesSemResultado = new ArrayList<String>();
			boolean ignorar = false;
			StringBuilder conteudo = new StringBuilder();
			conteudo.append(escreveCabecalho());

			for (int linha = 0; linha < requisicoes.size(); linha++) {
				Registro r = requisicoes.get(linha);
				String xml = r.getString("ent_xmlintegracao");
				// A single requisition without company integration XML blocks the whole export
				// before any line is built; these are the orange rows on screen.
				if (xml == null || Funcoes.textoVazio(xml)) {
					Funcoes.mensagem(this, "Há pacientes sem empresa configurada ou empresas sem código de integração.\nNão é possível exportar os dados.", Funcoes.MENSAGEM_AVISO);
					return;
				}
			}

			// linha indexes both requisicoes and the model, which is why every change to one is
			// made to the other.
			for (int linha = 0; linha < requisicoes.size(); linha++) {
				Registro r = requisicoes.get(linha);
				try {
					String requisicao = r.getString("req_codigo");
					ArrayList<Registro> exames = (ArrayList<Registro>)modeloRequisicoes.getValueAt(linha, 3);
					for (Registro re : exames) {
						DadosLinha dadosLinha = new DadosLinha();
						String xmlResultado = re.getString("xmlResultado");
						String xml = re.getString("xml");
	
						// The question is asked at most once: Yes stores true in ignorar, so later
						// exams without a relationship are skipped silently, and No aborts the
						// whole export. The if-else here is the entire body of the outer if.
						if (Funcoes.textoVazio(xml) || Funcoes.textoVazio(StringUtil.getValor(xml, "soc")))
							if (ignorar || (ignorar = Funcoes.mensagem(this, "A exportação possui exames sem relacionamento!\nDeseja ignorar exames sem relacionamento?",
									Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION))
								continue;
							else {
								Funcoes.mensagem(this, "Exportação abortada.", Funcoes.MENSAGEM_AVISO);
								return;
							}	
	
						// An exam with no result produces a fixed-width line made of the
						// requisition code and "exam-description" between bars for the missing
						// results window, and it writes no CSV line.
						if (Funcoes.textoVazio(xmlResultado)) {
							requisicoesSemResultado.add("|" + Funcoes.preencheVazio(requisicao, 11, Funcoes.ESQUERDA) + " | " + Funcoes.preencheVazio(re.getString("exa_codigo") + "-" + re.getString("exa_descricao"), 39, Funcoes.DIREITA) + "|");
							continue;
						}
						Map<String, Object> camposResultado = Resultado.getCamposResultado(xmlResultado, false);
						
						String xmlSituacao = r.getString("sit_xmlintegracao");
						if (xmlSituacao != null && !Funcoes.textoVazio(xmlSituacao))
							xmlSituacao = StringUtil.getValor(xmlSituacao, "soc");
						
						// The same Digitacao instance is loaded twice. For example, a current
						// result with one field outside the reference and a previous result
						// entirely inside it gives agravamento true, and if the previous result
						// also had a field outside, it stays false.
						Digitacao digitacao = new Digitacao();
						digitacao.carregarCampos(xmlResultado);
						boolean exameAlterado = digitacao.possuiCamposForaDaReferencia();
						
						// Agravamento: resultado anterior dentro da referência e atual fora dela
						String xmlResultadoAnterior = getXmlResultadoAnterior(requisicao, re.getString("exa_codigo"), re.getInt("mco_codigo"));
						boolean agravamento = false;
						if (xmlResultadoAnterior != null) {
							digitacao.carregarCampos(xmlResultadoAnterior);
							boolean aux = digitacao.possuiCamposForaDaReferencia();
							if (!aux && exameAlterado)
								agravamento = true;
						}
	
						// Registration number, exam code and situation code are required; the
						// first one missing shows which requisition or exam to fix and ends the
						// export.
						if (r.getString("req_matricula") == null || Funcoes.textoVazio(r.getString("req_matricula"))) {
							Funcoes.mensagem(this, "O campo " + ConfiguradorExportacaoSoc.GERAL_IDENTIFICACAO_FUNCIONARIO.descricao
									+ " não pode ser preenchido.\nFuncionário: \"" + r.getString("pac_nome") + "\" - Requisição: " + r.getString("req_codigo")
									+ ".\nConfigure a matrícula na requisição.\nNão é possível gerar o arquivo.", Funcoes.MENSAGEM_AVISO);
							return;
						}
						else if (re.getString("emc_codigoamb") == null || Funcoes.textoVazio(re.getString("emc_codigoamb"))) {
							Funcoes.mensagem(this, "O campo " + ConfiguradorExportacaoSoc.GERAL_CODIGO_EXAME.descricao
									+ " não pode ser preenchido.\nExame: " + re.getString("exa_codigo") + ", material: " + re.getString("mco_codigo") + ".\nNão é possível gerar o arquivo.", Funcoes.MENSAGEM_AVISO);
							return;
						}
						else if (xmlSituacao == null || Funcoes.textoVazio(xmlSituacao)) {
							Funcoes.mensagem(this, "O campo " + ConfiguradorExportacaoSoc.GERAL_TIPO_EXAME.descricao + " não pode ser preenchido.\nSituação: \""
									+ r.getString("sit_descricao") + "\".\nVerifique as configurações do campo Situação da requisição: " + r.getString("req_codigo")
									+ ".\nNão é possível gerar o arquivo.", Funcoes.MENSAGEM_AVISO);
							return;
						}
						
						// Base fields of the line. Months to next exam, occupational, the "N"
						// reference, report opinion and the free fields get fixed values, and the
						// doctor, examiner and provider come from the configured codes.
						try {
							String empresa = r.getString("ent_xmlintegracao");
							if (empresa != null && !Funcoes.textoVazio(empresa))
								empresa = StringUtil.getValor(empresa, "soc");
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_COD_EMPRESA, empresa);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_IDENTIFICACAO_FUNCIONARIO, r.getString("req_matricula"));
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_NOME_FUNCIONARIO, r.getString("pac_nome"));
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_CODIGO_EXAME, re.getString("emc_codigoamb"));
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_NOME_EXAME, re.getString("exa_descricao"));
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_DATA_RES_EXAME, re.getDate("exr_datadigita"));
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_DATA_FICHA, r.getDate("req_data"));
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_MESES_PROXIMO_EXAME, 0);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_EXAME_ALTERADO, exameAlterado);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_EM_ANALISE, re.getBoolean("emAnalise"));
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_OCUPACIONAL, false);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_AGRAVAMENTO, agravamento);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_REF_SEQ_NAOAPLICA, "N");
							// The situation's soc code must be numeric. Otherwise parseInt throws,
							// the catch below shows the error, and the fields after this one are
							// never added, so their columns come out empty.
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_TIPO_EXAME, xmlSituacao != null && !Funcoes.textoVazio(xmlSituacao) ? Integer.valueOf(Integer.parseInt(xmlSituacao)) : null);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_OBSERVACAO, null);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_COD_MEDICO, auxMedico);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_COD_EXAMINADOR, auxExaminador);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_PARECER_ASO, 0);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_COD_PRESTADOR, auxPrestador);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_LIVRE1, null);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_LIVRE2, null);
							dadosLinha.add(ConfiguradorExportacaoSoc.GERAL_LIVRE3, null);
						}
						catch (Exception e) {
							ErrorLogger.mostraMensagem(this, "Não foi possível escrever os dados.\n" + e.getMessage(), e.getStackTrace());
						}
	
						// Applies the exam's field relationship. Each key names a result field,
						// read case-insensitively; a key containing a quote instead carries a
						// literal taken from origem with the quotes removed. A result field that
						// is missing adds a line to the missing results report for that key, so
						// one exam can appear several times. The mapped value replaces any earlier
						// entry with the same description.
						Hashtable<String, CampoResultado> hash = ConfiguradorExportacaoSoc.getRelacionamentoCampos(xml);
						Object valorExame;
						for (String s : hash.keySet()) {
							try {
								valorExame = null;
								if (s != null && camposResultado.get(s.toLowerCase()) == null) {
									if (s != null && s.indexOf("\"") < 0) {
										requisicoesSemResultado.add("|" + Funcoes.preencheVazio(requisicao, 11, Funcoes.ESQUERDA) + " | " + Funcoes.preencheVazio(re.getString("exa_codigo") + "-" + re.getString("exa_descricao"), 39, Funcoes.DIREITA) + "|");
										continue;
									}
								}
								CampoResultado origem = hash.get(s);
								// The mapped field is looked up by description across the field
								// categories. When none matches, auxCampo is null, the dereference
								// below throws, and the empty catch drops that key.
								CampoResultado auxCampo = buscaCampoResultado(hash.get(s).toString());
								valorExame = s != null && s.indexOf("\"") > -1 && origem != null && !Funcoes.textoVazio(origem.origem) && origem.origem.indexOf("\"") > -1 ? origem.origem.replaceAll("\"", "") : camposResultado.get(s.toLowerCase());
								// Strips simple formatting tags from text values; for example
								// "<b>12</b>" becomes "12", and "<sub>" and "<sup>" are removed
								// the same way.
								if (valorExame instanceof String)
									valorExame = valorExame.toString().replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
								
								//Remover do dadosLinha
								for (int i = 0; i < dadosLinha.lista.size(); i++) {
									Dados aux = dadosLinha.lista.get(i);
									if (aux.campo.descricao.equalsIgnoreCase(auxCampo.descricao)) {
										dadosLinha.lista.remove(i);
										break;
									}
								}
								//Inserir no DadosLinha
								dadosLinha.add(auxCampo, valorExame);
							}
							catch (Exception e) {}
						}
	
						// Each output row has TAM_MAX columns joined by ';'. A filled position
						// writes its value plus ';' (none after the last), and an empty position
						// writes only ';'. With TAM_MAX 3 and positions 0 and 2 filled with a and
						// c, the row is "a;;c". A position whose value cannot be written is left
						// empty, so the later columns keep their place. The inner early break
						// relies on dadosLinha.lista being ordered by posicao.
						if (dadosLinha != null && dadosLinha.lista.size() != 0) {
							// Positions run from 0 to TAM_MAX - 1, so every line has the same
							// column count whichever fields were filled.
							for (int pos = 0; pos < ConfiguradorExportacaoSoc.TAM_MAX; pos++) {
								Dados dados = null;
								for (int i = 0; i < dadosLinha.lista.size(); i++) {
									Dados aux = dadosLinha.lista.get(i);
									if (aux.campo.posicao.intValue() > pos)
										break;
									else if (aux.campo.posicao.intValue() == pos) {
										dados = aux;
										break;
									}
								}
								try {
									if (dados != null) {
										conteudo.append(getValor(dados.valor, dados.campo)).append(pos < ConfiguradorExportacaoSoc.TAM_MAX - 1 ? DEL : "");
									}
									else {
										conteudo.append(DEL);
									}
								}
								catch (Exception e) {
									conteudo.append(pos < ConfiguradorExportacaoSoc.TAM_MAX - 1 ? DEL : "");
									ErrorLogger.mostraMensagem(this, "Não foi possível escrever dados associados.\n" + e.getMessage(), e.getStackTrace());
								}
							}
							// One CSV line per exported exam.
							conteudo.append("\n");
						}
					}
				} catch (NullPointerException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				}
			}

			if (conteudo.length() > 0) {
				JFileChooser f = ComponenteFactory.novoJFileChooser();
				f.setFileFilter(ComponenteFactory.novoFileFilter("(*.csv)", "csv"));

				// ".csv" is added unless the name already ends with it in any case, so
				// "resultado.CSV" is kept as is.
				if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
					String arquivo = f.getSelectedFile().getAbsolutePath();

					// Ajuste nome arquivo para extensao
					if (!arquivo.toLowerCase().endsWith(".csv")) {
						arquivo = arquivo + ".csv";
					}
					try {
						StringUtil.escreverArquivoTexto(arquivo, conteudo.toString());
						
						Funcoes.mensagem(this, "Exportação realizada com sucesso!", Funcoes.MENSAGEM_INFORMACAO);
					}
					catch (Exception e) {
						Funcoes.mensagem(null, "Não foi possível exportar os dados para o arquivo " + arquivo + ".\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
					}
				}
				// The missing results window is shown after the file step whether the user saved
				// or cancelled.
				if (requisicoesSemResultado.size() > 0) {
					SemResultadoSoc sem = SemResultadoSoc.novaInstancia(getTopLevelAncestor());
					sem.setLocationRelativeTo(getTopLevelAncestor());
					sem.setRequisicoes(requisicoesSemResultado);
					sem.setVisible(true);
				}
			}
			else {
				Funcoes.mensagem(this, "Não foi possível realizar a exportação", Funcoes.MENSAGEM_INFORMACAO);
			}
		}
	}

	/**
	 * Finds the field whose text form equals the description, ignoring case, searching the
	 * general, audiometry, hemogram, erythrogram, leukogram and urine fields in that order; the
	 * first match wins, and null means no match.
	 */
	private CampoResultado buscaCampoResultado(String descricao) {
		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length; i++) {
			if (ConfiguradorExportacaoSoc.CAMPOS_GERAL[i].toString().equalsIgnoreCase(descricao))
				return ConfiguradorExportacaoSoc.CAMPOS_GERAL[i];
		}

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_AUDIOMETRIA.length; i++) {
			if (ConfiguradorExportacaoSoc.CAMPOS_AUDIOMETRIA[i].toString().equalsIgnoreCase(descricao))
				return ConfiguradorExportacaoSoc.CAMPOS_AUDIOMETRIA[i];
		}

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_HEMOGRAMA.length; i++) {
			if (ConfiguradorExportacaoSoc.CAMPOS_HEMOGRAMA[i].toString().equalsIgnoreCase(descricao))
				return ConfiguradorExportacaoSoc.CAMPOS_HEMOGRAMA[i];
		}

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_ERITROGRAMA.length; i++) {
			if (ConfiguradorExportacaoSoc.CAMPOS_ERITROGRAMA[i].toString().equalsIgnoreCase(descricao))
				return ConfiguradorExportacaoSoc.CAMPOS_ERITROGRAMA[i];
		}

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_LEUCOGRAMA.length; i++) {
			if (ConfiguradorExportacaoSoc.CAMPOS_LEUCOGRAMA[i].toString().equalsIgnoreCase(descricao))
				return ConfiguradorExportacaoSoc.CAMPOS_LEUCOGRAMA[i];
		}

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_URINA.length; i++) {
			if (ConfiguradorExportacaoSoc.CAMPOS_URINA[i].toString().equalsIgnoreCase(descricao))
				return ConfiguradorExportacaoSoc.CAMPOS_URINA[i];
		}

		return null;
	}

	/**
	 * Builds the header lines. The first has the title, one separator per general field and then
	 * the urine names; the second has the general names and the audiometry names. Each later line
	 * has the general names minus the last four, each followed by a separator, plus four more
	 * separators, then one category's names. For example, with 22 general fields, 18 names and 22
	 * separators put the category names in column 22, the same column where audiometry and urine
	 * start.
	 */
	private String escreveCabecalho() {
		StringBuilder buf = new StringBuilder();

		buf.append("Importar Multi-Empresas (Com Prestador)");

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length; i++) {
			buf.append(DEL);
		}

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_URINA.length; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_URINA[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_URINA.length - 1 ? DEL : "");
		}

		buf.append("\n");

		// Nomes dos campos da parte geral
		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_GERAL[i].descricao).append(DEL);
		}

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_AUDIOMETRIA.length; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_AUDIOMETRIA[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_AUDIOMETRIA.length - 1 ? DEL : "");
		}
		
		buf.append("\n");
		
		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length - 4; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_GERAL[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length - 1 ? DEL : "");
		}
		buf.append(DEL).append(DEL).append(DEL).append(DEL);

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_HEMOGRAMA.length; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_HEMOGRAMA[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_HEMOGRAMA.length - 1 ? DEL : "");
		}
		
		buf.append("\n");
		
		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length - 4; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_GERAL[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length - 1 ? DEL : "");
		}
		buf.append(DEL).append(DEL).append(DEL).append(DEL);

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_ERITROGRAMA.length; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_ERITROGRAMA[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_ERITROGRAMA.length - 1 ? DEL : "");
		}
		buf.append("\n");
		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length - 4; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_GERAL[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length - 1 ? DEL : "");
		}
		buf.append(DEL).append(DEL).append(DEL).append(DEL);

		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_LEUCOGRAMA.length; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_LEUCOGRAMA[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_LEUCOGRAMA.length - 1 ? DEL : "");
		}
		buf.append("\n");
		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length - 4; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_GERAL[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_GERAL.length - 1 ? DEL : "");
		}
		buf.append(DEL).append(DEL).append(DEL).append(DEL);
		for (int i = 0; i < ConfiguradorExportacaoSoc.CAMPOS_PNEUMOLOGIA.length; i++) {
			buf.append(ConfiguradorExportacaoSoc.CAMPOS_PNEUMOLOGIA[i].descricao).append(i < ConfiguradorExportacaoSoc.CAMPOS_PNEUMOLOGIA.length - 1 ? DEL : "");
		}

		buf.append("\n");

		return buf.toString();
	}

	/**
	 * Cuts the text to at most tamanho characters; for example ("ABCDEF", 4) gives "ABCD" and
	 * ("AB", 4) gives "AB".
	 */
	private String substring(String str, int tamanho) {
		return str.substring(0, str.length() > tamanho ? tamanho : str.length());
	}

	/**
	 * Converts one value to its CSV text by field type. A null value is an error for a mandatory
	 * field and becomes "0" or "" for optional numbers or text. Numbers accept Integer, Double,
	 * BigDecimal or String, with commas and separators turned into dots, so "12,5" gives "12.5".
	 * Text has separators turned into spaces, dates are written as dd/MM/yyyy and booleans as "S"
	 * or "N", and all results are cut to the field size. Any exception leaves that column empty in
	 * exportar.
	 */
	private String getValor(Object valor, CampoResultado campo) throws Exception {
		if (campo == null) {
			throw new Exception("Campo não informado.");
		}
		if (valor == null && campo.obrigatorio) {
			throw new Exception("Campo obrigatório sem valor. Campo: \"" + campo.descricao + "\".\nVerifique as configurações da exportação para o SOC.");
		}
		else if(valor == null && !campo.obrigatorio) {
			if (campo.tipo.equals(CampoResultado.Tipo.NUMERO.codigo)) {
				return "0";
			}
			else if (campo.tipo.equals(CampoResultado.Tipo.TEXTO.codigo)) {
				return "";
			}
			else {
				throw new Exception("O campo não pode ser nulo. Campo: \"" + campo.descricao + "\".");
			}
		}
		else {
			if (campo.tipo.equals(CampoResultado.Tipo.NUMERO.codigo)) {
				// Other numeric types, such as Long, fall through to the exception.
				if (valor instanceof Integer || valor instanceof Double || valor instanceof BigDecimal || valor instanceof String) {
					String aux = valor.toString().replaceAll(",", ".");
					aux = aux.replaceAll(DEL, ".");
					return substring(aux, campo.tamanho);
				}
				throw new Exception("Valor inteiro incorreto");
			}
			else if (campo.tipo.equals(CampoResultado.Tipo.TEXTO.codigo)) {
				valor = valor.toString().replaceAll(DEL, " ");
				return substring(valor.toString(), campo.tamanho);
			}
			else if (campo.tipo.equals(CampoResultado.Tipo.DATA.codigo)) {
				if (valor instanceof Date) {
					return substring(Funcoes.formataData("dd/MM/yyyy", (Date)valor), campo.tamanho);
				}
				// A date given as text must pass verificaData, and it is then parsed and formatted
				// again as dd/MM/yyyy.
				if (valor instanceof String && Funcoes.verificaData(valor.toString())) {
					return substring(Funcoes.formataData("dd/MM/yyyy", Funcoes.stringToDate("dd/MM/yyyy", valor.toString())), campo.tamanho);
				}
				throw new Exception("Valor de data incorreto. (Campo: " + campo.descricao + ")");
			}
			else if (campo.tipo.equals(CampoResultado.Tipo.BOOLEAN.codigo)) {
				if (valor instanceof Boolean) {
					return substring(((Boolean)valor).booleanValue() ? "S" : "N", campo.tamanho);
				}
				throw new Exception("Valor SIM/NÃO incorreto.");
			}
			else {
				throw new Exception("Tipo de dados desconhecido.");
			}
		}
	}
}
