/*
 * Supplies the pieces the application needs to plug in this analyzer: a constructor hook that
 * builds the Immulite2k driver for a window, a display name, a sample ASTM request text, an empty
 * reply text, a help resource path and a communication type code. The sample request is assembled
 * in ASTM record order from fixed demonstration values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immulite2k;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
		return new Immulite2k(jFrame);
	}

	public String getNomeInterfaceamento() {
		return "DPC Immulite 2000";
	}

	/**
	 * Concatenates header, patient, order and termination records in that order, so the result
	 * shows one full message built from constants.
	 */
	public String getEnvioRequisicao() {
		StringBuilder requisicao = new StringBuilder();
		String patient_id = "12",
		laboratory_pid = "345",
		nome = "Thread",
		sobrenome = "Suporte",
		pac_sexo = "M",
		codigo = "123456789012";
		ExameMaterial[] alternativos = null,
				exa_lista = null;
		String acao = "acao",
				tipo_amostra = "TipoAmostra",
				delimiters = "\\^&",
				host_name = "EVTEVEX",
				host_system_version = "1.0",
				instrument_name = null,
				instrument_system_version = null,
				password = null,
				prioridade_routine  = "R",
				report_tipo_pedido = "O",
				termino_normal = "N";

		requisicao.append(ASTMStandard.getDefaultHeaderRecord(delimiters,
				password, host_name, host_system_version, null,
				instrument_name, instrument_system_version));
		requisicao.append(ASTMStandard.getDefaultPatientRecord(1,
				patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
		// Both test arrays are null here, so the sample order carries a specimen code but no
		// tests.
		requisicao.append(ASTMStandard.getDefaultOrderRecord(
				1,
				codigo,
				alternativos, exa_lista, null,
				prioridade_routine,
				acao, tipo_amostra, report_tipo_pedido));
            // "N" is the normal termination code, as also sent by InterfaceListener.
            requisicao.append(ASTMStandard.getDefaultTerminationRecord(termino_normal));

		return requisicao.toString();
	}

	/**
	 * volta retorno da requisicao
	 * @return string vazia
	 */
	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/immulite2k.html";
	}

	public int getTipoComunicacao() {
		return 0;
	}


}
