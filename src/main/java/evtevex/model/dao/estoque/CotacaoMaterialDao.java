/*
 * Reads and deletes quotation-material rows. It builds SQL filter fragments from the branch
 * (fil_codigo), quotation (cot_codigo) and material (mat_codigo) codes and passes each one, with
 * the bean or VO class to fill, to the inherited load. The single-row lookups return null both
 * when nothing matches and when several rows match, so a result comes back only for a unique
 * match. Overloads without a branch argument delegate with Variaveis.filialPadrao. Deletion runs
 * its own delete statement through Conexao instead of load.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.CotacaoMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.CotacaoMaterialVO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Set;

public class CotacaoMaterialDao extends AbstractThreadDao {

	public CotacaoMaterialDao() {
		super();
	}	
	
	/**
	 * A quotation-material row needs both a quotation and a material code, so this single-code
	 * form returns null for any input.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigoCotacao) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadBean getBean(String codigoCotacao, String codigoMaterial) throws ThreadDaoException {
		return getBean(Variaveis.filialPadrao, codigoCotacao, codigoMaterial);
	}

	public AbstractThreadBean getBean(String filial, String codigoCotacao, String codigoMaterial) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cot_codigo = ").append(codigoCotacao);
		where.append("   and mat_codigo = ").append(codigoMaterial);
		
		Set cotacaoMaterial =  load(CotacaoMaterialBean.class, where.toString());
		if ((cotacaoMaterial == null) || (cotacaoMaterial.size() == 0))
			return null;
		
		// Several matches mean the three codes did not pin down one row, and that case is handled
		// the same as no match.
		if (cotacaoMaterial.size() > 1)
			return null;
		
		return (CotacaoMaterialBean) cotacaoMaterial.toArray()[0];
	}
	
	public Set getMateriaisCotacao(String filial, String codigo) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cot_codigo = ").append(codigo);
		return load(CotacaoMaterialBean.class, where.toString());
	}
	
	public Set getMateriaisCotacao(String codigo) throws ThreadDaoException {
		return getMateriaisCotacao(Variaveis.filialPadrao, codigo);
	}
	
	/**
	 * Deletes every material row of the quotation in the branch; the branch is also passed to
	 * executeUpdate along with the statement.
	 */
	public void removeTodosMateriaisCotacao(String filial, String codigoCotacao) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from cotacaomaterial ");
		buf.append("  where fil_codigo = ").append(filial);
		buf.append("    and cot_codigo = ").append(codigoCotacao);

		Statement st = Conexao.getStatement();
		Conexao.executeUpdate(filial, st, buf.toString());
		Conexao.fecharStatement(st);
	}	
	
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		//OBS: O Campo codigo é o material e a filial é Variaveis.filialPadrao
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		where.append("   and mat_codigo = ").append(codigo);
		
		// Only the material is filtered, with no quotation code, so a material quoted in two
		// quotations of the default branch loads two rows and the method returns null.
		Set material =  load(CotacaoMaterialVO.class, where.toString());
		if ((material == null) || (material.size() == 0))
			return null;
		
		if (material.size() > 1)
			return null;
		
		return (CotacaoMaterialVO) material.toArray()[0];
	}

	/**
	 * Lists one material's quotation rows in a branch and skips quotations whose cot_situacao is C
	 * in either letter case. It returns a list copy of the loaded set, or null when nothing
	 * matches, with no uniqueness check.
	 */
	public ArrayList<CotacaoMaterialBean> getCotacoesMaterial(String codigoFilial, String codigoMaterial, Integer limite) throws ThreadDaoException {
		// The fragment opens with a natural join, so cotacao is joined on the columns the two
		// tables share by name before the filter, which brings cot_situacao into reach.
		StringBuilder where = new StringBuilder();
		where.append(" natural join cotacao ");
		where.append("   where fil_codigo = ").append(codigoFilial);
		where.append("     and mat_codigo = ").append(codigoMaterial);
		where.append("     and upper(cot_situacao) <> '").append("C").append("' ");
		// With limite 5 the fragment ends in " limit 5" after the filter; a null limite leaves the
		// row count unbounded.
		if (limite != null) {
			where.append(" limit ").append(limite);
		}

		Set material =  load(CotacaoMaterialBean.class, where.toString());
		if ((material == null) || (material.size() == 0))
			return null;

		return new ArrayList(material);
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and mat_codigo = ").append(codigo);
		
		Set material =  load(CotacaoMaterialVO.class, where.toString());
		if ((material == null) || (material.size() == 0))
			return null;
		
		if (material.size() > 1)
			return null;
		
		return (CotacaoMaterialVO) material.toArray()[0];
	}
}
