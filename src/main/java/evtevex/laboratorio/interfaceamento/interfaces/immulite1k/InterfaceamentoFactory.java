/*
 * Supplies everything the host needs for the Immulite 1000 interfacing: each call to
 * getInterfaceamento builds a new Immulite1k bound to the given frame, while the remaining methods
 * return fixed metadata such as a display name, a communication type code, a sample ASTM request,
 * empty return info and a help page path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immulite1k;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame){
		return new Immulite1k(jFrame);
	}

	@Override
	public String getNomeInterfaceamento(){
		return "DPC Immulite 1000";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

	@Override
	public String getEnvioRequisicao(){

    StringBuilder requisicao = new StringBuilder();
		String patient_id = "12";
		String laboratory_pid = "345";
		String nome = "Fulano";
		String sobrenome = "Exemplo";
		String pac_sexo = "M";
		String codigo = "123456789012";
		ExameMaterial[] alternativos = null;
		ExameMaterial[] exa_lista	= null;
		String acao 				= "acao";
		String tipo_amostra			= "TipoAmostra";

		// The escaped Java literal yields the three characters \^& used as the ASTM delimiter set
		// in the header.
		String delimiters 		= "\\^&";
		String host_name 		= "EVTEVEX";
   		String host_system_version= "1.0";
   		String instrument_name 	= null;
   		String instrument_system_version = null;
   		String password			= null;
   		String prioridade_routine = "R";
   		String report_tipo_pedido = "O";
   		String termino_normal	= "N";
 
		// The sample request is the four ASTM records (header, patient, one order, termination)
		// joined as raw text with no framing, so it shows record content only. The order record
		// gets null for both exam arrays.
		requisicao.append(ASTMStandard.getDefaultHeaderRecord(delimiters, password, host_name, host_system_version, null, instrument_name, instrument_system_version));
		requisicao.append(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
		requisicao.append(ASTMStandard.getDefaultOrderRecord(1, codigo, alternativos, exa_lista, null, prioridade_routine, acao, tipo_amostra, report_tipo_pedido));
		requisicao.append(ASTMStandard.getDefaultTerminationRecord(termino_normal));

		return requisicao.toString();
	}

	/**
	 * Retorna string contendo todos os tipos de retornos possiveis de uma requisicao.
	 * @return Informacoes sobre retornos possiveis.
	 */
	@Override
	public String getRetornoRequisicao(){
		// Empty text means no return types are documented for this equipment.
		return "";
	}

	@Override
	public String getSerialInfo(){

		return "/evtevex/laboratorio/interfaceamento/interfaces/immulite1k/ajuda/immulite1k.html";
	}


}
