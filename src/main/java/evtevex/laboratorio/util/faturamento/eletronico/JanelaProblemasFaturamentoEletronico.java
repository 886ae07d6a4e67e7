package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DetalhamentoErroFaturamento;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.tabela.Registro;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Janela que exibe em forma de árvore as requisições, guias.
 *
 */
public class JanelaProblemasFaturamentoEletronico extends JDialog implements ActionListener
{
	private final int WIDTH_JANELA = 450;
	private final int HEIGHT_JANELA = 500;

	private JScrollPane scrollArvore = new JScrollPane();

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton buttonCorrigir = new JButton("Corrigir");

	private JButton buttonFechar = new JButton("Fechar");

	private ArrayList<DadosFaturamento> requisicoes = null;

	private Registro configuracaoEletronico = null;

	private AbstractFaturamentoEletronico faturamentoEletronico = null;

	private boolean haProblemas = false;

	private boolean acessoAlterarTodosCampos = false;

	private String versao = null;

	private DefaultMutableTreeNode noRaiz = new DefaultMutableTreeNode();

	private JTree treeRequisicoes = new JTree(noRaiz)
	{
		// Collapse requests are ignored, so the tree stays fully expanded after preencheValores
		// expands it.
		protected void setExpandedState(TreePath path, boolean state)
		{
			if (state)
				super.setExpandedState(path, state);
		}

		// Selection is rebuilt from the clicked path. The requisition node, its guia-less error
		// leaves, and either the clicked guia with its exams or else only the first guia with its
		// exams are added. Only super.addSelectionPath can add, because the override below ignores
		// every call.
		public void setSelectionPath(TreePath path)
		{
			if (path != null)
			{
				super.clearSelection();

				Object[] objs = path.getPath();
				// False when the click ends on a requisition or on a non-exam error without guia, so the
				// first guia of the requisition is selected as well. A click on a guia or on an
				// exam under it keeps true, and that guia is selected through its own place in the
				// path.
				boolean isGuia = true;
				// para controlar se vai selecionar a guia e seus exames ou somente os exames.
				if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof DetalhamentoErroFaturamento)
				{
					if ((((DetalhamentoErroFaturamento) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).getGuia() == null) && (!((DetalhamentoErroFaturamento) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).isExame()))
					{
						isGuia = false;
					}
				}
				else
				{
					if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof DadosFaturamento)
					{
						isGuia = false;
					}
				}

				// itera sobre os objetos do tree path selecionado
				for (int i = 0; i < objs.length; i++)
				{
					DefaultMutableTreeNode obj = (DefaultMutableTreeNode) objs[i];

					// não selecionará caso a raiz e folha seja selecionados
					if (obj.isRoot() || obj.isLeaf())
					{
						// Error leaves are skipped here because they are added as children of
						// their parent node below.
						continue;
					}

					TreeNode[] nos = ((DefaultTreeModel) treeRequisicoes.getModel()).getPathToRoot(obj);
					super.addSelectionPath(new TreePath(nos));

					boolean primeiraGuiaSelecionada = false;
					for (int j = 0; j < obj.getChildCount(); j++)
					{
						DefaultMutableTreeNode noFilho = (DefaultMutableTreeNode) obj.getChildAt(j);

						// A child with no children is an error leaf. A child with children can
						// only be a guia node, since preencheValores never attaches an empty guia
						// node.
						if (noFilho.getChildCount() == 0)
						{
							nos = ((DefaultTreeModel) treeRequisicoes.getModel()).getPathToRoot(noFilho);
							super.addSelectionPath(new TreePath(nos));
						}
						else
						{
							// caso a primeira guia dos filhos já tenha sido selecionado os exames dela e os exames das demais serão deselecionados.
							if (isGuia || primeiraGuiaSelecionada)
							{
								continue;
							}

							primeiraGuiaSelecionada = true;

							// selecionado a primeira guia
							nos = ((DefaultTreeModel) treeRequisicoes.getModel()).getPathToRoot(noFilho);
							super.addSelectionPath(new TreePath(nos));

							// selecionado os exames da primeira guia
							for (int k = 0; k < noFilho.getChildCount(); k++)
							{
								DefaultMutableTreeNode noExame = (DefaultMutableTreeNode) noFilho.getChildAt(k);
								nos = ((DefaultTreeModel) treeRequisicoes.getModel()).getPathToRoot(noExame);
								super.addSelectionPath(new TreePath(nos));
							}
						}
					}
				}
			}
		}

		// Ctrl-click toggling in the default tree UI arrives here, so no row can ever be
		// deselected one by one.
		public void removeSelectionPath(TreePath path)
		{
			// não faz nada para que nada seja desselecionado
		}

		public void addSelectionPath(TreePath path)
		{
			// não faz nada deixando outra função tratar isso pois é somente detalhe de interface
		}

		// Shift-click ranges arrive here and are dropped. Selection changes only through
		// setSelectionPath.
		public void setSelectionInterval(int index0, int index1)
		{
			// não faz nada pois o controle da seleção de itens da árvore é manuel
		}
	};

	/**
	 * Construtor
	 *
	 * @param owner
	 *            janela pai
	 */
	public JanelaProblemasFaturamentoEletronico(Window owner, boolean acessoAlterarTodosCampos, String versao)
	{
		super(owner);

		this.acessoAlterarTodosCampos = acessoAlterarTodosCampos;

		this.versao = versao;

		setSize(new Dimension(WIDTH_JANELA, HEIGHT_JANELA));
		setTitle("Problemas de Geração do Faturamento Eletrônico");
		// As a modal dialog, setVisible(true) blocks the caller until the dialog is hidden. The
		// caller can then read haProblemas and getRequisicoes.
		setModal(true);
		setResizable(false);
		ScreenUtil.centralizar(this);
		// The close button does nothing. Only Fechar or fixing every problem hides the dialog, so
		// haProblemas is always set first.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		montaTela();
	}

	/**
	 * Método que monta a tela.
	 */
	private void montaTela()
	{
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1.0;
		c.weighty = 1.0;

		add(scrollArvore, c);

		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		add(panelBotoes, c);

		//tree pode ser selecionado varias linhas utilizando ctrl
		scrollArvore.setViewportView(treeRequisicoes);
		treeRequisicoes.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// A double-click acts like the Corrigir button.
				if (e.getClickCount() == 2)
				{
					String guia = getGuiaSelecionada();

					if (guia != null)
					{
						acaoCorrigir(guia, versao);
					}
				}
			}
		});

		buttonFechar.setMnemonic('F');
		buttonFechar.addActionListener(this);
		buttonCorrigir.setMnemonic('C');
		buttonCorrigir.addActionListener(this);

		panelBotoes.add(buttonCorrigir);
		panelBotoes.add(buttonFechar);
	}

	/**
	 * function utilizada para pegar a guia de todos os itens selecionados.<br>
	 * Caso encontre somente a requisição, é retornada a guia do primeiro exame dela, ou null se não houver exames.
	 *
	 * @return String com a guia selecionada
	 */
	private String getGuiaSelecionada()
	{
		// pega os itens selecionados da arvore
		TreePath[] caminhos = treeRequisicoes.getSelectionPaths();
		// The first selected non-leaf node whose object is not a requisition wins, and its text is
		// returned. This can be " " for exams without a guia. Without one, the guia of the first
		// exam of the last requisition seen is returned, or null if it has no exams.
		DadosFaturamento dadosFaturamento = null;

		// itera sobre os caminhos selecionados
		if (caminhos != null)
		{
			for (int i = 0; i < caminhos.length; i++)
			{
				TreePath caminho = caminhos[i];

				if (caminho != null)
				{
					// itera sobre os nós selecionados
					Object[] nos = caminho.getPath();

					if (nos != null)
					{
						for (int j = 0; j < nos.length; j++)
						{
							Object no = nos[j];

							if ((no instanceof DefaultMutableTreeNode) && (!((DefaultMutableTreeNode) no).isLeaf()) && (((DefaultMutableTreeNode) no).getUserObject() != null))
							{
								if (!(((DefaultMutableTreeNode) no).getUserObject() instanceof DadosFaturamento))
								{
									return ((DefaultMutableTreeNode) no).getUserObject().toString();
								}
								else
								{
									// obtem a guia da requisição
									dadosFaturamento = (DadosFaturamento) ((DefaultMutableTreeNode) no).getUserObject();
								}
							}
						}
					}
				}
			}
		}

		if (dadosFaturamento != null && dadosFaturamento.getExames() != null && dadosFaturamento.getExames().size() > 0)
		{
			return dadosFaturamento.getExame(0).getCodigoGuia();
		}

		return null;
	}

	/**
	 * function que dispara acao de corrigir problemas de uma dada requisicao na guia
	 *
	 * @param guia
	 *            codigo da guia que a tela de correcao ira carrega
	 * @param versao
	 *            versao do faturamento eletronico
	 */
	private void acaoCorrigir(String guia, String versao)
	{
		// A non-null guia implies a selection exists. Correction opens only when the first
		// selected path ends at a requisition node, which setSelectionPath adds before anything
		// else.
		Object aux = treeRequisicoes.getSelectionPath().getLastPathComponent();

		if (aux instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode no = (DefaultMutableTreeNode) aux;

			if (no.getUserObject() instanceof DadosFaturamento)
			{
				// obtem o objeto da requisição que se deseja alterar
				DadosFaturamento requisicao = (DadosFaturamento) no.getUserObject();

				if (requisicao != null)
				{
					invocaGuiaVirtual(requisicao, guia, no, versao);
				}
			}
		}
	}

	/**
	 * Método usado para instanciar janela virtual.
	 *
	 * @param requisicao
	 *            requisição em que o usuário esta tentando alterar o(s) campo(s) do(s) exame(s) do(s) grupo(s)
	 * @param guiaSelecionada
	 *            guia que está sendo alterado o(s) campo(s)
	 * @param no
	 *            nó que está preenchida a requisição
	 * @param versao
	 *            versão do arquivo eletrônico
	 */
	private void invocaGuiaVirtual(DadosFaturamento requisicao, String guiaSelecionada, DefaultMutableTreeNode no, String versao)
	{
		// obtém uma copia da configuração do eletronico para verificação caso alguma alteração seja feita
		Registro configuracaoEletronicoAux = configuracaoEletronico.clone();

		// The dialog works on clones of the configuration and the requisition, so cancelling or a
		// failed save leaves the originals untouched.
		GuiaVirtual guia = new GuiaVirtual(this, faturamentoEletronico, acessoAlterarTodosCampos, configuracaoEletronicoAux);

		// fazendo uma copia do objeto da requisição para caso o usuario não deseje manter as alteradas
		DadosFaturamento requisicaoAux = requisicao.clone();

		// criando uma lista com a requisição para geração dos erros para que a janela ja monte os campos obrigatórios ou incorretos
		ArrayList<DadosFaturamento> lista = new ArrayList<DadosFaturamento>();
		lista.add(requisicaoAux);

		// gerando erros da requisição para que a janela monte os campos obrigatórios
		faturamentoEletronico.verificaErrosFatura(lista, configuracaoEletronicoAux);

		guia.preencheValores(requisicaoAux, configuracaoEletronicoAux, guiaSelecionada);

		guia.setCamposObrigatorios(faturamentoEletronico.getCamposObrigatorios(versao), faturamentoEletronico.getColunasObrigatoriasSolicitados(), faturamentoEletronico.getColunasObrigatoriasExecutados());

		// This must run after verificaErrosFatura on the clone, so the incorrect fields reflect
		// its current errors.
		guia.setCamposIncorretos(faturamentoEletronico.getCamposIncorretos(requisicaoAux, guiaSelecionada), faturamentoEletronico.getColunasIncorretasSolicitados(requisicaoAux, guiaSelecionada), faturamentoEletronico.getColunasIncorretasExecutados(requisicaoAux, guiaSelecionada));

		guia.setVisible(true);

		if (guia.isOk())
		{
			if (faturamentoEletronico.gravaAlteracoes(requisicaoAux, guiaSelecionada, configuracaoEletronicoAux))
			{
				// colocando as alterações aplicadas a todas as requisições
				requisicoes.set(requisicoes.indexOf(requisicao), requisicaoAux);
				no.setUserObject(requisicaoAux);

				// checar erros das demais requisições para que possa apagar ou alterar valores em comum aos problemas.
				faturamentoEletronico.aplicarModificacoesGerais(requisicoes, requisicao, requisicaoAux, configuracaoEletronico, configuracaoEletronicoAux);

				// All requisitions are rechecked against the original configuration after the
				// shared changes are applied.
				faturamentoEletronico.verificaErrosFatura(requisicoes, configuracaoEletronico);

				// verificando se existe ainda problemas nas requisições
				if (!haErrosRequisicoes(requisicoes))
				{
					Funcoes.mensagem(this, "Todos os problemas foram corrigidos.", Funcoes.MENSAGEM_INFORMACAO);
					haProblemas = false;
					setVisible(false);
				}
				else
				{
					// Rebuilding drops requisitions that no longer have problems from the tree,
					// but not from the list.
					preencheValores(requisicoes, configuracaoEletronico, faturamentoEletronico);
				}
			}
		}
	}

	/**
	 * Function que verifica erros em um grupo de requisições
	 *
	 * @param requisicoes
	 *            lista de requisições que se deseja checar
	 *
	 * @return true -> possui erros<br>
	 *         false -> não possui erros
	 */
	private boolean haErrosRequisicoes(ArrayList<DadosFaturamento> requisicoes)
	{
		if (requisicoes != null)
		{
			for (int i = 0; i < requisicoes.size(); i++)
			{
				if (requisicoes.get(i).haProblemas())
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * function que preenche a árvore de problemas da tela com as requisições
	 *
	 * @param requisicoes
	 *            lista de requisições a serem exibidas
	 * @param configuracaoEletronico
	 *            configuração do eletrônico
	 * @param faturamentoEletronico
	 *            tipo de eletronico em que se esta gerando
	 *
	 */
	public void preencheValores(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoEletronico, AbstractFaturamentoEletronico faturamentoEletronico)
	{
		// remove dados preenchidos anteriormente
		while (noRaiz.getChildCount() > 0)
		{
			((DefaultTreeModel) treeRequisicoes.getModel()).removeNodeFromParent((MutableTreeNode) noRaiz.getChildAt(0));
		}

		if (requisicoes != null && configuracaoEletronico != null && faturamentoEletronico != null)
		{
			this.requisicoes = requisicoes;
			this.configuracaoEletronico = configuracaoEletronico;
			this.faturamentoEletronico = faturamentoEletronico;

			for (int i = 0; i < requisicoes.size(); i++)
			{
				DadosFaturamento requisicao = requisicoes.get(i);

				ArrayList<DetalhamentoErroFaturamento> listaProblemas = requisicao.getListaProblemas();
				if (listaProblemas != null && listaProblemas.size() != 0)
				{
					DefaultMutableTreeNode noRequisicao = new DefaultMutableTreeNode(requisicao);
					noRaiz.add(noRequisicao);
					ArrayList<String> listaGuias = new ArrayList<String>();

					// adiciona na lista de guias todos os nomes sem repetição para criar o caminho dos exames que possuem problemas
					DefaultMutableTreeNode noSemGuia;

					for (int j = 0; j < listaProblemas.size(); j++)
					{
						DetalhamentoErroFaturamento erro = listaProblemas.get(j);
						// The key for grouping. An exam error with a null or blank guia becomes "
						// ", which the renderer shows as an unreported guia. Errors that are not
						// exams keep their raw guia, which may be null. Example: exam "A", exam
						// "", non-exam null gives the guias ["A", " "].
						String guia = (((erro.getGuia() != null) && (!Funcoes.textoVazio(erro.getGuia())) || (!erro.isExame()))) ? erro.getGuia() : " ";

						// A null guia from a non-exam error is never listed.
						if ((guia != null) && (!listaGuias.contains(guia)))
						{
							listaGuias.add(guia);
						}

						// caso o problema não seja do exame, ou seja, ele não possui número de guia
						if (!erro.isExame())
						{
							// criar nó para o erro junto com a guia, para assim o usuário consiga corrigi
							noSemGuia = new DefaultMutableTreeNode(erro);
							noSemGuia.setAllowsChildren(false);
							noRequisicao.add(noSemGuia);
						}
					}

					// criar filhos do nó de acordo com o número de guias de exames que possuem problemas
					for (int j = 0; j < listaGuias.size(); j++)
					{
						String guia = listaGuias.get(j);
						DefaultMutableTreeNode noGuia = new DefaultMutableTreeNode(guia);

						// todos os problemas relacionados a guia selecionada
						for (int k = 0; k < listaProblemas.size(); k++)
						{
							DetalhamentoErroFaturamento erro = listaProblemas.get(k);
							String guiaAux = (((erro.getGuia() != null) && (!Funcoes.textoVazio(erro.getGuia())) || (!erro.isExame()))) ? erro.getGuia() : " ";

							// Only exam errors go under guia nodes, because non-exam errors were
							// already attached directly to the requisition.
							if ((erro.isExame()) && (guia.equalsIgnoreCase(guiaAux)))
							{
								DefaultMutableTreeNode no = new DefaultMutableTreeNode(erro);
								no.setAllowsChildren(false);
								noGuia.add(no);
							}
						}

						// é adicionado somente os nós da guia que possuem problemas nos exames,
						// ou seja, um exame não pode ser folha de um nó de requisição
						if (noGuia.getChildCount() > 0)
						{
							noRequisicao.add(noGuia);
						}
					}
				}
			}
		}

		((DefaultTreeModel) treeRequisicoes.getModel()).reload();

		// expande toda arvore
		for (int i = 0; i < treeRequisicoes.getRowCount(); i++)
		{
			// getRowCount grows as rows expand, so nested rows later in the tree are also reached.
			treeRequisicoes.expandRow(i);
		}

		treeRequisicoes.setRootVisible(false);
		treeRequisicoes.setCellRenderer(new Renderer());
		// Discontiguous mode is needed because setSelectionPath adds rows that are not adjacent,
		// such as the requisition plus a guia further down.
		treeRequisicoes.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}

	/**
	 * Element renderer para o tree.
	 */
	class Renderer implements TreeCellRenderer
	{
		/**
		 * Monta o componente que representa um nó da árvore
		 *
		 * @param tree
		 *            Árvore que se deseja renderizar
		 * @param value
		 *            objeto que será renderizado
		 * @param selected
		 *            indica se o objeto está selecionado
		 * @param expanded
		 *            indica se o objeto está expandido
		 * @param leaf
		 *            indica se o objeto é uma folha
		 * @param row
		 *            linha a ser renderizada
		 * @param hasFocus
		 *            indica se o objeto têm foco
		 *
		 * @return o objeto renderizado (sempre retorna um JLabel)
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			Color selecionado = UIManager.getColor("Tree.selectionBackground");
			JLabel label = new JLabel();
			// The label paints its background only when the row is selected.
			label.setOpaque(selected);

			if (selected)
			{
				label.setBackground(selecionado);
			}

			// Leaves are error nodes. A guia node always has children, and a requisition always
			// has at least one child, so neither is ever a leaf.
			if (leaf)
			{
				label.setText(value.toString());
				label.setIcon(ImagemUtils.carregaImagemEvtevex("error.png"));
				Dimension original = label.getPreferredSize();
				original.height += 2;
				label.setPreferredSize(original);
			}
			else if (value != null && (!(((DefaultMutableTreeNode) value).getUserObject() instanceof DadosFaturamento)))
			{
				if (value != null && value.toString() != null && !value.toString().equalsIgnoreCase(" "))
				{
					label.setText("Guia: " + value.toString());
				}
				else
				{
					label.setText("GUIA NÃO INFORMADA");
					label.setIcon(ImagemUtils.carregaImagemEvtevex("error.png"));
				}
				label.setVerticalAlignment(SwingConstants.BOTTOM);
				Dimension original = label.getPreferredSize();
				original.height += 5;
				label.setPreferredSize(original);
			}
			else
			{
				if (value != null)
				{
					label.setText(" " + value.toString());
				}
				label.setVerticalAlignment(SwingConstants.BOTTOM);
				Dimension original = label.getPreferredSize();
				if (row > 0)
				{
					// The extra height above every requisition except the first row separates the
					// groups.
					original.height += 10;
				}
				label.setPreferredSize(original);
				label.setSize(original);
			}
			return label;
		}
	}

	/**
	 * Tratamento dos eventos da janela.
	 *
	 * @param e
	 *            evento que ocorreu
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == buttonCorrigir)
		{
			String guia = getGuiaSelecionada();
			if (guia != null)
			{
				acaoCorrigir(guia, versao);
			}
		}
		else if (e.getSource() == buttonFechar)
		{
			// Closing without fixing everything reports that problems remain.
			haProblemas = true;
			setVisible(false);
		}
	}

	/**
	 * function para gerenciar se contem erros na janela.
	 *
	 * @return true -> possui erros<br>
	 *         false -> não possui erros
	 */
	public boolean haProblemas()
	{
		// False until Fechar is pressed, or again after all problems are corrected.
		return haProblemas;
	}

	/**
	 * function para pegar lista de requisições que possuem erros
	 *
	 * @return ArrayList com as requisições que possuem algum tipo de erro.
	 */
	public ArrayList<DadosFaturamento> getRequisicoes()
	{
		// This is the list last passed to preencheValores, with the corrected clones swapped in.
		return requisicoes;
	}
}
