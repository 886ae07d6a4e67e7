/*
 * Maps protocol names to a declaration implementation and a file extension. Dmed is the only
 * protocol recognized; other names get null, or the default "txt" extension.
 */
package evtevex.integracao.dmed;

public class FabricaDeclaracaoEletronica {

	public static DeclaracaoEletronica novaDeclaracaoEletronica(String protocolo) {
		// Matching here is case-sensitive, unlike getExtensaoArquivo, and a null protocol throws
		// NullPointerException.
		if (protocolo.equals(Dmed.getNomeProtocolo())) {
			return new Dmed();
		}

		return null;
	}

	public static String[] getProtocolos() {
		// The leading empty string offers "no protocol" as a choice.
		return new String[]{	
				"",
				Dmed.getNomeProtocolo()
		};
	}

	public static String getExtensaoArquivo(String protocolo) {
		if (protocolo.equalsIgnoreCase(Dmed.getNomeProtocolo())) {
			return Dmed.getExtensaoArquivo();
		}

		return AbstractDeclaracaoEletronica.getExtensaoArquivo();
	}
}
