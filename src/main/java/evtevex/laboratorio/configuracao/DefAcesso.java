package evtevex.laboratorio.configuracao;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import java.awt.Point;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DefAcesso extends JDialog implements DisposeListener{

    private JTree tree;
    private boolean ok = false;
    private boolean isDesmarcarTodos = false;


    public boolean isOK() {
        return ok;
    }

    private String getDescricaoAcessoNomeClientePaciente() {
        String descricaoAcesso = "";
        // The wording depends on whether the default branch type is "A".
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            descricaoAcesso = "Não apresentar nome do cliente";
        } else {
            descricaoAcesso = "Não apresentar nome do paciente";
        }
        return descricaoAcesso;
    }

    private void marcaDesmarcaTodos(JTree arvore, boolean marcar) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        marcaDesmarcaTodos(root, marcar);
        // Records which bulk action ran last: true after unchecking all, false after checking all.
        if (marcar) {
            isDesmarcarTodos = false;
        } else {
            isDesmarcarTodos = true;
        }
    }

    /**
     * Only non-item nodes are descended into, so children under an ItemAcesso node are left
     * unchanged.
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
     * Adds to the caller's set without clearing it, so codes already in it are kept; a null set
     * does nothing.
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
                // The extra path step leads back to n itself, so this only tests whether n is an
                // access item; the walk descends into every child either way.
                if (path.pathByAddingChild(n).getLastPathComponent() instanceof ItemAcesso) {
                    item = (ItemAcesso) path.pathByAddingChild(n).getLastPathComponent();
                    if (writeArray) {
                        if (item.getMarcado()) {
                            if (!acessos.contains(item.getAcesso())) {
                                acessos.add(item.getAcesso());
                            }
                        }
                    } else {
                        // This only ever checks items; items whose code is missing from acessos
                        // keep whatever state they already had.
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
                        // The same item object reached twice is not reported; only distinct items
                        // sharing a code are, and each later one is printed.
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
     * A null set leaves the tree untouched.
     */
    public void setListaAcesso(HashSet<Long> listaAcessos) {
        if (listaAcessos != null) {
            percorreArvore((TreeNode) tree.getModel().getRoot(), listaAcessos, false);
        }

    }

    public void marcar(JTree jTree, Point posicaoClick) {
        TreePath treePath = null;
        // With no click position, the keyboard anchor row is used instead.
        if (posicaoClick == null) {
            treePath = jTree.getAnchorSelectionPath();
        } else {
            treePath = jTree.getPathForLocation((int) posicaoClick.getX(), (int) posicaoClick.getY());
        }
        // Access items toggle their check; any other node expands or collapses. A click outside
        // every row gives a null path, so only the repaint runs.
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
        tree.revalidate();
        tree.repaint();
    }

    public boolean getDesmarcarTodos() {
        return isDesmarcarTodos;
    }
}
