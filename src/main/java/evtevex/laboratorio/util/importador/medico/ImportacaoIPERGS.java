/*
 * IPERGS import dialog built on the shared base layout, storing the insurance code it was opened
 * for.
 */
package evtevex.laboratorio.util.importador.medico;

import java.awt.Dialog;
import java.awt.Frame;

public class ImportacaoIPERGS extends AbstractImportadorConvenioMedico{

	/**
	 * Picks the constructor that matches the owner type so the dialog gets a proper parent; an
	 * owner that is neither a Frame nor a Dialog, null included, yields null.
	 */
	public static ImportacaoIPERGS novaInstancia(Object pai, int codigoConvenio){
		if(pai instanceof Frame){
			return new ImportacaoIPERGS((Frame)pai, codigoConvenio);
		}else if(pai instanceof Dialog){
			return new ImportacaoIPERGS((Dialog)pai, codigoConvenio);
		}else {
			return null;
		}
	}

	public ImportacaoIPERGS(Frame pai, int codigoConvenio) {
		super(pai, "Importar IPERGS");
		this.codigoConvenio = codigoConvenio;
	}

	public ImportacaoIPERGS(Dialog pai, int codigoConvenio) {
		super(pai, "Importar IPERGS");
		this.codigoConvenio = codigoConvenio;
	}

	@Override
	public boolean importarArquivo(String nomeArquivo) {
		return false;
	}

}
