/*
 * Describes one sample tube: its id, the exams requested on it, its material and its rack. The id
 * is split into filial, requisition and tube segments whose widths come from ParametrosGerais.
 * isExiste checks whether a given set of exams covers every exam of the sample.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000plus;

import evtevex.comum.ParametrosGerais;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sample {

	private String id;
	private List<String> exames = new ArrayList<String>();
	private String material;
	private String rack;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<String> getExames() {
		return exames;
	}
	public void setExames(List<String> exames) {
		this.exames = exames;
	}
	public String getMaterial() {
		return material;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	public String getRack() {
		return rack;
	}
	public void setRack(String rack) {
		this.rack = rack;
	}
	
	/**
	 * True when the given list contains every exam of this sample. Extra exams in the list don't
	 * matter, and a sample with no exams matches any list.
	 */
	public boolean isExiste(List<String> exames){
		return exames.containsAll(this.exames);
	}
	
	/**
	 * Example: "GLI URE" splits into [GLI, URE] and matches a sample holding [GLI]. A single name
	 * such as "GLI" matches only when the sample has exactly that one exam, so against [GLI, URE]
	 * it is false.
	 */
	public boolean isExiste(String exames){
		if (exames.contains(" ")){
			List<String> listaExames = Arrays.asList(exames.split(" "));
			return isExiste(listaExames);
		} else {
			if (this.exames.size() == 1){
				return this.exames.contains(exames);
			} else {
				return false;
			}
		}
	}
	
	public boolean addExame(String exame){
		return exames.add(exame);
	}
	public String getCodigoFilial(){
		if (!Funcoes.textoVazio(this.id)){
			// Example: with 2, 6 and 2 digits configured, id "0112345601" yields filial "01",
			// requisition "123456" and tube "01". An id shorter than a segment's end makes
			// substring throw StringIndexOutOfBoundsException.
			return Funcoes.preencheZero(this.id.substring(0, ParametrosGerais.getDigitosTuboFilial()), ParametrosGerais.getDigitosTuboFilial());
		} else {
			return Funcoes.preencheZero("", ParametrosGerais.getDigitosTuboFilial());
		}
	}
	
	public String getCodigoRequisicao(){
		if (!Funcoes.textoVazio(this.id)){
			return Funcoes.preencheZero(this.id.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()), ParametrosGerais.getDigitosTuboRequisicao());
		} else {
			return Funcoes.preencheZero("", ParametrosGerais.getDigitosTuboRequisicao());
		}
	}
	
	public String getCodigoRecipiente(){
		if (!Funcoes.textoVazio(this.id)){
			return Funcoes.preencheZero(this.id.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()), ParametrosGerais.getDigitosTuboTubo());
		} else {
			return Funcoes.preencheZero("", ParametrosGerais.getDigitosTuboTubo());
		}
	}
}
