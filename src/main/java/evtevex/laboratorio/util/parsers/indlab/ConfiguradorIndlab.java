/*
 * Dialog that lists the exams imported for one external lab code and lets the user pick one, with
 * a search box that filters the list by description. The constructor runs iniciar, which builds
 * the layout, sets up the table and arrow-key bindings, then loads the rows from
 * ExameIndlab.getExamesImportados. A caller can preselect a row by passing stored XML to setXML.
 * Confirming through acaoOk copies the chosen exam's XML into the field that getXML returns. The
 * static helpers turn stored XML back into display text without opening the dialog.
 */
package evtevex.laboratorio.util.parsers.indlab;

import evtevex.laboratorio.util.parsers.AbstractConfigurador;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class ConfiguradorIndlab extends AbstractConfigurador implements
		ListSelectionListener {

	/**
	 * Keys for the values in each Registro; the first two feed the visible columns.
	 */
	private static final String COD_EXA = "codigoExame";
	private static final String DESC_EXA = "descricaoExame";
	/**
	 * Holds the whole ExameIndlab for each row, so a selection gives back its XML without parsing
	 * the row text.
	 */
	private static final String OBJ_EXAME_INDLAB = "objExameIndlab";

	private ModeloResultSet modExa = new ModeloResultSet("Mnemônico", COD_EXA,
			"Descrição", DESC_EXA);
	private JTable tableExa = ComponenteFactory.novoJTable(modExa, this,
			new int[] { 80, 0, 80 });
	private JTextField textLocalizar = new JTextField();
	private JPanel panelMaterial = new JPanel();
	/**
	 * Stays empty until setXML gets valid XML or acaoOk succeeds, so getXML returns "" if neither
	 * has happened.
	 */
	private String xmlSelecionado = "";

	public ConfiguradorIndlab(Frame pai, String codigoLabExterno, String titulo) {
		super(pai, titulo, codigoLabExterno);
		iniciar();
	}

	public ConfiguradorIndlab(Dialog pai, String codigoLabExterno, String titulo) {
		super(pai, titulo, codigoLabExterno);
		iniciar();
	}

	/**
	 * Returns null for any owner that is neither a Frame nor a Dialog, so callers must check the
	 * result.
	 */
	public static ConfiguradorIndlab novaInstancia(Object pai, String codigoLabExterno, String titulo) {
		if(pai instanceof Frame) return new ConfiguradorIndlab((Frame)pai, codigoLabExterno, titulo);
		if(pai instanceof Dialog) return new ConfiguradorIndlab((Dialog)pai, codigoLabExterno, titulo);
		return null;
	}

	public String getXML() {
		return xmlSelecionado;
	}

	public void setXML(String xml) {
		// Invalid XML leaves both the stored XML and the table selection as they were.
		if(!ExameIndlab.isXmlValido(xml)) return;
		xmlSelecionado = xml;
		ExameIndlab exa = new ExameIndlab(xml);

		// Linear scan that selects and scrolls to the first row with the same exam code. If no row
		// matches, the selection is untouched but the given XML is still stored.
		for(int i= 0; i < tableExa.getRowCount(); i++) {
			Registro reg = modExa.getRegistro(i);

			ExameIndlab exame = new ExameIndlab();
			if(reg != null) exame = (ExameIndlab) reg.getValor(OBJ_EXAME_INDLAB);

			// Rows with a blank code are skipped, so an empty code never counts as a match.
			if(!Funcoes.textoVazio(exame.getCodigoExame()) && exa.getCodigoExame().equals(exame.getCodigoExame())) {
					tableExa.setRowSelectionInterval(i, i);
					tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
					break;
			}
		}
	}

	private void iniciar() {
		JScrollPane scrollExa = new JScrollPane(tableExa);
		scrollExa.setPreferredSize(new Dimension(650,200));

		panelMaterial.setPreferredSize(new Dimension(650,22));
		panelMaterial.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null,
				scrollExa, montarPanelLocalizar(), null, null),BorderLayout.NORTH);

		configurarTabelas();
		definirAcaoTeclas();
		carregarExames();

		pack();
		setSize(getPreferredSize());
		// Focus starts in the search field, so typing filters the list at once.
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
	}

	private JPanel montarPanelLocalizar() {
		textLocalizar.setPreferredSize(new Dimension(10,22));
		// Runs on every edit of the search text: it filters by description, then selects the first
		// remaining row so OK has a selection. If nothing matches, the selection is left alone.
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
			public void run() {
				modExa.filtrar(DESC_EXA, textLocalizar.getText());
				if(modExa.getRowCount() > 0) tableExa.setRowSelectionInterval(0, 0);
			}
		});
		JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null, null, null,
				ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70,22), textLocalizar));
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		return panelLocalizar;
	}

	private void configurarTabelas() {
		TableColumnModel mod = tableExa.getColumnModel();
		// Caps the mnemonic column at 80 px; the renderer below also centres that column.
		mod.getColumn(0).setMaxWidth(80);
		CorTableCellRenderer renderer = new CorTableCellRenderer();
		renderer.setAlinhamentoColuna(0, SwingConstants.CENTER);
		tableExa.setDefaultRenderer(Object.class, renderer);
	}

	/**
	 * The arrow keys are bound on the content pane and act only while the table lacks focus, for
	 * example while typing in the search field; a focused table handles the keys itself. Up does
	 * nothing at row 0. With no selection (row -1), Down selects row 0, because -1 < count-1
	 * whenever the table has at least one row.
	 */
	private void definirAcaoTeclas() {
		/*UP*/
		ScreenUtil.addActionMap((JComponent)getContentPane(),
				KeyStroke.getKeyStroke(KeyEvent.VK_UP,0, false), "up",
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						if(!tableExa.hasFocus()) {
							int row = tableExa.getSelectedRow();
							if(row > 0) {
								tableExa.setRowSelectionInterval(row-1, row-1);
								tableExa.scrollRectToVisible(tableExa.getCellRect(row-1, 0, false));
							}
						}
					}
		});

		/*DOWN*/
		ScreenUtil.addActionMap((JComponent)getContentPane(),
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down",
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						if(!tableExa.hasFocus()) {
							int row = tableExa.getSelectedRow();
							if(row < tableExa.getRowCount()-1) {
								tableExa.setRowSelectionInterval(row+1, row+1);
								tableExa.scrollRectToVisible(tableExa.getCellRect(row+1, 0, false));
							}
						}
					}
		});
	}

	/**
	 * Each row stores the code, the description and the exam object under the keys above.
	 */
	private void carregarExames() {
		for(ExameIndlab exame : ExameIndlab.getExamesImportados(getCodigoLabExterno())) {
			Registro reg = new Registro();
			reg.setValor(COD_EXA, exame.getCodigoExame());
			reg.setValor(DESC_EXA, exame.getDescricaoExame());
			reg.setValor(OBJ_EXAME_INDLAB, exame);
			modExa.addRegistro(reg);
		}
	}

	public void valueChanged(ListSelectionEvent e) {
	}

	/**
	 * Builds code and description separated and ended by "|". For example, code GLI with
	 * description Glicose gives "GLI|Glicose|". Null XML gives "".
	 */
	public static String getCodigoIdentExameLabExterno(String xml) {
		if(xml != null) {
			ExameIndlab exa = new ExameIndlab(xml);
			return exa.getCodigoExame()+"|"+exa.getDescricaoExame()+"|";
		}
		return "";
	}

	/**
	 * With no row selected, this shows an error and keeps the dialog open. Otherwise the result
	 * comes from atualizarXMLSelecionado.
	 */
	public boolean acaoOk() {
		ExameIndlab exa = getExameSelecionado();
		if(exa == null) {
			Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
			return false;
		} else {
			if(atualizarXMLSelecionado()) return true;
			return false;
		}
	}

	private boolean atualizarXMLSelecionado() {
		ExameIndlab exa = getExameSelecionado();
		if(exa != null){
			xmlSelecionado = exa.getXml();
			return true;
		}
		return false;
	}

	/**
	 * Uses the table's selected row index (-1 when none) as the model index; a null Registro is
	 * treated as no selection.
	 */
	private ExameIndlab getExameSelecionado() {
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		if(reg != null) return (ExameIndlab)reg.getValor(OBJ_EXAME_INDLAB);
		return null;
	}

	/**
	 * Returns "" for null or blank XML; the helper above only guards against null.
	 */
	public static String getDescricaoExameSelecionado(String xml) {
		if(xml != null && xml.trim().length() > 0){
			ExameIndlab exa = new ExameIndlab(xml);
			return exa.getDescricaoExame();
		}
		return "";
	}
}
