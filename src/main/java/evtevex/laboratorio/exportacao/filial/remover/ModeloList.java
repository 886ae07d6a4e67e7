/*
 * Swing list model over FiltroExportaFilial items, kept sorted by title ignoring case and accents,
 * with equal items added only once.
 */
package evtevex.laboratorio.exportacao.filial.remover;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;

class ModeloList extends AbstractListModel
{

    ArrayList<FiltroExportaFilial> itens = new ArrayList<FiltroExportaFilial>();

    @Override
    public int getSize()
    {
        return itens.size();
    }

    @Override
    public Object getElementAt(int index)
    {
        // Returns null for a negative index or an empty list.
        return index > -1 && itens.size() > 0 ? itens.get(index) : null;
    }

    public void addElement(FiltroExportaFilial item)
    {
        if (!itens.contains(item))
        {
            itens.add(item);
            // The whole list is resorted on every add, and a null on either side compares as
            // equal.
            Collections.sort(itens, new Comparator<FiltroExportaFilial>()
            {

                @Override
                public int compare(FiltroExportaFilial o1, FiltroExportaFilial o2)
                {
                    return o1 != null && o2 != null ? StringUtil.removerAcentos(o1.getTituloFiltro().toLowerCase()).compareTo(StringUtil.removerAcentos(o2.getTituloFiltro().toLowerCase())) : 0;
                }
            });
            // Notifies listeners that every row may have changed, since sorting can move any item.
            fireContentsChanged(this, 0, itens.size() - 1);
        }
    }

    public ArrayList<FiltroExportaFilial> getItens()
    {
        return itens;
    }

    public void removeAllItens()
    {
        itens.clear();
        fireContentsChanged(this, 0, itens.size() - 1);
    }

    public void removeItem(int index)
    {
        // An index at or past the end is ignored. A negative one reaches ArrayList.remove, which
        // throws.
        if (itens.size() > index)
        {
            itens.remove(index);
            fireContentsChanged(this, 0, index);
        }
    }

    /**
     * Returns the position of the first item whose title equals the text ignoring case, or -1.
     * Unlike sorting, accents are not ignored here.
     */
    public int localizar(String titulo)
    {
        int i = -1;
        for (FiltroExportaFilial f : itens)
        {
            i++;
            if (f.getTituloFiltro().equalsIgnoreCase(titulo))
            {
                return i;
            }
        }
        return -1;
    }
}
