package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

public class ConselhoMedicoUtil {

	private ConselhoMedicoUtil() {
	}

	// Converte a sigla do conselho profissional no código correspondente
	public static String getCodigoMedico(String tipoConselho) {
		// Matching is case-sensitive, and a null argument throws NullPointerException.
		switch (tipoConselho) {
		case "CRESS":
			return "01";
		case "COREN":
			return "02";
		case "CRF":
			return "03";
		case "CREFONO":
			return "04";
		case "CREFITO":
			return "05";
		case "CRM":
			return "06";
		case "CRN":
			return "07";
		case "CRO":
			return "08";
		case "CRP":
			return "09";
		default:
//		Demais conselhos não listados
			return "10";
		}
	}
}
