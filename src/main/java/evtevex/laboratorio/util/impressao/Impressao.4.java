package evtevex.laboratorio.util.impressao;

// Static constant arrays that list the field names used by several print layouts.
public class Impressao {

    /**
     * City and neighbourhood appear here only for the patient and the filial, not for the medico
     * or convenio, even though their addresses are listed. Age is available as both
     * idadeRequisicao and idadeRequisicaoPaciente, and a layout uses whichever name it was built
     * with.
     */
    public static final String[] CAMPOS_ATESTADO = {"numeroEnderecoMedico", "numeroEnderecoConvenio", "numeroEnderecoPaciente",
            "tipoLogradouroPaciente", "tipoLogradouroConvenio", "tipoLogradouroMedico", "codigoRequisicao",
            "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao",
            "whatsAppPaciente", "dadosClinicosRequisicao", "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao",
            "totalRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao",
            "idadeRequisicao", "anoMesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao",
            "titularRequisicao", "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao",
            "acrescimoRequisicao", "valorAcrescimoRequisicao", "valorExamesRequisicao", "valorMateriaisRequisicao",
            "guiaRequisicao", "notaCaixaRequisicao", "codigoSituacao", "descricaoSituacao", "tipoUltimoPagamentoRequisicao",
            "codigoUsuario", "nomeUsuario", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente",
            "codigoBairroPaciente", "descricaoBairroPaciente", "codigoDestino", "descricaoDestino", "enderecoDestino",
            "complementoDestino", "cepDestino", "foneDestino", "codigoColeta", "descricaoColeta", "enderecoColeta",
            "complementoColeta", "cepColeta", "foneColeta", "codigoFilial", "descricaoFilial", "cnpjFilial",
            "enderecoFilial", "complementoFilial", "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial",
            "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial", "codigoBairroFilial",
            "descricaoBairroFilial", "conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico", "tratamentoMedico",
            "enderecoMedico", "complementoMedico", "cepMedico", "foneMedico", "celularMedico", "faxMedico", "emailMedico",
            "siteMedico", "codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio", "enderecoConvenio",
            "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio", "email2Convenio", "siteConvenio",
            "codigoPaciente", "nomePaciente", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente",
            "fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente",
            "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente", "faxPaciente", "foneComercialPaciente",
            "enderecoPaciente", "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente",
            "contatoPaciente", "senhaWebPaciente", "dataPrimeiraColetaExameRequisicao", "dataUltimaColetaExameRequisicao",
            "datasColetasExameRequisicao", "nomeSocialPaciente", "procedenciaRequisicao", "responsavelPacienteRequisicao",
            "cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao", "responsavelPaciente",
            "cpfResponsavelPaciente", "incapacitadoPaciente", "idadeRequisicaoPaciente", "periodoGestacionalRequisicao",
            "passaportePaciente", "nomeMae"};

    /**
     * Compared with CAMPOS_ATESTADO, this list adds the SUS card, the signature and opening-user
     * fields, and city and neighbourhood for convenio, medico, destino and coleta, not just the
     * patient. It also adds room, bed and ward (ala), and perguntasRequisicao. It has no first,
     * last or all collection date fields, and no passaportePaciente or nomeMae. Both lists carry a
     * Requisicao form and a plain patient form of responsavel, cpfResponsavel and incapacitado,
     * and the two are separate names.
     */
    public static final String[] CAMPOS_PROTOCOLO_DESTINO = {"cartaoSUSPaciente", "cartaoSUSRequisicao", "numeroEnderecoMedico",
            "numeroEnderecoPaciente", "numeroEnderecoConvenio", "tipoLogradouroPaciente", "tipoLogradouroConvenio",
            "whatsAppPaciente", "tipoLogradouroMedico", "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao",
            "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao", "obsRequisicao",
            "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao",
            "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao", "anoMesRequisicao",
            "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao",
            "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao", "acrescimoRequisicao",
            "valorAcrescimoRequisicao", "valorExamesRequisicao", "valorMateriaisRequisicao",
            "guiaRequisicao", "notaCaixaRequisicao", "complementoDestinoRequisicao", "existeExamesSemMaterial",
            "imprimirSeparadoRequisicao", "datasEntregaParcialRequisicao", "codigoSituacao", "descricaoSituacao",
            "tipoUltimoPagamentoRequisicao", "codigoUsuario", "nomeUsuario", "assinaturaUsuario", "codigoUsuarioAbertura",
            "nomeUsuarioAbertura", "assinaturaUsuarioAbertura", "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio",
            "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico", "codigoCidadeDestino", "descricaoCidadeDestino",
            "estadoCidadeDestino", "codigoCidadeColeta", "descricaoCidadeColeta", "estadoCidadeColeta", "codigoCidadePaciente",
            "descricaoCidadePaciente", "estadoCidadePaciente", "codigoBairroConvenio", "descricaoBairroConvenio",
            "codigoBairroMedico", "descricaoBairroMedico", "codigoBairroDestino", "descricaoBairroDestino",
            "codigoBairroColeta", "descricaoBairroColeta", "codigoBairroPaciente", "descricaoBairroPaciente",
            "codigoDestino", "descricaoDestino", "enderecoDestino", "complementoDestino", "cepDestino", "foneDestino",
            "enviarParaWebDestino", "codigoColeta", "descricaoColeta", "enderecoColeta", "complementoColeta",
            "cepColeta", "foneColeta", "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial",
            "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial",
            "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial", "conselhoMedico", "crmMedico",
            "estadoCrmMedico", "nomeMedico", "tratamentoMedico", "enderecoMedico", "complementoMedico", "cepMedico",
            "foneMedico", "celularMedico", "faxMedico", "emailMedico", "siteMedico", "codigoConvenio", "fantasiaConvenio",
            "razaoSocialConvenio", "enderecoConvenio", "complementoConvenio", "cepConvenio", "foneConvenio",
            "email1Convenio", "email2Convenio", "siteConvenio", "codigoPaciente", "nomePaciente", "sexoPaciente",
            "dataNascimentoPaciente", "grupoSanguineoPaciente", "fatorRHPaciente", "fatorDUPaciente", "corPaciente",
            "profissaoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente", "dumPaciente", "fonePaciente",
            "celularPaciente", "faxPaciente", "foneComercialPaciente", "enderecoPaciente", "complementoPaciente",
            "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente", "senhaWebPaciente",
            "quartoRequisicao", "leitoRequisicao", "codigoAla","descricaoAla","nomeSocialPaciente", "procedenciaRequisicao","responsavelPacienteRequisicao","cpfResponsavelPacienteRequisicao","incapacitadoPacienteRequisicao", "perguntasRequisicao", "responsavelPaciente","cpfResponsavelPaciente","incapacitadoPaciente","idadeRequisicaoPaciente", "periodoGestacionalRequisicao"};

    /**
     * The comma after the last name is allowed in a Java array initializer and adds no element, so
     * this list has exactly five names.
     */
    public static final String[] CAMPOS_MEDICAMENTO = {"codigoMedicamento", "descricaoMedicamento", "dosagemMedicamento", "horaDosagemMedicamento", "dataDosagemMedicamento", };

    /**
     * Filial, invoice, tax, series, payment, user, customer (Cadastro) and invoice-batch names for
     * an outgoing invoice. Each tax appears as a value and a percentage pair, with IRRF, ISS, PIS,
     * CSLL, COFINS and INSS each having valor and percentual names.
     * CAMPOS_NOTA_FISCAL_PESSOA_FISICA and CAMPOS_ETIQUETA_ESTOQUE both contain every name listed
     * here.
     */
    public static final String[] CAMPOS_NOTA_FISCAL_SAIDA = {"codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial",
            "complementoFilial", "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial",
            "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial", "numeroNotaFiscal", "tipoCadastroNotaFiscal",
            "dataHoraNotaFiscal", "dataEmissaoNotaFiscal", "situacaoNotaFiscal", "dataHoraImpressaoNotaFiscal", "observacaoNotaFiscal",
            "valorTotalNotaFiscal", "subTotalNotaFiscal", "tipoNotaFiscal", "faturasNotaFiscal", "dataHoraCanceladoNotaFiscal",
            "valorIRRFNotaFiscal", "percentualIRRFNotaFiscal", "valorISSNotaFiscal", "percentualISSNotaFiscal",
            "valorPISNotaFiscal", "percentualPISNotaFiscal", "valorCSLLNotaFiscal", "percentualCSLLNotaFiscal",
            "valorCOFINSNotaFiscal", "percentualCOFINSNotaFiscal", "valorINSSNotaFiscal", "percentualINSSNotaFiscal",
            "codigoSerie", "descricaoSerie", "codigoFormaPagamento", "descricaoFormaPagamento", "codigoUsuarioNotaFiscal",
            "nomeUsuarioNotaFiscal", "codigoUsuarioImpressaoNotaFiscal", "nomeUsuarioImpressaoNotaFiscal", "codigoUsuarioCanceladoNotaFiscal",
            "nomeUsuarioCanceladoNotaFiscal", "datasVencimentoNotaFiscal", "datasVencimentoFatura", "codigoCadastro", "fantasiaCadastro",
            "razaoSocialCadastro", "foneCadastro", "enderecoCadastro", "faxCadastro", "complementoCadastro", "cepCadastro", "cnpjCpfCadastro",
            "ieRgCadastro", "codigoCidadeCadastro", "nomeCidadeCadastro", "estadoCidadeCadastro", "codigoBairroCadastro",
            "descricaoBairroCadastro", "codigoServicoNotaFiscal", "descricaoServicoNotaFiscal", "valorServicoNotaFiscal",
            "quantidadeRequisicoesFaturas", "quantidadeExamesFaturas", "menorDataPeriodoFiltroFaturas", "maiorDataPeriodoFiltroFaturas"
    };

    /**
     * Every name in CAMPOS_NOTA_FISCAL_SAIDA also appears here, mixed in with the entity, order,
     * material and lot names, so this list is a superset of that one and not a separate set. The
     * entries are mostly alphabetical, but the last several are not. Some names differ in form
     * from the same data in other lists, such as materialModelo against modeloMaterial and
     * tipoMaterialDescricao against descricaoTipoMaterial. Each list has its own spelling, and
     * neither form is valid in the other layout.
     */
    public static final String[] CAMPOS_ETIQUETA_ESTOQUE = {
            "celularEntidade", "cepCadastro", "cepEntidade", "cepFilial", "cnpjCpfCadastro", "cnpjFilial", "codigoBairroCadastro",
            "codigoBairroFilial", "codigoCadastro", "codigoCidadeCadastro", "codigoCidadeFilial", "codigoEntidade", "codigoFilial",
            "codigoFormaPagamento", "codigoMaterial", "codigoNotaFiscal", "codigoPedido", "codigoSerie", "codigoServicoNotaFiscal",
            "codigoTipoMaterial", "codigoUsuarioCanceladoNotaFiscal", "codigoUsuarioImpressaoNotaFiscal", "codigoUsuarioNotaFiscal",
            "complementoCadastro", "complementoEnderecoEntidade", "complementoFilial", "contatoEntidade", "contatoFoneEntidade",
            "cpfCnpjEntidade", "dataAutorizacaoPedido", "dataEmissaoNotaFiscal", "dataHoraCanceladoNotaFiscal",
            "dataHoraImpressaoNotaFiscal", "dataHoraNotaFiscal", "dataHoraPedido", "datasVencimentoFatura", "datasVencimentoNotaFiscal",
            "descricaoBairroCadastro", "descricaoBairroFilial", "descricaoCidadeFilial", "descricaoFilial", "descricaoFormaPagamento",
            "descricaoSerie", "descricaoServicoNotaFiscal", "emailEntidade", "enderecoCadastro", "enderecoEntidade", "enderecoFilial",
            "estadoCidadeCadastro", "estadoCidadeFilial", "fantasiaCadastro", "fantasiaEntidade", "faturasNotaFiscal", "faxCadastro",
            "faxFilial", "fazEntidade", "foneCadastro", "foneFilial", "ieRgCadastro", "maiorDataPeriodoFiltroFaturas",
            "descricaoMaterial", "marcaMaterial", "materialModelo", "observacaoMaterial", "ultimaCompraMaterial",
            "ultimaEntregaMaterial", "valorUltimaCompra", "menorDataPeriodoFiltroFaturas", "nomeCidadeCadastro", "nomeUsuarioCanceladoNotaFiscal",
            "nomeUsuarioImpressaoNotaFiscal", "nomeUsuarioNotaFiscal", "numeroEnderecoEntidade", "numeroNotaFiscal", "observacaoNotaFiscal",
            "observacaoPedido", "percentualCOFINSNotaFiscal", "percentualCSLLNotaFiscal", "percentualINSSNotaFiscal", "percentualIRRFNotaFiscal",
            "percentualISSNotaFiscal", "percentualPISNotaFiscal", "quantidadeExamesFaturas", "quantidadeRequisicoesFaturas", "razaoSocialCadastro",
            "razaoSocialEntidade", "razaoSocialFilial", "situacaoNotaFiscal", "subTotalNotaFiscal", "telefoneEntidade", "telefoneEntidade",
            "tipoCadastroNotaFiscal", "tipoMaterialDescricao", "tipoNotaFiscal", "totalMaterialPedido", "totalPedido", "unidadeMaterial",
            "valorCOFINSNotaFiscal", "valorCSLLNotaFiscal", "valorDescontoMaterialPedido", "valorFretePedido", "valorINSSNotaFiscal",
            "valorIRRFNotaFiscal", "valorISSNotaFiscal", "valorPISNotaFiscal", "valorServicoNotaFiscal", "valorTotalNotaFiscal",
            "valorUnitarioMaterialPedido", "vendedorPedido", "loteMaterial", "validadeLoteMaterial", "usuarioLogado", "dataHoraCorrente", "nomeUsuarioLogado", "codigoFilialImpressao",  "descricaoFilialImpressao"
    };

    /**
     * This list repeats CAMPOS_NOTA_FISCAL_SAIDA name for name and in the same order, then adds
     * nomePagador and cpfPagador at the end. The two are separate literals with nothing tying them
     * together, so a name added to or removed from the other list must also be changed here by
     * hand if this layout is to keep matching it.
     */
    public static final String[] CAMPOS_NOTA_FISCAL_PESSOA_FISICA = {
            "codigoFilial",
            "descricaoFilial",
            "cnpjFilial",
            "enderecoFilial",
            "complementoFilial",
            "cepFilial",
            "foneFilial",
            "faxFilial",
            "razaoSocialFilial",
            "codigoCidadeFilial",
            "descricaoCidadeFilial",
            "estadoCidadeFilial",
            "codigoBairroFilial",
            "descricaoBairroFilial",
            "numeroNotaFiscal",
            "tipoCadastroNotaFiscal",
            "dataHoraNotaFiscal",
            "dataEmissaoNotaFiscal",
            "situacaoNotaFiscal",
            "dataHoraImpressaoNotaFiscal",
            "observacaoNotaFiscal",
            "valorTotalNotaFiscal",
            "subTotalNotaFiscal",
            "tipoNotaFiscal"
            ,"faturasNotaFiscal"
            ,"dataHoraCanceladoNotaFiscal"
            ,"valorIRRFNotaFiscal"
            ,"percentualIRRFNotaFiscal"
            ,"valorISSNotaFiscal"
            ,"percentualISSNotaFiscal"
            ,"valorPISNotaFiscal"
            ,"percentualPISNotaFiscal"
            ,"valorCSLLNotaFiscal"
            ,"percentualCSLLNotaFiscal"
            ,"valorCOFINSNotaFiscal"
            ,"percentualCOFINSNotaFiscal"
            ,"valorINSSNotaFiscal"
            ,"percentualINSSNotaFiscal"
            ,"codigoSerie"
            ,"descricaoSerie"
            ,"codigoFormaPagamento"
            ,"descricaoFormaPagamento"
            ,"codigoUsuarioNotaFiscal"
            ,"nomeUsuarioNotaFiscal"
            ,"codigoUsuarioImpressaoNotaFiscal"
            ,"nomeUsuarioImpressaoNotaFiscal"
            ,"codigoUsuarioCanceladoNotaFiscal"
            ,"nomeUsuarioCanceladoNotaFiscal"
            ,"datasVencimentoNotaFiscal"
            ,"datasVencimentoFatura"
            ,"codigoCadastro"
            ,"fantasiaCadastro"
            ,"razaoSocialCadastro"
            ,"foneCadastro"
            ,"enderecoCadastro"
            ,"faxCadastro"
            ,"complementoCadastro"
            ,"cepCadastro"
            ,"cnpjCpfCadastro"
            ,"ieRgCadastro"
            ,"codigoCidadeCadastro"
            ,"nomeCidadeCadastro"
            ,"estadoCidadeCadastro"
            ,"codigoBairroCadastro"
            ,"descricaoBairroCadastro"
            ,"codigoServicoNotaFiscal"
            ,"descricaoServicoNotaFiscal"
            ,"valorServicoNotaFiscal"
            ,"quantidadeRequisicoesFaturas"
            ,"quantidadeExamesFaturas"
            ,"menorDataPeriodoFiltroFaturas"
            ,"maiorDataPeriodoFiltroFaturas"
            ,"nomePagador"
            ,"cpfPagador"
    };

    /**
     * The label list and CAMPOS_RECIBO_MATERIAL_ENVIADO share most names but are not
     * interchangeable. Only this one has codigoIdentificacaoMaterialEnviado. The receipt adds the
     * street type and number fields, quantidadeMaterialEnviado and numeroNotaFiscal. City fields
     * here use nomeCidade and ufCidade, while CAMPOS_PROTOCOLO_DESTINO uses descricaoCidade and
     * estadoCidade for the same kinds of data. A name copied from one list into a layout for
     * another may not be present.
     */
    public static final String[] CAMPOS_ETIQUETA_MATERIAL_ENVIADO = {
            "codigoConvenio",
            "fantasiaConvenio",
            "razaoSocialConvenio",
            "enderecoConvenio",
            "complementoConvenio",
            "cepConvenio",
            "foneConvenio",
            "email1Convenio",
            "email2Convenio",
            "siteConvenio",            
            "codigoPaciente",
            "nomePaciente",
            "razaoSocialPaciente",
            "enderecoPaciente",
            "complementoPaciente",
            "cepPaciente",
            "fonePaciente",
            "emailPaciente",
            "codigoCelulaEstoqueOrigem",
            "descricaoCelulaEstoqueOrigem",
            "codigoCelulaEstoqueDestino",
            "descricaoCelulaEstoqueDestino",
            "codigoCidadeConvenio",
            "nomeCidadeConvenio",
            "ufCidadeConvenio",
            "codigoCidadePaciente",
            "nomeCidadePaciente",
            "ufCidadePaciente",
            "codigoBairroConvenio",
            "descricaoBairroConvenio",
            "codigoBairroPaciente",
            "descricaoBairroPaciente",
            "codigoMaterial",
            "descricaoMaterial",
            "marcaMaterial",
            "modeloMaterial",
            "codigoUnidadeMedida",
            "descricaoUnidadeMedida",
            "codigoTipoMaterial",
            "descricaoTipoMaterial",
            "codigoUsuarioResponsavelMaterial",
            "nomeUsuarioResponsavelMaterial",
            "codigoIdentificacaoMaterialEnviado",
            "dataEnvioMaterialEnviado",
            "codigoUsuarioMaterialEnviado",
            "nomeUsuarioEnvioMaterialEnviado",
            "codigoFilial", 
            "descricaoFilial", 
            "cnpjFilial", 
            "enderecoFilial", 
            "complementoFilial", 
            "cepFilial", 
            "foneFilial", 
            "faxFilial", 
            "razaoSocialFilial", 
            "codigoCidadeFilial", 
            "descricaoCidadeFilial",
            "estadoCidadeFilial","codigoBairroFilial", "descricaoBairroFilial"
    };

    /**
     * Compared with CAMPOS_ETIQUETA_MATERIAL_ENVIADO, this list has no
     * codigoIdentificacaoMaterialEnviado. It adds the tipoLogradouro and numeroEndereco fields for
     * convenio and patient, the quantity sent and the invoice number. The filial and stock cell
     * names are the same in both.
     */
    public static final String[] CAMPOS_RECIBO_MATERIAL_ENVIADO = {
            "numeroEnderecoConvenio", "numeroEnderecoPaciente", "tipoLogradouroPaciente", "tipoLogradouroConvenio", "codigoConvenio", "fantasiaConvenio",
            "razaoSocialConvenio", "enderecoConvenio", "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio", "email2Convenio", "siteConvenio",            
            "codigoPaciente", "nomePaciente", "razaoSocialPaciente", "enderecoPaciente", "complementoPaciente", "cepPaciente",
            "fonePaciente", "emailPaciente", "codigoCidadeConvenio", "nomeCidadeConvenio", "ufCidadeConvenio", "codigoCidadePaciente",
            "nomeCidadePaciente", "ufCidadePaciente", "codigoBairroConvenio", "descricaoBairroConvenio", "codigoBairroPaciente", "descricaoBairroPaciente",
            "codigoMaterial","descricaoMaterial","marcaMaterial","modeloMaterial",
            "codigoUnidadeMedida",
            "descricaoUnidadeMedida",
            "codigoTipoMaterial",
            "descricaoTipoMaterial",
            "codigoUsuarioResponsavelMaterial",
            "nomeUsuarioResponsavelMaterial",
            "dataEnvioMaterialEnviado",
            "codigoUsuarioMaterialEnviado",
            "nomeUsuarioEnvioMaterialEnviado"
            ,"codigoFilial"
            ,"descricaoFilial"
            ,"cnpjFilial"
            ,"enderecoFilial"
            ,"complementoFilial"
            ,"cepFilial"
            ,"foneFilial"
            ,"faxFilial"
            ,"razaoSocialFilial"
            ,"codigoCidadeFilial"
            ,"descricaoCidadeFilial"
            ,"estadoCidadeFilial"
            ,"codigoBairroFilial"
            ,"descricaoBairroFilial"
            ,"codigoCelulaEstoqueOrigem"
            ,"descricaoCelulaEstoqueOrigem"
            ,"codigoCelulaEstoqueDestino"
            ,"descricaoCelulaEstoqueDestino"
            ,"quantidadeMaterialEnviado"
            ,"numeroNotaFiscal"
    };
    
    /**
     * identificadorEstante and identificacaoEstante are two distinct names that both appear in
     * this list. Merging them would drop whichever one a layout refers to. Shelf, rack and filial
     * names sit together here because a single label draws on all of them.
     */
    public static final String[] CAMPOS_IDENTIFICACAO_ESTANTE = {
        "codigoGeladeira", "descricaoGeladeira", "codigoSetorGeladeira", "codigoUsuarioCriacaoGeladeira",
        "inativaGeladeira", "codigoPrateleira", "codigoEstante", "linhasEstante", "colunasEstante", "identificadorEstante",
        "pacoteEstante", "reutilizarEstante", "dataDescarteEstante", "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial",
        "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial",
        "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial","identificacaoEstante"
    };

}
