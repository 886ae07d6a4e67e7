/*
 * Describes one result field as a set of public, mutable fields. Each constructor fills a
 * different subset, so Integer and String fields a constructor skips stay null and both Boolean
 * flags stay false. ConfiguradorExportacaoEvtevex builds these from its XML. It stores a TipoExame
 * code in posicao and that type's label in descricao. toString joins position and description.
 */
package evtevex.laboratorio.exportacao;

public class CampoResultado {

	public static enum Tipo {
		/**
		 * Each constant carries a fixed integer code from 0 to 3. The field tipo below is a plain
		 * Integer, so it is not tied to these constants by type.
		 */
		TEXTO(0), DATA(1), NUMERO(2), BOOLEAN(3);

		public int codigo = -1;

		private Tipo(int codigo) {
			this.codigo = codigo;
		}
	}

	/**
	 * When built by ConfiguradorExportacaoEvtevex, this holds a TipoExame code, e.g. 3 for VMP.
	 */
	public Integer posicao = null;
	public Integer tamanho = null;
	public Integer tipo = null;
	public String descricao = null;
	public String origem = null;
	public Boolean obrigatorio = false;
	/**
	 * The destination combo listener in ConfiguradorExportacaoEvtevex reads this flag to show or
	 * hide its "..." button.
	 */
	public Boolean permitirValorTexto = false;
	public String sequencial = null;
	public String descricaoResultado = null;

	public CampoResultado(Integer posicao, String descricao, Integer tamanho, Integer tipo, Boolean obrigatorio,
			Boolean permitirValorTexto) {
		this.posicao = posicao;
		this.descricao = descricao;
		this.tamanho = tamanho;
		this.tipo = tipo;
		this.obrigatorio = obrigatorio;
		this.permitirValorTexto = permitirValorTexto;
	}

	public CampoResultado(Integer posicao, String descricao, Integer tamanho, Integer tipo, Boolean obrigatorio) {
		this.posicao = posicao;
		this.descricao = descricao;
		this.tamanho = tamanho;
		this.tipo = tipo;
		this.obrigatorio = obrigatorio;
	}

	public CampoResultado(Integer posicao, String descricao, Integer tamanho, Integer tipo) {
		this.posicao = posicao;
		this.descricao = descricao;
		this.tamanho = tamanho;
		this.tipo = tipo;
	}

	public CampoResultado(String origem, Integer posicao, String descricao) {
		this.origem = origem;
		this.posicao = posicao;
		this.descricao = descricao;
	}

	/**
	 * ConfiguradorExportacaoEvtevex uses this form when parsing its XML, passing the parsed
	 * sequence and description.
	 */
	public CampoResultado(String origem, Integer posicao, String descricao, String sequencial,
			String descricaoResultado) {
		this.origem = origem;
		this.posicao = posicao;
		this.descricao = descricao;
		this.sequencial = sequencial;
		this.descricaoResultado = descricaoResultado;
	}

	@Override
	public String toString() {
		// For example, posicao 1 and descricao "Resultado" give "1 - Resultado". Unset fields
		// print as "null".
		return posicao + " - " + descricao;

	}

}
