/*
 * Maps a council acronym to a two-digit code, case-sensitively: "CRM" gives "06", while "crm" or
 * any unlisted value gives "10". A null argument throws NullPointerException.
 */
package evtevex.integracaooperadoras.sistemas.ipsm;

public class IPSMUtil {
	
	private IPSMUtil(){}
	
	public static String getCodigoMedico(String tipoConselho) {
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
			default	:
				return "10";
		}
	}
}
