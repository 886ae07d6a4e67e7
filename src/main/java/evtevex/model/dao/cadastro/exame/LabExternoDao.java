/*
 * Reads external lab records, either through the inherited load and loadVO with a built where
 * clause or with raw queries on a Statement the caller supplies. The map-based getters and
 * getVO(filial, codigo) accept a result only when exactly one row matches; the two-code form first
 * normalizes both codes to numbers through codigoNumerico. isAgruparMultiguia and the static
 * getBeans run their SQL on the Statement they are given and leave closing it to the caller.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LabExternoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			// Each key becomes a column name exactly as written, and each value is formatted by
			// getValorParaBanco before the pairs are joined with and.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(LabExternoBean.class, where);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (LabExternoBean) aux.toArray()[0];
		}
	}

	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = loadVO(LabExternoVO.class, where);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (LabExternoVO) aux.toArray()[0];
		}
	}

	/**
	 * Renders a code as a SQL numeric literal: " 007 " is trimmed, parsed to 7 and printed as "7".
	 * Null becomes the text null, which in an equality test matches no row under standard SQL.
	 * Non-numeric text throws NumberFormatException before any query runs.
	 */
	private static String codigoNumerico(String valor) {
		return valor == null ? "null" : String.valueOf(Long.parseLong(valor.trim()));
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoNumerico(filial) + " and lae_codigo = " + codigoNumerico(codigo);
		Set labExternos = loadVO(LabExternoVO.class, where); 
		if(labExternos == null || labExternos.size() == 0 || labExternos.size() > 1){
			return null;
		}
		else {
			return (AbstractThreadVO)labExternos.toArray()[0];
		}
	}
	
	public boolean isAgruparMultiguia(Integer codFilial, Integer codigoLabExterno, Statement st){
		// Stays false when the lab has no row or when the query throws; the SQLException is only
		// printed, so callers see false in both cases.
		boolean retorno = false;
		StringBuilder sql = new StringBuilder();
		sql.append(" select l.lae_agruparmultiguias");
		sql.append(" from labexterno l ");
		// A null Integer is appended as the text null, so the filter then matches nothing and the
		// method returns false.
		sql.append(" where l.lae_codigo = ").append(codigoLabExterno);
		sql.append(" and l.fil_codigo = ").append(codFilial);

		ResultSet rs = null;
		try {
			rs = st.executeQuery(sql.toString());
			if(rs.next()){
				retorno = rs.getBoolean("lae_agruparmultiguias");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retorno;
	}
	
	/**
	 * Traz os laboratórios externos que atendem ao filtro informado.
	 */
	public static Set getBeans(Class classe, String where, Statement st) throws ThreadDaoException, SQLException {
		// classe only feeds the SQL built by getSql. Every row becomes a LabExternoBean whatever
		// class is passed, and query failures propagate to the caller.
		Set beans = new HashSet();

		ResultSet rs = st.executeQuery(getSql(classe, where));
		while (rs.next()) {
			LabExternoBean bean = new LabExternoBean();
			
			// The FilialVO carries only fil_codigo; no other filial data is loaded.
			FilialVO filial = new FilialVO();
			filial.setCodigo(rs.getInt("fil_codigo"));
			bean.setFilial(filial);
			
			bean.setCodigo(rs.getInt("lae_codigo"));
			bean.setDescricao(rs.getString("lae_descricao"));
			bean.setProtocolo(rs.getString("lae_protocolo"));
			bean.setConfiguracao(rs.getString("lae_configuracao"));			bean.setAgruparMultiguias(rs.getBoolean("lae_agruparmultiguias"));

			beans.add(bean);
		}

		return beans;
	}

}
