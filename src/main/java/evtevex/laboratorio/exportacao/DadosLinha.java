package evtevex.laboratorio.exportacao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// Classe que contem os dados da linha/requisicao

class DadosLinha {

  // Lista de objetos 'Dados'

  public ArrayList<Dados> lista = null;

  public DadosLinha() {
    lista = new ArrayList<Dados>();
  }

  // Adiciona novo 'CampoResultado' a lista e ordena a lista pela
  // posicao do campo

  public void add(CampoResultado campo, Object valor) {
    // Re-sorts the whole list on every insert, so it is always ordered by posicao. The sort is
    // stable, so equal positions keep insertion order. posicao must not be null.
    lista.add(new Dados(campo, valor));
    Collections.sort(lista, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        CampoResultado res1 = ((Dados) o1).campo;
        CampoResultado res2 = ((Dados) o2).campo;
        return res1.posicao.compareTo(res2.posicao);
      }
    });
  }
}
