/*
 * Holds one microorganism finding: optional code, description, quantity and sample text, plus the
 * list of DadosMedicamento linked to it.
 */
package evtevex.integracaohospitais.util.tasy;

import java.util.ArrayList;
import java.util.List;

/**
 * Dados de um microorganismo e dos medicamentos associados a ele.
 *
 */
public class DadosMicroorganismo {

	private String codigo = null;
	private String descricao = null;
	private String quantidade = null;
	private String amostra = null;
	private List<DadosMedicamento> medicamentos = null;

	/**
	 * Constructors without a list start with an empty ArrayList, so getMedicamentos is non-null
	 * unless a null list is passed in or set.
	 */
	public DadosMicroorganismo(String codigo, String descricao, String quantidade, String amostra) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.quantidade = quantidade;
		this.amostra = amostra;
		this.medicamentos = new ArrayList<>();
	}

	/**
	 * Keeps the given list reference rather than a copy. A null argument leaves medicamentos null.
	 */
	public DadosMicroorganismo(String codigo, String descricao, String quantidade, String amostra,
			List<DadosMedicamento> medicamentos) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.quantidade = quantidade;
		this.amostra = amostra;
		this.medicamentos = medicamentos;
	}

	/**
	 * Leaves codigo null, so getCodigo returns null for objects built this way.
	 */
	public DadosMicroorganismo(String descricao, String quantidade, String amostra) {
		this.descricao = descricao;
		this.quantidade = quantidade;
		this.amostra = amostra;
		this.medicamentos = new ArrayList<>();
	}

	public DadosMicroorganismo(String descricao, String quantidade, String amostra, List<DadosMedicamento> medicamentos) {
		this.descricao = descricao;
		this.quantidade = quantidade;
		this.amostra = amostra;
		this.medicamentos = medicamentos;
	}

	public String getCodigo() {
		return this.codigo;
	}

	public String getDescricao() {
		return this.descricao;
	}

	public String getQuantidade() {
		return this.quantidade;
	}

	public String getAmostra() {
		return this.amostra;
	}
	
	/**
	 * Returns the live list, so adding to it changes this object's medications.
	 */
	public List<DadosMedicamento> getMedicamentos(){
		return this.medicamentos;
	}

	public void setMedicamentos(List<DadosMedicamento> medicamentos) {
		this.medicamentos = medicamentos;
	}
}
