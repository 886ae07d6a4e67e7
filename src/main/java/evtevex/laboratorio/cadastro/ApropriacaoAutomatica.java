/*
 * Swing form that edits how each appropriation type, for credit ("C") and debit ("D"), is split by
 * percentage across plano de contas and centro de custo entries, optionally per convênio.
 * carregaDados builds one tree per letter from ItemApropriacao nodes. Each node loads its own plan
 * and center beans from the services when it is constructed, and non-covenant nodes register
 * themselves in arrayItemApropriacao. Covenant-enabled nodes also hold ConvenioApropriacao nodes,
 * shown in a separate tree. Selecting a node hands it to the two PainelPlanoCentro panels, which
 * add, merge and remove beans in that node's lists in memory and mark it altered, while Renderer
 * colors each node by whether its totals reach exactly 100. salvar rewrites the rows of altered
 * nodes through the services, cancelar reloads all registered nodes from them, and status 1 means
 * viewing while status 2 means editing.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.util.TiposApropriacao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ApropriaCentroCustoBean;
import evtevex.model.bean.cadastro.financeiro.ApropriaPlanoContaBean;
import evtevex.model.bean.cadastro.financeiro.CentroCustoPlanoContaBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.financeiro.ApropriaCentroCustoService;
import evtevex.service.cadastro.financeiro.ApropriaPlanoContaService;
import evtevex.service.cadastro.financeiro.CentroCustoPlanoContaService;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Listens to its own trees through valueChanged, and to thread start and end through
 * threadIniciada and threadFinalizada, which toggle isCarregando so that controlaCampos disables
 * the buttons and panels while a task runs.
 */
public class ApropriacaoAutomatica extends FrmCadPadrao implements TreeSelectionListener, ThreadFinalizadaListener
{
	/**
	 * Tab 0 holds the credit tree and tab 1 the debit tree; carregaDadosItemSelecionado picks the
	 * tree by comparing the selected tab component with panelCredito.
	 */
	private JTabbedPane abas=new JTabbedPane();
	private JTree treeCredito;
	private JTree treeDebito;
	/**
	 * Rebuilt around a fresh root each time a covenant-enabled item is selected;
	 * carregaDadosItemSelecionado sets it to null first, so it stays null when the chosen item has
	 * no covenants.
	 */
	private JTree treeConvenios;

	private JPanel panelCredito=new JPanel();
	private JPanel panelDebito=new JPanel();
	private JPanel panelConvenios=new JPanel();

	private JPanel panelPrincipal=new JPanel();

	/**
	 * The same panel class serves both lists, and the constant passed here fixes its mode for
	 * life. The static constants below are already set at this point because static fields are
	 * initialized before any instance is built.
	 */
	private PainelPlanoCentro panelPlanoConta=new PainelPlanoCentro(TIPO_PLANO_CONTA);
	private PainelPlanoCentro panelCentroCusto=new PainelPlanoCentro(TIPO_CENTRO_CUSTO);

	private JPanel panelLegenda=new JPanel();

	private JScrollPane scrollConvenios=new JScrollPane();
	private JScrollPane scrollCredito=new JScrollPane();
	private JScrollPane scrollDebito=new JScrollPane();

	/**
	 * Tree text colors: ORANGE means only the plan total is not exactly 100, BLUE only the center
	 * total, RED both, and BLACK means both totals are 100.
	 */
	private final Color COR_PLANO_CONTA_ERRADO=Color.ORANGE;
	private final Color COR_CENTRO_CUSTO_ERRADO=Color.BLUE;
	private final Color COR_PLANO_CONTA_CENTRO_CUSTO_ERRADO=Color.RED;
	private final Color COR_CORRETO=Color.BLACK;

	/**
	 * Filled by the ItemApropriacao constructor, not by this class directly: every non-covenant
	 * node adds itself on construction. That includes the two tree roots and each temporary root
	 * that carregaDadosItemSelecionado and valueChanged build for the covenant tree. salvar and
	 * cancelar walk this list.
	 */
	private ArrayList<ItemApropriacao> arrayItemApropriacao=new ArrayList<ItemApropriacao>();

	/**
	 * Panel modes passed to PainelPlanoCentro and compared through getTipo: 0 selects the plano de
	 * contas behavior and 1 the centro de custo behavior.
	 */
	private static int TIPO_PLANO_CONTA=0;
	private static int TIPO_CENTRO_CUSTO=1;

	/**
	 * True between threadIniciada and threadFinalizada; while it is set, controlaCampos disables
	 * editing, saving, cancelling and closing regardless of status.
	 */
	private boolean isCarregando=false;

	//-----   CONSTRUTOR  -----
    //ConstrutorDefault
	public ApropriacaoAutomatica()
	{
		super();
		setName("ApropriacaoAutomatica");
		painelCentral.setLayout(new GridBagLayout());
		panelPrincipal.setLayout(new GridBagLayout());

		panelConvenios.setLayout(new GridBagLayout());
		panelConvenios.setBorder(new TitledBorder("Convênios"));

		setLabelDescricao("Configuração da Apropriação Automática de Débitos e Créditos");
		setLabelFormulario("Apropriação Automática");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/apropriacao-automatica.jpg"));

		// Credit is inserted at index 0 and debit at index 1, so the credit tab is the one
		// selected when the form opens.
		abas.insertTab("Crédito", null, panelCredito, "", 0);
		abas.insertTab("Débito", null, panelDebito, "", 1);

		// Registered only after both tabs exist, so the selection JTabbedPane makes when the first
		// tab is inserted does not call carregaDadosItemSelecionado before the trees are built.
		// Later tab switches reload the panels with the node selected in the newly shown tree.
		abas.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				carregaDadosItemSelecionado();
			}
		});
		abas.setName("abas");

		GridBagConstraints c=new GridBagConstraints();

		c.gridx=0;
		c.gridy=0;
		c.anchor=GridBagConstraints.NORTHEAST;
		c.gridheight=1;
		c.gridwidth=1;
		c.insets=new Insets(1,1,1,1);
		// The tabs take 60% of the extra width and the covenants panel beside them takes 40%, both
		// filling their cells.
		c.weightx=0.6;
		c.weighty=1;
		c.fill=GridBagConstraints.BOTH;
		panelPrincipal.add(abas,c);
		c.gridx++;
		c.weightx=0.4;
		panelPrincipal.add(panelConvenios,c);


		c=new GridBagConstraints();

		c.gridx=0;
		c.gridy=0;
		c.anchor=GridBagConstraints.NORTHEAST;
		c.gridheight=1;
		c.gridwidth=1;
		c.insets=new Insets(1,1,1,1);
		c.weightx=1;
		c.weighty=1;
		c.fill=GridBagConstraints.BOTH;
		panelConvenios.add(scrollConvenios,c);

		c=new GridBagConstraints();

		c.gridx=0;
		c.gridy=0;
		c.anchor=GridBagConstraints.WEST;
		c.gridheight=1;
		c.gridwidth=1;
		c.insets=new Insets(1,1,1,1);
		c.weightx=1;
		c.weighty=1;
		c.fill=GridBagConstraints.BOTH;
		// panelPrincipal sits in row 0 of painelCentral with weighty 1, so it takes all extra
		// height; the plan/center row and the legend below use weighty 0 and keep their natural
		// height.
		painelCentral.add(panelPrincipal,c);

		Dimension d;
		// Both panels get the same preferred and minimum size of 200 by 170, so they share the row
		// evenly and do not collapse when the window shrinks.
		panelPlanoConta.setPreferredSize(d=new Dimension(200,170));
		panelPlanoConta.setMinimumSize(d);
		panelCentroCusto.setPreferredSize(d=new Dimension(200,170));
		panelCentroCusto.setMinimumSize(d);

		JPanel painelPlanoCentro=new JPanel(new GridBagLayout());
		GridBagConstraints g=new GridBagConstraints();

		g.gridx=0;
		g.gridy=0;
		g.anchor=GridBagConstraints.NORTHEAST;
		g.gridheight=1;
		g.gridwidth=1;
		g.insets=new Insets(1,1,1,1);
		g.weightx=1;
		g.weighty=0;
		g.fill=GridBagConstraints.HORIZONTAL;


		painelPlanoCentro.add(panelPlanoConta,g);
		g.weightx=1;
		g.gridx++;
		painelPlanoCentro.add(panelCentroCusto,g);
		c.gridy++;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		painelCentral.add(painelPlanoCentro,c);

		c.gridy++;
		c.gridx=0;
		painelCentral.add(panelLegenda,c);

		panelCredito.setLayout(new GridBagLayout());
		panelDebito.setLayout(new GridBagLayout());

		c=new GridBagConstraints();

		c.gridx=0;
		c.gridy=0;
		c.anchor=GridBagConstraints.WEST;
		c.gridheight=1;
		c.gridwidth=1;
		c.insets=new Insets(1,1,1,1);
		c.weightx=1;
		c.weighty=1;
		c.fill=GridBagConstraints.BOTH;
		panelCredito.add(scrollCredito,c);
		panelDebito.add(scrollDebito, c);

		panelLegenda.setLayout(new GridBagLayout());

		c=new GridBagConstraints();

		c.gridx=0;
		c.gridy=0;
		c.anchor=GridBagConstraints.NORTHWEST;
		c.gridheight=1;
		c.gridwidth=1;
		c.insets=new Insets(0,0,0,2);
		c.weightx=0;
		c.weighty=0;
		c.fill=GridBagConstraints.NONE;

		// The legend lists the three warning colors, each as a 10 by 10 colored panel followed by
		// a small label. The empty labels with weightx 1 take the spare width so the entries stay
		// packed to the left.
		JPanel pnlCorLegenda=new JPanel();

		pnlCorLegenda.setPreferredSize(new Dimension(10,10));
		pnlCorLegenda.setBackground(COR_PLANO_CONTA_ERRADO);
		panelLegenda.add(pnlCorLegenda,c);

		c.gridx++;
		c.insets=new Insets(0,0,0,20);

		JLabel aux=new JLabel("Plano de Contas parcialmente/não configurado");
		aux.setFont(aux.getFont().deriveFont(10f).deriveFont(Font.PLAIN));
		aux.setMinimumSize(d=new Dimension(300,20));
		panelLegenda.add(aux,c);

		c.gridx++;
		pnlCorLegenda=new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10,10));
		pnlCorLegenda.setBackground(COR_CENTRO_CUSTO_ERRADO);
		c.insets=new Insets(0,0,0,2);
		panelLegenda.add(pnlCorLegenda,c);

		c.gridx++;
		c.insets=new Insets(0,0,0,20);

		aux=new JLabel("Centro de Custo parcialmente/não configurado");
		aux.setFont(aux.getFont().deriveFont(10f).deriveFont(Font.PLAIN));
		aux.setMinimumSize(d=new Dimension(300,20));
		panelLegenda.add(aux,c);

		c.gridx++;
		c.weightx=1;
		c.fill=GridBagConstraints.HORIZONTAL;
		panelLegenda.add(new JLabel(""),c);

		c.gridy++;
		c.gridx=0;
		c.weightx=0;
		c.fill=GridBagConstraints.NONE;
		pnlCorLegenda=new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10,10));
		pnlCorLegenda.setBackground(COR_PLANO_CONTA_CENTRO_CUSTO_ERRADO);
		c.insets=new Insets(0,0,0,2);
		panelLegenda.add(pnlCorLegenda,c);

		c.gridx++;
		aux=new JLabel("Plano de Contas e Centro de Custo parcialmente/não configurados");
		aux.setFont(aux.getFont().deriveFont(10f).deriveFont(Font.PLAIN));
		aux.setMinimumSize(d=new Dimension(390,20));
		c.insets=new Insets(0,0,0,20);
		panelLegenda.add(aux,c);

		c.gridx+=2;
		c.weightx=1;
		c.fill=GridBagConstraints.HORIZONTAL;
		panelLegenda.add(new JLabel(""),c);

		// The form has no create or delete action, so the inherited buttons are hidden; excluir
		// and novo are left empty.
		botaoExcluir.setVisible(false);
		botaoNovo.setVisible(false);
		// carregaDados only queues the tree building with invokeLater, so the trees do not exist
		// yet when setStatus and controlaCampos run here; controlaCampos touches only buttons and
		// panels, so this order works.
		carregaDados();
		setStatus(1);
		controlaCampos();
	}
	////////------------------------////////
	////////  FIM DOS CONSTRUTORES  ////////
	////////------------------------////////

	//-----   MÉTODOS   -----
	private void carregaDados()
	//Efetua a consulta das configurações já existentes no banco
	//de dados e preenche as informações na árvore.
	{
		// The splash stays up until the queued Runnable reaches splash.apagar at its end.
		final SplashMensagem splash=SplashMensagem.getInstancia(this);
		splash.mostrar("Carregando dados");
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Pass 0 builds the credit tree and pass 1 the debit tree. Each pass creates its
				// own root plus one node per appropriation type, so every type exists once for "C"
				// and once for "D".
				for (int i=0;i < 2;++i) // 0 = Credito; 1 = Debito
				{
					String tipoDebitoCredito;
					if (i == 0) tipoDebitoCredito="C";
					else tipoDebitoCredito="D";
					ItemApropriacao root= new ItemApropriacao(TiposApropriacao.Nenhuma,tipoDebitoCredito,null,false);
					TiposApropriacao[] tiposApropriacao=TiposApropriacao.getTiposApropriacao();
					for (TiposApropriacao item : tiposApropriacao)
					{
						// The new node is not kept here because its constructor appends it to
						// arrayItemApropriacao; the parent linking below finds it there.
						new ItemApropriacao(item,tipoDebitoCredito,item.getPai(),item.getApropriaConvenio());
					}
					// Walks the whole registry, including the other letter's nodes, and handles
					// only the nodes of the current letter. A node whose type has no parent goes
					// under this pass's root; the rest go under the node getItemApropriacao
					// returns for the parent type. Children are appended in registry order, so the
					// tree order follows the order of getTiposApropriacao.
					if (arrayItemApropriacao != null) // Preenche informações das configurações existentes
					{
						for (int k=0;k < arrayItemApropriacao.size();++k)
						{
							ItemApropriacao item=arrayItemApropriacao.get(k);
							if (item.getTipoDebitoCredito().equals(tipoDebitoCredito)) // Se a configuração for do tipo escolhido
							{
								if (item.getTipoApropriacao() != TiposApropriacao.Nenhuma)
								{
									if (item.getTipoApropriacao().getPai() == null) item.setItemPai(root);
									else item.setItemPai(getItemApropriacao(item.getTipoApropriacao().getPai(),tipoDebitoCredito));
								}
								// Covenant nodes are built here, but not attached to any tree:
								// they are kept in the item's listaConvenios until a selection
								// moves them under a covenant-tree root. The covenant list is
								// queried again for each covenant-enabled item, and each
								// ConvenioApropriacao queries its own plans and centers.
								if (item.isApropriaConvenio) // Se a configuração suportar convenios, preenche seus dados
								{
									ArrayList<ConvenioVO> convenios=carregaDadosConvenios();

									if (convenios != null)
									{
										ConvenioApropriacao convApropriacao;
										for (int j=0;j < convenios.size();++j)
										{
											convApropriacao=new ConvenioApropriacao(item.getTipoApropriacao(),item.getTipoDebitoCredito(),null,convenios.get(j));
											item.adicionaConvenioApropriacao(convApropriacao);
										}
									}
								}
							}
						}
					}

					// Relies on treeCredito being null at the start of pass 0, so the first root
					// becomes the credit tree and the second root the debit tree.
					if (treeCredito==null)
					{
						treeCredito=new JTree(root);
						treeCredito.setName("treeCredito");
					}
					else
				{
						treeDebito=new JTree(root);
						treeDebito.setName("treeDebito");
					}
				}

				// treeConvenios is still null on the first load, so this leaves the covenants
				// viewport empty until a covenant-enabled item is selected.
				scrollConvenios.setViewportView(treeConvenios);

				scrollCredito.setViewportView(treeCredito);
				treeCredito.setName("treeCredito");
				// getRowCount grows as rows expand, so this single forward loop also reaches and
				// expands the nested rows it reveals.
				for (int i=0;i < treeCredito.getRowCount();++i)
					treeCredito.expandRow(i);

				scrollDebito.setViewportView(treeDebito);
				treeDebito.setName("treeDebito");
				for (int i=0;i < treeDebito.getRowCount();++i)
					treeDebito.expandRow(i);

				// Listeners are attached before the selections below, so setting the selection
				// fires valueChanged and loads the panels.
				treeCredito.setCellRenderer(new Renderer());
				treeCredito.addTreeSelectionListener(ApropriacaoAutomatica.this);
				treeDebito.setCellRenderer(new Renderer());
				treeDebito.addTreeSelectionListener(ApropriacaoAutomatica.this);

				// Row 0 is the visible root, so row 1 is the first appropriation type. Both
				// selections fire valueChanged, the debit one last, and the call that follows
				// reloads the panels from the tree of the tab that is actually shown.
				treeCredito.setSelectionRow(1);
				treeDebito.setSelectionRow(1);

				carregaDadosItemSelecionado();
				splash.apagar();
			}
		});
	}

	/**
	 * Returns null both on a query error, after a warning, and silently when the filial has no
	 * covenants; the caller skips covenant nodes in both cases.
	 */
	private ArrayList<ConvenioVO> carregaDadosConvenios()
	//Efetua a consulta dos convenios e retorna um array com os
	//convenios encontrados ou null, caso ocorra algum erro.
	{
		ConvenioService service=new ConvenioService();
		try
		{
			// The filter uses Variaveis.filialPadrao placed directly into the where clause.
			Set aux=service.loadVO(" where fil_codigo = "+Variaveis.filialPadrao+" order by con_codigo ");
			if (aux != null && aux.size() > 0)
			{
				ArrayList<ConvenioVO> lista=new ArrayList<ConvenioVO>(aux);
				// Sorting happens after the set is copied into a list, so the tree order comes
				// from ConvenioVO's own ordering, not from the order by in the query.
				Collections.sort(lista);
				return lista;
			}
		}
		catch (Exception e)
		{
			Funcoes.mensagem(this,"Não foi possível carregar dados dos convênios",Funcoes.MENSAGEM_AVISO);
		}

		return null;
	}

	/**
	 * Returns the first registered node whose type matches by reference and whose letter matches,
	 * or null. Covenant nodes never match because they are not registered. For
	 * TiposApropriacao.Nenhuma, the first match is whichever root was registered first for that
	 * letter.
	 */
	private ItemApropriacao getItemApropriacao(TiposApropriacao item,String tipoDebitoCredito)
	//Procura no array local o item com o tipo de apropriacao especificado.
	{
		if (arrayItemApropriacao!=null)
			for (ItemApropriacao aux : arrayItemApropriacao)
			{
				if (aux.getTipoApropriacao() == item && aux.getTipoDebitoCredito().equals(tipoDebitoCredito))
				{
					return aux;
				}
			}
		return null;
	}

	/**
	 * Called at startup, on tab change and on cancel. It discards the previous covenant tree,
	 * takes the node selected in the visible tab's tree, rebuilds the covenant tree when that node
	 * supports covenants, and loads both panels with the node.
	 */
	public void carregaDadosItemSelecionado()
	//Indentifca o item selecionado na árvore e exibe seus dados no painel.
	{
		JPanel aux=(JPanel)abas.getSelectedComponent();
		ItemApropriacao item=null;

		if (treeConvenios!= null)
		{
			treeConvenios.removeAll();
			treeConvenios=null;
		}

		// Assumes the visible tree has a selection, which carregaDados sets on row 1.
		if (aux == panelCredito)
			item=((ItemApropriacao)treeCredito.getLastSelectedPathComponent());
		else
			item=((ItemApropriacao)treeDebito.getLastSelectedPathComponent());

		if (item.isApropriaConvenio)
		{
			// The new root is also a registered ItemApropriacao, so it is appended to
			// arrayItemApropriacao and queries the services like any other node. Moving each
			// covenant node under it takes the node away from the previous root, because
			// DefaultMutableTreeNode.add removes a child from its old parent first.
			ItemApropriacao root= new ItemApropriacao(TiposApropriacao.Nenhuma,item.getTipoDebitoCredito(),null,false);

			ArrayList<ConvenioApropriacao> convenios=item.getConveniosApropriacao();

			for (int i=0;i < convenios.size();++i)
				if (convenios.get(i).getTipoDebitoCredito().equalsIgnoreCase(item.getTipoDebitoCredito()))
					convenios.get(i).setItemPai(root);

			treeConvenios=new JTree(root);
			treeConvenios.setName("treeConvenios");
			scrollConvenios.setViewportView(treeConvenios);
			treeConvenios.setCellRenderer(new Renderer());
			treeConvenios.addTreeSelectionListener(this);
			panelConvenios.setVisible(true);
		}
		else panelConvenios.setVisible(false);

		// Both panels receive the same node, so the plan and center lists shown always belong to
		// one item.
		panelPlanoConta.carregaDados(item);
		panelCentroCusto.carregaDados(item);
	}

	/**
	 * Parses a fixed digit string into a long, so the leading zero does not appear in the value.
	 */
	public static long getModuloAcesso()
	{
		return Long.parseLong("0600300800");
	}

	/**
	 * The code checked with Acesso.getAcesso before editing or saving is allowed.
	 */
	public static long getModuloInserir()
	{
		return Long.parseLong("0600300801");
	}

	protected void controlaCampos()
	{
		// The panels are set twice in this method; the later pair, which also needs insert access,
		// decides their final state.
		panelPlanoConta.controlaCampos(!isCarregando && getStatus()==2);
		panelCentroCusto.controlaCampos(!isCarregando && getStatus()==2);

		// Se o usuário tiver acesso, o formulário estiver em visualização e nenhuma tarefa estiver sendo carregada,
		// então habilita botao de editar; caso contrário, desabilita.
		botaoEditar.setEnabled(!isCarregando && Acesso.getAcesso(getModuloInserir()) && getStatus()==1);

		// Cancel works in any status other than 1, so it can leave edit mode even without insert
		// access.
		botaoCancelar.setEnabled(!isCarregando && getStatus()!=1);
		botaoSalvar.setEnabled(!isCarregando && Acesso.getAcesso(getModuloInserir()) && getStatus()==2);

		panelPlanoConta.controlaCampos(!isCarregando && Acesso.getAcesso(getModuloInserir()) && getStatus()==2);
		panelCentroCusto.controlaCampos(!isCarregando && Acesso.getAcesso(getModuloInserir()) && getStatus()==2);

		botaoFechar.setEnabled(!isCarregando && getStatus()==1);
	}


	/**
	 * Clears only the visible fields and tables; the nodes keep their in-memory lists.
	 */
	protected void limparCampos()
	{
		panelPlanoConta.limpaCampos();
		panelCentroCusto.limpaCampos();
	}

	/**
	 * Receives events from the credit, debit and covenant trees alike, and tells them apart by the
	 * event source.
	 */
	public void valueChanged(TreeSelectionEvent e)
	//Exibe os dados do item selecionado
	{
		ItemApropriacao itemApropriacao=(ItemApropriacao)((JTree)e.getSource()).getLastSelectedPathComponent();

		// Clearing the covenant selection fires this method again with treeConvenios as the source
		// and no selected node, and that nested call returns at the null check.
		if (e.getSource() != treeConvenios && treeConvenios!=null)
			treeConvenios.clearSelection();

		if (itemApropriacao == null) return;
		// A covenant node is shown without rebuilding the covenant tree it was clicked in. A main
		// node either gets a fresh covenant tree, built the same way as in
		// carregaDadosItemSelecionado, or hides the covenants panel.
		if (!(itemApropriacao instanceof ConvenioApropriacao))
			if (itemApropriacao.isApropriaConvenio)
			{
				ItemApropriacao root= new ItemApropriacao(TiposApropriacao.Nenhuma,itemApropriacao.getTipoDebitoCredito(),null,false);

				ArrayList<ConvenioApropriacao> convenios=itemApropriacao.getConveniosApropriacao();

				for (int i=0;i < convenios.size();++i)
					if (convenios.get(i).getTipoDebitoCredito().equalsIgnoreCase(itemApropriacao.getTipoDebitoCredito()))
						convenios.get(i).setItemPai(root);

				treeConvenios=new JTree(root);
				scrollConvenios.setViewportView(treeConvenios);
				treeConvenios.setCellRenderer(new Renderer());
				treeConvenios.addTreeSelectionListener(this);
				panelConvenios.setVisible(true);
			}
			else panelConvenios.setVisible(false);

		panelPlanoConta.carregaDados(itemApropriacao);
		panelCentroCusto.carregaDados(itemApropriacao);
	}


	/**
	 * Edits one list of the active node: plans when tipo is TIPO_PLANO_CONTA, centers otherwise. A
	 * code is looked up by F2, by the search button or by tabbing to the percentage; OK merges or
	 * adds an entry, a double-click loads a row for replacement, and Delete removes the selected
	 * row.
	 */
	class PainelPlanoCentro extends JPanel
	//Painel que manipula e exibe os dados de PlanoConta ou CentroCusto de acordo com o tipo definido
	{
		private TTextField textCodigo=new TTextField(5, TTextField.INTEIRO);
		private JButton buttonBusca=new JButton();
		private JLabel labelDescricao=new JLabel();
		/**
		 * Holds the percentage with two decimals; the handlers read it through
		 * Funcoes.limpaDecimal before Double.parseDouble.
		 */
		private TTextField textPercentual=new TTextField(5, TTextField.MONETARIO, 2);
		private JButton buttonOk=new JButton("OK");
		/**
		 * Model column 4 holds the bean behind each row; it is removed from the view only, and the
		 * handlers read it with model row indexes.
		 */
		private JTable table=new JTable();
		private JLabel labelTotal=new JLabel("Total: 0,00%");

		private int tipo=-1;

		/**
		 * Set by carregaDados; every add, merge and remove in this panel changes this node's
		 * lists.
		 */
		private ItemApropriacao itemApropriacaoAtivo=null;
		/**
		 * True after a row is double-clicked: OK then replaces that entry's percentage instead of
		 * adding to it, sugerePercentual leaves that entry out of its sum, and textCodigo stays
		 * locked.
		 */
		private boolean isAlterando=false;

		public PainelPlanoCentro(int tipo)
		{
			setName("PainelPlanoCentro");
			this.tipo=tipo;

			// The title is chosen from the mode alone; getBorder is the panel's current border,
			// which the titled border wraps.
			if (tipo == TIPO_PLANO_CONTA)
				setBorder(BorderFactory.createTitledBorder(getBorder(), "Plano de Contas"));
			else setBorder(BorderFactory.createTitledBorder(getBorder(), "Centro de Custo"));

			ScreenUtil.setBorda(new Component[]{labelDescricao},new TitledBorder(""));
			Funcoes.imagemPesquisa(buttonBusca);

			Dimension d;
			labelDescricao.setPreferredSize(d=new Dimension(20,20));
			labelDescricao.setMinimumSize(d);

			textCodigo.setPreferredSize(d=new Dimension(80,20));
			textCodigo.setMinimumSize(d);
			// F2 opens the search dialog for the panel's mode; the typed code is ignored.
			textCodigo.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if (e.getKeyCode() == KeyEvent.VK_F2)
					{
						if (getTipo() == TIPO_PLANO_CONTA)
							buscaPlanoConta(null);
						else buscaCentroCusto(null);
					}
				}
			});

			// Looks up the code only when focus moves to the percentage field. The lookup clears
			// textCodigo first and fills it back only on a match, so an unknown code leaves the
			// field empty, and then the percentage suggestion is skipped.
			textCodigo.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					if (e.getOppositeComponent() == textPercentual)
						if (!Funcoes.textoVazio(textCodigo))
						{
							if (getTipo() == TIPO_PLANO_CONTA)
								buscaPlanoConta(textCodigo.getText());
							else buscaCentroCusto(textCodigo.getText());
						}
				}
			});

			buttonBusca.setPreferredSize(d=new Dimension(20,20));
			buttonBusca.setMinimumSize(d);
			// Not focusable, so clicking the search button leaves focus where it is and the next
			// focus change from the code field still goes to the percentage field.
			buttonBusca.setFocusable(false);
			buttonBusca.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (getTipo() == TIPO_PLANO_CONTA)
						buscaPlanoConta(null);
					else buscaCentroCusto(null);
				}
			});

			buttonOk.setMargin(new Insets(0,0,0,0));
			buttonOk.setMinimumSize(d=new Dimension(40,20));
			buttonOk.setMinimumSize(d);
			// Checks in order: code present, percentage present, percentage within what is left up
			// to 100. Example: entries of 60 and 30 leave 10; typing 15 shows the warning and puts
			// 10,00 in the field, and the user has to press OK again. A valid entry goes to
			// adicionaPlanoConta, or to adicionaCentroCusto with null, meaning the typed fields.
			buttonOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (Funcoes.textoVazio(textCodigo.getText()))
					{
						if (getTipo() == TIPO_PLANO_CONTA)
							Funcoes.mensagem(Laboratorio.getInstancia(),"Insira um código para o plano de contas.",Funcoes.MENSAGEM_AVISO);
						else Funcoes.mensagem(Laboratorio.getInstancia(),"Insira um código para o centro de custo.",Funcoes.MENSAGEM_AVISO);
						if (textCodigo.isFocusable())
							textCodigo.grabFocus();
						return;
					}
					else if (Funcoes.textoVazio(textPercentual.getText()))
					{
						if (getTipo() == TIPO_PLANO_CONTA)
							Funcoes.mensagem(Laboratorio.getInstancia(),"Insira um percentual para o plano de contas.",Funcoes.MENSAGEM_AVISO);
						else Funcoes.mensagem(Laboratorio.getInstancia(),"Insira um código para o centro de custo.",Funcoes.MENSAGEM_AVISO);
						if (textCodigo.isFocusable())
							textCodigo.grabFocus();
						return;
					}

					if (Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText())) >sugerePercentual())
					{
						Funcoes.mensagem(Laboratorio.getInstancia(),"A soma dos percentuais ultrapassará 100%.\nO valor máximo possível será sugerido.",Funcoes.MENSAGEM_AVISO);
						textPercentual.setText(Funcoes.formataDecimal(sugerePercentual()));
						textPercentual.selectAll();
						return;
					}

					if (getTipo() == TIPO_PLANO_CONTA)
						adicionaPlanoConta();
					else adicionaCentroCusto(null);
				}
			});

			textPercentual.setPreferredSize(d=new Dimension(70,20));
			textPercentual.setMinimumSize(d);

			// Fills the remaining share when the field gains focus with a code present. Example:
			// entries of 50 and 20 give 30; a negative remainder is shown as 0.
			textPercentual.addFocusListener(new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					if (Funcoes.textoVazio(textCodigo)) return;
					Double perc=sugerePercentual();
					if (perc > 0)
						textPercentual.setText(Funcoes.formataDecimal(perc));
					else textPercentual.setText(Funcoes.formataDecimal(0));
					textPercentual.selectAll();
				}
			});


			// Cells cannot be edited in place, and each column's class comes from its first row,
			// so the sorter compares the codes in column 0 by their own type instead of as text.
			DefaultTableModel model=new DefaultTableModel(new Object[][]{},new String[]{"Código","Plano de Contas","Conta","Percentual","Objeto"})
			{
				@Override
				public boolean isCellEditable(int rowIndex,int columnIndex)
				{
					return false;
				}

				@Override
				public Class getColumnClass(int column)
				{
					Class returnValue=Object.class;
					if ((getRowCount() > 0) && (column >= 0) && (column < getColumnCount()) && (getValueAt(0, column) != null))
					{
						returnValue=getValueAt(0, column).getClass();
					}
					return returnValue;
				}
			};

			// The model keeps the same five columns; only the second header changes for the center
			// panel.
			if (tipo == TIPO_CENTRO_CUSTO)
				model.setColumnIdentifiers(new String[]{"Código","Centro de Custo","Conta","Percentual", "Objeto"});

			table.setModel(model);

			table.getColumnModel().getColumn(0).setMinWidth(60);
			table.getColumnModel().getColumn(0).setMaxWidth(60);
			table.getColumnModel().getColumn(0).setPreferredWidth(60);

			table.getColumnModel().getColumn(2).setMinWidth(75);
			table.getColumnModel().getColumn(2).setMaxWidth(75);
			table.getColumnModel().getColumn(2).setPreferredWidth(75);

			table.getColumnModel().getColumn(3).setMinWidth(80);
			table.getColumnModel().getColumn(3).setMaxWidth(80);
			table.getColumnModel().getColumn(3).setPreferredWidth(80);


			// Only the view column goes away; getValueAt(row, 4) on the model still returns the
			// bean.
			table.removeColumn(table.getColumnModel().getColumn(4));

			// Ordenação por código
			RowSorter<TableModel> sorter=new TableRowSorter<TableModel>(table.getModel());
			ArrayList<RowSorter.SortKey> lista=new ArrayList<RowSorter.SortKey>();
			lista.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
			sorter.setSortKeys(lista);
			table.setRowSorter(sorter);

			// Delete removes the selected row from the active node, then the table is redrawn.
			table.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if (e.getKeyCode() == KeyEvent.VK_DELETE)
					{
						removePlanoCentro();
						table.revalidate();
						table.repaint();
					}
				}
			});

			// Only active in edit status 2. A double-click loads the row into the fields for
			// replacement. A single click leaves edit state and clears the fields, and the first
			// click of a double-click does the same before the second click fills them again.
			table.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (getStatus() == 2)
					{
						if (e.getClickCount() == 2)
						{
							alteraPlanoCentro();
							table.revalidate();
							table.repaint();
						}
						else if (e.getClickCount() == 1)
							setPlanoCentroAlterando(false, null);
					}
				}
			});

			table.setPreferredSize(d=new Dimension(100,100));
			table.setMinimumSize(d);
			JScrollPane scroll=new JScrollPane(table);

			// Row 0 holds the titles, row 1 the code, search button, description, percentage and
			// OK, row 2 the table spanning all five columns, and row 3 the total under the
			// percentage column.
			setLayout(new GridBagLayout());
			GridBagConstraints c=new GridBagConstraints();
			c.gridx=0;
			c.gridy=0;
			c.anchor=GridBagConstraints.NORTHWEST;
			c.fill=GridBagConstraints.NONE;
			c.gridheight=1;
			c.insets=new Insets(1,1,1,1);
			c.weightx=0;
			c.weighty=0;

			c.gridwidth=3;
			if (tipo == TIPO_PLANO_CONTA)
				add(new JLabel("Plano de Contas"),c);
			else add(new JLabel("Centro de Custo"),c);

			c.gridwidth=1;
			c.gridx=3;
			add(new JLabel("Percentual"),c);

			c.gridy++;
			c.gridx=0;
			add(textCodigo,c);

			c.gridx++;
			add(buttonBusca,c);

			c.gridx++;
			c.fill=GridBagConstraints.HORIZONTAL;
			c.weightx=1;
			add(labelDescricao,c);

			c.weightx=0;
			c.fill=GridBagConstraints.NONE;
			c.gridx++;
			add(textPercentual,c);

			c.gridx++;
			add(buttonOk,c);

			c.gridy++;
			c.gridx=0;
			c.gridwidth=5;
			c.weightx=1;
			c.weighty=1;
			c.fill=GridBagConstraints.BOTH;
			add(scroll,c);

			c.fill=GridBagConstraints.NONE;
			c.gridy++;
			c.gridx=3;
			c.gridwidth=2;
			c.weightx=0;
			c.weighty=0;
			add(labelTotal, c);
		}

		/**
		 * Returns 100 minus the percentages of the entries of the active item, skipping in edit
		 * state the one whose code is in textCodigo, rounded to two places. Example: entries of 30
		 * and 20, editing the 20 entry, give 100 - 30 = 70.00. The result goes negative if the
		 * other entries already pass 100. Returns 0 with no active item. textCodigo must hold an
		 * integer, or parseInt throws.
		 */
		private Double sugerePercentual()
		//Retorna o percentual máximo possível para o plano de contas ou centro de custo
		//fornecido
		{
			if (itemApropriacaoAtivo != null)
			{
				BigDecimal perc=new BigDecimal(100);
				if (getTipo() == TIPO_PLANO_CONTA)
				{
					if (itemApropriacaoAtivo.getArrayPlano() != null)
					{
						Iterator<ApropriaPlanoContaBean> it=itemApropriacaoAtivo.getArrayPlano().iterator();
						ApropriaPlanoContaBean aux;
						while (it.hasNext())
						{
							aux=it.next();
							if (!isAlterando || aux.getPlanoConta().getReduzido().intValue()!=Integer.parseInt(textCodigo.getText()))
								perc=perc.subtract(BigDecimal.valueOf(aux.getPercentualApropriacao().doubleValue()));
						}
					}
				}
				else
				{
					if (itemApropriacaoAtivo.getArrayCentro() != null)
					{
						Iterator<ApropriaCentroCustoBean> it=itemApropriacaoAtivo.getArrayCentro().iterator();
						ApropriaCentroCustoBean aux;
						while (it.hasNext())
						{
							aux=it.next();
							if (!isAlterando || aux.getCentroCusto().getReduzido().intValue()!=Integer.parseInt(textCodigo.getText()))
								perc=perc.subtract(BigDecimal.valueOf(aux.getPercentualApropriacao().doubleValue()));
						}
					}
				}
				perc=perc.setScale(2,RoundingMode.HALF_UP);
				return perc.doubleValue();
			}
			else return 0d;
		}

		/**
		 * Removes rows from index 0 until the model is empty; itemApropriacaoAtivo is kept, so the
		 * next carregaDados call fills the table again.
		 */
		public void limpaCampos()
		{
			textCodigo.setText("");
			labelDescricao.setText("");
			textPercentual.setText("");
			labelTotal.setText("Total: 0,00%");

			while (table.getModel().getRowCount() > 0)
				((DefaultTableModel)table.getModel()).removeRow(0);
		}

		/**
		 * Also re-enables textCodigo, which setPlanoCentroAlterando disables while a row is being
		 * edited.
		 */
		public void controlaCampos(boolean isEnabled)
		{
			textCodigo.setEnabled(isEnabled);
			textPercentual.setEnabled(isEnabled);
			table.setEnabled(isEnabled);
			buttonBusca.setEnabled(isEnabled);
			buttonOk.setEnabled(isEnabled);
		}

		/**
		 * The selected view row is converted to its model row, and the bean in hidden column 4 is
		 * loaded into the fields for editing.
		 */
		private void alteraPlanoCentro()
		{
			if (table.getSelectedRow()==-1)
				return;

			int row=table.getRowSorter().convertRowIndexToModel(table.getSelectedRow());

			setPlanoCentroAlterando(true,(AbstractThreadBean)table.getModel().getValueAt(row,4));
		}

		/**
		 * Turning edit state on with a bean fills the fields from it and focuses the percentage;
		 * the percentage is written with String.valueOf of the bean's value, not with
		 * Funcoes.formataDecimal. Turning it off clears the fields. A null bean with edit state on
		 * sets the flag and returns before anything else.
		 */
		private void setPlanoCentroAlterando(boolean isAlterando,AbstractThreadBean bean)
		{
			this.isAlterando=isAlterando;
			if (isAlterando)
			{
				if (bean == null)return;

				if (tipo == TIPO_PLANO_CONTA)
				{
					ApropriaPlanoContaBean aux = (ApropriaPlanoContaBean)bean;
					textCodigo.setText(String.valueOf(aux.getPlanoConta().getReduzido()));
					labelDescricao.setText(aux.getPlanoConta().getDescricao());
					textPercentual.setText(String.valueOf(aux.getPercentualApropriacao()));
					textPercentual.selectAll();
				}
				else
				{
					ApropriaCentroCustoBean aux = (ApropriaCentroCustoBean)bean;
					textCodigo.setText(String.valueOf(aux.getCentroCusto().getReduzido()));
					labelDescricao.setText(aux.getCentroCusto().getDescricao());
					textPercentual.setText(String.valueOf(aux.getPercentualApropriacao()));
					textPercentual.selectAll();
				}
				if (textPercentual.isFocusable())
					textPercentual.grabFocus();
			}
			else
			{
				textCodigo.setText("");
				labelDescricao.setText("");
				textPercentual.setText("");
			}
			// The code is locked while editing, so the entry being replaced can always be found
			// again by the code in the field.
			textCodigo.setEnabled(!isAlterando);
		}

		/**
		 * Reads the plan at the first sorted row, which has the lowest code, as the operation of
		 * all listed plans; adicionaPlanoConta only accepts plans whose operation matches it. The
		 * center panel calls this on panelPlanoConta to check its own entries.
		 */
		public String getTipoOperacaoPlanos()
		//Retorna o tipo da operação dos plano de contas atualmente inseridos.
		//Retorna null caso não haja nenhum ou -1 para indicar que nenhum plano de conta possui tipo
		{
			if (tipo == TIPO_PLANO_CONTA)
			{
				if (table.getModel().getRowCount() > 0)
				{
					int row=table.getRowSorter().convertRowIndexToModel(0);
					ApropriaPlanoContaBean aux=(ApropriaPlanoContaBean)table.getModel().getValueAt(row, 4);
					if (aux.getPlanoConta().getOperacao() != null)
						return aux.getPlanoConta().getOperacao();
					return "-1";
				}

				return null;
			}
			return null;
		}

		/**
		 * Removes the selected bean from the active node, reloads the table from the node, and
		 * repaints the trees so the node's color reflects the new totals.
		 */
		private void removePlanoCentro()
		//Remove o plano de conta ou centro de custo do arrayLocal
		{
			if (table.getSelectedRow()==-1)
				return;

			int row=table.getRowSorter().convertRowIndexToModel(table.getSelectedRow());

			if (tipo == TIPO_PLANO_CONTA)
			{
				ApropriaPlanoContaBean aux=(ApropriaPlanoContaBean)table.getModel().getValueAt(row, 4);
				itemApropriacaoAtivo.removePlano(aux);
				carregaDados(itemApropriacaoAtivo);
			}
			else
			{
				ApropriaCentroCustoBean aux=(ApropriaCentroCustoBean)table.getModel().getValueAt(row, 4);
				itemApropriacaoAtivo.removeCentro(aux);
				carregaDados(itemApropriacaoAtivo);
			}
			treeCredito.repaint();
			treeDebito.repaint();
			if (treeConvenios != null)
				treeConvenios.repaint();
		}

		/**
		 * Merges into an existing plan with the same code or builds a new one. When not editing,
		 * it then adds the centers linked to that plan, and finally reloads the table and recolors
		 * the trees.
		 */
		private void adicionaPlanoConta()
		//Insere informação e adiciona na tabela os dados do plano de conta do item ativo
		{
			if (itemApropriacaoAtivo != null)
			{
				ApropriaPlanoContaBean bean=null;

				// Verifica se o Plano de Conta já foi inserido
				if (itemApropriacaoAtivo.getArrayPlano() != null)
				{
					Iterator<ApropriaPlanoContaBean> it=itemApropriacaoAtivo.getArrayPlano().iterator();
					ApropriaPlanoContaBean aux;
					while (it.hasNext())
					{
						aux=it.next();
						// Requires textCodigo to hold an integer, since Integer.parseInt throws
						// otherwise.
						if (aux.getPlanoConta().getReduzido().intValue()==Integer.parseInt(textCodigo.getText()))
						{
							BigDecimal perc=new BigDecimal(aux.getPercentualApropriacao().doubleValue());

							// Adding sums the percentages, editing replaces them. Example: an
							// existing 40 plus a typed 25 becomes 65.00; while editing, the typed
							// 25 becomes 25.00.
							if (!isAlterando)
								perc=perc.add(BigDecimal.valueOf(Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText()))));
							else perc=BigDecimal.valueOf(Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText())));

							perc=perc.setScale(2,RoundingMode.HALF_UP);

							aux.setPercentualApropriacao(perc.doubleValue());

							if (!isAlterando)
								Funcoes.mensagem(Laboratorio.getInstancia(),"O plano \""+aux.getPlanoConta().getDescricao()+"\" já foi inserido.\nOs valores serão somados.",Funcoes.MENSAGEM_AVISO);
							itemApropriacaoAtivo.setAlterado(true);
							bean=aux;
						}
					}
				}

				if (bean == null) // Plano de Conta não foi inserido; insere
				{
					// Insere plano de conta
					bean=new ApropriaPlanoContaBean();
					// The new bean takes its appropriation code from the node's type, its filial
					// from Variaveis.filialPadrao, and, for covenant nodes, the node's covenant.
					bean.setCodigoApropriacao(itemApropriacaoAtivo.getTipoApropriacao().getTipo());
					FilialVO filial=new FilialVO();
					filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
					bean.setFilial(filial);
					bean.setPercentualApropriacao(Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText())));
					if (itemApropriacaoAtivo instanceof ConvenioApropriacao)
						bean.setConvenio(((ConvenioApropriacao)itemApropriacaoAtivo).getConvenio());

					PlanoContaVO plano=null;
					try
					{
						// A failed lookup is logged and leaves plano null, which ends up in the
						// error branch below.
						plano=(PlanoContaVO)new PlanoContaService().getVO(Variaveis.filialPadrao,textCodigo.getText());
					}
					catch (Exception e)
					{
						ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ApropriacaoAutomatica:PainelPlanoCentro:adicionaPlanoConta:524");
					}
					bean.setPlanoConta(plano);

					bean.setTipoApropriacao(itemApropriacaoAtivo.getTipoDebitoCredito());

					boolean erro=false;
					// The plan is accepted only if it has an operation and it matches the
					// operation of the plans already listed, ignoring case, or if the list is
					// empty. When the first listed plan has no operation, getTipoOperacaoPlanos
					// returns "-1", and a new plan only passes if its operation equals that
					// string.
					if(plano!=null && plano.getOperacao()!=null)
					{
						if (!(getTipoOperacaoPlanos() == null))
						{
							if (plano.getOperacao().equalsIgnoreCase(getTipoOperacaoPlanos()))
								itemApropriacaoAtivo.addPlano(bean);
							else erro=true;
						}
						else itemApropriacaoAtivo.addPlano(bean);
					}
					else erro=true;

					if (erro)
					{
						// Clearing bean makes insereCentrosCustoAssociados return at once, so a
						// rejected plan adds no centers.
						bean=null;
						if (plano!=null)
							Funcoes.mensagem(this,"O tipo de operação do Plano de Contas: \""+plano.getDescricao()+"\"\né diferente do tipo de operação dos Planos de Contas já inseridos.",Funcoes.MENSAGEM_AVISO);
						else Funcoes.mensagem(this,"O tipo de operação do Plano de Contas é diferente do tipo de operação dos Planos de Contas já inseridos.",Funcoes.MENSAGEM_AVISO);
					}
				}

				// Insere os centros de custo relacionados ao plano de conta
				if (!isAlterando)
					if (insereCentrosCustoAssociados(bean))
						panelCentroCusto.carregaDados(itemApropriacaoAtivo);

				// Reached after the plan and, when adding, its linked centers are in. When the
				// plan already existed, bean is the merged entry, and the linked centers were
				// computed from the typed percentage only.
				carregaDados(itemApropriacaoAtivo);
				treeCredito.repaint();
				treeDebito.repaint();
				if (treeConvenios != null)
					treeConvenios.repaint();

				if (textCodigo.isFocusable())
					textCodigo.grabFocus();
			}
		}

		/**
		 * Looks up the centers linked to the plan for its filial and code, and scales each link's
		 * percentage by the plan's percentage before adding it through adicionaCentroCusto, which
		 * merges it with an existing center of the same code.
		 */
		private boolean insereCentrosCustoAssociados(ApropriaPlanoContaBean bean)
		//De acordo com o plano de conta, insere automaticamente no item sendo analizado os centros de custo pré-definidos.
		//Retorna se um ou mais centro de custo foi inserido.
		{
			boolean centroInserido=false;

			if (bean == null)return centroInserido;

			PlanoContaVO plano=bean.getPlanoConta();

			if (plano!=null)
			{
				// Procura centros de custo associados com o plano de conta recebido
				HashSet listaCentros=(HashSet)new CentroCustoPlanoContaService().getBean(bean.getFilial().getCodigo().toString(),bean.getPlanoConta().getReduzido().toString());

				if (listaCentros!=null)
				{
					Iterator<CentroCustoPlanoContaBean> it=listaCentros.iterator();
					CentroCustoPlanoContaBean aux;
					BigDecimal percNovoCentro;
					ApropriaCentroCustoBean novoCentro;
					BigDecimal percPlano=BigDecimal.valueOf(Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText())));

					while (it.hasNext())
					{
						aux=it.next();

						percNovoCentro=percPlano;
						// O percentual do centro de custo = percentualPlano * (percentualInseridoCentro/100)
						percNovoCentro=percNovoCentro.multiply(BigDecimal.valueOf(aux.getPercentual().doubleValue())).divide(BigDecimal.valueOf(100.0));

						percNovoCentro=percNovoCentro.setScale(2,RoundingMode.HALF_UP);

						// Insere o centro de custo com os dados referentes ao plano de conta
						novoCentro=new ApropriaCentroCustoBean();
						// The new center copies the plan bean's appropriation code, filial,
						// debit/credit letter and covenant.
						novoCentro.setCentroCusto(aux.getCentroCusto());
						novoCentro.setPercentualApropriacao(percNovoCentro.doubleValue());
						novoCentro.setCodigoApropriacao(bean.getCodigoApropriacao());
						novoCentro.setFilial(bean.getFilial());
						novoCentro.setTipoApropriacao(bean.getTipoApropriacao());
						novoCentro.setConvenio(bean.getConvenio());

						if (itemApropriacaoAtivo instanceof ConvenioApropriacao)
							bean.setConvenio(((ConvenioApropriacao)itemApropriacaoAtivo).getConvenio());

						adicionaCentroCusto(novoCentro); // Adiciona centro ao arrayList local

						centroInserido=true;
					}
				}
			}

			return centroInserido;
		}

		/**
		 * With a null argument it works from the typed code and percentage; with a bean, which
		 * comes from insereCentrosCustoAssociados, it merges or appends that bean. Both paths
		 * match existing centers by code.
		 */
		private void adicionaCentroCusto(ApropriaCentroCustoBean beanParam)
		//Insere informação e adiciona na tabela os dados do centro de custo do item ativo
		{
			boolean inserir=true;
			if (itemApropriacaoAtivo != null)
			{
				ApropriaCentroCustoBean bean=beanParam;

				// Verifica se o Centro de Custo já foi inserido
				if (itemApropriacaoAtivo.getArrayCentro() != null)
				{
					Iterator<ApropriaCentroCustoBean> it=itemApropriacaoAtivo.getArrayCentro().iterator();
					ApropriaCentroCustoBean aux;
					while (it.hasNext())
					{
						aux=it.next();
						if ((bean == null && aux.getCentroCusto().getReduzido().intValue()==Integer.parseInt(textCodigo.getText())) ||
							bean != null && aux.getCentroCusto().getReduzido().intValue()==bean.getCentroCusto().getReduzido().intValue())
						{
							BigDecimal perc=BigDecimal.valueOf(aux.getPercentualApropriacao().doubleValue());

							// Typed input is added, or replaces the value while editing; a passed
							// bean is always added. Example: an existing 20 plus a linked 15
							// becomes 35.00.
							if (bean == null)
							{
								if (!isAlterando)
									perc=perc.add(BigDecimal.valueOf(Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText()))));
								else perc=BigDecimal.valueOf(Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText())));
							}
							else perc=perc.add(BigDecimal.valueOf(bean.getPercentualApropriacao().doubleValue()));

							perc=perc.setScale(2,RoundingMode.HALF_UP);

							aux.setPercentualApropriacao(perc.doubleValue());

							if (!isAlterando)
								Funcoes.mensagem(Laboratorio.getInstancia(),"O centro \""+aux.getCentroCusto().getDescricao()+"\" já foi inserido.\nOs valores serão somados.",Funcoes.MENSAGEM_AVISO);
							itemApropriacaoAtivo.setAlterado(true);
							// The existing center was updated in place, so nothing is appended
							// below.
							inserir=false;
							bean=aux;
						}
					}
				}

				// Reached only with typed input and no matching code. The looked-up center is
				// accepted when the plan panel has no rows or its operation equals the center's
				// operation, ignoring case; otherwise a warning is shown.
				if (bean == null) // Não existe; insere
				{
					// Insere centro de custo
					bean=new ApropriaCentroCustoBean();
					bean.setCodigoApropriacao(itemApropriacaoAtivo.getTipoApropriacao().getTipo());
					FilialVO filial=new FilialVO();
					filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
					bean.setFilial(filial);
					bean.setPercentualApropriacao(Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText())));
					if (itemApropriacaoAtivo instanceof ConvenioApropriacao)
						bean.setConvenio(((ConvenioApropriacao)itemApropriacaoAtivo).getConvenio());

					CentroCustoVO centro=null;
					try
					{
						centro=(CentroCustoVO)new CentroCustoService().getVO(Variaveis.filialPadrao,textCodigo.getText());
					}
					catch (Exception e)
					{
						ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ApropriacaoAutomatica:PainelPlanoCentro:adicionaCentroCusto:548");
					}
					bean.setCentroCusto(centro);

					bean.setTipoApropriacao(itemApropriacaoAtivo.getTipoDebitoCredito());

					if (centro != null &&
						(panelPlanoConta.getTipoOperacaoPlanos()==null ||
							panelPlanoConta.getTipoOperacaoPlanos().equalsIgnoreCase(centro.getOperacao())))
							itemApropriacaoAtivo.addCentro(bean);
					else if (centro != null)
						Funcoes.mensagem(this,"O tipo de operação do Centro de Custo: \""+centro.getDescricao()+"\"\né diferente do tipo da operação dos Planos de Conta.",Funcoes.MENSAGEM_AVISO);
						else Funcoes.mensagem(this,"O tipo de operação do Centro de Custo é diferente do tipo da operação dos Planos de Conta.",Funcoes.MENSAGEM_AVISO);
				}
				else if (inserir)
					itemApropriacaoAtivo.addCentro(bean);

				// Every call reloads the table and repaints the trees, including each call made
				// per linked center from insereCentrosCustoAssociados.
				carregaDados(itemApropriacaoAtivo);
				treeCredito.repaint();
				treeDebito.repaint();
				if (treeConvenios != null)
					treeConvenios.repaint();

				if (textCodigo.isFocusable())
					textCodigo.grabFocus();
			}
		}

		public int getTipo()
		{
			return tipo;
		}

		/**
		 * Makes item the active node and rebuilds the table and total from its lists; a null item
		 * leaves the panel unchanged. Edit state is reset only in status 2.
		 */
		public void carregaDados(ItemApropriacao item)
		//Carrega as informações pertencentes ao item recebido
		{
			if (item == null) return;

			itemApropriacaoAtivo=item;

			if (getStatus() == 2)
				setPlanoCentroAlterando(false,null);

			table.setName("table");

			// Limpa linhas da tabela
			while (table.getModel().getRowCount() > 0)
				((DefaultTableModel)table.getModel()).removeRow(0);

			textCodigo.setText("");
			textCodigo.setName("textCodigo");
			labelDescricao.setText("");
			textPercentual.setText("");
			textPercentual.setName("textPercentual");

			if (tipo == TIPO_PLANO_CONTA)
			{
				// The total comes from getPercentualUsadoPlano, which sums the whole list, while
				// rows with a null plan are left out of the table, so the total can include
				// entries that are not shown.
				setTotal(item.getPercentualUsadoPlano());

				ArrayList<ApropriaPlanoContaBean> aux=item.getArrayPlano();
				if (aux != null)
				{
					Iterator<ApropriaPlanoContaBean> it=aux.iterator();
					ApropriaPlanoContaBean aproPlano;
					while (it.hasNext())
					{
						aproPlano=it.next();
						PlanoContaVO plano=aproPlano.getPlanoConta();
						if (plano != null)
							((DefaultTableModel)table.getModel()).addRow(new Object[]{plano.getReduzido(),plano.getDescricao(),plano.getConta(),Funcoes.formataDecimal(aproPlano.getPercentualApropriacao().doubleValue()),aproPlano});
					}
				}
			}
			else
			{
				setTotal(item.getPercentualUsadoCentro());

				ArrayList<ApropriaCentroCustoBean> aux=item.getArrayCentro();
				if (aux != null)
				{
					Iterator<ApropriaCentroCustoBean> it=aux.iterator();
					ApropriaCentroCustoBean aproCentro;
					while (it.hasNext())
					{
						aproCentro=it.next();
						CentroCustoVO centro=aproCentro.getCentroCusto();
						if (centro != null)
							((DefaultTableModel)table.getModel()).addRow(new Object[]{centro.getReduzido(),centro.getDescricao(),centro.getConta(),Funcoes.formataDecimal(aproCentro.getPercentualApropriacao().doubleValue()),aproCentro});
					}
				}
			}

			// The rows were replaced directly in the model, so the sorter is told to sort again by
			// code.
			table.getRowSorter().allRowsChanged(); // Atualiza as linhas da tabela


		}

		/**
		 * Example: 87.5 is shown as "Total: " followed by Funcoes.formataDecimal of 87.5 and "%".
		 */
		private void setTotal(Double perc){labelTotal.setText("Total: "+Funcoes.formataDecimal(perc)+"%");}

		/**
		 * A null code opens the search dialog and gives focus back to the code field afterward; a
		 * given code is looked up directly. The fields are cleared first, so a failed search
		 * leaves them empty, and a missing plan shows "Não cadastrado".
		 */
		private void buscaPlanoConta(String codigo)
		//Realiza a pesquisa do plano e exibe na label ao lado
		{
			boolean focoCodigo=false;
			try
			{
				textCodigo.setText("");
				textCodigo.setName("textCodigo");
				labelDescricao.setText("");

				PlanoContaVO plano=null;

				if (codigo == null)
				{
					plano=(PlanoContaVO)new PlanoContaService().pesquisaVO(getTopLevelAncestor(),new PlanoContaVO(),"Pesquisando planos de conta",true);
					focoCodigo=true;
				}
				else
				{
					plano=(PlanoContaVO)new PlanoContaService().getVO(Variaveis.filialPadrao,codigo);
				}

				if (plano != null)
				{
					textCodigo.setText(plano.getReduzido().toString());
					labelDescricao.setText(plano.getDescricao());
				}
				else labelDescricao.setText("Não cadastrado");
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ApropriacaoAutomatica:PainelPlanoCentro:buscaPlanoConta:553");
			}
			finally
			{
				if (focoCodigo && textCodigo.isFocusable())
					textCodigo.grabFocus();
			}
		}

		/**
		 * Same flow as buscaPlanoConta, using CentroCustoService for the search dialog and the
		 * direct lookup.
		 */
		private void buscaCentroCusto(String codigo)
		//Realiza a pesquisa do centro de custo e exibe na label ao lado
		{
			boolean focoCodigo=false;
			try
			{
				textCodigo.setText("");
				labelDescricao.setText("");

				CentroCustoVO centro=null;

				if (codigo == null)
				{
					centro=(CentroCustoVO)new CentroCustoService().pesquisaVO(getTopLevelAncestor(),new CentroCustoVO(),"Pesquisando centros de custo",true);
					focoCodigo=true;
				}
				else
				{
					centro=(CentroCustoVO)new CentroCustoService().getVO(Variaveis.filialPadrao,codigo);
				}

				if (centro != null)
				{
					textCodigo.setText(centro.getReduzido().toString());
					labelDescricao.setText(centro.getDescricao());
				}
				else labelDescricao.setText("Não cadastrado");
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ApropriacaoAutomatica:PainelPlanoCentro:buscaCentroCusto:575");
			}
			finally
			{
				if (focoCodigo && textCodigo.isFocusable())
					textCodigo.grabFocus();
			}
		}
	}

	/**
	 * A node for one covenant under a covenant-enabled item. It is not added to
	 * arrayItemApropriacao and is reached only through the owning item's listaConvenios.
	 */
	class ConvenioApropriacao extends ItemApropriacao
	//Classe com dados pertencentes ao convenio, utiliza os dados da classe mãe
	{
		private ConvenioVO convenio=null;

		public ConvenioApropriacao(TiposApropriacao tipoApropriacao,String tipoDebitoCredito,TiposApropriacao pai,ConvenioVO convenio)
		{
			super(tipoApropriacao,tipoDebitoCredito,pai,true);
			this.convenio=convenio;
			// The super constructor already called these overridden loaders, but at that point
			// convenio was still null, so they queried with a null covenant; these calls load the
			// rows for the actual covenant.
			carregaDadosPlanos();
			carregaDadosCentros();
		}

		/**
		 * The tree label is the covenant code and its trade name, joined by " - ".
		 */
		public String toString()
		{
			return convenio.getCodigo()+" - "+convenio.getFantasia();
		}

		public ConvenioVO getConvenio(){return convenio;}

		/**
		 * Loads this covenant's plan rows for the filial, type and letter. A failed query leaves
		 * the current list in place.
		 */
		public void carregaDadosPlanos()
		{
			ArrayList planos=null;
			try
			{
				planos=new ArrayList(new ApropriaPlanoContaService().getPlanosContasApropriacao(Variaveis.filialPadrao,String.valueOf(tipoApropriacao.getTipo()),tipoDebitoCredito,convenio==null?null:convenio.getCodigo().toString()));
			}
			catch(Exception e)
			{
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível carregar os planos de contas da apropriação. "+e.getMessage(),e.getStackTrace());
			}

			if (planos!=null)
				arrayApropriacoesPlano=planos;
		}

		/**
		 * Same as carregaDadosPlanos, for this covenant's center rows.
		 */
		public void carregaDadosCentros()
		{
			ArrayList centros=null;
			try
			{
				centros=new ArrayList(new ApropriaCentroCustoService().getCentrosCustoApropriacao(Variaveis.filialPadrao,String.valueOf(tipoApropriacao.getTipo()),tipoDebitoCredito,convenio==null?null:convenio.getCodigo().toString()));
			}
			catch(Exception e)
			{
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível carregar os planos de contas da apropriação. "+e.getMessage(),e.getStackTrace());
			}

			if (centros!=null)
				arrayApropriacoesCentro=centros;
		}
	}

	/**
	 * A tree node for one appropriation type and one letter, holding its plan and center beans. It
	 * registers itself in arrayItemApropriacao when it is not a covenant node, and carries a dirty
	 * flag that salvar reads.
	 */
	class ItemApropriacao extends DefaultMutableTreeNode
	//Classe com dados pertencentes ao item de apropriação
	{
		/**
		 * Kept in step with the tree parent by setItemPai; isPaiAlterado reads this node's flag.
		 */
		protected ItemApropriacao itemPai=null;
		protected boolean isAlterado=false;
		protected TiposApropriacao tipoApropriacao=null;
		protected String tipoDebitoCredito=null;

		protected ArrayList<ApropriaPlanoContaBean> arrayApropriacoesPlano=null;
		protected ArrayList<ApropriaCentroCustoBean> arrayApropriacoesCentro=null;

		/**
		 * Cached sums, refreshed by each call to isUsadoPercentualTotalPlano or
		 * isUsadoPercentualTotalCentro.
		 */
		protected Double percentualUsadoPlano=0D;
		protected Double percentualUsadoCentro=0D;

		protected boolean isApropriaConvenio=false;
		/**
		 * Created only for covenant-enabled nodes, so getConveniosApropriacao returns null for the
		 * others.
		 */
		protected ArrayList<ConvenioApropriacao> listaConvenios=null;

		public ItemApropriacao(TiposApropriacao tipoApropriacao,String tipoDebitoCredito,TiposApropriacao pai,boolean isApropriaConvenio)
		{
			super();
			if (!(this instanceof ConvenioApropriacao) && arrayItemApropriacao!=null)
				arrayItemApropriacao.add(this);
			this.tipoApropriacao=tipoApropriacao;
			this.tipoDebitoCredito=tipoDebitoCredito;
			this.isApropriaConvenio=isApropriaConvenio;

			if (isApropriaConvenio)
			{
				listaConvenios=new ArrayList<ConvenioApropriacao>();
			}

			// Loads the rows without a covenant. Inside ConvenioApropriacao these calls reach the
			// overridden loaders before that class's fields are set.
			carregaDadosPlanos();
			carregaDadosCentros();
		}

		public boolean isApropriaConvenio(){return this.isApropriaConvenio;}

		public void adicionaConvenioApropriacao(ConvenioApropriacao convApropriacao)
		{
			if (listaConvenios!=null)
				listaConvenios.add(convApropriacao);
		}

		public String getTipoDebitoCredito(){return tipoDebitoCredito;}

		public String toString(){return tipoApropriacao.toString();}

		public TiposApropriacao getTipoApropriacao(){return tipoApropriacao;}

		public boolean isAlterado(){return isAlterado;}
		public void setAlterado(boolean isAlterado){this.isAlterado=isAlterado;}

		/**
		 * Linking a parent also adds this node to it as a tree child; a null parent only clears
		 * the reference.
		 */
		public void setItemPai(ItemApropriacao itemPai)
		{
			this.itemPai=itemPai;
			if (itemPai != null)
				itemPai.add(this);
		}

		public ItemApropriacao getItemPai(){return itemPai;}

		public boolean isPaiAlterado()
		{
			if (itemPai!=null)
				return itemPai.isAlterado();
			else return false;
		}

		/**
		 * Does nothing when the list failed to load or the bean is null; otherwise it removes the
		 * bean with ArrayList.remove and marks the node altered, even if the bean was not in the
		 * list.
		 */
		public void removeCentro(ApropriaCentroCustoBean centro)
		{
			if (arrayApropriacoesCentro!=null&&centro!=null)
			{
				arrayApropriacoesCentro.remove(centro);
				isAlterado=true;
			}
		}

		public void removePlano(ApropriaPlanoContaBean plano)
		{
			if (arrayApropriacoesPlano!=null&&plano!=null)
			{
				arrayApropriacoesPlano.remove(plano);
				isAlterado=true;
			}
		}

		/**
		 * Appends and marks the node altered; it does nothing if the list was never loaded.
		 */
		public void addPlano(ApropriaPlanoContaBean plano)
		{
			if (arrayApropriacoesPlano!=null&&plano!=null)
			{
				arrayApropriacoesPlano.add(plano);
				isAlterado=true;
			}
		}

		public void addCentro(ApropriaCentroCustoBean centro)
		{
			if (arrayApropriacoesCentro!=null&&centro!=null)
			{
				arrayApropriacoesCentro.add(centro);
				isAlterado=true;
			}
		}

		public ArrayList<ConvenioApropriacao> getConveniosApropriacao()
		{
			return listaConvenios;
		}

		public ArrayList<ApropriaPlanoContaBean> getArrayPlano(){return arrayApropriacoesPlano;}
		public ArrayList<ApropriaCentroCustoBean> getArrayCentro(){return arrayApropriacoesCentro;}

		/**
		 * Replaces the center list with a fresh copy of the stored rows; cancelar uses this to
		 * drop unsaved edits. A failed query shows a message and keeps the old list.
		 */
		public void carregaDadosCentros()
		{
			ArrayList centros=null;
			try
			{
				centros=new ArrayList(new ApropriaCentroCustoService().getCentrosCustoApropriacao(Variaveis.filialPadrao,String.valueOf(tipoApropriacao.getTipo()),tipoDebitoCredito,null));
			}
			catch(Exception e)
			{
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível carregar os centros de custo da apropriação. "+e.getMessage(),e.getStackTrace());
			}

			if (centros!=null)
				arrayApropriacoesCentro=centros;
		}

		public void carregaDadosPlanos()
		{
			ArrayList planos=null;
			try
			{
				planos=new ArrayList(new ApropriaPlanoContaService().getPlanosContasApropriacao(Variaveis.filialPadrao,String.valueOf(tipoApropriacao.getTipo()),tipoDebitoCredito,null));
			}
			catch(Exception e)
			{
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível carregar os planos de contas da apropriação. "+e.getMessage(),e.getStackTrace());
			}

			if (planos!=null)
				arrayApropriacoesPlano=planos;
		}

		/**
		 * Sums the plan percentages with BigDecimal, rounds to two places, caches the sum and
		 * reports whether it is exactly 100. Example: 33.33 + 33.33 + 33.34 = 100.00 gives true;
		 * three entries of 33.33 give 99.99 and false. A null list returns false and keeps the old
		 * cache.
		 */
		public boolean isUsadoPercentualTotalPlano()
		{
			if (arrayApropriacoesPlano!=null)
			{
				Iterator<ApropriaPlanoContaBean> it=arrayApropriacoesPlano.iterator();
				BigDecimal percTotal=BigDecimal.valueOf(0.0);
				while (it.hasNext())
				{
					ApropriaPlanoContaBean aux=it.next();
					if (aux!=null)
						percTotal=percTotal.add(BigDecimal.valueOf(aux.getPercentualApropriacao().doubleValue()));
				}
				percTotal=percTotal.setScale(2,RoundingMode.HALF_UP);
				percentualUsadoPlano=percTotal.doubleValue();
				if (percTotal.doubleValue()==100) return true;
			}
			return false;
		}

		/**
		 * Same as isUsadoPercentualTotalPlano, for the center list and percentualUsadoCentro.
		 */
		public boolean isUsadoPercentualTotalCentro()
		{
			if (arrayApropriacoesCentro!=null)
			{
				Iterator<ApropriaCentroCustoBean> it=arrayApropriacoesCentro.iterator();
				BigDecimal percTotal=BigDecimal.valueOf(0.0);
				while (it.hasNext())
				{
					ApropriaCentroCustoBean aux=it.next();
					if (aux!=null)
						percTotal=percTotal.add(BigDecimal.valueOf(aux.getPercentualApropriacao().doubleValue()));
				}
				percTotal=percTotal.setScale(2,RoundingMode.HALF_UP);
				percentualUsadoCentro=percTotal.doubleValue();
				if (percTotal.doubleValue()==100) return true;
			}
			return false;
		}

		/**
		 * Recomputes the sum before returning it, so the value never lags behind the list.
		 */
		public Double getPercentualUsadoPlano()
		{
			isUsadoPercentualTotalPlano();
			return percentualUsadoPlano;
		}

		public Double getPercentualUsadoCentro()
		{
			isUsadoPercentualTotalCentro();
			return percentualUsadoCentro;
		}
	}

	/**
	 * Colors each node from its two totals: black when both are 100, red when neither is, orange
	 * when only the plan total is off, and blue when only the center total is off. Each render
	 * recomputes the sums.
	 */
	class Renderer implements TreeCellRenderer
	//Formata visualização/cor da JTree
	{
		public Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus)
		{
			final Color selecionado=UIManager.getColor("Tree.selectionBackground");

			// A new label per call; it is opaque only when selected, so the selection background
			// shows just on the selected node.
			JLabel label=new JLabel(value.toString());

			label.setFont(label.getFont().deriveFont(14f));

			label.setOpaque(selected);

			if (selected)
				label.setBackground(selecionado);

			if (value instanceof ItemApropriacao)
			{
				ItemApropriacao aux=(ItemApropriacao)value;
				if (aux.isUsadoPercentualTotalPlano() && aux.isUsadoPercentualTotalCentro())
					label.setForeground(COR_CORRETO);
				else if (!aux.isUsadoPercentualTotalPlano() && !aux.isUsadoPercentualTotalCentro())
					label.setForeground(COR_PLANO_CONTA_CENTRO_CUSTO_ERRADO);
				else if (!aux.isUsadoPercentualTotalPlano())
					label.setForeground(COR_PLANO_CONTA_ERRADO);
				else label.setForeground(COR_CENTRO_CUSTO_ERRADO);
			}

			return label;
		}
	}

	/**
	 * After confirmation, reloads the plan and center lists of every registered node and of its
	 * covenant nodes from the services, which drops unsaved edits. The covenant flags are reset,
	 * then the form returns to view status with the panels refreshed and the trees recolored.
	 */
	public void cancelar()
	{
		if (Funcoes.mensagem(this,"As informações adicionadas serão perdidas.",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			if (arrayItemApropriacao!=null)
				for (int i=0;i < arrayItemApropriacao.size();++i)
				{
					ItemApropriacao item=arrayItemApropriacao.get(i);
					item.carregaDadosPlanos();
					item.carregaDadosCentros();
					if (item.getConveniosApropriacao()!=null)
						for (ConvenioApropriacao convenio : item.getConveniosApropriacao())
						{
							convenio.carregaDadosPlanos();
							convenio.carregaDadosCentros();
							convenio.setAlterado(false);
						}
				}
			limparCampos();
			setStatus(1);
			controlaCampos();
			carregaDadosItemSelecionado();

			treeCredito.repaint();
			treeDebito.repaint();
			if (treeConvenios!=null)
				treeConvenios.repaint();
		}
	}

	/**
	 * Status 2 enables the panels and the save button, provided insert access and no running task.
	 */
	public void editar(){setStatus(2);controlaCampos();}

	public void excluir(){}

	public void fechar(){setVisible(false);}

	public void novo(){}

	/**
	 * For each altered registered node, deletes its stored rows for the filial, type and letter
	 * without a covenant, inserts its current beans, and calls Conexao.arquivaSQL. If any step
	 * throws, it calls Conexao.anulaSQL, shows the error and moves on to the next node. Altered
	 * covenant nodes are then written the same way, keyed by covenant code.
	 */
	public void salvar()
	{
		if (arrayItemApropriacao!=null)
		{
			ApropriaPlanoContaService servicePlano=new ApropriaPlanoContaService();
			ApropriaCentroCustoService serviceCentro=new ApropriaCentroCustoService();

			for (int i=0;i < arrayItemApropriacao.size();++i)
			{
				ItemApropriacao item=arrayItemApropriacao.get(i);
				if (item.isAlterado())
				{
					try
					{
						//Deleta todos os planos e centros de custo associados com apropriação
						servicePlano.deleteTodosPlanosApropriacao(Variaveis.filialPadrao,String.valueOf(item.getTipoApropriacao().getTipo()),item.getTipoDebitoCredito(),null);
						serviceCentro.deleteTodosCentrosApropriacao(Variaveis.filialPadrao,String.valueOf(item.getTipoApropriacao().getTipo()),item.getTipoDebitoCredito(),null);

						// Insere todos os planos e centros de custo
						Iterator<ApropriaPlanoContaBean> itPlano=item.getArrayPlano().iterator();
						ApropriaPlanoContaBean bean;
						while (itPlano.hasNext())
						{
							bean=itPlano.next();
							servicePlano.insert(bean,bean.getCodigoApropriacao(),Variaveis.filialPadrao,null);
						}

						Iterator<ApropriaCentroCustoBean> itCentro=item.getArrayCentro().iterator();
						ApropriaCentroCustoBean centro;
						while (itCentro.hasNext())
						{
							centro=itCentro.next();
							serviceCentro.insert(centro,centro.getCodigoApropriacao(),Variaveis.filialPadrao,null);
						}
						Conexao.arquivaSQL();
					}
					catch (Exception e)
					{
						try
						{
							Conexao.anulaSQL();
						}
						catch (SQLException e1)
						{}
						ErrorLogger.mostraMensagem(this,"Não foi possível salvar apropriação automática.\n"+e.getMessage(),e.getStackTrace());
					}
				}

				// Percorre os convenios e atualiza o que está marcado como alterado
				if (item.isApropriaConvenio)
				{
					ArrayList<ConvenioApropriacao> convenios=item.listaConvenios;
					try
					{
						for (int j=0;j < convenios.size();++j)
						{
							ConvenioApropriacao convenio=convenios.get(j);
							if (convenio.isAlterado())
							{
								//Deleta todos os planos e centros de custo associados com apropriação de convenio
								servicePlano.deleteTodosPlanosApropriacao(Variaveis.filialPadrao,String.valueOf(convenio.getTipoApropriacao().getTipo()),convenio.getTipoDebitoCredito(),convenio.getConvenio().getCodigo().toString());
								serviceCentro.deleteTodosCentrosApropriacao(Variaveis.filialPadrao,String.valueOf(convenio.getTipoApropriacao().getTipo()),convenio.getTipoDebitoCredito(),convenio.getConvenio().getCodigo().toString());

								// Insere todos os planos e centros de custo
								Iterator<ApropriaPlanoContaBean> itPlano=convenio.getArrayPlano().iterator();
								ApropriaPlanoContaBean bean;
								while (itPlano.hasNext())
								{
									bean=itPlano.next();
									servicePlano.insert(bean,bean.getCodigoApropriacao(),Variaveis.filialPadrao,null);
								}

								Iterator<ApropriaCentroCustoBean> itCentro=convenio.getArrayCentro().iterator();
								ApropriaCentroCustoBean centro;
								while (itCentro.hasNext())
								{
									centro=itCentro.next();
									serviceCentro.insert(centro,centro.getCodigoApropriacao(),Variaveis.filialPadrao,null);
								}
							}
							Conexao.arquivaSQL();
						}
					}
					catch (Exception e)
					{
						try
						{
							Conexao.anulaSQL();
						}
						catch (SQLException e1)
						{}
						ErrorLogger.mostraMensagem(this,"Não foi possível salvar apropriação automática de convênio.\n"+e.getMessage(),e.getStackTrace());
					}
				}
			}



			// Returns to view status even when a node failed to save.
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * No validation is done before saving, so any in-memory state can be written.
	 */
	public boolean validaCampos(){return true;}

	public String getRetornoParaPesquisa(){return "";}

	public String getCampoRetornoParaPesquisa(){return null;}

	/**
	 * Disables the controls while a task runs; threadFinalizada enables them again according to
	 * status and access.
	 */
	public void threadIniciada(EventObject e)
	{
		isCarregando=true;
		controlaCampos();
	}

	public void threadFinalizada(EventObject e)
	{
		isCarregando=false;
		controlaCampos();
	}
}
