/*
 * Groups one exam's order, code, descriptions and total value in package-visible, mutable fields.
 */
package evtevex.laboratorio.financeiro.faturamento;

import java.math.BigDecimal;

public class ExameBasico {

	Integer ordemExame        = null;
	String  codigoExame       = null;
	String  descricaoExame    = null;
	String  descricaoMaterial = null;
	BigDecimal valorTotalExame      = null;

	/**
	 * Stores the five arguments as given, nulls included, with no checks.
	 */
	public ExameBasico(Integer ordemExame, String codigoExame, String descricaoExame, String descricaoMaterial, BigDecimal valorTotalExame) {

		super();
		
		this.ordemExame        = ordemExame;
		this.codigoExame       = codigoExame;
		this.descricaoExame    = descricaoExame;
		this.descricaoMaterial = descricaoMaterial;
		this.valorTotalExame   = valorTotalExame;

	}
	
}
