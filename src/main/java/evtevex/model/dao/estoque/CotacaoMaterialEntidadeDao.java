/*
 * Reads and deletes rows that link a quotation, a material and an entity (ent_codigo) within a
 * branch. The single-row lookup and the per-entity listing go through the inherited load with a
 * where fragment. getMateriaisEntidadesCotacao instead runs its own select through Conexao and
 * assembles each bean by hand, fetching the entity and material objects through EntidadeService
 * and MaterialService. The code-only getBean and both getVO forms return null for any input.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.CotacaoMaterialEntidadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CotacaoEntidadeVO;
import evtevex.model.vo.estoque.CotacaoMaterialVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.estoque.MaterialService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class CotacaoMaterialEntidadeDao extends AbstractThreadDao {
	public CotacaoMaterialEntidadeDao() {
		super();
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

	public AbstractThreadBean getBean(String codigoCotacao, String codigoMaterial, String codigoEntidade) throws ThreadDaoException {
		return getBean(Variaveis.filialPadrao, codigoCotacao, codigoMaterial, codigoEntidade);
	}
	
	public AbstractThreadBean getBean(String filial, String codigoCotacao, String codigoMaterial, String codigoEntidade) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cot_codigo = ").append(codigoCotacao);		
		where.append("   and ent_codigo = ").append(codigoEntidade);
		where.append("   and mat_codigo = ").append(codigoMaterial);
		
		Set cotacaoMaterialEntidade =  load(CotacaoMaterialEntidadeBean.class, where.toString());
		if ((cotacaoMaterialEntidade == null) || (cotacaoMaterialEntidade.size() == 0))
			return null;
		
		// A match on several rows is handled like no match, so all four codes must identify one
		// row.
		if (cotacaoMaterialEntidade.size() > 1)
			return null;
		
		return (CotacaoMaterialEntidadeBean) cotacaoMaterialEntidade.toArray()[0];
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
		  
	
	/**
	 * Returns the set from load as it comes, with no null or size check, holding one entity's rows
	 * in a quotation.
	 */
	public Set getMateriaisEntidadeCotacao(String filial, String codigoCotacao, String codigoEntidade) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cot_codigo = ").append(codigoCotacao);
		where.append("   and ent_codigo = ").append(codigoEntidade);
		return load(CotacaoMaterialEntidadeBean.class, where.toString());
	}
	/**
	 * Branch and quotation codes must parse as integers, or Integer.parseInt throws
	 * NumberFormatException. Any exception leaves through the finally block, which closes the
	 * statement.
	 */
	public Set getMateriaisEntidadesCotacao(String filial,String codigoCotacao) throws Exception{
		// The aliases in this select are the column labels the loop reads back by name.
		StringBuilder where = new StringBuilder();
		
		where.append(" select mat_codigo as material ");
		where.append("       ,ent_codigo as entidade ");
		where.append("       ,cme_valorunitario as valorUnitario ");
		where.append("       ,cme_valordesconto as valorDesconto ");
		where.append("       ,cme_percentualdesconto as percentualDesconto ");
		where.append("       ,cme_valortotal as valorTotal ");
		where.append("       ,cme_situacao as situacao ");
		where.append("       ,cme_quantidade as quantidade ");
		where.append("       ,cme_tipodesconto as tipoDesconto ");
		where.append("   from cotacaomaterialentidade ");
		where.append("  where fil_codigo = ").append(filial);
		where.append("    and cot_codigo = ").append(codigoCotacao);
		
		Statement st = Conexao.getStatement();
		try {
		ResultSet rs = Conexao.executeQuery(st, where.toString());
		
		// One FilialVO and one CotacaoVO are built before the loop and shared by every bean,
		// entity and material object the method creates.
		FilialVO filialVo = new FilialVO();
		filialVo.setCodigo(Integer.parseInt(filial));
		
		CotacaoVO cotacaoVo = new CotacaoVO();
		cotacaoVo.setFilial(filialVo);
		cotacaoVo.setCodigo(Integer.parseInt(codigoCotacao));
		
		EntidadeService serviceEntidade = new EntidadeService();
		MaterialService serviceMaterial = new MaterialService();
		
		HashSet lista = new HashSet();
		// Each row makes two service calls, one for the entity and one for the material, so a
		// quotation with n rows costs 2n calls.
		while(rs.next()){
			CotacaoMaterialEntidadeBean bean = new CotacaoMaterialEntidadeBean();
			bean.setFilial(filialVo);
			// Per JDBC, getDouble yields 0 for a SQL null, so missing amounts arrive as zero.
			bean.setValorUnitario(rs.getDouble("valorUnitario"));
			bean.setValorDesconto(rs.getDouble("valorDesconto"));
			bean.setPercentualDesconto(rs.getDouble("percentualDesconto"));
			bean.setValorTotal(rs.getDouble("valorTotal"));
			bean.setSituacao(rs.getString("situacao"));
			bean.setQuantidade(rs.getDouble("quantidade"));
			bean.setTipoDesconto(rs.getString("tipoDesconto"));
			
			CotacaoEntidadeVO entidade = new CotacaoEntidadeVO();
			CotacaoMaterialVO material = new CotacaoMaterialVO();
			entidade.setFilial(filialVo);
			entidade.setCotacao(cotacaoVo);
			entidade.setEntidade((EntidadeVO) serviceEntidade.getVO(filial, rs.getString("entidade")));
			
			material.setFilial(filialVo);
			material.setCotacao(cotacaoVo);
			material.setMaterial((MaterialVO) serviceMaterial.getTodosVO(filial, rs.getString("material")));
			// The row's quantity is set on both the bean and its material object.
			material.setQuantidade(rs.getDouble("quantidade"));
			
			bean.setCotacaoEntidade(entidade);
			bean.setCotacaoMaterial(material);
			
			// Beans that compare equal keep a single entry in the HashSet; a quotation with no
			// rows returns an empty set, not null.
			lista.add(bean);
		}
		
		return lista;
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Deletes every material-entity row of the quotation in the branch, passing the branch to
	 * executeUpdate as well.
	 */
	public void removeTodosMateriaisFornecedoresCotacao(String filial, String codigoCotacao) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from cotacaomaterialentidade ");
		buf.append("  where fil_codigo = ").append(filial);
		buf.append("    and cot_codigo = ").append(codigoCotacao);

		Statement st = Conexao.getStatement();
		Conexao.executeUpdate(filial, st, buf.toString());
		Conexao.fecharStatement(st);
	}

}
