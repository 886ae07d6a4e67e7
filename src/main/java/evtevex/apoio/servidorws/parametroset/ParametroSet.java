package evtevex.apoio.servidorws.parametroset;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conjunto de parâmetros por nome trocado entre o WSCliente e o servidor webservice do Evtevex
 * Apoio. Os valores podem ser textos, números, datas, outros conjuntos e listas. Um nome ausente
 * devolve null nos métodos get.
 */
public class ParametroSet {

  private Map<String, Object> valores = new LinkedHashMap<String, Object>();

  Map<String, Object> getValores() {
    return valores;
  }

  /**
   * True quando o parâmetro não existe ou foi gravado com valor nulo.
   */
  public boolean isNull(String nome) {
    return valores.get(nome) == null;
  }

  public void setString(String nome, String valor) {
    valores.put(nome, valor);
  }

  public String getString(String nome) {
    Object valor = valores.get(nome);
    return valor == null ? null : valor.toString();
  }

  public void setInt(String nome, Integer valor) {
    valores.put(nome, valor);
  }

  public Integer getInt(String nome) {
    return (Integer) valores.get(nome);
  }

  public void setLong(String nome, Long valor) {
    valores.put(nome, valor);
  }

  public Long getLong(String nome) {
    return (Long) valores.get(nome);
  }

  public void setFloat(String nome, Float valor) {
    valores.put(nome, valor);
  }

  public Float getFloat(String nome) {
    return (Float) valores.get(nome);
  }

  public void setDouble(String nome, Double valor) {
    valores.put(nome, valor);
  }

  public Double getDouble(String nome) {
    return (Double) valores.get(nome);
  }

  public void setBoolean(String nome, Boolean valor) {
    valores.put(nome, valor);
  }

  public Boolean getBoolean(String nome) {
    return (Boolean) valores.get(nome);
  }

  /**
   * Guarda uma cópia da data (java.sql.Date e Timestamp viram java.util.Date).
   */
  public void setDate(String nome, Date valor) {
    valores.put(nome, valor == null ? null : new Date(valor.getTime()));
  }

  public Date getDate(String nome) {
    return (Date) valores.get(nome);
  }

  public void setParametroSet(String nome, ParametroSet valor) {
    valores.put(nome, valor);
  }

  public ParametroSet getParametroSet(String nome) {
    return (ParametroSet) valores.get(nome);
  }

  public void setList(String nome, List<String> valor) {
    valores.put(nome, valor == null ? null : new Lista(valor, false));
  }

  @SuppressWarnings("unchecked")
  public List<String> getList(String nome) {
    Lista lista = (Lista) valores.get(nome);
    return lista == null ? null : (List<String>) lista.itens;
  }

  public void setListParam(String nome, List<ParametroSet> valor) {
    valores.put(nome, valor == null ? null : new Lista(valor, true));
  }

  @SuppressWarnings("unchecked")
  public List<ParametroSet> getListParam(String nome) {
    Lista lista = (Lista) valores.get(nome);
    return lista == null ? null : (List<ParametroSet>) lista.itens;
  }

  @Override
  public String toString() {
    return valores.toString();
  }

  /**
   * Lista guardada no conjunto (a própria lista do chamador), com o tipo dos itens.
   */
  static class Lista {
    final List<?> itens;
    final boolean deParametros;

    Lista(List<?> itens, boolean deParametros) {
      this.itens = itens;
      this.deParametros = deParametros;
    }

    @Override
    public String toString() {
      return itens.toString();
    }
  }
}
