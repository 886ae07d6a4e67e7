/*
 * Reads and deletes the child materials of a parent material within a branch, meaning the rows
 * that share fil_codigo and mat_codigo. getMateriaisFilhos loads them as beans through the
 * inherited load. removerMateriaisFilhos runs a direct delete on the fichatecnicamaterial table
 * through Conexao. Both build their where clause with numero, while the code-only and VO lookups
 * return null without querying.
 */
package evtevex.model.dao.cadastro.material;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class FichaTecnicaDao extends AbstractThreadDao {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Copies the loaded set into a list. Callers get null both when load returns null and when it
	 * returns an empty set, never an empty list.
	 */
	public ArrayList<FichaTecnicaBean> getMateriaisFilhos(String filial, String codigoMaterialPai) throws ThreadDaoException {
		@SuppressWarnings("unchecked")
		Set<FichaTecnicaBean> materiais = this.load(FichaTecnicaBean.class, " where fil_codigo = "+numero(filial) +" and mat_codigo = "+numero(codigoMaterialPai));
		if(materiais != null){
			ArrayList<FichaTecnicaBean> listaMateriais = new ArrayList<FichaTecnicaBean>();
			Iterator<FichaTecnicaBean> it = materiais.iterator();
			while(it.hasNext()){
				listaMateriais.add(it.next());
			}
			if(listaMateriais.size()>0){
				return listaMateriais;
			}
			return null;
		}
		return null;
	}
	
	public void removerMateriaisFilhos(String filial, String codigoMaterialPai) throws ThreadDaoException, SQLException{
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from fichatecnicamaterial ");
		buf.append("  where fil_codigo = ").append(numero(filial));
		buf.append("    and mat_codigo = ").append(numero(codigoMaterialPai));
		// Runs the delete on a statement from Conexao.getStatement, passing the filial along. A
		// filial or code that numero cannot parse throws before any SQL is sent.
		Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Turns "0012" into "12" and trims surrounding spaces. A null value becomes an unquoted null,
	 * and under SQL comparison rules "mat_codigo = null" matches no rows.
	 */
	private static String numero(String valor) {
		return valor == null ? "null" : new BigDecimal(valor.trim()).toPlainString();
	}
}
