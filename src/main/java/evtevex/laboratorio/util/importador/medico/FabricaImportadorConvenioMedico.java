/*
 * Returns null for every owner, code and protocol, IPERGS included, so callers must handle a
 * missing importer.
 */
package evtevex.laboratorio.util.importador.medico;

public class FabricaImportadorConvenioMedico {

	public static AbstractImportadorConvenioMedico novoImportadorConvenioMedico(Object owner, int codigoConvenio, ProtocoloConvenioMedico protocolo){
		if(protocolo == ProtocoloConvenioMedico.IPERGS)
			return null;
		return null;
	}
}
