/*
 * Contract for a declaration protocol: criarArquivo builds the named output files for a branch,
 * CNPJ, month and year, and configurar edits one CNPJ's settings string.
 */
package evtevex.integracao.dmed;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;

public interface DeclaracaoEletronica {
	
	public ArrayList<ArquivoDeclaracaoEletronica> criarArquivo(
			Object filial,
			String cnpj,
			String mes, 
			String ano, 
			HashMap<String, String[]> viasTransportes,
			boolean preView);
	
	public String configurar(JFrame owner, String cnpj, String xml);
	
}
