/*
 * Supplies the default output file extension, "txt", for electronic declarations.
 */
package evtevex.integracao.dmed;

public class AbstractDeclaracaoEletronica {

	public static String getExtensaoArquivo() {
		return "txt";
	}

}
