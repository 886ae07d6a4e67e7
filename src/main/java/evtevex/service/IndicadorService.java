/*
 * Exposes three integer values read by IndicadorDao for the default branch. Every inherited CRUD
 * and search operation is an empty stub that writes nothing or returns null.
 */
package evtevex.service;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.IndicadorDao;
import evtevex.model.vo.AbstractThreadVO;

import java.util.Set;

public class IndicadorService extends AbstractThreadService {
  /**
   * Separate from the inherited protected dao, which this class never sets, so the inherited
   * voToBean throws here.
   */
  private IndicadorDao dao = new IndicadorDao();
  
  public IndicadorService() { }
  
  public void insert(AbstractThreadBean object,Object param, String par, String par2) throws Exception { }
  
  public void update(AbstractThreadBean object,Object param, String par, String par2) throws Exception { }
  
  public void delete(AbstractThreadBean object, Object param, String par, String par2) throws Exception { }
  
  public AbstractThreadBean get(String param) throws Exception { return null; }
  
  public AbstractThreadBean getVO(String param) throws Exception { return null; }
  
  public Set load() throws Exception { return null; }
  
  public Set load(String param) throws Exception { return null; }
  
  public Set loadVO() throws Exception { return null; }
  
  public Set loadVO(String where) throws Exception { return null; }
  
  @SuppressWarnings("unused")
  public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO filtro, String msg, boolean felling) { return null; }
  
  /**
   * Variaveis.filialPadrao must hold a numeric code, or parseInt throws NumberFormatException
   * before the dao is called. The same holds for the two methods below.
   */
  public int carregarValorRecoletas() {
    return dao.carregarValorRecoletas(Integer.parseInt(Variaveis.filialPadrao));
  }
  
  public int carregarValorAgendamentos() {
    return dao.carregarValorAgendamentos(Integer.parseInt(Variaveis.filialPadrao));
  }
  
  public int carregarValorPreAgendamentos() {
    return dao.carregarValorPreAgendamentos(Integer.parseInt(Variaveis.filialPadrao));
  }
}
