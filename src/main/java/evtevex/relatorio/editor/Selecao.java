/*
 * Keeps the list of selected report items on a page and turns mouse, keyboard, popup-menu and tree
 * events into selection changes, moves, resizes, alignments, duplications and removals, which it
 * applies through the page's tree model. A left press picks a mode from where it lands and from
 * the current cursor: ruler strip (new guide line), item creation, handle or item drag, or plain
 * click selection. A drag previews new rectangles in retangulos[1], each computed from the
 * snapshot in retangulos[0], and the release writes them to the model. The list itens is shared by
 * every path: entry 0 is the reference item for menu actions, and entry i matches retangulos[0][i]
 * and retangulos[1][i]. Selection changes are mirrored into the JTree and reported as
 * itemSelecionado, while model edits are reported as dadosAlterados.
 */
package evtevex.relatorio.editor;

import evtevex.relatorio.editor.item.Banda;
import evtevex.relatorio.editor.item.ItemInvalido;
import evtevex.relatorio.editor.item.ItemModelo;
import evtevex.relatorio.editor.item.ItemSelecionavel;
import evtevex.relatorio.editor.propriedade.Editavel;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.JOptionPane;

/**
 * Gerencia os itens selecionados.
 */
public class Selecao implements MouseListener, MouseMotionListener, ActionListener, ChangeListener {
    
    /**
     * Holds (class, listener) pairs, which the fire methods walk two slots at a time.
     */
    private EventListenerList ouvintes = new EventListenerList();
    private Pagina            pagina;
    private ModeloPagina      modelo;
    private PreSelecao        preSelecao;
    /**
     * Selected ItemSelecionavel objects in the order they were selected; this object is registered
     * as ChangeListener on each one while it stays here.
     */
    private ArrayList         itens;
    /**
     * Slot 0 is the snapshot of the selected rectangles taken at mouse press, slot 1 is the live
     * drag preview; both are indexed like itens and slot 1 is emptied on release.
     */
    private Rectangle2D.Float[][] retangulos;
    /**
     * Press point in unzoomed page units; drag deltas are always measured from it, never from the
     * previous drag event.
     */
    private Point             ptOffset;
    /**
     * Set by the first drag event; it makes pintar draw dashed previews instead of handles and
     * makes mouseReleased commit the preview.
     */
    private boolean           arrastou;
    /**
     * Guide line being created or moved by the current press; while it is non-null, drags move the
     * line and the release skips the item commit.
     */
    private LinhaGuia         linha;
    private JPopupMenu        popupMenu;
    private JTree             arvore;
    /**
     * Listener handed out for the tree, so that a press in the tree rebuilds this selection from
     * the tree's selected paths.
     */
    private MouseListener     mouseArvore;

    private JMenuItem jMIMoverTopo;
    private JMenuItem jMIMoverCima;
    private JMenuItem jMIMoverBaixo;
    private JMenuItem jMIMoverBase;
    private JMenuItem jMIAlinharEsquerda;
    private JMenuItem jMIAlinharCentro;
    private JMenuItem jMIAlinharDireita;
    private JMenuItem jMIAlinharTopo;
    private JMenuItem jMIAlinharMeio;
    private JMenuItem jMIAlinharBase;
    private JMenuItem jMIDistHori;
    private JMenuItem jMIDistVert;
    private JMenuItem jMIMesmaLargura;
    private JMenuItem jMIMesmaAltura;
    private JMenuItem jMIMesmaFonte;
    private JMenuItem jMIMesmaCorDaFonte;
    private JMenuItem jMIDuplicar;
    private JMenuItem jMIRemover;
    
    
    /** Cria uma nova instância de Selecao */
    public Selecao(Pagina pagina, PreSelecao preSelecao) {
        this.pagina = pagina;
        this.preSelecao = preSelecao;
        // The page must be non-null here, since both listener registrations are made on it
        // directly.
        pagina.addMouseListener(this);
        pagina.addMouseMotionListener(this);
        modelo = pagina.getModeloArvore();
        itens = new ArrayList();
        // Both slots start empty so that the length checks in redimensionar and the release loop
        // are consistent before the first press.
        retangulos = new Rectangle2D.Float[][] { new Rectangle2D.Float[0], new Rectangle2D.Float[0] };
        ptOffset = new Point();
        
        // Menu order follows the order of the novoMenuItem calls below, with separators between
        // action groups.
        popupMenu = new JPopupMenu();
        jMIMoverTopo = novoMenuItem( "Mover para o topo" );
        jMIMoverCima = novoMenuItem( "Mover para cima" );
        jMIMoverBaixo = novoMenuItem( "Mover para baixo" );
        jMIMoverBase = novoMenuItem( "Mover para a base" );
        popupMenu.addSeparator();
        jMIAlinharEsquerda = novoMenuItem( "Alinhar à esquerda" );
        jMIAlinharCentro = novoMenuItem( "Alinhar ao centro" );
        jMIAlinharDireita = novoMenuItem( "Alinhar à direita" );
        popupMenu.addSeparator();
        jMIAlinharTopo = novoMenuItem( "Alinhar ao topo" );
        jMIAlinharMeio = novoMenuItem( "Alinhar ao meio" );
        jMIAlinharBase = novoMenuItem( "Alinhar à base" );
        popupMenu.addSeparator();
        jMIDistHori = novoMenuItem( "Distribuir horizontalmente" );
        jMIDistVert = novoMenuItem( "Distribuir verticalmente" );
        popupMenu.addSeparator();
        jMIMesmaLargura = novoMenuItem( "Mesma largura" );
        jMIMesmaAltura = novoMenuItem( "Mesma altura" );
        popupMenu.addSeparator();
        jMIMesmaFonte = novoMenuItem( "Mesma fonte" );
        jMIMesmaCorDaFonte = novoMenuItem( "Mesma cor da fonte" );
        popupMenu.addSeparator();
        jMIDuplicar = novoMenuItem( "Duplicar" );
        popupMenu.addSeparator();
        jMIRemover = novoMenuItem( "Remover" );
        
        // Runs when the tree is pressed; selecionarItems reads the tree selection and the page is
        // repainted to show it.
        mouseArvore = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                selecionarItems();
                repintar();
            }
        };

        // Binds keyboard shortcuts on the page; it needs the selection list to exist already,
        // because the actions use it.
        definirTeclas();
    }
    
    
    public Pagina getPagina() {
        return pagina;
    }
    
    
    /**
     * Without a tree, selecionarPaths and selecionarItems do nothing and selection stays local to
     * the page.
     */
    public void setArvore(JTree arvore) {
        this.arvore = arvore;
    }
    
    
    /**
     * The caller is expected to attach this listener to the tree so tree clicks reach
     * selecionarItems.
     */
    public MouseListener getMouseListener() {
        return mouseArvore;
    }
    
    
    /** Registra um objeto para receber eventos da classe Selecao. */
    public void addSelecaoListener(SelecaoListener l) {
        ouvintes.add(SelecaoListener.class, l);
    }
    
    
    /** Remove um objeto do grupo de objetos que recebe eventos da classe Selecao. */
    public void removeSelecaoListener(SelecaoListener l) {
        ouvintes.remove(SelecaoListener.class, l);
    }
    
    
    /** Obtém um array com os itens selecionados que são editáveis. */
    public Editavel[] getItensSelecionados() {
        // Builds a fresh array from the entries that implement Editavel and skips the others; an
        // empty selection gives an empty array.
        ArrayList array = new ArrayList();
        Iterator itr = itens.iterator();
        while (itr.hasNext()) {
            Object o = itr.next();
            if (o instanceof Editavel)
                array.add(o);
        }
        return (Editavel[])array.toArray(new Editavel[array.size()]);
    }
    
    
    /** Obtém um ArrayList com todos os itens selecionados. */
    public ArrayList getItens() {
        // Returns the live list itself, so additions made through it skip change-listener
        // registration, tree sync and events.
        return itens;
    }
    
    
    /** Exibe a seleção dos objetos na area imprimivel da pagina. */
    public void pintar(Graphics g) {
        if (itens.size() > 0) {
            g.setColor(Color.blue);
            // While dragging, only dashed outlines of the preview rectangles are drawn; the stroke
            // is restored afterwards so later painting is unaffected.
            if (arrastou) {
                Graphics2D g2 = (Graphics2D)g;
                Stroke tmp = g2.getStroke();
                g2.setStroke(Constantes.TRACEJADO);
                ScreenUtil.desenharRetangulos(g, retangulos[1]);
                g2.setStroke(tmp);
            } else {
                // One array of handle boxes per selected item, in the same order as itens.
                Rectangle caixas[][] = getCaixasDeSelecao();
                // A single selection shows every handle, matching validarPontoEmCaixaDeSelecao,
                // which only accepts handle hits when one item is selected.
                if (caixas.length == 1) {
                    ScreenUtil.pintarRetangulos(g, caixas[0]);
                } else {  // Diferencia indicação dos itens e primeiro item
                    for (int i=0; i < caixas.length; i++) {
                        if (i == 0)
                            g.setColor(Constantes.COR_PRIMEIRO_ITEM_SELECIONADO);
                        else
                            g.setColor(Constantes.COR_ITEM_SELECIONADO);
                        // With several items, only the boxes taken by subArray from 4 to 7 are
                        // painted, which are the corner handles by the cursor mapping in
                        // validarPontoEmCaixaDeSelecao; the first item gets its own colour because
                        // it is the reference for alignment and size actions.
                        ScreenUtil.pintarRetangulos(g, ArraysUtil.subArray(caixas[i], 4, 7));
                    }
                }
            }
        }
    }
    
    
    // EVENTOS DO MOUSE
    
    /** Invoked when the mouse has been clicked on a component. */
    public void mouseClicked(MouseEvent e) {}
    
    
    /** Invoked when a mouse button has been pressed on a component. */
    public void mousePressed(MouseEvent e) {
        if (pagina != null && modelo != null) {
            // Event coordinates are divided by the zoom so every comparison below uses page units.
            Point pt = getPontoRelativo(e.getPoint());
            if (e.getButton() == MouseEvent.BUTTON3) { // Pop Menu
                ItemSelecionavel item = modelo.getItemNoPonto(pt);
                // The page itself never opens the menu; a right press on an unselected item
                // replaces the selection with it, while one on a selected item keeps the whole
                // group so the menu acts on all of it.
                if (item != null && item != pagina) {
                    if (! itens.contains(item)) {
                        removerSelecao();
                        selecionar(item);
                        repintar();
                    }
                    // Enabling is recomputed just before showing, because it depends on the
                    // current count and kind of selected items.
                    habilitarDesabilitarPopupMenu();
                    popupMenu.show(pagina, e.getX(), e.getY());
                }
            } else if (e.getButton() == MouseEvent.BUTTON1) { // Seleção
                ptOffset = pt;
                Rectangle areaPag = pagina.getAreaImprimivel();
                Rectangle recPag = pagina.getRetangulo();
                // Presses in a 20-unit strip along the top or left edge create a guide line; for
                // example, a press at (100, 10) on a page 600 wide passes 10 < 20 and 20 < 100 <
                // 620, so a LinhaGuia is built at y = 10 and the north-resize cursor makes the
                // following drag move it.
                int marg = 20;  // Offset
                if (ptOffset.y < marg && ptOffset.x > marg && ptOffset.x < (marg + recPag.width)) {
                    linha = new LinhaGuia(pagina, 4, ptOffset.y);
                    pagina.adicionarLinhaGuia(linha);
                    pagina.setCursor(Constantes.REDIMENSIONA_NORTE);
                } else if (ptOffset.x < marg && ptOffset.y > marg && ptOffset.y < (marg + recPag.height)) {
                    linha = new LinhaGuia(pagina, 5, ptOffset.x);
                    pagina.adicionarLinhaGuia(linha);
                    pagina.setCursor(Constantes.REDIMENSIONA_LESTE);
                } else if (pagina.haItemEmCriacao()) {
                    Class tmp = pagina.getItemParaCriar();
                    if ((Banda.class.isAssignableFrom(tmp) && areaPag.contains(ptOffset)) || 
                        (ItemModelo.class.isAssignableFrom(tmp) && recPag.contains(ptOffset))) {
                        removerSelecao();
                        selecionar(modelo.instanciarItem(tmp, ptOffset));
                        // Creation mode is cleared after one instance, so each item to be created
                        // needs its own request.
                        pagina.setItemParaCriar(null);
                        repintar();
                    }
                } else {
                    // Reset here so a click without movement never commits a stale preview on
                    // release.
                    arrastou = false;
                    // These two cursors are set over guide lines by mouseMoved but also over some
                    // handles; if no guide line is under the point, linha stays null and the
                    // snapshot below lets the drag resize the selection instead.
                    if (possivelCursorLinhaGuia(pagina.getCursor())) {
                        linha = pagina.getLinhaGuiaNaPosicao(ptOffset);
                        if (linha != null) {
                            // A double click on a guide line deletes it and resets the cursor, so
                            // the rest of the gesture does nothing.
                            if (e.getClickCount() == 2) {
                                pagina.removerLinhaGuia(linha);
                                linha = null;
                                pagina.setCursor(Constantes.SETA);
                            }
                        }
                    } else if (! cursorDeArraste(pagina.getCursor())) {
                        ItemSelecionavel item = modelo.getItemNoPonto(ptOffset);
                        if (item == null)
                            removerSelecao();
                        else if (e.isShiftDown() && itens.contains(item))
                            removerSelecao(item);
                        else {
                            if (! e.isShiftDown()) {
                                removerSelecao();
                            }
                            preSelecao.removerPreSelecao();
                            selecionar(item);
                        }
                        // Atualiza o cursor conforme a posição do ponteiro
                        if (! validarPontoEmCaixaDeSelecao(ptOffset))
                            validarPontoEmItemSelecionado(e);
                        repintar();
                    }
                    // Two separate calls give two separate arrays, so writing previews into slot 1
                    // leaves the slot 0 snapshot intact for every later drag event.
                    retangulos[0] = getRetanguloItensSelecionados();
                    retangulos[1] = getRetanguloItensSelecionados();
                }
            }
        }
    }
    
    
    /** Invoked when a mouse button has been released on a component. */
    public void mouseReleased(MouseEvent e) {
        if (pagina != null && modelo != null) {
            if (linha != null) {
                // A guide line dropped back inside the 20-unit ruler strip is discarded.
                if (linha.getPosicao() < 20)
                    pagina.removerLinhaGuia(linha);
            } else {
                if (arrastou) {
                    // Preview i is committed to itens entry i, which holds because the selection
                    // is not changed between press and release.
                    for (int i=0; i < retangulos[1].length; i++) {
                        modelo.moverItem((ItemSelecionavel)itens.get(i), retangulos[1][i]);
                    }
                    // Called once after all moves rather than after each one.
                    modelo.atualizarRetangulos();
                    arrastou = false;
                    fireDadosAlterados();
                }
            }
            // Emptying the preview makes the lengths differ, so redimensionar does nothing until
            // the next press refills both slots.
            retangulos[1] = new Rectangle2D.Float[0];
            linha = null;
            repintar();
        }
    }
    
    
    /** Invoked when the mouse enters a component. */
    public void mouseEntered(MouseEvent e) {}
    
    
    /** Invoked when the mouse exits a component. */
    public void mouseExited(MouseEvent e) {}
    
    
    /** Invoked when a mouse button is pressed on a component and then dragged. */
    public void mouseDragged(MouseEvent e) {
        // Only cursors set by mouseMoved or mousePressed over a handle, a selected item or a guide
        // line allow dragging; a drag started elsewhere does nothing.
        if (pagina != null && cursorDeArraste(pagina.getCursor())) {
            Point pt = getPontoRelativo(e.getPoint());
            // A guide line follows the pointer along its own axis only.
            if (linha != null)
                linha.setPosicao(linha.horizontal() ? pt.y : pt.x);
            else {
                if (! arrastou)
                    arrastou = true;
                
                // Each cursor maps to offsets (x, y, width, height) for the snapshot; for example,
                // with a north-resize press at y = 100 and the pointer at y = 90, redimensionar(0,
                // -10, 0, 10) moves the top up 10 and grows the height 10, so the bottom edge
                // stays fixed.
                Cursor cursor = pagina.getCursor();
                if (cursor == Constantes.ARRASTE) { // Arraste
                    redimensionar(pt.x - ptOffset.x, pt.y - ptOffset.y, 0, 0);
                } else if (cursor == Constantes.REDIMENSIONA_NORTE) {
                    redimensionar(0, pt.y - ptOffset.y, 0, ptOffset.y - pt.y);
                } else
                if (cursor == Constantes.REDIMENSIONA_SUL) {
                    redimensionar(0, 0, 0, pt.y - ptOffset.y);
                } else
                if (cursor == Constantes.REDIMENSIONA_LESTE) {
                    redimensionar(0, 0, pt.x - ptOffset.x, 0);
                } else
                if (cursor == Constantes.REDIMENSIONA_OESTE) {
                    redimensionar(pt.x - ptOffset.x, 0, ptOffset.x - pt.x, 0);
                } else
                if (cursor == Constantes.REDIMENSIONA_NORDESTE) {
                    redimensionar(0, pt.y - ptOffset.y, pt.x - ptOffset.x, ptOffset.y - pt.y);
                } else
                if (cursor == Constantes.REDIMENSIONA_NOROESTE) {
                    redimensionar(pt.x - ptOffset.x, pt.y - ptOffset.y, ptOffset.x - pt.x, ptOffset.y - pt.y);
                } else
                if (cursor == Constantes.REDIMENSIONA_SUDESTE) {
                    redimensionar(0, 0, pt.x - ptOffset.x, pt.y - ptOffset.y);
                } else
                if (cursor == Constantes.REDIMENSIONA_SUDOESTE) {
                    redimensionar(pt.x - ptOffset.x, 0, ptOffset.x - pt.x, pt.y - ptOffset.y);
                }
            }
        }
    }
    
    
    
    /** Invoked when the mouse cursor has been moved onto a component but no buttons have been pushed. */
    public void mouseMoved(MouseEvent e) {
        if (pagina != null && modelo != null) {
            Point pt = getPontoRelativo(e.getPoint());
            // Handles are tested first and short-circuit the item test, so a handle cursor wins
            // over the move cursor when both apply.
            boolean flag = validarPontoEmCaixaDeSelecao(pt) || validarPontoEmItemSelecionado(e);
            if (flag)
                preSelecao.removerPreSelecao();
            else {
                LinhaGuia linha;
                // Guide lines affect the cursor only while they are shown.
                if ((linha = pagina.getLinhaGuiaNaPosicao(pt)) != null && pagina.getExibirLinhasGuias()) {
                    pagina.setCursor( linha.horizontal() ? 
                                      Constantes.REDIMENSIONA_NORTE : Constantes.REDIMENSIONA_LESTE );
                } else {
                    pagina.setCursor(Constantes.SETA);
                    ItemSelecionavel item = modelo.getItemNoPonto(pt);
                    if (item == null) {
                        preSelecao.removerPreSelecao();
                        // An empty tooltip is set whenever the pointer is over no item.
                        pagina.setToolTipText("");
                    } else {
                        // Pre-selection is only renewed when the item under the pointer changes,
                        // not on every move.
                        if (item != preSelecao.itemSelecionado()) {
                            preSelecao.preSelecionar(item);
                        }
                    }
                }
            }
        }
    }
    
    
    // EVENTOS DE AÇÃO
    
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // Entry 0 is the reference: it stays put and each loop below starts at 1, copying its
        // edge, centre or size onto the others.
        ItemSelecionavel item = (ItemSelecionavel)itens.get(0);
        Rectangle rec = item.getRetangulo();
        ItemSelecionavel tmp[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
        if (modelo != null) {
            // Z-order actions use only the reference item; the menu enables them only for a single
            // selection.
            if (o == jMIMoverTopo) modelo.moverParaTopo(item);
            else if (o == jMIMoverCima) modelo.moverParaCima(item);
            else if (o == jMIMoverBaixo) modelo.moverParaBaixo(item);
            else if (o == jMIMoverBase) modelo.moverParaBase(item);
            else if (o == jMIAlinharEsquerda) {
                for (int i=1; i < tmp.length; i++) {
                    Rectangle r = tmp[i].getRetangulo();
                    modelo.moverItem(tmp[i], new Rectangle2D.Float(rec.x, r.y, r.width, r.height));
                }
            } else if (o == jMIAlinharCentro) {
                for (int i=1; i < tmp.length; i++) {
                    Rectangle r = tmp[i].getRetangulo();
                    // Centring uses integer division; for example, reference x = 100 and width 200
                    // with an item 50 wide gives x = 100 + 150 / 2 = 175.
                    modelo.moverItem(tmp[i], new Rectangle2D.Float((rec.x + ((rec.width - r.width) / 2)), r.y, r.width, r.height));
                }
            } else if (o == jMIAlinharDireita) {
                for (int i=1; i < tmp.length; i++) {
                    Rectangle r = tmp[i].getRetangulo();
                    modelo.moverItem(tmp[i], new Rectangle2D.Float(((rec.x + rec.width) - r.width), r.y, r.width, r.height));
                }
            } else if (o == jMIAlinharTopo) {
                for (int i=1; i < tmp.length; i++) {
                    Rectangle r = tmp[i].getRetangulo();
                    modelo.moverItem(tmp[i], new Rectangle2D.Float(r.x, rec.y, r.width, r.height));
                }
            } else if (o == jMIAlinharMeio) {
                for (int i=1; i < tmp.length; i++) {
                    Rectangle r = tmp[i].getRetangulo();
                    modelo.moverItem(tmp[i], new Rectangle2D.Float(r.x, (rec.y + ((rec.height - r.height) / 2)), r.width, r.height));
                }
            } else if (o == jMIAlinharBase) {
                for (int i=1; i < tmp.length; i++) {
                    Rectangle r = tmp[i].getRetangulo();
                    modelo.moverItem(tmp[i], new Rectangle2D.Float(r.x, ((rec.y + rec.height) - r.height), r.width, r.height));
                }
            }
            else if (o == jMIDistHori) distribuirHorizontalmente();
            else if (o == jMIDistVert) distribuirVerticalmente();
            else if (o == jMIMesmaLargura) {
                for (int i=1; i < tmp.length; i++) {
                    Rectangle r = tmp[i].getRetangulo();
                    modelo.moverItem(tmp[i], new Rectangle2D.Float(r.x, r.y, rec.width, r.height));
                }
            } else if (o == jMIMesmaAltura) {
                for (int i=1; i < tmp.length; i++) {
                    Rectangle r = tmp[i].getRetangulo();
                    modelo.moverItem(tmp[i], new Rectangle2D.Float(r.x, r.y, r.width, rec.height));
                }
            } else if (o == jMIDuplicar) 
                duplicarItensSelecionados();
            else if (o == jMIRemover) 
                removerItensSelecionados();
        }
        
        // Font and colour are set on the items themselves, so these run even without a model.
        if (o == jMIMesmaFonte) {
            for (int i=1; i < tmp.length; i++) {
                tmp[i].setFonte(item.getFonte());
            }
        } else if (o == jMIMesmaCorDaFonte) {
            for (int i=1; i < tmp.length; i++) {
                tmp[i].setCorDaFonte(item.getCorDaFonte());
            }
        } 
        // Removal fires itemSelecionado on its own and is left out of dadosAlterados; every other
        // action reports a data change even when no item moved.
        if (o != jMIRemover)
            fireDadosAlterados();
        repintar();
    }
    
    
    
    // EVENTOS DE ALTERAÇÃO DO ESTADO
    
    /** Invoked when the target of the listener has changed its state. */
    public void stateChanged(ChangeEvent e) {
        // Each selected item has this object as its change listener, so any edit to a selected
        // item reaches listeners as dadosAlterados.
        fireDadosAlterados();
    }
    
    
    
    // MÉTODOS PRIVADOS
       
    public void selecionarPaths() {
        if (arvore != null && modelo != null) {
            ItemSelecionavel tmp[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
            // Writes itens into the tree selection in the same order, using the model to map each
            // item to its path.
            arvore.setSelectionPaths(modelo.getTreePath(tmp));
        }
    }
    
    
    private void selecionarItems() {
        if (arvore != null && arvore.getSelectionPaths() != null) {
            // The paths are read before removerSelecao, which clears the tree selection, and
            // selecionar rewrites the tree selection on every add, so this local copy is what the
            // loop works through.
            TreePath paths[] = arvore.getSelectionPaths();
            DefaultMutableTreeNode node;
            Object userObject;
            removerSelecao();
            for (int i=0; i < paths.length; i++) {
                node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
                userObject = node.getUserObject();
                // A node whose user object is an ItemInvalido is treated as a group: its children
                // are selected in its place and the node itself is not.
                if (userObject instanceof ItemInvalido) {
                    Enumeration e = node.children();
                    while (e.hasMoreElements()) {
                        selecionar(((DefaultMutableTreeNode)e.nextElement()).getUserObject());
                    }
                } else
                    selecionar(userObject);
            }
        }
    }
    
    
    private void duplicarItensSelecionados() {
        // Only runs when no page or Banda is selected.
        if (haSomenteItensDeBanda()) {
            ItemSelecionavel tmp[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
            removerSelecao();
            // Copies are created in the order the originals hold in the model, so the copies keep
            // their relative order.
            Arrays.sort(tmp, new Comparator() {
                public int compare(Object a, Object b) {
                    int na = modelo.getIndiceItem((ItemSelecionavel)a);
                    int nb = modelo.getIndiceItem((ItemSelecionavel)b);
                    return (na > nb ? 1 : (na < nb ? -1 : 0));
                }
            });

            for (int i=0; i < tmp.length; i++) {
                // Each copy is made at the origin, takes the original's attributes, joins the
                // selection with this object as its listener, and is then moved 10 right and 10
                // up, so an original at (50, 80) gets a copy at (60, 70).
                ItemSelecionavel item = modelo.instanciarItem(tmp[i].getClass(), new Point());
                if (item != null) {
                    Rectangle2D.Float rec = tmp[i].getRetangulo2D();
                    item.copiarAtributosDe(tmp[i]);
                    item.addChangeListener(this);
                    itens.add(item);
                    modelo.moverItem(item, new Rectangle2D.Float(rec.x + 10, rec.y - 10, rec.width, rec.height));
                }
            }
            // Copies are added to itens directly, so the tree sync and the selection event run
            // once here instead of once per copy.
            selecionarPaths();
            fireItemSelecionado();
        }
    }
    
    
    private void selecionar(Object item) {
        // Objects that are not ItemSelecionavel and items already selected are ignored, so the
        // list never holds duplicates.
        if ((item instanceof ItemSelecionavel) && (! itens.contains(item))) {
            ((ItemSelecionavel)item).addChangeListener(this);
            itens.add(item);
            selecionarPaths();
            fireItemSelecionado();
        }
    }
    
    
    private void removerSelecao(Object item) {
        if ((item instanceof ItemSelecionavel) && (itens.contains(item))) {
            ((ItemSelecionavel)item).removeChangeListener(this);
            // Mirrors selecionar: unregister the listener, drop the item, resync the tree and
            // notify listeners.
            itens.remove(item);
            selecionarPaths();
            fireItemSelecionado();
        }
    }
    
    
    private void removerSelecao() {
        ItemSelecionavel item;
        Iterator itr = itens.iterator();
        while (itr.hasNext()) {
            item = (ItemSelecionavel)itr.next();
            // Each item's listener is removed before the list is cleared so deselected items stop
            // reporting changes.
            item.removeChangeListener(this);
        }
        itens.clear();
        if (arvore != null)
            arvore.clearSelection();
        // Fires even when the selection was already empty.
        fireItemSelecionado();
    }
    
    
    private void distribuirHorizontalmente() {
        ItemSelecionavel c[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
        // Items are ordered left to right by x so gaps are measured between neighbours.
        Arrays.sort(c, new Comparator() {
            public int compare(Object a, Object b) {
                return (((ItemSelecionavel)a).getRetangulo().x < ((ItemSelecionavel)b).getRetangulo().x ? -1 : 
                       (((ItemSelecionavel)a).getRetangulo().x > ((ItemSelecionavel)b).getRetangulo().x ? 1 : 0));
            }
        });

        // w ends up as the average gap in integer division; for x = 0 (width 10), x = 30 (width
        // 10) and x = 100 (width 20), the gaps 20 and 60 sum to 80, divided by 2 gives 40.
        int w = 0;
        for (int i=1; i < c.length; i++) {
            w+= ((c[i].getRetangulo().x - c[i-1].getRetangulo().x) - c[i-1].getRetangulo().width);
        }
        w /= c.length - 1;
        // The first and last items stay fixed; each middle item is placed w after the right edge
        // of the item before it, so the middle item in the example moves to 0 + 10 + 40 = 50.
        for (int i=1; i < c.length - 1; i++) {
            Rectangle2D.Float tmp = c[i - 1].getRetangulo2D();
            Rectangle2D.Float rec = c[i].getRetangulo2D();
            modelo.moverItem(c[i], new Rectangle2D.Float(tmp.x + tmp.width + w, rec.y, rec.width, rec.height));
        }   
    }
    
    
    private void distribuirVerticalmente() {
        ItemSelecionavel c[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
        // Same scheme as distribuirHorizontalmente, ordered by y and using heights.
        Arrays.sort(c, new Comparator() {
            public int compare(Object a, Object b) {
                return (((ItemSelecionavel)a).getRetangulo().y < ((ItemSelecionavel)b).getRetangulo().y ? -1 : 
                       (((ItemSelecionavel)a).getRetangulo().y > ((ItemSelecionavel)b).getRetangulo().y ? 1 : 0));
            }
        });

        int h = 0;
        for (int i=1; i < c.length; i++) {
            h+= ((c[i].getRetangulo().y - c[i-1].getRetangulo().y) - c[i-1].getRetangulo().height);
        }
        h /= c.length - 1;
        for (int i=1; i < c.length - 1; i++) {
            Rectangle2D.Float tmp = c[i - 1].getRetangulo2D();
            Rectangle2D.Float rec = c[i].getRetangulo2D();
            modelo.moverItem(c[i], new Rectangle2D.Float(rec.x, tmp.y + tmp.height + h, rec.width, rec.height));
        }   
    }
    
    
    private boolean validarPontoEmCaixaDeSelecao(Point pt) {
        Rectangle caixas[][] = getCaixasDeSelecao();
        // Handles only react when exactly one item other than the page is selected.
        if (caixas.length == 1 && itens.get(0) != pagina) {
            int indice = ScreenUtil.indiceRetanguloContemPonto(caixas[0], pt);
            // A Banda only accepts the top and bottom handles, so bands can only be resized
            // vertically.
            if (itens.get(0) instanceof Banda) {
                if (indice == 0)
                    pagina.setCursor(Constantes.REDIMENSIONA_NORTE);
                else if (indice == 1)
                    pagina.setCursor(Constantes.REDIMENSIONA_SUL);
                return (indice == 0) || (indice == 1);
            } else {
                // For other items, handle indices 0 to 7 map to the eight resize cursors; a hit
                // sets the cursor and returns true.
                if (indice > -1) {
                    switch (indice) {
                        case 0: pagina.setCursor(Constantes.REDIMENSIONA_NORTE); break;
                        case 1: pagina.setCursor(Constantes.REDIMENSIONA_SUL); break;
                        case 2: pagina.setCursor(Constantes.REDIMENSIONA_LESTE); break;
                        case 3: pagina.setCursor(Constantes.REDIMENSIONA_OESTE); break;
                        case 4: pagina.setCursor(Constantes.REDIMENSIONA_NORDESTE); break;
                        case 5: pagina.setCursor(Constantes.REDIMENSIONA_NOROESTE); break;
                        case 6: pagina.setCursor(Constantes.REDIMENSIONA_SUDESTE); break;
                        case 7: pagina.setCursor(Constantes.REDIMENSIONA_SUDOESTE); break;
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    
    private boolean validarPontoEmItemSelecionado(MouseEvent e) {
        Point pt = getPontoRelativo(e.getPoint());
        ItemSelecionavel item = modelo.getItemNoPonto(pt);
        // The move cursor appears only over a selected item that is not the page.
        if (item != null && itens.contains(item) && item != pagina) {
            boolean flag = false;
            for (Iterator itr = itens.iterator(); itr.hasNext();) {
                Object o = itr.next();
                if (o == pagina || o instanceof Banda) {
                    flag = true;
                    break;
                }
            }
            // A single selection can always be moved, even a Banda; a group cannot be moved if it
            // holds the page or a Banda; shift turns this off so shift-click can deselect.
            if ((itens.size() == 1 || (! flag)) && (! e.isShiftDown())) {
                pagina.setCursor(Constantes.ARRASTE);
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * One handle array per item in itens order, so index 0 belongs to the reference item.
     */
    private Rectangle[][] getCaixasDeSelecao() {
        ArrayList caixas = new ArrayList();
        if (itens.size() > 0) {
            for (Iterator itr = itens.iterator(); itr.hasNext();) {
                ItemSelecionavel item = (ItemSelecionavel)itr.next();
                caixas.add(ScreenUtil.getCaixasDeSelecao(ScreenUtil.getRetanguloDeSelecao(item.getRetangulo())));
            }
        }
        return (Rectangle[][])caixas.toArray(new Rectangle[caixas.size()][]);
    }
    
    
    /**
     * The order matches itens, which redimensionar and mouseReleased use to pair rectangles with
     * items.
     */
    private Rectangle2D.Float[] getRetanguloItensSelecionados() {
        ArrayList array = new ArrayList();
        if (itens.size() > 0) {
            for (Iterator itr = itens.iterator(); itr.hasNext();) {
                ItemSelecionavel item = (ItemSelecionavel)itr.next();
                array.add(item.getRetangulo2D());
            }
        }
        return (Rectangle2D.Float[])array.toArray(new Rectangle2D.Float[array.size()]);
    }
    
    
    private boolean cursorDeArraste(Cursor cursor) {
        // Cursors are compared by reference with the shared instances in Constantes.
        return (cursor == Constantes.ARRASTE)   || (cursor == Constantes.REDIMENSIONA_NORTE)  ||
               (cursor == Constantes.REDIMENSIONA_SUL)  || (cursor == Constantes.REDIMENSIONA_LESTE)  ||
               (cursor == Constantes.REDIMENSIONA_OESTE) || (cursor == Constantes.REDIMENSIONA_NORDESTE) ||
               (cursor == Constantes.REDIMENSIONA_NOROESTE)  || (cursor == Constantes.REDIMENSIONA_SUDESTE) ||
               (cursor == Constantes.REDIMENSIONA_SUDOESTE);
    }
    
    
    private boolean possivelCursorLinhaGuia(Cursor cursor) {
        // These are the cursors mouseMoved sets over guide lines, which is how mousePressed
        // decides to look for a line.
        return cursor == Constantes.REDIMENSIONA_NORTE || cursor == Constantes.REDIMENSIONA_LESTE;
    }
    
    
    private void redimensionar(int xOffset, int yOffset, int widthOffset, int heightOffset) {
        // Lengths only match between a press and its release, so a drag without a fresh snapshot
        // does nothing.
        if (retangulos[0].length == retangulos[1].length) {
            for (int i=0; i < retangulos[0].length; i++) {
                Rectangle2D.Float tmp = retangulos[1][i];
                // Each preview is the snapshot plus the offsets; a Banda keeps its x so it can
                // only move or resize vertically.
                retangulos[1][i] = new Rectangle2D.Float((itens.get(i) instanceof Banda) ? retangulos[0][i].x : retangulos[0][i].x + xOffset, 
                                                      retangulos[0][i].y + yOffset, 
                                                      retangulos[0][i].width + widthOffset, 
                                                      retangulos[0][i].height + heightOffset);
                // A pure move snaps the corner to guide lines; a resize instead flips any negative
                // size through validar.
                if (widthOffset == 0 && heightOffset == 0)
                    retangulos[1][i] = grudarRetangulo(retangulos[1][i]);
                else
                    retangulos[1][i] = validar(retangulos[1][i]);
                // The old and the new area are repainted with a small margin, scaled to screen
                // pixels by the zoom.
                pagina.repaint(multZoom(tmp.x - 5), multZoom(tmp.y - 5), multZoom(tmp.width + 10), multZoom(tmp.height + 10));
                pagina.repaint(multZoom(retangulos[1][i].x - 5), multZoom(retangulos[1][i].y), multZoom(retangulos[1][i].width + 10), multZoom(retangulos[1][i].height + 10));
            }
        }
    }
    
    
    // Multiplica os valores pelo zoom para simular o arraste em tela
    private int multZoom(float i) {
    	// Converts page units to screen pixels, truncating; it is the inverse of getPontoRelativo.
    	return (int)(i * pagina.getZoom());
    }
    
    
    private Rectangle2D.Float validar(Rectangle2D.Float rec) {
        // A negative size appears when an edge is dragged past the opposite one; for example, x =
        // 50 with width -20 becomes x = 30 with width 20.
        if (rec.width < 0 || rec.height < 0) {
            float x = rec.x, y = rec.y, w = rec.width, h = rec.height;
           
            if (w < 0) {
                x+= w;
                w = Math.abs(w);
            }
            if (h < 0) {
                y+= h;
                h = Math.abs(h);
            }
            return new Rectangle2D.Float(x, y, w, h);
        }
        return rec;
    }

    
    private JMenuItem novoMenuItem(String titulo) {
        JMenuItem item = new JMenuItem(titulo);
        // Each item is added to the menu in call order and sends its clicks to actionPerformed.
        popupMenu.add(item);
        item.addActionListener(this);
        return item;
    }
    
    
    private void habilitarDesabilitarPopupMenu() {
        boolean maisDeUm = itens.size() > 1;
        // True when the selection holds neither the page nor any Banda.
        boolean itemBanda = haSomenteItensDeBanda();
        
        // Z-order needs one such item; alignment, distribution and same size, font and colour need
        // more than one; duplication needs at least one; removal is blocked whenever the page is
        // selected.
        jMIMoverTopo.setEnabled(itemBanda && (! maisDeUm));
        jMIMoverCima.setEnabled(itemBanda && (! maisDeUm));
        jMIMoverBaixo.setEnabled(itemBanda && (! maisDeUm));
        jMIMoverBase.setEnabled(itemBanda && (! maisDeUm));
        jMIAlinharEsquerda.setEnabled(itemBanda && maisDeUm);
        jMIAlinharCentro.setEnabled(itemBanda && maisDeUm);
        jMIAlinharDireita.setEnabled(itemBanda && maisDeUm);
        jMIAlinharTopo.setEnabled(itemBanda && maisDeUm);
        jMIAlinharMeio.setEnabled(itemBanda && maisDeUm);
        jMIAlinharBase.setEnabled(itemBanda && maisDeUm);
        jMIDistHori.setEnabled(itemBanda && maisDeUm);
        jMIDistVert.setEnabled(itemBanda && maisDeUm);
        jMIMesmaLargura.setEnabled(itemBanda && maisDeUm);
        jMIMesmaAltura.setEnabled(itemBanda && maisDeUm);
        jMIMesmaFonte.setEnabled(itemBanda && maisDeUm);
        jMIMesmaCorDaFonte.setEnabled(itemBanda && maisDeUm);
        jMIDuplicar.setEnabled(itemBanda);
        jMIRemover.setEnabled(! itens.contains(pagina));
    }
    
    
    private boolean haSomenteItensDeBanda() {
        Iterator itr = itens.iterator();
        while (itr.hasNext()) {
            Object o = itr.next();
            // Returns false on the first page or Banda found; an empty selection gives true.
            if (o == pagina || o instanceof Banda) return false;
        }
        return true;
    }
    
    
    private void deslocarVerticalmente(int unidades) {
        // Moves every selected item by the given units when no page or Banda is selected;
        // listeners are notified only when something moved.
        if (haSomenteItensDeBanda() && modelo != null) {
            ItemSelecionavel tmp[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
            for (int i=0; i < tmp.length; i++) {
                Rectangle2D.Float r = tmp[i].getRetangulo2D();
                modelo.moverItem(tmp[i], new Rectangle2D.Float(r.x, r.y + unidades, r.width, r.height));
            }
            fireDadosAlterados();
        }
    }
    
    
    private void deslocarHorizontalmente(int unidades) {
        // Horizontal counterpart of deslocarVerticalmente.
        if (haSomenteItensDeBanda() && modelo != null) {
            ItemSelecionavel tmp[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
            for (int i=0; i < tmp.length; i++) {
                Rectangle2D.Float r = tmp[i].getRetangulo2D();
                modelo.moverItem(tmp[i], new Rectangle2D.Float(r.x + unidades, r.y, r.width, r.height));
            }
            fireDadosAlterados();
        }
    }
    
    
    private void redimensionarLargura(int unidades) {
        // Unlike the moves, bands may be resized here; only a selection containing the page is
        // refused.
        if (pagina != null && (! itens.contains(pagina)) && modelo != null) {
            ItemSelecionavel tmp[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
            for (int i=0; i < tmp.length; i++) {
                Rectangle2D.Float r = tmp[i].getRetangulo2D();
                modelo.moverItem(tmp[i], new Rectangle2D.Float(r.x, r.y, r.width + unidades, r.height));
            }
            fireDadosAlterados();
        }
    }
    
    
    private void redimensionarAltura(int unidades) {
        // Height counterpart of redimensionarLargura.
        if (pagina != null && (! itens.contains(pagina)) && modelo != null) {
            ItemSelecionavel tmp[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
            for (int i=0; i < tmp.length; i++) {
                Rectangle2D.Float r = tmp[i].getRetangulo2D();
                modelo.moverItem(tmp[i], new Rectangle2D.Float(r.x, r.y, r.width, r.height + unidades));
            }
            fireDadosAlterados();
        }
    }
    
    
    private void removerItensSelecionados() {
        if (modelo != null) {
            // A copy is iterated because itens is changed inside the loop.
            ItemSelecionavel tmp[] = (ItemSelecionavel[])itens.toArray(new ItemSelecionavel[itens.size()]);
            for (int i=0; i < tmp.length; i++) {
                // The page is never removed, and each Banda needs confirmation, with a dialog
                // result of YES_OPTION. Entries that are not removed stay selected.
                if (tmp[i] != pagina && 
                    ( (! (tmp[i] instanceof Banda)) || 
                      Funcoes.mensagem(null, "Deseja remover a banda "+ ((Banda)tmp[i]).getNome()+"?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
                    modelo.removerItem(tmp[i]);
                    itens.remove(tmp[i]);
                }
            }
            // Runs even when every removal was declined, and listeners are told the selection may
            // have changed.
            modelo.atualizarRetangulos(); 
            fireItemSelecionado();
        }
    }
    
    
    private Rectangle2D.Float grudarRetangulo(Rectangle2D.Float rec) {
        float x = rec.x, y = rec.y;
        if (pagina != null) {
            // Snap distance: a top edge within 5 units of a horizontal line moves onto it, so y =
            // 103 near a line at 100 becomes 100; when several lines are in range, the last one in
            // the array wins.
            int ima = 5;
            int pos[] = pagina.getPosicaoLinhasHorizontais();
            for (int i=0; i < pos.length; i++) {
                if (rec.y >= (pos[i] - ima) && rec.y <= (pos[i] + ima))
                    y = pos[i];
            }
            pos = pagina.getPosicaoLinhasVerticais();
            for (int i=0; i < pos.length; i++) {
                if (rec.x >= (pos[i] - ima) && rec.x <= (pos[i] + ima))
                    x = pos[i];
            }
        }
        // Only the corner position snaps; the size is kept.
        return new Rectangle2D.Float(x, y, rec.width, rec.height);
    }
    
    
    private void definirTeclas() {
        if (pagina != null) {
            // Each key is placed in all three input maps so it works when the page has focus,
            // contains focus, or anywhere in its window.
            ActionMap mapaAcao = pagina.getActionMap();
            InputMap mapaUm = pagina.getInputMap(JComponent.WHEN_FOCUSED);
            InputMap mapaDois = pagina.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            InputMap mapaTres = pagina.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
            KeyStroke f2 = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
            KeyStroke ctrlD = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK);
            KeyStroke cima = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
            KeyStroke baixo = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
            KeyStroke direita = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
            KeyStroke esquerda = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
            KeyStroke ctrlCima = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK);
            KeyStroke ctrlBaixo = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK);
            KeyStroke ctrlDireita = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK);
            KeyStroke ctrlEsquerda = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK);
            KeyStroke shiftCima = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK);
            KeyStroke shiftBaixo = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK);
            KeyStroke shiftDireita = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK);
            KeyStroke shiftEsquerda = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK);
            KeyStroke ctrlShiftCima = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
            KeyStroke ctrlShiftBaixo = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
            KeyStroke ctrlShiftDireita = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
            KeyStroke ctrlShiftEsquerda = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);

            // Delete removes the selected items, with the same Banda confirmation as the menu.
            Action acaoDelete = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    removerItensSelecionados();
                    repintar();
                }
            };
            
            Action acaoF2 = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (itens.size() == 1) {
                    }
                }
            };
            
            Action acaoCtrlD = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    duplicarItensSelecionados();
                    repintar();
                }
            };
            
            // One action serves each direction; it inspects the modifiers, so shift resizes by 1,
            // ctrl moves by 1 and ctrl+shift moves by 10, while a plain arrow only repaints. The
            // sum of the two masks equals their bitwise OR because they are separate bits.
            Action acaoCima = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    switch (e.getModifiers()) {
                        case InputEvent.SHIFT_MASK:   redimensionarAltura(-1); break;
                        case InputEvent.CTRL_MASK:    deslocarVerticalmente(-1); break;
                        case InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK: deslocarVerticalmente(-10); break;
                    }
                    repintar();
                }
            };
            
            Action acaoBaixo = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    switch (e.getModifiers()) {
                        case InputEvent.SHIFT_MASK:   redimensionarAltura(1); break;
                        case InputEvent.CTRL_MASK:    deslocarVerticalmente(1); break;
                        case InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK: deslocarVerticalmente(10); break;
                    }
                    repintar();
                }
            };
            
            Action acaoDireita = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    switch (e.getModifiers()) {
                        case InputEvent.SHIFT_MASK:   redimensionarLargura(1); break;
                        case InputEvent.CTRL_MASK:    deslocarHorizontalmente(1); break;
                        case InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK: deslocarHorizontalmente(10); break;
                    }
                    repintar();
                }
            };
            
            Action acaoEsquerda = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    switch (e.getModifiers()) {
                        case InputEvent.SHIFT_MASK:   redimensionarLargura(-1); break;
                        case InputEvent.CTRL_MASK:    deslocarHorizontalmente(-1); break;
                        case InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK: deslocarHorizontalmente(-10); break;
                    }
                    repintar();
                }
            };
            
            mapaUm.put(delete, "delete");
            mapaDois.put(delete, "delete");
            mapaTres.put(delete, "delete");
            mapaUm.put(f2, "f2");
            mapaDois.put(f2, "f2");
            mapaTres.put(f2, "f2");
            mapaUm.put(ctrlD, "ctrl+D");
            mapaDois.put(ctrlD, "ctrl+D");
            mapaTres.put(ctrlD, "ctrl+D");
            mapaUm.put(cima, "cima");
            mapaDois.put(cima, "cima");
            mapaTres.put(cima, "cima");
            mapaUm.put(shiftCima, "cima");
            mapaDois.put(shiftCima, "cima");
            mapaTres.put(shiftCima, "cima");
            mapaUm.put(ctrlCima, "cima");
            mapaDois.put(ctrlCima, "cima");
            mapaTres.put(ctrlCima, "cima");
            mapaUm.put(ctrlShiftCima, "cima");
            mapaDois.put(ctrlShiftCima, "cima");
            mapaTres.put(ctrlShiftCima, "cima");
            mapaUm.put(baixo, "baixo");
            mapaDois.put(baixo, "baixo");
            mapaTres.put(baixo, "baixo");
            mapaUm.put(shiftBaixo, "baixo");
            mapaDois.put(shiftBaixo, "baixo");
            mapaTres.put(shiftBaixo, "baixo");
            mapaUm.put(ctrlBaixo, "baixo");
            mapaDois.put(ctrlBaixo, "baixo");
            mapaTres.put(ctrlBaixo, "baixo");
            mapaUm.put(ctrlShiftBaixo, "baixo");
            mapaDois.put(ctrlShiftBaixo, "baixo");
            mapaTres.put(ctrlShiftBaixo, "baixo");
            mapaUm.put(direita, "direita");
            mapaDois.put(direita, "direita");
            mapaTres.put(direita, "direita");
            mapaUm.put(shiftDireita, "direita");
            mapaDois.put(shiftDireita, "direita");
            mapaTres.put(shiftDireita, "direita");
            mapaUm.put(ctrlDireita, "direita");
            mapaDois.put(ctrlDireita, "direita");
            mapaTres.put(ctrlDireita, "direita");
            mapaUm.put(ctrlShiftDireita, "direita");
            mapaDois.put(ctrlShiftDireita, "direita");
            mapaTres.put(ctrlShiftDireita, "direita");
            mapaUm.put(esquerda, "esquerda");
            mapaDois.put(esquerda, "esquerda");
            mapaTres.put(esquerda, "esquerda");
            mapaUm.put(shiftEsquerda, "esquerda");
            mapaDois.put(shiftEsquerda, "esquerda");
            mapaTres.put(shiftEsquerda, "esquerda");
            mapaUm.put(ctrlEsquerda, "esquerda");
            mapaDois.put(ctrlEsquerda, "esquerda");
            mapaTres.put(ctrlEsquerda, "esquerda");
            mapaUm.put(ctrlShiftEsquerda, "esquerda");
            mapaDois.put(ctrlShiftEsquerda, "esquerda");
            mapaTres.put(ctrlShiftEsquerda, "esquerda");
            mapaAcao.put("delete", acaoDelete);
            mapaAcao.put("f2", acaoF2);
            mapaAcao.put("ctrl+D", acaoCtrlD);
            mapaAcao.put("cima", acaoCima);
            mapaAcao.put("baixo", acaoBaixo);
            mapaAcao.put("direita", acaoDireita);
            mapaAcao.put("esquerda", acaoEsquerda);
         }
    }
    
    
    // EVENTOS
    
    private void fireItemSelecionado() {
        Object tmp[] = ouvintes.getListenerList();
        // The listener array alternates class and listener, so the loop steps by 2 and reads the
        // listener one slot after its class.
        for (int i=0; i <= tmp.length - 2; i+=2) {
            if (tmp[i] == SelecaoListener.class) {
                ((SelecaoListener)tmp[i+1]).itemSelecionado(new ChangeEvent(this));
            }
        }
    }
    
    
    private void fireDadosAlterados() {
        Object tmp[] = ouvintes.getListenerList();
        // Same pair walk as fireItemSelecionado, calling dadosAlterados on each listener.
        for (int i=0; i <= tmp.length - 2; i+=2) {
            if (tmp[i] == SelecaoListener.class) {
                ((SelecaoListener)tmp[i+1]).dadosAlterados(new ChangeEvent(this));
            }
        }
    }
    
    
    private void repintar() {
        // Repaints the whole page, unlike the partial repaints done during a drag.
        if (pagina != null)
            pagina.repaint();
    }
    
    
    private Point getPontoRelativo(Point pt) {
        double zoom = pagina.getZoom();
        // Divides by the zoom and truncates; at zoom 2, the screen point (101, 50) becomes (50,
        // 25).
        return new Point((int)(pt.x / zoom), (int)(pt.y / zoom));
    }
}
