/*
 * Pairs a destination branch code and description with an exam code and description. The
 * constructor stores every value through the public setters, so the fields stay changeable after
 * creation, and any override of a setter would also run during construction.
 */
package evtevex.laboratorio.cadastro;

public class DadosExportaExames {

	private int filialDestino;
	private String descricaoFilial;
	private String codigoExame;
	private String descricaoExame;

	/**
	 * No value is checked here; null strings are stored as given.
	 */
	public DadosExportaExames(int filial, String descricaoFilial, String exame, String descricaoExame){
		setFilialDestino(filial);
		setDescricaoFilial(descricaoFilial);
		setCodigoExame(exame);
		setDescricaoExame(descricaoExame);
	}

	public void setFilialDestino(int filial){
		this.filialDestino = filial;
	}

	public void setDescricaoFilial(String descricao){
		this.descricaoFilial = descricao;
	}
	public void setCodigoExame(String exame){
		this.codigoExame = exame;
	}
	public void setDescricaoExame(String descricao){
		this.descricaoExame = descricao;
	}

	/**
	 * @return Returns the codigoExame.
	 */
	public String getCodigoExame() {
		return codigoExame;
	}
	/**
	 * @return Returns the descricaoExame.
	 */
	public String getDescricaoExame() {
		return descricaoExame;
	}
	/**
	 * @return Returns the descricaoFilial.
	 */
	public String getDescricaoFilial() {
		return descricaoFilial;
	}
	/**
	 * @return Returns the filialDestino.
	 */
	public int getFilialDestino() {
		return filialDestino;
	}
}
