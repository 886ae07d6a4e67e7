/*
 * Each constant pairs an XML tag name with the longest content allowed for it. A negative limit
 * means no limit. getConteudoTagTamanhoMaximo cuts content down to that limit.
 */
package evtevex.laboratorio.util.parsers.shift;

public enum ShiftCampos {
	LISTA_PEDIDO_LAB(-1, "listaPedidoLab"),
	PEDIDOLAB(-1, "pedidoLab"),
	PEDIDO(-1, "pedido"),
	ORDEM_SERVICO(50, "ordemServico"),
	PACIENTE(-1, "paciente"),
	PAC_CODIGO(50, "codigo"),
	PAC_NOME(100, "nome"),
	PAC_SEXO(1, "sexo"),
	PAC_DATA_NASCIMENTO(10, "dtNascimento"),
	PAC_CPF(-1, "cpf"),
	PAC_CNS(50, "cns"),
	EXAMES(-1, "exames"),
	EXAME(-1, "exame"),
	EXA_CODIGO_APOIO(50, "codigoApoio"),
	EXA_CODIGO_LIS_ORIGEM(50, "codigoLISOrigem"),
	MEDICOS(-1, "medicos"),
	MEDICO(-1, "medico"),
	MED_NOME(50, "nome"),
	MED_CRM(50, "crm"),
	MED_CONSELHO(50, "conselho"),
	MED_UF(2, "uf");

	// -1 indica tag sem limite de tamanho
	private int tamanhoMaximo;
	private String tag;

	ShiftCampos(int tamanhoMaximo, String tag) {
		this.tamanhoMaximo = tamanhoMaximo;
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public String getConteudoTagTamanhoMaximo(String conteudo) {
		// PAC_SEXO allows 1 character, so "Masculino" becomes "M". With -1 the content is returned
		// unchanged, even when it is null. With any limit of 0 or more, null content throws
		// NullPointerException.
		return (tamanhoMaximo >= 0 && conteudo.length() > tamanhoMaximo) ? conteudo.substring(0, tamanhoMaximo) : conteudo;
	}
}
