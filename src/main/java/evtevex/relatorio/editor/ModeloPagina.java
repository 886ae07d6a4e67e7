/*
 * Contract between the page editor and its model of bands and items: hit tests, moving, creating
 * and removing items, ordering items among siblings, recomputing the layout, painting, and mapping
 * items to tree paths.
 */
package evtevex.relatorio.editor;

import evtevex.relatorio.editor.item.ItemSelecionavel;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public interface ModeloPagina {
    public void addChangeListener(ChangeListener l);

    public void removeChangeListener(ChangeListener l);

    public ItemSelecionavel getItemNoPonto(Point ponto);

    public ItemSelecionavel getBandaNoPonto(Point ponto);

    public void moverItem(ItemSelecionavel item, Rectangle2D.Float retangulo);

    public ItemSelecionavel instanciarItem(Class tipo, Point ponto);

    public ItemSelecionavel[] getBandas();

    public ItemSelecionavel[] getItensBanda(ItemSelecionavel banda);

    public TreePath[] getTreePath(ItemSelecionavel[] itens);

    public void atualizarRetangulos();

    /**
     * In ModeloArvore these four calls change an item's place among its siblings, which sets the
     * order in which repintar draws it.
     */
    public void moverParaTopo(ItemSelecionavel item);

    public void moverParaCima(ItemSelecionavel item);

    public void moverParaBaixo(ItemSelecionavel item);

    public void moverParaBase(ItemSelecionavel item);

    public int getIndiceItem(ItemSelecionavel item);

    public void removerItem(ItemSelecionavel item);

    public void repintar(Graphics g);

    public void revalidarItens();

    public boolean vazio();
}
