/*
 * Manages change-reason records kept per branch. Typed writes go to a MotivoAlteracaoDao stored in
 * the inherited dao field, reads go by where clause or key map, and possuiRegistros counts a
 * branch's rows with direct SQL. Each write throws on a wrong bean type instead of skipping it.
 * pesquisaVO opens a search screen limited to the default branch and returns the chosen row.
 */
package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.MotivoAlteracao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.MotivoAlteracaoBean;
import evtevex.model.dao.cadastro.MotivoAlteracaoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MotivoAlteracaoVO;
import evtevex.service.AbstractThreadService;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;

public class MotivoAlteracaoService extends AbstractThreadService {

	public MotivoAlteracaoService() {
		dao = new MotivoAlteracaoDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// A wrong type raises a plain Exception, so the caller sees an error instead of a silent
		// no-op.
		if (!(bean instanceof MotivoAlteracaoBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		((MotivoAlteracaoBean) bean).setCodigo((Integer) codigo);
		// The bean receives codigo before the insert, so the DAO sees it; a codigo that is not an
		// Integer fails the cast above with ClassCastException before the DAO is reached.
		dao.insert(bean, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof MotivoAlteracaoBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		// Update and delete send the bean as it is; only insert copies codigo onto it.
		dao.update(bean, filialPadrao);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof MotivoAlteracaoBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		dao.delete(bean, filialPadrao);
	}

	@Deprecated
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// Returns null for any code; single records are read with the key-map getBean and getVO.
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public Set load() throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(MotivoAlteracaoBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(MotivoAlteracaoVO.class, where);
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		return ((MotivoAlteracaoDao) dao).getBean(chaves);
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		return ((MotivoAlteracaoDao) dao).getVO(chaves);
	}

	public boolean possuiRegistros(Integer filial) throws Exception {
		// Returns true when the branch count is above zero: filial 4 builds " select count(1) as
		// qtd from motivoalteracao where fil_codigo = 4", and a qtd of 0 yields false.
		Statement st = Conexao.getStatement();
		StringBuilder sql = new StringBuilder();

		sql.append(" select count(1) as qtd from motivoalteracao where fil_codigo = ").append(filial);
		ResultSet rs = Conexao.executeQuery(st, sql);
		if (rs.next()) {
			return rs.getInt("qtd") > 0;
		}
		// Reached only if the count query yields no row.
		return false;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {

		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		if (mostrarCadastro) {
			tela.setTelaCadastro(MotivoAlteracao.getModuloAcesso(), "Cadastro de Motivos de Alteração");
		}
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Descrição");
		// This search always filters on Variaveis.filialPadrao, since it takes no branch
		// parameter.
		tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}
}
