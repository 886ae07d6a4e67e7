/*
 * Shows a dialog that lists the exams an external lab offers for the default branch, lets the user
 * filter them by description and pick one, and turns that choice into an XML string. Either
 * constructor builds the table and then runs iniciar, which lays out the panels, loads the exams
 * into modExa and wires the arrow keys and the search field. Each table row keeps its ExameRedeWS
 * object, so selection events, setXML and acaoOk all map the selected row back to an exam.
 * xmlSelecionado holds the result: setXML sets it from a valid XML, acaoOk rebuilds it from the
 * selected exam, and getXML returns it.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.laboratorio.util.parsers.rede.ExameRede;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class ConfiguradorRedeWS extends AbstractConfigurador implements
																ListSelectionListener {
	private static final String COD_EXA = "codigoExame";
	private static final String DESC_EXA = "descricaoExame";
	private static final String DESC_MAT = "descricaoMaterial";
	/**
	 * Row keys for the exam object and its recipient; each Registro holds these values, but the
	 * table has no column for them.
	 */
	private static final String OBJ_EXAME_REDE = "objExameRede";
	private static final String RECIPIENTE = "recipiente";
	/**
	 * Model with three visible columns keyed by the constants above; the search field filters this
	 * same model.
	 */
	private ModeloResultSet modExa = new ModeloResultSet("Código", COD_EXA,
														"Descrição", DESC_EXA, "Material", DESC_MAT);
	private JTable tableExa;
	private JTextField textLocalizar = new JTextField();
	/**
	 * Result handed out by getXML; it stays empty until setXML receives a valid XML or acaoOk
	 * succeeds.
	 */
	private String xmlSelecionado = "";
	private JLabel codigoRecipiente = new JLabel("");
	private JLabel labelCodigoRecipiente = new JLabel("Cód. Recipiente: ");

	public ConfiguradorRedeWS(Frame pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório RedeWS", codigoLabExterno);
		// The table must exist before iniciar runs, because iniciar wraps it in a scroll pane and
		// configures its columns; the dialog itself is passed to the factory along with the model.
		tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{80,0,120});
		iniciar();
	}

	public ConfiguradorRedeWS(Dialog pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório RedeWS", codigoLabExterno);
		tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{80,0,120});
		iniciar();
	}

	/**
	 * Método estático responsável por retornar uma instância de {@link ConfiguradorRedeWS}
	 * com base no objeto informado como parâmetro.
	 *
	 * @param pai - deve ser uma instância de {@link Dialog} ou {@link Frame}
	 * @return new ConfiguradorRedeWS() caso pai seja uma instância de
	 * {@link Frame} ou {@link Dialog}, null caso contrário
	 */
	public static ConfiguradorRedeWS novaInstancia(Object pai, String codigoLabExterno) {
		if (pai instanceof Frame)
			return new ConfiguradorRedeWS((Frame) pai, codigoLabExterno);
		else if (pai instanceof Dialog)
			return new ConfiguradorRedeWS((Dialog) pai, codigoLabExterno);
		else
			return null;
	}

	private void iniciar() {
		JScrollPane scrollExa = new JScrollPane(tableExa);
		scrollExa.setPreferredSize(new Dimension(650, 200));
		getPanelCentral().setLayout(new BorderLayout());

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(labelCodigoRecipiente, BorderLayout.WEST);
		panel.add(codigoRecipiente);

		// The recipient panel is added without a constraint, so it takes the BorderLayout center,
		// while the titled exam panel goes north.
		getPanelCentral().add(panel);
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout(
			"Exames", null, scrollExa, montarPanelLocalizar(), null, null),
			BorderLayout.NORTH);
		configurarTabelas();
		definirAcaoTeclas();
		carregarExames();
		pack();
		setSize(getPreferredSize());
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
	}

	/**
	 * Método estático responsável por retornar o código do exame
	 * com base no XML informado como parâmetro.
	 *
	 * @param xml - Deve conter um valor válido
	 * @return exa.getCodigo - exame como String,
	 * ou "" caso xml seja null
	 */
	public static String getCodigoIdentExameLabExterno(String xml) {
		if (xml != null) {
			// Parsing here goes through ExameRede, while the description method below uses
			// ExameRedeWS.
			ExameRede exa = new ExameRede(xml);
			return exa.getCodigo();
		}
		return "";
	}

	/**
	 * Método estático responsável por retornar a descrição do exame
	 * com base no XML informado como parâmetro.
	 *
	 * @param xml - Deve conter um valor válido
	 * @return exa.getDescricao - exame como String,
	 * ou "" caso xml seja null
	 */
	public static String getDescricaoExameSelecionado(String xml) {
		if (xml != null) {
			ExameRedeWS exa = new ExameRedeWS(xml);
			return exa.getDescricao();
		}
		return "";
	}

	private void carregarExames() {
		// Both the default branch and the lab code go through Integer.valueOf, so a non-numeric
		// value throws NumberFormatException before any row is added.
		for (ExameRedeWS exame : ExameRedeWS.getExames(Integer.valueOf(
									Variaveis.filialPadrao), Integer.valueOf(getCodigoLabExterno()))) {
			Registro reg = new Registro();
			reg.setValor(COD_EXA, exame.getCodigo());
			reg.setValor(DESC_EXA, exame.getDescricao());
			reg.setValor(DESC_MAT, exame.getDescricaoMaterial());
			// Storing the exam object lets getExameSelecionado and setXML recover the full exam
			// from a row; the recipient is kept for the label shown on selection.
			reg.setValor(OBJ_EXAME_REDE, exame);
			reg.setValor(RECIPIENTE, exame.getRecipiente());
			modExa.addRegistro(reg);
		}
	}

	private void configurarTabelas() {
		TableColumnModel mod = tableExa.getColumnModel();
		mod.getColumn(0).setMaxWidth(80);
		CorTableCellRenderer renderer = new CorTableCellRenderer();
		renderer.setAlinhamentoColuna(0, 0);
		tableExa.setDefaultRenderer(Object.class, renderer);
	}

	private void definirAcaoTeclas() {
		ScreenUtil.addActionMap((JComponent) getContentPane(),
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						// The arrows act only when the table lacks focus, since a focused table
						// moves its own selection. With row 0 selected, Up does nothing; with no
						// selection getSelectedRow is -1, so Up is skipped too.
						if (!tableExa.hasFocus()) {
							int row = tableExa.getSelectedRow();
							if (row > 0) {
								tableExa.setRowSelectionInterval(row - 1, row - 1);
								tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
							}
						}
					}
				});
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(
				KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						if (!tableExa.hasFocus()) {
							int row = tableExa.getSelectedRow();
							// With no selection (-1) and three rows, -1 < 2, so Down selects row
							// 0; on the last row, or in an empty table where -1 < -1 fails,
							// nothing changes.
							if (row < tableExa.getRowCount() - 1) {
								tableExa.setRowSelectionInterval(row + 1, row + 1);
								tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
							}
						}
					}
				});
	}

	private JPanel montarPanelLocalizar() {
		textLocalizar.setPreferredSize(new Dimension(10, 22));
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
			public void run() {
				// Runs on every edit of the search text: the model is filtered by description,
				// then the first remaining row is selected so a selection survives the filter.
				modExa.filtrar(DESC_EXA, textLocalizar.getText());
				if (modExa.getRowCount() > 0)
					tableExa.setRowSelectionInterval(0, 0);
			}
		});
		JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null,
										null, null, ComponenteFactory.novoJLabel("Localizar:",
										'L', new Dimension(70, 22), textLocalizar));
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		return panelLocalizar;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Copies the stored recipient of the selected row into the label, and leaves the label
		// unchanged when no record maps to that row.
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		if (reg != null)
			codigoRecipiente.setText((String)reg.getValor(RECIPIENTE));
		getExameSelecionado();
	}

	@Override
	public String getXML() {
		return xmlSelecionado;
	}

	@Override
	public boolean acaoOk() {
		// OK succeeds only with a selected exam; xmlSelecionado is then rebuilt from it, replacing
		// whatever setXML stored.
		ExameRedeWS exa = getExameSelecionado();
		if (exa == null) {
			Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		if (atualizarXMLSelecionado())
			return true;
		return false;
	}

	@Override
	public void setXML(String xml) {
		// An invalid XML is ignored, so xmlSelecionado and the selection stay unchanged. A valid
		// one is stored even when no row matches it.
		if (ExameRedeWS.isXmlValido(xml)) {
			xmlSelecionado = xml;
			ExameRedeWS exa = new ExameRedeWS(xml);
			for (int i = 0; i < tableExa.getRowCount(); i++) {
				Registro reg = modExa.getRegistro(i);
				// Rows are compared through their stored exam objects; the first match is selected
				// and scrolled into view, and the loop stops there.
				if (reg != null && isEqualsExames(exa, (ExameRedeWS) reg.getValor(OBJ_EXAME_REDE))) {
					tableExa.setRowSelectionInterval(i, i);
					tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
					break;
				}
			}
		}
	}

	private boolean isEqualsExames(ExameRedeWS exame1, ExameRedeWS exame2) {
		// Two exams match when code, material description, version and recipient agree; the
		// description is not compared. Code, material and recipient of the first exam must be
		// non-null, or equals throws.
		return exame1.getCodigo().equals(exame2.getCodigo())
			&& exame1.getDescricaoMaterial().equals(exame2.getDescricaoMaterial())
			&& exame1.getVersao() ==  exame2.getVersao()
			&& exame1.getRecipiente().equals(exame2.getRecipiente());
	}

	private boolean atualizarXMLSelecionado() {
		ExameRedeWS exa = getExameSelecionado();
		if (exa != null) {
			// The exam's XML is filled first and then read back as the new result.
			exa.preencheXML();
			xmlSelecionado = exa.getXml();
			return true;
		}
		return false;
	}

	private ExameRedeWS getExameSelecionado() {
		// Returns the exam behind the selected row, or null when the model gives no record for
		// that index.
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		if (reg != null)
			return (ExameRedeWS) reg.getValor(OBJ_EXAME_REDE);
		return null;
	}
}
