package evtevex.laboratorio.util.parsers.atitude;

/**
 * Recipiente do Evtevex oferecido na associação com os materiais do Lab. Atitude: código e
 * descrição. O texto na lista é "código - descrição".
 */
class Item {

  final String codigo;

  final String descricao;

  Item(String codigo, String descricao) {
    this.codigo = codigo;
    this.descricao = descricao;
  }

  @Override
  public String toString() {
    return codigo + " - " + descricao;
  }
}
