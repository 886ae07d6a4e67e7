/*
 * Reads and updates exam/material collection records of the examematcoleta table, keyed by branch,
 * exam code and material code. The three-key getVO and getBean build the same where clause and
 * return the one matching VO or bean, or null on zero or several matches, while getMateriaisColeta
 * gathers the distinct materials of one exam. Three methods run direct update statements on a
 * single exam/material row, writing the deadline code, the default methodology code or the six
 * required-field flags. Each update takes a Statement from Conexao and closes it in a finally
 * block. The inherited single-key lookups and insert, update and delete do nothing or return null.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameMatColetaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExameMatColetaDao extends AbstractThreadDao {

	/*
	 * Metodo não implementado
	 */
	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, String filial) {
	}

	/*
	 * Metodo não implementado
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}
	
	/*
	 * Metodo não implementado
	 */
	@Deprecated
	public AbstractThreadBean getBean(String filial, String codigo) {
		return null;
	}
	
	/*
	 * Metodo não implementado
	 */
	@Override
	@Deprecated
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
    
    /*
     * Retorna o VO do exame/material da filial, ou null se nao houver exatamente um registro.
     */
    public AbstractThreadVO getVO(String filial, String codigo, String codigoMaterial) throws ThreadDaoException {
    	// All three keys go through getValorParaBanco and are combined with and, so a row must
    	// match branch, exam and material together.
    	String where = " where fil_codigo = " + getValorParaBanco(filial) + " and exa_codigo = " + getValorParaBanco(codigo) + " and mco_codigo = " + getValorParaBanco(codigoMaterial);
        Set exames = loadVO(ExameMatColetaVO.class, where);
        // Exactly one row is required here; zero or duplicate matches give null.
        if (exames == null || exames.size() == 0 || exames.size() > 1) {
            return null;
        } else {
            return (AbstractThreadVO) exames.toArray()[0];
        }
    }
    
    /*
     * Retorna o bean do exame/material da filial, ou null se nao houver exatamente um registro.
     */
    public AbstractThreadBean getBean(String filial, String codigo, String codigoMaterial) throws ThreadDaoException {
    	// Builds the same clause as the three-key getVO, but loads it as ExameMatColetaBean.
    	String where = " where fil_codigo = " + getValorParaBanco(filial) + " and exa_codigo = " + getValorParaBanco(codigo) + " and mco_codigo = " + getValorParaBanco(codigoMaterial);
        Set exames = load(ExameMatColetaBean.class, where);
        if (exames == null || exames.size() == 0 || exames.size() > 1) {
            return null;
        } else {
            return (AbstractThreadBean) exames.toArray()[0];
        }
    }

	/*
	 * Metodo não implementado
	 */
	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	/*
	 * Metodo não implementado
	 */
	@Override
	@Deprecated
	public void insert(AbstractThreadBean bean, String filial) {		
	}

	/*
	 * Metodo não implementado
	 */
	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, String filial) {		
	}

    /*
     * Retorna os materiais de coleta do exame, ou null se nenhum for encontrado.
     */
    public Set getMateriaisColeta(String filial, String exame) throws Exception{
		// Filters only on branch and exam, so every material row of that exam is loaded.
		ArrayList<ExameMatColetaVO> exames =  new ArrayList<ExameMatColetaVO>(
				loadVO(ExameMatColetaVO.class,  " where fil_codigo = " + getValorParaBanco(filial) + " and exa_codigo = " + getValorParaBanco(exame)));
		Set materiais = null;
		for(ExameMatColetaVO exm: exames){
			// Because the set is created on the first row, no rows gives null, and materials that
			// are equal under their equals collapse into one element.
			if( materiais == null){
				materiais = new HashSet();
			}
			materiais.add(exm.getMaterial());
		}
		return materiais;
    }

	/**
	 * Sets prz_codigo on the one row identified by the VO's branch, exam and material.
	 */
	public void alteraPrazoExameMaterial(ExameMatColetaVO exameMaterial, Integer codigoPrazo) throws SQLException{
		StringBuilder buf = new StringBuilder();
		buf.append(" update examematcoleta ");
		// codigoPrazo is appended as it is, so a null Integer becomes the text null and the
		// statement sets the column to SQL NULL.
		buf.append("    set prz_codigo = ").append(codigoPrazo);
		// The branch and material codes are appended directly, while only the exam code is
		// formatted by getValorParaBanco.
		buf.append("  where fil_codigo = ").append(exameMaterial.getFilial().getCodigo());
		buf.append("    and exa_codigo = ").append(getValorParaBanco(exameMaterial.getExame().getCodigo())).append(" ");
		buf.append("    and mco_codigo = ").append(exameMaterial.getMaterial().getCodigo());
		// Closing in finally releases the statement even when executeUpdate throws; the
		// SQLException still propagates to the caller.
		Statement st = Conexao.getStatement();
		try {
			// The branch code is also passed as text, as the first argument to executeUpdate,
			// alongside the statement and the SQL.
			Conexao.executeUpdate(exameMaterial.getFilial().getCodigo().toString(), st, buf.toString());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Has the same shape as alteraPrazoExameMaterial but writes met_codigo; a null
	 * codigoMetodologia likewise becomes NULL.
	 */
	public void alteraMetodoPadraoExameMaterial(ExameMatColetaVO exameMaterial, Integer codigoMetodologia) throws SQLException{
		StringBuilder buf = new StringBuilder();
		buf.append(" update examematcoleta ");
		buf.append("    set met_codigo = ").append(codigoMetodologia);
		buf.append("  where fil_codigo = ").append(exameMaterial.getFilial().getCodigo());
		buf.append("    and exa_codigo = ").append(getValorParaBanco(exameMaterial.getExame().getCodigo())).append(" ");
		buf.append("    and mco_codigo = ").append(exameMaterial.getMaterial().getCodigo());
		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(exameMaterial.getFilial().getCodigo().toString(), st, buf.toString());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	public void atualizaCamposObrigatoriosExameMaterial(ExameMatColetaBean bean, boolean obrigaAltura, boolean obrigaPeso, boolean obrigaTempoDiurese,
	boolean solicitarJejum, boolean obrigaDUM, boolean obrigaMedicamento) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" update examematcoleta ");
		// StringBuilder.append(boolean) writes true or false, so each of the six flag columns
		// receives a boolean literal.
		buf.append("    set emc_obrigaaltura = ").append(obrigaAltura);
		buf.append("       ,emc_obrigapeso = ").append(obrigaPeso);
		buf.append("       ,emc_obrigatempodiurese = ").append(obrigaTempoDiurese);
		buf.append("       ,emc_solicitarjejum = ").append(solicitarJejum);
		buf.append("       ,emc_obrigadum = ").append(obrigaDUM);
		buf.append("       ,emc_obrigamedicamento = ").append(obrigaMedicamento);
		// The keys come from the bean's branch, exam and material; a null one of these objects
		// throws NullPointerException before any SQL runs.
		buf.append("  where fil_codigo = ").append(bean.getFilial().getCodigo());
		buf.append("    and exa_codigo = ").append(getValorParaBanco(bean.getExame().getCodigo())).append(" ");
		buf.append("    and mco_codigo = ").append(bean.getMaterial().getCodigo());
		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(bean.getFilial().getCodigo().toString(), st, buf.toString());
		} finally {
			Conexao.fecharStatement(st);
		}
	}
}
