/*
 * Describes, for the examematcoletahospital table, which collection material a branch uses for an
 * exam under a hospital integration protocol, plus an XML configuration text for each row. The key
 * columns are branch, exam and material. The protocol and the excluido flag are transient, so they
 * exist only in memory. The five-argument constructor builds the key objects from raw codes.
 * equals and hashCode compare instances by key plus protocol, which lets them be used in
 * hash-based collections.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.io.Serializable;

@DataBaseTable(value = "examematcoletahospital")
public class ExameMatColetaHospitalVO extends AbstractThreadVO implements Serializable {

	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField(value = "exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;
	
	@DataBaseField(value = "mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;
	
	/**
	 * Transient yet included in equals and hashCode, so two entries with the same database key but
	 * different protocols are distinct objects in memory.
	 */
	@FieldTransient
	private ProtocoloIntegracaoHospital sistema;
	
	@DataBaseField(value = "emh_xmlconfiguracao")
	private String xmlConfiguracao;
	
	/**
	 * Transient and left out of equals and hashCode, so marking an entry as excluded does not
	 * change its identity in a set or map.
	 */
	@FieldTransient
	private boolean excluido;

	public ExameMatColetaHospitalVO() {
		super();
	}
	
	public ExameMatColetaHospitalVO(Integer codigoFilial, String codigoExame, Integer codigoMaterial,
			ProtocoloIntegracaoHospital sistema, String xmlConfiguracao) {
		super();
		// One FilialVO instance is created and shared by the exam, the material and this row. All
		// three refer to the same branch object, so a later change to it through any of them is
		// seen by the others.
		FilialVO filial = new FilialVO();
		filial.setCodigo(codigoFilial);
		ExameVO exame = new ExameVO();
		exame.setFilial(filial);
		exame.setCodigo(codigoExame);
		MaterialColetaVO material = new MaterialColetaVO();
		material.setFilial(filial);
		material.setCodigo(codigoMaterial);
		this.filial = filial;
		this.exame = exame;
		this.matColeta = material;
		this.sistema = sistema;
		this.xmlConfiguracao = xmlConfiguracao;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
	}

	public ProtocoloIntegracaoHospital getSistema() {
		return sistema;
	}

	public void setSistema(ProtocoloIntegracaoHospital sistema) {
		this.sistema = sistema;
	}

	public String getXmlConfiguracao() {
		return xmlConfiguracao;
	}

	public void setXmlConfiguracao(String xmlConfiguracao) {
		this.xmlConfiguracao = xmlConfiguracao;
	}

	public boolean isExcluido() {
		return excluido;
	}

	public void setExcluido(boolean excluido) {
		this.excluido = excluido;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.exame == null) ? 0 : this.exame.hashCode());
		result = prime * result + ((this.filial == null) ? 0 : this.filial.hashCode());
		result = prime * result + ((this.matColeta == null) ? 0 : this.matColeta.hashCode());
		result = prime * result + ((this.sistema == null) ? 0 : this.sistema.hashCode());
		return result;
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
		ExameMatColetaHospitalVO other = (ExameMatColetaHospitalVO) obj;
		if (this.exame == null) {
			if (other.exame != null) {
				return false;
			}
		} else if (!this.exame.equals(other.exame)) {
			return false;
		}
		if (this.filial == null) {
			if (other.filial != null) {
				return false;
			}
		} else if (!this.filial.equals(other.filial)) {
			return false;
		}
		if (this.matColeta == null) {
			if (other.matColeta != null) {
				return false;
			}
		} else if (!this.matColeta.equals(other.matColeta)) {
			return false;
		}
		// Compared by reference rather than with equals, so two entries match only when they hold
		// the same protocol object or both hold null.
		if (this.sistema != other.sistema) {
			return false;
		}
		return true;
	}
}
