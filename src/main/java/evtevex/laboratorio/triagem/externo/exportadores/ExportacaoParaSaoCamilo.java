/*
 * Reuses ExportacaoParaAlvaro, passing only a São Camilo XML file description.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

public class ExportacaoParaSaoCamilo extends ExportacaoParaAlvaro {

	public ExportacaoParaSaoCamilo() {
		super("Arquivo de exportação São Camilo (*.xml)");
	}
}
