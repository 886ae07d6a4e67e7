/*
 * Shows a modal dialog with a checkable tree of access codes, so a caller can pick which codes to
 * grant. The tree is built once, at construction, from the groups and screens of the main window's
 * system menu. It is then extended with codes already stored for users and user types, and with
 * the prohibition/limitation codes; these go under the menu screen of the same hundred-block or
 * into an "Outros acessos" group. A caller preloads checks with setListaAcesso, shows the dialog,
 * and, if isOK is true, reads the checked codes with getListaAcessosSelecionados and the last bulk
 * action with getDesmarcarTodos.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.MenuSistema;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.menu.ItemMenu;
import evtevex.util.menu.Menu;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DefAcesso extends JDialog implements DisposeListener{

    private JTree tree;
    /**
     * Set only by the OK and Cancel buttons: true after OK, false after Cancel.
     */
    private boolean ok = false;
    private boolean isDesmarcarTodos = false;
    /**
     * When true, menu items flagged to be hidden for food branches are left out of the tree
     * together with their whole subtree.
     */
    private boolean apenasAlimentos = false;

    /**
     * Hidden root, since the tree does not show it; its children are the top-level menu groups
     * and, when needed, the "Outros acessos" group.
     */
    private DefaultMutableTreeNode raiz = new DefaultMutableTreeNode("Acessos");
    /**
     * Created lazily by adicionaCodigos the first time a code has no screen in its block, and
     * appended after the menu groups.
     */
    private ItemPai grupoOutros = null;
    // primeiro item de cada código (os repetidos no menu ficam ligados a ele como cópia)
    private HashMap<Long, ItemAcesso> itens = new HashMap<Long, ItemAcesso>();
    // item de tela do menu por bloco de código (código / 100), onde entram os acessos da tela
    private HashMap<Long, ItemAcesso> telas = new HashMap<Long, ItemAcesso>();
    /**
     * Screens already wrapped into a group by adicionaCodigos, so each screen is wrapped only once
     * however many extra codes fall in its block.
     */
    private HashSet<ItemAcesso> agrupadas = new HashSet<ItemAcesso>();

    private JButton botaoMarcar = ComponenteFactory.novoJButton("Marcar todos", 'M', null);
    private JButton botaoDesmarcar = ComponenteFactory.novoJButton("Desmarcar todos", 'D', null);
    private JButton botaoOK = ComponenteFactory.novoJButton("OK", 'O', null);
    private JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', null);

    /**
     * Only a Laboratorio owner gets this dialog registered as a DisposeListener; dispose removes
     * that registration.
     */
    public DefAcesso(Frame owner, String titulo, boolean apenasAlimentos) {
        super(owner, titulo, true);
        this.apenasAlimentos = apenasAlimentos;
        if (owner instanceof Laboratorio) {
            ((Laboratorio) owner).addDisposeListener(this);
        }
        montaTela(owner);
    }

    /**
     * Dialog owners are not registered as dispose listeners, unlike Laboratorio frames.
     */
    public DefAcesso(Dialog owner, String titulo, boolean apenasAlimentos) {
        super(owner, titulo, true);
        this.apenasAlimentos = apenasAlimentos;
        montaTela(owner);
    }

    /**
     * Builds the node tree first, because the JTree model is created over raiz; then it wires the
     * tree, the buttons and the layout.
     */
    private void montaTela(Window owner) {
        montaArvore();

        tree = new JTree(new DefaultTreeModel(raiz)) {
            // Tooltips show the code of the access item under the pointer; groups and empty space
            // return null, so no tooltip appears for them.
            public String getToolTipText(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null && path.getLastPathComponent() instanceof ItemAcesso) {
                    return ((ItemAcesso) path.getLastPathComponent()).getToolTip();
                }
                return null;
            }
        };
        // JTree only asks for getToolTipText once it is registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.setCellRenderer(new Renderer());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // A click toggles the check of an access item or expands/collapses a group; see marcar.
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                marcar(tree, e.getPoint());
            }
        });
        tree.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Space acts on the anchor of the selection, because marcar receives no point.
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    marcar(tree, null);
                }
            }
        });

        // One listener serves all four buttons. The bulk buttons repaint because checks change
        // without model events. OK and Cancel only set ok and hide, so the tree and its checks
        // remain for the caller to read.
        ActionListener acao = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == botaoMarcar || e.getSource() == botaoDesmarcar) {
                    marcaDesmarcaTodos(tree, e.getSource() == botaoMarcar);
                    tree.repaint();
                } else {
                    ok = e.getSource() == botaoOK;
                    setVisible(false);
                }
            }
        };
        botaoMarcar.addActionListener(acao);
        botaoDesmarcar.addActionListener(acao);
        botaoOK.addActionListener(acao);
        botaoCancelar.addActionListener(acao);

        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoes.add(botaoMarcar);
        panelBotoes.add(botaoDesmarcar);
        panelBotoes.add(botaoOK);
        panelBotoes.add(botaoCancelar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
        getContentPane().add(panelBotoes, BorderLayout.SOUTH);
        // Fixed 520x600 size, centred on the owner's bounds when there is an owner.
        setSize(520, 600);
        if (owner != null) {
            setLocation(ScreenUtil.getCentralizado(owner.getBounds(), getSize()));
        }
        // Closing from the window frame hides the dialog without changing ok, so its checks
        // survive if it is shown again.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    }

    /**
     * A árvore segue o menu do sistema (grupos e telas com seus códigos de acesso); os demais
     * códigos já gravados para usuários e tipos de usuário e os de proibição ou limitação entram sob
     * a tela do mesmo bloco.
     */
    private void montaArvore() {
        // Null when there is no Laboratorio instance or no menu component is found; the tree then
        // holds only the codes added below.
        ItemMenu[] itensMenu = getItensMenu();
        if (itensMenu != null) {
            for (ItemMenu item : itensMenu) {
                adicionaMenu(raiz, item);
            }
        }
        java.util.Set<Long> codigos = carregaCodigosGravados();
        // os de proibição ou limitação (em vermelho), que o primeiro usuário não tem, entram mesmo sem estar gravados
        for (String codigo : new Renderer().ACESSOS_PROIBICAO_LIMITACAO) {
            codigos.add(Long.parseLong(codigo));
        }
        adicionaCodigos(codigos);
    }

    /**
     * Recursive walk of one menu item. Example: with apenasAlimentos true and a group whose
     * children are all flagged hidden, each child returns early, the group stays empty and is not
     * attached.
     */
    private void adicionaMenu(DefaultMutableTreeNode pai, ItemMenu item) {
        if (apenasAlimentos && item.getOcultarSeFilialAlimentos()) {
            return;
        }
        String texto = getTexto(item);
        // Items with sub-items become groups, leaves with a positive code become access items, and
        // leaves without a code are dropped.
        if (item.quantidade() > 0) {
            ItemPai grupo = new ItemPai(texto, item.getOcultarSeFilialAlimentos());
            for (ItemMenu filho : item.getItens()) {
                adicionaMenu(grupo, filho);
            }
            if (grupo.getChildCount() > 0) {
                pai.add(grupo);
            }
        } else if (item.getCodigoAcesso() > 0) {
            long codigo = item.getCodigoAcesso();
            // The fourth argument is the item already registered for this code, or null when this
            // is its first occurrence.
            ItemAcesso acesso = new ItemAcesso(texto, codigo, null, itens.get(codigo), getToolTip(codigo));
            // Only the first occurrence of a code is registered. telas is keyed by block, so a
            // later distinct code in the same block replaces the screen: menu codes 1201 then 1205
            // leave telas[12] pointing at the item for 1205.
            if (!itens.containsKey(codigo)) {
                itens.put(codigo, acesso);
                telas.put(codigo / 100, acesso);
            }
            pai.add(acesso);
        }
    }

    /**
     * Códigos fora da árvore: o item da tela vira grupo com ele mesmo e os acessos do bloco; sem
     * tela no menu, vão para "Outros acessos".
     */
    private void adicionaCodigos(java.util.Set<Long> codigos) {
        // A sorted copy, so codes enter each group in ascending order. Codes already in itens are
        // skipped, which keeps repeated calls from adding a code twice.
        for (Long codigo : new TreeSet<Long>(codigos)) {
            if (codigo == null || codigo <= 0 || itens.containsKey(codigo)) {
                continue;
            }
            // Example: code 1207 with screen 1205 in block 12 goes into that screen's group; code
            // 99901 finds no screen in block 999 and goes to "Outros acessos".
            ItemAcesso tela = telas.get(codigo / 100);
            DefaultMutableTreeNode pai;
            if (tela != null) {
                if (!agrupadas.contains(tela)) {
                    // a tela passa a ser a primeira de um grupo com o seu nome
                    DefaultMutableTreeNode paiTela = (DefaultMutableTreeNode) tela.getParent();
                    int posicao = paiTela.getIndex(tela);
                    // The group takes the screen's own label and the screen's former position.
                    ItemPai grupo = new ItemPai(tela.toString());
                    // Removing before adding detaches the screen from its old parent, so
                    // afterwards tela.getParent() is the new group, which the parent lookup below
                    // relies on.
                    paiTela.remove(tela);
                    paiTela.insert(grupo, posicao);
                    grupo.add((MutableTreeNode) tela);
                    agrupadas.add(tela);
                }
                pai = (DefaultMutableTreeNode) tela.getParent();
            } else {
                if (grupoOutros == null) {
                    grupoOutros = new ItemPai("Outros acessos");
                    raiz.add(grupoOutros);
                }
                pai = grupoOutros;
            }
            ItemAcesso acesso = new ItemAcesso(getTextoCodigo(codigo), codigo, tela, getToolTip(codigo));
            // Registering the code here keeps later calls, such as setListaAcesso, from adding it
            // again.
            itens.put(codigo, acesso);
            pai.add((MutableTreeNode) acesso);
        }
    }

    private java.util.Set<Long> carregaCodigosGravados() {
        java.util.Set<Long> codigos = new HashSet<Long>();
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                // UNION also merges codes that appear in both tables into a single row.
                ResultSet rs = Conexao.executeQuery(st, " select ass_codigo from usuarioacesso union select ass_codigo from tipousuarioacesso ");
                while (rs.next()) {
                    codigos.add(rs.getLong("ass_codigo"));
                }
            } catch (Exception e) {
                // a consulta com erro deixa a transação abortada; nada do chamador está pendente aqui
                try {
                    Conexao.anulaSQL();
                } catch (Exception e1) {
                }
                // The method still returns the set with whatever rows were read before the
                // failure.
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar os acessos gravados.\n" + e.getMessage(), e.getStackTrace());
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        // Empty when no statement is available.
        return codigos;
    }

    private static ItemMenu[] getItensMenu() {
        Laboratorio lab = Laboratorio.getInstancia();
        if (lab == null) {
            return null;
        }
        Component menuSistema = localiza(lab.getContentPane(), MenuSistema.class);
        Component menu = menuSistema != null ? localiza((Container) menuSistema, Menu.class) : null;
        return menu != null ? ((Menu) menu).getItens() : null;
    }

    /**
     * Depth-first and pre-order: a component is tested before its children, and the first match
     * found is returned.
     */
    private static Component localiza(Container container, Class<?> classe) {
        for (Component c : container.getComponents()) {
            if (classe.isInstance(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component achado = localiza((Container) c, classe);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    private static String getTexto(ItemMenu item) {
        // Each <br>, in any case, becomes a space before the call to StringUtil.removerTags; then
        // runs of whitespace shrink to one space and the ends are trimmed.
        return StringUtil.removerTags(item.getTexto().replaceAll("(?i)<br>", " ")).replaceAll("\\s+", " ").trim();
    }

    private static String getTextoCodigo(long codigo) {
        // Zero-padded to ten digits: 1207 gives "Acesso 0000001207"; the tooltip below uses the
        // same padding.
        return "Acesso " + String.format("%010d", codigo);
    }

    private static String getToolTip(long codigo) {
        return "Código de acesso " + String.format("%010d", codigo);
    }

    /**
     * Removes the registration made for a Laboratorio owner in the Frame constructor.
     */
    public void dispose() {
        if (getOwner() instanceof Laboratorio) {
            ((Laboratorio) getOwner()).removeDisposeListener(this);
        }
        super.dispose();
    }


    public boolean isOK() {
        return ok;
    }

    private String getDescricaoAcessoNomeClientePaciente() {
        String descricaoAcesso = "";
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            descricaoAcesso = "Não apresentar nome do cliente";
        } else {
            descricaoAcesso = "Não apresentar nome do paciente";
        }
        return descricaoAcesso;
    }

    /**
     * Walks from the model root of the field tree, not the argument, and stores the last bulk
     * action for getDesmarcarTodos.
     */
    private void marcaDesmarcaTodos(JTree arvore, boolean marcar) {
        marcaDesmarcaTodos((TreeNode) tree.getModel().getRoot(), marcar);
        if (marcar) {
            isDesmarcarTodos = false;
        } else {
            isDesmarcarTodos = true;
        }
    }

    /**
     * Sets each ItemAcesso child directly and recurses only into children that are not access
     * items, so nodes below an access item are not visited.
     */
    private void marcaDesmarcaTodos(TreeNode no, boolean marcar) {
        Object n = null;
        if (no.getChildCount() >= 0) {
            Enumeration e = no.children();
            while (e.hasMoreElements()) {
                n = e.nextElement();
                if (n instanceof ItemAcesso) {
                    ItemAcesso item = (ItemAcesso) n;
                    if (marcar) {
                        if (!item.getMarcado()) {
                            item.setMarcado(true);
                        }
                    } else {
                        if (item.getMarcado()) {
                            item.setMarcado(false);
                        }
                    }
                } else {
                    if (n instanceof TreeNode) {
                        marcaDesmarcaTodos((TreeNode) n, marcar);                        
                    }
                }

            }
        }
    }

    /**
     * Only adds to the set: codes it already held stay there even if they are unchecked. Does
     * nothing for null.
     */
    public void getListaAcessosSelecionados(HashSet<Long> listaAcessos) {
        if (listaAcessos != null) {
            percorreArvore((TreeNode) tree.getModel().getRoot(), listaAcessos, true);
        }
    }

    // writeArray: true collects the checked items into acessos, false checks the items found in acessos
    public void percorreArvore(TreeNode node, HashSet<Long> acessos, boolean writeArray) {
        TreePath path = null;
        if (node.getChildCount() >= 0) {
            Enumeration e = node.children();
            TreeNode n = null;
            ItemAcesso item = null;

            while (e.hasMoreElements()) {
                n = (TreeNode) e.nextElement();
                path = new TreePath(n);
                // The path built here ends in n itself, so this is a type test on the child.
                if (path.pathByAddingChild(n).getLastPathComponent() instanceof ItemAcesso) {
                    item = (ItemAcesso) path.pathByAddingChild(n).getLastPathComponent();
                    if (writeArray) {
                        if (item.getMarcado()) {
                            if (!acessos.contains(item.getAcesso())) {
                                acessos.add(item.getAcesso());
                            }
                        }
                    } else {
                        if (acessos.contains(item.getAcesso())) {
                            item.setMarcado(true);
                        }
                    }
                }
                percorreArvore(n, acessos, writeArray);
            }
        }
    }

    private void localizaRepetidos() {
        HashMap<Long, ItemAcesso> mapa = new HashMap<Long, ItemAcesso>();
        localizaRepetidos((TreeNode) tree.getModel().getRoot(), mapa);
    }

    // Prints the codes of access items that appear more than once in the tree
    private void localizaRepetidos(TreeNode node, HashMap mapa) {
        TreePath path = null;
        if (node.getChildCount() >= 0) {
            Enumeration e = node.children();
            TreeNode n = null;
            ItemAcesso item = null;

            while (e.hasMoreElements()) {
                n = (TreeNode) e.nextElement();
                path = new TreePath(n);
                if (path.pathByAddingChild(n).getLastPathComponent() instanceof ItemAcesso) {
                    item = (ItemAcesso) path.pathByAddingChild(n).getLastPathComponent();

                    if (mapa.containsKey(item.getAcesso())) {
                        if (item != mapa.get(item.getAcesso())) {
                            System.out.println(item.getAcesso());
                        }
                    } else {
                        mapa.put(item.getAcesso(), item);
                    }
                }
                localizaRepetidos(n, mapa);
            }
        }
    }

    /**
     * Meant for before the dialog is shown. Codes the tree lacks are added first, then every item
     * whose code is in the list is checked; checks that are already set stay on.
     */
    public void setListaAcesso(HashSet<Long> listaAcessos) {
        if (listaAcessos != null) {
            // códigos da lista que a árvore ainda não tem entram nela, para não se perderem
            int antes = itens.size();
            adicionaCodigos(listaAcessos);
            if (itens.size() != antes) {
                ((DefaultTreeModel) tree.getModel()).reload();
            }
            percorreArvore((TreeNode) tree.getModel().getRoot(), listaAcessos, false);
        }

    }

    /**
     * With a null point the anchor selection path is used. On an access item the check flips, on a
     * group the expansion flips, and nothing changes when there is no node.
     */
    public void marcar(JTree jTree, Point posicaoClick) {
        TreePath treePath = null;
        if (posicaoClick == null) {
            treePath = jTree.getAnchorSelectionPath();
        } else {
            treePath = jTree.getPathForLocation((int) posicaoClick.getX(), (int) posicaoClick.getY());
        }
        if (treePath != null && treePath.getLastPathComponent() instanceof ItemAcesso) {
            ItemAcesso aux = (ItemAcesso) treePath.getLastPathComponent();
            aux.setMarcado(!aux.getMarcado());
        } else if (treePath != null) {
            if (jTree.isExpanded(treePath)) {
                jTree.collapsePath(treePath);
            } else {
                jTree.expandPath(treePath);
            }
        }
        // Repaints because the check state lives in the node and no model event reports its
        // change.
        tree.revalidate();
        tree.repaint();
    }

    /**
     * Reflects only the last bulk button pressed, not the current checks.
     */
    public boolean getDesmarcarTodos() {
        return isDesmarcarTodos;
    }
}
