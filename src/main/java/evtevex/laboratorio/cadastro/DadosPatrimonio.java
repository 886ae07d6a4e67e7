package evtevex.laboratorio.cadastro;

import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.vo.cadastro.exame.SetorVO;

/**
 * Mutable row describing one patrimonio item with its material, serie, notaFiscal and setor. It
 * also carries the flags selecionado and podeAlterar.
 */
public class DadosPatrimonio {

	private MaterialBean material = null;
	private String patrimonio = null;
	private String serie = null;
	private String notaFiscal = null;
	private SetorVO setor;

	/**
	 * These defaults never survive, because the only constructor always sets both flags.
	 */
	private boolean selecionado = false;
	private boolean podeAlterar = false;

	/**
	 * Every argument is stored as given, with no null checks and no copying of the material or
	 * setor objects. Changes made to them elsewhere are therefore visible here.
	 */
	public DadosPatrimonio(MaterialBean material,String patrimonio,String serie,String notaFiscal,SetorVO setor,
						   boolean podeAlterar,boolean selecionado){
		this.material = material;
		this.patrimonio = patrimonio;
		this.serie = serie;
		this.notaFiscal= notaFiscal;
		this.setor = setor;
		this.podeAlterar = podeAlterar;
		this.selecionado = selecionado;
	}

	/**
	 * @return Returns the material.
	 */
	public MaterialBean getMaterial() {
		return material;
	}
	/**
	 * @param material The material to set.
	 */
	public void setMaterial(MaterialBean material) {
		this.material = material;
	}
	/**
	 * @return Returns the notaFiscal.
	 */
	public String getNotaFiscal() {
		return notaFiscal;
	}
	/**
	 * @param notaFiscal The notaFiscal to set.
	 */
	public void setNotaFiscal(String notaFiscal) {
		this.notaFiscal = notaFiscal;
	}
	/**
	 * @return Returns the patrimonio.
	 */
	public String getPatrimonio() {
		return patrimonio;
	}
	/**
	 * @param patrimonio The patrimonio to set.
	 */
	public void setPatrimonio(String patrimonio) {
		this.patrimonio = patrimonio;
	}
	/**
	 * @return Returns the serie.
	 */
	public String getSerie() {
		return serie;
	}
	/**
	 * @param serie The serie to set.
	 */
	public void setSerie(String serie) {
		this.serie = serie;
	}
	/**
	 * @return Returns the setor.
	 */
	public SetorVO getSetor() {
		return setor;
	}
	/**
	 * @param setor The setor to set.
	 */
	public void setSetor(SetorVO setor) {
		this.setor = setor;
	}
	/**
	 * @return Returns the selecionado.
	 */
	public boolean isSelecionado() {
		return selecionado;
	}
	/**
	 * @param selecionado The selecionado to set.
	 */
	public void setSelecionado(boolean selecionado) {
		this.selecionado = selecionado;
	}

	/**
	 * @return Returns the podeAlterar.
	 */
	public boolean isPodeAlterar() {
		return podeAlterar;
	}
	/**
	 * @param podeAlterar The podeAlterar to set.
	 */
	public void setPodeAlterar(boolean podeAlterar) {
		this.podeAlterar = podeAlterar;
	}

}
