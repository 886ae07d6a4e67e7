/*
 * Manages contact-reason records per branch in the same way as the change-reason service. Writes
 * reject any bean that is not a MotivoDeContatoBean, reads go by where clause or key map through a
 * MotivoDeContatoDao in the inherited dao field, and possuiRegistros answers whether a branch has
 * any rows. pesquisaVO shows a code and description search for the default branch and returns the
 * picked row.
 */
package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.MotivoContato;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.MotivoDeContatoBean;
import evtevex.model.dao.cadastro.MotivoDeContatoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MotivoDeContatoVO;
import evtevex.service.AbstractThreadService;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;

public class MotivoDeContatoService extends AbstractThreadService {

	public MotivoDeContatoService() {
		dao = new MotivoDeContatoDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Throws instead of skipping, so a wrong type reaches the caller as an error.
		if (!(bean instanceof MotivoDeContatoBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		((MotivoDeContatoBean) bean).setCodigo((Integer) codigo);
		// codigo is copied onto the bean first and must be an Integer, or the cast throws
		// ClassCastException and nothing is inserted.
		dao.insert(bean, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof MotivoDeContatoBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		// The codigo argument is ignored here, and the bean goes to the DAO unchanged.
		dao.update(bean, filialPadrao);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof MotivoDeContatoBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		dao.delete(bean, filialPadrao);
	}

	@Deprecated
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// Returns null whatever the code; single-record reads are served by the key-map getBean
		// and getVO.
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
		return AbstractThreadDao.load(MotivoDeContatoBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		// VOs come from the instance dao, whereas load above calls the static
		// AbstractThreadDao.load with the bean class.
		return dao.loadVO(MotivoDeContatoVO.class, where);
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		return ((MotivoDeContatoDao) dao).getBean(chaves);
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		return ((MotivoDeContatoDao) dao).getVO(chaves);
	}

	public boolean possuiRegistros(Integer filial) throws Exception {
		// Counts rows in motivoDeContato for the given branch. Filial 2 with three rows gives qtd
		// 3 and true, and none gives qtd 0 and false; an empty result set also gives false.
		Statement st = Conexao.getStatement();
		StringBuilder sql = new StringBuilder();

		sql.append(" select count(1) as qtd from motivoDeContato where fil_codigo = ").append(filial);
		ResultSet rs = Conexao.executeQuery(st, sql);
		if (rs.next()) {
			return rs.getInt("qtd") > 0;
		}
		return false;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		// Screen setup runs in full before setVisible(true), and the return value is whatever the
		// screen holds as selected after that call.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		if (mostrarCadastro) {
			tela.setTelaCadastro(MotivoContato.getModuloAcesso(), "Cadastro de Motivos de Contato");
		}
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Descrição");
		tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}
}
