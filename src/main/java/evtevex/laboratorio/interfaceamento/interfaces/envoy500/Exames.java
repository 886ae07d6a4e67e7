package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import java.util.ArrayList;
import java.util.List;

/**
 * Exam codes of a single tube and material, kept as a list.
 */
class Exames {
	private List<String> exames;
	private String tubo;
	private String material;
	
	public Exames (String exames, String tubo, String material) {
		this.exames = new ArrayList<String>();
		this.tubo = tubo;
		this.material = material;
		
		// Splits on single spaces. Double spaces give empty entries, and an empty string gives one
		// empty entry.
		String[] list = exames.split(" ");
		for (String exame : list) {
			this.exames.add (exame);
		}
	}

	public List<String> getExames() {
		return exames;
	}

	public void setExames(List<String> exames) {
		this.exames = exames;
	}

	public String getTubo() {
		return tubo;
	}

	public void setTubo(String tubo) {
		this.tubo = tubo;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	@Override
	public String toString() {
		// Joins with single spaces and trims the trailing one, so "A B" prints back as "A B".
		StringBuilder lista = new StringBuilder();
		for (int i=0; i<this.exames.size(); i++) 
			lista.append (this.exames.get(i)).append(" ");
		
		return lista.toString().trim();
	}
}
