/*
 * Shows, in a modal dialog, a tree of billing requisitions that still have problems, and lets the
 * user open a correction dialog for one of them. preencheValores must run first: it stores the
 * requisition list, the configuration record and the billing object that the correction path uses.
 * It then rebuilds the tree with one node per requisition, that requisition's non-exam errors as
 * leaves, and its exam errors grouped under guia nodes. A double-click or Corrigir edits copies in
 * JanelaConfiguracaoFaturamentoBPA. Saved copies replace the originals and every requisition is
 * rechecked; the tree is rebuilt, or the dialog closes once none has problems.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DetalhamentoErroFaturamento;
import evtevex.laboratorio.Laboratorio;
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

public class JanelaProblemasFaturamentoEletronicoBPA extends JDialog implements ActionListener {

	private final int WIDTH_JANELA = 450;
	private final int HEIGHT_JANELA = 500;

	private JScrollPane scrollArvore = new JScrollPane();

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton 
	buttonCorrigir = new JButton("Corrigir"),
	buttonFechar = new JButton("Fechar");

	/**
	 * Set by preencheValores to the caller's own list; corrected requisitions are swapped into it
	 * in place, so the caller sees them through getRequisicoes.
	 */
	private ArrayList<DadosFaturamento> requisicoes = null;
	private Registro configuracaoEletronico = null;
	private AbstractFaturamentoEletronico faturamentoEletronico = null;

	/**
	 * haProblemas starts false, becomes true when the user closes with Fechar, and is set false
	 * when every problem has been corrected.
	 */
	private boolean 
	haProblemas = false,
	acessoAlterarTodosCampos = false;

	/**
	 * Holds no user object and is hidden; getConfiguracaoSelecionada skips it because that user
	 * object is null. Its children are the requisition nodes.
	 */
	private DefaultMutableTreeNode noRaiz = new DefaultMutableTreeNode();

	/**
	 * The selection can only change through setSelectionPath, because the single-path add, remove
	 * and interval methods are no-ops. Collapsing is also ignored, so every node stays expanded.
	 */
	private JTree treeRequisicoes = new JTree(noRaiz) {
		@Override
		protected void setExpandedState(TreePath path, boolean state) {
			// Collapse requests are dropped, so a node that was expanded by preencheValores cannot
			// be closed.
			if (state) {
				super.setExpandedState(path, state);
			}
		}
		@Override
		public void setSelectionPath(TreePath path) {
			if (path != null) {
				super.clearSelection();

				Object [] objs = path.getPath();
				boolean isGuia = true;
				// Only a requisition node or a non-exam error without guia counts as "not a guia".
				// Guia label nodes, exam errors and errors with a guia keep isGuia true.
				if(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof DetalhamentoErroFaturamento){
					if(((DetalhamentoErroFaturamento) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).getGuia() == null
							&& !((DetalhamentoErroFaturamento) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).isExame()){
						isGuia = false;
					}
				} else {
					if(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof DadosFaturamento){
						isGuia = false;
					}
				}
				// When isGuia is false, the requisition's first guia node and all its exams are
				// also selected, so a guia is always chosen. Example: clicking a requisition with
				// two error leaves and guias A and B selects the requisition, both leaves, A and
				// A's exams.
				boolean primeiraGuiaSelecionada;
				for (int i = 0; i < objs.length; i++) {
					primeiraGuiaSelecionada = false;
					DefaultMutableTreeNode obj = (DefaultMutableTreeNode) objs[i];
					if (!obj.isRoot() && !obj.isLeaf()) {
						TreeNode [] nos = ((DefaultTreeModel) treeRequisicoes.getModel()).getPathToRoot(obj);
						// Goes through super because this class's own addSelectionPath does
						// nothing.
						super.addSelectionPath(new TreePath(nos));
						for (int j = 0; j < obj.getChildCount(); j++) {
							DefaultMutableTreeNode noFilho = (DefaultMutableTreeNode) obj.getChildAt(j);
							if (noFilho.getChildCount() == 0) {
								nos = ((DefaultTreeModel) treeRequisicoes.getModel()).getPathToRoot(noFilho);
								super.addSelectionPath(new TreePath(nos));
							}
							else if(!isGuia && !primeiraGuiaSelecionada){
								primeiraGuiaSelecionada = true;
								nos = ((DefaultTreeModel) treeRequisicoes.getModel()).getPathToRoot(noFilho);
								super.addSelectionPath(new TreePath(nos));
								for (int k = 0; k < noFilho.getChildCount(); k++) {
									DefaultMutableTreeNode noExame = (DefaultMutableTreeNode) noFilho.getChildAt(k);
									nos = ((DefaultTreeModel) treeRequisicoes.getModel()).getPathToRoot(noExame);
									super.addSelectionPath(new TreePath(nos));
								}
							}
						}
					}
				}
			}
		}
		// These no-ops mean any other call that would extend, toggle or shrink the selection
		// leaves the grouped selection from setSelectionPath untouched.
		@Override
		public void removeSelectionPath(TreePath path) {}
		@Override
		public void addSelectionPath(TreePath path) {}
		@Override
		public void setSelectionInterval(int index0, int index1) {}
	};

	/**
	 * preencheValores must be called before the dialog is shown, or the correction path has no
	 * list, configuration or billing object to work with. acessoAlterarTodosCampos is only passed
	 * on to the correction dialog.
	 */
	public JanelaProblemasFaturamentoEletronicoBPA(Window owner, boolean acessoAlterarTodosCampos) {
		super(owner);
		this.acessoAlterarTodosCampos = acessoAlterarTodosCampos;

		setSize(new Dimension(WIDTH_JANELA, HEIGHT_JANELA));
		setTitle("Problemas de Geração do Faturamento Eletrônico");
		// Being modal, setVisible(true) in the caller blocks until the dialog hides itself.
		setModal(true);
		setResizable(false);
		ScreenUtil.centralizar(this);
		// The window close button does nothing, so the dialog hides only through Fechar or after
		// all problems are fixed, and each of those paths sets haProblemas first.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		montaTela();
	}

	private void montaTela() {

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		// The tree area takes all spare space in both directions; the button row below gets
		// weighty 0 and only stretches horizontally.
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1;
		c.weighty = 1;
		add(scrollArvore, c);

		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(panelBotoes, c);

		scrollArvore.setViewportView(treeRequisicoes);
		treeRequisicoes.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A double-click acts like Corrigir on the current selection.
				if (e.getClickCount() == 2) {

					String guia = getConfiguracaoSelecionada();
					if (guia != null) {
						acaoCorrigir(guia);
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
	 * Scans every selected path from the root down and returns the text of the first inner,
	 * non-requisition node found, which is a guia key, possibly the one-space marker. Leaves never
	 * count. Without a selected guia it falls back to the first exam code of the last requisition
	 * seen. It returns null when nothing is selected or that requisition has no exams, and then
	 * the callers do nothing.
	 */
	private String getConfiguracaoSelecionada() {

		TreePath [] caminhos = treeRequisicoes.getSelectionPaths();
		DadosFaturamento dadosFaturamento = null;
		if (caminhos != null) {
			for (int i = 0; i < caminhos.length; i++) {
				TreePath caminho = caminhos[i];
				if (caminho != null) {
					Object [] nos = caminho.getPath();
					if (nos != null) {
						for (int j = 0; j < nos.length; j++) {
							Object no = nos[j];
							if (no instanceof DefaultMutableTreeNode && !((DefaultMutableTreeNode) no).isLeaf() &&
									((DefaultMutableTreeNode) no).getUserObject() != null) {
								if( !(((DefaultMutableTreeNode) no).getUserObject() instanceof DadosFaturamento)){
									return ((DefaultMutableTreeNode) no).getUserObject().toString();
								}
								else{
									dadosFaturamento  = ((DadosFaturamento) ((DefaultMutableTreeNode) no).getUserObject());
								}				
							}
						}
					}
				}
			}
		}

		if(dadosFaturamento!=null && dadosFaturamento.getExames()!=null && dadosFaturamento.getExames().size()>0){
			return dadosFaturamento.getExame(0).getCodigoExame();
		}
		else{
			return null;
		}
	}

	/**
	 * Opens the correction only when the node at the end of the tree's selection path holds a
	 * requisition; any other node is ignored. It is reached only after getConfiguracaoSelecionada
	 * returned a value, which requires a non-empty selection.
	 */
	private void acaoCorrigir(String guia) {

		Object aux = treeRequisicoes.getSelectionPath().getLastPathComponent();

		if (aux instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode no = (DefaultMutableTreeNode) aux;
			if (no.getUserObject() instanceof DadosFaturamento) {
				DadosFaturamento requisicao = (DadosFaturamento) no.getUserObject();

				if (requisicao != null) {
					invocaJanelaConfiguracao(requisicao, guia, no, null);
				}
			}
		}
	}

	/**
	 * Works on clones of the requisition and of the configuration, so a cancel or a failed save
	 * leaves the originals and the tree unchanged. The clone is checked on its own first, so the
	 * incorrect fields and columns passed to the dialog match the chosen guia.
	 */
	private void invocaJanelaConfiguracao(DadosFaturamento requisicao, String guiaSelecionada, DefaultMutableTreeNode no, String versao) {

		JanelaConfiguracaoFaturamentoBPA configuracao = new JanelaConfiguracaoFaturamentoBPA(this, faturamentoEletronico, acessoAlterarTodosCampos);
		DadosFaturamento requisicaoAux = requisicao.clone();
		Registro configuracaoEletronicoAux = configuracaoEletronico.clone();
		ArrayList<DadosFaturamento> lista = new ArrayList<>();
		lista.add(requisicaoAux);

		faturamentoEletronico.verificaErrosFatura(lista, configuracaoEletronicoAux);

		configuracao.preencheValores(requisicaoAux, configuracaoEletronicoAux, guiaSelecionada);
		configuracao.setCamposObrigatorios(faturamentoEletronico.getCamposObrigatoriosBPA(), faturamentoEletronico.getColunasObrigatoriasSolicitados(), faturamentoEletronico.getColunasObrigatoriasExecutados());
		configuracao.setCamposIncorretosBPA(faturamentoEletronico.getCamposIncorretosBPA(requisicaoAux, guiaSelecionada), 
				faturamentoEletronico.getColunasIncorretasSolicitados(requisicaoAux, guiaSelecionada), 
				faturamentoEletronico.getColunasIncorretasExecutados(requisicaoAux, guiaSelecionada));
		configuracao.controlaCampos();
		// The result is read right after this call, so the correction dialog has to block until it
		// is closed.
		configuracao.setVisible(true);

		// Needs both confirmation and a successful save; because of the short-circuit,
		// gravaAlteracoes is not called when the user did not confirm.
		if (configuracao.isOk() && faturamentoEletronico.gravaAlteracoes(requisicaoAux, guiaSelecionada, configuracaoEletronicoAux)) {
			// Replaces the original at its own position in the shared list.
			requisicoes.set(requisicoes.indexOf(requisicao), requisicaoAux);

			// Atualiza o no que contem a requisicao modificada
			no.setUserObject(requisicaoAux);

			// Aplica a alteracao na configuracao geral e em todas
			// as demais requisicoes
			faturamentoEletronico.aplicarModificacoesGerais(requisicoes, requisicao, requisicaoAux, configuracaoEletronico, configuracaoEletronicoAux);
			// Rechecks every requisition against the updated general configuration, since a change
			// copied to the others can fix or add problems there.
			faturamentoEletronico.verificaErrosFatura(requisicoes, configuracaoEletronico);
			if (!haErrosRequisicoes(requisicoes)) {
				Funcoes.mensagem(this, "Todos os problemas foram corrigidos.", Funcoes.MENSAGEM_INFORMACAO);
				haProblemas = false;
				setVisible(false);
			} else {
				// Rebuilds the tree from the rechecked list, so requisitions that no longer have
				// problems drop out.
				preencheValores(requisicoes, configuracaoEletronico, faturamentoEletronico);				
			}
		}
	}

	private void invocaConfigurarCompetenciaProcedimentoBPA(ArrayList<DadosFaturamento> requisicoes) {
		ConfigurarCompetenciaProcedimentoBPA config = new ConfigurarCompetenciaProcedimentoBPA(Laboratorio.getInstancia());
		String configBPA = "";
		for (DadosFaturamento dadosFaturamento : requisicoes) {
			config.setXML(dadosFaturamento.getFaturaEletronica());
			config.setCodigoConvenio(String.valueOf(dadosFaturamento.getCodigoConvenio()));
			config.setCodigoFilial(String.valueOf(dadosFaturamento.getCodigoFilial()));
		}
		config.setVisible(true);
	}

	/**
	 * Returns true as soon as one requisition reports problems; a null or empty list counts as no
	 * errors.
	 */
	private boolean haErrosRequisicoes(ArrayList<DadosFaturamento> requisicoes) {
		if (requisicoes != null) {
			for (int i = 0; i < requisicoes.size(); i++) {
				if (requisicoes.get(i).haProblemas()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Always clears the tree first, so a call with any null argument leaves the tree empty and
	 * keeps the previously stored fields. Requisitions without problems get no node.
	 */
	public void preencheValores(ArrayList<DadosFaturamento> requisicoes,
			Registro configuracaoEletronico, AbstractFaturamentoEletronico faturamentoEletronico) {
		while (noRaiz.getChildCount() > 0) {
			((DefaultTreeModel) treeRequisicoes.getModel()).removeNodeFromParent((MutableTreeNode) noRaiz.getChildAt(0));
		}
		if (requisicoes != null && configuracaoEletronico != null && faturamentoEletronico != null) {
			this.requisicoes = requisicoes;
			this.configuracaoEletronico = configuracaoEletronico;
			this.faturamentoEletronico = faturamentoEletronico;

			for (int i = 0; i < requisicoes.size(); i++) {
				DadosFaturamento requisicao = requisicoes.get(i);

				ArrayList<DetalhamentoErroFaturamento> listaProblemas = requisicao.getListaProblemas();

				if (listaProblemas != null && listaProblemas.size() != 0) {
					DefaultMutableTreeNode noRequisicao = new DefaultMutableTreeNode(requisicao);
					noRaiz.add(noRequisicao);
					ArrayList<String> listaGuias = new ArrayList<String>();

					// Cria o no para os problemas sem guia

					for (int j = 0; j < listaProblemas.size(); j++) {
						DetalhamentoErroFaturamento erro = listaProblemas.get(j);

						// Grouping key: an exam error with a null or empty guia uses the one-space
						// marker " ", later drawn as the missing-guia text. A non-exam error keeps
						// its own guia and adds no key when that guia is null.
						String guia = erro.getGuia() == null || Funcoes.textoVazio(erro.getGuia()) ? (erro.isExame() ? " " : erro.getGuia())
								: erro.getGuia();
						if (guia != null && !listaGuias.contains(guia)) {
							listaGuias.add(guia);
						}

						// Non-exam errors hang directly under the requisition, ahead of the guia
						// nodes, and have no children, so they are drawn as leaves.
						if (!erro.isExame()) {
							DefaultMutableTreeNode noSemGuia = new DefaultMutableTreeNode(erro);
							noSemGuia.setAllowsChildren(false);
							noRequisicao.add(noSemGuia);
						}
					}
					// Cria os nos para cada guia
					for (int j = 0; j < listaGuias.size(); j++) {
						String guia = listaGuias.get(j);
						DefaultMutableTreeNode noGuia = new DefaultMutableTreeNode(guia);

						// Popula os nos das guias com os exames de cada guia
						for (int k = 0; k < listaProblemas.size(); k++) {
							DetalhamentoErroFaturamento erro = listaProblemas.get(k);
							String guiaAux = erro.getGuia() == null || Funcoes.textoVazio(erro.getGuia()) ? (erro.isExame() ? " "
									: erro.getGuia()) : erro.getGuia();
							// Only exam errors are placed under guia nodes, matched to the key
							// without regard to letter case.
							if (erro.isExame() && guia.equalsIgnoreCase(guiaAux)) {
								DefaultMutableTreeNode no = new DefaultMutableTreeNode(erro);
								no.setAllowsChildren(false);
								noGuia.add(no);
							}
						}

						// Adiciona o no com guia e seus exames relacionados
						if (noGuia.getChildCount() > 0) {
							noRequisicao.add(noGuia);
						}
					}
				}
			}
		}
		// Posiciona cada um dos no.
		((DefaultTreeModel) treeRequisicoes.getModel()).reload();

		// Expande os nos a partir do no raiz.
		for (int i = 0; i < treeRequisicoes.getRowCount(); i++) {
			// getRowCount is reread on each pass and grows as rows open, so the children of
			// expanded nodes are reached and expanded too.
			treeRequisicoes.expandRow(i);
		}

		// Define o formato do JTreeRequisicoes.
		treeRequisicoes.setRootVisible(false);
		// Set again on every call; the renderer builds a fresh label for each cell.
		treeRequisicoes.setCellRenderer(new Renderer());
		// Allows several paths at once, which the grouped selection built in setSelectionPath
		// needs.
		treeRequisicoes.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}

	/**
	 * Draws error leaves with an error icon, guia nodes as "Guia: " plus the key, and requisition
	 * nodes with a leading space and extra height.
	 */
	class Renderer implements TreeCellRenderer {

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			Color selecionado = UIManager.getColor("Tree.selectionBackground");

			JLabel label = new JLabel();
			label.setOpaque(selected);
			if (selected) {
				label.setBackground(selecionado);
			}

			if (leaf) {

				label.setText(value.toString());
				label.setIcon(ImagemUtils.carregaImagemEvtevex("error.png"));
				Dimension original = label.getPreferredSize();
				original.height = original.height + 2;
				label.setPreferredSize(original);
			} else {
				// Any inner node that is not a requisition is a guia node; the one-space key from
				// preencheValores is shown as the missing-guia text with an error icon.
				if (value != null && !(((DefaultMutableTreeNode) value).getUserObject() instanceof DadosFaturamento)) {
					if (value != null && value.toString() != null && !value.toString().equalsIgnoreCase(" ")) {
						label.setText("Guia: " + value.toString());
					} else {
						
						label.setText("GUIA NÃO INFORMADA");
						label.setIcon(ImagemUtils.carregaImagemEvtevex("error.png"));
					}
					label.setVerticalAlignment(SwingConstants.BOTTOM);
					Dimension original = label.getPreferredSize();
					original.height = original.height + 5;
					label.setPreferredSize(original);
				} else {
					if (value != null) {
						label.setText(" " + value.toString());
					}

					label.setVerticalAlignment(SwingConstants.BOTTOM);
					Dimension original = label.getPreferredSize();
					// Every requisition after row 0 is 10 pixels taller, with its text aligned to
					// the bottom, which leaves a gap above it.
					if (row > 0) {
						original.height = original.height + 10;
					}

					label.setPreferredSize(original);
					label.setSize(original);
				}
			}
			return label;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCorrigir) {
			String guia = getConfiguracaoSelecionada();
			if (guia != null) {
				acaoCorrigir(guia);
			}
		} else if (e.getSource() == buttonFechar) {
			// Closing with Fechar tells the caller that problems may remain.
			haProblemas = true;
			setVisible(false);
		}
	}

	/**
	 * Returns the list given to preencheValores, with corrected copies in place of the originals;
	 * it is null before the first call with all arguments set.
	 */
	public ArrayList<DadosFaturamento> getRequisicoes() {
		return requisicoes;
	}

	/**
	 * True only after Fechar; false before the dialog closes and after all problems were fixed.
	 */
	public boolean haProblemas() {
		return haProblemas;
	}
}
