/*
 * Data access for accounts keyed by branch plus the reduced code plc_reduzido, with helpers
 * working on the prefix-structured account code plc_conta. String-keyed bean lookups and voToBean
 * also load the account's cost centers through CentroCustoPlanoContaDao. Value-object lookups and
 * the map-based getBean do not. Other methods find the last code at a level under a parent, test
 * for existence or children, bulk-update a subtree's type, filter by appropriation type and check
 * whether a branch has any accounts.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.financeiro.CentroCustoPlanoContaBean;
import evtevex.model.bean.cadastro.financeiro.PlanoContaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanoContaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    public AbstractThreadBean getBean(String codigoFilial, String codigo) throws ThreadDaoException {
    	String where = " where fil_codigo = " + codigoFilial
    			+ " and plc_reduzido = " + codigo;
    	
    	Set planos = load(PlanoContaBean.class, where);
    	if (planos == null || planos.size() == 0 || planos.size() > 1) {
    		return null;
    	}
    	
    	PlanoContaBean plano = (PlanoContaBean) planos.toArray()[0];
    	
    	// Cost centers are attached only after exactly one account has matched.
    	loadCentrosCusto(plano);
    	
    	return plano;
    }

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
    	// Same as the two-argument form, with the branch taken from Variaveis.filialPadrao.
    	String where = " where fil_codigo = " + Variaveis.filialPadrao
    			+ " and plc_reduzido = " + codigo;
    	
    	Set planos = load(PlanoContaBean.class, where);
    	if (planos == null || planos.size() == 0 || planos.size() > 1) {
    		return null;
    	}
    	
    	PlanoContaBean plano = (PlanoContaBean) planos.toArray()[0];
    	
    	loadCentrosCusto(plano);
    	
    	return plano;
    }

    @Override
    public AbstractThreadVO getVO(String codigoFilial, String codigo) throws ThreadDaoException {
    	String where = " where fil_codigo = " + codigoFilial
    			+ " and plc_reduzido = " + codigo;
    	
    	Set planos = loadVO(PlanoContaVO.class, where);
    	if (planos == null || planos.size() == 0 || planos.size() > 1) {
    		return null;
    	}
    	
    	return (AbstractThreadVO) planos.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
    	String where = " where fil_codigo = " + Variaveis.filialPadrao
    			+ " and plc_reduzido = " + codigo;
    	
    	Set planos = loadVO(PlanoContaVO.class, where);
    	if (planos == null || planos.size() == 0 || planos.size() > 1) {
    		return null;
    	}
    	
    	return (AbstractThreadVO) planos.toArray()[0];
    }

    /**
     * Picks the code that sorts last among accounts that start with contaPai and have exactly
     * tamanhoNivel characters. With contaPai "1.1" and tamanhoNivel "5", the codes "1.1.1" and
     * "1.1.2" match and "1.1.2" is returned. Ordering is by text, and limit 1 means the size check
     * only ever sees zero or one row.
     */
    public PlanoContaVO getMaiorConta(String contaPai, String tamanhoNivel) throws ThreadDaoException {
    	String where = " where fil_codigo = " + Variaveis.filialPadrao
    			+ " and plc_conta like " + StringUtil.textoDBEscape(contaPai + "%")
    			+ " and length(plc_conta) = " + tamanhoNivel
    			+ " order by plc_conta desc limit 1";
    	
    	Set planos = loadVO(PlanoContaVO.class, where);
    	if (planos == null || planos.size() == 0 || planos.size() > 1) {
    		return null;
    	}

    	return (PlanoContaVO) planos.toArray()[0];
    }

    public boolean contaExiste(String conta) throws ThreadDaoException {
    	String where = " where fil_codigo = " + Variaveis.filialPadrao
    			+ " and plc_conta = " + StringUtil.textoDBEscape(conta);
    	
    	Set planos = loadVO(PlanoContaVO.class, where);
    	
    	// Returns true on one or more matches, so a duplicated code still counts as existing.
    	return (planos != null && planos.size() >= 1);
    }

    public boolean contaExisteFilhos(String contaPai) throws ThreadDaoException {
    	String where = " where fil_codigo = " + Variaveis.filialPadrao
    			+ " and plc_pai = " + contaPai + "";
    	
    	Set planos = loadVO(PlanoContaVO.class, where);
    	
    	return (planos != null && planos.size() >= 1);
    }

    /**
     * Queries cost-center links by the account's reduced code and branch, so plano and its filial
     * must be set. Each link receives the account converted to a value object, and then the whole
     * set replaces the bean's cost centers.
     */
    private void loadCentrosCusto(PlanoContaBean plano) throws ThreadDaoException {
    	new CentroCustoPlanoContaDao();
    	String where = " where plc_reduzido = " + plano.getReduzido()
    			+ " and fil_codigo = " + plano.getFilial().getCodigo();

    	Set centros =
    			CentroCustoPlanoContaDao.load(CentroCustoPlanoContaBean.class, where);
    	for (Iterator it = centros.iterator(); it.hasNext();) {
    		CentroCustoPlanoContaBean centro = (CentroCustoPlanoContaBean) it.next();
    		centro.setPlanoConta((PlanoContaVO) plano.toVO());
    	}

    	plano.setCentrosCusto(centros);
    }

    @Override
    public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean)
    		throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
    	// The base conversion copies the fields first; cost centers are added afterwards so that
    	// converted beans match those returned by getBean.
    	AbstractThreadBean bean = super.voToBean(vo, classeBean);

    	loadCentrosCusto((PlanoContaBean) bean);

    	return bean;
    }

    public void updateTipoContasFilhas(String codigoFilial, String contaPai, String tipo)
    		throws ThreadDaoException {
    	StringBuilder sql = new StringBuilder();

    	// Sets plc_tipo on every account whose code starts with contaPai, the parent included;
    	// with "1.1" that covers "1.1" and "1.1.1", and also "1.10".
    	sql.append("update planoconta set plc_tipo = ").append(StringUtil.textoDBEscape(tipo));
    	// Here the branch code is quoted, unlike in the lookups above.
    	sql.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial));
    	sql.append(" and plc_conta like ").append(StringUtil.textoDBEscape(contaPai + "%"));

    	Statement st = null;
    	try{
    		st = Conexao.getStatement();
    		Conexao.executeUpdate(codigoFilial, st, sql.toString());
    	} catch (SQLException e) {
    		// The wrapped exception keeps only the database message, not the SQL.
    		throw new ThreadDaoException(e.getMessage());
    	} finally {
    		Conexao.fecharStatement(st);
    	}

    }

    /**
     * tipo must be non-null; an empty result becomes null rather than an empty set.
     */
    public Set getPlanosTipoApropriacao(String codigoFilial, Integer tipo)
    		throws ThreadDaoException{
    	StringBuilder where = new StringBuilder();
    	where.append(" where fil_codigo = ").append(codigoFilial);
    	where.append(" and plc_apropriar = ").append(tipo.intValue());
    	
    	Set planos = loadVO(PlanoContaVO.class, where.toString());
    	if (planos == null || planos.size() == 0) {
    		return null;
    	}

    	return planos;
    }

	public boolean haPlanosContas(String codigoFilial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		// The database computes the boolean itself, so a single value comes back.
		buf.append(" select count(1) > 0 as haPlanos ");
		buf.append("   from planoconta ");
		buf.append("  where fil_codigo = ").append(codigoFilial);
		
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// No row yields false; SQL errors are not wrapped and reach the caller as
			// SQLException.
			if (!rs.next()) {
				return false;
			}
			
			return rs.getBoolean("haPlanos");
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Unlike the string-keyed getBean, this map lookup returns the account without cost centers.
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		// Each entry becomes column=value, with getValorParaBanco formatting the value, and the
		// entries are joined with " and " in the map's key order.
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(PlanoContaBean.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}

		return (PlanoContaBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = loadVO(PlanoContaVO.class, where);
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}

		return (PlanoContaVO) aux.toArray()[0];
	}
	
}
