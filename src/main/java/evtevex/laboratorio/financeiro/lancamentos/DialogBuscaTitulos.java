/*
 * Modal dialog for picking receivable titles: the user sets due-date, value, document-number and
 * patient, entity or convênio filters, Consultar runs a parameterized query built from them and
 * fills the grid, and the user ticks rows in the Sel column. The constructor lays out the window
 * and shows it, and because the dialog is modal it returns only after OK or Cancelar disposes it.
 * The caller then reads getOk and getTitulosSelecionados. getSelect and consultarTitulos share
 * parametrosSelect: getSelect refills it in the same order as the ? placeholders it appends, and
 * consultarTitulos binds it right after.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

class DialogBuscaTitulos extends JDialog implements ActionListener {

	/**
	 * Alias given to the constant false column appended to the select list.
	 */
	private static final String  SELECIONADO = "selecionado";		
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'n',this);
	private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D',this);
	private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S',this);
	private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O',this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C',this);
	/**
	 * Calendar buttons for the two due-date fields; iniciar makes them non-focusable, and they and
	 * F2 both open Funcoes.mostraData for the matching field.
	 */
	private JButton buttonDataVctoIni = ComponenteFactory.novoJButton( this, null, new Dimension(20, 20), true);
	private JButton buttonDataVctoFin = ComponenteFactory.novoJButton( this, null, new Dimension(20, 20), true);
	private TTextField textDataVctoIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataVctoFin = new TTextField(0, TTextField.DATA);
	private TTextField textValorIni = new TTextField(0, TTextField.DECIMAL);
	private TTextField textValorFin = new TTextField(0, TTextField.DECIMAL);
	private TTextField textNumeroDoc = new TTextField(40, TTextField.TEXTO);
	private ModeloGridTable modTit;
	private CheckItemFiltro itemPaciente;
	private CheckItemFiltro itemEntidade;
	private CheckItemFiltro itemConvenio;
	/**
	 * True only when the dialog was closed with OK; Cancelar leaves it false.
	 */
	private boolean ok;
	/**
	 * Values for the ? placeholders, kept in placeholder order; getSelect clears and refills it on
	 * every call.
	 */
	private final List<Object> parametrosSelect = new ArrayList<Object>();
	
	
	public DialogBuscaTitulos(Frame pai) {
	    super(pai, "Pesquisando Títulos", true);
	    iniciar();
	}
	public DialogBuscaTitulos(Dialog pai) {
	    super(pai, "Pesquisando Títulos", true);
	    iniciar();
	}
	/**
	 * Meaningful only after the constructor has returned, since the modal dialog blocks until OK
	 * or Cancelar closes it.
	 */
	public boolean getOk() {
		return ok;
	}
	
	/**
	 * Walks every grid row and keeps the line maps whose Sel value equals true; with no query run
	 * or nothing ticked it returns an empty list.
	 */
	public List <HashMap <String,Object>> getTitulosSelecionados(){
		List <HashMap <String,Object>> sel = new ArrayList();
		for (int i = 0; i < modTit.getRowCount(); i++) {
			HashMap hash = modTit.getLine(i);
			if (hash.get("Sel").equals(true))sel.add(hash);
		}
		return sel;
	}
	
	public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonOK || o == buttonCancelar) {
            // Both buttons dispose the dialog, which ends the modal wait in the constructor; only
            // OK sets ok to true.
            ok = o == buttonOK;
            dispose();
        } else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
        	boolean marcar = (o==buttonMarcarTodos);
        	for (int i = 0; i < modTit.getRowCount(); i++) {
        		// Every row's Sel cell gets the same value, and the single fireTableDataChanged
        		// afterwards repaints the whole grid at once.
        		modTit.setValueAt(marcar, i, modTit.findColumn("Sel"));
        	}
        	modTit.fireTableDataChanged();
        } else if ( o == buttonDataVctoIni ) {
        	Funcoes.mostraData( textDataVctoIni, buttonDataVctoIni, (JPanel) buttonDataVctoIni.getParent(), true );
        } else if ( o == buttonDataVctoFin ) {
        	Funcoes.mostraData( textDataVctoFin, buttonDataVctoFin, (JPanel) buttonDataVctoFin.getParent(), true );
        } else if ( o == buttonConsultar ) {
            consultarTitulos();
        }
    }
	
	/**
	 * Replaces the grid contents with the titles matching the current filters; each row starts
	 * unticked.
	 */
	private void consultarTitulos() {
    	Statement st = Conexao.getStatement();
    	// Without a statement from Conexao the query is skipped and the grid keeps its old rows.
    	if ( st == null ) return;
    	PreparedStatement ps = null;
    	try {
    		// Disabled while the query runs so repeated clicks do nothing; the finally block
    		// re-enables it even when the query fails.
    		buttonConsultar.setEnabled(false);
    		// Cleared first so results replace, rather than add to, those of an earlier search.
    		modTit.clear();
    		// getSelect has to run before binding because it rebuilds parametrosSelect to match
    		// the placeholders in this SQL.
    		String sql = getSelect();
    		ps = st.getConnection().prepareStatement(sql);
    		for (int i = 0; i < parametrosSelect.size(); i++) {
    			// JDBC parameter indexes start at 1, so list entry i goes to placeholder i + 1.
    			ps.setObject(i + 1, parametrosSelect.get(i));
    		}
    		ResultSet res = ps.executeQuery();
    		while(res.next()) {
    			// Values follow the seven grid headers in order; due date and total are turned
    			// into display strings, and the last element is the unticked Sel value.
    			Object obj[] = {
    				res.getInt("rpg_codigo"),
    				res.getInt("cod_pessoa"),
    				res.getString("razao_social"),
    				res.getString("rpg_numerodocumento"),
    				Funcoes.formataData("dd/MM/yyyy", res.getDate("rpg_vencimento")),
    				Funcoes.formataDecimal(res.getDouble("rpg_valortotal")),
    				new Boolean(false)
    			};
    			modTit.addLine(obj);
    		}
            modTit.fireTableDataChanged();
    	} catch (SQLException e) {
    		// On a SQL error a warning is shown and the grid keeps whatever rows were added before
    		// the failure.
    		Funcoes.mensagem( this, "N\u00e3o foi poss\u00edvel adicionar t\u00edtulo.", Funcoes.MENSAGEM_AVISO );
    	} finally {
    		buttonConsultar.setEnabled(true);
    		if (ps != null) {
    			try {
    				ps.close();
    			} catch (SQLException e) {
    			}
    		}
    		// The prepared statement is closed first, then the shared statement is passed back to
    		// Conexao.
    		Conexao.fecharStatement(st);
    	}
    }
	
	/**
	 * Builds the search SQL and refills parametrosSelect. The fixed part takes receberpagar rows
	 * of the default filial with rpg_tipo 'R' and one of four situations; the cad subquery
	 * resolves each title's cadastro name and code from paciente when rpg_tipocadastro is P, from
	 * convenios when it is O, and from entidade otherwise.
	 */
	private String getSelect() {
		StringBuilder buf = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		parametrosSelect.clear();
		try {
			buf.append(" select rpg.rpg_codigo \n");
			buf.append("       ,cad.cod_pessoa \n");
			buf.append("       ,cad.razao_social \n");
			buf.append("       ,rpg.rpg_numerodocumento \n");
			buf.append("       ,rpg.rpg_vencimento \n");
			buf.append("       ,rpg.rpg_valortotal \n");
			buf.append("  \t\t ,false as ").append(DialogBuscaTitulos.SELECIONADO).append(" \n");
			buf.append("   from receberpagar rpg \n");
			buf.append("   left join (select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome \n");
			buf.append("                       when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  \n");
			buf.append("                       else ent.ent_fantasia end as razao_social \n");
			buf.append("                    ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo \n");
			buf.append("                       when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo \n");
			buf.append("                       else ent.ent_codigo end as cod_pessoa \n");
			buf.append("                    ,rpg.rpg_codigo \n");
			buf.append("                    ,rpg.fil_codigo \n");
			buf.append("               from receberpagar rpg \n");
			buf.append("               left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo \n");
			buf.append("               left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo \n");
			buf.append("               left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo \n");
			buf.append("             ) cad on (rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo) \n");
			buf.append("  where \n");
			// The filial is written into the SQL as a literal rather than bound as a parameter.
			buf.append("        rpg.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");	
			buf.append("    and rpg.rpg_tipo = '").append("R").append("' ");	
			buf.append("    and rpg.rpg_situacao IN ('").append("A").append("', '");
			buf.append("S").append("', '");
			buf.append("V").append("', '");
			buf.append("T").append("') ");
	
			// A due-date bound is added only when its text passes Funcoes.verificaData; it is
			// parsed as dd/MM/yyyy and bound as a java.sql.Date.
			if(Funcoes.verificaData(textDataVctoIni.getText())){
				buf.append("and \n");
				buf.append("  rpg.rpg_vencimento >= ? ");
				parametrosSelect.add(new java.sql.Date(sdf.parse(textDataVctoIni.getText()).getTime()));
			}
			if(Funcoes.verificaData(textDataVctoFin.getText())){
				buf.append("and \n");
				buf.append("  rpg.rpg_vencimento <= ? ");
				parametrosSelect.add(new java.sql.Date(sdf.parse(textDataVctoFin.getText()).getTime()));
			}
	
			if(!Funcoes.textoVazio(textNumeroDoc)){
				// The text is wrapped in % on both sides and matched with ilike, so typing 12
				// finds any document number containing 12, ignoring case.
				buf.append(" and rpg_numerodocumento ilike ? ");
				parametrosSelect.add("%" + textNumeroDoc.getText() + "%");
			}
			if(!Funcoes.textoVazio(textValorIni)){
				buf.append(" and rpg_valortotal >= ? ");
				// The text cleaned by Funcoes.limpaDecimal is trimmed and bound as a BigDecimal,
				// keeping the exact decimal digits for the comparison.
				parametrosSelect.add(new BigDecimal(String.valueOf(Funcoes.limpaDecimal(textValorIni.getText())).trim()));
			}
			if(!Funcoes.textoVazio(textValorFin)){
				buf.append(" and rpg_valortotal <= ? ");
				parametrosSelect.add(new BigDecimal(String.valueOf(Funcoes.limpaDecimal(textValorFin.getText())).trim()));
			}
			
			// Collects one group per person filter that has selections; groups are joined with or.
			StringBuilder  bufWhere = new StringBuilder();

			//filtro por pacientes
			String aux = getSelecionadosFiltro(itemPaciente, 0);
			// Patient codes are matched only on P rows because cod_pessoa comes from different
			// tables and the same number can occur in each. For example, selected patients 3 and 7
			// produce (cad.cod_pessoa IN (3,7) and rpg_tipocadastro = 'P').
			if(aux != null) {
				bufWhere.append(" (cad.cod_pessoa IN (").append(aux).append(") and rpg_tipocadastro = 'P') ");
			}
			//filtro entidades
			aux = getSelecionadosFiltro(itemEntidade, 0);
			if(aux != null) {
				if(bufWhere.length() > 0) bufWhere.append(" or ");
				// Entity codes apply to rows that are neither P nor O, the same rows whose cad
				// values come from the else branch of the subquery.
				bufWhere.append(" (cad.cod_pessoa IN (").append(aux).append(") and rpg_tipocadastro NOT IN ('P', 'O')) ");
			}
			//filtro convenios
			aux = getSelecionadosFiltro(itemConvenio, 0);
			if(aux != null) {
				if(bufWhere.length() > 0) bufWhere.append(" or ");
				bufWhere.append(" (cad.cod_pessoa IN (").append(aux).append(") and rpg_tipocadastro = 'O') ");
			}
			// The or-joined groups are wrapped in one pair of parentheses so they combine with and
			// with the fixed conditions; with patients and convênios selected this gives and ( (…
			// 'P') or (… 'O') ), and with no selections no person restriction is added.
			if(bufWhere.toString().length() > 0){
				buf.append(" and ( ");
				buf.append(bufWhere.toString());
				buf.append(" ) ");
			}
			
			buf.append("  order by rpg.rpg_codigo ");
			
		}catch(Exception e) {
			// A parse error in a date or value lands here; it is reported through ErrorLogger and
			// the SQL built up to that point is returned.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltro: 3353");
		}
		return buf.toString();
	}
	
	//obtem os itens selecionados
	private String getSelecionadosFiltro(CheckItemFiltro itemFiltro, int coluna) {
		// Returns the selected values of the given column joined by commas, or null when there is
		// no filter, the column is negative or nothing is selected; null means no group is added.
		// Selected codes 3 and 7 give "3,7".
		if(itemFiltro == null || coluna < 0) return null;
		String aux[] = itemFiltro.getSelecionados(coluna);
		StringBuilder result = new StringBuilder();
		if(aux == null || aux.length == 0) return null;
		for (int i = 0; i < aux.length; i++) {
			result.append( aux[i] );
			if(i < (aux.length - 1))result.append(",");
		}
		return result.toString();
	}
	/**
	 * Builds the filter panel, the grid and the button bar, wires shortcuts and finally shows the
	 * dialog.
	 */
	private void iniciar() {
		getContentPane().setLayout( new GridBagLayout() );
// Painel de Botões
		JPanel panelBotoes = new JPanel(new BorderLayout());
		panelBotoes.add(
			ComponenteFactory.novoJPanelFlowLayout(
				FlowLayout.LEFT,
				new Component[] { buttonMarcarTodos, buttonDesmarcarTodos }
				),
			BorderLayout.WEST);
		panelBotoes.add(
			ComponenteFactory.novoJPanelFlowLayout(
				FlowLayout.RIGHT,
				new Component[] { buttonOK, buttonCancelar }
				),
			BorderLayout.EAST);
// Painel de Títulos
		JPanel panelTabela = new JPanel(new BorderLayout());
		panelTabela.setBorder( BorderFactory.createTitledBorder("Títulos em aberto"));
		// Only the last column, Sel, is editable, and it reports Boolean so it shows as a
		// checkbox; all other cells are read-only.
		modTit = new ModeloGridTable(new String[]{"Código", "Cód. Cad.", "Cadastro", "Núm. Doc.", "Vencimento", "Valor Total", "Sel"}){
			public boolean isCellEditable(int row, int col) {
				if(col == getColumnCount() -1 )
					return true;
				else return false;
			}
			public Class getColumnClass(int c) {
				if(c == getColumnCount() -1 )
					return Boolean.class;
				else return super.getColumnClass(c);
			}
		};
		/*Tabela*/				
		
		JTable table=new JTable (modTit); //cria o table
		modTit.setColumnSize(new int[]{60,80, 0, 85, 90, 85, 20}, table);
		table.getTableHeader().addMouseListener(modTit);
		// Lets the space bar tick or untick the selected row even when focus is on a read-only
		// cell.
		table.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				//verifica se a célula de checkbox está selecionada
				int colunas[] = ((JTable)e.getSource()).getSelectedColumns();
				boolean colunaSelecionada = false;
				for(int i = 0; i < colunas.length; i++){
					if( colunas[i] == ((JTable)e.getSource()).getColumnCount() -1 ){ //coluna do checkbox
						colunaSelecionada = true;
						break;
					}
				}
				
				// When the checkbox column is not among the selected
				// columns, space toggles Sel of the selected row here. When it is selected, the
				// table's own cell handling is left to act, so the row is not toggled twice.
				if(e.getKeyCode() == KeyEvent.VK_SPACE && ( !colunaSelecionada )){
					int row = ((JTable)e.getSource()).getSelectedRow();
					if (row >= 0) {
						// The current Sel value is read as a Boolean and written back negated.
						Boolean valor = (Boolean)modTit.getValueAt(row,modTit.getColumnCount() -1);
						modTit.setValueAt(!valor, row,(modTit.getColumnCount() -1 ));
					}
				}
			}			
		});
		JScrollPane scroll = new JScrollPane(table); //cria a barra de rolagem
		scroll.setPreferredSize(new Dimension(600,200));
		panelTabela.add(scroll, BorderLayout.CENTER);	

		JPanel panelFiltros = new JPanel(new GridBagLayout());
		panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtros"));
			
		// Each filter lists only rows of the default filial; column 0 holds the code, which
		// getSelecionadosFiltro reads for the IN list.
		itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes", "fil_codigo = "+Variaveis.filialPadrao);
		itemPaciente.setDados("paciente",new String []{"pac_codigo", "pac_nome"}, new String[] {"Código", "Nome Paciente"}, new int[]{70, 0});
		itemPaciente.setColunaHint(1);
		itemPaciente.setPreferredSize( new Dimension(100,20));
		itemPaciente.setMinimumSize( new Dimension(100,20));
		textDataVctoIni.setPreferredSize( new Dimension(90,20));
		textDataVctoIni.setMinimumSize( new Dimension(90,20));
		buttonDataVctoIni.setFocusable(false);
		itemEntidade = new CheckItemFiltro("Entidade", "Filtrar", "Filtrando entidades", "fil_codigo = "+Variaveis.filialPadrao);
		itemEntidade.setDados("entidade",new String []{"ent_codigo", "ent_fantasia"}, new String[] {"Código", "Fantasia Cadastro"}, new int[]{70, 0});
		itemEntidade.setColunaHint(1);
		itemEntidade.setPreferredSize( new Dimension(100,20));
		itemEntidade.setMinimumSize( new Dimension(100,20));
		
		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = "+Variaveis.filialPadrao);
		itemConvenio.setDados("convenios",new String []{"con_codigo", "con_fantasia"}, new String[] {"Código", "Fantasia Convênio"}, new int[]{70, 0});
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize( new Dimension(100,20));
		itemConvenio.setMinimumSize( new Dimension(100,20));
		textDataVctoFin.setPreferredSize( new Dimension(90,20));
		buttonDataVctoFin.setFocusable(false);
		textNumeroDoc.setPreferredSize( new Dimension(90,20));
		textNumeroDoc.setMinimumSize( new Dimension(90,20));
		textValorIni.setPreferredSize( new Dimension(90,20));
		textValorIni.setMinimumSize( new Dimension(90,20));
		textValorFin.setPreferredSize( new Dimension(90,20));
		textValorFin.setMinimumSize( new Dimension(90,20));
		buttonConsultar.setPreferredSize( new Dimension(90,20));
		buttonConsultar.setMinimumSize( new Dimension(90,20));
		
		// Grid of the filter panel: row 0 holds the patient and entity filters with 20-pixel
		// spacers and a filler that takes all spare width, row 1 the convênio filter and document
		// number, row 2 the due dates and row 3 the values and Consultar.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1,1,1,0);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelFiltros.add(itemPaciente, c);
		c.fill = GridBagConstraints.NONE;
		c.gridx+=3;
		JPanel branco = new JPanel();
		branco.setPreferredSize( new Dimension(20,20));
		branco.setMinimumSize( new Dimension(20,20));
		c.gridwidth = 1;
		panelFiltros.add(branco, c);
		c.gridx++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelFiltros.add(itemEntidade, c);
		c.fill = GridBagConstraints.NONE;
		c.gridx+=3;
		c.gridwidth = 1;
		branco = new JPanel();
		branco.setPreferredSize( new Dimension(20,20));
		branco.setMinimumSize( new Dimension(20,20));
		panelFiltros.add(branco, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Empty label with weightx 1 that absorbs extra horizontal space so the filters stay
		// packed to the left.
		panelFiltros.add(new JLabel(""), c);
		c.gridy++;
		c.weightx = 0;
		c.gridx=0;
		c.gridwidth = 2;
		panelFiltros.add(itemConvenio, c);
		
		c.fill = GridBagConstraints.NONE;
		c.gridx+=4;
		c.gridwidth = 1;
		panelFiltros.add(new JLabel("Número Doc.:"), c);
		c.gridx++;
		panelFiltros.add(textNumeroDoc, c);		
		c.gridy++;
		c.gridx=0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		panelFiltros.add(new JLabel("Dt. Vencto. Inicial:"), c);
		c.gridx++;
		panelFiltros.add((textDataVctoIni), c);
		c.gridx++;
		panelFiltros.add(buttonDataVctoIni, c);		
		c.gridx += 2;
		panelFiltros.add(new JLabel("Dt. Vencto. Final:"), c);
		c.gridx++;
		panelFiltros.add(textDataVctoFin, c);
		c.gridx++;
		panelFiltros.add(buttonDataVctoFin, c);
		c.gridy++;
		c.gridx=0;
		panelFiltros.add(new JLabel("Vl. Total Inicial:"), c);
		c.gridx ++;
		panelFiltros.add(textValorIni, c);
		c.gridx += 3;
		panelFiltros.add(new JLabel("Vl. Total Final:"), c);
		c.gridx ++;
		panelFiltros.add(textValorFin, c);
		c.gridx += 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelFiltros.add(new JLabel(""), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		// NORTHEAST keeps Consultar at the top-right of its cell.
		c.anchor = GridBagConstraints.NORTHEAST;
		panelFiltros.add(buttonConsultar, c);
		
// Montagem
		Container panelPrinc = getContentPane();
		// Filters on top, then the grid, which gets the spare width and fill BOTH, then the button
		// bar.
		panelPrinc.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST; 
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets(1,1,1,1);
		c.weightx = 0;
		c.weighty = 0;
		panelPrinc.add(panelFiltros, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		panelPrinc.add(panelTabela, c);
		c.gridy++;
		panelPrinc.add(panelBotoes, c);
		Funcoes.montaEnter( (JComponent) getContentPane());
		// F2 acts on key release and opens the calendar only for whichever due-date field has
		// focus; elsewhere it does nothing.
		ScreenUtil.addActionMap( (JComponent) getContentPane(), KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0, true ), "F2", new AbstractAction() {
			public void actionPerformed( ActionEvent e ) {
				if ( textDataVctoIni.hasFocus() ) {// campo data inicial do filtro de vencimento
					Funcoes.mostraData( textDataVctoIni, buttonDataVctoIni, (JPanel) buttonDataVctoIni.getParent(), true );
				} else if ( textDataVctoFin.hasFocus() ) {// campo data final do filtro de vencimento
					Funcoes.mostraData( textDataVctoFin, buttonDataVctoFin, (JPanel) buttonDataVctoFin.getParent(), true );
				}
			}
		});
		// pack sizes the window to its components; the preferred and minimum sizes set afterwards
		// do not trigger another pack, and the window cannot be resized.
		pack();
		setPreferredSize( new Dimension( 250, 200 ) );
		setMinimumSize( new Dimension( 250, 200 ) );
		setResizable( false );
		ScreenUtil.centralizar( this );
		// Must come last: because the dialog is modal, this call blocks until the dialog is
		// disposed, so every field has to be set up before it.
		setVisible(true);
	}
}
