/*
 * Edits, as a table, how each result line of an exam maps onto the report's field names, and
 * converts that table to and from an XML fragment. Callers create the dialog through
 * novaInstancia, which keeps the exam in a static field; the constructors then lay out one editor
 * row of text field, combos and search buttons above the table. OK appends a row, or overwrites
 * the row that Space loaded into the editors, and Delete removes a row. setXML loads saved rows
 * into the table model and getXML writes every row back out, so the model is the state the two
 * share.
 */
package evtevex.integracaooperadoras.sistemas.upy;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.cadastro.ExameMatCol;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Esta é a classe utilizada para a associação dos nomes dos campos de resultado de cada cada exame com o nome do campo 
 * que será utilizado para o envio dos dados do exame para UPY.
 */
public class ConfiguradorResultadoUpy extends AbstractDialogoOKCancelar 
{
    /**
     * Root element that wraps every association line written by getXML.
     */
    public static final String TAG_EXAME_INTEGRACOES_INTEGRACAOUPY 		= "integracaoupy";
    /**
     * Element that encloses one table row; setXML splits the stored XML on this tag.
     */
    public static final String TAG_EXAME_INTEGRACOES_LINHA_RESULTADO	= "linha";
    
    /**
     * Static, so every dialog created by novaInstancia sees the exam passed last; the three search
     * buttons read their suggested field name from it.
     */
    private static ExameMatCol exa;

    /**
     * Each constant pairs the text used as label and column header, which toString also returns,
     * with the XML element name under which that column is stored.
     */
    public static enum CamposResultado {DESCRICAO ("Descrição","descricao"),
    									TIPO_DADOS("Tipo de dado","tipo"),
    									RESULTADO("Valor do resultado","resultado"),
    									UNID_MEDIDA("Unidade de medida","unidade"),
    									VALOR_REFERENCIA("Valor de referência","referencia");
    	private String descricao = null;
    	private String tag = null;

		CamposResultado( String descricao, String tag )
    	{
    		this.descricao = descricao;
    		this.tag = tag;
    	}
    	
    	public String toString()
    	{
    		return descricao;
    	}
    	
    	public String getTag()
    	{
    		return tag;
    	}
    }
    
    private TTextField textDescricao			= new TTextField(25);
    /**
     * Holds TipoDadoResultado objects, so modificaLinha must turn stored strings back into those
     * objects before selecting one.
     */
    private JComboBox comboTipoDados 			= new JComboBox(new Object[]{TipoDadoResultado.ALFANUMERICO,TipoDadoResultado.DECIMAL});
    /**
     * The result, unit and reference combos start empty and are filled from camposLaudo by
     * preencheCombosCamposLaudo.
     */
    private JComboBox comboValorResultado 		= new JComboBox();
    private JComboBox comboUnidadeMedida 		= new JComboBox();
    private JComboBox comboValorReferencia 		= new JComboBox();
    
    private JLabel labelDescricao 				= new JLabel(CamposResultado.DESCRICAO.descricao);
    private JLabel labelTipoDados 				= new JLabel(CamposResultado.TIPO_DADOS.descricao);
    private JLabel labelValorResultado 			= new JLabel(CamposResultado.RESULTADO.descricao);
    private JLabel labelUnidadeMedida 			= new JLabel(CamposResultado.UNID_MEDIDA.descricao);
    private JLabel labelValorReferencia 		= new JLabel(CamposResultado.VALOR_REFERENCIA.descricao);
    
    /**
     * Header order fixes the column indexes used below: 0 description, 1 data type, 2 result, 3
     * unit, 4 reference.
     */
    private ModeloGridTable modelo 				= new ModeloGridTable(new String[]{CamposResultado.DESCRICAO.descricao,
			    																   CamposResultado.TIPO_DADOS.descricao,
			    																   CamposResultado.RESULTADO.descricao,
			    																   CamposResultado.UNID_MEDIDA.descricao,
			    																   CamposResultado.VALOR_REFERENCIA.descricao});
    
    private JTable table 						= new JTable(modelo);
    private JScrollPane scroll 					= new JScrollPane(table);
    private JButton buttonOK 					= new JButton("OK");
    JButton bBuscaResultado 					= new JButton();
    JButton bBuscaUnidadeMedida 				= new JButton();
    JButton bBuscaReferencia 					= new JButton();
    
    /**
     * Column indexes read by getXML; they must follow the header order of modelo.
     */
    private static final int COLUNA_DESCRICAO = 0;
    private static final int COLUNA_TIPO_DADOS = 1;
    private static final int COLUNA_VALOR_RESULTADO = 2;
    private static final int COLUNA_UNIDADE_MEDIDA = 3;
    private static final int COLUNA_VALOR_REFERENCIA = 4;

    /**
     * Report field names offered in the three field combos; null leaves those combos empty.
     */
    private String[] camposLaudo = null;
    
    /**
     * Row being edited, or -1 when OK should append a new row; set by modificaLinha, reset after a
     * save and shifted by removeLinha.
     */
    private int linhaEdicao = -1;
    
    /**
     * Any parent that is not a Dialog is cast to JFrame, so another Window subclass throws
     * ClassCastException. The exam is stored before construction because the search buttons use it
     * later.
     */
    public static ConfiguradorResultadoUpy novaInstancia( Window pai, String[] camposLaudo, ExameMatCol ex )
    {
    	exa = ex;
    	
    	if ( pai instanceof Dialog )
    		return new ConfiguradorResultadoUpy((Dialog) pai, camposLaudo);
    	else
    		return new ConfiguradorResultadoUpy((JFrame) pai, camposLaudo);
    }
    
    private ConfiguradorResultadoUpy( Dialog pai, String[] camposLaudo )
    {
        super(pai,"Associando campos de resultados - UPY");
        this.camposLaudo = camposLaudo;
        montaTela();
    }
    
    private ConfiguradorResultadoUpy( JFrame pai, String[] camposLaudo )
    {
        super(pai,"Associando campos de resultados - UPY");
        this.camposLaudo = camposLaudo;
        montaTela();
    }
    
    /**
     * Builds a three-row GridBagLayout: labels, then the editors with their search buttons and OK,
     * then the table spanning all nine columns. Listeners and combo contents are set only after
     * every component exists.
     */
    private void montaTela()
    {
    	getPanelCentral().setLayout(new GridBagLayout());
    	setSize(new Dimension(800,400));
    	setResizable(false);
    	ScreenUtil.centralizar( this );
    	
    	GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1,1,0,1);
        c.weightx = 0;
        c.weighty = 0;
        
        //labels
        labelDescricao.setLabelFor( textDescricao );
        labelDescricao.setDisplayedMnemonic( 'D' );
        getPanelCentral().add(labelDescricao, c);
        c.gridx++;
        labelTipoDados.setLabelFor( comboTipoDados );
        labelTipoDados.setDisplayedMnemonic( 'T' );
        getPanelCentral().add(labelTipoDados, c);
        c.gridx++;
        labelValorResultado.setLabelFor( comboValorResultado );
        labelValorResultado.setDisplayedMnemonic( 'V' );
        getPanelCentral().add(labelValorResultado, c);
        // The extra step skips column 3, where the result search button sits below, so the unit
        // label lines up over its combo; the same is done before the reference label, giving label
        // columns 0, 1, 2, 4 and 6.
        c.gridx++;
        c.gridx++;
        labelUnidadeMedida.setLabelFor( comboUnidadeMedida );
        labelUnidadeMedida.setDisplayedMnemonic( 'U' );
        getPanelCentral().add(labelUnidadeMedida, c);
        c.gridx++;
        c.gridx++;
        labelValorReferencia.setLabelFor( comboValorReferencia );
        labelValorReferencia.setDisplayedMnemonic( 'R' );
        getPanelCentral().add(labelValorReferencia, c);
        c.gridy++;
        c.gridx = 0;
        // Only the description field takes spare width; the combos and buttons keep fixed sizes 20
        // pixels high.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        textDescricao.setPreferredSize(new Dimension(200,20));
        textDescricao.setMinimumSize(new Dimension(200,20));
        getPanelCentral().add(textDescricao, c);
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        comboTipoDados.setPreferredSize(new Dimension(140,20));
        comboTipoDados.setMinimumSize(new Dimension(140,20));
        getPanelCentral().add(comboTipoDados, c);
        c.gridx++;
        comboValorResultado.setPreferredSize(new Dimension(120,20));
        comboValorResultado.setMinimumSize(new Dimension(120,20));
        getPanelCentral().add(comboValorResultado, c);
        c.gridx++;
        c.weightx = 0;
        bBuscaResultado.setPreferredSize(new Dimension(20,20));
        bBuscaResultado.setMaximumSize(new Dimension(20,20));
        bBuscaResultado.setMinimumSize(new Dimension(20,20));
        bBuscaResultado.setSize(new Dimension(20,20));
        bBuscaResultado.setText("");
        bBuscaResultado.setFocusable(false);
        Funcoes.imagemPesquisa(bBuscaResultado);
        getPanelCentral().add(bBuscaResultado, c);
        c.gridx++;
        comboUnidadeMedida.setPreferredSize(new Dimension(120,20));
        comboUnidadeMedida.setMinimumSize(new Dimension(120,20));
        getPanelCentral().add(comboUnidadeMedida, c);
        c.gridx++;
        bBuscaUnidadeMedida.setPreferredSize(new Dimension(20,20));
        bBuscaUnidadeMedida.setMaximumSize(new Dimension(20,20));
        bBuscaUnidadeMedida.setMinimumSize(new Dimension(20,20));
        bBuscaUnidadeMedida.setSize(new Dimension(20,20));
        bBuscaUnidadeMedida.setText("");
        bBuscaUnidadeMedida.setFocusable(false);
        Funcoes.imagemPesquisa(bBuscaUnidadeMedida);
        getPanelCentral().add(bBuscaUnidadeMedida, c);
        c.gridx++;
        comboValorReferencia.setPreferredSize(new Dimension(120,20));
        comboValorReferencia.setMinimumSize(new Dimension(120,20));
        getPanelCentral().add(comboValorReferencia, c);
        c.gridx++;
        bBuscaReferencia.setPreferredSize(new Dimension(20,20));
        bBuscaReferencia.setMaximumSize(new Dimension(20,20));
        bBuscaReferencia.setMinimumSize(new Dimension(20,20));
        bBuscaReferencia.setSize(new Dimension(20,20));
        bBuscaReferencia.setText("");
        bBuscaReferencia.setFocusable(false);
        Funcoes.imagemPesquisa(bBuscaReferencia);
        getPanelCentral().add(bBuscaReferencia, c);
        c.gridx++;
        buttonOK.setPreferredSize(new Dimension(30,20));
        buttonOK.setMinimumSize(new Dimension(30,20));
        buttonOK.setMargin(new Insets(1,1,1,1));
        buttonOK.setMnemonic( 'K' );
        getPanelCentral().add(buttonOK, c);
        
        c.gridy++;
        c.gridx = 0;
        // Nine columns cover the editor row: text field, type, result, its button, unit, its
        // button, reference, its button and OK (indexes 0 to 8).
        c.gridwidth = 9;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        getPanelCentral().add(scroll, c);
        // One width per table column, in header order.
        modelo.setColumnSize(new int[]{0,100,150,150,150}, table);
        
        montaListeners();
        
        preencheCombosCamposLaudo();
        
        ScreenUtil.requisitarFoco(textDescricao);
    }
    
    /**
     * Each combo gets an empty item first; it is the "nothing chosen" value that
     * adicionaAssociacao restores after a save and that validaCamposAdicao rejects for the result
     * field. With camposLaudo null all three combos stay empty, so no row can pass validation.
     */
    private void preencheCombosCamposLaudo()
    {
    	if ( camposLaudo == null )
    		return;
    	
    	comboUnidadeMedida.addItem("");
    	comboValorReferencia.addItem("");
    	comboValorResultado.addItem("");
    	
    	for (String campo : camposLaudo) 
    	{
    		comboUnidadeMedida.addItem(campo);
        	comboValorReferencia.addItem(campo);
        	comboValorResultado.addItem(campo);
		}
    }
    
    private void montaListeners()
    {
    	// Keys act only while a row is selected: Space loads it into the editors for change,
    	// Delete asks before removing it.
    	table.addKeyListener( new KeyAdapter()
    	{
    		public void keyPressed(KeyEvent e)
    		{
    			int linha = table.getSelectedRow();
    			if ( linha > -1 )
    			{
    				if ( e.getKeyCode() == KeyEvent.VK_SPACE )
    					modificaLinha(linha);
    				else if ( e.getKeyCode() == KeyEvent.VK_DELETE )
    					removeLinha(linha);
    			}
    		}
    	});
    	
    	buttonOK.addActionListener( new ActionListener()
   	 	{
   		 	public void actionPerformed(ActionEvent e)
   		 	{
   		 		adicionaAssociacao();
   		 	}
   	 	});
    	
    	bBuscaResultado.addActionListener( new ActionListener()
   	 	{
   		 	public void actionPerformed(ActionEvent e)
   		 	{
   		 		configuraCampoResultado();
   		 	}
   	 	});
    	
    	bBuscaUnidadeMedida.addActionListener( new ActionListener()
   	 	{
   		 	public void actionPerformed(ActionEvent e)
   		 	{
   		 		configuraCampoUnidadeMedida();
   		 	}
   	 	});
    	
    	bBuscaReferencia.addActionListener( new ActionListener()
   	 	{
   		 	public void actionPerformed(ActionEvent e)
   		 	{
   		 		configuraCampoReferencia();
   		 	}
   	 	});
    }
    
    /**
     * Takes the field name returned by the exam's configuraAssociaCamposDeResultado and selects
     * the report field equal to it ignoring case; a blank name or no match leaves the selection as
     * it was.
     */
    private void configuraCampoResultado()
    {
    	String propriedadeCampoNomeResultado = exa.configuraAssociaCamposDeResultado();
    	
    	if ( Funcoes.textoVazio(propriedadeCampoNomeResultado) == false )
    	{
    		// When several field names differ only in case, the last match ends up selected.
    		for (String campo : camposLaudo) 
    		{
    			if ( campo.equalsIgnoreCase(propriedadeCampoNomeResultado) )
    				comboValorResultado.setSelectedItem(campo);
    		}
    	}
    }
    
    /**
     * Same lookup as configuraCampoResultado, with the same exam call, but no blank check; a null
     * name matches nothing because equalsIgnoreCase returns false for null.
     */
    private void configuraCampoUnidadeMedida()
    {
    	String propriedadeCampoNomeUnidade = exa.configuraAssociaCamposDeResultado();
    
		for (String campo : camposLaudo) 
		{
			if ( campo.equalsIgnoreCase(propriedadeCampoNomeUnidade) )
				comboUnidadeMedida.setSelectedItem(campo);
		}
    }
    
    /**
     * Same lookup, applied to the reference combo.
     */
    private void configuraCampoReferencia()
    {
    	String propriedadeCampoNomeReferencia = exa.configuraAssociaCamposDeResultado();
    
		for (String campo : camposLaudo) 
		{
			if ( campo.equalsIgnoreCase(propriedadeCampoNomeReferencia) )
				comboValorReferencia.setSelectedItem(campo);
		}
    }
    
    /**
     * After validation, either overwrites the row in linhaEdicao or appends a new one, then clears
     * the editors for the next entry. Rows added here hold the type as the combo item's string
     * form.
     */
    private void adicionaAssociacao()
    {
    	if ( validaCamposAdicao() )
    	{
    		// In edit mode the description column is not rewritten, so the row keeps its original
    		// description and no duplicate check runs.
    		if ( linhaEdicao > -1 )
    		{
    				  
    			modelo.setValueAt( comboTipoDados.getSelectedItem() == null ? null : comboTipoDados.getSelectedItem().toString(),
    					  		   linhaEdicao, 1 );
    			modelo.setValueAt( comboUnidadeMedida.getSelectedItem() == null ? null : comboUnidadeMedida.getSelectedItem().toString(),
    					  		   linhaEdicao, 3 );
    			modelo.setValueAt( comboValorReferencia.getSelectedItem() == null ? null : comboValorReferencia.getSelectedItem().toString(),
    					  	       linhaEdicao, 4 );
		        modelo.setValueAt( comboValorResultado.getSelectedItem() == null ? null : comboValorResultado.getSelectedItem().toString(),
		        		           linhaEdicao,2 );
		        // encerra a edição para que a próxima confirmação adicione uma nova linha
		        linhaEdicao = -1;
    		}
    		else
    		{
    			boolean jaExiste = false;
    			
	    		// Descriptions must be unique ignoring case: typing "Glicose" while "GLICOSE" is
	    		// already in column 0 shows a warning and returns before anything is added.
	    		for ( int i = 0; i < modelo.getRowCount(); i++ )
	    			if ( modelo.getValueAt(i, 0).toString().equalsIgnoreCase(textDescricao.getText()) )
	    			{
	    				Funcoes.mensagem(this, "A descrição já existe.\nUtilize outra descrição.", JOptionPane.WARNING_MESSAGE);
	    				ScreenUtil.requisitarFoco(textDescricao);
	    				return;
	    			}
	    		
	    		if ( ! jaExiste )
		    		modelo.addLine(new Object[]{textDescricao.getText(),
		    									comboTipoDados.getSelectedItem() == null ? null : comboTipoDados.getSelectedItem().toString(),
		    									comboValorResultado.getSelectedItem() == null ? null : comboValorResultado.getSelectedItem().toString(),
		    									comboUnidadeMedida.getSelectedItem() == null ? null : comboUnidadeMedida.getSelectedItem().toString(),
		    									comboValorReferencia.getSelectedItem() == null ? null : comboValorReferencia.getSelectedItem().toString()});
    		}
    		
    		// Resets the editors to the empty combo items; the data type combo keeps its last
    		// choice.
    		textDescricao.clear();
    		comboValorResultado.setSelectedItem("");
    		comboUnidadeMedida.setSelectedItem("");
    		comboValorReferencia.setSelectedItem("");
    		
    		ScreenUtil.requisitarFoco(textDescricao);
    	}
    }
    
    /**
     * Only the description and the result field are required; unit and reference may stay on the
     * empty item. Stops at the first missing value and moves focus to it.
     */
    private boolean validaCamposAdicao()
    {
    	if ( Funcoes.textoVazio(textDescricao) )
    	{
    		Funcoes.mensagem(this, "A descrição deve ser informada.", JOptionPane.WARNING_MESSAGE);
    		ScreenUtil.requisitarFoco(textDescricao);
    		return false;
    	}
    	else if ( comboValorResultado.getSelectedItem() == null || Funcoes.textoVazio(comboValorResultado.getSelectedItem().toString()) )
    	{
    		Funcoes.mensagem(this, "O campo do valor do resultado deve ser selecionado.", JOptionPane.WARNING_MESSAGE);
    		ScreenUtil.requisitarFoco(comboValorResultado);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Rows below a removed one shift up, so the edited index moves too: editing row 3 and deleting
     * row 1 leaves linhaEdicao at 2, while deleting the edited row itself leaves edit mode.
     */
    private void removeLinha( int linha )
    {
    	int resposta = Funcoes.mensagem(this, "Deseja remover a linha de associação?", Funcoes.MENSAGEM_PERGUNTA ,true);
    	if ( resposta == JOptionPane.YES_OPTION )
    	{
    		modelo.removeLine(linha);
    		if ( linha == linhaEdicao )
    			linhaEdicao = -1;
    		else if ( linha < linhaEdicao )
    			linhaEdicao--;
    	}
    }
    
    /**
     * Loads a row into the editors and marks it as edited, so the next OK overwrites it. Column 1
     * may hold a string (rows from the editor) or a TipoDadoResultado (rows from setXML); strings
     * are converted so the selection matches the combo's objects.
     */
    private void modificaLinha( int linha )
    {
    	linhaEdicao = linha;
    	textDescricao.setText(modelo.getValueAt(linha, 0).toString());
    	Object tipo = modelo.getValueAt(linha, 1);
    	comboTipoDados.setSelectedItem(tipo instanceof String ? TipoDadoResultado.fromString((String) tipo) : tipo);
    	comboValorResultado.setSelectedItem(modelo.getValueAt(linha, 2));
    	comboUnidadeMedida.setSelectedItem(modelo.getValueAt(linha, 3));
    	comboValorReferencia.setSelectedItem(modelo.getValueAt(linha, 4));
    	ScreenUtil.requisitarFoco(textDescricao);
    }
    
    /**
     * Appends one row per line element found in the XML, without clearing rows already in the
     * table; blank input does nothing. Each value is read from its element by the tag in
     * CamposResultado.
     */
    public void setXML( String xml )
    {
    	if ( Funcoes.textoVazio(xml) )
    		return;
    	
    	String[] linhas = StringUtil.getValores(xml, TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
    	
    	if ( linhas != null )
    	{
    		for (String linha : linhas) 
    		{
    			String descricao = StringUtil.getValor(linha, CamposResultado.DESCRICAO.getTag());
				String tipoDado = StringUtil.getValor(linha, CamposResultado.TIPO_DADOS.getTag());
				String resultado = StringUtil.getValor(linha, CamposResultado.RESULTADO.getTag());
				String valorReferencia = StringUtil.getValor(linha, CamposResultado.VALOR_REFERENCIA.getTag());
				String unidadeMedida = StringUtil.getValor(linha, CamposResultado.UNID_MEDIDA.getTag());
				
				// A stored type "TEXTO" is read as ALFANUMERICO; any other value must match a
				// TipoDadoResultado value exactly, or fromString throws IllegalArgumentException.
				if (tipoDado.equalsIgnoreCase("TEXTO"))
					tipoDado = TipoDadoResultado.ALFANUMERICO.toString();
				
				modelo.addLine(new Object[]{descricao
						,TipoDadoResultado.fromString(tipoDado)
						,resultado
						,unidadeMedida
						,valorReferencia
					});
			}
    	}
    }
    
    /**
     * Writes the root element with one line element per table row, in table order. Description and
     * type are always written; unit, reference and result only when the cell is not null, in that
     * order. A failure closing an element is shown to the user and building goes on, so the
     * returned string is whatever the builder holds.
     */
    public String getXML()
    {
    	XMLStringBuilder xml = new XMLStringBuilder();
    	xml.abrir(TAG_EXAME_INTEGRACOES_INTEGRACAOUPY);
    	Object aux = null;
    	
    	for ( int i = 0; i < modelo.getRowCount(); i++ )
    	{
    		xml.abrir(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
    		
    		xml.escrever(CamposResultado.DESCRICAO.getTag(), modelo.getValueAt(i, COLUNA_DESCRICAO).toString());
    		xml.escrever(CamposResultado.TIPO_DADOS.getTag(), modelo.getValueAt(i, COLUNA_TIPO_DADOS).toString());
    		
    		aux = modelo.getValueAt(i, COLUNA_UNIDADE_MEDIDA);
    		if ( aux != null )
        		xml.escrever(CamposResultado.UNID_MEDIDA.getTag(), aux.toString());
    		
    		aux = modelo.getValueAt(i, COLUNA_VALOR_REFERENCIA); 
    		if ( aux != null )
    			xml.escrever(CamposResultado.VALOR_REFERENCIA.getTag(), aux.toString());
    		
    		aux = modelo.getValueAt(i, COLUNA_VALOR_RESULTADO);
    		if ( aux != null )
    			xml.escrever(CamposResultado.RESULTADO.getTag(), aux.toString());
    		
    		try
			{
				xml.fechar(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
			}
			catch (XMLStringBuilderException e)
			{
				ErrorLogger.mostraMensagem(this, "Não foi possível montar o XML de configuração.\n"+e.getMessage(), e.getStackTrace());
			}
    	}
    	
    	try
		{
			xml.fechar(TAG_EXAME_INTEGRACOES_INTEGRACAOUPY);
		}
		catch (XMLStringBuilderException e)
		{
			ErrorLogger.mostraMensagem(this, "Não foi possível montar o XML de configuração.\n"+e.getMessage(), e.getStackTrace());
		}
    	
    	return xml.getXML();
    }
}
