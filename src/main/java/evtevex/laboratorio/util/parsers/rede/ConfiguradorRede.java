/*
 * Shows the exams of an external laboratory in a searchable table and records the one the user
 * picks as the XML of an ExameRede. Construction builds the table and search panel, adds arrow-key
 * actions and loads the exams. Later, setXML preselects the stored exam, acaoOk turns the current
 * selection into xmlSelecionado, and getXML returns that string. The static helpers read a
 * description or an identifying code straight from such an XML without opening the dialog.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.comum.Variaveis;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class ConfiguradorRede extends AbstractConfigurador implements ListSelectionListener {

	private static final String COD_EXA = "codigoExame";
	private static final String DESC_EXA = "descricaoExame";
	/**
	 * Each table record also holds the ExameRede itself under this key, so selection and matching
	 * work on the object rather than the shown text.
	 */
	private static final String OBJ_EXAME_REDE = "objExameRede";

	private ModeloResultSet modExa = new ModeloResultSet("Código", COD_EXA, "Descrição", DESC_EXA);
	private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int [] { 80, 0 });
	private JTextField textLocalizar = new JTextField();

	/**
	 * Stays empty until setXML accepts a string or acaoOk succeeds, so getXML returns an empty
	 * string before either happens.
	 */
	private String xmlSelecionado = "";

	public ConfiguradorRede(Frame pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório Rede", codigoLabExterno);
		iniciar();
	}

	public ConfiguradorRede(Dialog pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório Rede", codigoLabExterno);
		iniciar();
	}

	public static ConfiguradorRede novaInstancia(Object pai, String codigoLabExterno) {
		// Owners that are neither a Frame nor a Dialog produce null.
		if (pai instanceof Frame)
			return new ConfiguradorRede((Frame) pai, codigoLabExterno);
		else if (pai instanceof Dialog) return new ConfiguradorRede((Dialog) pai, codigoLabExterno);
		return null;
	}

	public static String getDescricaoExameSelecionado(String xml) {
		// Null or blank input yields an empty description without building an ExameRede.
		if (xml != null && xml.trim().length() > 0) {
			ExameRede exa = new ExameRede(xml);
			return exa.getDescricao();
		}
		return "";
	}

	public static String getCodigoIdentExameLabExterno(String xml) {
		// Only null is screened here, so a blank string still reaches the ExameRede constructor; a
		// code of ABC comes back as ABC|1.
		if (xml != null) {
			ExameRede exa = new ExameRede(xml);
			return exa.getCodigo() + "|1";
		}
		return "";
	}

	private void iniciar() {
		JScrollPane scrollExa = new JScrollPane(tableExa);
		scrollExa.setPreferredSize(new Dimension(650, 200));

		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(
				ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null),
				BorderLayout.NORTH);
		configurarTabelas();
		definirAcaoTeclas();
		// Exams are loaded after the table columns and key actions are set up, and before pack, so
		// the preferred size accounts for the filled table.
		carregarExames();

		pack();
		setSize(getPreferredSize());
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
	}

	private JPanel montarPanelLocalizar() {
		textLocalizar.setPreferredSize(new Dimension(10, 22));

		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {

			@Override
			public void run() {
				// Each edit of the search text filters by description and selects the first
				// remaining row, so Enter or the arrow keys act on a visible exam.
				modExa.filtrar(DESC_EXA, textLocalizar.getText());
				if (modExa.getRowCount() > 0) {
					tableExa.setRowSelectionInterval(0, 0);
				}
			}

		});

		JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(
				textLocalizar,
				null,
				null,
				null,
				ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70, 22), textLocalizar));
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		return panelLocalizar;
	}

	private void configurarTabelas() {
		TableColumnModel mod = tableExa.getColumnModel();
		mod.getColumn(0).setMaxWidth(80);

		CorTableCellRenderer renderer = new CorTableCellRenderer();
		renderer.setAlinhamentoColuna(0, 0);
		tableExa.setDefaultRenderer(Object.class, renderer);
	}

	private void definirAcaoTeclas() {
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up",
				new AbstractAction() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The content-pane actions run only while the table lacks focus, so the
						// arrows move the selection while the search field is being typed in, and
						// the table's own key handling applies when it has focus; at row 0 or with
						// no selection, up does nothing.
						if (!tableExa.hasFocus()) {
							int row = tableExa.getSelectedRow();
							if (row > 0) {
								tableExa.setRowSelectionInterval(row - 1, row - 1);
								tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
							}
						}
					}

				});
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down",
				new AbstractAction() {

					@Override
					public void actionPerformed(ActionEvent e) {
						if (!tableExa.hasFocus()) {
							int row = tableExa.getSelectedRow();
							// With no selection the row is -1, so down selects row 0; at the last
							// row it stays put.
							if (row < tableExa.getRowCount() - 1) {
								tableExa.setRowSelectionInterval(row + 1, row + 1);
								tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
							}
						}
					}

				});

	}

	private void carregarExames() {
		// Both the default branch and the external lab code are converted with Integer.valueOf,
		// which throws NumberFormatException if either is not numeric.
		for (ExameRede exame : ExameRede.getExames(Integer.valueOf(Variaveis.filialPadrao),
				Integer.valueOf(getCodigoLabExterno()))) {
			Registro reg = new Registro();
			reg.setValor(COD_EXA, exame.getCodigo());
			reg.setValor(DESC_EXA, exame.getDescricao());
			reg.setValor(OBJ_EXAME_REDE, exame);
			modExa.addRegistro(reg);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		modExa.getRegistro(tableExa.getSelectedRow());
	}

	@Override
	public String getXML() {
		return xmlSelecionado;
	}

	@Override
	public boolean acaoOk() {
		// A missing selection is reported to the user; otherwise the selected exam's XML replaces
		// xmlSelecionado and the dialog may close.
		ExameRede exa = getExameSelecionado();
		if (exa == null) {
			Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
			return false;
		} else if (atualizarXMLSelecionado()) { return true; }
		return false;
	}

	@Override
	public void setXML(String xml) {
		// Invalid XML leaves both the stored string and the selection untouched; valid XML is
		// stored even when no row matches it.
		if (ExameRede.isXmlValido(xml)) {
			this.xmlSelecionado = xml;
			ExameRede exa = new ExameRede(xml);
			// Scans the rows currently shown, using ExameRede.equals against the stored object,
			// and stops at the first match.
			for (int i = 0; i < tableExa.getRowCount(); i++) {
				Registro reg = modExa.getRegistro(i);
				if (reg != null && exa.equals(reg.getValor(OBJ_EXAME_REDE))) {
					tableExa.setRowSelectionInterval(i, i);
					tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
					return;
				}
			}
		}
	}

	private boolean atualizarXMLSelecionado() {
		ExameRede exa = getExameSelecionado();
		if (exa != null) {
			xmlSelecionado = exa.getXML();
			return true;
		}
		return false;
	}

	private ExameRede getExameSelecionado() {
		// When nothing is selected the row index is -1, and a null record for it makes this return
		// null.
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		if (reg != null) { return (ExameRede) reg.getValor(OBJ_EXAME_REDE); }
		return null;
	}

}
