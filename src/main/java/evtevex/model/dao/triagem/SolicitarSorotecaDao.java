/*
 * Loads a SolicitarSoroteca request, identified by branch and request code, either as a bean
 * together with its list of tube rows or as a view object alone. The single-code overloads fill in
 * Variaveis.filialPadrao as the branch and delegate. For the bean, the header row is loaded first
 * and only then the tubes, because the tube query takes its branch and code from the loaded bean.
 */
package evtevex.model.dao.triagem;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.triagem.SolicitarSorotecaBean;
import evtevex.model.bean.triagem.SolicitarSorotecaTuboBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.SolicitarSorotecaVO;

import java.util.ArrayList;
import java.util.Set;

/**
 * <p>
 * Classe que faz a comunicação entre o banco e o bean {@link SolicitarSorotecaBean} e o seu view
 * object {@link SolicitarSorotecaVO}.
 * </p>
 */
public class SolicitarSorotecaDao extends AbstractThreadDao {

  @Override
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
    return getBean(Variaveis.filialPadrao, codigo);
  }

  public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
    // Branch and code are concatenated into the filter without quotes. Exactly one match is
    // required; otherwise the method returns null and no tubes are loaded.
    Set solicitarTubo = load(SolicitarSorotecaBean.class, " where fil_codigo = " + filial + " and sso_codigo = " + codigo);

    if ((solicitarTubo == null) || (solicitarTubo.size() == 0) || (solicitarTubo.size() > 1)) {
      return null;
    }

    SolicitarSorotecaBean solicitacao = (SolicitarSorotecaBean) solicitarTubo.toArray()[0];

    loadTubos(solicitacao);

    return solicitacao;
  }

  private void loadTubos(SolicitarSorotecaBean solicitacao) throws ThreadDaoException {
    // A separate tube DAO is created only for its inherited load. Rows are filtered to this
    // request and ordered by exa_codigo, and the resulting set is copied into an ArrayList before
    // it is set on the bean.
    SolicitarSorotecaTuboDao tuboDao = new SolicitarSorotecaTuboDao();
    StringBuilder where = new StringBuilder();
    where.append(" where fil_codigo = ").append(solicitacao.getFilial().getCodigo().intValue());
    where.append("   and sso_codigo = ").append(solicitacao.getCodigo());
    where.append(" order by fil_codigo, sso_codigo, exa_codigo ");

    solicitacao.setTubos(new ArrayList<SolicitarSorotecaTuboBean>(tuboDao.load(
            SolicitarSorotecaTuboBean.class, where.toString())));
  }

  @Override
  public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
    return getVO(Variaveis.filialPadrao, codigo);
  }

  @Override
  public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
    // Unlike getBean, this path returns only the header object without tubes. It also goes through
    // load with the VO class rather than loadVO.
    Set solicitarTubo = load(SolicitarSorotecaVO.class, " where fil_codigo = " + filial + " and sso_codigo = " + codigo);

    if ((solicitarTubo == null) || (solicitarTubo.size() == 0) || (solicitarTubo.size() > 1)) {
      return null;
    }

    return (SolicitarSorotecaVO) solicitarTubo.toArray()[0];
  }
}
