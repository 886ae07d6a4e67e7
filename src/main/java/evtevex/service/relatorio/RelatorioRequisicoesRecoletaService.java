/*
 * Gathers the filters of the recoleta report through setters, then hands them to a DAO in one
 * batch to get either the report data or its model. The service's fields are staged state: nothing
 * reaches the DAO until gerarRelatorio copies every filter across and calls gerarDados, so the
 * setters must run before it. getModeloRelatorio copies only the history flag before asking the
 * DAO for the model. One DAO instance, made in the constructor, serves every call on a given
 * service object. The static campos array lists the field names, joined from
 * Constantes.CAMPOS_FILIAL and a literal list.
 */
package evtevex.service.relatorio;

import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.dao.relatorio.RelatorioRequisicoesRecoletaDAO;
import evtevex.util.ArraysUtil;

import java.sql.SQLException;
import java.util.List;

public class RelatorioRequisicoesRecoletaService {

    /**
     * Creates the single DAO that this object uses for its lifetime. Because dao is
     * package-private and not final, code in the same package can still replace it.
     */
    public RelatorioRequisicoesRecoletaService() {
        dao = new RelatorioRequisicoesRecoletaDAO();
    }
    
    /**
     * Pushes all nineteen stored filters onto the DAO and returns the list from gerarDados, so
     * each call reflects whatever setters have run on this object so far. Filters that were never
     * set go over as null. Arrays go by reference, so a caller that edits an array after setting
     * it changes what this call sends.
     */
    public List<Object> gerarRelatorio() throws SQLException{
        dao.setFiltroFiliais(filtroFiliais);
        dao.setFiltroDestinos(filtroDestinos);
        dao.setFiltroColetas(filtroColetas);
        dao.setFiltroConvenios(filtroConvenios);
        dao.setFiltroMedicos(filtroMedicos);
        // The council, CRM and UF arrays are sent separately from filtroMedicos, and this class
        // does not check that they line up or have equal lengths.
        dao.setConselhos(conselhos);
        dao.setCrms(crms);
        dao.setUfs(ufs);
        dao.setFiltroExames(filtroExames);
        dao.setFiltroMateriais(filtroMateriais);
        dao.setFiltroSetores(filtroSetores);
        dao.setFiltroMotivoRecoleta(filtroMotivoRecoleta);
        // Dates and hours travel as the raw strings the caller set, with no parsing or format
        // check in this class, so any format rule is left to the DAO.
        dao.setDataInicial(dataInicial);
        dao.setDataFinal(dataFinal);
        dao.setHoraInicial(horaInicial);
        dao.setHoraFinal(horaFinal);
        // The ordering, hour-interval and history filters are typed Object and forwarded without
        // casts, so the DAO setters decide which value types are accepted.
        dao.setFiltroOrdem(filtroOrdem);
        dao.setFiltroIntervaloHora(filtroIntervaloHora);
        dao.setFiltroApresentarHistorico(filtroApresentarHistorico);
        
        // Any SQLException from gerarDados propagates to the caller unchanged, and all the setter
        // calls above have already run by then.
        return dao.gerarDados();
    }

    /**
     * Only the history flag is pushed before gerarModeloRelatorio. The other DAO setters are not
     * called here, so the DAO keeps whatever an earlier gerarRelatorio on this object gave it.
     */
    public String getModeloRelatorio() throws SQLException {
        // The flag is resent even if gerarRelatorio already sent it, so the model follows the
        // value this service currently holds.
        dao.setFiltroApresentarHistorico(filtroApresentarHistorico);
        return dao.gerarModeloRelatorio();
    }
    
    /**
     * Returns the shared static array itself rather than a copy, so changes made through it are
     * seen by every instance and by later calls.
     */
    public String[] getCampos() {
        return campos;
    }
    
    /**
     * These getters and setters store and return the same array references the caller passed, with
     * no copy and no null check.
     */
    public String[] getFiltroFiliais() {
        return filtroFiliais;
    }

    public void setFiltroFiliais(String[] filtroFiliais) {
        this.filtroFiliais = filtroFiliais;
    }

    public String[] getFiltroDestinos() {
        return filtroDestinos;
    }

    public void setFiltroDestinos(String[] filtroDestinos) {
        this.filtroDestinos = filtroDestinos;
    }

    public String[] getFiltroColetas() {
        return filtroColetas;
    }

    public void setFiltroColetas(String[] filtroColetas) {
        this.filtroColetas = filtroColetas;
    }

    public String[] getFiltroConvenios() {
        return filtroConvenios;
    }

    public void setFiltroConvenios(String[] filtroConvenios) {
        this.filtroConvenios = filtroConvenios;
    }

    public String[] getFiltroMedicos() {
        return filtroMedicos;
    }

    public void setFiltroMedicos(String[] filtroMedicos) {
        this.filtroMedicos = filtroMedicos;
    }

    /**
     * The conselhos field is exposed here as filtroConselhos but is pushed to the DAO with
     * dao.setConselhos in gerarRelatorio.
     */
    public String[] getFiltroConselhos() {
        return conselhos;
    }

    public void setFiltroConselhos(String[] conselhos) {
        this.conselhos = conselhos;
    }

    /**
     * ufs and crms carry no filtro prefix but are forwarded to the DAO like the other filters.
     */
    public String[] getUfs() {
        return ufs;
    }

    public void setUfs(String[] ufs) {
        this.ufs = ufs;
    }

    public String[] getCrms() {
        return crms;
    }

    public void setCrms(String[] crms) {
        this.crms = crms;
    }
    
    public String[] getFiltroExames() {
        return filtroExames;
    }

    public void setFiltroExames(String[] filtroExames) {
        this.filtroExames = filtroExames;
    }

    public String[] getFiltroMateriais() {
        return filtroMateriais;
    }

    public void setFiltroMateriais(String[] filtroMateriais) {
        this.filtroMateriais = filtroMateriais;
    }

    public String[] getFiltroSetores() {
        return filtroSetores;
    }

    public void setFiltroSetores(String[] filtroSetores) {
        this.filtroSetores = filtroSetores;
    }

    /**
     * This is a multi-value filter like the other arrays, and an empty array and null are
     * forwarded as different values.
     */
    public String[] getFiltroMotivoRecoleta() {
        return filtroMotivoRecoleta;
    }

    public void setFiltroMotivoRecoleta(String[] filtroMotivoRecoleta) {
        this.filtroMotivoRecoleta = filtroMotivoRecoleta;
    }
    
    /**
     * The date and hour accessors hold plain strings, and empty or null values pass through to the
     * DAO untouched.
     */
    public String getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public String getHoraInicial() {
        return horaInicial;
    }

    public void setHoraInicial(String horaInicial) {
        this.horaInicial = horaInicial;
    }

    public String getHoraFinal() {
        return horaFinal;
    }

    public void setHoraFinal(String horaFinal) {
        this.horaFinal = horaFinal;
    }

    /**
     * These three Object-typed filters accept any value, and their getters return exactly what was
     * set, with no conversion.
     */
    public Object getFiltroIntervaloHora() {
        return filtroIntervaloHora;
    }

    public void setFiltroIntervaloHora(Object filtroIntervaloHora) {
        this.filtroIntervaloHora = filtroIntervaloHora;
    }

    public Object getFiltroApresentarHistorico() {
        return filtroApresentarHistorico;
    }

    public void setFiltroApresentarHistorico(Object filtroApresentarHistorico) {
        this.filtroApresentarHistorico = filtroApresentarHistorico;
    }

    /**
     * filtroOrdem is sent only by gerarRelatorio; getModeloRelatorio does not send it.
     */
    public Object getFiltroOrdem() {
        return filtroOrdem;
    }

    public void setFiltroOrdem(Object filtroOrdem) {
        this.filtroOrdem = filtroOrdem;
    }
    
    /**
     * Package-private, and replaced in the constructor before any method here can run, so these
     * methods never see the null initializer.
     */
    RelatorioRequisicoesRecoletaDAO dao = null;
    
    /**
     * Staged filter state. Every field starts null and stays that way until its setter is called,
     * and gerarRelatorio forwards the nulls as they are.
     */
    private String[] filtroFiliais;
    private String[] filtroDestinos;
    private String[] filtroColetas;
    private String[] filtroConvenios;
    private String[] conselhos;
    private String[] ufs;
    private String[] crms;
    private String[] filtroMedicos;
    private String[] filtroExames;
    private String[] filtroMateriais;
    private String[] filtroSetores;
    private String[] filtroMotivoRecoleta;
    /**
     * dataFinal is declared before dataInicial, but both are forwarded independently, and this
     * class does not check that the start comes before the end.
     */
    private String dataFinal;
    private String dataInicial;
    private String horaInicial;
    private String horaFinal;
    private Object filtroIntervaloHora;
    private Object filtroApresentarHistorico;
    private Object filtroOrdem;
    
    /**
     * Field names offered by the report, built once at class load by ArraysUtil.concatenar from
     * Constantes.CAMPOS_FILIAL and the literal list below. Some names are near-duplicates, such as
     * nomeResponsavelRequisicao_ beside nomeResponsavelRequisicao; they are separate entries, so
     * renaming or merging one changes the list the report sees. Being public, static and not
     * final, the reference itself can be reassigned by any class.
     */
    public static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
        "quantidadeExamesRecoleta", "quantidadeRequisicoesRecoleta", "motivoRecoleta", "situacaoExame",
        "medicamentosRequisicao", "codigoFilialCodigoRequisicao",
        "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao",
        "dadosClinicosRequisicao", "notaCaixaRequisicao", "observacaoRequisicao", "totalPagoRequisicao",
        "totalRequisicao", "horaEntregaRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao",
        "dumRequisicao", "matriculaRequisicao", "anomesIdadeRequisicao", "idadeRequisicao",
        "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao", "alturaRequisicao", "pesoRequisicao",
        "valorAcrescimoRequisicao", "percentualAcrescimoRequisicao", "valorDescontoRequisicao",
        "percentualDescontoRequisicao", "coletadoRequisicao", "dataAberturaRequisicao", "neonatoRequisicao",
        "validadeGuiaRequisicao", "guiaRequisicao", "situacaoExameRequisicao", "entregueParaExameRequisicao",
        "dataAssinaturaExameRequisicao", "dataDigitacaoExameRequisicao", "dataColetaExameRequisicao",
        "dataEntregueExameRequisicao", "dataImpressaoExameRequisicao", "dataFaturaExameRequisicao",
        "urgenteExameRequisicao", "avisarPacienteExameRequisicao", "valorTotalExameRequisicao",
        "imprimirSeparadoRequisicao", "valorFaturarExameRequisicao", "valorExameExameRequisicao",
        "valorCHExameExameRequisicao", "materialExternoExameRequisicao", "dataEntregaExameRequisicao",
        "interfaceadoExameRequisicao", "loteReagenteExameRequisicao", "quantidadeReagenteExameRequisicao",
        "valorCHExameRequisicao", "valorMaterialExameRequisicao", "valorPagoBalcaoExameRequisicao",
        "dataImpressaoMapaExameRequisicao", "codigoAutorizacaoExameRequisicao", "dataInsercaoExameRequisicao",
        "observacaoExameRequisicao", "dataCortesiaExameRequisicao", "serialReagenteExameRequisicao",
        "autorizarExameRequisicao", "tempoJejumExameRequisicao", "descricaoMaterialInformadoExameRequisicao",
        "complementoDestinoRequisicao", "quartoRequisicao", "leitoRequisicao", "codigoAla", "descricaoAla",
        "codigoCopiaRequisicao", "codigoRequisicaoComCodigoExame", "codigoPaciente", "nomePaciente",
        "nomeSocialPaciente", "dataNascimentoPaciente", "sexoPaciente", "vipPaciente", "grupoSanguineoPaciente",
        "fatorrhPaciente", "fatorduPaciente", "corPaciente", "observacaoPaciente", "dadosClinicosPaciente",
        "pesoPaciente", "alturaPaciente", "matriculaConvenioPaciente", "titularConvenioPaciente",
        "profissaoPaciente", "fumantePaciente", "diabeticoPaciente", "rgPaciente", "cpfPaciente",
        "estadoCivilPaciente", "numeroFilhosPaciente", "dataHoraCadastroPaciente", "dumPaciente", "faxPaciente",
        "celularPaciente", "foneComercialPaciente", "fonePaciente", "cepPaciente", "complementoPaciente",
        "enderecoPaciente", "emailPaciente", "anomesIdadePaciente", "idadePaciente", "foneContatoPaciente",
        "contatoPaciente", "maePaciente", "paiPaciente", "codigoCidadePaciente", "descricaoCidadePaciente",
        "estadoCidadePaciente", "codigoBairroPaciente", "descricaoBairroPaciente", "codigoUsuarioRequisicao",
        "nomeUsuarioRequisicao", "codigoUsuarioAberturaRequisicao", "nomeUsuarioAberturaRequisicao", "codigoDestino",
        "descricaoDestino", "impressoraDestino", "naoImprimirDestino", "cepDestino", "complementoDestino",
        "enderecoDestino", "foneDestino", "enviarWebDestino", "codigoCidadeDestino", "descricaoCidadeDestino",
        "estadoCidadeDestino", "codigoBairrodestino", "descricaoBairrodestino", "codigoColeta", "descricaoColeta",
        "cepColeta", "complementoColeta", "enderecoColeta", "foneColeta", "codigoCidadeColeta",
        "descricaoCidadeColeta", "estadoCidadeColeta", "codigoBairroColeta", "descricaoBairroColeta", "codigoSetor",
        "descricaoSetor", "responsavelSetor", "siglaSetor", "corSetor", "codigoUsuarioSetor", "nomeUsuarioSetor",
        "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio", "tipoPagamentoConvenio",
        "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio", "multaConvenio", "moraConvenio",
        "faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio", "viasFaturaConvenio",
        "imprimirBloquetoConvenio", "quantidade2ViaConvenio", "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio",
        "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio", "titularDependenteConvenio",
        "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio", "cepConvenio",
        "complementoConvenio", "enderecoConvenio", "cepCobrancaConvenio", "complementoCobrancaConvenio",
        "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio", "valorFilmeConvenio", "valorCHConvenio",
        "siteConvenio", "email2Convenio", "email1Convenio", "tipoCalculoCHConvenio", "inscricaoMunicipalConvenio",
        "percentualBonusConvenio", "senhaWebConvenio", "proibidoWebConvenio", "obrigaValidadeGuiaConvenio",
        "percentualAcrescimoConvenio", "obrigaGuiaConvenio", "diasValidadeGuia", "ordemFaturaConvenio",
        "cobrarMateriaisConvenio", "codigoPrioridade", "descricaoPrioridade", "codigoTabela", "descricaoTabela",
        "valorCHTabela", "moedaTabela", "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio",
        "codigoBairroConvenio", "descricaoBairroConvenio", "crmMedico", "conselhoMedico", "ufMedico", "nomeMedico",
        "abreviaturaMedico", "tipoMedico", "comissaoMedico", "cepMedico", "complementoMedico", "enderecoMedico",
        "celularMedico", "faxMedico", "foneMedico", "emailMedico", "siteMedico", "senhaWebMedico",
        "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico", "codigoBairroMedico",
        "descricaoBairroMedico", "codigoUsuarioAssina", "nomeUsuarioAssina", "codigoUsuarioDigitador",
        "nomeUsuarioDigitador", "codigoUsuarioMaterial", "nomeUsuarioMaterial", "codigoUsuarioFatura",
        "nomeUsuarioFatura", "codigoUsuarioEntrega", "nomeUsuarioEntrega", "codigoUsuarioImpressao",
        "nomeUsuarioImpressao", "codigoUsuarioExame", "nomeUsuarioExame", "codigoUsuarioCortesia",
        "nomeUsuarioCortesia", "codigoExame", "descricaoExame", "sexoExame", "horaEntradaExame",
        "horaSaidaExame", "filtroPesquisaExame", "proibidoExame", "idadeMaximaExame", "idadeMinimaExame",
        "tipoIdadeMaximaExame", "tipoIdadeMinimaExame", "proibidoWebExame", "quantidadeAmostrasExame", "padraoExame",
        "ordemExame", "paginaExame", "codigoCBHPMExame", "codigoAMBExame", "solicitarJejumExame",
        "solicitarTempoDiureseExame", "solicitarMedicamentoExame", "marcarExternoExame", "codigoMaterialColetado",
        "descricaoMaterialColetado", "abreviaturaMaterialColetado", "codigoPrazoEntrega", "descricaoPrazoEntrega",
        "diasPrazoEntrega", "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega", "rotinaPrazoEntrega",
        "codigoMetodologia", "descricaoMetodologia", "solicitarDUMExame", "codigoEstacao", "descricaoEstacao",
        "numeroEnderecoPaciente", "numeroEnderecoCobrancaPaciente", "numeroEnderecoConvenio",
        "numeroEnderecoCobrancaConvenio", "numeroEnderecoMedico", "tipoLogradouroPaciente",
        "tipoLogradouroCobrancaPaciente", "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio",
        "tipoLogradouroMedico", "valorCustoSimplesExameAtual", "valorCustoSimplesExameHistorico",
        "generoPaciente", "dataRecoletaExameRequisicao", "usuarioRecoletaExameRequisicao",
        "nomeUsuarioRecoletaExameRequisicao", "descricaoProdutoRequisicao", "dataFabricacaoProdutoRequisicao",
        "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao", "numeroLoteProdutoRequisicao",
        "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao", "lacreProdutoRequisicao",
        "lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao",
        "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao",
        "caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao",
        "procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao",
        "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao",
        "descricaoUnidadeProdutoRequisicao", "codigoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao_",
        "cargoResponsavelRequisicao_", "foneResponsavelRequisicao_", "emailResponsavelRequisicao_",
        "nomeResponsavelRequisicao", "cargoResponsavelRequisicao", "foneResponsavelRequisicao",
        "emailResponsavelRequisicao", "descricaoEmbalagemProdutoRequisicao", "codigoBairroCobrancaPaciente",
        "descricaoBairroCobrancaPaciente", "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente",
        "estadoCidadeCobrancaPaciente", "razaoSocialPaciente", "cnpjPaciente", "inscricaoEstadualPaciente",
        "proprietarioPaciente", "sifPaciente", "enderecoCobrancaPaciente", "complementoCobrancaPaciente",
        "cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente",
        "valorCHExameRequisicaoOriginal", "valorCHExameExameRequisicaoOriginal", "totalTaxaRequisicao",
        "descricaoMotivoRecoleta", "usuarioRecoletaHistorico", "dataRecoletaHistorico", "motivoRecoletaHistorico",
        "justificativaRecoletaHistorico"
    });
    
}
