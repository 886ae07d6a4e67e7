/*
 * Keeps a report page as a Swing tree model. The root holds the page, its direct children are
 * bands, and each band's children are the items placed inside it. A holder node collects items
 * that lie outside every band. Editing calls (moverItem, instanciarItem, removerItem) change
 * rectangles, then re-parent nodes through validarItem, rebuild band order and positions through
 * atualizarRetangulos, and attach or detach the holder through insereRemoveNoInvalido. Hit tests
 * walk a depth-first snapshot of all nodes, repintar draws in tree order, and change listeners
 * share the inherited listener list with the tree's own listeners.
 */
package evtevex.relatorio.editor;

import evtevex.relatorio.editor.item.AbstractItemModelo;
import evtevex.relatorio.editor.item.Banda;
import evtevex.relatorio.editor.item.ItemInvalido;
import evtevex.relatorio.editor.item.ItemModelo;
import evtevex.relatorio.editor.item.ItemSelecionavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModeloArvore extends DefaultTreeModel implements ModeloPagina {
    /**
     * Holder for items whose rectangle is not inside a band; it sits as the last root child only
     * while it has children, and lookups recognise it by identity.
     */
    private MutableTreeNode noInvalido = (MutableTreeNode) new ItemInvalido().getTreeNode();

    /**
     * View kept expanded after structural changes, but only while its model is this instance.
     */
    private JTree arvore;

    public ModeloArvore(TreeNode root) {
        super(root);
    }

    //--------------------------------------------------------------------------
    // Implementacao das interfaces
    //--------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Implementacao da Interface ModeloPagina">
    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#addChangeListener(javax.swing.event.ChangeListener)
     */
    @Override
    public void addChangeListener(ChangeListener l) {
        // Stored under ChangeListener.class in the inherited EventListenerList, so
        // fireStateChanged can pick them out from the TreeModelListeners kept in the same list.
        listenerList.add(ChangeListener.class, l);
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#removeChangeListener(javax.swing.event.ChangeListener)
     */
    @Override
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#getItemNoPonto(java.awt.Point)
     */
    @Override
    public ItemSelecionavel getItemNoPonto(Point ponto) {
        // Among all nodes whose rectangle contains the point, keeps the one with the smallest
        // width plus height, so an item beats its band and a band beats the page root; e.g. band
        // 500x100 (sum 600) and item 80x20 (sum 100) both hit, the item is returned; on a tie the
        // first in depth-first order stays because menor is strict.
        ItemSelecionavel item = null;
        DefaultMutableTreeNode[] nos = getTodosOsNos();
        for (int i = 0; i < nos.length; i++) {
            // Only the holder node itself is skipped; its children are still visited, so items
            // outside every band can be picked.
            if (nos[i] != noInvalido) {
                ItemSelecionavel tmp = (ItemSelecionavel) nos[i].getUserObject();
                if (tmp.getRetangulo().contains(ponto) &&
                        (item == null || menor(tmp.getRetangulo(), item.getRetangulo())))
                    item = tmp;
            }
        }
        return item;
    }

    @Override
    public ItemSelecionavel getBandaNoPonto(Point ponto) {
        // Returns the first band in depth-first order whose rectangle contains the point, or null;
        // with overlapping bands the earlier root child wins.
        DefaultMutableTreeNode[] nos = getTodosOsNos();
        for (int i = 0; i < nos.length; i++) {
            if (nos[i] != noInvalido) {
                ItemSelecionavel item = (ItemSelecionavel) nos[i].getUserObject();
                if (item instanceof Banda &&
                        item.getRetangulo().contains(ponto))
                    return item;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#moverItem(evtevex.relatorio.editor.item.ItemSelecionavel, java.awt.geom.Rectangle2D.Float)
     */
    @Override
    public void moverItem(ItemSelecionavel item, Rectangle2D.Float retangulo) {
        // Nothing happens and no listener is notified for a non-ItemModelo item or a null
        // rectangle.
        if (item instanceof ItemModelo && retangulo != null) {
            // The target band is looked up at the new rectangle's top-left corner, truncated to
            // int; for a band this can be the band itself when it already covers that point.
            ItemModelo bandaNoLocal = (ItemModelo) getBandaNoPonto(new Point((int) retangulo.x, (int) retangulo.y));
            DefaultMutableTreeNode raiz = (DefaultMutableTreeNode) root;
            DefaultMutableTreeNode noDoItem = (DefaultMutableTreeNode) ((ItemModelo) item).getTreeNode();
            if (item instanceof Banda) {
                Banda banda = (Banda) item;
                /* Se existir no pai, este no e removido. */
                if (bandaNoLocal != item && noDoItem.getParent() != null)
                    removeNodeFromParent(noDoItem);
                if (bandaNoLocal == null) {
                    /* No caso do item ser uma banda e nao estar sob outro item, esta modificacao e atualizada na arvore. */
                    int indice = raiz.getIndex(noInvalido);
                    // getIndex returns -1 when the holder is detached, so the band is appended;
                    // otherwise it takes the holder's index and lands just before it.
                    insertNodeInto(noDoItem, raiz, indice > -1 ? indice : raiz.getChildCount());
                } else if (bandaNoLocal != item) {
                    /* No caso do item ser banda, ela e inserida abaixo da banda do local na arvore. */
                    insertNodeInto(noDoItem, raiz, raiz.getIndex(bandaNoLocal.getTreeNode()) + 1);
                }
                // atualizarRetangulos below regroups bands by tipo and overwrites x, y and width
                // from the page margins, so for a band only the height of retangulo and its order
                // within its tipo group survive.
                banda.setRetangulo2D(retangulo);
                /* Toda alteracao feita na estrutura da arvore, deve atualizar as posicoes das bandas na pagina. */
                atualizarRetangulos();
                // Bands have just shifted, so every item is re-checked: one can now fall outside
                // its band or under a different one.
                revalidarItens();
            } else if (item instanceof ItemModelo) {
                ((ItemModelo) item).setRetangulo2D(retangulo);
                // Re-parents the item under the band at its top-left corner or into the holder;
                // insereRemoveNoInvalido then attaches or detaches the holder to match.
                validarItem(item);
                insereRemoveNoInvalido();
            }
            expandirTodosOsNos();
            // Listeners are told once, after the tree and rectangles have settled.
            fireStateChanged();
        }
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#instanciarItem(java.lang.Class, java.awt.Point)
     */
    @Override
    public ItemSelecionavel instanciarItem(Class tipo, Point ponto) {
        ItemModelo item = null;
        // Only ItemModelo subclasses other than Pagina, and the class needs a public constructor
        // taking a ModeloPagina; any exception is logged, leaving null if construction failed but
        // the item if moverItem failed afterwards.
        if (ItemModelo.class.isAssignableFrom(tipo) && tipo != Pagina.class) {
            try {
                Constructor constructor = tipo.getConstructor(new Class[]{ModeloPagina.class});
                if (constructor != null) {
                    item = (ItemModelo) constructor.newInstance(new Object[]{this});
                    Rectangle2D.Float rec = item.getRetangulo2D();
                    // The new item keeps its default size with its top-left at ponto; moverItem
                    // places its node in the tree and fires the change.
                    moverItem(item, new Rectangle2D.Float(ponto.x, ponto.y, rec.width, rec.height));
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ModeloArvore: 164");
            }
        }
        return item;
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#getBandas()
     */
    @Override
    public ItemSelecionavel[] getBandas() {
        // Bands are the root's direct children minus the holder, in tree order; an empty array
        // when there is no root.
        ArrayList bandas = new ArrayList();
        if (root != null) {
            Enumeration e = root.children();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode no = (DefaultMutableTreeNode) e.nextElement();
                if (no == noInvalido) // Valores nao validos, nao sao considerados bandas
                    continue;
                bandas.add(no.getUserObject());
            }
        }
        // The array's runtime type is ItemModelo[], which the casts in repintar and
        // atualizarRetangulos depend on.
        return (ItemSelecionavel[])
                bandas.toArray(new ItemModelo[bandas.size()]);
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#getItensBanda(evtevex.relatorio.editor.item.ItemSelecionavel)
     */
    @Override
    public ItemSelecionavel[] getItensBanda(ItemSelecionavel banda) {
        // Direct children of the band's node, in child order; empty for a non-ItemModelo argument
        // or a band without a node.
        ArrayList itens = new ArrayList();
        if (banda instanceof ItemModelo) {
            TreeNode noBanda = ((ItemModelo) banda).getTreeNode();
            if (noBanda != null) {
                Enumeration e = noBanda.children();
                while (e.hasMoreElements())
                    itens.add(((DefaultMutableTreeNode) e.nextElement()).getUserObject());
            }
        }
        return (ItemSelecionavel[])
                itens.toArray(new ItemModelo[itens.size()]);
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#atualizarRetangulos()
     */
    @Override
    public void atualizarRetangulos() {
        // Verifica a propria pagina
        if (this.root != null && ((DefaultMutableTreeNode) root).getUserObject() instanceof Pagina) {
            DefaultMutableTreeNode raiz = (DefaultMutableTreeNode) root;
            ItemSelecionavel[] bandas = getBandas();
            if (bandas.length > 0) {
                // The holder is detached first so the bands appended at getChildCount stay ahead
                // of it; insereRemoveNoInvalido puts it back last.
                if (noInvalido.getParent() != null)
                    removeNodeFromParent(noInvalido);
                // One list per tipo value 0 to 5; bands are reinserted group by group, keeping
                // their previous relative order within each group.
                ArrayList[] arr = new ArrayList[]{
                        new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(),
                        new ArrayList()
                };
                // Agrupa as bandas por tipo
                for (int i = 0; i < bandas.length; i++) {
                    Banda bd = (Banda) bandas[i];
                    DefaultMutableTreeNode no = (DefaultMutableTreeNode) bd.getTreeNode();
                    // Each band node is detached before regrouping so reinsertion can append it at
                    // the end.
                    if (no.getParent() != null)
                        removeNodeFromParent(no);
                    switch (bd.getTipo()) {
                        case 0:
                            arr[0].add(no);
                            break;
                        case 1:
                            arr[1].add(no);
                            break;
                        case 2:
                            arr[2].add(no);
                            break;
                        case 3:
                            arr[3].add(no);
                            break;
                        case 4:
                            arr[4].add(no);
                            break;
                        case 5:
                            arr[5].add(no);
                            break;
                    }
                }
                // Reinsere as bandas na arvore na ordem dos tipos
                for (int i = 0; i < arr.length; i++) {
                    Iterator<DefaultMutableTreeNode> itr = arr[i].iterator();
                    while (itr.hasNext()) {
                        this.insertNodeInto(itr.next(), raiz, raiz.getChildCount());
                    }
                }
                insereRemoveNoInvalido();
                expandirTodosOsNos();
            }
            // Bands are stacked top to bottom inside the page less its margins, offset by 20
            // pixels; marg[0] and marg[1] narrow the width, marg[2] and marg[3] the height.
            // Example: size {600, 800}, margins {10, 10, 20, 20} give x=30, y=40, w=580, h=760.
            Pagina pag = (Pagina) ((DefaultMutableTreeNode) root).getUserObject();
            int[] marg = pag.getMargensEmPixels();
            int[] tam = pag.getTamanhoEmPixels();
            int x = 20 + marg[0];
            int y = 20 + marg[2];
            int w = tam[0] - marg[0] - marg[1];
            int h = tam[1] - marg[2] - marg[3];
            Enumeration e = root.children();
            while (e.hasMoreElements()) {
                Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
                if (o instanceof Banda) {
                    ItemModelo banda = (ItemModelo) o;
                    float height = banda.getRetangulo2D().height;
                    // Atualiza as coordenadas da banda
                    banda.setRetangulo2D(new Rectangle2D.Float(x, y, w, (int) height > h ? h : height));
                    y = (int) (y + height);
                    h = (int) (h - height);
                    int i;
                    // Atualiza as coordenadas dos itens desta banda
                    ItemModelo[] itens = (ItemModelo[]) getItensBanda(banda);
                    for (i = 0; i < itens.length; i++)
                        itens[i].atualizarRetangulo();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#repintar(java.awt.Graphics)
     */
    @Override
    public void repintar(Graphics g) {
        int i, j;
        // Draws bands, then the dashed links between them, then each band's items in child order
        // so later children cover earlier ones, and the out-of-band items last, on top of
        // everything.
        ItemModelo[] bandas = (ItemModelo[]) getBandas();
        for (i = 0; i < bandas.length; i++)
            bandas[i].pintar(g);
        pintarConexoesBanda(g, bandas);
        for (i = 0; i < bandas.length; i++) {
            ItemModelo[] itens = (ItemModelo[]) getItensBanda(bandas[i]);
            for (j = 0; j < itens.length; j++)
                itens[j].pintar(g);
        }
        if (haItensInvalidos()) {
            Enumeration e = noInvalido.children();
            while (e.hasMoreElements()) {
                ItemModelo item = (ItemModelo) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
                item.pintar(g);
            }
        }
    }

    /**
     * Only this view is expanded by expandirTodosOsNos.
     */
    public void setArvore(JTree arvore) {
        this.arvore = arvore;
    }

    @Override
    public TreePath[] getTreePath(ItemSelecionavel[] itens) {
        // Pagina maps to the root path and ItemModelo to its node's path; other items are skipped,
        // so the result can be shorter than the input.
        ArrayList paths = new ArrayList();
        for (int i = 0; i < itens.length; i++) {
            if (itens[i] instanceof Pagina)
                paths.add(new TreePath(root));
            else if (itens[i] instanceof ItemModelo)
                paths.add(new TreePath(getPathToRoot(((ItemModelo) itens[i]).getTreeNode())));
        }
        return (TreePath[]) paths.toArray(new TreePath[paths.size()]);
    }

    @Override
    public void moverParaTopo(ItemSelecionavel item) {
        // Applies to attached non-band items: moves the node to its parent's last slot, which
        // repintar draws last, above its siblings; no change if already last.
        if (!(item instanceof Banda) && item instanceof ItemModelo && ((ItemModelo) item).getTreeNode().getParent() != null) {
            DefaultMutableTreeNode noDoItem = (DefaultMutableTreeNode) ((ItemModelo) item).getTreeNode();
            DefaultMutableTreeNode pai = (DefaultMutableTreeNode) noDoItem.getParent();
            if (pai.getIndex(noDoItem) < pai.getIndex(pai.getLastChild())) {
                removeNodeFromParent(noDoItem);
                insertNodeInto(noDoItem, pai, pai.getChildCount());
            }
        }
    }

    @Override
    public void moverParaCima(ItemSelecionavel item) {
        // One step toward the end of the sibling list: with [A, B, C], moving A removes it ([B,
        // C]) and inserts it at 0+1, giving [B, A, C].
        if (!(item instanceof Banda) && item instanceof ItemModelo && ((ItemModelo) item).getTreeNode().getParent() != null) {
            DefaultMutableTreeNode noDoItem = (DefaultMutableTreeNode) ((ItemModelo) item).getTreeNode();
            DefaultMutableTreeNode pai = (DefaultMutableTreeNode) noDoItem.getParent();
            int indice = pai.getIndex(noDoItem);
            if (indice < pai.getIndex(pai.getLastChild())) {
                removeNodeFromParent(noDoItem);
                insertNodeInto(noDoItem, pai, indice + 1);
            }
        }
    }

    @Override
    public void moverParaBaixo(ItemSelecionavel item) {
        // One step toward the front: with [A, B, C], moving C removes it ([A, B]) and inserts it
        // at 2-1, giving [A, C, B].
        if (!(item instanceof Banda) && item instanceof ItemModelo && ((ItemModelo) item).getTreeNode().getParent() != null) {
            DefaultMutableTreeNode noDoItem = (DefaultMutableTreeNode) ((ItemModelo) item).getTreeNode();
            DefaultMutableTreeNode pai = (DefaultMutableTreeNode) noDoItem.getParent();
            int indice = pai.getIndex(noDoItem);
            if (indice > pai.getIndex(pai.getFirstChild())) {
                removeNodeFromParent(noDoItem);
                insertNodeInto(noDoItem, pai, indice - 1);
            }
        }
    }

    @Override
    public void moverParaBase(ItemSelecionavel item) {
        // Moves an attached non-band item to index 0, which repintar draws first, beneath its
        // siblings.
        if (!(item instanceof Banda) && item instanceof ItemModelo) {
            if (((ItemModelo) item).getTreeNode().getParent() == null)
                return;
            DefaultMutableTreeNode noDoItem = (DefaultMutableTreeNode) ((ItemModelo) item).getTreeNode();
            DefaultMutableTreeNode pai = (DefaultMutableTreeNode) noDoItem.getParent();
            if (pai.getIndex(noDoItem) > pai.getIndex(pai.getFirstChild())) {
                removeNodeFromParent(noDoItem);
                insertNodeInto(noDoItem, pai, 0);
            }
        }
    }

    @Override
    public int getIndiceItem(ItemSelecionavel item) {
        // Position among siblings, which is the paint order; -1 for bands and for items that are
        // not AbstractItemModelo.
        if (item instanceof AbstractItemModelo && !(item instanceof Banda)) {
            DefaultMutableTreeNode noDoItem = (DefaultMutableTreeNode) ((ItemModelo) item).getTreeNode();
            DefaultMutableTreeNode pai = (DefaultMutableTreeNode) noDoItem.getParent();
            return pai.getIndex(noDoItem);
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#removerItem(evtevex.relatorio.editor.item.ItemSelecionavel)
     */
    @Override
    public void removerItem(ItemSelecionavel item) {
        // Only attached items are removed; removerInstancia runs before detaching, and the holder
        // is dropped if this left it empty.
        if (item instanceof ItemModelo && ((ItemModelo) item).getTreeNode().getParent() != null) {
            ItemModelo itemModelo = (ItemModelo) item;
            itemModelo.removerInstancia(); // Somente itens com pais devem ter as instancias removidas
            removeNodeFromParent((MutableTreeNode) itemModelo.getTreeNode());
            insereRemoveNoInvalido();
        }
    }

    @Override
    public void nodeStructureChanged(TreeNode node) {
        super.nodeStructureChanged(node);
        expandirTodosOsNos();
    }

    /*
     * (non-Javadoc)
     * @see evtevex.relatorio.editor.ModeloPagina#revalidarItens()
     */
    @Override
    public void revalidarItens() {
        // Iterates a snapshot, so nodes moved by validarItem do not disturb the loop; bands pass
        // through validarItem unchanged.
        DefaultMutableTreeNode[] nos = getTodosOsNos();
        for (int i = 0; i < nos.length; i++)
            if (nos[i] != root && nos[i] != noInvalido)
                validarItem((ItemSelecionavel) nos[i].getUserObject());
        insereRemoveNoInvalido();
    }

    @Override
    public boolean vazio() {
        // The holder counts as a child, so a page with only out-of-band items is not empty.
        return root == null || !root.children().hasMoreElements();
    }
    //</editor-fold>

    //--------------------------------------------------------------------------
    // Metodos privados
    //--------------------------------------------------------------------------
    private void expandirTodosOsNos() {
        // Expands the root and each of its direct children, which makes band items and holder
        // items visible.
        if (arvore != null && arvore.getModel() == this) {
            arvore.expandPath(new TreePath(root));
            Enumeration e = root.children();
            while (e.hasMoreElements()) {
                TreePath path = new TreePath(getPathToRoot((TreeNode) e.nextElement()));
                arvore.expandPath(path);
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Metodos privados para manipulacao da arvore e do editor">
    private DefaultMutableTreeNode[] getTodosOsNos() {
        // Preorder listing with the root first; callers get a copy, so they may restructure the
        // tree while walking it.
        ArrayList array = new ArrayList();
        preencherArray(root, array);
        return (DefaultMutableTreeNode[]) array.toArray(new DefaultMutableTreeNode[array.size()]);
    }

    private void preencherArray(TreeNode no, ArrayList array) {
        if (no == null || array == null)
            return;
        array.add(no);
        Enumeration e = no.children();
        while (e.hasMoreElements())
            preencherArray((TreeNode) e.nextElement(), array);
    }

    private void validarItem(ItemSelecionavel item) {
        if (item instanceof ItemModelo && !(item instanceof Banda)) {
            ItemModelo itemModelo = (ItemModelo) item;
            // Procura a banda sob o canto superior esquerdo do item
            ItemModelo banda = (ItemModelo) getBandaNoPonto(itemModelo.getRetangulo().getLocation());
            MutableTreeNode noDoItem = (MutableTreeNode) itemModelo.getTreeNode();
            // Em bandas com colunas, limita a area aceita a primeira coluna
            Rectangle rec = null;
            if (banda != null) {
                rec = banda.getRetangulo();
                if (banda instanceof Banda) {
                    Banda b = (Banda) banda;
                    // Example: band width 600, 3 columns, entreColunas 20: each column is 200
                    // wide, the accepted width is 200 - 10 = 190, so the item must fit within the
                    // band's first 190 pixels.
                    if (b.getTipo() == 2 && b.getColunas() > 0) {
                        int tamanhoColunas = rec.width / b.getColunas();
                        int widthColuna = tamanhoColunas - b.getEntreColunas() / 2;
                        rec = new Rectangle(rec.x, rec.y, widthColuna, rec.height);
                    }
                }
            }
            // The item must lie wholly inside the accepted area; partial overlap also sends it to
            // the holder, appended at its end, and clears its band.
            if (banda == null || (rec == null || !rec.contains(itemModelo.getRetangulo()))) {
                // O item fora de uma banda e removido de seu pai
                if (noDoItem.getParent() != null)
                    removeNodeFromParent(noDoItem);
                // E movido para o vetor de itens invalidados
                insertNodeInto(noDoItem, noInvalido, noInvalido.getChildCount());
                itemModelo.setBanda(null);
            } else if (banda != itemModelo.getBanda() && banda != null) {
                /* Caso a banda atual seja diferente da anterior, ou se ainda nao foi
                definida, a posicao do item na arvore se altera */
                if (noDoItem.getParent() != null)
                    removeNodeFromParent(noDoItem);
                // Recoloca o item na arvore abaixo da respectiva banda
                MutableTreeNode pai = (MutableTreeNode) banda.getTreeNode();
                insertNodeInto(noDoItem, pai, pai.getChildCount());
                // This branch runs only when the band changed, so an item that stays in its band
                // keeps its sibling position and paint order; setBanda(null) above ensures an item
                // leaving the holder is always re-parented.
                itemModelo.setBanda(banda);
            }
        }
    }

    private void insereRemoveNoInvalido() {
        // Keeps the rule that the holder is a root child exactly while it holds items, appended
        // after all bands.
        if (haItensInvalidos() && noInvalido.getParent() == null)
            insertNodeInto(noInvalido, (MutableTreeNode) root, root.getChildCount());
        else if (!haItensInvalidos() && noInvalido.getParent() != null)
            removeNodeFromParent(noInvalido);
    }

    private boolean haItensInvalidos() {
        return noInvalido.getChildCount() > 0;
    }
    //</editor-fold>

    private boolean menor(Rectangle a, Rectangle b) {
        // Size compared by width plus height; e.g. 80x20 gives 100, which is smaller than 500x100
        // at 600.
        return a.width + a.height < b.width + b.height;
    }

    /**
     * Only tipo 1 bands draw links: orange brackets on the left to the band named by getFilha,
     * blue brackets on the right to the one named by getRodape, each ending in an arrowhead at the
     * target's middle. Bands are walked from last to first and each bracket sits 5 pixels further
     * out than the previous one on that side, so nested brackets do not overlap.
     */
    private void pintarConexoesBanda(Graphics g, ItemModelo[] bandas) {
        int nivelFilho = 5;
        int nivelRodape = 5;
        // The current stroke is saved and restored at the end so later painting is not dashed; g
        // must be a Graphics2D.
        Stroke tmp = ((Graphics2D) g).getStroke();
        ((Graphics2D) g).setStroke(Constantes.TRACEJADO);
        for (int i = bandas.length - 1; i >= 0; i--) {
            if (bandas[i] instanceof Banda && ((Banda) bandas[i]).getTipo() == 1) {
                Rectangle recA = bandas[i].getRetangulo();
                ItemModelo item;
                // Conexoes da banda com sua banda filha
                if ((item = bandaComNome(bandas, ((Banda) bandas[i]).getFilha())) != null) {
                    g.setColor(Color.orange);
                    Rectangle recB = item.getRetangulo();
                    int x = recA.x - 3;
                    // The 3-pixel offsets keep the source and target ends apart when a band links
                    // to itself or to an adjacent band.
                    int yA = recA.y + recA.height / 2 + 3;
                    int yB = recB.y + recB.height / 2 - 3;
                    g.drawLine(x - nivelFilho, yA, x, yA);
                    g.drawLine(x - nivelFilho, yB, x, yB);
                    g.drawLine(x - nivelFilho, yA, x - nivelFilho, yB);
                    // Desenha todo o triangulo como uma seta
                    g.fillPolygon(new int[]{x - 3, x + 2, x - 3}, new int[]{yB - 4, yB, yB + 4}, 3);
                    nivelFilho += 5;
                }
                // Conexoes da banda com sua banda de rodape
                if ((item = bandaComNome(bandas, ((Banda) bandas[i]).getRodape())) != null) {
                    g.setColor(Color.blue);
                    Rectangle recB = item.getRetangulo();
                    int x = recA.x + recA.width + 3;
                    int yA = recA.y + recA.height / 2 + 3;
                    int yB = recB.y + recB.height / 2 - 3;
                    g.drawLine(x, yA, x + nivelRodape, yA);
                    g.drawLine(x, yB, x + nivelRodape, yB);
                    g.drawLine(x + nivelRodape, yA, x + nivelRodape, yB);
                    // Desenha todo o triangulo como uma seta
                    g.fillPolygon(new int[]{x + 3, x - 2, x + 3}, new int[]{yB - 4, yB, yB + 4}, 3);
                    nivelRodape += 5;
                }
            }
        }
        ((Graphics2D) g).setStroke(tmp);
    }

    /**
     * Case-insensitive match on the band name; the first match wins, and null when none matches.
     */
    private ItemModelo bandaComNome(ItemModelo[] bandas, String nome) {
        for (int i = 0; i < bandas.length; i++) {
            if (bandas[i] instanceof Banda && ((Banda) bandas[i]).getNome().equalsIgnoreCase(nome))
                return bandas[i];
        }
        return null;
    }

    private void fireStateChanged() {
        // The listener array alternates class and listener, so the loop steps by two and sends
        // each ChangeListener its own new event.
        Object[] ouvintes = listenerList.getListenerList();
        for (int i = 0; i <= ouvintes.length - 2; i += 2) {
            if (ouvintes[i] == ChangeListener.class) {
                ((ChangeListener) ouvintes[i + 1]).stateChanged(new ChangeEvent(this));
            }
        }
    }
}
