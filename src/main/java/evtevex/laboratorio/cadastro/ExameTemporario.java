/*
 * Simple holder that pairs an exame string with material and metodologia integer values.
 */
package evtevex.laboratorio.cadastro;


class ExameTemporario {
	
	String exame;
	int material,
		metodologia;
	
	public ExameTemporario(String exame, int material, int metodologia) {
		this.exame = exame;
		this.material = material;
		this.metodologia = metodologia;
	}
	
}
