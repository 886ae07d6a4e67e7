/*
 * A Swing panel that looks up laboratory requisitions for one chosen convênio, with optional
 * collection, destination, exam and date filters. It writes the results of finished, configured
 * exams into a pipe-delimited text file. Consultar runs consultarRequisicoes, which builds the SQL
 * in getSelect and, for each requisition, loads its exams, each exam's result XML and its layout
 * XML. The exam list is stored as the third value of the requisition's table row. The selection
 * handler valueChanged splits that list into the two exam tables, and exportar walks the same rows
 * to build the file. Filter settings and the divider position are saved per user after each query
 * and loaded again when the panel is built.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Esta classe é responsável pela visualização de resultados para posterior exportação para o 
 * software SisLabo 
 */
public class ExportarResultadoSisLabo extends JPanel implements ActionListener, ListSelectionListener
{
	private static final long ACESSO = Long.parseLong("0910001400");
	/**
	 * Index of the row value that holds each requisition's exam list. The requisitions model
	 * declares only two headers, but each row is added with a third element at this index, and
	 * every reader casts it to ArrayList<Registro>.
	 */
	private final int COLUNA_EXAMES = 2;
    private final String []nomeColunaExames = new String[]{"Cód.", "Mat.", "Exame", "Sit."};
    private final int []tamanhoColunaExames = new int[]{50, 30, 0, 22};
    /**
     * Row colours used by the two renderers and by the matching legends: one marks requisitions
     * without a guia, the other marks exams that have no export configuration.
     */
    private final Color corLegendaRequisicao = ScreenUtil.clarearCor(Color.ORANGE, 0);
    private final Color corLegendaExame = ScreenUtil.clarearCor(Color.RED, 100);
	/**
	 * Each filter pairs a checkbox with a lookup restricted to the current filial (fil_codigo).
	 * Its selected codes feed getSelect, and the exam filter also feeds pegaExamesRequisicao.
	 */
	private CheckItemFiltro itemColeta, itemConvenio, itemDestino, itemExame;
	private TTextField textDataInicial = new TTextField(0, TTextField.DATA), textDataFinal = new TTextField(0, TTextField.DATA);  
	private JLabel labelDataInicial = new JLabel("Data Inicial:"), labelDataFinal = new JLabel("Data Final:");
	private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true),
		buttonDataFinal = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true),
		buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null),
		buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null),
		buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null),
		buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private JPanel panelRequisicoes = new JPanel(new BorderLayout()), panelExames = new JPanel(new BorderLayout()), 
            panelOutrosExames = new JPanel(new BorderLayout()),
            panelGerenciadorPanelExames = new JPanel(new BorderLayout());
	private JSplitPane splitCentral = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelGerenciadorPanelExames);
    /**
     * Both renderers colour rows by row index, not by content. Any change to row order or count
     * must be followed by limpar and a fresh round of setCorLinha calls.
     */
    private CorTableCellRenderer rendererRequisicao = new CorTableCellRenderer(), rendererExame = new CorTableCellRenderer();
    private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Requisição", "Paciente"});
    private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[]{70, 0});
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
    private ModeloGridTable modeloExames = new ModeloGridTable(nomeColunaExames);
    private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, tamanhoColunaExames);
	private JScrollPane scrollExames = new JScrollPane(tableExames);
    private ModeloGridTable modeloOutrosExames = new ModeloGridTable(nomeColunaExames);
    private JTable tableOutrosExames = ComponenteFactory.novoJTable(modeloOutrosExames, null, tamanhoColunaExames);
	private JScrollPane scrollOutrosExames = new JScrollPane(tableOutrosExames);
    /**
     * Default divider location. carregarParametros overwrites this field when a stored value
     * exists.
     */
    private int posicaoDivisor = 350;
  	/**
  	 * Keys under which ParametrosUsuarios stores the tagged filter string and the divider
  	 * location.
  	 */
  	private static final String POSICAO_DIVISOR = "ExportarResultadoSisLabo.posicaoDivisor";
	private static final String ULTIMO_FILTRO = "ExportarResultadoSisLabo.ultimoFiltro";	
    /**
     * Holds one Registro per row of modeloRequisicoes, at the same index. consultarRequisicoes
     * adds to both together and excluirRequisicao removes from both, so the two stay aligned.
     */
    private ArrayList<Registro> requisicoes = new ArrayList<Registro>();
    
	public ExportarResultadoSisLabo()
	{
		montaTela();
        // Pressing Delete with a row selected asks for confirmation and then removes that
        // requisition from the list.
        tableRequisicoes.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
            	if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1)
            		excluirRequisicao();
            }
        });
    }

    /**
     * Builds the title bar, a two-row filter grid, the split between requisitions and exams, and
     * the bottom button bar. It ends by loading the saved filters, so the filter widgets must
     * already exist by then.
     */
    private void montaTela()
	{
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Exportar SIS-LABO", "Exportação de resultados em arquivos para o sistema SIS-LABO", "integracao/export_result_sislabo.jpg");
		Funcoes.montaEnter(this);

		Dimension dimensionFiltro = new Dimension(180, 20), dimensionText = new Dimension(90, 20), 
			dimensionButton = new Dimension(20, 20);
		JPanel panelAux = new JPanel();
		panelAux.setLayout(new BorderLayout());
		add(panelAux, BorderLayout.CENTER);
		
		//Monta o painel de filtros
		JPanel panel = new JPanel();
		panelAux.add(panel, BorderLayout.NORTH);
		panel.setBorder( BorderFactory.createTitledBorder("Filtro") );
		panel.setLayout(new GridBagLayout());
	    
	    // The extra condition limits the lookup to rows of the current filial. The setDados
	    // columns are code and description, and hint column 1 shows the description.
	    itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
	    itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
	    itemColeta.setColunaHint(1);
	    itemColeta.setPreferredSize(dimensionFiltro);
	    itemColeta.setMinimumSize(dimensionFiltro);
	    
	    itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
	    itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
	    itemConvenio.setColunaHint(1);
	    itemConvenio.setPreferredSize(dimensionFiltro);
	    itemConvenio.setMinimumSize(dimensionFiltro);
	    
	    itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
	    itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
	    itemExame.setColunaHint(1);
	    itemExame.setPreferredSize(dimensionFiltro);
	    itemExame.setMinimumSize(dimensionFiltro); 

	    itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
	    itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
	    itemDestino.setColunaHint(1);
	    itemDestino.setPreferredSize(dimensionFiltro);
	    itemDestino.setMinimumSize(dimensionFiltro);
	    
        textDataInicial.setPreferredSize(dimensionText);
        textDataInicial.setMinimumSize(dimensionText);
        buttonDataInicial.setPreferredSize(dimensionButton);
        buttonDataInicial.setMinimumSize(dimensionButton);
   
        textDataFinal.setPreferredSize(dimensionText);
        textDataFinal.setMinimumSize(dimensionText);
        buttonDataFinal.setPreferredSize(dimensionButton);
        buttonDataFinal.setMinimumSize(dimensionButton);
		
        splitCentral.setBorder(null);
        splitCentral.setDividerSize(3);
        splitCentral.setDividerLocation(posicaoDivisor);
        
        // Keeps the requisition code column at least 70 pixels wide. The renderers are installed
        // here so that row colouring applies to every column.
        tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);
        tableRequisicoes.setDefaultRenderer(Object.class, rendererRequisicao);
        tableOutrosExames.setDefaultRenderer(Object.class, rendererExame);
        
        // F2 in either date field acts like clicking the calendar button beside it.
        textDataInicial.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
            	if (e.getKeyCode() == KeyEvent.VK_F2)
            		buttonDataInicial.doClick();
            }
        });

        textDataFinal.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
            	if (e.getKeyCode() == KeyEvent.VK_F2)
            		buttonDataFinal.doClick();
            }
        });
        
        panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
        panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
        panelRequisicoes.add(montaPanelLegenda("Sem Guia", corLegendaRequisicao), BorderLayout.SOUTH);

        panelExames.setBorder(BorderFactory.createTitledBorder("Exames para exportar"));
        panelExames.add(scrollExames, BorderLayout.CENTER);
        
        panelOutrosExames.setBorder(BorderFactory.createTitledBorder("Outros Exames"));
        panelOutrosExames.add(scrollOutrosExames, BorderLayout.CENTER);
        // Sets the "other exams" panel to half of the split's preferred height. The width of 1
        // leaves the actual width to BorderLayout.SOUTH.
        panelOutrosExames.setPreferredSize(new Dimension(1, (int)(splitCentral.getPreferredSize().height * 0.5)));
        panelOutrosExames.add(montaPanelLegenda("Sem Configuração", corLegendaExame), BorderLayout.SOUTH);
        
        panelGerenciadorPanelExames.add(panelExames, BorderLayout.CENTER);
        panelGerenciadorPanelExames.add(panelOutrosExames, BorderLayout.SOUTH);
        
         //monta painel de filtro 
	    Insets insetsNormal = new Insets(0,0,0,0), insetsEsquerda = new Insets(0,20,0,0);
	    // First row: coleta, destino, initial date label, field and button. Second row: convênio,
	    // exame, final date label, field and button. The 20-pixel left inset separates the second
	    // column of filters and the date labels.
	    GridBagConstraints cons = new GridBagConstraints();
	    cons.anchor = GridBagConstraints.WEST;
	    cons.fill = GridBagConstraints.NONE;
	    cons.gridheight = 1;
	    cons.gridwidth = 1;
	    cons.gridx = 0;
	    cons.gridy = 0;
	    cons.insets = insetsNormal;
	    cons.weightx = 0;
	    cons.weighty = 0;
	    panel.add(itemColeta, cons);
        cons.gridx++;
        cons.insets = insetsEsquerda;
	    panel.add(itemDestino, cons);
        cons.gridx++;
        panel.add(labelDataInicial, cons);
        cons.gridx++;
        cons.insets = insetsNormal;
        panel.add(textDataInicial, cons);
        cons.gridx++;
	    panel.add(buttonDataInicial, cons);
	    cons.gridy++;
	    cons.gridx = 0;
	    panel.add(itemConvenio, cons);
	    cons.gridx++;
        cons.insets = insetsEsquerda;
	    panel.add(itemExame, cons);
        cons.gridx++;
	    panel.add(labelDataFinal, cons);
        cons.gridx++;
        cons.insets = insetsNormal;
        panel.add(textDataFinal, cons);
        cons.gridx++;
	    panel.add(buttonDataFinal, cons);
        // Skips three grid columns and right-aligns Consultar. A weightx of 1 lets the button's
        // cell take all spare horizontal space.
        cons.gridx += 3;
        cons.gridwidth = 3;
        cons.anchor = GridBagConstraints.EAST;
        cons.fill = GridBagConstraints.NONE;
        cons.weightx = 1;
        panel.add(buttonConsultar, cons);
        
        panelAux.add(splitCentral, BorderLayout.CENTER);
        
        //monta painel dos botões						
		panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		add( ComponenteFactory.novoJPanelBorderLayout(panelAux, null, null, null, null), BorderLayout.SOUTH);
		panelAux.add(buttonNovo);
		panelAux.add(buttonExportar);
		panelAux.add(buttonFechar);
		
		// Restores the last used filters and divider value from the user's stored parameters.
		carregarParametros();
	}
	
    /**
     * Serialises each filter as a tag holding "sel" (checkbox state) and "item" (selected codes),
     * followed by the two date texts. Everything is wrapped in a single "filtro" tag.
     * carregarParametros reads back exactly these tag names, so both methods must change together.
     */
    private void gravarParametros()
    {
    	StringBuilder bui = new StringBuilder();
    	bui.append(getAtributosFiltro(itemColeta, "coleta"));
    	bui.append(getAtributosFiltro(itemConvenio, "convenio"));
    	bui.append(getAtributosFiltro(itemDestino, "destino"));
    	bui.append(getAtributosFiltro(itemExame, "exame"));
    	bui.append(StringUtil.getTag("dataInicial", textDataInicial.getText()));
    	bui.append(StringUtil.getTag("dataFinal", textDataFinal.getText()));
    	ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
    	ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
    }
    
    /**
     * Does nothing when no filter has been saved yet. Dates are restored as raw text, and the
     * divider value is parsed with Integer.parseInt.
     */
    private void carregarParametros()
    {
    	if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO))
    	{
    		String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
    		// Each filter is restored only when its saved "sel" flag is true; otherwise it keeps
    		// its current state.
    		setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
    		setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
    		setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
       		setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));
       		textDataInicial.setText(StringUtil.getValor(str, "dataInicial"));
       		textDataFinal.setText(StringUtil.getValor(str, "dataFinal"));
    	}
    	if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR))
    		posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
    }

	/**
	 * Clears all tables, the parallel list and the requisition colours, then reloads. A
	 * requisition is listed only if pegaExamesRequisicao returns at least one exam for it, which
	 * keeps get(0) on the exam list valid elsewhere. Rows whose req_guia is empty are coloured
	 * with the requisition legend colour.
	 */
	private void consultarRequisicoes()
	{
		// The query requires at least one selected convênio; without one the user is warned and
		// nothing is cleared or queried.
		if (Funcoes.objectIsNull(itemConvenio.getSelecionados(0)))
		{
			Funcoes.mensagem(this, "O convênio deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		// Two statements are used because the inner queries for exams and results run while the
		// outer ResultSet is still being read. Under JDBC, running a new query on the same
		// Statement would close that outer ResultSet.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		modeloRequisicoes.clear();
        modeloExames.clear();
        modeloOutrosExames.clear();
        requisicoes.clear();
        rendererRequisicao.limpar();

		try
		{
			// Controls are disabled while the loop runs. The finally block re-enables them on
			// success, on error and on the early return inside the catch.
			habilitarDesabilitar(false);
			if (st != null)
			{
				ResultSet rs = Conexao.executeQuery(st, getSelect());
				
				while (rs.next())
				{
				    // Uses st2, so the requisition ResultSet rs stays open. If the exam filter is
				    // active, only the chosen exams come back.
				    ArrayList<Registro> exames = pegaExamesRequisicao(st2, rs.getString("req_codigo"));
				    ArrayList<Registro> examesRel = new ArrayList<Registro>();
				    String xmlResultado, xml;
				    
				    for (Registro re: exames)
				    {
                        // Returns "" when no matching non-deleted row exists or when the query
                        // fails.
                        xmlResultado = getXmlResultado(st2, rs.getString("req_codigo"), re.getString("exa_codigo"), re.getInt("mco_codigo"));
                        // Looks up the layout XML for this exam, using the patient's age fields
                        // and the layout code chosen by the filial, convênio and destination. A
                        // non-empty export tag in this XML is what marks the exam as configured.
                        xml = ExameUtil.pegaRelacionamentoExportaTextoIdade(Variaveis.filialPadrao, rs.getInt("req_idade"), rs.getString("req_anomes"), ExameUtil.getCodigoLayout(Variaveis.filialPadrao, rs.getString("con_codigo"), rs.getString("des_codigo")), re.getString("exa_codigo"), re.getInt("mco_codigo"), re.getString("met_codigo"));
                        re.setValor("xmlResultado", xmlResultado);
                        // contemguia comes from the requisition, so every exam of one requisition
                        // carries the same value. excluirRequisicao and exportar rely on this when
                        // they check only the first exam.
                        re.setValor("contemguia", !Funcoes.textoVazio(rs.getString("req_guia")));
                        re.setValor("req_guia", rs.getString("req_guia"));
                        re.setValor("xml", xml);
                        // An exam counts as configured only when the layout XML is non-empty and
                        // its export tag has content.
                        boolean exameConfigurado = false;
                        if (!Funcoes.textoVazio(xml))
	                        if (!StringUtil.getValor(xml, "exportarsislabo").isEmpty())
	                        	exameConfigurado = true;
                        re.setValor("configurado", exameConfigurado);
                        examesRel.add(re);
                    }
                    // examesRel ends up the same size as exames, so this check skips requisitions
                    // that returned no exams.
                    if (examesRel.size() > 0)
                    {
				    	// Added in the same step as the table row, keeping the parallel list's
				    	// index equal to the row index. The colour index is the row just added,
				    	// getRowCount() - 1.
				    	requisicoes.add(new Registro(rs));
						modeloRequisicoes.addLine(new Object[]{rs.getString("req_codigo"), rs.getString("pac_nome"), examesRel});
                        if (Funcoes.textoVazio(rs.getString("req_guia")))
                            rendererRequisicao.setCorLinha(corLegendaRequisicao, modeloRequisicoes.getRowCount() - 1);
                    }
                }
			}
		} catch (Exception e)
		{
            // Shows the exception together with the SQL text from a fresh getSelect call, which
            // rebuilds the query from the current filter state.
            ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + getSelect(), e.getStackTrace(), "ExportarResultadoSisLabo: 333");
            return;
		} finally
        {
			habilitarDesabilitar(true);
		}
	}

    /**
     * After confirmation, removes the selected requisition from both the list and the model.
     * Removing a row shifts the rows below it up by one, so all colours are cleared and rebuilt
     * from each row's first exam. For example, with row 2 coloured, deleting row 1 moves it to
     * index 1 and it is coloured there again.
     */
    private void excluirRequisicao()
    {
        if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION)
        {
            // Uses the selected index before the model changes. The same index is then used on the
            // model so that both collections lose the same entry.
            requisicoes.remove(tableRequisicoes.getSelectedRow());
            modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
            rendererRequisicao.limpar();
            for (int linha = 0; linha < modeloRequisicoes.getRowCount(); linha++)
                if (modeloRequisicoes.getValueAt(linha, COLUNA_EXAMES) != null)
                    if (modeloRequisicoes.getValueAt(linha, COLUNA_EXAMES) instanceof ArrayList)
                        if (!((Registro)((ArrayList)modeloRequisicoes.getValueAt(linha, COLUNA_EXAMES)).get(0)).getBoolean("contemguia"))
                            rendererRequisicao.setCorLinha(corLegendaRequisicao, linha);
        }
    }

    /**
     * Builds a legend: an 8×8 swatch in the given colour, followed by the label in a 10-point
     * plain font.
     */
    private JPanel montaPanelLegenda(String nome, Color cor)
    {
    	JPanel panelLegenda = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	JPanel panelCorLegenda = new JPanel();
    	
    	panelCorLegenda.setPreferredSize(new Dimension(8, 8));
    	panelCorLegenda.setBackground(cor);
    	panelLegenda.add(panelCorLegenda);

    	JLabel labelLegenda = new JLabel(nome);
    	labelLegenda.setFont(new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10));
    	panelLegenda.add(labelLegenda);

    	return panelLegenda;
    }
    
    /**
     * For example, a checked filter with codes 1 and 2 becomes a tag named after the filter,
     * holding a "sel" tag with true and an "item" tag with the codes. The exact markup is produced
     * by StringUtil.getTag.
     */
    private String getAtributosFiltro(CheckItemFiltro item, String nome)
    {
    	StringBuilder bui = new StringBuilder();
    	bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
    	bui.append(StringUtil.getTag("item", item.getSelecionados(0))); 
    	return StringUtil.getTag(nome, bui.toString());
    }
    
    /**
     * An empty or missing "sel" tag leaves the filter untouched, so filters saved as unchecked are
     * never cleared by loading.
     */
    private void setAtributosFiltro(CheckItemFiltro item, String atributos)
    {
    	if (StringUtil.getBoolean(atributos, "sel"))
    	{
    		item.setSelected(true);
    		item.setSelecionados(StringUtil.getValores(atributos, "item"));
    	}
    }

	private void exportar()
	{
        if (modeloRequisicoes.getRowCount() < 0)
            return;
        boolean contemExameSemGuia = false;
    
        StringBuilder arquivoExportacao = new StringBuilder();
        // Walks the table rows, not the requisicoes list. Deleted rows are therefore excluded from
        // the file.
        for (int linha = 0; linha < modeloRequisicoes.getRowCount(); linha++)
        {
            if (!Funcoes.objectIsNull(modeloRequisicoes.getValueAt(linha, COLUNA_EXAMES)))
            {
                if (modeloRequisicoes.getValueAt(linha, COLUNA_EXAMES) instanceof ArrayList)
                {
                	ArrayList<Registro> listaRegistros = (ArrayList<Registro>)modeloRequisicoes.getValueAt(linha, COLUNA_EXAMES);
                	// The first requisition without a guia triggers a single yes/no question.
                	// Answering No aborts the whole export, and later requisitions without a guia
                	// are not asked about again.
                	if (!listaRegistros.isEmpty())
	                    if (!listaRegistros.get(0).getBoolean("contemguia"))
	                    	if (!contemExameSemGuia)
	                        {
	                            if (Funcoes.showPerguntaSimNao((Frame) getTopLevelAncestor(),"Atenção", "As requisições sem número de guia não serão adicionadas no arquivo de integração. Deseja continuar?") == JOptionPane.NO_OPTION)
                                	return;
	                            contemExameSemGuia = true;
	                        }
                	
                    for (Registro registro: listaRegistros) 
                    {
                        // Only exams in these three situations can be exported; valueChanged uses
                        // the same rule to fill the "to export" table.
                        if (registro.getString("exr_situacao").equals("C") || registro.getString("exr_situacao").equals("I") || registro.getString("exr_situacao").equals("E"))
                        {
                            if (registro.getBoolean("configurado"))
                            {
                                if (registro.getBoolean("contemguia"))
                                {
                                    // Result fields are looked up with lowercase keys, while the
                                    // relation map keeps the field names as written in the layout
                                    // XML.
                                    Map<String, Object> h = Resultado.getCamposResultado(registro.getString("xmlResultado"), false);
        					        Hashtable<String, String> hash = getRelacionamentoCampos(registro.getString("xml"));
        					        String valorExame, exameExportado;
                                                
                                    // Iterates a Hashtable, whose key order is not defined, so the
                                    // order of an exam's lines in the file can vary.
                                    for(String s: hash.keySet())
                                    {
                                    	// Relation fields that have no value in the exam's result
                                    	// produce no line.
                                    	if (Funcoes.objectIsNull(h.get(s.toLowerCase())))
                                    		continue;
                                    	valorExame = h.get(s.toLowerCase()).toString();
                                    	exameExportado = hash.get(s);
                                        
                                        if(h.get(s.toLowerCase()).toString().equals(valorExame) )
                                        {
                                            arquivoExportacao.append(registro.getValor("req_guia")).append("|");
                                            arquivoExportacao.append(exameExportado).append("|");
                                            arquivoExportacao.append(valorExame).append("\n");
                                        }
                                    }
                                }
                            } 
                        }
                    }
                }
            }
        }

        // When nothing qualified, no chooser is shown and only a message appears.
        if (arquivoExportacao.length() > 0)
        {
            StringBuilder endereco = new StringBuilder();
            JFileChooser f = ComponenteFactory.novoJFileChooser();
            // The user picks a folder. The file name is generated from a fixed prefix, a 14-digit
            // year-to-second timestamp and the .RET extension, so each export creates a new file.
            f.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				endereco.append(f.getSelectedFile().getAbsolutePath());
				endereco.append(File.separatorChar);
	            endereco.append("SIS_");
	            endereco.append(Funcoes.formataData("yyyyMMddHHmmss", new Date()));
	            endereco.append(".RET");
	            try
	            {
					// Write failures are caught here and reported with the target path and the
					// exception message.
					StringUtil.escreverArquivoTexto(endereco.toString(), arquivoExportacao.toString());
					Funcoes.mensagem(this, new StringBuilder("Arquivo criado com sucesso!\n").append(endereco).toString(), Funcoes.MENSAGEM_INFORMACAO);
				} catch (Exception e)
				{
					Funcoes.mensagem(this, "Não foi possível exportar os resultados para o arquivo " + endereco + ".\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
			}
        }else Funcoes.mensagem(this, "Não foi possível realizar a exportação", Funcoes.MENSAGEM_INFORMACAO);
    }

    /**
     * Reads each "campo" element inside the layout's export tag and maps its "nome" to its
     * "valor". A repeated nome keeps the last valor, and an empty export tag yields an empty map.
     */
    private Hashtable getRelacionamentoCampos(String xml)
    {
        Hashtable<String, String> lista = new Hashtable<String, String>();
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "exportarsislabo")))
        {
		    String campos[] = StringUtil.getValores(StringUtil.getValor(xml, "exportarsislabo"), "campo");
		    String nome, valor;
		    for (String s: campos)
		    {
		        nome = StringUtil.getValor(s, "nome");
		        valor = StringUtil.getValor(s, "valor");
		        lista.put(nome, valor);
		    }
		}
        return lista;
    }
	
	/**
	 * Toggles every input control together, so the user cannot change filters or trigger actions
	 * while a query runs.
	 */
	private void habilitarDesabilitar(boolean valor)
	{
		tableRequisicoes.setEnabled(valor);
		tableExames.setEnabled(valor);
        tableOutrosExames.setEnabled(valor);
		itemColeta.setEnabled(valor);
		itemConvenio.setEnabled(valor);
		itemDestino.setEnabled(valor);
		itemExame.setEnabled(valor);
		buttonConsultar.setEnabled(valor);
		buttonDataFinal.setEnabled(valor);
		buttonDataInicial.setEnabled(valor);
		buttonNovo.setEnabled(valor);
		buttonExportar.setEnabled(valor);
		buttonFechar.setEnabled(valor);
	    labelDataInicial.setEnabled(valor);
		labelDataFinal.setEnabled(valor);
		textDataFinal.setEnabled(valor);
		textDataInicial.setEnabled(valor);
	}
	
	/**
	 * Builds the requisitions query for the current filial, excluding deleted requisitions and
	 * ordered by patient name. Filters whose checkbox is unchecked add no condition. The left join
	 * with examerequisicao is what allows filtering by exam, and distinct removes the duplicate
	 * rows this join creates.
	 */
	private String getSelect()
	{
	    // Date fields are read as day/month/year text and written into the SQL as month/day/year
	    // literals.
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		StringBuilder buffer = new StringBuilder("select distinct ");
		
		try{
            buffer.append("  a.req_codigo, a.req_data, g.pac_codigo, g.pac_nome, a.con_codigo, a.req_idade, a.req_anomes, a.des_codigo, g.pac_cpf, g.pac_tipopessoa, ");
            buffer.append("  a.req_matricula, a.req_prontuario, a.req_guia ");
			buffer.append("from requisicao a ");
            buffer.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buffer.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");
			buffer.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.req_excluida = false ");
			
			if (Funcoes.verificaData(textDataInicial.getText()))
			{
				// The buffer already contains the select text, so it is never empty here and each
				// date condition is always preceded by " and ".
				if (buffer.length() > 0)
					buffer.append(" and ");
				buffer.append(" a.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataInicial.getText()))).append("' ");
			}
			if (Funcoes.verificaData(textDataFinal.getText()))
			{
				if (buffer.length() > 0)
					buffer.append(" and ");
				buffer.append("a.req_data <= '").append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataFinal.getText()))).append("' ");
			}
			// Collection, destination and exam codes are quoted; convênio codes are written
			// unquoted. For example, coleta codes 1 and 2 give (a.col_codigo = '1' or a.col_codigo
			// = '2'), while convênio 5 gives (a.con_codigo = 5).
			if (itemColeta.isSelected()) 
				addExpressao(buffer, getExpressao("a.col_codigo", itemColeta.getSelecionados(0), true));
			if (itemConvenio.isSelected())
				addExpressao(buffer, getExpressao("a.con_codigo", itemConvenio.getSelecionados(0), false));
			if (itemDestino.isSelected())
				addExpressao(buffer, getExpressao("a.des_codigo", itemDestino.getSelecionados(0), true));
			if (itemExame.isSelected())
				addExpressao(buffer, getExpressao("b.exa_codigo", itemExame.getSelecionados(0), true));
			buffer.append(" order by g.pac_nome ");
		}catch (Exception e)
		{
			// On a date parse error, the message is shown and whatever SQL was built so far is
			// still returned.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoSisLabo: 455");
		}
		return buffer.toString();
	}

    /**
     * Reads the result through the database function pegaResultadoExame for one exam and material
     * of one requisition. The statement passed in is the inner one, so the caller's outer
     * ResultSet stays open.
     */
    private String getXmlResultado(Statement st, String requisicao, String exame, int materialColetado)
	{
        try
        {
            ResultSet rs;
            StringBuilder buf = new StringBuilder("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
            buf.append("from examerequisicao ");
            buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" and req_codigo = ").append(requisicao);
            // Single quotes in the exam code are doubled before the code is placed inside a quoted
            // SQL literal. The requisition code and material number are inserted unquoted.
            buf.append(" and exa_codigo = '").append(exame == null ? null : exame.replace("'", "''")).append("'");
            buf.append(" and mco_codigo = ").append(materialColetado);
            buf.append(" and exr_excluido = false ");
            rs = Conexao.executeQuery(st, buf);
            
            // Returns an empty string when no row matches, so later parsing gets an empty result
            // instead of null.
            if (!rs.next())
            	return "";
            return rs.getString("exr_resultado");
		}catch (SQLException e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoSisLabo: 581");
			return "";
		}
	}
	
    /**
     * Loads the non-deleted exams of one requisition, with material abbreviation and exam
     * description. Each row becomes a Registro that consultarRequisicoes enriches and stores in
     * the table.
     */
    private ArrayList<Registro> pegaExamesRequisicao(Statement st, String requisicao) throws Exception
    {
        ArrayList<Registro> retorno = new ArrayList<Registro>();
        ResultSet rs;
        StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, b.mco_abreviatura, ");
                buf.append(" a.met_codigo, c.exa_descricao, a.met_codigo, a.exr_datadigita, a.exr_situacao, a.exr_datamaterial ");
            buf.append("from examerequisicao a ");
            buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
            buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" and a.req_codigo = ").append(requisicao);
            buf.append(" and a.exr_excluido = false ");
            // Applying the exam filter here too means that only the chosen exams appear in the
            // exam tables and in the export.
            if (itemExame.isSelected())
                addExpressao(buf, getExpressao("a.exa_codigo", itemExame.getSelecionados(0), true));
            rs = Conexao.executeQuery(st, buf);
            
        while(rs.next())
            retorno.add(new Registro(rs));
        return retorno;
    }
    	/**
	 * Recebe um campo, um vetor de valores e se os valores terão aspas simples.
	 * 
	 * Retorna uma expressão que possui um conjunto de sub expressões ligadas
	 * por "ou". Exemplo: campo = valor1 or campo = valor2...
	 * 
	 * Deve ser utilizada como parte da cláusula WHERE de um SQL
	 * 
	 * @param campo String
	 * @param valores String[]
	 * @param aspas boolean
	 * @return String
	 */
	public static String getExpressao(String campo, String valores[], boolean aspas)
	{
		// A null field, a null array or an empty array gives "", which addExpressao then ignores.
		if (campo == null || valores == null || valores.length <= 0)
			return "";

		StringBuilder buf = new StringBuilder("(");
		for (int i = 0; i < valores.length; i++)
		{
			if (i > 0)
				buf.append(" or ");
			buf.append(campo).append(" = ");
			if (aspas)
				buf.append('\'');
			// Quotes inside a value are doubled only when aspas is true; unquoted values are
			// appended as given.
			buf.append(aspas && valores[i] != null ? valores[i].replace("'", "''") : valores[i]);
			if (aspas)
				buf.append('\'');
		}	
		return buf.append(")").toString();
	}
	
	/**
	 * Appends "and ", the expression and a trailing space. Callers always pass a buffer that
	 * already ends with a space, so the words stay separated. Empty expressions add nothing.
	 */
	private void addExpressao(StringBuilder bui, String exp)
	{
		if (exp != null && exp.length() > 0)
		{
			if (bui.length() > 0)
				bui.append("and ");
			bui.append(exp);
			bui.append(' ');
		}
	}

	/**
	 * Returns the fixed ACESSO constant declared at the top of the class.
	 */
	public static long getModuloAcesso()
	{
	    return ACESSO;
	}
   
   /**
    * Método chamado a partir da mudança da linha "focada" na tabela de requisições 
    */
	public void valueChanged(ListSelectionEvent e)
    {
        // Rebuilds both exam tables from the selected row's stored list and resets the exam
        // colours first, since those colours are indexed by row. With no selection, both tables
        // stay empty.
        try
        {
            modeloExames.clear();
            modeloOutrosExames.clear();
            rendererExame.limpar();
            if (tableRequisicoes.getSelectedRow() > -1)
            {
                if (modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null)
                {
                    if (modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) instanceof ArrayList)
                    {
                        ArrayList <Registro>exames = (ArrayList <Registro>)modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);
                        for(Registro r: exames)
                        {
                            Object[] registro = new Object[]{r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao"), r.getString("exr_situacao"), r.getBoolean("enviado")};
                            if (r.getString("exr_situacao").equals("C") || r.getString("exr_situacao").equals("I") || r.getString("exr_situacao").equals("E"))
                            {
                                if (r.getBoolean("configurado"))
                                    modeloExames.addLine(registro);
                                else
                                {
                                    // Unconfigured exams are coloured at the index of the row just
                                    // added, so colour and row stay aligned.
                                    modeloOutrosExames.addLine(registro);
                                    if (!r.getBoolean("configurado"))
                                        rendererExame.setCorLinha(corLegendaExame, modeloOutrosExames.getRowCount() - 1);
                                }
                            }else
                            {
                                // Exams in other situations are listed here as well, but they are
                                // coloured only when they also lack configuration.
                                modeloOutrosExames.addLine(registro);
                                if (!r.getBoolean("configurado"))
                                    rendererExame.setCorLinha(corLegendaExame, modeloOutrosExames.getRowCount() - 1);
                            }
                        }
                    }
                }
            }
        }catch (Exception e1)
        {
            ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoSisLabo: 315");
        }
    }

    /**
     * Routes each button to its action by comparing the event source with the button fields.
     */
    public void actionPerformed(ActionEvent e)
	{
	    Object o = e.getSource();
		if (o == buttonDataInicial)
			Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) buttonDataInicial.getParent(), false);
		else if (o == buttonDataFinal)
			Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) buttonDataFinal.getParent(), false);
		else if (o == buttonConsultar)
		{
			// The filters are saved after the query runs, including when the query stops early
			// because no convênio is selected.
			consultarRequisicoes();
			gravarParametros();
		}
		else if (o == buttonNovo)
		{
			// Novo resets the tables, the parallel list, both colour maps, the dates and all four
			// filters, but does not change the saved user parameters.
			modeloRequisicoes.clear();      
			modeloExames.clear();
		    modeloOutrosExames.clear();
		    requisicoes.clear();
		    rendererRequisicao.limpar();
		    rendererExame.limpar();
	        textDataInicial.setText("");
	        textDataFinal.setText("");
	        itemColeta.clear();
		    itemConvenio.clear();
		    itemDestino.clear();
		    itemExame.clear();
		}
		else if (o == buttonExportar)
			exportar();
		else if (o == buttonFechar)
		{    
            // Fechar hides the panel and empties its parent container, which removes this panel
            // from it.
            setVisible(false);
            if (getParent() != null)
                getParent().removeAll();
		}
	}
}
