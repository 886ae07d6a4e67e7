/*
 * Lists the tags of the IndLab XML export in document order. Each constant carries three values: a
 * flag for whether the tag must have content, the tag name as written in the XML, and a Portuguese
 * note on how to fill it. Some constants are openers that wrap other tags: the root, the exam
 * list, each exam and the complement block. Callers read the tag name through getTag.
 */
package evtevex.laboratorio.triagem.externo.exportadores.indlab;

public enum IndLabCampos {

	CONTA_MEDICA_FIELD(true, "contaMedicaField", "Tag de abertura do XML"),
	/**
	 * The value is the branch code followed by the requisition code, with digit counts taken from
	 * the general configuration.
	 */
	CODIGO_EXTERNO_CONTA_MEDICA(true, "codigoExternoContaMedica", "codigo filial + codigo requisicao - ver digitos na configuracao geral do Evtevex"),
	CODIGO_EXTERNO_PACIENTE(true, "codigoExternoPaciente", "codigo do paciente no Evtevex"),
	ORIGEM_PACIENTE(true, "origemPaciente", "numero do lote no Evtevex"),
	TIPO_ATENDIMENTO(true, "tipoAtendimento", "enviar a descri\u00e7\u00e3o da situa\u00e7\u00e3o da requisicao do Evtevex"),
	/**
	 * Not required, but the tag is still sent with empty content. LEITO, REGISTRO_ANS and
	 * NOME_PLANO follow the same rule.
	 */
	LOCAL_LEITO(false, "localLeito", "nao obrigatorio, mas precisa enviar em branco"),
	LEITO(false, "leito", "nao obrigatorio, mas precisa enviar em branco"),
	NOME(true, "nome", "nome do paciente no Evtevex"),
	CPF(true, "cpf", "cpf do paciente no Evtevex"),
	/**
	 * Year, month and day with no separators, for example 19850312.
	 */
	DATA_NASCIMENTO(true, "dataNascimento", "formato AAAAMMDD"),
	RESPONSAVEL(false, "responsavel", "enviar somente se preenchido na requisicao do Evtevex"),
	SEXO(true, "sexo", "Validos M ou F"),
	IDADE(false, "idade", "Nao obrigatorio, se idade < 1, deixar em branco"),
	NOME_MEDICO(true, "nomeMedico", "nome do medico"),
	CRM(true, "crm", "crm do medico"),
	REGISTRO_ANS(false, "registroANS", "Registro do convenio na ANS - enviar em branco"),
	NOME_CONVENIO(true, "nomeConvenio", "descricao do convenio no Evtevex"),
	NUMERO_CONVENIO(true, "numeroConvenio", "codigo do convenio no Evtevex"),
	/**
	 * Required, yet zero or null stands for "no plan number".
	 */
	NUMERO_PLANO(true, "numeroPlano", "colocar zero ou nulo quando n\u00e3o houver numero de Plano"),
	NOME_PLANO(false, "nomePlano", "nao obrigatorio, enviar em branco"),
	GUIA(false, "guia", "enviar se o numero da guia estiver preenchido na requisicao"),
	MATRICULA(false, "matricula", "enviar se o numero da matricula estiver preenchido na requisicao"),
	ENDERECO(false, "endereco", "endereco do paciente com numero no Evtevex"),
	BAIRRO(false, "bairro", "bairro do paciente no Evtevex"),
	CIDADE(false, "cidade", "cidade do paciente no Evtevex"),
	ESTADO(false, "estado", "estado do paciente no Evtevex"),
	CEP(false, "cep", "cep do endereco"),
	TELEFONE(false, "telefone", "telefone do paciente no Evtevex"),
	EMAIL(false, "email", "se estiver preenchido no cadastro do paciente, enviar po email"),
	/**
	 * Opens the list of exams; each item inside it is wrapped by EXAME.
	 */
	EXAMES(true, "exames", "Tag de abertura dos exames"),
	EXAME(true, "exame", "Tag de abertura de cada exame"),
	/**
	 * Always sent as 0.
	 */
	CODIGO_EXTERNO_MOVIMENTO(true, "codigoExternoMovimento", "enviar sempre 0"),
	/**
	 * Exam code, a pipe, then material code, for example 123|45.
	 */
	CODIGO_EXTERNO_EXAME(true, "codigoExternoExame", "Codigo exame + | + codigo material no Evtevex"),
	CODIGO_APOIO_EXAME(true, "codigoApoioExame", "codigo do exame INDLab"),
	CODIGO_TUSS(true, "codigoTUSS", "codigo TUSS do exame - recuperar da tabela examesindlab"),
	NOME_EXAME(true, "nomeExame", "descricao do exame no Evtevex"),
	COMPLEMENTO(false, "complemento", "Tag de abertura do complemento"),
	/**
	 * Day.month.year with dots, for example 12.03.2024, unlike the AAAAMMDD birth date.
	 */
	ULTIMA_MENSTRUACAO(false, "ultimaMenstruacao", "se preenchida enviar a data da ultima menstruacao - formato DD.MM.AAAA"),
	/**
	 * The medication text is capped at 50 characters.
	 */
	MEDICACAO(false, "medicacao", "Enviar descricao do medicamento se informado na requisicao - maximo de 50 caracteres"),
	/**
	 * A whole number of hours.
	 */
	TEMPO_JEJUM(false, "tempoJejum", "Tempo de jejum se informado na requisicao - enviar inteiro em horas"),
	EXAME_URGENTE(true, "exameUrgente", "Marca o exame como urgente"),
	ESTADO_CLINICO(false, "estadoClinico", "Estado clinico do paciente");

	/**
	 * When true the tag must carry content; when false it may be sent blank.
	 */
	private boolean conteudoObrigatorio;
	private String tag;
	/**
	 * Portuguese note on the expected content or format of the tag.
	 */
	private String conteudo;

	private IndLabCampos(boolean conteudoObrigatorio, String tag, String conteudo) {
		this.conteudoObrigatorio = conteudoObrigatorio;
		this.tag = tag;
		this.conteudo = conteudo;
	}

	public String getTag() {
		return tag;
	}

}
