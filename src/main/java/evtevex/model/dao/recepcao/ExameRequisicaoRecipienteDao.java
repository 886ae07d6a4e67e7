/*
 * Reads ExameRequisicaoRecipienteBean and ExameRequisicaoRecipienteVO records through a where
 * clause built from a map of column names to values, and reads a single column of
 * examerequisicaorecipiente with hand-written SQL. The map lookups join one "column=value"
 * condition per entry with " and ", then pass the clause to the inherited load or loadVO. Each of
 * them returns the single match or null. retornaCodigoEstiqueta takes a statement from Conexao,
 * runs its query and closes the statement in a finally block. The single-code and filial/codigo
 * lookups return null without querying.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.ExameRequisicaoRecipienteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoRecipienteVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameRequisicaoRecipienteDao extends AbstractThreadDao 
						implements 
						ThreadBeanDaoMultiplasChaves {
	
	public ExameRequisicaoRecipienteDao(){}
	
	@SuppressWarnings("rawtypes")
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		
		List<String> wheres = new ArrayList();
		
		// getValorParaBanco renders each value for the SQL text, and keys are used as column names
		// exactly as given.
		for (String chave : chaves.keySet()){ wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));} 
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(ExameRequisicaoRecipienteBean.class, where);
		
		// Zero rows and several rows both give null; only an exactly unique match is returned.
		if (aux == null || aux.size() == 0 || aux.size() > 1 ){ return null; }
		
		return (ExameRequisicaoRecipienteBean) aux.toArray()[0];
		
	}

	@Override
	@SuppressWarnings("rawtypes")
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		
		List<String> wheres = new ArrayList();
		
		for (String chave : chaves.keySet()){ wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));} 
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		// Uses the same clause as getBean, but loadVO maps the rows to the VO type instead of the
		// bean.
		Set aux = loadVO(ExameRequisicaoRecipienteVO.class, where);
		
		if (aux == null || aux.size() == 0 || aux.size() > 1 ){ return null; }
		
		return (ExameRequisicaoRecipienteVO) aux.toArray()[0];
		
	}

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
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
	
	/**
	 * Finds ere_codigoapoiado for one filial, requisicao, exame and material, passing each
	 * argument through textoDBEscape before appending it.
	 */
	public String retornaCodigoEstiqueta(String filial, String requisicao, String exame, String material) throws SQLException {
		
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select ere_codigoapoiado as codigoEtiqueta");
		buf.append("   from examerequisicaorecipiente ");
		buf.append("  where fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		buf.append("    and req_codigo = ").append(StringUtil.textoDBEscape(requisicao));
		buf.append("    and exa_codigo = ").append(StringUtil.textoDBEscape(exame)).append(" ");
		buf.append("    and mco_codigo = ").append(StringUtil.textoDBEscape(material));
		
		Statement st = Conexao.getStatement();
		
		try {
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			
			// An empty string, not null, signals that no row matched. If the row exists but its
			// column is SQL NULL, getString still returns null.
			if (!rs.next()){ return ""; }
			
			return rs.getString("codigoEtiqueta");
			
		} finally {
			
			// Closing the statement in finally releases it on both return paths and also when the
			// query throws.
			Conexao.fecharStatement(st);
			
		}
		
	}

}
