/*
 * Service for ExameRequisicaoSetor records that checks each bean's type and forwards insert,
 * update, delete and queries to an ExameRequisicaoSetorDao held in the inherited dao field. The
 * no-argument load methods reuse the filtered ones with a null filter.
 * atualizaSituacaoMultiguiaRecebimentoMaterialTubo works directly on the database through Conexao.
 * When a request groups several guides, it visits each grouped guide. For a guide whose matching
 * exam and material row is in situation T, F or R, it writes a situation log and then stamps that
 * row with the material date and user.
 */
package evtevex.service.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.ExameRequisicaoSetorBean;
import evtevex.model.dao.triagem.ExameRequisicaoSetorDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.ExameRequisicaoSetorVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Set;

public class ExameRequisicaoSetorService extends AbstractThreadService{

	/**
	 * Installs the concrete dao; the casts to ExameRequisicaoSetorDao further down depend on the
	 * inherited field holding this type.
	 */
	public ExameRequisicaoSetorService() {
		dao = new ExameRequisicaoSetorDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		// A null bean also fails this instanceof check and gets the same message; codigo must then
		// be an Integer, or the cast throws ClassCastException before the dao is reached.
		if (!(bean instanceof ExameRequisicaoSetorBean)) {
			throw new Exception("Tipo recebido \u00e9 inv\u00e1lido");
		}

		((ExameRequisicaoSetorBean) bean).setCodigo((Integer)codigo);
		((ExameRequisicaoSetorDao) dao).insert(bean, filial);
	}
	
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		// codigo and filiais are not used here; the dao receives only the bean and the filial.
		if(!(bean instanceof ExameRequisicaoSetorBean)){
			throw new Exception("Tipo recebido \u00e9 inv\u00e1lido");
		}

		((ExameRequisicaoSetorDao) dao).update(bean, filial);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		if(!(bean instanceof ExameRequisicaoSetorBean)){
			throw new Exception("Tipo recebido \u00e9 inv\u00e1lido");
		}
		dao.delete(bean, filial);
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}
	
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return ((ExameRequisicaoSetorDao) dao).getVO(codigo);
	}

	/**
	 * Overload outside the inherited contract that also hands the filial to the dao along with the
	 * code.
	 */
	public AbstractThreadBean getVO(String filial, String codigo)throws Exception {
		return ((ExameRequisicaoSetorDao) dao).getVO(filial, codigo);
	}

	@Override
	public Set load() throws Exception {
		// Delegates with a null filter, so both load entry points share the same path to the dao.
		return load(null);
	}

	@Override
	public Set load(String where) throws Exception {
		Statement st = Conexao.getStatement();
		Set s = dao.load(ExameRequisicaoSetorBean.class, where);
		Conexao.fecharStatement(st);
		return s;
	}

	@Override
	public Set loadVO() throws Exception {
		return loadVO(null);
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		Statement st = Conexao.getStatement();
		Set s = dao.loadVO(ExameRequisicaoSetorVO.class, where);
		Conexao.fecharStatement(st);
		return s;
	}


	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * Atualizar situacao multiguia recebimento material tubo. Coletas com tubos conjuntos.
	 * Quando realiza o recebimento do material pela multiguia, requisicao agregadora,
	 * o status das requisicoes agregaveis deverao ser alterados tambem. 
	 *
	 * @param bean ExameRequisicaoSetorBean a ser utilizados
	 * @throws SQLException em caso de erro no banco de dados
	 */
	public void atualizaSituacaoMultiguiaRecebimentoMaterialTubo(ExameRequisicaoSetorBean bean) throws SQLException {
		boolean agruparMultiguias;
		StringBuilder sql;
		ResultSet resultSet;
		String filial = String.valueOf(bean.getFilial().getCodigo());
		String requisicao = String.valueOf(bean.getRequisicao());
		// Grouping applies when either the global ParametrosGerais switch is on or
		// DBUtil.requisicaoAgrupaMultiguiasLabExterno answers true for this filial and request;
		// when neither holds, the method returns without touching the database.
		agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), filial, requisicao);
		
		if(agruparMultiguias){
			// The loop below runs once per guide returned here, each guide getting its own check
			// query and possible update.
			Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(bean.getFilial().getCodigo().toString(), bean.getRequisicao().toString(), true);

			for(Integer guia : multiguias) {
				sql = new StringBuilder();
				// The query always yields one row whose alterarsituacao column holds the text
				// 'true' when at least one matching row exists and 'false' otherwise, which is
				// then read with getBoolean.
				sql.append("select case when count(1) > 0 then 'true' else 'false' end as alterarsituacao ");
				sql.append(" from examerequisicao where ");
				sql.append(" fil_codigo = '").append(bean.getFilial().getCodigo()).append("' "); 
				sql.append(" and exa_codigo ='").append(StringUtil.textoDB(bean.getExame().getCodigo())).append("' "); 
				sql.append(" and mco_codigo ='").append(bean.getMaterial().getCodigo()).append("' ");
				sql.append(" and req_codigo ='").append(guia).append("' ");
				// Only rows in situation T, F or R qualify. Example: guides 101 and 102, with
				// 101's row in T and 102's in another situation; only 101 is logged and updated.
				sql.append(" and (exr_situacao = '").append("T").append("'");
				sql.append(" or exr_situacao = '").append("F").append("'");
				sql.append(" or exr_situacao = '").append("R").append("'");
				sql.append(");");

				resultSet = Conexao.executeQuery(Conexao.getStatement(), sql);
				// A null result set or an empty result skips the guide instead of failing.
				if(resultSet != null && resultSet.next() && resultSet.getBoolean("alterarsituacao")) {

					// The situation log is written before the update changes the row, using the
					// same filial, guide, exam, material and the current login.
					DBUtil.gravaLogSituacaoExameRequisicao(Conexao.getStatement(), bean.getFilial().getCodigo().toString(), guia.toString(),
							StringUtil.textoDB(bean.getExame().getCodigo()), bean.getMaterial().getCodigo().toString(),
							StringUtil.textoDB(Variaveis.login), "", false);

					// The builder is cleared and reused; the update matches the same filial, exam,
					// material and guide as the check but carries no situation filter.
					sql.setLength(0);
					sql.append("update examerequisicao set exr_datamaterial = '");
					// The material date is the current local time formatted as MM/dd/yyyy HH:mm,
					// and the situation becomes an empty string alongside the current login as the
					// material user.
					sql.append(Funcoes.formataData("MM/dd/yyyy HH:mm",Calendar.getInstance().getTime())).append("' ");
					sql.append(", exr_situacao = '' , usr_codmaterial = '").append(StringUtil.textoDB(Variaveis.login)).append("' ");
					sql.append(" where fil_codigo = '").append(bean.getFilial().getCodigo()).append("' "); 
					sql.append(" and exa_codigo ='").append(StringUtil.textoDB(bean.getExame().getCodigo())).append("' "); 
					sql.append(" and mco_codigo ='").append(bean.getMaterial().getCodigo()).append("' ");  
					sql.append(" and req_codigo ='").append(guia).append("' "); 
					// Runs against the bean's filial, then arquivaSQL is called once for every
					// guide that was updated.
					Conexao.executeUpdate(bean.getFilial().getCodigo().toString(), Conexao.getStatement(), sql.toString());
					Conexao.arquivaSQL();
				}
			}
		}
	}
}
