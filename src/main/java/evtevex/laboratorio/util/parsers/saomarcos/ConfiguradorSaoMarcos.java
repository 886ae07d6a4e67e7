/*
 * Lets the user pick one exam of the external laboratory and hands back that exam's XML. On
 * construction the exam list for the given lab code and the default branch is loaded into the
 * upper table. Typing in the search field filters that table by description. Each change of table
 * selection refills the lower table with the "dado" entries of the chosen exam's XML. setXML
 * preselects the row whose code matches a given XML, and acaoOk stores the selected exam's XML so
 * getXML returns it afterwards.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.model.vo.cadastro.exame.ExameSaoMarcosVO;
import evtevex.service.integracaolaboratorioexterno.ExameSaoMarcosService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ConfiguradorSaoMarcos extends AbstractConfigurador implements ListSelectionListener {
	/**
	 * Keys under which each exam row keeps its values; COD_EXA also names the tag read from an XML
	 * in setXML and getCodigoIdentExameLabExterno.
	 */
	private static final String COD_EXA="codigo";
	private static final String MATERIAL_EXAME ="materialExame";
	private static final String DESC_EXA="descricaoExame";
	/**
	 * Key of the row's whole exam object, which is not one of the model's columns; valueChanged
	 * and getExameSelecionado read it back from the row.
	 */
	private static final String OBJ_EXAME_SAOMARCOS ="exameSaoMarcos";
	private ModeloResultSet modExa=new ModeloResultSet("Codigo",COD_EXA,"Descrição",DESC_EXA,"Material",MATERIAL_EXAME);
	private ModeloResultSet modDadosAdicionais=new ModeloResultSet("Dado Adicional","dadoAdicional","Sel","selecionado");
	/**
	 * Two columns: the description and a checkbox column that iniciar makes editable and fixes at
	 * 30 pixels; every row starts checked.
	 */
	private JTable tableDadosAdicionais=ComponenteFactory.novoJTable(modDadosAdicionais, null ,new int[] {0,40});
	private JScrollPane scrollDadosAdicionais=new JScrollPane(tableDadosAdicionais);
	/**
	 * Built with this dialog, whose valueChanged reads this table's selected row to refill the
	 * additional-data table.
	 */
	private JTable tableExa=ComponenteFactory.novoJTable(modExa, this,new int[] {80,0,80,50});
	private JTextField textLocalizar=new JTextField();
	/**
	 * When not blank, its upper-cased text replaces the selected exam's material code in
	 * atualizarXMLSelecionado.
	 */
	private JTextField textMaterial=ComponenteFactory.novoTTextField(8, 3);
	/**
	 * Value of getXML; stays empty until setXML gets a valid XML or acaoOk succeeds.
	 */
	private String xmlSelecionado="";

	public ConfiguradorSaoMarcos(Frame pai,String codigoLabExterno,String titulo) {
		super(pai,titulo,codigoLabExterno);
		iniciar();
	}
	public ConfiguradorSaoMarcos(Dialog pai,String codigoLabExterno,String titulo) {
		super(pai,titulo,codigoLabExterno);
		iniciar();
	}
	/**
	 * Chooses the constructor by the parent's runtime type; any other object, null included,
	 * yields null.
	 */
	public static ConfiguradorSaoMarcos novaInstancia(Object pai,String codigoLabExterno,String titulo) {
		if(pai instanceof Frame) {
			return new ConfiguradorSaoMarcos((Frame) pai,codigoLabExterno,titulo);
		} else if (pai instanceof Dialog) {
			return new ConfiguradorSaoMarcos((Dialog) pai,codigoLabExterno,titulo);
		} else {
			return null;
		}
	}
	
	@Override
	public String getXML() {
		return xmlSelecionado;
	}

	@Override
	public void setXML(String xml) {
		// An XML rejected by isXmlValido leaves both the stored XML and the table selection
		// unchanged.
		if(!ExameSaoMarcosVO.isXmlValido(xml)) {
			return;
		}
		// Stored even when no row matches below, so getXML returns it until acaoOk replaces it.
		xmlSelecionado=xml;
		ExameSaoMarcosVO exa=new ExameSaoMarcosVO();
		exa.setSmaCodExame(StringUtil.getValor(xml, COD_EXA));
		// Only the code is copied into a temporary exam for validaDadosExameSelecionado; the first
		// matching row is selected and scrolled into view, and later rows are not checked.
		for(int i=0;i < tableExa.getRowCount();i++) {
			if(validaDadosExameSelecionado(modExa.getRegistro(i), exa)) {
				tableExa.setRowSelectionInterval(i, i);
				tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
				return;
			}
		}
	}

	/**
	 * Lays out the exam table, with the search panel under it, above the additional-data table,
	 * then loads the exams, sizes the window to its preferred size and centres it.
	 */
	private void iniciar() {
		JScrollPane scrollExa = new JScrollPane(tableExa);
		scrollExa.setPreferredSize(new Dimension(650,200));
		scrollDadosAdicionais.setPreferredSize(new Dimension(650,100));
		modDadosAdicionais.setColunaEditavel("selecionado");
		TableColumn col=tableDadosAdicionais.getColumnModel().getColumn(1);
		col.setMinWidth(30);
		col.setMaxWidth(30);
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Dados Adicionais", scrollDadosAdicionais, null, null, null, null), BorderLayout.CENTER);
		configurarTabelas();
		definirAcaoTeclas();
		carregarExames();
		pack();
		setSize(getPreferredSize());
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
	}
	
	private JPanel montarPanelLocalizar() {
		textLocalizar.setPreferredSize(new Dimension(10,22));
		// Runs on each change of the search text: rows are filtered by description, and when at
		// least one remains the first is selected, which also refills the additional data through
		// valueChanged.
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
			@Override
			public void run() {
				modExa.filtrar(DESC_EXA,textLocalizar.getText());
				if(possuiExamesTabela(modExa.getRowCount())) {
					tableExa.setRowSelectionInterval(0,0);
				}
			}
		 });
		JPanel panelLocalizar=ComponenteFactory.novoJPanelBorderLayout(textLocalizar,null ,null, null , ComponenteFactory.novoJLabel("Localizar:",'L',new Dimension(70,22),textLocalizar));
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5,2, 5,2));
		return panelLocalizar;
	}
	
	private void configurarTabelas() {
		TableColumnModel mod=tableExa.getColumnModel();
		mod.getColumn(0).setMaxWidth(80);
		CorTableCellRenderer renderer=new CorTableCellRenderer();
		renderer.setAlinhamentoColuna(0, 0);
		tableExa.setDefaultRenderer(Object.class, renderer);
	}

	/**
	 * Binds the up and down arrows on the content pane so they move the exam selection while focus
	 * is elsewhere, such as in the search field; while the table itself has focus the handlers do
	 * nothing.
	 */
	private void definirAcaoTeclas() {
		ScreenUtil.addActionMap((JComponent)getContentPane(), javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if(tabelaEmFoco()) {
					return;
				}
				int row=tableExa.getSelectedRow();
				// Here possuiExamesTabela tests the selected index, so up moves only from row 1 or
				// later; at row 0 or with no selection (-1) nothing happens.
				if(possuiExamesTabela(row)) {
					tableExa.setRowSelectionInterval(row-1, row-1);
					tableExa.scrollRectToVisible(tableExa.getCellRect(row-1, 0, false));
				}
			}
		});
		ScreenUtil.addActionMap((JComponent)getContentPane(), javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if(tabelaEmFoco()) {
					return;
				}
				int row=tableExa.getSelectedRow();
				// Moves while the selection is above the last row: with 5 rows, row 3 goes to 4
				// and row 4 stays; with no selection (-1) and any rows, row 0 is selected.
				if(validaSelecaoTabela(row)) {
					tableExa.setRowSelectionInterval(row+1, row+1);
					tableExa.scrollRectToVisible(tableExa.getCellRect(row+1, 0, false));
				}
			}
		});
	}

	/**
	 * Adds one row per map entry, in the map's iteration order. A lab code that is not an integer
	 * makes Integer.valueOf throw NumberFormatException, which is not caught here. A SQLException
	 * from the load is shown to the user and leaves the table empty.
	 */
	private void carregarExames() {
		ExameSaoMarcosService serviceExameSaoMarcos = new ExameSaoMarcosService();
		try {
			Map<String, ExameSaoMarcosVO> listaExames = serviceExameSaoMarcos.loadExamesSaoMarcos(Integer.valueOf(getCodigoLabExterno()), Variaveis.filialPadrao);
			for (String key : listaExames.keySet()) {
				ExameSaoMarcosVO examesSaoMarcos = listaExames.get(key);
				Registro reg=new Registro();
				reg.setValor(COD_EXA, examesSaoMarcos.getSmaCodExame());
				reg.setValor(DESC_EXA, examesSaoMarcos.getDescricaoExame());
				reg.setValor(MATERIAL_EXAME, examesSaoMarcos.getSmaCodMaterial());
				reg.setValor(OBJ_EXAME_SAOMARCOS, examesSaoMarcos);
				modExa.addRegistro(reg);
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível obter a lista de exames.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		Registro reg=modExa.getRegistro(tableExa.getSelectedRow());
		if(possuiRegistro(reg)) {
			atualizarDadosAdicionais((ExameSaoMarcosVO)reg.getValor(OBJ_EXAME_SAOMARCOS));
		}
	}
	
	/**
	 * Replaces all additional-data rows with one per "dado" element of the exam's XML, showing its
	 * trimmed "descricao" value.
	 */
	private void atualizarDadosAdicionais(ExameSaoMarcosVO exameSaoMarcos) {
		modDadosAdicionais.limpar();
		String[] dadosAdicionais = StringUtil.getValores(exameSaoMarcos.getSmaxml(), "dado");
		for(String valor:dadosAdicionais) {
			Registro r=new Registro();
			r.setValor("dadoAdicional", StringUtil.getValor(valor, "descricao").trim());
			r.setValor("selecionado",Boolean.TRUE);
			modDadosAdicionais.addRegistro(r);
		}
	}
	@Override
	public boolean acaoOk() {
		ExameSaoMarcosVO exa=getExameSelecionado();
		if(!possuiRegistro(exa)){
			Funcoes.mensagem(this, "Nenhum exame foi selecionado", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return atualizarXMLSelecionado();
	}
	
	private boolean atualizarXMLSelecionado() {
		ExameSaoMarcosVO exa=getExameSelecionado();
		if (possuiRegistro(exa)) {
			// A typed material overrides the exam object's material code upper-cased, e.g. "soro"
			// becomes "SORO", before its XML is read.
			if(!Funcoes.textoVazio(textMaterial.getText())) {
				exa.setSmaCodMaterial(textMaterial.getText().toUpperCase());
			}
			xmlSelecionado=exa.getSmaxml();
			return true;
		} else {
			return false;
		}
	}
	
	private ExameSaoMarcosVO getExameSelecionado() {
		Registro reg=modExa.getRegistro(tableExa.getSelectedRow());
		return possuiRegistro(reg) ? (ExameSaoMarcosVO) reg.getValor(OBJ_EXAME_SAOMARCOS) : null;
	}
	
	/**
	 * For callers holding only a stored XML: null or blank gives an empty string, otherwise the
	 * value of the codigo tag.
	 */
	public static String getCodigoIdentExameLabExterno(String xml) {
		if(xmlPreenchido(xml)) { 
			return StringUtil.getValor(xml, COD_EXA);
		}
		return "";
	}
	private static boolean xmlPreenchido(String xml) {
		return xml != null && xml.trim().length() > 0;
	}

	/**
	 * Reads the descricao tag with the same null and blank handling.
	 */
	public static String getDescricaoExameSelecionado(String xml) {
		if(xmlPreenchido(xml)) { 
			return StringUtil.getValor(xml, "descricao");
		}
		return "";
	}
	
	/**
	 * A null record never matches; the codes must be exactly equal, case included.
	 */
	private boolean validaDadosExameSelecionado(Registro reg,ExameSaoMarcosVO exa) {
		return possuiRegistro(reg) && exa.getSmaCodExame().equals(reg.getValor(COD_EXA));
	}
	/**
	 * True only for a positive value, so it works both as a non-empty row-count test and as an
	 * "above row 0" test.
	 */
	private boolean possuiExamesTabela(int index) {
		return index > 0;
	}
	private boolean possuiRegistro(Object reg) {
		return reg != null;
	}
	private boolean validaSelecaoTabela(int row) {
		return row < tableExa.getRowCount()-1;
	}
	private boolean tabelaEmFoco() {
		return tableExa.hasFocus();
	}
}
