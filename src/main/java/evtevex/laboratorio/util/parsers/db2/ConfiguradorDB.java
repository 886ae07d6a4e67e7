/*
 * Swing dialog for choosing one of the imported exams of an external laboratory, reviewing its
 * additional data and collection regions, and producing the XML of that choice. Each constructor
 * calls iniciar, which lays out the panels and fills modExa from
 * ParserImportacaoDB.getExamesImportados. Each exam row keeps the parsed exam Registro under
 * OBJ_EXAME_DB, and the dialog edits that Registro in place. valueChanged saves the region ticks
 * of the previous row into its exam and loads the new row, acaoOk validates the choice and
 * rebuilds xmlSelecionado through ParserImportacaoDB.getXml, and setXML goes the other way by
 * finding the row whose cd_db matches a given XML.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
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
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ConfiguradorDB extends AbstractConfigurador implements ListSelectionListener {

	public static final String DESCRICAO_MAT = "descricaoMat";
	public static final String COD_EXA = "codigoExame";
	public static final String DESC_EXA = "descricaoExame";
	public static final String MATERIAL = "material";
	/**
	 * Key under which each exam row stores the complete exam Registro; the display columns are
	 * only copies of some of its fields.
	 */
	public static final String OBJ_EXAME_DB = "objExameDB";
	
	/**
	 * Three visible columns given as label and key pairs; the row also carries OBJ_EXAME_DB, which
	 * is not shown as a column.
	 */
	protected ModeloResultSet modExa = new ModeloResultSet("Código", COD_EXA, "Descrição", DESC_EXA, "Material", MATERIAL);
	
	/**
	 * The dialog itself is handed to the factory together with the model and widths; it implements
	 * ListSelectionListener through valueChanged.
	 */
	protected JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{
		100, 0, 170
	});
	private JTextField textLocalizar = new JTextField();
	
	private ModeloResultSet modDadosAdicionais = new ModeloResultSet("Dado Adicional", "dadoAdicional", "Sel", "selecionado");
	private JTable tableDadosAdicionais = ComponenteFactory.novoJTable(modDadosAdicionais, null, new int[] {0, 40});
	private JScrollPane scrollDadosAdicionais = new JScrollPane(tableDadosAdicionais);
	
	// Região de coleta
	public ModeloResultSet modDadosRegiaoColeta = new ModeloResultSet("Código", "CD_REGIAO_COLETA", "Descrição", "DS_REGIAO_COLETA", "Sel", "selecionado");
	public JTable tableDadosRegiaoColeta = ComponenteFactory.novoJTable(modDadosRegiaoColeta, null, new int[] {0, 0, 40});
	private JScrollPane scrollmodDadosRegiaoColeta = new JScrollPane(tableDadosRegiaoColeta);
	public JPanel panelRegiao = ComponenteFactory.novoJPanelBorderLayout("Região de coleta", scrollmodDadosRegiaoColeta, null, null, null, null);
	
	/**
	 * Armazena o xml completo do exame selecioando
	 */
	public String xmlSelecionado = "";
	
	/**
	 * View row index of the exam selected before the current one, or -1 before the first
	 * selection; valueChanged uses it to write that exam's region ticks back into its Registro.
	 */
	private int ultimoSelecinoado = -1;

	private JCheckBox importarPDF = new JCheckBox("Importar resultado no formato PDF");
	
	/**
	 * The constructors without a title hide the collection region panel, while those that take a
	 * title leave it visible.
	 */
	public ConfiguradorDB(Frame pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório DB v2.1", codigoLabExterno);
		panelRegiao.setVisible(false);
		iniciar();
	}
	
	public ConfiguradorDB(Dialog pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório DB v2.1", codigoLabExterno);
		panelRegiao.setVisible(false);
		iniciar();
	}
	
	public ConfiguradorDB(Frame pai, String titulo, String codigoLabExterno) {
		super(pai, titulo, codigoLabExterno);
		iniciar();
	}
	
	public ConfiguradorDB(Dialog pai, String titulo, String codigoLabExterno) {
		super(pai, titulo, codigoLabExterno);
		iniciar();
	}
	
	@Override
	public String getXML() {
		return xmlSelecionado;
	}

	@Override
	public void setXML(String xml) {
		// An invalid XML is ignored and xmlSelecionado keeps its old value; a valid one replaces
		// xmlSelecionado even when no row matches its cd_db.
		if (ParserImportacaoDB.isXmlValido(xml)) {
			xmlSelecionado = xml;
			Registro exa = ParserImportacaoDB.getExame(xml, null, null);
			for (int i = 0; i < tableExa.getRowCount(); i++) {
				Registro reg = modExa.getRegistro(i);
				// Rows are matched by the cd_db of the stored exam Registro, not by the displayed
				// code column, and the loop returns at the first match.
				if ((reg != null) && (exa.getString("cd_db").equals(reg.getValor(OBJ_EXAME_DB, Registro.class).getString("cd_db")))) {
					tableExa.setRowSelectionInterval(i,i);
					tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
					atualizarDadosAdicionais(exa);
					/*
					 * Copia a tag formato_pdf do xml para o exame da tabela
					 */
					Registro r = (Registro) reg.getValor(OBJ_EXAME_DB);
					r.setValor("formato_pdf", exa.getValor("formato_pdf"));
					reg.setValor(OBJ_EXAME_DB, r);
					// The checkbox is ticked only when formato_pdf equals "SIM", compared
					// case-sensitively.
					importarPDF.setSelected(exa.getValor("formato_pdf").equals("SIM"));
					
					return;
				}
			}
		}
	}
	
	/**
	 * Reads ds_exame nested inside the exame element, and returns an empty string for a null XML.
	 */
	public static String getDescricaoExameSelecionado(String xml) {
		if (xml != null) {
			return StringUtil.getValor(StringUtil.getValor(xml, "exame"), "ds_exame");
		}
		return "";
	}
	
	public static String getCodigoIdentExameLabExterno(String xml) {
		if (xml != null) {
			String exa = StringUtil.getValor(xml, "exame");
			// Appends a fixed "|1" to the exam code, so a cd_db of 123 yields "123|1".
			return StringUtil.getValor(exa, "cd_db") + "|1";
		}
		return "";
	}
	
	/**
	 * Returns null when the parent is neither a Frame nor a Dialog.
	 */
	public static ConfiguradorDB novaInstancia(final Object pai,String codigoLabExterno) {
		if (pai instanceof Frame) {
			return new ConfiguradorDB((Frame)pai, codigoLabExterno);
		} else if (pai instanceof Dialog) {
			return new ConfiguradorDB((Dialog)pai, codigoLabExterno);
		}
		return null;
	}
	
	private void iniciar() {
		JScrollPane scrollExa = new JScrollPane(tableExa);
		scrollExa.setPreferredSize(new Dimension(650,250));
		scrollDadosAdicionais.setPreferredSize(new Dimension(650,100));
		scrollmodDadosRegiaoColeta.setPreferredSize(new Dimension(650,100));
		
		// Only the "Sel" checkbox columns can be edited; the names and codes stay read-only.
		modDadosAdicionais.setColunaEditavel("selecionado");
		modDadosRegiaoColeta.setColunaEditavel("selecionado");
		
		// Pins the "Sel" column at 30 pixels, narrower than the 40 passed to the factory.
		TableColumn col = tableDadosAdicionais.getColumnModel().getColumn(1);
		col.setMinWidth(30);
		col.setMaxWidth(30);
		
		TableColumn colSel = tableDadosRegiaoColeta.getColumnModel().getColumn(2);
		colSel.setMinWidth(30);
		colSel.setMaxWidth(30);
		
		// Exams with the search field go north, additional data and regions go in the centre, and
		// the PDF checkbox goes south.
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);
		
		/*
		 * Dados adicionais e região de coleta
		 */
		JPanel p = ComponenteFactory.novoJPanelBorderLayout("",ComponenteFactory.novoJPanelBorderLayout("Dados Adicionais", scrollDadosAdicionais, null, null, null,null), panelRegiao, null, null, null);
		getPanelCentral().add(p, BorderLayout.CENTER);
		
		getPanelCentral().add(importarPDF, BorderLayout.SOUTH);
		configurarTabelas();
		definirAcaoTeclas();
		// Exams are loaded before pack so that the preferred size is computed on the filled table.
		carregarExames();
		pack();
		setSize(getPreferredSize());
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
	}
	
	private JPanel montarPanelLocalizar(){
		textLocalizar.setPreferredSize(new Dimension(10,22));
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
			
			@Override
			public void run() {
				// Filters on the description column on every edit and then selects the first
				// remaining row, so acaoOk has an exam to use after typing.
				modExa.filtrar(DESC_EXA, textLocalizar.getText());
				if (modExa.getRowCount() > 0) {
					tableExa.setRowSelectionInterval(0, 0);
				}
			}
		});
		JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null, null, null, ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70,22), textLocalizar));
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5,2 ));
		return panelLocalizar;
	}
	
	private void configurarTabelas() {
		TableColumnModel mod = tableExa.getColumnModel();
		// Caps the code and material columns at 70 pixels so that the description column takes the
		// rest of the width.
		mod.getColumn(0).setMaxWidth(70);
		mod.getColumn(2).setMaxWidth(70);
		
		CorTableCellRenderer renderer = new CorTableCellRenderer();
		renderer.setAlinhamentoColuna(0, 0);
		renderer.setAlinhamentoColuna(2, 0);
		
		tableExa.setDefaultRenderer(Object.class, renderer);
		
	}
	
	private void definirAcaoTeclas() {
		// The up and down keys are bound on the content pane so they move the exam selection while
		// the focus is elsewhere, for example in the search field; when the table itself has
		// focus, these actions do nothing.
		ScreenUtil.addActionMap((JComponent)getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0,false),"up",new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()) {
					int row = tableExa.getSelectedRow();
					// Up stops at row 0, and does nothing when no row is selected because
					// getSelectedRow is then -1.
					if (row > 0) {
						tableExa.setRowSelectionInterval(row - 1, row - 1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
					}					
				}				
			}
		});
		
		ScreenUtil.addActionMap((JComponent)getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0,false),"down",new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()) {
					int row = tableExa.getSelectedRow();
					// With no selection the row is -1, so down selects row 0; at the last row it
					// does nothing.
					if (row < (tableExa.getRowCount() - 1)) {
						tableExa.setRowSelectionInterval(row + 1, row + 1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
					}					
				}				
			}
		});
	}
	
	private void carregarExames() {
		// Each imported exam becomes one row: cd_db, ds_exame and material fill the visible
		// columns, and the whole exam is kept for later serialization.
		for (Registro exame : ParserImportacaoDB.getExamesImportados(this.getCodigoLabExterno())) {
			Registro reg = new Registro();
			reg.setValor(COD_EXA, exame.getString("cd_db"));
			reg.setValor(DESC_EXA, exame.getString("ds_exame"));
			reg.setValor(MATERIAL, exame.getString("material"));
			reg.setValor(OBJ_EXAME_DB, exame);
			modExa.addRegistro(reg);
		}
	}
	
	@Override
	public boolean acaoOk() {
		Registro exa = getExameSelecionado();
		if (exa == null) {
			Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
			return false;
		} else {						
			if (atualizarXMLSelecionado()) {
				return true;				
			} 
		}
		return false;
	}
	
	/**
	 * Retorna se o xml foi atualizado corretamente
	 * @return Se o xml foi atualizado corretamente
	 */
	private boolean atualizarXMLSelecionado() {
		Registro exa = getExameSelecionado();
		
		if (exa != null) {
			// Stores the additional data rows in the exam, so a later atualizarDadosAdicionais
			// reuses them instead of rebuilding the defaults.
			if (modDadosAdicionais.getRowCount() > 0) {
				exa.setValor("dadosAdicionais", modDadosAdicionais.getRegistros());
			}
			
			if (modDadosRegiaoColeta.getRowCount() > 0) {
				
				// When the exam has collection regions, exactly one must be ticked: two or more
				// ticks, or none, show a warning and cancel the update.
				int qt = 0;
				for (Registro reg : modDadosRegiaoColeta.getRegistros()) {
					if (!reg.nulo("selecionado") && reg.getBoolean("selecionado")) {
						qt++;
					}
				}
				
				if (qt > 1) {
					Funcoes.mensagem(this, "Apenas uma região de coleta severá ser selecionada.", Funcoes.MENSAGEM_AVISO);
					return false;					
				} else if (qt == 0) {
					Funcoes.mensagem(this, "Nenhuma região de coleta foi selecionada.", Funcoes.MENSAGEM_AVISO);
					return false;
				}
				
				exa.setValor("REGIOES_COLETA", modDadosRegiaoColeta.getRegistros());
			}
			
			// formato_pdf is always rewritten, as "NÃO" by default and as "SIM" when the checkbox
			// is ticked.
			exa.setValor("formato_pdf", "NÃO");
			if (importarPDF.isSelected()) {
				exa.setValor("formato_pdf", "SIM");
			}
			
			xmlSelecionado = ParserImportacaoDB.getXml(exa);
			return true;
		}
		return false;
	}
	
	/**
	 * Retorna o Registro do exame selecionado no grid de exames
	 * @return Registro do exame selecionado
	 */
	private Registro getExameSelecionado() {
		// Uses the view row index from the table directly as the model index.
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		if (reg != null) {
			return reg.getValor(OBJ_EXAME_DB, Registro.class);
		}
		return null;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		
		// Before switching rows, the region ticks made in the table for the previous exam are
		// copied into that exam's Registro so they are not lost.
		if (ultimoSelecinoado > -1) {
			Registro reg = modExa.getRegistro(ultimoSelecinoado);
			modExa.getValueAt(ultimoSelecinoado, 2);		
			if (reg != null) {
				Registro obj = reg.getValor(OBJ_EXAME_DB, Registro.class);
				atualizarDadosAdicionais(obj);
				/*
				 * Guarda a seleção de região do exame selecionado anteriormente
				 */
				atualizarDadosRegiaoColeta(obj, true);
			}
		}
	
		// Loads the newly selected exam's additional data and regions, and syncs the PDF checkbox
		// with its formato_pdf.
		Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
		if (reg != null) {
			Registro obj = reg.getValor(OBJ_EXAME_DB, Registro.class);
			atualizarDadosAdicionais(obj);
			/*
			 * Carrega as regiões do exame selecionado agora
			 */
			atualizarDadosRegiaoColeta(obj, false);
			
			importarPDF.setSelected(obj.getValor("formato_pdf").equals("SIM"));
		}
		ultimoSelecinoado = tableExa.getSelectedRow();
	}
	
	protected void atualizarDadosAdicionais(Registro exame) {
		// Clears the table first; a dadosAdicionais list already stored in the exam wins, and
		// defaults are built only when it is missing or empty.
		modDadosAdicionais.limpar();
		
		List<Registro> dadosAd = exame.getValor("dadosAdicionais", List.class);
		if ((dadosAd != null) && (dadosAd.size() > 0)) {
			for (Registro dado : dadosAd) {
				modDadosAdicionais.addRegistro(dado);				
			}
		} else {		
			Registro r;
			/*
			 * Volume entra como dado adicional, salvo quando
			 * volume_obrigatorio é NÃO
			 */
			if (!(exame.getString("volume_obrigatorio").equalsIgnoreCase("NÃO"))) {
				r = new Registro();
				r.setValor("dadoAdicional", "Volume");
				r.setValor("selecionado", Boolean.TRUE);
				modDadosAdicionais.addRegistro(r);
			}
			
			boolean peso = false;
			boolean altura = false;
			
			if (exame.getString("peso_obrigatorio").equalsIgnoreCase("SIM")) {			
				r = new Registro();
				r.setValor("dadoAdicional", "Peso");
				r.setValor("selecionado", Boolean.TRUE);
				modDadosAdicionais.addRegistro(r);
				peso = true;
			}
				
			if (exame.getString("altura_obrigatorio").equalsIgnoreCase("SIM")) {
				r = new Registro();
				r.setValor("dadoAdicional", "Altura");
				r.setValor("selecionado", Boolean.TRUE);
				modDadosAdicionais.addRegistro(r);
				altura = true;
			}
			
			// The combined flag adds only what is still missing: with peso_obrigatorio "SIM" and
			// peso_e_altura_obrigatorio "SIM", Peso appears once and only Altura is added here.
			if (exame.getString("peso_e_altura_obrigatorio").equalsIgnoreCase("SIM")) {
				if (!peso) {
					r = new Registro();
					r.setValor("dadoAdicional", "Peso");
					r.setValor("selecionado", Boolean.TRUE);
					modDadosAdicionais.addRegistro(r);
				}
				
				if (!altura) {				
					r = new Registro();
					r.setValor("dadoAdicional", "Altura");
					r.setValor("selecionado", Boolean.TRUE);
					modDadosAdicionais.addRegistro(r);
				}
			}
		
		}
	}
	
	
	/**
	 * Atualiza a seleção da região de coleta.
	 * @param exa exame cujas regiões de coleta são atualizadas
	 * @param atualizarSelecao se verdadeiro, grava no exame a seleção feita na tabela;
	 *        senão, carrega as regiões do exame na tabela
	 */
	public void atualizarDadosRegiaoColeta(Registro exa, boolean atualizarSelecao) {						
		// The list comes from the exam's REGIOES_COLETA entry, and both branches iterate over it.
		List<Registro> dadosRegiaoColeta = exa.getValor("REGIOES_COLETA", List.class);
				
		if (atualizarSelecao) {
			// Regions are matched to table rows by CD_REGIAO_COLETA, ignoring case, and regions
			// with a null code are skipped; a match only ever sets selecionado to TRUE, so this
			// branch never clears a stored tick.
			for (Registro regiao : dadosRegiaoColeta) {
				for (int i = 0; i < modDadosRegiaoColeta.getRowCount(); i++) {
					Registro regAtual = modDadosRegiaoColeta.getRegistro(i);
					if (!regiao.nulo("CD_REGIAO_COLETA") && regiao.getString("CD_REGIAO_COLETA").equalsIgnoreCase(regAtual.getString("CD_REGIAO_COLETA"))) {
						if (!(regAtual.nulo("selecionado")) && regAtual.getBoolean("selecionado")) {														
							regiao.setValor("selecionado", Boolean.TRUE);							
							break;
						}
					}
				}								
			}
		} else {
			// Normalizes each region's selecionado to TRUE or FALSE, with null becoming FALSE, and
			// then adds the same Registro objects to the table model.
			modDadosRegiaoColeta.limpar();
			for (Registro regiao : dadosRegiaoColeta) {
				if (!regiao.nulo("selecionado") && regiao.getBoolean("selecionado") ) {
					regiao.setValor("selecionado", Boolean.TRUE);															
				} else {
					regiao.setValor("selecionado", Boolean.FALSE);
				}
				
				modDadosRegiaoColeta.addRegistro(regiao);
			}
		}
	}
	
}
