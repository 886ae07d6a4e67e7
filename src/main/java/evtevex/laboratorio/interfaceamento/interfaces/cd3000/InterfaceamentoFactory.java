/*
 * Registers the Cell-Dyn 3000 interface. getInterfaceamento builds a CD3000 bound to the given
 * frame. The other methods supply a display name, a classpath help-page path and a communication
 * type code. getEnvioRequisicao assembles one worklist frame from fixed sample values and the
 * current clock, checksums it and wraps it in STX/ETX, while getRetornoRequisicao returns an empty
 * string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3000;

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
		return new CD3000(jFrame);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Abbott Cell-Dyn 3000";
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
		// The sample code joins the branch, request and recipient codes; with the values above it
		// reads 012345678910 if the fill step leaves two-character values as they are.
		StringBuilder codigo = new StringBuilder(fil_codigo)
				.append(req_codigo);
		rec_codigo = StringUtil.preencheString(rec_codigo, 2, '0', 1);
		codigo.append(rec_codigo);

		/* adjust the patient's name to the desired size */
		pac_nome = pac_nome.length() > max_patient_name_chars ? pac_nome.substring(0, max_patient_name_chars): StringUtil.preencheString(pac_nome, max_patient_name_chars, ' ', 0);
		// Longer names are cut to 16 characters: "Paciente Thread Teste" (21) becomes "Paciente
		// Thread ", keeping the trailing space, before accents are stripped.
		pac_nome = StringUtil.removerAcentos(pac_nome);
		
		// get system's hour for barcode on the CD3000 sample
		String bar_code = new SimpleDateFormat("HHmm")
				.format(new Date(System.currentTimeMillis()));

		// The body is quoted, comma-separated fields ending in a comma, e.g. at 14:05
		// "1405","012345678910","Paciente Thread ",0,0, with the checksum appended directly after
		// it.
		StringBuilder worklist = new StringBuilder("\"").append(bar_code).append("\",\"");
		worklist.append(codigo.toString()).append("\",\"").append(pac_nome).append("\",").append("0,0,");
		// The checksum covers only this body, because STX and ETX are added afterwards.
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
