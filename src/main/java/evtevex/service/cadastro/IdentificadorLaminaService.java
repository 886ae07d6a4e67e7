/*
 * Each identifier row gets its own database sequence. insert stores the bean, creates a sequence
 * named from the table, branch and code, records that name on the bean and updates the row. delete
 * removes the row and then drops the sequence. Unlike the neighbouring services, insert and delete
 * throw for a bean of another type instead of ignoring it. pesquisaVO opens a search screen that
 * is bound to this service.
 */
package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.IdentificadorLamina;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.IdentificadorLaminaBean;
import evtevex.model.dao.cadastro.IdentificadorLaminaDao;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.IdentificadorLaminaVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.util.Map;
import java.util.Set;

public class IdentificadorLaminaService extends AbstractThreadService {

	public IdentificadorLaminaService() {
		this.dao = new IdentificadorLaminaDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof IdentificadorLaminaBean) {
			
			IdentificadorLaminaBean bIdentificador = (IdentificadorLaminaBean) bean;
			
			// A bean that already carries a code keeps it; otherwise the codigo argument is used,
			// and it must then be an Integer or the cast fails.
			if (bIdentificador.getCodigo()==null) {
				bIdentificador.setCodigo((Integer) codigo);
			}

			((IdentificadorLaminaDao)this.dao).insert(bean, filial);
			
			// The sequence name depends on the code assigned by the insert
			DataBaseTable dbtAnnotation = bean.getClass().getAnnotation(DataBaseTable.class);
			criarSequenciaIdentificador(dbtAnnotation.value(), bIdentificador);
			((IdentificadorLaminaDao)this.dao).update(bIdentificador, filial);
			
		} else {
			throw new Exception("O tipo passado é inválido.");
		}
	}
	
	/**
	 * Builds the name from the table, the branch code and the identifier code, so table t, branch
	 * 2 and code 7 give t_2_7_sequence. It sets that name on the bean, creates the sequence
	 * counting by 1 from 1 up to Long.MAX_VALUE and gives its ownership to thread. Both statements
	 * run on Variaveis.filialPadrao, not on a passed branch.
	 */
	protected void criarSequenciaIdentificador(String tabela, AbstractThreadBean bean) throws Exception {
		
		if (bean!=null && bean instanceof IdentificadorLaminaBean) {
			IdentificadorLaminaBean bIdentificador = (IdentificadorLaminaBean)bean;
			
			String sequence = tabela+"_"+bIdentificador.getFilial().getCodigo()+"_"+bIdentificador.getCodigo()+"_sequence";
			
			bIdentificador.setSequence(sequence);			

			StringBuilder buf = new StringBuilder();

			buf.append(" create sequence ").append(sequence);
			buf.append("       increment 1 "	 );
			buf.append("        minvalue 1 "	 );
			buf.append("        maxvalue 9223372036854775807 ");
			buf.append("           start 1 "	 );
			buf.append("           cache 1 "	 );
			Conexao.executeUpdate(Variaveis.filialPadrao, Conexao.getStatement(), buf.toString());

			buf.setLength(0);
			buf.append(" alter table ").append(sequence);
			buf.append(" owner to thread ");
			Conexao.executeUpdate(Variaveis.filialPadrao, Conexao.getStatement(), buf.toString());

		} else {
			throw new Exception("Objeto NULL ou tipo incorreto.");
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		((IdentificadorLaminaDao)this.dao).update(bean, filial);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean!=null && bean instanceof IdentificadorLaminaBean) {
			
			IdentificadorLaminaBean bIdentificador = (IdentificadorLaminaBean) bean;
			
			((IdentificadorLaminaDao)this.dao).delete(bean, filial);
			// A null or blank sequence name skips the drop, which runs on the filial argument.
			if (bIdentificador.getSequence()!=null && !Funcoes.textoVazio(bIdentificador.getSequence())) {
				Conexao.executeUpdate(filial, Conexao.getStatement(), " drop sequence "+bIdentificador.getSequence());
			}

		} else {
			throw new Exception("Objeto NULL ou tipo incorreto.");
		}
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return this.dao.getBean(codigo);
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return this.dao.getVO(codigo);
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(IdentificadorLaminaBean.class, where);
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		// View objects come from the static AbstractThreadDao.load with the VO class, not from the
		// DAO instance as in the other services.
		return AbstractThreadDao.load(IdentificadorLaminaVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean novo) {
		
		// When novo is true the screen also offers the registration form. Rows are limited to
		// Variaveis.filialPadrao and sorted by Código, and the chosen row is read once setVisible
		// returns.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, vo);
		
		if (novo) {
			tela.setTelaCadastro(IdentificadorLamina.getModuloAcesso(), "Cadastro de Identificadores de Lâmina");
		}
		
		tela.adicionaCampo("codigo"    , "Código"   , 1, "", 3, 75);
		tela.adicionaCampo("descricao" , "Descrição", 0, "", 2,  0);
		tela.adicionaCampo("sigla"     , "Sigla"	   , 0, "", 2,  3);
		
		tela.setFiltroInicial("Código", 0);
		tela.setColunaOrdenacao("Código");
		tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
		
		tela.setService(this);
		
		tela.setVisible(true);
		
		return tela.getRegistroSelecionado();
	}
	
	public AbstractThreadBean getBean(Map<String, Object> map) throws ThreadDaoException {
		return ((IdentificadorLaminaDao)this.dao).getBean(map);
	}
}
