/*
 * Builds a Swing screen that lists exams in a Processando tab and a Prontos tab, plus a Mensagens
 * tab for text messages. At startup the filial combo is filled from filiais_postocoleta. Choosing
 * a filial runs atualizaFiltros, which refills the equipment combo and narrows the coleta and
 * destino lists to that filial. The Filtrar button and every tab change run filtrar, which pushes
 * the current choices into both exam tabs and reloads them, while mensagemEnviada feeds the
 * Mensagens tab.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.interfaceamento.liberacaoexame.Filial;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own Fechar and Filtrar buttons and, as a LiberacaoExameMensagem, forwards message
 * text to the Mensagens tab.
 */
public class LiberacaoExame extends FrmPadrao implements ActionListener, LiberacaoExameMensagem
	{
	public static final int SIT_PENDENTE=1, SIT_PRONTO=2, SIT_REPETINDO=3, SIT_COM_REPETICAO=4, SIT_PRONTO_VALIDADO=7;

	private JPanel 
			panelSouth = new JPanel(new BorderLayout()),
			panelFechar = new JPanel(new FlowLayout(FlowLayout.RIGHT)),
			panelCenter = new JPanel(new BorderLayout()),
			panelFiltro = new JPanel(new GridBagLayout()),
			panelLegenda = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	private BotaoNavegavel 
			buttonFechar = new BotaoNavegavel("Fechar", 'F'); 
	
	private JTabbedPane 
			tabCenter = new JTabbedPane();
	
	/**
	 * Receives this panel while the fields are still being initialized, before the constructor
	 * runs init, so nothing is laid out yet at that point.
	 */
	private AbaPendente 
			abaPendente = new AbaPendente(this); 
	
	private AbaPronto
			abaPronto = new AbaPronto(this);

	private AbaExcecoes
			abaExcecoes = new AbaExcecoes();
	
	private JLabel labelEquipamento = new JLabel("Equipamento:"),
			labelFilial = new JLabel("Filial:");
			
	private JComboBox comboEquipamento = ComponenteFactory.novoJComboBox(this, true),
			comboFilial = ComponenteFactory.novoJComboBox(this, true);
	
	private CheckItemFiltro filtroDestino, filtroColeta;
	private JButton buttonFiltrar = new JButton("Filtrar");

	public LiberacaoExame()
		{
		init();
		}
		
	private void init()
		{
		this.setLayout(new BorderLayout());

		Funcoes.criaBarraDescricao(this, "Liberação de Exames", "Realiza a liberação de exames interfaceados", "interfac_conferencia.jpg");
		
		// Panel South
		buttonFechar.addActionListener(this);
		panelFechar.add(buttonFechar);
		panelSouth.add(panelFechar, BorderLayout.EAST);
		this.add(panelSouth, BorderLayout.SOUTH);
		
		// Panel Center
		tabCenter.addTab("Processando", abaPendente);
		tabCenter.addTab("Prontos", abaPronto);
		tabCenter.addTab("Mensagens", abaExcecoes);
		panelCenter.add(tabCenter, BorderLayout.CENTER);
		// Any tab switch reloads both exam tabs through filtrar, including switches made with the
		// F6 to F8 shortcuts below.
		tabCenter.addChangeListener(new ChangeListener()
			{
			public void stateChanged (ChangeEvent e)
				{
				filtrar();
				}
			});
	
		// Filtros
		Dimension d = new Dimension(150, 25);
		
		// table coletas
		String sql = 
				"select a.col_codigo, a.col_descricao, a.fil_codigo, b.fil_descricao " +
				"from coletas a left join filiais_postocoleta b on a.fil_codigo = b.fil_codigo";
		// The left join keeps coletas whose fil_codigo has no row in filiais_postocoleta; they are
		// listed without a filial description.
		filtroColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando Locais de Coletas", "");
		filtroColeta.setDados(
				sql, 
				new String[] {"col_codigo",	"col_descricao",	"fil_codigo",	"fil_descricao"},
				new String[] {"Código",	"Descrição",	"Cód. Filial",	"Filial"},
				new int[] 	{70,			0,				90,				0}, true);
		// Column 1 is col_descricao in the arrays passed to setDados.
		filtroColeta.setColunaHint(1);
		filtroColeta.setPreferredSize(d);
		
		// table destino
		sql = 
				"select a.des_codigo, a.des_descricao, a.fil_codigo, b.fil_descricao " +
				"from destino a left join filiais_postocoleta b on a.fil_codigo = b.fil_codigo";
		filtroDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando Locais de Destino", "");
		filtroDestino.setDados(
				sql, 
				new String[] {"des_codigo",	"des_descricao",	"fil_codigo",	"fil_descricao"},
				new String[] {"Código",	"Descrição",	"Cód. Filia",	"Filial"},
				new int[] 	{70,			0,				90,				0}, true);
		filtroDestino.setColunaHint(1);
		filtroDestino.setPreferredSize(d);

		d = new Dimension (350, 20);
		comboEquipamento.setSize(d);
		comboEquipamento.setPreferredSize(d);
		comboEquipamento.setMaximumSize(d);
		comboEquipamento.setMinimumSize(d);
		comboEquipamento.setAutoscrolls(true);
		comboFilial.setSize(d);
		comboFilial.setPreferredSize(d);
		comboFilial.setMaximumSize(d);
		comboFilial.setMinimumSize(d);
		comboFilial.setAutoscrolls(true);
		// Changing the filial rebuilds the equipment list and the coleta and destino filters, but
		// it does not reload the exam tabs; that waits for Filtrar or a tab change.
		comboFilial.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				atualizaFiltros();
				}
			});
		
		d = new Dimension (80, 20);
		buttonFiltrar.setSize(d);
		buttonFiltrar.setPreferredSize(d);
		buttonFiltrar.setMaximumSize(d);
		buttonFiltrar.setMinimumSize(d);
		buttonFiltrar.addActionListener(this);
		
		// Row 0 holds the filial label and its combo. Row 1 holds coleta and destino. Row 2 holds
		// the equipment label, its combo over columns 1 to 3, a filler panel and the button.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0; c.anchor = GridBagConstraints.WEST; c.fill=GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		panelFiltro.add(labelFilial, c);
		c.gridx++; c.gridwidth = 3;
		panelFiltro.add(comboFilial, c);

		c.gridy++; c.gridx=0; c.gridwidth = 2;
		panelFiltro.add(filtroColeta, c);
		c.gridx+=2; c.gridwidth = 1;
		panelFiltro.add(filtroDestino, c);
		
		c.gridx=0; c.gridy++; c.gridwidth = 1;
		panelFiltro.add(labelEquipamento, c);
		c.gridx++;
		c.gridwidth = 3;
		panelFiltro.add(comboEquipamento, c);
		
		// The empty panel is the only cell with weightx 1, so it takes any extra width and pushes
		// buttonFiltrar to the right edge.
		c.gridx+=3; c.weightx=1; c.gridwidth=1; c.fill=GridBagConstraints.HORIZONTAL;
		panelFiltro.add(new JPanel(), c);

		// weightx goes back to 0 so the button gets no share of the extra width.
		c.gridx++; c.weightx=0; c.fill=GridBagConstraints.NONE;
		panelFiltro.add(buttonFiltrar, c);

		panelCenter.add(panelFiltro, BorderLayout.NORTH);
			
		this.add(panelCenter, BorderLayout.CENTER);
		
		FlowLayout flow = (FlowLayout)panelLegenda.getLayout();
		flow.setVgap(0);

		JPanel panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(10, 10));
		panelCorLegenda.setBackground(Color.RED);
		panelLegenda.add(panelCorLegenda);
		JLabel labelLegenda = new JLabel("Atrasado");
		// One 10-point plain font, based on the label's default font name, is shared by every
		// legend and shortcut label.
		Font font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);
		
		panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(10, 10));
		panelCorLegenda.setBackground(Color.BLUE);
		panelLegenda.add(panelCorLegenda);
		labelLegenda = new JLabel("No Prazo");
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);
		
		panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(10, 10));
		panelCorLegenda.setBackground(Color.BLACK);
		panelLegenda.add(panelCorLegenda);
		labelLegenda = new JLabel("Entrega Futura");
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);

		panelCorLegenda = new JPanel();
		panelCorLegenda.setPreferredSize(new Dimension(10, 10));
		panelCorLegenda.setBackground(ScreenUtil.clarearCor(Color.RED, 200));
		panelLegenda.add(panelCorLegenda);
		JLabel labelUrgente = new JLabel("Urgente");
		labelUrgente.setBackground(ScreenUtil.clarearCor(Color.RED, 200));
		// A JLabel paints no background unless it is opaque, so without this the tinted color
		// would not show.
		labelUrgente.setOpaque(true);
		labelUrgente.setFont(font);
		panelLegenda.add(labelUrgente);
		
		JLabel labelAtalhos = new JLabel("[F6] Processando     [F7] Prontos     [F8] Mensagens");
		labelAtalhos.setFont(font);
		panelLegenda.add(labelAtalhos);

		panelSouth.add(panelLegenda, BorderLayout.CENTER);

		// F6
		inserirAcaoDeTecla("F6", "atalhoF6", new AbstractAction("atalhoF6")
			{
	  	// Selecting the tab fires the change listener registered above when the selection actually
	  	// changes, so the shortcut also reloads the exam tabs.
	  	public void actionPerformed(ActionEvent e)
	  		{
	  		tabCenter.setSelectedComponent(abaPendente);
	  		}
			});

		// F7
		inserirAcaoDeTecla("F7", "atalhoF7", new AbstractAction("atalhoF7")
			{
	  	public void actionPerformed(ActionEvent e)
	  		{
	  		tabCenter.setSelectedComponent(abaPronto);
	  		}
			});

		// F8
		inserirAcaoDeTecla("F8", "atalhoF8", new AbstractAction("atalhoF8")
			{
	  	public void actionPerformed(ActionEvent e)
	  		{
	  		tabCenter.setSelectedComponent(abaExcecoes);
	  		}
			});

		Statement st = Conexao.getStatement();
		
		// ==================================================================================
		// filiais
		String sqlFilial = "select fil_codigo, fil_descricao from filiais_postocoleta order by fil_codigo";
		try
			{
			ResultSet rs = Conexao.executeQuery(st, sqlFilial);
			while (rs.next())
				{
				Filial f = new Filial(rs.getInt("fil_codigo"), rs.getString("fil_descricao"));
				comboFilial.addItem(f);
				}
			}
		catch (SQLException e1)
			{
			// On a query error the message is shown and init returns after finally closes the
			// statement; the combo keeps any rows added before the failure.
			ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "LiberacaoExame:264");
			return;
			}
		finally
		  {
			Conexao.fecharStatement(st);
		  }
		}
	
	/**
	 * Returns a fixed access-module code parsed from a constant string on each call; it is static
	 * so the code can be read without building the screen.
	 */
	public static long getModuloAcesso()
		{
		return Long.parseLong("1010070001");
		}
	
	public void actionPerformed (ActionEvent e)
		{
		if (e.getSource() == buttonFechar)
			{
			this.setVisible(false);
			}
		else if (e.getSource() == buttonFiltrar)
			{
			filtrar();
			}
		}

	private void atualizaFiltros()
		{
		// The filters are cleared before the selection check, so with no filial selected they end
		// up empty while the equipment combo keeps its old items.
		filtroColeta.clear();
		filtroDestino.clear();
		
		if (comboFilial.getSelectedIndex() < 0)
			return;
  
		Filial f = (Filial)comboFilial.getSelectedItem();

		comboEquipamento.removeAllItems();

		// ==================================================================================
		// interfaces
		

		StringBuilder sql = new StringBuilder();
		sql.append("select distinct int_codigo, int_descricao from interface where fil_codigo = ");
		// The code is appended as an int; for filial 3 the query reads "... where fil_codigo = 3
		// order by int_descricao".
		sql.append(f.getCodigo());
		sql.append(" order by int_descricao "); 
  
		try
  		{
      Statement st = Conexao.getStatement();
      ResultSet rs = Conexao.executeQuery(st, sql);
      while (rs.next())
      	{
    		// Every item is an Equipamento, which lets filtrar cast the selected item without a
    		// type check.
    		comboEquipamento.addItem(new Equipamento(rs.getInt("int_codigo"), rs.getString("int_descricao")));
    		}
      Conexao.fecharStatement(st);
  		}
  	catch (SQLException ex)
  		{
  		ErrorLogger.mostraMensagem (this, ex.getMessage (), ex.getStackTrace (), "LiberacaoExame: 232");
  		}

		// Alias a is the coletas or destino table in the queries set in init, so for filial 3 each
		// list is limited by "a.fil_codigo = 3". This step runs even after an error in the
		// equipment query.
		filtroColeta.setFiltro("a.fil_codigo = " + Integer.toString(f.getCodigo()));
		filtroDestino.setFiltro("a.fil_codigo = " + Integer.toString(f.getCodigo()));
		}
	
	private void filtrar ()
		{
		// Returns early until both combos have a selection, so a tab change or a Filtrar click
		// before that reloads nothing.
		if ((comboEquipamento.getSelectedItem() == null) || (comboFilial.getSelectedItem() == null)) return;
		
		Filial f = (Filial)comboFilial.getSelectedItem();
		// Argument 0 is the position of col_codigo and des_codigo in the column arrays given to
		// setDados.
		String[] coletas = filtroColeta.getSelecionados(0);
		String[] destinos = filtroDestino.getSelecionados(0);
		
		abaPendente.setFiliais(new String[] {Integer.toString(f.getCodigo())});
		abaPendente.setColetas(coletas);
		abaPendente.setDestinos(destinos);
		abaPendente.setEquipamento(((Equipamento)comboEquipamento.getSelectedItem()).getCodigo());
		// reloadExames comes after all four setters so that the tab reads the new criteria; both
		// tabs get the same values on every call.
		abaPendente.reloadExames();
		
		abaPronto.setFiliais(new String[] {Integer.toString(f.getCodigo())});
		abaPronto.setColetas(coletas);
		abaPronto.setDestinos(destinos);
		abaPronto.setEquipamento(((Equipamento)comboEquipamento.getSelectedItem()).getCodigo());
		abaPronto.reloadExames();
		}

	public void mensagemEnviada (String mensagem)
		{
		// Called through LiberacaoExameMensagem; each message is added to the Mensagens tab.
		abaExcecoes.addMensagem(mensagem);
		}
	
	protected void inserirAcaoDeTecla(String key_stroke,  String action_name, AbstractAction action)
		{
		// The key is bound in all three input maps, so it fires whether focus is on the screen,
		// one of its children or anything else in its window. The action map then links the action
		// name to the action.
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getActionMap().put(action_name, action);
	  }
	}
