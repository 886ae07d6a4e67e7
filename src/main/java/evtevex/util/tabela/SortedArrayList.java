package evtevex.util.tabela;

import java.util.ArrayList;
import java.util.Comparator;

public class SortedArrayList extends ArrayList
{
    Comparator comp;

    public SortedArrayList(Comparator c)
    {
        super();
        comp = c;
    }

    // insere objecto no array e ordena por coluna
    public void addSorted(Object[] object, int col)
    {
        // se não estiver nos dados ainda
        if (!this.contains(object))
        {
            // adiciona antes do primeiro item que seja maior por este índice
            for (int i = 0; i < this.size(); i++)
            {
                // Ties go before the first equal row, so a new row lands ahead of rows with the
                // same key. contains compares arrays by identity, so an equal copy is still added.
                if (comp.compare(object[col], ((Object[]) get(i))[col]) <= 0)
                {
                    this.add(i, object);
                    object = null;
                    break;
                }
            }

            // Still non-null means no row compared greater or equal, so it goes at the end.
            if (object != null)
            {
                super.add(object);
            }
        }
    }
}
