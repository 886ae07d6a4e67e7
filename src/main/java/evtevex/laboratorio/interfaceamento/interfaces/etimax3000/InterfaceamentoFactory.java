/*
 * Entry point for the ETI-Max 3000 interfacing. It builds the EtiMax3000 screen, supplies the
 * display name, and produces a sample ASTM request made from fixed test values. The request is
 * assembled as a header, one patient record, one order record and a termination record, appended
 * in that order into one string. The serial info text lists the port settings and the
 * instrument-to-host cable pin pairs, and the expected reply is an empty string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.etimax3000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new EtiMax3000(parent);
	}
	public String getNomeInterfaceamento() {
		return "DiaSorin ETI-Max 3000";
	}
	public String getEnvioRequisicao() {
		// All values below are fixed sample data, so each call yields the same request text.
		StringBuilder requisicao = new StringBuilder();

		// Variaveis -----------------------------------------------------------
		String patient_id = "12";
		String laboratory_pid = "345";
		String nome = "Thread";
		String sobrenome = "Suporte";
		String pac_sexo = "M";
		String codigo = "123456789012";
		// No primary or alternative exams are passed, so the order record is built without an exam
		// list.
		ExameMaterial[] alternativos = null;
		ExameMaterial[] exa_lista = null;
		String acao = "acao";
		String tipo_amostra = "TipoAmostra";

		// Delimitadores
		String delimiters = "\\^&";

		// Default values
		String host_name = "EVTEVEX";
		String host_system_version  = "1.0";
		String instrument_name = null;
		String instrument_system_version  = null;
		String password = null;
		// "R" is passed as the order priority argument.
		String prioridade_routine = "R";
		String report_tipo_pedido = "O";
		// "N" is the ASTM termination code for a normal end of transmission.
		String termino_normal = "N";

		// Header
		requisicao.append(ASTMStandard.getDefaultHeaderRecord(
				delimiters,
				password,
				host_name,
				host_system_version,
				null,
				instrument_name,
				instrument_system_version));

		// Patient
		requisicao.append(ASTMStandard.getDefaultPatientRecord(
				1, // Sequencia fixa
				patient_id,
				laboratory_pid,
				nome,
				sobrenome,
				pac_sexo
				));

		// Order
		requisicao.append(ASTMStandard.getDefaultOrderRecord(
				1, // Sequencia Fixa
				codigo, // Codigo de 12 digitos
				alternativos,
				exa_lista,
				null,
				prioridade_routine, // Prioridade
				acao,
				tipo_amostra,
				report_tipo_pedido));
		
		// The terminator goes last so it closes the header, patient and order records already
		// appended.
		requisicao.append(ASTMStandard.getDefaultTerminationRecord(termino_normal));
		

		return requisicao.toString();
	}
	public String getRetornoRequisicao() {
		return "";
	}
	public String getSerialInfo() {
		// Human-readable text; each cable line pairs an instrument pin with a host pin, e.g.
		// instrument pin 2 to host pin 3 for transmitted data.
		StringBuilder info = new StringBuilder("-Evtevex-\n");
		info.append("BaudRate: 9600\nDataBits: 8\nStopBits: 1\nParidade: Nenhuma\nFlowControl: Software\n\n");
		info.append("-Eti-Max 3000 -\n");
		info.append("Cabo:\n");
		info.append("Eti-Max -> Host\n");
		info.append("   1    -    7  (Frame)\n");
		info.append("   2    -    3  (Transmitted)\n");
		info.append("   3    -    2  (Received)\n");
		info.append("   7    -    7  (Signal)\n");
		return info.toString();
	}
	public int getTipoComunicacao() {
		return 0;
	}

}
