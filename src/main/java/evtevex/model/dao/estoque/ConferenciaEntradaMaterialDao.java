/*
 * Reads the material lines of an entry check by filial, check code and material code. getBean
 * passes the three codes unquoted into a where clause for the inherited load and accepts only a
 * single match. getMateriaisConferencia first lists the check's material codes with a direct
 * query, then loads each full record through ConferenciaEntradaMaterialService. It closes the
 * ResultSet and Statement in a finally block.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.ConferenciaEntradaMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.estoque.ConferenciaEntradaMaterialService;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Set;

public class ConferenciaEntradaMaterialDao extends AbstractThreadDao {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

		return null;
	}
	
	/**
	 * Returns null when the load yields null, no rows or more than one row.
	 */
	public AbstractThreadBean getBean(String filial, String codigo, String codigoMaterial) throws ThreadDaoException {
		Set lista = load(ConferenciaEntradaMaterialBean.class, " where fil_codigo = " + filial + " and cen_codigo = " + codigo + " and mat_codigo = " + codigoMaterial);
		
		if (lista == null) return null;
		if (lista.size() == 0) return null;
		if (lista.size() > 1) return null;
		
		return (ConferenciaEntradaMaterialBean) lista.toArray()[0];
	}

	@Deprecated
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

		return null;
	}
	
	/**
	 * Retorna os materiais da conferencia, ou null se nao houver nenhum.
	 */
	public ArrayList<ConferenciaEntradaMaterialBean> getMateriaisConferencia(String filial, String codigo) throws Exception{
		
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select mat_codigo ");
		buf.append("   from conferenciaentradamaterial ");
		buf.append("  where fil_codigo = ").append(filial);
		buf.append("    and cen_codigo = ").append(codigo);
		
		Statement st = Conexao.getStatement();
		ArrayList<ConferenciaEntradaMaterialBean> materiais = new ArrayList<ConferenciaEntradaMaterialBean>();
		ResultSet rs = null;
		try {
		rs = Conexao.executeQuery(st, buf.toString());
		
		// One service instance is created per call and reused for every material code found.
		ConferenciaEntradaMaterialService service = new ConferenciaEntradaMaterialService();
		
		if(rs != null){
			
			while(rs.next()){
				
				// Each row's mat_codigo is combined with the same filial and check code to fetch
				// one material record, so the list keeps the query's row order.
				materiais.add((ConferenciaEntradaMaterialBean) service.get(filial, codigo, rs.getString("mat_codigo")));
			}
		}
		} finally {
			// The ResultSet is closed before its Statement, and both are closed even if a service
			// call throws.
			if (rs != null) rs.close();
			if (st != null) st.close();
		}
		
		// An empty list is turned into null, as the method's Javadoc promises.
		if(materiais.size() > 0){
			return materiais;
		}else{
			return null;
		}
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
