package evtevex.relatorio.gerador;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*************************************************************************
 * Utilizado para gerenciar o escopo das bandas no relatório             *
 * controlando assim, as variaveis dos campos.                           *
 *                                                                       *
 *************************************************************************/
public class Escopo implements Serializable {

  /**
   * Rows of field values added directly or passed up from closed child scopes.
   */
  private List<Map<String, Object>> lista = new ArrayList<>();
  /**
   * Names are always stored in lower case. A null name or null value is never stored.
   */
  private Map<String, Object> variaveis = new HashMap<>();
  private Escopo pai = null;

  private Escopo(Escopo pai) {
    this();
    this.pai = pai;
  }

  public Escopo() {
  }

  /**
   * Adiciona uma nova variavel ao escopo atual.
   * @param nome Nome da variavel.
   * @param valor Valor da variavel.
   */
  public void addVariavel(String nome, Object valor) {
    if (nome != null && valor != null) {
      // Names are case-insensitive: "Total" and "TOTAL" are the same variable.
      nome = nome.toLowerCase();
      if (variaveis.containsKey(nome)) {
        variaveis.remove(nome);

      }
      variaveis.put(nome, valor);
    }
  }

  /**
   * Remove uma variavel do escopo atual.
   *
   * @param nome Nome da variavel.
   */
  public void removeVariavel(String nome) {
    // Os nomes são armazenados em minúsculas por addVariavel
    if (nome != null) {
      nome = nome.toLowerCase();
    }
    if (variaveis.containsKey(nome)) {
      variaveis.remove(nome);
    }
  }

  /**
   * Cria um novo escopo, filho do escopo atual.
   * @return novo escopo.
   */
  public Escopo abrirEscopo() {
    return new Escopo(this);
  }

  /**
   * Fecha este escopo, repassando todas as suas tabelas (inclusive as variaveis)
   * para o escopo pai.
   * @return escopo pai.
   */
  public Escopo fecharEscopo() {
    // The parent receives this scope's rows plus one row holding a snapshot of all visible
    // variables. Those variables do not become variables of the parent. Closing the root adds
    // nothing and returns null.
    if (pai != null) {
      for (Map<String, Object> tab : getTabelas()) {
        pai.addTabela(tab);
      }
    }
    return pai;
  }

  /**
   * Limpa todas os hash adicionados ao escopo.
   */
  public void limpar() {
    lista.clear();
  }

  /**
   * Adiciona uma nova linha (hash de campo e valor) ao escopo atual.
   * @param tabela Hash de campo e valor.
   */
  public void addTabela(Map<String, Object> tabela) {
    lista.add(tabela);
  }

  /**
   * Obtem a lista de todos os hash com campos e valores adicionados no escopo.
   * @return lista de hash de campos e valores.
   */
  public List<Map<String, Object>> getTabelas() {
    List<Map<String, Object>> tabs = new ArrayList<>();
    tabs.addAll(lista);
    // The last element is always the merged variables map. The result is never empty, and sums
    // over it also see variable values.
    tabs.add(getVariaveis());
    return tabs;
  }

  /**
   * Obtem a lista de valores para um determinado campo.
   * @param nomeCampo nome do campo.
   * @return lista de valores.
   */
  public List getValores(String nomeCampo) {
    List valores = new ArrayList();
    for (Map<String, Object> tab : getTabelas()) {
      // The field name is matched as given, with no lowercasing.
      if (tab.containsKey(nomeCampo)) {
        valores.add(tab.get(nomeCampo));
      }
    }
    return valores;
  }

  /**
   * Obtem todas as variaveis cadastradas no escopo atual e nos escopos pais.
   * @return Todas as variaveis cadastradas no escopo atual e nos escopos pais.
   */
  public Map<String, Object> getVariaveis() {
    Map<String, Object> tmp = new HashMap<>();
    Escopo parent = this;
    while (parent != null) {
      // The walk starts at this scope and moves outward, and a name already taken is kept. So on
      // a name clash, the value from the innermost scope wins.
      for (String chave : parent.variaveis.keySet()) {
        tmp.putIfAbsent(chave, parent.variaveis.get(chave));
      }
      parent = parent.pai;
    }
    return tmp;
  }
}
