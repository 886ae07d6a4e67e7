/*
 * Controls when the integration error window is shown. While a run is flagged as executing, a
 * warning is shown instead; otherwise a non-empty error set opens the window. The flag is static,
 * so all instances share it, and integracaoIniciada and integracaoFinalizada must bracket each
 * run.
 */
package evtevex.laboratorio.exportacao.ids;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;

import java.awt.Frame;

public class ErrosIntegracaoIds{
	private static boolean isIntegracaoExecutando = false;
	public static boolean isAguardando = false;
	
	public void mostrarJanelaErrosIntegracao(Frame pai, DadosErrosIntegracaoIds erros, boolean podeMarcarExportado) {
		DadosErrosIntegracaoIds errosAux = null; 
		if(isIntegracaoExecutando){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Aguarde a finalização do processo de integração.", Funcoes.MENSAGEM_AVISO);
		}else if (erros != null && erros.getQuantidadeErros() > 0){
			errosAux = erros;
			
			this.mostraJanela(pai, errosAux, podeMarcarExportado);
		}
		
	}

	public void mostraJanela(Frame pai, DadosErrosIntegracaoIds errosIntegracao, boolean podeMarcarExportado){
		JanelaErrosIntegracaoIds janelaErros = null;
		
		janelaErros = new JanelaErrosIntegracaoIds(pai, errosIntegracao, podeMarcarExportado);
		janelaErros.dispose();
	}
	
	public void integracaoIniciada(){
		isIntegracaoExecutando = true;
	}
	
	public void integracaoFinalizada(){
		isIntegracaoExecutando = false;
	}
}
