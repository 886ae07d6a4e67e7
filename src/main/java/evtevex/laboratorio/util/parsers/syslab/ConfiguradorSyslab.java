/*
 * Dialog that lists the exams imported for an external lab, lets the user filter them by
 * description and pick one. The chosen exam's XML becomes the stored configuration. Each table row
 * is a Registro holding the code, description and material text, plus the ExameSyslab object
 * itself under OBJ_EXAME_SYSLAB. Selection, reselection and acceptance all read that stored
 * object. setXML reselects a saved exam by matching code and material. acaoOk copies the selected
 * exam's XML into xmlSelecionado, which getXML returns.
 */
package evtevex.laboratorio.util.parsers.syslab;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * Listens to table selection so the read-only description field follows the selected row.
 */
public class ConfiguradorSyslab
	extends AbstractConfigurador
	implements ListSelectionListener {
	
	/**
	 * Registro keys; the first three back the table columns and the last holds the row's
	 * ExameSyslab.
	 */
	private static final String COD_EXA = "codigoExame";
	private static final String MATERIAL_EXAME = "materialExame";
	private static final String DESC_EXA = "descricaoExame";	
	private static final String OBJ_EXAME_SYSLAB = "objExameSyslab";
	
	private ModeloResultSet modExa;
	private JTable tableExa;
	private JTextField textLocalizar;
	private JTextField textMaterial;
	private JTextField textDescricaoFormulario;
	private JPanel panelMaterial;
	/**
	 * Starts empty, so getXML returns "" until setXML gets valid XML or acaoOk succeeds.
	 */
	private String xmlSelecionado;
	
	/**
	 * Every field must be assigned before iniciar runs, because iniciar lays out and fills the
	 * table and text fields.
	 */
	public ConfiguradorSyslab(Frame pai, String codigoLabExterno, String titulo){
		super(pai, titulo, codigoLabExterno);
		this.modExa = new ModeloResultSet("Mnemônico", COD_EXA, "Descrição", DESC_EXA, "Material", MATERIAL_EXAME);
		this.tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{80, 0, 80, 50});
		this.textLocalizar = new JTextField();
		this.textMaterial = ComponenteFactory.novoTTextField(8,3);
		this.textDescricaoFormulario = ComponenteFactory.novoTTextField(50,3);
		this.panelMaterial = new JPanel();
		this.xmlSelecionado = "";
		iniciar();
	}	

	public ConfiguradorSyslab(Dialog pai, String codigoLabExterno, String titulo){
		super(pai, titulo, codigoLabExterno);
		this.modExa = new ModeloResultSet("Mnemônico", COD_EXA, "Descrição", DESC_EXA, "Material", MATERIAL_EXAME);
		this.tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{80, 0, 80, 50});
		this.textLocalizar = new JTextField();
		this.textMaterial = ComponenteFactory.novoTTextField(8,3);
		this.textDescricaoFormulario = ComponenteFactory.novoTTextField(50,3);
		this.panelMaterial = new JPanel();
		this.xmlSelecionado = "";
		iniciar();
	}	
	
	public static ConfiguradorSyslab novaInstancia(Object pai, String codigoLabExterno, String titulo){
		if (pai instanceof Frame) return new ConfiguradorSyslab((Frame)pai, codigoLabExterno, titulo);
		if (pai instanceof Dialog) return new ConfiguradorSyslab((Dialog)pai, codigoLabExterno, titulo);
		return null;
	}
	
	public String getXML() {
		return xmlSelecionado;
	}

	/**
	 * XML that fails ExameSyslab.isXmlValido is ignored and keeps the previous value. Otherwise
	 * the first row whose exam code and material both equal the given XML's is selected and
	 * scrolled into view. Rows with an empty code are skipped.
	 */
	public void setXML(String xml) {
		if (ExameSyslab.isXmlValido(xml)){
			xmlSelecionado = xml;
			ExameSyslab exa = new ExameSyslab(xml);
			for (int i=0; i<tableExa.getRowCount(); i++){
				Registro reg = modExa.getRegistro(i);
				
				ExameSyslab exame = new ExameSyslab();
				if (reg != null)
					exame = (ExameSyslab) reg.getValor(OBJ_EXAME_SYSLAB);
				
				if (!Funcoes.textoVazio(exame.getCodigoExame()) && exa.getCodigoExame().equals(exame.getCodigoExame()) && exame.getMaterial().equals(exa.getMaterial())){
					tableExa.setRowSelectionInterval(i, i);
					tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
					break;
				}
			}
		}
	}	

	/**
	 * The exams are loaded before pack, so the dialog is sized with the table already filled;
	 * focus starts in the search field.
	 */
	private void iniciar(){		
		JScrollPane scrollExa = new JScrollPane(tableExa);
		scrollExa.setPreferredSize(new Dimension(650, 200));
		panelMaterial.setPreferredSize(new Dimension(650, 22));
		
		textDescricaoFormulario.setPreferredSize(new Dimension(650,22));
		textDescricaoFormulario.setEditable(false);
		panelMaterial = ComponenteFactory.novoJPanelBorderLayout(textDescricaoFormulario, null, null, null, ComponenteFactory.novoJLabel("Descrição: ", 'F', new Dimension(70, 22), textDescricaoFormulario));
		panelMaterial.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Descrição formulário", null, null, null, null, panelMaterial), BorderLayout.SOUTH);		

		configurarTabelas();	
		definirAcaoTeclas();
		carregarExames();
		pack();		
		setSize(getPreferredSize());
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
	}
	
	private JPanel montarPanelLocalizar(){
		textLocalizar.setPreferredSize(new Dimension(10, 22));
		
		// Each edit of the search text re-filters by description. The first remaining row is then
		// selected, which fires valueChanged to refresh the description.
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable(){
			public void run() {				
				modExa.filtrar(DESC_EXA, textLocalizar.getText());
				if (modExa.getRowCount() > 0 )
					tableExa.setRowSelectionInterval(0, 0);				
			}
		});		
		
		JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null, null, null, ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70, 22), textLocalizar));
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		return panelLocalizar;
	}
	
	private void configurarTabelas(){
		TableColumnModel mod = tableExa.getColumnModel();
		// Caps the mnemonic column at 80 pixels, leaving the extra width to the other columns.
		mod.getColumn(0).setMaxWidth(80);
		
		CorTableCellRenderer renderer = new CorTableCellRenderer();
		
		renderer.setAlinhamentoColuna(0, 0);
		tableExa.setDefaultRenderer(Object.class, renderer);
	}
	
	private void definirAcaoTeclas(){
		// Up and Down on the content pane move the table selection only when the table lacks
		// focus, e.g. while typing in the search field. With no selection (row -1), Up does
		// nothing and Down selects row 0. On an empty table neither key does anything.
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()){
					int row = tableExa.getSelectedRow();						
					if (row > 0){
						tableExa.setRowSelectionInterval(row-1, row-1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row-1, 0, false));
					}
				}
			}			
		});
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()){
					int row = tableExa.getSelectedRow();					
					if (row < tableExa.getRowCount()-1){
						tableExa.setRowSelectionInterval(row+1, row+1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row+1, 0, false));
					}
				}
			}
		});
	}
	
	private void carregarExames(){
		// Adds one row per imported exam for this external lab, keeping the exam object alongside
		// its displayed columns.
		for (ExameSyslab exame : ExameSyslab.getExamesImportados(getCodigoLabExterno())){
			Registro reg = new Registro();
			reg.setValor(COD_EXA, exame.getCodigoExame());
			reg.setValor(DESC_EXA, exame.getDescricaoExame());
			reg.setValor(MATERIAL_EXAME, exame.getDescricaoMaterial());
			reg.setValor(OBJ_EXAME_SYSLAB, exame);
			modExa.addRegistro(reg);
		}	
	}

	/**
	 * The row is looked up from the current selection and nothing changes when no Registro comes
	 * back; both text fields read from the stored ExameSyslab.
	 */
	public void valueChanged(ListSelectionEvent e) {
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());		
		
		if (reg != null){
			textMaterial.setText(((ExameSyslab)reg.getValor(OBJ_EXAME_SYSLAB)).getDescricaoMaterial());
			textDescricaoFormulario.setText(((ExameSyslab)reg.getValor(OBJ_EXAME_SYSLAB)).getDescricaoFormulario());
		}
	}
	
	/**
	 * Builds an identity key from code and material, each followed by "|". For example, code "GLI"
	 * and material "SORO" give "GLI|SORO|". A null xml gives "".
	 */
	public static String getCodigoIdentExameLabExterno(String xml){
		if (xml != null){
			ExameSyslab exa = new ExameSyslab(xml);			
			return exa.getCodigoExame()+"|"+exa.getMaterial()+"|";
		}		
		return "";
	}
	
	/**
	 * Without a selected row the user is told so and the dialog stays open; otherwise the selected
	 * exam's XML becomes the result.
	 */
	public boolean acaoOk(){		
		ExameSyslab exa = getExameSelecionado();
		
		if (exa == null){//exame nulo
			Funcoes.mensagem(this, "Nenhum exame foi selecionado", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		else//exame não nulo
			if (atualizarXMLSelecionado())
				return true;
		
		return false;
	}
	
	/**
	 * Re-reads the current selection, so the XML saved is that of the row selected at confirmation
	 * time.
	 */
	private boolean atualizarXMLSelecionado(){
		ExameSyslab exa = getExameSelecionado();
		
		if (exa != null){
			xmlSelecionado = exa.getXml();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the ExameSyslab stored in the selected row, or null when getRegistro finds no row
	 * for the selection.
	 */
	private ExameSyslab getExameSelecionado(){
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		
		if (reg != null)
			return (ExameSyslab) reg.getValor(OBJ_EXAME_SYSLAB);
		
		return null;
	}
	
	/**
	 * Null or blank XML gives ""; otherwise the description is read from an ExameSyslab built from
	 * that XML.
	 */
	public static String getDescricaoExameSelecionado(String xml){
		if (xml != null && xml.trim().length() > 0){
			ExameSyslab exa = new ExameSyslab(xml);
			return exa.getDescricaoExame();
		}
		
		return "";
	}
}
