/*
 * Standalone program that builds a refrigerator bean linked to branch 1, sector 1 and user code
 * THREAD and inserts it through GeladeiraService.
 */
package evtevex.service.cadastro;

import evtevex.model.bean.cadastro.triagem.GeladeiraBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.service.cadastro.triagem.GeladeiraService;

/**
 * Teste para a classe service de Geladeira
 */
public class ServiceTeste {
	public static void main(String args[]) {

		FilialVO filial = new FilialVO();
		filial.setCodigo(new Integer(1));
		
		SetorVO setor = new SetorVO();
		setor.setCodigo(new Integer(1));
		
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo("THREAD");
		
		GeladeiraBean bean = new GeladeiraBean();
		bean.setDescricao("Geladeira 1");
		bean.setInativa(new Boolean(false));
	 	bean.setFilial(filial );
	 	bean.setSetor(setor);
	 	bean.setUsuario(usuario );
	 	
	 	
	 	GeladeiraService service = new GeladeiraService();
		try {
			// Passes -1 as the code argument, and GeladeiraService decides what to do with it. Any
			// exception is only printed, so main always returns normally.
			service.insert(bean, -1, "", "");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
