/*
 * Mutable holder for one exam entry, identified by con_codigo, exa_codigo, mco_codigo and
 * met_codigo. Only those four fields decide equals and hashCode; the rest (fil_codigo,
 * cct_quantidade, valorTotalExame, acordada, diferenca, descricaoMaterial, dadosExamePai) are
 * carried data. Callers can count repeated occurrences with somaQuantidadeExame and copy an entry
 * with clone, which builds a fresh instance through the setters.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;

import java.math.BigDecimal;

public class ConvenioCotaExameBeanAux implements Cloneable
{
	/**
	 * Integer fields start at 0 rather than null, so a freshly built bean can be counted and
	 * compared at once; exa_codigo, descricaoMaterial and dadosExamePai start null.
	 */
	private Integer fil_codigo=0;
	private Integer con_codigo=0;
	private String exa_codigo;
	private Integer mco_codigo=0;
	private Integer met_codigo=0;
	/**
	 * met_codigo_orginal is outside the equality key, so changing it never alters hashCode.
	 * Changing met_codigo does alter it, which matters once the bean sits in a hash-based
	 * collection.
	 */
	private Integer met_codigo_orginal=0;
	private Integer cct_quantidade=0;
	private BigDecimal valorTotalExame=BigDecimal.ZERO;
	private Integer acordada=0;
	private Integer diferenca=0;
	private DadosExamePaiAgrupamento dadosExamePai=null;
	private String descricaoMaterial=null;
	
	public ConvenioCotaExameBeanAux() {
		super();
	}

	
	
	public String getDescricaoMaterial() {
		return descricaoMaterial;
	}



	public void setDescricaoMaterial(String descricaoMaterial) {
		this.descricaoMaterial = descricaoMaterial;
	}



	public Integer getAcordada() {
		return acordada;
	}



	public void setAcordada(Integer acordada) {
		this.acordada = acordada;
	}



	public Integer getDiferenca() {
		return diferenca;
	}



	public void setDiferenca(Integer diferenca) {
		this.diferenca = diferenca;
	}



	public void setMet_codigo_orginal(Integer met_codigo_orginal) {
		this.met_codigo_orginal = met_codigo_orginal;
	}


	public Integer getMet_codigo_orginal() {
		return met_codigo_orginal;
	}


	public void setFil_codigo(Integer fil_codigo) {
		this.fil_codigo = fil_codigo;
	}


	public Integer getFil_codigo() {
		return fil_codigo;
	}


	public Integer getCon_codigo() {
		return con_codigo;
	}
	public void setCon_codigo(Integer con_codigo) {
		this.con_codigo = con_codigo;
	}
	public String getExa_codigo() {
		return exa_codigo;
	}
	public void setExa_codigo(String exa_codigo) {
		this.exa_codigo = exa_codigo;
	}
	public Integer getMco_codigo() {
		return mco_codigo;
	}
	public void setMco_codigo(Integer mco_codigo) {
		this.mco_codigo = mco_codigo;
	}
	public Integer getMet_codigo() {
		return met_codigo;
	}
	public void setMet_codigo(Integer met_codigo) {
		this.met_codigo = met_codigo;
	}

	public DadosExamePaiAgrupamento getDadosExamePai() {
		return dadosExamePai;
	}
	public void setDadosExamePai(DadosExamePaiAgrupamento dadosExamePai) {
		this.dadosExamePai = dadosExamePai;
	}
	public Integer getCct_quantidade() {
		return cct_quantidade;
	}
	public void setCct_quantidade(Integer cct_quantidade) {
		this.cct_quantidade = cct_quantidade;
	}	
	
	
	/**
	 * Adds one through the getter and setter, so three calls on a new bean give 3. If
	 * setCct_quantidade was given null, the unboxing here throws NullPointerException.
	 */
	public void somaQuantidadeExame(){
		setCct_quantidade(getCct_quantidade() + 1);
	}

	
	public BigDecimal getValorTotalExame() {
		return valorTotalExame;
	}

	
	public void setValorTotalExame(BigDecimal valorTotalExame) {
		this.valorTotalExame = valorTotalExame;
	}

	
	

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
	    // Combines the same four fields that equals compares, with null counting as 0, so equal
	    // beans always hash alike. With all four null, result goes 31, 961, 29791 and ends at
	    // 923521.
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((con_codigo == null) ? 0 : con_codigo.hashCode());
	    result = prime * result + ((exa_codigo == null) ? 0 : exa_codigo.hashCode());
	    result = prime * result + ((mco_codigo == null) ? 0 : mco_codigo.hashCode());
	    result = prime * result + ((met_codigo == null) ? 0 : met_codigo.hashCode());
	    return result;
	}
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
	    // Null-safe comparison of con_codigo, exa_codigo, mco_codigo and met_codigo only. Two
	    // beans differing just in fil_codigo, quantity or value are therefore equal.
	    if (this == obj) return true;
	    if (obj == null) return false;
	    // Comparing getClass instead of using instanceof means an instance of a subclass is never
	    // equal to a base instance.
	    if (getClass() != obj.getClass()) return false;
	    final ConvenioCotaExameBeanAux other = (ConvenioCotaExameBeanAux) obj;
	    if (con_codigo == null)
	    {
	    	if (other.con_codigo != null) return false;
	    } else if (!con_codigo.equals(other.con_codigo)) return false;
	    if (exa_codigo == null)
	    {
	    	if (other.exa_codigo != null) return false;
	    } else if (!exa_codigo.equals(other.exa_codigo)) return false;
	    if (mco_codigo == null)
	    {
	    	if (other.mco_codigo != null) return false;
	    } else if (!mco_codigo.equals(other.mco_codigo)) return false;
	    if (met_codigo == null)
	    {
	    	if (other.met_codigo != null) return false;
	    } else if (!met_codigo.equals(other.met_codigo)) return false;
	    
	    return true;
	}
	
	
	
	
	/**
	 * Builds the copy with the constructor and setters rather than super.clone, so no
	 * CloneNotSupportedException can arise. Every field is copied by reference, so the clone and
	 * the original share the same dadosExamePai object; the other fields hold immutable Integer,
	 * String and BigDecimal values.
	 */
	@Override
	public ConvenioCotaExameBeanAux clone(){
		 
		ConvenioCotaExameBeanAux clone = new ConvenioCotaExameBeanAux();
		clone.setCon_codigo(this.con_codigo);
		clone.setCct_quantidade(this.cct_quantidade);
		clone.setAcordada(this.acordada);
		clone.setDescricaoMaterial(this.descricaoMaterial);
		clone.setDadosExamePai(this.dadosExamePai);
		clone.setDiferenca(this.diferenca);
		clone.setExa_codigo(this.exa_codigo);
		clone.setFil_codigo(this.fil_codigo);
		clone.setMco_codigo(this.mco_codigo);
		clone.setMet_codigo(this.met_codigo);
		clone.setMet_codigo_orginal(this.met_codigo_orginal);
		clone.setValorTotalExame(this.valorTotalExame);
		
		
		return clone;
		
	}
	
}
