/*
 * Swing screen that lists rows of the erroParada table for a date range and an optional set of
 * users, shown in a sortable table. jbInit builds the layout and wires the buttons. Consultar runs
 * pesquisaErroParada, which checks both dates, clears the result panel and queues the query with
 * invokeLater. getSelect reads the date fields and the user filter only when the query runs, so
 * the SQL always reflects what is on screen at that moment. preencheModelo wraps the ResultSet in
 * a model that cleans text and reformats timestamps for display.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class ConsultaErroParada extends FrmPadrao{
	
	/**
	 * The card panel holds a single card, "geral", added in montaFiltros.
	 */
	private CardLayout card = new CardLayout();
	private JPanel panelMudanca = new JPanel(card);
	private JPanel panelGeral = new JPanel(new GridBagLayout());
	
	private GridBagLayout grid = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();
	private JPanel panelEsquerdo = new JPanel(grid);
	private JPanel panelDireito = new JPanel(new BorderLayout());
	
	private JPanel panelBotoes = new JPanel(new BorderLayout());
	private JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton buttonFechar = new JButton("Fechar");
	private JButton buttonConsultar = new JButton("Consultar");
	
	private JLabel labelDataFim = new JLabel("Data final:");
	private JLabel labelDataInicio = new JLabel("Data inicial:");
	
	private TTextField txtDataInicio = new TTextField(10, TTextField.DATA);
	private TTextField txtDataFim = new TTextField(10, TTextField.DATA);
	private JButton buttonDataInicio = new JButton();
	private JButton buttonDataFim = new JButton();
	
	private CheckItemFiltro itemUsuario = new CheckItemFiltro("Usuários", "Filtrar", "Filtrando usuários", "");
	
	/**
	 * Any exception from building the screen is reported through ErrorLogger with no parent
	 * window, and the screen stays partly built.
	 */
	public ConsultaErroParada(){
		try{
			jbInit();
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ConsultaErroParada");
		}
	}
	
	private void jbInit()throws Exception{
		this.setLayout(new BorderLayout());
		this.add(this.panelEsquerdo, BorderLayout.WEST);
		this.add(this.panelBotoes, BorderLayout.SOUTH);
		this.add(this.panelDireito, BorderLayout.CENTER);
		this.panelEsquerdo.setPreferredSize(new Dimension(210,100));
		Funcoes.criaBarraDescricao(this,"Visualizar log de erros", "Consulta motivos dos erros ocorridos no sistema", "configuracoes/log_erros.jpg");
		
		this.panelBotoes.add(this.panelBotoesE, BorderLayout.WEST);
		this.panelBotoes.add(this.panelBotoesD, BorderLayout.EAST);
		this.panelBotoesD.add(this.buttonFechar);
		
		// The user filter lists the usuario table with two columns, code and name, using column
		// widths 100 and 0.
		this.itemUsuario.setDados(
				"usuario", 
				new String[]{"usr_codigo", "usr_nome"}, 
				new String[]{"Código", "Nome"},
				new int[]{100,0}
		);
		this.itemUsuario.setColunaHint(1);
		
		this.panelEsquerdo.setBorder(new TitledBorder("Filtro"));
		
		this.buttonFechar.setMnemonic('F');
		this.buttonConsultar.setMnemonic('C');
		
		Funcoes.imagemPesquisa(this.buttonDataInicio);
		Funcoes.imagemPesquisa(this.buttonDataFim);
		
		this.buttonDataInicio.setFocusable(false);
		this.buttonDataFim.setFocusable(false);
		
		//montando o filtro
		this.montaFiltros();
		
		//Evento do botão fechar
		this.buttonFechar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Fechar only hides the screen, so its fields and last result stay in place if it
				// is shown again.
				ConsultaErroParada.this.setVisible(false);
			}
		});
		
		//Evento do botão do filtro
		this.buttonDataInicio.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Both date pickers pass panelGeral to Funcoes.mostraData, so the same panel is
				// used for the start and end dates.
				Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelGeral, true);
			}
		});
		
		this.buttonDataFim.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				Funcoes.mostraData(txtDataFim, buttonDataFim, panelGeral, true);
			}
		});
		
		this.buttonConsultar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				pesquisaErroParada();
			}
		});
	}
	
	private void pesquisaErroParada(){
		// Both dates must pass Funcoes.verificaData, so getSelect always receives two valid dates
		// from this path and adds both bounds.
		if(!Funcoes.verificaData(txtDataInicio.getText()) || !Funcoes.verificaData(txtDataFim.getText())){
			Funcoes.mensagem(this, "Data inválida para consulta", Funcoes.MENSAGEM_ERRO);
			txtDataInicio.grabFocus();
			return;
		}
		
		// The button stays disabled until the finally block of the deferred task, which prevents a
		// second query while one is queued.
		this.buttonConsultar.setEnabled(false);
		// The old table is removed before the query, so an empty result leaves the panel blank
		// instead of showing stale rows.
		panelDireito.removeAll();
		
		// The query runs later on the event thread, after this handler returns, so the disabled
		// button and cleared panel are painted first.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				Statement st = Conexao.getStatement();
				JTable table = null;
				JScrollPane scroll = null;
				try{
					ResultSet rs = Conexao.executeQuery(st, getSelect());
					
					// If next() finds no row, a warning is shown. Otherwise first() keeps the
					// cursor on row one before the model reads it.
					if(!rs.next() || !rs.first()){
						Funcoes.mensagem(ConsultaErroParada.this, "Não existe erro para o filtro pesquisado", Funcoes.MENSAGEM_AVISO);
					}else{
						// Headers and record keys alternate in this array: "Data"/"data",
						// "Usuário"/"usuario", "Motivo"/"motivo".
						ModeloResultSet modelo = preencheModelo(rs, new String[]{"Data", "data", "Usuário", "usuario", "Motivo", "motivo"});
						table = new JTable(modelo);
						table.setAutoCreateRowSorter(true);
						table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
						// Widths map in order to the Data, Usuário and Motivo columns; auto-resize
						// is off, so they stay fixed and the scroll pane scrolls sideways.
						modelo.setTamanhoColunas(table, 125, 70, 260);
						
						scroll = new JScrollPane(table);
						scroll.setPreferredSize(new Dimension(100,100));
						panelDireito.add(scroll , BorderLayout.CENTER);
					}
					// Revalidate and repaint run on both branches so the cleared panel is redrawn
					// even when nothing was added.
					panelDireito.revalidate();
					panelDireito.repaint();
				}catch(Exception e){
					ErrorLogger.mostraMensagem(ConsultaErroParada.this,e.getMessage(),e.getStackTrace(),"ConsultaErroParada");
				}finally{
					// The statement is closed and the button re-enabled even when the query or the
					// model throws.
					Conexao.fecharStatement(st);
					buttonConsultar.setEnabled(true);
				}
			}
		});
	}
	
	private ModeloResultSet preencheModelo(ResultSet rs, final String[] colunas){
		ModeloResultSet modelo = new ModeloResultSet(rs, colunas){
			// The getter reads cols as header/key pairs: column col uses key cols[col*2+1], so
			// column 2 reads cols[5]. An index past the array, or a missing record, yields null.
			public Object getValueAt(int row, int col){
				Registro reg = this.getRegistro(row);
				if(reg == null || col*2+1 >= cols.length)
					return null;
				
				// A String containing a newline, carriage return or tab is passed through
				// StringUtil.limpaString with those three characters, so multi-line reasons fit
				// one table row.
				if(reg.getValor(cols[col*2+1]) instanceof String &&
					(reg.getValor(cols[col*2+1]).toString().indexOf('\n') > -1
					 || reg.getValor(cols[col*2+1]).toString().indexOf('\r') > -1
					 || reg.getValor(cols[col*2+1]).toString().indexOf('\t') > -1))
					return StringUtil.limpaString(reg.getValor(cols[col*2+1]).toString(), new String[]{"\n","\r","\t"});
				else if(cols[col*2+1].equalsIgnoreCase("Data") && reg.getValor(cols[col*2+1]) != null && reg.getValor(cols[col*2+1]).toString().matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01]) ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?"))
					return Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.stringToDate("yyyy/MM/dd HH:mm:ss.S", reg.getValor(cols[col*2+1]).toString()));
				else
					return reg.getValor(cols[col*2+1]);
			}
		};
		return modelo;
	}
	
	private String getSelect(){
		StringBuilder buf = new StringBuilder();
		buf.append("select a.err_data as Data,  ");
		buf.append("       err_usuario as Usuario, ");
		buf.append("       err_motivo as Motivo ");
		buf.append("from erroParada a ");
		buf.append(" where ");
		// The date bounds compare only the date part of err_data, and both are inclusive. The text
		// is rewritten as MM/dd/yyyy inside the literal.
		if(Funcoes.verificaData(this.txtDataInicio.getText())){
			buf.append(" cast(a.err_data as date) >= '");
			buf.append(Funcoes.formataData("MM/dd/yyyy", this.txtDataInicio.getText()));
			buf.append("'");
		}
		
		if(Funcoes.verificaData(this.txtDataFim.getText())){
			buf.append(" and cast(a.err_data as date) <= '");
			buf.append(Funcoes.formataData("MM/dd/yyyy", this.txtDataFim.getText()));
			buf.append("'");
		}
		
		String[] usuarios = this.itemUsuario.getSelecionados();
		// With selected users {"a", "b'c"}, the loop appends " and a.err_usuario in ('a',
		// 'b''c')". An empty or null selection adds no user condition.
		if(usuarios != null && usuarios.length > 0){
			buf.append(" and a.err_usuario in (");
			for(int i=0;i<usuarios.length;i++){
				buf.append("'");
				//aspas simples duplicadas para não quebrar o literal SQL
				buf.append(String.valueOf(usuarios[i]).replace("'", "''"));
				buf.append("'");
				// A comma is placed after every user but the last.
				if(i<usuarios.length-1)
					buf.append(", ");
			}
			buf.append(")");
		}
		return buf.toString();
	}
	
	/**
	 * panelGeral must be filled before it is added as the "geral" card. The constraints make the
	 * card panel fill the whole left panel.
	 */
	private void montaFiltros(){
		this.montaPanelGeral();
		
		this.panelMudanca.add(this.panelGeral, "geral");
		this.constraints.gridx = 0;
		this.constraints.gridy = 0;
		this.constraints.fill = GridBagConstraints.BOTH;
		this.constraints.anchor = GridBagConstraints.NORTHWEST;
		this.constraints.weightx = 1;
		this.constraints.weighty = 1;
		
		this.panelEsquerdo.add(this.panelMudanca, this.constraints);
	}
	
	public void montaPanelGeral(){
		Dimension dim = new Dimension(70, 20);
		
		GridBagConstraints c = new GridBagConstraints();
		this.itemUsuario.setPreferredSize(dim);
		// Row 0 holds the user filter across all three columns. Rows 1 and 2 hold a label, a date
		// field and a picker button each.
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 3;
		c.weightx = 1;
		this.panelGeral.add(this.itemUsuario, c);

		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0;
		this.panelGeral.add(this.labelDataInicio, c);
		
		c.gridy = 2;
		this.panelGeral.add(this.labelDataFim, c);
		
		c.gridx = 2;
		c.gridy = 1;
		this.buttonDataInicio.setPreferredSize(new Dimension(20,20));
		this.buttonDataInicio.setMinimumSize(new Dimension(20,20));
		this.panelGeral.add(this.buttonDataInicio, c);
		c.gridy = 2;
		this.buttonDataFim.setPreferredSize(new Dimension(20,20));
		this.buttonDataFim.setMinimumSize(new Dimension(20,20));
		this.panelGeral.add(this.buttonDataFim, c);
		
		c.gridx = 1;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.weightx = 1;
		this.txtDataInicio.setPreferredSize(new Dimension(90,20));
		this.txtDataInicio.setMinimumSize(new Dimension(90,20));
		this.panelGeral.add(this.txtDataInicio, c);
		c.gridy = 2;
		this.txtDataFim.setPreferredSize(new Dimension(90,20));
		this.txtDataFim.setMinimumSize(new Dimension(90,20));
		this.panelGeral.add(this.txtDataFim, c);
		
		c.gridx = 0;
		// gridy was 2, so Consultar goes on row 3, right-aligned across the three columns.
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 3;
		c.weightx = 0;
		this.buttonConsultar.setPreferredSize(new Dimension(100,20));
		this.buttonConsultar.setMinimumSize(new Dimension(100,20));
		this.panelGeral.add(this.buttonConsultar, c);
		
		c.gridy++;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		// The empty panel on row 4 takes all the extra height, which keeps the filter rows at the
		// top.
		this.panelGeral.add(new JPanel(), c);
	}
	
	public static Long getModuloAcesso(){
		// Long.parseLong drops the leading zero, so the returned value is 501100000.
		return Long.parseLong("0501100000");
	}
}
