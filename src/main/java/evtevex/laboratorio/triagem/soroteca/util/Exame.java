/*
 * Read-only holder for one exam of a soroteca tube: filial, requisition, exam code, description
 * and situation, material, setor, and how long it is kept. All values arrive in the constructor
 * and there are no setters.
 */
package evtevex.laboratorio.triagem.soroteca.util;

import evtevex.model.vo.cadastro.exame.SetorVO;

/**
 * Exame de um tubo da soroteca, com o setor e o tempo de conservação.
 */
public class Exame {

	private int codigoFilial;

	private int codigoRequisicao;

	private String codigo;

	private String descricao;

	private String situacao;

	private int codigoMaterial;

	private String material;

	private SetorVO setor;

	/**
	 * A count in the unit given by tipoTempoSoroteca. For example, 6 with "M" means six months.
	 */
	private int tempoSoroteca;

	private String conservarSoroteca;

	// D = dias, M = meses, A = anos
	private String tipoTempoSoroteca;

	public Exame(int codigoFilial, int codigoRequisicao, String codigo, String descricao, String situacao,
			int codigoMaterial, String material, int codigoSetor, String descricaoSetor, int tempoSoroteca,
			String conservarSoroteca, String tipoTempoSoroteca) {
		this.codigoFilial = codigoFilial;
		this.codigoRequisicao = codigoRequisicao;
		this.codigo = codigo;
		this.descricao = descricao;
		this.situacao = situacao;
		this.codigoMaterial = codigoMaterial;
		this.material = material;
		// The setor object is built here from its code and description. getSetor returns this same
		// instance, so changes made through it show in this Exame.
		this.setor = new SetorVO();
		this.setor.setCodigo(codigoSetor);
		this.setor.setDescricao(descricaoSetor);
		this.tempoSoroteca = tempoSoroteca;
		this.conservarSoroteca = conservarSoroteca;
		this.tipoTempoSoroteca = tipoTempoSoroteca;
	}

	public int getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getSituacao() {
		return situacao;
	}

	public int getCodigoMaterial() {
		return codigoMaterial;
	}

	public String getMaterial() {
		return material;
	}

	public SetorVO getSetor() {
		return setor;
	}

	public int getTempoSoroteca() {
		return tempoSoroteca;
	}

	public String getConservarSoroteca() {
		return conservarSoroteca;
	}

	public String getTipoTempoSoroteca() {
		return tipoTempoSoroteca;
	}
}
