/*
 * A modal dialog lets the user mark exams to be sent again. The constructor copies each exam row
 * into an array with one extra last slot and fills that slot with the row's split child exams read
 * from the database, or with null. It then shows the rows sorted by code. Selecting a parent row
 * fills the lower table with its children. A click on a situation cell toggles it between
 * SIT_REPETIR and SIT_PRONTO, and a child toggle also sets the parent's situation. OK hides the
 * dialog and leaves the list for getRequisicaoExames; Cancel empties the list first.
 */
package evtevex.laboratorio.interfaceamento.abas;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.renderer.TabelaExamesRenderer;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelecionaExame extends JDialog implements ActionListener
{
    /**
     * Situation codes are kept as strings because the cell values they are compared with are
     * strings.
     */
    public static final String SIT_REPETIR = String.valueOf(3);

    public static final String SIT_PRONTO = String.valueOf(2);

    private AbstractInterfaceamento equipamento;

    private JLabel labelDescricao = new JLabel("Selecione os exames que serão re-enviados");
    private JPanel panelDescricao = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * Holds Object[] rows; after the constructor, each row's last element is the list of child
     * exams, or null when the exam is not split.
     */
    ArrayList exames;
    protected ArrayList<PanelAbaAbstrata.Coluna> colunas = new ArrayList<PanelAbaAbstrata.Coluna>();
    private TabelaExamesRenderer rendererTabela = new TabelaExamesRenderer();
    private TabelaModelada tabelaExamesRepetir = new TabelaModelada(new ArrayList<String>());
    protected ArrayList<String> colunasVisiveis = new ArrayList<String>();
    protected ArrayList<String> colunasOcultas = new ArrayList<String>();
    private JScrollPane scrollTabela;

    private JLabel labelDescricaoDes = new JLabel("Exames desmembrado");
    private JPanel panelDescricaoDes = new JPanel(new BorderLayout());
    protected TabelaExamesRenderer rendererTabelaDes = new TabelaExamesRenderer();
    protected TabelaModelada tabelaExamesRepetirDes = new TabelaModelada(new ArrayList<String>());
    protected JScrollPane scrollTabelaDes;

    private JButton buttonOk;
    private JButton buttonCancelar;
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    public SelecionaExame(AbstractInterfaceamento equipamento, ArrayList exames, ArrayList<PanelAbaAbstrata.Coluna> colunas, ArrayList<String> colunasVisiveis, ArrayList<String> colunasOcultas)

	{
		super(Laboratorio.getInstancia());
        this.buttonOk = ComponenteFactory.novoJButton("OK", 'O', this);
        this.buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

		this.colunas =  colunas;
		this.colunasVisiveis = colunasVisiveis;
		this.colunasOcultas = colunasOcultas;
		this.equipamento = equipamento;

		setPreferredSize(new Dimension(800, 400));
		setSize(new Dimension(800, 400));
		setModal(true);
		setResizable(false);
		setTitle("Repetir Exame");
		setLocationRelativeTo(Laboratorio.getInstancia());
		// initTable and initTableDes must run before init, because they create scrollTabela and
		// scrollTabelaDes, which init places in the layout.
		initTable();
		initTableDes();
		init();
        try
        {
            ArrayList newExames = new ArrayList();
            for ( int i = 0; i < exames.size(); i++)
        	{
            	Object[] oldArray = (Object[]) exames.get(i);
                // The array grows by one slot to hold the children; this lines up with the extra
                // hidden "Desmembrado" column that initTable adds.
                Object[] newArray = new Object[oldArray.length + 1];
                System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
				carregarExamesFilhos( newArray );
				newExames.add(newArray);
        	}
            this.exames = newExames;
        }
        catch (SQLException ex)
        {
        	// Any SQL failure empties the whole list, so the dialog shows no rows and OK returns
        	// nothing.
        	this.exames = new ArrayList();
        }
        carregarExames();
	}

    private void init()
    {
        setLayout(new BorderLayout());
        panelDescricao.add(labelDescricao);
        add(panelDescricao, BorderLayout.NORTH);

        panelDescricaoDes.add(labelDescricaoDes, BorderLayout.NORTH);
        panelDescricaoDes.add(scrollTabelaDes, BorderLayout.CENTER);

        JSplitPane splt = new JSplitPane(JSplitPane.VERTICAL_SPLIT,scrollTabela,panelDescricaoDes);
        splt.setDividerLocation(100);
        add(splt,BorderLayout.CENTER);

        panelBotoes.add(buttonOk);
        panelBotoes.add(buttonCancelar);
        add(panelBotoes, BorderLayout.SOUTH);
    }

    private void carregarExames()
    {
        // Rows are sorted by the "Código" column.
        tabelaExamesRepetir.setSortedData(exames, getColIndice("Código"));
    }

    protected void initTable()
    {
    	// Columns are added in colunasVisiveis order, so a visible name's table index equals
    	// getColIndice; "Desmembrado" then lands at index colunasVisiveis.size().
    	for ( String s : colunasVisiveis )
    	{
    		tabelaExamesRepetir.addColumn(s);
    	}

        // coluna que guarda os exames desmembrados
        tabelaExamesRepetir.addColumn("Desmembrado");

        tabelaExamesRepetir.forceSize(getColIndice("Código"), 90);
        tabelaExamesRepetir.forceSize(getColIndice("S"), 40);
        tabelaExamesRepetir.forceSize(getColIndice("Ide"), 70);
        tabelaExamesRepetir.forceSize(getColIndice("Mat."), 50);
        tabelaExamesRepetir.forceSize(getColIndice("Exame"), 55);
        tabelaExamesRepetir.forceSize(getColIndice("Sit"), 60);
        // A width of zero hides the column right after "Sit"; that is the "Desmembrado" column
        // only when "Sit" is the last visible column.
        tabelaExamesRepetir.forceSize(getColIndice("Sit")+1, 0); //oculta a coluna de desmembrados
        // The "Contador" column is sized only when the equipment counts sends.
        if ( equipamento.isContadorEnvio() ) tabelaExamesRepetir.forceSize(getColIndice("Contador"), 60);

        tabelaExamesRepetir.setDefaultRenderer(Object.class, rendererTabela);
        rendererTabela.addColunasCentralizadas(new Integer[]
                                               {getColIndice("Código"), getColIndice("S"), getColIndice("Ide"), getColIndice("Mat.")});
        rendererTabela.setColunaValidacao( getColIndice("Sit") );
        rendererTabela.setColunaDataPrevisao( getColIndice( "Previsão" ) );
        rendererTabela.setColunaUrgente( getColIndice("Urgente") );

        scrollTabela = new JScrollPane(tabelaExamesRepetir);

        tabelaExamesRepetir.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                tabelaExamesRepetir_mouseClicked(e);
            }
        });
        // Every selection change refills the child table from the newly selected parent row.
        tabelaExamesRepetir.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
            	popularTabelaExamesDes();
            }
        });
    }

    protected void initTableDes()
    {
    	// adiciona as colunas a partir de Mat. até a situação
    	int col_material = colunasVisiveis.indexOf("Mat.");
    	int col_situacao = colunasVisiveis.indexOf("Sit");

    	// Copies the columns from "Mat." up to "Sit". With [..., "Mat.", "Exame", "Sit"] as the
    	// last three visible columns, the loop adds "Mat." and "Exame", and the line after the
    	// loop adds "Sit".
    	while ( col_material <= col_situacao &&
    			col_material < colunasVisiveis.size()-1)
    	{
    		tabelaExamesRepetirDes.addColumn(colunasVisiveis.get(col_material++));
    	}
    	// a última coluna é tratada como situação
    	tabelaExamesRepetirDes.addColumn(colunasVisiveis.get(col_material));
        // The last column is used as the situation column for width, renderer and click toggling.
        col_situacao = tabelaExamesRepetirDes.getColumnCount()-1;

        // The first two columns hold the material abbreviation and the child exam code written by
        // carregaExamesDesmembrados.
        tabelaExamesRepetirDes.forceSize(0, 50);
        tabelaExamesRepetirDes.forceSize(1, 50);
        tabelaExamesRepetirDes.forceSize(col_situacao, 60);

        tabelaExamesRepetirDes.setDefaultRenderer(Object.class, rendererTabelaDes);
        rendererTabelaDes.setColunaValidacao(col_situacao);

        scrollTabelaDes = new JScrollPane(tabelaExamesRepetirDes);

        tabelaExamesRepetirDes.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                tabelaExamesRepetirDes_mouseClicked(e);
            }
        });

    }
    /**
     * Visible names map to their own index and hidden names are offset past all visible ones; for
     * example, with 6 visible columns, the third hidden column maps to 8. A name in neither list
     * gives -1.
     */
    public int getColIndice(String nome_coluna)
    {
        int c = colunasVisiveis.indexOf(nome_coluna);
        if ( c >= 0  ) return c;
        c = colunasOcultas.indexOf(nome_coluna);
        if ( c >= 0 ) return colunasVisiveis.size() + c;
        return -1;
    }


    private void tabelaExamesRepetir_mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 1)
        {
            int row = tabelaExamesRepetir.getSelectedRow();
            int col = getColIndice("Sit");

            if (row > -1)
            {
                Object[] exame =tabelaExamesRepetir.getRow(row);
                // A non-null last element, even an empty list, marks a split exam; its situation
                // can then change only through the child table.
                if ( exame[exame.length-1] != null ) return; //não permite marcar um exame com desmembrados
                if (tabelaExamesRepetir.getSelectedColumn() != col) return;
                String sit = (String) tabelaExamesRepetir.getValueAt(row, col);
                // Any value other than SIT_REPETIR becomes SIT_REPETIR, and SIT_REPETIR becomes
                // SIT_PRONTO.
                if (!sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR))
                {
                    tabelaExamesRepetir.setValueAt(SelecionaExame.SIT_REPETIR, row, col);
                }
                else
                {
                    tabelaExamesRepetir.setValueAt(SelecionaExame.SIT_PRONTO, row, col);
                }
            }
        }
    }
    public void tabelaExamesRepetirDes_mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 1)
        {
            // The child table is always filled from the parent's current selection, so the parent
            // row updated below is the one whose children were clicked.
            int row = tabelaExamesRepetirDes.getSelectedRow();
            int col = tabelaExamesRepetirDes.getColumnCount()-1;
            if (tabelaExamesRepetirDes.getSelectedColumn() != col) return;
            String sit = (String) tabelaExamesRepetirDes.getValueAt(row, col);
            if (!sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR))
            {
            	tabelaExamesRepetirDes.setValueAt(SelecionaExame.SIT_REPETIR, row, col);
            }
            else
            {
            	tabelaExamesRepetirDes.setValueAt(SelecionaExame.SIT_PRONTO, row, col);
            }
            // The parent becomes SIT_REPETIR if at least one child is marked, and SIT_PRONTO if
            // none are; the scan stops at the first marked child.
            boolean algumMarcado = false;
            for(int i=0; i < tabelaExamesRepetirDes.getRowCount(); i++){
            	if (tabelaExamesRepetirDes.getValueAt(i, col).toString().equals(SelecionaExame.SIT_REPETIR)){
            		algumMarcado = true;
            		break;
            	}
            }

            if ( algumMarcado ){
            	tabelaExamesRepetir.setValueAt( SelecionaExame.SIT_REPETIR, tabelaExamesRepetir.getSelectedRow(), getColIndice("Sit") );
            } else {
	            tabelaExamesRepetir.setValueAt( SelecionaExame.SIT_PRONTO, tabelaExamesRepetir.getSelectedRow(), getColIndice("Sit") );
            }
        }
    }

    public ArrayList getRequisicaoExames()
    {
        return exames;
    }

	public void actionPerformed(ActionEvent e)
	{
		// Both buttons hide the modal dialog, which returns control to the code that opened it;
		// Cancel first replaces the list with an empty one.
		if (e.getSource() == buttonCancelar)
        {
            exames = new ArrayList();
        	setVisible(false);
        }
        else if (e.getSource() == buttonOk)
        {
            setVisible(false);
        }
	}

	/**
	 * Runs two queries. The first reads the parent exam's XML values and returns an empty list
	 * when there is no row. The second lists the child exams, with the material abbreviation from
	 * a left join. Each result row is laid out as {abbreviation, child exam code, matched XML
	 * values..., situation}.
	 */
	public ArrayList carregaExamesDesmembrados(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException
	{
		ArrayList dados = new ArrayList();

        Statement s = Conexao.getStatement();
        StringBuilder query = new StringBuilder();
        query.append(" select ier_xmlvalores from ");
        query.append(" interfaceexamerequisicao where ");
        query.append(" fil_codigo = ?");
        query.append(" and req_codigo = ?");
        query.append(" and mco_codigo = ?");
        query.append(" and exa_codigo = ?");
        query.append(" and int_codigo = ?");

        // The first query binds mco_codigo before exa_codigo, and the second binds them the other
        // way round; each follows its own where clause.
        PreparedStatement ps = s.getConnection().prepareStatement(query.toString());
        ps.setString(1, fil_codigo);
        ps.setString(2, req_codigo);
        ps.setString(3, mco_codigo);
        ps.setString(4, exa_codigo);
        ps.setString(5, int_codigo);
        ResultSet rs = ps.executeQuery();

        // se não tem resultado
        if (!rs.next()) return dados;

        String xml = rs.getString("ier_xmlvalores");

        query.setLength(0);
        query.append(" select mco_abreviatura, exa_kodigo, erd_situacao ");
        query.append(" from interfaceexamerequisicaodesm a ");
        query.append(" left join materialcoleta b on a.fil_codigo = b.fil_codigo ");
        query.append(" and a.mco_kodigo = b.mco_codigo  ");
        query.append(" where a.fil_codigo = ?");
        query.append(" and a.req_codigo = ?");
        query.append(" and a.exa_codigo = ?");
        query.append(" and a.mco_codigo = ?");
        query.append(" and a.int_codigo = ?");

        PreparedStatement psDes = s.getConnection().prepareStatement(query.toString());
        psDes.setString(1, fil_codigo);
        psDes.setString(2, req_codigo);
        psDes.setString(3, exa_codigo);
        psDes.setString(4, mco_codigo);
        psDes.setString(5, int_codigo);
        rs = psDes.executeQuery();

        Map<String, Object> dadosXML = StringUtil.getMapDeXML(xml);

		while(rs.next())
		{
		    Object[] linha = new Object[tabelaExamesRepetirDes.getColumnCount()];
			int col = 0;
				// coloca a sigla
			linha[col++] = rs.getString("mco_abreviatura");
			// coloca o código do exame
			linha[col++] = rs.getString("exa_kodigo");

				// insere valores do grupo
			for ( PanelAbaAbstrata.Coluna c : colunas )
			{
			    // XML keys look like "campo@exame#grupo", and keys without "@" are skipped. For
			    // example, key "resultado@GLI#1" fills the next slot when the column field is
			    // "resultado" and the child code is "gli", since both comparisons ignore case.
			    for ( String st : dadosXML.keySet() )
			    {
			    	String campo = st;
			    	if ( campo.indexOf("@") < 0 ) continue;
			    	String exame = campo.substring(campo.indexOf("@")+1,campo.indexOf("#"));
			    	String grupo = campo.substring(campo.indexOf("#")+1);
			    	campo = campo.substring(0,campo.indexOf("@"));

			    	if ( campo.equalsIgnoreCase(c.getNomeCampo()) )
			    		if ( rs.getString("exa_kodigo").equalsIgnoreCase(exame) )
			    			linha[col++] = dadosXML.get(st);
			    }
			}
				// insere valores situação
			linha[tabelaExamesRepetirDes.getColumnCount()-1] = rs.getString("erd_situacao");

			dados.add(linha);
		}

		return dados;
	}


	/**
	 * Carrega os exames filhos na ultima posição do array de objects
	 */
	private void carregarExamesFilhos( Object[] exame ) throws SQLException
	{
		// Exams that are not split get null in the last slot; the click handler and
		// popularTabelaExamesDes check for that null.
		if ( !validaExameDesmembrado(exame) )
		{
			exame[exame.length-1] = null;
			return;
		}

		String aux = (String) exame[getColIndice("Código")];
		if ( ParametrosGerais.isAgruparGuiasInterface()) aux = (String) exame[getColIndice("Multiguia")];

		// The code splits into a filial prefix of getDigitosTuboFilial digits and the requisition
		// remainder; with 2 digits, "01123456" gives "01" and "123456".
		String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial() );
		String req_codigo = aux.substring( ParametrosGerais.getDigitosTuboFilial() );

		String int_codigo = (String) exame[getColIndice("Interface")];
		String exa_codigo = (String) exame[getColIndice("Exame")];
		String mco_codigo = (String) exame[getColIndice("Cód. Mat.")];

		ArrayList dados = carregaExamesDesmembrados(fil_codigo, req_codigo, exa_codigo, mco_codigo, int_codigo);

		// When the requisition has no children, each related multi-guide requisition of the same
		// filial is tried in order, stopping at the first one that has rows.
		if( dados.isEmpty() )
		{
			ArrayList auxMultiguias = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
			for ( int i = 0; i < auxMultiguias.size(); i++ )
			{
				dados = carregaExamesDesmembrados(fil_codigo, (String)auxMultiguias.get(i), exa_codigo, mco_codigo, int_codigo);
				if ( dados != null && !dados.isEmpty() ) break;
			}
		}
		// The list is stored even when empty, so an exam flagged as split but with no children
		// still blocks direct toggling.
		exame[exame.length-1] = dados;
	}

	private boolean validaExameDesmembrado(Object[] exame) throws SQLException
	{
		String aux = (String) exame[getColIndice("Código")];
		if ( ParametrosGerais.isAgruparGuiasInterface()) aux = (String) exame[getColIndice("Multiguia")];

		String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial() );
		String req_codigo = aux.substring( ParametrosGerais.getDigitosTuboFilial() );
		String int_codigo = (String) exame[getColIndice("Interface")];
		String exa_codigo = (String) exame[getColIndice("Exame")];
		String mco_codigo = (String) exame[getColIndice("Cód. Mat.")];

		Statement st = Conexao.getStatement();
		// Whether the exam is split depends only on filial, interface, exam and material.
		boolean result = BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo);
		st.close();
		return result;
	}


	/**
	 *  popula a tabela de exames desmembrados com os dados do exame
	 *  na posição selecionada
	 */
	private void popularTabelaExamesDes()
	{
		int pos = tabelaExamesRepetir.getSelectedRow();
		// With no selection, the child table keeps its current contents.
		if ( pos > -1 )
		{
			Object[] exame = tabelaExamesRepetir.getRow(pos);
			ArrayList desmembrado = (ArrayList) exame[exame.length-1];
			if ( desmembrado != null )
				tabelaExamesRepetirDes.setData(desmembrado);
			else
				tabelaExamesRepetirDes.setData(new ArrayList());

		}
	}


	/**
	 * @return Retorna a linha selecionada, ou 0 se nenhuma estiver selecionada
	 */
	public int retornaLinhaSelecionadaTabelaExamesRepetir()
	{
		// Callers get 0 both when the first row is selected and when nothing is selected.
		return tabelaExamesRepetir.getSelectedRow() < 0 ? 0 : tabelaExamesRepetir.getSelectedRow();
	}
}
