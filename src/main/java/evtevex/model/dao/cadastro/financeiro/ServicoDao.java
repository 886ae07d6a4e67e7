/*
 * Loads services only through column-to-value key maps; the single-code lookups and the
 * branch-and-code getVO all return null without querying. getBean attaches the service's taxes
 * from ServicoImpostoDao. podeExcluir returns false when any notafiscalservico row uses the
 * service.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServicoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}
	
	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}
	
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		// Each entry becomes column=value via getValorParaBanco, and the entries are joined with "
		// and " in the map's key order.
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
	
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(ServicoBean.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
	
		// aux holds exactly one bean at this point, so the body runs once: it sets the taxes,
		// fetched with the same key map, and returns that bean.
		for (Iterator it = aux.iterator(); it.hasNext();) {
			ServicoBean servico = (ServicoBean) it.next();
			
			servico.setImpostos(
					new ServicoImpostoDao().getImpostosServico(chaves));
			
			return (ServicoBean) aux.toArray()[0];
		}
	
		return null;
	}
	
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
	
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		// The value object comes back without taxes.
		Set aux = loadVO(ServicoVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
	
		return (ServicoVO) aux.toArray()[0];
	}

	/**
	 * Counts notafiscalservico rows for the branch and service: a count of 2 returns false, 0
	 * returns true, and an empty result also returns true. Both codes are appended unquoted.
	 */
	public boolean podeExcluir(String codFilial, String codServico) throws SQLException{
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select COUNT(1) as qtde ");
		buf.append("   from notafiscalservico ");
		buf.append("  where fil_codigo = ").append(codFilial);
		buf.append("    and svc_codigo = ").append(codServico);
		
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		if (rs.next()) {
			if (rs.getInt("qtde") > 0) {
				return false;
			} else {
				return true;
			}
		}
		
		return true;
	}
	
	@Override
	public AbstractThreadVO getVO(String codigoFilial, String codigo) throws ThreadDaoException {
		return null;
	}
	
}
