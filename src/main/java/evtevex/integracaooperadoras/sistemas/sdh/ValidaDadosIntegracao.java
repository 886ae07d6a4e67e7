package evtevex.integracaooperadoras.sistemas.sdh;

import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;

import java.io.File;
import java.util.ArrayList;

/**
 * Valida dados para integração.
 * 
 * Ex. Verifica se o diretorio definido onde são gerados os PDF existem ou não
 * 
 * @see IntegracaoOperadoraSDH
 */
public class ValidaDadosIntegracao {
	private File diretorio;
	private ArrayList<LogIntegracaoOperadora> logs; 	
	private StringBuilder mensagemErro = new StringBuilder();

	/**
	 * This must match the text in IntegracaoOperadoraSDH, which compares it to skip reporting.
	 */
	private static final String SEM_LOGS_PARA_ENVIO = "Sem log's para envio";
	
	public ValidaDadosIntegracao(File diretorio, ArrayList<LogIntegracaoOperadora> logs) {
		this.diretorio = diretorio;
		this.logs = logs;
	}
	/**
	 * Validar se o diretorio encontra-se disponvel e se existe logs para
	 * envio.
	 * 
	 * @return TRUE quando encontrar o diretorio e existir logs para envio; ou 
	 * 		FALSE quando diretorio nao existir ou sem logs para envio.
	 * 
	 */
	public boolean isValidos() {
		// The folder is checked before the logs, and messages accumulate if this is called more
		// than once.
		if(!diretorio.exists()) {
			mensagemErro.append("Diretorio não encontrado.\n").append(diretorio.getPath());
			return false;
		} else if(logs.size() <= 0) {
			mensagemErro.append(SEM_LOGS_PARA_ENVIO);
			return false;
		}
		return true;
	}

	public String getMensagemErro() {
		return mensagemErro.toString();
	}
}
