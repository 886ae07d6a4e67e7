/*
 * Street-type table pairing a two-letter abbreviation with a numeric code string. get looks up a
 * constant by its abbreviation, and toString shows that abbreviation. Codes are not unique:
 * TIPO_LOGRADOURO_OUTROS and TIPO_LOGRADOURO_RUA both carry "81", so a code alone cannot identify
 * a single constant.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao;

import evtevex.util.Funcoes;

public enum PadraoLogradouro
{
	TIPO_LOGRADOURO_OUTROS("OU","81")
	,TIPO_LOGRADOURO_AEROPORTO("AE","501")
	,TIPO_LOGRADOURO_ALAMEDA("AL","4")
	,TIPO_LOGRADOURO_AREA("AR","472")
	,TIPO_LOGRADOURO_AVENIDA("AV","8")
	,TIPO_LOGRADOURO_CAMPO("CA","23")
	,TIPO_LOGRADOURO_CHACARA("CH","481")
	,TIPO_LOGRADOURO_COLONIA("CO","21")
	,TIPO_LOGRADOURO_CONDOMINIO("CN","485")
	,TIPO_LOGRADOURO_CONJUNTO("CJ","20")
	,TIPO_LOGRADOURO_DISTRITO("DI","18")
	,TIPO_LOGRADOURO_ESPLANADA("ES","474")
	,TIPO_LOGRADOURO_ESTACAO("ET","32")
	,TIPO_LOGRADOURO_ESTRADA("ER","31")
	,TIPO_LOGRADOURO_FAVELA("FA","36")
	,TIPO_LOGRADOURO_FAZENDA("FZ","37")
	,TIPO_LOGRADOURO_FEIRA("FE","40")
	,TIPO_LOGRADOURO_JARDIM("JA","52")
	,TIPO_LOGRADOURO_LAGO("LG","499")
	,TIPO_LOGRADOURO_LAGOA("LO","55")
	,TIPO_LOGRADOURO_LARGO("LR","54")
	,TIPO_LOGRADOURO_LOTEAMENTO("LT","56")
	,TIPO_LOGRADOURO_MORRO("MO","59")
	,TIPO_LOGRADOURO_NUCLEO("NU","500")
	,TIPO_LOGRADOURO_PARQUE("PA","72")
	,TIPO_LOGRADOURO_PASSARELA("PS","73")
	,TIPO_LOGRADOURO_PATIO("PT","64")
	,TIPO_LOGRADOURO_PRACA("PR","65")
	,TIPO_LOGRADOURO_QUADRA("QU","77")
	,TIPO_LOGRADOURO_RECANTO("RE","87")
	,TIPO_LOGRADOURO_RESIDENCIAL("RS","487")
	,TIPO_LOGRADOURO_RODOVIA("RO","90")
	,TIPO_LOGRADOURO_RUA("RU","81")
	,TIPO_LOGRADOURO_TRAVESSA("TR","100");
	
	private String codigo 		= null;
	private String descricao	= null;
	
	/**
	 * The first argument is the abbreviation stored as descricao and the second is the code, so
	 * AVENIDA gets descricao "AV" and codigo "8".
	 */
	private PadraoLogradouro(String descricao, String codigo)
	{
		this.descricao 	= descricao;
		this.codigo 	= codigo;
	}
	
	@Override
	public String toString()
	{
		return descricao;
	}
	
	/**
	 * Linear, case-insensitive search on the abbreviation. For example, get("av") returns
	 * TIPO_LOGRADOURO_AVENIDA, whose getCodigo is "8". A blank argument or an abbreviation that
	 * matches no constant returns null.
	 */
	public static PadraoLogradouro get(String descricao)
	{
		if(Funcoes.textoVazio(descricao))
			return null;
		
		for(PadraoLogradouro aux : PadraoLogradouro.values())
			if(aux.descricao.equalsIgnoreCase(descricao))
				return aux;
		
		return null;
	}
	
	public String getCodigo()
	{
		return codigo;
	}
	
	public String getDescricao()
	{
		return descricao;
	}
}
