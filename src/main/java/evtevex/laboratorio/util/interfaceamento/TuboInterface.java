/*
 * Holds one qualifying exam row collected by ExportarInterface.criaInterface, with its tube, exam,
 * material, request, branch, sector and interface codes.
 */
package evtevex.laboratorio.util.interfaceamento;

class TuboInterface {

	public String tubo;
	public String exame;
	public String codigoMaterial;
	public String codigoRequisicaoTubo;
	public String codigoFilial;
	public String codigoSetor;
	public String codigoInterface;
	/**
	 * True for curve mappings, which makes the export look up the child's own tubes instead of
	 * reusing this tube.
	 */
	public boolean curva;

	public TuboInterface(String tubo, String exame, String codigoMaterial, String codigoRequisicaoTubo, String codigoFilial, String codigoSetor, String codigoInterface,
			boolean curva) {
		this.tubo = tubo;
		this.exame = exame;
		this.codigoMaterial = codigoMaterial;
		this.codigoRequisicaoTubo = codigoRequisicaoTubo;
		this.codigoFilial = codigoFilial;
		this.codigoSetor = codigoSetor;
		this.codigoInterface = codigoInterface;
		this.curva = curva;
	}
}
