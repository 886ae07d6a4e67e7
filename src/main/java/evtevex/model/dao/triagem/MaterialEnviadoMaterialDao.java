/*
 * Reads and deletes materialenviadomaterial rows, which link a fil_codigo/men_codigo pair to
 * individual mat_codigo values. getMateriais returns all links of one pair and is what
 * MaterialEnviadoDao uses to fill a bean's list. getBean narrows the lookup to one material, and
 * removerTodosMateriais deletes every link of a pair. The single-code getBean and getVO and the
 * two-argument getVO return null.
 */
package evtevex.model.dao.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.triagem.MaterialEnviadoMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;

public class MaterialEnviadoMaterialDao extends AbstractThreadDao {

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}
	
	public AbstractThreadBean getBean(String codigo, String codigoMaterial) throws ThreadDaoException {
		// Uses Variaveis.filialPadrao as the filial. Unlike getBean(String), this two-argument
		// form does query.
		return getBean(Variaveis.filialPadrao,  codigo, codigoMaterial);
	}

	public AbstractThreadBean getBean(String filial, String codigo, String codigoMaterial) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and men_codigo = ").append(codigo);
		where.append("   and mat_codigo = ").append(codigoMaterial);
		
		Set matEnviadoMat = this.load(MaterialEnviadoMaterialBean.class, where.toString());

		// The bean is returned only for exactly one row; a duplicate mat_codigo under the same
		// pair would return null.
		if (matEnviadoMat != null && matEnviadoMat.size() != 0
				&& matEnviadoMat.size() <= 1) {
			return (MaterialEnviadoMaterialBean) matEnviadoMat.toArray()[0];
		} else {
			return null;
		}

	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}
	
	public ArrayList<MaterialEnviadoMaterialBean> getMateriais(String filial, String codigo) throws ThreadDaoException {

		// A null filial or code returns null without querying, the same result as a query that
		// finds no rows.
		if (filial == null || codigo == null) {
			return null;
		}

		StringBuilder where = new StringBuilder();

		where.append(" where fil_codigo = ").append(filial);
		where.append("   and men_codigo = ").append(codigo);

		Set lista = this.load(MaterialEnviadoMaterialBean.class, where.toString());

		if (lista != null && lista.size() > 0) {

			return new ArrayList(lista);
		}

		return null;
	}

	public void removerTodosMateriais(String filial, String codigo) throws SQLException {
		
		// Every row for the filial and code is deleted, whatever its mat_codigo. Filial 1 and
		// codigo 10 remove all materials linked to that pair.
		StringBuilder buf = new StringBuilder();
		buf.append(" delete ");
		buf.append("   from materialenviadomaterial ");
		buf.append("  where fil_codigo = ").append(filial);
		buf.append("    and men_codigo = ").append(codigo);

		// The filial is passed to Conexao.executeUpdate together with a statement from
		// Conexao.getStatement. Any SQLException from that call reaches the caller unwrapped.
		Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
	
}
