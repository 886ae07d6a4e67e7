/*
 * Holds one integration-export log entry: the branch, requisition, exam and material keys, an
 * optional numeric code and an exported flag. Branch, requisition and material are stored as text
 * and parsed to int by their getters.
 */
package evtevex.laboratorio.exportacao.externo;

public class LogExportaIntegracaoHospital
{
	private String	filial, requisicao, exame, material;
	private Long	codigo = null;
	private boolean exportado = false;
	
	public void setExportado(boolean exportado) {
		this.exportado = exportado;
	}
	public boolean isExportado() {
		return exportado;
	}
	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}
	public Long getCodigo() {
		return codigo;
	}
	/**
	 * Integer.valueOf parses the stored text on each call. A null or non-numeric value throws
	 * NumberFormatException, as in getRequisicao and getMaterial.
	 */
	public int getFilial() {
		return Integer.valueOf(filial);
	}
	public void setFilial(String filial) {
		this.filial = filial;
	}
	public int getRequisicao() {
		return Integer.valueOf(requisicao);
	}
	public void setRequisicao(String requisicao) {
		this.requisicao = requisicao;
	}
	public String getExame() {
		return exame;
	}
	public void setExame(String exame) {
		this.exame = exame;
	}
	public int getMaterial() {
		return Integer.valueOf(material);
	}
	public void setMaterial(String material) {
		this.material = material;
	}
}
