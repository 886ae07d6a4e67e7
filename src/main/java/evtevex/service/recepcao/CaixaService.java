/*
 * Creates a contrassenha for a minimum-payment request: it generates a password, attaches it to
 * the request VO and saves the request through a DAO kept for the service's lifetime.
 */
package evtevex.service.recepcao;

import evtevex.laboratorio.recepcao.ContrassenhaExames;
import evtevex.model.dao.recepcao.ContrasSenhaRequisicaoDao;
import evtevex.model.vo.financeiro.ContrasSenhaVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;

public class CaixaService {
	
	private ContrasSenhaRequisicaoDao contrasSenhaRequisicaoDao = new ContrasSenhaRequisicaoDao();

	public String inserirContrassenhaPagamentoMinimo(ContrasSenhaRequisicaoVO contrasSenhaRequisicaoVO) throws Exception {
		ContrasSenhaVO contrasSenhaVO = new ContrasSenhaVO();
		String senha = ContrassenhaExames.gerarSenha();
		// Integer.valueOf throws NumberFormatException if the generated password is not a decimal
		// number that fits in an int.
		contrasSenhaVO.setCodigo(Integer.valueOf(senha));
		// The caller's VO is changed in place, and this step must come before the insert so that
		// the DAO sees the new password.
		contrasSenhaRequisicaoVO.setContrasSenha(contrasSenhaVO);
		contrasSenhaRequisicaoDao.inserirContrassenhaPagamentoMinimo(contrasSenhaRequisicaoVO);
		return senha;
	}

}
