/*
 * Reads convenio quota history rows and decides whether a quota policy submitted in a bean differs
 * from the latest stored one. verificaPoliticaAlterada finds the highest chc_codigo for the bean's
 * filial and convenio. It loads that row through this class's getBean using a three-key map, then
 * compares the policy fields and current value. getBean and getVO turn a column map into a where
 * clause and return a result only when exactly one row matches. The single-code and
 * filial-plus-code lookups return null.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.convenio.ConvenioHistoricoCotaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioHistoricoCotaVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConvenioHistoricoCotaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Returns false without querying when the bean, its filial code or its convenio code is
	 * missing, so incomplete input counts as unchanged.
	 */
	public boolean verificaPoliticaAlterada(ConvenioHistoricoCotaBean bean) throws Exception {
		if(bean == null || bean.getFilial() == null || bean.getFilial().getCodigo() == null || bean.getConvenio() == null
				|| bean.getConvenio().getCodigo() == null){
			return false;
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append(" select MAX(chc_codigo) as codigo ");
		buf.append("   from convenioshistoricocota ");
		buf.append("  where fil_codigo = ").append(bean.getFilial().getCodigo());
		buf.append("    and con_codigo = ").append(bean.getConvenio().getCodigo());

		// The query runs on a statement taken from the shared Conexao helper, and at most one row
		// of the aggregate is read.
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		
		if(rs.next()){
			Integer codigo = rs.getInt("codigo");
			if(codigo == null){
				return true;
			}
			
			Map<String, Object> mapa = new HashMap<>();
			mapa.put("fil_codigo",bean.getFilial().getCodigo());
			mapa.put("con_codigo",bean.getConvenio().getCodigo());
			mapa.put("chc_codigo",codigo);
			
			// Uses this DAO's map-based getBean, so the stored row is found only when exactly one
			// row has all three key values. In any other case the policy is reported as changed.
			ConvenioHistoricoCotaBean aux = (ConvenioHistoricoCotaBean) this.getBean(mapa);
			if(aux == null){
				return true;
			}else{
				// Null strings are compared as empty strings and null values as 0.0, with text
				// compared ignoring case. For example, a stored type "A" with a null value against
				// a submitted "a" with 0.0 is unchanged when the block and reset flags also match,
				// and the method returns false.
				if ( ( ( aux.getTipoPolitica() == null ? "" : aux.getTipoPolitica() ).equalsIgnoreCase(( bean.getTipoPolitica() == null ? "" : bean.getTipoPolitica() )) )
						&& ( ( aux.getBloqueioPolitica() == null ? "" : aux.getBloqueioPolitica() ).equalsIgnoreCase(( bean.getBloqueioPolitica() == null ? "" : bean.getBloqueioPolitica() )) )
						&& ( ( aux.getZerarPolitica() == null ? "" : aux.getZerarPolitica() ).equalsIgnoreCase(( bean.getZerarPolitica() == null ? "" : bean.getZerarPolitica() )) )
						&& ( ( aux.getValorAtual() == null ? 0.0 : aux.getValorAtual() ) == ( bean.getValorAtual() == null ? 0.0 : bean.getValorAtual() ) ) 			
						){
					return false;
				}
				return true;
			}			
		}
		// A query that returns no row is reported as a change.
		return true;
	}
	
	
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

		ArrayList<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet()){
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");

		// load builds ConvenioHistoricoCotaBean instances for the clause. No match or several
		// matches give null.
		Set aux = load(ConvenioHistoricoCotaBean.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (ConvenioHistoricoCotaBean) aux.toArray()[0];	
	}


	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)
			throws ThreadDaoException {
		ArrayList<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()){
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where "+StringUtil.implode(wheres, " and ");
		
		// The VO class is passed to load here, and exactly one matching row is still required.
		Set aux = this.load(ConvenioHistoricoCotaVO.class, where);
		if(aux == null || aux.size() == 0 || aux.size() > 1){
			return null;
		}
		return (ConvenioHistoricoCotaVO) aux.toArray()[0];	
	}
	
	/**
	 * This and the two lookups below always return null, so only the map-based forms yield
	 * records.
	 */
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
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		
		return null;
	}

	
}
