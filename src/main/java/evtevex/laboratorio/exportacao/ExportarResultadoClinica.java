/*
 * Swing panel that queries the lab's requisitions by collection, insurer, destination, exam and
 * date range, shows them with their exams, and exports the chosen set to an XML file with each
 * exam's report embedded as HTML. Consultar builds a SQL select from the filters, loads each
 * requisition's exams and result XML with a second statement, and fills the requisitions list and
 * table in parallel. Selecting a row shows its exams, and Delete removes it from both structures.
 * Exportar walks that list to write the XML. The last filter and the split divider position are
 * saved to and read from user parameters.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.JOptionPane;

/**
 * Tela de exportação de resultados das requisições para um arquivo XML com os laudos em HTML
 */

public class ExportarResultadoClinica extends JPanel
        implements ActionListener, ListSelectionListener 
{
	private static final long ACESSO = Long.parseLong("0910000201");
    /**
     * Index of the third value in each requisitions row, which holds that requisition's exam list
     * even though the model declares only two headers.
     */
    private final int COLUNA_EXAMES = 2;
	
	/**
	 * Filter pickers; each one's selected codes, read through getSelecionados(0), become an OR
	 * group in the query when the picker is checked.
	 */
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemExame;

	/**
	 * Date fields hold day/month/year text, which getSelectRequisicao reformats before putting it
	 * in SQL.
	 */
	private TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataFin = new TTextField(0, TTextField.DATA);

	private JLabel labelDataIni = new JLabel("Data Inicial:");
	private JLabel labelDataFin = new JLabel("Data Final:");

	/**
	 * Calendar buttons; F2 in the matching text field clicks them.
	 */
	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
	private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);

	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);

	/**
	 * Each row is added with a third hidden value, the exam list, read back by valueChanged
	 * through COLUNA_EXAMES.
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Requisição", "Paciente"});
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[]{70, 0});
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
	
    /**
     * Exams of the selected requisition only; cleared and refilled on each selection change.
     */
    private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Cód.", "Mat.", "Exame", "Sit."});
    private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[]{50, 30, 0, 20});
    private JScrollPane scrollExames = new JScrollPane(tableExames);

    /**
     * Starting divider position in pixels, overwritten by carregarParametros when a saved value
     * exists.
     */
    private int posicaoDivisor = 350;
    private static final String EXIBIR_EXAMES = "ExportarResultadoClinica.exibirExames";
    private static final String POSICAO_DIVISOR = "ExportarResultadoClinica.posicaoDivisor";    
    /**
     * Keys under which user parameters are stored; ULTIMO_FILTRO holds a nested tag string built
     * by gravarParametros.
     */
    private static final String ULTIMO_FILTRO = "ExportarResultadoClinica.ultimoFiltro";

    /**
     * Kept in step with modeloRequisicoes rows, so index i in this list is row i of the table;
     * each Registro also carries its exam list under "exames".
     */
    private ArrayList<Registro> requisicoes = new ArrayList<Registro>();
    
    

    /**
     * Builds the screen first, then adds the Delete key handler that asks to remove the selected
     * requisition.
     */
    public ExportarResultadoClinica() 
    {
        montaTela();

        tableRequisicoes.addKeyListener(new KeyAdapter(){
        	@Override
        	public void keyPressed(KeyEvent e)
        	{
        		// Deletion is offered only when a row is selected; with none, getSelectedRow is -1
        		// and the key is ignored.
        		if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1)
        			excluirRequisicao();
        	}
        });
    }
    
    /**
     * Lays out the description bar, a filter grid of two rows plus a button row, the split pane of
     * requisitions and exams, and the bottom buttons, then restores saved parameters.
     */
    private void montaTela()
    {
        setLayout(new BorderLayout());

        Funcoes.criaBarraDescricao(this, 
        		"Exportar Clínica", 
        		"Exportação de resultados em arquivos utilizando formato HTML",
        		"integracao/export_result_clinica.jpg");
        
        Dimension dimensionFiltro = new Dimension(180, 20);
        Dimension dimensionText = new Dimension(90, 20);
        Dimension dimensionButton = new Dimension(20, 20);
        
        JPanel panelAux = new JPanel();
        panelAux.setLayout(new BorderLayout());
        this.add(panelAux, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        panelAux.add(panel, BorderLayout.NORTH);
        panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
        panel.setLayout(new GridBagLayout());

        // Each picker lists rows of its table limited to the default branch, showing code and
        // description with column 1 as the hint.
        itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
        itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int []{70, 0});
        itemColeta.setColunaHint(1);
        itemColeta.setPreferredSize(dimensionFiltro);
        itemColeta.setMinimumSize(dimensionFiltro);
        
        itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
        itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int []{70, 0});
        itemConvenio.setColunaHint(1);
        itemConvenio.setPreferredSize(dimensionFiltro);
        itemConvenio.setMinimumSize(dimensionFiltro);
        
        itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
        itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int []{70, 0});
        itemExame.setColunaHint(1);
        itemExame.setPreferredSize(dimensionFiltro);
        itemExame.setMinimumSize(dimensionFiltro);
        
        itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
        itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int []{70, 0});
        itemDestino.setColunaHint(1);
        itemDestino.setPreferredSize(dimensionFiltro);
        itemDestino.setMinimumSize(dimensionFiltro);
        
        // Only the first column sits flush; later columns get a 20 pixel left gap, reset to zero
        // for the date text and its button.
        Insets insetsNormal = new Insets(0, 0, 0, 0);
        Insets insetsEsquerda = new Insets(0, 20, 0, 0);
        GridBagConstraints cons = new GridBagConstraints();
        cons.anchor = GridBagConstraints.WEST;
        cons.fill = GridBagConstraints.NONE;
        cons.gridheight = 1;
        cons.gridwidth = 1;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.insets = insetsNormal;
        cons.weightx = 0.0;
        cons.weighty = 0.0;
        
        panel.add(itemColeta, cons);
        
        cons.gridx++;
        cons.insets = insetsEsquerda;
        panel.add(itemDestino, cons);

        cons.gridx++;
        panel.add(labelDataIni, cons);
        
        cons.gridx++;
        cons.insets = insetsNormal;
        textDataIni.setPreferredSize(dimensionText);
        textDataIni.setMinimumSize(dimensionText);
        panel.add(textDataIni, cons);
        
        cons.gridx++;
        buttonDataIni.setPreferredSize(dimensionButton);
        buttonDataIni.setMinimumSize(dimensionButton);
        panel.add(buttonDataIni, cons);

        
        cons.gridy++;
        cons.gridx = 0;
        panel.add(itemConvenio, cons);

        cons.gridx++;
        cons.insets = insetsEsquerda;
        panel.add(itemExame, cons);
        
        cons.gridx++;
        panel.add(labelDataFin, cons);
        
        cons.gridx++;
        cons.insets = insetsNormal;
        textDataFin.setPreferredSize(dimensionText);
        textDataFin.setMinimumSize(dimensionText);
        panel.add(textDataFin, cons);
        
        cons.gridx++;
        buttonDataFin.setPreferredSize(dimensionButton);
        buttonDataFin.setMinimumSize(dimensionButton);
        panel.add(buttonDataFin, cons);
        
        

        // Third row: the Consultar button spans columns 3 to 5 and, with weightx 1, is pushed to
        // the right edge.
        cons.gridy++;
        cons.gridx = 3;
        cons.gridwidth = 3;
        cons.anchor = GridBagConstraints.EAST;
        cons.weightx = 1.0;
        panel.add(buttonConsultar, cons);


        // monta o painel central
        panelAux.add(splitCentral, BorderLayout.CENTER);
        splitCentral.setBorder(null);
        splitCentral.setDividerSize(3);
        splitCentral.setDividerLocation(posicaoDivisor);

        // monta o painel dos botões
        panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
        this.add(ComponenteFactory.novoJPanelBorderLayout(panelAux, null, null, null, null), BorderLayout.SOUTH);
        panelAux.add(buttonNovo);
        panelAux.add(buttonExportar);
        panelAux.add(buttonFechar);

        panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
        panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
        
        panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
        panelExames.add(scrollExames, BorderLayout.CENTER);
        
        // Keeps the code column at least 70 pixels wide so the second column cannot squeeze it.
        tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);
        
        // keylistener
        textDataIni.addKeyListener(new KeyAdapter()
        {
            // F2 in a date field behaves like clicking its calendar button.
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_F2) buttonDataIni.doClick();
            }
        });
        textDataFin.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_F2) buttonDataFin.doClick();
            }
        });

        // Runs last so the filter widgets already exist when saved values are applied to them.
        carregarParametros();
    }

    /**
     * Dispatches by comparing the event source with each button field.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object o = e.getSource();
        
        if (o == buttonFechar)         
        {
            setVisible(false);
            // Closing hides the panel and empties its parent container.
            if (getParent() != null) getParent().removeAll();
        }
        else if (o == buttonNovo)
        {
            // Resets results, the parallel requisition list, both dates and all four filters
            // without querying.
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
        else if (o == buttonConsultar)
        {
            consultarRequisicoes();
            // The filter is saved after each query, whether or not the query found rows.
            gravarParametros();
        }
        else if (o == buttonExportar)
        {
        	try 
        	{
        		// Any exception inside exportar is handled there; this catch only covers a
        		// ParseException that escapes it.
        		exportar();
			} 
        	catch (ParseException e1) 
			{
        		ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoClinica: 278");        		
			}
        }
        else if (o == buttonDataIni)
        {
            Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), false);
        }
        else if (o == buttonDataFin)
        {
            Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), false);
        }
    }

    /**
     * Returns the fixed access code of this screen.
     */
    public static long getModuloAcesso()
    {
        return ACESSO;        
    }    

    /**
     * Clears the exams table first, so it stays empty when no row is selected or the row's third
     * value is not a list.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        try
        {
            modeloExames.clear();

            if (tableRequisicoes.getSelectedRow() > -1 && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) instanceof ArrayList)
            {
                ArrayList<Registro> exames = (ArrayList)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);

                for (Registro r: exames)
                {
                    // Each exam becomes a row of code, material abbreviation, description and
                    // situation, plus the "enviado" flag as a fifth value.
                    modeloExames.addLine(new Object[]{r.getString("exa_codigo"),r.getString("mco_abreviatura"),r.getString("exa_descricao"), r.getString("exr_situacao"), r.getBoolean("enviado")});
                }
            }
        }
        catch (Exception e1)
        {
            ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoClinica: 315");
        }
    }    
    
    /**
     * Runs the requisition select and, for each row, loads its exams and their result XML; a
     * requisition enters the list only when it has at least one exam.
     */
    private void consultarRequisicoes()
    {
    	String SQL = "";
    	// Two statements are needed because re-executing a JDBC Statement closes its open
    	// ResultSet; st keeps the outer requisition cursor while st2 runs the per-requisition
    	// queries.
    	Statement st = Conexao.getStatement();
    	Statement st2 = Conexao.getStatement();
    	ResultSet rs = null;
        SplashMensagem spl = SplashMensagem.getInstancia(this);
    	
    	try 
    	{
			ArrayList<Registro> exames;
			ArrayList<Registro> examesRel;
			
			modeloRequisicoes.clear();
			requisicoes.clear();
			
			// Controls are disabled during the load and re-enabled in finally, even after an
			// error.
			habilitarDesabilitar(false);
			
	    	if (st != null) 
	    	{
				// With no statement available nothing is loaded, and the lists stay empty after
				// the clears above.
				rs = Conexao.executeQuery(st, getSelectRequisicao());
				
				while (rs.next())
				{
				    String xmlResultado = "";
				    // The exam query repeats the exam filter, so a requisition can come back with
				    // none of its exams and be skipped below.
				    exames = pegaExamesRequisicao(st2, rs.getString("req_codigo"));
				    examesRel = new ArrayList<Registro>();
	            	
				    for (Registro re: exames)
	            	{
	            	    // Each exam Registro gets its raw result under "xmlResultado", which
	            	    // exportar later turns into HTML.
	            	    xmlResultado = getXmlResultado(st2, rs.getString("req_codigo"), re.getString("exa_codigo"), re.getInt("mco_codigo"));
	            	    re.setValor("xmlResultado", xmlResultado);
	            	    examesRel.add(re);			            	
	            	}
	            	
	            	
	            	if (examesRel.size() > 0)
	            	{
	                	// Registro is built from the current outer row, so it holds the
	                	// requisition and patient columns that exportar reads.
	                	Registro r = new Registro(rs);
	            	    r.setValor("exames", examesRel);
	            		requisicoes.add(r);
	                	// The exam list object goes in both the Registro and the table row, so
	                	// both refer to the same list.
	                	modeloRequisicoes.addLine(new Object[]{rs.getString("req_codigo"), rs.getString("pac_nome"), examesRel});
	            	}
				}
	    	}
    	}
    	catch (Exception e) 
    	{
    		ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ExportarResultadoClinica: 333");
    	}
    	finally
        {
			habilitarDesabilitar(true);
	        spl.apagar();
        }
    }

    /**
     * Carrega os parametros do usuario
     */
    private void carregarParametros()
    {
        // Restores the filter saved by gravarParametros: a "filtro" tag containing one tag per
        // picker, each with "sel" and "item", plus dataInicial and dataFinal.
        String filtro;
        
        if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO))
        {
        	filtro = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
        	setAtributosFiltro(itemColeta, StringUtil.getValor(filtro, "coleta"));
        	setAtributosFiltro(itemConvenio, StringUtil.getValor(filtro, "convenio"));
        	setAtributosFiltro(itemDestino, StringUtil.getValor(filtro, "destino"));
        	setAtributosFiltro(itemExame, StringUtil.getValor(filtro, "exame"));
        	
        	textDataIni.setText(StringUtil.getValor(filtro, "dataInicial"));
        	textDataFin.setText(StringUtil.getValor(filtro, "dataFinal"));
        }
        
        // The divider value is stored as text and parsed with Integer.parseInt.
        if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR)) 
            posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
    }

    /**
     * Grava os parametros do usuario
     */
    private void gravarParametros()
    {
    	// Builds the nested tag text that carregarParametros reads back, in the order coleta,
    	// convenio, destino, exame, then both dates.
    	StringBuilder bui = new StringBuilder();
    	bui.append(getAtributosFiltro(itemColeta, "coleta"));
    	bui.append(getAtributosFiltro(itemConvenio, "convenio"));
    	bui.append(getAtributosFiltro(itemDestino, "destino"));
    	bui.append(getAtributosFiltro(itemExame, "exame"));
    	bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
    	bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
    	
        ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
        // Saves the current divider location from the split pane.
        ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
    }
    
    /**
     * Toggles every interactive control together; used around the query so the user cannot change
     * filters mid-load.
     */
    private void habilitarDesabilitar(boolean valor)
    {
    	tableRequisicoes.setEnabled(valor);
    	if (tableExames != null) tableExames.setEnabled(valor);
    	itemColeta.setEnabled(valor);
    	itemConvenio.setEnabled(valor);
    	itemDestino.setEnabled(valor);
    	itemExame.setEnabled(valor);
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
     * Gera o select da requisição
     * 
     * @return
     */
    private String getSelectRequisicao()
    {
    	// Dates typed as dd/MM/yyyy are parsed with this format and re-emitted as MM/dd/yyyy, so
    	// day and month swap places in the SQL literal.
    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Distinct is needed because the join with examerequisicao yields one row per exam of a
        // requisition.
        StringBuilder bui = new StringBuilder("select distinct ");
        
        try 
        {
			bui.append("  a.req_codigo, a.req_data, g.pac_codigo, g.pac_nome, g.pac_datanasc, ");
			bui.append("a.req_idade, a.req_anomes, g.pac_cpf, g.pac_rg, g.pac_mae, g.pac_rg, ");
			bui.append("  a.req_matricula, a.req_prontuario, a.req_quarto, a.req_leito, ala.ala_descricao ");
			bui.append("from requisicao a ");
			bui.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			bui.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");
			bui.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
			bui.append("where a.fil_codigo = ").append(Variaveis.filialPadrao); 
			// These conditions on b columns in the where clause drop requisitions that have no
			// matching exam row, despite the left join.
			bui.append(" and a.req_excluida = false and b.exr_excluido = false ");
			
			bui.append(" and b.exr_situacao in (");
			bui.append("'").append("C").append("',");
			bui.append("'").append("I").append("',");
			bui.append("'").append("E").append("'");
			if (!ParametrosGerais.getConferencia()) bui.append(",'").append("L").append("'");
			bui.append(") ");
			
			// A date bound is added only when verificaData accepts the text, so an empty field
			// leaves that side of the range open.
			if (Funcoes.verificaData(textDataIni.getText())) 
			{
				if (bui.length() > 0) bui.append(" and ");
				bui.append(" a.req_data >= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataIni.getText())));
				bui.append("' ");
			}
			if (Funcoes.verificaData(textDataFin.getText())) 
			{
				if (bui.length() > 0) bui.append(" and ");
				bui.append("a.req_data <= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataFin.getText())));
				bui.append("' ");
			}
			// Coleta, destino and exame codes are quoted; convenio codes are left unquoted, so
			// valorSQL requires them to be numeric.
			if (itemColeta.isSelected()) addExpressao(bui, getExpressao("a.col_codigo", itemColeta.getSelecionados(0), true));
			if (itemConvenio.isSelected()) addExpressao(bui, getExpressao("a.con_codigo", itemConvenio.getSelecionados(0), false));
			if (itemDestino.isSelected()) addExpressao(bui, getExpressao("a.des_codigo", itemDestino.getSelecionados(0), true));
			if (itemExame.isSelected()) addExpressao(bui, getExpressao("b.exa_codigo", itemExame.getSelecionados(0), true));
			
			// Rows come back in patient name order, which is also the order of the table and the
			// export.
			bui.append(" order by g.pac_nome ");
		} 
        catch (Exception e) 
		{
			// On an exception the error is shown and the text built so far is still returned.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoClinica: 455");
		}
        
        return bui.toString();
    }
    
    /**
     * Retorna os exames de uma requisição
     * @param st
     * @param requisicao
     * @return
     * @throws Exception
     */
    private ArrayList<Registro> pegaExamesRequisicao(Statement st, String requisicao) throws Exception
    {
    	// Lists the non-deleted exams of one requisition with material, method and procedure code
    	// columns; SQL errors propagate to consultarRequisicoes.
    	ArrayList<Registro> retorno = new ArrayList<Registro>();
    	StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, b.mco_abreviatura, b.mco_descricao, e.emc_codigoamb, e.emc_codigocbhpm, ");
    	buf.append(" a.met_codigo, c.exa_descricao, a.met_codigo, d.met_descricao, a.exr_datadigita, a.exr_dataassina, a.exr_datamaterial, a.exr_situacao ");
    	buf.append("from examerequisicao a "); 
    	buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo "); 
    	buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo "); 
    	buf.append("left join metodologia d on a.fil_codigo = d.fil_codigo and a.met_codigo = d.met_codigo "); 
    	buf.append("left join examematcoleta e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo "); 
    	buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
    	// The requisition code goes in unquoted, so valorSQL throws if it is not numeric text.
    	buf.append(" and a.req_codigo = ").append(valorSQL(requisicao, false));
    	buf.append(" and a.exr_excluido = false ");
    	// Applies the same exam filter as the requisition query, so only the chosen exams are
    	// listed.
    	if (itemExame.isSelected()) addExpressao(buf, getExpressao("a.exa_codigo", itemExame.getSelecionados(0), true));
    	
		ResultSet rs = Conexao.executeQuery(st, buf);
    	while (rs.next())
    	{
			retorno.add(new Registro(rs));
		}
    	return retorno;
    }
    
    /**
     * Adiciona uma expressão ao Select
     * @param bui
     * @param exp
     */
    private void addExpressao(StringBuilder bui, String exp)
    {
    	// Null or empty expressions are ignored; otherwise "and " is prefixed when the builder
    	// already has text, and a trailing space keeps the next clause separate.
    	if (exp != null && exp.length() > 0)
    	{
    		if (bui.length() > 0) bui.append("and ");
    		bui.append(exp).append(' ');
    	}
    }
    
    /**
     * Retorna os atributos do filtro
     * @param item
     * @param nome
     * @return
     */
    private String getAtributosFiltro(CheckItemFiltro item, String nome)
    {
    	// Produces, for example, a tag named by nome wrapping a sel tag with true or false and an
    	// item tag with the selected values.
    	StringBuilder bui = new StringBuilder();
    	
    	bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
    	bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
    	
    	return StringUtil.getTag(nome, bui.toString()); 
    }
    
    /**
     * Altera os atributos do filtro
     * @param item
     * @param atributos
     */
    private void setAtributosFiltro(CheckItemFiltro item, String atributos)
    {
    	// A saved filter that was not checked leaves the picker as it is; only checked ones get
    	// reselected with their values.
    	if (StringUtil.getBoolean(atributos, "sel"))
    	{
    		item.setSelected(true);
    		item.setSelecionados(StringUtil.getValores(atributos, "item"));
    	}
    }
    
    /**
     * Permite excluir requisições.
     */
    private void excluirRequisicao()
    {
    	// The row is removed only when the confirmation dialog returns YES_OPTION.
    	if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
    	{
    		// The same index is removed from the list and the model so the two stay aligned.
    		requisicoes.remove(tableRequisicoes.getSelectedRow());
    		modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
    	}
    }
    
    /**
     * Exporta para XML
     * @throws ParseException
     */
    @SuppressWarnings("unchecked")
	private void exportar() throws ParseException
    {
        // An empty list exits without any message.
        if (requisicoes != null && requisicoes.size() > 0)
        {
            String MENSAGEM = "Exportando requisições... Aguarde...";

            try 
            {
            	String resultadoHTML;
            	Registro exame;
            	ArrayList<Registro> exames;
				// Document layout: root requisicoes with dataGeracao and versao, then one
				// requisicao per entry holding its fields, a paciente block and an exames block.
				XMLStringBuilder arquivoXML = new XMLStringBuilder();
				
				
				arquivoXML.abrir("requisicoes");
				arquivoXML.escrever("dataGeracao", Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
				arquivoXML.escrever("versao", "1.0");
				
				for (Registro r: requisicoes) 
				{
					exames = (ArrayList<Registro>) r.getValor("exames");
					
					arquivoXML.abrir("requisicao");
					// Optional fields are written only when their text is not empty, so those tags
					// may be missing from a requisicao.
					if (!Funcoes.textoVazio(r.getString("req_prontuario"))) arquivoXML.escrever("prontuario", r.getString("req_prontuario"));
					arquivoXML.escrever("codigo", r.getString("req_codigo"));
					arquivoXML.escrever("data", Funcoes.formataData("dd/MM/yyyy", r.getDate("req_data")));
					if (!Funcoes.textoVazio(r.getString("req_quarto"))) arquivoXML.escrever("quarto", r.getString("req_quarto"));
					if (!Funcoes.textoVazio(r.getString("req_leito"))) arquivoXML.escrever("leito", r.getString("req_leito"));
					if (!Funcoes.textoVazio(r.getString("ala_descricao"))) arquivoXML.escrever("ala", r.getString("ala_descricao"));
					if (!Funcoes.textoVazio(r.getString("req_matricula"))) arquivoXML.escrever("matricula", r.getString("req_matricula"));
					// Age is the stored number followed by the unit text Tipos.tipoIdade returns
					// for req_anomes.
					arquivoXML.escrever("idade", r.getString("req_idade") + " "  + Tipos.tipoIdade(r.getString("req_anomes")));
					
					arquivoXML.abrir("paciente");
					arquivoXML.escrever("codigo", r.getString("pac_codigo"));
					// The CPF tag is skipped when empty or when the trimmed value equals the
					// punctuation-only text compared here.
					if (!Funcoes.textoVazio(r.getString("pac_cpf")) && !r.getString("pac_cpf").trim().equals(".   .   -")) arquivoXML.escrever("cpf", r.getString("pac_cpf"));
					if (!Funcoes.textoVazio(r.getString("pac_rg"))) arquivoXML.escrever("rg", r.getString("pac_rg"));
					arquivoXML.escrever("nome", r.getString("pac_nome"));
					if (!Funcoes.textoVazio(r.getString("pac_mae"))) arquivoXML.escrever("mae", r.getString("pac_mae"));
					// The birth date tag is written only when the column has a value.
					if (r.getValor("pac_datanasc") != null) arquivoXML.escrever("dataNascimento", Funcoes.formataData("dd/MM/yyyy", r.getDate("pac_datanasc")));
					arquivoXML.fechar("paciente");
					
					arquivoXML.abrir("exames");
					// Each exam gets a material block, a metodo block, both procedure codes, the
					// collection date and the report.
					for (int i = 0; i < exames.size(); i++) 
					{
						exame = exames.get(i);
						
						arquivoXML.abrir("exame");
						arquivoXML.escrever("codigo", exame.getString("exa_codigo"));
						arquivoXML.escrever("descricao", exame.getString("exa_descricao"));
						
						arquivoXML.abrir("material");
						arquivoXML.escrever("codigo", exame.getString("mco_codigo"));
						arquivoXML.escrever("descricao", exame.getString("mco_descricao"));
						arquivoXML.escrever("abreviatura", exame.getString("mco_abreviatura"));
						arquivoXML.fechar("material");
						
						arquivoXML.abrir("metodo");
						arquivoXML.escrever("codigo", exame.getString("met_codigo"));
						arquivoXML.escrever("descricao", exame.getString("met_descricao"));
						
						arquivoXML.fechar("metodo");
						arquivoXML.escrever("codigoAMB", exame.getString("emc_codigoamb"));
						arquivoXML.escrever("codigoCBHPM", exame.getString("emc_codigocbhpm"));						
						arquivoXML.escrever("dataColeta", Funcoes.formataData("dd/MM/yyyy", exame.getString("exr_datamaterial")));
						
						// Converts the stored result XML into HTML and takes the "laudo" entry; it
						// is wrapped in CDATA so its markup is kept as text within the XML.
						resultadoHTML = Resultado.getResultadoHTML(exame.getString("xmlResultado"), null, r.getString("req_codigo"), exame.getString("exa_codigo"), exame.getString("mco_codigo"), "", true, 0, 0, false).get("laudo").toString();
						arquivoXML.escreverCData("resultado", resultadoHTML);
						
						arquivoXML.fechar("exame");
					}
					arquivoXML.fechar("exames");
					
					arquivoXML.fechar("requisicao");
				}
				arquivoXML.fechar("requisicoes");
				
				// The save dialog opens only when the builder reports content; cancelling it
				// writes nothing.
				if (!arquivoXML.vazio())
				{
                    JFileChooser f = ComponenteFactory.novoJFileChooser();
                    FileFilter flt = ComponenteFactory.novoFileFilter("(*.xml)", "xml");
                    f.setFileFilter(flt);
                    
                    if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                    {
                        String arquivo = f.getSelectedFile().getAbsolutePath();
                        
                        // The extension check ignores case: "laudos" becomes "laudos.xml", while
                        // "A.XML" is kept as typed.
                        if (!arquivo.toUpperCase().endsWith(".XML")) arquivo += ".xml";
                        
    					// The file is written in UTF-8.
    					StringUtil.escreverArquivoTexto(arquivo, arquivoXML.getXML(), "utf-8");
                        Funcoes.mensagem(this, "Exportação realizada com sucesso!\nArquivo: " + arquivo, Funcoes.MENSAGEM_INFORMACAO);
                    }
				}
				else 
				{
                    Funcoes.mensagem(this, "Nenhum resultado foi selecionado para exportação", Funcoes.MENSAGEM_INFORMACAO);
				}
			} 
            catch (Exception e) 
            {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoClinica: 767");
			}
        }
    }

    /**
     * Fetches one exam's result through the database function pegaResultadoExame, matching branch,
     * requisition, exam and material.
     */
    private String getXmlResultado(Statement st, String requisicao, String exame, int materialColetado)
    {
        try 
        {
            StringBuilder buf = new StringBuilder("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
            buf.append("from examerequisicao ");
            buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" and req_codigo = ").append(valorSQL(requisicao, false));
            // The exam code is quoted while the requisition is numeric, matching how they are
            // passed in pegaExamesRequisicao.
            buf.append(" and exa_codigo = ").append(valorSQL(exame, true));
            buf.append(" and mco_codigo = ").append(materialColetado);
            buf.append(" and exr_excluido = false ");
            
            ResultSet rs = Conexao.executeQuery(st, buf);
            // Returns an empty string when no row matches, and also after an SQLException, once
            // the error has been shown.
            if (!rs.next()) return "";
            return rs.getString("exr_resultado");
        }
        catch (SQLException e) 
        {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoClinica: 581");
            return "";
        }
    }

    /**
     * Opens the date picker for whichever date field has focus, anchored to this panel; with
     * neither focused it does nothing.
     */
    public void pressioneiF2()
    {
         if (textDataIni.hasFocus())             Funcoes.mostraData(textDataIni, buttonDataIni, this, true);
    else if (textDataFin.hasFocus())             Funcoes.mostraData(textDataFin, buttonDataFin, this, true);
    }
    
    /**
     * Gera uma expressão com base em um campo e um array de valores
     * @param campo
     * @param valores
     * @param aspas
     * @return
     */
    public static String getExpressao(String campo, String[] valores, boolean aspas)
    {
    	// Returns "" for a null field, null values or an empty array, which addExpressao then
    	// skips; for example, a.col_codigo with values 1 and 2, quoted, gives (a.col_codigo = '1'
    	// or a.col_codigo = '2').
    	if (campo != null && valores != null && valores.length > 0)
    	{
        	StringBuilder buf = new StringBuilder("(");
        	for (int i = 0; i < valores.length; i++)
        	{
    			if (i > 0) buf.append(" or ");
    			buf.append(campo).append(" = "); 
    			buf.append(valorSQL(valores[i], aspas));
    		}
        	return buf.append(")").toString();
    	}
    	return "";
    }
    
    /**
     * Formata um valor como literal SQL
     * @param valor
     * @param aspas
     * @return
     */
    private static String valorSQL(String valor, boolean aspas)
    {
    	// Quoted mode doubles each single quote, so O'Neil becomes 'O''Neil'; a null value is
    	// turned into the text 'null' by String.valueOf.
    	if (aspas) return "'" + String.valueOf(valor).replace("'", "''") + "'";
    	// Unquoted null becomes the SQL keyword null.
    	if (valor == null) return "null";
    	// Parsing as BigDecimal throws NumberFormatException for non-numeric text such as "12a";
    	// the value is then returned as given, untrimmed.
    	new BigDecimal(valor.trim());
    	return valor;
    }
    
}
