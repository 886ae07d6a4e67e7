/*
 * Holds the service logic for alternative-material records. Insert, update and delete check the
 * bean's type and then pass it with filialPadrao to the MaterialAlternativoDao set in the
 * constructor. The filtered load and loadVO calls build beans or VOs from a where clause, while
 * the other lookups return null. Two static helpers query the materialalternativo table by branch
 * and alternative code through Conexao. They log any error and return 0 or null instead of
 * throwing.
 */
package evtevex.service.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.MaterialAlternativoBean;
import evtevex.model.dao.estoque.MaterialAlternativoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.MaterialAlternativoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

/**
 * Classe de serviços do MaterialAlternativoBean
 */
public class MaterialAlternativoService extends AbstractThreadService {
	
	/**
	 * Cria o serviço de MaterialAlternativo com o seu dao.
	 */
	public MaterialAlternativoService() {
		// Every other method casts the inherited dao field to MaterialAlternativoDao, so assigning
		// a different DAO type here would make those calls fail with ClassCastException.
		dao = new MaterialAlternativoDao();
	}
	
	/** (não-Javadoc).
	 * @see evtevex.service.AbstractThreadService#insert(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean == null) 
			throw new Exception("Bean NULL");
		if (!(bean instanceof MaterialAlternativoBean)) 
			throw new Exception("Bean não é um MaterialAlternativoBean - " + bean.getClass());
		// codigo is only checked for null and is never forwarded; the DAO receives the bean and
		// filialPadrao.
		if (codigo == null)
			throw new Exception("Código NULL");
		((MaterialAlternativoDao)dao).insert((MaterialAlternativoBean)bean, filialPadrao);
	}

	/** (não-Javadoc).
	 * @see evtevex.service.AbstractThreadService#update(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Unlike insert, update does not require codigo to be non-null.
		if (bean == null) 
			throw new Exception("Bean NULL");
		if (!(bean instanceof MaterialAlternativoBean)) 
			throw new Exception("Bean não é um MaterialAlternativoBean - " + bean.getClass());
		((MaterialAlternativoDao)dao).update(bean, filialPadrao);
	}

	/** (não-Javadoc).
	 * @see evtevex.service.AbstractThreadService#delete(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean == null) 
			throw new Exception("Bean NULL");
		if (!(bean instanceof MaterialAlternativoBean)) 
			throw new Exception("Bean não é um MaterialAlternativoBean - " + bean.getClass());
		((MaterialAlternativoDao)dao).delete(bean, filialPadrao);
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// Passing the bean class makes the DAO build MaterialAlternativoBean instances for the
		// rows matching where.
		MaterialAlternativoDao dao = (MaterialAlternativoDao)this.dao;
		return dao.load(MaterialAlternativoBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		// This is the same DAO as in load, reached through its base type; the VO class makes it
		// return MaterialAlternativoVO objects instead.
		AbstractThreadDao dao = this.dao;
		return dao.load(MaterialAlternativoVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}
	
	/**
	 * Remove todos os materiais alternativos do material na filial.<br>
	 *
	 * @param codigoFilial código da filial
	 * @param codigoMaterial código do material
	 * @throws Exception
	 */
	public void removerTodosAlternativos(String codigoFilial, String codigoMaterial) throws Exception {
		((MaterialAlternativoDao)dao).removerTodosAlternativos(codigoFilial, codigoMaterial);
	}
	
	/**
	 * Conta os registros de materialalternativo da filial com o código de material alternativo informado.
	 */
	public static int qtdeMateriasAlternativosCodigo(String filial, String codigoMat) {
		StringBuilder buf = new StringBuilder("select count(mat_codigo) as quantidade from materialalternativo ");
		// Both values are placed inside quoted literals after doubling single quotes. A null
		// filial goes through StringBuilder.append and becomes the literal text 'null'.
		buf.append("where fil_codigo = '").append(escapaAspas(filial)).append("' and mal_codigo = '").append(escapaAspas(codigoMat)).append("' ");
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			// A count query normally yields exactly one row; this guard keeps an empty result at
			// 0.
			if (!rs.next())
				return 0;
			return rs.getInt("quantidade");
		} catch (Exception e) {
			// The exception is shown and swallowed, so callers cannot tell a failed query from a
			// count of 0.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "MaterialAlternativoService: 112");
			return 0;
		} finally {
			// The finally block closes the statement on every path, including the early returns
			// inside try.
			Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Retorna o código do primeiro material da filial que tem o código de material alternativo informado, ou null.
	 */
	public static String getMateriasAlternativosCodigo(String filial, String codigoMat) {
		StringBuilder buf = new StringBuilder("select mat_codigo as codigo from materialalternativo ");
		buf.append("where fil_codigo = '").append(escapaAspas(filial)).append("' and mal_codigo = '").append(escapaAspas(codigoMat)).append("' ");
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			// Only the first row is read, and the query has no ORDER BY. When several materials
			// share the alternative code, which one is returned depends on the database.
			if (!rs.next())
				return null;
			return rs.getString("codigo");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "MaterialAlternativoService: 138");
			return null;
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Duplica as aspas simples para uso do valor dentro de um literal SQL.
	 */
	private static String escapaAspas(String valor) {
		// For example, D'Ouro becomes D''Ouro, which SQL reads back as a single quote inside the
		// literal.
		return valor == null ? null : valor.replace("'", "''");
	}
	
}
