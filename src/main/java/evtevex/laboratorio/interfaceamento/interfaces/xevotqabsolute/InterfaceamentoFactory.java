package evtevex.laboratorio.interfaceamento.interfaces.xevotqabsolute;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Esta classe é responsável por instanciar a classe que executa o interfaceamento
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
		
	/**
	 * Este método é responsável por definir a forma como as variáveis dos exames serão enviadas
	 */
	@Override
	public String getEnvioRequisicao() {
		// Empty, so no variable layout is defined for sending requests.
		return "";
	}

	/**
	 * Este método deve retornar uma instância do interfaceamento implementado conforme a classe AbstractInterfaceamento
	 * @return AbstractInterfaceamento
	 */	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent){
		return new XevoTqAbsolute(parent);		
	}

	/**
	 * Este método deve retornar o nome do interfaceamento
	 * @return String
	 */	
	@Override
	public String getNomeInterfaceamento() {
		// Same text as XevoTqAbsolute.getName.
		return "Xevo TQ Absolute";
	}
	
	@Override
	public String getRetornoRequisicao() {
		// Empty, so no return layout is defined for requests.
		return "";
	}
	
	/**
	 * Este método deve retornar o nome do arquivo referente ao manual de configuração
	 * @return String
	 */
	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/xevotqabsolute.html";
	}
	
	/**
	 * Método que pega o tipo de comunicação do equipamento
	 * 1 - Via arquivo
	 */
	@Override
	public int getTipoComunicacao() {
		// Matches InterfaceListener, which reads results from files in a directory.
		return 1;
	}
	
}
