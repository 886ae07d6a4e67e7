/*
 * Gathers what the laboratory print screens share: static arrays naming the data fields each
 * printed form can show, static entry points that hand filial and requisition codes to the
 * matching Imprimir* class, and database helpers that fetch dates, counts, hashes, AMB codes and
 * the newest payment of a requisition. The getCampos* builders run one array through the
 * adicionaColunas* steps of its print class to get the full name list. Entry points read
 * ParametrosGerais, ParametrosLocais and Variaveis at call time, and most are synchronized on the
 * class, so concurrent prints run one at a time. Two routines render a Relatorio or Documento into
 * PDF bytes.
 */
package evtevex.laboratorio.util.impressao;
import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import java.awt.Window;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import evtevex.laboratorio.impressao.CampoAssinaturaLaudo;
import evtevex.laboratorio.impressao.Documento;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.ByteArrayOutputStream;
import org.apache.commons.codec.binary.Base64;

/**
 * Used only through static members and keeps no per-instance state. The public arrays are final
 * references to mutable Java arrays shared with every caller, so writing an element through any
 * reference changes the names every later print sees. Callers that need a longer list combine the
 * arrays into other arrays, as the getCampos* methods do with ArraysUtil.concatenar and the
 * adicionaColunas* steps. Methods that take a Statement from the caller leave it open; only the
 * methods that obtain their own Statements from Conexao close them.
 */
public class Impressao {

	 // ------------------- #Listas ----------------------------
    public final static String CAMPOS_RECEPCAO_AMOSTRA[] = { "numeroEnderecoCobrancaPaciente",
			"numeroEnderecoResponsavelRequisicao", "numeroEnderecoPaciente", "numeroEnderecoConvenioRepasse",
			"numeroEnderecoConvenio", "numeroEnderecoMedico", "tipoLogradouroMedico",
			"tipoLogradouroResponsavelRequisicao", "tipoLogradouroPaciente", "tipoLogradouroCobrancaPaciente",
			"tipoLogradouroConvenio", "tipoLogradouroConvenioRepasse", "codigoRequisicao", "dataRequisicao",
			"dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao",
			"obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao",
			"horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao",
			"anoMesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao",
			"titularRequisicao", "pesoRequisicao", "alturaRequisicao", "descontoRequisicao",
			"valorDescontoRequisicao", "acrescimoRequisicao", "valorAcrescimoRequisicao", "valorExamesRequisicao",
			"valorMateriaisRequisicao", "guiaRequisicao", "notaCaixaRequisicao", "complementoDestinoRequisicao",
			"multiguiasRequisicao", "imprimirSeparadoRequisicao", "datasEntregaParcialRequisicao",
			"existeExamesSemMaterial", "codigoSituacao", "descricaoSituacao", "tipoUltimoPagamentoRequisicao",
			"prontuarioRequisicao", "codigoUsuario", "nomeUsuario", "assinaturaUsuario", "codigoUsuarioAbertura",
			"nomeUsuarioAbertura", "assinaturaUsuarioAbertura", "codigoCidadeConvenio", "descricaoCidadeConvenio",
			"estadoCidadeConvenio", "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico",
			"codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", "codigoCidadeColeta",
			"descricaoCidadeColeta", "estadoCidadeColeta", "codigoCidadeUnidadeSaude", "descricaoCidadeUnidadeSaude",
			"estadoCidadeUnidadeSaude", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente",
			"codigoBairroConvenio", "descricaoBairroConvenio", "codigoBairroMedico", "descricaoBairroMedico",
			"codigoBairroDestino", "descricaoBairroDestino", "codigoBairroColeta", "descricaoBairroColeta",
			"codigoBairroUnidadeSaude", "descricaoBairroUnidadeSaude", "codigoBairroPaciente", "descricaoBairroPaciente",
			"codigoDestino", "descricaoDestino", "enderecoDestino", "complementoDestino", "cepDestino", "foneDestino",
			"enviarParaWebDestino", "codigoColeta", "descricaoColeta", "enderecoColeta", "complementoColeta",
			"cepColeta", "foneColeta", "codigoUnidadeSaude", "descricaoUnidadeSaude", "enderecoUnidadeSaude",
			"complementoUnidadeSaude", "cepUnidadeSaude", "foneUnidadeSaude", "codigoFilial", "descricaoFilial",
			"cnpjFilial", "enderecoFilial", "complementoFilial", "cepFilial", "foneFilial", "faxFilial",
			"razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial",
			"codigoBairroFilial", "descricaoBairroFilial", "integracaoEntreFiliais", "tipoIntegracaoEntreFiliais",
			"conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico", "nomeMedicoSemAcentos", "tratamentoMedico",
			"enderecoMedico", "complementoMedico", "cepMedico", "foneMedico", "celularMedico", "faxMedico",
			"emailMedico", "siteMedico", "codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio",
			"enderecoConvenio", "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio",
			"email2Convenio", "siteConvenio", "codigoConvenioRepasse", "fantasiaConvenioRepasse",
			"razaoSocialConvenioRepasse", "enderecoConvenioRepasse", "complementoConvenioRepasse", "cepConvenioRepasse",
			"foneConvenioRepasse", "email1ConvenioRepasse", "email2ConvenioRepasse", "siteConvenioRepasse",
			"codigoPaciente", "nomePaciente", "nomePacienteSemAcentos", "sexoPaciente", "dataNascimentoPaciente",
			"grupoSanguineoPaciente", "fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente",
			"rgPaciente", "cpfPaciente", "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente",
			"faxPaciente", "foneComercialPaciente", "nomePagadorPaciente", "cpfPagadorPaciente", "enderecoPaciente",
			"complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente",
			"senhaWebPaciente", "quartoRequisicao", "leitoRequisicao", "codigoAla", "descricaoAla", "codigoTabelaPreco",
			"descricaoTabelaPreco", "moedaTabelaPreco", "descricaoProdutoRequisicao",
			"dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao",
			"numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao",
			"lacreProdutoRequisicao", "dataColetaProdutoRequisicao", "horaColetaProdutoRequisicao",
			"lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao",
			"documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao",
			"caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao",
			"procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao",
			"qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao",
			"descricaoUnidadeProdutoRequisicao", "areaProdutoRequisicao", "codigoEmbalagemProdutoRequisicao",
			"descricaoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao", "foneResponsavelRequisicao",
			"anoPRPProdutoRequisicao", "cicloPRPProdutoRequisicao", "amostraPRPProdutoRequisicao",
			"amostraSupervisaoPRPProdutoRequisicao", "horaInicioTurnoPRPProdutoRequisicao", "turnoPRPProdutoRequisicao",
			"linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao", "cargoResponsavelRequisicao",
			"emailResponsavelRequisicao", "razaoSocialResponsavelRequisicao", "enderecoResponsavelRequisicao",
			"complementoResponsavelRequisicao", "cepResponsavelRequisicao", "cpfCnpjResponsavelRequisicao",
			"descricaoCidadeResponsavelRequisicao", "estadoCidadeResponsavelRequisicao",
			"descricaoBairroResponsavelRequisicao", "dataRecebimentoProdutoRequisicao",
			"horaRecebimentoProdutoRequisicao", "localColetaProdutoRequisicao", "numeroSolicitacaoProdutoRequisicao",
			"fornecedorProdutoRequisicao", "codigoProdutoAlimento", "descricaoProdutoAlimento",
			"codigoCategoriaProdutoAlimento", "descricaoCategoriaProdutoAlimento", "codigoBairroCobrancaPaciente",
			"descricaoBairroCobrancaPaciente", "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente",
			"estadoCidadeCobrancaPaciente", "razaoSocialPaciente", "cnpjPaciente", "inscricaoEstadualPaciente",
			"proprietarioPaciente", "sifPaciente", "enderecoCobrancaPaciente", "complementoCobrancaPaciente",
			"cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente", "pelagemPaciente",
			"codigoEspecie", "descricaoEspecie", "cientificoEspecie", "codigoRaca", "descricaoRaca", "cientificoRaca",
			"codigoEmpresaPaciente", "fantasiaEmpresaPaciente", "razaoSocialEmpresaPaciente", "foneEmpresaPaciente",
			"codigoPais", "nomePais", "dataCertificado", "numeroCertificado", "termoColetaAmostra",
			"totalTaxaRequisicao", "nomeSocialPaciente", "procedenciaRequisicao", "responsavelPacienteRequisicao" ,
			"cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao", "responsavelPaciente",
			"cpfResponsavelPaciente", "incapacitadoPaciente"
			};

    /**
     * Names for the receipt print. getCamposRecibo passes them to
     * ImprimirRecibo.adicionaColunasRecibo together with the exam count parameter, joins
     * CAMPOS_LANCAMENTO_CAIXA to that result and then runs adicionaColunasAgendamento. Compared
     * with CAMPOS_RECEPCAO_AMOSTRA it adds the cartaoSUS, whatsApp, passaporte, fumante,
     * diabetico, periodoGestacional, numeroNotaFiscal, quantidadeExameSemMaterial,
     * idadeRequisicaoPaciente, perguntasRequisicao and nomeMae names, and it has none of the
     * accent-free names.
     */
    public final static String CAMPOS_RECIBO [] = {"cartaoSUSPaciente",
			"cartaoSUSRequisicao", "tipoLogradouroEnderecoPaciente",
			"tipoLogradouroResponsavelRequisicao", "tipoLogradouroCobrancaPaciente",
			"tipoLogradouroConvenio", "whatsAppPaciente", "tipoLogradouroConvenioRepasse",
			"tipoLogradouroMedico", "numeroEnderecoConvenio", "numeroEnderecoMedico",
			"numeroEnderecoConvenioRepasse", "numeroEnderecoPaciente",
			"numeroEnderecoResponsavelRequisicao", "numeroEnderecoCobrancaPaciente",
			"codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao",
			"dataEntregaRequisicao", "dadosClinicosRequisicao", "obsRequisicao",
			"totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao",
			"horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao",
			"idadeRequisicao", "anoMesRequisicao", "matriculaRequisicao",
			"avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao",
			"pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao",
			"acrescimoRequisicao", "valorAcrescimoRequisicao", "valorExamesRequisicao",
			"valorMateriaisRequisicao", "guiaRequisicao", "notaCaixaRequisicao",
			"prontuarioRequisicao", "complementoDestinoRequisicao", "multiguiasRequisicao",
			"imprimirSeparadoRequisicao", "datasEntregaParcialRequisicao",
			"existeExamesSemMaterial", "codigoSituacao", "descricaoSituacao",
			"tipoUltimoPagamentoRequisicao", "codigoUsuario", "nomeUsuario",
			"assinaturaUsuario", "codigoUsuarioAbertura", "nomeUsuarioAbertura",
			"assinaturaUsuarioAbertura", "codigoCidadeConvenio", "descricaoCidadeConvenio",
			"estadoCidadeConvenio", "codigoCidadeMedico", "descricaoCidadeMedico",
			"estadoCidadeMedico", "codigoCidadeDestino", "descricaoCidadeDestino",
			"estadoCidadeDestino", "codigoCidadeColeta", "descricaoCidadeColeta",
			"estadoCidadeColeta", "codigoCidadeUnidadeSaude", "descricaoCidadeUnidadeSaude",
			"estadoCidadeUnidadeSaude", "codigoCidadePaciente", "descricaoCidadePaciente",
			"estadoCidadePaciente", "codigoBairroConvenio", "descricaoBairroConvenio",
			"codigoBairroMedico", "descricaoBairroMedico", "codigoBairroDestino",
			"descricaoBairroDestino", "codigoBairroColeta", "descricaoBairroColeta",
			"codigoBairroUnidadeSaude", "descricaoBairroUnidadeSaude", "codigoBairroPaciente",
			"descricaoBairroPaciente", "codigoDestino", "descricaoDestino", "enderecoDestino",
			"complementoDestino", "cepDestino", "foneDestino", "enviarParaWebDestino",
			"codigoColeta", "descricaoColeta", "enderecoColeta", "complementoColeta",
			"cepColeta", "foneColeta", "codigoUnidadeSaude", "descricaoUnidadeSaude",
			"enderecoUnidadeSaude", "complementoUnidadeSaude", "cepUnidadeSaude",
			"foneUnidadeSaude", "codigoFilial", "descricaoFilial", "cnpjFilial",
			"enderecoFilial", "complementoFilial", "cepFilial", "foneFilial", "faxFilial",
			"razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial",
			"estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial",
			"integracaoEntreFiliais", "tipoIntegracaoEntreFiliais", "conselhoMedico", "crmMedico",
			"estadoCrmMedico", "nomeMedico", "tratamentoMedico", "enderecoMedico",
			"complementoMedico", "cepMedico", "foneMedico", "celularMedico", "faxMedico",
			"emailMedico", "siteMedico", "codigoConvenio", "fantasiaConvenio",
			"razaoSocialConvenio", "enderecoConvenio", "complementoConvenio", "cepConvenio",
			"foneConvenio", "email1Convenio", "email2Convenio", "siteConvenio",
			"codigoConvenioRepasse", "fantasiaConvenioRepasse", "razaoSocialConvenioRepasse",
			"enderecoConvenioRepasse", "complementoConvenioRepasse", "cepConvenioRepasse",
			"foneConvenioRepasse", "email1ConvenioRepasse", "email2ConvenioRepasse",
			"siteConvenioRepasse", "codigoPaciente", "nomePaciente", "nomeSocialPaciente",
			"sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente",
			"fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente",
			"rgPaciente", "cpfPaciente", "estadoCivilPaciente", "dumPaciente", "fonePaciente",
			"celularPaciente", "faxPaciente", "foneComercialPaciente", "enderecoPaciente",
			"complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente",
			"contatoPaciente", "senhaWebPaciente", "quartoRequisicao", "nomePagadorPaciente",
			"cpfPagadorPaciente", "passaportePaciente", "leitoRequisicao", "codigoAla",
			"descricaoAla", "codigoTabelaPreco", "descricaoTabelaPreco", "moedaTabelaPreco",
			"fumantePaciente", "diabeticoPaciente", "codigoProdutoAlimento", "descricaoProdutoAlimento",
			"codigoCategoriaProdutoAlimento", "descricaoCategoriaProdutoAlimento", "periodoGestacionalRequisicao",
			"numeroNotaFiscal", "descricaoProdutoRequisicao", "dataFabricacaoProdutoRequisicao",
			"numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao", "numeroLoteProdutoRequisicao",
			"dataValidadeProdutoRequisicao", "marcaProdutoRequisicao", "lacreProdutoRequisicao",
			"dataColetaProdutoRequisicao", "horaColetaProdutoRequisicao", "lacreContraProvaProdutoRequisicao",
			"lacreContraProvaEmpresaProdutoRequisicao", "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao",
			"caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao",
			"procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao",
			"qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao",
			"descricaoUnidadeProdutoRequisicao", "anoPRPProdutoRequisicao", "cicloPRPProdutoRequisicao", "amostraPRPProdutoRequisicao",
			"amostraSupervisaoPRPProdutoRequisicao", "horaInicioTurnoPRPProdutoRequisicao", "turnoPRPProdutoRequisicao",
			"linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao", "areaProdutoRequisicao",
			"codigoEmbalagemProdutoRequisicao", "descricaoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao",
			"foneResponsavelRequisicao", "cargoResponsavelRequisicao", "emailResponsavelRequisicao",
			"razaoSocialResponsavelRequisicao", "enderecoResponsavelRequisicao", "complementoResponsavelRequisicao",
			"cepResponsavelRequisicao", "cpfCnpjResponsavelRequisicao", "descricaoCidadeResponsavelRequisicao",
			"estadoCidadeResponsavelRequisicao", "descricaoBairroResponsavelRequisicao", "dataRecebimentoProdutoRequisicao",
			"horaRecebimentoProdutoRequisicao", "localColetaProdutoRequisicao", "numeroSolicitacaoProdutoRequisicao",
			"fornecedorProdutoRequisicao", "procedenciaRequisicao", "codigoBairroCobrancaPaciente", "descricaoBairroCobrancaPaciente",
			"codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente", "estadoCidadeCobrancaPaciente", "razaoSocialPaciente",
			"cnpjPaciente", "inscricaoEstadualPaciente", "proprietarioPaciente", "sifPaciente", "enderecoCobrancaPaciente",
			"complementoCobrancaPaciente", "cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente",
			"pelagemPaciente", "codigoEspecie", "descricaoEspecie", "cientificoEspecie", "codigoRaca", "descricaoRaca",
			"cientificoRaca", "codigoEmpresaPaciente", "fantasiaEmpresaPaciente", "razaoSocialEmpresaPaciente",
			"foneEmpresaPaciente", "codigoPais", "nomePais", "dataCertificado", "numeroCertificado", "termoColetaAmostra",
			"totalTaxaRequisicao", "quantidadeExameSemMaterial", "responsavelPacienteRequisicao",
			"cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao",
			"responsavelPaciente", "cpfResponsavelPaciente", "incapacitadoPaciente", "idadeRequisicaoPaciente", "perguntasRequisicao",
			"nomeMae"};


    /**
     * Names for the capa print. getCamposCapa passes them to ImprimirCapa.adicionaColunasCapa with
     * the exam count and rodapé column parameters, then runs adicionaColunasAgendamento on the
     * result; unlike the comprovante, recibo and anexo builders it never joins
     * CAMPOS_LANCAMENTO_CAIXA. Only this list holds vipPaciente, observacaoPaciente and the
     * combined codigoFilialCodigoRequisicao and codigoFilialCodigoRequisicaoCodigoTubo names.
     */
    public static final String[] CAMPOS_CAPA = {
"cartaoSUSPaciente", "cartaoSUSRequisicao", "numeroEnderecoCobrancaPaciente", "numeroEnderecoResponsavelRequisicao",
"numeroEnderecoPaciente", "numeroEnderecoConvenio", "numeroEnderecoMedico", "whatsAppPaciente", "tipoLogradouroPaciente",
"tipoLogradouroConvenio", "tipoLogradouroResponsavelRequisicao", "tipoLogradouroMedico", "tipoLogradouroCobrancaPaciente", "codigoRequisicao",
"dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao",
"obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao",
"horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao", "anoMesRequisicao",
"matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao", "pesoRequisicao",
"alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao", "acrescimoRequisicao", "valorAcrescimoRequisicao",
"valorExamesRequisicao", "valorMateriaisRequisicao", "guiaRequisicao", "notaCaixaRequisicao", "prontuarioRequisicao",
"complementoDestinoRequisicao", "multiguiasRequisicao", "imprimirSeparadoRequisicao", "datasEntregaParcialRequisicao", "existeExamesSemMaterial",
"codigoSituacao", "descricaoSituacao", "tipoUltimoPagamentoRequisicao", "codigoUsuario", "nomeUsuario",
"assinaturaUsuario", "codigoUsuarioAbertura", "nomeUsuarioAbertura", "assinaturaUsuarioAbertura", "codigoCidadeConvenio",
"descricaoCidadeConvenio", "estadoCidadeConvenio", "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico",
"codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", "codigoCidadeColeta", "descricaoCidadeColeta",
"estadoCidadeColeta", "codigoCidadeUnidadeSaude", "descricaoCidadeUnidadeSaude", "estadoCidadeUnidadeSaude", "codigoCidadePaciente",
"descricaoCidadePaciente", "estadoCidadePaciente", "codigoBairroConvenio", "descricaoBairroConvenio", "codigoBairroMedico",
"descricaoBairroMedico", "codigoBairroDestino", "descricaoBairroDestino", "codigoBairroColeta", "descricaoBairroColeta",
"codigoBairroUnidadeSaude", "descricaoBairroUnidadeSaude", "codigoBairroPaciente", "descricaoBairroPaciente", "codigoDestino",
"descricaoDestino", "enderecoDestino", "complementoDestino", "cepDestino", "foneDestino",
"enviarParaWebDestino", "codigoColeta", "descricaoColeta", "enderecoColeta", "complementoColeta",
"cepColeta", "foneColeta", "codigoUnidadeSaude", "descricaoUnidadeSaude", "enderecoUnidadeSaude",
"complementoUnidadeSaude", "cepUnidadeSaude", "foneUnidadeSaude", "codigoFilial", "descricaoFilial",
"cnpjFilial", "enderecoFilial", "complementoFilial", "cepFilial", "foneFilial",
"faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial",
"codigoBairroFilial", "descricaoBairroFilial", "integracaoEntreFiliais", "tipoIntegracaoEntreFiliais", "conselhoMedico",
"crmMedico", "estadoCrmMedico", "nomeMedico", "tratamentoMedico", "enderecoMedico",
"complementoMedico", "cepMedico", "foneMedico", "celularMedico", "faxMedico",
"emailMedico", "siteMedico", "codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio",
"enderecoConvenio", "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio",
"email2Convenio", "siteConvenio", "codigoConvenioRepasse", "fantasiaConvenioRepasse", "razaoSocialConvenioRepasse",
"enderecoConvenioRepasse", "complementoConvenioRepasse", "cepConvenioRepasse", "foneConvenioRepasse", "email1ConvenioRepasse",
"email2ConvenioRepasse", "siteConvenioRepasse", "codigoPaciente", "nomePaciente", "nomeSocialPaciente",
"sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente", "fatorRHPaciente", "fatorDUPaciente",
"corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente",
"dumPaciente", "fonePaciente", "celularPaciente", "faxPaciente", "foneComercialPaciente",
"enderecoPaciente", "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente",
"contatoPaciente", "senhaWebPaciente", "quartoRequisicao", "nomePagadorPaciente", "cpfPagadorPaciente",
"leitoRequisicao", "codigoAla", "descricaoAla", "codigoTabelaPreco", "descricaoTabelaPreco",
"moedaTabelaPreco", "codigoApoiadoPaciente", "vipPaciente", "fumantePaciente", "diabeticoPaciente",
"procedenciaRequisicao", "periodoGestacionalRequisicao", "descricaoProdutoRequisicao", "dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao",
"temperaturaColetaProdutoRequisicao", "numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao", "lacreProdutoRequisicao",
"dataColetaProdutoRequisicao", "horaColetaProdutoRequisicao", "lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao", "documentoReferenciaProdutoRequisicao",
"temperaturaRecebimentoProdutoRequisicao", "caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao", "procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao",
"partidaProdutoRequisicao", "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao", "descricaoUnidadeProdutoRequisicao",
"anoPRPProdutoRequisicao", "cicloPRPProdutoRequisicao", "amostraPRPProdutoRequisicao", "amostraSupervisaoPRPProdutoRequisicao", "horaInicioTurnoPRPProdutoRequisicao",
"turnoPRPProdutoRequisicao", "linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao", "areaProdutoRequisicao", "codigoEmbalagemProdutoRequisicao",
"descricaoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao", "foneResponsavelRequisicao", "cargoResponsavelRequisicao", "emailResponsavelRequisicao",
"razaoSocialResponsavelRequisicao", "enderecoResponsavelRequisicao", "complementoResponsavelRequisicao", "cepResponsavelRequisicao", "cpfCnpjResponsavelRequisicao",
"descricaoCidadeResponsavelRequisicao", "estadoCidadeResponsavelRequisicao", "descricaoBairroResponsavelRequisicao", "dataRecebimentoProdutoRequisicao", "horaRecebimentoProdutoRequisicao",
"localColetaProdutoRequisicao", "numeroSolicitacaoProdutoRequisicao", "fornecedorProdutoRequisicao", "codigoProdutoAlimento", "descricaoProdutoAlimento",
"codigoCategoriaProdutoAlimento", "descricaoCategoriaProdutoAlimento", "suplementoRequisicao", "codigoBairroCobrancaPaciente", "descricaoBairroCobrancaPaciente",
"codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente", "estadoCidadeCobrancaPaciente", "razaoSocialPaciente", "cnpjPaciente",
"inscricaoEstadualPaciente", "proprietarioPaciente", "sifPaciente", "enderecoCobrancaPaciente", "complementoCobrancaPaciente",
"cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente", "pelagemPaciente", "codigoEspecie",
"descricaoEspecie", "cientificoEspecie", "codigoRaca", "descricaoRaca", "cientificoRaca",
"codigoEmpresaPaciente", "fantasiaEmpresaPaciente", "razaoSocialEmpresaPaciente", "foneEmpresaPaciente", "codigoPais",
"nomePais", "dataCertificado", "numeroCertificado", "termoColetaAmostra", "totalTaxaRequisicao",
"quantidadeExameSemMaterial", "responsavelPacienteRequisicao", "cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao", "responsavelPaciente",
"cpfResponsavelPaciente", "incapacitadoPaciente", "observacaoPaciente", "codigoFilialCodigoRequisicao", "codigoFilialCodigoRequisicaoCodigoTubo",
"idadeRequisicaoPaciente", "passaportePaciente", "perguntasRequisicao", "nomeMae",
};


    /**
     * Names for the anexo print. getCamposAnexo joins CAMPOS_LANCAMENTO_CAIXA to them first and
     * then hands the joined array to ImprimirAnexo.adicionaColunasAnexo with the exam count and
     * rodapé column parameters, finishing with adicionaColunasAgendamento. Beyond the recibo names
     * it carries guiaPrincipalRequisicao, codigoCBOMedico, descricaoCBOMedico,
     * codigoOperadoraMedico, cobraExameBalcaoConvenio, codigoApoiadoPaciente and nomeDoPlano.
     */
    public static final String[] CAMPOS_ANEXO = {
"cartaoSUSPaciente", "cartaoSUSRequisicao", "numeroEnderecoMedico" , "numeroEnderecoPaciente" ,"numeroEnderecoResponsavelRequisicao", 
"numeroEnderecoCobrancaPaciente" , "whatsAppPaciente", "tipoLogradouroPaciente" , "tipoLogradouroMedico" , "tipoLogradouroResponsavelRequisicao" , 
"tipoLogradouroConvenio" , "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao",
"dataEntregaRequisicao", "dadosClinicosRequisicao", "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao",
"totalRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao",
"idadeRequisicao", "anoMesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao",
"titularRequisicao", "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao",
"acrescimoRequisicao", "valorAcrescimoRequisicao", "valorExamesRequisicao", "valorMateriaisRequisicao", "guiaRequisicao",
"notaCaixaRequisicao", "prontuarioRequisicao", "complementoDestinoRequisicao", "multiguiasRequisicao", "guiaPrincipalRequisicao", 
"imprimirSeparadoRequisicao","datasEntregaParcialRequisicao", "existeExamesSemMaterial" , "codigoSituacao", "descricaoSituacao",
"tipoUltimoPagamentoRequisicao", "codigoUsuario", "nomeUsuario", "assinaturaUsuario", "codigoUsuarioAbertura",
"nomeUsuarioAbertura", "assinaturaUsuarioAbertura", "codigoCidadeConvenio" , "descricaoCidadeConvenio" , "estadoCidadeConvenio" ,
"codigoCidadeMedico" , "descricaoCidadeMedico" , "estadoCidadeMedico" , "codigoCidadeDestino" , "descricaoCidadeDestino" ,
"estadoCidadeDestino" , "codigoCidadeColeta" , "descricaoCidadeColeta" , "estadoCidadeColeta" , "codigoCidadeUnidadeSaude" ,
"descricaoCidadeUnidadeSaude" , "estadoCidadeUnidadeSaude" , "codigoCidadePaciente" , "descricaoCidadePaciente" , "estadoCidadePaciente" ,
"codigoBairroConvenio" , "descricaoBairroConvenio" , "codigoBairroMedico" , "descricaoBairroMedico" , "codigoBairroDestino" ,
"descricaoBairroDestino" , "codigoBairroColeta", "descricaoBairroColeta" , "codigoBairroUnidadeSaude" , "descricaoBairroUnidadeSaude" ,
"codigoBairroPaciente" , "descricaoBairroPaciente" , "codigoDestino" , "descricaoDestino" , "enderecoDestino" ,
"complementoDestino", "cepDestino", "foneDestino" , "enviarParaWebDestino" , "codigoColeta" ,
"descricaoColeta" , "enderecoColeta" , "complementoColeta" , "cepColeta" , "foneColeta" ,
"codigoUnidadeSaude" , "descricaoUnidadeSaude" , "enderecoUnidadeSaude" , "complementoUnidadeSaude" , "cepUnidadeSaude" ,
"foneUnidadeSaude", "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial",
"complementoFilial", "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial",
"codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial",
"integracaoEntreFiliais", "tipoIntegracaoEntreFiliais", "conselhoMedico", "crmMedico", "estadoCrmMedico",
"nomeMedico", "tratamentoMedico", "enderecoMedico", "complementoMedico", "cepMedico",
"foneMedico", "celularMedico", "faxMedico", "emailMedico", "siteMedico",
"codigoCBOMedico", "descricaoCBOMedico", "codigoOperadoraMedico", "codigoConvenio", "fantasiaConvenio",
"razaoSocialConvenio", "enderecoConvenio", "complementoConvenio", "cepConvenio", "foneConvenio",
"email1Convenio", "email2Convenio", "siteConvenio", "cobraExameBalcaoConvenio", "codigoConvenioRepasse",
"fantasiaConvenioRepasse", "razaoSocialConvenioRepasse", "enderecoConvenioRepasse", "complementoConvenioRepasse", "cepConvenioRepasse",
"foneConvenioRepasse", "email1ConvenioRepasse", "email2ConvenioRepasse", "siteConvenioRepasse", "codigoPaciente",
"nomePaciente", "nomeSocialPaciente", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente",
"fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente",
"cpfPaciente", "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente",
"faxPaciente", "foneComercialPaciente", "enderecoPaciente", "complementoPaciente", "cepPaciente",
"emailPaciente", "foneContatoPaciente", "contatoPaciente", "senhaWebPaciente", "quartoRequisicao",
"nomePagadorPaciente", "cpfPagadorPaciente", "leitoRequisicao", "codigoAla", "descricaoAla",
"codigoTabelaPreco", "descricaoTabelaPreco", "moedaTabelaPreco", "fumantePaciente", "diabeticoPaciente",
"procedenciaRequisicao","idadeRequisicaoPaciente", "periodoGestacionalRequisicao", "numeroNotaFiscal", "descricaoProdutoRequisicao",
"dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao", "numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao",
"marcaProdutoRequisicao", "lacreProdutoRequisicao", "dataColetaProdutoRequisicao", "horaColetaProdutoRequisicao", "lacreContraProvaProdutoRequisicao",
"lacreContraProvaEmpresaProdutoRequisicao", "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao", "caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao",
"procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao", "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao",
"codigoUnidadeProdutoRequisicao", "descricaoUnidadeProdutoRequisicao", "anoPRPProdutoRequisicao", "cicloPRPProdutoRequisicao", "amostraPRPProdutoRequisicao",
"amostraSupervisaoPRPProdutoRequisicao", "horaInicioTurnoPRPProdutoRequisicao", "turnoPRPProdutoRequisicao", "linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao",
"areaProdutoRequisicao", "codigoEmbalagemProdutoRequisicao", "descricaoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao", "foneResponsavelRequisicao",
"cargoResponsavelRequisicao", "emailResponsavelRequisicao", "razaoSocialResponsavelRequisicao", "enderecoResponsavelRequisicao", "complementoResponsavelRequisicao",
"cepResponsavelRequisicao", "cpfCnpjResponsavelRequisicao", "descricaoCidadeResponsavelRequisicao", "estadoCidadeResponsavelRequisicao", "descricaoBairroResponsavelRequisicao",
"dataRecebimentoProdutoRequisicao", "horaRecebimentoProdutoRequisicao", "localColetaProdutoRequisicao", "numeroSolicitacaoProdutoRequisicao", "fornecedorProdutoRequisicao",
"codigoProdutoAlimento", "descricaoProdutoAlimento", "codigoCategoriaProdutoAlimento", "descricaoCategoriaProdutoAlimento", "codigoBairroCobrancaPaciente",
"descricaoBairroCobrancaPaciente", "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente", "estadoCidadeCobrancaPaciente", "razaoSocialPaciente",
"cnpjPaciente", "inscricaoEstadualPaciente", "proprietarioPaciente", "sifPaciente", "enderecoCobrancaPaciente",
"complementoCobrancaPaciente", "cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente", "pelagemPaciente",
"codigoEspecie", "descricaoEspecie", "cientificoEspecie", "codigoRaca", "descricaoRaca",
"cientificoRaca", "codigoEmpresaPaciente", "fantasiaEmpresaPaciente", "razaoSocialEmpresaPaciente", "foneEmpresaPaciente",
"codigoPais", "nomePais", "dataCertificado", "numeroCertificado", "termoColetaAmostra",
"totalTaxaRequisicao", "codigoApoiadoPaciente", "quantidadeExameSemMaterial", "nomeDoPlano" , "responsavelPacienteRequisicao" ,
"cpfResponsavelPacienteRequisicao" , "incapacitadoPacienteRequisicao" , "responsavelPaciente" , "cpfResponsavelPaciente" , "incapacitadoPaciente",
"passaportePaciente", "perguntasRequisicao", "nomeMae"
};


    /**
     * Names for the anexo de cobrança print, grouped by the section comments inside the array. It
     * repeats most of CAMPOS_ANEXO but has no nomeDoPlano, codigoApoiadoPaciente,
     * passaportePaciente or nomeMae of its own; getCamposAnexoCobranca still obtains nomeDoPlano
     * from the CAMPOS_LANCAMENTO_CAIXA array it joins before adicionaColunasAnexo runs. The
     * section comments are only labels; the array is a flat list of strings.
     */
    public static final String[] CAMPOS_ANEXO_COBRANCA = {
        "cartaoSUSPaciente",
        "cartaoSUSRequisicao",
        "codigoRequisicao",
        "dataRequisicao",
        "dataFaturaRequisicao",
        "urgenteRequisicao",
        "dataEntregaRequisicao",
        "whatsAppPaciente",
        "numeroEnderecoPaciente",
        "tipoLogradouroPaciente",
        "dadosClinicosRequisicao",
        "obsRequisicao",
        "totalPagoRequisicao",
        "horaEntregaRequisicao",
        "totalRequisicao",
        "horaFaturaRequisicao",
        "horaRequisicao",
        "gestanteRequisicao",
        "dumRequisicao",
        "idadeRequisicao",
        "anoMesRequisicao",
        "matriculaRequisicao",
        "avisarPacienteRequisicao",
        "senhaWebRequisicao",
        "titularRequisicao",
        "pesoRequisicao",
        "alturaRequisicao",
        "descontoRequisicao",
        "valorDescontoRequisicao",
        "acrescimoRequisicao",
        "valorAcrescimoRequisicao",
        "valorExamesRequisicao",
        "valorMateriaisRequisicao",
        "guiaRequisicao",
        "notaCaixaRequisicao",
        "prontuarioRequisicao",
        "complementoDestinoRequisicao",
        "multiguiasRequisicao",
        "guiaPrincipalRequisicao",
        "imprimirSeparadoRequisicao",
        "datasEntregaParcialRequisicao",
        "existeExamesSemMaterial",
        "codigoSituacao",
        "descricaoSituacao",
        "tipoUltimoPagamentoRequisicao",
        //--------------------------DADOS USUARIO.
        "codigoUsuario",
        "nomeUsuario",
        "assinaturaUsuario",
        "codigoUsuarioAbertura",
        "nomeUsuarioAbertura",
        "assinaturaUsuarioAbertura",
        //------------------------------------DADOS CIDADE CONVENIO.
        "codigoCidadeConvenio",
        "descricaoCidadeConvenio",
        "estadoCidadeConvenio",
        "codigoCidadeMedico",
        "descricaoCidadeMedico",
        "estadoCidadeMedico",
        //------------------------------------DADOS CIDADE DESTINO.
        "codigoCidadeDestino",
        "descricaoCidadeDestino",
        "estadoCidadeDestino",
        //------------------------------------DADOS CIDADE COLETA.
        "codigoCidadeColeta",
        "descricaoCidadeColeta",
        "estadoCidadeColeta",
        //------------------------------------DADOS CIDADE UNIDADE DE SAUDE.
        "codigoCidadeUnidadeSaude",
        "descricaoCidadeUnidadeSaude",
        "estadoCidadeUnidadeSaude",
        //------------------------------------DADOS CIDADE PACIENTE.
        "codigoCidadePaciente",
        "descricaoCidadePaciente",
        "estadoCidadePaciente",
        //-----------------------------------DADOS BAIRRO CONVENIO.
        "codigoBairroConvenio",
        "descricaoBairroConvenio",
        //---------------------------------------DADOS BAIRRO MEDICO.
        "codigoBairroMedico",
        "descricaoBairroMedico",
        //---------------------------------------DADOS BAIRRO DESTINO.
        "codigoBairroDestino",
        "descricaoBairroDestino",
        //-----------------------------------------DADOS BAIRRO COLETA.
        "codigoBairroColeta",
        "descricaoBairroColeta",
        //-----------------------------------------DADOS BAIRRO UNIDADE DE SAUDE.
        "codigoBairroUnidadeSaude",
        "descricaoBairroUnidadeSaude",
        //---------------------------------------------------DADOS BAIRRO PACIENTE.
        "codigoBairroPaciente",
        "descricaoBairroPaciente",
        //----------------------------------------DADOS DESTINO.
        "codigoDestino",
        "descricaoDestino",
        "enderecoDestino",
        "complementoDestino",
        "cepDestino",
        "foneDestino",
        "enviarParaWebDestino",
        //----------------------------------DADOS COLETA.
        "codigoColeta",
        "descricaoColeta",
        "enderecoColeta",
        "complementoColeta",
        "cepColeta",
        "foneColeta",
        //----------------------------DADOS UNIDADE DE SAUDE.
        "codigoUnidadeSaude",
        "descricaoUnidadeSaude",
        "enderecoUnidadeSaude",
        "complementoUnidadeSaude",
        "cepUnidadeSaude",
        "foneUnidadeSaude",
        //---------------------------DADOS FILIAL.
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
        "integracaoEntreFiliais",
        "tipoIntegracaoEntreFiliais",
        //---------DADOS MEDICO.
        "conselhoMedico",
        "crmMedico",
        "estadoCrmMedico",
        "nomeMedico",
        "tratamentoMedico",
        "enderecoMedico",
        "complementoMedico",
        "cepMedico",
        "foneMedico",
        "celularMedico",
        "faxMedico",
        "emailMedico",
        "siteMedico",
        "codigoCBOMedico",
        "descricaoCBOMedico",
        "codigoOperadoraMedico",
        //---------------------------DADOS CONVENIO.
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
        "cobraExameBalcaoConvenio",
        //-------------------------------DADOS CONVENIO REPASSE!!!!!!!!!!!! CUIDADO !!!!!!!!!!!!!
        "codigoConvenioRepasse",
        "fantasiaConvenioRepasse",
        "razaoSocialConvenioRepasse",
        "enderecoConvenioRepasse",
        "complementoConvenioRepasse",
        "cepConvenioRepasse",
        "foneConvenioRepasse",
        "email1ConvenioRepasse",
        "email2ConvenioRepasse",
        "siteConvenioRepasse",
        //------------------------------------DADOS PACIENTE.
        "codigoPaciente",
        "nomePaciente",
        "nomeSocialPaciente",
        "sexoPaciente",
        "dataNascimentoPaciente",
        "grupoSanguineoPaciente",
        "fatorRHPaciente",
        "fatorDUPaciente",
        "corPaciente",
        "profissaoPaciente",
        "rgPaciente",
        "cpfPaciente",
        "estadoCivilPaciente",
        "dumPaciente",
        "fonePaciente",
        "celularPaciente",
        "faxPaciente",
        "foneComercialPaciente",
        "enderecoPaciente",
        "complementoPaciente",
        "cepPaciente",
        "emailPaciente",
        "foneContatoPaciente",
        "contatoPaciente",
        //---------------------------------------SENHA WEB.
        "senhaWebPaciente",
        "quartoRequisicao",
        "nomePagadorPaciente",
        "cpfPagadorPaciente",
        "leitoRequisicao",
        "codigoAla",
        "descricaoAla",
        "codigoTabelaPreco",
        "descricaoTabelaPreco",
        "moedaTabelaPreco",
        "fumantePaciente",
        "diabeticoPaciente",
        "procedenciaRequisicao",
        "idadeRequisicaoPaciente",
        "periodoGestacionalRequisicao",
        //--------------------------------------PRODUTO.
        "numeroNotaFiscal",
        "descricaoProdutoRequisicao",
        "dataFabricacaoProdutoRequisicao",
        "numeroRegistroProdutoRequisicao",
        "temperaturaColetaProdutoRequisicao",
        "numeroLoteProdutoRequisicao",
        "dataValidadeProdutoRequisicao",
        "marcaProdutoRequisicao",
        "lacreProdutoRequisicao",
        "dataColetaProdutoRequisicao",
        "horaColetaProdutoRequisicao",
        "lacreContraProvaProdutoRequisicao",
        "lacreContraProvaEmpresaProdutoRequisicao",
        "documentoReferenciaProdutoRequisicao",
        "temperaturaRecebimentoProdutoRequisicao",
        "caracteristicasSanitariasProdutoRequisicao",
        "condicoesAmbientaisProdutoRequisicao",
        "procedimentoColetaProdutoRequisicao",
        "tipoRecebimentoProdutoRequisicao",
        "partidaProdutoRequisicao",
        "qtdeAmostrasProdutoRequisicao",
        "qtdeUnidadeProdutoRequisicao",
        "codigoUnidadeProdutoRequisicao",
        "descricaoUnidadeProdutoRequisicao",
        "anoPRPProdutoRequisicao",
        "cicloPRPProdutoRequisicao",
        "amostraPRPProdutoRequisicao",
        "amostraSupervisaoPRPProdutoRequisicao",
        "horaInicioTurnoPRPProdutoRequisicao",
        "turnoPRPProdutoRequisicao",
        "linhaPRPProdutoRequisicao",
        "volumeAbatePRPProdutoRequisicao",
        "areaProdutoRequisicao",
        "codigoEmbalagemProdutoRequisicao",
        "descricaoEmbalagemProdutoRequisicao",
        //Responsavel da requisicao.
        "nomeResponsavelRequisicao",
        "foneResponsavelRequisicao",
        "cargoResponsavelRequisicao",
        "emailResponsavelRequisicao",
        "razaoSocialResponsavelRequisicao",
        "enderecoResponsavelRequisicao",
        "complementoResponsavelRequisicao",
        "cepResponsavelRequisicao",
        "cpfCnpjResponsavelRequisicao",
        "descricaoCidadeResponsavelRequisicao",
        "estadoCidadeResponsavelRequisicao",
        "descricaoBairroResponsavelRequisicao",
        "dataRecebimentoProdutoRequisicao",
        "horaRecebimentoProdutoRequisicao",
        "localColetaProdutoRequisicao",
        "numeroSolicitacaoProdutoRequisicao",
        "fornecedorProdutoRequisicao",
        //--alimentos.
        "codigoProdutoAlimento",
        "descricaoProdutoAlimento",
        "codigoCategoriaProdutoAlimento",
        "descricaoCategoriaProdutoAlimento",
        //cobranca.
        "codigoBairroCobrancaPaciente",
        "descricaoBairroCobrancaPaciente",
        "codigoCidadeCobrancaPaciente",
        "descricaoCidadeCobrancaPaciente",
        "estadoCidadeCobrancaPaciente",
        "razaoSocialPaciente",
        "cnpjPaciente",
        "inscricaoEstadualPaciente",
        "proprietarioPaciente",
        "sifPaciente",
        "enderecoCobrancaPaciente",
        "complementoCobrancaPaciente",
        "cepCobrancaPaciente",
        "foneCobrancaPaciente",
        "responsavelCobrancaPaciente",
        "pelagemPaciente",
        "codigoEspecie",
        "descricaoEspecie",
        "cientificoEspecie",
        "codigoRaca",
        "descricaoRaca",
        "cientificoRaca",
        "codigoEmpresaPaciente",
        "fantasiaEmpresaPaciente",
        "razaoSocialEmpresaPaciente",
        "foneEmpresaPaciente",
        "codigoPais",
        "nomePais",
        "dataCertificado",
        "numeroCertificado",
        //Variaveis
        "termoColetaAmostra",
        //Taxa
        "totalTaxaRequisicao",
        //Responsavel pelo Paciente.
        "responsavelPacienteRequisicao",
        "cpfResponsavelPacienteRequisicao",
        "incapacitadoPacienteRequisicao",
        "responsavelPaciente",
        "cpfResponsavelPaciente",
        "incapacitadoPaciente",
        "perguntasRequisicao"
    };


    /**
     * Names for the guia print. Unlike the requisition lists it holds guide validity and
     * authorization names, codigosCID10 and descricoesCID10, cnesFilial, cpfMedico, the ANS price
     * table names and valorCHTabelaPreco, the TISS, executante, registroANS and neonato names,
     * qtdeExames and gruposExame. getCamposGuia hands it to ImprimirGuia.adicionaColunasGuia with
     * the column count chosen by the caller, so the guia name list can differ in length from call
     * to call.
     */
    public static final String[] CAMPOS_GUIA = {
        "numeroEnderecoPaciente",
        "tipoLogradouroPaciente",
        "numeroEnderecoConvenio",
        "tipoLogradouroEnderecoConvenio",
        "whatsAppPaciente",
        "numeroEnderecoMedico",
        "tipoLogradouroMedico",
        "codigoRequisicao",
        "dataRequisicao",
        "dataFaturaRequisicao",
        "dataEntregaRequisicao",
        //---OBSERVACAO NA REQUISICAO.
        "dadosClinicosRequisicao",
        "obsRequisicao",
        "totalPagoRequisicao",
        "horaEntregaRequisicao",
        "totalRequisicao",
        "horaFaturaRequisicao",
        "horaRequisicao",
        "gestanteRequisicao",
        "dumRequisicao",
        "idadeRequisicao",
        "anoMesRequisicao",
        "matriculaRequisicao",
        "avisarPacienteRequisicao",
        "senhaWebRequisicao",
        "titularRequisicao",
        "pesoRequisicao",
        "alturaRequisicao",
        "descontoRequisicao",
        "valorDescontoRequisicao",
        "acrescimoRequisicao",
        "valorAcrescimoRequisicao",
        "valorExamesRequisicao",
        "valorMateriaisRequisicao",
        "prontuarioRequisicao",
        "guiaPrincipalRequisicao",
        "validadeCarteiraMatriculaRequisicao",
        "nomePlanoRequisicao",
        "cartaoSUSRequisicao",
        "cnpjConvenio",
        "guiaRequisicao",
        "notaCaixaRequisicao",
        "validadeGuiaRequisicao",
        "novaValidadeGuiaRequisicao",
        "codigoSituacao",
        "tipoUltimoPagamentoRequisicao",
        //---cid10
        "codigosCID10",
        "descricoesCID10",
        //---------------DADOS MEDICO.
        "codigoCBOMedico",
        "descricaoCBOMedico",
        //--------------------------DADOS USUARIO.
        "codigoUsuario",
        //------------------------------------DADOS CIDADE CONVENIO.
        "codigoCidadeConvenio",
        "descricaoCidadeConvenio",
        "estadoCidadeConvenio",
        "codigoCidadeMedico",
        "descricaoCidadeMedico",
        "estadoCidadeMedico",
        //------------------------------------DADOS CIDADE DESTINO.
        "codigoCidadeDestino",
        "descricaoCidadeDestino",
        "estadoCidadeDestino",
        //------------------------------------DADOS CIDADE COLETA.
        "codigoCidadeColeta",
        "descricaoCidadeColeta",
        "estadoCidadeColeta",
        //------------------------------------DADOS CIDADE UNIDADE DE SAUDE.
        "codigoCidadeUnidadeSaude",
        "descricaoCidadeUnidadeSaude",
        "estadoCidadeUnidadeSaude",
        //------------------------------------DADOS CIDADE PACIENTE.
        "codigoCidadePaciente",
        "descricaoCidadePaciente",
        "estadoCidadePaciente",
        //-----------------------------------DADOS BAIRRO CONVENIO.
        "codigoBairroConvenio",
        "descricaoBairroConvenio",
        //---------------------------------------DADOS BAIRRO MEDICO.
        "codigoBairroMedico",
        "descricaoBairroMedico",
        //---------------------------------------DADOS BAIRRO DESTINO.
        "codigoBairroDestino",
        "descricaoBairroDestino",
        //-----------------------------------------DADOS BAIRRO COLETA.
        "codigoBairroColeta",
        "descricaoBairroColeta",
        //-----------------------------------------DADOS BAIRRO UNIDADE DE SAUDE.
        "codigoBairroUnidadeSaude",
        "descricaoBairroUnidadeSaude",
        //---------------------------------------------------DADOS BAIRRO PACIENTE.
        "codigoBairroPaciente",
        "descricaoBairroPaciente",
        //----------------------------------------DADOS DESTINO.
        "codigoDestino",
        "descricaoDestino",
        "enderecoDestino",
        "complementoDestino",
        "cepDestino",
        "foneDestino",
        //----------------------------------DADOS COLETA.
        "codigoColeta",
        "descricaoColeta",
        "enderecoColeta",
        "complementoColeta",
        "cepColeta",
        "foneColeta",
        //----------------------------DADOS UNIDADE DE SAUDE.
        "codigoUnidadeSaude",
        "descricaoUnidadeSaude",
        "enderecoUnidadeSaude",
        "complementoUnidadeSaude",
        "cepUnidadeSaude",
        "foneUnidadeSaude",
        //---------------------------DADOS FILIAL.
        "codigoFilial",
        "descricaoFilial",
        "cnpjFilial",
        "enderecoFilial",
        "complementoFilial",
        "cepFilial",
        "foneFilial",
        "faxFilial",
        "razaoSocialFilial",
        "cnesFilial",
        "codigoCidadeFilial",
        "descricaoCidadeFilial",
        "estadoCidadeFilial",
        "codigoBairroFilial",
        "descricaoBairroFilial",
        //---------DADOS MEDICO.
        "conselhoMedico",
        "crmMedico",
        "estadoCrmMedico",
        "nomeMedico",
        "tratamentoMedico",
        "enderecoMedico",
        "complementoMedico",
        "cepMedico",
        "foneMedico",
        "celularMedico",
        "faxMedico",
        "emailMedico",
        "siteMedico",
        "cpfMedico",
        //---------------------------DADOS CONVENIO.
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
        //---------------DADOS TABELA PRECOS.
        "codigoTabelaPreco",
        "descricaoTabelaPreco",
        "moedaTabelaPreco",
        "codigoTabelaANSTabelaPreco",
        "descricaoTabelaANSTabelaPreco",
        "valorCHTabelaPreco",
        //------------------------------------DADOS PACIENTE.
        "codigoPaciente",
        "nomePaciente",
        "nomeSocialPaciente",
        "sexoPaciente",
        "dataNascimentoPaciente",
        "grupoSanguineoPaciente",
        "fatorRHPaciente",
        "fatorDUPaciente",
        "corPaciente",
        "profissaoPaciente",
        "rgPaciente",
        "cpfPaciente",
        "estadoCivilPaciente",
        "dumPaciente",
        "fonePaciente",
        "celularPaciente",
        "faxPaciente",
        "foneComercialPaciente",
        "enderecoPaciente",
        "complementoPaciente",
        "cepPaciente",
        "emailPaciente",
        "foneContatoPaciente",
        "contatoPaciente",
        "validadeCarteiraPaciente",
        "nomePlanoPaciente",
        "codigoApoiadoPaciente",
        "autorizacaoGuiaRequisicao",
        "qtdeExames",
        "gruposExame",
        "codigoOperadoraMedico",
        "validadeAutorizacaoRequisicao",
        "procedenciaRequisicao",
        "idadeRequisicaoPaciente",
        "periodoGestacionalRequisicao",
        "codigoPrestadorNaOperadora",
        "registroANS",
        "convenioRegistroANS",
        "codigoCBOSPadraoTiss",
        "cartaoSUSPadraoTiss",
        "indicadorAcidenteTiss",
        "nomeExecutante",
        "conselhoExecutante",
        "ufExecutante",
        "codigoExecutante",
        "cnpjConvenio",
        "cartaoSUSPaciente",
        "cartaoSUSRequisicao",
        "neonatoRequisicao",
        //Responsavel pelo Paciente.
        "responsavelPacienteRequisicao",
        "cpfResponsavelPacienteRequisicao",
        "incapacitadoPacienteRequisicao",
        "responsavelPaciente",
        "cpfResponsavelPaciente",
        "incapacitadoPaciente"
    };


    //---------------Etiqueta---------------------------------------------------------------
    public static final String[] CAMPOS_ETQ_COLETA = {
        "codigoTubo",
        "codigosExames",
        "codigosExamesIdenficaPreparoEspecial",
        "codigoMaterial",
        "nomePaciente",
        "nomeSocialPaciente",
        "descricaoMaterial",
        "abreviaturaMaterial",
        "codigoRequisicao",
        "descricaoRecipiente",
        "pesoPaciente",
        "alturaPaciente",
        "idadePaciente",
        "gestantePaciente",
        "tempoJejumExame",
        "volumeDiureseExame",
        "descricaoMaterialInformado",
        "codigoFilial",
        "descricaoFilial",
        "capacidadeRecipiente",
        "dataHoraColeta",
        "unidadeRecipiente",
        "codigoSetor",
        "descricaoSetor",
        "siglaSetor",
        "volumeMinimoRecipiente",
        "cpfResponsavelPacienteRequisicao",
        "observacaoRequisicao",
        "necessitaPreparoEspecial",
        "codigoColeta",
        "descricaoColeta",
        "volumeUtilizadoRecipiente",
        "codigoDestino",
        "descricaoDestino",
        "codigoConvenio",
        "razaoSocialConvenio",
        "fantasiaConvenio",
        "dataHoraAtual",
        "urgenteRequisicao",
        "tempoDiureseExame",
        "razaoSocialPaciente",
        "cnpjPaciente",
        "proprietarioPaciente",
        "sifPaciente",
        "matriculaRequisicao",
        "coletaExame",
        "descricaoProdutoRequisicao",
        "dataFabricacaoProdutoRequisicao",
        "numeroRegistroProdutoRequisicao",
        "temperaturaColetaProdutoRequisicao",
        "numeroLoteProdutoRequisicao",
        "dataValidadeProdutoRequisicao",
        "marcaProdutoRequisicao",
        "lacreProdutoRequisicao",
        "lacreContraProvaProdutoRequisicao",
        "lacreContraProvaEmpresaProdutoRequisicao",
        "documentoReferenciaProdutoRequisicao",
        "temperaturaRecebimentoProdutoRequisicao",
        "tipoRecebimentoProdutoRequisicao",
        "qtdeAmostrasProdutoRequisicao",
        "qtdeUnidadeProdutoRequisicao",
        "codigoUnidadeProdutoRequisicao",
        "embalagemProdutoRequisicao",
        "dataEntregaRequisicao",
        "dataRecebimentoProdutoRequisicao",
        "contadorEtiqueta",
        "horaRecebimentoProdutoRequisicao",
        "localColetaProdutoRequisicao",
        "quantidadeEtiquetas",
        "codigosMultiGuiaRequisicao",
        "codigoPrincipalMultiGuiaRequisicao",
        "exameParaRecoleta",
        "areaProdutoRequisicao",
        "codigoAlaHospital",
        "descricaoAlaHospital",
        "quartoHospital",
        "leitoHospital",
        "perguntasRequisicao",
        "caracteristicasSanitariasProdutoRequisicao",
        "codigoLabExternoPadrao",
        "descricaoLabExternoPadrao",
        "adicionalLabExternoPadrao",
        "codigoTuboComAdicionalLabExternoPadrao",
        "codigoPaciente",
        "dataNascimentoPaciente",
        "idadeRequisicao",
        "anoMesRequisicao",
        "nomeEstacao",
        //Responsavel pelo Paciente.
        "responsavelPacienteRequisicao",
        "cpfResponsavelPacienteRequisicao",
        "incapacitadoPacienteRequisicao",
        "responsavelPaciente",
        "cpfResponsavelPaciente",
        "incapacitadoPaciente",
        //Dados Clinicos
        "dadosClinicosRequisicao",
        //Guia
        "guiaRequisicao",
        //Cadastrado Por
        "codigoUsuarioAbertura",
        "nomeUsuarioAbertura",
        //Conservacao Exame
        "conservacaoExame",
        "diasConservacaoExame",
        "temperaturaInicialConservacaoExame",
        "temperaturaFinalConservacaoExame",
        "periodoGestacionalRequisicao",
        "cpfPaciente",
        "senhaWebPaciente",
        "senhaWebRequisicao",
        "codigoRequisicaoWeb",
        "codigosTodosExames",
        "dataHoraRequisicao",
        "exameRecoletaSolicitada",
        "nomeMaePaciente"
    };


    /**
     * Names for the triagem label. It follows the CAMPOS_ETQ_COLETA names almost in the same
     * order, adding dataHoraTriagem and leaving out dadosClinicosRequisicao, so a layout built for
     * the coleta label that shows clinical data has no value for that field on a triagem label.
     */
    public static final String[] CAMPOS_ETQ_TRIAGEM = {
        "codigoTubo",
        "codigosExames",
        "codigosExamesIdenficaPreparoEspecial",
        "codigoMaterial",
        "nomePaciente",
        "nomeSocialPaciente",
        "descricaoMaterial",
        "abreviaturaMaterial",
        "codigoRequisicao",
        "descricaoRecipiente",
        "pesoPaciente",
        "alturaPaciente",
        "idadePaciente",
        "gestantePaciente",
        "tempoJejumExame",
        "volumeDiureseExame",
        "descricaoMaterialInformado",
        "codigoFilial",
        "descricaoFilial",
        "capacidadeRecipiente",
        "dataHoraColeta",
        "unidadeRecipiente",
        "codigoSetor",
        "descricaoSetor",
        "siglaSetor",
        "volumeMinimoRecipiente",
        "observacaoRequisicao",
        "necessitaPreparoEspecial",
        "codigoColeta",
        "descricaoColeta",
        "dataHoraTriagem",
        "volumeUtilizadoRecipiente",
        "codigoDestino",
        "descricaoDestino",
        "codigoConvenio",
        "razaoSocialConvenio",
        "fantasiaConvenio",
        "dataHoraAtual",
        "urgenteRequisicao",
        "tempoDiureseExame",
        "razaoSocialPaciente",
        "cnpjPaciente",
        "proprietarioPaciente",
        "sifPaciente",
        "matriculaRequisicao",
        "coletaExame",
        "descricaoProdutoRequisicao",
        "dataFabricacaoProdutoRequisicao",
        "numeroRegistroProdutoRequisicao",
        "temperaturaColetaProdutoRequisicao",
        "numeroLoteProdutoRequisicao",
        "dataValidadeProdutoRequisicao",
        "marcaProdutoRequisicao",
        "lacreProdutoRequisicao",
        "lacreContraProvaProdutoRequisicao",
        "lacreContraProvaEmpresaProdutoRequisicao",
        "documentoReferenciaProdutoRequisicao",
        "temperaturaRecebimentoProdutoRequisicao",
        "tipoRecebimentoProdutoRequisicao",
        "qtdeAmostrasProdutoRequisicao",
        "qtdeUnidadeProdutoRequisicao",
        "codigoUnidadeProdutoRequisicao",
        "embalagemProdutoRequisicao",
        "dataEntregaRequisicao",
        "dataRecebimentoProdutoRequisicao",
        "contadorEtiqueta",
        "horaRecebimentoProdutoRequisicao",
        "localColetaProdutoRequisicao",
        "quantidadeEtiquetas",
        "codigosMultiGuiaRequisicao",
        "codigoPrincipalMultiGuiaRequisicao",
        "exameParaRecoleta",
        "areaProdutoRequisicao",
        "codigoAlaHospital",
        "descricaoAlaHospital",
        "quartoHospital",
        "leitoHospital",
        "perguntasRequisicao",
        "caracteristicasSanitariasProdutoRequisicao",
        "codigoLabExternoPadrao",
        "descricaoLabExternoPadrao",
        "adicionalLabExternoPadrao",
        "codigoTuboComAdicionalLabExternoPadrao",
        "codigoPaciente",
        "dataNascimentoPaciente",
        "idadeRequisicao",
        "anoMesRequisicao",
        "nomeEstacao",
        //Responsavel pelo Paciente.
        "responsavelPacienteRequisicao",
        "cpfResponsavelPacienteRequisicao",
        "incapacitadoPacienteRequisicao",
        "responsavelPaciente",
        "cpfResponsavelPaciente",
        "incapacitadoPaciente",
        //Cadastrado Por
        "codigoUsuarioAbertura",
        "nomeUsuarioAbertura",
        //Conservacao Exame
        "conservacaoExame",
        "diasConservacaoExame",
        "temperaturaInicialConservacaoExame",
        "temperaturaFinalConservacaoExame",
        "periodoGestacionalRequisicao",
        "cpfPaciente",
        //Guia
        "guiaRequisicao",
        "senhaWebPaciente",
        "senhaWebRequisicao",
        "codigoRequisicaoWeb",
        "codigosTodosExames",
        "dataHoraRequisicao",
        "exameRecoletaSolicitada",
        "nomeMaePaciente"
    };


    /**
     * Names for the atestado print: requisition, user, patient city and bairro, destino, coleta
     * point, filial, médico, convênio and patient names, plus dataPrimeiraColetaExameRequisicao,
     * dataUltimaColetaExameRequisicao and datasColetasExameRequisicao, the responsible-person
     * names, passaportePaciente and nomeMae at the end.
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
     * Names for the protocolo de destino print. getCamposProtocoloDestino runs them through
     * ImprimirComprovante.adicionaColunasComprovante, the same step the comprovante uses, but
     * without the CAMPOS_LANCAMENTO_CAIXA join and the adicionaColunasAgendamento step that
     * getCamposComprovante adds.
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
     * Base names of one medication slot. They equal the column aliases of the adicionaMedicamento
     * query, and getCamposMedicamento multiplies them into numbered names. Adding a name here also
     * needs a matching alias and findColumn block in adicionaMedicamento, otherwise its numbered
     * columns exist in the name list but nothing writes to them.
     */
    public static final String[] CAMPOS_MEDICAMENTO = {"codigoMedicamento", "descricaoMedicamento", "dosagemMedicamento", "horaDosagemMedicamento", "dataDosagemMedicamento", };


    /**
     * Names for the nota fiscal de saída print: filial, invoice header, IRRF, ISS, PIS, CSLL,
     * COFINS and INSS values with their percentages, série, forma de pagamento, the three user
     * pairs for the invoice, its printing and its cancelling, due dates, cadastro data, the
     * service and the faturas counts and period limits.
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
     * Names for stock labels. They combine the nota fiscal names with Entidade, pedido, material,
     * lote and validade names, and end with the logged-user and print filial names usuarioLogado,
     * dataHoraCorrente, nomeUsuarioLogado, codigoFilialImpressao and descricaoFilialImpressao.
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
     * The CAMPOS_NOTA_FISCAL_SAIDA names in the same order, followed by nomePagador and
     * cpfPagador, for the pessoa física invoice.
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
     * Names for the label of material enviado: convênio, patient, origin and destination stock
     * cells, convênio and patient city and bairro, material, unit, type, responsible user, sending
     * data and filial. Convênio and patient cities use nomeCidade and ufCidade names rather than
     * the descricaoCidade and estadoCidade names of the requisition lists. Only this list has
     * codigoIdentificacaoMaterialEnviado.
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
     * Recibo counterpart of the material enviado label list: it adds numeroEndereco and
     * tipoLogradouro for convênio and patient, quantidadeMaterialEnviado and numeroNotaFiscal, and
     * it has no codigoIdentificacaoMaterialEnviado.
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
     * Names for the estante identification print: Geladeira, Prateleira and Estante names (lines,
     * columns, identifier, pacote, reuse flag, discard date), the filial block and
     * identificacaoEstante.
     */
    public static final String[] CAMPOS_IDENTIFICACAO_ESTANTE = {
        "codigoGeladeira", "descricaoGeladeira", "codigoSetorGeladeira", "codigoUsuarioCriacaoGeladeira",
        "inativaGeladeira", "codigoPrateleira", "codigoEstante", "linhasEstante", "colunasEstante", "identificadorEstante",
        "pacoteEstante", "reutilizarEstante", "dataDescarteEstante", "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial",
        "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial",
        "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial","identificacaoEstante"
    };

    /**
     * Names for the notificação print: patient, requisition, product, PRP, responsible, alimento,
     * filial and one exam's code, description, material and coleta, assinatura and digitação
     * dates, plus dataImpressao and CNESFilial. Filial city and bairro appear here as
     * nomeCidadeFilial and nomeBairro instead of the descricao* names used by the other lists.
     */
    public static final String[] CAMPOS_NOTIFICACAO = {"codigoPaciente", "nomePaciente", "nomeSocialPaciente", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente", "fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente", "faxPaciente", "foneComercialPaciente", "enderecoPaciente", "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente", "senhaWebPaciente", "quartoRequisicao", "nomePagadorPaciente", "cpfPagadorPaciente", "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao", "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao", "anoMesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao", "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao", "acrescimoRequisicao", "valorAcrescimoRequisicao", "valorExamesRequisicao", "valorMateriaisRequisicao", "guiaRequisicao", "notaCaixaRequisicao", "complementoDestinoRequisicao", "tipoUltimoPagamentoRequisicao", "prontuarioRequisicao", "perguntasRequisicao", "quartoRequisicao", "periodoGestacionalRequisicao", "leitoRequisicao", "codigoAlaRequisicao", "descricaoProdutoRequisicao", "dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao", "numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao", "lacreProdutoRequisicao", "dataColetaProdutoRequisicao", "horaColetaProdutoRequisicao", "lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao", "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao", "caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao", "procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao", "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao", "descricaoUnidadeProdutoRequisicao", "areaProdutoRequisicao", "codigoEmbalagemProdutoRequisicao", "descricaoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao", "foneResponsavelRequisicao", "anoPRPProdutoRequisicao", "cicloPRPProdutoRequisicao", "amostraPRPProdutoRequisicao", "amostraSupervisaoPRPProdutoRequisicao", "horaInicioTurnoPRPProdutoRequisicao", "turnoPRPProdutoRequisicao", "linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao", "cargoResponsavelRequisicao", "emailResponsavelRequisicao", "razaoSocialResponsavelRequisicao", "enderecoResponsavelRequisicao", "complementoResponsavelRequisicao", "cepResponsavelRequisicao", "cpfCnpjResponsavelRequisicao", "descricaoCidadeResponsavelRequisicao", "estadoCidadeResponsavelRequisicao", "descricaoBairroResponsavelRequisicao", "dataRecebimentoProdutoRequisicao", "horaRecebimentoProdutoRequisicao", "localColetaProdutoRequisicao", "numeroSolicitacaoProdutoRequisicao", "fornecedorProdutoRequisicao", "codigoProdutoAlimento", "descricaoProdutoAlimento", "codigoCategoriaProdutoAlimento", "descricaoCategoriaProdutoAlimento", "procedenciaRequisicao", "suplementoRequisicao", "codigoFilial", "razaoSocialFilial", "descricaoFilial", "foneFilial", "nomeCidadeFilial", "estadoCidadeFilial", "cnpjFilial", "enderecoFilial", "complementoFilial", "nomeBairro", "faxFilial", "cepFilial", "codigoExame", "descricaoExame", "materialColetadoExame", "abreviaturaMaterialColetadoExame", "ambExame", "dataImpressao", "passaportePaciente", "maePaciente", "numeroEnderecoPaciente", "descricaoCidadePaciente", "estadoCidadePaciente", "descricaoBairroPaciente", "dataColetaExameRequisicao", "dataAssinaturaExameRequisicao", "dataDigitacaoExameRequisicao", "CNESFilial"};


    /**
     * Names for the termo de consentimento print. It holds the same names as CAMPOS_ATESTADO
     * except nomeMae, with passaportePaciente placed after nomeUsuario instead of at the end.
     */
    public static final String[] CAMPOS_TERMO_CONSENTIMENTO_TIPO_EXAME = {"numeroEnderecoMedico", "numeroEnderecoConvenio", "numeroEnderecoPaciente", "tipoLogradouroPaciente", "tipoLogradouroConvenio", "tipoLogradouroMedico", "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "whatsAppPaciente", "dadosClinicosRequisicao", "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao", "anoMesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao", "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao", "acrescimoRequisicao", "valorAcrescimoRequisicao", "valorExamesRequisicao", "valorMateriaisRequisicao", "guiaRequisicao", "notaCaixaRequisicao", "codigoSituacao", "descricaoSituacao", "tipoUltimoPagamentoRequisicao", "codigoUsuario", "nomeUsuario", "passaportePaciente", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente", "codigoBairroPaciente", "descricaoBairroPaciente", "codigoDestino", "descricaoDestino", "enderecoDestino", "complementoDestino", "cepDestino", "foneDestino", "codigoColeta", "descricaoColeta", "enderecoColeta", "complementoColeta", "cepColeta", "foneColeta", "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial", "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial", "conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico", "tratamentoMedico", "enderecoMedico", "complementoMedico", "cepMedico", "foneMedico", "celularMedico", "faxMedico", "emailMedico", "siteMedico", "codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio", "enderecoConvenio", "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio", "email2Convenio", "siteConvenio", "codigoPaciente", "nomePaciente", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente", "fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente", "faxPaciente", "foneComercialPaciente", "enderecoPaciente", "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente", "senhaWebPaciente", "dataPrimeiraColetaExameRequisicao", "dataUltimaColetaExameRequisicao", "datasColetasExameRequisicao", "nomeSocialPaciente", "procedenciaRequisicao", "responsavelPacienteRequisicao", "cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao", "responsavelPaciente", "cpfResponsavelPaciente", "incapacitadoPaciente", "idadeRequisicaoPaciente", "periodoGestacionalRequisicao"};

    /**
     * Requisition columns of the comprovante query (ImprimirComprovanteDao), in query order. The exam
     * columns come after them from ImprimirComprovante.adicionaColunasComprovante.
     */
    public static final String[] CAMPOS_COMPROVANTE = {
        "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao",
        "responsavelPacienteRequisicao", "cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao",
        "responsavelPaciente", "cpfResponsavelPaciente", "incapacitadoPaciente", "dadosClinicosRequisicao",
        "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao",
        "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao", "anoMesRequisicao",
        "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao",
        "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao", "notaCaixaRequisicao",
        "valorExamesRequisicao", "valorMateriaisRequisicao", "guiaRequisicao", "acrescimoRequisicao",
        "valorAcrescimoRequisicao", "tipoUltimoPagamentoRequisicao", "imprimirSeparadoRequisicao",
        "datasEntregaParcialRequisicao", "prontuarioRequisicao", "complementoDestinoRequisicao",
        "multiguiasRequisicao", "cartaoSUSRequisicao", "codigoSituacao", "descricaoSituacao",
        "existeExamesSemMaterial", "codigoUsuario", "nomeUsuario", "assinaturaUsuario", "codigoUsuarioAbertura",
        "nomeUsuarioAbertura", "assinaturaUsuarioAbertura", "codigoCidadeConvenio", "descricaoCidadeConvenio",
        "estadoCidadeConvenio", "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico",
        "codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", "codigoCidadeColeta",
        "descricaoCidadeColeta", "estadoCidadeColeta", "codigoCidadePaciente", "descricaoCidadePaciente",
        "estadoCidadePaciente", "perguntasRequisicao", "codigoBairroConvenio", "descricaoBairroConvenio",
        "codigoBairroMedico", "descricaoBairroMedico", "codigoBairroDestino", "descricaoBairroDestino",
        "codigoBairroColeta", "descricaoBairroColeta", "codigoBairroPaciente", "descricaoBairroPaciente",
        "codigoDestino", "descricaoDestino", "enderecoDestino", "complementoDestino", "cepDestino", "foneDestino",
        "enviarParaWebDestino", "codigoColeta", "descricaoColeta", "enderecoColeta", "complementoColeta", "cepColeta",
        "foneColeta", "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial",
        "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial",
        "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial", "integracaoEntreFiliais",
        "tipoIntegracaoEntreFiliais", "conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico",
        "nomeMedicoSemAcentos", "tratamentoMedico", "enderecoMedico", "numeroEnderecoMedico", "tipoLogradouroMedico",
        "complementoMedico", "cepMedico", "foneMedico", "celularMedico", "faxMedico", "emailMedico", "siteMedico",
        "codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio", "enderecoConvenio", "numeroEnderecoConvenio",
        "tipoLogradouroConvenio", "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio",
        "email2Convenio", "siteConvenio", "codigoConvenioRepasse", "fantasiaConvenioRepasse",
        "razaoSocialConvenioRepasse", "numeroEnderecoConvenioRepasse", "tipoLogradouroConvenioRepasse",
        "enderecoConvenioRepasse", "complementoConvenioRepasse", "cepConvenioRepasse", "foneConvenioRepasse",
        "email1ConvenioRepasse", "email2ConvenioRepasse", "siteConvenioRepasse", "codigoPaciente", "nomePaciente",
        "nomePacienteSemAcentos", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente",
        "fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente",
        "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente", "faxPaciente",
        "foneComercialPaciente", "enderecoPaciente", "numeroEnderecoPaciente", "tipoLogradouroPaciente",
        "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente",
        "nomePagadorPaciente", "cpfPagadorPaciente", "whatsAppPaciente", "senhaWebPaciente", "quartoRequisicao",
        "leitoRequisicao", "codigoAla", "descricaoAla", "codigoTabelaPreco", "descricaoTabelaPreco",
        "moedaTabelaPreco", "descricaoProdutoRequisicao", "dataFabricacaoProdutoRequisicao",
        "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao", "numeroLoteProdutoRequisicao",
        "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao", "dataColetaProdutoRequisicao",
        "horaColetaProdutoRequisicao", "lacreProdutoRequisicao", "lacreContraProvaProdutoRequisicao",
        "lacreContraProvaEmpresaProdutoRequisicao", "documentoReferenciaProdutoRequisicao",
        "temperaturaRecebimentoProdutoRequisicao", "caracteristicasSanitariasProdutoRequisicao",
        "condicoesAmbientaisProdutoRequisicao", "procedimentoColetaProdutoRequisicao",
        "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao", "qtdeAmostrasProdutoRequisicao",
        "qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao", "descricaoUnidadeProdutoRequisicao",
        "codigoEmbalagemProdutoRequisicao", "descricaoEmbalagemProdutoRequisicao", "anoPRPProdutoRequisicao",
        "cicloPRPProdutoRequisicao", "amostraPRPProdutoRequisicao", "amostraSupervisaoPRPProdutoRequisicao",
        "horaInicioTurnoPRPProdutoRequisicao", "linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao",
        "turnoPRPProdutoRequisicao", "areaProdutoRequisicao", "nomeMae", "codigoProdutoAlimento",
        "descricaoProdutoAlimento", "codigoCategoriaProdutoAlimento", "descricaoCategoriaProdutoAlimento",
        "nomeResponsavelRequisicao", "cargoResponsavelRequisicao", "emailResponsavelRequisicao",
        "foneResponsavelRequisicao", "razaoSocialResponsavelRequisicao", "numeroEnderecoResponsavelRequisicao",
        "tipoLogradouroResponsavelRequisicao", "enderecoResponsavelRequisicao", "complementoResponsavelRequisicao",
        "cepResponsavelRequisicao", "cpfCnpjResponsavelRequisicao", "descricaoCidadeResponsavelRequisicao",
        "estadoCidadeResponsavelRequisicao", "descricaoBairroResponsavelRequisicao", "codigoEmpresaPaciente",
        "fantasiaEmpresaPaciente", "razaoSocialEmpresaPaciente", "foneEmpresaPaciente",
        "dataRecebimentoProdutoRequisicao", "horaRecebimentoProdutoRequisicao", "localColetaProdutoRequisicao",
        "numeroSolicitacaoProdutoRequisicao", "fornecedorProdutoRequisicao", "codigoBairroCobrancaPaciente",
        "descricaoBairroCobrancaPaciente", "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente",
        "estadoCidadeCobrancaPaciente", "razaoSocialPaciente", "cnpjPaciente", "inscricaoEstadualPaciente",
        "proprietarioPaciente", "sifPaciente", "enderecoCobrancaPaciente", "tipoLogradouroCobrancaPaciente",
        "numeroEnderecoCobrancaPaciente", "complementoCobrancaPaciente", "cepCobrancaPaciente",
        "foneCobrancaPaciente", "responsavelCobrancaPaciente", "pelagemPaciente", "cartaoSUSPaciente",
        "fumantePaciente", "diabeticoPaciente", "nomeSocialPaciente", "codigoEspecie", "descricaoEspecie",
        "cientificoEspecie", "codigoRaca", "descricaoRaca", "cientificoRaca", "codigoUnidadeSaude",
        "descricaoUnidadeSaude", "enderecoUnidadeSaude", "complementoUnidadeSaude", "cepUnidadeSaude",
        "foneUnidadeSaude", "codigoCidadeUnidadeSaude", "descricaoCidadeUnidadeSaude", "estadoCidadeUnidadeSaude",
        "codigoBairroUnidadeSaude", "descricaoBairroUnidadeSaude", "codigoPais", "nomePais", "dataCertificado",
        "numeroCertificado", "termoColetaAmostra", "totalTaxaRequisicao", "quantidadeExameSemMaterial",
        "procedenciaRequisicao", "suplementoRequisicao", "idadeRequisicaoPaciente", "periodoGestacionalRequisicao",
        "chaveAcessoRequisicao", "passaportePaciente"
    };

    /**
     * Aliases of the last payment query in buscaDadosLancamentoRequisicao.
     */
    public static final String[] CAMPOS_LANCAMENTO_CAIXA = {
        "codigoUltimoPagamentoRequisicao", "debitoCreditoUltimoPagamentoRequisicao",
        "dataHoraUltimoPagamentoRequisicao", "valorUltimoPagamentoRequisicao", "bancoUltimoPagamentoRequisicao",
        "agenciaUltimoPagamentoRequisicao", "documentoUltimoPagamentoRequisicao",
        "observacaoUltimoPagamentoRequisicao", "tipoDocumentoUltimoPagamentoRequisicao",
        "tipoPagamentoUltimoPagamentoRequisicao", "numeroChequeUltimoPagamentoRequisicao",
        "validadeCartaoUltimoPagamentoRequisicao", "numeroCartaoUltimoPagamentoRequisicao",
        "cartaoCreditoUltimoPagamentoRequisicao", "contaUltimoPagamentoRequisicao",
        "dataConciliacaoUltimoPagamentoRequisicao", "dataVencimentoUltimoPagamentoRequisicao",
        "codigoUsuarioUltimoPagamentoRequisicao", "codigoEstacaoUltimoPagamentoRequisicao",
        "codigoContaCorrenteUltimoPagamentoRequisicao", "contaContaCorrenteUltimoPagamentoRequisicao",
        "titularContaCorrenteUltimoPagamentoRequisicao", "nomePagadorPagamentoRequisicao",
        "cpfPagadorPagamentoRequisicao", "nomeDoPlano"
    };

    /**
     * Columns of the work map query in ImprimirMapa, one row per exam, in query order.
     */
    public static final String[] CAMPOS_MAPA = {
        "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao",
        "responsavelPacienteRequisicao", "cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao",
        "responsavelPaciente", "cpfResponsavelPaciente", "incapacitadoPaciente", "dadosClinicosRequisicao",
        "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao",
        "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao", "anoMesRequisicao",
        "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao",
        "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao", "acrescimoRequisicao",
        "valorAcrescimoRequisicao", "imprimirSeparadoRequisicao", "datasEntregaParcialRequisicao",
        "prontuarioRequisicao", "complementoDestinoRequisicao", "codigoSituacao", "descricaoSituacao",
        "quartoRequisicao", "leitoRequisicao", "codigoAla", "descricaoAla", "codigosExames", "medicamentosRequisicao",
        "codigoPrincipalMultiGuiaRequisicao", "codigosMultiGuiaRequisicao", "codigoUsuario", "nomeUsuario",
        "codigoUsuarioAbertura", "nomeUsuarioAbertura", "codigoCidadeConvenio", "descricaoCidadeConvenio",
        "estadoCidadeConvenio", "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico",
        "codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", "codigoCidadeColeta",
        "descricaoCidadeColeta", "estadoCidadeColeta", "codigoCidadePaciente", "descricaoCidadePaciente",
        "estadoCidadePaciente", "codigoBairroConvenio", "descricaoBairroConvenio", "codigoBairroMedico",
        "descricaoBairroMedico", "codigoBairroDestino", "descricaoBairroDestino", "codigoBairroColeta",
        "descricaoBairroColeta", "codigoBairroPaciente", "descricaoBairroPaciente", "codigoDestino",
        "descricaoDestino", "enderecoDestino", "complementoDestino", "cepDestino", "foneDestino", "codigoColeta",
        "descricaoColeta", "enderecoColeta", "complementoColeta", "cepColeta", "foneColeta", "codigoFilial",
        "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial", "cepFilial", "foneFilial",
        "faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial",
        "codigoBairroFilial", "descricaoBairroFilial", "conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico",
        "tratamentoMedico", "enderecoMedico", "numeroEnderecoMedico", "tipoLogradouroMedico", "complementoMedico",
        "cepMedico", "foneMedico", "celularMedico", "faxMedico", "emailMedico", "siteMedico", "codigoConvenio",
        "fantasiaConvenio", "razaoSocialConvenio", "enderecoConvenio", "numeroEnderecoConvenio",
        "tipoLogradouroConvenio", "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio",
        "email2Convenio", "siteConvenio", "codigoConvenioRepasse", "fantasiaConvenioRepasse",
        "razaoSocialConvenioRepasse", "enderecoConvenioRepasse", "complementoConvenioRepasse", "cepConvenioRepasse",
        "foneConvenioRepasse", "email1ConvenioRepasse", "email2ConvenioRepasse", "siteConvenioRepasse",
        "codigoPaciente", "nomePaciente", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente",
        "fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente",
        "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente", "faxPaciente",
        "foneComercialPaciente", "enderecoPaciente", "numeroEnderecoPaciente", "tipoLogradouroPaciente",
        "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente",
        "diabeticoPaciente", "fumantePaciente", "codigoApoiadoPaciente", "codigoExame", "descricaoExame", "ambExame",
        "chExame", "valorExame", "valorExamesRequisicao", "valorMateriaisRequisicao", "situacaoExame",
        "descricaoSituacaoExame", "descricaoMaterial", "codigoMaterial", "abreviaturaMaterial", "dataColetaExame",
        "horaColetaExame", "urgenteExame", "usuarioColetaExame", "nomeUsuarioColetaExame", "descricaoPrazo",
        "codigoPrazo", "tempoJejumExame", "tempoDiureseExame", "volumeDiureseExame", "descricaoMetodo",
        "materialInformadoExame", "dataEntregaExame", "horaEntregaExame", "codigoSetor", "descricaoSetor",
        "responsavelSetor", "siglaSetor", "codigoCopiaRequisicao", "respostaExameRequisicao", "perguntasRequisicao",
        "codigoMetodo", "codigoPrioridade", "descricaoPrioridade", "codigoUnidadeSaude", "descricaoUnidadeSaude",
        "enderecoUnidadeSaude", "complementoUnidadeSaude", "cepUnidadeSaude", "foneUnidadeSaude",
        "codigoCidadeUnidadeSaude", "descricaoCidadeUnidadeSaude", "estadoCidadeUnidadeSaude",
        "codigoBairroUnidadeSaude", "descricaoBairroUnidadeSaude", "descricaoProdutoRequisicao",
        "dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao",
        "numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao",
        "dataColetaProdutoRequisicao", "horaColetaProdutoRequisicao", "lacreProdutoRequisicao",
        "lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao",
        "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao",
        "caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao",
        "procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao",
        "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao",
        "descricaoUnidadeProdutoRequisicao", "codigoEmbalagemProdutoRequisicao",
        "descricaoEmbalagemProdutoRequisicao", "anoPRPProdutoRequisicao", "cicloPRPProdutoRequisicao",
        "amostraPRPProdutoRequisicao", "amostraSupervisaoPRPProdutoRequisicao", "horaInicioTurnoPRPProdutoRequisicao",
        "linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao", "turnoPRPProdutoRequisicao",
        "codigoProdutoAlimento", "descricaoProdutoAlimento", "codigoCategoriaProdutoAlimento",
        "descricaoCategoriaProdutoAlimento", "areaProdutoRequisicao", "nomeResponsavelRequisicao",
        "cargoResponsavelRequisicao", "emailResponsavelRequisicao", "foneResponsavelRequisicao",
        "dataRecebimentoProdutoRequisicao", "horaRecebimentoProdutoRequisicao", "localColetaProdutoRequisicao",
        "numeroSolicitacaoProdutoRequisicao", "codigoBairroCobrancaPaciente", "descricaoBairroCobrancaPaciente",
        "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente", "estadoCidadeCobrancaPaciente",
        "razaoSocialPaciente", "cnpjPaciente", "inscricaoEstadualPaciente", "proprietarioPaciente", "sifPaciente",
        "tipoLogradouroCobrancaPaciente", "enderecoCobrancaPaciente", "numeroEnderecoCobrancaPaciente",
        "complementoCobrancaPaciente", "cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente",
        "nomeSocialPaciente", "whatsAppPaciente", "instrucoesColetaExame", "pelagemPaciente", "codigoEspecie",
        "descricaoEspecie", "cientificoEspecie", "codigoRaca", "descricaoRaca", "cientificoRaca", "temRecoleta",
        "procedenciaRequisicao", "suplementoRequisicao", "cartaoSUSRequisicao", "cartaoSUSPaciente",
        "idadeRequisicaoPaciente", "periodoGestacionalRequisicao", "passaportePaciente"
    };

    /**
     * Columns of the report label query in ImprimirEtiquetaLaudo.
     */
    public static final String[] CAMPOS_ETQ_LAUDO = {
        "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao",
        "responsavelPacienteRequisicao", "cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao",
        "responsavelPaciente", "cpfResponsavelPaciente", "incapacitadoPaciente", "dadosClinicosRequisicao",
        "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao",
        "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao", "anoMesRequisicao",
        "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao",
        "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao", "notaCaixaRequisicao",
        "valorExamesRequisicao", "valorMateriaisRequisicao", "guiaRequisicao", "acrescimoRequisicao",
        "valorAcrescimoRequisicao", "tipoUltimoPagamentoRequisicao", "codigoSituacao", "descricaoSituacao",
        "codigoUsuario", "nomeUsuario", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente",
        "codigoBairroPaciente", "descricaoBairroPaciente", "codigoDestino", "descricaoDestino", "enderecoDestino",
        "complementoDestino", "cepDestino", "foneDestino", "codigoColeta", "descricaoColeta", "enderecoColeta",
        "complementoColeta", "cepColeta", "foneColeta", "codigoFilial", "descricaoFilial", "cnpjFilial",
        "enderecoFilial", "complementoFilial", "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial",
        "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial", "codigoBairroFilial",
        "descricaoBairroFilial", "conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico", "tratamentoMedico",
        "enderecoMedico", "numeroEnderecoMedico", "tipoLogradouroMedico", "complementoMedico", "cepMedico",
        "foneMedico", "celularMedico", "faxMedico", "emailMedico", "siteMedico", "codigoConvenio", "fantasiaConvenio",
        "razaoSocialConvenio", "enderecoConvenio", "numeroEnderecoConvenio", "tipoLogradouroConvenio",
        "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio", "email2Convenio", "siteConvenio",
        "codigoPaciente", "nomePaciente", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente",
        "fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente",
        "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente", "faxPaciente",
        "foneComercialPaciente", "enderecoPaciente", "numeroEnderecoPaciente", "tipoLogradouroPaciente",
        "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente",
        "senhaWebPaciente", "dataPrimeiraColetaExameRequisicao", "dataUltimaColetaExameRequisicao",
        "datasColetasExameRequisicao", "dataHoraCorrente", "codigoFilialImpressao", "descricaoFilialImpressao",
        "usuarioLogado", "nomeUsuarioLogado", "periodoGestacionalRequisicao", "perguntasRequisicao"
    };

    /**
     * Columns of the patient card query in ImprimirCarteira.
     */
    public static final String[] CAMPOS_CARTEIRA = {
        "codigoPaciente", "nomePaciente", "sexoPaciente", "responsavelPaciente", "cpfResponsavelPaciente",
        "incapacitadoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente", "fatorRHPaciente",
        "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente",
        "fonePaciente", "celularPaciente", "faxPaciente", "foneComercialPaciente", "enderecoPaciente",
        "numeroEnderecoPaciente", "tipoLogradouroPaciente", "complementoPaciente", "cepPaciente", "emailPaciente",
        "foneContatoPaciente", "contatoPaciente", "whatsAppPaciente", "codigoCidadePaciente",
        "descricaoCidadePaciente", "estadoCidadePaciente", "codigoBairroPaciente", "descricaoBairroPaciente",
        "dataCadastroPaciente", "senhaWebPaciente", "nomeSocialPaciente", "codigoConvenio", "matriculaPaciente",
        "dataValidadeCarteiraPaciente", "planoPaciente", "titularPaciente", "cartaoSusPaciente", "prontuarioPaciente",
        "conselhoMedico", "crmMedico", "ufMedico", "nomeMedico", "fantasiaConvenio", "razaoSocialConvenio",
        "idadeRequisicaoPaciente"
    };

    /**
     * Keys of the map built by ExameUtil.getDadosExameRequisicao for an exam: filial, patient and
     * requisition header, exam columns and the keys put by code. Medications come from
     * getCamposMedicamento.
     */
    public static final String[] CAMPOS_EXAME = {
        "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial", "cepFilial",
        "foneFilial", "faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial",
        "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial", "codigoPaciente", "nomePaciente",
        "nomeSocialPaciente", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente", "fatorRHPaciente",
        "fatorDUPaciente", "corPaciente", "idadePaciente", "anoMesPaciente", "diabeticoPaciente", "fumantePaciente",
        "profissaoPaciente", "rgPaciente", "cpfPaciente", "passaportePaciente", "estadoCivilPaciente", "dumPaciente",
        "fonePaciente", "celularPaciente", "faxPaciente", "foneComercialPaciente", "numeroEnderecoPaciente",
        "tipoEnderecoPaciente", "cartaoSUSPaciente", "enderecoPaciente", "tipoLogradouroPaciente",
        "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente",
        "maePaciente", "paiPaciente", "codigoBairroCobrancaPaciente", "descricaoBairroCobrancaPaciente",
        "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente", "estadoCidadeCobrancaPaciente",
        "razaoSocialPaciente", "cnpjPaciente", "inscricaoEstadualPaciente", "proprietarioPaciente", "sifPaciente",
        "enderecoCobrancaPaciente", "tipoLogradouroCobrancaPaciente", "numeroEnderecoCobrancaPaciente",
        "complementoCobrancaPaciente", "cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente",
        "codigoApoiadoPaciente", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente",
        "codigoBairroPaciente", "descricaoBairroPaciente", "codigoEspecie", "descricaoEspecie", "cientificoEspecie",
        "codigoRaca", "descricaoRaca", "cientificoRaca", "pelagemPaciente", "codigoEmpresaPaciente",
        "fantasiaEmpresaPaciente", "razaoSocialEmpresaPaciente", "foneEmpresaPaciente", "procedenciaRequisicao",
        "idadeRequisicaoPaciente", "idadeExtensoRequisicao", "periodoGestacionalRequisicao", "dataRequisicao",
        "codigoRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao",
        "dadosClinicosRequisicao", "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao",
        "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao",
        "anoMesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao",
        "titularRequisicao", "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao",
        "valorExamesRequisicao", "valorMateriaisRequisicao", "acrescimoRequisicao", "valorAcrescimoRequisicao",
        "guiaRequisicao", "complementoDestinoRequisicao", "descricaoProdutoRequisicao",
        "dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao",
        "numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao",
        "lacreProdutoRequisicao", "lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao",
        "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao",
        "caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao",
        "procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "programaRequisicao",
        "partidaProdutoRequisicao", "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao",
        "codigoUnidadeProdutoRequisicao", "descricaoUnidadeProdutoRequisicao", "dataColetaProdutoRequisicao",
        "horaColetaProdutoRequisicao", "dataRecebimentoProdutoRequisicao", "horaRecebimentoProdutoRequisicao",
        "localColetaProdutoRequisicao", "fornecedorProdutoRequisicao", "numeroSolicitacaoProdutoRequisicao",
        "cartaoSUSRequisicao", "codigoProdutoAlimento", "descricaoProdutoAlimento", "codigoCategoriaProdutoAlimento",
        "descricaoCategoriaProdutoAlimento", "codigoEmbalagemProdutoRequisicao",
        "descricaoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao", "foneResponsavelRequisicao",
        "cargoResponsavelRequisicao", "emailResponsavelRequisicao", "codigoPaisProdutoRequisicao",
        "descricaoPaisProdutoRequisicao", "dataCertificadoProdutoRequisicao", "numeroCertificadoProdutoRequisicao",
        "termoColetaAmostraProdutoRequisicao", "suplementoRequisicao", "hashRequisicao", "anoPRPProdutoRequisicao",
        "cicloPRPProdutoRequisicao", "amostraPRPProdutoRequisicao", "amostraSupervisaoPRPProdutoRequisicao",
        "horaInicioTurnoPRPProdutoRequisicao", "linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao",
        "turnoPRPProdutoRequisicao", "areaProdutoRequisicao", "codigoSituacao", "descricaoSituacao", "codigoUsuario",
        "nomeUsuario", "assinaturaUsuario", "quartoRequisicao", "leitoRequisicao", "prontuarioRequisicao",
        "codigoAla", "descricaoAla", "dataEntregaPrevistaRequisicao", "horaEntregaPrevistaRequisicao",
        "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio", "codigoCidadeMedico",
        "descricaoCidadeMedico", "estadoCidadeMedico", "codigoCidadeDestino", "descricaoCidadeDestino",
        "estadoCidadeDestino", "codigoCidadeColeta", "descricaoCidadeColeta", "estadoCidadeColeta",
        "codigoBairroConvenio", "descricaoBairroConvenio", "codigoBairroMedico", "descricaoBairroMedico",
        "codigoBairroDestino", "descricaoBairroDestino", "codigoBairroColeta", "descricaoBairroColeta",
        "codigoDestino", "descricaoDestino", "enderecoDestino", "complementoDestino", "cepDestino", "foneDestino",
        "codigoColeta", "descricaoColeta", "enderecoColeta", "complementoColeta", "cepColeta", "foneColeta",
        "codigoUnidadeSaude", "descricaoUnidadeSaude", "enderecoUnidadeSaude", "complementoUnidadeSaude",
        "cepUnidadeSaude", "foneUnidadeSaude", "conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico",
        "tratamentoMedico", "enderecoMedico", "numeroEnderecoMedico", "tipoLogradouroMedico", "complementoMedico",
        "cepMedico", "foneMedico", "celularMedico", "faxMedico", "emailMedico", "siteMedico", "codigoConvenio",
        "fantasiaConvenio", "razaoSocialConvenio", "enderecoConvenio", "numeroEnderecoConvenio",
        "tipoLogradouroConvenio", "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio",
        "email2Convenio", "siteConvenio", "descricaoSituacaoExame", "quantidadeAlteracoesRequisicao",
        "quantidadeAlteracoesComConferenciaRequisicao", "codigoUltimoMotivoAlteracao",
        "descricaoUltimoMotivoAlteracao", "dataUltimoMotivoAlteracao", "motivoUltimoMotivoAlteracao",
        "codigoUltimoMotivoAlteracaoComConferenciaRequisicao",
        "descricaoUltimoMotivoAlteracaoComConferenciaRequisicao", "dataUltimoMotivoAlteracaoComConferenciaRequisicao",
        "motivoUltimoMotivoAlteracaoComConferenciaRequisicao", "examesIncompletosRequisicao", "codigoUsuarioLogado",
        "nomeUsuarioLogado", "assinaturaUsuarioLogado", "senhaWebPaciente", "descricaoLaboratorioExternoExame",
        "dataHoraAgenda", "primeiroNomePaciente", "primeiroNomeSocialPaciente", "responsavelPacienteRequisicao",
        "cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao", "dataPrimeiraColetaRequisicao",
        "dataUltimaColetaRequisicao", "datasColetaRequisicao", "hashResultado", "resultadoRetificadoExame",
        "descricaoTipoMaterialColeta", "codigoTipoMaterialColeta", "valorIncertezaTipoMaterialColeta",
        "dataUltimoExameDigitadoRequisicao", "dataUltimoExameConferidoRequisicao", "razaoAssinatura",
        "chaveAcessoRequisicao", "tempoJejumExame", "valorCH", "tempoDiureseExame", "volumeDiureseExame",
        "materialExternoExame", "codigoExame", "descricaoExame", "ambExame", "chExame", "valorExame",
        "valorMateriaisExame", "situacaoExame", "descricaoMaterial", "codigoMaterial", "abreviaturaMaterial",
        "dataColetaExame", "horaColetaExame", "valorReferenciaExame", "codigoMetodoExame", "descricaoPrazo",
        "codigoPrazo", "codigoMetodo", "referenciaMetodo", "codigoSOAExame", "codigoCOAExame",
        "dataPrimeiraImpressaoRequisicao", "dataHoraUltimaImpressaoExame", "dataPrimeiraConferenciaRequisicao",
        "dataPrimeiraDigitacaoRequisicao", "certificadoInmetroExame", "possuiExameCertificadoInmetro",
        "maiorQuantidadeRetificacoesLaudo", "codigoUltimoMotivoAlteracaoOficial",
        "descricaoUltimoMotivoAlteracaoOficial", "dataUltimoMotivoAlteracaoOficial",
        "motivoUltimoMotivoAlteracaoOficial", "codigoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial",
        "descricaoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial",
        "dataUltimoMotivoAlteracaoComConferenciaRequisicaoOficial",
        "motivoUltimoMotivoAlteracaoComConferenciaRequisicaoOficial", "codigoAMBExame", "codigoAMBExameLimpo",
        "dataImpressaoEtqTriagemInicial", "dataImpressaoEtqTriagemFinal", "dataImpressaoEtqColetaInicial",
        "dataImpressaoEtqColetaFinal", "urgenteExame", "descricaoMetodo", "materialInformadoExame",
        "dataEntregaExame", "horaEntregaExame", "dataDigitacaoExame", "dataConferenciaExame", "preparoIncorretoExame",
        "motivoPreparoIncorretoExame", "codigoUsuarioDigitacao", "nomeUsuarioDigitacao", "assinaturaUsuarioDigitacao",
        "codigoUsuarioConferencia", "nomeUsuarioConferencia", "assinaturaUsuarioConferencia", "autorizacaoExame",
        "usuarioColetaExame", "nomeUsuarioColetaExame", "codigoSetorExamePadrao", "descricaoSetorExamePadrao",
        "responsavelSetorExamePadrao", "siglaSetorExamePadrao", "descricaoRecipientesColetaExame",
        "volumeRecipientesColetaExame", "descricaoRecipientesTriagemExame", "volumeRecipientesTriagemExame",
        "conservacaoExame", "diasConservacaoExame", "temperaturaInicialConservacaoExame",
        "temperaturaFinalConservacaoExame", "motivoUltimaRetificacao", "dataHoraUltimaRetificacao",
        "usuarioUltimaRetificacao", "nomeLabExternoExecutante", "cnesLabExternoExecutante",
        "cnesLabExternoExecutanteTerceirizado", "nomeLabExternoExecutanteTerceirizado", "dataAtual"
    };

    /**
     * The exam keys plus the ones ImpressaoResultados adds to the report data.
     */
    public static final String[] CAMPOS_LAUDO = ArraysUtil.concatenar(CAMPOS_EXAME, new String[] {"codigoPacienteWeb", "dataHoraImpressao"});

    /**
     * Signature choices of the report layout. Indices 1 to 4 are the electronic signatures.
     */
    public static final CampoAssinaturaLaudo[] CAMPOS_ASSINATURA_LAUDO = {CampoAssinaturaLaudo.NENHUMA, CampoAssinaturaLaudo.USUARIO_LOGADO,
            CampoAssinaturaLaudo.USUARIO_DIGITACAO, CampoAssinaturaLaudo.USUARIO_CONFERENCIA, CampoAssinaturaLaudo.USUARIO_DIGITACAO_CONFERENCIA,
            CampoAssinaturaLaudo.RESPONSAVEL_TECNICO_DIGITAL, CampoAssinaturaLaudo.RESPONSAVEL_TECNICO_SUBSTITUTO_DIGITAL};

    /**
     * Names filled by the budget print of Orcamento and OrcamentoAprovado.
     */
    public static final String[] CAMPOS_ORCAMENTO = {
        "codigoConvenio", "quantidadeAlteracoesOrcamento", "descricaoConvenio", "contatoConvenio", "foneConvenio",
        "emailConvenio", "cidadeConvenio", "ufConvenio", "cnpjCpfConvenio", "dataOrcamento", "codigoOrcamento",
        "codigoGrupoPrincipal", "descricaoGrupoPrincipal", "valorGrupoPrincipal", "considerarComoExameFilho",
        "codigoGrupoExame", "descricaoGrupoExame", "codigoExame", "descricaoExame", "codigoMetodologiaExame",
        "descricaoMetodologiaExame", "valorExame", "precoExame", "valorTotalExame", "valorBrutoGrupo",
        "valorLiquidoGrupo", "somatorioValorLiquidoGrupos", "prazoEntregaGrupoPrincipal", "percentualDesconto",
        "fantasiaConvenio", "valorDesconto", "valorAcrescimo", "percentualAcrescimo", "codigoFilial",
        "razaoSocialFilial", "descricaoFilial", "foneFilial", "nomeCidade", "estadoCidade", "cnpjFilial",
        "enderecoFilial", "complementoFilial", "nomeBairro", "assinaturaUsuario", "nomeUsuarioLogado",
        "assinaturaUsuarioLogado", "dataHoraOrcamento", "codigoPaciente", "nomePaciente", "solicitanteOrcamento",
        "proprietarioOrcamento", "animalOrcamento", "foneOrcamento", "contatoOrcamento", "emailOrcamento",
        "validadeOrcamento", "observacaoOrcamento", "faxFilial", "cepFilial", "codigoUsuarioLogado", "codigoUsuario",
        "nomeUsuario", "foneContatoOrcamento", "materialColetadoExame", "abreviaturaMaterialColetadoExame",
        "terceirizado", "valorTotalOrcamento", "limiteQuantificacaoExame", "certificadoInmetroExame",
        "possuiExameCertificadoInmetro", "valorUnitarioExame", "quantidadeExameOrcamento", "codigoFormaPagamento",
        "descricaoFormaPagamento", "somatorioValorBrutoGrupos", "descricoesTaxas", "totalTaxas", "cpfPaciente",
        "cnpjEmpresa", "codigoPrazoEntregaExame", "descricaoPrazoEntregaExame", "referenciaExame",
        "referenciasExames", "ambExame", "valorDescontoExame", "valorAcrescimoExame", "celularPaciente",
        "passaportePaciente", "limiteDeDeteccaoExame", "senhaWebConvenio"
    };

    /**
     * Names filled by the proposal print of Orcamento and OrcamentoAprovado.
     */
    public static final String[] CAMPOS_PROPOSTA = {
        "descricoesTaxas", "totalTaxas", "codigoConvenio", "quantidadeAlteracoesOrcamento", "descricaoConvenio",
        "contatoConvenio", "foneConvenio", "emailConvenio", "cidadeConvenio", "ufConvenio", "cnpjCpfConvenio",
        "dataOrcamento", "codigoOrcamento", "codigoGrupoPrincipal", "descricaoGrupoPrincipal", "valorGrupoPrincipal",
        "considerarComoExameFilho", "codigoGrupoExame", "descricaoGrupoExame", "codigoExame",
        "certificadoInmetroExame", "possuiExameCertificadoInmetro", "descricaoExame", "codigoMetodologiaExame",
        "descricaoMetodologiaExame", "valorExame", "valorTotalExame", "valorBrutoGrupo", "valorLiquidoGrupo",
        "somatorioValorLiquidoGrupos", "prazoEntregaGrupoPrincipal", "percentualDesconto", "fantasiaConvenio",
        "valorDesconto", "valorAcrescimo", "percentualAcrescimo", "codigoFilial", "razaoSocialFilial",
        "descricaoFilial", "foneFilial", "nomeCidade", "estadoCidade", "cnpjFilial", "enderecoFilial",
        "complementoFilial", "nomeBairro", "assinaturaUsuario", "nomeUsuarioLogado", "assinaturaUsuarioLogado",
        "dataHoraOrcamento", "codigoPaciente", "cnpjEmpresa", "cpfPaciente", "nomePaciente", "solicitanteOrcamento",
        "proprietarioOrcamento", "animalOrcamento", "foneOrcamento", "contatoOrcamento", "emailOrcamento",
        "validadeOrcamento", "observacaoOrcamento", "faxFilial", "cepFilial", "codigoUsuarioLogado", "codigoUsuario",
        "nomeUsuario", "foneContatoOrcamento", "materialColetadoExame", "abreviaturaMaterialColetadoExame",
        "terceirizado", "valorTotalOrcamento", "limiteQuantificacaoExame", "valorUnitarioExame",
        "quantidadeExameOrcamento", "codigoFormaPagamento", "descricaoFormaPagamento", "descricaoPrazoEntregaExame",
        "somatorioValorBrutoGrupos", "senhaWebConvenio", "limiteDeDeteccaoExame"
    };

    /**
     * Names filled by Orcamento.geraModeloIdentificacaoColeta.
     */
    public static final String[] CAMPOS_IDENTIFICACAO_COLETA = {
        "agrupamentoMaterialExame", "codigoFilial", "razaoSocialFilial", "descricaoFilial", "foneFilial",
        "codigoCidadeFilial", "descricaoCidadeFilial", "ufCidadeFilial", "cnpjFilial", "enderecoFilial",
        "complementoFilial", "codigoBairroFilial", "nomeBairroFilial", "faxFilial", "cepFilial", "codigoOrcamento",
        "dataHoraOrcamento", "percentualDesconto", "valorDesconto", "valorAcrescimo", "percentualAcrescimo",
        "codigoUsuarioOrcamento", "nomeUsuarioOrcamento", "assinaturaUsuarioOrcamento", "codigoUsuarioLogado",
        "nomeUsuarioLogado", "assinaturaUsuarioLogado", "solicitanteOrcamento", "foneOrcamento", "emailOrcamento",
        "contatoOrcamento", "foneContatoOrcamento", "validadeOrcamento", "observacaoOrcamento",
        "codigoFormaPagamentoOrcamento", "descricaoFormaPagamentoOrcamento", "codigoGrupoPrincipal",
        "descricaoGrupoPrincipal", "valorBrutoGrupo", "valorLiquidoGrupo", "somatorioValorLiquidoGrupos",
        "prazoEntregaGrupoPrincipal", "somatorioValorBrutoGrupos", "codigosExames", "descricoesExames",
        "codigoMaterialExames", "descricaoMaterialExames", "abreviaturaMaterialExames", "codigoCliente",
        "fantasiaCliente", "razaoSocialCliente", "cnpjCliente", "ieCliente", "sifCliente", "emailCliente",
        "foneCliente", "faxCliente", "observacaoCliente", "tipoLogradouroCliente", "enderecoCliente",
        "enderecoCobrancaCliente", "numeroEnderecoCliente", "numeroEnderecoCobrancaCliente",
        "complementoEnderecoCliente", "complementoEnderecoCobrancaCliente", "pontoReferenciaEnderecoCliente",
        "codigoBairroCliente", "codigoBairroCobranca", "descricaoBairroCliente", "descricaoBairroCobrancaCliente",
        "cepCliente", "cepCobrancaCliente", "codigoCidadeCliente", "codigoCidadeCobrancaCliente", "ufCidadeCliente",
        "ufCidadeCobrancaCliente", "foneCobrancaCliente", "descricaoCidadeCliente", "descricaoCidadeCobrancaCliente",
        "codigoConvenio", "tipoPessoaConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjCpfConvenio",
        "ieConvenio", "inscricaoMunicipalConvenio", "codigoCidadeConvenio", "descricaoCidadeConvenio",
        "ufCidadeConvenio", "tipoLogradouroConvenio", "enderecoConvenio", "numeroEnderecoConvenio",
        "complementoEnderecoConvenio", "codigoBairroConvenio", "descricaoBairroConvenio", "cepConvenio",
        "foneConvenio", "faxConvenio", "contatoConvenio", "emailConvenio", "siteConvenio", "observacaoConvenio",
        "codigoCidadeCobrancaConvenio", "descricaoCidadeCobrancaConvenio", "ufCidadeCobrancaConvenio",
        "tipoLogradouroEnderecoCobrancaConvenio", "enderecoCobrancaConvenio", "numeroEnderecoCobrancaConvenio",
        "complementoEnderecoCobrancaConvenio", "codigoBairroEnderecoCobrancaConvenio",
        "descricaoBairroEnderecoCobrancaConvenio", "cepCobrancaConvenio"
    };

    /**
     * Columns of the serum bank tube query in ImprimirIdentificacaoTubo.
     */
    public static final String[] CAMPOS_IDENTIFICACAO_TUBO = {
        "codigoTubo", "codigosExames", "codigoRequisicao", "codigoConvenio", "codigoMaterial", "descricaoMaterial",
        "abreviaturaMaterial", "nomePaciente", "razaoSocialPaciente", "cpfPaciente", "codigoRecipientePai",
        "codigoRecipienteFilho", "descricaoRecipientePai", "descricaoRecipienteFilho", "unidadeRecipientePai",
        "unidadeRecipienteFilho", "dataHoraAdicaoSoroteca", "dataVencimentoSoroteca", "codigoSetor", "descricaoSetor",
        "siglaSetor", "razaoSocialConvenio", "fantasiaConvenio", "codigoGeladeira", "descricaoGeladeira",
        "codigoSetorGeladeira", "codigoPrateleira", "codigoEstante", "linhasEstante", "colunasEstante",
        "identificadorEstante", "dataHoraAtual", "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial",
        "complementoFilial", "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial", "CNESFilial",
        "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial", "codigoBairroFilial",
        "descricaoBairroFilial"
    };

    /**
     * Columns of the slide label query in ImprimirEtiquetaLamina.
     */
    public static final String[] CAMPOS_ETIQUETA_LAMINA = {
        "codigoRequisicao", "codigoExame", "codigoMaterial", "identificacaoLaminaExame", "quantidadeLaminas",
        "descricaoMaterial", "abreviaturaMaterial", "descricaoExame", "descricaoSetor", "siglaSetor",
        "codigoIdentificador", "descricaoIdentificador", "siglaIdentificador", "nomePaciente", "razaoSocialPaciente",
        "cpfPaciente", "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "codigoFilial", "descricaoFilial",
        "cnpjFilial", "enderecoFilial", "complementoFilial", "cepFilial", "foneFilial", "faxFilial",
        "razaoSocialFilial", "CNESFilial", "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial",
        "codigoBairroFilial", "descricaoBairroFilial"
    };

    /**
     * Support lab labels: read from Etiqueta by name, like the collection label.
     */
    public static final String[] CAMPOS_ETQ_APOIO = {
        "codigoTubo", "identificacao_apoio", "codigosExames", "exameIdentificaPreparoEspecial", "codigoMaterial",
        "nomePaciente", "nomeSocialPaciente", "descricaoMaterial", "abreviaturaMaterial", "codigoRequisicao",
        "descricaoRecipiente", "pesoPaciente", "alturaPaciente", "idadePaciente", "gestantePaciente",
        "tempoJejumExame", "volumeDiureseExame", "descricaoMaterialInformado", "codigoFilial", "descricaoFilial",
        "capacidadeRecipiente", "dataHoraColeta", "unidadeRecipiente", "codigoSetor", "descricaoSetor", "siglaSetor",
        "volumeMinimoRecipiente", "cpfResponsavelPacienteRequisicao", "observacaoRequisicao",
        "necessitaPreparoEspecial", "codigoColeta", "descricaoColeta", "volumeUtilizadoRecipiente", "codigoDestino",
        "descricaoDestino", "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "dataHoraAtual",
        "urgenteRequisicao", "tempoDiureseExame", "razaoSocialPaciente", "cnpjPaciente", "proprietarioPaciente",
        "sifPaciente", "matriculaRequisicao", "coletaExame", "descricaoProdutoRequisicao",
        "dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao",
        "numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao",
        "lacreProdutoRequisicao", "lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao",
        "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao",
        "tipoRecebimentoProdutoRequisicao", "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao",
        "codigoUnidadeProdutoRequisicao", "embalagemProdutoRequisicao", "dataEntregaRequisicao",
        "dataRecebimentoProdutoRequisicao", "contadorEtiqueta", "horaRecebimentoProdutoRequisicao",
        "localColetaProdutoRequisicao", "quantidadeEtiquetas", "codigosMultiGuiaRequisicao",
        "codigoPrincipalMultiGuiaRequisicao", "exameParaRecoleta", "areaProdutoRequisicao", "codigoAlaHospital",
        "descricaoAlaHospital", "quartoHospital", "leitoHospital", "perguntasRequisicao",
        "caracteristicasSanitariasProdutoRequisicao", "codigoLabExternoPadrao", "descricaoLabExternoPadrao",
        "adicionalLabExternoPadrao", "codigoTuboComAdicionalLabExternoPadrao", "codigoPaciente",
        "dataNascimentoPaciente", "idadeRequisicao", "anoMesRequisicao", "nomeEstacao",
        "responsavelPacienteRequisicao", "incapacitadoPacienteRequisicao", "responsavelPaciente",
        "cpfResponsavelPaciente", "incapacitadoPaciente", "dadosClinicosRequisicao", "guiaRequisicao",
        "codigoUsuarioAbertura", "nomeUsuarioAbertura", "conservacaoExame", "diasConservacaoExame",
        "temperaturaInicialConservacaoExame", "temperaturaFinalConservacaoExame", "periodoGestacionalRequisicao",
        "cpfPaciente", "senhaWebPaciente", "senhaWebRequisicao", "codigoRequisicaoWeb", "codigosTodosExames",
        "dataHoraRequisicao", "exameRecoletaSolicitada", "nomeMaePaciente"
    };

    /**
     * Names filled for the HP Direct label of each exam group.
     */
    public static final String[] CAMPOS_ETIQUETA_HP_DIRECT = {
        "codigoFilial", "codigoRequisicao", "nomePaciente", "pedidoHPardini", "codigoConveniadoHPardini",
        "pedidoConveniado", "materialBiologico", "conservante", "codigoExameHPardini", "codigoEtiquetaHPardini",
        "codigoExame", "descricaoExame", "codigoMaterial", "descricaoMaterial", "codigoConvenio", "fantasiaConvenio",
        "codigoPaciente", "codigoRecipiente", "descricaoRecipiente"
    };

    /**
     * Label fields offered by the Sao Marcos layout editor: the exam group names shared with the
     * HP Direct label.
     */
    public static final String[] CAMPOS_ETIQUETA_SM = {
        "codigoFilial", "codigoRequisicao", "nomePaciente", "codigoExame", "descricaoExame", "codigoMaterial",
        "descricaoMaterial", "codigoConvenio", "fantasiaConvenio", "codigoPaciente", "codigoRecipiente",
        "descricaoRecipiente"
    };

    /**
     * Keys of RecepcaoUtil.preencheHashDados, the data of the exam authorization and questions.
     */
    public static final String[] CAMPOS_INSTRUCOES = {
        "valorChExame", "codigoExame", "descricaoExame", "ambExame", "chExame", "valorExame", "valorMateriaisExame",
        "descricaoMaterial", "codigoMaterial", "descricaoPrazo", "codigoPrazo", "codigoMetodo", "descricaoMetodo",
        "abreviaturaMaterial", "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao",
        "dataEntregaRequisicao", "dadosClinicosRequisicao", "observacaoRequisicao", "horaEntregaRequisicao",
        "totalPagoRequisicao", "totalRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao",
        "dumRequisicao", "idadeRequisicao", "anomesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao",
        "senhaWebRequsicao", "titularRequisicao", "pesoRequisicao", "alturaRequisicao", "descontoRequisicao",
        "valorDescontoRequisicao", "valorExamesRequisicao", "valorMateriaisRequisicao", "acrescimoRequisicao",
        "valorAcrescimoRequisicao", "codigoSituacao", "codigoUsuario", "descricaoSituacao", "nomeUsuario",
        "codigoDestino", "descricaoDestino", "complementoDestino", "enderecoDestino", "foneDestino", "cepDestino",
        "codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", "codigoBairroDestino",
        "descricaoBairroDestino", "codigoColeta", "descricaoColeta", "complementoColeta", "enderecoColeta",
        "foneColeta", "cepColeta", "codigoCidadeColeta", "descricaoCidadecoleta", "estadoCidadeColeta",
        "codigoBairroColeta", "descricaoBairroColeta", "codigoFilial", "descricaoFilial", "complementoFilial",
        "enderecoFilial", "foneFilial", "cepFilial", "cnpjFilial", "faxFilial", "razaoSocialFilial",
        "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial", "codigoBairroFilial",
        "descricaoBairroFilial", "conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico", "tratamentoMedico",
        "enderecoMedico", "complementoMedico", "numerEnderecoMedico", "tipoLogradouroMedico", "cepMedico",
        "foneMedico", "celularMedico", "faxMedico", "emailMedico", "siteMedico", "codigoConvenio", "fantasiaMedico",
        "razaoSocialConvenio", "complementoConvenio", "enderecoConvenio", "numeroEnderecoConvenio",
        "tipoLogradouroConvenio", "cepConvenio", "foneConvenio", "email1Convenio", "email2Convenio", "siteConvenio",
        "codigoPaciente", "nomePaciente", "sexoPaciente", "grupoSanguineoPaciente", "fatorrhPaciente",
        "fatorduPaciente", "dataNascimentoPaciente", "dumPaciente", "corPaciente", "profissaoPaciente", "rgPaciente",
        "cpfPaciente", "estadoCivilPaciente", "fonePaciente", "celularPaciente", "faxPaciente", "complementoPaciente",
        "enderecoPaciente", "numeroEnderecoPaciente", "tipoLogradouroPaciente", "foneComercialPaciente",
        "emailPaciente", "foneContatoPaciente", "nomeContatoPaciente", "codigoCidadePaciente", "codigoBairroPaciente",
        "descricaoCidadePaciente", "estadoCidadePaciente", "descricaoBairroPaciente", "cepPaciente",
        "descricaoSituacaoExame", "situacaoExame", "dataColetaExame", "usuarioColetaExame", "materialInformadoExame",
        "dataEntregaExame", "horaEntregaExame", "autorizacaoExame", "urgenteExame", "codigoUsuarioLogado",
        "nomeUsuarioLogado"
    };


    /**
     * Delegates to ImprimirComprovante.imprimir. Like most entry points here it is static
     * synchronized, so it holds the Impressao class lock for the whole print; another synchronized
     * print or getCampos* call from a second thread waits until this one returns. SQLException and
     * IOException from the print class reach the caller unchanged.
     */
    public static synchronized void imprimirComprovante(String filial, String requisicao) throws SQLException, IOException {

        ImprimirComprovante.imprimir(filial, requisicao);

    }


    /**
     * Hands the recibo print to ImprimirRecibo. The filial and requisicao strings go through as
     * given, with no parsing or checks here, so any validation of the codes happens in
     * ImprimirRecibo or in the database.
     */
    public static synchronized void imprimirRecibo(String filial, String requisicao) throws SQLException {

        ImprimirRecibo.imprimir(filial, requisicao);

    }


    /**
     * Capa print, delegated unchanged to ImprimirCapa. Since only SQLException is declared,
     * ImprimirCapa.imprimir can throw no other checked exception to this caller.
     */
    public static synchronized void imprimirCapa(String filial, String requisicao) throws SQLException {

        ImprimirCapa.imprimir(filial, requisicao);

    }


    /**
     * Anexo print, delegated to ImprimirAnexo while holding the class lock.
     */
    public static synchronized void imprimirAnexo(String filial, String requisicao) throws SQLException {

        ImprimirAnexo.imprimir(filial, requisicao);

    }


    /**
     * Anexo de cobrança print, delegated to ImprimirAnexoCobranca with the same two codes.
     */
    public static synchronized void imprimirAnexoCobranca(String filial, String requisicao) throws SQLException {

        ImprimirAnexoCobranca.imprimir(filial, requisicao);

    }


    /**
     * Prints a termo de consentimento for a requisition and patient. It opens two Statements,
     * builds an ImprimirTermoConsentimento, passes it the settings it needs read fresh from
     * ParametrosGerais, ParametrosLocais and Variaveis, then closes both Statements. The two
     * callbacks let the termo code run Conexao.arquivaSQL and Conexao.anulaSQL and learn of a
     * failure as a false return instead of an exception. Everything the called method throws
     * reaches the caller, hence the broad throws Exception.
     */
    public static synchronized void imprimirTermoConsentimento(String filial, String requisicao, String codTermo, Integer codLayout, String paciente) throws Exception {

        // JDBC allows one open ResultSet per Statement, so two are handed over for the termo
        // code's queries; both come from Conexao and are closed after the print.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // A fresh instance per call; imprimir is an instance method here, unlike the static
        // imprimir of most print classes used by this class.
        ImprimirTermoConsentimento termo = new ImprimirTermoConsentimento();

        // Arguments are positional: each setting is read at call time and passed in the order
        // ImprimirTermoConsentimento.imprimir declares, so adding a setting means changing both
        // sides. tamanhoNomeImpressoras and Funcoes.getNomeImpressorasLocais() are the same two
        // inputs the one-argument comparaNomeImpressoraReduzido reads.
        // Variaveis.tipoFilialPadrao.equals("A") is called on the field, so the field must be
        // non-null.
        termo.imprimir(filial, requisicao, codTermo, codLayout, paciente, st, st2,
                ParametrosGerais.getAgruparImpressaoTermo(), false, ParametrosLocais.getParametro("impressoraTermoConsentimento"),
                ParametrosLocais.getParametro("tamanhoNomeImpressoras"), Funcoes.getNomeImpressorasLocais(), Variaveis.tipoFilialPadrao.equals("A"),
                ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame(), ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.isOcultarApenasFaturamento(),
                ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getColunasRodapeComprovante(),
                ParametrosGerais.isAgruparGuiasInterface(), ParametrosGerais.getTipoExportacaoInterface(), ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(), ParametrosGerais.getTuboPrimario(), () -> {
                    // Callback that runs Conexao.arquivaSQL and reports success as true; any
                    // Exception from it is caught and turned into false, so the termo code has to
                    // check the returned value.
                    try {
                        Conexao.arquivaSQL();
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }, () -> {
                    // Counterpart callback for Conexao.anulaSQL, with the same contract: true when
                    // the call completes, false when it throws.
                    try {
                        Conexao.anulaSQL();
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                });

        // Closes both Statements in one call once the termo print returns normally.
        Conexao.fecharStatement(st, st2);

    }


    /**
     * Recepção de amostra print, delegated to ImprimirRecepcaoAmostra under the class lock.
     */
    public static synchronized void imprimirRecepcaoAmostra(String filial, String requisicao) throws SQLException {

        ImprimirRecepcaoAmostra.imprimir(filial, requisicao);

    }


    /**
     * Carteira print; the second argument is a patient code rather than a requisition code.
     */
    public static synchronized void imprimirCarteira(String filial, String paciente) throws SQLException {

        ImprimirCarteira.imprimir(filial, paciente);

    }


    /**
     * Not synchronized, unlike its neighbours, so a guia print can run while another print holds
     * the class lock. owner is cast to Window; an object of another type throws ClassCastException
     * here, while null passes the cast unchanged.
     */
    public static void imprimirGuia(Object owner, String filial, String requisicao, boolean imprimirTodas, int tipoGuia) throws SQLException {

        ImprimirGuia.imprimir((Window) owner, filial, requisicao, imprimirTodas, tipoGuia);

    }


    /**
     * Estante identification print; the estante code is passed as text.
     */
    public static synchronized void imprimirIdentificacaoEstante(String filial, String estante) throws SQLException {

        ImprimirIdentificacaoEstante.imprimir(filial, estante);

    }


    /**
     * All ten arguments go to ImprimirIdentificacaoTubo unchanged; no unboxing happens here, so
     * null Integer codes only fail if that class rejects them.
     */
    public static synchronized void imprimirIdentificacaoTubo(Integer filial, Integer filialRequisicao, Integer codigoEstante, Integer codigoRequisicao, Integer codigoRecipienteFilho, Integer codigoSetor, Integer codigoGeladeira, String codigoPrateleira, Date dataHoraAdicaoSoroteca, Date dataVencimento) throws SQLException {

        ImprimirIdentificacaoTubo.imprimir(filial, filialRequisicao, codigoEstante, codigoRequisicao, codigoRecipienteFilho, codigoSetor, codigoGeladeira, codigoPrateleira, dataHoraAdicaoSoroteca, dataVencimento);

    }


    /**
     * Lâmina label print for every exam of the requisition; the four-argument overload narrows it
     * to one exam and material.
     */
    public static synchronized void imprimirEtiquetaLamina(Integer codigoFilial, Integer codigoRequisicao) throws SQLException {

        ImprimirEtiquetaLamina.imprimir(codigoFilial, codigoRequisicao);

    }


    /**
     * Lâmina labels for one exam code and material code of the requisition.
     */
    public static synchronized void imprimirEtiquetaLamina(Integer codigoFilial, Integer codigoRequisicao, String codigoExame, Integer codigoMaterial) throws SQLException {

        ImprimirEtiquetaLamina.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial);

    }


    /**
     * Guia overload without a window owner that selects by codigoConvenio; also unsynchronized.
     */
    public static void imprimirGuia(String filial, String requisicao, int codigoConvenio, int tipoGuia) throws SQLException {

        ImprimirGuia.imprimir(filial, requisicao, codigoConvenio, tipoGuia);

    }


    /**
     * Defaults mostrarMensagem to true and visualizar to false, then takes the four-argument path,
     * which reenters the class lock this thread already holds.
     */
    public static synchronized void imprimirProtocoloDestino(String filial, String requisicao) throws SQLException {

        imprimirProtocoloDestino(filial, requisicao, true, false);

    }


    /**
     * Passes both flags straight to ImprimirProtocoloDestino.
     */
    public static synchronized void imprimirProtocoloDestino(String filial, String requisicao, boolean mostrarMensagem, boolean visualizar) throws SQLException {

        ImprimirProtocoloDestino.imprimir(filial, requisicao, mostrarMensagem, visualizar);

    }


    /**
     * Work map print for a whole requisition: the access check sets naoPermiteVisualizarPaciente,
     * the exam list and the fourth argument are null, false is passed after reimprimir, and -1
     * fills the slot the other overload uses for metodoSelecionado.
     */
    public static synchronized void imprimirMapa(String filial, String requisicao, boolean reimprimir) throws Exception {

        // The access code text is parsed to a long before the check; Long.parseLong drops the
        // leading zero, so Acesso.getAcesso receives the numeric value.
        final boolean naoPermiteVisualizarPaciente = Acesso.getAcesso(Long.parseLong("0300100302"));
        ImprimirMapa.imprimir(filial, requisicao, null, null, reimprimir, false, naoPermiteVisualizarPaciente, -1);

    }



    /**
     * Work map for chosen exams. exames and materiais are paired by index and flattened into one
     * array that alternates exam code and material code, the shape ImprimirMapa.imprimir takes
     * here; when either list is null the flat array stays null.
     */
    public static synchronized void imprimirMapa(String filial, String requisicao, String[] exames, int[] materiais, boolean reimprimir, boolean naoPermiteVisualizarPaciente, int metodoSelecionado) throws Exception {

        String[] exm = null;
        if (exames != null && materiais != null) {
            // Sized for both lists: exames {"GLI","URE"} with materiais {1,2} give
            // {"GLI","1","URE","2"}. The loop reads materiais[i] for every exam, so materiais must
            // be at least as long as exames; a longer materiais leaves null slots at the end.
            exm = new String[exames.length + materiais.length];
            int count = 0;
            for (int i = 0; i < exames.length; i++) {
                exm[count++] = exames[i];
                exm[count++] = String.valueOf(materiais[i]);
            }
        }
        ImprimirMapa.imprimir(filial, requisicao, exm, null, reimprimir, false, naoPermiteVisualizarPaciente, metodoSelecionado);

    }


    /**
     * Etiqueta de laudo print: opens two Statements, takes the printer name from the local
     * parameter impressoraEtqLaudo, passes the layout code and the exam price decimal and rounding
     * settings with false as the third argument, then closes the Statements.
     */
    public static synchronized void imprimirEtiquetaLaudo(String filial, String requisicao) throws Exception {

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        String impressora = ParametrosLocais.getParametro("impressoraEtqLaudo");

        ImprimirEtiquetaLaudo etiquetaLaudo = new ImprimirEtiquetaLaudo();
        etiquetaLaudo.imprimir(filial, requisicao, false, st, st2, impressora, ParametrosGerais.getLayCodigo(), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());

        Conexao.fecharStatement(st, st2);

    }


    /**
     * Returns the thermal label text of the apoio labels instead of printing it, forwarding
     * reimprimir and the logged user from Variaveis.login.
     */
    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao, boolean reimprimir) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermicaApoio(filial, requisicao, Variaveis.login, reimprimir);

    }


    /**
     * Same as above without the reimprimir argument, leaving that choice to the three-argument
     * getEtiquetasTermicaApoio.
     */
    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermicaApoio(filial, requisicao, Variaveis.login);

    }


    /**
     * Reuses three caller-owned Statements, which this method neither opens nor closes; listExames
     * is null and the last flag false.
     */
    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao, Statement st1, Statement st2, Statement st3, boolean atualizarCodigoApoiado) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermicaApoio(filial, requisicao, st1, st2, st3, Variaveis.login, atualizarCodigoApoiado, null, false);

    }


    /**
     * For chosen exams and materials it calls the general getEtiquetasTermica with the apoio
     * layout tables lay_tipoetqapoio and lay_etqapoio, CAMPOS_ETQ_APOIO as the name list, true and
     * "F", so the label fields offered here are exactly the CAMPOS_ETQ_APOIO names.
     */
    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao, String[] exames, int[] materiais, Statement st1, Statement st2, Statement st3, boolean atualizarCodigoApoiado) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermica(filial, requisicao, exames, materiais, "lay_tipoetqapoio", "lay_etqapoio", true, CAMPOS_ETQ_APOIO, "F", Variaveis.login);

    }


    /**
     * Full Statement form that also passes the exam list and the isEnviarEtiquetaCodigoApoio flag
     * through.
     */
    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao, Statement st1, Statement st2, Statement st3, boolean atualizarCodigoApoiado, List<ParametroSet> listExames, boolean isEnviarEtiquetaCodigoApoio) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermicaApoio(filial, requisicao, st1, st2, st3, Variaveis.login, atualizarCodigoApoiado, listExames, isEnviarEtiquetaCodigoApoio);
    }


    /**
     * Builds the apoio label text from a DadosImpressao holder, adding global label and interface
     * settings read at call time: grouping by quantity, the local options for labels without
     * material, layout code, export and grouping of the interface, tube digit sizes, tubo primário
     * and its capacity. The leading false, the layout table names, CAMPOS_ETQ_APOIO and "F" match
     * the exam-list overload above.
     */
    public static synchronized String getEtiquetaColetaApoio(DadosImpressao dadosImpressao) throws Exception {

        // Each getter is read once into a local so the long call below stays readable; none of the
        // values is checked for null here.
        String filial = dadosImpressao.getFilial();
        String requisicao = dadosImpressao.getRequisicao();
        String[] exames = dadosImpressao.getExames();
        int[] materiais = dadosImpressao.getMateriais();
        Statement st1 = dadosImpressao.getStatament1();
        Statement st2 = dadosImpressao.getStatament2();
        Statement st3 = dadosImpressao.getStatament3();
        boolean atualizarCodigoApoiado = dadosImpressao.isAtualizarCodigoApoiado();
        List<ParametroSet> listExames = dadosImpressao.getListExames();
        boolean isEnviarEtiquetaCodigoApoio = dadosImpressao.isAtualizarCodigoApoiado();
        boolean gerarInterfaceApoio = dadosImpressao.isGerarInterface();

        // The local parameter imprimirEtiquetaTriagemSemMaterial goes as its raw text, while the
        // two coleta-without-material parameters are turned into booleans by
        // ParametrosLocais.isTrue.
        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermica(false, filial, requisicao, exames, materiais, "lay_tipoetqapoio", "lay_etqapoio", true, CAMPOS_ETQ_APOIO, "F", st1, st2, st3, Variaveis.login, atualizarCodigoApoiado, listExames, isEnviarEtiquetaCodigoApoio, gerarInterfaceApoio, ParametrosGerais.getTipoExportacaoInterface(),
                ParametrosGerais.isAgruparEtiquetaPorQtde(),
                ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"), ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"), ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"), ParametrosGerais.getLayCodigo(),
                ParametrosGerais.getExportarInterface(), ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(), ParametrosGerais.getTuboPrimario(), ParametrosGerais.isUtilizarCapacidadeTuboPrimario());

    }


    /**
     * Prints coleta labels, type 1, for the whole requisition as the logged user and returns the
     * boolean result of ImprimirEtiquetasColetaTriagem.imprimir.
     */
    public static synchronized boolean imprimirEtiquetaColeta(String filial, String requisicao) throws Exception {

        return ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, Variaveis.login, 1);

    }


    /**
     * Returns the type 1 label text for the whole requisition without printing.
     */
    public static synchronized String getEtiquetaColeta(String filial, String requisicao) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermica(filial, requisicao, Variaveis.login, 1);

    }


    /**
     * Whole requisition with null exam and material lists, type 1, and caller-chosen reimprimir,
     * message and automatic-print flags.
     */
    public static synchronized void imprimirEtiquetaColeta(String filial, String requisicao, boolean reimprimir, boolean mostrarMensagem, boolean isImpressaoAutomatica) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, null, null, reimprimir, Variaveis.login, 1, mostrarMensagem, isImpressaoAutomatica);

    }


    /**
     * Whole requisition, type 1, with messages turned off.
     */
    public static synchronized void imprimirEtiquetaColeta(String filial, String requisicao, boolean reimprimir) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, null, null, reimprimir, Variaveis.login, 1, false);

    }


    /**
     * Ws variant: messages on, naoEnviaParaImpressora passed through in the slot that the
     * automatic-print flag takes in the five-argument overload, and the last two flags false.
     */
    public static synchronized void imprimirEtiquetaColetaWs(String filial, String requisicao, boolean reimprimir, boolean naoEnviaParaImpressora) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, null, null, reimprimir, Variaveis.login, 1, true, naoEnviaParaImpressora, false, false);

    }


    /**
     * Wraps one exam and one material into one-element arrays; reimprimir false and messages on.
     */
    public static synchronized void imprimirEtiquetaColeta(String filial, String requisicao, String exame, int material) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, new String[]{exame}, new int[]{material}, false, Variaveis.login, 1, true);

    }


    /**
     * One exam and material with a caller-chosen reimprimir flag, type 1, messages on.
     */
    public static synchronized void imprimirEtiquetaColeta(String filial, String requisicao, String exame, int material, boolean reimprimir) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, new String[]{exame}, new int[]{material}, reimprimir, Variaveis.login, 1, true);

    }


    /**
     * Array form with an isAgendamento flag; the argument after mostrarMensagem and the last one
     * are false.
     */
    public synchronized static void imprimirEtiquetaColeta(String codigoFilial, String codigoRequisicao, String[] codigoExame, int[] codigoMaterial, boolean reimprimir, boolean mostrarMensagem, boolean isAgendamento) throws Exception {
         ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, reimprimir, Variaveis.login, 1, mostrarMensagem, false, isAgendamento,false);
    }

    
    /**
     * Lets the caller choose tipoEtiqueta instead of the fixed 1 used by the other coleta
     * overloads; messages on.
     */
    public synchronized static void imprimirEtiquetaColeta(String codigoFilial, String codigoRequisicao, String[] codigoExame, int[] codigoMaterial, boolean reimprimir, int tipoEtiqueta) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, reimprimir, Variaveis.login, tipoEtiqueta, true);
    }


    /**
     * Adds impressaoAutomaticaColetaSelecionada in the slot after the message flag, with the last
     * two flags false.
     */
    public synchronized static void imprimirEtiquetaColeta(String codigoFilial, String codigoRequisicao, String[] codigoExame, int[] codigoMaterial, boolean reimprimir, int tipoEtiqueta, boolean impressaoAutomaticaColetaSelecionada) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, reimprimir, Variaveis.login, tipoEtiqueta, true,impressaoAutomaticaColetaSelecionada, false,false);
    }


    /**
     * Array form that returns the boolean print result, with type 1, messages on and the last flag
     * false.
     */
    public synchronized static boolean imprimirEtiquetaColeta(String codigoFilial, String codigoRequisicao, String[] codigoExame, int[] codigoMaterial, boolean reimprimir) throws Exception {
        return ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, reimprimir, Variaveis.login, 1, true,false);
    }


    /**
     * Triagem labels use type 2 and the given usuario instead of Variaveis.login; reimprimir is
     * fixed to true and the whole requisition is printed.
     */
    public synchronized static void imprimirEtiquetaTriagem(String codigoFilial, String codigoRequisicao, String usuario, boolean mostrarMensagem) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, null, null, true, usuario, 2, mostrarMensagem);
    }


    /**
     * Shortest triagem form: whole requisition, given user, type 2, other choices left to
     * ImprimirEtiquetasColetaTriagem.
     */
    public synchronized static void imprimirEtiquetaTriagem(String codigoFilial, String codigoRequisicao, String usuario) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, usuario, 2);
    }


    /**
     * One triagem exam and material, wrapped in one-element arrays, type 2, messages on.
     */
    public synchronized static void imprimirEtiquetaTriagem(String codigoFilial, String codigoRequisicao, String codigoExame, int codigoMaterial, String usuario, boolean reimprimir) throws Exception {
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, new String[] { codigoExame }, new int[] { codigoMaterial }, reimprimir, usuario, 2, true);
    }


    /**
     * Triagem labels for exam and material pairs received as one flat array, split into the two
     * parallel arrays the print class takes.
     */
    public synchronized static void imprimirEtiquetaTriagem(String codigoFilial, String codigoRequisicao, String[] codigoExame, String usuario, boolean reimprimir, boolean mostrarMensagem) throws Exception {
       
        String[] exames = null;
        int[] materiais = null;

        // codigoExame alterna código do exame e código do material
        if (codigoExame != null) {
            // Half-length arrays: {"GLI","1","URE","2"} becomes exames {"GLI","URE"} and materiais
            // {1,2}. The array must have even length and every odd position must be integer text,
            // otherwise Integer.valueOf throws NumberFormatException.
            exames = new String[codigoExame.length/2];
            materiais = new int[codigoExame.length/2];
            int pos = 0;
            for (int i = 0; i < codigoExame.length; i += 2) {
                exames[pos] = codigoExame[i];
                materiais[pos++] = Integer.valueOf(codigoExame[i+1]);
            }
        }

        // A null codigoExame leaves both arrays null, the same null pair the whole-requisition
        // overloads pass.
        ImprimirEtiquetasColetaTriagem.imprimir(codigoFilial, codigoRequisicao, exames, materiais, reimprimir, usuario, 2, mostrarMensagem);
    }


    /**
     * Atestado for the patient: two Statements, printer from the local parameter
     * impressoraAtestado, type ImprimirAtestado.PACIENTE, false as the preview argument and the
     * global layout code.
     */
    public synchronized static void imprimirAtestadoPaciente(String codigoFilial, String codigoRequisicao) throws SQLException {
		Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        String impressoraAtestado = ParametrosLocais.getParametro("impressoraAtestado");
        ImprimirAtestado imprimirAtestado = new ImprimirAtestado();
        imprimirAtestado.imprimir(codigoFilial, codigoRequisicao, ImprimirAtestado.PACIENTE, st, st2, false,impressoraAtestado, ParametrosGerais.getLayCodigo());
        Conexao.fecharStatement(st, st2);
    }


    /**
     * Atestado for the acompanhante: same call as the patient version but with the literal 1 in
     * the type slot.
     */
    public synchronized static void imprimirAtestadoAcompanhante(String codigoFilial, String codigoRequisicao) throws SQLException {
		Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        ImprimirAtestado imprimirAtestado = new ImprimirAtestado();
        String impressoraAtestado = ParametrosLocais.getParametro("impressoraAtestado");
        imprimirAtestado.imprimir(codigoFilial, codigoRequisicao, 1, st, st2, false,impressoraAtestado, ParametrosGerais.getLayCodigo());
        Conexao.fecharStatement(st, st2);
    }



    /**
     * Order of the steps fixes the final list: CAMPOS_COMPROVANTE first goes through
     * adicionaColunasComprovante, that result is joined with CAMPOS_LANCAMENTO_CAIXA by
     * ArraysUtil.concatenar, and the joined array goes through adicionaColunasAgendamento.
     */
    public synchronized static String[] getCamposComprovante() {
        return ImprimirComprovante.adicionaColunasAgendamento(ArraysUtil.concatenar(ImprimirComprovante.adicionaColunasComprovante(CAMPOS_COMPROVANTE), CAMPOS_LANCAMENTO_CAIXA));
    }


    /**
     * Guia name list; qtdeColunas is passed to adicionaColunasGuia, so callers asking for
     * different column counts get lists of different length.
     */
    public synchronized static String[] getCamposGuia(int qtdeColunas) {
        return ImprimirGuia.adicionaColunasGuia(CAMPOS_GUIA, qtdeColunas);
    }


    /**
     * Recibo name list; the exam count parameter is read on every call, so a changed setting
     * changes the list the next time.
     */
    public synchronized static String[] getCamposRecibo() {
        return ImprimirRecibo.adicionaColunasAgendamento(ArraysUtil.concatenar(ImprimirRecibo.adicionaColunasRecibo(CAMPOS_RECIBO, ParametrosGerais.getQtdeExamesCC()), CAMPOS_LANCAMENTO_CAIXA));
    }

    
    /**
     * Here CAMPOS_LANCAMENTO_CAIXA is joined before adicionaColunasAnexo runs, while the
     * comprovante and recibo builders join it after their adicionaColunas step.
     */
    public synchronized static String[] getCamposAnexoCobranca() {
        return ImprimirAnexoCobranca.adicionaColunasAgendamento(ImprimirAnexoCobranca.adicionaColunasAnexo(ArraysUtil.concatenar(CAMPOS_ANEXO_COBRANCA, CAMPOS_LANCAMENTO_CAIXA), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante()));
    }

    
    /**
     * Capa name list from the exam count and rodapé column settings, then the agendamento names.
     */
    public synchronized static String[] getCamposCapa() {
        return ImprimirCapa.adicionaColunasAgendamento(ImprimirCapa.adicionaColunasCapa(CAMPOS_CAPA, ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante()));
    }

    
    /**
     * Anexo name list, built like the anexo de cobrança list but from CAMPOS_ANEXO.
     */
    public synchronized static String[] getCamposAnexo() {
        return ImprimirAnexo.adicionaColunasAgendamento(ImprimirAnexo.adicionaColunasAnexo(ArraysUtil.concatenar(CAMPOS_ANEXO, CAMPOS_LANCAMENTO_CAIXA), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante()));
    }


    /**
     * Protocolo de destino name list: only the comprovante column step, no payment or agendamento
     * names.
     */
    public synchronized static String[] getCamposProtocoloDestino() {
        return ImprimirComprovante.adicionaColunasComprovante(CAMPOS_PROTOCOLO_DESTINO);
    }


    /**
     * Builds the numbered medication names: 5 base names times 10 slots gives 50 names, grouped by
     * base name, so all ten codigoMedicamento names come first, then the ten descricaoMedicamento
     * names, and so on.
     */
    public synchronized static String[] getCamposMedicamento() {

	// Ten slots; adicionaMedicamento numbers rows with the same formataDecimal("00", n) suffix, so
	// an eleventh medication row has no name in this list.
	int QTDE = 10;
		
	int contador = 0;
	// Exact size, so every index is written once and no slot is left null.
	String[] retorno = new String[CAMPOS_MEDICAMENTO.length*QTDE];

        // Outer loop over base names, inner loop over slot numbers 1 to 10, so contador runs from
        // 0 to 49 in that grouped order.
        for(String s: CAMPOS_MEDICAMENTO)
            for(int i = 1; i <= QTDE; i++)
                retorno[contador++] = s + Funcoes.formataDecimal("00", i);

        return retorno;
    }


    /**
     * Convenience form that opens its own Statement. Any exception, SQLException included, is
     * caught and shown through ErrorLogger, and the method then returns "", so a caller cannot
     * tell a failed query from an exam without a code. The Statement is closed in finally.
     */
    public static String pegaAMB(String codigoFilial, String codigoExame, String codigoMaterial, String codigoConvenio, String metodologia) throws SQLException {
        Statement st = Conexao.getStatement();
        String retorno = "";

        try {
            retorno = pegaAMB(st, codigoFilial, codigoExame, codigoMaterial, codigoConvenio, metodologia);
        } catch (Exception e) {
            // The message is parented to the Laboratorio main instance and carries a fixed
            // location text.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "Impressao: 1771");
        } finally {
           Conexao.fecharStatement(st);
        }

        return retorno;

    }

    
    /**
     * The global preço por metodologia setting decides whether the methodology price table is
     * searched first.
     */
    public static String pegaAMB(Statement st, String codigoFilial, String codigoExame, String codigoMaterial, String codigoConvenio, String metodologia) throws SQLException {
        return pegaAMB(st,codigoFilial,codigoExame,codigoMaterial,codigoConvenio,metodologia,ParametrosGerais.getPrecoMetodologia());
    }


    /**
     * Returns the AMB code of an exam and material in the convênio's price table. With
     * pesquisarPorMetodologia the methodology detail code wins when not blank, else the plain
     * detail code, else ""; without it only the plain detail row is read. The result is "" when no
     * convênio row matches the filial and convênio code.
     */
    public static String pegaAMB(Statement st, String codigoFilial, String codigoExame, String codigoMaterial, String codigoConvenio, String metodologia, boolean pesquisarPorMetodologia) throws SQLException {

        StringBuilder buf = new StringBuilder();

        if(pesquisarPorMetodologia) {
            // NULLIF over TRIM turns a blank methodology code into NULL, so COALESCE falls through
            // to the next value: a methodology code of spaces with a plain code X gives X, and a
            // methodology code Y gives Y.
            buf.append(" select COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), dtp.dtp_codamb, '') as amb from convenios a ");
            // The methodology detail is joined on the convênio's filial and price table, so the
            // code comes from the table that convênio uses.
            buf.append(" left join detalhetabelaprecometodologia dtm on a.fil_codigo = dtm.fil_codigo and a.tpe_codigo = dtm.tpe_codigo and dtm.met_codigo = ?");
            buf.append(" and upper(dtm.exa_codigo) = upper(?)");
            buf.append(" and dtm.mco_codigo = ?");
        } else {
            // Without methodology the '' fallback still turns a missing detail row into empty text
            // instead of NULL.
            buf.append(" select COALESCE(dtp.dtp_codamb, '') as amb from convenios a ");
        }

        // Exam codes are compared upper-cased on both sides and the parameter is also upper-cased
        // in Java, so a difference in case never hides a row.
        buf.append(" left join detalhetabelapreco dtp on a.fil_codigo = dtp.fil_codigo and a.tpe_codigo = dtp.tpe_codigo and upper(dtp.exa_codigo) = upper(?");
        buf.append(") and dtp.mco_codigo = ?");
        // The left joins keep the convênio row even when no price detail exists, which is why a
        // matching convênio usually yields a row whose amb may be "".
        buf.append(" where a.fil_codigo = ?");
        buf.append(" and a.con_codigo = ?");
		
        ResultSet result = null;
        String amb = "";
        PreparedStatement ps = null;
		
        try {
            // The SQL is prepared on the connection of the caller's Statement; the Statement
            // itself does not run it.
            ps = st.getConnection().prepareStatement(buf.toString());
            // Placeholders are numbered in text order: with methodology, 1 to 3 are methodology,
            // exam and material of the methodology join and 4 to 7 exam, material, filial and
            // convênio; without it only 1 to 4 exist.
            int indice = 1;
            if (pesquisarPorMetodologia) {
                // Types.OTHER sends the code without fixing an SQL type, so text codes can be
                // compared with the column types.
                ps.setObject(indice++, metodologia, Types.OTHER);
                ps.setString(indice++, codigoExame.toUpperCase());
                ps.setObject(indice++, codigoMaterial, Types.OTHER);
            }
            ps.setString(indice++, codigoExame.toUpperCase());
            ps.setObject(indice++, codigoMaterial, Types.OTHER);
            ps.setObject(indice++, codigoFilial, Types.OTHER);
            ps.setObject(indice, codigoConvenio, Types.OTHER);
            result = ps.executeQuery();
            // Only the first row is read.
            if (result.next())
                amb = result.getString("amb");
        } finally {
            // Closes the ResultSet and then the PreparedStatement even when the query throws; the
            // exception still propagates.
            fechaConexao(result);
            if (ps != null) ps.close();
        }
		
        return amb;
    }


    /**
     * Fills a map keyed by the CAMPOS_LANCAMENTO_CAIXA names from the newest payment linked to the
     * requisition, plus the requisition's req_nomeplano as nomeDoPlano. The debit/credit flag,
     * document type and payment type are turned into texts by Tipos; other columns keep their JDBC
     * values. The map is empty when the requisition has no payment link.
     */
    public static HashMap<String,Object> buscaDadosLancamentoRequisicao(String filial, String requisicao,Statement st) throws SQLException{
        HashMap<String, Object> hash = new HashMap<String, Object>();
        // Every alias equals one CAMPOS_LANCAMENTO_CAIXA name, and the loop below reads columns by
        // those names, so renaming an alias without the array leaves that key as "".
        StringBuilder buf = new StringBuilder("select a.lcx_codigo as codigoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_tipo as debitoCreditoUltimoPagamentoRequisicao,");
        buf.append("a.lcx_datahora as dataHoraUltimoPagamentoRequisicao,");
        buf.append("a.lcx_valor as valorUltimoPagamentoRequisicao, a.lcx_banco as bancoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_agencia as agenciaUltimoPagamentoRequisicao, a.lcx_documento as documentoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_obs as observacaoUltimoPagamentoRequisicao, a.lcx_tipodocumento as tipoDocumentoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_tipopagamento as tipoPagamentoUltimoPagamentoRequisicao, a.lcx_nrcheque as numeroChequeUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_validadecartao as validadeCartaoUltimoPagamentoRequisicao, a.lcx_nrcartao as numeroCartaoUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_cartaocredito as cartaoCreditoUltimoPagamentoRequisicao, a.lcx_conta as contaUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_conciliacao as dataConciliacaoUltimoPagamentoRequisicao, a.lcx_vencimento as dataVencimentoUltimoPagamentoRequisicao, ");
        buf.append("a.usr_codigo as codigoUsuarioUltimoPagamentoRequisicao, a.est_codigo as codigoEstacaoUltimoPagamentoRequisicao, ");
        buf.append("a.cco_reduzido as codigoContaCorrenteUltimoPagamentoRequisicao, c.cco_conta as contaContaCorrenteUltimoPagamentoRequisicao, ");
        buf.append("c.cco_titular as titularContaCorrenteUltimoPagamentoRequisicao, ");
        buf.append("a.lcx_nomepagador as nomePagadorPagamentoRequisicao, a.lcx_cpfpagador as cpfPagadorPagamentoRequisicao, ");
        buf.append("req.req_nomeplano as nomeDoPlano ");
        buf.append("from requisicaolanctocaixa b ");
        // Left joins from the link table: a link without its lanctocaixa row still yields a row,
        // with null payment columns.
        buf.append("left join lanctocaixa a on b.fil_codigo = a.fil_codigo and b.lcx_codigo = a.lcx_codigo and b.est_codigo = a.est_codigo ");
        buf.append("left join contacorrente c on a.fil_codigo = c.fil_codigo and a.cco_reduzido = c.cco_reduzido ");
        buf.append("left join requisicao req on b.fil_codigo = req.fil_codigo and b.req_codigo = req.req_codigo ");
        buf.append("where b.fil_codigo = ? and b.req_codigo = ?");
        // para trazer apenas o registro mais recente de pagamento
        buf.append(" order by a.lcx_codigo desc ");
        buf.append(" limit 1 ");

         ResultSet rs = null;
         PreparedStatement ps = null;
         try{
            // filial and requisicao are bound as Types.OTHER by preparaConsulta, in that order.
            ps = preparaConsulta(st, buf.toString(), filial, requisicao);
            rs = ps.executeQuery();
            // With limit 1 the loop body runs at most once.
            while (rs.next()){
                for (String c:CAMPOS_LANCAMENTO_CAIXA){
                    try{
                        // JDBC findColumn throws SQLException for an unknown label instead of
                        // returning a negative number, so a missing column ends in the catch
                        // below; a found column always passes the > -1 test.
                        if(rs.findColumn(c)>-1){
                            // equalsIgnoreCase against the array names, so these branches match
                            // regardless of the case used in the array.
                            if(c.equalsIgnoreCase("debitoCreditoUltimoPagamentoRequisicao")){
                                hash.put(c, Tipos.tipoLancamentoCaixa(rs.getString(c)));
                            }else if(c.equalsIgnoreCase("tipoDocumentoUltimoPagamentoRequisicao")){
                                hash.put(c, Tipos.tipoDocumento(rs.getString(c)));
                            }else if(c.equalsIgnoreCase("tipoPagamentoUltimoPagamentoRequisicao")){
                                hash.put(c, Tipos.tipoPagamento(rs.getString(c)));
                            }else{
                                // Other columns keep the JDBC object as returned, or null when the
                                // payment row is missing.
                                hash.put(c, rs.getObject(c));
                            }
                        }
                    }catch(Exception ex){
                        // Any failure for one key, including an exception from a Tipos conversion,
                        // stores "" and moves on, so one bad column never stops the others.
                        hash.put(c, "");
                    }
                }
           }
         }finally{
            if(rs!=null)
             rs.close();
            if(ps!=null)
             ps.close();
         }
        return hash;
    }


    /**
     * Writes each medication of the requisition into the last row of tabela, using the numbered
     * names from getCamposMedicamento: the first row read goes to the columns suffixed with
     * formataDecimal("00", 1), the second to those with 2, and so on. The caller must add the row
     * before calling; a numbered column absent from the table is skipped.
     */
    public static void adicionaMedicamento(String codigoFilial, String codigoRequisicao, ModeloGridTable tabela, Statement st) throws SQLException {
		
        StringBuilder buf = new StringBuilder("select a.mto_codigo as codigoMedicamento, b.mto_descricao as descricaoMedicamento, ");
        buf.append("a.rem_dosagem as dosagemMedicamento, a.rem_horadose as horaDosagemMedicamento, ");
        buf.append("a.rem_datadose as dataDosagemMedicamento from requisicaomedicamento a ");
        buf.append("left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo ");
        // No order by, so slot numbers follow the order in which the database returns the rows.
        buf.append(" where a.fil_codigo = ? and req_codigo = ?");
		
        // Slot counter starting at 1, increased once per medication row even when none of its
        // columns exist in the table.
        int coluna = 1;
        ResultSet rs = null;
        PreparedStatement ps = null;
	
        try {
            ps = preparaConsulta(st, buf.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
	
            while (rs.next()) {
	
                String codigo = Funcoes.formataDecimal("00", coluna++);
                int posicao = -1;
	
                // A column is written only when findColumn gives a number greater than 0, so a
                // match at column 0 is never written; the row written is always the table's last
                // row.
                if ( (posicao = tabela.findColumn("codigoMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getString("codigoMedicamento"), tabela.getRowCount()-1, posicao);
	
                if ( (posicao = tabela.findColumn("descricaoMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getString("descricaoMedicamento"), tabela.getRowCount()-1, posicao);
	
                if ( (posicao = tabela.findColumn("dosagemMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getString("dosagemMedicamento"), tabela.getRowCount()-1, posicao);
	
                if ( (posicao = tabela.findColumn("horaDosagemMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getTime("horaDosagemMedicamento"), tabela.getRowCount()-1, posicao);
	
                if ( (posicao = tabela.findColumn("dataDosagemMedicamento" + codigo)) > 0)
                    tabela.setValueAt(rs.getDate("dataDosagemMedicamento"), tabela.getRowCount()-1, posicao);
	
	    }
        } finally {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
        }
    }


    /**
     * Reads the local printer-name length parameter and the local printer list, then applies the
     * three-argument rule.
     */
    public static String comparaNomeImpressoraReduzido(String nomeReduzido) {

        return comparaNomeImpressoraReduzido(nomeReduzido,
        ParametrosLocais.getParametro("tamanhoNomeImpressoras"),
        Funcoes.getNomeImpressorasLocais());
    }


    /**
     * Expands a shortened printer name to the first local printer whose name starts with it.
     * Matching is done only when tamanhoNomeImpressora is numeric and above zero; the size itself
     * is not used to cut names. Example: "PRN" with locals {"ABC 1","PRN Sala 2"} and size "2"
     * gives "PRN Sala 2"; size "0" or no match gives "PRN" back.
     */
    public static String comparaNomeImpressoraReduzido( String nomeReduzido,String tamanhoNomeImpressora,String[] impressorasLocais){
        String retorno = nomeReduzido;

        if (Funcoes.isNumeric(tamanhoNomeImpressora) &&
			Integer.parseInt(tamanhoNomeImpressora) > 0) {

            // First match wins, in the order of impressorasLocais; an empty nomeReduzido matches
            // the first printer because every string starts with "".
            for (String s : impressorasLocais) {
                if (s.startsWith(nomeReduzido)) {
                    retorno = s;
                    break;
                }
            }
        }
        return retorno;
    }


    /**
     * Lists the distinct expected delivery date-times of the requisition's non-excluded exams,
     * oldest first, as dd/MM/yyyy HH:mm texts separated by single spaces. distinct works on the
     * full timestamp, so two values that differ only in seconds print the same text twice. A null
     * date adds only a space, and trim removes spaces at the ends; no exams give "".
     */
    public static String pegaDatasEntregaParcial(Statement s, String codigoFilial, String codigoRequisicao) throws SQLException{

        StringBuilder bui = new StringBuilder();
        bui.append("select distinct exr_dataentregaprev from examerequisicao ");
        bui.append("where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        bui.append(" and exr_excluido = false ");
        bui.append(" order by exr_dataentregaprev");

        StringBuilder retorno = new StringBuilder();
        ResultSet rs = null;

        PreparedStatement ps = null;
        try {
            ps = preparaConsulta(s, bui.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            while (rs.next()) {
                retorno.append(!DBUtil.campoNull(rs.getString("exr_dataentregaprev")) ?
                    Funcoes.formataData("dd/MM/yyyy HH:mm",
                    rs.getTimestamp("exr_dataentregaprev")) : "").append(" ");
            }
        } finally {
            if(rs != null) rs.close();
            if(ps != null) ps.close();
        }

        return retorno.toString().trim();
    }

    
    /**
     * Collects the collection date-times of non-excluded exams as dd/MM/yyyy HH:mm texts separated
     * by spaces, in the order the database returns rows, since the query has no order by. Repeats
     * are dropped by checking the text built so far, so values that differ only in seconds appear
     * once.
     */
    public static String pegaDatasColetaExames(Statement st, String codigoFilial, String codigoRequisicao) throws SQLException{
        
        StringBuilder bui = new StringBuilder();
        bui.append(" select exr_datamaterial, exr_excluido from examerequisicao ");
        bui.append(" where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        StringBuilder retorno = new StringBuilder();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            ps = preparaConsulta(st, bui.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            while(rs.next()){
                // Excluded exams and exams without a collection date are skipped here in Java
                // rather than filtered in the SQL.
                if(!rs.getBoolean("exr_excluido")&&!DBUtil.campoNull(rs.getString("exr_datamaterial"))){
                    String data = Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("exr_datamaterial"));
                    // contains checks the whole text built so far, so a formatted date already
                    // present is not added again.
                    if(!retorno.toString().contains(data)){
                        retorno.append(data).append(" ");
                    }
                }
            }
        }finally{
            fechaConexao(rs);
            if(ps != null) ps.close();
        }
        return retorno.toString().trim();
    }

    
    /**
     * True when at least one non-excluded exam of the requisition has exr_situacao F or R; false
     * when none does.
     */
    public static boolean verificaExamesSemMaterial(Statement st, String codigoFilial, String codigoRequisicao) throws SQLException{
        
        boolean retorno = false;
        StringBuilder bui = new StringBuilder();
        bui.append("select exa_codigo from examerequisicao ");
        bui.append("where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        // The two situation letters are written into the SQL as constants; only filial and
        // requisicao are bound.
        bui.append(" and (exr_situacao = '").append("F").append("' ");
        bui.append(" or exr_situacao = '").append("R").append("')");
        bui.append(" and exr_excluido = false ");
        
        PreparedStatement ps = preparaConsulta(st, bui.toString(), codigoFilial, codigoRequisicao);
        try {
            ResultSet rs = ps.executeQuery();
            // Only the existence of a first row matters; the exam code itself is never read.
            retorno = rs.next();
        } finally {
            ps.close();
        }
        
        return retorno;
    }

    
    /**
     * Returns the first exr_datamaterial of the requisition's non-excluded exams in ascending
     * order, or null when there are no such exams or that first value is null.
     */
    public static Date pegaDataColetaRequisicaoProduto(Statement st, String codigoFilial, String codigoRequisicao) throws SQLException{
        
        StringBuilder bui = new StringBuilder();
        bui.append("select distinct exr_datamaterial from examerequisicao ");
        bui.append("where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        bui.append(" and exr_excluido = false ");
        bui.append(" order by exr_datamaterial");
        PreparedStatement ps = null;
        
        ResultSet rs = null;
        
        try {
            ps = preparaConsulta(st, bui.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            if(rs.next()){
                if(!DBUtil.campoNull(rs.getString("exr_datamaterial"))){
                    return rs.getTimestamp("exr_datamaterial");
                }else{
                    return null;
                }
            }else{
                return null;
            }
        } finally {
            if(rs != null) rs.close();
            if(ps != null) ps.close();
        }
    }

    
    /**
     * Latest value of the examerequisicao column named by campo over non-excluded exams. campo is
     * placed into the SQL text as given, so it must be a column name such as exr_datadigita, and
     * it must hold date-times because the value is read with getTimestamp. max returns a single
     * NULL row when no exam matches, so the result is then null.
     */
    public static Date pegaUltimaDataExameRequisicao(Statement st, String codigoFilial, String codigoRequisicao, String campo) throws SQLException{
        
        StringBuilder bui = new StringBuilder();
        bui.append("select max(").append(campo).append(") from examerequisicao ");
        bui.append("where fil_codigo = ?");
        bui.append(" and req_codigo = ?");
        bui.append(" and exr_excluido = false ");
        PreparedStatement ps = null;
        
        ResultSet rs = null;
        
        try {
            ps = preparaConsulta(st, bui.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            if(rs.next()){
                if(!DBUtil.campoNull(rs.getString(1))){
                    return rs.getTimestamp(1);
                }else{
                    return null;
                }
            }else{
                return null;
            }
        } finally {
            if(rs != null) rs.close();
            if(ps != null) ps.close();
        }
    }


    /**
     * Earliest collection date among non-excluded exams, found in Java by scanning every exam row;
     * null when no row has one.
     */
    public static Date pegaPrimeiraDataExameRequisicao(Statement st, String codigoFilial, String codigoRequisicao) throws SQLException{
        StringBuilder sql = new StringBuilder();
        sql.append(" select exr_datamaterial, exr_excluido from examerequisicao ");
        sql.append(" where fil_codigo = ?");
        sql.append(" and req_codigo = ?");
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            Date dataExame = null;
            ps = preparaConsulta(st, sql.toString(), codigoFilial, codigoRequisicao);
            rs = ps.executeQuery();
            while(rs.next()){
                // dataVazia is true when the row is not excluded and the date is present; the
                // after test keeps the smaller value, so rows with dates T2, T1, T3 leave T1.
                if(dataVazia(rs, "exr_datamaterial")&&(dataExame == null || dataExame.after(rs.getTimestamp("exr_datamaterial")))){
                    dataExame = rs.getTimestamp("exr_datamaterial");
                }
            }
            return dataExame;
        }finally{
            fechaConexao(rs);
            if(ps != null) ps.close();
        }
    }


    /**
     * Passes empty exam and material, so the search covers every exam of the requisition.
     */
    public static Date pegaPrimeiraDataHistoricoSituacoes(Statement st, String codigoFilial, String codigoRequisicao, String situacao) throws SQLException{
        return pegaPrimeiraDataHistoricoSituacoes(st,codigoFilial,codigoRequisicao,"","",situacao);
    }


    /**
     * Prepares sql on the Statement's connection and binds each value, in order, to placeholders 1
     * to n as Types.OTHER. The number of values must equal the number of question marks in sql.
     * The caller owns the returned PreparedStatement and must close it.
     */
    private static PreparedStatement preparaConsulta(Statement st, String sql, String... valores) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        for (int i = 0; i < valores.length; i++)
            ps.setObject(i + 1, valores[i], Types.OTHER);
        return ps;
    }


	// *************************************************************************************
	// IMPRESSÃO FUNÇÃO
	// *************************************************************************************

	public static java.util.Date pegaPrimeiraDataHistoricoSituacoes(final Statement st, final String filial, final String requisicao,
		final String exame, final String material, final String situacao)
		throws SQLException
	{
		// Earliest date-time at which an exam of the requisition entered situacao, or null. Values
		// are quoted into the SQL by valorDB instead of bound; the exam filter applies only when
		// both exame and material are non-empty. situacao is trimmed, so it must not be null.
		final StringBuilder bui = new StringBuilder();

		bui.append("select min(a.ers_datahora) from examerequisicaosituacoes a ");
		// Left join to examerequisicao, but the later b.exr_excluido = false condition drops
		// history rows whose exam row is missing or excluded.
		bui.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));

		if (!Funcoes.textoVazio(exame) && !Funcoes.textoVazio(material))
		{
			// exame is escaped with StringUtil.textoDB and wrapped in quotes inline, the same
			// quoting valorDB applies.
			bui.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
			bui.append(" and a.mco_codigo = ").append(valorDB(material));
		}
		bui.append(" and a.ers_situacao = ").append(valorDB(situacao.trim())).append(" ");
		bui.append(" and b.exr_excluido = false ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			// min returns one row even when nothing matches, holding NULL; campoNull catches that
			// and the method falls through to return null.
			if (rs.next() && !DBUtil.campoNull(rs.getString(1)))
			{
				return rs.getTimestamp(1);
			}
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return null;
	}


	/**
	 * Per-situation first, and optionally last, date-time for a requisition or one exam and
	 * material, as a map from situation code to a Registro of the row with columns situacao,
	 * datahoraMin and, when dataMaxima, datahoraMax. Situations without history are absent from
	 * the map.
	 */
	public static HashMap<String, Registro> pegaDataHistoricoSituacoes(final Statement st, final String filial, final String requisicao,
		final String exame, final String material, final boolean dataMaxima, final String... situacoes)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append(" select a.ers_situacao as situacao, ");
		// The max column is added only when asked for, so a Registro built without dataMaxima has
		// no datahoraMax column.
		bui.append(dataMaxima ? "\tmax(a.ers_datahora) as datahoraMax, " : "");
		bui.append(" min(a.ers_datahora) as datahoraMin ");
		bui.append(" from examerequisicaosituacoes a ");
		bui.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
		bui.append(" where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));

		if (!Funcoes.textoVazio(exame) && !Funcoes.textoVazio(material))
		{
			bui.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
			bui.append(" and a.mco_codigo = ").append(valorDB(material));
		}
		// At least one situation is needed, because the codes go inside in(...). Situations
		// {"C","L"} produce in( 'C' ,  'L' ).
		bui.append(" and a.ers_situacao in(");
		for (int i = 0; i < situacoes.length; i++)
		{
			bui.append(" ").append(valorDB(situacoes[i])).append(" ");

			if (i < situacoes.length - 1)
			{
				bui.append(", ");
			}
		}
		bui.append(") ");
		bui.append(" and b.exr_excluido = false ");
		// Grouping by situation gives one row per situation found.
		bui.append(" group by a.ers_situacao ");

		final HashMap<String, Registro> map = new HashMap<String, Registro>();
		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			// The loop stops at the first row whose datahoraMin is NULL, so rows after it are not
			// read either.
			while (rs.next() && !DBUtil.campoNull(rs.getString("datahoraMin")))
			{
				map.put(rs.getString("situacao"), new Registro(rs));
			}
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return map;
	}


	/**
	 * Uses the global conferência setting to decide whether C or L counts as a closed situation.
	 */
	public static boolean verificaExamesEmAndamento(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		return verificaExamesEmAndamento(st, filial, requisicao, ParametrosGerais.getConferencia());
	}


	/**
	 * Example: with considerarConferencia true, exams in E and L give true, because L is accepted
	 * only when conferência is off; with false the same exams give false. Excluded exams and exams
	 * whose situation is null never make the result true.
	 */
	public static boolean verificaExamesEmAndamento(final Statement st, final String filial, final String requisicao, final boolean considerarConferencia)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select exa_codigo, exr_situacao, exr_excluido from examerequisicao ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		// filial and requisicao are quoted into the SQL by valorDB; the exclusion and situation
		// checks run in Java below.
		bui.append(" and req_codigo = ").append(valorDB(requisicao));

		ResultSet rs = null;

		/* Verdadeiro quando algum exame não excluído tem situação preenchida
		 * fora das situações testadas em verificaSituacao */
		try
		{
			rs = st.executeQuery(bui.toString());

			while (rs.next())
			{
				if (rs.getBoolean("exr_excluido"))
				{
					continue;
				}

				if (rs.getString("exr_situacao") == null)
				{
					continue;
				}

				if (verificaSituacao(rs, considerarConferencia))
				{
					continue;
				}
				// Returns on the first exam that fails verificaSituacao, without reading further
				// rows.
				return true;
			}
		}
		finally
		{
			fechaConexao(rs);
		}
		return false;
	}


	/**
	 * True when any non-excluded exam of the requisition has an exames row with exa_inmetro true.
	 */
	public static boolean verificaExamesCertificadosInmetro(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		boolean retorno = false;

		final StringBuilder bui = new StringBuilder();
		bui.append("select a.exa_codigo from examerequisicao a ");
		bui.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));
		// Testing b.exa_inmetro = true in the WHERE also drops exams without an exames row, since
		// NULL does not equal true.
		bui.append(" and b.exa_inmetro = true ");
		bui.append(" and a.exr_excluido = false ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next();
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}


	/**
	 * Counts requisicaolog rows of type A for the requisition; 0 when there are none.
	 */
	public static int getQuantidadeAlteracoesRequisicao(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		int retorno = 0;

		final StringBuilder bui = new StringBuilder();

		bui.append("select count(req_codigo) from requisicaolog ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));
		bui.append(" and rlo_tipo = '").append("A").append("'");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			// count always returns one row, so the 0 fallback only covers an empty result set.
			retorno = rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}


	/**
	 * Latest digitação, assinatura and material date among the requisition's non-excluded exams,
	 * as a three-slot array indexed like campoData in validaUltimaData: 0 exr_datadigita, 1
	 * exr_dataassina, 2 exr_datamaterial. A slot stays null when no exam has that date.
	 */
	public static Date[] pegaUltimaDataExameRequisicao(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append(" select exr_datadigita, exr_dataassina, exr_datamaterial, exr_excluido from examerequisicao ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));

		ResultSet rs = null;
		final Date[] datas = new Date[3];

		try
		{
			rs = st.executeQuery(bui.toString());

			while (rs.next())
			{
				// Each row can update all three slots independently.
				validaUltimaData(rs, datas);
			}
		}
		finally
		{
			fechaConexao(rs);
		}
		return datas;
	}


	/**
	 * Updates datas in place: a slot takes the row's value when the slot is empty or holds an
	 * earlier date, so slot 0 holding T1 and a row with a later T2 ends with T2.
	 */
	private static void validaUltimaData(final ResultSet rs, final Date[] datas)
		throws SQLException
	{
		final String[] campoData =
		{
			"exr_datadigita", "exr_dataassina", "exr_datamaterial"
		};

		// The bound 3 matches the length of campoData and of the array built by
		// pegaUltimaDataExameRequisicao.
		for (int i = 0; i < 3; i++)
		{
			if (dataVazia(rs, campoData[i]))
			{
				if (datas[i] == null || datas[i].before(rs.getTimestamp(campoData[i])))
				{
					datas[i] = rs.getTimestamp(campoData[i]);
				}
			}
		}
	}


	/**
	 * True when the row is not excluded and campo holds a date-time, despite the name; both
	 * callers use it to decide whether the row's date counts. The ResultSet must contain
	 * exr_excluido.
	 */
	private static boolean dataVazia(final ResultSet rs, final String campo)
		throws SQLException
	{
		return !rs.getBoolean("exr_excluido")
				&& rs.getTimestamp(campo) != null;
	}


	/**
	 * Counts requisicaolog rows of type C for the requisition; 0 when there are none.
	 */
	public static int getQuantidadeAlteracoesRequisicaoComConferencia(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		int retorno = 0;

		final StringBuilder bui = new StringBuilder();

		bui.append("select count(req_codigo) from requisicaolog ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));
		bui.append(" and rlo_tipo = '").append("C").append("'");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}


	/**
	 * Largest number of laudo history entries for any single exam and material of the requisition:
	 * exam X with 3 entries and exam Y with 1 give 3; no history gives 0.
	 */
	public static int getMaiorQuantidadeRetificacoesLaudo(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		int retorno = 0;

		final StringBuilder bui = new StringBuilder();

		bui.append("select count(exa_codigo), exa_codigo, mco_codigo from examerequisicaohistoricolaudo ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));
		bui.append(" group by exa_codigo, mco_codigo ");
		// Ordering by the count column descending and keeping one row selects the largest group.
		bui.append(" order by 1 desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}


	/**
	 * Newest type C requisicaolog row, by rlo_codigo, with its motivoalteracao description, as a
	 * Registro; null when there is none.
	 */
	public static Registro getDadosAlteracoesRequisicaoComConferencia(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		Registro retorno = null;

		final StringBuilder bui = new StringBuilder();

		bui.append("select a.mva_codigo, a.rlo_descricaomotivo, a.rlo_datahora, b.mva_descricao from requisicaolog a ");
		// The left join keeps log rows whose motive code has no motivoalteracao row; mva_descricao
		// is then null.
		bui.append("left join motivoalteracao b on a.fil_codigo = b.fil_codigo and a.mva_codigo = b.mva_codigo ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));
		bui.append(" and a.rlo_tipo = '").append("C").append("'");
		bui.append(" order by a.rlo_codigo desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next() ? new Registro(rs) : null;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}


	/**
	 * Same query as the previous method for type A rows.
	 */
	public static Registro getDadosAlteracoesRequisicao(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		Registro retorno = null;

		final StringBuilder bui = new StringBuilder();

		bui.append("select a.mva_codigo, a.rlo_descricaomotivo, a.rlo_datahora, b.mva_descricao from requisicaolog a ");
		bui.append("left join motivoalteracao b on a.fil_codigo = b.fil_codigo and a.mva_codigo = b.mva_codigo ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo = ").append(valorDB(requisicao));
		bui.append(" and a.rlo_tipo = '").append("A").append("'");
		bui.append(" order by a.rlo_codigo desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			retorno = rs.next() ? new Registro(rs) : null;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return retorno;
	}


	/**
	 * Newest exh_hash, by exh_codigo, for one exam and material of the requisition; "" when there
	 * is no row or the hash is null.
	 */
	public static String pegaHashExameRequisicao(final Statement st, final String filial, final String requisicao, final String exame, final String material)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select exh_hash from examerequisicaohash ");
		bui.append("where fil_codigo = ").append(valorDB(filial));
		bui.append(" and req_codigo = ").append(valorDB(requisicao));
		bui.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
		bui.append(" and mco_codigo = ").append(valorDB(material));
		bui.append(" order by exh_codigo desc limit 1 ");

		final ResultSet rs = st.executeQuery(bui.toString());

		if (rs.next() && !DBUtil.campoNull(rs.getString(1)))
		{
			return rs.getString(1);
		}
		return "";
	}


	/**
	 * Builds, without running it, the SQL listing recipient description and volume for one exam
	 * and material, from recipcoleta when isColeta and from reciptriagem otherwise. Its columns
	 * rec_descricao and volume are the ones pegaDescricaoRecipientesColetaTriagemExameRequisicao
	 * reads.
	 */
	public static String getSqlDescricaoVolumeRecipientesColetaTriagemExameRequisicao(final String filial, final String exame, final String material, final boolean isColeta)
	{
		final StringBuilder sql = new StringBuilder();

		if (isColeta)
		{
			// to_char with 990D000 gives the volume three decimal places with the locale decimal
			// separator and at least one digit before it.
			sql.append(" select b.rec_descricao, to_char(a.rco_volume, '990D000') as volume from recipcoleta a ");
		}
		else
		{
			sql.append(" select b.rec_descricao, to_char(a.rtr_volume, '990D000') as volume from reciptriagem a  ");
		}
		sql.append(" left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo = b.rec_codigo ");
		sql.append("where a.fil_codigo = ").append(valorDB(filial));
		sql.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
		sql.append(" and a.mco_codigo = ").append(valorDB(material));
		// Ordering by rec_codigo keeps the description list and the volume list built from these
		// rows in the same order.
		sql.append(" order by a.rec_codigo ");

		return sql.toString();
	}


	/**
	 * Earliest exi_datahora among the requisition's labels of type T; null when there is none.
	 */
	public static Date getDataImpressaoEtqTriagemInicial(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select a.exi_datahora as exi_datahora from examerequisicaoetiquetas a ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo=").append(valorDB(requisicao));
		bui.append(" and a.exi_tipoetiqueta = 'T'");
		bui.append(" order by a.exi_datahora limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			if (!rs.next())
			{
				return null;
			}
			return rs.getTimestamp("exi_datahora");
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}


	/**
	 * Latest exi_datahora among type T labels, the descending twin of the method above.
	 */
	public static Date getDataImpressaoEtqTriagemFinal(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select a.exi_datahora as exi_datahora from examerequisicaoetiquetas a ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo=").append(valorDB(requisicao));
		bui.append(" and a.exi_tipoetiqueta = 'T'");
		bui.append(" order by a.exi_datahora desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			if (!rs.next())
			{
				return null;
			}
			return rs.getTimestamp("exi_datahora");
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}


	/**
	 * Earliest exi_datahora among the requisition's labels of type C; null when there is none.
	 */
	public static Date getDataImpressaoEtqColetaInicial(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select a.exi_datahora as exi_datahora from examerequisicaoetiquetas a ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo=").append(valorDB(requisicao));
		bui.append(" and a.exi_tipoetiqueta = 'C'");
		bui.append(" order by a.exi_datahora limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			if (!rs.next())
			{
				return null;
			}
			return rs.getTimestamp("exi_datahora");
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}


	/**
	 * Latest exi_datahora among type C labels, the descending twin of the method above.
	 */
	public static Date getDataImpressaoEtqColetaFinal(final Statement st, final String filial, final String requisicao)
		throws SQLException
	{
		final StringBuilder bui = new StringBuilder();

		bui.append("select a.exi_datahora as exi_datahora from examerequisicaoetiquetas a ");
		bui.append("where a.fil_codigo = ").append(valorDB(filial));
		bui.append(" and a.req_codigo=").append(valorDB(requisicao));
		bui.append(" and a.exi_tipoetiqueta = 'C'");
		bui.append(" order by a.exi_datahora desc limit 1 ");

		ResultSet rs = null;

		try
		{
			rs = st.executeQuery(bui.toString());

			if (!rs.next())
			{
				return null;
			}
			return rs.getTimestamp("exi_datahora");
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
	}


	/**
	 * Reads every row of a ResultSet from the getSqlDescricaoVolume query and joins descriptions
	 * and volumes into two comma-separated texts, returned as [0] descriptions and [1] volumes.
	 * The ResultSet is closed here, so the caller must not use it afterwards. Rows Tubo A with v1
	 * and Tubo B with v2 give {"Tubo A, Tubo B", "v1, v2"}; no rows give two empty strings.
	 */
	public static String[] pegaDescricaoRecipientesColetaTriagemExameRequisicao(final ResultSet rs)
		throws SQLException
	{

		final String[] descricaoVolume = new String[2];
		final StringBuilder descricao = new StringBuilder();
		final StringBuilder volume = new StringBuilder();

		while (rs.next())
		{
			// A separator goes before every item except the first, tested separately for each
			// list.
			if (descricao.length() > 0)
			{
				descricao.append(", ");
			}

			if (volume.length() > 0)
			{
				volume.append(", ");
			}
			descricao.append(rs.getString("rec_descricao"));
			volume.append(rs.getString("volume"));
		}
		descricaoVolume[0] = descricao.toString();
		descricaoVolume[1] = volume.toString();

		rs.close();

		return descricaoVolume;
	}


	/**
	 * Escapes with StringUtil.textoDB and wraps the result in single quotes, producing an SQL
	 * string literal for the queries built by concatenation.
	 */
	private static String valorDB(final String valor)
	{
		return "'" + StringUtil.textoDB(valor) + "'";
	}


	/**
	 * Closes the ResultSet when there is one; a null argument is ignored.
	 */
	private static void fechaConexao(final ResultSet rs)
		throws SQLException
	{
		if (rs != null)
		{
			rs.close();
		}
	}


	/**
	 * True for exr_situacao E, A or I, and for C when considerarConferencia is true or L when it
	 * is false. The row's exr_situacao must be non-null, which verificaExamesEmAndamento checks
	 * before calling.
	 */
	private static boolean verificaSituacao(final ResultSet rs, final boolean considerarConferencia)
		throws SQLException
	{
		return rs.getString("exr_situacao").equals("E")
				|| rs.getString("exr_situacao").equals("A")
				|| rs.getString("exr_situacao").equals("I")
				|| rs.getString("exr_situacao").equals(considerarConferencia
						? "C" : "L");
	}


	/**
	 * Starts a ThreadExportaPDFWebImpressao for the requisition and returns at once; the caller
	 * receives no result or error from the export.
	 */
	public static void exportarPDFParaWeb(final String filial, final String requisicao, final String codigoBaseWeb)
	{
		final ThreadExportaPDFWebImpressao th = new ThreadExportaPDFWebImpressao(filial, requisicao, codigoBaseWeb);
		th.start();
	}


	/**
	 * Renders every page of a Relatorio into a PDF held in memory. Page width and height come from
	 * the layout keys larguraPagina and alturaPagina, multiplied by 10, converted with
	 * ScreenUtil.getPixelsDeMilimetros and cut to int. Each page is drawn by rel.print through an
	 * iText PdfGraphics2D on the writer's direct content, with landscape orientation when the page
	 * is wider than tall.
	 */
	public static byte[] gerarPdfRelatorio(final Relatorio rel, final String layout)
	{
		final DefaultFontMapper mapper = new DefaultFontMapper();
		// The font mapper searches the Windows fonts folder to match AWT fonts used by the report
		// drawing.
		mapper.insertDirectory("c:/windows/fonts");

		// A layout value of 21 becomes 210 before conversion.
		final float w = StringUtil.getFloat(layout, "larguraPagina") * 10F;
		final float h = StringUtil.getFloat(layout, "alturaPagina") * 10F;

		final float larguraPagina = ScreenUtil.getPixelsDeMilimetros(w);
		final float alturaPaginaPixels = ScreenUtil.getPixelsDeMilimetros(h);

		final int totalPaginas = rel.getQuantidadePaginas();
		// Casting to int drops the fractional part of the converted size.
		final int largura = (int) larguraPagina;
		final int altura = (int) alturaPaginaPixels;

		final Document document = new Document(new Rectangle(0, 0, largura, altura));
		final ByteArrayOutputStream arrayPdf = new ByteArrayOutputStream();

		final PdfWriter writer = PdfWriter.getInstance(document, arrayPdf);
		// Full compression makes iText write the PDF with compressed internal structures.
		writer.setFullCompression();

		document.open();

		final PdfContentByte cb = writer.getDirectContent();
		PdfTemplate tp;
		Graphics2D g2;
		PageFormat pf;

		for (int p = 0; p < totalPaginas; p++)
		{
			tp = cb.createTemplate(largura, altura);
			g2 = new PdfGraphics2D(cb, largura, altura, mapper, false, false, 0);

			pf = new PageFormat();

			// Square or portrait pages keep the default portrait PageFormat.
			if (largura > altura)
			{
				pf.setOrientation(PageFormat.LANDSCAPE);
			}
			// p is zero-based, running from 0 to getQuantidadePaginas minus 1.
			rel.print(g2, pf, p);
			g2.dispose();

			cb.addTemplate(tp, 0, 0);

			// Starts a new PDF page after each drawn page.
			document.newPage();
		}
		// Closing the document before reading the stream finishes the PDF, so toByteArray returns
		// a complete file.
		document.close();
		writer.close();

		return arrayPdf.toByteArray();
	}


	/**
	 * Renders a Documento into PDF bytes. The page size is the print area plus margins on each
	 * axis: an area 500 wide with margins 20 and 20 gives 540. When the Documento supplies a
	 * Base64 PDF mask, page 1 of that mask is drawn under each page's content.
	 */
	public static byte[] gerarPdfDocumento(final Documento doc)
		throws IOException, PrinterException
	{
		final DefaultFontMapper mapper = new DefaultFontMapper();
		mapper.insertDirectory("c:/windows/fonts");
		// Order matters: the PDF flag is set before prepararImpressao, and the page count and
		// sizes are read only after preparation.
		doc.setConsiderarPDF(true);
		doc.prepararImpressao();

		final int totalPaginas = doc.getQuantidadePaginas();
		final int largura = doc.getLarguraAreaImpressao() + doc.getMargemDireita() + doc.getMargemEsquerda();
		final int altura = doc.getAlturaAreaImpressao() + doc.getMargemInferior() + doc.getMargemSuperior();

		final Document document = new Document(new Rectangle(0, 0, largura, altura));
		final ByteArrayOutputStream arrayPdf = new ByteArrayOutputStream();

		final PdfWriter writer = PdfWriter.getInstance(document, arrayPdf);
		writer.setFullCompression();

		// Margins are set on the document before it opens and on the writer after, both from the
		// Documento's margins.
		document.setMargins(doc.getMargemEsquerda(), doc.getMargemDireita(), doc.getMargemSuperior(), doc.getMargemInferior());
		document.open();

		PdfContentByte cb = writer.getDirectContent();
		PdfTemplate tp;
		Graphics2D g2;
		PdfReader layoutCliente;
		PdfImportedPage ip;

		writer.setMargins(doc.getMargemEsquerda(), doc.getMargemDireita(), doc.getMargemSuperior(), doc.getMargemInferior());

		/* Máscara PDF em Base64, desenhada como fundo de cada página */
		final String mascaraPDF = doc.getMascaraPdf();

		for (int p = 0; p < totalPaginas; p++)
		{
			// When textoVazio reports no mask, nothing is drawn behind the page.
			if (!Funcoes.textoVazio(mascaraPDF))
			{
				// The mask is decoded and parsed again for every page, and only its first page is
				// imported.
				layoutCliente = new PdfReader(Base64.decodeBase64(mascaraPDF));
				ip = writer.getImportedPage(layoutCliente, 1);

				cb = writer.getDirectContent();

				// Drawn at the origin before the PdfGraphics2D content, so the page content lands
				// on top of the mask.
				cb.addTemplate(ip, 0, 0);
			}

			tp = cb.createTemplate(largura, altura);
			g2 = new PdfGraphics2D(cb, largura, altura, mapper, false, false, 0);
			// A default PageFormat is used here; unlike gerarPdfRelatorio, orientation is never
			// switched to landscape.
			doc.print(g2, new PageFormat(), p);
			g2.dispose();

			cb.addTemplate(tp, 0, 0);

			document.newPage();
		}
		document.close();
		writer.close();

		return arrayPdf.toByteArray();
	}
}
