/*
 * Service for contrassenha records, built on AbstractThreadService. The generic insert, update and
 * delete reach a private ContrasSenhaDao only when the bean is a ContrasSenhaBean, filtered loads
 * go straight to that dao, and the unfiltered and single-code lookups return null. Extra methods
 * fetch a patient name, a patient's requisitions and a requisition's exams, insert a contrassenha
 * with a discount and reason, and read or update the requisition link, the update going through a
 * fresh ContrasSenhaRequisicaoService.
 */
package evtevex.service.financeiro;

import evtevex.laboratorio.financeiro.contrassenha.Exames;
import evtevex.laboratorio.financeiro.contrassenha.RequisicaoContrassenhaVO;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.ContrasSenhaBean;
import evtevex.model.dao.financeiro.ContrasSenhaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.ContrasSenhaVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.recepcao.ContrasSenhaRequisicaoService;
import evtevex.util.ExameUtil;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContrasSenhaService extends AbstractThreadService {
	
	/**
	 * Because this field is declared here as a private ContrasSenhaDao, it hides any inherited
	 * field named dao, so every dao call in this class reaches this instance.
	 */
	private ContrasSenhaDao dao = new ContrasSenhaDao();

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// A bean of any other type is ignored without an error, and codigo and filiais are never
		// read; update and delete below follow the same rule.
		if (bean instanceof ContrasSenhaBean) {
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ContrasSenhaBean) {
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof ContrasSenhaBean) {
			dao.delete(bean, filialPadrao);
		}
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return dao.load(ContrasSenhaBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(ContrasSenhaVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}
	
	public String retornaPacienteNome(String filial, String codPaciente) throws SQLException {
		return dao.retornaPacienteNome(filial, codPaciente);
	}
	
	public List<RequisicaoContrassenhaVO> getDadosRequisicaoContrassenha(String codigoPaciente)  throws SQLException {
		return dao.getDadosRequisicaoContrassenha(codigoPaciente);
	}
	
	/**
	 * Builds an Exames holder from the dao's exam list for the given branch and requisition,
	 * adding the exams in list order; an empty list yields an empty holder.
	 */
	public Exames getDadosExameRequisicaoContrassenha(String filial, String codiogRequisicao) throws SQLException {
		Exames e = new Exames();
		
		List<ExameRequisicaoVO> listaContrassenhaExame = dao.getDadosExameRequisicaoContrassenha(filial, codiogRequisicao);
		Iterator it = listaContrassenhaExame.iterator();
		while (it.hasNext()) {
			ExameRequisicaoVO contrassenhaExameRequisicaoVO = (ExameRequisicaoVO) it.next();
			// Each exam must carry a material with a non-null code, because intValue is called on
			// that code before the exam is added.
			ExameUtil.getDadosMaterial(filial, contrassenhaExameRequisicaoVO.getMaterial().getCodigo().intValue());
			e.addExame(contrassenhaExameRequisicaoVO);
		}
		return e;
	}
	
	public void inserirContrassenha(String filial, String valorDesconto, String motivo) throws SQLException {
		dao.inserirContrassenha(filial, valorDesconto, motivo);
	}
	
	public ContrasSenhaRequisicaoVO retornaContrassenhaRequisicao(String filialPadrao, String senha) throws SQLException {
		return dao.retornaContrasSenhaRequisicao(filialPadrao, senha);
	}
	
	public void atualizarContrassenhaRequisicao(String filial, String senha, String usuario) throws SQLException {
		// A new ContrasSenhaRequisicaoService is created on each call and performs the update, so
		// this class's dao takes no part in it.
		ContrasSenhaRequisicaoService contrasSenhaRequisicaoService = new ContrasSenhaRequisicaoService();
		contrasSenhaRequisicaoService.atualizarContrassenhaRequisicao(filial, senha, usuario);
	}

}
