/*
 * Registers the CD3200 interface. getInterfaceamento builds a CD3200 bound to the given frame, and
 * the other methods supply a display name, a help-page resource path and a communication type
 * code. getEnvioRequisicao builds one worklist frame from fixed sample values and the current hour
 * and minute, checksums it and wraps it in STX/ETX. getRetornoRequisicao returns an empty string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
		return new CD3200(jFrame);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Abbott Cell-Dyn 3500";
	}

	@Override
	public String getEnvioRequisicao() {
		
		String fil_codigo = "01";
		String req_codigo = "23456789";
		String rec_codigo = "10";
		String pac_nome = "Paciente Thread Teste";

		int max_patient_name_chars = 16; // maximum for this program!
		
		char ETX = 0x03;
		char STX = 0x02;
		
		// normalize data for sending to the Analyzer wanted format
		fil_codigo = StringUtil.preencheString(fil_codigo, 2, '0', 1);
		// Branch, request and recipient codes are joined into one sample code, e.g. 01 + 23456789
		// + 10 gives 012345678910.
		StringBuilder codigo = new StringBuilder(fil_codigo)
				.append(req_codigo);
		rec_codigo = StringUtil.preencheString(rec_codigo, 2, '0', 1);
		codigo.append(rec_codigo);

		/* adjust the patient's name to the desired size */
		pac_nome = pac_nome.length() > max_patient_name_chars ? pac_nome.substring(0, max_patient_name_chars): StringUtil.preencheString(pac_nome, max_patient_name_chars, ' ', 0);
		// The name has already been cut to 16 characters when longer, so "Paciente Thread Teste"
		// becomes "Paciente Thread " before accents are removed.
		pac_nome = StringUtil.removerAcentos(pac_nome);
		
		// get system's hour for barcode on the sample
		String bar_code = new SimpleDateFormat("HHmm")
				.format(new Date(System.currentTimeMillis()));

		// Fields are quoted and comma-separated, ending with two literal zeros and a comma, e.g.
		// "1405","012345678910","Paciente Thread ",0,0, at 14:05.
		StringBuilder worklist = new StringBuilder("\"").append(bar_code).append("\",\"");
		worklist.append(codigo.toString()).append("\",\"").append(pac_nome).append("\",").append("0,0,");
		// The checksum is computed before the framing characters are added, so it excludes STX and
		// ETX.
		String checksum = Checksum.getChecksumMod256(worklist.toString()); // getting checksum from the getChecksumMod256() method of Checksum class
	
		worklist = new StringBuilder(STX + "").append(worklist).append(checksum).append(ETX + "");

		return worklist.toString();
	}

	@Override
	public String getRetornoRequisicao() {
		return "";
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/celldyn3500.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}
}
