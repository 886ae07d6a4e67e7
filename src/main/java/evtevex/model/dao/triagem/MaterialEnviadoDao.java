/*
 * Loads a record keyed by fil_codigo and men_codigo, either as a MaterialEnviadoBean with its
 * materials attached or as a plain MaterialEnviadoVO. The single-code methods use
 * Variaveis.filialPadrao as the filial. getBean(filial, codigo) makes a second query through
 * MaterialEnviadoMaterialDao to fill the material list.
 */
package evtevex.model.dao.triagem;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.triagem.MaterialEnviadoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.MaterialEnviadoVO;

import java.util.Set;

public class MaterialEnviadoDao extends AbstractThreadDao {

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// Any failure of the two-key lookup, including one from the material query, reaches
		// callers as a ThreadDaoException with a fixed message.
		try {
			return getBean(Variaveis.filialPadrao, codigo);
		} catch (Exception e) {
			throw new ThreadDaoException("Não foi possível buscar dados da cotação.");
		}
	}

	public AbstractThreadBean getBean(String filial, String codigo)
			throws Exception {
		
		// filial and codigo are written into the where text unchanged. Filial 1 and codigo 10 give
		// fil_codigo = 1 and men_codigo = 10.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and men_codigo = ").append(codigo);
		
		Set matEnviado = this.load(MaterialEnviadoBean.class, where.toString());
		
		if (matEnviado != null && matEnviado.size() != 0
				&& matEnviado.size() <= 1) {
			
			MaterialEnviadoBean bean = (MaterialEnviadoBean) matEnviado.toArray()[0];
			
			//insere os materiais
			MaterialEnviadoMaterialDao matEnviadoMatDao = new MaterialEnviadoMaterialDao();
			// The materials come from a second query by the same filial and code. getMateriais
			// returns null when there are none, so the bean's list may be null.
			bean.setListaMateriais(matEnviadoMatDao.getMateriais(filial, codigo));
			
			return bean;
		} else {
			return null;
		}
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return getVO(Variaveis.filialPadrao, codigo);
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {

		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and men_codigo = ").append(codigo);
		
		// The VO is read with load and gets no material list. Like the bean lookup, it needs
		// exactly one matching row and otherwise returns null.
		Set matEnviado = this.load(MaterialEnviadoVO.class, where.toString());

		if (matEnviado != null && matEnviado.size() != 0
				&& matEnviado.size() <= 1) {
			
			return (MaterialEnviadoVO) matEnviado.toArray()[0];
		} else {
			return null;
		}
		
	}

}
