/*
 * Holds one version of an exam: its number, its exam code and its fields. The field list starts
 * empty, so getCampos().add works without calling setCampos first. equals and hashCode include the
 * field list in order. The hash therefore changes as fields are added, so a version should not be
 * mutated while it sits in a hash-based collection.
 */
package evtevex.laboratorio.util.parsers.shift;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VersaoShift {
	private Integer versao;
	private String codExame;
	private List<CampoShift> campos = new ArrayList <CampoShift>();

	public Integer getVersao() {
		return versao;
	}

	public void setVersao(Integer versao) {
		this.versao = versao;
	}

	public String getCodExame() {
		return codExame;
	}

	public void setCodExame(String codExame) {
		this.codExame = codExame;
	}

	public List<CampoShift> getCampos() {
		return campos;
	}

	public void setCampos(List<CampoShift> campos) {
		this.campos = campos;
	}

	@Override
	public int hashCode() {
		return Objects.hash(campos, codExame, versao);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		VersaoShift other = (VersaoShift) obj;
		return Objects.equals(campos, other.campos) && Objects.equals(codExame, other.codExame) && Objects.equals(versao, other.versao);
	}
}
