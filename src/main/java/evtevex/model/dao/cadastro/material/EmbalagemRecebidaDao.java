/*
 * Reads received-packaging records by branch and packaging code. The code-only VO lookup delegates
 * to the branch-aware one using Variaveis.filialPadrao. Every query puts its identifiers into SQL
 * through numero. Each lookup returns a record only when exactly one row comes back, and null
 * otherwise.
 */
package evtevex.model.dao.cadastro.material;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.material.EmbalagemRecebidaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.material.EmbalagemRecebidaVO;

import java.math.BigDecimal;
import java.util.Set;

public class EmbalagemRecebidaDao extends AbstractThreadDao {

	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
		// Both identifiers go through numero, so a filial of " 01 " and a codigo of "5" give
		// fil_codigo = 1 and emb_codigo = 5.
		String where = " where fil_codigo = " +  numero(filial)+" and emb_codigo = " + numero(codigo);
		@SuppressWarnings("unchecked")
		Set<AbstractThreadBean> embalagens = this.load(EmbalagemRecebidaBean.class, where);
		if(embalagens != null && embalagens.size() != 0){
			if(embalagens.size()<=1){
				EmbalagemRecebidaBean embalagem = (EmbalagemRecebidaBean)embalagens.toArray()[0];
				return (AbstractThreadBean)embalagem;
			}
		}
		return null;
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// Filters on the packaging code alone, so rows from several branches can match; with more
		// than one match the method returns null.
		String where = " where emb_codigo = " + numero(codigo);
		@SuppressWarnings("unchecked")
		Set<AbstractThreadBean> embalagens = this.load(EmbalagemRecebidaBean.class, where);
		if(embalagens != null && embalagens.size() != 0){
			if(embalagens.size()<=1){
				return (AbstractThreadVO)embalagens.toArray()[0];
			}
		}
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)  throws ThreadDaoException {
		String where = " where fil_codigo = " + numero(filial) +" and emb_codigo = " + numero(codigo);
		@SuppressWarnings("unchecked")
		Set<AbstractThreadBean> embalagens = this.loadVO(EmbalagemRecebidaVO.class, where);
		if(embalagens != null && embalagens.size() != 0){
			if(embalagens.size()<=1){
				return (AbstractThreadVO)embalagens.toArray()[0];
			}
		}
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// The branch comes from Variaveis.filialPadrao as it stands at call time.
		return this.getVO(Variaveis.filialPadrao, codigo);
	}

	/**
	 * Normalises a numeric string before it goes into SQL: "007" becomes "7" and "1E+2" becomes
	 * "100". Text that is not a number throws NumberFormatException, and null becomes the bare SQL
	 * word null.
	 */
	private static String numero(String valor) {
		return valor == null ? "null" : new BigDecimal(valor.trim()).toPlainString();
	}

}
