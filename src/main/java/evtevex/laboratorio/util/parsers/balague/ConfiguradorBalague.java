/*
 * Dialog that lists the exams stored for the default branch and the given lab, lets the user
 * filter them by description, and yields the chosen exam as XML. The constructor builds the panel,
 * configures the table, binds the arrow keys and loads the rows in that order. setXML can
 * preselect a row from earlier XML, and acaoOk copies the selected exam's XML into xmlSelecionado,
 * which getXML returns. Each table record also carries the ExameBalague object under a key that is
 * not shown as a column.
 */
package evtevex.laboratorio.util.parsers.balague;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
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
import java.util.Set;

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

public class ConfiguradorBalague extends AbstractConfigurador implements ListSelectionListener  {
	
	private static final String COD_EXA = "codigoExame";
	private static final String DESC_EXA = "descricaoExame";
	private static final String DESC_MAT = "descricaoMaterial";
	private static final String OBJ_EXAME_BALAGUE = "objExameBalague";
	/**
	 * The column keys match the keys that carregarExames writes into each Registro, so the two
	 * must change together.
	 */
	private ModeloResultSet modExa = new ModeloResultSet("Código",COD_EXA,
			"Descrição", DESC_EXA,
			
			"Material", DESC_MAT);
	private JTable tableExa = ComponenteFactory.novoJTable(modExa,this, new int[]{70,0,200});
	private JTextField textLocalizar = new JTextField();
	
	/**
	 * Holds the XML given to setXML until acaoOk succeeds and replaces it with the selected exam's
	 * XML.
	 */
	private String xmlSelecionado = "";
	
	public ConfiguradorBalague(Frame pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório Balagué", codigoLabExterno);
		iniciar();
	}

	public ConfiguradorBalague(Dialog pai, String codigoLabExterno) {
		super(pai, "Configuração para exames do Laboratório Balagué", codigoLabExterno);
		iniciar();
	}

	/**
	 * Picks the constructor by the parent's type; any other parent, including null, gives null.
	 */
	public static ConfiguradorBalague novaInstancia(Object pai, String codigoLabExterno){
		if(pai instanceof Frame)
			return new ConfiguradorBalague((Frame) pai, codigoLabExterno);
		else if(pai instanceof Dialog)
			return new ConfiguradorBalague((Dialog) pai, codigoLabExterno);
		return null;
	}

	private void iniciar() {
		
		JScrollPane scrollExa = new JScrollPane(tableExa);
		scrollExa.setPreferredSize(new Dimension(690,200));
		
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);
		
		
		configurarTabelas();
		definirAcaoTeclas();
		
		try {
			// Rows load after the table is configured; a non-numeric branch or lab code surfaces
			// here as NumberFormatException and is shown instead of aborting the dialog.
			carregarExames();
		} catch (NumberFormatException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível formatar número "+e.getMessage(), e.getStackTrace());
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados dos exames "+e.getMessage(), e.getStackTrace());
		}

		pack();
		setSize(getPreferredSize());
		ScreenUtil.requisitarFoco(textLocalizar);
		ScreenUtil.centralizar(this);
	}

	@SuppressWarnings("serial")
	private JPanel montarPanelLocalizar() {
		textLocalizar.setPreferredSize(new Dimension(10,22));
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
			
			@Override
			public void run() {
				// Each edit of the search text refilters by description and selects the first
				// remaining row, so acaoOk has a selection after typing.
				modExa.filtrar(DESC_EXA, textLocalizar.getText());
				if(modExa.getRowCount() > 0)
					tableExa.setRowSelectionInterval(0, 0);
			}
		});
		
		JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null, null
				, null, ComponenteFactory.novoJLabel("Localizar:",'L', new Dimension(70,22),textLocalizar));
		
		panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5,2 ,5, 2));
		
		return panelLocalizar;
	}

	private void configurarTabelas() {
		
		TableColumnModel mod = tableExa.getColumnModel();
		mod.getColumn(0).setMaxWidth(80);
		CorTableCellRenderer renderer = new CorTableCellRenderer();
		renderer.setAlinhamentoColuna(0, 0);
		tableExa.setDefaultRenderer(Object.class, renderer);
	}

	@SuppressWarnings("serial")
	private void definirAcaoTeclas() {
		
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The keys act only while the table lacks focus, leaving the table's own arrow
				// handling alone. With no selection getSelectedRow is -1, so up does nothing.
				if(!tableExa.hasFocus()){
					int row = tableExa.getSelectedRow();
					if(row > 0){
						tableExa.setRowSelectionInterval(row - 1, row - 1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
					}
				}
			}
		});
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(!tableExa.hasFocus()){
					int row = tableExa.getSelectedRow();
					// From no selection (-1) down selects row 0; with 3 rows and row 2 selected, 2
					// < 2 fails and nothing moves.
					if(row < tableExa.getRowCount() - 1){
						tableExa.setRowSelectionInterval(row + 1, row + 1);
						tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
					}
				}
			}
		});
	}

	
	
	private void carregarExames() throws NumberFormatException, SQLException{

		// Both codes are parsed as integers before the query runs.
		Set<ExameBalague> exames =ExameBalague.getExames(Integer.valueOf(Variaveis.filialPadrao), Integer.valueOf(getCodigoLabExterno()));
		
		for(ExameBalague exame : exames){
			Registro reg = new Registro();
			reg.setValor(COD_EXA, exame.getCodigo());
			reg.setValor(DESC_EXA, exame.getDescricao());
			reg.setValor(DESC_MAT, exame.getMaterial());
			reg.setValor(OBJ_EXAME_BALAGUE, exame);
			modExa.addRegistro(reg);
		}
	}
	
	/**
	 * Builds the identifier as the exam code plus "|1", so code 123 gives "123|1"; only null XML
	 * gives an empty string.
	 */
	public static String getCodigoIdentExameLabExterno(String xml) {
		if(xml != null){
			ExameBalague exa = new ExameBalague(xml);
			return exa.getCodigo() + "|1";
		}
		return "";
	}
	
	/**
	 * Null or blank XML gives an empty description instead of being parsed.
	 */
	public static String getDescricaoExameSelecionado(String xml){
		if(xml != null && xml.trim().length() > 0){
			ExameBalague exa = new ExameBalague(xml);
			return exa.getDescricao();
		}
		return "";
	}
    
    @Override
	public void valueChanged(ListSelectionEvent e) {
    	modExa.getRegistro(tableExa.getSelectedRow());
    }

    @SuppressWarnings("unchecked")
	@Override
    public String getXML(){
    	return xmlSelecionado;
    }

    @Override
    public boolean acaoOk(){
    	//verifica se exame foi selecionado
    	ExameBalague exa = getExameSelecionado();
		if(exa == null){
			Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		
		//Atualiza xml
		if(atualizarXMLSelecionado())
			return true;
    	return false;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public void setXML(String xml){
    	// Invalid XML is ignored and leaves the current selection and xmlSelecionado unchanged.
    	// Valid XML is stored even when no row matches it.
    	if(ExameBalague.isXmlValido(xml)){
    		xmlSelecionado = xml;
    		
    		ExameBalague exa = new ExameBalague(xml);
    		for(int i = 0; i < tableExa.getRowCount(); i++){
    			Registro reg = modExa.getRegistro(i);
    			// Rows match by exam code, since ExameBalague equality compares only codigo; the
    			// first match is selected and scrolled into view.
    			if(reg != null && exa.equals(reg.getValor(OBJ_EXAME_BALAGUE))){
    				tableExa.setRowSelectionInterval(i, i);
    				tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
    				return;
    			}
    		}
    	}
    }
    
    @SuppressWarnings("unchecked")
	private ExameBalague getExameSelecionado(){
    	// Gives null when the model returns no record for the selected row index.
    	Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
    	if(reg != null)
    		return (ExameBalague) reg.getValor(OBJ_EXAME_BALAGUE);
    	return null;
    }
    
	private boolean atualizarXMLSelecionado(){
		ExameBalague exa = getExameSelecionado();
		if(exa != null){
			xmlSelecionado = exa.getXml();
			return true;
		}
		return false;
	}
}
