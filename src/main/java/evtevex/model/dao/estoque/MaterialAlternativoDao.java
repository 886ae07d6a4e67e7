/*
 * Reads and deletes rows of materialalternativo. Lookups build a where clause from a map of column
 * values or from the default filial plus a code. A delete removes every alternative of one
 * material in a filial once both codes are known to be non-empty. Single-row lookups return null
 * when nothing or more than one row matches, while getBeans returns all matches or null.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.MaterialAlternativoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.MaterialAlternativoVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MaterialAlternativoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Unlike getBean, this returns every row matching the map, copied into a list in the Set's
	 * iteration order, or null when nothing matches.
	 */
	public ArrayList<MaterialAlternativoBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();

		for(String chave : chaves.keySet()){
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		Set<MaterialAlternativoBean> matAlternativo = load(MaterialAlternativoBean.class, where);
			
		if (matAlternativo != null && matAlternativo.size() != 0) {
			ArrayList<MaterialAlternativoBean> alternativos = new ArrayList<MaterialAlternativoBean>();
			
			for (MaterialAlternativoBean aux : matAlternativo) {
				alternativos.add(aux);
			}
			
			return alternativos;
		} else {
			return null;
		}
	}
	
	@Override
	public Set loadVO(Class cls, String where) throws ThreadDaoException {
		// Forwards to the inherited loadVO unchanged.
		return super.loadVO(cls, where);
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();

		for(String chave : chaves.keySet()){
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		Set matAlternativo = load(MaterialAlternativoBean.class, " where " + StringUtil.implode(wheres, " and "));
			
		// null is returned both for no match and for several matches.
		if (matAlternativo != null && matAlternativo.size() != 0 && matAlternativo.size() <= 1) {
			return ((MaterialAlternativoBean) matAlternativo.toArray()[0]);
		} else {
			return null;
		}
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();

		for(String chave : chaves.keySet()){
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		Set matAlternativo = load(MaterialAlternativoVO.class, " where " + StringUtil.implode(wheres, " and "));
			
		if (matAlternativo != null && matAlternativo.size() != 0 && matAlternativo.size() <= 1) {
			return ((MaterialAlternativoVO) matAlternativo.toArray()[0]);
		} else {
			return null;
		}
	}

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}
		
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// The filial is fixed to Variaveis.filialPadrao, and mal_codigo selects the alternative.
		String where = " where fil_codigo = "+Variaveis.filialPadrao+" and mal_codigo = " + codigo;
		
		Set materiais = loadVO(MaterialAlternativoVO.class, where);
		
		if(materiais != null && materiais.size() != 0 && materiais.size() <= 1) {
			return ((AbstractThreadVO) materiais.toArray()[0]);
		} else {
			return null;
		}
	}

    public void removerTodosAlternativos(String codigoFilial, String codigoMaterial) throws Exception {
        // Both codes are checked before any SQL is built, so the delete never runs with a missing
        // filial or material filter.
        if (Funcoes.textoVazio(codigoFilial)) {
            throw new Exception("Não foi possível remover os códigos alternativos do material. O código da filial não foi informado.");
        }
        if (Funcoes.textoVazio(codigoMaterial)) {
            throw new Exception("Não foi possível remover os códigos alternativos do material. O código do material não foi informado.");
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" delete from materialalternativo ");
        buf.append("  where fil_codigo = ").append(codigoFilial);
        buf.append("    and mat_codigo = ").append(codigoMaterial);

        Statement st = Conexao.getStatement();


        try {
            // The result of executeUpdate is discarded, so callers are not told how many
            // alternatives were removed.
            Conexao.executeUpdate(codigoFilial, st, buf.toString());
        } finally {
            // Closing in finally releases the statement even when the delete throws.
            Conexao.fecharStatement(st);
        }
    }

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		// The filial-and-code VO lookup is not served here and always returns null.
		return null;
	}
}
