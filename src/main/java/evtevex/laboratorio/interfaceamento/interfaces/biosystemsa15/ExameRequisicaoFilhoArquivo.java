/*
 * Holds one requested exam entry as three strings, codigoAlternativo, material and tubo, set once
 * in the constructor and only read afterwards; equals compares instances by all three.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

public class ExameRequisicaoFilhoArquivo {
	
	private String codigoAlternativo;
	private String material;
	private String tubo;
	
	public ExameRequisicaoFilhoArquivo(String codigoAlternativo, String material,String tubo){
		this.codigoAlternativo = codigoAlternativo;
		this.material = material;
		this.tubo = tubo;
	}

	public String getCodigoAlternativo() {
		return codigoAlternativo;
	}

	public String getMaterial() {
		return material;
	}

	public String getTubo() {
		return tubo;
	}

	@Override
	public boolean equals(Object o){
		ExameRequisicaoFilhoArquivo newExame = (ExameRequisicaoFilhoArquivo) o;
		return 		newExame.getCodigoAlternativo().equals(getCodigoAlternativo()) &&
					newExame.getMaterial().equals(getMaterial()) &&
					newExame.getTubo().equals(getTubo());
	}
	
}
