/*
 * Swing dialog for choosing which imported Alvaro exam an external-lab setting maps to, and for
 * storing that choice as XML. Exams are loaded into a filterable table, and picking one triggers
 * valueChanged, which refills the extra-data and result-line tables from that exam and the saved
 * XML. setXML restores a saved choice by selecting the matching row, then re-checking extra data
 * and restoring times. OK and the antibiogram button both call atualizarXMLSelecionado, which
 * writes the PDF flag, checked extra data, line times and antibiogram into the selected
 * ExameAlvaro and serializes it into xmlSelecionado, which getXML returns.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public class ConfiguradorAlvaro extends AbstractConfigurador implements ListSelectionListener {

	/**
	 * Width arrays handed to ComponenteFactory.novoJTable, one entry per column of the matching
	 * model.
	 */
	private static final int[] COLUNAS_RESULTADOS = { 75, 0, 150 };
	private static final int[] COLUNAS_DADOS_ADICIONAIS = { 0, 40 };
	private static final int[] COLUNAS_EXAMES = new int[] { 125, 0, 90 };

	/**
	 * Keys of the Registro values; OBJ_EXAME_ALVARO holds the ExameAlvaro object itself and is not
	 * a displayed column.
	 */
	private static final String COD_EXA = "codigoExame";
	private static final String DESC_EXA = "descricaoExame";
	private static final String MATERIAL = "material";
	private static final String OBJ_EXAME_ALVARO = "objExameAlvaro";

	private ModeloResultSet modExa = new ModeloResultSet("Código", COD_EXA, "Descrição", DESC_EXA, "Material", MATERIAL);
	/**
	 * This dialog is passed as the ListSelectionListener argument, so exam selection reaches
	 * valueChanged.
	 */
	private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, COLUNAS_EXAMES);
	private JTextField textLocalizar = new JTextField();

	private ModeloResultSet modDadosAdicionais = new ModeloResultSet("Dado Adicional", "dadoAdicional", "Sel", "selecionado");
	private JTable tableDadosAdicionais = ComponenteFactory.novoJTable(modDadosAdicionais, null, COLUNAS_DADOS_ADICIONAIS);
	private JScrollPane scrollDadosAdicionais = new JScrollPane(tableDadosAdicionais);

	private ModeloResultSet modLinhasResultados = new ModeloResultSet("Código", "codigo", "Descrição", "descricao", "Tempos", "tempos");
	private JTable tableLinhasResultados = ComponenteFactory.novoJTable(modLinhasResultados, null, COLUNAS_RESULTADOS);
	private JScrollPane scrollLinhasResultados = new JScrollPane(tableLinhasResultados);
	
	private JCheckBox checkImportarResultadoPDF = new JCheckBox("Importar resultado no formato PDF");
	private JButton buttonAntibiograma = new JButton("Configuração Antibiograma");
	
	/**
	 * Antibiogram carried between the sub-dialog and the selected exam; it is reloaded from
	 * xmlSelecionado on every selection change.
	 */
	private transient Antibiograma antibiograma = new Antibiograma();
	/**
	 * Starts empty and is replaced by setXML or by a successful atualizarXMLSelecionado.
	 */
	private String xmlSelecionado = "";

	public ConfiguradorAlvaro(Frame pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório Alvaro", codigoLabExterno);
		iniciar();
	}

	public ConfiguradorAlvaro(Dialog pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório Alvaro", codigoLabExterno);
		iniciar();
	}

	public ConfiguradorAlvaro(Frame pai, String titulo, String codigoLabExterno) {
		super(pai, titulo, codigoLabExterno);
		iniciar();
	}

	public ConfiguradorAlvaro(Dialog pai, String titulo, String codigoLabExterno) {
		super(pai, titulo, codigoLabExterno);
		iniciar();
	}

	@Override
	public String getXML() {
		return xmlSelecionado;
	}

	@Override
	public void setXML(String xml) {
		// Invalid XML is ignored, leaving the current state untouched.
		if (!ExameAlvaro.isXmlValido(xml)) {
			return;
		}
		// Stored before the row is selected, because selection fires valueChanged, which reads
		// this field for the antibiogram and the checked extra data.
		this.xmlSelecionado = xml;
		ExameAlvaro exa = new ExameAlvaro(xml);
		for (int i = 0; i < tableExa.getRowCount(); i++) {
			Registro reg = modExa.getRegistro(i);
			if (reg != null && exa.equals(reg.getValor(OBJ_EXAME_ALVARO))) {
				tableExa.setRowSelectionInterval(i, i);
				tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
				checkImportarResultadoPDF.setSelected(exa.isFormatoPDF());
				// These run after selection, because valueChanged clears and rebuilds both lower
				// tables.
				setXmlDadosAdicionais(exa);
				setXmlLinhaResultados(exa);
				return;
			}
		}
	}

	/**
	 * Only sets checks and never clears them; a row is checked when its DadoAdicional's toString
	 * equals that of any saved one.
	 */
	private void setXmlDadosAdicionais(ExameAlvaro exa) {
		for (int j = 0; j < modDadosAdicionais.getRowCount(); j++) {
			Registro r = modDadosAdicionais.getRegistro(j);
			for (DadoAdicional dado : exa.getDadosAdicionais()) {
				if (dado.toString().equals(r.getValor("dadoAdicional").toString())) {
					r.setValor("selecionado", Boolean.TRUE);
				}
			}
		}
	}

	/**
	 * Each row whose code matches a saved line, ignoring case, gets a new Tempos built from that
	 * line's times.
	 */
	private void setXmlLinhaResultados(ExameAlvaro exa) {
		for (int j = 0; j < modLinhasResultados.getRowCount(); j++) {
			Registro r = modLinhasResultados.getRegistro(j);
			for (LinhaResultado linha : exa.getLinhasResultado()) {
				if (linha.getCodigo().equalsIgnoreCase(r.getValor("codigo").toString())) {
					r.setValor("tempos", new Tempos(linha.getTempos()));
				}
			}
		}
	}

	public static String getDescricaoExameSelecionado(String xml) {
		if (xml != null) {
			ExameAlvaro exa = new ExameAlvaro(xml);
			return exa.getDescricao();
		}
		return "";
	}

	/**
	 * Joins material, code and a fixed 1 with pipes, e.g. material "SAN" and code "GLI" give
	 * "SAN|GLI|1"; null XML gives "".
	 */
	public static String getCodigoIdentExameLabExterno(String xml) {
		if (xml != null) {
			ExameAlvaro exa = new ExameAlvaro(xml);
			return exa.getMaterial() + "|" + exa.getCodigo() + "|1";
		}
		return "";
	}

	/**
	 * Returns null when the parent is neither a Frame nor a Dialog.
	 */
	public static ConfiguradorAlvaro novaInstancia(Object pai, String codigoLabExterno) {
		if (pai instanceof Frame) {
			return new ConfiguradorAlvaro((Frame) pai, codigoLabExterno);
		} else if (pai instanceof Dialog) {
			return new ConfiguradorAlvaro((Dialog) pai, codigoLabExterno);
		}
		return null;
	}

	private void iniciar() {
		JScrollPane scrollExa = new JScrollPane(tableExa);
		scrollExa.setPreferredSize(new Dimension(650, 200));
		scrollDadosAdicionais.setPreferredSize(new Dimension(650, 100));
		modDadosAdicionais.setColunaEditavel("selecionado");
		
		TableColumn col = tableDadosAdicionais.getColumnModel().getColumn(1);
		col.setMinWidth(30);
		col.setMaxWidth(30);
		
		buttonAntibiograma.setSize(30, 10);

		scrollLinhasResultados.setPreferredSize(new Dimension(650, 100));

		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Dados Adicionais", scrollDadosAdicionais, null, null, null, null), BorderLayout.CENTER);
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Linhas Resultados", scrollLinhasResultados, null, null, null, null), BorderLayout.SOUTH);
		getPanelBotoesEsquerda().add(checkImportarResultadoPDF);
		getPanelBotoesEsquerda().add(buttonAntibiograma);
		// Tables are set up and exams loaded before pack, so the preferred size accounts for the
		// filled layout.
		configurarTabelas();
		definirAcaoTeclas();
		carregarExames();
		pack();
		setSize(getPreferredSize());
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
		
		buttonAntibiograma.addActionListener(action->configuradorAntibiograma());
		
		//Adiciona Tooltip
		DefaultTableCellRenderer renderTooltip = new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, 
					                                       boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				((JComponent) comp).setToolTipText(value.toString());
				return comp;
			}
		};
		tableExa.getColumn("Descrição").setCellRenderer(renderTooltip);
		tableExa.getColumn("Material").setCellRenderer(renderTooltip);
	}

	private JPanel montarPanelLocalizar() {
		textLocalizar.setPreferredSize(new Dimension(10, 22));
		// Each edit re-filters by description and selects the first remaining row, which refreshes
		// the lower tables through valueChanged.
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
			@Override
			public void run() {
				modExa.filtrar(DESC_EXA, textLocalizar.getText());
				if (modExa.getRowCount() > 0) {
					tableExa.setRowSelectionInterval(0, 0);
				}
			}
		});
		JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null, null, null, ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70, 22), textLocalizar));
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		return panelLocalizar;
	}

	/**
	 * Code and material columns are capped at 70 px and centered.
	 */
	private void configurarTabelas() {
		TableColumnModel mod = tableExa.getColumnModel();
		mod.getColumn(0).setMaxWidth(70);
		mod.getColumn(2).setMaxWidth(70);
		CorTableCellRenderer renderer = new CorTableCellRenderer();
		renderer.setAlinhamentoColuna(0, SwingConstants.CENTER);
		renderer.setAlinhamentoColuna(2, SwingConstants.CENTER);
		tableExa.setDefaultRenderer(Object.class, renderer);
	}

	private void definirAcaoTeclas() {
		// Up and Down on the content pane move the exam selection only while the table lacks
		// focus, e.g. while typing in Localizar, so the table's own keys are not doubled.
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()) {
					int row = tableExa.getSelectedRow();
					// With row 0 or no selection (-1), Up does nothing.
					if (row > 0) {
						tableExa.setRowSelectionInterval(row - 1, row - 1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
					}
				}
			}
		});

		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()) {
					int row = tableExa.getSelectedRow();
					// With no selection, row is -1 and Down selects row 0; on the last row it does
					// nothing.
					if (row < (tableExa.getRowCount() - 1)) {
						tableExa.setRowSelectionInterval(row + 1, row + 1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
					}
				}
			}
		});

		// Space opens the time editor for the selected result line.
		ScreenUtil.addActionMap(tableLinhasResultados, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), "space", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				inserirTempoLinhaResultado(tableLinhasResultados.getSelectedRow());
			}
		});
	}
	
	/**
	 * The antibiogram read back right after setVisible returns is then written into the XML, which
	 * atualizarXMLSelecionado skips when no exam is selected.
	 */
	private void configuradorAntibiograma() {
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		if (reg != null) {
			ConfiguradorAntibiograma antibiogramasVal = ConfiguradorAntibiograma.novaInstancia(
					this, ((ExameAlvaro) reg.getValor(OBJ_EXAME_ALVARO)).getCodigo(), ((ExameAlvaro) reg.getValor(OBJ_EXAME_ALVARO)).getAntibiograma());
			antibiogramasVal.setVisible(true);
			antibiograma = antibiogramasVal.getBiograma();
		}
		atualizarXMLSelecionado();
	}

	/**
	 * Each imported exam for this lab becomes one row that also keeps the ExameAlvaro object for
	 * later lookups.
	 */
	private void carregarExames() {
		for (ExameAlvaro exame : ExameAlvaro.getExamesImportados(getCodigoLabExterno())) {
			Registro reg = new Registro();
			reg.setValor(COD_EXA, exame.getCodigo());
			reg.setValor(DESC_EXA, exame.getDescricao());
			reg.setValor(MATERIAL, exame.getMaterialDescricao());
			reg.setValor(OBJ_EXAME_ALVARO, exame);
			modExa.addRegistro(reg);
		}
	}

	/**
	 * Fails with a message when no exam is selected; otherwise passes on the rebuild result, which
	 * is false when a result line has no times.
	 */
	@Override
	public boolean acaoOk() {
		ExameAlvaro exa = getExameSelecionado();
		if (exa == null) {
			Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		return atualizarXMLSelecionado();
	}
	
	/**
	 * Changes the shared ExameAlvaro object in place. The PDF flag and the times of lines before a
	 * timeless one are already written when it returns false, while the antibiogram, extra data
	 * and xmlSelecionado are only updated once every line has times.
	 */
	private boolean atualizarXMLSelecionado() {
		ExameAlvaro exa = getExameSelecionado();
		if (exa != null) {
			List<DadoAdicional> dados = new ArrayList<DadoAdicional>();
			exa.setFormatoPDF(checkImportarResultadoPDF.isSelected());
			adicionaDadosAdicionais(dados);
			for (int i = 0; i < modLinhasResultados.getRowCount(); i++) {
				Registro r = modLinhasResultados.getRegistro(i);
				if (r.getValor("tempos") == null) {
					Funcoes.mensagem(this, "A linha de resultado: " + r.getValor("descricao").toString() + " esta sem tempo!", Funcoes.MENSAGEM_ERRO);
					return false;
				}
				adicionaLinhaResultadoTempos(exa, r);
			}
			exa.setAntibiograma(antibiograma);
			exa.setDadosAdicionais(dados);
			xmlSelecionado = exa.getXml();
			return true;
		}
		return false;
	}

	/**
	 * Replaces the times of each exam line matching the row code, ignoring case.
	 */
	private void adicionaLinhaResultadoTempos(ExameAlvaro exa, Registro r) {
		for (LinhaResultado l : exa.getLinhasResultado()) {
			if (l.getCodigo().equalsIgnoreCase(r.getValor("codigo").toString())) {
				// The exam's line, matched by code ignoring case, gets the row's times in place of its own.
				l.getTempos().clear();
				for (String tempo : ((Tempos) r.getValor("tempos")).getTempos()) {
					l.addTempo(tempo);
				}
			}
		}
	}

	/**
	 * Collects the DadoAdicional of each checked row.
	 */
	private void adicionaDadosAdicionais(List<DadoAdicional> dados) {
		for (int i = 0; i < modDadosAdicionais.getRowCount(); i++) {
			Registro r = modDadosAdicionais.getRegistro(i);
			if (r.contemValor("selecionado", Boolean.TRUE)) {
				dados.add((DadoAdicional) r.getValor("dadoAdicional"));
			}
		}
	}

	private ExameAlvaro getExameSelecionado() {
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		if (reg != null) {
			return (ExameAlvaro) reg.getValor(OBJ_EXAME_ALVARO);
		}
		return null;
	}

	/**
	 * Loads the antibiogram saved in xmlSelecionado and applies it to whichever exam is now
	 * selected, before the lower tables are rebuilt from that exam.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		antibiograma = new ExameAlvaro(xmlSelecionado).getAntibiograma();
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		if (reg != null) {
			atualizarDadosAdicionais((ExameAlvaro) reg.getValor(OBJ_EXAME_ALVARO));
			atualizarLinhasResultados((ExameAlvaro) reg.getValor(OBJ_EXAME_ALVARO));
			atualizarAntibiograma((ExameAlvaro) reg.getValor(OBJ_EXAME_ALVARO));
		}
	}
	
	private void atualizarAntibiograma(ExameAlvaro exameSelecionado) {
		exameSelecionado.setAntibiograma(antibiograma);
	}

	/**
	 * A row is checked when the saved exame code equals this exam's code and some saved dado
	 * matches both description and unit; for example, a saved dado "Jejum"/"h" checks the exam's
	 * "Jejum"/"h" entry only if the exam codes agree.
	 */
	private void atualizarDadosAdicionais(ExameAlvaro exame) {
		modDadosAdicionais.limpar();
		if (!exame.getDadosAdicionais().isEmpty()) {
			for (DadoAdicional dado : exame.getDadosAdicionais()) {
				Registro r = new Registro();
				r.setValor("dadoAdicional", dado);
				String xmlExame = StringUtil.getValor(xmlSelecionado, "exame");
				boolean semDado = true;
				for (String xmlDado : StringUtil.getValores(xmlSelecionado, "dado")) {
					if (StringUtil.getValor(xmlExame, "codigo").equals(exame.getCodigo())
							&& StringUtil.getValor(xmlDado, "descricao").equals(dado.getDescricao())
							&& StringUtil.getValor(xmlDado, "unidade").equals(dado.getUnidade())) {
						r.setValor("selecionado", Boolean.TRUE);
						semDado = false;
						break;
					} else {
						r.setValor("selecionado", Boolean.FALSE);
					}
				}
				// Covers XML with no dado elements, where the loop never runs and the value would
				// otherwise stay unset.
				if (semDado) {
					r.setValor("selecionado", Boolean.FALSE);
				}
				modDadosAdicionais.addRegistro(r);
			}
		}
	}

	/**
	 * Only lines whose description contains "$$" are listed, showing the text before the first
	 * "$$", so "Glicose$$1" shows as "Glicose". Each line's times are wrapped in a Tempos.
	 */
	private void atualizarLinhasResultados(ExameAlvaro exame) {
		modLinhasResultados.limpar();
		if (!exame.getLinhasResultado().isEmpty()) {
			for (LinhaResultado l : exame.getLinhasResultado()) {
				String descricao = l.getDescricao();
				if (descricao.indexOf("$$") < 0) {
					continue;
				}
				Registro r = new Registro();
				r.setValor("codigo", l.getCodigo());
				r.setValor("descricao", descricao.substring(0, descricao.indexOf("$$")));
				r.setValor("tempos", new Tempos(l.getTempos()));
				modLinhasResultados.addRegistro(r);
			}
		}
	}

	/**
	 * A row of -1 means no selection, so nothing opens.
	 */
	private void inserirTempoLinhaResultado(int row) {
		if (row < 0) {
			return;
		}
		Registro r = modLinhasResultados.getRegistro(row);
		EditarTempoLinhaResultado tela = new EditarTempoLinhaResultado(this, r.getValor("descricao").toString(), r.getValor("tempos"));
		tela.setVisible(true);
		// The editor's result replaces the row's times, and repaint shows the new value.
		r.setValor("tempos", tela.getTempos());
		repaint();
	}

}
